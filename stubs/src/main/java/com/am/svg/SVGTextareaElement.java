// Stand-in for the SVG annotation element library (com.am.svg) that no registry serves.
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/** A text box from its top-left corner; its size follows the text and font. */
public class SVGTextareaElement extends SvgElement {
    /** Preset text and colour that a new text box takes. */
    public static class TextTagData {
        public final String mText;
        public final int mFontColor;

        public TextTagData(String text, int fontColor) {
            mText = text;
            mFontColor = fontColor;
        }
    }

    private float mX, mY;
    private String mText = "";
    private String mFontFamily = "SANS_SERIF";
    private float mFontSize = 19;
    private int mFontColor = 0xff000000;

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public void setFontFamily(String family) {
        mFontFamily = family;
    }

    public void setFontSize(float size) {
        mFontSize = size;
    }

    public void setFontColor(int color) {
        mFontColor = color;
    }

    public void applyTextTagData(TextTagData data) {
        setText(data.mText);
        mFontColor = data.mFontColor;
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mFontColor);
        paint.setTextSize(mFontSize);
        paint.setTypeface("SERIF".equals(mFontFamily) ? Typeface.SERIF
                : "MONOSPACE".equals(mFontFamily) ? Typeface.MONOSPACE
                : "SANS_SERIF".equals(mFontFamily) ? Typeface.SANS_SERIF
                : Typeface.create(mFontFamily, Typeface.NORMAL));
        return paint;
    }

    private float lineHeight() {
        return mFontSize * 1.2f;
    }

    /** At least one font size wide, so an empty box can still be hit. */
    @Override
    public RectF getBounds() {
        Paint paint = textPaint();
        String[] lines = mText.split("\n", -1);
        float width = mFontSize;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new RectF(mX, mY, mX + width, mY + lines.length * lineHeight());
    }

    @Override
    public void translate(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    /** The box moves to the new corner and the font scales with the height. */
    @Override
    protected void resize(RectF from, RectF to) {
        if (from.height() > 0 && to.height() > 0) {
            mFontSize *= to.height() / from.height();
        }
        mX = to.left;
        mY = to.top;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = textPaint();
        String[] lines = mText.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], mX, mY + i * lineHeight() + mFontSize, paint);
        }
    }

    /** A light fill and a frame over the box, shown while the text is selected or edited. */
    public void drawBackgroundForSelect(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x203399ff);
        RectF bounds = getBounds();
        canvas.drawRect(bounds, paint);
        paint.setColor(0xff3399ff);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bounds, paint);
    }
}
