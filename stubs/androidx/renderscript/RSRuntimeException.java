/*
 * Stand-in for the androidx.renderscript runtime (not served): the error the bindings throw.
 */
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(String message) {
        super(message);
    }
}
