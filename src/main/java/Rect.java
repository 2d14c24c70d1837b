/**
 * Axis-aligned integer rectangle stored as a top-left corner plus a size, with helpers for
 * copying, centring, growing and moving it.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void copyFrom(Rect r) {
        this.x = r.x;
        this.y = r.y;
        this.width = r.width;
        this.height = r.height;
    }

    public final void clear() {
        this.x = this.y = this.width = this.height = 0;
    }

    /**
     * Integer division drops the odd pixel: x 5 with width 7 gives a centre of 8.
     */
    public final int centerX() {
        return this.x + this.width / 2;
    }

    public final int centerY() {
        return this.y + this.height / 2;
    }

    /**
     * Moves every edge outwards by amount: amount 3 on x 10, width 20 gives x 7, width 26. A
     * negative amount shrinks the rectangle.
     */
    public final void inflate(int amount) {
        this.x -= amount;
        this.y -= amount;
        this.width += amount << 1;
        this.height += amount << 1;
    }

    public final void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final int right() {
        return this.x + this.width;
    }

    public final int bottom() {
        return this.y + this.height;
    }


}
