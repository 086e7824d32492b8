package com.oblafen.randomarray;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

import java.util.Random;

/**
 * Java side of the normalrandomarray script: its root kernel fills the bound data allocation with
 * n standard normal draws (mean 0, deviation 1). The runtime here runs no bitcode, so forEach_root
 * computes the kernel in Java.
 */
public class ScriptC_normalrandomarray extends ScriptC {
    private static final String RESOURCE_NAME = "normalrandomarray";
    private static final int FOREACH_INDEX_root = 0;
    private static final int VAR_INDEX_data = 0;
    private static final int VAR_INDEX_n = 1;
    private Element elementF32;
    private Allocation data;
    private int n;

    public ScriptC_normalrandomarray(RenderScript rs) {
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

    public synchronized void set_n(int v) {
        setVar(VAR_INDEX_n, v);
        // n is the number of draws written to data.
        n = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        if (!ain.getType().getElement().isCompatible(elementF32) || !aout.getType().getElement().isCompatible(elementF32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(FOREACH_INDEX_root, ain, aout, null, (Script.LaunchOptions) null);
        // A fresh unseeded Random on each call, so draws differ from run to run.
        Random random = new Random();
        float[] draws = new float[n];
        // Cast to float to fit the F32 allocation.
        for (int i = 0; i < n; i++) draws[i] = (float) random.nextGaussian();
        data.copyFrom(draws);
    }
}
