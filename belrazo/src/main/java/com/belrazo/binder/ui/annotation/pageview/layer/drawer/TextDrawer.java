/*
 * Places text areas and moves them. With no element, a valid up asks mSelectCallback to select at
 * that point; if nothing is selected, it creates an SVGTextareaElement there and opens it through
 * mMovableCallback.startEditText. With an element, a down inside its bounds enters select mode, so
 * later moves translate it. A down outside the bounds hands the element to mDrawCallback as
 * finished.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;

public class TextDrawer extends DrawerBase<SVGTextareaElement> {
	private boolean mIsSelectMode = false;
	private PointF mPoint1 = new PointF();

	@Override
	public TouchResult onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isPointValid(event)) {
				// The down point becomes the drag anchor, and mapPoint runs again after each move
				// so translation uses deltas between events.
				mapPoint(mPoint1, event);
				if (null != mSvgElement) {
					if (mSvgElement
							.getBounds()
							.contains(event.getX(), event.getY())) {
						mIsSelectMode = true;
						mTouchResult.mIsShowSelectContextMenu = true;
						drawRequired();
					} else {
						mDrawCallback.onDrawFinished(mSvgElement);
						mIsSelectMode = false;
					}
				} else {
					mTouchResult.mIsShowSelectContextMenu = false;
				}
			} else {
				mIsSelectMode = false;
				mTouchResult.mIsShowSelectContextMenu = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// This runs only when the gesture did not start inside the current element.
			if (isPointValid(event) && mIsSelectMode == false) {
				mSelectCallback.selectElementByXY(event.getX(), event.getY());
				if (mSvgElement == null) {
					mSvgElement = new SVGTextareaElement();
					initSvgElement(mSvgElement);
					if (mTextTagData != null) {
						mSvgElement.applyTextTagData(mTextTagData);
					}
					mSvgElement.setX(event.getX());
					mSvgElement.setY(event.getY());
					mTouchResult.mIsShowSelectContextMenu = false;
					mMovableCallback.startEditText(mSvgElement);
				} else {
					mIsSelectMode = true;
					drawRequired();
				}
			}
			if (mIsSelectMode == true) {
				mTouchResult.mIsShowSelectContextMenu = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPointValid(event) && mIsSelectMode && mSvgElement != null) {
				mSvgElement.translate(event.getX() - mPoint1.x,
						event.getY() - mPoint1.y);
				mTouchResult.mIsShowSelectContextMenu = false;
				drawRequired();
				mapPoint(mPoint1, event);
			}
			break;
		}
		return mTouchResult;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mSvgElement != null) {
			if (mIsSelectMode) {
				mSvgElement.draw(canvas);
			}
			// The selection background is drawn in both modes, but the text itself only in select
			// mode.
			mSvgElement.drawBackgroundForSelect(canvas);
		}
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		mIsSelectMode = false;
	}
}
