// Stand-in for the SVG annotation element library (com.am.svg) that no registry serves.
package com.am.svg;

import android.graphics.Paint;

/** A highlighter stroke: a points stroke drawn half transparent. */
public class SvgMarkerElement extends SvgPointsElement {
    @Override
    protected Paint paint() {
        Paint paint = super.paint();
        paint.setAlpha(0x80);
        return paint;
    }
}
