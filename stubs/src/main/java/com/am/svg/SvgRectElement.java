// Stand-in for the SVG annotation element library (com.am.svg) that no registry serves.
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.RectF;

/** A rectangle from its top-left corner and size, with corner radii. */
public class SvgRectElement extends SvgElement {
    private float mX, mY, mWidth, mHeight, mRx, mRy;

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setRx(float rx) {
        mRx = rx;
    }

    public void setRy(float ry) {
        mRy = ry;
    }

    @Override
    public RectF getBounds() {
        return new RectF(mX, mY, mX + mWidth, mY + mHeight);
    }

    @Override
    public void translate(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    @Override
    protected void resize(RectF from, RectF to) {
        mX = to.left;
        mY = to.top;
        mWidth = to.width();
        mHeight = to.height();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(getBounds(), mRx, mRy, strokePaint());
    }
}
