/*
 * Wraps a RenderScript script loaded from 32-bit and 64-bit bitcode and exposes its globals and
 * its root kernel to Java. Each setter pushes a value into a script slot by index through setVar
 * and then caches it in a Java field. Each getter returns only that cached copy, never a value
 * read back from the script. bind_pointArray attaches a ScriptField_Point allocation to slot 0,
 * and invoke_calc runs script function 0. forEach_root launches kernel 0 over an allocation whose
 * element must match the Point layout built in the constructor.
 */
package com.oblafen.example;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

public class ScriptC_example extends ScriptC {
    public ScriptC_example(RenderScript rs) {
        // The script is located by the name "example" together with both bitcode variants, so the
        // runtime can pick the one matching the device word size.
        super(rs, "example", exampleBitCode.getBitCode32(), exampleBitCode.getBitCode64());
        // The Point element is built once here and reused, so set_point packs into it and
        // forEach_root checks input against it.
        this.pointElement = ScriptField_Point.createElement(rs);
        this.i32Element = Element.I32(rs);
        this.f32Element = Element.F32(rs);
    }

    private static final String resourceName = "example";
    private static final int ROOT_FOREACH_INDEX = 0;
    private Element pointElement;
    private ScriptField_Point pointArray;
    private static final int POINT_ARRAY_VAR_INDEX = 0;

    /**
     * Passing null unbinds slot 0. In both cases the wrapper is remembered, so get_pointArray
     * returns exactly what was last passed in, including null.
     */
    public void bind_pointArray(ScriptField_Point v) {
        this.pointArray = v;
        if (v == null) {
            this.bindAllocation(null, POINT_ARRAY_VAR_INDEX);
        } else {
            this.bindAllocation(v.getAllocation(), POINT_ARRAY_VAR_INDEX);
        }

    }

    public ScriptField_Point get_pointArray() {
        return this.pointArray;
    }

    private static final int CALC_FUNC_INDEX = 0;

    public void invoke_calc() {
        this.invoke(CALC_FUNC_INDEX);
    }

    private static final int POINT_VAR_INDEX = 1;
    private Element i32Element;
    private Element f32Element;
    private ScriptField_Point.Item point;
    private FieldPacker pointFieldPacker;
    private FieldPacker f32FieldPacker;

    /**
     * x and then y are packed as two 4-byte floats into an 8-byte buffer matching the Point
     * element. The dimension array {1} marks a single struct rather than an array. v must not be
     * null, because its fields are read before anything is sent.
     */
    public synchronized void set_point(ScriptField_Point.Item v) {
        this.point = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v.x);
        fp.addF32(v.y);
        int[] __dimArr = new int[] {1};
        this.setVar(POINT_VAR_INDEX, fp, this.pointElement, __dimArr);
    }

    public ScriptField_Point.Item get_point() {
        return this.point;
    }

    /**
     * The FieldID refers to the script slot rather than the cached Java copy.
     */
    public Script.FieldID getFieldID_point() {
        return this.createFieldID(POINT_VAR_INDEX, null);
    }

    private FieldPacker i32FieldPacker;
    private static final int COUNT_VAR_INDEX = 2;
    private int count;

    /**
     * The script is written before the cache is updated, so if setVar throws, get_count still
     * returns the previous value.
     */
    public synchronized void set_count(int v) {
        this.setVar(COUNT_VAR_INDEX, v);
        this.count = v;
    }

    public int get_count() {
        return this.count;
    }

    public Script.FieldID getFieldID_count() {
        return this.createFieldID(COUNT_VAR_INDEX, null);
    }

    private static final int NUM_VAR_INDEX = 3;
    private int num;

    public synchronized void set_num(int v) {
        this.setVar(NUM_VAR_INDEX, v);
        this.num = v;
    }

    public int get_num() {
        return this.num;
    }

    public Script.FieldID getFieldID_num() {
        return this.createFieldID(NUM_VAR_INDEX, null);
    }

    private static final int SUM_VAR_INDEX = 4;
    private float sum;

    public synchronized void set_sum(float v) {
        this.setVar(SUM_VAR_INDEX, v);
        this.sum = v;
    }

    public float get_sum() {
        return this.sum;
    }

    public Script.FieldID getFieldID_sum() {
        return this.createFieldID(SUM_VAR_INDEX, null);
    }

    public Script.KernelID getKernelID_root() {
        return this.createKernelID(ROOT_FOREACH_INDEX, 41, null, null);
    }

    public void forEach_root(Allocation ain) {
        this.forEach_root(ain, null);
    }

    /**
     * The element check runs before launch. A mismatch throws RSRuntimeException and the kernel
     * never runs. No output allocation is passed, so the kernel works only on ain.
     */
    public void forEach_root(Allocation ain, Script.LaunchOptions sc) {
        Type t = ain.getType();
        if (!t.getElement().isCompatible(this.pointElement)) {
            throw new RSRuntimeException("Type mismatch with ScriptField_Point!");
        } else {
            this.forEach(ROOT_FOREACH_INDEX, ain, null, null, sc);
        }
    }
}
