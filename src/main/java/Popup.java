import javax.microedition.lcdui.Graphics;

/**
 * A box that pops up over a screen: a tiled frame around a filled inside. Callers test visible
 * before painting it.
 */
final class Popup {
    public boolean visible;
    final Frame frame = new Frame();
    int color;

    public final void paint(Graphics g) {
        if (frame.width > 0 && frame.height > 0) {
            g.setColor(color);
            g.fillRect(frame.x, frame.y, frame.width, frame.height);
        }
        frame.paint(g);
    }
}
