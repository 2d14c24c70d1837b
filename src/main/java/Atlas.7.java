/*
 * Runs one frame of the game's update logic. updateState takes the elapsed delta, reads key
 * presses through isPressedKey masks, steps sprites, ramps and timers, and returns the id of the
 * next top-level state, or 0 to stay. All of this state lives in static fields that persist
 * between frames, so each branch depends on flags set by earlier frames, such as loaded,
 * pendingState, panelState, menuHeight and roundStep. A frame first checks for a busy thread in
 * slot 9 of threads. While bgDrawn is set it reads and dispatches at most one message from
 * dataStream. Otherwise it advances the current menu's animations and then whichever dialog, pager
 * or panel is active.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Keeps every piece of game state in static fields, so updateState and the helpers it calls share
 * one set of flags, timers and sprites. Atlas instances themselves are held in static fields such
 * as instance, menuScreen and canvasList, and each instance carries its own Image.
 */
public final class Atlas {
    private Image image;
    /**
     * Scanned while panelState is 5. If any entry's pointer is playing animation 2, the skip key
     * cannot cut the panel's 2000-unit timer short.
     */
    private static GameState2[] menuEntries;
    private static Rect bounds;
    private static Atlas instance;
    private static Atlas activeScreen2;
    private static StringEntry[] entries2;
    private static Actor loader;
    private static int frameCounter;
    private static boolean paused;
    private static FilledRect screen;
    private static FilledRect bottomSurface;
    private static int frameIndex;
    private static Actor focusLayer = new Actor();
    /**
     * Only its height is read here, to centre the sliding list panel vertically as (screenHeight -
     * input.height) / 2.
     */
    private static Frame input;
    private static StringEntry[] bitmaps;
    private static TextBuffer[] boxes;
    private static int[] cardRanks;
    private static Animation downArrow;
    /**
     * Number of list rows visible at once in panelState 2. The window shows entries firstVisible
     * through firstVisible + columnCount - 1.
     */
    private static int columnCount;
    /**
     * Highlighted list entry, kept within 0..itemCount-1 by the wrapping navigation. In panelState
     * 4 it indexes cardRanks to pick the slot passed to handleSlotClick.
     */
    private static int selectedIndex2;
    /**
     * Total entries in the navigable list. Stepping back from the first entry sets firstVisible to
     * itemCount - columnCount, so the window ends on the last entry.
     */
    private static int itemCount;
    /**
     * Index of the first visible list entry. It moves by one when the selection steps past either
     * edge of the window, and jumps when the selection wraps around.
     */
    private static int firstVisible;
    private static boolean focused;
    private static Rect bufferA = new Rect();
    private static Rect bufferB = new Rect();
    private static Atlas instance2;
    private static Atlas backup;
    private static Atlas homeCanvas;
    private static Atlas downScreen;
    private static Atlas pauseScreen;
    private static Atlas aboutCanvas;
    public static BitmapFont gameView;
    /**
     * Idle timeout compared with the milliseconds since lastTouchTime. A value of zero or less
     * turns the timeout check off entirely.
     */
    private static int frameTick = 0;
    /**
     * A non-null thread in slot 9 makes state 101 run only advanceDots each frame. It also keeps a
     * press from switching to state 32.
     */
    public static Thread[] threads = new Thread[10];
    public static int loadingStep;
    private static boolean debugMode = false;
    private static boolean soundOn = true;
    private static boolean vibrateOn = false;
    private static int screenHeight;
    private static int screenWidth;
    private static boolean answerRevealed;
    private static String pendingUrl = null;
    private static long lastTime;
    public static int retryCount = 0;
    /**
     * Set when a demo-limited game reaches a total of 8. When pendingState is 1 at the end of a
     * frame, this flag picks next state 36 instead of 22.
     */
    private static boolean confirmed;
    private static int demoPlayLimit;
    private static String errorText;
    private static boolean buzzerLocked;
    private static boolean fading;
    public static boolean debugMode2;
    public static boolean demoMode;
    public static String carrierDeviceId;
    /**
     * Together with dirty, enables the extra press key and the key-driven shortcut actions at the
     * end of the state-101 frame.
     */
    private static boolean cheatsEnabled;
    /**
     * Second gate, alongside cheatsEnabled, for the extra press key and the shortcut keys; both
     * must be true for either to act.
     */
    private static boolean dirty = false;
    /**
     * Chooses which key mask counts as an extra press when the shortcut keys are enabled: 65536
     * when true, 16384 otherwise.
     */
    public static boolean finalRound;
    private static boolean dirty2 = false;
    private static boolean demoMode2 = false;
    public static boolean enabled = true;
    private static boolean flagQ = true;
    /**
     * Overwritten with highlightColor at the end of every state-101 frame that runs the normal
     * update.
     */
    private static int lastTick = 0;
    /**
     * A colour packed once at class load by packRgb from three channel values, and copied into
     * lastTick on each normal frame.
     */
    private static int highlightColor = packRgb(15, 46, 114);
    /**
     * When false, dismissing the menu-0 dialog at menuStep 2 also settles the save slot, and save
     * stage 1 shows its first text. When true, the slot logic is skipped and save stage 1 clears
     * choiceIndex and shows a different text.
     */
    private static boolean answerBlink = false;
    /**
     * Step of the save sequence on menuHeight 5. Stage 2 records the save choice or shows a
     * message and moves to 1; stage 1 shows the result text and moves to 4; stage 6 ends the
     * question with finishQuestion(false).
     */
    private static int saveStage;
    private static Piece[] choiceButtons;
    private static boolean idleFlag;
    private static Actor hostSprite;
    private static Actor effectList;
    private static Actor alertBar;
    /**
     * Slot passed to handleSlotClick when slotChoice is 0. When the menu-1 timed panel ends, a
     * value of 255 returns to menu state 2 instead of starting a question.
     */
    private static int loadStep;
    /**
     * Slot passed to handleSlotClick when the menu-1 dialog is dismissed with slotChoice 1.
     */
    private static int pageCount;
    private static boolean dialogOpen;
    /**
     * Random delay of 1000 plus randomInt(3000), loaded when the menu-1 pager finishes opening.
     * When it runs out, the alert bar starts and mapHeight takes over the countdown.
     */
    private static int blinkTimer;
    /**
     * Second countdown on menu 1, loaded with 1000 when blinkTimer expires. Reaching zero sets a
     * message and calls startQuestion; a value of zero means the countdown is idle.
     */
    private static int mapHeight;
    /**
     * Chooses what the menu-1 dialog dismissal does: 1 opens pageCount, 0 opens loadStep, and any
     * other value falls through to the team-flag check.
     */
    private static int slotChoice;
    private static boolean active;
    private static boolean hostReady;
    public static boolean demoGameLimited;
    /**
     * A value of 6 suspends all of state 101 except the end-of-frame pendingState check. A value
     * of 1 skips the animation and menu update but still allows the shortcut keys.
     */
    private static int screenMode;
    /**
     * Screen request. Any value other than 6 is passed once to openScreen and then replaced by 6,
     * so 6 means nothing is pending. A value of 1 seen at the end of a frame ends state 101.
     */
    private static int pendingState;
    private static AnswerSet[] itemList;
    private static int choiceIndex;
    private static AnswerSet currentItem;
    /**
     * Integer read from a type-2 stream message. At menuStep 2 on menu 0, zero marks a fresh save;
     * any other value makes advanceSaveSlot run first.
     */
    private static int keyRepeat;
    /**
     * Code passed to prepareAnswer on a timeout, on closing, or for a message of unknown type. A
     * value of 3 picks the alternate launch text, and every handled message resets it to 0.
     */
    private static int keyHeld;
    /**
     * Result level passed to handleKey. It is reset to 0 before each message, raised to 1 when a
     * type-3 result is not ok, and forced to 2 on launch or game over.
     */
    private static int fadeLevel;
    /**
     * False until runMenuState has run once. The first frame with no thread in slot 9 runs it and
     * does nothing else.
     */
    private static boolean loaded;
    private static Actor leftBar;
    private static Actor boardSprite;
    private static Animation buzzerSprite;
    private static Atlas overlayScreen;
    private static Atlas menuScreen;
    private static boolean animating3;
    /**
     * Per-slot ramps. Column 0 of row k gives the y position of teamA slot k while animating3
     * slides the slots into place.
     */
    private static Ramp[][] cellGrid;
    /**
     * Base position of the buzzer sprite. Stage 3 moves it from one slot to another; in other
     * stages the sine offset makes it bob.
     */
    private static Camera boardCamera;
    /**
     * Bob phase for the buzzer, held with 10 fractional bits. It grows by 200 per unit of delta,
     * is shifted right by 10 before the sine lookup, and is reset to 0 when the buzzer lands.
     */
    private static int scrollX;
    /**
     * Destination slot of the stage-3 buzzer move; activeTile takes this value when the buzzer
     * lands.
     */
    private static int lastIndex;
    /**
     * Slot the stage-3 move starts from, which becomes the slot the buzzer rests on after landing.
     */
    private static int activeTile;
    /**
     * Board scroll that steps toward targetScroll by delta * 300 per frame. The buzzer only starts
     * travelling once the two are equal.
     */
    private static int currentScroll;
    /**
     * Scroll the board must reach before the buzzer leaves its slot. While currentScroll differs
     * from it, layoutBoard and updateBoardCursor run every frame.
     */
    private static int targetScroll;
    private static Ramp[] rowSprites;
    /**
     * Board sub-state on menu 2: 0 before the first dismissal, 1 waiting for a pick, 3 while the
     * buzzer moves, and 5 after a missing answer has been revealed.
     */
    private static int stage;
    private static boolean buzzerOpen;
    private static boolean active2;
    private static ResultPanel answerPanel;
    /**
     * Resume point for the menu-2 scan of unfilled answers. It moves past each revealed answer, so
     * each dismissal reveals the next one.
     */
    private static int firstVisible2;
    private static boolean finalStarted;
    /**
     * Scratch bounds of the buzzer's start slot, cleared each moving frame before computeBounds
     * fills it.
     */
    private static Rect upperPoint = new Rect();
    /**
     * Scratch bounds of the buzzer's destination slot, cleared and filled the same way as
     * upperPoint.
     */
    private static Rect lowerPoint = new Rect();
    private static Actor answerSprite;
    private static Piece answerTitle;
    /**
     * Step of the menu-3 cursor. At 2 the title moves to the next teamB slot when the cursor ramp
     * ends; at 1 a random answer is picked and shown, and the step becomes 0.
     */
    private static int revealStep;
    /**
     * Index of the current teamB slot, advanced with modulo the slot count so it wraps to 0.
     */
    private static int stepB;
    private static Ramp[] cursorSprites;
    /**
     * Answer index picked by chooseTeamSlot(60) on menu 3. A later dismissal where finalPanel has
     * not changed passes it to handleSlotClick.
     */
    private static int randomIndex;
    private static boolean pendingClose;
    private static boolean hasOptions;
    private static ResultPanel finalPanel;
    /**
     * Together with hasOptions, lets the menu-3 dismissal scan for unfilled answers starting at
     * optionIndex.
     */
    private static boolean optionReady;
    /**
     * Resume point for the menu-3 scan of unfilled answers. It moves past each revealed answer, so
     * each dismissal reveals the next one.
     */
    private static int optionIndex;
    private static boolean gameActive;
    private static Rect bounds2 = new Rect();
    private static Piece leftCounter;
    private static Piece rightCounter;
    private static Ramp[] leftSlide;
    private static Ramp[] rightSlide;
    private static Ramp[] leftRise;
    private static Ramp[] rightRise;
    private static Ramp[] centerSprite;
    private static Actor barTop;
    private static Actor barBottom;
    private static Actor barMiddle;
    /**
     * Step of the menu-4 sequence. Steps 0, 2, 3, 4 and 5 animate the counters, 1 counts down, 6
     * waits for a dismissal, 7 and 8 judge one row at a time, and 9 and 11 end the question on the
     * next dismissal.
     */
    private static int roundStep;
    /**
     * Set by page 0 of the menu-4 choice. It lowers the countdown limit from 25 to 20, makes step
     * 6 lead to 7 rather than 8, and swaps which counter receives each judgement.
     */
    private static boolean altMode;
    /**
     * True while a step-8 judgement waits for its dialog to be dismissed; that dismissal then
     * calls advanceFinalPlayer.
     */
    private static boolean waiting;
    /**
     * Row of answerCodes and answerCards being judged. It equals answerCards.length when every row
     * is done, and step 8 treats -1 as no row.
     */
    private static int rowIndex;
    /**
     * Per row, column 0 holds the answer index for step 7 and column 1 the index for step 8. A
     * value of -1 means no answer, and 0 triggers an extra dialog when judged.
     */
    private static int[][] answerCodes;
    /**
     * Answer set for each row. The entry at the row's code supplies the label's text, style and
     * score.
     */
    private static AnswerSet[] answerCards;
    /**
     * Time spent after a slide finishes. At 5000, or when the skip key is pressed, the bottom bar
     * hides and the next step starts.
     */
    private static int sliderValue;
    /**
     * Running time of the step-1 countdown, converted to whole thousands before the shown value is
     * computed.
     */
    private static int elapsed;
    private static NumberDisplay messageBox;
    private static Actor fader;
    /**
     * Judge-and-hold timer for steps 7 and 8. It is set to 3000 when a label appears and judged on
     * the frame it still reads 3000. Middle scores halve it, and when it runs out the sequence
     * advances.
     */
    private static int holdTimer;
    /**
     * Sum of the chosen entries' scores. The step-4 dialog shows it together with what remains
     * below 200, and the step-4 dismissal copies it into accumulated.
     */
    private static int totalCost;
    private static short keyBuffer;
    private static boolean inProgress;
    private static Rect anchorRect = new Rect();
    private static ButtonItem[] buttons;
    private static Rect cameraOrigin;
    /**
     * Running total that grows by each revealed view's value. On the last row of step 8, a total
     * of 200 or more chooses action 1.
     */
    private static int accumulated;
    /**
     * Index into buttons of the label being typed out, or -1 when none is. Steps 7 and 8 do no
     * judging while it is not -1.
     */
    private static int activeEffect;
    /**
     * Time spent on the current type-out; every 100 units reveals one more character.
     */
    private static int effectTime;
    private static Actor headerSprite;
    /**
     * Set after a stream read fails. While it is set and gameOver is not, each frame bypasses the
     * carrier check and takes action 1. Launch clears it.
     */
    private static boolean closing;
    /**
     * Set on launch. It stops the stream and closing actions, and forces fadeLevel to 2 whenever
     * the handleKey branch runs.
     */
    private static boolean gameOver;
    /**
     * Error trail: each failed read appends a marker followed by the exception text.
     */
    private static String log;
    /**
     * Source of incoming messages, read at most one per frame. It is closed and set to null after
     * a failed read.
     */
    private static DataInputStream dataStream;
    /**
     * Type byte of the last message header. 1 reads an item list, 2 an integer, 3 a result, 4 a
     * single item and 5 an error code; any other value falls back to prepareAnswer.
     */
    private static int lastIndex2;
    /**
     * Intro progress on menu 0: 1 after the intro panel closes, 2 after the first dialog, and 3
     * once the round has started.
     */
    private static int menuStep;
    private static boolean freshSave;
    private static boolean introShown;
    private static TextView answerText;
    private static Actor header2;
    private static boolean bgDrawn;
    /**
     * Chooses how the bgDrawn screen closes once ballBlocks[0] finishes. A value of 6 means it has
     * already closed, since no branch handles 6.
     */
    private static int gamePhase;
    /**
     * Time accumulated since ballBlocks[0] finished; in phase 2 the screen closes once it passes
     * 5000.
     */
    private static int phaseTime;
    private static Ramp[] ballBlocks;
    /**
     * Per-frame flag, cleared at the start of each bgDrawn frame and set only by the launch key in
     * phases 0 and 3.
     */
    private static boolean launched;
    /**
     * Millisecond timestamp compared with System.currentTimeMillis for the idle timeout.
     */
    private static long lastTouchTime;
    /**
     * Lets the idle timeout fire only once; it is cleared when the timeout triggers.
     */
    private static boolean timeoutEnabled = true;
    /**
     * While true, a frame skips the normal update unless bgDrawn or menuHeight 5 forces it. The
     * skipping path clears it unless it leaves for state 32.
     */
    private static boolean sfxPending;
    private static int comboCount;
    /**
     * Counter that drops by one per 500 units of time while footerShown and animating are both
     * false.
     */
    private static int contentHeight;
    /**
     * Time carried between frames for the contentHeight countdown, so partial intervals are not
     * lost.
     */
    private static int lifeTimer;
    /**
     * Pauses the contentHeight countdown. It is cleared on every frame that finds no thread in
     * slot 9.
     */
    private static boolean footerShown;
    private static boolean jumpRequested;
    private static boolean saveChoice;
    private static int lastChoice;
    private static short flagBits;
    private static boolean savePending;
    /**
     * Top-level state read by updateState; only 100 and 101 are handled there, and every other
     * value returns 0.
     */
    private static int currentState = 2;
    private static boolean selectionMade;
    private static int activeMode;
    private static int roundCount;
    private static Team teamA;
    private static Team teamB;
    private static Pager dragA;
    private static Pager dragB;
    private static Ramp[] ballSprites;
    private static boolean dialogModal;
    private static AnswerSet answerSet;
    /**
     * Chooses which overlay the menu update drives when no dialog or dragB pager is open: 1 the
     * dragA pager, 2 the sliding list, 3 the list sliding out, 4 a slot click, 5 a timed display.
     */
    private static int panelState;
    private static Atlas[] canvasList;
    /**
     * Time into the panelState 5 display. Its follow-up runs only once, on the frame the value
     * crosses 2000.
     */
    private static int animFrame;
    /**
     * Current menu screen number, which picks the branch in every per-menu switch. A value of 8
     * turns off the per-menu animation, and 5 forces the normal update even on a press.
     */
    private static int menuHeight;
    /**
     * While set, the column reveal runs instead of the menu update. It is cleared when the second
     * reveal pass completes.
     */
    private static boolean animating;
    /**
     * Unless it equals 8, the menu update is replaced by a call to flushPending.
     */
    private static int cellSize;
    /**
     * True while the dragB pager is shown; the dismissal clears it.
     */
    private static boolean dragOpen;
    /**
     * Non-zero while dialogs are queued. updateDialog then runs instead of any pager or panel.
     */
    private static int dialogCount;
    private static IntroPanel introPanel;
    private static IntroPanel introBackground;
    /**
     * Actors revealed one by one by the column animation; only the first columnTotal of them are
     * used.
     */
    private static Actor[] columns;
    /**
     * Next column to reveal; it equals columnTotal once every column is shown.
     */
    private static int column;
    /**
     * Delay between reveals, reloaded with 10 after each column appears.
     */
    private static int frameLimit;
    private static int columnTotal;
    /**
     * Per-frame signal that the first reveal pass has ended; it triggers flushPending.
     */
    private static boolean animating2;
    /**
     * Per-frame signal that the second reveal pass has ended; it stops the animation and calls
     * advanceMenu.
     */
    private static boolean nextRound;
    /**
     * False during the first reveal pass and true during the second. In the second pass each
     * revealed column is also cleared and rewound.
     */
    private static boolean allDone;

    /**
     * Returns 0 to remain in the current state. State 100 always returns 101. State 101 returns 22
     * when comboCount is 2 and key 2048 is pressed, and 22 or 36 when pendingState is 1 at the end
     * of a normal frame. It returns 32 after pushState when a press arrives with no thread in slot
     * 9 and menuHeight non-zero.
     */
    private static int updateState(int delta) {
        // The press that diverts state 101 from its normal update. It is sampled once, before the
        // switch, so every branch sees the same value.
        boolean pressed = isPressedKey(2097152);
        // When cheatsEnabled and dirty are both set, one more key also counts as the press.
        // Because a press skips the normal update, that key never reaches the shortcut handlers at
        // the end unless bgDrawn is set or menuHeight is 5.
        if (cheatsEnabled && dirty) {
            pressed |= finalRound ? isPressedKey(65536) : isPressedKey(16384);
        }

        // Stays 0, meaning no transition, unless a branch below picks a state.
        int nextState = 0;
        switch (currentState) {
            // State 100 does no work and hands over to 101 on its first call.
            case 100:
                nextState = 101;
                break;
            case 101:
                // The += sits last in the && chain, so lifeTimer only gathers time while the other
                // conditions hold. Example: lifeTimer 300 and delta 250 give 550, which is over
                // 500, so lifeTimer drops to 50 and contentHeight falls by one. At most one
                // decrement happens per frame.
                if (contentHeight > 0 && !footerShown && !animating
                        && (lifeTimer += delta) > 500) {
                    lifeTimer -= 500;
                    --contentHeight;
                }

                // The normal update runs when there is no press and no pending sfx, or whenever
                // bgDrawn is set or menuHeight is 5. Otherwise the frame ends at the push-state
                // check after this block.
                if (!pressed && !sfxPending || bgDrawn || menuHeight == 5) {
                    // Menu 0 refreshes its labels on every normal frame, before any other work.
                    if (menuHeight == 0) {
                        updateLabels(3);
                    }

                    // With comboCount 2 the frame only watches key 2048, which selects state 22.
                    // The pendingState check at the end is skipped as well.
                    if (comboCount == 2) {
                        if (isPressedKey(2048)) {
                            nextState = 22;
                        }
                    } else {
                        // Screen mode 6 skips all updates, but the pendingState check at the end
                        // still runs.
                        if (screenMode != 6) {
                            // While slot 9 of threads is occupied, only the dots animation
                            // advances. Loading, stream handling and menus all wait.
                            if (threads[9] != null) {
                                advanceDots(delta);
                            } else {
                                // Clearing footerShown here lets the contentHeight countdown
                                // resume once no thread is busy.
                                footerShown = false;
                                // The first idle frame only runs runMenuState. Everything below
                                // starts on the next frame.
                                if (!loaded) {
                                    runMenuState();
                                    loaded = true;
                                } else if (bgDrawn) {
                                    // Cleared every frame, so a launch only acts on the frame the
                                    // key is pressed.
                                    launched = false;
                                    header2.advance(delta);
                                    answerText.update(delta);
                                    updateWipe(delta);
                                    // Phase handling waits until ballBlocks[0] has finished.
                                    // phaseTime only starts counting from that point.
                                    if (ballBlocks[0].isFinished()) {
                                        phaseTime += delta;
                                        boolean flag = false;
                                        // Phases 0 and 3 launch on key 2097152. Phase 3 with no
                                        // press closes on the first finished frame, phase 1 closes
                                        // on key 16777216, and phase 2 closes after 5000 units or
                                        // on that key.
                                        if (gamePhase == 0 || gamePhase == 3) {
                                            if (isPressedKey(2097152)) {
                                                launched = true;
                                            } else if (gamePhase == 3) {
                                                flag = true;
                                            }
                                        } else if (gamePhase == 1) {
                                            if (isPressedKey(16777216)) {
                                                flag = true;
                                            }
                                        } else if (gamePhase == 2) {
                                            if (phaseTime > 5000
                                                    || isPressedKey(16777216)) {
                                                flag = true;
                                            }
                                        }

                                        // Setting gamePhase to 6, a value no branch handles, makes
                                        // the close happen only once.
                                        if (flag) {
                                            slideOut2();
                                            gamePhase = 6;
                                        }
                                    }

                                    // bgDrawn is tested again after the calls above. The else
                                    // branch runs handleKey only when it reads false at this
                                    // point.
                                    if (bgDrawn) {
                                        // A launch queues a text chosen by keyHeld, marks the game
                                        // over and clears closing. With gameOver set, later frames
                                        // take neither the stream action nor the closing action.
                                        if (launched) {
                                            int messageId;
                                            if (keyHeld == 3) {
                                                messageId = 570360958;
                                            } else {
                                                messageId = 570361014;
                                            }

                                            queueText(messageId, 2, 1);
                                            gameOver = true;
                                            closing = false;
                                            fadeLevel = 2;
                                        } else {
                                            // Messages and timeouts are only handled while
                                            // readCarrierId returns -1, unless closing overrides
                                            // that check.
                                            int carrierId = readCarrierId();
                                            if (carrierId == -1 || closing) {
                                                int action = 0;
                                                // The idle timeout fires once when frameTick is
                                                // positive and more than frameTick milliseconds have
                                                // passed since lastTouchTime. Example: frameTick
                                                // 30000 and a touch 31000 ms ago call slideOut2,
                                                // clear timeoutEnabled and pick action 1.
                                                if (frameTick > 0 && timeoutEnabled
                                                        && System.currentTimeMillis() - lastTouchTime > frameTick) {
                                                    slideOut2();
                                                    timeoutEnabled = false;
                                                    action = 1;
                                                }

                                                // Without game over, closing forces action 1, and an
                                                // open stream picks action 2 even if the timeout
                                                // chose 1 on this frame.
                                                if (!gameOver) {
                                                    if (closing) {
                                                        action = 1;
                                                    } else if (dataStream != null) {
                                                        action = 2;
                                                    }
                                                }

                                                // Action 1 hands keyHeld to prepareAnswer. Action 2
                                                // reads one message and dispatches it on its type
                                                // byte.
                                                if (action == 1) {
                                                    prepareAnswer(keyHeld);
                                                } else if (action == 2) {
                                                    // Reset before parsing so that only a failed type-3
                                                    // result can raise it to 1.
                                                    fadeLevel = 0;
                                                    // Fixed six-byte header: the byte at index 1 gives
                                                    // the message length in 16-bit units, and the byte
                                                    // at index 4 the message type.
                                                    byte[] header = new byte[6];

                                                    int len;
                                                    try {
                                                        // The length is (header[1] & 255) * 2 bytes, header
                                                        // included. Example: header[1] = 5 gives 10 bytes,
                                                        // so 4 extra bytes are read and discarded; values of
                                                        // 3 or less read nothing more.
                                                        dataStream.readFully(header);
                                                        // skip whatever follows the fixed 6-byte header
                                                        if ((len = (header[1] & 255) << 1) > 6) {
                                                            byte[] extra = new byte[len - 6];
                                                            dataStream.readFully(extra);
                                                        }

                                                        // header[4] is a signed byte, so only values 1 to 5
                                                        // reach a specific handler; anything else, negatives
                                                        // included, takes the fallback.
                                                        lastIndex2 = header[4];
                                                    } catch (IOException ex) {
                                                        // A failed read appends a marker and the exception
                                                        // text to log. It then sets closing, so the next
                                                        // frame takes action 1, and closes and drops the
                                                        // stream so action 2 is not picked again.
                                                        log = new StringBuffer().append(log).append("0x03~")
                                                                .append(ex.toString()).toString();
                                                        closing = true;
                                                        closeStream(dataStream);
                                                        dataStream = null;
                                                    }

                                                    // Each type reads its payload with the matching
                                                    // reader, queues its text, calls resetConnection and
                                                    // clears keyHeld. The readers run before
                                                    // resetConnection in every branch.
                                                    if (lastIndex2 == 1) {
                                                        itemList = readItems();
                                                        resetConnection();
                                                        queueText(570360950, 1, 1);
                                                        keyHeld = 0;
                                                    } else if (lastIndex2 == 2) {
                                                        // keyHeld is cleared before handleKey(0) and
                                                        // startRound(false), so the round starts with no
                                                        // held code.
                                                        keyRepeat = readResponseInt();
                                                        resetConnection();
                                                        keyHeld = 0;
                                                        handleKey(0);
                                                        startRound(false);
                                                    } else if (lastIndex2 == 3) {
                                                        // A failed result check raises fadeLevel to 1, which
                                                        // picks the second text queued with argument 2
                                                        // instead of the first.
                                                        if (!readResultOk()) {
                                                            fadeLevel = 1;
                                                        }

                                                        if (fadeLevel == 0) {
                                                            queueText(570360985, 1, 1);
                                                        } else {
                                                            queueText(570360992, 2, 1);
                                                        }

                                                        resetConnection();
                                                        keyHeld = 0;
                                                    } else if (lastIndex2 == 4) {
                                                        // choiceIndex copies the item's version only when an
                                                        // item was read. The text is queued either way, and
                                                        // a missing item is handled after the dispatch.
                                                        if ((currentItem = readItem()) != null) {
                                                            choiceIndex = currentItem.version;
                                                        }

                                                        queueText(570360975, 1, 1);
                                                        resetConnection();
                                                        keyHeld = 0;
                                                    } else if (lastIndex2 == 5) {
                                                        // The error code read from the stream replaces
                                                        // choiceIndex, and the queued text uses id -1.
                                                        choiceIndex = readErrorCode();
                                                        queueText(-1, 0, 4);
                                                        resetConnection();
                                                        keyHeld = 0;
                                                    } else {
                                                        // Unknown type byte: the message is treated like a
                                                        // timeout and keyHeld goes to prepareAnswer.
                                                        prepareAnswer(keyHeld);
                                                        resetConnection();
                                                        keyHeld = 0;
                                                    }

                                                    // Fallbacks for a failed read: a type-1 message with
                                                    // no list or a type-4 message with no item calls
                                                    // prepareAnswer with the type number. keyHeld is
                                                    // already 0 at this point, so the literal code is
                                                    // passed instead.
                                                    if (lastIndex2 == 1 && itemList == null) {
                                                        prepareAnswer(1);
                                                    } else if (lastIndex2 == 4 && currentItem == null) {
                                                        prepareAnswer(4);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // gameOver overrides any fadeLevel set earlier, so
                                        // handleKey always receives 2 after a launch.
                                        if (gameOver) {
                                            fadeLevel = 2;
                                        }

                                        handleKey(fadeLevel);
                                    }
                                } else if (pendingState != 6) {
                                    // Opens the requested screen once; writing 6 back marks the
                                    // request as consumed.
                                    openScreen(pendingState);
                                    pendingState = 6;
                                } else {
                                    // Screen mode 1 skips the animation and menu update but still
                                    // reaches the shortcut keys below.
                                    if (screenMode != 1) {
                                        // Column reveal in two passes. The first pass shows each
                                        // column in turn, 10 time units apart. The second pass
                                        // repeats the reveal with each column cleared and rewound,
                                        // and when it ends the menu advances.
                                        if (animating) {
                                            int dt = delta;
                                            animating2 = false;
                                            nextRound = false;
                                            // Only one column is revealed per expiry of
                                            // frameLimit, so a long delta still adds at most one
                                            // column per frame.
                                            if (column < columnTotal) {
                                                frameLimit = decrementTimer(frameLimit, dt);
                                                if (frameLimit == 0) {
                                                    frameLimit = 10;
                                                    columns[column].visible = true;
                                                    columns[column].setAnimation2(0, false);
                                                    // In the second pass each column is reset as it
                                                    // reappears, so its animation replays from the
                                                    // start.
                                                    if (allDone) {
                                                        columns[column].clearState();
                                                        columns[column].rewind();
                                                    }

                                                    ++column;
                                                }
                                            }

                                            // All columns advance every frame, including those not
                                            // yet visible.
                                            for (int k = 0; k < columnTotal; ++k) {
                                                columns[k].advance(dt);
                                            }

                                            Actor last;
                                            // The second pass ends when every column is revealed,
                                            // or the skip key is pressed, and the last column
                                            // reports ready. columnTotal must be at least 1
                                            // because the last column is always read.
                                            if (allDone) {
                                                if (column == columnTotal || isPressedKey(16777216)) {
                                                    if (columns[columnTotal - 1].ready) {
                                                        nextRound = true;
                                                    }
                                                }
                                            } else if ((last = columns[columnTotal - 1]).visible) {
                                                // The first pass ends when the last column is
                                                // visible and ready. The reveal then restarts from
                                                // column 0 with no delay and flushPending runs on
                                                // this frame.
                                                if (last.ready) {
                                                    column = 0;
                                                    frameLimit = 0;
                                                    allDone = true;
                                                    animating2 = true;
                                                }
                                            } else if (isPressedKey(16777216)) {
                                                // Skip during the first pass: every column is shown
                                                // at once and jumps to the frame stored at
                                                // state[0][7]. Setting column to columnTotal stops
                                                // further single reveals.
                                                for (int k = 0; k < columnTotal; ++k) {
                                                    columns[k].setAnimation2(0, false);
                                                    columns[k].ready = false;
                                                    columns[k].visible = true;
                                                    int frame = columns[k].state[0][7];
                                                    columns[k].advanceFrame(frame);
                                                }

                                                column = columnTotal;
                                                frameLimit = 0;
                                            }

                                            // animating2 and nextRound are cleared at the start of
                                            // each animated frame, so these calls run only on the
                                            // frame their pass ends.
                                            if (animating2) {
                                                flushPending();
                                            } else if (nextRound) {
                                                animating = false;
                                                advanceMenu();
                                            }
                                        } else if (cellSize != 8) {
                                            // Any cellSize other than 8 replaces the whole menu
                                            // update with flushPending.
                                            flushPending();
                                        } else {
                                            // Menu 8 has no per-menu animation, but dialogs,
                                            // pagers and panels below still update.
                                            if (menuHeight != 8) {
                                                int step = delta;
                                                switch (menuHeight) {
                                                    case 0: {
                                                        int dt = step;
                                                        // The intro panel closes when it finishes or when
                                                        // either skip key is pressed. menuStep 1 then
                                                        // records that the first message has been shown.
                                                        if (introShown) {
                                                            introBackground.update(dt);
                                                            if (introPanel.shown) {
                                                                introPanel.update(dt);
                                                                if (introPanel.finished || isPressedKey(16777216)
                                                                        || isPressedKey(4194304)) {
                                                                    introPanel.setVisible(false);
                                                                    introBackground.setVisible(true);
                                                                    menuStep = 1;
                                                                    showMessage(570360977, 0);
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 1: {
                                                        int dt = step;
                                                        // Menu 1 chains three timers: dragA completion loads
                                                        // blinkTimer at random, its expiry loads mapHeight
                                                        // with 1000, and mapHeight's expiry starts the
                                                        // question.
                                                        if (hostReady) {
                                                            hostSprite.advance(dt);
                                                            effectList.advance(dt);
                                                            tickScroll(dt);
                                                            choiceButtons[0].update(dt);
                                                            choiceButtons[1].update(dt);
                                                            alertBar.advance(dt);
                                                            if (mapHeight != 0) {
                                                                mapHeight = decrementTimer(mapHeight, dt);
                                                                if (mapHeight == 0) {
                                                                    setMessage(184549786, false);
                                                                    startQuestion();
                                                                }
                                                            }

                                                            // Once the host's one-shot animation 4 reports
                                                            // ready, it switches to animation 5. The effect list
                                                            // does the same from 2 to 6 and from 3 to 7.
                                                            if (hostSprite.isReady() && hostSprite.animation == 4) {
                                                                hostSprite.setAnimation2(5, true);
                                                            }

                                                            if (effectList.isReady()) {
                                                                if (effectList.animation == 2) {
                                                                    effectList.setAnimation2(6, true);
                                                                } else if (effectList.animation == 3) {
                                                                    effectList.setAnimation2(7, true);
                                                                }
                                                            }

                                                            // blinkTimer only counts while dialogOpen is set,
                                                            // and the follow-up runs once because the timer then
                                                            // stays at 0.
                                                            if (dialogOpen && blinkTimer != 0) {
                                                                blinkTimer = decrementTimer(blinkTimer, dt);
                                                                if (blinkTimer == 0) {
                                                                    changeMenuState(0);
                                                                    mapHeight = 1000;
                                                                    alertBar.setAnimation2(1, true);
                                                                    updateHints(1, true, true);
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 2: {
                                                        int dt = step;
                                                        // Menu 2 moves teamA's slots in on cellGrid ramps,
                                                        // steps the buzzer between slots in stage 3, and
                                                        // otherwise lets the buzzer bob above its slot.
                                                        if (finalStarted) {
                                                            // Example: delta 50 adds 10000 to scrollX, which is
                                                            // about 9.8 whole steps of the sine lookup after the
                                                            // shift by 10.
                                                            scrollX += dt * 200;
                                                            if (animating3) {
                                                                int dt2 = dt;
                                                                Piece[] slots = teamA.slots;
                                                                // The last slot's ramp is checked before this
                                                                // frame's step, so the final positions are still
                                                                // applied on the frame the slide ends.
                                                                if (cellGrid[slots.length - 1][0].isFinished()) {
                                                                    animating3 = false;
                                                                    buzzerSprite.visible = true;
                                                                }

                                                                for (int k = 0; k < slots.length; ++k) {
                                                                    cellGrid[k][0].step(dt2);
                                                                    slots[k].moveTo(slots[k].getX(),
                                                                            cellGrid[k][0].value());
                                                                }

                                                                // The dialog that follows the slide-in names teamB
                                                                // when selectionMade is set, and otherwise shows a
                                                                // fixed message.
                                                                if (!animating3) {
                                                                    if (selectionMade) {
                                                                        showTextDialog(
                                                                                formatMessage(570360235,
                                                                                        teamB.nameBuffer),
                                                                                2, 0);
                                                                    } else {
                                                                        showMessage(570360234, 0);
                                                                    }
                                                                }
                                                            }

                                                            if (stage == 3) {
                                                                int dt2 = dt;
                                                                upperPoint.clear();
                                                                lowerPoint.clear();
                                                                // The board first scrolls until currentScroll equals
                                                                // targetScroll, laying out again each frame. Only
                                                                // then does the buzzer start to travel.
                                                                if (currentScroll != targetScroll) {
                                                                    currentScroll = stepToward(currentScroll, dt2 * 300,
                                                                            targetScroll);
                                                                    layoutBoard();
                                                                    updateBoardCursor();
                                                                } else {
                                                                    buzzerSprite.visible = true;
                                                                    // On landing the board returns to stage 1, the
                                                                    // buzzer rests on lastIndex, the bob phase restarts
                                                                    // at 0 and active2 re-arms the pick key.
                                                                    if (rowSprites[0].isFinished()) {
                                                                        stage = 1;
                                                                        changeMenuState(2);
                                                                        activeTile = lastIndex;
                                                                        scrollX = 0;
                                                                        active2 = true;
                                                                    } else {
                                                                        rowSprites[0].step(dt2);
                                                                        if (isPressedKey(16777216)) {
                                                                            rowSprites[0].complete();
                                                                        }

                                                                        // The buzzer position is interpolated between the
                                                                        // two slots' bounds using the ramp value v.
                                                                        // Coordinates are shifted left by 10 before
                                                                        // lerpValue and back after, so the blend keeps 10
                                                                        // fractional bits.
                                                                        Piece[] slots = teamA.slots;
                                                                        int v = rowSprites[0].value();
                                                                        slots[activeTile].computeBounds(upperPoint, true);
                                                                        slots[lastIndex].computeBounds(lowerPoint, true);
                                                                        // The buzzer is centred horizontally over a slot and
                                                                        // placed 1.5 frame heights above its top. Example: x
                                                                        // 40, width 60, buzzer width 20 and frameSize 16
                                                                        // give x 60 and y reduced by 24.
                                                                        int upX = upperPoint.x
                                                                                + (upperPoint.width - buzzerSprite.getWidth()) / 2;
                                                                        int upY = upperPoint.y - buzzerSprite.frameSize * 3 / 2;
                                                                        int lowX = lowerPoint.x
                                                                                + (lowerPoint.width - buzzerSprite.getWidth()) / 2;
                                                                        int lowY = lowerPoint.y - buzzerSprite.frameSize * 3 / 2;
                                                                        boardCamera.x = lerpValue(upX << 10,
                                                                                lowX << 10, v) >> 10;
                                                                        boardCamera.y = lerpValue(upY << 10,
                                                                                lowY << 10, v) >> 10;
                                                                        // lift the buzzer along an arc while it travels
                                                                        boardCamera.y -= fixedMul(
                                                                                sineTableLookup(fixedMul(184320, v) >> 10),
                                                                                51200) >> 10;
                                                                    }
                                                                }
                                                            } else if (stage == 1 && isPressedKey(512) && active2
                                                                    && !isCardIdle() && panelState == 2) {
                                                                active2 = false;
                                                                showTextDialog(answerSet.headerChars, 2, 0);
                                                            }

                                                            leftBar.advance(dt);
                                                            boardSprite.advance(dt);
                                                            tickScroll(dt);
                                                            buzzerSprite.advance(dt);

                                                            for (int k = 0; k < teamA.slots.length; ++k) {
                                                                teamA.slots[k].update(dt);
                                                            }

                                                            // Outside stage 3 the buzzer holds frame 0 and bobs
                                                            // by the absolute sine value times half the frame
                                                            // size, shifted right by 10. Example: a table value
                                                            // of 1024 with frameSize 16 adds 8.
                                                            int cameraY = boardCamera.y;
                                                            if (stage != 3) {
                                                                int v = sineTableLookup(scrollX >> 10);
                                                                cameraY += Math.abs(
                                                                        v * (buzzerSprite.frameSize / 2)) >> 10;
                                                                buzzerSprite.setFrame(0);
                                                                buzzerSprite.duration = 0;
                                                            } else {
                                                                // During the move the buzzer animates with a frame
                                                                // duration of 150.
                                                                buzzerSprite.duration = 150;
                                                            }

                                                            buzzerSprite.setOffset(boardCamera.x, cameraY);
                                                        }
                                                        break;
                                                    }
                                                    case 3: {
                                                        int dt = step;
                                                        // Menu 3 slides answerTitle along cursorSprites[0]
                                                        // at y screenHeight. When the ramp ends, revealStep
                                                        // decides what follows.
                                                        if (gameActive) {
                                                            answerSprite.advance(dt);
                                                            tickScroll(dt);
                                                            answerTitle.update(dt);
                                                            int dt2 = dt;
                                                            int index;
                                                            if (cursorSprites[0].isFinished()) {
                                                                if (revealStep == 2) {
                                                                    // Example: with 3 teamB slots and stepB 2, the next
                                                                    // slot is (2 + 1) % 3 = 0. revealStep stays 2 within
                                                                    // this method.
                                                                    stepB = index = (stepB + 1) % teamB.slots.length;
                                                                    answerTitle = teamB.slots[index];
                                                                    layoutFinal();
                                                                } else if (revealStep == 1) {
                                                                    // Picks an answer with chooseTeamSlot(60) and shows
                                                                    // its text with the current title; revealStep 0
                                                                    // stops any further picks.
                                                                    randomIndex = chooseTeamSlot(60);
                                                                    showTextWithPlayer(
                                                                            answerSet.entries[randomIndex].text,
                                                                            answerTitle);
                                                                    revealStep = 0;
                                                                }
                                                            } else {
                                                                // The skip key completes the ramp at once; either
                                                                // way the title is moved to the ramp's current value
                                                                // on this frame.
                                                                if (isPressedKey(16777216)) {
                                                                    cursorSprites[0].complete();
                                                                } else {
                                                                    cursorSprites[0].step(dt2);
                                                                }

                                                                answerTitle.moveTo(cursorSprites[0].value(),
                                                                        screenHeight);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 4: {
                                                        int dt = step;
                                                        // Menu 4 runs the roundStep sequence and then
                                                        // updates the bars, counters and type-out effect
                                                        // every frame.
                                                        if (inProgress) {
                                                            if (roundStep == 0) {
                                                                int dt2 = dt;
                                                                // Step 0 raises both counters on their ramps. The
                                                                // dialog opens on the frame both ramps have
                                                                // finished.
                                                                if (!leftRise[0].isFinished()
                                                                        || !rightRise[0].isFinished()) {
                                                                    leftRise[0].step(dt2);
                                                                    rightRise[0].step(dt2);
                                                                    leftCounter.moveTo(leftCounter.getX(),
                                                                            leftRise[0].value());
                                                                    rightCounter.moveTo(rightCounter.getX(),
                                                                            rightRise[0].value());
                                                                    if (leftRise[0].isFinished()
                                                                            && rightRise[0].isFinished()) {
                                                                        selectDialog(587399574, true);
                                                                    }
                                                                }
                                                            } else if (roundStep == 2) {
                                                                // Steps 2 and 3 first slide the counters. When the
                                                                // slide finishes the bottom bar appears centred over
                                                                // the top of the right counter, then it waits 5000
                                                                // units or for the skip key.
                                                                if (leftSlide[0].isFinished()) {
                                                                    sliderValue += dt;
                                                                    if (isPressedKey(16777216)) {
                                                                        sliderValue = 5000;
                                                                    }

                                                                    if (sliderValue >= 5000) {
                                                                        barBottom.visible = false;
                                                                        runRoundStep(4);
                                                                    }
                                                                } else {
                                                                    leftSlide[0].step(dt);
                                                                    leftCounter.moveTo(leftSlide[0].value(),
                                                                            leftCounter.getY());
                                                                    if (leftSlide[0].isFinished()) {
                                                                        rightCounter.computeBounds(anchorRect, true);
                                                                        barBottom.visible = true;
                                                                        barBottom.setOffset(anchorRect.centerX(),
                                                                                anchorRect.y);
                                                                    }
                                                                }
                                                            } else if (roundStep == 3) {
                                                                // Step 3 is the two-counter version of step 2 and
                                                                // continues to step 8 instead of step 4.
                                                                if (leftSlide[0].isFinished()
                                                                        && rightSlide[0].isFinished()) {
                                                                    sliderValue += dt;
                                                                    if (isPressedKey(16777216)) {
                                                                        sliderValue = 5000;
                                                                    }

                                                                    if (sliderValue >= 5000) {
                                                                        barBottom.visible = false;
                                                                        runRoundStep(8);
                                                                    }
                                                                } else {
                                                                    leftSlide[0].step(dt);
                                                                    rightSlide[0].step(dt);
                                                                    leftCounter.moveTo(leftSlide[0].value(),
                                                                            leftCounter.getY());
                                                                    rightCounter.moveTo(rightSlide[0].value(),
                                                                            rightCounter.getY());
                                                                    if (leftSlide[0].isFinished()
                                                                            && rightSlide[0].isFinished()) {
                                                                        rightCounter.computeBounds(anchorRect, true);
                                                                        barBottom.visible = true;
                                                                        barBottom.setOffset(anchorRect.centerX(),
                                                                                anchorRect.y);
                                                                    }
                                                                }
                                                            } else if (roundStep == 5) {
                                                                // Step 5 slides only the right counter and shows its
                                                                // message once the slide is complete.
                                                                if (!rightSlide[0].isFinished()) {
                                                                    rightSlide[0].step(dt);
                                                                    rightCounter.moveTo(rightSlide[0].value(),
                                                                            rightCounter.getY());
                                                                    if (rightSlide[0].isFinished()) {
                                                                        showMessage(570361016, 0);
                                                                    }
                                                                }
                                                            } else if (roundStep == 4) {
                                                                // Step 4 slides both counters, then shows totalCost
                                                                // and what is left under 200, floored at 0. Example:
                                                                // totalCost 150 shows 150 and 50; totalCost 230
                                                                // shows 230 and 0.
                                                                if (!leftSlide[0].isFinished()
                                                                        || !rightSlide[0].isFinished()) {
                                                                    leftSlide[0].step(dt);
                                                                    rightSlide[0].step(dt);
                                                                    leftCounter.moveTo(leftSlide[0].value(),
                                                                            leftCounter.getY());
                                                                    rightCounter.moveTo(rightSlide[0].value(),
                                                                            rightCounter.getY());
                                                                    if (leftSlide[0].isFinished()
                                                                            && rightSlide[0].isFinished()) {
                                                                        int left = 200 - totalCost;
                                                                        int zero = 0;
                                                                        if (left < 0) {
                                                                            left = zero;
                                                                        }

                                                                        int costCopy = totalCost;
                                                                        int clampCopy = left;
                                                                        int costArg = costCopy;
                                                                        int textId = 570361027;
                                                                        String[] ss = new String[] {
                                                                                String.valueOf(costArg),
                                                                                String.valueOf(clampCopy)};
                                                                        showTextDialog(
                                                                                fillTemplate(getString(textId), ss)
                                                                                        .toCharArray(),
                                                                                2, 0);
                                                                    }
                                                                }
                                                            } else if (roundStep == 1) {
                                                                // Step 1 counts down. wave is fixedMul of the whole
                                                                // thousands in elapsed with 512, reduced once by 512
                                                                // when above 512. The shown count is the limit minus
                                                                // wave, floored at 0, and reaching the limit moves
                                                                // to step 6.
                                                                elapsed += dt;
                                                                int wave = fixedMul(elapsed / 1000, 512);
                                                                if (wave > 512) {
                                                                    wave -= 512;
                                                                }

                                                                int limit = altMode ? 20 : 25;
                                                                messageBox.setValue(Math.max(0, limit - wave));
                                                                if (wave >= limit) {
                                                                    runRoundStep(6);
                                                                }
                                                            } else if (roundStep == 7 || roundStep == 8) {
                                                                int dt2 = dt;
                                                                // Judging waits until no label is being typed out.
                                                                if ((activeEffect == -1 ? 1 : 0) != 0) {
                                                                    // Judging happens on the first frame after a label
                                                                    // appears, while holdTimer still reads exactly the
                                                                    // 3000 set on dismissal.
                                                                    if (holdTimer == 3000) {
                                                                        int answer;
                                                                        // Step 7 reads the row's column 0 and step 8 reads
                                                                        // column 1. A missing answer gives the left counter
                                                                        // action 2, and answer 0 also opens a dialog.
                                                                        if ((answer = answerCodes[rowIndex][roundStep == 7
                                                                                ? 0 : 1]) == -1) {
                                                                            leftCounter.selectAction(2);
                                                                        } else {
                                                                            if (answer == 0) {
                                                                                selectDialog(587399567, true);
                                                                            }

                                                                            StringEntry entry =
                                                                                    answerCards[rowIndex].entries[answer];
                                                                            // The left counter is the default target. Step 7
                                                                            // without altMode, and step 8 with altMode, use the
                                                                            // right counter instead.
                                                                            Piece target = leftCounter;
                                                                            if (roundStep == 7 && !altMode) {
                                                                                target = rightCounter;
                                                                            } else if (roundStep == 8 && altMode) {
                                                                                target = rightCounter;
                                                                            }

                                                                            // The last row of step 8 is judged on the
                                                                            // accumulated total, 200 or more. Other rows use the
                                                                            // score: 20 or more is action 1, under 10 is action
                                                                            // 2, and 10 to 19 is action 0 with the hold halved
                                                                            // to 1500.
                                                                            if (roundStep == 8
                                                                                    && rowIndex == answerCodes.length
                                                                                    - 1) {
                                                                                if (accumulated >= 200) {
                                                                                    target.selectAction(1);
                                                                                } else {
                                                                                    target.selectAction(2);
                                                                                }
                                                                            } else if (entry.score >= 20) {
                                                                                target.selectAction(1);
                                                                            } else if (entry.score < 10) {
                                                                                target.selectAction(2);
                                                                            } else {
                                                                                target.selectAction(0);
                                                                                holdTimer /= 2;
                                                                            }
                                                                        }
                                                                    }

                                                                    // holdPrev lets the follow-up run only on the frame
                                                                    // the timer reaches 0, including when the skip key
                                                                    // zeroes it.
                                                                    int holdPrev = holdTimer;
                                                                    if (isPressedKey(16777216)) {
                                                                        holdTimer = 0;
                                                                    }

                                                                    holdTimer = decrementTimer(holdTimer, dt2);
                                                                    if (holdPrev != 0 && holdTimer == 0) {
                                                                        // Step 7 always moves on. Step 8 moves on directly
                                                                        // when there is no row or either code is 0;
                                                                        // otherwise it sets waiting and shows a dialog with
                                                                        // the row's first entry text.
                                                                        if (roundStep != 8) {
                                                                            advanceFinalPlayer();
                                                                        } else if (rowIndex == -1
                                                                                || answerCodes[rowIndex][0] == 0
                                                                                || answerCodes[rowIndex][1] == 0) {
                                                                            waiting = false;
                                                                            advanceFinalPlayer();
                                                                        } else {
                                                                            waiting = true;
                                                                            showTextDialog(
                                                                                    formatMessage(570360226,
                                                                                            answerCards[rowIndex]
                                                                                                    .entries[0].text),
                                                                                    0, 0);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Sprites and bars advance every menu-4 frame,
                                                            // whatever the step.
                                                            centerSprite[0].step(dt);
                                                            fader.advance(dt);
                                                            layoutAnswerSprites();
                                                            if (barMiddle.visible) {
                                                                barMiddle.advance(dt);
                                                            }

                                                            barBottom.advance(dt);
                                                            barTop.advance(dt);
                                                            leftCounter.update(dt);
                                                            rightCounter.update(dt);
                                                            int dt2 = dt;
                                                            // Type-out effect: one character appears per 100
                                                            // units of effectTime. Example: an effectTime of 450
                                                            // shows 4 characters.
                                                            if (activeEffect != -1) {
                                                                int tick = (effectTime += dt2) / 100;
                                                                buttons[activeEffect].textBox.setVisibleChars(tick);
                                                                // While tick is below stateCode + 3, the header
                                                                // sprite follows the text's end, blended toward the
                                                                // title's right edge. After that, or when stateCode
                                                                // is below 1, it is parked beside the body layout, 2
                                                                // pixels above the view.
                                                                int stateCode = buttons[activeEffect].stateCode;
                                                                if (tick >= stateCode + 3 || stateCode < 1) {
                                                                    Actor header = headerSprite;
                                                                    int headerX = cameraOrigin.x
                                                                            + buttons[activeEffect].bodyLayout.x;
                                                                    NumberDisplay view = buttons[activeEffect].view;
                                                                    header.setOffset(headerX, view.offsetY - 2);
                                                                } else {
                                                                    int startX = buttons[activeEffect].textBox.getX()
                                                                            + buttons[activeEffect].textBox.getWidth();
                                                                    int offset = blendPosition(startX,
                                                                            cameraOrigin.x +
                                                                                    (buttons[activeEffect].titleLayout.getRight()
                                                                                            - headerSprite.getWidth()));
                                                                    headerSprite.offsetX = offset;
                                                                }

                                                                // This break leaves the menu switch without
                                                                // finishing. The effect completes once tick reaches
                                                                // stateCode + 5, or at once when stateCode is 0.
                                                                // Example: with stateCode 4 it finishes at tick 9,
                                                                // an effectTime of 900.
                                                                if (tick < stateCode + 5 && stateCode != 0) {
                                                                    break;
                                                                }

                                                                // Finishing hides the moving header, shows the
                                                                // number view, adds its value to accumulated and
                                                                // frees activeEffect, which lets steps 7 and 8 judge
                                                                // again.
                                                                headerSprite.visible = false;
                                                                buttons[activeEffect].view.visible = true;
                                                                accumulated += buttons[activeEffect].view.value;
                                                                activeEffect = -1;
                                                                layoutHeader();
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }

                                            // Queued dialogs take priority over the dragB pager
                                            // and every panel state.
                                            if (dialogCount != 0 && dialogModal) {
                                                updateDialog(delta);
                                            } else if (dialogCount != 0) {
                                                updateDialog(delta);
                                            } else if (dragOpen) {
                                                // dragB closes only once it is complete and the skip
                                                // key is pressed. A finished pager reports the
                                                // selected page; otherwise the dismissal continues
                                                // the current menu's flow.
                                                if (dragB.isComplete() && isPressedKey(16777216)) {
                                                    dragB.setVisible(false);
                                                    dragOpen = false;
                                                    if (dragB.isFinished()) {
                                                        // Menu 4 page 0 picks the alternate mode, starting
                                                        // from 20 and step 5. Any other page fills every row
                                                        // with answerSet and a chooseTeamSlot(95) pick, adds
                                                        // each pick's score to totalCost, and starts step 2.
                                                        int page = dragB.getSelectedPage();
                                                        switch (menuHeight) {
                                                            case 4:
                                                                if (page == 0) {
                                                                    altMode = true;
                                                                    messageBox.setValue(20);
                                                                    runRoundStep(5);
                                                                } else {
                                                                    altMode = false;
                                                                    messageBox.setValue(25);

                                                                    for (int teamSlot = 0; teamSlot < answerCards.length; ++teamSlot) {
                                                                        // totalCost is added to, not reset, so it keeps any
                                                                        // value left from before.
                                                                        keyBuffer = applyFlag(keyBuffer);
                                                                        answerCards[teamSlot] = answerSet;
                                                                        answerCodes[teamSlot][0] = chooseTeamSlot(95);
                                                                        totalCost += answerCards[teamSlot].entries[answerCodes[teamSlot][0]].score;
                                                                    }

                                                                    runRoundStep(2);
                                                                }
                                                                break;
                                                            case 5: {
                                                                int choice = page;
                                                                // On menu 5 save stage 2, page 0 records a positive
                                                                // save choice. The game is saved, a message shows,
                                                                // and the stage moves to 1.
                                                                if (saveStage == 2) {
                                                                    jumpRequested = false;
                                                                    if (choice == 0) {
                                                                        saveChoice = true;
                                                                    } else {
                                                                        saveChoice = false;
                                                                    }

                                                                    saveGame();
                                                                    showMessage(570360996, 0);
                                                                    saveStage = 1;
                                                                }
                                                                break;
                                                            }
                                                            default:
                                                                break;
                                                        }
                                                    } else {
                                                        switch (menuHeight) {
                                                            case 0:
                                                                // Menu 0 steps through the intro on each dismissal.
                                                                // At menuStep 2 the save slot is settled from
                                                                // keyRepeat unless answerBlink is set, and then the
                                                                // round starts.
                                                                if (menuStep == 1) {
                                                                    showMessage(570361043, 0);
                                                                    menuStep = 2;
                                                                } else if (menuStep == 2) {
                                                                    if (!answerBlink) {
                                                                        savePending = false;
                                                                        if (keyRepeat == 0) {
                                                                            freshSave = true;
                                                                        } else {
                                                                            advanceSaveSlot();
                                                                            freshSave = false;
                                                                        }
                                                                    }

                                                                    startRound(true);
                                                                    menuStep = 3;
                                                                }
                                                                break;
                                                            case 1: {
                                                                // On menu 1 a pending active flag is consumed first.
                                                                // After that, slotChoice picks the slot to open, and
                                                                // only then do the team flags choose transition 2 or
                                                                // 3.
                                                                if (active) {
                                                                    active = false;
                                                                    changeMenuState(1);
                                                                    resetDialog(true);
                                                                    break;
                                                                }

                                                                if (slotChoice == 1) {
                                                                    handleSlotClick(pageCount, false);
                                                                    break;
                                                                }

                                                                if (slotChoice == 0) {
                                                                    handleSlotClick(loadStep, false);
                                                                    break;
                                                                }

                                                                boolean[] flags;
                                                                // Nothing happens when the first team flag is false.
                                                                if ((flags = getTeamFlags())[0]) {
                                                                    if (flags[1]) {
                                                                        beginTransition(2, 0);
                                                                    } else {
                                                                        beginTransition(3, 0);
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                            case 2: {
                                                                // Menu 2: the first dismissal moves from stage 0 to
                                                                // 1. A changed answer panel may end a demo game,
                                                                // reveal the next unfilled answer, or transition
                                                                // using the panel's total.
                                                                if (stage == 0) {
                                                                    changeMenuState(1);
                                                                    stage = 1;
                                                                } else if (answerPanel.changed) {
                                                                    // A demo-limited game ends at a total of 8, and
                                                                    // confirmed later selects state 36.
                                                                    if (demoGameLimited && answerPanel.total == 8) {
                                                                        confirmed = true;
                                                                        finishQuestion(true);
                                                                        break;
                                                                    }

                                                                    boolean flag = false;
                                                                    // While the buzzer is open and items remain, the
                                                                    // scan starts at firstVisible2 and stops at the
                                                                    // first unfilled index below frameIndex.
                                                                    if (buzzerOpen && !allItemsLoaded()) {
                                                                        for (int idx = firstVisible2; idx < frameIndex; ++idx) {
                                                                            if (!isFilled(idx)) {
                                                                                highlightChoice(idx);
                                                                                firstVisible2 = idx;
                                                                                flag = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }

                                                                    if (flag) {
                                                                        setFocused(false);
                                                                        // The message id is offset by the answer index, so
                                                                        // each revealed answer gets its own text. Moving
                                                                        // firstVisible2 past it makes the next dismissal
                                                                        // reveal the next one.
                                                                        showTextDialog(
                                                                                formatMessage(570360226 + firstVisible2,
                                                                                        answerSet.entries[firstVisible2].text),
                                                                                0, 0);
                                                                        ++firstVisible2;
                                                                        stage = 5;
                                                                        break;
                                                                    }

                                                                    // A total of 8 shows a final message and dialog
                                                                    // instead of a transition.
                                                                    if (answerPanel.total == 8) {
                                                                        setMessage(184549793, true);
                                                                        selectDialog(587399571, true);
                                                                        break;
                                                                    }

                                                                    beginTransition(answerPanel.total, 0);
                                                                } else if (stage == 1) {
                                                                    // A dismissal in stage 1 with no panel change only
                                                                    // re-arms the pick key.
                                                                    active2 = true;
                                                                }
                                                                break;
                                                            }
                                                            case 3: {
                                                                // Menu 3 mirrors menu 2 using finalPanel and
                                                                // optionIndex. A pending close lays out again first,
                                                                // and an unchanged panel opens the randomly picked
                                                                // slot.
                                                                if (pendingClose) {
                                                                    pendingClose = false;
                                                                    layoutFinal();
                                                                } else if (finalPanel.changed) {
                                                                    if (demoGameLimited && finalPanel.total == 8) {
                                                                        confirmed = true;
                                                                        finishQuestion(true);
                                                                        break;
                                                                    }

                                                                    boolean flag = false;
                                                                    if (hasOptions && optionReady && !allItemsLoaded()) {
                                                                        for (int idx = optionIndex; idx < frameIndex; ++idx) {
                                                                            if (!isFilled(idx)) {
                                                                                highlightChoice(idx);
                                                                                optionIndex = idx;
                                                                                flag = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }

                                                                    if (flag) {
                                                                        showTextDialog(
                                                                                formatMessage(570360226 + optionIndex,
                                                                                        answerSet.entries[optionIndex].text),
                                                                                0, 0);
                                                                        ++optionIndex;
                                                                        break;
                                                                    }

                                                                    if (finalPanel.total == 8) {
                                                                        setMessage(184549793, true);
                                                                        selectDialog(587399571, true);
                                                                        break;
                                                                    }

                                                                    beginTransition(finalPanel.total, 0);
                                                                } else {
                                                                    handleSlotClick(randomIndex, false);
                                                                }
                                                                break;
                                                            }
                                                            case 4:
                                                                if (roundStep == 0) {
                                                                    runRoundStep(1);
                                                                } else if (roundStep != 9 && roundStep != 11) {
                                                                    // Menu 4 dismissals move roundStep forward: 0 and 5
                                                                    // go to 1, 4 copies totalCost into accumulated and
                                                                    // goes to 1, and 6 goes to 7 or 8 according to
                                                                    // altMode. Steps 9 and 11 end the question.
                                                                    if (roundStep == 5) {
                                                                        runRoundStep(1);
                                                                    } else if (roundStep == 4) {
                                                                        accumulated = totalCost;
                                                                        layoutHeader();
                                                                        runRoundStep(1);
                                                                    } else if (roundStep == 6) {
                                                                        if (altMode) {
                                                                            runRoundStep(7);
                                                                        } else {
                                                                            runRoundStep(8);
                                                                        }
                                                                    } else if (roundStep == 7 || roundStep == 8) {
                                                                        // A waiting step-8 judgement is released first.
                                                                        // Otherwise the next row's label is shown, or step 3
                                                                        // starts once every row is done.
                                                                        if (waiting) {
                                                                            advanceFinalPlayer();
                                                                            waiting = false;
                                                                        } else {
                                                                            if (rowIndex == answerCards.length) {
                                                                                runRoundStep(3);
                                                                                break;
                                                                            }

                                                                            waiting = false;
                                                                            int answer =
                                                                                    answerCodes[rowIndex][roundStep == 7 ? 0 : 1];
                                                                            // Step 8 labels sit after all step-7 labels.
                                                                            // Example: 5 rows with rowIndex 2 give slot 2 in
                                                                            // step 7 and slot 7 in step 8.
                                                                            int slot = rowIndex
                                                                                    + (roundStep == 7 ? 0 : answerCards.length);
                                                                            if (answer == -1) {
                                                                                showLabel(slot, "".toCharArray(), 0, 0,
                                                                                        true);
                                                                            } else {
                                                                                StringEntry entry = answerCards[rowIndex]
                                                                                        .entries[answer];
                                                                                showLabel(slot, entry.text, entry.style,
                                                                                        entry.score, true);
                                                                            }

                                                                            // Setting exactly 3000 triggers judging on the next
                                                                            // menu-4 frame.
                                                                            holdTimer = 3000;
                                                                        }
                                                                    }
                                                                } else {
                                                                    finishQuestion(true);
                                                                }
                                                                break;
                                                            case 5:
                                                                // Menu 5 dismissals: stage 2 shows the result
                                                                // message, stage 1 shows the final text according to
                                                                // answerBlink and slides in, and stage 6 ends the
                                                                // question unconfirmed.
                                                                if (saveStage == 2) {
                                                                    showMessage(570360996, 0);
                                                                    saveStage = 1;
                                                                } else if (saveStage == 1) {
                                                                    if (!answerBlink) {
                                                                        setRoundIndex(4, 7);
                                                                        setDrawEnabled(true);
                                                                        showText(570361046, 0, 0);
                                                                        slideIn2();
                                                                    } else {
                                                                        choiceIndex = -1;
                                                                        setDrawEnabled(true);
                                                                        showText(570360992, 2, 1);
                                                                        slideIn2();
                                                                    }
                                                                    saveStage = 4;
                                                                } else if (saveStage == 6) {
                                                                    finishQuestion(false);
                                                                }
                                                                break;
                                                            case 6:
                                                                // Menu 6 goes to transition 4 after four or more
                                                                // rounds, and to transition 1 otherwise.
                                                                if (roundCount >= 4) {
                                                                    beginTransition(4, 0);
                                                                } else {
                                                                    beginTransition(1, 0);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }

                                                // dragB updates on every open frame, including the
                                                // frame it is dismissed.
                                                dragB.update(delta);
                                            } else if (panelState == 1) {
                                                int step = delta;
                                                // Completion is sampled before the update, so the
                                                // opening follow-up runs only on the frame dragA
                                                // becomes complete.
                                                boolean wasComplete = dragA.isComplete();
                                                // Dismissing a complete dragA on menu 1 closes the
                                                // alert dialog state; on menu 2 it re-arms the pick
                                                // key. Both then return to menu state 2.
                                                if (dragA.isComplete() && isPressedKey(16777216)) {
                                                    switch (menuHeight) {
                                                        case 1:
                                                            dialogOpen = false;
                                                            updateHints(0, true, false);
                                                            break;
                                                        case 2:
                                                            active2 = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    changeMenuState(2);
                                                }

                                                dragA.update(step);
                                                if (!wasComplete && dragA.isComplete()) {
                                                    switch (menuHeight) {
                                                        case 1:
                                                            dialogOpen = true;
                                                            // On menu 1 the opening starts the random blinkTimer
                                                            // delay and shows the alert bar.
                                                            blinkTimer = 1000 + randomInt(3000);
                                                            alertBar.visible = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    dragA.showScreen(canvasList[4]);
                                                }
                                            } else if (panelState == 2) {
                                                int step = delta;
                                                // The list panel closes on the skip key once its
                                                // slide ramp has finished, or at once if there is no
                                                // ramp.
                                                if (ballSprites == null && isPressedKey(16777216)) {
                                                    changeMenuState(3);
                                                } else if (ballSprites != null && ballSprites[0].isFinished()
                                                        && isPressedKey(16777216)) {
                                                    changeMenuState(3);
                                                } else {
                                                    ballSprites[0].step(step);
                                                    // The panel's x follows the ramp and its y centres
                                                    // it. Example: screenHeight 320 and input.height 200
                                                    // give y 60.
                                                    setPanelPosition(ballSprites[0].value(),
                                                            (screenHeight - input.height) / 2);
                                                    // Navigation only works while the card is not idle.
                                                    // Key 128 moves down and key 256 moves up, both
                                                    // wrapping.
                                                    if (!isCardIdle()) {
                                                        if (isPressedKey(128)) {
                                                            // Example for moving down: with 10 items and 4
                                                            // visible, moving down from item 9 resets the window
                                                            // to start at 0 and selects 0. Moving down from the
                                                            // window's last row scrolls the window by one.
                                                            if (selectedIndex2 == itemCount - 1) {
                                                                firstVisible = 0;
                                                                layoutItems();
                                                                selectItem(0);
                                                            } else {
                                                                if (selectedIndex2 == firstVisible + columnCount - 1) {
                                                                    ++firstVisible;
                                                                    layoutItems();
                                                                }

                                                                selectItem(selectedIndex2 + 1);
                                                            }
                                                        } else if (isPressedKey(256)) {
                                                            // Example for moving up: from item 0 with 10 items
                                                            // and 4 visible, the window starts at 6 and item 9
                                                            // is selected. Moving up from the window's top row
                                                            // scrolls it back by one.
                                                            if (selectedIndex2 == 0) {
                                                                firstVisible = itemCount - columnCount;
                                                                layoutItems();
                                                                selectItem(itemCount - 1);
                                                            } else {
                                                                if (selectedIndex2 == firstVisible) {
                                                                    --firstVisible;
                                                                    layoutItems();
                                                                }

                                                                selectItem(selectedIndex2 - 1);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (panelState == 3) {
                                                int step = delta;
                                                // When the slide-out ends, menu 1 opens its next
                                                // dialog and hints; every menu then goes to menu
                                                // state 4 and drops focus.
                                                if (ballSprites == null || ballSprites[0].isFinished()) {
                                                    switch (menuHeight) {
                                                        case 1:
                                                            selectDialog(587399566, true);
                                                            updateHints(0, false, true);
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    changeMenuState(4);
                                                    setFocused(false);
                                                } else {
                                                    ballSprites[0].step(step);
                                                    setPanelPosition(ballSprites[0].value(),
                                                            (screenHeight - input.height) / 2);
                                                }
                                            } else if (panelState == 5) {
                                                int step = delta;
                                                // The follow-up runs only on the frame animFrame
                                                // crosses 2000. Example: 1900 plus a step of 150
                                                // gives 2050, which fires it once.
                                                int prevFrame = animFrame;
                                                animFrame += step;
                                                if (prevFrame < 2000) {
                                                    int idx = 0;

                                                    int found;
                                                    // Skipping is allowed only when no menu entry's
                                                    // pointer is playing animation 2.
                                                    while (true) {
                                                        if (idx >= menuEntries.length) {
                                                            found = 0;
                                                            break;
                                                        }

                                                        if (menuEntries[idx].pointer.animation == 2) {
                                                            found = 1;
                                                            break;
                                                        }

                                                        ++idx;
                                                    }

                                                    if (found == 0 && isPressedKey(16777216)) {
                                                        animFrame = 2000;
                                                    }

                                                    int curFrame = animFrame;
                                                    boolean animDone = prevFrame < 2000 && curFrame >= 2000;
                                                    if (animDone) {
                                                        switch (menuHeight) {
                                                            case 1: {
                                                                choiceButtons[0].selectAction(0);
                                                                choiceButtons[1].selectAction(0);
                                                                boolean[] flags;
                                                                // On menu 1 the team flags choose a message, or a
                                                                // teamB dialog. Without the first flag, a question
                                                                // starts unless loadStep is 255, in which case the
                                                                // menu returns to state 2.
                                                                if ((flags = getTeamFlags())[0]) {
                                                                    if (flags[1]) {
                                                                        showMessage(570361042, 0);
                                                                    } else {
                                                                        showTextDialog(
                                                                                formatMessage(570360997,
                                                                                        teamB.nameBuffer),
                                                                                2, 0);
                                                                    }
                                                                } else if (loadStep != 255) {
                                                                    startQuestion();
                                                                } else {
                                                                    changeMenuState(2);
                                                                }
                                                                break;
                                                            }
                                                            case 2:
                                                                // On menu 2 the buzzer heads for the next slot,
                                                                // wrapping past the last. Example: with 4 slots and
                                                                // lastIndex 3, the tile becomes 0.
                                                                changeMenuState(0);
                                                                stage = 3;
                                                                for (int j = 0; j < teamA.slots.length; ++j) {
                                                                    teamA.slots[j].selectAction(0);
                                                                }

                                                                selectTile((lastIndex + 1) % teamA.slots.length);
                                                                layoutBoard();
                                                                refreshTiles();
                                                                if (buzzerOpen) {
                                                                    openBuzzer();
                                                                }
                                                                break;
                                                            case 3:
                                                                answerTitle.selectAction(0);
                                                                // On menu 3, options go to processFinalTurn.
                                                                // Otherwise, while items remain, the title starts a
                                                                // cursor ramp built from its left edge, and
                                                                // revealStep 2 steps it through teamB's slots.
                                                                if (hasOptions) {
                                                                    processFinalTurn();
                                                                } else if (!allItemsLoaded()) {
                                                                    bounds2.clear();
                                                                    answerTitle.computeBounds(bounds2, false);
                                                                    int sx = screenWidth / 8 - bounds2.x;
                                                                    int sy = screenWidth - bounds2.x;
                                                                    Ramp.linkRamps(cursorSprites, sx, sy, 600, 0);
                                                                    answerTitle.moveTo(cursorSprites[0].value(),
                                                                            screenHeight);
                                                                    revealStep = 2;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }

                                                        // With no enabled items left in activeMode, menu 2
                                                        // opens the buzzer if it is not already open, and
                                                        // menu 3 runs processFinalTurn if it has not run
                                                        // yet.
                                                        if (countEnabledItems(activeMode) == 0) {
                                                            switch (menuHeight) {
                                                                case 2:
                                                                    if (!buzzerOpen) {
                                                                        openBuzzer();
                                                                    }
                                                                    break;
                                                                case 3:
                                                                    if (!hasOptions) {
                                                                        processFinalTurn();
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (panelState == 4) {
                                                // Panel state 4 opens the slot ranked at the
                                                // selected entry on every frame it stays in this
                                                // state.
                                                handleSlotClick(cardRanks[selectedIndex2], true);
                                            }
                                        }
                                    }

                                    // Shortcut keys act only with both gates set and key 524288
                                    // not pressed. The first matching key wins.
                                    if (cheatsEnabled && dirty && !isPressedKey(524288)) {
                                        if (isPressedKey(262144)) {
                                            screenMode = 2;
                                            activeMode = 1;
                                            beginTransition(3, 1);
                                            selectionMade = false;
                                        } else if (isPressedKey(131072)) {
                                            screenMode = 2;
                                            selectionMade = false;
                                            activeMode = 1;
                                            flagBits = 0;
                                            // Clears flagBits and applies the flag four times
                                            // before the jump to transition 4.
                                            applyFlag((short) -1);
                                            applyFlag((short) -1);
                                            applyFlag((short) -1);
                                            applyFlag((short) -1);
                                            beginTransition(4, 0);
                                        } else if (isPressedKey(65536)) {
                                            resetSave();
                                        } else if (isPressedKey(32768)) {
                                            lastChoice = -1;
                                            jumpRequested = true;
                                        } else if (isPressedKey(16384)) {
                                            lastChoice = -1;
                                        } else if (isPressedKey(8192)) {
                                            finishQuestion(true);
                                        } else if (isPressedKey(4096)) {
                                            finishQuestion(false);
                                        } else if (isPressedKey(1048576)) {
                                            clearBitmap();
                                        }
                                    }
                                }
                            }
                        }

                        // pendingState 1 at the end of a frame leaves state 101, to 36 if the game
                        // was confirmed and to 22 otherwise.
                        if (pendingState == 1) {
                            if (confirmed) {
                                nextState = 36;
                            } else {
                                nextState = 22;
                            }
                        }
                    }

                    // Every normal frame sets flagQ and refreshes lastTick from highlightColor,
                    // and then leaves the switch.
                    flagQ = true;
                    lastTick = highlightColor;
                    break;
                }

                // Reached only on a press that skipped the normal update. With no thread in slot 9
                // and a non-zero menu, the state is pushed and 32 is returned with sfxPending left
                // unchanged.
                if (threads[9] == null && menuHeight != 0) {
                    pushState();
                    nextState = 32;
                    break;
                }

                // Otherwise the press is consumed by clearing sfxPending, so the next frame with
                // no press runs normally.
                sfxPending = false;
                break;
            default:
                break;
        }

        return nextState;
    }
}
