/*
 * Full-screen canvas that passes its key, pointer press and release, command, size and paint
 * events straight to static methods on Atlas, and pauses or resumes the game when hidden or shown.
 * Its run method enters Atlas.runLoop, so the game loop runs on whichever thread runs this canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas
  extends Canvas
  implements Runnable, CommandListener
{
  public MainCanvas()
  {
    setFullScreenMode(true);
  }
  
  /**
   * Pauses the game unless Atlas.ignoreNotify (Glu-Ignore-Notify) is set.
   */
  public final void hideNotify()
  {
    if (!Atlas.ignoreNotify)
    {
      Atlas.setPaused(true);
    }
  }
  
  /**
   * Resumes the game unless Atlas.ignoreNotify (Glu-Ignore-Notify) is set.
   */
  public final void showNotify()
  {
    if (!Atlas.ignoreNotify)
    {
      Atlas.resume();
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    Atlas.keyEvent(keyCode, true);
  }
  
  public final void keyReleased(int keyCode)
  {
    Atlas.keyEvent(keyCode, false);
  }
  
  public final void pointerDragged(int x, int y) {}
  
  public final void pointerPressed(int x, int y)
  {
    // Only the x coordinate is passed on; drags are ignored.
    Atlas.handlePointerPressed(x);
  }
  
  public final void pointerReleased(int x, int y)
  {
    Atlas.handlePointerReleased();
  }
  
  public final void run()
  {
    Atlas.runLoop();
  }
  
  public final void paint(Graphics g)
  {
    Atlas.paint(g);
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    Atlas.handleCommand(command);
  }
  
  public final void sizeChanged(int width, int height)
  {
    Atlas.setCanvasSize(width, height);
  }
}
