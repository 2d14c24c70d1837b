import javax.microedition.lcdui.Graphics;

/**
 * The tiled border box behind the in-game HUD; it draws nothing until its frame has an image.
 */
final class Backdrop {
    final Frame frame = new Frame();

    public final void paint(Graphics g) {
        frame.paint(g);
    }
}
