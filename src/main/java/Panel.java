import javax.microedition.lcdui.Graphics;

/**
 * A solid colour rectangle behind or in front of a screen's other parts. A zero width or height
 * draws nothing.
 */
final class Panel {
    public boolean visible = true;
    int x;
    int y;
    int width;
    int height;
    int color;

    public final void paint(Graphics g) {
        if (visible && width > 0 && height > 0) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }
}
