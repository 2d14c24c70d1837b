import javax.microedition.lcdui.Graphics;

/**
 * A block of wrapped, possibly scrolling text. Nothing is drawn while it has no text box.
 */
final class Pane {
    TextBox box;

    public final void paint(Graphics g) {
        if (box != null) {
            box.paint(g);
        }
    }
}
