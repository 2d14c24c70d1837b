/*
 * Full-screen LCDUI canvas that passes every platform callback on to static Atlas methods:
 * painting, key presses and releases, commands, size changes and the run loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public GameCanvas() {
		setFullScreenMode(true);
	}


	/**
	 * When the canvas is hidden, sound stops and the game pauses. When it is shown again, the game
	 * resumes. Both are skipped while Atlas.ignoreNotify is set.
	 */
	public final void hideNotify() {
		if (!Atlas.ignoreNotify) {
			DeviceFeedback.stopSound();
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


	/**
	 * The thread started on this Runnable runs Atlas's main loop.
	 */
	public final void run() {
		Atlas.runLoop();
	}


	public final void paint(Graphics graphics) {
		Atlas.paint(graphics);
	}


	public final void commandAction(Command command, Displayable displayable) {
		Atlas.handleCommand(command);
	}


	public final void sizeChanged(int width, int height) {
		Atlas.setCanvasSize(width, height);
	}
}
