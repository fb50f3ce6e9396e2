/*
 * Stand-in for the PDF SDK (com.soldebex.*): makes the points the ink renderer records.
 */
package com.soldebex.pdf.utils;

import android.graphics.PointF;

public class PointFactory {

    private static final PointFactory INSTANCE = new PointFactory();

    public static PointFactory getInstance() {
        return INSTANCE;
    }

    public PointF create(float x, float y) {
        return new PointF(x, y);
    }
}
