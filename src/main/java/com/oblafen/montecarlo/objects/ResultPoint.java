package com.oblafen.montecarlo.objects;

/**
 * The end amount of one simulated path and the fees it paid.
 */
public class ResultPoint {
    /**
     * Despite its name, invest holds the path's end amount.
     */
    public double invest;
    public double totalAnnualFees;

    public ResultPoint(double invest, double totalAnnualFees) {
        this.invest = invest;
        this.totalAnnualFees = totalAnnualFees;
    }
}
