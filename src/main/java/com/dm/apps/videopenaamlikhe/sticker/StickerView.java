/*
 * Stickers sit in a list in drawing order: later ones are drawn on top and found first by hit
 * tests. Touch handling is a state machine over mode: a down picks an icon of the current sticker
 * or a sticker, moves drag or scale and rotate it, and an up reports the finished gesture to the
 * listener. Each gesture rebuilds the matrix from a copy taken at its start. Icon events may call
 * zoomAndRotateCurrentSticker, which relies on what startTransform saved at the icon's down.
 */
package com.dm.apps.videopenaamlikhe.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds and draws stickers over its children. The current sticker gets a border and corner icons
 * unless the view is locked. Touches that hit no sticker or icon are not consumed.
 */
public class StickerView extends FrameLayout {

    /**
     * NONE means no gesture; DRAG moves the sticker with one finger; ZOOM_WITH_TWO_FINGER scales
     * and rotates it from two pointers; ICON passes moves and the up to the touched icon.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM_WITH_TWO_FINGER = 2;
    private static final int ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = Collections.emptyList();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    /**
     * downMatrix is the sticker's matrix when a gesture starts; moveMatrix is rebuilt from it on
     * each move and copied into the sticker.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();

    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private OnStickerOperationListener onStickerOperationListener;

    private int mode = NONE;
    private boolean moved;
    private float downX, downY;
    private float[] midPoint;
    private float oldDistance, oldRotation;
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp; at density 3 that is 36 px, so each icon is a 72 px square.
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) {
            return;
        }
        // c holds x, y pairs for left-top, right-top, left-bottom, right-bottom; the four lines
        // are the top, left, right and bottom edges, which follow the sticker when it is rotated.
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            // An icon's position picks its corner pair: position 3 reads c[6], c[7], the
            // right-bottom corner.
            icon.place(c[2 * icon.position], c[2 * icon.position + 1], iconRadius);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down on empty space returns false, so the view gets no more events of that
                // gesture and the touch is left to views behind it.
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger during a drag starts the two-finger mode; during an icon
                // gesture, or with a third finger, nothing changes.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = ZOOM_WITH_TWO_FINGER;
                    startTransform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the two-finger gesture and sets NONE, so the remaining
                // finger does nothing until a new down.
                if (mode == ZOOM_WITH_TWO_FINGER && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerZoomFinished(currentSticker);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        // Icons are checked before stickers, so a handle over another sticker still goes to the
        // current one; without a current sticker no icon is hit.
        currentIcon = currentSticker == null ? null : findIcon(downX, downY);
        if (currentIcon != null) {
            mode = ICON;
            float[] center = currentSticker.getMappedCenter();
            // Saves the centre-to-finger distance and angle so that zoomAndRotateCurrentSticker
            // can scale and rotate relative to them as the icon moves.
            startTransform(distance(center[0], center[1], downX, downY), rotation(center[0], center[1], downX, downY));
            currentIcon.onActionDown(this, event);
            invalidate();
            return true;
        }
        // A down on no sticker clears the selection, and the redraw drops the border and icons.
        currentSticker = findSticker(downX, downY);
        invalidate();
        if (currentSticker == null) {
            mode = NONE;
            return false;
        }
        mode = DRAG;
        downMatrix.set(currentSticker.matrix);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerTouchedDown(currentSticker);
        }
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (mode == DRAG) {
            // The drag waits until the finger is touchSlop from the down point; after that, small
            // moves count too.
            if (!moved && distance(downX, downY, event.getX(), event.getY()) < touchSlop) {
                return;
            }
            moved = true;
            moveMatrix.set(downMatrix);
            // The offset is measured from the down point and applied to the saved matrix, so moves
            // do not add up rounding.
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            currentSticker.matrix.set(moveMatrix);
        } else if (mode == ZOOM_WITH_TWO_FINGER) {
            transformCurrentSticker(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                    rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
        } else if (mode == ICON) {
            currentIcon.onActionMove(this, event);
        }
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        if (mode == ICON) {
            currentIcon.onActionUp(this, event);
        } else if (mode == DRAG && moved) {
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDragFinished(currentSticker);
            }
        } else if (mode == DRAG) {
            // A double tap is a second tap on the same sticker whose down comes within the
            // double-tap timeout of the previous tap's up: with a 300 ms timeout, an up at 1000
            // and a down at 1200 give 200, a double tap.
            boolean doubleTap = currentSticker == lastTapSticker
                    && event.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
            // Clearing the last sticker after a double tap makes a third quick tap start a new
            // pair.
            lastTapSticker = doubleTap ? null : currentSticker;
            lastTapTime = event.getEventTime();
            if (onStickerOperationListener != null) {
                // The click is reported for both taps of a double tap, before
                // onStickerDoubleTapped.
                onStickerOperationListener.onStickerClicked(currentSticker);
                if (doubleTap) {
                    onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                }
            }
        }
        mode = NONE;
        currentIcon = null;
        invalidate();
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        float[] c = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            // Icons are placed again here because they were last placed at draw time and the
            // sticker may have changed since; the first icon in the list that contains the point
            // wins.
            icon.place(c[2 * icon.position], c[2 * icon.position + 1], iconRadius);
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Records the current sticker's matrix, centre, and the distance and angle a gesture starts from. */
    private void startTransform(float distance, float rotation) {
        downMatrix.set(currentSticker.matrix);
        midPoint = currentSticker.getMappedCenter();
        oldDistance = distance;
        oldRotation = rotation;
    }

    private void transformCurrentSticker(float distance, float rotation) {
        // Scale is the ratio to the starting distance and rotation the change in angle, both about
        // the saved centre: from 100 px and 30 degrees to 150 px and 75 degrees gives 1.5 and 45
        // degrees.
        float scale = distance / oldDistance;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint[0], midPoint[1]);
        moveMatrix.postRotate(rotation - oldRotation, midPoint[0], midPoint[1]);
        currentSticker.matrix.set(moveMatrix);
    }

    /** Scales and rotates the current sticker about its centre so that its corner follows the event point. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Needs midPoint and the starting distance from startTransform, which an icon's down sets;
        // dragging a corner from 100 px to 200 px from the centre doubles the sticker.
        transformCurrentSticker(distance(midPoint[0], midPoint[1], event.getX(), event.getY()),
                rotation(midPoint[0], midPoint[1], event.getX(), event.getY()));
        invalidate();
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // atan2 gives -180 to 180 degrees; a change from 170 to -170 gives -340, the same turn as
        // 20 degrees.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Adds the sticker centred in the view, scaled down to fit, as the current sticker; waits for a layout if the view has no size yet. */
    public void addSticker(final Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so one layout change adds the sticker
                    // only once.
                    removeOnLayoutChangeListener(this);
                    addSticker(sticker);
                }
            });
            return;
        }
        // Scale never exceeds 1, so small stickers keep their size: a 2160 x 1000 sticker in a
        // 1080 x 1920 view gets min(0.5, 1.92) = 0.5.
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the sticker in place of the current one, with the current one's matrix and flips. */
    public boolean replace(Sticker sticker) {
        if (currentSticker == null) {
            return false;
        }
        sticker.matrix.set(currentSticker.matrix);
        sticker.flippedHorizontally = currentSticker.flippedHorizontally;
        sticker.flippedVertically = currentSticker.flippedVertically;
        // The new sticker takes the old one's place in the list, so its drawing order is kept.
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
        return true;
    }

    public void removeCurrentSticker() {
        Sticker removed = currentSticker;
        // Without a current sticker nothing is removed and the listener receives null.
        stickers.remove(removed);
        currentSticker = null;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(removed);
        }
        invalidate();
    }

    /** Flips the current sticker about its centre: bit 1 horizontally, bit 2 vertically. */
    public void flipCurrentSticker(int direction) {
        // Direction 3 flips both ways; the flips only change drawing, not the matrix.
        if ((direction & 1) != 0) {
            currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        }
        if ((direction & 2) != 0) {
            currentSticker.flippedVertically = !currentSticker.flippedVertically;
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** A locked view draws its stickers only, without border or icons. */
    public void setLocked(boolean locked) {
        // Only drawing reads this flag; touches still select, move and transform stickers while
        // locked.
        this.locked = locked;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);
    }
}
