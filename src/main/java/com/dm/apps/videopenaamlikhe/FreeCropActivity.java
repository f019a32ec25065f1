/*
 * Lets the user trace a free-form outline over a shared bitmap, cut the image along it, and hand
 * the result to the editor as a sticker. onCreate scales AppHelper.selected_bitmap to fit the
 * screen, and resetLayout places a FreeCropView of that size; rotate and reset rebuild that view
 * the same way. On done, ImageCrop masks the bitmap with the points held statically in
 * FreeCropView.mPoint, keeping the inside or the outside as FreeCropView.isCrop says. It stores
 * the result in AppHelper.free_cropped_bitmap, which SaveImage then adds to
 * EditorActivity.stickerView before closing the screen.
 */
package com.dm.apps.videopenaamlikhe;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.apps.videopenaamlikhe.sticker.DrawableSticker;
import com.dm.apps.videopenaamlikhe.views.FreeCropView;

public class FreeCropActivity extends AppCompatActivity implements View.OnClickListener {

    private FreeCropView freeCropView;

    private RelativeLayout crop_it;
    private RelativeLayout closeView, rootRelative, reset_layout, rotate_layout, done_layout;
    private ImageView CloseView, main_image;
    private ImageView iv_back;
    private ProgressDialog mProgressview;
    /**
     * Rotation step in degrees, set to 90 on each rotate tap.
     */
    int angle = 0;
    private int bit_width, bit_height, display_height, display_width;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        EUGeneralHelper.is_show_open_ad = true;
        // AppHelper.selected_bitmap must be set before this screen starts, since its size is read
        // just below.
        mBitmap = AppHelper.selected_bitmap;
        // setview runs before the sizing because resetLayout needs crop_it.
        setview();
        bit_width = mBitmap.getWidth();
        bit_height = mBitmap.getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        display_width = metrics.widthPixels;
        display_height = metrics.heightPixels;
        float density = metrics.density;
        // The usable area leaves one dp of width and 60 dp of height. Example: 1080x2220 at
        // density 3 gives 1077x2040.
        int usable_width = display_width - (int) density;
        int usable_height = display_height - (int) (density * 60.0F);
        if (bit_width < usable_width && bit_height < usable_height) {
            // Scales up by 10% per pass until the image nearly fills the area. Example: 300x200
            // goes to 330x220, then 363x242, and so on. Each truncation to int can overshoot the
            // height limit by up to one step; a side under ten pixels grows by at least one.
            while (bit_width < usable_width - 20 && bit_height < usable_height) {
                bit_width = Math.max((int) (bit_width * 1.1), bit_width + 1);
                bit_height = Math.max((int) (bit_height * 1.1), bit_height + 1);
                System.out.println("mImageWidth" + bit_width + "mImageHeight" + bit_height);
            }
            mBitmap = Bitmap.createScaledBitmap(mBitmap, bit_width, bit_height, true);
            System.out.println("mImageWidth" + bit_width + "mImageHeight" + bit_height);
        } else {
            // Shrinks both sides by 10% per pass, truncating, until both fit. Example: 2000x1500
            // against 1077x2040 passes through 1800x1350, 1620x1215, 1458x1093, 1312x983 and
            // 1180x884 to 1062x795.
            while (bit_width > usable_width || bit_height > usable_height) {
                bit_width = (int) (bit_width * 0.9);
                bit_height = (int) (bit_height * 0.9);
                System.out.println("mImageWidth" + bit_width + "mImageHeight" + bit_height);
            }
            mBitmap = Bitmap.createScaledBitmap(mBitmap, bit_width, bit_height, true);
            System.out.println("mImageWidth" + bit_width + "mImageHeight" + bit_height);
        }
        resetLayout();
    }

    /* Initialise Views */
    private void setview() {

        crop_it = findViewById(R.id.crop_it);
        reset_layout = findViewById(R.id.rl_reset);
        reset_layout.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        done_layout = findViewById(R.id.rl_done);
        done_layout.setOnClickListener(this);
        closeView = findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        CloseView = findViewById(R.id.CloseView);
        main_image = findViewById(R.id.main_image);
        rotate_layout = findViewById(R.id.rl_rotate);
        rotate_layout.setOnClickListener(this);
        rootRelative = findViewById(R.id.rootRelative);
        rootRelative.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_rotate:
                angle = 90;
                // Each tap turns the current bitmap a further 90 degrees, so width and height
                // swap, and resetLayout resizes the crop area to match.
                mBitmap = bitMatrix(mBitmap, angle);
                // The preview is cleared so no cut made in the old orientation stays visible.
                main_image.setImageBitmap(null);
                resetLayout();
                break;

            case R.id.rl_reset:
                main_image.setImageBitmap(null);
                resetLayout();
                break;

            case R.id.rl_done:
                rootRelative.setVisibility(View.VISIBLE);
                // An empty point list means nothing was traced, so the user is told to crop and
                // the screen stays open.
                if (FreeCropView.mPoint.size() == 0) {

                    Toast.makeText(FreeCropActivity.this, "Please Crop it", Toast.LENGTH_SHORT).show();

                } else {
                    boolean iscrop = FreeCropView.isCrop();
                    System.out.println("iscrop" + iscrop);
                    ImageCrop(iscrop);
                    // ImageCrop must run first, since SaveImage reads the
                    // AppHelper.free_cropped_bitmap it sets.
                    SaveImage();
                }
                break;
            case R.id.closeView:
                closeView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void SaveImage() {
        mProgressview = ProgressDialog.show(FreeCropActivity.this, "Please Wait", "Image is saving");
        final Handler handler = new Handler();
        // Posted to this thread's Handler with a 100 ms delay. EditorActivity.stickerView must
        // still exist when the task runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorActivity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), AppHelper.free_cropped_bitmap)));
                main_image.setImageBitmap(null);
                resetLayout();
                mProgressview.dismiss();
                finish();

            }
        },100);
    }


    private Bitmap ResizedBitmap(View v) {
        // Renders the view at its current size into a new ARGB_8888 bitmap. A view with zero width
        // or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    public void ImageCrop(boolean iscrop) {

        System.out.println("ImageCrop=-=-=-=-=-");
        // Starts fully transparent, at the source's size and config, so anything the mask excludes
        // stays clear.
        Bitmap output = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // The 40-pixel normal blur softens the edge of the traced shape, which then serves as the
        // mask.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
        paint.setAntiAlias(true);

        Path path = new Path();

        // The path starts at the first traced point and runs through the others.
        path.moveTo(FreeCropView.mPoint.get(0).x, FreeCropView.mPoint.get(0).y);
        for (int i = 0; i < FreeCropView.mPoint.size(); i++) {
            path.lineTo(FreeCropView.mPoint.get(i).x, FreeCropView.mPoint.get(i).y);
        }
        System.out.println("points" + FreeCropView.mPoint.size());
        // With the paint's default fill style, the path is drawn as a filled shape closed back to
        // its start.
        canvas.drawPath(path, paint);

        // SRC_IN keeps bitmap pixels only where the shape was drawn, for an inside crop. SRC_OUT
        // keeps them only outside it.
        if (iscrop) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        // The traced points are used directly as coordinates in mBitmap, with no scaling between
        // the two.
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        main_image.setImageBitmap(output);
        AppHelper.free_cropped_bitmap=output;
    }


    public static Bitmap bitMatrix(Bitmap bmp, float angle) {
        Matrix matrix = new Matrix();
        // Rotation is about the origin. createBitmap shifts the result into view, so a 90-degree
        // turn of a w by h bitmap returns h by w, with filtering on.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    // Sizes the crop area to the bitmap and puts a fresh crop view in place of the earlier one
    private void resetLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crop_it.getLayoutParams();
        // Pixel sizes, matching the bitmap that ImageCrop draws on at 0,0.
        params.height = mBitmap.getHeight();
        params.width = mBitmap.getWidth();
        crop_it.setLayoutParams(params);
        freeCropView = new FreeCropView(this, mBitmap);
        crop_it.removeAllViews();
        crop_it.addView(freeCropView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and goes through BackScreen, which resets the open-ad
        // flag before finishing.
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
