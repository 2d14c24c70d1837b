import javax.microedition.lcdui.Graphics;

/**
 * A title strip image drawn with its top-left corner at x, y. Nothing is drawn without an image.
 */
final class Banner {
    Atlas image;
    int x;
    int y;

    public final void paint(Graphics g) {
        if (image != null) {
            image.drawAt(g, x, y);
        }
    }
}
