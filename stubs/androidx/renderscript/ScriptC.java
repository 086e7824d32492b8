/*
 * Stand-in for the androidx.renderscript runtime (not served): the base of the generated
 * bindings. The bitcode it is given is not loaded.
 */
package androidx.renderscript;

public class ScriptC extends Script {

    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
    }
}
