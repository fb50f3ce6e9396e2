/*
 * Stand-in for the PDF SDK (com.soldebex.*): a rectangle in page coordinates (an annotation's /Rect).
 */
package com.soldebex.pdf;

public class Rect {

    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public Rect(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /** Puts the smaller coordinates in x1, y1 and the larger in x2, y2. */
    public void normalize() {
        double left = Math.min(x1, x2);
        double bottom = Math.min(y1, y2);
        x2 = Math.max(x1, x2);
        y2 = Math.max(y1, y2);
        x1 = left;
        y1 = bottom;
    }

    public double getY2() {
        return y2;
    }
}
