/*
 * Stand-in for the PDF SDK (com.soldebex.*): the outline of an ink stroke, for StrokeRenderer.
 * The outline runs along one side of the points and back along the other, half the stroke width
 * (times the pressure) away; a single point gives a dot. getOutline() returns the start point,
 * then six values per cubic segment (two control points and the end point).
 */
package com.soldebex.pdf;

import java.util.ArrayList;
import java.util.List;

public class StrokeOutlineBuilder {

    private final double strokeWidth;
    private final List<double[]> points = new ArrayList<>();

    public StrokeOutlineBuilder(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void addPoint(double x, double y, double pressure) {
        points.add(new double[]{x, y, strokeWidth / 2 * Math.max(pressure, 0.2)});
    }

    public double[] getOutline() {
        List<Double> outline = new ArrayList<>();
        if (points.size() == 1) {
            double[] p = points.get(0);
            double r = p[2];
            double k = 0.5523 * r; // control distance of a quarter circle
            add(outline, p[0] + r, p[1]);
            add(outline, p[0] + r, p[1] + k, p[0] + k, p[1] + r, p[0], p[1] + r);
            add(outline, p[0] - k, p[1] + r, p[0] - r, p[1] + k, p[0] - r, p[1]);
            add(outline, p[0] - r, p[1] - k, p[0] - k, p[1] - r, p[0], p[1] - r);
            add(outline, p[0] + k, p[1] - r, p[0] + r, p[1] - k, p[0] + r, p[1]);
        } else if (points.size() > 1) {
            List<double[]> side = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                side.add(offset(i, 1));
            }
            for (int i = points.size() - 1; i >= 0; i--) {
                side.add(offset(i, -1));
            }
            side.add(side.get(0));
            add(outline, side.get(0)[0], side.get(0)[1]);
            for (int i = 1; i < side.size(); i++) {
                double[] a = side.get(i - 1);
                double[] b = side.get(i);
                // a straight line written as a cubic segment
                add(outline, a[0] + (b[0] - a[0]) / 3, a[1] + (b[1] - a[1]) / 3,
                        a[0] + 2 * (b[0] - a[0]) / 3, a[1] + 2 * (b[1] - a[1]) / 3, b[0], b[1]);
            }
        }
        double[] result = new double[outline.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = outline.get(i);
        }
        return result;
    }

    /** Point i moved sideways (side 1 or -1) by its half width, across the stroke's direction there. */
    private double[] offset(int i, int side) {
        double[] before = points.get(Math.max(0, i - 1));
        double[] after = points.get(Math.min(points.size() - 1, i + 1));
        double dx = after[0] - before[0];
        double dy = after[1] - before[1];
        double length = Math.hypot(dx, dy);
        double[] p = points.get(i);
        if (length == 0) {
            return new double[]{p[0], p[1]};
        }
        return new double[]{p[0] - dy / length * p[2] * side, p[1] + dx / length * p[2] * side};
    }

    private static void add(List<Double> outline, double... values) {
        for (double value : values) {
            outline.add(value);
        }
    }
}
