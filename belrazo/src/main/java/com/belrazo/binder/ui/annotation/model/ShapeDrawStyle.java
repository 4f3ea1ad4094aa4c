package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools; None means no tool is active.
 */
public enum ShapeDrawStyle {
    None, Select, Pen, Marker, Line, ArrowLine, Rect, Ellipse, Text
}
