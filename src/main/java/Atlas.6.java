/*
 * Drives a centered message board that wipes open and closed vertically. renderBoard lays out a
 * header sprite, wrapped answer text and two corner labels, and records the phase. slideIn2 and
 * slideOut2 start a ramp in ballBlocks[0], and updateWipe steps that ramp to scale the backdrop
 * height. When a close finishes, text stored by queueText is rendered and slid in; with nothing
 * stored, drawing is switched off. All state is static and shared, and initPanels must run before
 * any board method, since they all dereference its objects.
 */
import javax.microedition.lcdui.Image;

/**
 * Shows the sliding message board popup and holds its panels, sprites and text.
 */
public final class Atlas
{

    // -----------------------------------------------------------------------
    //  Sprite and panel fields
    // -----------------------------------------------------------------------

    private Image image;
    private static Element[] primaryElements;
    private static Sprite sprite;
    private static boolean dialogOpen;
    private static int posX;
    private static int posY;
    private static Element[] secondaryElements;
    private static TextBuffer[] textBuffers;
    private static Layer layer;
    private static int areaWidth;
    private static int areaHeight;
    private static int frame;
    public static BitmapFont font;
    public static BitmapFont gameView;
    public static GameMIDletFAMFEUD midlet;

    /**
     * renderBoard stamps lastTouchTime only while this is positive.
     */
    private static int frameTick = 0;

    private static int screenHeight;

    private static int screenWidth;
    public static boolean finalRound;
    private static boolean active2;
    private static boolean enabled;
    private static Widget widget;
    /**
     * Frame index tables returned by getFrames; the alt tables serve any nonzero variant.
     */
    private static final byte[] altLastFrames = {26, 27, 28};
    private static final byte[] altFirstFrames = {19, 23, 24, 25};
    private static final byte[] altMiddleFramesA = {65, 66, 67, 68, 69, 70, 71, 72};
    private static final byte[] altMiddleFramesB = {73, 74, 75, 76, 77, 78, 79, 80};
    private static final byte[] altMiddleFramesC = {81, 82, 83, 84, 85, 86, 87, 88};
    private static final byte[] altMiddleFramesD = {89, 90, 91, 92};
    private static final byte[] lastFrames = {29, 30, 31};
    private static final byte[] firstFrames = {19, 20, 21, 22};
    private static final byte[] middleFramesA = {32, 33, 34, 35, 36, 37, 38, 39, 40, 41};
    private static final byte[] middleFramesB = {42, 43, 44, 45, 46, 61, 62, 63, 64};
    private static final byte[] middleFramesC = {47, 48, 49, 50, 51};
    private static final byte[] middleFramesD = {52};
    private static TextBox scratchBuffer;
    private static Ramp[] frontSprites;
    private static Ramp[] backSprites;
    private static Panel backdrop;
    private static TextBox answerText;
    private static Sprite header2;

    private static boolean bgDrawn;
    private static int gamePhase;
    private static int phaseTime;

    private static char[] pendingText2;
    private static int lineWidth;
    private static int pendingY;
    private static Ramp[] ballBlocks;
    private static TextBuffer[] labels;
    private static long lastTouchTime;
    /**
     * Scratch bounds that every measureBoard call overwrites.
     */
    private static Bounds measure = new Bounds();

    /**
     * Frame sequence for a part (0 first, 1 middle, 2 last); a nonzero variant
     * selects the alternate set and the index picks one of the middle sets.
     */
    private static byte[] getFrames(int part, int variant, int index)
    {
        // Null is returned for a part above 2, and for a middle part whose index is outside 0 to
        // 3. For example, getFrames(1, 0, 2) gives middleFramesC and getFrames(1, 5, 3) gives
        // altMiddleFramesD.
        byte[] frames = null;
        if (part > 2)
        {
            frames = null;
        }
        else if (variant == 0)
        {
            if (part == 0)
            {
                frames = firstFrames;
            }
            else if (part == 1)
            {
                if (index == 0)
                {
                    frames = middleFramesA;
                }
                else if (index == 1)
                {
                    frames = middleFramesB;
                }
                else if (index == 2)
                {
                    frames = middleFramesC;
                }
                else if (index == 3)
                {
                    frames = middleFramesD;
                }
            }
            else if (part == 2)
            {
                frames = lastFrames;
            }
        }
        else if (part == 0)
        {
            frames = altFirstFrames;
        }
        else if (part == 1)
        {
            if (index == 0)
            {
                frames = altMiddleFramesA;
            }
            else if (index == 1)
            {
                frames = altMiddleFramesB;
            }
            else if (index == 2)
            {
                frames = altMiddleFramesC;
            }
            else if (index == 3)
            {
                frames = altMiddleFramesD;
            }
        }
        else if (part == 2)
        {
            frames = altLastFrames;
        }
        return frames;
    }

    private static void initSprites()
    {
        // Four front and four back ramps are allocated in matching pairs.
        scratchBuffer = new TextBox();
        frontSprites = new Ramp[4];
        backSprites = new Ramp[4];
        int i = 0;
        while (i < frontSprites.length)
        {
            frontSprites[i] = new Ramp();
            backSprites[i] = new Ramp();
            ++i;
        }
    }

    private static void showTitleText()
    {
        showTitleChars(getTitle().toCharArray());
    }

    private static void initPanels()
    {
        backdrop = new Panel();
        answerText = new TextBox();
        header2 = new Sprite();
        ballBlocks = new Ramp[3];
        labels = new TextBuffer[2];
        int i = 0;
        while (i < ballBlocks.length)
        {
            ballBlocks[i] = new Ramp();
            ++i;
        }
        // Both labels are built with whatever font holds at this moment, so font is assigned
        // before initPanels runs.
        labels[0] = new TextBuffer(font);
        labels[1] = new TextBuffer(font);
    }

    private static void showText(int textId, int animation, int phase)
    {
        renderBoard(getString(textId).toCharArray(), animation, phase);
    }

    private static void renderBoard(char[] text, int animation, int phase)
    {
        // The text wraps to the screen width minus a sixteenth on each side: on a 240 wide screen
        // the margin is 15 and the wrap width is 210, with height capped at a quarter of the
        // screen.
        int margin = screenWidth / 16;
        gamePhase = phase;
        bgDrawn = true;
        if (frameTick > 0)
        {
            lastTouchTime = System.currentTimeMillis();
        }

        // queueText compares this against 1000 to decide whether the board has only just opened.
        phaseTime = 0;
        answerText.setText(text, screenWidth - (margin << 1), screenHeight / 4, false);
        // Phase 0 puts its mark on labels[0], and phases 1 and 2 put theirs on labels[1]. Any
        // other phase leaves the labels as they were.
        if (gamePhase == 0)
        {
            labels[0].setText("]".toCharArray());
            labels[1].setText("".toCharArray());
        }
        else if (gamePhase == 2 || gamePhase == 1)
        {
            labels[0].setText("".toCharArray());
            labels[1].setText("{".toCharArray());
        }

        // animation 3 means the header shows no animation
        if (animation == 3)
        {
            header2.state = -1;
        }
        else
        {
            header2.state = 13;
            header2.setAnimation2(animation, true);
        }

        int sideMargin = screenWidth / 16;
        // The layout runs top, gap, header, gap, text, gap, label row, matching measureBoard. For
        // example, a 40 high header gives a gap of 10. With 60 of text and a 12 high label, the
        // board is 142 tall. On a 320 high screen, top is 89, the header is centered at 119 and
        // the text starts at 149.
        int gap = header2.getHeight() / 4;
        int boardHeight = measureBoard();
        int top = (screenHeight - boardHeight) / 2;
        header2.setOffset(screenWidth / 2, top + gap + header2.getHeight() / 2);
        answerText.setPosition((screenWidth - answerText.getWidth()) / 2, top + gap + header2.getHeight() + gap);
        backdrop.setBounds(0, top, screenWidth, boardHeight);
        // finalRound swaps which label sits at the right and which at the left. Both sit on the
        // board's bottom edge, inset by half the side margin.
        if (finalRound)
        {
            labels[1].setPosition(screenWidth - (labels[1].getWidth() + sideMargin / 2), top + boardHeight - labels[1].getHeight());
            labels[0].setPosition(sideMargin / 2, top + boardHeight - labels[0].getHeight());
        }
        else
        {
            labels[0].setPosition(screenWidth - (labels[0].getWidth() + sideMargin / 2), top + boardHeight - labels[0].getHeight());
            labels[1].setPosition(sideMargin / 2, top + boardHeight - labels[1].getHeight());
        }
    }

    /**
     * Remembers the next text to show; if the board was only just opened its
     * display time is extended, otherwise it starts closing.
     */
    private static void queueText(int textId, int animation, int phase)
    {
        // A textId of zero or less stores nothing, so the next finished close hides the board.
        pendingText2 = null;
        lineWidth = animation;
        pendingY = phase;
        if (textId > 0)
        {
            pendingText2 = getString(textId).toCharArray();
        }

        // If phase 0 began less than 1000 ago, no slide-out happens here: the phase becomes 3 and
        // the time grows by 4000. For example, 300 becomes 4300.
        if (gamePhase == 0 && phaseTime < 1000)
        {
            gamePhase = 3;
            phaseTime = 4000 + phaseTime;
        }
        else
        {
            slideOut2();
        }
    }

    private static void setDrawEnabled(boolean visible)
    {
        backdrop.visible = visible;
        answerText.visible = visible;
        header2.visible = visible;
        labels[0].visible = visible;
        labels[1].visible = visible;
    }

    private static void slideIn2()
    {
        // The ramp runs from 0 to 1024, and the contents stay hidden until updateWipe sees it
        // reach a nonzero end. Calling updateWipe with zero elapsed time sizes the backdrop from
        // the ramp's starting value.
        ballBlocks[0].configure(0, 1024, 3500, 0);
        ballBlocks[0].next = null;
        header2.visible = false;
        answerText.visible = false;
        labels[0].visible = false;
        labels[1].visible = false;
        updateWipe(0);
    }

    private static void slideOut2()
    {
        // This mirrors slideIn2 with the ramp reversed, from 1024 down to 0. The contents are
        // hidden at once, while the backdrop shrinks.
        ballBlocks[0].configure(1024, 0, 3500, 0);
        ballBlocks[0].next = null;
        header2.visible = false;
        answerText.visible = false;
        labels[0].visible = false;
        labels[1].visible = false;
        updateWipe(0);
    }

    private static int measureBoard()
    {
        int gap = header2.getHeight() / 4;
        answerText.getBounds(measure);
        return measure.height + header2.getHeight() + gap * 3 + labels[0].getHeight();
    }

    /**
     * Advances the open/close wipe; the ramp value is a 10-bit fraction
     * (1024 = fully open) that scales the backdrop height.
     */
    private static void updateWipe(int elapsed)
    {
        // Once the ramp has finished, nothing further happens until slideIn2 or slideOut2
        // reconfigures it.
        if (!ballBlocks[0].isFinished())
        {
            ballBlocks[0].step(elapsed);
            // For example, with a 142 high board and a ramp value of 512, the height is 71 and the
            // top is (320 - 71) / 2 = 124.
            int height = measureBoard() * ballBlocks[0].value() >> 10;
            int top = (screenHeight - height) / 2;
            backdrop.setBounds(0, top, screenWidth, height);
            if (ballBlocks[0].isFinished())
            {
                // A final value of 0 means the board closed. Any stored text is then laid out and
                // slid back in, which restarts the ramp.
                if (ballBlocks[0].value() == 0)
                {
                    if (pendingText2 == null)
                    {
                        bgDrawn = false;
                        setDrawEnabled(false);
                    }
                    else
                    {
                        renderBoard(pendingText2, lineWidth, pendingY);
                        // This is cleared after rendering, so that the following close hides the
                        // board instead of repeating the text.
                        pendingText2 = null;
                        slideIn2();
                    }
                }

                // The value is read again because the branch above may have restarted the ramp at
                // its start. In that case the contents stay hidden until the new wipe ends.
                if (ballBlocks[0].value() != 0)
                {
                    header2.visible = true;
                    answerText.visible = true;
                    labels[0].visible = true;
                    labels[1].visible = true;
                }
            }

        }
    }

    /**
     * This exchanges the entries of replacement with codes from index 41 on, so codes needs at
     * least 41 plus replacement.length entries. Calling it twice with the same arrays restores
     * both. For example, a three-entry replacement swaps codes[41] to codes[43].
     */
    private static void swapCodes(byte[] codes, byte[] replacement)
    {
        int i = 0;
        while (i < replacement.length)
        {
            byte held = codes[i + 41];
            codes[i + 41] = replacement[i];
            replacement[i] = held;
            ++i;
        }
    }
}
