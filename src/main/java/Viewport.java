/**
 * Holds a slot's sprite, two integer slot settings and an attach point.
 */
public final class Viewport {
    public Sprite slotSprite = new Sprite();
    public int slotArchetype;
    public int slotTransform;
    public Point attachPoint = new Point();
}
