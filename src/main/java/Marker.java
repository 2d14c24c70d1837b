import javax.microedition.lcdui.Graphics;

/**
 * A small image pinned at a point, such as the bullet beside a list row. Nothing is drawn while it
 * is hidden or has no image.
 */
final class Marker {
    public boolean visible;
    private Atlas image;
    private int x;
    private int y;

    public final void setImage(Atlas newImage) {
        image = newImage;
    }

    public final void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public final void paint(Graphics g) {
        if (visible && image != null) {
            image.drawAt(g, x, y);
        }
    }
}
