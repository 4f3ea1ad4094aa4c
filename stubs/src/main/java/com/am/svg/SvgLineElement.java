// Stand-in for the SVG annotation element library (com.am.svg) that no registry serves.
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

/** A straight line; its handles are its two ends. */
public class SvgLineElement extends SvgElement {
    private float mX1, mY1, mX2, mY2;

    public float getX1() {
        return mX1;
    }

    public void setX1(float x1) {
        mX1 = x1;
    }

    public float getY1() {
        return mY1;
    }

    public void setY1(float y1) {
        mY1 = y1;
    }

    public float getX2() {
        return mX2;
    }

    public void setX2(float x2) {
        mX2 = x2;
    }

    public float getY2() {
        return mY2;
    }

    public void setY2(float y2) {
        mY2 = y2;
    }

    @Override
    public RectF getBounds() {
        return new RectF(Math.min(mX1, mX2), Math.min(mY1, mY2), Math.max(mX1, mX2), Math.max(mY1, mY2));
    }

    @Override
    public void translate(float dx, float dy) {
        mX1 += dx;
        mY1 += dy;
        mX2 += dx;
        mY2 += dy;
    }

    @Override
    protected PointF[] getHandles() {
        return new PointF[] {new PointF(mX1, mY1), new PointF(mX2, mY2)};
    }

    @Override
    protected void setHandle(int index, float x, float y) {
        if (index == 0) {
            mX1 = x;
            mY1 = y;
        } else {
            mX2 = x;
            mY2 = y;
        }
    }

    @Override
    protected void resize(RectF from, RectF to) {
        mX1 = map(mX1, from.left, from.right, to.left, to.right);
        mX2 = map(mX2, from.left, from.right, to.left, to.right);
        mY1 = map(mY1, from.top, from.bottom, to.top, to.bottom);
        mY2 = map(mY2, from.top, from.bottom, to.top, to.bottom);
    }

    @Override
    public boolean testPointInPath(float x, float y) {
        return distanceToSegment(x, y, mX1, mY1, mX2, mY2) <= TOUCH_TOLERANCE + mStrokeWidth / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(mX1, mY1, mX2, mY2, strokePaint());
    }
}
