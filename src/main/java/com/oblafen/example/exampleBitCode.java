package com.oblafen.example;

/**
 * The compiled "example" kernel for ScriptC_example. The compiled kernels are not part of the
 * project and the RenderScript stand-in loads no bitcode, so both are empty.
 */
public class exampleBitCode {

    /**
     * Both methods return a new empty array on every call.
     */
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
