// Stand-in for the SVG annotation element library (com.am.svg) that no registry serves: only the
// members the annotation drawers call, with the geometry done for real and drawing on a Canvas.
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An annotation shape: stroke style, bounds, hit tests of its path and handles, moving a handle,
 * translating, cloning and drawing.
 */
public abstract class SvgElement implements Cloneable {
    /** How far (px) from a path or handle a touch still hits it. */
    protected static final float TOUCH_TOLERANCE = 12;

    protected int mStrokeColor = 0xff000000;
    protected float mStrokeWidth = 1;
    protected boolean mCacheLargeResourceForRedraw;
    private int mActiveHandle = -1;

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    /** When set, what is costly to build for drawing is kept between redraws. */
    public void setCacheLargeResourceForRedraw(boolean cache) {
        mCacheLargeResourceForRedraw = cache;
    }

    public abstract RectF getBounds();

    public abstract void translate(float dx, float dy);

    public abstract void draw(Canvas canvas);

    /** Maps the shape from the bounds {@code from} onto {@code to}. */
    protected abstract void resize(RectF from, RectF to);

    /** Corners of the bounds: top-left, top-right, bottom-right, bottom-left. */
    protected PointF[] getHandles() {
        RectF b = getBounds();
        return new PointF[] {new PointF(b.left, b.top), new PointF(b.right, b.top),
                new PointF(b.right, b.bottom), new PointF(b.left, b.bottom)};
    }

    /** Moves a corner handle; the opposite corner stays and the shape is resized to fit. */
    protected void setHandle(int index, float x, float y) {
        PointF fixed = getHandles()[(index + 2) % 4];
        resize(getBounds(), new RectF(Math.min(fixed.x, x), Math.min(fixed.y, y),
                Math.max(fixed.x, x), Math.max(fixed.y, y)));
    }

    /** True if the point is on a handle; that handle is then the one moveHandle moves. */
    public boolean testPointInHandles(PointF point) {
        PointF[] handles = getHandles();
        mActiveHandle = -1;
        for (int i = 0; i < handles.length; i++) {
            if (PointF.length(handles[i].x - point.x, handles[i].y - point.y) <= TOUCH_TOLERANCE) {
                mActiveHandle = i;
                return true;
            }
        }
        return false;
    }

    public void moveHandle(float x, float y) {
        if (mActiveHandle >= 0) {
            setHandle(mActiveHandle, x, y);
        }
    }

    /** Closed shapes are hit anywhere inside their bounds (widened by the touch tolerance). */
    public boolean testPointInPath(float x, float y) {
        RectF b = getBounds();
        b.inset(-TOUCH_TOLERANCE, -TOUCH_TOLERANCE);
        return b.contains(x, y);
    }

    public SvgElement cloneElement() {
        try {
            return (SvgElement) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the shape with its bounds and handles. */
    public void drawSelected(Canvas canvas) {
        draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff3399ff);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(getBounds(), paint);
        paint.setStyle(Paint.Style.FILL);
        for (PointF h : getHandles()) {
            canvas.drawCircle(h.x, h.y, TOUCH_TOLERANCE / 2, paint);
        }
    }

    protected Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mStrokeColor);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /** Maps v from the span a0..a1 onto b0..b1 (an empty span maps onto b0). */
    protected static float map(float v, float a0, float a1, float b0, float b1) {
        return a1 == a0 ? b0 : b0 + (v - a0) * (b1 - b0) / (a1 - a0);
    }

    protected static float distanceToSegment(float px, float py, float x1, float y1, float x2, float y2) {
        float dx = x2 - x1, dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
        return PointF.length(px - (x1 + t * dx), py - (y1 + t * dy));
    }
}
