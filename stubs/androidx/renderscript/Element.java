/*
 * Stand-in for the androidx.renderscript runtime (not served): an element carries its layout and
 * its size in bytes, so the bindings' checks and offsets work.
 */
package androidx.renderscript;

import java.util.ArrayList;
import java.util.List;

public class Element {
    private final String layout;
    private final List<Element> fields;
    private final int bytesSize;

    private Element(String layout, List<Element> fields, int bytesSize) {
        this.layout = layout;
        this.fields = fields;
        this.bytesSize = bytesSize;
    }

    public static Element F32(RenderScript rs) {
        return new Element("F32", new ArrayList<Element>(), 4);
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32", new ArrayList<Element>(), 4);
    }

    public int getBytesSize() {
        return bytesSize;
    }

    /** Same layout: the same basic type, or structs of the same field types in the same order. */
    public boolean isCompatible(Element e) {
        return e != null && layout.equals(e.layout);
    }

    /** Byte offset of a struct field inside one cell. */
    int getOffset(int field) {
        int offset = 0;
        for (int i = 0; i < field; i++) offset += fields.get(i).bytesSize;
        return offset;
    }

    public static class Builder {
        private final List<Element> fields = new ArrayList<>();

        public Builder(RenderScript rs) {
        }

        /**
         * The name is dropped here; the real Builder keeps it for getSubElementName.
         */
        public Builder add(Element element, String name) {
            fields.add(element);
            return this;
        }

        public Element create() {
            StringBuilder layout = new StringBuilder("{");
            int size = 0;
            for (Element e : fields) {
                layout.append(e.layout).append(';');
                size += e.bytesSize;
            }
            return new Element(layout.append('}').toString(), new ArrayList<>(fields), size);
        }
    }
}
