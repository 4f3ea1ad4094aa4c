// Stand-in for the SVG annotation element library (com.am.svg) that no registry serves.
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A free-hand stroke through its points. */
public class SvgPointsElement extends SvgElement {
    private ArrayList<PointF> mPoints = new ArrayList<>();
    private Path mPath;

    public void addPoint(float x, float y) {
        mPoints.add(new PointF(x, y));
        mPath = null;
    }

    public List<PointF> getPoints() {
        return mPoints;
    }

    @Override
    public RectF getBounds() {
        if (mPoints.isEmpty()) {
            return new RectF();
        }
        PointF first = mPoints.get(0);
        RectF b = new RectF(first.x, first.y, first.x, first.y);
        for (PointF p : mPoints) {
            b.union(p.x, p.y);
        }
        return b;
    }

    @Override
    public void translate(float dx, float dy) {
        for (PointF p : mPoints) {
            p.offset(dx, dy);
        }
        mPath = null;
    }

    @Override
    protected void resize(RectF from, RectF to) {
        for (PointF p : mPoints) {
            p.set(map(p.x, from.left, from.right, to.left, to.right), map(p.y, from.top, from.bottom, to.top, to.bottom));
        }
        mPath = null;
    }

    @Override
    public boolean testPointInPath(float x, float y) {
        float reach = TOUCH_TOLERANCE + mStrokeWidth / 2;
        for (int i = 0; i < mPoints.size(); i++) {
            PointF a = mPoints.get(i), b = mPoints.get(Math.min(i + 1, mPoints.size() - 1));
            if (distanceToSegment(x, y, a.x, a.y, b.x, b.y) <= reach) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SvgElement cloneElement() {
        SvgPointsElement copy = (SvgPointsElement) super.cloneElement();
        copy.mPoints = new ArrayList<>();
        for (PointF p : mPoints) {
            copy.mPoints.add(new PointF(p.x, p.y));
        }
        copy.mPath = null;
        return copy;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mPath == null || !mCacheLargeResourceForRedraw) {
            mPath = new Path();
            for (int i = 0; i < mPoints.size(); i++) {
                PointF p = mPoints.get(i);
                if (i == 0) {
                    mPath.moveTo(p.x, p.y);
                } else {
                    mPath.lineTo(p.x, p.y);
                }
            }
        }
        canvas.drawPath(mPath, paint());
    }

    protected Paint paint() {
        return strokePaint();
    }
}
