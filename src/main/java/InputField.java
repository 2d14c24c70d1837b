/*
 * Holds one line of text in a fixed 256-character buffer and draws it with a bitmap font at its
 * origin, optionally followed by a bracketed count. Text comes in as a char array or as a string
 * id; fitToWidth can cut it short with an ellipsis, and setMaxLength then trims the length no
 * further than that cut.
 */
import javax.microedition.lcdui.Graphics;

final class InputField
{
  protected int originX;
  protected int originY;
  public boolean visible;
  public BitmapFont font;
  public char[] buffer;
  public int length;
  private int maxLength;
  private int cachedId;
  private int extraCount;
  /**
   * Nine spaces copied into the buffer by reset.
   */
  private static final char[] blankChars = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
  public static final char[] ellipsis = { 8230 };
  
  public InputField(BitmapFont font)
  {
    this.buffer = new char[256];
    this.extraCount = 0;
    this.font = font;
    reset();
  }
  
  public final void reset()
  {
    System.arraycopy(blankChars, 0, this.buffer, 0, blankChars.length);
    // All three become -1; a cachedId of -1 makes the next setStringById load its string.
    this.length = (this.maxLength = this.cachedId = -1);
    this.visible = true;
  }
  
  public final void paint(Graphics g)
  {
    if (!this.visible) {
      return;
    }
    this.font.drawChars(g, this.buffer, 0, this.length, this.originX, this.originY, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
    // The count is drawn as " (n)" just right of the text, only when it is positive and
    // Atlas.showCounts is set.
    if ((this.extraCount > 0) && (Atlas.showCounts))
    {
      this.font.drawString(g, new StringBuffer().append(" (").append(this.extraCount).append(")").toString(), this.originX + getTextWidth(), this.originY);
    }
  }
  
  public final void fillLayout(Rect rect)
  {
    // An empty field reports cleared bounds.
    if (this.length > 0)
    {
      rect.width = this.font.measureChars(this.buffer, 0, this.length);
      rect.height = this.font.baseline;
      rect.x = this.originX;
      rect.y = this.originY;
      return;
    }
    rect.clear();
  }
  
  /**
   * A null array empties the field and clears the cached id, so the same id can be set again.
   */
  public final void setChars(char[] chars)
  {
    if (chars != null)
    {
      this.cachedId = -1;
      this.length = chars.length;
      System.arraycopy(chars, 0, this.buffer, 0, this.length);
      return;
    }
    this.cachedId = -1;
    this.length = 0;
  }
  
  public final void setStringById(int id)
  {
    // The same id loads nothing again, so any length change made by fitToWidth or setMaxLength is
    // kept.
    if (id != this.cachedId)
    {
      char[] chars = Atlas.getString(id).toCharArray();
      this.length = chars.length;
      this.cachedId = id;
      System.arraycopy(chars, 0, this.buffer, 0, chars.length);
    }
  }
  
  public final void fitToWidth(int maxWidth, boolean unused)
  {
    int ellipsisWidth = this.font.measureCharArray(ellipsis);
    int fit = 0;
    // Finds the longest prefix that still fits with the ellipsis appended. Example: ten characters
    // of 6 pixels, an ellipsis of 6 and maxWidth 40 allow 34 pixels, so five characters fit and
    // the length becomes 6.
    for (int n = 0; (n < this.length) && (this.font.measureChars(this.buffer, 0, n + 1) <= maxWidth - ellipsisWidth); n++)
    {
      fit = n + 1;
    }
    if (fit < this.length)
    {
      this.length = fit;
      System.arraycopy(ellipsis, 0, this.buffer, this.length, ellipsis.length);
      this.length += ellipsis.length;
    }
    // Recorded even when no cut was needed, so setMaxLength never goes past the fitted length.
    this.maxLength = this.length;
  }
  
  public final void setPosition(int x, int y)
  {
    this.originX = x;
    this.originY = y;
  }
  
  public final int getOriginX()
  {
    return this.originX;
  }
  
  public final int getOriginY()
  {
    return this.originY;
  }
  
  public final void setOriginX(int x)
  {
    if (x != this.originX)
    {
      this.originX = x;
    }
  }
  
  public final void setOriginY(int y)
  {
    if (y != this.originY)
    {
      this.originY = y;
    }
  }
  
  public final void setMaxLength(int count)
  {
    int newLength = Math.min(count, this.buffer.length);
    // Capped at the buffer size and, when a fitted length exists, at that length. Example:
    // maxLength 6 and count 10 give 6.
    if (((this.maxLength > 0 ? 1 : 0) & (newLength > this.maxLength ? 1 : 0)) != 0)
    {
      newLength = this.maxLength;
    }
    this.length = newLength;
  }
  
  final int getLength()
  {
    return this.length;
  }
  
  public final char[] getBuffer()
  {
    return this.buffer;
  }
  
  public final int getTextWidth()
  {
    return this.font.measureChars(this.buffer, 0, this.length);
  }
  
  public final int getLineHeight()
  {
    return this.font.baseline;
  }
  
  public final void setExtraCount(int count)
  {
    this.extraCount = count;
  }
}
