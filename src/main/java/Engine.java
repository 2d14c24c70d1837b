/*
 * Keeps, in static fields, the state for key input, the softkey labels, the sliding animations and
 * a screen for editing three stacked cards. handleKeyPress turns raw key codes into bit masks,
 * which collect in pendingKeys and heldKeys, and it turns softkeys into command masks. updateCards
 * reads those masks through isPressedKey from keyState. initSlots builds the ramp chains and the
 * scroller sprite, advanceSlots steps them every tick and paintSlots draws the board, the scroller
 * and the labels. resetCards loads the saved picks from grid[0] into the card slots, and
 * updateCards moves focus and changes cards through placeCard and positionCard. initWidgets and
 * initSlots must run before resetCards, because it uses the widgets, the cards and the ramps.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Engine {
    private Image image;
    private int flags2;
    private static Rect bounds;
    private static Engine instance;
    private static Engine activeScreen2;
    private static StringEntry[] entries2;
    private static Sprite loader;
    private static int frameCounter;
    private static boolean paused;
    private static Sprite focusLayer = new Sprite();
    private static TextBuffer[] boxes;
    private static int[] cardRanks;
    public static Engine headerCanvas;
    public static Engine helpScreen;
    private static Engine suitImage;
    private static Engine suitImageAlt;
    private static Engine bottomImage;
    private static Engine instance2;
    public static Engine aboutScreen;
    private static Engine backup;
    private static Engine homeCanvas;
    private static Engine downScreen;
    private static Engine historyCanvas;
    private static Engine aboutCanvas;
    private static Engine altCache;
    private static Engine bannerPanel;
    public static BitmapFont font;
    private static GameCanvas canvas;
    /**
     * A non-null entry at index 9 makes handleKeyPress ignore every key.
     */
    public static Thread[] threads = new Thread[10];
    private static int screenHeight;
    private static int screenWidth;
    public static boolean finalRound;
    private static boolean dirty2 = false;
    private static boolean demoMode2 = false;
    public static boolean enabled = true;
    private static boolean optionFlag = true;
    public static boolean hintsVisible = false;
    private static boolean answerBlink = false;
    private static String serverUrl;
    private static boolean pendingFlag;
    public static boolean demoGameLimited;
    private static boolean loaded;
    private static boolean autoScroll = false;
    private static boolean animating3;
    private static Ramp[][] cellGrid;
    private static boolean buzzerOpen;
    private static boolean active2;
    private static Tally answerPanel;
    private static boolean finalStarted;
    private static boolean blinking;
    /**
     * Bit mask that isPressedKey tests. It is separate from pendingKeys, which only collects new
     * presses.
     */
    private static int keyState;
    private static int pendingKeys;
    /**
     * Action bits of keys that are still down, set on press and cleared all together on any
     * release.
     */
    private static int heldKeys;
    private static int leftKey;
    private static int rightKey;
    private static int backKeyCode;
    /**
     * When set, the left and right softkeys and their labels trade sides.
     */
    private static boolean mirrored;
    private static Command command;
    private static Command rightCommand;
    private static char[] leftLabel;
    private static char[] rightLabel;
    private static char[] leftLabelAlt;
    private static char[] rightLabelAlt;
    private static char[] leftLabelAlt2;
    private static char[] leftLabelAlt3;
    private static int leftSide;
    private static int rightSide;
    private static char[][] labelSets;
    private static char[][] labelSetsAlt;
    private static int leftSoftkeyType;
    private static int priorityRight;
    /**
     * Sentinel meaning "no label". It is compared by identity (!=), so only this exact array
     * counts as empty.
     */
    private static char[] emptyChars = "".toCharArray();
    private static int bufferHeight;
    private static int cursorTick;
    private static Animation cursor2 = new Animation();
    private static Ramp[] leftLabelRamps;
    private static Ramp[] rightLabelRamps;
    private static Ramp[] frames;
    private static Ramp[] scrollerRamps;
    private static Sprite mainScroller;
    private static boolean slidingIn;
    private static int slideOffset;
    private static int state = 0;
    private static byte cardIndexA;
    private static byte cardIndexB;
    private static TextBox banner;
    private static boolean[] dirtyFlags = new boolean[3];
    /**
     * Focus order for the card screen. The negative entries pick widgets[4 + n] and 0..2 pick card
     * slots; up and down walk this array and wrap at both ends.
     */
    private static final int[] focusSequence = {-4, -3, -2, -1, 1, 0, 2};
    private static Rect rectA = new Rect();
    private static Rect rectB = new Rect();
    private static int contentHeight;
    private static boolean transitionFlag;
    private static boolean[] entryLoaded2;
    /**
     * Number of rows per entry, indexed by column. placeCard clamps a row to one less than this
     * value.
     */
    private static byte[] counts;
    /**
     * grid[0][slot] holds the saved picks for the three card slots: [0] is the column and [1] is
     * the row.
     */
    private static byte[][][] grid = new byte[10][3][2];
    private static int currentState = 2;
    private static boolean initialized;
    private static Board board;

    /**
     * The sign of the key code is ignored for softkeys, since both keyCode and -keyCode match. A
     * softkey press fires its command and stops there; any other press records its action bits.
     */
    public static void handleKeyPress(int keyCode, boolean pressed) {
        if (threads[9] != null) {
            return;
        }

        int action = keyCodeToAction(keyCode);
        if (pressed) {
            boolean leftSoftkey;
            int key = keyCode;

            leftSoftkey = false;
            int step = 1;
            int reverseStep = -1;

            // Softkeys swap sides when the layout is mirrored.
            if (mirrored) {
                reverseStep = 1;
                step = -1;
            }

            if (key == leftKey || key == -leftKey) {
                Command activeCommand = command;
                char[] label = leftLabel;

                // When mirrored, the physical left key fires the right-hand command and is checked
                // against the right label.
                if (step == -1) {
                    activeCommand = rightCommand;
                    label = rightLabel;
                }

                // A side with no label has no command, so pressing it does nothing.
                if (label != emptyChars) {
                    handleCommand(activeCommand);
                }

                leftSoftkey = true;
            } else if (key == rightKey || key == -rightKey) {
                Command activeCommand = command;
                char[] label = leftLabel;

                if (reverseStep == -1) {
                    activeCommand = rightCommand;
                    label = rightLabel;
                }

                if (label != emptyChars) {
                    handleCommand(activeCommand);
                }

                leftSoftkey = true;
            }

            if (leftSoftkey) {
                return;
            }

            // The back key posts the same mask that handleCommand posts for a command whose
            // priority equals priorityRight.
            if (keyCode == backKeyCode) {
                addPendingKey(10485760);
                return;
            } else {
                // These two masks are posted as presses but are never recorded as held.
                if (action != 4194304 && action != 2097152) {
                    heldKeys |= action;
                }

                addPendingKey(action);
            }
        } else {
            heldKeys = 0;
        }
    }

    // Maps number and symbol keys directly, everything else through the canvas game actions.
    private static int keyCodeToAction(int keyCode) {
        int gameAction = 0;

        switch (keyCode) {
            case 35 -> {
                return 1024;
            }
            case 42 -> {
                return 512;
            }
            case 48 -> {
                return 1048576;
            }
            case 49 -> {
                return 524288;
            }
            case 50 -> {
                return 262400;
            }
            case 51 -> {
                return 131072;
            }
            case 52 -> {
                return 65600;
            }
            case 53 -> {
                // Key '5' gives a different mask only while currentState is 50. Otherwise 16810000
                // contains bit 16777216, the same bit that FIRE (16777232) carries.
                if (currentState == 50) {
                    return 32768;
                }

                return 16810000;
            }
            case 54 -> {
                return 16416;
            }
            case 55 -> {
                return 8192;
            }
            case 56 -> {
                return 4224;
            }
            case 57 -> {
                return 2048;
            }
        }

        try {
            // getGameAction rejects key codes it does not know. The catch turns that into 0, so
            // the key maps to no action.
            gameAction = ((Canvas) canvas).getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }

        // MIDP game actions: 8 FIRE, 11 GAME_C, 1 UP, 12 GAME_D, 9 GAME_A, 5 RIGHT, 6 DOWN, 2
        // LEFT, 10 GAME_B.
        switch (gameAction) {
            case 8 -> {
                return 16777232;
            }
            case 11 -> {
                return 2;
            }
            case 1 -> {
                return 256;
            }
            case 12 -> {
                return 1;
            }
            case 9 -> {
                return 8;
            }
            case 5 -> {
                return 32;
            }
            case 6 -> {
                return 128;
            }
            case 2 -> {
                return 64;
            }
            case 10 -> {
                return 4;
            }
        }

        return 0;
    }

    /**
     * True only when every bit of the mask is held. A mask of 0 always returns true.
     */
    private static boolean isHeldKey(int keyCode) {
        return (heldKeys & keyCode) != keyCode ? (0 != 0) : true;
    }

    /**
     * Same all-bits test as isHeldKey, but against keyState. So a combined mask such as 16777232
     * also satisfies a test for 16777216.
     */
    public static boolean isPressedKey(int keyCode) {
        return (keyState & keyCode) != keyCode ? (0 != 0) : true;
    }

    private static void addPendingKey(int bits) {
        pendingKeys |= bits;
    }

    /**
     * A null command, or one whose priority matches neither softkey type, posts nothing. If both
     * types are equal, the left mask wins.
     */
    public static void handleCommand(Command cmd) {
        int priority;

        if (cmd != null) {
            if ((priority = cmd.getPriority()) == leftSoftkeyType) {
                addPendingKey(20971520);
            } else if (priority == priorityRight) {
                addPendingKey(10485760);
            }
        }
    }

    /**
     * Only an exact single bit picks a side. Left: 0x1 gives side 0 and 0x4 gives side 1, while
     * both bits or neither leave it empty. Right: 0x2, 0x8 or 0x10 give sides 2, 3 or 4. For
     * example, flags 0x6 give leftSide 1 and rightSide 2.
     */
    private static void updateLabels(int flags) {
        switch (flags & 0x5) {
            case 0x1:
                leftLabel = leftLabelAlt3;
                leftSide = 0;
                break;
            case 0x4:
                leftLabel = leftLabelAlt;
                leftSide = 1;
                break;
            default:
                leftLabel = emptyChars;
                leftSide = -1;
        }
        switch (flags & 0x1A) {
            case 0x2:
                rightLabel = rightLabelAlt;
                rightSide = 2;
                break;
            case 0x10:
                rightLabel = leftLabelAlt2;
                rightSide = 4;
                break;
            case 0x8:
                rightSide = 3;
                break;
            default:
                rightLabel = emptyChars;
                rightSide = -1;
        }
        if (font != null) {
            contentHeight = font.height;
        }
        // The labels are chosen again from labelSets by side index, which overrides whatever the
        // switches assigned above.
        if (leftSide != -1) {
            leftLabel = labelSets[leftSide];
        } else {
            leftLabel = emptyChars;
        }
        if (rightSide != -1) {
            rightLabel = labelSets[rightSide];
        } else {
            rightLabel = emptyChars;
        }
    }

    private static void resetFlags() {
        transitionFlag = false;
        initialized = false;
    }
    /**
     * Each of the four chains gets four ramps, so the layout methods can link up to four segments.
     * state becomes 1, which lets advanceSlots and paintSlots drive the board.
     */
    private static void initSlots() {
        leftLabelRamps = new Ramp[4];
        rightLabelRamps = new Ramp[4];
        for (int i = 0; i < 4; i++) {
            leftLabelRamps[i] = new Ramp();
            rightLabelRamps[i] = new Ramp();
        }
        scrollerRamps = new Ramp[4];
        for (int i = 0; i < 4; i++) {
            scrollerRamps[i] = new Ramp();
        }
        frames = new Ramp[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = new Ramp();
        }
        mainScroller = new Sprite();
        unloadGroup(9, 0);
        mainScroller.setArchetype(9, 0);
        mainScroller.setAnimation2(0, true);
        slidingIn = false;
        mainScroller.computeBounds();
        // slideOffset is the scroller's height. Slides start or end that far above the top edge.
        slideOffset = Sprite.boundsValues[3] - Sprite.boundsValues[1];
        cursor2.init(bannerPanel, 2, 0);
        cursor2.visible = true;
        board.startOffset = screenWidth / 2;
        board.endOffset = screenHeight / 2;
        if (state != 1)
            state = 1;
    }

    /**
     * Only the head ramp of each chain is stepped here. The result feeds the scroller's y position
     * and bufferHeight, which later code adds to x coordinates as a horizontal slide offset.
     */
    private static void advanceSlots(int delta) {
        if (state == 1) {
            board.advance(delta);
        }
        cursorTick += delta;
        leftLabelRamps[0].step(delta);
        rightLabelRamps[0].step(delta);
        scrollerRamps[0].step(delta);
        mainScroller.advance(delta);
        mainScroller.setOffset(mainScroller.offsetX,
                scrollerRamps[0].value());
        frames[0].step(delta);
        bufferHeight = frames[0].value();
    }

    /**
     * Draw order puts the board at the bottom and the softkey labels on top.
     */
    private static void paintSlots(Graphics graphics) {
        if (state == 1) {
            board.paint(graphics);
        }
        if (slidingIn) {
            mainScroller.draw(graphics);
        }
        int leftIndex = mirrored ? rightSide : leftSide;
        int rightIndex = mirrored ? leftSide : rightSide;

        if (leftIndex != -1) {
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so each label sits 2 px in from its
            // bottom corner.
            font.drawChars(graphics, labelSetsAlt[leftIndex], 2, screenHeight - 2, 36);
        }
        if (rightIndex != -1)
            font.drawChars(graphics, labelSetsAlt[rightIndex], screenWidth - 2, screenHeight - 2, 40);
    }

    /**
     * top is the label baseline, one and a quarter font heights above the screen bottom. The left
     * chain rises past top by half a height and settles back. The right chain first holds at the
     * bottom, then overshoots further (three quarters of a height). For example, with height 12 on
     * a 208-px screen: left goes 208→187→193 and right goes 208→208→184→193.
     */
    private static void layoutSlotsOpen() {
        BitmapFont fontRef = font;
        Object marker = null;
        int height = fontRef.height;
        int bottom = screenHeight;
        int half = height / 2;
        int quarter = height / 4;
        int top = screenHeight - (height + quarter);

        leftLabelRamps[0].configure(bottom, top - half, 100, 0);
        leftLabelRamps[0].next = leftLabelRamps[1];
        leftLabelRamps[1].configure(top - half, top, 80, 0);
        leftLabelRamps[1].next = null;
        rightLabelRamps[0].configure(bottom, bottom, 1, 200);
        rightLabelRamps[0].next = rightLabelRamps[1];
        rightLabelRamps[1].configure(bottom, top - (half + quarter), 100, 0);
        rightLabelRamps[1].next = rightLabelRamps[2];
        rightLabelRamps[2].configure(top - (half + quarter), top, 80, 0);
        rightLabelRamps[2].next = null;
    }

    /**
     * Requires the scroller's entry to be loaded and does nothing if already shown. The sprite
     * starts one full height above the screen and ramps down to y 1, centred horizontally.
     */
    private static void slideIn() {
        if (!entryLoaded2[mainScroller.archetype])
            return;
        if (slidingIn)
            return;

        slidingIn = true;
        mainScroller.computeBounds();
        int centerX = screenWidth / 2;
        Ramp.splitRamps(scrollerRamps, -slideOffset, 1, 300, 500);
        mainScroller.setOffset(centerX, -slideOffset);
    }

    private static void slideOut() {
        // The flag is cleared even when the entry is not loaded, so slideIn can run again later.
        if (!slidingIn)
            return;
        slidingIn = false;
        if (!entryLoaded2[mainScroller.archetype]) {
            return;
        }
        mainScroller.computeBounds();
        int centerX = screenWidth / 2;
        Ramp.linkRamps(scrollerRamps, 1, -slideOffset, 300, 0);
        mainScroller.setOffset(centerX, 1);
    }

    /**
     * dir 1 slides content in from the left (start -screenWidth) and -1 from the right. dir 2
     * snaps to 0, and any other dir leaves the ramps as they are. bufferHeight is read at once so
     * the very first frame already uses the start offset.
     */
    private static void scrollSlots(int dir) {
        if (dir == 1) {
            Ramp.splitRamps(frames, -screenWidth, 0, 300, 500);
        } else
        if (dir == -1) {
            Ramp.splitRamps(frames, screenWidth, 0, 300, 500);
        } else
        if (dir == 2) {
            Ramp.splitRamps(frames, 0, 0, 300, 500);
        }
        bufferHeight = frames[0].value();
    }

    /**
     * Fills rect with the content area: 4 px in from each side, and with one and a quarter font
     * heights kept free at the bottom for labels. When the scroller is shown, the top moves below
     * it. For example, 176x208 with font height 12 and no scroller gives 4,0,168,193.
     */
    private static void layoutCards(Rect rect) {
        BitmapFont fontRef = font;
        Object marker = null;
        int height = fontRef.height;
        int top = 0;
        int bottom = height + height / 4;

        if (slidingIn)
            top = 1 + slideOffset;
        rect.x = 4;
        rect.y = top;
        rect.width = screenWidth - 8;
        rect.height = screenHeight - (top + bottom);
    }

    /**
     * The table value is treated as fixed-point with 10 fractional bits. For example, a lookup of
     * 512 with scale 40 gives 512*40>>10 = 20.
     */
    private static int scaledValue(int value, int scale, boolean absolute) {
        int result = sineTableLookup(value) * scale >> 10;
        if (absolute &&
                result < 0)
            return -result;

        return result;
    }

    private static int computeMargin() {
        // For example, width 176 gives max(7,2)/2 = 3. Narrow screens still get max(…,2)/2 = 1.
        return Math.max(screenWidth / 24, 2) / 2;
    }

    /**
     * Each chain has four segments. Each one starts at the previous target (stored with 10
     * fractional bits, hence >>10): up half a height, up to a full height, back to top, then down
     * to the bottom edge. With height 12 on 208 px that is 193→187→181→193→208.
     */
    private static void buildSlotRows(boolean first, boolean second) {
        BitmapFont fontRef = font;
        Object marker = null;
        int height = fontRef.height;
        int bottom = screenHeight;
        int quarter = height / 4;
        int top = screenHeight - (height + quarter);

        leftLabelRamps[0].configure(top, top - height / 2, 100, 0);
        leftLabelRamps[1].configure(leftLabelRamps[0].target >> 10, top - height, 40, 100);
        leftLabelRamps[2].configure(leftLabelRamps[1].target >> 10, top, 120, 0);
        leftLabelRamps[3].configure(leftLabelRamps[2].target >> 10, bottom, 220, 0);
        leftLabelRamps[0].next = leftLabelRamps[1];
        leftLabelRamps[1].next = leftLabelRamps[2];
        leftLabelRamps[2].next = leftLabelRamps[3];
        leftLabelRamps[3].next = null;
        rightLabelRamps[0].configure(top, top - height / 2, 100, 0);
        rightLabelRamps[1].configure(rightLabelRamps[0].target >> 10, top - height, 40, 100);
        rightLabelRamps[2].configure(rightLabelRamps[1].target >> 10, top, 120, 0);
        rightLabelRamps[3].configure(rightLabelRamps[2].target >> 10, bottom, 220, 0);
        rightLabelRamps[0].next = rightLabelRamps[1];
        rightLabelRamps[1].next = rightLabelRamps[2];
        rightLabelRamps[2].next = rightLabelRamps[3];
        rightLabelRamps[3].next = null;
    }

    private static Animation leftCursor;
    private static Animation rightCursor;
    private static TextBuffer[] widgets;
    private static SpriteSlot[] cards;
    private static int selection;
    private static int slideAngle;

    /**
     * Needs font to be set, because each TextBuffer is built from it.
     */
    private static void initWidgets() {
        leftCursor = new Animation();
        rightCursor = new Animation();
        widgets = new TextBuffer[4];
        cards = new SpriteSlot[3];
        banner = new TextBox();
        for (int i = 0; i < widgets.length; i++) {
            widgets[i] = new TextBuffer(font);
        }
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new SpriteSlot();
        }
    }

    /**
     * Sets cardIndexA and cardIndexB to -1 first, because setCardSide and setFaceIndex only act on
     * a change. This forces them to rewrite their widget text.
     */
    private static void resetCards() {
        slideOut();
        scrollSlots(-1);
        slideAngle = 0;
        selection = 0;
        for (int i = 0; i < dirtyFlags.length; i++)
            dirtyFlags[i] = false;
        cardIndexA = -1;
        cardIndexB = -1;
        byte column = grid[0][1][0];
        int group = 0;
        byte side;

        // The side is 1 when the saved middle-slot column appears in any side-1 list for groups
        // 0..3, and 0 otherwise.
        search:
        while (true) {
            if (group >= 4) {
                side = 0;
                break;
            }

            byte[] codes = selectCodes(1, 1, group);
            int j = 0;

            while (true) {
                if (j >= codes.length) {
                    group++;
                    continue search;
                }
                if (codes[j] == column) {
                    side = 1;
                    break;
                }
                j++;
            }

            break;
        }

        setCardSide(side);
        setFaceIndex(findCardGroup(grid[0][1][0]));
        showRankLabel(grid[0][1][1]);
        showSuitLabel(grid[0][2][1]);
        // When the saved columns of slots 0 and 1 are equal, every slot is reset to the default
        // picks.
        if (grid[0][0][0] == grid[0][1][0]) refreshCards();
        for (int i = 0; i < cards.length; i++) {
            // Marking the slot empty stops placeCard from releasing anything before it loads the
            // saved pick.
            cards[i].column = -1;
            placeCard(i, grid[0][i][0], grid[0][i][1]);
        }
        // Positioning slot 2 cascades down to slots 1 and 0.
        positionCard(2);
        leftCursor.init(suitImage, 1, 0);
        rightCursor.init(suitImageAlt, 1, 0);
        layoutCards(rectA);
        int textY = rectA.height / 2 - rectA.y;

        banner.init(font, headerCanvas, helpScreen, aboutScreen, true, false);
        banner.setText(getString(570360970).toCharArray(), rectA.width, textY, false);
        TextBox text = banner;
        int textX = rectA.x;
        BitmapFont fontRef = font;
        Object marker = null;

        text.setPosition(textX, fontRef.height / 2);
        banner.setX(bufferHeight + computeMargin());
        int rowTop = banner.getTop() + banner.getHeight();
        int spare = 0;
        // Rows start one widget height below the banner. Each row is at least as tall as the
        // cursor image so the cursors fit beside it.
        int rowY = rowTop + widgets[0].getHeight();

        for (int j = 0; j < widgets.length; j++) {
            widgets[j].setY(rowY);
            rowY += Math.max(widgets[j].getHeight(), suitImage.getHeight());
        }
        for (int j = 0; j < cards.length; j++)
            cards[j].sprite.setOffset(cards[j].bounds.x + bufferHeight, cards[j].bounds.y);

        positionCursors();
    }

    /**
     * slideAngle grows 200 per time unit. positionCursors uses slideAngle >> 10 as the sine
     * argument, so the cursors bob slowly.
     */
    private static void updateCards(int delta) {
        slideAngle += delta * 200;
        // Confirming writes the three slots back into grid[0], saves, and switches state.
        if (isPressedKey(16777216)) {
            int spare = 0;

            grid[0][0][0] = cards[0].column;
            grid[0][0][1] = cards[0].row;
            grid[0][1][0] = cards[1].column;
            grid[0][1][1] = cards[1].row;
            grid[0][2][0] = cards[2].column;
            grid[0][2][1] = cards[2].row;
            saveGame();
            dispatchState(22);
        }

        advanceSlots(delta);
        banner.setX(bufferHeight + computeMargin());
        banner.update(delta);
        for (int j = 0; j < widgets.length; j++) {
            widgets[j].setX(bufferHeight + (screenWidth - widgets[j].getWidth()) / 2);
        }
        for (int j = 0; j < cards.length; j++) {
            cards[j].sprite.advance(delta);
            cards[j].sprite.setOffset(cards[j].bounds.x + bufferHeight, cards[j].bounds.y);
        }

        positionCursors();
        leftCursor.advance(delta);
        rightCursor.advance(delta);

        int index = 0;

        // If selection is not found in focusSequence, index stays 0.
        for (int j = 0; j < focusSequence.length; j++) {
            if (focusSequence[j] == selection) {
                index = j;
                break;
            }
        }

        if (isPressedKey(256)) {
            if (index == 0) {
                selection = focusSequence[focusSequence.length - 1];
                return;
            }

            selection = focusSequence[index - 1];
            return;
        }

        if (isPressedKey(128)) {
            if (index == focusSequence.length - 1) {
                selection = focusSequence[0];
                return;
            }

            selection = focusSequence[index + 1];
            return;
        }

        // Left and right act on the focused item: the side widget toggles, the face widget cycles,
        // the rank and suit widgets step, and a card slot cycles its column.
        if (isPressedKey(64)) {
            if (focusSequence[0] == selection) {
                toggleSuitSide();
                refreshCards();
                return;
            }

            if (focusSequence[1] == selection) {
                // Adding 3 before % 4 avoids a negative result, so face 0 goes to 3.
                setFaceIndex((byte) ((cardIndexA + 4 - 1) % 4));
                refreshCards();
                return;
            }

            if (focusSequence[3] == selection) {
                cycleRank(-1);
                return;
            }

            if (focusSequence[2] == selection) {
                cycleSuit(-1);
                return;
            }

            moveCard(selection, -1);
            return;
        }

        if (isPressedKey(32)) {
            if (focusSequence[0] == selection) {
                toggleSuitSide();
                refreshCards();
                return;
            }

            if (focusSequence[1] == selection) {
                setFaceIndex((byte) ((cardIndexA + 1) % 4));
                refreshCards();
                return;
            }

            if (focusSequence[3] == selection) {
                cycleRank(1);
                return;
            }

            if (focusSequence[2] == selection) {
                cycleSuit(1);
                return;
            }

            moveCard(selection, 1);
        }
    }

    /**
     * A column of -1 marks an empty slot, so there is nothing to release. A row past the end is
     * clamped to the last row, and the visible rank or suit label is updated to match. For
     * example, counts 3 and row 5 give row 2.
     */
    private static void placeCard(int slot, byte column, byte row) {
        if (cards[slot].column != -1) {
            releaseModule(cards[slot].column, cards[slot].row);
        }

        loadEntry(column);
        if (row >= counts[column]) {
            row = (byte) (counts[column] - 1);
            if (slot == 1)
                showRankLabel(row);
            else
                if (slot == 2)
            showSuitLabel(row);
        }

        fillLayer(column, row);
        cards[slot].column = column;
        cards[slot].row = row;
        dirtyFlags[slot] = true;
        // Only this slot is flagged dirty here. Repositioning it also repositions the slots below
        // it through positionCard's recursion.
        for (int j = 0; j < dirtyFlags.length; j++)
            if (dirtyFlags[j]) {
                cards[j].sprite.setArchetype(cards[j].column, cards[j].row);
                cards[j].sprite.setAnimation2(0, true);
                cards[j].sprite.visible = true;
            }
        for (int j = 0; j < dirtyFlags.length; j++)
            if (dirtyFlags[j])
                positionCard(j);
        for (int j = 0; j < dirtyFlags.length; j++)
            dirtyFlags[j] = false;
    }

    /**
     * Slot 2 is centred horizontally with its bottom on the screen's bottom edge, using bounds
     * measured at offset 0,0. Slots 1 and 0 centre on a rect of the slot above: type 1 for slot 1
     * and type 2 for slot 0. That rect is shifted by the slot above's stored offset; if the slot
     * above has archetype 0, the offset stays 0,0. Recursing downward means each slot reads a
     * parent that is already placed.
     */
    private static void positionCard(int slot) {
        int offsetX = 0;
        int offsetY = 0;

        cards[slot].sprite.setOffset(0, 0);
        cards[slot].sprite.getBounds(rectA);
        if (slot == 2) {
            offsetX = (screenWidth - rectA.width) / 2 - rectA.x;
            offsetY = screenHeight - (rectA.y + rectA.height);
        }

        else {
            int steps = 2 - (slot + 1);

            if (cards[slot + 1].sprite.archetype != 0) {
                unloadGroup(cards[slot + 1].sprite.archetype, cards[slot + 1].sprite.transform);
                cards[slot + 1].sprite.getRectsByType(rectB, steps + 1);
                offsetX = rectB.centerX() + cards[slot + 1].bounds.x;
                offsetY = rectB.centerY() + cards[slot + 1].bounds.y;
            }

        }

        cards[slot].sprite.setOffset(offsetX, offsetY);
        cards[slot].bounds.set(offsetX, offsetY);
        if (slot != 0) {
            positionCard(slot - 1);
        }
    }

    private static void positionCursors() {
        // Selection 0 uses a different pair of cursor images from every other focus.
        if (selection == 0) {
            leftCursor.setTarget(instance2);
            rightCursor.setTarget(bottomImage);
            leftCursor.setFrameCount(1);
            rightCursor.setFrameCount(1);
        } else {
            leftCursor.setTarget(suitImage);
            rightCursor.setTarget(suitImageAlt);
            leftCursor.setFrameCount(1);
            rightCursor.setFrameCount(1);
        }

        // Negative selections address the text rows, the others the card slots.
        if (selection < 0) {
            widgets[widgets.length + selection].layoutInto(rectA);
        } else {
            cards[selection].sprite.getBounds(rectA);
        }

        int angle = sineTableLookup(slideAngle >> 10);
        int zero = 0;
        // The swing is |sin| times half the cursor width, in 1/1024 units. It pushes both cursors
        // outward at the same time.
        int swing = Math.abs(angle) * (leftCursor.getWidth() / 2) >> 10;

        leftCursor.setOffset(rectA.x - leftCursor.getWidth() * 3 / 2 - swing, rectA.centerY() - leftCursor.frameSize / 2);
        rightCursor.setOffset(rectA.right() + rightCursor.getWidth() / 2 + swing, rectA.centerY() - rightCursor.frameSize / 2);
    }

    /**
     * Finds the current column in the candidate list (index 0 if absent) and steps with
     * wraparound. For example, with 5 codes at index 0 and dir -1 the result is index 4. The row
     * is kept, and placeCard clamps it if needed.
     */
    private static void moveCard(int slot, int dir) {
        byte[] codes = selectCodes(slot, cardIndexB, cardIndexA);
        int index = 0;

        for (int j = 0; j < codes.length; j++) {
            if (cards[slot].column ==
                    codes[j]) {
                index = j;
                break;
            }
        }
        if (dir < 0) {
            if (index == 0) {
                index = codes.length - 1;
            } else {
                index--;
            }
        } else if (index == codes.length - 1) {
            index = 0;
        } else {
            index++;
        }
        placeCard(slot, codes[index], cards[slot].row);
        positionCursors();
    }

    /**
     * Any value other than 0, including -1, switches to side 0.
     */
    private static void toggleSuitSide() {
        if (cardIndexB == 0) {
            setCardSide((byte) 1);
        } else {
            setCardSide((byte) 0);
        }
    }

    private static void setCardSide(byte side) {
        if (cardIndexB != side) {
            cardIndexB = side;
            if (side == 0) {
                widgets[0].setKey(570360949);
            } else {
                widgets[0].setKey(570361056);
            }
            widgets[0].setX(bufferHeight + (screenWidth - widgets[0].getWidth()) / 2);
        }
    }

    private static void setFaceIndex(byte face) {
        if (cardIndexA != face) {
            cardIndexA = face;
            if (face == 0) {
                widgets[1].setKey(570361061);
            } else
                if (cardIndexA == 1) {
                widgets[1].setKey(570361012);
            } else
                if (cardIndexA == 2) {
                widgets[1].setKey(570361018);
            } else {
                widgets[1].setKey(570360973);
            }
            widgets[1].setX(bufferHeight + (screenWidth - widgets[1].getWidth()) / 2);
        }
    }

    /**
     * Labels show row 0, then each slot takes the first candidate code. Slot 2 takes row
     * cardIndexA. Its label still reads 1 for rows 0..3, since showSuitLabel shows row/4+1.
     */
    private static void refreshCards() {
        showRankLabel((byte) 0);
        showSuitLabel((byte) 0);
        for (int i = 0; i < cards.length; i++) {
            byte[] codes = selectCodes(i, cardIndexB, cardIndexA);
            byte row;
            if (i == 0) {
                row = 0;
            } else if (i == 1) {
                row = 0;
            } else {
                row = cardIndexA;
            }
            placeCard(i, codes[0], row);
        }
    }

    private static void cycleRank(int dir) {
        byte count = counts[cards[1].sprite.archetype];
        // Adding count-1 steps back without a negative remainder. For example, count 6 at row 0
        // with dir -1 gives 5. showRankLabel stores the new row before placeCard reloads it.
        showRankLabel((byte) ((cards[1].row + (dir < 0 ? count - 1 : 1)) % count));
        placeCard(1, cards[1].column, cards[1].row);
    }

    private static void showRankLabel(byte row) {
        cards[1].row = row;
        cards[1].row = row;
        char[] text = new StringBuffer().append(getString(570360983)).append(cards[1].row + 1).toString().toCharArray();
        widgets[3].setText(text);
        widgets[3].setX(bufferHeight + (screenWidth - widgets[3].getWidth()) / 2);
    }

    private static void cycleSuit(int dir) {
        byte count = counts[cards[2].sprite.archetype];
        // Steps by 4 so the row moves between groups of four and keeps its position in the group.
        // For example, count 12 at row 5 with dir +1 gives 9, shown as 9/4+1 = 3.
        showSuitLabel((byte) ((cards[2].row + (dir < 0 ? count - 4 : 4)) % count));
        placeCard(2, cards[2].column, cards[2].row);
    }

    private static void showSuitLabel(byte row) {
        cards[2].row = row;
        char[] text = new StringBuffer().append(getString(570360959)).append(cards[2].row / 4 + 1).toString().toCharArray();
        widgets[2].setText(text);
        widgets[2].setX(bufferHeight + (screenWidth - widgets[2].getWidth()) / 2);
    }

    /**
     * Checks groups 0..2, side 1 before side 0, and returns the first group that lists the code.
     * It returns 0 when no list has it.
     */
    private static byte findCardGroup(int code) {
        for (byte group = 0; group < 3; group++) {
            byte[] codes = selectCodes(1, 1, group);

            for (int j = 0; j < codes.length; j++) {
                if (codes[j] == code)
                    return group;
            }

            byte[] altCodes = selectCodes(1, 0, group);

            for (int j = 0; j < altCodes.length; j++) {
                if (altCodes[j] == code)
                    return group;
            }
        }

        return 0;
    }
}
