import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Atlas {
    // Fields
    private Image image;

    // Static fields
    private static Atlas instance;
    private static StringEntry[] entries2;

    private static Sprite loader;
    private static int frameCounter;
    private static boolean paused;

    private static FilledRect bottomSurface;
    private static int frameCounter2;
    private static int frameIndex;
    private static StringEntry[] bitmaps;
    private static TextBuffer[] boxes;
    private static TextBox[] entries;
    private static int[] cardRanks;
    private static Animation leftHint;
    private static Animation downArrow;
    private static TextBuffer hudFont;
    private static int columnCount;
    private static int selectedIndex2;
    private static int firstVisible;
    private static boolean focused;

    public static Atlas headerCanvas;
    public static Atlas helpScreen;
    public static Atlas aboutScreen;
    private static Atlas backup;
    private static Atlas downScreen;
    private static Atlas historyCanvas;
    private static Atlas aboutCanvas;
    private static Atlas altCache;
    private static Atlas bannerPanel;
    public static BitmapFont font;
    public static BitmapFont gameView;
    private static int frameTick = 0;
    public static int loadingStep;
    private static boolean debugMode = false;
    private static boolean vibrateOn = false;
    private static int screenHeight;
    private static int screenWidth;
    private static Image bufferImage = null;
    private static Thread gameThread;
    private static boolean confirmed;
    private static String demoUrl;
    private static String pushMessage;
    private static String alertMessage;
    private static String demoMenu;
    private static String demoInfoText;
    private static String playExpiredText;
    private static int demoPlayLimit;
    private static int ammoCount;
    private static int demoTimeLimit;
    private static int focusIndex;
    private static String infoLineOne;
    private static String infoLineTwo;
    private static String baseUrl;
    private static String phoneNumberPrompt;
    private static String helpText;
    private static String errorText;
    private static String defaultText;
    private static boolean buzzerLocked;
    private static boolean fading;
    public static boolean debugMode2;
    private static String statusText;
    private static String pendingAction;
    private static String errorText2;
    private static String infoText;
    public static boolean demoMode;
    public static int frameCounter3;
    private static boolean dirty = false;
    public static boolean finalRound;
    private static boolean dirty2 = false;
    private static boolean demoMode2 = false;
    private static String appVersion;
    private static boolean flagQ = true;

    public static boolean flagR = false;
    private static boolean answerBlink = false;

    private static FilledRect textBuffer;

    private static ChoiceButton[] choiceButtons;

    private static boolean flagT;

    private static Sprite hostSprite;
    private static Sprite effectList;
    private static Sprite alertBar;
    private static int blinkTimer;
    private static int mapHeight;
    private static boolean levelLoaded;

    public static boolean demoGameLimited;
    private static int introDelay;
    private static int pendingState;
    private static int choiceIndex;
    private static int keyRepeat;
    private static int keyHeld;
    private static int fadeLevel;
    private static boolean loaded;

    private static int currentMenuId = -1;
    private static boolean autoScroll = false;
    private static boolean animating3;
    private static boolean buzzerOpen;
    private static boolean active2;
    private static boolean finalStarted;

    private static int[] rowHeights = new int[5];

    private static int keyState;
    private static int heldKeys;
    private static int bufferHeight;
    private static Ramp[] frames;
    private static TextBox scratchBuffer;
    private static Ramp[] frontSprites;
    private static Ramp[] backSprites;
    private static byte codeByte;

    private static Rect canvasBuffer = new Rect();

    private static Timeline menuRenderer;
    private static boolean menuVisible;
    private static boolean bgDrawn;
    private static char[] pendingText2;
    private static int lineWidth;

    private static boolean launched;
    private static boolean sfxPending;
    private static int comboCount;
    private static int contentHeight;
    private static boolean footerShown;
    private static boolean loadingFlag;
    static int[][][] moduleOffsets;

    private static String[][] labelTable;

    private static String playerMessage = "";

    private static boolean hasSaveData;

    private static int currentState = 2;
    private static int pendingState2;
    private static int stateStep = 1;
    private static String pendingText;
    private static String pendingMessage;
    private static String pendingLabel;
    private static Vector menuItemList;
    private static int[] stateStack = new int[10];
    private static int stackTop = 0;
    private static int savedStep = 0;

    private static String[] mainMenuItems;
    private static String[] scoreMenuItems;
    private static String[] infoMenuItems;

    private static int savedX;
    private static int savedY;
    private static int dialogX;
    private static int dialogY;
    private static int dialogIndex;
    private static int dialogLeft;
    private static int dialogTop;

    private static Atlas titleScreen;
    private static Atlas focusedScreen;
    private static Atlas[] screenList;
    private static int screenCount;
    private static int screenIndex;
    private static int pendingScreen = -1;

    private static FilledRect focusScreen;

    private static Rect lastBuffer;
    private static Rect drawBuffer;
    private static int selectedRow;
    private static boolean initialized;
    private static boolean shadowPending = false;

    private static boolean selectionMade;
    private static int activeMode;
    private static int cursorCol;

    private static Dialog dragA;
    private static Dialog dragB;

    private static boolean chain;
    private static StringTable answerSet;
    private static int animPhase;
    private static int menuHeight;
    private static boolean animating;
    private static int cellSize;
    private static boolean dragging;
    private static int fadeStep;
    private static Sprite commandBuffer = new Sprite();

    private static Animation topBar;
    private static Animation bottomBar;
    private static FilledRect tileCache;
    private static int rowCount;
    private static Tile[] columnCells;
    private static int columnX;
    private static int charWidthWide;
    private static int charWidthThin;
    private static int rowHeight;
    private static int columnCount2;
    private static int highlightX;
    private static int highlightY;
    private static int highlightWidth;
    private static int totalHeight;
    private static int column;
    private static int frameLimit;
    private static int columnTotal;
    private static boolean animating2;
    private static boolean nextRound;
    private static boolean allDone;

    private static Atlas activeScreen;
    private static int timeoutMs;
    private static int queryType;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static boolean dialogVisible;
    private static int[] resultCoords;
    private static char[][] wrappedLines;
    private static int visibleLines;
    private static int maxScroll;
    private static int scrollPos;

    // Methods
    private static void dispatchState(int id) {
        switch (currentState) {
        case 27:
            saveSettings();
            break;

        case 33:
            pendingText = null;
            pendingState2 = 0;
            stateStep = 1;
            break;

        default:
            break;
        }
        int trim = 0;
        int pos = -1;
        switch (id) {
        case 6: {
            if (demoMode2) {
                DeviceFeedback.soundEnabled = false;
                id = 9;
                break;
            }
            String[] choices = { getString(570361003), getString(570361052) };
            initialize(choices);
            trim = 1;
            id = 45;
            break;
        }

        case 14: {
            if (screenIndex < screenList.length) {
                focusedScreen = screenList[screenIndex];
                screenIndex++;
                break;
            }
            for (int j = 0; j < screenList.length; j++)
                screenList[j] = null;

            screenList = null;
            titleScreen = null;
            focusedScreen = null;
            screenIndex = 0;
            activeScreen = null;
            evict(33555654);
            int[] images = getIntArray(622986353);
            for (int k = 0; k < images.length; k++)
                evict(images[k]);

            id = 21;
            break;
        }

        case 30: {
            int trim_ = 0;
            if (!debugMode2)
                break;
            if (demoPlayLimit != 0 && ammoCount <= 0) {
                pendingMessage = playExpiredText;
                confirmed = true;
                id = 36;
                break;
            }
            id = 34;
            break;
        }

        case 35:
            if (demoMode) {
                pendingState2 = 49;
            } else if (pendingAction.equals("push")) {
                pendingLabel = demoUrl;
                pendingState2 = 38;
                stateStep = savedStep;
                if (savedStep == 39)
                    stackTop = 0;
            }
            if (confirmed)
                stateStep = 39;
            pendingText = alertMessage;
            id = 33;
            break;

        case 37:
            if (pendingAction.equals("push")) {
                pendingLabel = errorText2;
                pendingText = getString(570361049);
                pendingState2 = 38;
                id = 33;
            }
            break;

        case 1: {
            // Popped entry: low 16 bits hold the state, high 16 bits the selection steps.
            int param = stateStack[--stackTop];
            id = param & 0xffff;
            pos = param >>> 16;
            break;
        }

        default:
            break;
        }

        if (id >= 100) {
            stackTop = 0;
            currentState = id;
            resetFlags();
            layoutSlotsOpen();
            int state = id;
            sfxPending = false;
            switch (state) {
            case 100:
                commandBuffer.visible = false;
                menuRenderer = null;
                menuVisible = true;
                frameCounter = 1;
                paused = true;
                frameCounter2 = 0;
                frameIndex = 0;
                bitmaps = null;
                selectedIndex2 = 0;
                firstVisible = 0;
                columnCount = 0;
                focused = true;
                leftHint.visible = false;
                downArrow.visible = false;
                introDelay = 6;
                pendingState = 6;
                fadeLevel = 4;
                choiceIndex = -1;
                keyRepeat = 0;
                keyHeld = 0;
                loaded = false;
                currentMenuId = -1;
                pendingText2 = null;
                bgDrawn = false;
                lineWidth = 5;
                launched = false;
                resetConnection();
                animPhase = 7;
                cellSize = 8;
                dragging = false;
                activeMode = 1;
                cursorCol = 0;
                animating = false;
                menuHeight = 8;
                chain = false;
                answerSet = null;
                fadeStep = 0;
                selectionMade = false;
                dragA.reset();
                dragB.reset();
                column = 0;
                frameLimit = 0;
                columnTotal = 0;
                animating2 = false;
                nextRound = false;
                allDone = false;
                contentHeight = font.height;
                if (comboCount == 0)
                    resetRound();
                else if (comboCount != 2) {
                    resetRound();
                    setPendingState(3);
                }
                break;

            case 101:
                dialogVisible = false;
                if (comboCount == 0 && introDelay == 0) {
                    hasSaveData = false;
                    setPendingState(2);
                }
                break;

            default:
                break;
            }
        } else {
            switch (id) {
            case 9: {
                dialogVisible = false;
                resetFlags();
                int height = titleScreen.getHeight();
                screenList = new Atlas[3];
                screenList[0] = new Atlas(titleScreen, 0, 43, height);
                screenList[1] = new Atlas(titleScreen, 0, 57, height);
                screenList[2] = titleScreen;
                dialogIndex = 0;
                dialogX = screenWidth + titleScreen.getWidth() >> 1;
                dialogY = (screenHeight - height) / 2;
                dialogLeft = (screenWidth - titleScreen.getWidth()) / 2;
                dialogTop = dialogY;
                DeviceFeedback.playSoundOnce(184549784);
                break;
            }

            case 10:
                dialogIndex = 0;
                savedX = dialogLeft;
                savedY = dialogTop;
                setTimer(1, 250);
                rowHeights[1] = 250;
                break;

            case 11:
                focusedScreen = titleScreen;
                setTimer(1, 800);
                break;

            case 12:
                setText(getString(570361038),
                        dialogTop + titleScreen.getHeight() + font.height + 10);
                footerShown = true;
                startPhase(0);
                break;

            case 13:
                dialogIndex = 0;
                dialogVisible = false;
                setTimer(1, 1000);
                break;

            case 14:
                if (focusedScreen != null) {
                    Atlas atlas = focusedScreen;
                    setPanelMode(4);
                    activeScreen = atlas;
                    timeoutMs = 3000;
                    String hint = null;
                    switch (queryType) {
                    case 1: {
                        StringBuffer buffer = new StringBuffer(500);
                        for (int j = 0; j < ((Object[]) null).length; j++)
                            buffer.append('\u000B').append((String) null).append('\n');

                        hint = buffer.toString();
                        break;
                    }

                    case 2:
                        hint = null;
                        break;

                    case 5:
                        hint = buildHintText();
                        break;

                    default:
                        break;
                    }
                    if (hint != null) {
                        String text = hint;
                        if (hint != null) {
                            int lineCount = (wrappedLines = font.wrap(text, boxWidth - 4 - 4))[1].length;
                            int innerHeight = boxHeight - 4;
                            visibleLines = Math.min(lineCount, innerHeight / font.height);
                            maxScroll = lineCount - visibleLines + 1;
                            scrollPos = 0;
                            fitBox(boxX, boxWidth);
                            boxX = resultCoords[0];
                            boxWidth = resultCoords[1];
                            fitBox(boxY, boxHeight);
                            boxY = resultCoords[0];
                            boxHeight = resultCoords[1];
                        }
                    }
                    dialogVisible = true;
                }
                break;

            case 21: {
                DeviceFeedback.stopSound();
                DeviceFeedback.stopVibration(184549784);
                focusScreen = new FilledRect();
                lastBuffer = new Rect();
                drawBuffer = new Rect();
                initQuestions();
                initLists();
                initRows();
                initWidgets();
                initSprites();
                initPanels();
                createLayers();
                initTimers();
                hostSprite = new Sprite();
                effectList = new Sprite();
                alertBar = new Sprite();
                choiceButtons = new ChoiceButton[2];
                choiceButtons[0] = new ChoiceButton();
                choiceButtons[1] = new ChoiceButton();
                initBoardSprites();
                textBuffer = new FilledRect();
                initFinal();
                initPodium();
                if (recordStoreExists(1))
                    loadSaveGame();
                else
                    resetSave();
                menuItemList = new Vector(20);
                menuItemList.addElement(getString(570361007));
                if (!answerBlink)
                    menuItemList.addElement(getString(570361002));
                if (infoText != null)
                    menuItemList.addElement(infoText);
                menuItemList.addElement(getString(570360957));
                if (!demoMode2)
                    menuItemList.addElement(getString(570360964));
                menuItemList.addElement(getString(570360948));
                menuItemList.addElement(getString(570360976));
                if (debugMode2)
                    menuItemList.addElement(demoMenu);
                menuItemList.addElement(getString(570360960));
                mainMenuItems = vectorToArray(menuItemList);
                String as7[] = { getString(0), getString(0) };
                String as8[] = { "Scores" };
                menuItemList = new Vector(5);
                menuItemList.addElement(getString(570361000));
                if (!demoMode2)
                    menuItemList.addElement(getString(570360964));
                menuItemList.addElement(getString(570360948));
                menuItemList.addElement(getString(570361024));
                scoreMenuItems = vectorToArray(menuItemList);
                break;
            }

            case 22:
                dialogVisible = false;
                initialize(mainMenuItems);
                pendingLabel = null;
                trim = 17;
                stackTop = 0;
                break;

            case 27:
                initialize(buildOptionsLabels());
                trim = 4;
                break;

            case 28: {
                Object obj = null;
                String s = formatMessage(getString(570361011), new String[] {
                    finalRound ? getString(570360961) : getString(570361005)
                });
                s = s + getString(570360954);
                if (!debugMode2) {
                    if (!answerBlink)
                        s = s + getString(570360995);
                    s = s + getString(570361025);
                }
                showTitle(s);
                break;
            }

            case 29: {
                String about = replaceAll(getString(570360965), "%0s", appVersion);
                if (!answerBlink)
                    about += "\n\n" + getString(570361055);
                showTitle(about + "\n\n$Name: FAMFEUD_20080818-0938_J $");
                break;
            }

            case 30:
                if (debugMode2 && demoPlayLimit > 0) {
                    ammoCount--;
                    writeRecord(2, 1, new byte[] { (byte) ammoCount });
                }
                stackTop = 0;
                heldKeys = 0;
                break;

            case 32:
                initialize(scoreMenuItems);
                trim = 1;
                break;

            case 33:
                if (pendingText != null)
                    pendingText.indexOf('|');
                showTitle(pendingText);
                trim = 9;
                break;

            case 34: {
                String s2[] = new String[] { String.valueOf(ammoCount),
                        String.valueOf(demoTimeLimit / 1000) };
                showTitle(formatMessage(replaceAll(demoInfoText, "|", "\n"), s2));
                trim = 1;
                break;
            }

            case 35: {
                String message = replaceAll(pushMessage, "|", "\n");
                showTitle(formatMessage(message, new String[] { demoUrl }));
                stackTop = 0;
                trim = 1;
                break;
            }

            case 36: {
                confirmed = true;
                String s1 = replaceAll(pendingMessage, "|", "\n");
                Object obj1 = null;
                showTitle(s1);
                stackTop = 0;
                trim = 1;
                break;
            }

            case 37: {
                String message = replaceAll(getString(570361066), "|", "\n");
                showTitle(replaceAll(message, "%0s", pendingLabel));
                break;
            }

            case 38:
            case 39:
                dialogVisible = false;
                resetFlags();
                stackTop = 0;
                break;

            case 42: {
                if (initialized) {
                    slideOut();
                    buildSlotRows(true, true);
                    Ramp.linkRamps(frames, 0, -screenWidth, 300, 0);
                    bufferHeight = frames[0].value();
                    shadowPending = true;
                    pendingScreen = 42;
                    break;
                }
                if (debugMode2) {
                    showTitle(getString(570360256));
                    updateLabels(2);
                    break;
                }
                loadSaveGame();
                keyState = 0;
                updateLabels(3);
                layoutSlotsOpen();
                canvasBuffer.set(0, 0, screenWidth, screenHeight);
                canvasBuffer.inset(-5);
                Atlas header = headerCanvas;
                Atlas help = helpScreen;
                int width = screenWidth;
                columnX = 0;
                rowCount = 0;
                topBar.init(header, 0, 0);
                bottomBar.init(help, 0, 0);
                if (gameView == null) {
                    (gameView = new BitmapFont()).load(33555628, 50332822);
                    for (int j = 0; j < columnCells.length; j++)
                        columnCells[j].label.font = gameView;
                }
                charWidthWide = gameView.charWidth('W');
                charWidthThin = gameView.charWidth('w');
                int height = gameView.height;
                rowHeight = height;
                rowHeight = height + height / 4;
                columnCount2 = clamp(columnCount2 = 1 + (width - charWidthWide) / charWidthThin, 1,
                        columnCells.length);
                highlightWidth = charWidthWide + (columnCount2 - 1) * charWidthThin + 4;
                totalHeight = rowHeight + topBar.height / 2 + bottomBar.height / 2 + 4;
                int boardColor = rgb(0, 24, 152);
                tileCache.setColors(boardColor, boardColor);
                for (int j = 0; j < columnCount2; j++) {
                    FilledRect background = columnCells[j].background;
                    int cellColor = rgb(10, 74, 202);
                    background.setColors(cellColor, cellColor);
                    columnCells[j].label.setText(" ".toCharArray());
                }
                if (playerMessage != null && !playerMessage.equals(""))
                    setEntryText(playerMessage.toCharArray());
                else
                    resetEntryText();
                scratchBuffer.init(font, headerCanvas, helpScreen, aboutScreen, true, false);
                scratchBuffer.setText(getString(570361023).toCharArray(), canvasBuffer.width,
                        canvasBuffer.height - totalHeight, false);
                int gap = font.height << 2;
                int blockHeight = scratchBuffer.textHeight() + totalHeight + gap;
                int top = canvasBuffer.y + (canvasBuffer.height - blockHeight) / 2;
                backSprites[0].setup(screenWidth, screenWidth, 0, 500);
                backSprites[0].next = backSprites[1];
                Ramp.appendRamps(backSprites, screenWidth, canvasBuffer.x, 400, 0);
                scratchBuffer.setPosition(backSprites[0].value(), top);
                frontSprites[0].setup(screenHeight + totalHeight, screenHeight + totalHeight, 0, 500);
                frontSprites[0].next = frontSprites[1];
                Ramp.appendRamps(frontSprites, screenHeight + totalHeight,
                        top + scratchBuffer.textHeight() + gap, 400, 0);
                int left = canvasBuffer.x + (canvasBuffer.width - highlightWidth) / 2;
                int rampTop = frontSprites[0].value();
                highlightX = left;
                highlightY = rampTop;
                beginEntry();
                codeByte = 0;
                break;
            }

            case 44:
                layoutSlotsOpen();
                beginPlay();
                keyState = 0;
                break;

            case 49:
                menuItemList.removeAllElements();
                if (debugMode2 && demoMode) {
                    menuItemList.addElement(infoLineOne);
                    menuItemList.addElement(infoLineTwo);
                    infoMenuItems = vectorToArray(menuItemList);
                    menuItemList.removeAllElements();
                }
                initialize(infoMenuItems);
                trim = 1;
                if (!confirmed)
                    trim = 3;
                break;

            case 50:
                showTimedTitle(
                        new StringBuffer().append(phoneNumberPrompt).append("\n\n")
                                .append(formatPhone()).toString(),
                        2);
                trim = 3;
                break;

            case 51: {
                String message = defaultText;
                if (fading)
                    message = errorText;
                showTitle(message);
                break;
            }

            case 52:
                showTitle(helpText);
                trim = 2;
                break;

            default:
                break;
            }
            if (stackTop > 0 && id != 33)
                trim |= 2;
            if (((id != 42 ? 1 : 0) & (id != 44 ? 1 : 0) & (id != 46 ? 1 : 0) & (id != 41 ? 1 : 0)) != 0)
                updateLabels(trim);
            flagQ = true;
        }
        if (id == 20)
            id = 22;
        currentState = id;
        if (initialized && pos != 0)
            for (int l1 = 0; l1 < pos; l1++)
                advanceSelection();

    }

    private static void pushState() {
        stateStack[stackTop++] = currentState | selectedRow << 16;
    }

    private static void toggleVibration(int i) {
        boolean vibration;
        if (i == 0) {
            DeviceFeedback.soundEnabled = !DeviceFeedback.soundEnabled;
            vibration = false;
        } else {
            DeviceFeedback.soundEnabled = false;
            vibration = !DeviceFeedback.vibrationEnabled;
        }
        DeviceFeedback.vibrationEnabled = vibration;
        if (DeviceFeedback.soundEnabled) {
            DeviceFeedback.playSoundOnce(184549787);
            return;
        }
        DeviceFeedback.stopSound();
        if (DeviceFeedback.vibrationEnabled)
            DeviceFeedback.vibrate(800);
    }

    private static String[] buildOptionsLabels() {
        menuItemList.removeAllElements();
        menuItemList.addElement(new StringBuffer().append(getString(570360969)).append(" ")
                .append(DeviceFeedback.soundEnabled ? getString(570360981) : getString(570361041))
                .toString());
        if (!dirty2)
            menuItemList
                    .addElement(new StringBuffer().append(getString(570361065)).append(" ")
                            .append(DeviceFeedback.vibrationEnabled ? getString(570360981)
                                    : getString(570361041))
                            .toString());
        return vectorToArray(menuItemList);
    }

    public static void loadCategories() {
        int categoryBlocks[] = getIntArray(622986349);
        int screens[] = getIntArray(622986353);
        screenCount = 0;
        loadBlocks(categoryBlocks);
        loadingFlag = true;
        screenList = new Atlas[screens.length];
        for (int i = 0; i < screens.length; i++) {
            screenList[i] = new Atlas(loadResource(screens[i]));
            screenCount++;
        }

        loadingFlag = false;
        statusText = getString(570361031);
        unloadGroup(8, 0);
        unloadGroup(12, 0);
        unloadGroup(11, 0);
        unloadGroup(13, 0);
        unloadGroup(1, 0);
    }

    private static String buildUrl(String phoneNumber) {
        Object random = null;
        String url;
        if (buzzerLocked)
            url = new StringBuffer().append(baseUrl).append("type=").append("mrc")
                    .append("&gid=").append(String.valueOf(frameCounter3)).toString();
        else
            url = new StringBuffer().append(baseUrl).append("type=").append("non_mrc")
                    .append("&gid=").append(String.valueOf(frameCounter3)).toString();
        if (!"".equals(phoneNumber))
            url = new StringBuffer().append(url).append("&phNo=").append(phoneNumber).toString();
        if (!pendingAction.equals("push"))
            url = new StringBuffer().append(url).append("&placeHolder=null").toString();
        return url;
    }
}
