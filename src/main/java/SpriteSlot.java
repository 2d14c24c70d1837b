/**
 * A sprite together with its grid column and row (bytes, so -128..127) and a bounds point.
 */
final class SpriteSlot
{
    byte column;
    byte row;
    Sprite sprite = new Sprite();
    Point bounds = new Point();
}
