/*
 * Runs an animated dialog box: the board frame grows in through a chain of three scale tweens, an
 * optional side indicator slides in, then the text box types out its message, and after setInputs
 * a pulse chain runs before two choice fields and a cursor marker appear. update moves to each
 * stage only once the one before it has finished, and isReady is true when every stage in use is
 * done. The camera holds the box's top-left corner; setOrigin moves it, and layoutBoard and
 * layoutInputs place the board and side indicator relative to it.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen
{
  private Camera camera;
  private int levelWidth;
  private int levelHeight;
  private BoardView boardView;
  private Indicator indicator;
  /**
   * Linked through next by resetTimers; only element 0 is updated and tested in this class.
   */
  private Tween[] growTweens;
  private Tween[] slideTweens;
  private Tween[] pulses;
  private TextBlock textBox;
  /**
   * Index into inputs of the choice the cursor marker points at; a negative value hides the
   * marker.
   */
  private int selectedInput;
  private InputField[] inputs;
  private Indicator cursorMarker;
  /**
   * Horizontal offset of the side indicator from the camera x, kept inside the frame padding by
   * clampScroll.
   */
  private int menuOffset;
  public boolean active;
  private boolean finished;
  private boolean menuShown;
  private boolean hasSideIndicator;
  /**
   * Shared by all instances as scratch for layoutBoard, which clears it first, so it carries no
   * state between calls.
   */
  private static Rect tmpRect = new Rect();
  
  public GameScreen()
  {
    camera = new Camera();
    boardView = new BoardView();
    indicator = new Indicator();
    growTweens = new Tween[3];
    slideTweens = new Tween[3];
    pulses = new Tween[4];
    textBox = new TextBlock();
    // growTweens and slideTweens both have three elements, so one loop fills both.
    for (int k = 0; k < slideTweens.length; k++)
    {
      growTweens[k] = new Tween();
      slideTweens[k] = new Tween();
    }
    for (int k = 0; k < pulses.length; k++)
    {
      pulses[k] = new Tween();
    }
    inputs = new InputField[2];
    cursorMarker = new Indicator();
    for (int k = 0; k < inputs.length; k++)
    {
      inputs[k] = new InputField(Atlas.defaultFont);
    }
    // reset touches camera and inputs, so it must run after they are created above.
    reset();
  }
  
  public final void reset()
  {
    camera.reset();
    this.levelHeight = 0;
    this.levelWidth = 0;
    this.active = true;
    this.menuOffset = 0;
    clearState();
  }
  
  public final boolean isReady()
  {
    // True only when the grow chain (if present), the side slide (if a side indicator is used),
    // the text typing and, once setInputs has run, the pulse chain have all finished.
    if ((!((this.growTweens != null) && (!this.growTweens[0].isFinished()) || (this.hasSideIndicator) && (!this.slideTweens[0].isFinished())))
        && (this.textBox.isAtEnd())
        && (!((this.menuShown) && (!this.pulses[0].isFinished()))))
    {
      return true;
    }
    return false;
  }
  
  public final int getBoardWidth()
  {
    // Adds the side indicator's height, or zero without one, to the stored level height.
    return this.levelHeight + getSideWidth();
  }
  
  public final int getSideWidth()
  {
    if (this.hasSideIndicator)
    {
      return this.indicator.height;
    }
    return 0;
  }
  
  public final int getLevelWidth()
  {
    return this.levelWidth;
  }
  
  public final boolean isFinished()
  {
    return this.finished;
  }
  
  /**
   * Order matters: the side indicator is set up before resetTimers because the slide chain starts
   * from its height.
   */
  public final void start(Atlas frameImage, int frameStyle, Atlas sideImage, Atlas markerImage)
  {
    this.boardView.setup(frameImage, frameStyle);
    if (sideImage == null)
    {
      this.hasSideIndicator = false;
    }
    else
    {
      this.hasSideIndicator = true;
      this.indicator.setup(sideImage, 1, 0);
      // Starting offset of the side indicator when one is present; clampScroll may change it
      // later.
      this.menuOffset = 2;
    }
    this.cursorMarker.setup(markerImage, 0, 0);
    resetTimers();
    if (this.growTweens != null)
    {
      this.growTweens[0].reset();
    }
    this.slideTweens[0].reset();
    layoutBoard(0);
    layoutInputs();
  }
  
  /**
   * Draws board, side indicator, text and cursor marker in that order, so each later one is
   * painted over the earlier ones.
   */
  public final void paint(Graphics g)
  {
    if (!this.active) {
      return;
    }
    this.boardView.paint(g);
    if (this.hasSideIndicator)
    {
      this.indicator.paint(g);
    }
    this.textBox.paint(g);
    this.cursorMarker.paint(g);
  }
  
  public final void update(int delta)
  {
    this.indicator.visible = false;
    layoutBoard(delta);
    // Text and side indicator only start once the grow chain has finished; with a side indicator
    // the text also waits for the slide chain.
    if ((this.growTweens == null) || (this.growTweens[0].isFinished()))
    {
      this.textBox.setVisible(this.active);
      if (!this.hasSideIndicator)
      {
        this.textBox.update(delta);
      }
      else
      {
        this.indicator.visible = this.active;
        this.slideTweens[0].update(delta);
        if (this.slideTweens[0].isFinished())
        {
          this.textBox.update(delta);
        }
      }
      // The pulse chain only advances after the whole message has been typed out.
      if ((this.menuShown) && (this.textBox.isAtEnd()))
      {
        if (!this.pulses[0].isFinished())
        {
          this.pulses[0].update(delta);
          // On the step the pulse chain finishes, the two fields are laid side by side, the second
          // starting at the first's text width, and the first is selected.
          if (this.pulses[0].isFinished())
          {
            this.inputs[0].visible = true;
            this.inputs[1].visible = true;
            this.cursorMarker.visible = true;
            this.finished = true;
            this.inputs[0].setPosition(0, 0);
            this.inputs[1].setPosition(0 + this.inputs[0].getTextWidth(), 0);
            selectInput(0);
          }
          // Also runs on the finishing step, so the board ends on the chain's last value.
          this.boardView.setSpan(this.pulses[0].getValue());
        }
        else if ((Atlas.isPressed(64)) || (Atlas.isPressed(32)))
        {
          // Either key moves to the other choice; with two inputs the index alternates 0, 1, 0.
          selectInput((this.selectedInput + 1) % this.inputs.length);
        }
      }
    }
    if (this.hasSideIndicator)
    {
      this.indicator.update(delta);
    }
    layoutInputs();
  }
  
  public final void setLevelSize(int width, int height)
  {
    this.levelWidth = width;
    this.levelHeight = height;
  }
  
  public final void setOrigin(int x, int y)
  {
    this.textBox.setOrigin(x + this.boardView.frame.getPadding(), y + this.boardView.frame.getPadding());
    this.camera.setPosition(x, y);
  }
  
  public final void clampScroll(int x)
  {
    // Example: camera.x 10, x 100 and indicator width 20 give 70; with board width 80 and padding
    // 4 the right limit is 76, 70 + 20 exceeds it, so the offset becomes 80 - 24 = 56. The left
    // clamp returns early, so a board too narrow for both keeps the padding.
    this.menuOffset = (x - this.indicator.getWidth() - this.camera.x);
    if (this.menuOffset < this.boardView.frame.getPadding())
    {
      this.menuOffset = this.boardView.frame.getPadding();
      return;
    }
    if (this.menuOffset + this.indicator.getWidth() > this.boardView.width - this.boardView.frame.getPadding())
    {
      this.menuOffset = (this.boardView.width - (this.indicator.getWidth() + this.boardView.frame.getPadding()));
    }
  }
  
  public final void setTextById(int id, int width, int maxHeight)
  {
    setTextChars(Atlas.getString(id).toCharArray(), width, maxHeight);
  }
  
  final void setTextChars(char[] chars, int width, int maxHeight)
  {
    Atlas upImage = Atlas.arrowUp;
    Atlas downImage = Atlas.arrowDown;
    this.textBox.setup(Atlas.defaultFont, upImage, downImage, false, true);
    int padding = this.boardView.frame.getPadding() << 1;
    // A width of zero fits the text into the current level size and leaves the board size as it
    // is.
    if (width == 0)
    {
      this.textBox.setText(chars, this.levelWidth - padding, this.levelHeight - padding);
    }
    else
    {
      // A maxHeight of zero is passed on unchanged, and TextBlock.setText then applies no height
      // limit.
      if (maxHeight != 0)
      {
        maxHeight -= padding;
      }
      this.textBox.setText(chars, width - padding, maxHeight);
      // The board takes the text's height plus padding, and the level size follows the board.
      // Example: width 120 and frame padding 4 give a text width of 112; a text height of 30 makes
      // the board and level height 38.
      this.boardView.setSize(width, this.textBox.getHeight() + padding);
      this.levelWidth = width;
      this.levelHeight = this.boardView.height;
    }
    this.textBox.setOrigin(this.camera.x + this.boardView.frame.getPadding(), this.camera.y + this.boardView.frame.getPadding());
  }
  
  public final void setInputs(int firstId, int secondId)
  {
    char[] firstChars = Atlas.getString(firstId).toCharArray();
    char[] secondChars = Atlas.getString(secondId).toCharArray();
    this.inputs[0].setChars(firstChars);
    this.inputs[1].setChars(secondChars);
    this.menuShown = true;
    // Restarts the pulse chain from the current level height; update feeds its value to the board
    // span, and isReady now waits for it too.
    Tween.startChain(pulses, levelHeight, levelHeight, 250, 100);
  }
  
  public final void growBoard(int minWidth)
  {
    // recalcWidth narrows the text box to its widest line first, so the width below measures the
    // real text.
    textBox.recalcWidth();
    int newWidth = textBox.getWidth() + (boardView.frame.getPadding() << 1);
    if ((minWidth != 0) && (newWidth < minWidth))
    {
      newWidth = minWidth;
    }
    // The board is only ever narrowed here. Example: text width 90 and padding 4 give 98, raised
    // to a minWidth of 100; with levelWidth 120 the board becomes 100 wide.
    if (newWidth < levelWidth)
    {
      boardView.setWidth(newWidth);
      levelWidth = newWidth;
    }
  }
  
  public final void resetTimers()
  {
    // The grow values rise, fall back and settle on the last one; layoutBoard scales the level
    // size by the current value.
    growTweens[0].setup(512, 1200, 3000, 0);
    growTweens[1].setup(1200, 850, 3200, 0);
    growTweens[2].setup(850, 1024, 3200, 0);
    growTweens[0].next = growTweens[1];
    growTweens[1].next = growTweens[2];
    // A null next ends the chain.
    growTweens[2].next = null;
    Tween.startChain(slideTweens, indicator.height, 2, 200, 0);
    // Text stays hidden until update shows it after the grow chain ends.
    textBox.setVisible(false);
    layoutBoard(0);
    layoutInputs();
  }
  
  public final void setActive(boolean active)
  {
    this.active = active;
    this.textBox.setVisible(active);
    if ((active) && ((growTweens == null) || (growTweens[0].isFinished())))
    {
      this.indicator.visible = true;
    }
    else
    {
      this.indicator.visible = false;
    }
    // Fields and marker are hidden in both cases; in this class only update shows them again, on
    // the step the pulse chain finishes.
    this.inputs[0].visible = false;
    this.inputs[1].visible = false;
    this.cursorMarker.visible = false;
  }
  
  private void layoutInputs()
  {
    // Places the side indicator: hidden while the board is still growing, otherwise shown when the
    // screen is active.
    if ((growTweens != null) && (!growTweens[0].isFinished()))
    {
      indicator.visible = false;
    }
    else
    {
      indicator.visible = active;
    }
    if (hasSideIndicator)
    {
      int x = camera.x + menuOffset;
      indicator.setPosition(x, boardView.top + boardView.height - 6);
    }
  }
  
  public final void clearState()
  {
    this.menuShown = false;
    this.finished = false;
    this.inputs[0].visible = false;
    this.inputs[1].visible = false;
    this.cursorMarker.visible = false;
  }
  
  private void layoutBoard(int delta)
  {
    tmpRect.clear();
    if (growTweens != null)
    {
      // While the grow chain runs, the board is scaled about the centre of the level box anchored
      // at the camera; once it has finished, the bounds stay as the last step set them.
      if (!growTweens[0].isFinished())
      {
        growTweens[0].update(delta);
        int scale = growTweens[0].getValue();
        int scaledWidth = levelWidth * scale;
        int scaledHeight = levelHeight * scale;
        tmpRect.x = (camera.x + (levelWidth - Atlas.toPixels(scaledWidth)) / 2);
        tmpRect.y = (camera.y + (levelHeight - Atlas.toPixels(scaledHeight)) / 2);
        tmpRect.width = Atlas.toPixels(scaledWidth);
        tmpRect.height = Atlas.toPixels(scaledHeight);
        boardView.setBounds(tmpRect);
        return;
      }
    }
    else
    {
      // Without grow tweens the board takes the full level size at once.
      tmpRect.x = camera.x;
      tmpRect.y = camera.y;
      tmpRect.width = levelWidth;
      tmpRect.height = levelHeight;
      boardView.setBounds(tmpRect);
    }
  }
  
  private void selectInput(int index)
  {
    this.selectedInput = index;
    // A negative index hides the marker without moving it.
    if (index < 0)
    {
      this.cursorMarker.visible = false;
      return;
    }
    InputField input = inputs[this.selectedInput];
    // The marker sits one and a half marker widths left of the field, centred on its line.
    // Example: width 8 and field x 50 give x = 50 - 12 = 38.
    cursorMarker.setPosition(input.getOriginX() - cursorMarker.getWidth() * 3 / 2, input.getOriginY() + (input.getLineHeight() - cursorMarker.height) / 2);
  }
}
