package com.dm.apps.videopenaamlikhe.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Text drawn over its background drawable, whose intrinsic size is the text box; the text is
 * centred vertically in the box, wrapped to its width less a small padding.
 */
public class TextSticker extends DrawableSticker {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float minTextSize;
    private final float maxTextSize;
    private final int padding;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        super(null);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are in sp, so they follow the user's font scale. At density 2 and scale 1, the
        // range 6sp to 48sp is 12 to 96 px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, metrics);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, metrics);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        // Until resizeText runs, the text draws at the largest size.
        textPaint.setTextSize(maxTextSize);
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        // This does not refit the size, so call resizeText afterwards. Text must be set before any
        // layout is built, because buildLayout reads its length.
        this.text = text;
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Sets the font and fits the text size again, as glyph widths change with it. */
    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        resizeText();
        return this;
    }

    public TextSticker setTextShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
        return this;
    }

    /** Takes the largest text size, from the maximum down to the minimum, at which the text fits the box. */
    public TextSticker resizeText() {
        float size = maxTextSize;
        textPaint.setTextSize(size);
        // Steps down 1 px per layout built. At the minimum size it stops even if the text is still
        // taller than the box height less both paddings.
        while (size > minTextSize && buildLayout().getHeight() > getHeight() - 2 * padding) {
            // Clamps the last step onto the minimum when the remaining gap is less than a whole
            // pixel.
            size = Math.max(minTextSize, size - 1);
            textPaint.setTextSize(size);
        }
        return this;
    }

    private StaticLayout buildLayout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, getWidth() - 2 * padding)
                .setAlignment(alignment)
                .build();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The background is drawn first so the text lands over it.
        super.drawContent(canvas);
        StaticLayout layout = buildLayout();
        // The vertical offset is (box - text) / 2, so a 100 px box with 60 px of text starts at
        // 20. Taller text gives a negative offset and overflows both edges equally.
        canvas.translate(padding, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
