/*
 * Turns a drag into a rounded SvgRectElement: the down point is kept in mPoint1, each move or up
 * point in mPoint2, and evaluateSvg rebuilds the rectangle from these two corners so the drag may
 * go in any direction. On up the element is passed to mDrawCallback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgRectElement;

public class RectDrawer extends DrawerBase<SvgRectElement> {
	private PointF mPoint1 = new PointF();
	private PointF mPoint2 = new PointF();

	@Override
	public TouchResult onTouchEvent(MotionEvent event) {
		mTouchResult.mIsDrawRequired = false;
		mTouchResult.mIsHandled = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isPointValid(event)) {
				mSvgElement = new SvgRectElement();
				initSvgElement(mSvgElement);
				// Corner radii are fixed at 4 for every rectangle drawn here.
				mSvgElement.setRx(4);
				mSvgElement.setRy(4);
				mPoint1.x = event.getX();
				mPoint1.y = event.getY();
			} else {
				mTouchResult.mIsHandled = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isPointValid(event) && mSvgElement != null) {
				mPoint2.x = event.getX();
				mPoint2.y = event.getY();
				evaluateSvg();
				drawRequired();
			}
			if (mSvgElement != null) {
				mDrawCallback.onDrawFinished(mSvgElement);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSvgElement != null && isPointValid(event)) {
				mPoint2.x = event.getX();
				mPoint2.y = event.getY();
				evaluateSvg();
				drawRequired();
			} else {
				mTouchResult.mIsHandled = false;
			}
			break;
		}
		return mTouchResult;
	}

	/**
	 * Normalises the two corners: mPoint1 (50, 80) and mPoint2 (20, 100) give x 20, y 80, width
	 * 30, height 20.
	 */
	private void evaluateSvg() {
		mSvgElement.setX(Math.min(mPoint1.x, mPoint2.x));
		mSvgElement.setY(Math.min(mPoint1.y, mPoint2.y));
		mSvgElement.setWidth(Math.abs(mPoint1.x - mPoint2.x));
		mSvgElement.setHeight(Math.abs(mPoint1.y - mPoint2.y));

	}
}
