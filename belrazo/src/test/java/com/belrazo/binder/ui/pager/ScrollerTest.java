/*
 * Tests HScroller and VScroller touch handling under Robolectric. withContent wraps a clickable
 * content view larger than the scroller in a 500 by 500 scroller. Synthetic MotionEvents are then
 * either dispatched as a full drag or fed one by one to onInterceptTouchEvent. The tests check
 * scroll offsets, intercept results and the effect of a listener that refuses scrolling. A final
 * test calls onSizeChanged directly and checks that the first child is laid out to the new size.
 */
package com.belrazo.binder.ui.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollerTest {

    private static <T extends FrameLayout> T withContent(T scroller, int contentW, int contentH) {
        // The content takes the touches itself, as a page does.
        LinearLayout content = new LinearLayout(scroller.getContext());
        // Because the content is clickable it consumes ACTION_DOWN, so the scroller scrolls only
        // by intercepting a later move.
        content.setClickable(true);
        content.addView(new View(scroller.getContext()), new LinearLayout.LayoutParams(contentW, contentH));
        scroller.addView(content);
        // An exact 500 by 500 measure fixes the scroll range at the content size minus 500; for
        // example, 2000 wide content gives 1500.
        scroller.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        scroller.layout(0, 0, 500, 500);
        return scroller;
    }

    private static MotionEvent event(int action, float x, float y, long time) {
        // Single-pointer event with down time 0 and no meta state.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /** Two fingers on a line at y 100, at x0 and x1. */
    private static MotionEvent pinch(int action, float x0, float x1, long time) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = x0;
        c[1].x = x1;
        c[0].y = c[1].y = 100;
        // Two pointers with ids 0 and 1, precision 1 on both axes, and every other field 0.
        return MotionEvent.obtain(0, time, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Drags the finger from (fromX, fromY) to (toX, toY) in small steps. */
    private static void drag(ViewGroup view, float fromX, float fromY, float toX, float toY) {
        // Ten moves, 10 ms apart, then the up at 110 ms. From x 450 to 50 the first move lands at
        // 410 and the last at 50.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10,
                    fromY + (toY - fromY) * i / 10, 10 * i));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY, 110));
    }

    @Test
    public void hScrollerScrollsWithADrag() {
        HScroller scroller = withContent(new HScroller(RuntimeEnvironment.getApplication()), 2000, 500);
        // The finger moves 400 px to the left, which scrolls the wide content right, so scrollX
        // becomes positive.
        drag(scroller, 450, 100, 50, 100);
        assertTrue(scroller.getScrollX() > 0);
    }

    @Test
    public void hScrollerLeavesTapsAndPinchesToChildrenAndStopsInterceptingWhileTheListenerRefuses() {
        HScroller scroller = withContent(new HScroller(RuntimeEnvironment.getApplication()), 2000, 500);
        // A tap with no movement is never intercepted, so the content gets both the down and the
        // up.
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 100, 100, 50)));
        // A pinch (fingers moving apart, the first 100 px to the left) stays with the children.
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 100, 60)));
        // Pointer index 1 is shifted into the action bits, making this the second finger going
        // down at x 450.
        assertFalse(scroller.onInterceptTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 450, 70)));
        // The first finger moves 100 px left and the second moves 100 px right. Even though the
        // first finger travels as far as a drag, the spreading fingers keep the gesture with the
        // children.
        assertFalse(scroller.onInterceptTouchEvent(pinch(MotionEvent.ACTION_MOVE, 50, 550, 80)));

        // While the listener returns false, a 400 px move that would otherwise scroll is not
        // intercepted.
        scroller.setOnHScrollListener(s -> false);
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 450, 100, 100)));
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 150)));
        scroller.setOnHScrollListener(s -> true);
        // Each ACTION_DOWN starts a new gesture, so once the listener agrees, the same 400 px move
        // is intercepted.
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 450, 100, 200)));
        assertTrue(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250)));
    }

    @Test
    public void vScrollerScrollsWithADragButNeverIntercepts() {
        VScroller scroller = withContent(new VScroller(RuntimeEnvironment.getApplication()), 500, 2000);
        drag(scroller, 100, 450, 100, 50);
        assertTrue(scroller.getScrollY() > 0);
        // VScroller scrolls by handling the touches itself; even a move is never intercepted.
        assertFalse(scroller.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 450, 300)));
    }

    @Test
    public void vScrollerDoesNotScrollWhileTheListenerRefuses() {
        VScroller scroller = withContent(new VScroller(RuntimeEnvironment.getApplication()), 500, 2000);
        // The refusing listener blocks the drag entirely, so scrollY stays at its initial 0.
        scroller.setOnVScrollListener(s -> false);
        drag(scroller, 100, 450, 100, 50);
        assertEquals(0, scroller.getScrollY());
    }

    @Test
    public void bothLayTheirFirstChildOutToTheirNewSize() {
        HScroller h = withContent(new HScroller(RuntimeEnvironment.getApplication()), 2000, 500);
        // Called directly with the new size 300 by 200 and the old size 500 by 500. The child
        // takes the new size whatever its content size.
        h.onSizeChanged(300, 200, 500, 500);
        assertEquals(300, h.getChildAt(0).getWidth());
        assertEquals(200, h.getChildAt(0).getHeight());
        VScroller v = withContent(new VScroller(RuntimeEnvironment.getApplication()), 500, 2000);
        v.onSizeChanged(300, 200, 500, 500);
        assertEquals(300, v.getChildAt(0).getWidth());
        assertEquals(200, v.getChildAt(0).getHeight());
    }
}
