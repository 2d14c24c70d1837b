/**
 * Every field starts at zero or as a new object; no scroll limits apply here.
 */
public final class Viewport {
    public Sprite pointer = new Sprite();
    public int scrollX;
    public int scrollY;
    public Point origin = new Point();
}
