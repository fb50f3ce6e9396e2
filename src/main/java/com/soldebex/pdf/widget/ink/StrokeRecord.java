/*
 * Keeps the finished outline array of one stroke for the listener.
 */
package com.soldebex.pdf.widget.ink;

import android.graphics.PointF;

import java.util.ArrayList;

class StrokeRecord {

    final double[] outline;

    StrokeRecord(ArrayList<PointF> points, double[] outline) {
        this.outline = outline;
    }

}
