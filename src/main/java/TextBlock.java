/*
 * Lays out a character array as font-wrapped lines in a box and draws a window of visibleLines of
 * them starting at firstLine. setup picks font, arrow images and mode and must run before setText,
 * which wraps with that font. When wrapping is set, update reveals text over time, a key press
 * completes or turns the page, and isAtEnd reports the last page fully shown; otherwise
 * overflowing text scrolls one line per key, with bouncing arrows marking hidden lines above or
 * below.
 */
import javax.microedition.lcdui.Graphics;

final class TextBlock
{
  private boolean configured;
  public boolean visible;
  private int originX;
  private int originY;
  private int width;
  private int height;
  private char[][] lines;
  private char[] text;
  private BitmapFont font;
  private boolean centered;
  /**
   * True for paged, typed-out text; false for scrollable text with arrows.
   */
  private boolean wrapping;
  // characters revealed so far when text is typed out
  private int charBudget;
  /**
   * Time collected towards the next character; going over 20 reveals one.
   */
  private int charTimer;
  private int firstLine;
  private Indicator upperArrow;
  private Indicator lowerArrow;
  /**
   * Advanced by update while text is set; drives the arrows' bounce.
   */
  private int scrollOffset;
  private boolean needsLayout = true;
  private int visibleLines;
  /**
   * Shared by every instance; paint copies one line at a time into it.
   */
  private static char[] wrapBuffer = new char[256];
  private static char[] scratchBuffer = new char[256];
  /**
   * -1 means no background fill.
   */
  private int highlightColor = -1;
  private int suffixCount = 0;
  
  public final int getWidth()
  {
    return this.width;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
  
  public final int getVisibleLines()
  {
    return this.visibleLines;
  }
  
  public final void fillBounds(Rect rect)
  {
    rect.set(this.originX, this.originY, this.width, this.height);
  }
  
  public TextBlock()
  {
    this.upperArrow = new Indicator();
    this.lowerArrow = new Indicator();
    this.visible = true;
  }
  
  public final void setOriginX(int x)
  {
    this.originX = x;
    layoutArrows();
  }
  
  public final void setOrigin(int x, int y)
  {
    this.originX = x;
    this.originY = y;
    layoutArrows();
  }
  
  public final void setup(BitmapFont font, Atlas upImage, Atlas downImage, boolean centered, boolean wrapping)
  {
    this.font = font;
    this.configured = true;
    this.visibleLines = 0;
    this.charTimer = (this.charBudget = 0);
    this.centered = centered;
    this.wrapping = wrapping;
    this.scrollOffset = 0;
    this.upperArrow.setup(upImage, 0, 0);
    this.lowerArrow.setup(downImage, 0, 0);
    this.upperArrow.visible = (this.lowerArrow.visible = false);
  }
  
  public final void setText(char[] chars, int maxWidth, int maxHeight)
  {
    // Non-wrapping text is shown whole at once; 1600 is where update stops counting and what a key
    // press jumps to.
    this.charBudget = (this.wrapping ? 0 : 1600);
    this.charTimer = 0;
    this.firstLine = 0;
    this.needsLayout = true;
    this.text = chars;
    this.lines = this.font.wrapText(String.valueOf(this.text), maxWidth);
    int fullHeight = Atlas.lineCount(this.lines) * this.font.baseline;
    // Example with baseline 12 and maxHeight 50: wrapping text gets (50 + 1) / 12 = 4 lines and
    // height 48; non-wrapping text with arrows 8 high reserves 2 × 12 = 24, leaving (26 + 1) / 12
    // = 2 lines and height 48.
    if ((maxHeight != 0) && (fullHeight > maxHeight))
    {
      int arrowSpace = 0;
      if (!this.wrapping)
      {
        arrowSpace = arrowOffset() << 1;
      }
      int available = maxHeight - arrowSpace;
      this.visibleLines = (++available / this.font.baseline);
      this.height = (arrowSpace + this.visibleLines * this.font.baseline);
    }
    else
    {
      this.visibleLines = Atlas.lineCount(this.lines);
      this.height = fullHeight;
    }
    this.width = maxWidth;
    layoutArrows();
  }
  
  private void layoutArrows()
  {
    if (this.needsLayout)
    {
      Atlas.fixedScale(this.scrollOffset);
      Math.abs(0);
    }
    // Arrows are only used by non-wrapping text that has more lines than fit.
    if ((!this.wrapping) && (this.visibleLines != Atlas.lineCount(this.lines)))
    {
      int wave = Atlas.fixedScale(this.scrollOffset);
      // Half the arrow height times a scale of scrollOffset, taken as a magnitude so both arrows
      // move inward from the box edges.
      int bounce = Math.abs(this.upperArrow.height / 2 * wave);
      // The upper arrow shows only when lines are hidden above, the lower one only when lines
      // remain below.
      if (this.firstLine == 0)
      {
        this.upperArrow.visible = false;
      }
      else
      {
        this.upperArrow.visible = this.visible;
        this.upperArrow.setPosition(this.originX + (this.width - this.upperArrow.getWidth()) / 2, this.originY + Atlas.toPixels(bounce));
      }
      if (this.firstLine + this.visibleLines >= Atlas.lineCount(this.lines))
      {
        this.lowerArrow.visible = false;
        return;
      }
      this.lowerArrow.visible = this.visible;
      this.lowerArrow.setPosition(this.originX + (this.width - this.upperArrow.getWidth()) / 2, this.originY + this.height - Atlas.toPixels(bounce));
      return;
    }
    this.upperArrow.visible = false;
    this.lowerArrow.visible = false;
  }
  
  public final void paint(Graphics g)
  {
    if ((this.text != null) && (this.visible))
    {
      if (this.highlightColor != -1)
      {
        g.setColor(this.highlightColor);
        g.fillRect(this.originX, this.originY, this.width, this.height);
      }
      // Text starts below the upper arrow's space when arrows are in use, matching the space
      // setText reserved.
      int y = this.originY + ((!this.wrapping) && (this.visibleLines < Atlas.lineCount(this.lines)) ? arrowOffset() : 0);
      int budget = this.charBudget;
      int end = Math.min(this.firstLine + this.visibleLines, Atlas.lineCount(this.lines));
      for (int line = this.firstLine; line < end; line++)
      {
        Atlas.copyLine(line, wrapBuffer, this.lines);
        int count;
        if (!this.wrapping)
        {
          count = Atlas.lineLength(line, this.lines);
        }
        else
        {
          // The budget is spent across lines in order. Example: a budget of 7 over lines of 5 and
          // 4 characters draws 5 and then 2.
          int length = Atlas.lineLength(line, this.lines);
          count = Math.min(budget, length);
          budget -= (length > budget ? budget : length);
        }
        int x = this.originX;
        int lineWidth = this.font.measureChars(wrapBuffer, 0, count);
        if (this.centered)
        {
          x += (this.width - lineWidth) / 2;
        }
        this.font.drawChars(g, wrapBuffer, 0, count, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
        if ((this.suffixCount > 0) && (Atlas.showCounts))
        {
          this.font.drawString(g, new StringBuffer().append(" (").append(this.suffixCount).append(")").toString(), x + lineWidth, y);
        }
        y += this.font.baseline;
      }
    }
    // Arrows are drawn even with no text; their own visible flags decide.
    this.upperArrow.paint(g);
    this.lowerArrow.paint(g);
  }
  
  public final void update(int delta)
  {
    // Both shown here and then narrowed by layoutArrows below.
    this.upperArrow.visible = this.visible;
    this.lowerArrow.visible = this.visible;
    if (this.text != null)
    {
      this.upperArrow.update(delta);
      this.lowerArrow.update(delta);
      this.scrollOffset += Atlas.toPixels(delta * 200);
      layoutArrows();
      if ((this.wrapping) && (this.charBudget < 1600))
      {
        this.charTimer += delta;
        // At most one character is revealed per call, however large delta is.
        if (this.charTimer > 20)
        {
          this.charBudget += 1;
          this.charTimer -= 20;
        }
        for (int line = 0; line < this.visibleLines; line++)
        {
          Atlas.lineLength(this.firstLine + line, this.lines);
        }
      }
      if (this.configured)
      {
        if (this.wrapping)
        {
          // A key press or pending input first completes the current page; once it is complete, it
          // moves to the next page and restarts typing, or does nothing on the last page.
          if ((Atlas.isPressed(16777216)) || (Atlas.pendingInput != -1))
          {
            int total = 0;
            for (int line = 0; line < this.visibleLines; line++)
            {
              total += Atlas.lineLength(this.firstLine + line, this.lines);
            }
            if (this.charBudget < total)
            {
              this.charBudget = 1600;
              return;
            }
            if (this.firstLine + this.visibleLines < Atlas.lineCount(this.lines))
            {
              this.firstLine += this.visibleLines;
              this.charBudget = 0;
            }
            return;
          }
        }
        else if (this.visibleLines < Atlas.lineCount(this.lines))
        {
          // Keys scroll one line at a time, clamped so the window never passes the last line.
          int maxFirstLine = Atlas.lineCount(this.lines) - this.visibleLines;
          if (Atlas.isPressed(128))
          {
            this.firstLine += 1;
          }
          else if (Atlas.isPressed(256))
          {
            this.firstLine -= 1;
          }
          this.firstLine = Atlas.clamp(this.firstLine, 0, maxFirstLine);
        }
      }
    }
    else
    {
      // Layout needs text to narrow the arrows, so with none set both stay hidden.
      this.upperArrow.visible = false;
      this.lowerArrow.visible = false;
    }
  }
  
  public final void setVisible(boolean visible)
  {
    this.visible = visible;
    // Arrows follow visibility only in non-wrapping mode.
    this.upperArrow.visible = (visible & !this.wrapping);
    this.lowerArrow.visible = (visible & !this.wrapping);
  }
  
  public final void recalcWidth()
  {
    int widest = 0;
    for (int line = 0; line < Atlas.lineCount(this.lines); line++)
    {
      int count = Atlas.copyLine(line, scratchBuffer, this.lines);
      int lineWidth;
      if ((lineWidth = this.font.measureSubstring(String.valueOf(scratchBuffer), 0, count)) > widest)
      {
        widest = lineWidth;
      }
    }
    // When centred, the origin moves by half the width change to keep the centre fixed. Example:
    // width 100 narrowing to 80 moves the origin 10 to the right.
    if (widest != this.width)
    {
      if (this.centered)
      {
        setOriginX(this.originX + (this.width - widest) / 2);
      }
      this.width = widest;
    }
  }
  
  public final boolean isAtEnd()
  {
    // Non-wrapping text counts as finished at once; paged text only when the last page is fully
    // typed.
    if (!this.wrapping)
    {
      return true;
    }
    int total = 0;
    int count = this.visibleLines;
    for (int line = 0; line < count; line++)
    {
      total += Atlas.lineLength(this.firstLine + line, this.lines);
    }
    if ((this.charBudget >= total) && (this.firstLine + count >= Atlas.lineCount(this.lines)))
    {
      return true;
    }
    return false;
  }
  
  private int arrowOffset()
  {
    // One and a half arrow heights, the space kept above or below the text for an arrow.
    return this.upperArrow.height * 3 / 2;
  }
  
  public final int getOriginY()
  {
    return this.originY;
  }
  
  public final void setSuffixCount(int count)
  {
    this.suffixCount = count;
  }
}
