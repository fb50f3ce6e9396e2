/*
 * Holds one rendered stroke's Path and its integer bounding box, which StrokeRenderer widens by 2
 * px on every side.
 */
package com.soldebex.pdf.widget.ink;

import android.graphics.Paint;
import android.graphics.Path;

class RenderedStroke {

    public final int left;
    public final int right;
    public final int top;
    public final int bottom;
    public final Path path;

    RenderedStroke(int left, int right, int top, int bottom, Path path, Paint paint) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.path = path;
    }

}
