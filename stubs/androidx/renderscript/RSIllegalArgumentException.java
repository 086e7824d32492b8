/*
 * Stand-in for the androidx.renderscript runtime (not served): the error the bindings throw for a
 * wrong argument.
 */
package androidx.renderscript;

public class RSIllegalArgumentException extends RSRuntimeException {

    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
