package com.oblafen.montecarlo.util;

/**
 * Running count, mean and variance of the values handed in (Welford's method); the workers share
 * one estimator.
 */
public class OnlineNormalEstimator {
    private long count;
    private double mean;
    private double variance;

    /**
     * synchronized so that updates from several workers keep the three fields consistent.
     */
    public synchronized void handle(double x) {
        count++;
        double delta = x - mean;
        mean += delta / count;
        // Population variance: 2 then 4 gives mean 3 and variance 1.
        variance += (delta * (x - mean) - variance) / count;
    }
}
