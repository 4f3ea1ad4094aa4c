/*
 * Records a freehand SvgPointsElement point by point: a valid down starts it, every valid move
 * adds the touch position and calls drawRequired(), and up hands the element to mDrawCallback. The
 * flags in mTouchResult are not changed here.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgPointsElement;

public class PenDrawer extends SimpleShapeDrawerBase<SvgPointsElement> {

	@Override
	public TouchResult onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isPointValid(event)) {
				mSvgElement = new SvgPointsElement();
				initSvgElement(mSvgElement);
				mSvgElement.addPoint(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSvgElement != null) {
				mDrawCallback.onDrawFinished(mSvgElement);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPointValid(event) && mSvgElement != null) {
				mSvgElement.addPoint(event.getX(), event.getY());
				drawRequired();
			}
			break;
		}
		return mTouchResult;
	}
}
