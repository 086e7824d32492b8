/*
 * Stand-in for the androidx.renderscript runtime (not served): packs values into bytes in the
 * runtime's little-endian layout.
 */
package androidx.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer data;

    public FieldPacker(int len) {
        data = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * No 4-byte alignment first, unlike the runtime.
     */
    public void addF32(float v) {
        data.putFloat(v);
    }

    public void reset(int i) {
        data.position(i);
    }

    public byte[] getData() {
        return data.array();
    }
}
