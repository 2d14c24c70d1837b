/*
 * Shows wrapped text from a BitmapFont in a box of fixed width, in one of two modes: a scrolling
 * view with animated up and down arrows, or typewriter pages that reveal one char at a time. setup
 * or init runs first, and setText then wraps the chars and sizes the box. Each frame, update
 * advances the animations, the typing and the input, and paint draws the current page. charBudget
 * counts the chars typed so far across the page, with 1600 standing for the whole page; firstLine
 * and visibleLines pick which wrapped lines form the page.
 */
import javax.microedition.lcdui.Graphics;

final class TextBox {

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }


    public final int getVisibleLines() {
        return visibleLines;
    }

    public final void getBounds(Rect rect) {
        rect.set(x, y, width, height);
    }

    public TextBox() {
        lines = null;
        highlightColor = -1;
        suffixNumber = 0;
        topArrow = new Animation();
        bottomArrow = new Animation();
        visibleLines = 0;
        charBudget = 0;
        charTimer = 0;
        scrollOffset = 0;
        visible = true;
    }

    /**
     * The colour filled behind the text when it is painted; -1, the default, fills nothing.
     */
    public final void setHighlightColor(int color) {
        highlightColor = color;
    }

    public final void setX(int mx) {
        x = mx;
        layout();
    }

    public final void setPosition(int mx, int my) {
        x = mx;
        y = my;
        layout();
    }

    /**
     * setText reads the font set here, so this runs before it; it also resets paging and typing
     * and hides both arrows.
     */
    public final void setup(BitmapFont textFont, Atlas upImage, Atlas downImage, boolean center, boolean typewriter) {
        font = textFont;
        active = true;
        visibleLines = 0;
        charBudget = 0;
        charTimer = 0;
        centered = center;
        typewriterMode = typewriter;
        scrollOffset = 0;
        topArrow.init(upImage, 0, 0);
        bottomArrow.init(downImage, 0, 0);
        topArrow.visible = false;
        bottomArrow.visible = false;
    }

    /**
     * setup() plus the marker image that typewriter text shows after its last char once a page is
     * fully typed; setIcon() can swap it for an animated icon later.
     */
    public final void init(BitmapFont textFont, Atlas upImage, Atlas downImage, Atlas markerImage, boolean center, boolean typewriter) {
        setup(textFont, upImage, downImage, center, typewriter);
        setIcon(markerImage, 1, false);
    }

    /**
     * Sets the page marker: frames stacked vertically in image, cycling every 150 ms when
     * animated. A null image removes the marker.
     */
    public final void setIcon(Atlas image, int frames, boolean animated) {
        marker.init(image, frames, animated ? 150 : 0);
    }

    /**
     * setText() that also picks how typewriter text starts: typed in from the first char, or
     * with the whole first page shown at once.
     */
    public final void setText(char[] chars, int maxWidth, int maxHeight, boolean typeIn) {
        setText(chars, maxWidth, maxHeight);
        if(typewriterMode && !typeIn) {
            charBudget = 1600;
        }
    }

    public final void setText(char[] chars, int maxWidth, int maxHeight) {
        // Scroll mode shows every char at once; typewriter mode starts with none.
        charBudget = typewriterMode ? 0 : 1600;
        charTimer = 0;
        firstLine = 0;
        needsLayout = true;
        text = chars;
        lines = font.wrap(String.valueOf(text), maxWidth);
        int fullHeight = Atlas.lineCount(lines) * font.height;
        // When the text is taller than maxHeight, only whole lines that fit are shown.
        if(maxHeight != 0 && fullHeight > maxHeight) {
            // Scroll-mode example: maxHeight 100, an arrow frame of 8 and a line height of 12
            // reserve 12 pixels per arrow, leaving 76, so visibleLines is 77/12 = 6 and height
            // becomes 24 + 72 = 96. Typewriter pages reserve no arrow space.
            int pad = 0;
            if(!typewriterMode) {
                pad = getArrowSpace() << 1;
            }
            int avail = maxHeight - pad;
            visibleLines = (avail + 1) / font.height;
            height = pad + visibleLines * font.height;
        } else {
            visibleLines = Atlas.lineCount(lines);
            height = fullHeight;
        }
        width = maxWidth;
        layout();
    }

    /**
     * In scroll mode with more lines than fit, the top arrow shows unless the page starts at the
     * first line, and the bottom arrow shows unless the last line is on the page. Both are centred
     * horizontally and bob by a sine of scrollOffset scaled by half the arrow frame.
     */
    private void layout() {
        if(needsLayout) {
            int lh = Atlas.sineTableLookup(scrollOffset);
            int moff = Math.abs(0);
        }
        if(!typewriterMode && visibleLines != Atlas.lineCount(lines)) {
            int wave = Atlas.sineTableLookup(scrollOffset);
            int offset = Math.abs(topArrow.frameSize / 2 * wave);
            if(firstLine == 0) {
                topArrow.visible = false;
            } else {
                topArrow.visible = visible;
                topArrow.setOffset(x + (width - topArrow.getWidth()) / 2, y + Atlas.fromFixed(offset));
            }
            if(firstLine + visibleLines >= Atlas.lineCount(lines)) {
                bottomArrow.visible = false;
            } else {
                bottomArrow.visible = visible;
                bottomArrow.setOffset(x + (width - topArrow.getWidth()) / 2, (y + height) - Atlas.fromFixed(offset));
            }
        } else {
            topArrow.visible = false;
            bottomArrow.visible = false;
        }
    }

    public final void paint(Graphics graphics) {
        if(text != null && visible) {
            if(highlightColor != -1) {
                graphics.setColor(highlightColor);
                graphics.fillRect(x, y, width, height);
            }
            int from = firstLine;
            int to = from + visibleLines;
            int actualTo = to <= Atlas.lineCount(lines) ? to : Atlas.lineCount(lines);
            int mx = x;
            // Text starts below the top arrow's reserved space only when scroll arrows can appear,
            // matching the padding that setText added to height.
            int lineY = y + (typewriterMode || visibleLines >= Atlas.lineCount(lines) ? 0 : getArrowSpace());
            int budget = charBudget;
            for (int line = from; line < actualTo; line++) {
                Atlas.copyLine(line, lineBuffer, lines);
                int len;
                // Typewriter lines share the remaining budget in order: with budget 7 and lines of
                // 5 and 4 chars, the first line shows 5, the second 2, and later lines none.
                if(typewriterMode) {
                    int length = Atlas.lineLength(line, lines);
                    len = Math.min(budget, length);
                    budget -= length > budget ? budget : length;
                } else {
                    len = Atlas.lineLength(line, lines);
                }
                int lineX = mx;
                int lineWidth = font.measureChars(lineBuffer, 0, len);
                if(centered) {
                    lineX += (width - lineWidth) / 2;
                }
                font.drawChars(graphics, lineBuffer, 0, len, lineX, lineY, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), Graphics.TOP | Graphics.LEFT);
                // These are set on every line, so after the loop the marker follows the end of the
                // last line drawn, centred on its height.
                markerX = lineX + lineWidth + 1;
                markerY = lineY + (font.height - marker.frameSize) / 2;
                // The suffix number is drawn after every drawn line, not only the last.
                if(suffixNumber > 0 && Atlas.showCounts()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(" (");
                    sb.append(suffixNumber);
                    sb.append(")");
                    font.drawString(graphics, sb.toString(), lineX + lineWidth, lineY);
                }
                lineY += font.height;
            }
            // A fully typed typewriter page shows the marker just after its last char.
            if(typewriterMode && pageTyped()) {
                marker.setOffset(markerX, markerY);
                marker.paint(graphics);
            }
        }

        topArrow.paint(graphics);
        bottomArrow.paint(graphics);
    }

    public final void update(int delta) {
        topArrow.visible = visible;
        bottomArrow.visible = visible;
        if(text == null) {
            // Layout needs text to narrow the arrows, so with none set both stay hidden.
            topArrow.visible = false;
            bottomArrow.visible = false;
            return;
        }
        topArrow.advance(delta);
        bottomArrow.advance(delta);
        marker.advance(delta);
        scrollOffset += Atlas.fromFixed(delta * 200);
        layout();
        // At most one char is added per update: with delta 50 the timer reaches 50, drops to 30
        // after adding a char, and the next update adds just one more, so long frames type slower
        // than one char per 20 ms.
        if(typewriterMode && charBudget < 1600) {
            charTimer += delta;
            if(charTimer > 20) {
                charBudget++;
                charTimer -= 20;
            }
            for (int line = 0; line < visibleLines; line++) {
                Atlas.lineLength(firstLine + line, lines);
            }

        }
        // active gates only the paging and scrolling input; the animations and typing above still
        // run.
        if(!active) {
            return;
        }
        if(typewriterMode) {
            // Key bit 0x1000000, or any pointer target, first completes a partly typed page; a
            // second press turns to the next page and restarts the typing.
            if((Atlas.isPressedKey(0x1000000)) || Atlas.pointerTarget != -1) {
                int total = 0;
                for (int line = 0; line < visibleLines; line++) {
                    total += Atlas.lineLength(firstLine + line, lines);
                }

                if(charBudget < total) {
                    charBudget = 1600;
                } else if(firstLine + visibleLines < Atlas.lineCount(lines)) {
                    firstLine += visibleLines;
                    charBudget = 0;
                }
            }
        } else if(visibleLines < Atlas.lineCount(lines)) {
            // Key bit 128 moves one line further into the text and 256 moves back, clamped so the
            // page never runs past either end.
            int maxFirstLine = Atlas.lineCount(lines) - visibleLines;
            if(Atlas.isPressedKey(128)) {
                firstLine++;
            } else if(Atlas.isPressedKey(256)) {
                firstLine--;
            }
            firstLine = Atlas.clamp(firstLine, 0, maxFirstLine);
        }
    }

    public final void setVisible(boolean value) {
        visible = value;
        // The arrows are shown here only in scroll mode; the next update lets layout hide any that
        // the current first or last line makes unneeded.
        topArrow.visible = value && !typewriterMode;
        bottomArrow.visible = value && !typewriterMode;
    }

    /**
     * Resizes the box to its widest wrapped line. When centred, x moves by half the change so the
     * centre stays put: width 100 narrowed to 60 moves x right by 20.
     */
    public final void fitWidth() {
        int maxW = 0;
        for (int line = 0; line < Atlas.lineCount(lines); line++) {
            int len = Atlas.copyLine(line, measureBuffer, lines);
            int lineWidth;
            if((lineWidth = font.substringWidth(String.valueOf(measureBuffer), 0, len)) > maxW) {
                maxW = lineWidth;
            }
        }
        if(maxW != width) {
            if(centered) {
                setX(x + (width - maxW) / 2);
            }
            width = maxW;
        }
    }

    /**
     * Scroll text counts as done at once; typewriter text counts as done only when the current
     * page is fully typed and it is the last page.
     */
    public final boolean isDone() {
        if(!typewriterMode) {
            return true;
        }
        int total = 0;
        int j = visibleLines;
        for (int k = 0; k < j; k++) {
            total += Atlas.lineLength(firstLine + k, lines);
        }

        if(charBudget >= total) {
            if(firstLine + j >= Atlas.lineCount(lines)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The space kept above and below scroll text for an arrow is one and a half arrow frames, so
     * an 8-pixel frame gives 12 pixels.
     */
    private int getArrowSpace() {
        return (topArrow.frameSize * 3) / 2;
    }

    public final int getTop() {
        return y;
    }

    public final void setSuffixNumber(int n) {
        suffixNumber = n;
    }

    private boolean active;
    private int width;
    private int height;
    private char[] text;
    private boolean centered;
    private boolean typewriterMode;
    /**
     * Chars revealed so far on the current page; 1600 stands for the whole page.
     */
    private int charBudget;
    private int charTimer;
    /**
     * Index of the wrapped line at the top of the current page.
     */
    private int firstLine;
    private Animation topArrow;
    private Animation bottomArrow;
    private int scrollOffset;
    private int visibleLines;
    private boolean needsLayout = true;
    private BitmapFont font;
    public boolean visible;
    private int x;
    private int y;
    private char[][] lines;
    private int highlightColor;
    /**
     * Shared by every TextBox as scratch space, so its contents only hold for the line being drawn
     * or measured.
     */
    private static char[] lineBuffer = new char[256];
    private static char[] measureBuffer = new char[256];
    private int suffixNumber;
    private Animation marker = new Animation();
    private int markerX;
    private int markerY;

    /**
     * True once every char of the lines on the current page is typed.
     */
    private boolean pageTyped() {
        int total = 0;
        for (int k = 0; k < visibleLines && firstLine + k < Atlas.lineCount(lines); k++) {
            total += Atlas.lineLength(firstLine + k, lines);
        }
        return charBudget >= total;
    }

}
