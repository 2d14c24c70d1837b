import javax.microedition.lcdui.Graphics;

/**
 * Draws an integer with tiles from a digit sheet, padded on the left to a minimum digit count.
 */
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
            int dw = glyphSheet.getWidth();
            int rest = value;
            int k = digitCount;
            int total = digitCount - leadingBlanks;
            int pw = x;
            if(prefixed) {
                // The prefix glyph sits at tile 10, right after the digits 0-9.
                glyphSheet.drawTile(g, glyphWidth * 10, dw, glyphWidth, pw, y);
                pw += dw;
                k--;
            }
            // Digits are drawn right to left, starting at the rightmost slot.
            pw += (k - 1) * (dw + spacing);
            for (int m = 0; m < k; m++) {
                int digit;
                // Slots beyond the real digits show 0 as padding.
                if(m > total) {
                    digit = 0;
                } else {
                    digit = rest % 10;
                    rest /= 10;
                }
                glyphSheet.drawTile(g, digit * glyphWidth, dw, glyphWidth, pw, y);
                pw -= dw + spacing;
            }

        }
    }

    public void setPosition(int mx, int my) {
        x = mx;
        y = my;
    }

    public void setX(int mx) {
        if(mx != x) {
            x = mx;
        }
    }

    public void setSource(Atlas sheet) {
        glyphSheet = sheet;
        updateGlyphWidth();
    }

    public void markLarge() {
        if(!wide) {
            wide = true;
            updateGlyphWidth();
        }
    }

    public void setMinDigits(int mi) {
        if(minDigits != mi) {
            minDigits = mi;
            recount();
        }
    }

    public void setValue(int mv) {
        if(value != mv) {
            value = mv;
            recount();
        }
    }

    public void setY(int my) {
        if(my != y) {
            y = my;
        }
    }

    public int getTotalWidth() {
        // A sheet must be set before this is called.
        return digitCount * glyphSheet.getWidth() + (digitCount - 1) * spacing;
    }

    public int getWidth() {
        return getTotalWidth();
    }

    public void setOffset(int mx, int my) {
        setPosition(mx, my);
    }

    public void setOffsetX(int mx) {
        setX(mx);
    }

    public void setOffsetY(int my) {
        setY(my);
    }

    void updateDigitCount() {
        recount();
    }

    /**
     * Call after value, minDigits or prefixed change; 42 with minDigits 5 gives 5 slots and 3
     * blanks.
     */
    void recount() {
        digitCount = 1;
        int n = value;
        // Negative values count as one digit.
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

    private void updateGlyphWidth() {
        if(glyphSheet == null) {
            glyphWidth = 0;
        } else {
            // A wide sheet holds 11 glyphs, the 10 digits plus the prefix.
            glyphWidth = glyphSheet.getHeight() / (wide ? 11 : 10);
        }
    }

    int glyphWidth;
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
