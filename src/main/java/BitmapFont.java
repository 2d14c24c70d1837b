import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
                                                              
  int color, baseline;

  /** Line height in pixels: the metrics header byte before the baseline, or the system font's height. */
  int height;
  
  Font font;
  
  private int spacing, glyphCount;
  private int[] glyphChars, glyphIndexes;
  private byte[] glyphWidth, glyphHeight, glyphBearingX, glyphBearingY, 
                 glyphAdvance, extraFlags, extraWidths;
  private Atlas glyphs;
  private short[] glyphLeft, glyphTop;

  public final void load(int imageId, int metricsId){
    DataInputStream in = null;
    try {
      font = null;
      glyphs = new Atlas(Atlas.loadResource(imageId));

      int i, sheetCount, extraCount, ii, ei, ni;

      in = new DataInputStream(Atlas.openStream(metricsId));

      in.readUnsignedByte();
      in.readUnsignedByte();
      in.readUnsignedByte();
      in.readUnsignedByte();
      height = in.readUnsignedByte();
      baseline = in.readUnsignedByte();
      spacing = in.readByte();
      in.readByte();
      sheetCount = in.readUnsignedShort();
      extraCount = in.readUnsignedShort();
      glyphCount = sheetCount + extraCount;

      glyphChars = new int[glyphCount];
      glyphIndexes = new int[glyphCount];
      glyphLeft = new short[sheetCount]; 
      glyphTop = new short[sheetCount]; 
      glyphWidth = new byte[sheetCount];
      glyphHeight = new byte[sheetCount];
      glyphBearingX = new byte[sheetCount];
      glyphBearingY = new byte[sheetCount];
      
      glyphAdvance = new byte[sheetCount];
      extraFlags = new byte[extraCount];
      extraWidths = new byte[extraCount];

      char[] sheetChars, extraChars;

      sheetChars = in.readUTF().toCharArray();

      for (i = 0; i < sheetCount; i++) { // read rects
          glyphLeft[i] = in.readShort();
          glyphTop[i] = in.readShort();
          glyphWidth[i] = in.readByte();
          glyphHeight[i] = in.readByte();
          glyphBearingX[i] = in.readByte();
          glyphBearingY[i] = in.readByte();
          glyphAdvance[i] = in.readByte();
          in.readByte();
      }

      extraChars = in.readUTF().toCharArray();

      for (i = 0; i < extraCount; i++) {
          extraFlags[i] = in.readByte();
          extraWidths[i] = in.readByte();
      }

      for (ii = 0, ei = 0, ni = 0; ni < glyphCount;) { // interleave sheetChars and extraChars
          if (ei != extraCount && (ii >= sheetCount || sheetChars[ii] >= extraChars[ei])) {
              glyphIndexes[ni] = -ei - 1;
              glyphChars[ni++] = extraChars[ei++];
          } else {
              glyphIndexes[ni] = ii + 1;
              glyphChars[ni++] = sheetChars[ii++];
          }
        } // for
    } catch(IOException ioe) {
    } finally {
      try {
        in.close();
      } catch(Throwable t) {
          t.printStackTrace();
      }
    }
  }

  private int findGlyph(char c) {
      int index;

      // do binary search
      if ((index = Atlas.binarySearch(glyphChars, c, -1,
        glyphCount - 1)) >= 0) {
        return glyphIndexes[index];
      }

      // not found
      return 0;
  }
  
  public final int stringWidth(String str){ 
    return substringWidth(str, 0, str.length());
  }
  
  public final int substringWidth(String str, int start, int len){ 
    if (font != null) return font.substringWidth(str, start, len);
    int width = 0;
    if (str != null) {
        int end = start + len;
        for (; start < end; start++) { // get total string width
            width += charWidth(str.charAt(start));
        }
    }
    return width;
  }
  
  public final int charWidth(char ch) {
    if (font != null) return font.charWidth(ch);
    if (ch == '\u0001') return 0; // no width
    if (ch == '\u0002') return 1; // 1 px width
    
    int glyphIndex, width = 0;
    if ((glyphIndex = findGlyph(ch)) > 0) {
        width = glyphAdvance[glyphIndex - 1] + spacing;
    } else if (glyphIndex < 0) {
        width = extraWidths[-glyphIndex - 1];
    }

    return width;
  }
  
  public final int measureChars(char[] buf, int start, int len){
    int width = 0, end = start + len;
    for (; start < end; start++) { // get total string width
        width += charWidth(buf[start]);
    }
    return width;
  }

  public final int textWidth(char[] buffer){
    return measureChars(buffer, 0, buffer.length);
  }


  // ************ public string drawing methods ************
  
  public final void drawString(Graphics g, String str, int x, int y){
    drawChars(g, str.toCharArray(),
      0, str.length(), x, y, g.getClipX(), g.getClipY(),
      g.getClipWidth(), g.getClipHeight(), 
      Graphics.LEFT | Graphics.TOP);
  }
  
  public final void drawStringAligned(Graphics g, String str, int x, int y, int align){
    drawChars(g, str.toCharArray(),
        0, str.length(), x, y, g.getClipX(), g.getClipY(),
        g.getClipWidth(), g.getClipHeight(), align);
  }
  
  public final void drawChars(Graphics g, char[] buf, int x, int y, int align){
    drawChars(g, buf, 0, buf.length, x, y, g.getClipX(), g.getClipY(),
      g.getClipWidth(), g.getClipHeight(), align);
  }
  
  public final void drawChars(Graphics g, char[] buf, int bufOfs, int bufLen, 
    int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int align){    
    try {
      if (font != null) {
        g.setFont(font);
        g.setColor(color);
        g.drawChars(buf, bufOfs, bufLen, x, y, align);
        return;
      }

            if ((align & Graphics.HCENTER) != 0) {
          x -= measureChars(buf, bufOfs, bufLen) / 2; // (x - (strWid/2))
        }
      if ((align & Graphics.RIGHT) != 0) {
            x -= measureChars(buf, bufOfs, bufLen);
        }
      if ((align & Graphics.BOTTOM) != 0) {
            y -= baseline;
        }
      int i, glyphIndex, glyphDrawX, glyphDrawY, glyphDrawW, glyphDrawH, glyphRight, glyphBottom, bufEnd;   
            
      for (i = bufOfs, bufEnd = bufOfs + bufLen ; i < bufEnd; i++) {
        if (buf[i] == '\u0001') continue; // skip

        if (buf[i] == '\u0002') { // 1 px space
            x++;
            continue;
        }
        
        if ((glyphIndex = findGlyph(buf[i])) > 0) {
          glyphIndex--;
          // move and clip 
          glyphDrawW = glyphWidth[glyphIndex];
          glyphDrawH = glyphHeight[glyphIndex];
          int bearingX = glyphBearingX[glyphIndex];
                    int bearingY = glyphBearingY[glyphIndex];
          int adv=glyphAdvance[glyphIndex];
          int wd = adv + spacing;
          glyphDrawX = x + bearingX;
          glyphDrawY = y + bearingY;
          
          int glyphLeft = Math.max(glyphDrawX, clipX);
          int glyphTop = Math.max(glyphDrawY, clipY);
  
          glyphRight = clipWidth  < 0 ? glyphDrawW + glyphDrawX  : Math.min(glyphDrawW + glyphDrawX,  clipX + clipWidth);
          glyphBottom = clipHeight < 0 ? glyphDrawH + glyphDrawY : Math.min(glyphDrawH + glyphDrawY, clipY + clipHeight);
          
          glyphDrawW = glyphRight - glyphLeft;
          glyphDrawH = glyphBottom - glyphTop;
          if (glyphDrawW > 0 && glyphDrawH > 0) {
            g.setClip(glyphLeft, glyphTop, glyphDrawW, glyphDrawH);
            glyphs.drawAt(g, x + bearingX -
                this.glyphLeft[glyphIndex], y + bearingY -
                    this.glyphTop[glyphIndex]);
          }
          x += wd;
        } else if (glyphIndex < 0) { // extra . spacing
            x += extraWidths[-glyphIndex - 1];
        }
        
      } // for
      g.setClip(clipX, clipY, clipWidth, clipHeight);
    } catch (NullPointerException e){
    }
  }


  /**
   * Wraps a string to fit in the given width.
   * It only breaks the lines and does not draw anything.
   * @param str String
   * @param max int
   * @return the characters, then the line offsets, line lengths and line widths
   */


  public final char[][] wrap(String str, int max) {
    int width = 0, breakPos = 0, lineStart = 0;
    final int len = str.length();
    final StringBuffer strOffsets = new StringBuffer(200),
      strSizes = new StringBuffer(200),
      strWidths = new StringBuffer(200);
    final char[] strChars = str.toCharArray();

    int i;

    for (i = 0; i < len; i++) { // for each character in string

        char c;
        switch (c = strChars[i]) { // go through each char of the string

            case '\n':
                strOffsets.append((char) lineStart);
                strSizes.append((char) (i - lineStart));
                strWidths.append((char) width);
                width = 0;
                lineStart = breakPos = i + 1;
                continue;

            case '\u000b': // vertical tab
            case '\f': // form feed

                if (width == 0) { // do not allow formfeed or vtab if no char before them
                    continue;
                } // else fall through to case ' '

            case ' ':
                breakPos = i;    // possible break position
        } // switch

        int widthBefore = width;
        width += charWidth(c);

        if (width >= max) {

            strOffsets.append((char) lineStart);
            strWidths.append((char) widthBefore);
            if (lineStart == breakPos) {
                strSizes.append((char) (i - lineStart));
                breakPos = i;
                width = charWidth(c);
            } else {
                strSizes.append((char) (breakPos - lineStart));

                // ignore space before start of line
                if (strChars[breakPos] == ' ') breakPos++;

                width = measureChars(strChars, breakPos, (i + 1 - breakPos));
            }
            lineStart = breakPos;

        }
    } // for

    if (len - lineStart > 0) {
        strOffsets.append((char) lineStart);
        strSizes.append((char) (len - lineStart));
        strWidths.append((char) measureChars(strChars, lineStart, len - lineStart));

    }

    return new char[][]{
          strChars,//txt

          strOffsets.toString().toCharArray(),//txtOfsets

          strSizes.toString().toCharArray(), //txtsiz

          strWidths.toString().toCharArray() //txtwidths

    };

  }
}
