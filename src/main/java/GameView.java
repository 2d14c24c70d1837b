/*
 * A full-screen MIDP canvas that passes lifecycle notices, keys, pointer presses and releases,
 * commands and size changes to static Atlas handlers, and runs Atlas.runLoop when used as a thread
 * body. paint has Atlas draw a 176x208 frame into a small off-screen image. It then doubles that
 * frame to 352x416 on screen, first widening the columns into a 352x208 buffer and then doubling
 * that buffer's rows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameView extends Canvas implements Runnable, CommandListener {

    public GameView() {
        setFullScreenMode(true);
    }

    /**
     * While Atlas.ignoreNotify is set, visibility changes neither pause nor resume the game.
     */
    public final void hideNotify() {
        if (!Atlas.ignoreNotify) {
            Atlas.setPaused(true);
        }
    }

    public final void showNotify() {
        if (!Atlas.ignoreNotify) {
            Atlas.resume();
        }
    }

    public final void keyPressed(int keyCode) {
        Atlas.keyEvent(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        Atlas.keyEvent(keyCode, false);
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Only the x coordinate reaches Atlas; y and drags are ignored.
     */
    public final void pointerPressed(int x, int y) {
        Atlas.handlePointerPressed(x);
    }

    public final void pointerReleased(int x, int y) {
        Atlas.handlePointerReleased();
    }

    public static void launchUrl(MIDlet midlet, String url) {
        try {
            // Worker task 3, which ends the MIDlet, is started before the platform request runs.
            Atlas.startWorker(3);
            midlet.platformRequest(url);
        } catch(Exception exception) {
            midlet.notifyDestroyed();
        }
    }

    public final void run() {
        Atlas.runLoop();
    }

    public final void paint(Graphics graphics) {
        Atlas.paint(smallBufferGraphics);
        largeBufferGraphics.drawImage(smallBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        largeBufferGraphics.drawImage(smallBuffer, 352, 0, Graphics.TOP | Graphics.RIGHT);
        // Each pass copies source columns imgx and imgx+1 to destination columns 2*imgx+1 and
        // 2*imgx+2, and the next pass overwrites the second of these, so source column c ends at
        // 2c and 2c+1 (column 10 at 20 and 21). The two whole-image copies above supply
        // destination column 0 and the final column 351.
        int imgx = 0;
        int dstx = 1;
        while (imgx < 175) {
            largeBufferGraphics.drawRegion(smallBuffer, imgx, 0, 2, 208, javax.microedition.lcdui.game.Sprite.TRANS_NONE, dstx, 0, Graphics.TOP | Graphics.LEFT);
            imgx++;
            dstx += 2;
        }
        graphics.drawImage(largeBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The bottom-left anchor pins the bottom edge at y=416, so the last row covers
        // the bottom 208 pixels.
        graphics.drawImage(largeBuffer, 0, 416, Graphics.BOTTOM | Graphics.LEFT);
        // Rows are doubled the same way, from 208 to 416, with the top and bottom copies supplying
        // rows 0 and 415.
        int imgy = 0;
        int dsty = 1;
        while (imgy < 207) {
            graphics.drawRegion(largeBuffer, 0, imgy, 352, 2, javax.microedition.lcdui.game.Sprite.TRANS_NONE, 0, dsty, Graphics.TOP | Graphics.LEFT);
            imgy++;
            dsty += 2;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        Atlas.handleCommand(command);
    }

    public final void sizeChanged(int w, int h) {
        Atlas.handleSizeChanged();
    }

    private static Image smallBuffer = Image.createImage(176, 208);
    private static Graphics smallBufferGraphics = smallBuffer.getGraphics();
    private static Image largeBuffer;
    private static Graphics largeBufferGraphics = (largeBuffer = Image.createImage(352, 208)).getGraphics();
}
