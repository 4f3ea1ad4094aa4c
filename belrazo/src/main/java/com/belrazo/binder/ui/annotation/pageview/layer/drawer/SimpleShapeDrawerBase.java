package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.am.svg.SvgElement;

/**
 * Base of the drawers whose element is drawn as it is (line, pen, marker, selection).
 */
public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {
}
