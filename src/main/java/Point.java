/**
 * Mutable pair of integer coordinates, set together or reset to zero.
 */
public final class Point {
    public int x;
    public int y;

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void clear() {
        this.x = this.y = 0;
    }
}
