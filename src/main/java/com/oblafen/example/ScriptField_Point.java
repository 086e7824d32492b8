/*
 * Manages an allocation of Point structs, each made of two 32-bit floats, x and y, for 8 bytes in
 * all, and keeps a Java Item array that mirrors it. Factory methods and constructors create the
 * allocation. set, set_x and set_y update the mirror and, when copyNow is true, also write into
 * the mIOBuffer staging buffer and directly into the allocation. copyAll repacks every mirrored
 * Item into mIOBuffer and uploads the whole buffer at once. The getters read only the mirror.
 */
package com.oblafen.example;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSIllegalArgumentException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.Type;

import java.lang.ref.WeakReference;

public class ScriptField_Point extends Script.FieldBase {
    static private WeakReference<Element> elementCache = new WeakReference<>(null);
    static public class Item {
        Item() {
        }

        float x;
        float y;
    }

    /**
     * This Java-side copy is created lazily with the type's X size, and its entries stay null
     * until they are set.
     */
    private Item mItemArray[];
    /**
     * This staging buffer is sized at element size times X, so 10 points take 80 bytes and point i
     * starts at byte i*8.
     */
    private FieldPacker mIOBuffer;

    /**
     * Each call builds a new element with x at offset 0 and y at offset 4.
     */
    public static Element createElement(RenderScript rs) {
        Element.Builder b = new Element.Builder(rs);
        b.add(Element.F32(rs), "x");
        b.add(Element.F32(rs), "y");
        return b.create();
    }

    /**
     * This constructor leaves mAllocation unset, so each factory method must assign it.
     */
    private ScriptField_Point(RenderScript rs) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
    }

    /**
    * Create a ScriptField_Point
    *
    * @param rs
    * @param size
    */
    public ScriptField_Point(RenderScript rs, int size) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
        // init, inherited from Script.FieldBase, creates the allocation with size elements of
        // mElement.
        init(rs, size);
    }

    /**
    * Create a ScriptField_Point with the given allocation usage flags.
    *
    * @param rs
    * @param size
    * @param usages
    */
    public ScriptField_Point(RenderScript rs, int size, int usages) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
        init(rs, size, usages);
    }

    /**
    * Create a one-dimensional ScriptField_Point with the given allocation usage flags.
    *
    * @param rs
    * @param size
    * @param usages
    */
    public static ScriptField_Point create1D(RenderScript rs, int size, int usages) {
        ScriptField_Point obj = new ScriptField_Point(rs);
        // The one-argument-shorter overload below passes USAGE_SCRIPT as the default usage.
        obj.mAllocation = Allocation.createSized(rs, obj.mElement, size, usages);
        return obj;
    }

    public static ScriptField_Point create1D(RenderScript rs, int size) {
        return create1D(rs, size, Allocation.USAGE_SCRIPT);
    }
    /**
    * Create a two-dimensional ScriptField_Point used by scripts.
    *
    * @param rs
    * @param sizeX
    * @param sizeY
    */
    public static ScriptField_Point create2D(RenderScript rs, int sizeX, int sizeY) {
        return create2D(rs, sizeX, sizeY, Allocation.USAGE_SCRIPT);
    }

    public static ScriptField_Point create2D(RenderScript rs, int sizeX, int sizeY, int usages) {
        ScriptField_Point obj = new ScriptField_Point(rs);
        Type.Builder b = new Type.Builder(rs, obj.mElement);
        b.setX(sizeX);
        b.setY(sizeY);
        obj.mAllocation = Allocation.createTyped(rs, b.create(), usages);
        return obj;
    }

    public static Type.Builder createTypeBuilder(RenderScript rs) {
        Element ele = createElement(rs);
        return new Type.Builder(rs, ele);
    }

    public static ScriptField_Point createCustom(RenderScript rs, Type.Builder tb, int usages) {
        ScriptField_Point obj = new ScriptField_Point(rs);
        Type t = tb.create();
        // The element is compared by reference with != rather than isCompatible. A mismatch throws
        // before any allocation is made.
        if (t.getElement() != obj.mElement) {
            throw new RSIllegalArgumentException("Type.Builder did not match expected element type.");
        }
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addF32(i.x);
        fp.addF32(i.y);
    }

    /**
     * The buffer is positioned at index times the element size before x and y are written, so
     * index 3 writes bytes 24 to 31.
     */
    private void copyToArray(Item i, int index) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());;
        }

        mIOBuffer.reset(index * mElement.getBytesSize());
        copyToArrayLocal(i, mIOBuffer);
    }

    /**
     * An index out of range throws ArrayIndexOutOfBoundsException at the mirror assignment, before
     * anything is uploaded. With copyNow, the item is staged and also uploaded alone through a
     * fresh 8-byte packer to element index.
     */
    public synchronized void set(Item i, int index, boolean copyNow) {
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];;
        }

        mItemArray[index] = i;
        if (copyNow) {
            copyToArray(i, index);
            FieldPacker fp = new FieldPacker(mElement.getBytesSize());
            copyToArrayLocal(i, fp);
            mAllocation.setFromFieldPacker(index, fp);
        }
    }

    public synchronized Item get(int index) {
        if (mItemArray == null) return null;
        return mItemArray[index];
    }

    public synchronized void set_x(int index, float v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());;
        }

        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];;
        }

        // A missing Item is created here, so updating x alone leaves y at 0.
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();;
        }

        mItemArray[index].x = v;
        if (copyNow) {
            // x sits at byte offset 0 of the element and is component 0 in setFromFieldPacker.
            mIOBuffer.reset(mElement.getBytesSize() * index + 0);
            mIOBuffer.addF32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addF32(v);
            mAllocation.setFromFieldPacker(index, 0, fp);
        }

    }

    public synchronized void set_y(int index, float v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());;
        }

        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];;
        }

        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();;
        }

        mItemArray[index].y = v;
        if (copyNow) {
            // y sits at byte offset 4 and is component 1.
            mIOBuffer.reset(mElement.getBytesSize() * index + 4);
            mIOBuffer.addF32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addF32(v);
            mAllocation.setFromFieldPacker(index, 1, fp);
        }

    }

    public synchronized float get_x(int index) {
        // Returns 0 while no item has ever been set.
        if (mItemArray == null) return 0;
        return mItemArray[index].x;
    }

    public synchronized float get_y(int index) {
        if (mItemArray == null) return 0;
        return mItemArray[index].y;
    }

    /**
     * copyAll needs the mirror to exist with every entry non-null, otherwise a
     * NullPointerException is thrown. The full buffer is uploaded starting at element 0.
     */
    public synchronized void copyAll() {
        for (int ct = 0; ct < mItemArray.length; ct++) {
            copyToArray(mItemArray[ct], ct);
        }
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }
}
