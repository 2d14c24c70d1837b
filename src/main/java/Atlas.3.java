/*
 * Runs the game's main loop for a MIDlet: one thread claims the loop, and each pass measures the
 * elapsed milliseconds. Under the midlet lock it then takes the key bits gathered since the last
 * pass and advances a numbered state machine covering startup loading, the intro, menus,
 * confirmation and trial prompts, name entry, phone number entry, and the game itself for states
 * 100 and above. All state lives in static fields that the loop shares with the rest of the
 * program. A chosen state change is applied once through changeState, then popups and queued
 * sounds are handled, and the frame is drawn to the back buffer and the canvas. Reaching state 39
 * ends the loop and either opens pendingUrl or destroys the MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Apart from the image field every member is static, so there is a single set of game state
 * however many Atlas objects exist; the many static Atlas fields are built in state 5 from
 * loadResource results.
 */
public final class Atlas {

   private Image image;
   private static Layer[] layers;
   private static Panel panel;
   private static Atlas activeAtlas;
   private static Atlas previousAtlas;
   private static Actor[] actors;
   private static Level level;
   private static FrameSet frameSet;
   private static int actorCount;
   private static Clip[] clips;
   private static TextRow[] textRows;
   private static int[] palette;
   private static Effect effect;
   private static Clip activeClip;
   private static boolean initialized;
   public static Atlas headerCanvas;
   public static Atlas helpScreen;
   private static Atlas suitImage;
   private static Atlas suitImageAlt;
   private static Atlas bottomImage;
   private static Atlas instance;
   public static Atlas aboutScreen;
   private static Atlas backup;
   private static Atlas homeCanvas;
   private static Atlas searchCanvas;
   private static Atlas downScreen;
   private static Atlas historyCanvas;
   private static Atlas pauseScreen;
   private static Atlas aboutCanvas;
   private static Atlas altCache;
   private static Atlas bannerPanel;
   public static BitmapFont bitmapFont;
   private static MainCanvas canvas;
   public static GameMIDletFAMFEUD midlet;
   /**
    * When positive, any gap between frames longer than this many milliseconds calls
    * setPaused(false); the default 0 turns the check off.
    */
   private static int idleThreshold = 0;
   /**
    * Ten thread slots; loadingStep picks the slot that gets a new midlet thread when debug mode
    * ends, and state 12 waits for slot 0 to become null.
    */
   public static Thread[] threads = new Thread[10];
   public static int loadingStep;
   private static boolean debugMode = false;
   /**
    * Set to true before every render pass.
    */
   private static boolean frameReady = true;
   /**
    * While true, each pass of the loop only sleeps 50 ms, with no update and no drawing.
    */
   private static boolean soundOn = true;
   private static boolean repaintPending = false;
   private static int screenHeight;
   private static int screenWidth;
   private static boolean useBackBuffer;
   private static Image backBuffer = null;
   private static Graphics bufferGraphics = null;
   private static String pendingUrl = null;
   /**
    * Start time of the last frame in milliseconds, compared against the clock to get each frame's
    * elapsed time.
    */
   private static long lastTime;
   /**
    * Last accepted frame time, reused in place of any gap longer than one second.
    */
   private static long lastDelta;
   private static long totalElapsed;
   public static int retryCount = 0;
   /**
    * The thread allowed to run the loop; setting it to null, or to another thread, ends the
    * current loop after its pass.
    */
   private static Thread gameThread;
   /**
    * The thread currently inside runLoop, cleared on exit so that a waiting gameThread can take
    * over.
    */
   private static Thread ownerThread;
   private static boolean trialExpired;
   private static String demoMenu;
   private static String timeExpiredPrompt;
   private static int trialCredits;
   private static int creditsLeft;
   /**
    * Trial play limit in milliseconds; 0 or less means the limit is never enforced.
    */
   private static int trialLimit;
   /**
    * Milliseconds spent in game states (100 and above) while in trial mode, compared against
    * trialLimit.
    */
   private static int trialTime;
   private static String yesLabel;
   private static String noLabel;
   private static String phonePrompt;
   /**
    * Ten phone number positions filled in state 50; a space marks a position not yet entered.
    */
   private static char[] phoneDigits = new char[10];
   private static boolean optIn;
   private static boolean phoneAccepted;
   public static boolean trialMode;
   private static String statusText;
   private static String deliveryMode;
   public static boolean registered;
   public static String deviceInfo;
   private static boolean keyToggleEnabled;
   private static boolean altKeysActive = false;
   public static boolean useJadVersion;
   private static boolean started = false;
   private static boolean stopped = false;
   private static boolean firstFrame = true;
   private static int layoutLeft;
   private static int layoutTop;
   private static int layoutWidth;
   private static boolean layoutDirty;
   private static boolean[] slotFlags = {false, false};
   public static boolean nameEntryLocked;
   private static Widget widget;
   private static boolean menuReady;
   /**
    * Sound id queued for the end of the frame; -1 means nothing is queued.
    */
   private static int pendingSound = -1;
   private static boolean vibrateRequested = false;
   private static boolean optionFlag;
   private static boolean focused;
   private static boolean[] popupShown = new boolean[5];
   /**
    * Key bits for the current frame, copied from pendingKeys at the start of each update.
    */
   private static int keyState;
   /**
    * Key bits gathered between frames; the loop moves them into keyState and clears them under the
    * midlet lock.
    */
   private static int pendingKeys;
   private static int menuScroll;
   private static char[] leftLabelAlt3;
   private static char[] leftLabelAlt;
   private static char[] rightLabelAlt2;
   private static char[] leftLabelAlt2;
   private static char[] rightLabelAlt;
   private static char[][] labelSets;
   private static char[][] labelSetsAlt;
   private static int tickCount;
   private static Ramp[] leftRamps;
   private static Ramp[] topRamps;
   private static Ramp[] rightRamps;
   private static Ramp[] bottomRamps;
   private static TextRow nameRow;
   private static Ramp[] nameRamps;
   private static Ramp[] keyboardRamps;
   /**
    * Name entry stage: 0 while editing, 1 after confirming (leads to state 44), any other nonzero
    * value leads to state 22 once the exit animations end, and 3 after that switch so it happens
    * only once.
    */
   private static byte nameEntryStage;
   private static int gameMode;
   private static boolean loading;
   private static boolean textScrollActive;
   static int[][][] shapeTables;
   private static String[][] textTable;
   private static String playerName = "";
   /**
    * Starts at 2; states below 100 are handled inside runLoop, 100 and above go to updateState,
    * and 39 ends the loop.
    */
   private static int currentState = 2;
   private static boolean soundChoice;
   /**
    * State entered when the confirmation screen (state 33) is accepted with select.
    */
   private static int confirmNextState;
   /**
    * State that back returns to from states 33, 35 and 36.
    */
   private static int backState = 1;
   private static String confirmText;
   /**
    * When set, accepting a confirmation that leads to state 22 calls reloadMenu first.
    */
   private static boolean reloadMenuPending = false;
   private static String pendingMessage;
   private static String pendingLabel;
   private static int overlayDepth = 0;
   private static int trialReturnState = 0;
   private static int offsetX;
   private static int offsetY;
   private static int introSlide;
   private static int introBounce;
   /**
    * Milliseconds into the intro slide in state 9; in state 10 it is advanced one step per timer
    * tick and used as an index into introFrames.
    */
   private static int introTime;
   private static int baseOffsetX;
   private static int baseOffsetY;
   private static Atlas titleScreen;
   private static Atlas introFrame;
   private static Atlas[] introFrames;
   /**
    * State that state 46 returns to once the footer menu has closed.
    */
   private static int returnState = -1;
   private static boolean altToggle = false;
   /**
    * Cursor into phoneDigits, kept within 0 to 9.
    */
   private static int digitIndex = 0;
   private static String[] menuItems;
   /**
    * focusIndex is the selected menu row and topIndex the first row on screen, with
    * visibleRowCount rows shown at once.
    */
   private static int focusIndex;
   private static boolean footerShown;
   private static int topIndex;
   private static int visibleRowCount;
   private static boolean menuClosing = false;
   private static Timeline introTimeline;
   private static Timeline nameTimeline;
   private static Timeline scoreTimeline;
   private static Timeline winTimeline;
   private static Timeline loseTimeline;
   private static Timeline tieTimeline;
   private static Timeline scoreBoard;
   private static Timeline board;
   /**
    * scrollLine is the first text line shown and visibleLines how many fit, so scrollLine never
    * goes past the line count minus visibleLines.
    */
   private static int visibleLines;
   private static int scrollLine;
   private static int textTick;
   private static char[][] textLines;
   private static Ramp[] scrollRamps = new Ramp[3];
   /**
    * Milliseconds the down and up keys have been held; once past 150 the letter keeps stepping
    * without a new press.
    */
   private static int downRepeat;
   private static int upRepeat;
   private static int cursorBlink;
   private static LetterSlot[] letters;
   private static int letterIndex;
   private static int letterCount;
   private static int nameRampValue;
   private static int nameOffsetY;
   /**
    * Two chars giving the lowest and highest letter allowed at the current name position.
    */
   private static char[] letterRange;
   /**
    * One-char scratch buffer used to step a letter and pass it to setText.
    */
   private static char[] letterBuffer;
   private static int popupParam;
   private static int popupMode;
   private static boolean popupVisible;
   private static int popupSelection;
   private static int popupRowCount;
   private static int popupRow;

   /**
    * Only one thread runs the loop at a time; each pass updates state under the midlet lock and
    * then draws, until this thread stops being gameThread.
    */
   public static void runLoop() {
      Thread thread = Thread.currentThread();
      // wait until a previous loop thread has left
      synchronized (canvas) {
         // A thread that is no longer gameThread gives up at once; the current gameThread polls
         // every 50 ms until the old owner clears ownerThread on its way out.
         while (ownerThread != null) {
            if (gameThread != thread) {
               return;
            }
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
         }
         ownerThread = thread;
      }

      // The loop ends when gameThread is cleared (state 39 or an exception) or handed to another
      // thread; the check runs only between passes.
      while (gameThread == ownerThread) {
         repaintPending = false;

         try {
            long now;
            long elapsed;
            // Busy-waits until at least 10 ms have passed since the last frame, so elapsed is
            // always at least 10.
            while ((elapsed = (now = System.currentTimeMillis()) - lastTime) < 10L) {
            }
            lastTime = now;
            if (idleThreshold > 0 && elapsed > idleThreshold) {
               setPaused(false);
            }
            // A gap over one second, such as after a suspend, counts as the previous frame's time,
            // so a 5000 ms stall after 33 ms frames advances the game by 33 ms.
            if (elapsed > 1000L) {
               elapsed = lastDelta;
            }
            lastDelta = elapsed;

            if (soundOn) {
               try {
                  Thread.sleep(50L);
               } catch (InterruptedException e) {
               }
            } else {
               synchronized (midlet) {
                  // Taking and clearing the key bits in one step under the lock means each press
                  // is handled by exactly one frame.
                  keyState = pendingKeys;
                  pendingKeys = 0;

                  int delta = (int) elapsed;
                  frame: {
                     // In debug mode the frame only steps loading while getCarrierDeviceId() is
                     // not -1; once it returns -1, debug mode ends and a new thread running the
                     // midlet starts in slot loadingStep.
                     if (debugMode) {
                        if (getCarrierDeviceId() != -1) {
                           stepLoading(delta);
                           Thread.yield();
                           break frame;
                        }
                        debugMode = false;
                        threads[loadingStep] = new Thread(midlet);
                        threads[loadingStep].start();
                     }

                     // The scroll-in ramp must finish before keys scroll; then up or down moves
                     // one line per frame. With 12 lines and 5 visible, scrollLine stays within 0
                     // to 7.
                     if (textScrollActive) {
                        stepPanelRamps(delta);
                        if (!scrollRamps[0].isFinished()) {
                           scrollRamps[0].step(delta);
                        } else {
                           int lineCount = textLines[1].length;
                           boolean up = isPressedKey(256);
                           boolean down = isPressedKey(128);
                           if (up && scrollLine != 0) {
                              --scrollLine;
                           } else if (down && scrollLine + visibleLines < lineCount) {
                              ++scrollLine;
                           }
                        }
                        textTick = tickCount;
                     }

                     // Up on the first item wraps to the last and sets topIndex so the last item
                     // sits on the bottom row: with 8 items and 5 rows, focusIndex becomes 7 and
                     // topIndex 3.
                     if (footerShown) {
                        stepPanelRamps(delta);
                        boolean up = isPressedKey(256);
                        boolean down = isPressedKey(128);
                        if (up) {
                           if (focusIndex == 0) {
                              topIndex = (focusIndex = menuItems.length - 1) - visibleRowCount + 1;
                           } else if (--focusIndex < topIndex) {
                              topIndex = focusIndex;
                           }
                        } else if (down) {
                           selectNextItem();
                        }

                        // A closing menu stays shown until all four edge ramps have finished, so
                        // its slide-out animation plays to the end.
                        if (menuClosing && leftRamps[0].isFinished() && topRamps[0].isFinished()
                              && bottomRamps[0].isFinished() && rightRamps[0].isFinished()) {
                           menuClosing = false;
                           footerShown = false;
                        }
                     }

                     boolean firePressed = isPressedKey(16);
                     // The popup mode is taken before any state change, so state 14 reacts to the
                     // mode from the previous frame.
                     int mode = popupMode;
                     boolean backPressed = isPressedKey(8388608);
                     boolean selectPressed = isPressedKey(16777216);
                     // The alternate key mapping is skipped in state 50, where bits 16384, 65536
                     // and 524288 are read as digits.
                     if (keyToggleEnabled && currentState != 50) {
                        if (altKeysActive) {
                           // useJadVersion swaps which of the two bits acts as select and which as
                           // back.
                           selectPressed |= useJadVersion ? isPressedKey(16384) : isPressedKey(65536);
                           backPressed |= useJadVersion ? isPressedKey(65536) : isPressedKey(16384);
                           if (isPressedKey(524288)) {
                              altToggle = !altToggle;
                           }
                        }

                        // Bit 512 flips altKeysActive; the assignment inside the condition means
                        // the sound plays only when the mapping is switched on.
                        if (isPressedKey(512) && (altKeysActive = !altKeysActive)) {
                           Device.playSound(184549787);
                        }
                     }

                     // 0 means no state change this frame.
                     int nextState = 0;
                     // Offsets go back to their base every frame, so only a state that sets them,
                     // like state 9, moves the drawing.
                     offsetX = baseOffsetX;
                     offsetY = baseOffsetY;
                     // In trial mode play time adds up, and once it passes a positive limit the
                     // game is not updated and state 36 shows the time-expired message instead.
                     if (currentState >= 100) {
                        if (trialMode) {
                           trialTime += delta;
                           if (trialLimit > 0 && trialTime > trialLimit) {
                              pendingMessage = timeExpiredPrompt;
                              nextState = 36;
                           } else {
                              nextState = updateState(delta);
                           }
                        } else {
                           nextState = updateState(delta);
                        }
                     } else {
                        if (backPressed) {
                           // Back in state 51 sets state 39 directly and skips the rest of the
                           // frame, including changeState, popups and queued sound.
                           if (currentState == 51) {
                              currentState = 39;
                              break frame;
                           }

                           // Any open overlay takes priority, sending back to state 1.
                           if (overlayDepth > 0) {
                              nextState = 1;
                           } else if (currentState == 22) {
                              if (trialMode && !registered) {
                                 trialReturnState = 39;
                                 confirmNextState = 35;
                              } else {
                                 confirmNextState = 39;
                              }

                              confirmText = getString(570361032);
                              nextState = 33;
                              pushState();
                           } else if (currentState == 33 || currentState == 35 || currentState == 36) {
                              if (currentState == 35 && trialExpired) {
                                 nextState = 39;
                              } else {
                                 nextState = backState;
                              }
                           }
                        }

                        if (selectPressed) {
                           // With no menu the selection is an empty string, which matches none of
                           // the labels.
                           String selected = menuItems != null ? menuItems[focusIndex] : "";
                           switch (currentState) {
                           // Items are matched by the text of the string ids, so the labels must
                           // match getString exactly; two labels lead to state 42, and any item
                           // that is not matched falls through to the exit confirmation.
                           case 22:
                              if (selected.equals(getString(570361007))) {
                                 gameMode = 0;
                                 nextState = 30;
                              } else if (selected.equals(getString(570361002))) {
                                 nextState = 41;
                              } else if (!selected.equals(getString(570360957)) && !selected.equals(getString(570360968))) {
                                 if (selected.equals(getString(570360978))) {
                                    nextState = 24;
                                 } else if (selected.equals(getString(570360964))) {
                                    nextState = 27;
                                 } else if (selected.equals(getString(570360948))) {
                                    nextState = 28;
                                 } else if (selected.equals(getString(570360976))) {
                                    nextState = 29;
                                 } else if (selected.equals(getString(570361010))) {
                                    nextState = 37;
                                 } else if (trialMode && selected.equals(demoMenu)) {
                                    trialReturnState = 22;
                                    nextState = 35;
                                 } else {
                                    confirmText = getString(570361032);
                                    if (trialMode && !registered) {
                                       trialReturnState = 39;
                                       confirmNextState = 35;
                                    } else {
                                       confirmNextState = 39;
                                    }

                                    nextState = 33;
                                 }
                              } else {
                                 nextState = 42;
                              }
                              break;
                           case 32:
                              if (selected.equals(getString(570360948))) {
                                 nextState = 28;
                              } else if (selected.equals(getString(570360964))) {
                                 nextState = 27;
                              } else if (selected.equals(getString(570361024))) {
                                 // In trial mode accepting this confirmation leads to the expiry
                                 // screen (36); otherwise it returns to the main menu (22) and
                                 // reloads it.
                                 confirmText = getString(570361008);
                                 if (trialMode) {
                                    pendingMessage = timeExpiredPrompt;
                                    confirmNextState = 36;
                                 } else {
                                    confirmNextState = 22;
                                    reloadMenuPending = true;
                                 }

                                 nextState = 33;
                              } else {
                                 nextState = 101;
                              }
                              menuScroll = 0;
                              break;
                           case 49:
                              // Any item other than the yes and no labels leaves optIn unchanged.
                              if (selected.equals(noLabel)) {
                                 optIn = false;
                              } else if (selected.equals(yesLabel)) {
                                 optIn = true;
                              }

                              // Push delivery builds the URL with no number and exits; any other
                              // mode first asks for a phone number in state 50.
                              if (deliveryMode.equals("push")) {
                                 pendingUrl = buildUrl("");
                                 nextState = 39;
                              } else {
                                 nextState = 50;
                              }
                              break;
                           case 50:
                              // trim removes blank positions at the ends, so the length is 10 only
                              // when none of the end positions is still blank.
                              if (new String(phoneDigits).trim().length() == 10) {
                                 phoneAccepted = checkUrl(buildUrl(new String(phoneDigits)));
                                 nextState = 51;
                              } else {
                                 nextState = 52;
                              }
                              break;
                           default:
                              break;
                           }

                           // pushState is called only when this select chose a new state.
                           if (nextState != 0) {
                              pushState();
                           }

                           // These states only need a select to go on; they never overlap the
                           // cases above, so no choice made there is overwritten.
                           switch (currentState) {
                           case 24:
                              nextState = 22;
                              break;
                           case 27:
                              // After a setting is toggled the labels are rebuilt so the menu
                              // shows the new value.
                              if (selected.startsWith(getString(570360969))) {
                                 toggleSetting(0);
                              } else if (selected.startsWith(getString(570361065))) {
                                 toggleSetting(1);
                              }

                              menuItems = buildOptionsLabels();
                              break;
                           case 33:
                              if ((nextState = confirmNextState) == 22 && reloadMenuPending) {
                                 reloadMenuPending = false;
                                 reloadMenu();
                              }
                              break;
                           case 34:
                              // One credit is spent and saved as a single byte in record 1 of
                              // store 2, the same byte state 3 reads back at startup.
                              --creditsLeft;
                              writeRecord(2, 1, new byte[]{(byte) creditsLeft});
                              nextState = 100;
                              break;
                           case 35:
                              nextState = 39;
                              break;
                           case 36:
                              trialExpired = true;
                              trialReturnState = 39;
                              nextState = 35;
                              break;
                           case 45:
                              // Choosing any item other than the first turns sound on once state 7
                              // applies soundChoice.
                              soundChoice = focusIndex != 0;
                              nextState = 7;
                              break;
                           default:
                              break;
                           }
                        }

                        // Per-state work runs every frame, whether or not a key was pressed.
                        switch (currentState) {
                        // State 2 moves on without changeState, so one frame passes before loading
                        // begins.
                        case 2:
                           currentState = 3;
                           break;
                        // Settings come from record 1 of store 0: a vibration flag followed by the
                        // data readState consumes. A read error deletes the store and throws, and
                        // the catch below then ends the loop.
                        case 3: {
                           setCanvasSize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                           boolean loaded = false;
                           if (recordStoreExists(0)) {
                              try {
                                 byte[] data = readRecord(0, 1);
                                 DataInputStream stream;
                                 Device.vibrationEnabled = (stream = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();
                                 readState(stream);
                                 loaded = true;
                              } catch (IOException e) {
                                 deleteRecordStore(0);
                                 throw new RuntimeException("Control:  Could not load settings");
                              }
                           }

                           if (!loaded) {
                              Device.vibrationEnabled = false;
                              initLabels(statusText);
                           }

                           // The remaining credits are read back only if store 2 exists and the
                           // trial grants credits; otherwise the full allowance is used.
                           if (trialMode) {
                              if (recordStoreExists(2) && trialCredits > 0) {
                                 byte[] data = readRecord(2, 1);
                                 creditsLeft = data[0];
                              } else {
                                 creditsLeft = trialCredits;
                              }
                           }

                           selectSlot(0);
                           BitmapFont font = new BitmapFont();
                           Font defaultFont = Font.getDefaultFont();
                           font.font = defaultFont;
                           font.color = 16777215;
                           font.height = defaultFont.getHeight();
                           defaultFont.getBaselinePosition();
                           nextState = 5;
                           break;
                        }
                        case 5:
                           // All images, sounds, labels, the font and the timelines load in this
                           // one frame; the title image's resource is evicted right after it is
                           // wrapped.
                           initLabels(getTextResource(622986351));
                           titleScreen = new Atlas(loadResource(33555654));
                           evict(33555654);
                           Device.loadSound(184549784);
                           Device.loadSound(184549786);
                           Device.loadSound(184549787);
                           Device.loadSound(184549791);
                           Device.loadSound(184549792);
                           Device.loadSound(184549790);
                           Device.loadSound(184549785);
                           Device.loadSound(184549793);
                           Device.loadSound(184549789);
                           Device.loadSound(184549788);
                           rightLabelAlt = getString(570361044).toCharArray();
                           leftLabelAlt = getString(570360987).toCharArray();
                           leftLabelAlt2 = getString(570360960).toCharArray();
                           leftLabelAlt3 = getString(570361057).toCharArray();
                           rightLabelAlt2 = getString(570360986).toCharArray();
                           // labelSets and labelSetsAlt run in parallel, five entries each, in the
                           // same order.
                           labelSets = new char[][]{rightLabelAlt, leftLabelAlt3, leftLabelAlt, rightLabelAlt2, leftLabelAlt2};
                           labelSetsAlt = new char[][]{"{".toCharArray(), "}".toCharArray(), "[".toCharArray(), "]".toCharArray(), "[".toCharArray()};
                           (bitmapFont = new BitmapFont()).load(33555623, 50332866);
                           headerCanvas = new Atlas(loadResource(33555570));
                           helpScreen = new Atlas(loadResource(33555630));
                           suitImage = new Atlas(loadResource(33555686));
                           suitImageAlt = new Atlas(loadResource(33555675));
                           bottomImage = new Atlas(loadResource(33555612));
                           instance = new Atlas(loadResource(33555637));
                           aboutScreen = new Atlas(loadResource(33555618));
                           backup = new Atlas(loadResource(33555669));
                           homeCanvas = new Atlas(loadResource(33555586));
                           searchCanvas = new Atlas(loadResource(33555643));
                           downScreen = new Atlas(loadResource(33555671));
                           historyCanvas = new Atlas(loadResource(33555653));
                           pauseScreen = new Atlas(loadResource(33555596));
                           aboutCanvas = new Atlas(loadResource(33555677));
                           altCache = new Atlas(loadResource(33555608));
                           bannerPanel = new Atlas(loadResource(33555661));
                           loadHeaderTables();
                           introTimeline = new Timeline();
                           nameTimeline = new Timeline();
                           scoreTimeline = new Timeline();
                           winTimeline = new Timeline();
                           loseTimeline = new Timeline();
                           tieTimeline = new Timeline();
                           scoreBoard = new Timeline();
                           board = new Timeline();
                           // Only the intro, win and board timelines are loaded and started here;
                           // the others stay empty.
                           introTimeline.load(587399567);
                           introTimeline.startTracks();
                           winTimeline.load(587399571);
                           winTimeline.startTracks();
                           board.load(587399570);
                           board.startTracks();
                           resetRound();
                           initMenus();
                           nextState = 6;
                           break;
                        case 7:
                        case 8:
                           // Turning sound on also turns vibration off.
                           Device.soundEnabled = soundChoice;
                           if (soundChoice) {
                              Device.vibrationEnabled = false;
                           }

                           nextState = 9;
                           break;
                        case 9: {
                           // Each frame adds at most 200 ms, so a stall cannot skip most of the
                           // slide.
                           introTime += Math.min(delta, 200);
                           if (firePressed) {
                              nextState = 12;
                              break;
                           }
                           if (introTime > 1500) {
                              nextState = 10;
                              break;
                           }
                           // bounce while sliding in
                           int phase = introTime % 500 - 250;
                           // phase runs from -250 to 249 in each 500 ms period, so offsetY falls
                           // from introBounce at a period's start to 0 at its middle and back: at
                           // introTime 250 it is 0.
                           offsetY = introBounce * (phase * phase) / 62500;
                           // offsetX slides from screenWidth toward screenWidth minus introSlide
                           // over 1500 ms: with width 240 and slide 120, introTime 750 gives 240 -
                           // 120 + 60 = 180.
                           offsetX = screenWidth - introSlide + introSlide * (1500 - introTime) / 1500;
                           introFrame = introFrames[0];
                           break;
                        }
                        case 10:
                           if (firePressed) {
                              nextState = 12;
                              break;
                           }
                           // Timer 1 paces the intro frames; once past the last frame the state
                           // moves to 11.
                           if (timerElapsed(1, delta)) {
                              ++introTime;
                           }
                           if (introTime < introFrames.length) {
                              introFrame = introFrames[introTime];
                              break;
                           }
                           nextState = 11;
                           break;
                        case 11:
                           // States 11 and 13 wait for fire or for timer 1 to run out.
                           if (!firePressed && !timerElapsed(1, delta)) {
                              break;
                           }
                           nextState = 12;
                           break;
                        case 12:
                           // Loading is done when slot 0 of threads is null; until then each frame
                           // steps the loading display.
                           if (threads[0] == null) {
                              nextState = 13;
                              loading = false;
                              break;
                           }
                           stepLoading(delta);
                           break;
                        case 13:
                           if (!firePressed && !timerElapsed(1, delta)) {
                              introTime += delta;
                              break;
                           }
                           // The title image is released once the title has been shown.
                           titleScreen = null;
                           nextState = 14;
                           break;
                        case 14:
                           // Mode 6 is set once the timed popup ends, and it re-enters state 14
                           // through changeState.
                           if (mode == 6) {
                              nextState = 14;
                           }
                           break;
                        case 21:
                           nextState = 22;
                           break;
                        case 30:
                           nextState = 100;
                           break;
                        case 31:
                           // Settings are saved before the loop goes on to state 24.
                           saveSettings();
                           nextState = 24;
                           break;
                        case 38:
                           // The stored label becomes the URL that state 39 opens.
                           pendingUrl = pendingLabel;
                           nextState = 39;
                           break;
                        case 41:
                           gameMode = 1;
                           nextState = 100;
                           break;
                        case 42:
                           // An open footer menu hands control to state 46, which returns here
                           // through returnState.
                           if (footerShown) {
                              nextState = 46;
                              break;
                           }
                           if (!nameEntryLocked) {
                              stepPanelRamps(delta);
                              // After confirming or cancelling, the state switches only when the
                              // name and keyboard ramps have both finished.
                              if (nameEntryStage != 0) {
                                 if (nameRamps[0].isFinished() && keyboardRamps[0].isFinished()) {
                                    if (nameEntryStage == 1) {
                                       changeState(44);
                                    } else {
                                       changeState(22);
                                    }
                                    nameEntryStage = 3;
                                    break;
                                 }
                              } else if (isPressedKey(16777216)) {
                                 // Confirming stores the built name, chains the first name ramp to
                                 // the second, and animates the name panel down to screenHeight +
                                 // nameOffsetY and the keyboard off to the left by screenWidth.
                                 playerName = buildName();
                                 storeName();
                                 int from = nameRamps[0].value();
                                 nameRamps[0].animate(from, from, 0, 500);
                                 nameRamps[0].next = nameRamps[1];
                                 Ramp.animateAll(nameRamps, from, screenHeight + nameOffsetY, 600, 0);
                                 Ramp.animateAll(keyboardRamps, keyboardRamps[0].value(), -screenWidth, 600, 0);
                                 setSoftKeys(true, true);
                                 nameEntryStage = 1;
                              } else if (isPressedKey(512)) {
                                 cancelNameEntry();
                              }

                              keyboardRamps[0].step(delta);
                              nameRow.setOffset(keyboardRamps[0].value());
                              // cursorBlink goes up by 100 for each elapsed millisecond.
                              cursorBlink += delta * 100;
                              // the first letter is upper case, the rest lower case
                              if (letterIndex == 0) {
                                 letterRange[0] = 'A';
                                 letterRange[1] = 'Z';
                              } else {
                                 letterRange[0] = 'a';
                                 letterRange[1] = 'z';
                              }

                              if (isHeldKey(128)) {
                                 downRepeat += delta;
                              } else {
                                 downRepeat = 0;
                              }

                              if (isHeldKey(256)) {
                                 upRepeat += delta;
                              } else {
                                 upRepeat = 0;
                              }

                              // Bits 64 and 32 move the cursor left and right with wrapping: with
                              // 8 letters, right from position 7 goes to 0.
                              if (isPressedKey(64)) {
                                 if (letterIndex == 0) {
                                    letterIndex = letterCount - 1;
                                 } else {
                                    --letterIndex;
                                 }
                              } else if (isPressedKey(32)) {
                                 letterIndex = (letterIndex + 1) % letterCount;
                              } else if (!isPressedKey(256) && upRepeat <= 150) {
                                 // Down steps the letter back. The first position wraps A to Z,
                                 // and the others run from a to '-', then to a space, then to z,
                                 // so pressing down from 'a' gives '-', ' ', 'z'.
                                 if (isPressedKey(128) || downRepeat > 150) {
                                    // Clearing the counter means a held key steps again only after
                                    // another 150 ms.
                                    downRepeat = 0;
                                    letterBuffer[0] = letters[letterIndex].character;
                                    if (letterIndex == 0) {
                                       if (letterBuffer[0] == letterRange[0]) {
                                          letterBuffer[0] = letterRange[1];
                                       } else {
                                          --letterBuffer[0];
                                       }
                                    } else if (letterBuffer[0] == letterRange[0]) {
                                       letterBuffer[0] = '-';
                                    } else if (letterBuffer[0] == '-') {
                                       letterBuffer[0] = ' ';
                                    } else if (letterBuffer[0] == ' ') {
                                       letterBuffer[0] = letterRange[1];
                                    } else {
                                       --letterBuffer[0];
                                    }
                                    letters[letterIndex].character = letterBuffer[0];
                                    letters[letterIndex].label.setText(letterBuffer);
                                 }
                              } else {
                                 // Up steps the opposite way: z to a space, then to '-', then to
                                 // a, and the first position wraps Z to A.
                                 upRepeat = 0;
                                 letterBuffer[0] = letters[letterIndex].character;
                                 if (letterIndex == 0) {
                                    if (letterBuffer[0] == letterRange[1]) {
                                       letterBuffer[0] = letterRange[0];
                                    } else {
                                       ++letterBuffer[0];
                                    }
                                 } else if (letterBuffer[0] == letterRange[1]) {
                                    letterBuffer[0] = ' ';
                                 } else if (letterBuffer[0] == ' ') {
                                    letterBuffer[0] = '-';
                                 } else if (letterBuffer[0] == '-') {
                                    letterBuffer[0] = letterRange[0];
                                 } else {
                                    ++letterBuffer[0];
                                 }
                                 letters[letterIndex].character = letterBuffer[0];
                                 letters[letterIndex].label.setText(letterBuffer);
                              }

                              updateNameDisplay();
                              nameRamps[0].step(delta);
                              nameRampValue = nameRamps[0].value();
                           }
                           break;
                        // In trial mode the game update is skipped in this state.
                        case 44:
                           if (footerShown) {
                              nextState = 46;
                              break;
                           }
                           if (!trialMode) {
                              updateGame(delta);
                           }
                           break;
                        case 46:
                           if (!footerShown) {
                              nextState = returnState;
                           }
                           break;
                        case 50: {
                           // phone number entry with the number keys
                           int digit = 32;
                           if (isPressedKey(512)) {
                              // Delete moves back a position and blanks it, except at the last
                              // position while it still holds a digit: after ten digits, the first
                              // delete clears position 9 and the next clears position 8.
                              if (digitIndex != 9 && digitIndex > 0 || digitIndex == 9 && phoneDigits[digitIndex] == ' ') {
                                 --digitIndex;
                              }
                              phoneDigits[digitIndex] = ' ';
                           } else {
                              if (isPressedKey(1048576)) {
                                 digit = 48;
                              } else if (isPressedKey(524288)) {
                                 digit = 49;
                              } else if (isPressedKey(262144)) {
                                 digit = 50;
                              } else if (isPressedKey(131072)) {
                                 digit = 51;
                              } else if (isPressedKey(65536)) {
                                 digit = 52;
                              } else if (isPressedKey(32768)) {
                                 digit = 53;
                              } else if (isPressedKey(16384)) {
                                 digit = 54;
                              } else if (isPressedKey(8192)) {
                                 digit = 55;
                              } else if (isPressedKey(4096)) {
                                 digit = 56;
                              } else if (isPressedKey(2048)) {
                                 digit = 57;
                              }

                              if (digit != 32) {
                                 phoneDigits[digitIndex++] = (char) digit;
                                 // After the tenth digit the cursor stays at 9, so further digits
                                 // overwrite the last position.
                                 if (digitIndex > 9) {
                                    digitIndex = 9;
                                 }
                              }
                           }

                           // The prompt and the current digits are redrawn every frame.
                           showText(new StringBuffer().append(phonePrompt).append("\n\n").append(getPhoneText()).toString(), 2);
                           System.out.println(new StringBuffer().append("phone number text = ").append(phonePrompt).toString());
                           break;
                        }
                        default:
                           break;
                        }
                     }

                     // At most one state change is applied per frame, after all input has been
                     // handled.
                     if (nextState != 0) {
                        changeState(nextState);
                     }

                     if (popupVisible) {
                        boolean popupFire = isPressedKey(16);
                        boolean popupUp = isPressedKey(256);
                        boolean popupDown = isPressedKey(128);
                        // Mode 1 moves the popup selection, modes 2 and 5 move the row within 0 to
                        // popupRowCount - 1, and mode 4 shows popup 0 once, then waits for timer 0
                        // or fire before switching to mode 6.
                        switch (popupMode) {
                        case 1:
                           if (popupUp) {
                              setPopupSelection(popupSelection - 1);
                              break;
                           }
                           if (popupDown) {
                              setPopupSelection(popupSelection + 1);
                           }
                           break;
                        case 2:
                        case 5:
                           if (popupUp) {
                              popupRow = Math.max(0, popupRow - 1);
                              break;
                           }
                           if (popupDown) {
                              popupRow = Math.min(popupRow + 1, popupRowCount - 1);
                           }
                           break;
                        case 4:
                           if (!popupShown[0]) {
                              showPopup(0, popupParam);
                              break;
                           }
                           if (!timerElapsed(0, delta) && !popupFire) {
                              break;
                           }
                           popupMode = 6;
                           break;
                        default:
                           break;
                        }
                     }

                     // A queued sound is played once; vibration is used only when sound is off and
                     // a vibration was asked for, and both requests are cleared either way.
                     if (pendingSound != -1) {
                        if (Device.soundEnabled) {
                           Device.playSound(pendingSound);
                        } else if (Device.vibrationEnabled && vibrateRequested) {
                           Device.vibrate(300);
                        }
                        pendingSound = -1;
                        vibrateRequested = false;
                     }
                  }
               }

               // State 39 clears gameThread so this is the last pass, then opens the pending URL
               // or destroys the MIDlet; errors from opening the URL are ignored.
               if (currentState == 39) {
                  gameThread = null;
                  if (pendingUrl != null) {
                     try {
                        Device.openUrl(midlet, pendingUrl);
                     } catch (Exception e) {
                     }
                  } else {
                     ((MIDlet) midlet).notifyDestroyed();
                  }
               }
            }

            // With a back buffer the frame is first drawn into it; serviceRepaints then waits
            // until the canvas paint has run.
            if (!soundOn) {
               frameReady = true;
               if (useBackBuffer && bufferGraphics != null) {
                  renderFrame(bufferGraphics);
               }
               ((Canvas) canvas).repaint();
               ((Canvas) canvas).serviceRepaints();
            }

            long sleepTime = 100L;
            // A nonzero retryCount makes every pass sleep 100 ms.
            if (retryCount == 0) {
               sleepTime = Math.max(0L - elapsed, 0L);
            }

            totalElapsed += elapsed;
            if (sleepTime > 0L) {
               try {
                  Thread.sleep(sleepTime);
               } catch (InterruptedException e) {
               }
            }
         } catch (Exception ex) {
            gameThread = null;
         } catch (Error err) {
            err.printStackTrace();
            logError(new StringBuffer().append("ERROR in Control.run() (trace=\"").append((String) null).append("\"): ")
                  .append(err.toString()).toString(), true);
            gameThread = null;
         }
      }

      // Releasing ownership lets a thread waiting at the top of runLoop take over.
      ownerThread = null;
      System.gc();
   }
}
