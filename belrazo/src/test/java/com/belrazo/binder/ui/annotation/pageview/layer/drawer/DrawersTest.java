/*
 * Feeds synthetic touch sequences to each annotation drawer and checks the SVG elements they
 * produce, move or resize. Each drawer is wired to list-backed callbacks and limited to a 400 by
 * 400 valid area. Finished shapes go into mFinished, and texts handed over for editing go into
 * mEdited. mOnPage stands for one element already on the page, and the select callback hands it to
 * the drawer only when a touch lands on it. AnnotationState and UndoRedoManager are singletons, so
 * setUp resets the style to width 7 with COLORS[5] and empties the undo stack before every test.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgLineElement;
import com.am.svg.SvgPointsElement;
import com.am.svg.SvgRectElement;
import com.belrazo.binder.ui.annotation.AnnotationState;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawersTest {
    private final AnnotationState mState = AnnotationState.getInstance();
    private final UndoRedoManager mUndo = UndoRedoManager.getInstance();
    private final List<SvgElement> mFinished = new ArrayList<>();
    private final List<SVGTextareaElement> mEdited = new ArrayList<>();
    /**
     * Stays null until a test places an element on the page.
     */
    private SvgElement mOnPage;

    @Before
    public void setUp() {
        mState.reset();
        mState.setStrokeWidth(7);
        mState.setCurrentlySelectedColor(AnnotationState.COLORS[5]);
        // Pops until the stack is empty, so undo records left by an earlier test cannot satisfy or
        // break the undo checks.
        while (mUndo.popUndo() != null) { }
    }

    private <D extends DrawerBase<?>> D drawer(D drawer) {
        drawer.setDrawCallback(mFinished::add);
        drawer.setMovableCallback(mEdited::add);
        drawer.setValidRect(new RectF(0, 0, 400, 400));
        return drawer;
    }

    /** A select callback that hands the drawer mOnPage when the point is on it, else nothing. */
    private <T extends SvgElement> void selectsOnPage(DrawerBase<T> drawer, Class<T> type) {
        // type.cast throws if mOnPage is not of the drawer's element type.
        drawer.setSelectCallback((x, y) -> drawer.setSvgElement(
                mOnPage != null && mOnPage.testPointInPath(x, y) ? type.cast(mOnPage) : null));
    }

    private static TouchResult touch(DrawerBase<?> drawer, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position vary.
        return drawer.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Sends ACTION_DOWN at the first pair, ACTION_MOVE at each later pair and ACTION_UP at the
     * last pair; a single pair gives a tap, down and up at one point.
     */
    private static void drag(DrawerBase<?> drawer, float... xy) {
        touch(drawer, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(drawer, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(drawer, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private void assertStyle(SvgElement e, int color, int width) {
        assertEquals(color, e.getStrokeColor());
        // A delta of 0 demands the exact width.
        assertEquals(width, e.getStrokeWidth(), 0);
    }

    @Test
    public void shapeDrawersFinishTheDraggedShapeInTheCurrentStyle() {
        // Dragged from (50,80) to (20,30); the expected bounds (20,30,50,80) show the rectangle
        // comes out the same whichever corner the drag starts from.
        drag(drawer(new RectDrawer()), 50, 80, 20, 30);
        drag(drawer(new LineDrawer()), 10, 20, 60, 90);
        drag(drawer(new PenDrawer()), 10, 10, 20, 15, 30, 12);
        drag(drawer(new MarkerDrawer()), 5, 5, 40, 45);
        assertEquals(4, mFinished.size());
        assertEquals(new RectF(20, 30, 50, 80), mFinished.get(0).getBounds());
        SvgLineElement line = (SvgLineElement) mFinished.get(1);
        assertEquals(Arrays.asList(10f, 20f, 60f, 90f), Arrays.asList(line.getX1(), line.getY1(), line.getX2(), line.getY2()));
        // A down, two moves and an up at the last move's point give three pen points, not four.
        assertEquals(Arrays.asList(new PointF(10, 10), new PointF(20, 15), new PointF(30, 12)),
                ((SvgPointsElement) mFinished.get(2)).getPoints());
        assertEquals(Arrays.asList(new PointF(5, 5), new PointF(40, 45)), ((SvgPointsElement) mFinished.get(3)).getPoints());
        // The rect, line and pen use the current colour and width; the marker, at index 3, is
        // checked against the highlight colour and weight.
        for (int i = 0; i < 3; i++) {
            assertStyle(mFinished.get(i), mState.getCurrentlySelectedColor(), mState.getStrokeWidth());
        }
        assertStyle(mFinished.get(3), mState.getHighlightColor(), mState.getHighlightWeight());

        mFinished.clear();
        // A down at x 450 lies outside the valid area of 0 to 400 and is not handled.
        assertFalse(touch(drawer(new RectDrawer()), MotionEvent.ACTION_DOWN, 450, 20).mIsHandled);
        assertFalse(touch(drawer(new LineDrawer()), MotionEvent.ACTION_DOWN, 450, 20).mIsHandled);
        // A pen tap outside the area finishes nothing.
        drag(drawer(new PenDrawer()), 450, 20);
        assertTrue(mFinished.isEmpty());
    }

    @Test
    public void lineReleasedOutsideKeepsItsLastValidEnd() {
        LineDrawer drawer = drawer(new LineDrawer());
        // The move to x 500 falls outside the area, so the line ends at (60,90), its last point
        // inside.
        drag(drawer, 10, 20, 60, 90, 500, 90);
        SvgLineElement line = (SvgLineElement) mFinished.get(0);
        assertEquals(new PointF(60, 90), new PointF(line.getX2(), line.getY2()));
    }

    @Test
    public void textDrawerMakesMovesAndFinishesAText() {
        TextDrawer drawer = drawer(new TextDrawer());
        selectsOnPage(drawer, SVGTextareaElement.class);
        // With mOnPage null the tap hits nothing, so the drawer makes a text at (40,50) and hands
        // it to the movable callback instead of finishing it.
        drag(drawer, 40, 50);
        assertEquals(1, mEdited.size());
        SVGTextareaElement text = mEdited.get(0);
        assertEquals(new PointF(40, 50), new PointF(text.getX(), text.getY()));

        // The drag moves the text by its delta (20,30), from (40,50) to (60,80), and still
        // finishes nothing.
        drag(drawer, 45, 55, 65, 85);
        assertEquals(new PointF(60, 80), new PointF(text.getX(), text.getY()));
        assertTrue(mFinished.isEmpty());

        // A down away from the text finishes it through the draw callback.
        touch(drawer, MotionEvent.ACTION_DOWN, 300, 300);
        assertEquals(Arrays.asList(text), mFinished);
    }

    @Test
    public void textTapOnAnExistingTextSelectsItInsteadOfMakingOne() {
        SVGTextareaElement existing = new SVGTextareaElement();
        existing.setX(100);
        existing.setY(100);
        mOnPage = existing;
        TextDrawer drawer = drawer(new TextDrawer());
        selectsOnPage(drawer, SVGTextareaElement.class);
        // The tap lands on the existing text, so no new text is handed over for editing.
        drag(drawer, 105, 105);
        assertTrue(mEdited.isEmpty());
        // A drag by (20,10) moves the existing text from (100,100) to (120,110).
        drag(drawer, 105, 105, 125, 115);
        assertEquals(new PointF(120, 110), new PointF(existing.getX(), existing.getY()));
    }

    /**
     * Places a 50 by 40 rectangle at (100,100), giving bounds (100,100,150,140), and selects it
     * with a tap at (120,120). The down must be handled and the up must ask for the selection
     * context menu.
     */
    private SelectDrawer selectedRect(SvgRectElement shape) {
        shape.setX(100);
        shape.setY(100);
        shape.setWidth(50);
        shape.setHeight(40);
        mOnPage = shape;
        SelectDrawer drawer = drawer(new SelectDrawer());
        selectsOnPage(drawer, SvgElement.class);
        assertTrue(touch(drawer, MotionEvent.ACTION_DOWN, 120, 120).mIsHandled);
        assertTrue(touch(drawer, MotionEvent.ACTION_UP, 120, 120).mIsShowSelectContextMenu);
        return drawer;
    }

    @Test
    public void selectDrawerMovesTheSelectionAndRecordsOneUndo() {
        SvgRectElement shape = new SvgRectElement();
        SelectDrawer drawer = selectedRect(shape);
        // Moves of (4,0) and then (6,5) add up to (10,5), taking the bounds to (110,105,160,145).
        drag(drawer, 120, 120, 124, 120, 130, 125);
        assertEquals(new RectF(110, 105, 160, 145), shape.getBounds());
        UndoableAction action = mUndo.popUndo();
        // The undo side keeps the old bounds while the redo side is the moved shape itself. The
        // null from the next pop shows that the whole drag made exactly one record.
        assertEquals(new RectF(100, 100, 150, 140), action.mUndoElement.getBounds());
        assertSame(shape, action.mRedoElement);
        assertNull(mUndo.popUndo());

        // While this flag is set, moves record no undo; the drag by (20,0) takes the shape to
        // (130,105,180,145). The finally block clears the flag so later tests on the singleton
        // record undo again.
        mUndo.mIsUndoRedoAction = true;
        try {
            drag(drawer, 120, 120, 140, 120);
            assertEquals(new RectF(130, 105, 180, 145), shape.getBounds());
            assertNull(mUndo.popUndo());
        } finally {
            mUndo.mIsUndoRedoAction = false;
        }
    }

    @Test
    public void selectDrawerResizesByHandleAndDeselectsOffTheShape() {
        SvgRectElement shape = new SvgRectElement();
        SelectDrawer drawer = selectedRect(shape);
        // The drag starts on the bottom-right corner (150,140) and takes it to (170,160) while the
        // top-left corner stays put, a resize rather than a move.
        drag(drawer, 150, 140, 170, 160);
        assertEquals(new RectF(100, 100, 170, 160), shape.getBounds());
        assertEquals(new RectF(100, 100, 150, 140), mUndo.popUndo().mUndoElement.getBounds());

        // A touch off the shape is not handled on down or up and adds no undo record.
        assertFalse(touch(drawer, MotionEvent.ACTION_DOWN, 300, 300).mIsHandled);
        assertFalse(touch(drawer, MotionEvent.ACTION_UP, 300, 300).mIsHandled);
        assertNull(mUndo.popUndo());
    }
}
