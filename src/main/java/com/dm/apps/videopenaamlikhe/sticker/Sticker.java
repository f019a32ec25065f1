package com.dm.apps.videopenaamlikhe.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A sticker of getWidth() x getHeight() in its own coordinates, placed in the view by its matrix.
 * Flips mirror the content about its centre at draw time, so the border and icons keep their corners.
 */
public abstract class Sticker {

    /**
     * Maps sticker coordinates to view coordinates. StickerView and the icons change it directly.
     */
    final Matrix matrix = new Matrix();
    boolean flippedHorizontally;
    boolean flippedVertically;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getDrawable();

    public abstract Sticker setDrawable(Drawable drawable);

    /** Draws the content in the sticker's own coordinates. */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // The flip is applied inside the matrix, about the centre in sticker coordinates: with a
        // width of 200, x 20 draws at 180. The matrix and the mapped corners do not change.
        canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    /** Corners in view coordinates: left-top, right-top, left-bottom, right-bottom, as x, y pairs. */
    float[] getMappedCorners() {
        // The order matches the icon positions 0 to 3.
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Whether the view point (x, y) falls inside the sticker, however it is moved, scaled or rotated. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted; such a sticker contains no point.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
