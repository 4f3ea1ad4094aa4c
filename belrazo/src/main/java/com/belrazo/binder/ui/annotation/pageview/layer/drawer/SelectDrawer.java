/*
 * Selects an existing SVG element and lets the user drag either the whole element or one of its
 * handles. While mIsFirstTimeSelected is set, touches go to touchForSelect, which asks
 * mSelectCallback to pick the element under the finger. After the first up, touches go to touch,
 * which moves the handle or the body. Before an edit a clone is kept in mOldSvgElement, and on up
 * the before and after pair is pushed to UndoRedoManager.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

public class SelectDrawer extends SimpleShapeDrawerBase<SvgElement> {
	/**
	 * -1 means no body drag is active; touch checks this before translating.
	 */
	private float mFromX = -1;
	private float mFromY;
	private float mToX;
	private float mToY;
	private boolean mIsMoveHandle = false;

	private void touchForSelect(MotionEvent event) {
		mTouchResult.mIsDrawRequired = false;
		mTouchResult.mIsShowSelectContextMenu = false;
		// On each event a clone of the current selection, if there is one, becomes the undo
		// baseline.
		mOldSvgElement = null;
		if (mSvgElement != null) {
			mOldSvgElement = mSvgElement.cloneElement();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSelectCallback.selectElementByXY(event.getX(), event.getY());
			if (mSvgElement != null) {
				mTouchResult.mIsHandled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouchResult.mIsShowSelectContextMenu = true;
			if (mSvgElement != null) {
				mTouchResult.mIsHandled = true;
				mSvgElement.setCacheLargeResourceForRedraw(true);
				// Once the first up completes, onTouchEvent sends later touches to touch.
				mIsFirstTimeSelected = false;
				drawRequired();
			}
			break;
		}
	}

	private void touch(MotionEvent event) {
		mTouchResult.mIsDrawRequired = false;
		mTouchResult.mIsHandled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mSvgElement
					.testPointInHandles(new PointF(event.getX(), event.getY()))) {
				mIsMoveHandle = true;
				mTouchResult.mIsHandled = true;
				cloneElement();
			} else if (mSvgElement.testPointInPath(event.getX(), event.getY())) {
				// remember where the drag starts
				mFromX = event.getX();
				mFromY = event.getY();
				cloneElement();
				mTouchResult.mIsHandled = true;
			} else {
				// A down outside the element ends any drag and runs selection again at that point.
				mFromX = -1;
				touchForSelect(event);

			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				mTouchResult.mIsShowSelectContextMenu = false;
			if (mIsMoveHandle && isPointValid(event)) {
				mSvgElement.moveHandle(event.getX(), event.getY());
				drawRequired();
			} else if (isPointValid(event) && mFromX != -1) {
				mToX = event.getX();
				mToY = event.getY();
				// Moves by the change since the last event and then advances the anchor: going
				// from (10, 10) to (15, 12) moves the element by (5, 2).
				mSvgElement.translate(mToX - mFromX, mToY - mFromY);
				mFromX = mToX;
				mFromY = mToY;
				drawRequired();
			}
			if (mSvgElement != null && event.getAction() == MotionEvent.ACTION_UP) {
				mTouchResult.mIsShowSelectContextMenu = true;
				mIsMoveHandle = false;
				mTouchResult.mIsHandled = true;
				pushUndo();
			}

			break;
		}
	}

	private void pushUndo() {
		// Nothing is recorded while UndoRedoManager's mIsUndoRedoAction flag is set.
		if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
			UndoRedoManager.getInstance().pushUndo(
					new UndoableAction(2, 2, mOldSvgElement, mSvgElement));
		}
	}

	private void cloneElement() {
		mOldSvgElement = mSvgElement.cloneElement();
	}

	@Override
	public TouchResult onTouchEvent(MotionEvent event) {
		if (mIsFirstTimeSelected) {
			touchForSelect(event);
		} else {
			touch(event);
		}
		return mTouchResult;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mSvgElement != null) {
			mSvgElement.drawSelected(canvas);
		}
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isSupportGestureDetect() {
		return true;
	}

	/**
	 * Claims the scroll gesture whenever an element is selected, but moves nothing here.
	 */
	@Override
	public boolean scrollBy(float distanceX, float distanceY) {
		if (mSvgElement != null) {

			return true;
		}
		return false;
	}

	@Override
	public boolean scaleTo(float factor, float originalX, float originalY,
			float focusLimit) {
		if (mSvgElement != null) {

			return true;
		}
		return false;

	}
}
