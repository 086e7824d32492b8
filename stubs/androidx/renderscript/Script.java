/*
 * Stand-in for the androidx.renderscript runtime (not served): a script keeps the values and
 * allocations the bindings give it. It runs no bitcode, so forEach and invoke launch nothing.
 */
package androidx.renderscript;

import java.util.HashMap;
import java.util.Map;

public class Script {
    private final Map<Integer, Object> vars = new HashMap<>();
    private final Map<Integer, Allocation> allocations = new HashMap<>();

    Script() {
    }

    protected void bindAllocation(Allocation va, int slot) {
        allocations.put(slot, va);
    }

    protected void setVar(int index, int v) {
        vars.put(index, v);
    }

    protected void setVar(int index, float v) {
        vars.put(index, v);
    }

    protected void setVar(int index, FieldPacker v, Element e, int[] dims) {
        // Element and dims are ignored here, and only a copy of the packer's bytes is kept.
        vars.put(index, v.getData().clone());
    }

    protected void invoke(int slot) {
    }

    /**
     * forEach and invoke launch nothing here, whereas androidx.renderscript runs the kernel or
     * function, so output allocations keep what they held before.
     */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID();
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID();
    }

    public static final class FieldID {
    }

    public static final class KernelID {
    }

    public static final class LaunchOptions {
    }

    public static class FieldBase {
        protected Element mElement;
        protected Allocation mAllocation;

        protected void init(RenderScript rs, int dimx) {
            init(rs, dimx, Allocation.USAGE_SCRIPT);
        }

        protected void init(RenderScript rs, int dimx, int usages) {
            mAllocation = Allocation.createSized(rs, mElement, dimx, usages);
        }

        public Type getType() {
            return mAllocation.getType();
        }

        public Allocation getAllocation() {
            return mAllocation;
        }
    }
}
