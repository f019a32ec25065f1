/*
 * Robolectric tests of the editor's text tools. Each test starts from an editor opened by
 * EditorTest, with the text panel chosen in setUp, and drives its buttons, the AddTextActivity
 * screen and taps on the editor's StickerView. typeAndSave follows the started intent into
 * AddTextActivity, checks the text the screen was given, saves new text and checks whether the
 * screen finished. The styling test keeps a hand-built reference sticker in a second view of the
 * same size; after each change made through the editor's controls, it applies the same change to
 * the reference and compares the two renders with looksLike. The last test draws a TextSticker
 * before and after resizeText onto a fixed canvas and compares its ink bounds with the box rows.
 */
package com.dm.apps.videopenaamlikhe;

import static com.dm.apps.videopenaamlikhe.EditorTest.draw;
import static com.dm.apps.videopenaamlikhe.EditorTest.idle;
import static com.dm.apps.videopenaamlikhe.EditorTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.dm.apps.videopenaamlikhe.sticker.TextSticker;
import com.dm.apps.videopenaamlikhe.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5 add and edit a text sticker, J6 style it, and TextSticker fitting its text. */
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {

    EditorActivity editor;
    StickerView sv;

    @Before
    public void setUp() throws Exception {
        editor = EditorTest.open();
        // The sticker view is read through EditorActivity's class, so it is taken only after
        // open() has started the editor.
        sv = EditorActivity.stickerView;
        editor.findViewById(R.id.btn_text).performClick();
        idle();
    }

    private TextSticker text(String text) {
        TextSticker sticker = new TextSticker(editor).setText(text).setTextColor(Color.WHITE);
        sticker.setDrawable(ContextCompat.getDrawable(editor, R.drawable.sticker_transparent_background));
        return sticker;
    }

    /** Goes on to AddTextActivity, checks its field, saves text there. */
    private void typeAndSave(String shown, String text) {
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextActivity.class.getName(), next.getComponent().getClassName());
        AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class, next).setup().get();
        assertEquals(shown, screen.edittext_quate.getText().toString());
        screen.edittext_quate.setText(text);
        screen.rel_save.performClick();
        // Empty text must leave AddTextActivity open; any other text must finish it.
        assertEquals(!text.isEmpty(), screen.isFinishing());
    }

    @Test
    public void addTextThenEditTheSameStickerByDoubleTap() {
        // Saving empty text first must add nothing, so the later checks start from a view with no
        // current sticker.
        editor.findViewById(R.id.rl_add_text).performClick();
        typeAndSave("", "");
        assertEquals("Add Text..", ShadowToast.getTextOfLatestToast());
        assertNull(sv.getCurrentSticker());
        editor.findViewById(R.id.rl_add_text).performClick();
        typeAndSave("", "Hello");
        TextSticker hello = (TextSticker) sv.getCurrentSticker();

        // Moved from y 80-160 to 20-100, the 320x80 sticker stays there, alone, when edited.
        EditorTest.drag(sv, 160, 120, 160, 60);
        // The two taps at the moved place form the double tap that reopens AddTextActivity, which
        // must show the sticker's current text, "Hello".
        tap(sv, 160, 60);
        tap(sv, 160, 60);
        typeAndSave("Hello", "Hello again");
        // y 137 lies below the moved box's bottom at 100 but inside its old 80-160 span, so a null
        // current sticker shows the edited sticker did not return to where it was added.
        tap(sv, 160, 137);
        assertNull(sv.getCurrentSticker());
        // y 37 is inside 20-100, and getting the very same object shows the edit changed the
        // sticker in place instead of adding a new one.
        tap(sv, 160, 37);
        assertSame(hello, sv.getCurrentSticker());
        assertEquals("Hello again", hello.getText());
    }

    @Test
    public void colourFontAndShadowNeedTextThenStyleIt() {
        for (int id : new int[]{R.id.rl_text_color, R.id.rl_text_font, R.id.rl_text_shadow}) {
            // The reset makes each check see only the toast from that one button.
            ShadowToast.reset();
            editor.findViewById(id).performClick();
            assertEquals("Please add text first.", ShadowToast.getTextOfLatestToast());
        }
        editor.findViewById(R.id.rl_add_text).performClick();
        typeAndSave("", "Hello");

        // The same text styled by hand in a view of the same size must draw alike.
        TextSticker ref = text("Hello").setTextAlign(Layout.Alignment.ALIGN_CENTER).resizeText();
        StickerView refView = StickerViewTest.view(editor, sv.getWidth(), sv.getHeight());
        refView.addSticker(ref);
        // With no previous bitmap, sameAs(null) is false, so this first call only checks that the
        // unstyled editor matches the reference.
        Bitmap last = looksLike(null, refView);

        editor.findViewById(R.id.rl_text_color).performClick();
        idle();
        tap(editor.seekbar_txtcolor, editor.seekbar_txtcolor.getWidth() * 0.3f, 10);
        // The reference takes the colour the bar reports for a tap at 30% of its width, so the
        // test does not depend on how the bar maps positions to colours.
        ref.setTextColor(editor.seekbar_txtcolor.getColor());
        last = looksLike(last, refView);

        editor.findViewById(R.id.rl_text_font).performClick();
        idle();
        EditorTest.tapRow(editor.rv_font_list, 1);
        // The picture check holds only if row 1 of the font list applies this asset.
        ref.setTypeface(Typeface.createFromAsset(editor.getAssets(), "font/DejaVuSansMono.ttf"));
        last = looksLike(last, refView);

        editor.findViewById(R.id.rl_text_shadow).performClick();
        idle();
        tap(editor.colorSeekbar_txtshadow, editor.colorSeekbar_txtshadow.getWidth() * 0.6f, 10);
        int shadow = editor.colorSeekbar_txtshadow.getColor();
        SeekBar[] bars = {editor.seekbar_txtshadow_radius, editor.seekbar_txtshadow_x, editor.seekbar_txtshadow_y};
        // Each row is radius, x and y after a step. Row 0 is drawn after only the shadow colour is
        // picked, so the editor's starting values must give radius 6, dx 5 and dy 4. Each later
        // row changes one value: step 1 sets the radius bar to 10, step 2 sets x to 12, and step 3
        // sets y to 15.
        int[][] layers = {{6, 5, 4}, {10, 5, 4}, {10, 12, 4}, {10, 12, 15}};
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                bars[i - 1].setProgress(layers[i][i - 1]);
            }
            ref.setTextShadowLayer(layers[i][0], layers[i][1], layers[i][2], shadow);
            last = looksLike(last, refView);
        }
    }

    /** The editor's stickers changed since the last look and draw as the reference does. */
    private Bitmap looksLike(Bitmap last, StickerView refView) {
        Bitmap now = draw(sv);
        // Every step must visibly change the editor's drawing; a step that has no effect fails
        // here even if the reference still matches.
        assertFalse(now.sameAs(last));
        assertTrue(now.sameAs(draw(refView)));
        return now;
    }

    /** Ink drawn on 400x300 with the 400x100 box at rows 100-199. */
    private static float[] ink(TextSticker t) {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifting down by 100 leaves 100 free rows above and below the box, so ink that overflows
        // the box lands in the bitmap instead of being cut off.
        c.translate(0, 100);
        t.draw(c);
        return EditorTest.ink(b);
    }

    @Test
    public void resizeTextFitsTheTextToItsBox() {
        TextSticker t = text("text long enough for many lines at the largest size");
        float[] ink = ink(t);
        // Before resizeText, the long text at its largest size must spill past both the top (row
        // 100) and the bottom (row 199) of the box.
        assertTrue(ink[1] < 100 && ink[2] > 199);
        ink = ink(t.resizeText());
        // After resizeText, the ink must fit inside rows 100-199 and still span more than 50 rows,
        // so text shrunk to a tiny size would fail.
        assertTrue(ink[1] >= 100 && ink[2] <= 199 && ink[2] - ink[1] > 50);
    }
}
