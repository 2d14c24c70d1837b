/*
 * Holds up to 256 characters in a reusable array and draws or measures them with a BitmapFont at a
 * stored position. Text comes either from a key looked up through Atlas.getString, or from a char
 * array. Keys are cached, so repeated setKey calls with the same key copy nothing. truncateToWidth
 * can shorten the text with an ellipsis and also caps later limitLength calls.
 */
import javax.microedition.lcdui.Graphics;

final class TextBuffer
{
    public static final char[] ellipsis;
    private static final char[] blank;
    private char[] chars;
    public BitmapFont font;
    private int length;
    /**
     * Set by truncateToWidth; while it is positive, limitLength cannot exceed it.
     */
    private int maxLength;
    /**
     * Key of the text currently copied in. -1 means the text did not come from setKey, so the next
     * setKey always copies.
     */
    private int cachedKey;
    public boolean visible;
    private int x;
    private int y;
    
    public TextBuffer(final BitmapFont font) {
        this.chars = new char[256];
        this.font = font;
        this.reset();
    }
    
    public final void reset() {
        // Only the first nine chars are blanked; later chars keep old contents, which length
        // hides.
        System.arraycopy(TextBuffer.blank, 0, this.chars, 0, TextBuffer.blank.length);
        // A length of -1 means no text; layoutInto treats it as empty.
        this.length = -1;
        this.maxLength = -1;
        this.cachedKey = -1;
        this.visible = true;
    }
    
    public final void paint(final Graphics graphics) {
        if (this.visible) {
            this.font.drawChars(graphics, this.chars, 0, this.length, this.x, this.y, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public final void layoutInto(final Rect rect) {
        if (this.length > 0) {
            rect.width = this.font.measureChars(this.chars, 0, this.length);
            rect.height = this.font.height;
            rect.x = this.x;
            rect.y = this.y;
        }
        else {
            rect.clear();
        }
    }
    
    public final void setKey(final int cachedKey) {
        if (cachedKey != this.cachedKey) {
            final char[] charArray = Atlas.getString(cachedKey).toCharArray();
            this.length = charArray.length;
            this.cachedKey = cachedKey;
            System.arraycopy(charArray, 0, this.chars, 0, charArray.length);
        }
    }
    
    public final void setText(final char[] array) {
        if (array != null) {
            // Clearing the key makes a later setKey copy its string even if the key matches the
            // earlier one.
            this.cachedKey = -1;
            this.length = array.length;
            System.arraycopy(array, 0, this.chars, 0, this.length);
        }
        else {
            // Null empties the text but keeps cachedKey, so setKey with that same key afterwards
            // copies nothing and the length stays 0.
            this.length = 0;
        }
    }
    
    public final void limitLength(final int n) {
        int limit = Math.min(n, this.chars.length);
        // For example, n 300 with maxLength 20 gives 256 and then 20; with maxLength -1, only the
        // array size applies.
        if (this.maxLength > 0 & limit > this.maxLength) {
            limit = this.maxLength;
        }
        this.length = limit;
    }
    
    final int getLength() {
        return this.length;
    }
    
    public final char[] getChars() {
        return this.chars;
    }
    
    /** A copy of just the shown chars, so it can be passed to another buffer's setText. */
    public final char[] getText() {
        // Math.max turns the -1 length left by reset into an empty array.
        final char[] text = new char[Math.max(this.length, 0)];
        System.arraycopy(this.chars, 0, text, 0, text.length);
        return text;
    }


    public final int getWidth() {
        return this.font.measureChars(this.chars, 0, this.length);
    }
    
    public final int getHeight() {
        return this.font.height;
    }
    
    public final void truncateToWidth(final int maxWidth, final boolean b) {
        final int ellipsisWidth = this.font.textWidth(TextBuffer.ellipsis);
        int fitting = 0;
        // Keeps the longest prefix that fits with room left for the ellipsis; for example,
        // maxWidth 50 and an ellipsis 9 wide keep chars while the prefix is at most 41 wide.
        for (int i = 0; i < this.length && this.font.measureChars(this.chars, 0, i + 1) <= maxWidth - ellipsisWidth; i++) {
            fitting = i + 1;
        }
        // Text that already fits is left unchanged, but maxLength is still set to its length.
        if (fitting < this.length) {
            this.length = fitting;
            System.arraycopy(TextBuffer.ellipsis, 0, this.chars, this.length, TextBuffer.ellipsis.length);
            this.length += TextBuffer.ellipsis.length;
        }
        this.maxLength = this.length;
    }
    
    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final int getY() {
        return this.y;
    }
    
    public final void setX(final int n) {
        if (n != this.x) {
            this.x = n;
        }
    }
    
    public final void setY(final int n) {
        if (n != this.y) {
            this.y = n;
        }
    }
    
    static {
        ellipsis = new char[] { '.', '.', '.' };
        blank = new char[] { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
    }
}
