/*
 * Java mirror of a script struct with two float fields, x then y, backed by an Allocation for the
 * script and an optional Java cache. Factories and constructors build the struct element and an
 * allocation sized by count, a width and height, or a caller's Type.Builder. Per-element Items and
 * a whole-array FieldPacker are created lazily on first write. With copyNow true, set, set_x and
 * set_y push data to the allocation at once. Otherwise the change is only cached until copyAll
 * packs every cached item and uploads the buffer. Getters read the Java cache, never the
 * allocation.
 */
package com.oblafen.montecarloarray;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSIllegalArgumentException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.Type;

import java.lang.ref.WeakReference;

public class ScriptField_Mpoint extends Script.FieldBase {
    /**
     * One element's Java copy; the fields are package-private, so code in this package fills them
     * before calling set.
     */
    static public class Item {
        float x;

        float y;

        Item() {
        }
    }

    /**
     * Fields are added x then y, giving x byte offset 0 and y offset 4 in an 8-byte element;
     * set_x, set_y and copyToArrayLocal depend on this order.
     */
    static public Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.F32(rs), "x");
        eb.add(Element.F32(rs), "y");
        return eb.create();
    }

    /**
     * Sized to getType().getX() on first write, so only the X dimension is cached even for 2D
     * allocations.
     */
    private Item[] mItemArray;
    private FieldPacker mIOBuffer;
    /**
     * Leaves mAllocation unset; only the static factories use it, and each assigns the allocation
     * right after.
     */
    private ScriptField_Mpoint(RenderScript rs) {
	    mItemArray = null;
	    mIOBuffer = null;
        mElement = createElement(rs);
    }

    public ScriptField_Mpoint(RenderScript rs, int count) {
	    mItemArray = null;
	    mIOBuffer = null;
        mElement = createElement(rs);
        // init, from Script.FieldBase, creates the allocation holding count elements of mElement.
        init(rs, count);
    }

    public ScriptField_Mpoint(RenderScript rs, int count, int usages) {
	    mItemArray = null;
	    mIOBuffer = null;
        mElement = createElement(rs);
        init(rs, count, usages);
    }

    static public ScriptField_Mpoint create1D(RenderScript rs, int count, int usages) {
        ScriptField_Mpoint obj = new ScriptField_Mpoint(rs);
        obj.mAllocation = Allocation.createSized(rs, obj.mElement, count, usages);
        return obj;
    }

    static public ScriptField_Mpoint create1D(RenderScript rs, int count) {
        return create1D(rs, count, Allocation.USAGE_SCRIPT);
    }

    /**
     * Builds a w by h Type from the struct element, so the allocation holds w*h elements.
     */
    static public ScriptField_Mpoint create2D(RenderScript rs, int w, int h, int usages) {
        ScriptField_Mpoint obj = new ScriptField_Mpoint(rs);
        Type.Builder b = new Type.Builder(rs, obj.mElement);
        b.setX(w);
        b.setY(h);
        obj.mAllocation = Allocation.createTyped(rs, b.create(), usages);
        return obj;
    }

    static public ScriptField_Mpoint create2D(RenderScript rs, int w, int h) {
        return create2D(rs, w, h, Allocation.USAGE_SCRIPT);
    }

    /**
     * Gives callers a builder already bound to this struct element, which createCustom later
     * checks.
     */
    static public Type.Builder createTypeBuilder(RenderScript rs) {
        Element ele = createElement(rs);
        Type.Builder tb = new Type.Builder(rs, ele);
        return tb;
    }

    static public ScriptField_Mpoint createCustom(RenderScript rs, Type.Builder tb, int usages) {
        ScriptField_Mpoint obj = new ScriptField_Mpoint(rs);
        Type t = tb.create();
        // The builder's element must be this struct's element
        if (t.getElement() != obj.mElement) {
            throw new RSIllegalArgumentException("Type.Builder did not match expected element type.");
        }
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    /**
     * Packs the fields in element order, 4 bytes each, advancing the packer by 8 bytes per item.
     */
    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addF32(i.x);
        fp.addF32(i.y);
    }

    /**
     * Positions the shared buffer at this element's byte offset; with 8-byte elements, index 3
     * starts at byte 24.
     */
    private void copyToArray(Item i, int index) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        mIOBuffer.reset(index * mElement.getBytesSize());
        copyToArrayLocal(i, mIOBuffer);
    }

    /**
     * Always replaces the cached Item; when copyNow is true, it also updates the whole-array
     * buffer and uploads this one element to the allocation at index.
     */
    synchronized public void set(Item i, int index, boolean copyNow) {
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        mItemArray[index] = i;
        if (copyNow) {
            copyToArray(i, index);
            // A separate one-element packer is uploaded so only this slot of the allocation is
            // written.
            FieldPacker fp = new FieldPacker(mElement.getBytesSize());
            copyToArrayLocal(i, fp);
            mAllocation.setFromFieldPacker(index, fp);
        }
    }

    /**
     * Returns the cached Item, or null before anything has been stored; it does not read the
     * allocation.
     */
    synchronized public Item get(int index) {
        if (mItemArray == null) return null;
        return mItemArray[index];
    }

    /**
     * Creates the buffer, array and Item as needed, so the first write to an index allocates the
     * cache.
     */
    synchronized public void set_x(int index, float v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].x = v;
        if (copyNow) {
            // The +0 offset places x at the start of the element, matching the field order in
            // createElement.
            mIOBuffer.reset(index * mElement.getBytesSize() + 0);
            mIOBuffer.addF32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addF32(v);
            // Field index 0 selects x within the element at index.
            mAllocation.setFromFieldPacker(index, 0, fp);
        }
    }

    synchronized public void set_y(int index, float v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].y = v;
        if (copyNow) {
            // The +4 offset skips x's 4 bytes; for index 2 the write lands at 2*8+4 = 20.
            mIOBuffer.reset(index * mElement.getBytesSize() + 4);
            mIOBuffer.addF32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addF32(v);
            // Field index 1 selects y, the second field added in createElement.
            mAllocation.setFromFieldPacker(index, 1, fp);
        }
    }

    /**
     * Returns 0 when no cache exists; otherwise it returns the cached value, not the one stored in
     * the allocation.
     */
    synchronized public float get_x(int index) {
        if (mItemArray == null) return 0;
        return mItemArray[index].x;
    }

    synchronized public float get_y(int index) {
        if (mItemArray == null) return 0;
        return mItemArray[index].y;
    }

    /**
     * Repacks every cached item into the shared buffer, then uploads the whole buffer starting at
     * element 0, overwriting the allocation with the Java copies.
     */
    synchronized public void copyAll() {
        for (int ct = 0; ct < mItemArray.length; ct++) {
            copyToArray(mItemArray[ct], ct);
        }
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }

    private static WeakReference<Element> elementCache = new WeakReference<Element>(null);
}
