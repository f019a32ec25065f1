package com.dm.apps.videopenaamlikhe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.dm.apps.videopenaamlikhe.utility.ScaleGestureListener;

import java.util.ArrayList;
import java.util.List;

public class FreeCropView extends View implements View.OnTouchListener {

    int num = 2;
    boolean isRunning = false;
    boolean isTouch = false, flgPathDraw = true;
    Point mlastpoint = null, mfirstpoint = null, oPoint = null, pPoint = null;
    public static float scaleValue = 1f;
    int display_height, display_Width;
    ViewGroup.LayoutParams layoutParam;
    Paint mainPaint = new Paint();
    int mValue = 0;
    public static List<Point> mPoint;
    static Bitmap main_bit;
    Context context;
    private Paint mPaint;
    int bit_width, bit_height, spare_height, spare_width;
    private ScaleGestureDetector scale_gesture;

    public FreeCropView(Context c, Bitmap bmp) {
        super(c);

        //set main bitmap
        main_bit = bmp;
        //get width and height of bitmap
        bit_width = main_bit.getWidth();
        bit_height = main_bit.getHeight();
        System.out.println("img_width" + bit_width + "img_height" + bit_height);

        //get display size using display metrics
        DisplayMetrics display = getResources().getDisplayMetrics();
        display_Width = display.widthPixels;
        display_height = display.heightPixels;
        // Each spare size is set only when the bitmap fits that dimension and stays 0 otherwise.
        if (bit_width <= display_Width) {
            spare_width = display_Width - bit_width;
        }
        if (bit_height <= display_height) {
            spare_height = display_height - bit_height;
        }
        context = c;
        setFocusable(true);
        setFocusableInTouchMode(true);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        //dashed outline for the crop path
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 5));
        mPaint.setStrokeWidth(5f);
        mPaint.setColor(Color.WHITE);
        // The shadow layer set below needs this software layer to show on the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
        }
        mPaint.setShadowLayer(5.5f, 6.0f, 6.0f, 0x80000000);

        /*set layout parameter*/
        layoutParam = new ViewGroup.LayoutParams(main_bit.getWidth(),
                main_bit.getHeight());

        setOnTouchListener(this);
        //set point for Draw path
        mPoint = new ArrayList<Point>();
        isTouch = false;
        //scale gesture detector for the main bitmap
        scale_gesture = new ScaleGestureDetector(c, new ScaleGestureListener(this));
    }

    //check whether the touch point is near the given point once enough points exist
    private boolean TouchPath(Point temp, Point p) {

        return ((p.x - 3 < temp.x && temp.x < p.x + 3)
                && (p.y - 3 < temp.y && temp.y < p.y + 3) && mPoint.size() >= 10);
    }

    public boolean getBooleanValue() {
        return isRunning;
    }

    @Override
    public void onDraw(Canvas canvas) {

        //set scale value
        canvas.scale(scaleValue, scaleValue);
        //draw bitmap
        canvas.drawBitmap(main_bit, 0, 0, null);
        boolean flagStart = true;
        Path myPath = new Path();

        // Draw path using quad-to
        for (int i = 0; i < mPoint.size(); i = i + 2) {
            Point point = mPoint.get(i);
            if (flagStart) {
                myPath.moveTo(point.x, point.y);
                flagStart = false;
            } else {

                if (i < mPoint.size() - 1) {
                    Point next = mPoint.get(i + 1);
                    myPath.quadTo(point.x, point.y, next.x, next.y);

                } else {
                    mlastpoint = mPoint.get(i);
                    myPath.lineTo(point.x, point.y);
                }
            }
        }
        canvas.drawPath(myPath, mPaint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {

        scale_gesture.onTouchEvent(e);
        // Every touch event adds a point, including the down event, which becomes the first point
        // of the path. Points are kept in the bitmap's own pixels, as onDraw scales them with it.
        Point point = new Point();
        point.x = (int) (e.getX() / scaleValue);
        point.y = (int) (e.getY() / scaleValue);
        if (flgPathDraw) {
            // A new touch after lifting from an unclosed stroke starts a fresh outline.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mPoint.clear();
                isTouch = false;
            }
            if (isTouch) {
                // Once more than nine points exist, touching within 2 px of the first point closes
                // the outline: the first point is appended again and drawing stops.
                if (comparepoint(mfirstpoint, point)) {
                    mPoint.add(mfirstpoint);
                    flgPathDraw = false;
                    isCrop();
                } else
                    mPoint.add(point);
            } else {
                mPoint.add(point);
            }

            // Only the first event of an outline sets mfirstpoint; later events leave it alone
            // because isTouch stays true.
            if (!isTouch) {
                mfirstpoint = point;
                isTouch = true;
            }
        }

        invalidate();
        Log.e("Hi  ==>", "Size: " + point.x + " " + point.y);

        //check last point and call crop operation.
        if (e.getAction() == MotionEvent.ACTION_UP) {

            mlastpoint = point;
            // On lift, a path of more than 12 points that did not already end at the start is
            // closed by appending the first point, so the outline is always a loop.
            if (flgPathDraw && mPoint.size() > 12 && !comparepoint(mfirstpoint, mlastpoint)) {
                flgPathDraw = false;
                mPoint.add(mfirstpoint);
                isCrop();
            }
        }
        // Returning true consumes the down event, so move and up events keep arriving.
        return true;
    }

    private boolean comparepoint(Point first, Point point) {

        int min_x = point.x - 3;
        int min_y = point.y - 3;
        int max_x = point.x + 3;
        int max_y = point.y + 3;

        // The bounds are strict, so the match window is ±2 px (a 5×5 box). For example, first
        // point (100,100) matches (102,98) but not (103,100).
        if ((min_x < first.x && first.x < max_x)
                && (min_y < first.y && first.y < max_y)) {
            return (mPoint.size() >= 10);
        }
        return false;
    }

    public static boolean isCrop() {
        return true;
    }
}
