/*
 * Java binding for a RenderScript script: the constructor loads the script's 32- and 64-bit
 * bitcode and builds the element descriptors used later for type checks. Each scalar global has a
 * setter that pushes the value into the script's slot with setVar and keeps a Java copy, a getter
 * that returns only that copy, and a FieldID factory. Allocation globals are attached with
 * bindAllocation. Two kernels are launched: forEach_root over matching F32 input and output
 * allocations, and forEach_initializeMyElements over an Mpoint allocation. Globals and bindings
 * pushed before a launch are what the script sees during that launch.
 */
package com.oblafen.montecarloarray;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

public class ScriptC_montecarloArray extends ScriptC {
    /**
     * Resource name handed to the ScriptC constructor together with the bitcode, identifying which
     * script this object drives.
     */
    private static final String RESOURCE_NAME = "montecarloarray";
    /**
     * Kernel slot numbers passed to forEach and createKernelID; each must match the position of
     * that kernel in the script.
     */
    private static final int FOREACH_INDEX_root = 0;
    private static final int FOREACH_INDEX_initializeMyElements = 1;
    /**
     * Global variable slot numbers used by setVar, bindAllocation and createFieldID; a wrong index
     * writes into a different script global.
     */
    private static final int VAR_INDEX_points = 0;
    private static final int VAR_INDEX_n = 1;
    private static final int VAR_INDEX_data1 = 2;
    private static final int VAR_INDEX_data2 = 3;
    private static final int VAR_INDEX_period = 4;
    private static final int VAR_INDEX_START_AMOUNT = 5;
    private static final int VAR_INDEX_INVESTMENT_ANN = 6;
    private static final int VAR_INDEX_ANN_INCREASE_INVESTMENT = 7;
    private static final int VAR_INDEX_month_AVG_INTEREST = 8;
    private static final int VAR_INDEX_month_STD_DEV = 9;
    private static final int VAR_INDEX_annual_fees = 10;
    private static final int VAR_INDEX_rnd = 11;
    private static final int VAR_INDEX_iter = 12;
    private static final int VAR_INDEX_endAmount = 13;
    private static final int VAR_INDEX_totalannualfees = 14;
    private static final int VAR_INDEX_totalMonthAnnual = 15;
    private static final int VAR_INDEX_investment_ann = 16;
    private static final int VAR_INDEX_sum = 17;
    /**
     * Built once in the constructor so the forEach methods can check allocation elements without
     * rebuilding descriptors on every launch.
     */
    private Element elementI32;
    private Element elementF32;
    /**
     * Element layout of the Mpoint struct, compared against the allocation passed to
     * forEach_initializeMyElements.
     */
    private Element elementMpoint;
    private FieldPacker fieldPackerI32;
    private FieldPacker fieldPackerF32;
    private ScriptField_Mpoint points;
    /**
     * Java-side copies of the script globals; each holds the last value passed to its setter and
     * is never read back from the script, so a value the script changes stays stale here.
     */
    private int n;
    private Allocation data1;
    private Allocation data2;
    private int period;
    private float START_AMOUNT;
    private float INVESTMENT_ANN;
    private float ANN_INCREASE_INVESTMENT;
    private float month_AVG_INTEREST;
    private float month_STD_DEV;
    private float annual_fees;
    private float rnd;
    private int iter;
    private float endAmount;
    private float totalannualfees;
    private float totalMonthAnnual;
    private float investment_ann;
    private float sum;

    /**
     * Must run before any setter or launch, because the element fields that the type checks use
     * are only assigned here.
     */
    public ScriptC_montecarloArray(RenderScript rs) {
        super(rs, RESOURCE_NAME, montecarloArrayBitCode.getBitCode32(), montecarloArrayBitCode.getBitCode64());
        elementI32 = Element.I32(rs);
        elementF32 = Element.F32(rs);
        // Creates the struct element through the Mpoint helper, so its layout matches what
        // ScriptField_Mpoint allocations use.
        elementMpoint = ScriptField_Mpoint.createElement(rs);
    }

    /**
     * Keeps the wrapper so get_points can return it and binds its underlying allocation to the
     * points slot; passing null unbinds the slot.
     */
    public void bind_points(ScriptField_Mpoint v) {
        points = v;
        if (v == null) bindAllocation(null, VAR_INDEX_points);
        else bindAllocation(v.getAllocation(), VAR_INDEX_points);
    }

    public ScriptField_Mpoint get_points() {
        return points;
    }

    /**
     * Synchronized so the push into the script and the update of the cached copy cannot interleave
     * with another thread's set_n, keeping get_n consistent with the last value sent.
     */
    public synchronized void set_n(int v) {
        setVar(VAR_INDEX_n, v);
        n = v;
    }

    public int get_n() {
        return n;
    }

    /**
     * Returns an identifier for the n global that other RenderScript APIs can use to refer to this
     * variable.
     */
    public Script.FieldID getFieldID_n() {
        return createFieldID(VAR_INDEX_n, null);
    }

    /**
     * Both branches bind v itself; a null argument clears the data1 slot and also clears the
     * cached reference.
     */
    public void bind_data1(Allocation v) {
        data1 = v;
        if (v == null) bindAllocation(null, VAR_INDEX_data1);
        else bindAllocation(v, VAR_INDEX_data1);
    }

    public Allocation get_data1() {
        return data1;
    }

    /**
     * Same binding pattern as bind_data1, but for the data2 slot.
     */
    public void bind_data2(Allocation v) {
        data2 = v;
        if (v == null) bindAllocation(null, VAR_INDEX_data2);
        else bindAllocation(v, VAR_INDEX_data2);
    }

    public Allocation get_data2() {
        return data2;
    }

    public synchronized void set_period(int v) {
        setVar(VAR_INDEX_period, v);
        period = v;
    }

    public int get_period() {
        return period;
    }

    public Script.FieldID getFieldID_period() {
        return createFieldID(VAR_INDEX_period, null);
    }

    public synchronized void set_START_AMOUNT(float v) {
        setVar(VAR_INDEX_START_AMOUNT, v);
        START_AMOUNT = v;
    }

    public float get_START_AMOUNT() {
        return START_AMOUNT;
    }

    public Script.FieldID getFieldID_START_AMOUNT() {
        return createFieldID(VAR_INDEX_START_AMOUNT, null);
    }

    public synchronized void set_INVESTMENT_ANN(float v) {
        setVar(VAR_INDEX_INVESTMENT_ANN, v);
        INVESTMENT_ANN = v;
    }

    public float get_INVESTMENT_ANN() {
        return INVESTMENT_ANN;
    }

    public Script.FieldID getFieldID_INVESTMENT_ANN() {
        return createFieldID(VAR_INDEX_INVESTMENT_ANN, null);
    }

    public synchronized void set_ANN_INCREASE_INVESTMENT(float v) {
        setVar(VAR_INDEX_ANN_INCREASE_INVESTMENT, v);
        ANN_INCREASE_INVESTMENT = v;
    }

    public float get_ANN_INCREASE_INVESTMENT() {
        return ANN_INCREASE_INVESTMENT;
    }

    public Script.FieldID getFieldID_ANN_INCREASE_INVESTMENT() {
        return createFieldID(VAR_INDEX_ANN_INCREASE_INVESTMENT, null);
    }

    public synchronized void set_month_AVG_INTEREST(float v) {
        setVar(VAR_INDEX_month_AVG_INTEREST, v);
        month_AVG_INTEREST = v;
    }

    public float get_month_AVG_INTEREST() {
        return month_AVG_INTEREST;
    }

    public Script.FieldID getFieldID_month_AVG_INTEREST() {
        return createFieldID(VAR_INDEX_month_AVG_INTEREST, null);
    }

    public synchronized void set_month_STD_DEV(float v) {
        setVar(VAR_INDEX_month_STD_DEV, v);
        month_STD_DEV = v;
    }

    public float get_month_STD_DEV() {
        return month_STD_DEV;
    }

    public Script.FieldID getFieldID_month_STD_DEV() {
        return createFieldID(VAR_INDEX_month_STD_DEV, null);
    }

    public synchronized void set_annual_fees(float v) {
        setVar(VAR_INDEX_annual_fees, v);
        annual_fees = v;
    }

    public float get_annual_fees() {
        return annual_fees;
    }

    public Script.FieldID getFieldID_annual_fees() {
        return createFieldID(VAR_INDEX_annual_fees, null);
    }

    public synchronized void set_rnd(float v) {
        setVar(VAR_INDEX_rnd, v);
        rnd = v;
    }

    public float get_rnd() {
        return rnd;
    }

    public Script.FieldID getFieldID_rnd() {
        return createFieldID(VAR_INDEX_rnd, null);
    }

    public synchronized void set_iter(int v) {
        setVar(VAR_INDEX_iter, v);
        iter = v;
    }

    public int get_iter() {
        return iter;
    }

    public Script.FieldID getFieldID_iter() {
        return createFieldID(VAR_INDEX_iter, null);
    }

    /**
     * endAmount, totalannualfees, totalMonthAnnual, investment_ann and sum follow the same
     * pattern: setVar pushes the float into the script, and the field mirrors it for the getter.
     */
    public synchronized void set_endAmount(float v) {
        setVar(VAR_INDEX_endAmount, v);
        endAmount = v;
    }

    public float get_endAmount() {
        return endAmount;
    }

    public Script.FieldID getFieldID_endAmount() {
        return createFieldID(VAR_INDEX_endAmount, null);
    }

    public synchronized void set_totalannualfees(float v) {
        setVar(VAR_INDEX_totalannualfees, v);
        totalannualfees = v;
    }

    public float get_totalannualfees() {
        return totalannualfees;
    }

    public Script.FieldID getFieldID_totalannualfees() {
        return createFieldID(VAR_INDEX_totalannualfees, null);
    }

    public synchronized void set_totalMonthAnnual(float v) {
        setVar(VAR_INDEX_totalMonthAnnual, v);
        totalMonthAnnual = v;
    }

    public float get_totalMonthAnnual() {
        return totalMonthAnnual;
    }

    public Script.FieldID getFieldID_totalMonthAnnual() {
        return createFieldID(VAR_INDEX_totalMonthAnnual, null);
    }

    public synchronized void set_investment_ann(float v) {
        setVar(VAR_INDEX_investment_ann, v);
        investment_ann = v;
    }

    public float get_investment_ann() {
        return investment_ann;
    }

    public Script.FieldID getFieldID_investment_ann() {
        return createFieldID(VAR_INDEX_investment_ann, null);
    }

    public synchronized void set_sum(float v) {
        setVar(VAR_INDEX_sum, v);
        sum = v;
    }

    public float get_sum() {
        return sum;
    }

    public Script.FieldID getFieldID_sum() {
        return createFieldID(VAR_INDEX_sum, null);
    }

    /**
     * Kernel identifier for root, built from its slot number; the second argument is passed
     * through to createKernelID unchanged.
     */
    public Script.KernelID getKernelID_root() {
        return createKernelID(FOREACH_INDEX_root, 11, null, null);
    }

    /**
     * Launches over the whole allocation, because null launch options apply no range restriction.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach_root(ain, aout, (Script.LaunchOptions) null);
    }

    public void forEach_root(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Both allocations must hold F32 elements; any other element type throws before launch.
        if (!ain.getType().getElement().isCompatible(elementF32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        if (!aout.getType().getElement().isCompatible(elementF32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        Type t0, t1;
        t0 = ain.getType();
        t1 = aout.getType();
        // Shapes must match in every dimension plus faces and mipmaps; for example a 100-element
        // input and a 100-element output pass, while a 100-element input with a 50-element output
        // throws.
        if ((t0.getCount() != t1.getCount()) ||
                (t0.getX() != t1.getX()) ||
                (t0.getY() != t1.getY()) ||
                (t0.getZ() != t1.getZ()) ||
                (t0.hasFaces()   != t1.hasFaces()) ||
                (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Root takes the input and output allocations and no user data.
        forEach(FOREACH_INDEX_root, ain, aout, null, sc);
    }

    public Script.KernelID getKernelID_initializeMyElements() {
        return createKernelID(FOREACH_INDEX_initializeMyElements, 42, null, null);
    }

    /**
     * Runs the kernel over the whole allocation with default launch options.
     */
    public void forEach_initializeMyElements(Allocation ain) {
        forEach_initializeMyElements(ain, (Script.LaunchOptions) null);
    }

    public void forEach_initializeMyElements(Allocation ain, Script.LaunchOptions sc) {
        // Only allocations whose element matches the Mpoint struct layout are accepted.
        if (!ain.getType().getElement().isCompatible(elementMpoint)) {
            throw new RSRuntimeException("Type mismatch with ScriptField_Mpoint!");
        }
        // No input allocation is given; the allocation named ain is passed in the output position,
        // so the kernel writes into it.
        forEach(FOREACH_INDEX_initializeMyElements, (Allocation) null, ain, null, sc);
    }

}
