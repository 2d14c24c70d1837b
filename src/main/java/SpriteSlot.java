/**
 * A sprite together with its grid column and row (bytes, so -128..127) and the card's offset.
 */
final class SpriteSlot
{
    byte column;
    byte row;
    Sprite sprite = new Sprite();
    Point cardOffset = new Point();
}
