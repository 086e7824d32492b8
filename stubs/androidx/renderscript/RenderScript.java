/*
 * Stand-in for the androidx.renderscript runtime, which no registry serves and which drives a
 * compute device: a plain context object. It loads and runs no bitcode.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    /**
     * Creates no compute context, unlike the runtime's create.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Holds no native resources, so there is nothing to release. */
    public void destroy() {
    }
}
