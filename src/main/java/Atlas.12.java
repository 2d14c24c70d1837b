import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Atlas
{
  private Image image;
  private static Rect bounds;
  private static Atlas instance;
  private static Entity[] entities;
  private static AnimSprite overlaySprite;
  private static NumberDisplay valueDisplay;
  private static int counter;
  private static AnimSprite scratchSprite = new AnimSprite();
  private static Entity[] extraEntities;
  private static TextBuffer[] labels;
  private static Indicator indicator;
  private static int posX;
  private static int posY;
  private static int extentX;
  private static int extentY;
  private static Rect workRect = new Rect();
  public static Atlas headerCanvas;
  private static Atlas iconAtlas;
  private static Atlas panelAtlas;
  private static Atlas frameAtlas;
  private static Atlas logoAtlas;
  private static Atlas titleAtlas;
  private static Atlas buttonAtlas;
  public static BitmapFont font;
  public static BitmapFont gameView;
  private static boolean blinking;
  private static int idleThreshold = 0;
  private static int frameTick = 0;
  public static int loadingStep;
  private static int screenHeight;
  private static int screenWidth;
  private static boolean suspended;
  private static boolean halted;
  public static boolean debugMode2;
  public static boolean demoMode;
  private static boolean cheatsEnabled;
  private static boolean initialized = false;
  public static int selectedSlot = -1;
  private static boolean backLocked = false;
  private static FilledRect textBuffer;
  private static int menuState;
  private static int lastState;
  private static Tile[] choiceButtons;
  private static boolean buttonsShown;
  private static AnimSprite hostSprite;
  private static AnimSprite effectList;
  private static AnimSprite alertBar;
  private static int loadStep;
  private static int pageCount;
  private static boolean dialogOpen;
  private static int blinkTimer;
  private static int mapHeight;
  private static int dragState;
  private static boolean active;
  private static boolean levelLoaded;
  private static Rect tempRect = new Rect();
  private static int metric;
  private static int choiceIndex;
  private static int keyRepeat;
  private static AnimSprite boardSprite;
  private static AnimSprite boardFrame;
  private static Indicator answerSprite;
  private static Atlas indicatorAtlas;
  private static Atlas childScreen;
  private static boolean animating3;
  private static Ramp[][] cellGrid;
  private static int lastIndex;
  private static int activeTile;
  private static int answerType;
  private static int maxWidth;
  private static int currentScroll;
  private static int targetScroll;
  private static NumberDisplay scoreDisplay;
  private static Position cursorPoint;
  private static TextBuffer nameText;
  private static int stage;
  private static boolean boardReady;
  private static int savedValue;
  private static boolean boardActive;
  private static Tally answerPanel;
  private static boolean finalStarted;
  private static boolean boardShown;
  private static int boardArchetype;
  private static int boardAnimation;
  private static Rect boardRect = new Rect();
  private static Rect rowRect = new Rect();
  private static Rect cellRect = new Rect();
  private static Rect tileRect = new Rect();
  private static AnimSprite finalSprite;
  private static int finalStep;
  private static int finalTile;
  private static int phase;
  private static boolean pendingClose;
  private static boolean hasOptions;
  private static int savedScore;
  private static Tally finalPanel;
  private static boolean finalActive;
  private static boolean finalDone;
  private static int finalArchetype = 14;
  private static Rect finalRect = new Rect();
  private static Tile leftCounter;
  private static Tile rightCounter;
  private static FilledRect podium;
  private static AnimSprite barTop;
  private static AnimSprite barBottom;
  private static AnimSprite barMiddle;
  private static int lastRoundType;
  private static boolean altMode;
  private static int rowIndex;
  private static int[][] answerPoints;
  private static StringTable[] answerCards;
  private static Atlas parentScreen;
  private static int elapsed;
  private static NumberDisplay messageBox;
  private static AnimSprite fader;
  private static short keyBuffer;
  private static int titleY;
  private static boolean inProgress;
  private static boolean pendingFinal;
  private static GameState[] buttons;
  private static Rect titleRect;
  private static Atlas menuScreen;
  private static TextBuffer rowScore;
  private static NumberDisplay rowTotal;
  private static int accumulated;
  private static boolean titleShown;
  private static AnimSprite rowsSprite;
  private static Rect headerArea;
  private static int selectedRow;
  private static AnimSprite headerSprite;
  private static int menuStep;
  private static boolean introShown;
  private static short flagBits;
  private static boolean loadPending;
  private static boolean selectionMade;
  private static int cursorCol;
  private static ItemBuffer teamA;
  private static ItemBuffer teamB;
  private static DragControl dragA;
  private static DragControl dragB;
  private static int menuHeight;
  private static Timeline slotA;
  private static Timeline slotB;
  private static Timeline slotC;
  private static Timeline slotD;
  private static Timeline focusLayer;
  private static boolean textVisible;
  private static String currentText;
  private static boolean textReady;
  private static boolean scrollable;
  private static int lineCount;
  private static int scrollLines;
  private static int scrollCursor;
  private static char[][] textPages;
  private static Ramp[] rampSlots = new Ramp[3];
  private static Rect textBounds = new Rect();
  private static Rect textBoundsCopy = new Rect();
  private static Indicator topBar;
  private static Indicator bottomBar;
  private static FilledRect tileCache;
  private static int rowCount;
  private static Cell[] columnCells;
  private static int columnX;
  private static int charWidthWide;
  private static int charWidthThin;
  private static int rowHeight;
  private static int columnCount2;
  private static int highlightX;
  private static int highlightY;
  private static int highlightWidth;
  private static char[] pairChars;
  private static char[] singleChar;
  private static char[] rowBuffer;
  private static AnimSprite backdropSprite;
  private static int scrollX;
  private static int scrollY;
  private static int viewWidth;
  private static int viewHeight;
  public static boolean viewDirty;
  private static int viewX;
  private static int viewY;
  private static Rect viewRect;
  private static AnimSprite[] columns;
  private static int columnTotal;
  private static Atlas activeScreen;
  private static int queryType;
  private static boolean dialogVisible;
  private static int boxX;
  private static int boxY;
  private static int boxWidth;
  private static int boxHeight;
  private static int[] resultCoords;
  private static int wrappedIndex;
  private static char[][] wrappedLines;
  private static int visibleLines;
  private static int scrollPos;


  // sets up the stage selected by menuHeight when it is shown
  private static void showStage()
  {
    switch (menuHeight)
      {


        case 0:
          return;
        case 1:
          tempRect.clear();
          hostSprite.archetype = 0;
          hostSprite.setAnimation2(0, true);
          hostSprite.setOffset(screenWidth / 2, screenHeight / 2);
          effectList.archetype = 0;
          effectList.setAnimation2(1, true);
          effectList.setOffset(0, 0);
          effectList.getBounds(tempRect);
          effectList.setOffset(screenWidth / 2, screenHeight - (tempRect.y + (tempRect.height)));
          choiceButtons[0].restart();
          choiceButtons[0].setPosition(screenWidth / 4, screenHeight);
          choiceButtons[0].setVisible(true);
          choiceButtons[1].restart();
          choiceButtons[1].setPosition(screenWidth - (screenWidth / 4), screenHeight);
          choiceButtons[1].setVisible(true);
          choiceButtons[1].computeBounds(tempRect, true);
          alertBar.archetype = 11;
          alertBar.setAnimation2(0, true);
          alertBar.setOffset(tempRect.centerX(), tempRect.y);
          alertBar.visible = false;
          setInputText(0);
          setSpriteText((short) -1);
          return;


        case 2:
          boardRect.clear();
          rowRect.clear();
          boardSprite.setResource(boardArchetype, 0);
          boardSprite.setOffset(screenWidth / 2, screenHeight / 2);
          boardSprite.setAnimation2(0, true);
          boardFrame.setResource(boardArchetype, 0);
          boardFrame.setAnimation2(boardAnimation, true);
          boardFrame.setOffset(0, 0);
          boardFrame.getBounds(rowRect);
          boardFrame.setOffset(screenWidth / 2, screenHeight - (rowRect.y + (rowRect.height)));
          boardFrame.getBounds(rowRect);
          for (int i = 0; i < teamA.slots.length; i++)
            {
              cellRect.clear();
              teamA.slots[i].restart();
              teamA.slots[i].computeBounds(cellRect, true);
              if (cellRect.width > maxWidth)
                {
                  maxWidth = cellRect.width;
                }
            }
          boardFrame.getRectsByType(boardRect, 1);
          cursorPoint.x = boardRect.x;
          cursorPoint.y = boardRect.y;
          scoreDisplay.setSource(childScreen);
          scoreDisplay.setValue(teamA.score);
          scoreDisplay.setMinDigits(3);
          scoreDisplay.markLarge();
          if (scoreDisplay.spacing != -1)
            {
              scoreDisplay.spacing = -1;
            }
          answerSprite.setup(indicatorAtlas, 6, 100);
          nameText.setText(teamA.nameBuffer);
          activeTile = (cursorCol % teamA.slots.length) + 1;
          lastIndex = 0xFF;
          selectTile(activeTile);
          currentScroll = targetScroll;
          layoutBoard();
          updateBoardCursor();
          showBoard();
          tileRect.clear();
          Tile[] items = teamA.slots;
          for (int j = 0; j < items.length; j++)
            {
              items[j].computeBounds(tileRect, false);
              int oldY = screenHeight - tileRect.y;
              int y = screenHeight - (boardFrame.getHeight() / 2);
              Ramp.splitRamps(cellGrid[j], oldY, y, 400, j * 100);
              cellGrid[j][0].next = cellGrid[j][1];
              items[j].setPosition(items[j].getX(), oldY);
            }

          animating3 = true;
          answerSprite.visible = false;
          setInputText(570360252);
          stage = 0;
          return;


        case 3:
          finalRect.clear();
          finalSprite.archetype = finalArchetype;
          finalSprite.setAnimation2(0, true);
          finalSprite.setOffset(screenWidth / 2, screenHeight / 2);
          finalSprite.getBounds(finalRect);
          for (int i = 0; i < teamB.slots.length; i++)
            {
              teamB.slots[i].restart();
              teamB.slots[i].setVisible(false);
            }
          setDialogActive(true);
          finalStep = 0;
          finalTile = cursorCol % teamB.slots.length + 1;
          return;


        case 4:
          barTop.archetype = 14;
          barTop.setAnimation2(0, true);
          barTop.setOffset(screenWidth / 2, screenHeight / 2);
          fader.archetype = 15;
          fader.setAnimation2(4, true);
          fader.visible = false;
          barMiddle.archetype = 15;
          barMiddle.setAnimation2(5, true);
          barMiddle.visible = false;
          barBottom.archetype = 11;
          barBottom.setAnimation2(0, true);
          barBottom.visible = false;
          messageBox.setSource(parentScreen);
          messageBox.markLarge();
          if (!messageBox.showSign)
            {
              messageBox.showSign = true;
              messageBox.updateDigitCount();
            }
          messageBox.setMinDigits(3);
          messageBox.setOffset(0, 0);
          messageBox.visible = false;
          fader.visible = false;
          titleY = (screenHeight - ((messageBox.cellHeight * 3) / 2)) / 2;
          leftCounter.restart();
          rightCounter.restart();
          podium.setTint(packColor(4, 89, 126), packColor(3, 139, 201));
          podium.setBounds(0, 0, screenWidth, screenHeight);
          for (int i = 0; i < buttons.length; i++)
            {
              buttons[i].scoreDisplay.setSource(menuScreen);
              buttons[i].scoreDisplay.markLarge();
              buttons[i].scoreDisplay.setMinDigits(1);
            }
          rowsSprite.archetype = 15;
          rowsSprite.setAnimation2(0, false);
          headerSprite.archetype = 15;
          headerSprite.setAnimation2(2, false);
          headerSprite.visible = false;
          rowsSprite.collect(1);
          for (int i = 0; i < AnimSprite.rectCount; i++)
            {
              buttons[i].titleBounds.x = AnimSprite.rects[i].x;
              buttons[i].titleBounds.y = AnimSprite.rects[i].y;
              buttons[i].titleBounds.width = AnimSprite.rects[i].width;
              buttons[i].titleBounds.height = AnimSprite.rects[i].height;
            }
          rowsSprite.collect(2);
          for (int i = 0; i < AnimSprite.rectCount; i++)
            {
              buttons[i].bodyBounds.x = AnimSprite.rects[i].x;
              buttons[i].bodyBounds.y = AnimSprite.rects[i].y;
              buttons[i].bodyBounds.width = AnimSprite.rects[i].width;
              buttons[i].bodyBounds.height = AnimSprite.rects[i].height;
            }
          rowsSprite.getRectsByType(headerArea, 3);
          rowScore.setText(getString(570361059).toCharArray());
          rowTotal.setSource(menuScreen);
          rowTotal.setValue(0);
          rowTotal.markLarge();
          titleRect.x = 0;
          titleRect.y = 0;
          titleRect.width = rowsSprite.getWidth();
          titleRect.height = rowsSprite.getHeight();
          int x = (screenWidth - titleRect.width) / 2;
          int y = screenHeight / 16;
          titleRect.x = x;
          titleRect.y = y;
          layoutRows();
          if (true != titleShown)
            {
              layoutRows();
            }
          titleShown = true;
          titleShown = true;
          selectedRow = -1;
          accumulated = 0;
          accumulated = 0;
          layoutHeader();
          for (int i = 0; i < buttons.length; i++)
            {
              buttons[i].textBox.reset();
              buttons[i].stateCode = -1;
            }
          setInputText(0);
          setReady(false);
          dragA.setVisible(false);
          setPhase(0);
          runRoundStep(0);
          return;


        case 5:
          textBuffer.setBounds(0, 0, screenWidth, screenHeight);
          textBuffer.setTint(packColor(0, 84, 166), packColor(33, 39, 94));
          setInputText(0);
          return;


        case 6:
          FilledRect fill = null;
          fill.setBounds(0, 0, screenWidth, screenHeight);
          fill.setTint(packColor(0, 84, 166), packColor(33, 39, 94));
          break;


        default:
          break;
      }
  }


  // state changes made when the stage in menuHeight is entered
  private static void enterStage()
  {
    switch (menuHeight)
      {


        case 0:
          menuStep = 0;
          return;
        case 1:
          setMessage(570360993, 0);
          active = true;
          selectionMade = false;
          loadStep = 0xFF;
          pageCount = 0xFF;
          dragState = 2;
          mapHeight = 0;
          blinkTimer = 0;
          dialogOpen = false;
          return;
        case 2:
          setDialogActive(false);
          if (selectionMade)
            {
              savedValue = valueDisplay.value;
            }
          return;
        case 3:
          pendingClose = true;
          if (selectionMade)
            {
              savedScore = valueDisplay.value;
              hasOptions = true;
              showTextDialog(formatMessage(570360248, teamB.nameBuffer), 2, 0);
              return;
            }
          hasOptions = false;
          showTextDialog(formatMessage(570360246, teamB.nameBuffer), 2, 0);
          return;


        case 4:
          elapsed = 0;
          rowIndex = 0;
          altMode = true;
          keyBuffer = flagBits;
          for (int i = 0; i < answerCards.length; i++)
            {
              answerCards[i] = null;
              answerPoints[i][0] = -1;
              answerPoints[i][1] = -1;
            }
          return;


        case 5:
          if (debugMode2)
            {
              setMessage(570360253, 0);
              menuState = 6;
              return;
            }
          if (!saveGame())
            {
              setMessage(570360951, 0);
              menuState = 6;
              return;
            }
          choiceIndex = -1;
          if (!backLocked)
            {
              setRoundIndex(5, 8);
              setDrawEnabled(true);
              showText(570361054, 0, 0);
              slideIn2();
            }
          else
            {
              choiceIndex = -1;
              setDrawEnabled(true);
              showText(570360992, 2, 1);
              slideIn2();
            }
          menuState = 0;
          return;


        case 6:
          if (loadPending)
            {
              loadCards();
              setMessage(570360971, 0);
              return;
            }
          blinking = keyRepeat == 0;
          startRound(true);
          break;

        default:
          break;
      }
  }

  private static void updateStage()
  {
    switch (menuHeight)
      {

        case 1:
          return;

        case 2:
          if (answerPanel.done)
            {
              finishQuestion(true);
              return;
            }
          if (selectionMade)
            {
              processTeamTurn();
            }
          else if (answerType == 3)
            {
              processTeamTurn();
            }
          showBoard();
          return;

        case 3:
          if (finalPanel.done)
            {
              finishQuestion(true);
              return;
            }
          if (phase != 3)
            {
              return;
            }
          processFinalTurn();
          return;

        case 4:
          if (lastRoundType == 0)
            {
              int oldY = 570360980;
              int y = 570361021;
              setMessage(570360952, screenHeight - screenHeight / 3);
              dragB.setTexts(y, oldY);
              return;
            }

          if (lastRoundType == 1)
            {
              setPhase(1);
              return;
            }

          if (lastRoundType == 9)
            {
              if (accumulated >= 200)
                {
                  showTextDialog(formatMessage(570360953, String.valueOf(accumulated).toCharArray()), 2, 0);
                }
              else
                {
                  setMessage(570361034, 0);
                }
            }

          return;
        default:
          break;
      }
  }

  private static void leaveStage()
  {
    switch (menuHeight)
      {


        case 0:
          focusLayer.restart();
          introShown = false;
          return;
        case 1:
          choiceButtons[0].stop();
          choiceButtons[1].stop();
          buttonsShown = false;
          slotA.restart();
          slotB.restart();
          releaseModule(0, 0);
          levelLoaded = false;
          return;
        case 2:
          releaseModule(10, 0);
          for (int i = 0; i < teamA.slots.length; i++)
            {
              teamA.slots[i].stop();
            }
          boardShown = false;
          finalStarted = false;
          childScreen = null;
          return;


        case 3:
          releaseModule(finalArchetype, 0);
          for (int i = 0; i < teamB.slots.length; i++)
            {
              teamB.slots[i].stop();
            }
          finalDone = false;
          finalActive = false;
          return;
        case 4:
          leftCounter.stop();
          rightCounter.stop();
          pendingFinal = false;
          slotC.restart();

          slotD.restart();
          releaseModule(14, 0);
          releaseModule(15, 0);
          inProgress = false;
          break;


        default:
          break;
      }
  }

  // the mask on the right always evaluates to 0, so key comes back unchanged
  public static int mixBits(int value, int key)
  {
    return key ^ (0 | 0 << (key >> 2) & 2 | 0 >> (key >> 2) & 1);
  }


  private static void initRamps()
  {
    for (int i = 0; i < rampSlots.length; i++)
      {
        rampSlots[i] = new Ramp();
      }
  }

  private static void startText(String text, Rect bounds)
  {
    scrollable = false;
    scrollLines = 0;
    scrollCursor = 0;
    textVisible = true;
    textReady = true;
    currentText = text;
    textBounds.copyFrom(bounds);
    textBoundsCopy.copyFrom(bounds);
    textPages = font.wrap(text, textBounds.width);
    int numLines = textPages[1].length;
    int packedHeight = numLines * font.height;
    if (packedHeight > numLines)
      {
        if (textBounds.height > 0)
          {
            // leave room above and below for the scroll arrows
            int maxArrowHeight = headerCanvas.getHeight();
            int displace = maxArrowHeight + maxArrowHeight / 2;
            scrollable = true;
            textBounds.y += displace;
            textBounds.height -= displace << 1;
          }
        else
          {
            textBounds.height = packedHeight;
          }
      }
    lineCount = Math.min(numLines, textBounds.height / font.height);
  }

  private static void initCells()
  {
    topBar = new Indicator();
    bottomBar = new Indicator();
    tileCache = new FilledRect();
    columnCells = new Cell[16];
    pairChars = new char[2];
    singleChar = new char[1];
    rowBuffer = new char[columnCells.length];
    for (int i = 0; i < columnCells.length; i++)
      {
        columnCells[i] = new Cell();
      }
  }

  private static void setCellText(char[] chars)
  {
    for (int i = 0; i < columnCount2; i++)
      {
        columnCells[i].symbol = ' ';
        if (i < chars.length)
          {
            columnCells[i].symbol = chars[i];
          }
        singleChar[0] = columnCells[i].symbol;
        columnCells[i].sprite.setText(singleChar);
      }
    layoutCells();
  }

  private static String getCellText()
  {
    for (int i = 0; i < rowBuffer.length; i++)
      {
        rowBuffer[i] = ' ';
      }
    for (int i = 0; i < columnCount2; i++)
      {
        rowBuffer[i] = columnCells[i].symbol;
      }
    int last = rowBuffer.length - 1;
    while (last >= 0 && rowBuffer[last] == ' ')
      {
        last--;
      }
    return String.valueOf(rowBuffer).substring(0, last + 1);
  }

  private static void layoutCells()
  {
    int x = highlightX + 2;
    int width;
    for (int i = 0; i < columnCount2; i++)
      {
        width = (i == 0) ? charWidthWide : charWidthThin;
        columnCells[i].frame.setBounds(x, highlightY, width, rowHeight);
        columnCells[i].sprite.font = gameView;
        columnCells[i].sprite.setPosition(
            x + (width - columnCells[i].sprite.getWidth()) / 2,
            highlightY + (rowHeight - columnCells[i].sprite.getHeight()) / 2
            );
        x += width;
      }


    width = (columnX == 0) ? charWidthWide : charWidthThin;
    x = columnCells[columnX].frame.x + (width - topBar.getWidth()) / 2;
    int y = 0;
    y = Math.abs(topBar.height / 2 * wave(rowCount >> 10)) + topBar.height / 2;
    topBar.setPosition(x, highlightY - (y >> 10) - topBar.height);
    bottomBar.setPosition(x, highlightY + rowHeight + (y >> 10));
    tileCache.setBounds(highlightX - 2, highlightY - 2, highlightWidth + 4, rowHeight + 4);
  }


  public static int countLines(char[][] lines)
  {
    if (lines == null)
      {
        return 0;
      }
    int lineCount = lines[1].length;
    return lineCount;
  }

  public static int copyLine(int index, char[] out, char[][] lines)
  {
    index = Math.min(Math.max(index, 0), countLines(lines) - 1);
    int length = lineLength(index, lines);
    char[] buffer = lines[0];
    index = Math.min(Math.max(index, 0), countLines(lines) - 1);
    int offset = lines[1][index];
    System.arraycopy(buffer, offset, out, 0, length);
    return length;
  }

  public static int lineLength(int index, char[][] lines)
  {
    index = Math.min(Math.max(index, 0), countLines(lines) - 1);
    int length = lines[2][index];
    return length;
  }

  public static void resetView()
  {
    viewWidth = 0;
    viewHeight = 0;
    scrollX = 0;
    scrollY = 0;
    viewDirty = true;
  }

  // tiles the backdrop sprite over the view; the scroll values carry 10 fraction bits
  public static void paintView(Graphics g)
  {
    if (viewWidth == 0 || viewHeight == 0 || !viewDirty)
      {
        return;
      }
    backdropSprite.getBounds(viewRect);
    viewRect.x -= backdropSprite.offsetX;
    viewRect.y -= backdropSprite.offsetY;
    viewRect.width--;
    viewRect.height--;
    int cols = (viewWidth / viewRect.width) + ((viewRect.width % viewWidth != 0) ? 1 : 0);
    int rows = (viewHeight / viewRect.height) + ((viewRect.height % viewHeight != 0) ? 1 : 0);
    cols += (scrollX % 1024 != 0) ? 1 : 0;
    rows += (scrollY % 1024 != 0) ? 1 : 0;
    int fracScrollX = scrollX - ((scrollX >> 10) << 10);
    int fracScrollY = scrollY - ((scrollY >> 10) << 10);
    int x = viewX - viewRect.x + ((fracScrollX * -viewRect.width) >> 10);
    int y = viewY - viewRect.y + ((fracScrollY * -viewRect.height) >> 10);
    g.setClip(viewX, viewY, viewWidth, viewHeight);
    for (int j = 0; j < rows; j++)
      {
        for (int i = 0; i < cols; i++)
          {
            backdropSprite.setOffset(
                i * viewRect.width + x,
                j * viewRect.height + y
                );
            backdropSprite.draw(g);
          }
      }
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  public static void setViewWidth(int width)
  {
    if (viewWidth != width)
      {
        viewWidth = width;
      }
  }

  public static void setViewHeight(int height)
  {
    if (viewHeight != height)
      {
        viewHeight = height;
      }
  }


  public static void setSpriteArchetype(int archetype)
  {
    backdropSprite.archetype = archetype;
  }

  public static void resetSpriteTransform()
  {
    backdropSprite.transform = 0;
  }

  public static void setSpriteAnimation(int anim)
  {
    backdropSprite.setAnimation2(anim, true);
  }

  public static void setScrollX(int scrollX)
  {
    if (Atlas.scrollX != scrollX)
      {
        Atlas.scrollX = scrollX;
      }
  }

  public static void setScrollY(int scrollY)
  {
    if (Atlas.scrollY != scrollY)
      {
        Atlas.scrollY = scrollY;
      }
  }

  public static void resetSpriteAnimation(int anim)
  {
    backdropSprite.reset();
    backdropSprite.setArchetype(anim);
  }

  public static void setViewOrigin(int x, int y)
  {
    viewX = x;
    viewY = y;
  }


  private static void paintSprites(Graphics g)
  {
    for (int i = 0; i < columnTotal; i++)
      {
        columns[i].draw(g);
      }
  }

  private static void beginQuery(int type)
  {
    queryType = type;
    dialogVisible = false;
    boxX = 0;
    boxY = 0;
    boxWidth = screenWidth;
    boxHeight = screenHeight;
    activeScreen = null;
    wrappedLines = null;
  }

  private static String buildMenuText()
  {
    int spaceWidth = font.charWidth(' ');
    StringBuffer buffer = new StringBuffer(500);
    String[] digits = new String[((Object[]) null).length];
    int maxDigitWidth = 0;
    for (int i = 0; i < ((Object[]) null).length; i++)
      {

        digits[i] = String.valueOf(i + 1);
        maxDigitWidth = Math.max(maxDigitWidth, font.stringWidth(digits[i]));
      }
    int prefixWidth = maxDigitWidth + font.stringWidth(". ");
    for (int i = 0; i < ((Object[]) null).length; i++)
      {
        String score = String.valueOf(((int[]) null)[i]);
        int textRange = boxWidth - 2 * 4 - 1 - prefixWidth - font.stringWidth(null) - font.stringWidth(score);
        int padding;

        for (padding = maxDigitWidth - font.stringWidth(digits[i]); --padding >= 0; )
          {
            buffer.append('\u0002');
          }
        buffer.append(digits[i]).append(". ").append((String) null);
        int spaces = textRange / spaceWidth;
        int spacePadding;
        for (spacePadding = textRange - spaces * spaceWidth; --spaces >= 0; )
          {
            buffer.append(' ');
          }

        while (--spacePadding >= 0)
          {
            buffer.append('\u0002');
          }
        buffer.append(score).append('\n');
      }

    return buffer.toString();
  }

  private static void moveSelection(int delta)
  {
    switch (queryType)
      {

        case 1:
          wrappedIndex = (delta + ((Object[]) null).length) % ((Object[]) null).length;
          if (wrappedIndex < scrollPos)
            {
              scrollPos = wrappedIndex;
            }
          else if (wrappedIndex >= scrollPos + visibleLines)
            {
              scrollPos = wrappedIndex - visibleLines + 1;
            }
          return;
      }
  }

  private static void setResult(int selection, int score)
  {
    resultCoords[0] = selection;
    resultCoords[1] = score;
  }
}
