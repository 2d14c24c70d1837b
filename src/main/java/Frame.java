/*
 * Paints a bordered panel with Atlas.drawTile, choosing eight border pieces by multiples of the
 * image width. Pieces 0 to 3 are corners, 4 the top edge, 5 the left, 6 the right and 7 the
 * bottom, and the interior is filled in a solid colour. The owner sets position and size, and
 * these are read on each paint.
 */
import javax.microedition.lcdui.Graphics;

public final class Frame
{
    /**
     * Outer size including the border. Dialog reads these fields directly.
     */
    int width = 0;
    int height = 0;
    int x;
    int y;
    /**
     * While this is null, paint() draws nothing.
     */
    Atlas image = null;
    private int color = 0;
    
    public final void paint(Graphics g)
    {
        if (image == null)
        {
            return;
        }
        
        int tile = image.getWidth();
        
        image.drawTile(g, 0, tile, tile, x, y);
        image.drawTile(g, tile, tile, tile, x + width - tile, y);
        image.drawTile(g, tile << 1, tile, tile, x, y + height - tile);
        image.drawTile(g, tile * 3, tile, tile, x + width - tile, y + height - tile);
        
        // Example: width 100 and tile 8 leave 84 between the corners. That gives 10 whole top and
        // bottom pieces plus a 4-pixel remainder, which the restWidth branch draws. Rows and
        // restHeight work the same way vertically.
        int columns = (width - (tile << 1)) / tile;
        int rows = (height - (tile << 1)) / tile;
        
        int restWidth = width - (tile << 1) - columns * tile;
        int restHeight = height - (tile << 1) - rows * tile;
        int bottomY = y + height - tile;
        
        for (int col = 0; col < columns; col++)
        {
            image.drawTile(g, tile << 2, tile, tile, x + tile + col * tile, y);
            
            image.drawTile(g, tile * 7, tile, tile, x + tile + col * tile, bottomY);
        }
        
        int rightX = x + width - tile;
        
        for (int row = 0; row < rows; row++)
        {
            image.drawTile(g, tile * 5, tile, tile, x, y + row * tile + tile);
            
            image.drawTile(g, tile * 6, tile, tile, rightX, y + row * tile + tile);
        }
        
        if (restWidth > 0)
        {
            image.drawTile(g, tile << 2, restWidth, tile, x + tile + columns * tile, y);
            
            image.drawTile(g, tile * 7, restWidth, tile, x + tile + columns * tile, bottomY);
        }
        
        if (restHeight > 0)
        {
            image.drawTile(g, tile * 5, tile, restHeight, x, y + tile + rows * tile);
            
            image.drawTile(g, tile * 6, tile, restHeight, rightX, y + tile + rows * tile);
        }
        
        // The fill covers everything inside one tile of border on each side.
        g.setColor(color);
        g.fillRect(x + tile, y + tile, width - (tile << 1), height - (tile << 1));
    }
    
    /**
     * The setters only store values, and the next paint reads them.
     */
    public final void setWidth(int newWidth)
    {
        if (width != newWidth)
        {
            width = newWidth;
        }
    }
    
    public final void setHeight(int newHeight)
    {
        if (height != newHeight)
        {
            height = newHeight;
        }
    }
    
    public final void setImage(Atlas newImage, int newColor)
    {
        if (image != newImage || color != newColor)
        {
            image = newImage;
            color = newColor;
        }
    }
    
    
    public final void setSize(int newWidth, int newHeight)
    {
        setWidth(newWidth);
        setHeight(newHeight);
    }
    
    public final void setPosition(int newX, int newY)
    {
        x = newX;
        y = newY;
    }
}
