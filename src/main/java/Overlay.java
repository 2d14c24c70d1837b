import javax.microedition.lcdui.Graphics;

/**
 * An image laid over the screen edge, drawn with a sprite transform so that one image serves the
 * left side plain and the right side mirrored. Hidden until shown.
 */
final class Overlay {
    public boolean visible;
    private Atlas image;
    private int transform;
    private int x;
    private int y;

    public final void setImage(Atlas newImage, int newTransform) {
        image = newImage;
        transform = newTransform;
    }

    public final void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public final void paint(Graphics g) {
        if (visible && image != null) {
            image.drawTransformed(g, x, y, transform);
        }
    }
}
