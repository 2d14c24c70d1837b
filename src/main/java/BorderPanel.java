/*
 * Paints a framed panel from one Atlas: four corner tiles, top, bottom, left and right edges
 * repeated along the sides, and a solid blue fill inside. The source offsets passed to drawTile
 * are multiples of the tile size: 0 to 3 for the corners, 4 for the top, 7 for the bottom, 5 for
 * the left and 6 for the right. The setters only store position, size and atlas, and paintFrame
 * reads them on every call, returning at once while no atlas is set.
 */
import javax.microedition.lcdui.Graphics;

public final class BorderPanel {

    public void paintFrame(Graphics g) {
        if(tiles == null) {
            return;
        }
        int tw = tiles.getTileSize();
        tiles.drawTile(g, 0, tw, tw, x, y);
        tiles.drawTile(g, tw, tw, tw, x + width - tw, y);
        tiles.drawTile(g, tw * 2, tw, tw, x, y + height - tw);
        tiles.drawTile(g, tw * 3, tw, tw, x + width - tw, y + height - tw);
        // Each edge is whole tiles plus one cropped piece: width 50 with tile size 8 gives hCount
        // (50-16)/8 = 4 full tiles and a leftOver of 2 pixels, which is drawn after the loops.
        int hCount = (width - tw * 2) / tw;
        int vCount = (height - tw * 2) / tw;
        int leftOver = width - tw * 2 - hCount * tw;
        int vLeftOver = height - tw * 2 - vCount * tw;
        int ty = y + height - tw;
        for (int col = 0; col < hCount; col++) {
            tiles.drawTile(g, tw * 4, tw, tw, x + tw + col * tw, y);
            tiles.drawTile(g, tw * 7, tw, tw, x + tw + col * tw, ty);
        }

        int tx = x + width - tw;
        for (int row = 0; row < vCount; row++) {
            tiles.drawTile(g, tw * 5, tw, tw, x, y + row * tw + tw);
            tiles.drawTile(g, tw * 6, tw, tw, tx, y + row * tw + tw);
        }

        // When the panel is two tiles wide or less, leftOver is zero or negative, so no cropped
        // piece is drawn.
        if(leftOver > 0) {
            tiles.drawTile(g, tw * 4, leftOver, tw, x + tw + hCount * tw, y);
            tiles.drawTile(g, tw * 7, leftOver, tw, x + tw + hCount * tw, ty);
        }
        if(vLeftOver > 0) {
            tiles.drawTile(g, tw * 5, tw, vLeftOver, x, y + tw + vCount * tw);
            tiles.drawTile(g, tw * 6, tw, vLeftOver, tx, y + tw + vCount * tw);
        }
        g.setColor(0x1465BE);
        g.fillRect(x + tw, y + tw, width - tw * 2, height - tw * 2);
    }

    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public void setSize(int newWidth, int newHeight) {
        setWidth(newWidth);
        setHeight(newHeight);
    }

    public void setWidth(int newWidth) {
        if(width != newWidth) {
            width = newWidth;
        }
    }

    public void setHeight(int newHeight) {
        if(height != newHeight) {
            height = newHeight;
        }
    }

    public void setTiles(Atlas sheet, int newIndex) {
        if(tiles == sheet && tileIndex == newIndex) {
            return;
        }
        tiles = sheet;
        tileIndex = newIndex;
    }

    public void setBounds(Rect rect) {
        setPosition(rect.x, rect.y);
        setSize(rect.width, rect.height);
    }

    int width;
    int height;
    int x;
    int y;
    Atlas tiles;
    private int tileIndex;

    public BorderPanel() {
        width = 0;
        height = 0;
        tiles = null;
        tileIndex = 0;
    }
}
