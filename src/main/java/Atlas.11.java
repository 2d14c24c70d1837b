/*
 * Runs a quiz game screen on a MIDP phone, keeping all of its state in static fields: a board of
 * answer slots, an alphabetically sorted scrolling answer list, a menu, message panels and a grid
 * of transition tiles. nextQuestion picks a question and loadQuestion fills both the list and the
 * board from its answers. setPanelState then steps the question text and list through showing,
 * sliding in and sliding out. handleResult reacts to each dialog result according to screenMode,
 * and removeAnswer drops answers from both views. createPanels must run before setScreenMode,
 * layoutScreen or setPanelState, since those read the skins, slides and text boxes it creates.
 * callUrl is separate: a small HTTP GET with retries that reports a one-byte verdict.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class Atlas {
    private Image image;
    private int frameCount;
    /**
     * One slot per board position; loadQuestion fills the first answerCount of them and shows a
     * placeholder frame in the rest.
     */
    private static AnswerSlot[] slots;
    private static Rect boardRect;
    private static Atlas iconAtlas;
    private static Atlas numberAtlas;
    /**
     * Answers of the current question in their original order, backing the board; removeAnswer
     * indexes it by answer index.
     */
    private static Answer[] answers;
    private static Sprite cursorSprite;
    private static Icon counterIcon;
    private static int answerMode;
    private static boolean boardVisible;
    private static Box backgroundBox;
    private static Box frameBox;
    private static Rect slotRect;
    /**
     * Number of answers placed on the board, always clamped to slotLimit.
     */
    private static int answerCount;
    /**
     * 8 when answerLayout is 1 at load time, otherwise 6.
     */
    private static int slotLimit;
    private static Sprite pointer = new Sprite();
    private static Panel listPanel;
    /**
     * The same answer array as answers; list rows reach it only through listOrder.
     */
    private static Answer[] listAnswers;
    private static TextLabel[] listLabels;
    private static Marker[] listMarkers;
    /**
     * Maps each list row to an index in listAnswers, kept in alphabetical order of answer text; it
     * needs at least as many entries as the longest answer list shown.
     */
    private static int[] listOrder;
    private static Arrow upArrow;
    private static Arrow downArrow;
    private static TextLabel statusLabel;
    /**
     * Rows that fit in the list panel at its current height.
     */
    private static int visibleRows;
    /**
     * Rows currently in the list; removeListItem shrinks it by one per removal.
     */
    private static int listSize;
    private static int listTop;
    private static boolean listScrolling;
    private static Rect clipArea = new Rect();
    private static Rect dirtyArea = new Rect();
    public static Atlas upArrowAtlas;
    public static Atlas downArrowAtlas;
    private static Atlas badgeSkin;
    private static Atlas panelSkin;
    private static Atlas buttonSkin;
    private static Atlas dialogSkin;
    private static Atlas barSkin;
    private static Atlas defaultNumbers;
    private static Atlas defaultIcons;
    private static Atlas logoAtlas;
    public static BitmapFont font;
    private static boolean ignoreNextResult;
    private static Engine engine;
    private static int screenHeight;
    private static int screenWidth;
    private static boolean vibration;
    private static Image splashImage = null;
    public static int frameCounter = 0;
    private static boolean loaded;
    private static int startTime;
    private static int elapsed;
    private static int timeLimit;
    private static String callerText;
    /**
     * Exactly ten digits, read by index 0 to 9 in formatPhoneNumber.
     */
    private static char[] phoneDigits = new char[10];
    public static boolean quickExit;
    private static String titleText;
    private static String promptText;
    private static String footerText;
    public static String version = "1.0";
    public static int revision;
    public static boolean soundOn = true;
    private static int pendingCommand;
    private static String message;
    private static boolean firstStart = true;
    public static int lastChoice = -1;
    public static boolean restarted = false;
    /**
     * Step of the mode 5 result dialog: handleResult acts on 0, 4 and 5 and moves to 1, 3 or 6.
     */
    private static int resultState;
    private static int stepCount;
    public static boolean ready;
    private static int level;
    private static Question[] questions;
    /**
     * -1 means no answer has been chosen; handleResult checks this before comparing with
     * savedAnswer.
     */
    private static int chosenAnswer;
    private static Question bonusQuestion;
    private static boolean locked = false;
    private static boolean saved;
    private static boolean paused;
    private static boolean muted;
    private static boolean registered;
    private static boolean finished;
    private static boolean pendingRestart;
    private static int menuTimer;
    private static boolean inputLocked;
    private static int savedAnswer;
    /**
     * One bit per question index; nextQuestion tests the bit at questionIndex.
     */
    private static short answeredMask;
    private static byte questionIndex;
    private static boolean inGame;
    private static Box menuBox;
    private static Rect menuRect;
    private static Rect menuInnerRect;
    private static String[] menuItems;
    private static int menuSelection;
    private static boolean menuOpen;
    /**
     * Index of the first menu item in the visible window.
     */
    private static int menuFirst;
    /**
     * How many menu items fit on screen at once, set by openMenu.
     */
    private static int menuVisible;
    private static int menuTop;
    private static Rect menuArea = new Rect();
    /**
     * 1 gives the eight-slot board, anything else the six-slot board; set to 1 before the bonus
     * question loads.
     */
    private static int answerLayout;
    /**
     * In mode 6, four or more rounds make handleResult transition to target 4 instead of 1.
     */
    private static int roundCount;
    private static Overlay leftOverlay;
    private static Overlay rightOverlay;
    private static TextBox messageBox;
    private static TextBox hintBox;
    /**
     * Three tweens started together by moveIn or moveOut; only slides[0] is read, for the list x
     * and for isSlideDone.
     */
    private static Tween[] slides;
    private static boolean effectOption;
    private static Question currentQuestion;
    /**
     * 0 hides everything, 1 shows the question text, 2 slides the list in, 3 slides it out, 5
     * hides both after a removal.
     */
    private static int panelState;
    /**
     * Filled with the five shared skins in setScreenMode(9) and indexed through column 0 of
     * skinTable.
     */
    private static Atlas[] skins;
    private static int panelTimer;
    private static int screenMode;
    private static boolean transitionActive;
    private static int transitionTarget;
    /**
     * Set to 2 whenever startEffect begins an effect.
     */
    private static int effectState;
    // skin index, unused column, frame style
    private static final int[][] skinTable = {{0, 6, frameStyle}, {0, 6, frameStyle}, {1, 6, boxStyle},
            {2, 3, buttonStyle}};
    private static Sprite effectSprite = new Sprite();
    private static boolean effectDone;
    /**
     * Screen-covering grid used by transitions; allocated only the first time layoutScreen lays it
     * out.
     */
    private static Sprite[] tiles;
    private static int tileStep;
    private static int tileDelay;
    private static int tileCount;
    /**
     * This flag and the next two are cleared when startTransition begins phase 0.
     */
    private static boolean fadingIn;
    private static boolean fadingOut;
    private static boolean fadeFinished;
    private static Sprite tileSprite;
    /**
     * Bounds of one tile, measured from tileSprite to size the grid.
     */
    private static Rect tileRect;

    /**
     * Sends a GET and returns true only when the reply's first byte is '0'. A non-200 status, an
     * unknown first byte or an exception each count as a failed try, and the third failure returns
     * false.
     */
    private static boolean callUrl(String url) {
        HttpConnection connection = null;
        InputStream stream = null;
        // Counts failed tries; each failure pre-increments it, so the check ">2" trips on the
        // third failure.
        int tries = 0;
        while (true) {
            try {
                System.out.println("url call:" + url);
                (connection = (HttpConnection) Connector.open(url)).setRequestMethod("GET");
                // Identifies the client as a MIDP 1.0 / CLDC 1.0 device and asks the server to
                // close the connection after the reply.
                connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Connection", "close");
                int responseCode;
                if ((responseCode = connection.getResponseCode()) != 200) {
                    System.out.println("responseCode: " + responseCode);
                    if (++tries > 2) {
                        System.out.println("failing with connection error:" + connection.getResponseCode());
                        return false;
                    }
                    // Goes around again; the finally block runs first, so each retry opens a fresh
                    // connection.
                    continue;
                }
                stream = connection.openInputStream();
                // Only the first byte is examined; a read may fill fewer than six bytes.
                byte[] reply = new byte[6];
                stream.read(reply);
                // the first byte of the reply is '0' on success and '1' on failure
                switch (reply[0]) {
                    case 48:
                        return true;
                    case 49:
                        return false;
                    default:
                        if (++tries > 2) {
                            System.out.println("failing with response error code:" + reply[0]);
                            return false;
                        }
                        continue;
                }
            } catch (Exception e) {
                System.out.println("1. failing trycount " + tries + " with exception:");
                e.printStackTrace();
                if (++tries > 2) {
                    return false;
                }
            } finally {
                // Runs after every attempt, including one that returns, so the connection and
                // stream are closed each time.
                try {
                    if (connection != null) {
                        connection.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }

    // Formats the ten digits as "(ddd) ddd - dddd".
    private static String formatPhoneNumber() {
        // Builds the text one digit at a time; for example digits 0123456789 give "(012) 345 -
        // 6789".
        String text = "(";
        try {
            for (int k = 0; k < 3; k++) {
                text = new StringBuffer().append(text).append(phoneDigits[k]).toString();
            }
            text = new StringBuffer().append(text).append(") ").toString();
            for (int k = 3; k < 6; k++) {
                text = new StringBuffer().append(text).append(phoneDigits[k]).toString();
            }
            text = new StringBuffer().append(text).append(" - ").toString();
            for (int k = 6; k < 10; k++) {
                text = new StringBuffer().append(text).append(phoneDigits[k]).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Copies area into both menu rectangles and moves and sizes menuBox to match; menuRect and
     * menuInnerRect must already exist.
     */
    private static void setMenuBox(Rect area) {
        menuRect.copyFrom(area);
        menuInnerRect.copyFrom(area);
        Box box = menuBox;
        Rect rect = menuRect;
        box.setPosition(rect.x, rect.y);
        box.setSize(rect.width, rect.height);
    }

    /**
     * Shows a menu and decides how many items fit. With font height 10 and gap 5, four items need
     * 4*15-5 = 55 pixels and all show if the area is at least that tall. Otherwise, with arrows 8
     * and 8 high, reserved is 16+8 = 24, and a 100-pixel area shows (100-24)/15 = 5 items.
     */
    private static void openMenu(String[] items) {
        // Hides overlays, stops effects and clears selection and highlight before the menu takes
        // over.
        hideOverlays();
        stopEffects();
        menuOpen = true;
        clearSelection();
        setHighlight(-1);
        menuTimer = 0;
        menuItems = items;
        menuFirst = 0;
        menuSelection = 0;
        int height = font.height;
        int gap = height / 2;
        Rect area = menuArea;
        getContentArea(area);
        int available = area.height;
        int total;
        if ((total = items.length * (height + gap) - gap) <= area.height) {
            menuVisible = items.length;
        } else {
            // leave room for the scroll arrows
            int arrows = downArrowAtlas.getHeight() + upArrowAtlas.getHeight();
            int reserved = arrows + arrows / 2;
            total = (menuVisible = (available - reserved) / (height + gap)) * (height + gap) - gap + reserved;
        }
        // Centres the block vertically; for 55 pixels in an area 100 high, menuTop is area.y + 22.
        menuTop = area.y + (area.height - total) / 2;
    }

    /**
     * Wraps from the last item to the first and resets the window. Otherwise it scrolls so the new
     * selection is the window's last row: with 3 visible, first 0 and selection moving 2 to 3,
     * menuFirst becomes 1.
     */
    private static void selectNextMenuItem() {
        if (menuSelection == menuItems.length - 1) {
            menuSelection = 0;
            menuFirst = 0;
            return;
        }
        if (++menuSelection >= menuFirst + menuVisible) {
            menuFirst = menuSelection - menuVisible + 1;
        }
    }

    /**
     * Checks only slides[0], since all three tweens are started together with the same duration.
     */
    private static boolean isSlideDone() {
        if (!slides[0].isRunning()) {
            return true;
        }
        return false;
    }

    private static void createPanels() {
        leftOverlay = new Overlay();
        rightOverlay = new Overlay();
        messageBox = new TextBox();
        hintBox = new TextBox();
        skins = new Atlas[5];
        slides = new Tween[3];
        for (int k = 0; k < slides.length; k++) {
            slides[k] = new Tween();
        }
    }

    /**
     * Mode 9 only swaps in the shared skins and default icon and number atlases, leaving the board
     * untouched. Other modes stop the timer, fully reveal any slot still in its removal animation,
     * hide the panels and show a message near the bottom of the screen. They then lock input and
     * request mode 9. Mode 5 with quickExit is the exception: it unlocks input and stays put.
     */
    private static void setScreenMode(int mode) {
        screenMode = mode;
        if (mode == 9) {
            skins[0] = panelSkin;
            skins[1] = dialogSkin;
            skins[2] = buttonSkin;
            skins[3] = barSkin;
            skins[4] = badgeSkin;
            iconAtlas = defaultIcons;
            numberAtlas = defaultNumbers;
            return;
        }
        stopTimer();
        panelState = 0;
        for (int k = 0; k < slots.length; k++) {
            // Animation 2 is the one removeAnswer starts on a slot; switching to 1 ends it with
            // icon and label shown.
            if (slots[k].frame.animation == 2) {
                slots[k].frame.setAnimation(1, false);
                slots[k].icon.visible = true;
                slots[k].label.visible = true;
                slots[k].revealed = true;
                refreshSlots();
            }
        }
        showHud(false);
        messageBox.setVisible(false);
        showList(false);
        hintBox.setVisible(false);
        // The message sits at seven eighths of the screen height.
        showMessage(getText(570361038), screenHeight - screenHeight / 8);
        inputLocked = true;
        if (mode == 5 && quickExit) {
            inputLocked = false;
            return;
        }
        requestMode(9);
    }

    /**
     * Phase 0 starts a fresh transition: it marks it active, clears the fade flags, hides every
     * tile and sets a delay of 10. Every phase records the target and advances the transition at
     * once.
     */
    private static void startTransition(int target, int phase) {
        if (phase == 0) {
            transitionActive = true;
            fadingIn = false;
            fadingOut = false;
            fadeFinished = false;
            tileStep = 0;
            tileDelay = 10;
            for (int k = 0; k < tileCount; k++) {
                tiles[k].visible = false;
            }
        }
        transitionTarget = target;
        updateTransition();
    }

    /**
     * Outside mode 9 it lays out the play screen and calls finishLayout only when no transition is
     * running. In mode 9 it sizes and skins every widget, places the board and builds the tile
     * grid.
     */
    private static void layoutScreen() {
        if (screenMode != 9) {
            layoutPlay();
            if (!transitionActive) {
                finishLayout();
                return;
            }
        } else {
            int boxWidth = screenWidth - screenWidth / 8;
            int boxHeight = screenHeight / 3;
            messageBox.setSkin(skins[skinTable[1][0]], skinTable[1][2], null, null);
            messageBox.setSize(boxWidth, boxHeight);
            // The message box is seven eighths of the screen wide and a third tall, centred
            // horizontally and one sixteenth down.
            messageBox.setPosition((screenWidth - boxWidth) / 2, screenHeight / 16);
            listPanel.setSkin(skins[skinTable[0][0]], skinTable[0][2]);
            for (int k = 0; k < listLabels.length; k++) {
                listLabels[k].font = font;
            }
            setListPosition(0, 0);
            upArrow.setSkin(upArrowAtlas, 1, 0);
            downArrow.setSkin(downArrowAtlas, 1, 0);
            int menuColor = 0x0A486A;
            menuBox.setColors(menuColor, menuColor);
            for (int k = 0; k < slots.length; k++) {
                slots[k].icon.setAtlas(iconAtlas);
                slots[k].icon.resetAnimation();
                slots[k].number.setAtlas(numberAtlas);
                slots[k].number.resetAnimation();
                // Slot numbers are shown from 1, so slot k shows number frame k+1.
                slots[k].number.setFrame(k + 1);
                slots[k].frame.sheetId = 1;
                slots[k].frame.setAnimation(0, false);
                slots[k].frame.visible = true;
            }
            pointer.load(1, 0);
            pointer.setAnimation(1, false);
            pointer.align(slotRect, 1);
            cursorSprite.sheetId = 1;
            cursorSprite.setAnimation(4, false);
            cursorSprite.visible = false;
            counterIcon.setAtlas(numberAtlas);
            counterIcon.resetAnimation();
            counterIcon.setFrame(0);
            counterIcon.setStyle(1);
            counterIcon.visible = false;
            int backgroundColor = rgb(0, 0, 0);
            backgroundBox.setColors(backgroundColor, backgroundColor);
            backgroundBox.setBounds(0, 0, getBoardWidth(), getBoardHeight());
            int frameColor = rgb(0, 0, 0);
            frameBox.setColors(frameColor, frameColor);
            boardRect.x = 0;
            boardRect.y = 0;
            boardRect.width = getBoardWidth();
            // Leaves room below the board for the cursor sprite plus 6 pixels.
            boardRect.height = getBoardHeight() + 6 + cursorSprite.getHeight();
            // Centres the board horizontally; its top sits one sixteenth down the screen.
            int boardX = (screenWidth - boardRect.width) / 2;
            int boardY = screenHeight / 16;
            boardRect.x = boardX;
            boardRect.y = boardY;
            layoutBoard();
            tileSprite.load(12, 0);
            tileSprite.setAnimation(1, false);
            tileSprite.getBounds(tileRect);
            // cover the whole screen with tiles
            int columns = screenWidth / tileRect.width;
            int rows = screenHeight / tileRect.height;
            // Rounds the column count up so tiles cover the whole width; a 176-wide screen with
            // 15-wide tiles gives 11 columns, and 11*15 = 165 leaves a gap, so 12.
            if (columns * tileRect.width != screenWidth) {
                columns++;
            }
            if (rows * tileRect.height != screenHeight) {
                rows++;
            }
            tileCount = columns * rows;
            // Allocated only on the first call; later calls reuse these sprites for up to
            // tileCount entries.
            if (tiles == null) {
                tiles = new Sprite[tileCount];
                for (int k = 0; k < tiles.length; k++) {
                    tiles[k] = new Sprite();
                }
            }
            int column = 0;
            int row = 0;
            // Places tiles row by row, moving to the next row after every columns tiles.
            for (int k = 0; k < tileCount; k++) {
                tiles[k].sheetId = 12;
                tiles[k].setPosition(column * tileRect.width, row * tileRect.height);
                if (++column == columns) {
                    column = 0;
                    row++;
                }
            }
            messageBox.setVisible(false);
            showList(false);
            showHud(false);
        }
    }

    /**
     * Advances either the caller's mask or, when mask is -1, answeredMask, but only if a question
     * is already loaded or the bit for questionIndex is set. It then loads
     * questions[questionIndex]. The caller's mask is returned, so a -1 comes back unchanged.
     */
    private static short nextQuestion(short mask) {
        Question[] pool = questions;
        if (currentQuestion != null || (answeredMask & 1 << questionIndex) != 0) {
            if (mask != -1) {
                mask = advance(mask);
            } else {
                answeredMask = advance(answeredMask);
            }
        }
        loadQuestion(pool[questionIndex], -1, 0);
        return mask;
    }

    /**
     * A limit of 0 or less puts no cap on the list length, and a height of 0 or less uses nine
     * tenths of the screen. The list gets the answers in alphabetical order, while the board keeps
     * their original order.
     */
    private static void loadQuestion(Question question, int limit, int height) {
        currentQuestion = question;
        int panelWidth = screenWidth - screenWidth / 10;
        int panelHeight = screenHeight - screenHeight / 10;
        if (height > 0) {
            panelHeight = height;
        }
        listPanel.setSize(panelWidth, panelHeight);
        if (listLabels.length == 0) {
            visibleRows = 0;
        } else {
            // An empty label array shows no rows, so rowsFitting is only asked when there are
            // labels to fill.
            visibleRows = rowsFitting(panelHeight);
        }
        Answer[] items = currentQuestion.answers;
        listAnswers = items;
        listSize = 0;
        listTop = 0;
        if (listAnswers != null) {
            listSize = items.length;
            if (limit > 0 && listSize > limit) {
                listSize = limit;
            }
            for (int k = 0; k < listSize; k++) {
                listOrder[k] = k;
            }
            // sort the list alphabetically
            for (int k = 0; k < listSize - 1; k++) {
                for (int n = k + 1; n < listSize; n++) {
                    if (String.valueOf(listAnswers[listOrder[k]].text)
                            .compareTo(String.valueOf(listAnswers[listOrder[n]].text)) > 0) {
                        int swap = listOrder[k];
                        listOrder[k] = listOrder[n];
                        listOrder[n] = swap;
                    }
                }
            }
            int padding = getPadding();
            int textWidth = listPanel.width - (padding + getPadding());
            // Each label takes the text of its sorted row and is wrapped to the panel width less
            // padding on both sides.
            for (int k = 0; k < listSize; k++) {
                char[] text = listAnswers[listOrder[k]].text;
                listLabels[k].visible = false;
                listLabels[k].font = font;
                listLabels[k].setText(text);
                listLabels[k].setWidth(textWidth, true);
            }
            updateMarkers();
            layoutList();
            updateScroll();
        }
        Answer[] slotAnswers = currentQuestion.answers;
        int layout = answerLayout;
        answers = slotAnswers;
        answerMode = layout;
        answerCount = slotAnswers.length;
        slotLimit = layout != 1 ? 6 : 8;
        answerCount = min(answerCount, slotLimit);
        counterIcon.setFrame(0);
        for (int k = 0; k < slots.length; k++) {
            slots[k].revealed = false;
            slots[k].icon.visible = false;
            slots[k].label.visible = false;
            // A slot gets content only if it is within the count and limit and its answer has a
            // nonzero icon. Other slots show frame animation 3 with no number or label.
            if (k < answerCount && k < slotLimit && slotAnswers[k].iconId != 0) {
                slots[k].frame.setAnimation(0, false);
                slots[k].frame.visible = true;
                slots[k].icon.setFrame(slotAnswers[k].iconId);
                slots[k].label.setText(slotAnswers[k].text);
                // Labels wrap to 4 pixels less than slotRect.x.
                slots[k].label.setWidth(slotRect.x - 4, true);
                slots[k].number.visible = true;
            } else {
                slots[k].frame.visible = true;
                slots[k].frame.setAnimation(3, false);
                slots[k].number.visible = false;
                slots[k].label.visible = false;
            }
        }
        boardVisible = true;
        counterIcon.visible = true;
        cursorSprite.visible = true;
        layoutBoard();
    }

    /**
     * Results are ignored in mode 8. In mode 0, result 2 quits, a pending restart with result 0
     * restarts the game, and anything else transitions to target 1. Mode 5 walks resultState
     * through a confirm-and-save dialog. Mode 6 quits on 2, skips one flagged result 0, and
     * otherwise transitions to target 4 after four rounds or to target 1 before that.
     */
    private static void handleResult(int result) {
        if (screenMode != 8) {
            switch (screenMode) {
                case 0:
                    if (result == 2) {
                        quit(false);
                        return;
                    }
                    if (pendingRestart && result == 0) {
                        inGame = false;
                        restartGame();
                        pendingRestart = false;
                        return;
                    }
                    startTransition(1, 0);
                    Controller.update();
                    return;
                case 5:
                    if (resultState == 0) {
                        if (result == 2) {
                            showStatus(570360958, 0);
                            resultState = 6;
                            return;
                        }
                        if (result == 1) {
                            showStatus(570361017, 0);
                            resultState = 6;
                            return;
                        }
                        // With no answer chosen the dialog moves to state 3, before the duplicate
                        // check runs.
                        if (chosenAnswer == -1) {
                            showStatus(570360989, 0);
                            resultState = 3;
                            return;
                        }
                        // Choosing the answer already saved ends the dialog without going to state
                        // 1.
                        if (chosenAnswer == savedAnswer) {
                            showStatus(570360989, 0);
                            resultState = 6;
                            return;
                        }
                        showStatus(570360956, 0);
                        resultState = 1;
                        return;
                    }
                    if (resultState == 4) {
                        if (result == 2) {
                            showStatus(570360958, 0);
                            resultState = 6;
                            return;
                        }
                        if (result == 1) {
                            showStatus(570361017, 0);
                            resultState = 6;
                            return;
                        }
                        if (chosenAnswer == -1) {
                            showStatus(570360989, 0);
                            resultState = 3;
                            return;
                        }
                        // The bonus question uses the eight-slot layout and opens with its
                        // question text shown.
                        answerLayout = 1;
                        loadQuestion(bonusQuestion, -1, 0);
                        setPanelState(1);
                        return;
                    }
                    if (resultState == 5) {
                        resultState = 6;
                        if (result == 2) {
                            showStatus(570360958, 0);
                            return;
                        }
                        if (result == 1) {
                            showStatus(570361017, 0);
                            return;
                        }
                        // savedAnswer is assigned before saveState is called.
                        savedAnswer = chosenAnswer;
                        saveState();
                        showStatus(570361058, 0);
                    }
                    return;
                case 6:
                    if (result == 2) {
                        quit(false);
                        return;
                    }
                    if (ignoreNextResult && result == 0) {
                        ignoreNextResult = false;
                        return;
                    }
                    if (roundCount >= 4) {
                        startTransition(4, 0);
                        return;
                    }
                    startTransition(1, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A textId of 0 clears the label with null text; otherwise the text is looked up by id. The
     * list is then re-laid out around the new label.
     */
    private static void setStatus(int textId) {
        char[] text = null;
        if (textId != 0) {
            text = getText(textId).toCharArray();
        }
        statusLabel.setText(text);
        layoutList();
    }

    /**
     * index is an answer index, not a list row. The board animates the slot only when it was
     * populated in loadQuestion, that is, within slotLimit and with an icon; the list row is
     * always removed.
     */
    private static void removeAnswer(int index) {
        setPanelState(5);
        if (index < slotLimit && answers[index].iconId != 0) {
            playEffect(184549789, false);
            slots[index].frame.setAnimation(2, false);
            slots[index].number.visible = false;
        }
        removeListItem(index);
    }

    /**
     * index must appear among the first listSize entries of listOrder. The last row is hidden and
     * the rows after the match shift up one, texts included. For example, listOrder [2,0,1] with
     * index 0 becomes [2,1] with listSize 2.
     */
    private static void removeListItem(int index) {
        listSize--;
        listLabels[listSize].visible = false;
        listMarkers[listSize].visible = false;
        int position = -1;
        for (int k = 0; k <= listSize; k++) {
            if (listOrder[k] == index) {
                position = k;
                break;
            }
        }
        for (int k = position; k < listSize; k++) {
            listOrder[k] = listOrder[k + 1];
            listLabels[k].setText(listLabels[k + 1].getText());
        }
        updateMarkers();
        updateScroll();
    }

    /**
     * Every call restarts panelTimer. States other than 0, 1, 2, 3 and 5 only record the state.
     */
    private static void setPanelState(int state) {
        panelTimer = 0;
        panelState = state;
        if (state == 0) {
            messageBox.setVisible(false);
            showList(false);
            return;
        }
        if (panelState == 1) {
            showList(false);
            messageBox.setVisible(true);
            // The question text wraps to the box width and half the screen height, then the box is
            // re-centred.
            messageBox.setText(currentQuestion.text, messageBox.getWidth(), screenHeight / 2);
            messageBox.setPosition((screenWidth - messageBox.getWidth()) / 2, screenHeight / 16);
            messageBox.open();
            return;
        }
        if (panelState == 2) {
            scrollTo(0);
            showList(true);
            int padding = getPadding() << 1;
            int maxHeight = screenHeight - screenHeight / 16;
            int height;
            // If all rows, padding and arrow space fit in fifteen sixteenths of the screen, that
            // height is used. Otherwise the rows that fit are kept and room for padding plus one
            // and a half arrow sizes is added at top and bottom.
            if ((height = listSize * getRowHeight() - getRowSpacing() + padding + getArrowSpace()) > maxHeight) {
                int rowsHeight = (visibleRows = rowsFitting(maxHeight)) * getRowHeight() - getRowSpacing();
                int edge = getPadding();
                height = rowsHeight + ((edge + upArrow.size * 3 / 2) << 1);
            } else {
                visibleRows = rowsFitting(height);
            }
            listPanel.setHeight(height);
            layoutList();
            messageBox.setVisible(false);
            // slide the list in from the left
            Tween.moveIn(slides, -listPanel.width, (screenWidth - listPanel.width) / 2, 800, 0);
            // Starts the list at the tween's current x and centres it vertically.
            setListPosition(slides[0].getValue(), (screenHeight - listPanel.height) / 2);
            return;
        }
        if (panelState == 3) {
            messageBox.setVisible(false);
            // Slides from the centred x back off the left edge; isSlideDone reports when it ends.
            Tween.moveOut(slides, (screenWidth - listPanel.width) / 2, -listPanel.width, 800, 0);
            return;
        }
        if (panelState == 5) {
            messageBox.setVisible(false);
            showList(false);
        }
    }

    /**
     * Plays an animation from sheet 8 centred on the screen, clears effectDone and sets
     * effectState to 2.
     */
    private static void startEffect(int animation, boolean option) {
        effectState = 2;
        effectSprite.sheetId = 8;
        effectSprite.setAnimation(animation, false);
        effectDone = false;
        effectSprite.setPosition(screenWidth / 2, screenHeight / 2);
        effectOption = option;
    }
}
