package com.oblafen.montecarlo.util;

import android.content.Context;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.Type;

import com.oblafen.example.ScriptC_example;
import com.oblafen.example.ScriptField_Point;
import com.oblafen.montecarloarray.ScriptC_montecarloArray;
import com.oblafen.montecarloarray.ScriptField_Mpoint;
import com.oblafen.norisk.ScriptC_noriskInterest;
import com.oblafen.randomarray.ScriptC_normalrandomarray;

/**
 * All methods are static; each call creates its own RenderScript context and destroys it when it
 * is done.
 */
public class RenderScript {

  /**
   * Returns count floats filled by the normalrandomarray kernel through its bound data allocation,
   * not through outAllocation. A count of zero gives an empty array.
   */
  public static float[] randomArray(Context context, int count) {
    float[] data = new float[count];

    androidx.renderscript.RenderScript rs = androidx.renderscript.RenderScript.create(context);
    ScriptC_normalrandomarray script = new ScriptC_normalrandomarray(rs);

    // Create a float allocation
    Allocation inAllocation = Allocation.createSized(rs, Element.F32(rs), count);

    // Copy the data into inAllocation
    inAllocation.copyFrom(data);
    // Bind the allocation to the script
    script.bind_data(inAllocation);

    // Create an allocation that will hold the output
    Type outType = inAllocation.getType();

    Allocation outAllocation = Allocation.createTyped(rs, outType);

    // The kernel's n must equal the bound allocation size, so it is set from count before the
    // kernel launches.
    script.set_n(count);

    // Run the root kernel over inAllocation
    script.forEach_root(inAllocation, outAllocation);

    // Copy the bound data allocation back into the buffer
    script.get_data().copyTo(data);
    rs.destroy();

    // The output allocation is never read back; only the bound data buffer carries results.
    return data;
  }

    /**
     * Doubles are narrowed to float because the script globals are float. Only the first of the
     * two result slots is returned.
     */
    public static float noriskInterest(Context context, int period, double START_AMOUNT, double endAmount, double INVESTMENT_ANN, double ANN_INCREASE_INVESTMENT, double month_AVG_INTEREST, double month_STD_DEV, double annual_fees) {
        androidx.renderscript.RenderScript rs = androidx.renderscript.RenderScript.create(context);
        ScriptC_noriskInterest script = new ScriptC_noriskInterest(rs);

        script.set_period(period);
        script.set_START_AMOUNT((float) START_AMOUNT);
        script.set_endAmount((float) endAmount);
        script.set_INVESTMENT_ANN((float) INVESTMENT_ANN);
        script.set_ANN_INCREASE_INVESTMENT((float) ANN_INCREASE_INVESTMENT);
        script.set_month_AVG_INTEREST((float) month_AVG_INTEREST);
        script.set_month_STD_DEV((float) month_STD_DEV);
        script.set_annual_fees((float) annual_fees);

        float data[] = new float[2];

        // Create a float allocation
        Allocation inAllocation = Allocation.createSized(rs, Element.F32(rs), 2);
        // Copy the data into inAllocation
        inAllocation.copyFrom(data);
        // Bind the allocation to the script
        script.bind_data(inAllocation);
        // Create an allocation that will hold the output
        Type outType = inAllocation.getType();
        Allocation outAllocation = Allocation.createTyped(rs, outType);

        // This matches the two-element allocation created above; changing one without the other
        // leaves the kernel with a mismatched n.
        script.set_n(2);

        // Run the root kernel over inAllocation
        script.forEach_root(inAllocation, outAllocation);

        // Copy the bound data allocation back into the buffer
        script.get_data().copyTo(data);
        rs.destroy();

        return data[0];
    }

    /**
     * Runs iter simulations on the kernel. The per-iteration results in data1, data2 and sum are
     * read back but not returned to the caller.
     */
    public static void montecarloCalc(Context context, int period, double START_AMOUNT, double INVESTMENT_ANN, double ANN_INCREASE_INVESTMENT, double month_AVG_INTEREST, double month_STD_DEV, double annual_fees, int iter) {
        androidx.renderscript.RenderScript rs = androidx.renderscript.RenderScript.create(context);
        ScriptC_montecarloArray script = new ScriptC_montecarloArray(rs);
        script.set_period(period);
        script.set_START_AMOUNT((float) START_AMOUNT);
        script.set_INVESTMENT_ANN((float) INVESTMENT_ANN);
        script.set_ANN_INCREASE_INVESTMENT((float) ANN_INCREASE_INVESTMENT);
        script.set_month_AVG_INTEREST((float) month_AVG_INTEREST);
        script.set_month_STD_DEV((float) month_STD_DEV);
        script.set_annual_fees((float) annual_fees);
        script.set_iter(iter);
        // sum is reset before the launch because the kernel accumulates into it and script globals
        // keep their values between launches.
        script.set_sum(0.f);

        float data1[] = new float[iter];
        // Create a float allocation
        Allocation inAllocation1 = Allocation.createSized(rs, Element.F32(rs), iter);
        // Bind the allocation to the script
        script.bind_data1(inAllocation1);

        float data2[] = new float[iter];
        // Create a float allocation
        Allocation inAllocation2 = Allocation.createSized(rs, Element.F32(rs), iter);
        // Bind the allocation to the script
        script.bind_data2(inAllocation2);

        // One Mpoint record per iteration, so the struct array length matches data1, data2 and n.
        ScriptField_Mpoint pointArray = new ScriptField_Mpoint(rs, iter);

        script.bind_points(pointArray);

        script.set_n(iter);

        // Both allocations are iter long, so the kernel runs once per iteration index.
        script.forEach_root(inAllocation1, inAllocation2);

        // Copy the bound data allocations back into the buffers
        script.get_data1().copyTo(data1);
        script.get_data2().copyTo(data2);

        float sum = script.get_sum();

        // The point reads fetch values from the bound struct array, but the results are discarded.
        for (int i =0;i<iter; i++) {
            script.get_points().get(i);
            script.get_points().get_x(i);
            pointArray.get_y(i);
        }
        rs.destroy();
    }

    /**
     * Runs the example kernel over ten Point records; res, total and the point reads are not used
     * afterwards.
     */
    public static void example(Context context) {
        androidx.renderscript.RenderScript rs = androidx.renderscript.RenderScript.create(context);

        ScriptC_example script = new ScriptC_example(rs);

        ScriptField_Point pointsAllocation = new ScriptField_Point(rs, 10);

        script.bind_pointArray(pointsAllocation);

        // Use kernel directly
        script.set_count(10);
        script.forEach_root(pointsAllocation.getAllocation());

        // The same struct array is bound again after the launch, so pointArray on the script still
        // refers to pointsAllocation.
        script.bind_pointArray(pointsAllocation);

        int res = script.get_num();

        float total = script.get_sum();

        for (int i =0; i<10; i++) {
            pointsAllocation.get_x(i);
            pointsAllocation.get_y(i);
        }
        rs.destroy();
    }
}
