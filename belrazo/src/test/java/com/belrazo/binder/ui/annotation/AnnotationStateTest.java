/*
 * Tests the shared AnnotationState singleton: what reset restores, how stroke width and colour
 * also set the highlight, and which tools count as the arrow group. Every test gets the same
 * instance, so state set by one test can reach the next. The later tests call reset before
 * checking, and the last one resets again on its way out.
 */
package com.belrazo.binder.ui.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import org.junit.Test;

import java.util.EnumSet;

public class AnnotationStateTest {
    private final AnnotationState mState = AnnotationState.getInstance();

    @Test
    public void resetRestoresTheDefaultTools() {
        // Every value is first moved away from its default, so each assertion after reset shows a
        // real restore.
        mState.setCurrentlySelectedTool(ShapeDrawStyle.Pen);
        mState.setStrokeWidth(12);
        mState.setCurrentlySelectedColor(AnnotationState.COLORS[0]);
        mState.setFontFamily("SERIF");
        mState.setFontSize(30);
        mState.setFontColor(AnnotationState.COLORS[1]);
        mState.setEditing(true);

        mState.reset();
        assertEquals(AnnotationState.DEFAULTANNOTATION_POINTSSIZE, mState.getStrokeWidth());
        // Defaults are entries of COLORS: index 3 for the current colour, 2 for the highlight and
        // 6 for text.
        assertEquals(AnnotationState.COLORS[3], mState.getCurrentlySelectedColor());
        assertEquals(AnnotationState.COLORS[2], mState.getHighlightColor());
        assertEquals(AnnotationState.DEFAULTANNOTATION_HIGHLIGHTSIZE, mState.getHighlightWeight());
        assertEquals(AnnotationState.DEFAULTANNOTATION_TEXTFONTNAME, mState.getFontFamily());
        assertEquals(AnnotationState.DEFAULTANNOTATION_TEXTFONTSIZE, mState.getFontSize());
        assertEquals(AnnotationState.COLORS[6], mState.getFontColor());
        assertEquals(ShapeDrawStyle.None, mState.getCurrentlySelectedTool());
        assertFalse(mState.isActive());
        assertFalse(mState.isEditing());
    }

    @Test
    public void strokeWidthAndColourAlsoSetTheHighlight() {
        mState.reset();
        mState.setStrokeWidth(7);
        mState.setCurrentlySelectedColor(AnnotationState.COLORS[5]);
        // The one-argument setters also copy their value to the highlight weight and highlight
        // colour.
        assertEquals(7, mState.getHighlightWeight());
        assertEquals(AnnotationState.COLORS[5], mState.getHighlightColor());
        // With true as the second argument, the highlight follows as well: weight 3 and COLORS[4].
        mState.setStrokeWidth(3, true);
        mState.setCurrentlySelectedColor(AnnotationState.COLORS[4], true);
        assertEquals(3, mState.getHighlightWeight());
        assertEquals(AnnotationState.COLORS[4], mState.getHighlightColor());
    }

    @Test
    public void onlyArrowLineLineRectAndEllipseFormTheArrowGroup() {
        EnumSet<ShapeDrawStyle> group = EnumSet.of(ShapeDrawStyle.ArrowLine, ShapeDrawStyle.Line,
                ShapeDrawStyle.Rect, ShapeDrawStyle.Ellipse);
        for (ShapeDrawStyle tool : ShapeDrawStyle.values()) {
            mState.setCurrentlySelectedTool(tool);
            // The tool name is the failure message, so a failing run names the tool.
            assertEquals(tool.name(), group.contains(tool), mState.isArrowGroupSelected());
        }
        // Puts the defaults back for later tests on the singleton.
        mState.reset();
    }
}
