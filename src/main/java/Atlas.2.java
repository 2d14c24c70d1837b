import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the static state and helpers for a scrolling, focusable list panel, plus canvas creation
 * and reading of application properties; the single instance field is the image this object wraps.
 */
public final class Atlas {

    private Image image;
    /**
     * Per-slot flags read by allItemsLoaded together with entries2; a slot only blocks completion
     * while its paused flag is false.
     */
    private static GameState2[] menuEntries;
    private static Rect bounds;
    private static Atlas instance;
    private static StringEntry[] entries2;
    private static Sprite loader;
    private static NumberDisplay input2;
    private static boolean paused;
    private static FilledRect screen;
    /**
     * Upper bound of the slot scan in allItemsLoaded.
     */
    private static int frameCounter2;
    /**
     * Second bound in allItemsLoaded: slots at or above this index never block completion,
     * whatever their state.
     */
    private static int frameIndex;
    private static Sprite focusLayer = new Sprite();
    private static Frame input;
    /**
     * String table indexed through cardRanks; an entry counts as enabled when its state is
     * non-zero, and its text fills a row.
     */
    private static StringEntry[] bitmaps;
    private static TextBuffer[] boxes;
    private static TextBox[] entries;
    /**
     * Maps each list row to an index into bitmaps, so row order can differ from table order.
     */
    private static int[] cardRanks;
    private static Animation leftHint;
    private static Animation downArrow;
    private static TextBuffer hudFont;
    /**
     * Number of rows shown at once; when it differs from itemCount the list overflows and the
     * scroll arrows appear.
     */
    private static int columnCount;
    private static int selectedIndex2;
    private static int itemCount;
    /**
     * Index of the first row inside the visible window; together with columnCount it defines the
     * window checked by isRowVisible.
     */
    private static int firstVisible;
    /**
     * Gates all layout work and row visibility; while false, isRowVisible is false for every row
     * and layoutItems does nothing.
     */
    private static boolean focused;
    /**
     * topBuffer, bottomBuffer, bufferA and bufferB are reusable scratch rectangles, so no objects
     * are allocated during layout.
     */
    private static Rect topBuffer = new Rect();
    private static Rect bottomBuffer = new Rect();
    private static Rect bufferA = new Rect();
    private static Rect bufferB = new Rect();

    public static GameMIDletFAMFEUD midlet;
    private static int idleThreshold = 0;
    /**
     * Despite its name, readConfig fills this from the network timeout property.
     */
    private static int frameTick = 0;
    public static Display display;
    private static int screenHeight;
    private static int screenWidth;

    private static String demoUrl;
    private static String pushMessage;
    private static String alertMessage;
    private static String demoMenu;
    private static String demoInfoText;
    private static String playExpiredText;
    private static String timeExpiredPrompt;
    private static int demoPlayLimit;
    private static int demoTimeLimit;
    private static String infoLineOne;
    private static String infoLineTwo;
    private static String baseUrl;
    private static String phoneNumberPrompt;
    private static String helpText;
    private static String errorText;
    private static String defaultText;
    public static boolean debugMode2;
    private static String pendingAction;
    private static String errorText2;
    private static String infoText;
    public static boolean demoMode;
    public static String carrierDeviceId;
    public static String mrcServer;
    public static String version = "1.0";
    public static byte carrierId;
    public static int frameCounter3;
    public static boolean finalRound;
    private static String appVersion;
    private static boolean answerBlink = false;
    private static String serverUrl;
    public static boolean demoGameLimited;

    /**
     * Scans slots 0 to frameCounter2-1 and returns false at the first one below frameIndex whose
     * entry state is non-zero and whose menu entry is not paused; with frameCounter2 at zero or
     * below, the loop never runs and the result is true.
     */
    private static boolean allItemsLoaded() {
        for (int index = 0; index < frameCounter2; index++) {
            if (index < frameIndex && entries2[index].state != 0 && !menuEntries[index].paused)
                return false;
        }

        return true;
    }

    /**
     * Centers input2 inside loader on both axes; integer division drops the odd pixel, e.g. loader
     * width 100 and total width 41 give an x offset of loader.offsetX + 29.
     */
    private static void centerRootWidget() {
        input2.setOffsetX(loader.offsetX + (loader.getWidth() - input2.getTotalWidth()) / 2);
        input2.setOffsetY(loader.offsetY + (loader.getHeight() - input2.cellHeight) / 2);
    }

    /**
     * Requires font to be set first, since every TextBuffer is built from it; boxes and entries
     * both get 40 slots because the layout loops index them with the same row number.
     */
    private static void initLists() {
        input = new Frame();
        boxes = new TextBuffer[40];
        entries = new TextBox[40];
        cardRanks = new int[40];
        leftHint = new Animation();
        downArrow = new Animation();
        hudFont = new TextBuffer(font);

        for (int index = 0; index < boxes.length; index++) {
            boxes[index] = new TextBuffer(font);
        }

        for (int index = 0; index < entries.length; index++) {
            entries[index] = new TextBox();
        }
    }

    /**
     * The width of the frame image serves as the border thickness on every side of the panel.
     */
    private static int getBarWidth() {
        return input.image.getWidth();
    }

    /**
     * Row height plus a quarter of it as spacing, e.g. height 12 gives a stride of 15; every row
     * uses boxes[0] as its measure, so initLists must have run.
     */
    private static int getRowStride() {
        return boxes[0].getHeight() + boxes[0].getHeight() / 4;
    }

    /**
     * The spacing part of the stride alone, 3 for a 12-pixel row; getVisibleRowCount subtracts it
     * once because the last row has no gap after it.
     */
    private static int getRowGap() {
        return boxes[0].getHeight() / 4;
    }

    /**
     * An empty HUD text reserves no height, so rows start directly under the top border.
     */
    private static int getTopBarHeight() {
        if (hudFont.getLength() > 0) {
            return hudFont.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Lays out again only when the position really changes, avoiding repeated work on every call
     * with the same coordinates.
     */
    private static void setPanelPosition(int x, int y) {
        if (input.x != x || input.y != y) {
            input.setPosition(x, y);
            layoutItems();
        }
    }

    private static void resetScroll() {
        firstVisible = 0;
        selectedIndex2 = 0;
        layoutItems();
    }

    /**
     * Hides every expanded TextBox, restores the plain rows in the window, then swaps the chosen
     * row to its expanded box, shown only while focused.
     */
    private static void selectItem(int index) {
        topBuffer.clear();
        bottomBuffer.clear();

        for (int i = 0; i < entries.length; i++) {
            boxes[i].visible = isRowVisible(i);
            entries[i].visible = false;
        }

        entries[index].visible = focused;
        boxes[index].visible = false;

        // selectedIndex2 still holds the previous selection here because it is updated last; on a
        // real change the new row's bounds, shrunk by 4 and grown by 2, go to layoutRects, while
        // an unchanged selection leaves both rectangles cleared.
        if (selectedIndex2 != index) {
            entries[index].getBounds(topBuffer);
            topBuffer.inflate(-4);
            entries[index].getBounds(bottomBuffer);
            bottomBuffer.inflate(2);
            layoutRects(topBuffer);
            layoutRects(bottomBuffer);
        }

        selectedIndex2 = index;
    }

    /**
     * Counts rows whose rank is below the limit (8 for kind 1, otherwise 6) and whose entry is
     * enabled; e.g. ranks {0,7,3,9,2}, all enabled, give 3 for kind 0 and 4 for kind 1.
     */
    private static int countEnabledItems(int kind) {
        int count = 0;
        int limit = (kind == 1) ? 8 : 6;

        for (int i = 0; i < itemCount; i++) {
            int card;

            if ((card = cardRanks[i]) < limit &&
                    bitmaps[card].state != 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Draws a skip count from the scaled random value, then walks the same qualifying rows as
     * countEnabledItems and returns the rank of the row reached after that many skips; if no row
     * is reached, 0 is returned.
     */
    private static int getEnabledItemAt(int kind) {
        int enabledCount = countEnabledItems(kind);
        int unused = 0;
        int remaining = randomInt(enabledCount * 1000) / 1000;
        int limit = (kind == 1) ? 8 : 6;

        for (int i = 0; i < itemCount; i++) {
            int card;

            if ((card = cardRanks[i]) < limit &&
                    bitmaps[card].state != 0) {
                if (remaining == 0) {
                    return cardRanks[i];
                } else {
                    remaining--;
                }
            }
        }

        return unused;
    }

    /**
     * Acts only on a change. focused is assigned before the row loop because isRowVisible reads
     * it, and the arrows show only when the list overflows.
     */
    private static void setFocused(boolean focus) {
        if (focused != focus) {
            focused = focus;
            leftHint.visible = focus && itemCount != columnCount;
            downArrow.visible = focus && itemCount != columnCount;
            hudFont.visible = focus;

            for (int i = 0; i < boxes.length; i++) {
                boxes[i].visible = isRowVisible(i);
                entries[i].visible = false;
            }

            focusScreen.visible = focus;

            // Layout runs only when gaining focus; losing focus just hides the rows, arrows, HUD
            // and focus screen.
            if (focus) {
                layoutItems();
            }
        }
    }

    /**
     * Wraps each row's text to the panel width inside the borders, with a height limit of
     * screenHeight minus a sixteenth, e.g. 320 gives 300; all boxes stay hidden until layoutItems
     * shows the selected one.
     */
    private static void paintItems() {
        Frame frame = input;
        Object unused = null;
        int width = frame.width - (getBarWidth() << 1);

        for (int i = 0; i < itemCount; i++) {
            char[] text = bitmaps[cardRanks[i]].text;
            entries[i].visible = false;
            entries[i].init(font, headerCanvas, helpScreen, aboutScreen, false, false);
            entries[i].setText(text, width, screenHeight - screenHeight / 16, false);
        }
    }

    /**
     * Does nothing until bitmaps is loaded and the panel is focused; the HUD text is right-aligned
     * inside the border, one pixel above the border's inner edge.
     */
    private static void layoutItems() {
        if (bitmaps != null && focused) {
            int rowHeight = 0;

            if (boxes.length > 0) {
                // A quarter of the font height is used as padding between the up hint and the
                // first row.
                rowHeight = boxes[0].font.height / 4;
            }

            hudFont.setPosition(input.x + input.width - (hudFont.getWidth() + getBarWidth()),
                    input.y + getBarWidth() - 1);

            int topOffset;

            // With overflow, rows are pushed down by one hint frame plus padding; the hint bob
            // amount is the scaled lookup divided by 1024 through the shift, e.g. 512 times a
            // quarter of a 16-pixel frame is 2048, which gives 2 pixels.
            if (hasOverflow()) {
                topOffset = leftHint.frameSize + rowHeight;
                int angle = sineTableLookup(0);
                int unused = 0;
                int abs = Math.abs(angle * (leftHint.frameSize / 4));
                int left = input.x + (input.width - leftHint.getWidth()) / 2;

                if (hasOverflow()) {
                    leftHint.visible = focused;

                    int top = input.y + getBarWidth() +
                            getTopBarHeight();

                    // The up hint stays still on the first row and bobs otherwise; the down arrow
                    // below does the same for the last row.
                    if (selectedIndex2 == 0) {
                        leftHint.setOffset(left, top);
                    } else {
                        leftHint.setOffset(left, top - (abs >> 10));
                    }
                }

                if (hasOverflow()) {
                    downArrow.visible = focused;

                    // The down arrow sits one and a half hint frames above the panel's bottom
                    // edge.
                    int bottom = input.y + input.height - leftHint.frameSize * 3 / 2;

                    if (selectedIndex2 == itemCount - 1) {
                        downArrow.setOffset(left, bottom);
                    } else {
                        downArrow.setOffset(left, bottom + (abs >> 10));
                    }
                }
            } else {
                topOffset = 0;
                leftHint.visible = false;
                downArrow.visible = false;
            }

            int startX = input.x + getBarWidth();
            // The start y is one pixel higher so the first row overlaps the top edge by one pixel.
            int startY = (input.y + getBarWidth() +
                    topOffset + getTopBarHeight() - 1);

            // All 40 slots are visited so rows outside the window are hidden as well as placed.
            for (int i = 0; i < boxes.length; i++) {
                if (!isRowVisible(i)) {
                    boxes[i].visible = false;
                    entries[i].visible = false;
                } else {
                    boxes[i].setText(bitmaps[cardRanks[i]].text);
                    boxes[i].truncateToWidth(input.width - (getBarWidth() << 1), true);
                    boxes[i].visible = true;
                    boxes[i].setPosition(startX, startY);

                    int rowY = startY;
                    entries[i].getBounds(bufferA);
                    // When the hint is shown, room for the down arrow is kept clear at the bottom.
                    int hintSpace = leftHint.visible ? leftHint.frameSize * 3 / 2 : 0;

                    // Shift the expanded text up when it would run past the bottom of the panel
                    if (rowY + bufferA.bottom > input.y + input.height - (getBarWidth() + hintSpace)) {
                        // The shift is all lines but the first, e.g. three visible lines of a
                        // 10-pixel font move the box up 20 pixels, so its first line ends up in
                        // the row's slot.
                        rowY -= font.height * (entries[i].getVisibleLines() - 1);
                    }

                    entries[i].setPosition(startX, rowY);
                    // The stride advances only for visible rows, so the first row in the window
                    // lands at the start position.
                    startY += getRowStride();
                }
            }

            // The selected row's expanded box is shown, and its bounds grown by 2 pixels are
            // passed to layoutRects.
            entries[selectedIndex2].visible = true;
            entries[selectedIndex2].getBounds(bufferB);
            bufferB.inflate(2);
            layoutRects(bufferB);
        }
    }

    /**
     * Usable height is the panel height minus both borders and the HUD bar. If all rows fit (total
     * strides minus the last gap), every item is shown; otherwise two arrow allowances are
     * reserved, e.g. 180 usable, 16-pixel frames: 180 - 48 = 132, and 132 / 15 = 8 rows.
     */
    private static int getVisibleRowCount(int height) {
        int available = height - (getBarWidth() << 1) - getTopBarHeight();
        int count;

        if (itemCount * getRowStride() - getRowGap() > available) {
            Animation anim = leftHint;
            Object unused = null;
            int spare = available - (anim.frameSize * 3 / 2 << 1);
            int unusedCount = 0;
            count = spare / getRowStride();
        } else {
            count = itemCount;
        }

        return count;
    }

    /**
     * True only while focused for rows in the half-open window from firstVisible to firstVisible +
     * columnCount that also exist.
     */
    private static boolean isRowVisible(int index) {
        return focused &&
                index < itemCount &&
                index >= firstVisible &&
                index < firstVisible + columnCount;
    }

    private static boolean hasOverflow() {
        return itemCount != columnCount;
    }

    /**
     * Rounds up to whole 32-bit words, e.g. 33 bits need 2 ints and 0 bits need none.
     */
    private static int[] createBitmask(int bits) {
        return new int[(bits + 31) / 32];
    }

    /**
     * Bit 37 is tested as bit 5 of word 1.
     */
    private static boolean isBitSet(int[] bits, int index) {
        return (bits[index / 32] & (1 << (index % 32))) != 0;
    }

    /**
     * Creates the game canvas, gets the display and reads the canvas variance from the JAD.
     */
    public static GameCanvas createCanvas() {
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        // canvasVariance must be read before setCanvasSize, which adds it to the height; a
        // non-numeric value throws NumberFormatException.
        canvasVariance = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Canvas-Variance", "0"));
        setCanvasSize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());

        return canvas;
    }

    /**
     * Loads the optional properties from the JAD.
     */
    public static void readConfig() {
        demoMode = parseBoolean(midlet.getPropertyOrDefault("Glu-Mrc-Enabled", null));
        // Both flags share the one no-network property value.
        backLocked = answerBlink = parseBoolean(midlet.getPropertyOrDefault("Glu-No-Network", null));
        serverUrl = "http://" + midlet.getPropertyOrDefault("Glu-Survey-Server-URL", "ff.survey.example/ff/fe");
        appVersion = midlet.getPropertyOrDefault("MIDlet-Version", "0.0.0");
        // The negative defaults are used whenever the key code properties are absent.
        leftKey = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Left-Key-Code", String.valueOf(-6)));
        rightKey = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Right-Key-Code", String.valueOf(-7)));
        backKeyCode = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Back-Key-Code", String.valueOf(-8)));

        // The reverse flag swaps the two command priorities; in MIDP a lower number ranks higher,
        // so with reverse set the "-" command gets priority 1 and "+" gets 2.
        boolean softkeyReverse = parseBoolean(midlet.getPropertyOrDefault("Glu-Softkey-Reverse", null));
        finalRound = softkeyReverse;
        int unused = 0;
        mirrored = softkeyReverse;
        if (softkeyReverse) {
            leftSoftkeyType = 2;
            priorityRight = 1;
        } else {
            leftSoftkeyType = 1;
            priorityRight = 2;
        }

        leftLabelAlt3 = "OK".toCharArray();
        command = new Command("+", Command.SCREEN, leftSoftkeyType);
        rightCommand = new Command("-", Command.SCREEN, priorityRight);

        debugMode2 = parseBoolean(midlet.getPropertyOrDefault("Glu-Demo-Enabled", null));

        if (debugMode2) {
            if (pendingAction == null) {
                pendingAction = midlet.getPropertyOrDefault("Glu-Wap-Type", null);
            }
            demoUrl = midlet.getPropertyOrDefault("Glu-Demo-URL", null);
            midlet.getPropertyOrDefault("Glu-Demo-Text", null);

            demoMenu = midlet.getPropertyOrDefault("Glu-Demo-Menu", null);

            demoUrl = midlet.getPropertyOrDefault("Glu-Demo-URL", null);
            midlet.getPropertyOrDefault("Glu-Demo-Text", null);

            demoMenu = midlet.getPropertyOrDefault("Glu-Demo-Menu", null);
            // The limits default to 0, which also leaves the matching info sections out below.
            demoPlayLimit = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Demo-Play-Limit", "0"));
            demoTimeLimit = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Demo-Time-Limit", "0"));
            int numGames = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Demo-Game-Limit", "0"));

            if (numGames >= 1) {
                demoGameLimited = true;
            } else {
                demoGameLimited = false;
            }

            // The info text has '~'-separated sections for the play and time limits
            String demoInfo = midlet.getPropertyOrDefault("Glu-Demo-Info-Text", "");
            // Expects three '~' marks. For "A~B~C~D", start is 2, secondMark 3 and lastMark 5;
            // with both limits set the result is "ABCD", with neither it is "AD".
            int start = demoInfo.indexOf('~') + 1;
            int secondMark = demoInfo.indexOf('~', start);
            int lastMark = demoInfo.lastIndexOf('~');
            demoInfoText = demoInfo.substring(0, start - 1);
            if (demoPlayLimit != 0) {
                demoInfoText += demoInfo.substring(start, secondMark);
            }

            if (demoTimeLimit != 0) {
                demoInfoText += demoInfo.substring(secondMark + 1, lastMark);
            }

            demoInfoText += demoInfo.substring(lastMark + 1);

            playExpiredText = midlet.getPropertyOrDefault("Glu-Demo-Play-Expired-Text", null);

            timeExpiredPrompt = midlet.getPropertyOrDefault("Glu-Demo-Time-Expired-Prompt-Text", null);

            midlet.getPropertyOrDefault("Glu-Demo-Time-Expired-URL-Text", null);
            // The pending message starts out as the time-expired prompt.
            pendingMessage = timeExpiredPrompt;
            alertMessage = midlet.getPropertyOrDefault("Glu-Demo-Upgrade-Prompt-Text", null);
            pushMessage = midlet.getPropertyOrDefault("Glu-Demo-Upgrade-URL-Text", null);

            midlet.getPropertyOrDefault("Glu-Demo-Unavailable-Text", null);

            // demoMode was read earlier, so the activation strings load only when that property is
            // true.
            if (demoMode) {
                infoLineOne = midlet.getPropertyOrDefault("Glu-Demo-Activation-Purchase-Subscribe", null);

                infoLineTwo = midlet.getPropertyOrDefault("Glu-Demo-Activation-Purchase-Unlimited", null);

                baseUrl = midlet.getPropertyOrDefault("Glu-Demo-Activation-Purchase-URL", null);

                phoneNumberPrompt = midlet.getPropertyOrDefault("Glu-Demo-Upgrade-Phone-Number-Text", null);

                helpText = midlet.getPropertyOrDefault("Glu-Demo-Upgrade-Phone-Number-Error", null);

                errorText = midlet.getPropertyOrDefault("Glu-Demo-Upgrade-Phone-Number-Succeed", null);

                defaultText = midlet.getPropertyOrDefault("Glu-Demo-Upgrade-Phone-Number-Fail", null);
            }
        }

        enabled = parseBoolean(midlet.getPropertyOrDefault("Glu-Ignore-Notify", null));
        infoText = midlet.getPropertyOrDefault("Glu-Wap-Menu", null);

        // Read again unconditionally, so this value replaces any set in the demo block.
        pendingAction = midlet.getPropertyOrDefault("Glu-Wap-Type", null);
        errorText2 = midlet.getPropertyOrDefault("Glu-Upsell-URL", null);

        dirty2 = parseBoolean(midlet.getPropertyOrDefault("Glu-No-Vibration", null));

        demoMode2 = parseBoolean(midlet.getPropertyOrDefault("Glu-No-Settings", null));

        answerRevealed = parseBoolean(midlet.getPropertyOrDefault("Glu-Use-Double-Buffer", null));
        cheatsEnabled = parseBoolean(midlet.getPropertyOrDefault("Glu-Cheats-Enable", null));
        stringsEnabled = parseBoolean(midlet.getPropertyOrDefault("Glu-Test-Localisation", null));
        idleThreshold = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Idle-Threshold", "0"));
        frameTick = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Network-Timeout", "0"));

        String soundManager;

        // Three recognized names map to 0, 1 and 2 in order; anything else, including the default
        // "none", gives -1.
        if ((soundManager = midlet.getPropertyOrDefault("Glu-Sound-Manager", "none")).equals("midp20")) {
            selectedIndex = 0;
        } else if (soundManager.equals("sprint")) {
            selectedIndex = 1;
        } else if (soundManager.equals("samsung")) {
            selectedIndex = 2;
        } else {
            selectedIndex = -1;
        }

        createPlayerEveryTime = parseBoolean(midlet.getPropertyOrDefault("Glu-Sound-Create-Player-Every-Time", null));

        // When enabled, the game id property must be present, since its null default makes
        // Integer.parseInt throw NumberFormatException.
        if (demoMode = parseBoolean(midlet.getPropertyOrDefault("Glu-Mrc-Enabled", null))) {
            carrierDeviceId = midlet.getPropertyOrDefault("CarrierDeviceId", null);
            carrierId = Byte.parseByte(midlet.getPropertyOrDefault("CarrierId", "0"));
            mrcServer = midlet.getPropertyOrDefault("MRC-Server", null);
            frameCounter3 = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Mrc-Game-Id", null));
        }

        selectGroup(midlet.getPropertyOrDefault("Glu-Locale", null));
    }

    /**
     * Writes the settings into a 512-byte, zero-padded record.
     */
    private static void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeBoolean(Settings.primaryFlag);
            if (!debugMode2) {
                writeSettings(out);
            }
            int padding = 512 - stream.size();
            while (padding-- > 0) {
                stream.write(0);
            }
            stream.close();
            writeRecord(0, 1, stream.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * The height stored includes the variance, e.g. 300 plus 20 is 320. The back buffer exists
     * only with the double-buffer option and is rebuilt only when absent or when either dimension
     * grows, so shrinking keeps the larger buffer.
     */
    public static void setCanvasSize(int width, int height) {
        int fullHeight = height + canvasVariance;
        if (answerRevealed && (bufferImage == null || fullHeight > screenHeight || width > screenWidth)) {
            // Release the old back buffer before allocating the larger one
            bufferImage = null;
            bufferGraphics = (bufferImage = Image.createImage(width, fullHeight)).getGraphics();
        }
        screenWidth = width;
        screenHeight = fullHeight;
    }

    /**
     * Pixels added to every canvas height, set in createCanvas before the first resize.
     */
    private static int canvasVariance;
    private static boolean dirty2 = false;
    private static boolean demoMode2 = false;

    public static boolean enabled = true;
    /**
     * Sound backend chosen in readConfig; -1 means none was recognized.
     */
    public static int selectedIndex = -1;
    public static boolean createPlayerEveryTime = false;

    public static Atlas headerCanvas;

    public static Atlas helpScreen;

    private static boolean cheatsEnabled;

    private static Atlas instance2;

    public static Atlas aboutScreen;

    private static Atlas homeCanvas;
    private static Atlas downScreen;
    private static Atlas altCache;

    private static Atlas bannerPanel;
    /**
     * Double-buffer option; when true, setCanvasSize keeps an off-screen image sized to the
     * canvas.
     */
    private static boolean answerRevealed;
    private static Image bufferImage = null;
    private static Graphics bufferGraphics = null;

    /**
     * Shared font for the list rows and HUD; it must be set before initLists.
     */
    public static BitmapFont font;

    private static GameCanvas canvas;
    private static StringTable[] itemList;

    private static boolean active2;
    private static int leftKey;
    private static int rightKey;
    private static int backKeyCode;

    private static boolean mirrored;
    private static Command command;
    private static Command rightCommand;
    private static char[] leftLabelAlt3;
    /**
     * Command priorities for the "+" and "-" commands; readConfig always sets them to 1 and 2 in
     * some order.
     */
    private static int leftSoftkeyType;
    private static int priorityRight;
    private static boolean stringsEnabled;
    private static boolean backLocked;
    private static String pendingMessage;
    /**
     * Shown and hidden along with the focus state in setFocused.
     */
    private static FilledRect focusScreen;

}
