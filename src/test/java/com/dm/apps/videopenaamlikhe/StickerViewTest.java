/*
 * Checks StickerView's rules on a bare 200x200 view. setUp records every listener callback into
 * log through a dynamic proxy, and each test compares the log with the exact sequence of events it
 * expects. Stickers are 100 or 40 px squares with a red top-left quarter, placed at the centre, so
 * a 100 px sticker spans 50 to 150. The tests show which sticker a touch picks, that corner icons
 * take touches only while a sticker is current, and how each flip event moves the red quarter.
 */
package com.dm.apps.videopenaamlikhe;

import static com.dm.apps.videopenaamlikhe.EditorTest.drag;
import static com.dm.apps.videopenaamlikhe.EditorTest.tap;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.dm.apps.videopenaamlikhe.sticker.*;
import com.dm.apps.videopenaamlikhe.utility.EditIconEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.*;
import java.util.Arrays;

/** The sticker view's rules: the top sticker under the finger, icons on the corners, flip codes. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Listener names and icon events are appended here in call order, each followed by a space.
     */
    final StringBuilder log = new StringBuilder();
    StickerView sv;

    @Before
    public void setUp() {
        // Uses the same 200x200 size that the coordinates in every test assume.
        sv = view(ctx, 200, 200);
        sv.setOnStickerOperationListener((StickerView.OnStickerOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.OnStickerOperationListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Drops the first 9 characters of the method name, so onStickerAdded is
                        // logged as Added.
                        log.append(method.getName().substring(9)).append(' ');
                        return null;
                    }
                }));
    }

    static StickerView view(Context ctx, int w, int h) {
        StickerView v = new StickerView(ctx);
        // With no parent, the view is measured and laid out by hand to give it an exact size at
        // the origin.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** Blue with a red left-top quarter; added, it sits centred in the 200x200 view. */
    private DrawableSticker sticker(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, size / 2f, size / 2f, red);
        return new DrawableSticker(new BitmapDrawable(ctx.getResources(), b));
    }

    private BitmapStickerIcon icon(int position, StickerIconEvent event) {
        BitmapStickerIcon icon = new BitmapStickerIcon(new BitmapDrawable(ctx.getResources(),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), position);
        icon.setIconEvent(event);
        return icon;
    }

    @Test
    public void theTopStickerUnderTheFingerIsPickedElseTheTouchPassesOn() {
        // big spans 50 to 150 and small spans 80 to 120, so (100,100) hits both and (60,60) hits
        // only big.
        DrawableSticker big = sticker(100), small = sticker(40);
        sv.addSticker(big);
        sv.addSticker(small);
        tap(sv, 100, 100);
        // small was added last, so it is on top and wins.
        assertSame(small, sv.getCurrentSticker());
        tap(sv, 60, 60);
        assertSame(big, sv.getCurrentSticker());
        // A press on empty space is not consumed and clears the current sticker, and it logs
        // nothing.
        assertFalse(EditorTest.touch(sv, MotionEvent.ACTION_DOWN, 10, 10));
        assertNull(sv.getCurrentSticker());
        assertEquals("Added Added TouchedDown Clicked TouchedDown Clicked ", log.toString());
    }

    @Test
    public void cornerIconsGetTheTouchesOfTheCurrentSticker() {
        BitmapStickerIcon[] icons = new BitmapStickerIcon[4];
        for (int i = 0; i < 4; i++) {
            final int position = i;
            // The icon at position 2, the left-bottom corner, gets EditIconEvent and logs
            // DoubleTapped instead of d, m and u.
            icons[i] = icon(i, i == 2 ? new EditIconEvent() : new StickerIconEvent() {
                public void onActionDown(StickerView v, MotionEvent e) {
                    log.append(position + "d");
                }

                public void onActionMove(StickerView v, MotionEvent e) {
                    log.append("m");
                }

                public void onActionUp(StickerView v, MotionEvent e) {
                    log.append("u ");
                }
            });
        }
        sv.setIcons(Arrays.asList(icons));
        DrawableSticker s = sticker(100);
        sv.addSticker(s);
        int[][] corners = {{50, 50}, {150, 50}, {50, 150}, {150, 150}};
        for (int[] c : corners) {
            // Each corner gets a 4 px drag; icon events take these touches, so the sticker stays
            // current and is not logged as dragged.
            drag(sv, c[0], c[1], c[0] + 4, c[1] + 4);
        }
        assertSame(s, sv.getCurrentSticker());
        tap(sv, 10, 10);
        // After the empty tap clears the selection, (50,50) no longer reaches icon 0 and instead
        // selects the sticker at its corner.
        tap(sv, 50, 50);
        assertEquals("Added 0dmu 1dmu DoubleTapped 3dmu TouchedDown Clicked ", log.toString());
    }

    /** Which quarter (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) is drawn red. */
    private int redQuarter() {
        Bitmap b = EditorTest.draw(sv);
        for (int i = 0; i < 4; i++) {
            // Samples the centres of the sticker's quarters at 75 and 125, and returns -1 when
            // none is pure red.
            if (b.getPixel(75 + 50 * (i % 2), 75 + 50 * (i / 2)) == Color.RED) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void flipCodesMirrorHorizontallyVerticallyOrBoth() {
        sv.setIcons(Arrays.asList(icon(1, new FlipHorizontallyEvent()), icon(2, new FlipVerticallyEvent()),
                icon(3, new FlipBothDirectionsEvent())));
        sv.addSticker(sticker(100));
        assertEquals(0, redQuarter());
        // Right-top is the horizontal flip, turning quarter 0 into 1; left-bottom flips vertically
        // to 3; right-bottom flips both ways, back to 0.
        tap(sv, 150, 50);
        assertEquals(1, redQuarter());
        tap(sv, 50, 150);
        assertEquals(3, redQuarter());
        tap(sv, 150, 150);
        assertEquals(0, redQuarter());
    }
}
