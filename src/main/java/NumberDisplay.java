/*
 * Draws an integer with digit tiles from one glyph strip. The strip is one glyph wide, and its
 * height is split into 10 rows, or 11 after markLarge, one row per digit. setValue and
 * setMinDigits recount the slots, and draw renders them from the rightmost slot leftwards. When
 * prefixed, a prefix glyph from row 10 goes before the digits.
 */
import javax.microedition.lcdui.Graphics;

public final class NumberDisplay {

    public NumberDisplay() {
        minDigits = 0;
        leadingBlanks = 0;
        glyphSheet = null;
        digitCount = 0;
        spacing = 0;
        prefixed = false;
        value = 0;
        visible = true;
    }

    public void draw(Graphics g) {
        if(!visible) {
            return;
        }
        if(glyphSheet != null) {
            int digitWidth = glyphSheet.getWidth();
            int rest = value;
            int digitSlots = digitCount;
            int realDigits = digitCount - leadingBlanks;
            int penX = x;
            if(prefixed) {
                glyphSheet.drawTile(g, digitHeight * 10, digitWidth, digitHeight, penX, y);
                penX += digitWidth;
                digitSlots--;
            }
            // Starts at the rightmost slot, since the loop emits the least significant digit first
            // and steps left by a glyph width plus spacing each time.
            penX += (digitSlots - 1) * (digitWidth + spacing);
            for (int slot = 0; slot < digitSlots; slot++) {
                int digit;
                // Slots past the real digits show zero: value 42 with minDigits 5 recounts to five
                // slots with realDigits 2, and reads 0, 0, 0, 4, 2 from the left.
                if(slot > realDigits) {
                    digit = 0;
                } else {
                    digit = rest % 10;
                    rest /= 10;
                }
                glyphSheet.drawTile(g, digit * digitHeight, digitWidth, digitHeight, penX, y);
                penX -= digitWidth + spacing;
            }

        }
    }

    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public void setX(int newX) {
        if(newX != x) {
            x = newX;
        }
    }

    public void setSource(Atlas sheet) {
        glyphSheet = sheet;
        updateDigitHeight();
    }

    public void markLarge() {
        if(!wide) {
            wide = true;
            updateDigitHeight();
        }
    }

    public void setMinDigits(int newMin) {
        if(minDigits != newMin) {
            minDigits = newMin;
            recount();
        }
    }

    public void setValue(int newValue) {
        if(value != newValue) {
            value = newValue;
            recount();
        }
    }

    public void setY(int newY) {
        if(newY != y) {
            y = newY;
        }
    }

    public int getTotalWidth() {
        return digitCount * glyphSheet.getWidth() + (digitCount - 1) * spacing;
    }


    /**
     * Counts the decimal digits, adds a slot for the prefix glyph, then pads up to minDigits:
     * value 7, prefixed, with minDigits 4 gives 2 slots, raised to 4 with 2 leading blanks.
     */
    void recount() {
        digitCount = 1;
        int n = value;
        while ((n /= 10) > 0)
            digitCount++;
        if(prefixed) {
            digitCount++;
        }
        if(minDigits > digitCount) {
            leadingBlanks = minDigits - digitCount;
            digitCount = minDigits;
        } else {
            leadingBlanks = 0;
        }
    }

    private void updateDigitHeight() {
        if(glyphSheet == null) {
            digitHeight = 0;
        } else {
            digitHeight = glyphSheet.getHeight() / (wide ? 11 : 10);
        }
    }

    int digitHeight;
    private int x;
    int y;
    private int digitCount;
    private int minDigits;
    private int leadingBlanks;
    private Atlas glyphSheet;
    private boolean wide = false;
    int spacing;
    boolean prefixed;
    int value;
    public boolean visible;

}
