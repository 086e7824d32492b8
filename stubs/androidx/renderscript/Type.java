/*
 * Stand-in for the androidx.renderscript runtime (not served): an element and the dimensions of an
 * allocation.
 */
package androidx.renderscript;

public class Type {
    private final Element element;
    private final int x, y;

    private Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Z is always 0 here, since this Builder has no setZ, unlike androidx, whose Type keeps a Z
     * dimension.
     */
    public int getZ() {
        return 0;
    }

    /** Number of cells. */
    public int getCount() {
        // Only X and Y count here. Faces and mipmaps never add cells, since both always report
        // false.
        return x * Math.max(y, 1);
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }

    public static class Builder {
        private final Element element;
        private int x, y;

        public Builder(RenderScript rs, Element element) {
            this.element = element;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Type create() {
            return new Type(element, x, y);
        }
    }
}
