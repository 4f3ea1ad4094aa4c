package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgMarkerElement;
import com.belrazo.binder.ui.annotation.AnnotationState;

/**
 * Turns the touch events of one annotation tool into an SVG element. The callbacks and the valid
 * area are the caller's: they are handed in.
 */
public abstract class DrawerBase<T extends SvgElement> {
    public interface DrawCallback {
        void onDrawFinished(SvgElement element);
    }

    public interface SelectCallback {
        /** Selects the element at the point, if any, by handing it to the drawer's setSvgElement. */
        void selectElementByXY(float x, float y);
    }

    public interface MovableCallback {
        void startEditText(SVGTextareaElement element);
    }

    protected T mSvgElement;
    protected T mOldSvgElement;
    protected boolean mIsFirstTimeSelected = true;
    protected SVGTextareaElement.TextTagData mTextTagData;
    protected DrawCallback mDrawCallback;
    protected SelectCallback mSelectCallback;
    protected MovableCallback mMovableCallback;
    protected TouchResult mTouchResult = new TouchResult();
    private RectF mValidRect;

    public abstract TouchResult onTouchEvent(MotionEvent event);

    public void setDrawCallback(DrawCallback callback) {
        mDrawCallback = callback;
    }

    public void setSelectCallback(SelectCallback callback) {
        mSelectCallback = callback;
    }

    public void setMovableCallback(MovableCallback callback) {
        mMovableCallback = callback;
    }

    /**
     * The area touches must fall in; null (the default) takes every point.
     */
    public void setValidRect(RectF validRect) {
        mValidRect = validRect;
    }

    public void setTextTagData(SVGTextareaElement.TextTagData data) {
        mTextTagData = data;
    }

    /**
     * Hands in the selected element (or null); a newly selected element first takes the select
     * touches again.
     */
    public void setSvgElement(T element) {
        mSvgElement = element;
        mIsFirstTimeSelected = true;
    }

    protected boolean isPointValid(MotionEvent event) {
        return mValidRect == null || mValidRect.contains(event.getX(), event.getY());
    }

    protected void mapPoint(PointF point, MotionEvent event) {
        point.set(event.getX(), event.getY());
    }

    /**
     * Gives a new element the current style: font for text, highlight for the marker, stroke
     * colour and width for the rest.
     */
    protected void initSvgElement(T element) {
        AnnotationState state = AnnotationState.getInstance();
        if (element instanceof SVGTextareaElement) {
            SVGTextareaElement text = (SVGTextareaElement) element;
            text.setFontFamily(state.getFontFamily());
            text.setFontSize(state.getFontSize());
            text.setFontColor(state.getFontColor());
        } else if (element instanceof SvgMarkerElement) {
            element.setStrokeColor(state.getHighlightColor());
            element.setStrokeWidth(state.getHighlightWeight());
        } else {
            element.setStrokeColor(state.getCurrentlySelectedColor());
            element.setStrokeWidth(state.getStrokeWidth());
        }
    }

    protected void drawRequired() {
        mTouchResult.mIsDrawRequired = true;
    }

    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.draw(canvas);
        }
    }

    public void reset() {
        mSvgElement = null;
        mOldSvgElement = null;
        mIsFirstTimeSelected = true;
        mTouchResult = new TouchResult();
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isSupportGestureDetect() {
        return false;
    }

    public boolean scrollBy(float distanceX, float distanceY) {
        return false;
    }

    public boolean scaleTo(float factor, float originalX, float originalY, float focusLimit) {
        return false;
    }
}
