/*
 * Horizontal scroll view that lets a listener veto scrolling and leaves pinch gestures, taps and
 * double taps to its children instead of intercepting them. The constructors build a scale
 * detector and a tap detector. onInterceptTouchEvent feeds events through them in turn before it
 * falls back to the platform's intercept decision. When its size changes, it lays its first child
 * out at once to its own new width and height.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HScroller extends HorizontalScrollView {
    private static Logger logger = LoggerFactory.getLogger(HScroller.class);
    private OnHScrollListener mOnScrollListener;

    /**
     * Asked on each intercept check; returning false keeps the scroller from taking over the
     * touch, so the children get it.
     */
    public interface OnHScrollListener {
        public boolean canScroll(HScroller scroller);
    }

    public void setOnHScrollListener(OnHScrollListener listener) {
        mOnScrollListener = listener;
    }

    private ScaleGestureDetector mScaleGestureDetector;
    protected GestureDetector mGestureDetector;

    protected void initScaleGestureDetector(Context context) {
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        // The true flag is the detector's ignore-multitouch setting; no handler is passed.
        mGestureDetector = new GestureDetector(context,
                new GestureListener(), null, true);
    }

    public HScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    /**
     * Returns the content child cast to ViewGroup, or null while there are no children; a child
     * that is not a ViewGroup makes the cast throw.
     */
    protected ViewGroup getFirstChid() {
        int nCount = getChildCount();
        if (nCount == 0)
            return null;
        return (ViewGroup) getChildAt(0);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            logger.debug("VScrollView onDoubleTap");
            // Returning true makes the gesture detector report the event as handled, which
            // onInterceptTouchEvent reads as a tap to leave with the children.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            logger.debug("VScrollView onSingleTapUp");
            return true;
        }
    }

    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting the scale start makes isInProgress true for the rest of the pinch, so
            // those events are not intercepted.
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        int oldAction = ev.getAction();

        // Each early return gives false, so the touch goes on to the child.
        if (mOnScrollListener != null && !mOnScrollListener.canScroll(this))
            return bRet;

        if (mScaleGestureDetector.onTouchEvent(ev)
                && mScaleGestureDetector.isInProgress())
            return bRet;

        // taps and double taps are not intercepted
        if (mGestureDetector.onTouchEvent(ev)) {
            return bRet;
        }

        // An IllegalArgumentException from the platform check is dropped and leaves bRet false, so
        // the event is not intercepted.
        try {
            bRet = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ie) {
        }

        logger.debug(
                "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev="
                        + ev.getAction() + " oldAction="
                        + oldAction);
        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        int oldAction = ev.getAction();

        try {
            bRet = super.onTouchEvent(ev);
            logger.debug(
                    "ScrollView onTouchEvent bRet=" + bRet
                            + " ev=" + ev.getAction() + " oldAction="
                            + oldAction);
            return bRet;
        } catch (IllegalArgumentException ie) {
            logger.error("e=" + ie.getMessage());
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        logger.debug("onSizeChanged width=" + getWidth() + " height="
                + getHeight());
        int nCount = getChildCount();
        if (nCount > 0) {
            ViewGroup v = (ViewGroup) getChildAt(0);
            if (v.getWidth() != 0 && v.getHeight() == 0) {
            }
        }

        // Lays the first child out at the origin with the new width and height right away, without
        // waiting for a layout pass.
        ViewGroup child = getFirstChid();
        if (child != null)
            child.layout(0, 0, w, h);
    }

}
