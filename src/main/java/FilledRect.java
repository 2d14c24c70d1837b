/*
 * Draws a solid rectangle in its colour at a stored position and size, and skips drawing when
 * visible is false.
 */
import javax.microedition.lcdui.Graphics;

public final class FilledRect {
	
	private int width = 0, height = 0;
	
	private int color = 0x000000;
	private int tint = 0x000000;
	
	public boolean visible = true;
	
	int posX;
	private int posY;
	
	
	public final void paint(Graphics g) {
		if (visible) {
			g.setColor(color);
			g.fillRect(posX, posY, width,height);
		}
	}

	
	final void setTint(int color, int tint) {
		if (this.color != color || this.tint != tint) {
			this.color = color;
			this.tint = tint;
		}
	}


	public final void setSize(int newWidth, int newHeight) {
		if (width != newWidth) {
			width = newWidth;
		}
		if (height != newHeight) {
			height = newHeight;
		}
	}
	
	
	/**
	 * Position and size are stored independently, so the order of these two calls does not affect
	 * the result.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		setPosition(x, y);
		setSize(w, h);
	}	

	
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
}
