/*
 * Runs dialogs, short animated sequences, team card data and per-mode round setup for a game built
 * on the MIDP lcdui API, with all of its state held in static fields. selectDialog picks a
 * Timeline and sets fadeStep to 1, and updateDialog then advances that Timeline once per call
 * until it finishes. showMessage, showTextDialog and showTextWithPlayer all set up the one shared
 * dragB dialog, using drawDialogPart to choose its frame. switchMode resets and prepares the state
 * for the current menuHeight, and handleSlotClick reacts to a pick in that same mode. switchMode
 * also generates the team cards and copies them into cardData, which loadTeams later reads back;
 * saveState snapshots the scores and names that switchMode case 6 restores.
 */
import javax.microedition.lcdui.Image;

public final class GameImage {
    private Image image;
    private int flags2;
    private static GameState2[] menuEntries;
    private static Rect bounds;
    private static GameImage instance;
    private static GameImage activeScreen2;
    private static StringEntry[] entries2;
    private static Sprite loader;
    private static int frameCounter;
    private static int frameCounter2;
    private static int frameIndex;
    private static Sprite focusLayer = new Sprite();
    private static StringEntry[] bitmaps;
    private static TextBuffer[] boxes;
    private static int[] cardRanks;
    private static Animation downArrow;
    private static int selectedIndex2;
    private static int itemCount;
    private static Rect bufferA = new Rect();
    private static Rect bufferB = new Rect();
    private static GameImage suitImageAlt;
    private static GameImage backup;
    private static GameImage homeCanvas;
    private static GameImage pauseScreen;
    private static GameImage aboutCanvas;
    private static GameImage altCache;
    public static BitmapFont gameView;
    public static GameMIDletFAMFEUD midlet;
    private static int screenHeight;
    private static int screenWidth;
    private static Thread gameThread;
    private static boolean cheatsEnabled;
    private static int canvasVariance;
    private static int lastTick = 0;
    private static int highlightColor = packRgb(15, 46, 114);
    private static int accentColor = packRgb(252, 172, 4);
    public static int selectedIndex = -1;
    private static boolean answerBlink = false;
    private static int menuState;
    private static int flashFrame;
    private static LayerManager[] choiceButtons;
    private static boolean flagT;
    private static Sprite alertBar;
    private static int loadStep;
    private static int pageCount;
    private static int mapHeight;
    private static int dragState;
    private static boolean levelLoaded;
    private static Sprite leftBar;
    private static Sprite boardSprite;
    private static Animation buzzerSprite;
    private static GameImage first;
    private static GameImage childScreen;
    private static Ramp[][] cellGrid;
    private static int lastIndex;
    private static int spriteCount;
    private static int roundCounter;
    private static NumberDisplay cursorSprite;
    private static TextBuffer backgroundLayer;
    private static boolean buzzerOpen;
    private static boolean active2;
    private static Tally answerPanel;
    private static int firstVisible2;
    private static boolean finalStarted;
    private static boolean blinking;
    private static int leftTarget;
    private static LayerManager answerTitle;
    private static int revealStep;
    private static int answerIndex;
    private static Tally finalPanel;
    private static boolean optionReady;
    private static int optionIndex;
    private static boolean gameActive;
    private static boolean finalDone;
    private static int finalMode = 14;
    private static LayerManager leftCounter;
    private static LayerManager rightCounter;
    private static Ramp[] leftSlider;
    private static Ramp[] rightSlider;
    private static Ramp[] leftThumb;
    private static Ramp[] rightThumb;
    private static Ramp[] centerSprite;
    private static boolean altMode;
    private static boolean waiting;
    private static int rowIndex;
    private static int[][] rowValues;
    private static StringTable[] answerCards;
    private static GameImage lastScreen;
    private static int totalCost;
    private static short keyBuffer;
    private static int selectionBase;
    private static boolean inProgress;
    private static boolean pageReady;
    private static Rect rectA = new Rect();
    private static Rect rectB = new Rect();
    private static Rect focusPoint = new Rect();
    private static Rect cameraOrigin;
    private static GameImage childScreen2;
    private static boolean scrollActive;
    private static Timeline activeTimeline;
    private static boolean menuVisible;
    private static String playerMessage = "";
    private static String playerTitle = "";
    private static boolean hasSaveData;
    private static int scoreA;
    private static int scoreB;
    private static int scoreC;
    /**
     * Ten rows, five for each team, each holding three cards stored as two bytes. Row m holds the
     * card that switchMode placed at slot position 2 - m, and loadTeams undoes that reversal when
     * it reads the rows back.
     */
    private static byte[][][] cardData = new byte[10][3][2];
    private static boolean selectionMade;
    private static int activeMode;
    private static int cursorCol;
    private static ItemBuffer teamA;
    private static ItemBuffer teamB;
    /**
     * The one dialog that every show method reconfigures, so whatever a new message shows replaces
     * what the last one showed.
     */
    private static Dialog dragB;
    /**
     * Receives the force flag given to selectDialog.
     */
    private static boolean chain;
    private static StringTable answerSet;
    private static GameImage[] canvasList;
    private static int menuHeight;
    private static int cellSize;
    private static boolean dragging;
    /**
     * Playback state read by updateDialog: 0 means idle, 1 means activeTimeline is playing and 2
     * means commandBuffer is playing.
     */
    private static int fadeStep;
    private static Timeline timelineA;
    private static Timeline timelineB;
    private static Timeline timelineC;
    private static Timeline timelineD;
    private static Timeline timelineE;
    private static Timeline timelineF;
    private static Timeline scoreBoard;
    private static Timeline board;

    // Per dialog kind: frame image index, second image index (6 for none), frame style.
    private static final int[][] layoutTable = new int[][]{{0, 6, GameImage.FRAME_DEFAULT},
            {0, 6, GameImage.FRAME_DEFAULT}, {1, 6, GameImage.FRAME_NOTICE},
            {2, 3, GameImage.FRAME_SPEECH}};
    /**
     * Scratch rectangle that showTextWithPlayer reuses to hold the player's bounds.
     */
    private static Rect layoutRect = new Rect();
    private static Sprite commandBuffer = new Sprite();
    /**
     * Becomes true once commandBuffer is done, so the next updateDialog call in step 2 returns to
     * idle.
     */
    private static boolean popupVisible;

    /**
     * Maps a known id to one of the stored timelines; any other id leaves the timeline null, which
     * makes the dialog step end right away.
     */
    private static void selectDialog(int op, boolean force) {
        Timeline tl = null;
        switch (op) {
        case 587399566:
            tl = timelineB;
            break;
        case 587399567:
            tl = timelineA;
            break;
        case 587399568:
            tl = timelineC;
            break;
        case 587399570:
            tl = board;
            break;
        case 587399571:
            tl = timelineD;
            break;
        case 587399572:
            tl = timelineE;
            break;
        case 587399573:
            tl = scoreBoard;
            break;
        case 587399574:
            tl = timelineF;
            break;
        default:
            break;
        }
        // Set even when tl is null, so updateDialog always goes through its step-1 branch once and
        // calls resetSelection.
        fadeStep = 1;
        activeTimeline = tl;
        if (tl != null) {
            // With wrapping off the timeline can reach finished, and updateDialog needs that to
            // stop. seek(0) rewinds it in case it was played before.
            activeTimeline.wrapping = false;
            activeTimeline.seek(0);
        }

        // With nothing to play, menuVisible is set at once, so the next updateDialog goes straight
        // to idle.
        if (activeTimeline == null)
            menuVisible = true;
        else {
            menuVisible = false;
            // Both offsets are set to the centre of the screen.
            activeTimeline.startOffset = screenWidth / 2;
            activeTimeline.endOffset = screenHeight / 2;
        }
        chain = force;
    }

    /**
     * A down value of zero or less falls back to seven eighths of the screen height; for a
     * 320-pixel screen that is 320 - 40 = 280.
     */
    private static void showMessage(int action, int down){

        if(down <= 0)
            down = screenHeight - screenHeight / 8;

        dragging = true;
        dragB.clearFlags();
        drawDialogPart(2);
        // The dialog width is the screen width minus a sixteenth of it, so a 240-pixel screen
        // gives 240 - 15 = 225.
        dragB.showText(action,  screenWidth - screenWidth / 16, down);

        // Must come after showText, because the vertical centring uses the height of the text just
        // laid out. The x value screenWidth / 32 gives 7 on a 240-pixel screen, which with the 225
        // width leaves about equal margins.
        dragB.setPosition(screenWidth / 32, (screenHeight - dragB.getTotalHeight()) / 2);
        dragB.setVisible(true);

        dragB.resetPages();
    }

    /**
     * Does the same as showMessage but takes literal characters, and ip picks the layoutTable row,
     * which must be between 0 and 3.
     */
    private static void showTextDialog(char[] text, int ip, int x1){
        int sp = screenHeight - screenHeight / 8;

        dragging = true;
        dragB.clearFlags();
        drawDialogPart(ip);
        dragB.drawChars(text, screenWidth - screenWidth / 16, sp);

        dragB.setPosition(screenWidth / 32, (screenHeight - dragB.getTotalHeight()) / 2);
        dragB.setVisible(true);

        dragB.resetPages();
    }

    // Shows the text in a speech frame placed next to the given player.
    private static void showTextWithPlayer(char[] text, LayerManager player) {

        // Cleared first because computeBounds writes into the same shared rectangle.
        layoutRect.clear();
        dragging = true;
        dragB.clearFlags();
        drawDialogPart(3);
        dragB.drawChars(text, screenWidth - screenWidth / 16, 0);

        // Reduces the dialog width by the amount passed in.
        dragB.trimWidth(screenWidth / 16);

        player.computeBounds(layoutRect, true);

        // The dialog height without the subtitle part. Placing the dialog at the player's top
        // minus this height makes that upper part end at the player's top edge.
        int d = dragB.getTotalHeight() - dragB.getSubtitleHeight();
        int w;
        // Puts the dialog just to the left of the player, but no further left than x = 5. For
        // example, a player at x 60 with a dialog 100 wide gives -40, which is raised to 5.
        if((w = layoutRect.x - dragB.getWidth()) < 5)
            w = 5;

        dragB.setPosition(w, layoutRect.y - d);

        dragB.scrollTo(layoutRect.x);
        dragB.setVisible(true);

        dragB.resetPages();
    }

    /**
     * type indexes layoutTable. Column 0 picks the back image from canvasList, a value of 6 in
     * column 1 means no front image, and column 2 is passed on as the frame style.
     */
    private static void drawDialogPart(int type) {

        GameImage back = canvasList[layoutTable[type][0]];
        GameImage front = layoutTable[type][1] == 6 ? null : canvasList[layoutTable[type][1]];
        int type2 = layoutTable[type][2];
        dragB.show(back, type2, front, suitImageAlt);
    }

    /**
     * Rebuilds both teams from the names and cardData kept by saveState and switchMode. Rows 0 to
     * 4 go to teamA slots 0 to 4 and rows 5 to 9 go to teamB; for example, row 7 goes to teamB
     * slot 2. Each team needs at least five slots.
     */
    private static void loadTeams() {
        teamA.nameBuffer = playerMessage.toCharArray();
        teamB.nameBuffer = playerTitle.toCharArray();
        for (int i = 0; i < 10; i++) {
            ItemBuffer group;
            int slot;
            if (i < 5) {
                group = teamA;
                slot = i;
            } else {
                group = teamB;
                slot = i - 5;
            }
            // Row 2 is written into slot position 0 and row 0 into position 2, which brings back
            // the layout that switchMode generated as type = 2 - m.
            group.slots[slot].setSlot(0, cardData[i][2][0], cardData[i][2][1]);
            group.slots[slot].setSlot(1, cardData[i][1][0], cardData[i][1][1]);
            group.slots[slot].setSlot(2, cardData[i][0][0], cardData[i][0][1]);
        }
    }

    /**
     * Picks an item for the opposing side. When randomInt(1000) is at most peekOffset * 10 it
     * returns the enabled item for activeMode; with 95, that is any draw of 950 or less. Otherwise
     * it picks one of the items that score nothing or rank past the cap.
     */
    private static int chooseTeamSlot(int peekOffset) {

        if (randomInt(1000) <= peekOffset * 10) {
            return getEnabledItemAt(activeMode);
        }

        int mode = activeMode;
        int offset;
        // offset counts the items that are not enabled. When there are none, the method falls back
        // to the enabled item.
        if ((offset = itemCount - countEnabledItems(mode)) == 0) {
            return getEnabledItemAt(mode);
        }

        // A draw scaled by 1000 and then divided back gives an index r into those items. For
        // example, with offset 3 a draw of 1500 gives r = 1, which selects the second qualifying
        // item.
        int r = randomInt(offset * 1000) / 1000;
        // Rank cap: items at or above 8 in mode 1, or at or above 6 in other modes, count as
        // misses just like zero-point items.
        int max = mode == 1 ? 8 : 6;

        for (int i = 0; i < itemCount; i++) {

            int item = cardRanks[i];

            if (bitmaps[item].points == 0 || item >= max) {

                if (r == 0) {
                    return cardRanks[i];
                }

                r--;
            }
        }

        // Reached only when fewer qualifying items are found than offset said there would be.
        return 0;
    }

    /**
     * Moves the current dialog animation forward by dt. Ending takes two calls: the first one
     * hides the animation and sets its done flag, and the next one returns to idle and calls
     * resetSelection.
     */
    private static void updateDialog(int dt) {
        if (fadeStep == 1) {
            if (menuVisible) {
                fadeStep = 0;
                resetSelection();
                return;
            }

            // showPopupCheck(16777216) returning true cuts playback short just as finishing does.
            if (!activeTimeline.finished && !showPopupCheck(16777216)) {
                activeTimeline.setVisible(true);
                activeTimeline.advance(dt);
                return;
            }

            menuVisible = true;
            activeTimeline.setVisible(false);
            return;
        }
        if (fadeStep == 2) {
            if (popupVisible) {
                fadeStep = 0;
                resetSelection();
                return;
            }

            // Does the same as step 1, but for commandBuffer, using its ready flag in place of
            // finished.
            if (commandBuffer.ready || showPopupCheck(16777216)) {
                popupVisible = true;
                commandBuffer.visible = false;
                return;
            }

            commandBuffer.visible = true;
            commandBuffer.advance(dt);
        }
    }

    /**
     * Handles a pick of answer globalIndex in the current menuHeight mode. A pick counts as wrong
     * when it scores zero points or its index is at or past the cap (8 in mode 1, otherwise 6).
     */
    private static void handleSlotClick(int globalIndex, boolean left) {

        StringEntry entry = answerSet.entries[globalIndex];
        int wrong = entry.points == 0 ? 1 : 0;
        if (globalIndex >= (activeMode == 1 ? 8 : 6)) {
            wrong = 1;
        }
        int index = globalIndex;
        switch (menuHeight) {
        case 1: {
            int index2 = index;
            int ownButton;
            int otherButton;

            // Records the pick for the side that made it: the left side in loadStep, the other
            // side in pageCount.
            if (left) {
                loadStep = index2;
                ownButton = 0;
                otherButton = 1;
            } else {
                pageCount = index2;
                otherButton = 0;
                ownButton = 1;
            }

            if (wrong != 0) {
                showNotice(184549788, true);
                showPopup(0, false);
            } else if (index2 == 0) {
                showNotice(184549787, false);
                selectDialog(587399567, false);
            }

            boolean[] boxFlags = getTeamFlags();
            boolean b1 = boxFlags[1];
            // When the first team flag is set, the second flag alone decides which button gets
            // action 1, whatever the pick was. Otherwise a wrong pick gives the picker action 2
            // and the other side action 1.
            if (boxFlags[0]) {
                choiceButtons[b1 ? 0 : 1].selectAction(1);
                choiceButtons[b1 ? 1 : 0].selectAction(2);
            } else if (wrong != 0) {
                choiceButtons[ownButton].selectAction(2);
                choiceButtons[otherButton].selectAction(1);
            } else {
                choiceButtons[ownButton].selectAction(1);
                choiceButtons[otherButton].selectAction(2);
            }

            alertBar.visible = false;

            confirmRemove(index2);

            // Setting dragState to 2 here mirrors what switchMode case 1 sets.
            dragState = 2;
            return;
        }
        case 2: {
            int type = wrong;
            int index3 = index;

            setBusy(true);
            // Hides every teamA slot and the board items before showing the result, then moves
            // boardSprite and leftBar to half the screen width.
            for (int i = 0; i < teamA.slots.length; i++) {
                teamA.slots[i].setVisible(false);
            }

            leftBar.setAnimation2(leftTarget, true);

            boardSprite.visible = false;
            buzzerSprite.visible = false;
            cursorSprite.visible = false;
            backgroundLayer.visible = false;

            boardSprite.offsetX = screenWidth / 2;
            leftBar.offsetX = screenWidth / 2;

            confirmRemove(index3);

            if (type != 0) {
                showNotice(184549788, true);
                // Each wrong pick uses the next popup index, because spriteCount goes up after
                // every miss in this mode.
                showPopup(spriteCount, false);
                spriteCount++;
                for (int i = 0; i < teamA.slots.length; i++) {
                    teamA.slots[i].selectAction(2);
                }
                return;
            }
            if (index3 == 0) {
                selectDialog(587399567, false);
                showNotice(184549787, false);
            }
            for (int i = 0; i < teamA.slots.length; i++) {
                teamA.slots[i].selectAction(1);
            }
            return;
        }
        case 3: {
            int type2 = wrong;
            int index4 = index;
            confirmRemove(index);
            if (type2 != 0) {
                showNotice(184549788, true);
                // Works like case 2, but counts misses in answerIndex and shows the result on
                // answerTitle.
                showPopup(answerIndex, false);
                answerIndex++;
                answerTitle.selectAction(2);
                return;
            }
            if (index4 == 0) {
                showNotice(184549787, false);
                selectDialog(587399567, false);
            }
            answerTitle.selectAction(1);
            return;
        }
        case 4: {
            boolean accepted = true;
            // Outside altMode the player's pick is rejected when it repeats the row's first pick:
            // it is removed, a notice is shown and the row does not move on. In altMode the pick
            // becomes the row's first value, and the second value comes from chooseTeamSlot with a
            // 95 percent chance of the enabled item.
            if (!altMode) {
                if (index != rowValues[rowIndex][0]) {
                    rowValues[rowIndex][1] = index;
                } else {
                    showNotice(184549790, true);
                    showPopup(0, true);
                    removeEntry(index);
                    accepted = false;
                }
            } else {
                removeEntry(index);
                rowValues[rowIndex][0] = index;
                rowValues[rowIndex][1] = chooseTeamSlot(95);
            }

            if (accepted) {
                answerCards[rowIndex] = answerSet;
                // When the last row is filled, the round moves to step 6 and no new sequence is
                // loaded.
                if (++rowIndex == answerCards.length) {
                    runRoundStep(6);
                    return;
                }

                if (!altMode) {
                    loadSequence(answerCards[rowIndex], 10, selectionBase);
                } else {
                    // In altMode, keyBuffer is updated before the current answerSet is loaded
                    // again.
                    keyBuffer = applyFlag(keyBuffer);
                    loadSequence(answerSet, 10, selectionBase);
                }

                setPhase(1);
            }
            return;
        }
        case 5:
            menuState = 5;
            // Opens one of two menus, chosen by answerBlink, and records menu state 5 in both
            // cases.
            if (!answerBlink) {
                prepareMenu(3, 6);
                setMenuOpen(true);
                showMenu(570361048, 0, 0);
                layoutMenu();
                return;
            }
            setMenuOpen(true);
            showMenu(570360992, 2, 1);
            layoutMenu();
            break;
        default:
            break;
        }
    }

    /**
     * Switches to the screen id held in cellSize and then sets cellSize to 8. The order matters,
     * because setting it first would throw away the pending value.
     */
    private static void flushPending() {
        switchScreen(cellSize);
        cellSize = 8;
    }

    /**
     * Puts the character argument first in the list and the number second, even though the
     * parameters come in the other order.
     */
    private static char[] formatMessageWithArg(int id, char[] arg2, int arg1) {
        String[] args = new String[] { String.valueOf(arg2),
                String.valueOf(arg1) };
        return formatString(getString(id), args).toCharArray();
    }

    private static char[] formatMessage(int id, char[] arg2) {
        String[] args = new String[] { String.valueOf(arg2) };
        return formatString(getString(id), args).toCharArray();
    }

    /**
     * Copies the live column, team counts and names into the saved fields before saveGame runs.
     * switchMode case 6 reads these same fields back.
     */
    private static void saveState() {
        hasSaveData = true;
        scoreA = cursorCol;
        scoreB = teamA.count;
        scoreC = teamB.count;
        playerMessage = String.valueOf(teamA.nameBuffer);
        playerTitle = String.valueOf(teamB.nameBuffer);
        saveGame();
    }

    /**
     * Prepares the state for the mode in menuHeight and always ends with updateLayout. Each
     * activation flag (flagT, blinking, finalDone, pageReady) makes its slots activate only once,
     * until case 0 clears it again.
     */
    public static void switchMode() {
        switch (menuHeight) {
        case 0: {
            choiceButtons[0].deactivate();
            choiceButtons[1].deactivate();
            flagT = false;
            for (int i = 0; i < teamA.slots.length; i++) {
                teamA.slots[i].deactivate();
            }
            blinking = false;
            for (int i = 0; i < teamB.slots.length; i++) {
                teamB.slots[i].deactivate();
            }
            finalDone = false;
            if (leftCounter != null)
                leftCounter.deactivate();
            if (rightCounter != null)
                rightCounter.deactivate();
            pageReady = false;
            scrollActive = false;
            scoreBoard.load(587399573);

            scoreBoard.startOffset = screenWidth / 2;
            scoreBoard.endOffset = screenHeight / 2;
            scoreBoard.reset();

            board.startOffset = screenWidth / 2;
            board.endOffset = screenHeight / 2;
            board.setVisible(false);
            activeMode = 1;
            cursorCol = 0;
            teamA.count = 0;
            teamB.count = 0;
            playerTitle = getTitle();

            // Team A starts at slot 1, so its slot 0 keeps the cards it already has, and its suit
            // comes from the first stored row. Team B fills every slot and draws a random suit
            // from 0 to 3.
            for (int l = 0; l < 2; l++) {
                int index;
                ItemBuffer group;
                byte subKind;

                if (l == 0) {
                    index = 1;
                    group = teamA;
                    subKind = findCardGroup(cardData[0][1][0]);
                } else {
                    index = 0;
                    group = teamB;
                    subKind = (byte) randomInt(4);
                }

                for (; index < group.slots.length; index++) {
                    LayerManager slot = group.slots[index];
                    byte ensureKind = (byte) 
                            (randomInt(999) / (1000 / 2)); // between 0 and 1
                    for (int m = 0; m < 3; m++) {
                        int type = 2 - m;
                        byte[] kindList = selectCodes(m, ensureKind, subKind);

                        byte e1 = kindList[randomInt(kindList.length)];
                        byte e2 = 0;

                        if (type == 1) {
                            e2 = (byte) randomInt(5);
                        } else if (type == 0) {
                            // The low card mixes the suit with a multiple of 4; for example, suit
                            // 2 and a draw of 1 give 6.
                            e2 = (byte) (subKind + 4 * randomInt(3));
                        }
                        slot.setSlot(type, e1, e2);

                        // kept so the teams can be restored later
                        cardData[index + l * group.slots.length][m][0] = e1;
                        // The row is the slot index plus l times the slot count, so with five
                        // slots team B slot 3 is stored in row 8.
                        cardData[index + l * group.slots.length][m][1] = e2;

                        // Yields between cards so other threads can run while the teams are
                        // generated.
                        Thread.yield();
                    }

                    Thread.yield();
                }

                Thread.yield();
            }

            scoreBoard.startTracks();
            scrollActive = true;
            break;
        }
        case 1:
            dragState = 2;
            mapHeight = 0;
            // levelLoaded stays false while the timelines load and unloadGroup runs, and becomes
            // true only after they finish.
            levelLoaded = false;
            timelineB.load(587399566);
            timelineC.load(587399568);

            // Picks the two facing slots for this round by column, wrapping around; for example,
            // cursorCol 7 with five slots gives slot 2.
            choiceButtons[0] = teamA.slots[cursorCol % teamA.slots.length];
            choiceButtons[1] = teamB.slots[cursorCol % teamB.slots.length];

            if (!flagT) {
                choiceButtons[0].activate();
                choiceButtons[1].activate();
                flagT = true;
            }
            timelineB.startTracks();
            timelineC.startTracks();
            unloadGroup(0, 0);
            levelLoaded = true;
            break;
        case 2:
            spriteCount = 0;
            lastIndex = 255;

            finalStarted = false;
            active2 = false;

            firstVisible2 = 0;
            roundCounter = 0;

            // The font is created and loaded only the first time and then reused.
            if(gameView == null) {
                gameView = new BitmapFont();
                gameView.load(33555628, 50332822);
            }
            backgroundLayer.font = gameView;

            answerPanel.changed = false;
            answerPanel.total = 8;
            // buzzerOpen starts out equal to selectionMade.
            buzzerOpen = selectionMade;

            unloadGroup(10, 0);

            first = altCache;
            childScreen = new GameImage(loadResource(33555687));

            if (!blinking) {
                for (int k = 0; k < teamA.slots.length; k++) {
                    teamA.slots[k].activate();
                }

                blinking = true;
            }

            finalStarted = true;
            break;
        case 3:
            answerIndex = 0;
            revealStep = 3;
            optionReady = true;
            optionIndex = 0;
            // gameActive stays false while the final round is set up and is set to true only at
            // the end.
            gameActive = false;

            answerTitle = teamB.slots[0];

            finalPanel.changed = false;
            finalPanel.total = 8;

            unloadGroup(finalMode, 0);

            if (!finalDone) {
                for (int i = 0; i < teamB.slots.length; i++) {
                    teamB.slots[i].activate();
                }
                finalDone = true;
            }

            gameActive = true;
            break;
        case 4:
            rowIndex = 0;
            totalCost = 0;
            waiting = false;
            selectionBase = 0;
            inProgress = false;
            // rightSlider, leftThumb and rightThumb are indexed by leftSlider.length, so they must
            // be at least that long.
            for (int i = 0; i < leftSlider.length; i++) {
                leftSlider[i].reset();
                rightSlider[i].reset();
                leftThumb[i].reset();
                rightThumb[i].reset();
            }

            for (int i = 0; i < centerSprite.length; i++) {
                centerSprite[i].reset();
            }

            rectA.clear();
            rectB.clear();

            focusPoint.clear();
            cameraOrigin.clear();

            timelineE.load(587399572);
            timelineF.load(587399574);
            leftCounter = teamA.slots[0];
            rightCounter = teamA.slots[1];
            if (!pageReady) {
                leftCounter.activate();
                rightCounter.activate();
                pageReady = true;
            }
            timelineE.startTracks();
            timelineF.startTracks();

            unloadGroup(14, 0);
            childScreen2 = pauseScreen;
            unloadGroup(15, 0);
            lastScreen = pauseScreen;

            inProgress = true;
            break;
        case 5:
            menuState = 0;
            break;
        case 6:
            cursorCol = scoreA;
            teamA.count = scoreB;
            teamB.count = scoreC;
            teamA.nameBuffer = playerMessage.toCharArray();
            teamB.nameBuffer = playerTitle.toCharArray();
            // activeMode takes the restored column only when it is 2 or 3, and is 1 for any other
            // value; for example, a column of 5 gives mode 1.
            activeMode = cursorCol < 4 && cursorCol > 1 ? cursorCol
                    : 1;
            break;
        default:
            break;
        }

        updateLayout();
    }
}
