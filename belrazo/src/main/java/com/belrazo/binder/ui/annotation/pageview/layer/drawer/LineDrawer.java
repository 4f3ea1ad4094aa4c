/*
 * Builds an SvgLineElement from one touch gesture: the down point becomes the start (x1, y1), each
 * valid move and the final up point overwrite the end (x2, y2), and on up the element goes to
 * mDrawCallback. Every event resets the shared mTouchResult before returning it, so the caller
 * learns whether that event was consumed.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.am.svg.SvgLineElement;

public class LineDrawer extends SimpleShapeDrawerBase<SvgLineElement> {

	@Override
	public TouchResult onTouchEvent(MotionEvent event) {
		// Both flags are reset first so a previous event's result never carries into this one.
		mTouchResult.mIsHandled = true;
		mTouchResult.mIsDrawRequired = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isPointValid(event)) {
				mSvgElement = new SvgLineElement();
				initSvgElement(mSvgElement);
				mSvgElement.setX1(event.getX());
				mSvgElement.setY1(event.getY());
				mTouchResult.mIsDrawRequired = false;
			} else {
				mTouchResult.mIsHandled = false;
				mTouchResult.mIsDrawRequired = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSvgElement != null) {
				if (isPointValid(event)) {
					mSvgElement.setX2(event.getX());
					mSvgElement.setY2(event.getY());
					drawRequired();
				}
				if (null != mDrawCallback) {
					mDrawCallback.onDrawFinished(mSvgElement);
				}
			} else {
				// An up with no line started, such as after an invalid down, is reported as
				// unhandled.
				mTouchResult.mIsHandled = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSvgElement != null && isPointValid(event)) {
				mSvgElement.setX2(event.getX());
				mSvgElement.setY2(event.getY());
				drawRequired();
			} else {
				mTouchResult.mIsHandled = false;
			}
			break;
		}
		return mTouchResult;

	}
}
