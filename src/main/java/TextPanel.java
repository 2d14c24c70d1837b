/**
 * Where a full-screen message is laid out: the text area inside the screen margins and the text
 * last set on it (null while the panel is empty).
 */
final class TextPanel {
    final Rect area = new Rect();
    String text;
}
