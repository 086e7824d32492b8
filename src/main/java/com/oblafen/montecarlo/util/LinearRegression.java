/*
 * Fits fees against end amount by least squares in two passes, one for the means and one for the
 * centred sums of squares and products. predict evaluates the line and R2 returns the explained
 * share.
 */
package com.oblafen.montecarlo.util;

import com.oblafen.montecarlo.objects.ResultPoint;

import java.util.Vector;

/**
 * Least squares line of the fees a path paid (totalAnnualFees) over its end amount (invest).
 */
public class LinearRegression {
    private final double intercept, slope, r2;

    public LinearRegression(Vector<ResultPoint> points) {
        int n = points.size();
        double sumx = 0, sumy = 0;
        for (ResultPoint p : points) {
            sumx += p.invest;
            sumy += p.totalAnnualFees;
        }
        double xbar = sumx / n, ybar = sumy / n;
        double xxbar = 0, yybar = 0, xybar = 0;
        for (ResultPoint p : points) {
            xxbar += (p.invest - xbar) * (p.invest - xbar);
            yybar += (p.totalAnnualFees - ybar) * (p.totalAnnualFees - ybar);
            xybar += (p.invest - xbar) * (p.totalAnnualFees - ybar);
        }
        // The slope is Sxy/Sxx. For points (1,2) and (3,6) the means are 2 and 4, Sxx is 2 and Sxy
        // is 4, so the slope is 2, the intercept 0 and r2 = 2·4/8 = 1. With no points n is 0, the
        // means are 0/0, and every result is NaN.
        slope = xybar / xxbar;
        intercept = ybar - slope * xbar;
        // share of the fees' variance that the line explains
        r2 = slope * xybar / yybar;
    }

    public double predict(double x) {
        return slope * x + intercept;
    }

    public double R2() {
        return r2;
    }

    @Override
    public String toString() {
        return String.format("%.4f n + %.2f  (R^2 = %.4f)", slope, intercept, r2);
    }
}
