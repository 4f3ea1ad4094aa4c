package com.belrazo.binder.ui.annotation.pageview.undo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The shared stack of recorded annotation edits.
 */
public class UndoRedoManager {
    private static final UndoRedoManager sInstance = new UndoRedoManager();

    /**
     * True while an undo or redo is replayed, so the replayed edits are not recorded again.
     */
    public boolean mIsUndoRedoAction = false;
    private final Deque<UndoableAction> mUndoStack = new ArrayDeque<>();

    public static UndoRedoManager getInstance() {
        return sInstance;
    }

    public void pushUndo(UndoableAction action) {
        mUndoStack.push(action);
    }

    /**
     * Takes the last recorded edit off the stack; null when there is none.
     */
    public UndoableAction popUndo() {
        return mUndoStack.poll();
    }
}
