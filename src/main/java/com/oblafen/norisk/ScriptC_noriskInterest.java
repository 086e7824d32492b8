/*
 * Each setter stores its value twice: in the script's variable slot through setVar, and in a Java
 * field. forEach_root reads only the Java fields, so all inputs must be set and data bound before
 * it runs. forEach_root checks that both allocations are F32, launches the root kernel, then
 * bisects a fixed monthly rate and writes it into data.
 */
package com.oblafen.norisk;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

/**
 * Java side of the noriskInterest script: its root kernel puts in data[0] the fixed monthly rate
 * at which START_AMOUNT, with the growing monthly investment and the monthly fee, reaches
 * endAmount after period months. The runtime here runs no bitcode, so forEach_root computes the
 * kernel in Java.
 */
public class ScriptC_noriskInterest extends ScriptC {
    private static final String RESOURCE_NAME = "noriskinterest";
    private static final int FOREACH_INDEX_root = 0;
    private static final int VAR_INDEX_data = 0;
    private static final int VAR_INDEX_n = 1;
    private static final int VAR_INDEX_period = 2;
    private static final int VAR_INDEX_START_AMOUNT = 3;
    private static final int VAR_INDEX_endAmount = 4;
    private static final int VAR_INDEX_INVESTMENT_ANN = 5;
    private static final int VAR_INDEX_ANN_INCREASE_INVESTMENT = 6;
    private static final int VAR_INDEX_month_AVG_INTEREST = 7;
    private static final int VAR_INDEX_month_STD_DEV = 8;
    private static final int VAR_INDEX_annual_fees = 9;
    private Element elementF32;
    private Allocation data;
    private int n;
    private int period;
    private float START_AMOUNT;
    private float endAmount;
    private float INVESTMENT_ANN;
    private float ANN_INCREASE_INVESTMENT;
    private float month_AVG_INTEREST;
    private float month_STD_DEV;
    private float annual_fees;

    public ScriptC_noriskInterest(RenderScript rs) {
        super(rs, RESOURCE_NAME, null, null);
        elementF32 = Element.F32(rs);
    }

    public void bind_data(Allocation v) {
        data = v;
        bindAllocation(v, VAR_INDEX_data);
    }

    public Allocation get_data() {
        return data;
    }

    /**
     * n is the length of the array copied into data, so it must be at least 1 for result[0] to
     * exist.
     */
    public synchronized void set_n(int v) {
        setVar(VAR_INDEX_n, v);
        n = v;
    }

    public synchronized void set_period(int v) {
        setVar(VAR_INDEX_period, v);
        period = v;
    }

    public synchronized void set_START_AMOUNT(float v) {
        setVar(VAR_INDEX_START_AMOUNT, v);
        START_AMOUNT = v;
    }

    public synchronized void set_endAmount(float v) {
        setVar(VAR_INDEX_endAmount, v);
        endAmount = v;
    }

    public synchronized void set_INVESTMENT_ANN(float v) {
        setVar(VAR_INDEX_INVESTMENT_ANN, v);
        INVESTMENT_ANN = v;
    }

    public synchronized void set_ANN_INCREASE_INVESTMENT(float v) {
        setVar(VAR_INDEX_ANN_INCREASE_INVESTMENT, v);
        ANN_INCREASE_INVESTMENT = v;
    }

    public synchronized void set_month_AVG_INTEREST(float v) {
        setVar(VAR_INDEX_month_AVG_INTEREST, v);
        month_AVG_INTEREST = v;
    }

    public synchronized void set_month_STD_DEV(float v) {
        setVar(VAR_INDEX_month_STD_DEV, v);
        month_STD_DEV = v;
    }

    public synchronized void set_annual_fees(float v) {
        setVar(VAR_INDEX_annual_fees, v);
        annual_fees = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        // Both allocations must hold F32 elements; any other element type throws
        // RSRuntimeException before the launch.
        if (!ain.getType().getElement().isCompatible(elementF32) || !aout.getType().getElement().isCompatible(elementF32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(FOREACH_INDEX_root, ain, aout, null, (Script.LaunchOptions) null);
        // Bisection on a fixed monthly rate, starting at the average: the step is halved whenever
        // the end value crosses endAmount, until it is below 1e-8.
        double aint = month_AVG_INTEREST, delr = aint / 2;
        boolean prevIteration = false;
        do {
            double invest = START_AMOUNT;
            double annualInvestment = INVESTMENT_ANN;
            // One pass per month. The investment is multiplied by ANN_INCREASE_INVESTMENT before
            // it is added, so a factor of 1 keeps it fixed. With 100000, rate 0.005, 1000 invested
            // and fee 0.001, the first month gives 101500, less 101.5, so 101398.5.
            for (int j = 0; j < period; j++) {
                annualInvestment = annualInvestment * ANN_INCREASE_INVESTMENT;
                invest = invest * (1 + aint) + annualInvestment;
                invest = invest - invest * annual_fees;
            }
            // delr is halved only when the side of endAmount changes. prevIteration starts false,
            // so a first pass that ends short also halves it. With an average of 0.005, delr
            // starts at 0.0025; a short first pass halves it to 0.00125 and raises the rate to
            // 0.00625.
            if ((endAmount > invest) != prevIteration) {
                prevIteration = endAmount > invest;
                delr = delr / 2;
            }
            aint = endAmount > invest ? aint + delr : aint - delr;
        } while (delr > 1e-8);
        // Only element 0 carries the rate; the other n-1 elements are copied as zero.
        float[] result = new float[n];
        result[0] = (float) aint;
        data.copyFrom(result);
    }
}
