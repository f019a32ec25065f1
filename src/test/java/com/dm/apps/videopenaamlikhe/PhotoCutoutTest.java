/*
 * Drives the editor's photo path under Robolectric. Tapping the image button opens a dialog, and
 * its gallery or camera row starts a pick intent. The test hands back a generated PNG, runs the
 * UCrop activity the editor starts next, feeds its result back and opens FreeCropActivity. Static
 * fields in AppHelper (selected_bitmap, free_cropped_bitmap) and FreeCropView.scaleValue carry
 * data between these activities, so setUp resets them first. The helpers must run in order (pick,
 * receiveResult, crop), because each one pops the next intent from the editor's shadow queue.
 */
package com.dm.apps.videopenaamlikhe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.RelativeLayout;

import com.dm.apps.videopenaamlikhe.sticker.DrawableSticker;
import com.dm.apps.videopenaamlikhe.views.FreeCropView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** J9: a photo from the gallery or camera, cropped, cut out free-hand and placed as a sticker. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCutoutTest {

    /**
     * Built anew by setUp for each test; every helper reads dialogs and started intents through
     * this instance's shadow.
     */
    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // These static fields outlive a single test, so they are reset before the editor is built;
        // a later check on free_cropped_bitmap can then only see a cut made in the current test.
        AppHelper.free_cropped_bitmap = null;
        FreeCropView.scaleValue = 1f;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("EXTRA_VIDEO_PATH",
                Media.video(RuntimeEnvironment.getApplication().getFilesDir(), "in.mp4", 2).getPath());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and clickable.
        editor = Robolectric.buildActivity(EditorActivity.class, i).setup().get();
    }

    /** A PNG file, left half red and right half blue. */
    private static File png(File file, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Fills columns 0 to w/2 red over the blue background; for w = 200, x 0 to 99 is red and x
        // 100 to 199 is blue.
        new Canvas(b).drawRect(0, 0, w / 2, h, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the decoded pixels match the
            // drawn colours exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the image button, then camera or gallery; returns the started intent. */
    private Intent pick(int button) {
        editor.findViewById(R.id.btn_img).performClick();
        // The image button opens a chooser dialog, and the button id passed in is looked up inside
        // that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Taking the intent removes it from the shadow's queue, so crop() later gets the crop
        // request rather than this pick.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** Runs the crop activity the editor started, hands its result back and opens FreeCropActivity. */
    private FreeCropActivity crop(Uri source) {
        // After the pick result arrives, the editor's next start-for-result must be the UCrop
        // request.
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(source, cropIntent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        File out = new File(((Uri) cropIntent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        // The crop output must be written inside EditorActivity.destination_crop.
        assertEquals(EditorActivity.destination_crop, out.getParentFile());
        // The result code is checked straight after setup, so the crop activity has to finish its
        // work during setup.
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop intent is passed as the request so the shadow can match it to the editor's
        // pending request and call its onActivityResult.
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // FreeCropActivity is started with a plain start rather than a start-for-result, so it is
        // read from the other queue.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap: decode as a device would.
        assertEquals(100, AppHelper.selected_bitmap.getWidth());
        // This is set before FreeCropActivity is built below, so that activity starts from the
        // decoded crop.
        AppHelper.selected_bitmap = BitmapFactory.decodeFile(out.getPath());
        return Robolectric.buildActivity(FreeCropActivity.class, next).setup().get();
    }

    private static View cropView(FreeCropActivity a) {
        // The touch-drawing view is taken to be the last child of crop_it.
        RelativeLayout cropIt = a.findViewById(R.id.crop_it);
        return cropIt.getChildAt(cropIt.getChildCount() - 1);
    }

    /** Traces a square's outline from (20,20) with one finger and lifts short of the start. */
    private static void trace(View v) {
        // The fifth corner, (20,40), ends the outline 20 px short of its start, so the path the
        // view receives is not closed.
        int[][] corners = {{20, 20}, {150, 20}, {150, 150}, {20, 150}, {20, 40}};
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int c = 1; c < 5; c++) {
            for (int s = 1; s <= 5; s++) {
                // Each side is split into 5 steps, and event times rise as c*50+s. For example,
                // c=1 and s=3 gives x = 20+130*3/5 = 98 and y = 20. The last step, at (20,40), is
                // sent as the lift.
                v.dispatchTouchEvent(MotionEvent.obtain(0, c * 50 + s, c == 4 && s == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                        corners[c - 1][0] + (corners[c][0] - corners[c - 1][0]) * s / 5f,
                        corners[c - 1][1] + (corners[c][1] - corners[c - 1][1]) * s / 5f, 0));
            }
        }
    }

    private static void near(int expected, int actual) {
        // Checks all four bytes (blue, green, red, alpha) separately within 12, so 0xFFF80505
        // still counts as red.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 12);
        }
    }

    @Test
    public void galleryPhotoIsCutOutAndPlacedOnTheEditor() throws Exception {
        Intent gallery = pick(R.id.rl_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // A 200x150 image whose left 100 columns are red.
        Uri photo = Uri.fromFile(png(new File(editor.getCacheDir(), "photo.png"), 200, 150));
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        FreeCropActivity cut = crop(photo);
        trace(cropView(cut));
        cut.findViewById(R.id.rl_done).performClick();
        // Advances the main looper 200 ms so that work posted after the done tap runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(cut.isFinishing());
        Bitmap b = ((BitmapDrawable) ((DrawableSticker) EditorActivity.stickerView.getCurrentSticker()).getDrawable()).getBitmap();
        // The placed sticker must hold the very instance stored in free_cropped_bitmap, not a
        // copy.
        assertSame(AppHelper.free_cropped_bitmap, b);
        // (85,85) lies inside the traced 20 to 150 square and must keep red. (250,85) lies right
        // of the square and (85,235) below it, and both must be fully transparent.
        near(Color.RED, b.getPixel(85, 85));
        assertEquals(0, Color.alpha(b.getPixel(250, 85)));
        assertEquals(0, Color.alpha(b.getPixel(85, 235)));
    }

    @Test
    public void cameraPhotoGoesThroughTheCropReplacement() throws Exception {
        Intent camera = pick(R.id.rl_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is handed a content Uri from the app's provider authority, not a file Uri.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dm.apps.videopenaamlikhe.provider", target.getAuthority());
        // Writes the 120x80 photo where EditorActivity.cameraPath says the capture lands.
        File shot = png(new File(EditorActivity.cameraPath), 120, 80);
        assertEquals(EditorActivity.destination_camera, shot.getParentFile());
        // The camera result carries no data intent, so the editor has to find the shot by its own
        // path.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        crop(Uri.fromFile(shot));
        Bitmap got = AppHelper.selected_bitmap;
        // selected_bitmap was decoded from the crop output in crop(), so a 120x80 size shows that
        // the crop kept the full image.
        assertEquals(120, got.getWidth());
        assertEquals(80, got.getHeight());
        near(Color.RED, got.getPixel(20, 40));
        near(Color.BLUE, got.getPixel(100, 40));

        // The replacement shrinks to the max size keeping the aspect, writes a JPEG, and cancels on a bad source.
        File out = new File(editor.getCacheDir(), "small.jpg");
        // Runs once with the real photo and once with a path that does not exist.
        for (File source : new File[]{shot, new File(shot + ".none")}) {
            // For 120x80 limited to 60x60, the scale is min(60/120, 60/80) = 0.5, giving 60x40.
            UCrop.of(Uri.fromFile(source), Uri.fromFile(out)).withMaxResultSize(60, 60).start(editor);
            Activity a = Robolectric.buildActivity(UCropActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
            assertEquals(source == shot ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
        // The missing source only cancels, so the file checked here is the one the first pass
        // wrote.
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap s = BitmapFactory.decodeFile(out.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(60, s.getWidth());
        assertEquals(40, s.getHeight());
    }

    @Test
    public void cutOutNeedsAnOutlineAndRotateTurnsThePhoto() throws Exception {
        AppHelper.selected_bitmap = BitmapFactory.decodeFile(png(new File(editor.getCacheDir(), "p.png"), 200, 100).getPath());
        // Started with no intent extras, so the screen works from the selected_bitmap set just
        // above.
        FreeCropActivity cut = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        cut.findViewById(R.id.rl_done).performClick();
        assertEquals("Please Crop it", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Without an outline, done shows the toast, keeps the screen open and adds no sticker to
        // the editor.
        assertFalse(cut.isFinishing());
        assertNull(EditorActivity.stickerView.getCurrentSticker());

        RelativeLayout cropIt = cut.findViewById(R.id.crop_it);
        int w = cropIt.getLayoutParams().width, h = cropIt.getLayoutParams().height;
        // Rotate swaps crop_it's width and height.
        cut.findViewById(R.id.rl_rotate).performClick();
        assertEquals(h, cropIt.getLayoutParams().width);
        assertEquals(w, cropIt.getLayoutParams().height);
        // The bitmap is sized to the rotated box: h wide and w tall.
        Bitmap shown = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        cropView(cut).draw(new Canvas(shown));
        // After the turn, the red left half of the photo fills the upper half and the blue right
        // half fills the lower half.
        near(Color.RED, shown.getPixel(h / 2, w / 4));
        near(Color.BLUE, shown.getPixel(h / 2, 3 * w / 4));
        assertEquals(1, cropIt.getChildCount());
        // Reset leaves crop_it with exactly one child, so drawing views do not pile up.
        cut.findViewById(R.id.rl_reset).performClick();
        assertEquals(1, cropIt.getChildCount());

        // A short open stroke far from the corner cuts out its own shape, with no wedge from (0,0).
        int[][] stroke = {{100, 200}, {140, 200}, {140, 300}, {100, 300}};
        // Down at (100,200), moves to (140,200) and (140,300), up at (100,300): three sides of a
        // 40x100 box.
        for (int i = 0; i < 4; i++) {
            cropView(cut).dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, stroke[i][0], stroke[i][1], 0));
        }
        cut.findViewById(R.id.rl_done).performClick();
        assertTrue(Color.alpha(AppHelper.free_cropped_bitmap.getPixel(120, 250)) > 0);
        // (50,130) falls between the lines from (0,0) to (100,200) (y = 100 at x = 50) and to
        // (100,300) (y = 150), so a wedge from the corner would make it opaque.
        assertEquals(0, Color.alpha(AppHelper.free_cropped_bitmap.getPixel(50, 130)));
    }
}
