import javax.microedition.lcdui.Graphics;

/**
 * A sprite layer drawn under or over the HUD. Nothing is drawn while it has no sprite.
 */
final class Layer {
    Sprite sprite;

    public final void paint(Graphics g) {
        if (sprite != null) {
            sprite.draw(g);
        }
    }
}
