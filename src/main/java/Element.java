import javax.microedition.lcdui.Graphics;

/**
 * A one-line text element of a screen, such as a label or a button caption. Nothing is drawn while
 * it has no text buffer.
 */
final class Element {
    TextBuffer text;

    public final void paint(Graphics g) {
        if (text != null) {
            text.paint(g);
        }
    }
}
