package com.belrazo.binder.ui.annotation.pageview.undo;

import com.am.svg.SvgElement;

/**
 * One recorded edit: what undoing and what redoing do (by type), with the element as it was
 * before the edit and as it is after it.
 */
public class UndoableAction {
    public final int mUndoType;
    public final int mRedoType;
    public final SvgElement mUndoElement;
    public final SvgElement mRedoElement;

    public UndoableAction(int undoType, int redoType, SvgElement undoElement, SvgElement redoElement) {
        mUndoType = undoType;
        mRedoType = redoType;
        mUndoElement = undoElement;
        mRedoElement = redoElement;
    }
}
