/*
 * Stand-in for the androidx.renderscript runtime (not served): an allocation keeps its cells in a
 * Java byte array, so copyFrom, copyTo and setFromFieldPacker carry real data.
 */
package androidx.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    private final Type type;
    private final ByteBuffer cells;

    private Allocation(Type type) {
        this.type = type;
        cells = ByteBuffer.allocate(type.getCount() * type.getElement().getBytesSize()).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return createSized(rs, e, count, USAGE_SCRIPT);
    }

    /**
     * The usage argument is ignored here, since an allocation is only a byte buffer.
     */
    public static Allocation createSized(RenderScript rs, Element e, int count, int usage) {
        return new Allocation(new Type.Builder(rs, e).setX(count).create());
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(float[] d) {
        // No element-type or length check happens here, unlike androidx.renderscript, which throws
        // RSIllegalArgumentException for a mismatched array.
        cells.asFloatBuffer().put(d);
    }

    public void copyTo(float[] d) {
        cells.asFloatBuffer().get(d);
    }

    public void setFromFieldPacker(int xoff, FieldPacker fp) {
        put(xoff * type.getElement().getBytesSize(), fp.getData());
    }

    public void setFromFieldPacker(int xoff, int component, FieldPacker fp) {
        put(xoff * type.getElement().getBytesSize() + type.getElement().getOffset(component), fp.getData());
    }

    private void put(int offset, byte[] data) {
        System.arraycopy(data, 0, cells.array(), offset, data.length);
    }
}
