/*
 * Vertical scroll view that never intercepts touches from its children yet still scrolls.
 * onInterceptTouchEvent only feeds events to a listener check, a scale detector and a tap
 * detector, and dispatchTouchEvent then passes a handled event on to onTouchEvent when that check
 * allows it. Pinch gestures, taps, double taps and a vetoing listener all leave the event with the
 * children. On a size change, the first child is laid out to the scroller's own bounds.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VScroller extends ScrollView{
	private static Logger logger = LoggerFactory.getLogger(VScroller.class);
	
	private OnVScrollListener mOnScrollListener;
	
	/**
	 * Returning false makes checkIntercept fail, so dispatchTouchEvent makes no extra onTouchEvent
	 * call for that event.
	 */
	public interface OnVScrollListener {
		public boolean canScroll(VScroller scroller);
	}
	
	public void setOnVScrollListener(OnVScrollListener listener) {
		mOnScrollListener = listener;
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	logger.debug("VScrollView onDoubleTap");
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
            return true;
        }
    }
	private ScaleGestureDetector mScaleGestureDetector;
	protected GestureDetector mGestureDetector;
	
    protected void initScaleGestureDetector(Context context) {
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mGestureDetector = new GestureDetector(context,
            new GestureListener(), null, true);
    }
    
	public VScroller(Context context) {
		super(context);
        initScaleGestureDetector(context);
	}

	public VScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
        initScaleGestureDetector(context);
	}
	
	public VScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initScaleGestureDetector(context);
	}
	
    protected ViewGroup getFirstChid() {
        int nCount = getChildCount();
        if(nCount == 0)
            return null;
        return (ViewGroup)getChildAt(0);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		// An IllegalArgumentException thrown by the platform handler is swallowed, and the event
		// counts as unhandled.
		try {
			bRet = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ie) {
        }
		logger.debug("ScrollView onTouchEvent bRet=" + bRet);
		return bRet;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// feeds the gesture detectors; the event is never intercepted
		checkIntercept(ev);
		
		boolean bRet = false;
		// The platform intercept still runs, but its answer is only logged.
		bRet = super.onInterceptTouchEvent(ev);
		logger.debug("ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction() );
		return false;
	}
	
	/**
	 * Returns true only when no listener vetoes, no pinch is in progress and the tap detector did
	 * not claim the event; the checks run in that order, and a veto skips feeding the detectors.
	 */
	private boolean checkIntercept(MotionEvent ev) {
		if(mOnScrollListener != null && !mOnScrollListener.canScroll(this)) 
			return false; 
		
		if(mScaleGestureDetector.onTouchEvent(ev) 
				&& mScaleGestureDetector.isInProgress())
			return false;
		
        if(mGestureDetector.onTouchEvent(ev)) {
        	return false;
        }
        return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		bRet = super.dispatchTouchEvent(ev);
		logger.debug("ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
		// Because of the short-circuit, checkIntercept and its detectors only see events that
		// dispatch reported as handled; those events then also reach onTouchEvent here, which
		// scrolls the view without it intercepting.
		if(bRet  && checkIntercept(ev)) {
			this.onTouchEvent(ev);
		}
		return bRet;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w,h,oldw,oldh);
		logger.debug("onSizeChanged width=" + getWidth() + " height=" + getHeight());
		logger.debug("onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh );
		// The first child is laid out at the origin with the new size straight away.
		ViewGroup child = getFirstChid();
		if(child != null)
		child.layout(0, 0, w, h);
	}
}
