/*
 * Holds the current annotation tool settings in one shared instance that is created eagerly and
 * returned by getInstance. The settings are the selected shape tool, stroke width and color,
 * highlight color and weight, font family, size and color, and an editing flag. The private
 * constructor calls reset, so the instance starts on the defaults defined by the constants. The
 * stroke-width and color setters also overwrite the highlight weight and color, so callers wanting
 * a distinct highlight must set it after them, as reset does.
 */
package com.belrazo.binder.ui.annotation;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class AnnotationState {
    public final static int DEFAULTANNOTATION_POINTSSIZE = 4;
    public final static int DEFAULTANNOTATION_HIGHLIGHTSIZE = 9;
    public final static String DEFAULTANNOTATION_TEXTFONTNAME = "SANS_SERIF";
    public final static int DEFAULTANNOTATION_TEXTFONTSIZE = 19;

    /**
     * Palette of ARGB color values; reset picks entries by index for the default stroke, highlight
     * and font colors.
     */
    public final static int[] COLORS = new int[] {
            0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xffff9900, 0xff00cc00, 0xffffff00
    };

    /**
     * Created when the class is initialized, so getInstance never returns null and every caller
     * shares the same settings.
     */
    private static AnnotationState sViewState = new AnnotationState();

    private ShapeDrawStyle mCurrentlySelectedTool = ShapeDrawStyle.None;
    private int mStrokeWidth;
    private int mCurrentlySelectedColor;
    private int mHighlightColor;
    private int mHighlightWeight;
    private String mFontName;
    private int mFontColor;
    private int mFontSize;
    private boolean mIsEditing = false;

    private AnnotationState () {
        reset();
    }

    public static AnnotationState getInstance() {
        return sViewState;
    }

    public int getHighlightColor() {
        return mHighlightColor;
    }

    public void setHighlightColor(int color) {
        this.mHighlightColor = color;
    }

    public int getHighlightWeight() {
        return mHighlightWeight;
    }

    public void setHighlightWeight(int mHighlightWeight) {
        this.mHighlightWeight = mHighlightWeight;
    }

    public void setFontFamily(String fontName) {
        this.mFontName = fontName;
    }

    public String getFontFamily(){
        return this.mFontName;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public void setFontColor(int fontColor) {
        this.mFontColor = fontColor;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int mFontSize) {
        this.mFontSize = mFontSize;
    }


    public ShapeDrawStyle getCurrentlySelectedTool() {
        return mCurrentlySelectedTool;
    }

    /**
     * True only for the arrow line, line, rectangle and ellipse tools; None and any other tool
     * give false.
     */
    public boolean isArrowGroupSelected() {
        return (mCurrentlySelectedTool == ShapeDrawStyle.ArrowLine || mCurrentlySelectedTool == ShapeDrawStyle.Line || mCurrentlySelectedTool == ShapeDrawStyle.Rect || mCurrentlySelectedTool == ShapeDrawStyle.Ellipse);
    }

    public void setCurrentlySelectedTool(ShapeDrawStyle currentlySelectedTool) {
        this.mCurrentlySelectedTool = currentlySelectedTool;
    }

    /**
     * Any selected tool other than None counts as active; reset sets the tool back to None, so the
     * state is inactive after a reset.
     */
    public boolean isActive() {
        return mCurrentlySelectedTool != ShapeDrawStyle.None;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        setHighlightWeight(strokeWidth);
        this.mStrokeWidth = strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth, boolean keepHighLightWidth) {
        setHighlightWeight(strokeWidth);
        this.mStrokeWidth = strokeWidth;
    }

    public int getCurrentlySelectedColor() {
        return mCurrentlySelectedColor;
    }

    public void setCurrentlySelectedColor(int currentlySelectedColor) {
        setHighlightColor(currentlySelectedColor);
        this.mCurrentlySelectedColor = currentlySelectedColor;
    }

    public void setCurrentlySelectedColor(int currentlySelectedColor,boolean keepHighLightColor) {
        setHighlightColor(currentlySelectedColor);
        this.mCurrentlySelectedColor = currentlySelectedColor;
    }

    /**
     * Order matters here. setStrokeWidth(4) also sets highlight weight to 4, and
     * setCurrentlySelectedColor(COLORS[3]) also sets highlight color to COLORS[3]. The next two
     * lines then replace these with COLORS[2] and 9. Moving those two lines above the stroke and
     * color calls would leave the highlight at COLORS[3] and weight 4.
     */
    public void reset() {
        setStrokeWidth(DEFAULTANNOTATION_POINTSSIZE);
        setCurrentlySelectedTool(ShapeDrawStyle.None);
        setCurrentlySelectedColor(COLORS[3]);
        setHighlightColor(COLORS[2]);
        setHighlightWeight(DEFAULTANNOTATION_HIGHLIGHTSIZE);
        setFontFamily(DEFAULTANNOTATION_TEXTFONTNAME);
        setFontSize(DEFAULTANNOTATION_TEXTFONTSIZE);
        setFontColor(COLORS[6]);
        mIsEditing = false;
    }

    public void setEditing(boolean isEditing) {
        this.mIsEditing = isEditing;
    }

    public boolean isEditing() {
        return mIsEditing;
    }
}
