package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

/**
 * What a drawer made of a touch event: whether it took the event, whether the page must be
 * redrawn, and whether the select context menu is to be shown.
 */
public class TouchResult {
    public boolean mIsHandled;
    public boolean mIsDrawRequired;
    public boolean mIsShowSelectContextMenu;
}
