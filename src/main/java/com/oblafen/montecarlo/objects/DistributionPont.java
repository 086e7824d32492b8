package com.oblafen.montecarlo.objects;

/**
 * One bin of the end-amount distribution, or one month of the zero-month list: how many paths fall
 * in it and the totals gathered over them.
 */
public class DistributionPont {
    public int count;
    public double v;
    public double avgtotalAnnualFees;
    /**
     * These three totals start at 0; only count, v and fees come from the constructor.
     */
    public double totalMonthAnnual;
    public double noriskinterest;
    public double sum;

    public DistributionPont(int count, double v, double fees) {
        this.count = count;
        this.v = v;
        this.avgtotalAnnualFees = fees;
    }
}
