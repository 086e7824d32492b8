/*
 * Checks three computations the simulation's numbers rest on, each test standing alone:
 * RenderScript.randomArray must yield draws with mean near 0 and standard deviation near 1;
 * noriskInterest must recover the fixed monthly rate from an end amount built with the closed-form
 * growth formula; and LinearRegression must fit a line and report R². Every call passes null as
 * its first argument.
 */
package com.oblafen.montecarlo;

import static org.junit.Assert.assertEquals;

import com.oblafen.montecarlo.objects.ResultPoint;
import com.oblafen.montecarlo.util.LinearRegression;
import com.oblafen.montecarlo.util.RenderScript;

import java.util.Vector;

import org.junit.Test;

/** The kernels and the fee regression that the simulation's results rest on. */
public class RulesTest {

    @Test
    public void randomTableHoldsStandardNormalDraws() {
        float[] draws = RenderScript.randomArray(null, 100000);
        double sum = 0, squares = 0;
        for (float d : draws) {
            sum += d;
            squares += d * d;
        }
        double mean = sum / draws.length;
        assertEquals(0, mean, 0.02);
        // The standard deviation is taken as the square root of E[x²] − mean², so one pass over
        // the draws gives both sums.
        assertEquals(1, Math.sqrt(squares / draws.length - mean * mean), 0.02);
    }

    @Test
    public void noRiskInterestIsTheFixedRateThatReachesTheEndAmount() {
        // contributions added after each month's growth: S(1+r)^n + c((1+r)^n - 1)/r
        double growth = Math.pow(1.006, 120);
        double end = 10000 * growth + 100 * (growth - 1) / 0.006;
        assertEquals(0.006, RenderScript.noriskInterest(null, 120, 10000, end, 100, 1, 0.005, 0.04, 0), 1e-5);
        // the monthly fee is taken from the balance after growth
        end = 1000 * Math.pow(1.01 * 0.999, 60);
        // With no contributions each month multiplies the balance by 1.01·0.999, and the expected
        // answer is the gross rate 0.01, not the rate net of the fee.
        assertEquals(0.01, RenderScript.noriskInterest(null, 60, 1000, end, 0, 1, 0.005, 0.04, 0.001), 1e-5);
    }

    @Test
    public void feeRegressionFitsALineAndReportsItsShareOfVariance() {
        Vector<ResultPoint> line = new Vector<>();
        // The points lie exactly on y = 0.01x + 5, so the fit at 6000 gives 60 + 5 = 65, and R² is
        // 1 because nothing is left unexplained.
        for (int i = 1; i <= 5; i++) line.add(new ResultPoint(1000 * i, 0.01 * 1000 * i + 5));
        LinearRegression fit = new LinearRegression(line);
        assertEquals(65, fit.predict(6000), 1e-9);
        assertEquals(1, fit.R2(), 1e-12);

        Vector<ResultPoint> flat = new Vector<>();
        // Around the means x = 2.5 and y = 2 the products (−1.5)(−1) + (−0.5)(1) + (0.5)(1) +
        // (1.5)(−1) cancel to 0. The slope is therefore 0, every prediction is 2 and R² is 0.
        double[][] points = {{1, 1}, {2, 3}, {3, 3}, {4, 1}};
        for (double[] p : points) flat.add(new ResultPoint(p[0], p[1]));
        fit = new LinearRegression(flat);
        assertEquals(2, fit.predict(10), 1e-12);
        assertEquals(0, fit.R2(), 1e-12);
    }
}
