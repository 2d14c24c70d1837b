import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/*
 * The one static main class of the game.
 */
public final class Atlas
{

    // ---- Image wrapper and the answer board (roster) ----
    /*
     * Each instance wraps one MIDP Image and packs its width, height and flag bits into a single int;
     * the draw methods hand that image to Graphics with a top-left anchor. The static side lays out a
     * roster of eight menu entries in up to two columns under a loader sprite, with two filled panels
     * behind them, and shows or hides them all together. showRoster calls layoutRoster.
     * updateRoster reveals an entry once its pointer animation ends, and recalcTotal then sums the
     * scores of revealed entries into a number display. initArrays must run before any of these,
     * because they all index boardSlots and the shared sprites it creates.
     */

    // Holds the shared state and the menu-entry layout code: sizing and placing
    // the entry sprites, the panels and toggling their visibility.


    // -----------------------------------------------------------------------
    //  Sprite and panel fields
    // -----------------------------------------------------------------------
    // Fields
	/**
	 * The wrapped image. It is either decoded from bytes by loadImage or built from copied pixels
	 * by the copying constructor, and it stays null for an instance made with the empty
	 * constructor.
	 */
	private Image image;

    /**
     * Bit classId + 24 is set per frame class that refers to this atlas; releaseModule clears the
     * bit when no loaded module part still uses the frame.
     */
    /**
     * Bit code+24 set here makes fillLayer skip this sprite for that frame type.
     */
	// Width in bits 0-11, height in bits 12-23, flags from bit 24 up.
	private int sizeAndFlags;

    /**
     * Per-slot flags read by allAnswersRevealed together with boardAnswers; a slot only blocks completion
     * while its paused flag is false.
     */
    /**
     * Scanned while panelState is 5. If any entry's pointer is playing animation 2, the skip key
     * cannot cut the panel's 2000-unit timer short.
     */

	/**
	 * Eight roster entries created by initArrays, each with its own pointer, two tweens, a sprite
	 * and a paused mark; every static roster method indexes this array, so it is null until
	 * initArrays has run.
	 */
	private static GameState2 boardSlots[];

	/**
	 * Top-left origin of the roster: the loader sits at its y, and the columns and panels are
	 * offset from its x.
	 */
	private static Rect bounds;


    // Static fields
	private static Atlas instance;

	private static Atlas activeScreen2;

	/**
	 * Per-entry score records, matched to boardSlots by index; layoutRoster and recalcTotal read
	 * the score of entry i from here.
	 */
	private static StringEntry[] boardAnswers;

	/**
	 * Header sprite, centred horizontally over the roster; its height decides where the first row
	 * starts.
	 */
	private static Sprite bankSprite;

	/**
	 * Number display that shows the roster total computed by recalcTotal.
	 */
	private static NumberDisplay totalDisplay;

    public static int pointMultiplier = 0;

	/**
	 * Last visibility passed to showRoster; it is true while the roster is shown.
	 */
	private static boolean rosterShown;

	/**
	 * Panel behind the entry columns, sized by computeWidth and computeHeight.
	 */
	private static FilledRect boardPanel;

	/**
	 * Panel framing the loader sprite.
	 */
	private static FilledRect bankPanel;

	/**
	 * Used as an offset and size inside each entry cell: pointsDisplay is centred within this
	 * rectangle, measured from the cell's top-left corner.
	 */
	private static Rect scrollRect;

   /**
    * When positive, any gap between frames longer than this many milliseconds calls
    * setPaused(false); the default 0 turns the check off.
    */
    private static int idleThreshold = 0;

    /**
     * Second bound in allAnswersRevealed: slots at or above this index never block completion,
     * whatever their state.
     */
	/**
	 * Number of roster entries that layoutRoster places and shows; entries at this index and above
	 * stay hidden.
	 */
	private static int boardAnswerCount;

	private static Sprite focusLayer = new Sprite();

	private static Frame overlayLayer;

    /**
     * String table indexed through rowOrder; an entry counts as enabled when its state is
     * non-zero, and its text fills a row.
     */
	private static StringEntry[] answerEntries;

	private static TextBuffer[] boxes;

	private static TextBox[] entries;

    /**
     * Maps each list row to an index into bitmaps, so row order can differ from table order.
     */
	private static int[] rowOrder;

	private static Animation upHint;

	private static Animation downArrow;

	private static TextBuffer hudText;

    /**
     * Number of rows shown at once; when it differs from itemCount the list overflows and the
     * scroll arrows appear.
     */
    /**
     * Number of list rows visible at once in panelState 2. The window shows entries firstVisible
     * through firstVisible + visibleItemCount - 1.
     */
	private static int visibleItemCount;

    /**
     * Highlighted list entry, kept within 0..itemCount-1 by the wrapping navigation. In panelState
     * 4 it indexes rowOrder to pick the slot passed to handleSlotClick.
     */
	private static int selectedItem;

    /**
     * Total entries in the navigable list. Stepping back from the first entry sets firstVisible to
     * itemCount - visibleItemCount, so the window ends on the last entry.
     */
	private static int itemCount;

	private static int lineSpacing;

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

	public static Atlas fillLineImage;

	public static Atlas coinImage;

	private static Atlas helpScreen;

	private static Atlas suitImage;

	private static Atlas suitImageAlt;

	private static Atlas bottomImage;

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


    /**
     * Shared font for the list rows and HUD; it must be set before initLists.
     */
	public static BitmapFont font;

	public static BitmapFont gameView;

	private static boolean backPending;

	private static GameCanvas canvas;

	public static GameMIDletFAMFEUD midlet;

    /**
     * Upper bound of the slot scan in allAnswersRevealed.
     */
	private static int numberedAnswerCount = 0;

	private static int animPhase = 0;

   /**
    * Ten thread slots; loadingStep picks the slot that gets a new midlet thread when debug mode
    * ends, and state 12 waits for slot 0 to become null.
    */
    /**
     * A non-null thread in slot 9 makes state 101 run only advanceDots each frame. It also keeps a
     * press from switching to state 32.
     */
    /**
     * A non-null entry at index 9 makes keyEvent ignore every key.
     */
	public static Thread[] threads = new Thread[10];

	public static int runningThreads;

	private static boolean colorReverse = false;

   /**
    * While true, each pass of the loop only sleeps 50 ms, with no update and no drawing.
    */
	private static boolean soundOn = true;

	private static boolean flagB = true;

	private static boolean vibrateOn = false;

	public static Display display;

	private static int screenHeight;

	private static int screenWidth;

	private static boolean toastVisible;

	private static Image bufferImage = null;

	private static Graphics bufferGraphics = null;

	private static String pendingUrl = null;

   /**
    * Start time of the last frame in milliseconds, compared against the clock to get each frame's
    * elapsed time.
    */
	private static long lastTime;

	private static long startTime;

	private static long endTime;

	public static int retryCount = 0;

   /**
    * The thread allowed to run the loop; setting it to null, or to another thread, ends the
    * current loop after its pass.
    */
	private static Thread gameThread;

	private static Thread renderThread;

	private static boolean dialogOpen;

	private static String pushMessage;

	private static String alertMessage;

	private static String demoMenu;

	private static String demoInfoText;

	private static String playExpiredText;

	private static String timeExpiredPrompt;

	private static String helpText;

	private static int spriteCount;

	private static int layerCount;

	private static int typeLimit;

	private static int ammoCount;

	private static String errorText;

	private static String defaultText;

	private static String statusText;

	private static String pendingAction;

	private static String warningText;

	private static String infoText;

	private static String infoLineOne;

   /**
    * Ten phone number positions filled in state 50; a space marks a position not yet entered.
    */
    /**
     * Exactly ten digits, read by index 0 to 9 in formatPhoneNumber.
     */
	private static char[] phoneDigits = new char[10];

	static boolean demoGameLimited;

    /**
     * When false, dismissing the menu-0 dialog at menuStep 2 also settles the save slot, and save
     * stage 1 shows its first text. When true, the slot logic is skipped and save stage 1 clears
     * choiceIndex and shows a different text.
     */
    private static boolean answerBlink = false;

	public static boolean buzzerLocked;

	private static String infoLineTwo;

	private static String promptText;

	private static String phoneNumberText;

	private static String phoneNumberCache;

	public static boolean fading;

	public static String protocolVersion;

	public static String buildLabel;

	public static String appVersion = "1.0";

	public static byte deviceType;

	public static int illegalCodeRangeIdx;

	private static boolean audioPaused;

	static boolean debugMode2 = false;

	public static boolean holdingKey;

	private static boolean settingsDisabled = false;

    /**
     * Double-buffer option; when true, setCanvasSize keeps an off-screen image sized to the
     * canvas.
     */
	private static boolean doubleBuffered = false;

	public static boolean ignoreNotify = true;


    /**
     * Pixels added to every canvas height, set in createCanvas before the first resize.
     */
	private static int canvasVariance;

	private static String eulaVersion;

	private static boolean soundAllowed = true;

	private static int state = 0;

    /**
     * A colour packed once at class load by rgb from three channel values, and copied into
     * lastHighlightColor on each normal frame.
     */
	private static int highlightColor = rgb(15, 46, 114);

	private static int accentColor = rgb(252, 172, 4);

    /**
     * Sound backend chosen in readConfig; -1 means none was recognized.
     */
	public static int soundBackend = -1;

	public static boolean debugMode = false;

	private static boolean replayEnabled = false;

	private static String captionText;

	private static FilledRect borderFrame;

	private static int headerY;

	private static String[] labelNames = null;

	private static int labelColor;

	private static LayerManager[] choiceCounters;

	private static boolean soundEnabled;

	private static Sprite hostSprite;

	private static Sprite effectList;

	private static Sprite alertBar;

	private static int menuState;

	private static int keySelected;

	private static boolean needsAction;

    /**
     * Slot passed to handleSlotClick when the menu-1 dialog is dismissed with slotChoice 1.
     */
	private static int pageCount;

	private static int pageIndex;

	private static int updateStep;

	private static boolean waitingForInput;

	private static boolean menuActive;

	private static Rect clipRect = new Rect();

	private static boolean[] flags = {false, false};

	public static boolean showExit;

	private static int slotBackgroundColor;

	private static int timewordMs;

	private static GameState[] stateList;

	private static int itemIndex;

    private static StringTable currentItem;

	private static int pressDownStartMs;

	private static int pressedTimeMs;

	private static int replayStartX;

	private static boolean active;

	private static int currentMenuId = -1;

	private static boolean augmented = false;

	private static Sprite leftBar;

	private static Sprite boardSprite;

	private static Animation buzzerSprite;

	private static Atlas first;

	private static Atlas childScreen;

	private static boolean boardAnimating;

    /**
     * Per-slot ramps. Column 0 of row k gives the y position of teamA slot k while slotsSlidingIn
     * slides the slots into place.
     */
	private static Ramp[][] cellGrid;

    /**
     * Base position of the buzzer sprite. Stage 3 moves it from one slot to another; in other
     * stages the sine offset makes it bob.
     */
	private static Point boardCamera;

	private static int matrixSize;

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

	private static int cellIndex;

	private static int rowOffset;

    /**
     * Board scroll that steps toward targetScroll by delta * 300 per frame. The buzzer only starts
     * travelling once the two are equal.
     */
	private static int currentScroll;

	private static NumberDisplay cursorDisplay;

	private static Point cameraOffset;

	private static TextBuffer boardText;

	private static Ramp[] letterRamps;

    /**
     * Scroll the board must reach before the buzzer leaves its slot. While currentScroll differs
     * from it, layoutBoard and updateBoardCursor run every frame.
     */
	private static int targetScroll;

	private static boolean buzzerOpen;

	private static int slotIndex;

	private static boolean answerShown;

	private static Tally answerPanel;

    /**
     * Index of the first row inside the visible window; together with visibleItemCount it defines the
     * window checked by isRowVisible.
     */
    /**
     * Index of the first visible list entry. It moves by one when the selection steps past either
     * edge of the window, and jumps when the selection wraps around.
     */
	private static int firstVisible;

	private static boolean finalStarted;

	private static boolean blinking;

	private static boolean finalPending;

	private static int maxLives;

	private static int listOffset;

	private static int pendingMode;

	private static Rect tmpRectA = new Rect();

	private static Rect tmpRectB = new Rect();

	private static Rect tmpRectC = new Rect();

	private static Rect pointLabel = new Rect();

	private static Rect tmpRectD = new Rect();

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

	private static Rect teamLabel = new Rect();

	private static Rect questionLabel = new Rect();

	private static Sprite answerSprite;

	private static LayerManager answerTitle;

    /**
     * Step of the menu-3 cursor. At 2 the title moves to the next teamB slot when the cursor ramp
     * ends; at 1 a random answer is picked and shown, and the step becomes 0.
     */
	private static int revealStep;

	private static int revealDelay;

	private static int pendingCount;

	private static Ramp[] cursorSprites;

    /**
     * Answer index picked by pickOpponentAnswer(60) on menu 3. A later dismissal where finalPanel has
     * not changed passes it to handleSlotClick.
     */
	private static int randomIndex;

	private static boolean pendingClose;

	private static boolean hasOptions;

	private static int hoverIndex;

	private static Tally finalPanel;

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

	private static boolean finalDone;

	private static int countdown = 14;

	private static Rect countdownRect = new Rect();

	private static LayerManager leftCounter;

	private static LayerManager rightCounter;

	private static Ramp[] leftSlider;

	private static Ramp[] rightSlider;

	private static Ramp[] leftThumb;

	private static Ramp[] rightThumb;

	private static Ramp[] centerSprites;

	private static FilledRect podium;

	private static Sprite barTop;

	private static Sprite barBottom;

	private static Sprite barMiddle;

	private static int lastRoundType;

    /**
     * Set by page 0 of the menu-4 choice. It lowers the countdown limit from 25 to 20, makes step
     * 6 lead to 7 rather than 8, and swaps which counter receives each judgement.
     */
	private static boolean altMode;

    /**
     * True while a step-8 judgement waits for its dialog to be dismissed; that dismissal then
     * calls advanceFinalRow.
     */
	private static boolean waiting;

    /**
     * Row of answerCodes and answerCards being judged. It equals answerCards.length when every row
     * is done, and step 8 treats -1 as no row.
     */
	private static int rowIndex;

	private static int[][] entryBlocks;

	private static GameState[] itemBlocks;

	private static Atlas parentScreen;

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

	private static NumberDisplay progressCounter;

	private static Sprite fader;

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

	private static int ticks;

	private static boolean inProgress;

	private static boolean scrollEnabled;

	private static Rect frameRectA = new Rect();

	private static Rect frameRectB = new Rect();

	private static Rect focusPoint = new Rect();

    private static GameState[] buttons;

	private static Rect cameraOrigin;

	private static Atlas parentCanvas;

	private static TextBuffer rowScore;

	private static NumberDisplay rowTotal;

    /**
     * Running total that grows by each revealed view's value. On the last row of step 8, a total
     * of 200 or more chooses action 1.
     */
	private static int accumulated;

	private static boolean tickPending;

	private static Sprite gameLayer;

	private static Rect headerArea;

    /**
     * Index into buttons of the label being typed out, or -1 when none is. Steps 7 and 8 do no
     * judging while it is not -1.
     */
	private static int activeEffect;

    /**
     * Time spent on the current type-out; every 100 units reveals one more character.
     */
	private static int effectTime;

	private static Sprite headerSprite;

	private static int version = 1;

    /**
     * Last body passed to encodeRequest; each call overwrites it and the static header, so
     * requests must be built one at a time.
     */
	private static byte[] payload = null;

	private static byte[] hashBuffer = new byte[18];

	private static byte protocol = 4;

	private static int transferMode;

    /**
     * Sticky failure flag set by postRequest and by every send and read method on error; only
     * resetConnection clears it, so without that call one failure makes every later send report
     * false.
     */
    /**
     * Set after a stream read fails. While it is set and gameOver is not, each frame bypasses the
     * carrier check and takes action 1. Launch clears it.
     */
	private static boolean closing;

    /**
     * When set, postRequest closes the reply stream as soon as it is opened and leaves dataStream
     * null.
     */
    /**
     * Set on launch. It stops the stream and closing actions, and forces boardResult to 2 whenever
     * the handleBoardResult branch runs.
     */
	private static boolean gameOver;

    /**
     * Error trail that restarts as "~"; each failure appends a code such as "0x02~" and, for
     * exceptions, the exception text.
     */
    /**
     * Error trail: each failed read appends a marker followed by the exception text.
     */
	private static String log;

    /**
     * Reply of the last POST; it stays open between a send method and its read method, which
     * always closes it and sets it to null.
     */
    /**
     * Source of incoming messages, read at most one per frame. It is closed and set to null after
     * a failed read.
     */
	private static DataInputStream dataStream;

	private static int streamIndex;

	private static byte[] lookupTable;

    /**
     * Seeded from the clock, so sequences differ between runs.
     */
	/**
	 * Seeded with the current time, so random sequences differ from one launch to the next.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	private static int[] history = new int[5];

	private static String[] historyNames = new String[5];

	private static int historyPos = 0;

	private static boolean[] historyFlags = new boolean[5];

	private static int[] historyX = new int[5];

	private static int[] historyY = new int[5];

	private static int keyCode;

    /**
     * Integer read from a type-2 stream message. At menuStep 2 on menu 0, zero marks a fresh save;
     * any other value makes advanceSaveSlot run first.
     */
	private static int keyRepeat;

	private static int keyHoldTime;

	private static int lastKeyTime;

	private static int pointerX;

	private static int pointerY;

	private static boolean inputEnabled;

	private static Command okCommand;

	private static Command backCommand;

	private static char[] textCharBuffer;

	private static char[] lineChars;

	private static char[] nameChars;

	private static char[] scoreChars;

	private static char[] timeChars;

	private static char[] labelChars;

	private static char[] titleChars;

	private static int buttonLineCapacity;

	private static int numOfButtons;

	private static char[][] menuLines;

	private static char[][] infoLines;

	private static int kPrizeLineCapacity;

	private static int timewordMs2;

	private static char[] pendingTextChars = "".toCharArray();

	private static int activeLabelSet;

	private static boolean rebuildOptionCmds;

	private static boolean canvasVisible;

	private static int maxSlot;

	private static int allButtonLineNum;

	private static Animation cursorAnim = new Animation();

	private static Ramp[] topSlots;

	private static Ramp[] bottomSlots;

	private static Ramp[] frames;

	private static Ramp[] sideSlots;

	private static Sprite mainScroller;

	private static boolean slidingIn;

	private static int slideOffset;

	private static int slideStep = 0;

	private static Animation leftCursor;

	private static Animation rightCursor;

	private static TextBuffer[] widgets;

	private static SpriteSlot[] cards;

	private static int cardRows;

	private static int cardColumns;

	private static byte frameStep;

	private static byte cardStep;

	private static TextBox banner;

	private static boolean[] dirtyFlags = new boolean[3];


	private static final byte[] smallCodes = { (byte) 0x1a, 
		(byte) 0x1b, 
		(byte) 0x1c, 
	};


	private static final byte[] digitCodes = { (byte) 0x13, 
		(byte) 0x17, 
		(byte) 0x18, 
		(byte) 0x19, 
	};


	private static final byte[] upperCodesA = { (byte) 0x41, 
		(byte) 0x42, 
		(byte) 0x43, 
		(byte) 0x44, 
		(byte) 0x45, 
		(byte) 0x46, 
		(byte) 0x47, 
		(byte) 0x48, 
	};


	private static final byte[] upperCodesB = { (byte) 0x49, 
		(byte) 0x4a, 
		(byte) 0x4b, 
		(byte) 0x4c, 
		(byte) 0x4d, 
		(byte) 0x4e, 
		(byte) 0x4f, 
		(byte) 0x50, 
	};


	private static final byte[] upperCodesC = { (byte) 0x51, 
		(byte) 0x52, 
		(byte) 0x53, 
		(byte) 0x54, 
		(byte) 0x55, 
		(byte) 0x56, 
		(byte) 0x57, 
		(byte) 0x58, 
	};


	private static final byte[] upperCodesD = { (byte) 0x59, 
		(byte) 0x5a, 
		(byte) 0x5b, 
		(byte) 0x5c, 
	};


	private static final byte[] symbolCodes = { (byte) 0x1d, 
		(byte) 0x1e, 
		(byte) 0x1f, 
	};


	private static final byte[] spaceCodes = { (byte) 0x13, 
		(byte) 0x14, 
		(byte) 0x15, 
		(byte) 0x16, 
	};


	private static final byte[] letterCodesA = { (byte) 0x20, 
		(byte) 0x21, 
		(byte) 0x22, 
		(byte) 0x23, 
		(byte) 0x24, 
		(byte) 0x25, 
		(byte) 0x26, 
		(byte) 0x27, 
		(byte) 0x28, 
		(byte) 0x29, 
	};


	private static final byte[] letterCodesB =  { (byte) 0x2a, 
		(byte) 0x2b, 
		(byte) 0x2c, 
		(byte) 0x2d, 
		(byte) 0x2e, 
		(byte) 0x3d, 
		(byte) 0x3e, 
		(byte) 0x3f, 
		(byte) 0x40, 
	};


	private static final byte[] letterCodesC = { (byte) 0x2f, 
		(byte) 0x30, 
		(byte) 0x31, 
		(byte) 0x32, 
		(byte) 0x33, 
	};


	private static final byte[] letterCodesD = { (byte) 0x34, 
	};


	private static final int[] offsetTable = {-4, -3, -2, -1 , 1, 0, 2, };


	private static Rect originRect = new Rect();

	private static Rect targetRect = new Rect();

	private static TextBox scrollBox;

	private static Ramp[] frontSprites;

	private static Ramp[] backSprites;

	private static byte codeByte;

	private static Rect canvasBuffer = new Rect();

	private static Timeline menuRenderer;

	private static boolean callJustDone;

	private static FilledRect menuFrame;

	private static TextBox scoreResult;

	private static Sprite headerBar;

	private static boolean textBoxEnabled;

	private static int subScoreCellHeight;

	private static int splashDelayTimeMs;

	private static char[] queuedText;

	private static int lineWidth;

	private static int keyFastDowner;

	private static Ramp[] ballBlocks;

	private static TextBuffer[] boxRows;

    /**
     * Per-frame flag, cleared at the start of each boardOpen frame and set only by the launch key in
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

	private static Rect dirtyRect = new Rect();

    /**
     * While true, a frame skips the normal update unless boardOpen or roundPhase 5 forces it. The
     * skipping path clears it unless it leaves for state 32.
     */
	private static boolean sfxPending;

	private static int velocity;

	private static int comboCount;

    /**
     * Counter that drops by one per 500 units of time while footerShown and animating are both
     * false.
     */
	private static int contentHeight;

    /**
     * Pauses the contentHeight countdown. It is cleared on every frame that finds no thread in
     * slot 9.
     */
	private static boolean footerShown;

	private static int dotIndex;

	private static int dotTicks;

	private static String loadingText;

	private static int textY;

	private static char[] dotChars = { (char) 0x002e, };

	private static int textWidth;

	private static int dotWidth;

	private static Rect lastTitle = new Rect();

	private static boolean titleShown;

	private static int currentY;

	private static boolean stringsEnabled;

	/** The JAD's Glu-Test-Localisation flag; text boxes then add each suffix number to their lines. */
	static boolean showCounts() {
		return stringsEnabled;
	}

	private static boolean loadingFlag;

	private static int loadCursor;

	private static boolean loading;

	private static int currentIndex;

	private static int readOffset;

	private static int[] indexIds;

	private static int[] indexOffsets;

	private static DataInputStream indexStream;

	private static byte[] lastBlock;

	private static byte[] readBuffer = new byte[128];

    /**
     * Maps an Integer id to either its raw byte[] or, after getString, its decoded String.
     */
	private static Hashtable cache = new Hashtable();

	private static String[] resourceNames;

	private static String[] resourceTypes;

	private static int[] resourceKeys;

    /**
     * loadResource reads entry index as the id of the base resource and entry index + 2 as the id
     * of the overlay bytes.
     */
	private static int[] indexTable;

	private static int multiIndex;

	private static byte[] headerBytes;

	private static short[] shortTable;

	private static byte[][] blockTable;

	private static short[] spriteIds;

    /**
     * Indexed by frameIds[index], so every index that maps to the same frame id shares one Atlas.
     */
	private static Atlas[] spriteCache;

	private static byte[] spriteFlags;

	private static short[] frameIds;

	static byte[] tileBytes;

	private static byte[] frameBytes;

	static int[] tileIds;

	private static short[] extraWidths;

	private static short[] extraHeights;

	private static byte[] glyphBytes;

	private static short[] groupSizes;

	static short[][] groupMain;

	static short[][] groupAlt;

	private static String[] entryNames;

	private static boolean[] entryReady;

	private static short[] entryCounts;

	static byte[][] entryPartCounts;

	static short[][][] moduleTiles;

	static int[][][] moduleOffsets;

	static short[] layerCounts;

	private static String[][] labelTable;

	static byte[][] entryBytes;

	private static short[][] layerFrames;

	static short[][][] frameParts;

	static int[][][] framePositions;

	private static byte[] extraBytes;

	private static String[][] groupNames;

	private static boolean[][] entryLoaded;

	private static int[][][] entryLinks;

	static byte[][] groupFlags;

	private static boolean effectsOn;

	private static boolean jumpRequested;

	private static boolean musicOn;

    public static int lastChoice = -1;

	private static short saveBlockIndex;

	private static short saveBlockOffset;

	private static String dialogText = "";

	private static String pageText = "";

	private static byte bitCursor;

  private static boolean backLocked = false;

	private static boolean hasSaveData;

	private static int savedScore;

	private static int roundScore;

	private static int bonusScore;

	private static boolean firstRun;

	private static byte[][][] cellBytes = new byte[10][3][2];

	private static byte[] saveBytes = new byte[1000];

	public static int slotCount = 10;

	/**
	 * Evaluated once at class load with slotCount still 10, giving 140 / 10 = 14; later changes to
	 * slotCount leave it unchanged. answeredBits then gets 14 / 8 = 1 full byte plus one more for
	 * the remaining 6 bits, so it is 2 bytes long.
	 */
	private static final int cellCount = 140 / slotCount;

	// One bit per cell.
	private static byte[] answeredBits = new byte[cellCount / 8 + ((cellCount % 8) == 0 ? 0 : 1)];

    /**
     * Two-byte scratch reused by every findSlot call.
     */
	private static byte[] pairBuffer = new byte[2];

   /**
    * Starts at 2; states below 100 are handled inside runLoop, 100 and above go to updateState,
    * and 39 ends the loop.
    */
    /**
     * Top-level state read by updateState; only 100 and 101 are handled there, and every other
     * value returns 0.
     */
	private static int currentState = 2;

	private static boolean stateChanged;

    /**
     * Screen request. Any value other than 6 is passed once to openScreen and then replaced by 6,
     * so 6 means nothing is pending. A value of 1 seen at the end of a frame ends state 101.
     */
	private static int pendingState;

	private static int stateStep = 1;

	private static String messageTitle;

	private static boolean dialogAnswered = false;

	private static String messageBody;

	private static String messageFooter;

	private static Vector queue;

	private static int[] stateStack = new int[10];

	private static int stackTop = 0;

	private static int savedStep = 0;

	private static String[] mainMenuItems;

	private static String[] scoreMenuItems;

	private static String[] infoMenuItems;

	private static int messageWidth;

	private static int messageHeight;

	private static int messageX;

	private static int messageY;

	private static int dialogX;

	private static int dialogY;

	private static int dialogIndex;

	private static Atlas titleScreen;

	private static Atlas focusedScreen;

	private static Atlas[] screenList;

	private static int screenCount;

	private static int screenIndex;

	private static int pendingScreen = -1;

	private static boolean transitionDone = false;

	private static int transitionStep = 0;

    /**
     * Shown and hidden along with the focus state in showList.
     */
	private static FilledRect focusPanel;

	private static Rect viewRect;

    private static Rect clipArea = new Rect();

	private static String[] menuArgs;

	private static int selectedRow;

	private static boolean listInitialized;

	private static int firstVisibleRow;

	private static int visibleRowCount;

	private static int listY;

	private static boolean shadowPending = false;

	private static Rect listRect = new Rect();

    /**
     * Receives the force flag given to selectDialog.
     */
	private static boolean chain;

	private static int cursorIdx;

	private static int cursorCol;

	private static ItemBuffer teamA;

	private static ItemBuffer teamB;

	private static Dialog questionPager;

    /**
     * The one dialog that every show method reconfigures, so whatever a new message shows replaces
     * what the last one showed.
     */
	private static Dialog messageDialog;

	private static Ramp[] ballSprites;

	private static boolean roundStarted;

	private static GameState roundState;

    /**
     * Time into the panelState 5 display. Its follow-up runs only once, on the frame the value
     * crosses 2000.
     */
	private static int animFrame;

	private static Atlas[] canvasList;

    /**
     * Current menu screen number, which picks the branch in every per-menu switch. A value of 8
     * turns off the per-menu animation, and 5 forces the normal update even on a press.
     */
	private static int roundPhase;

	private static int menuWidth;

    /**
     * Per-frame signal that the second reveal pass has ended; it stops the animation and calls
     * advanceMenu.
     */
	private static boolean nextRound;

	private static int columnIndex;

	private static boolean roundOver;

    /**
     * Unless it equals 8, the menu update is replaced by a call to flushPending.
     */
	private static int nextPhase;

	private static Timeline introTimeline;

	private static Timeline revealTimeline;

	private static Timeline strikeTimeline;

	private static Timeline scoreTimeline;

	private static Timeline finalTimeline;

	private static Timeline buzzTimeline;

	private static Timeline outroTimeline;

	private static Timeline board;

	private static final int colorBlue = rgb(5, 111, 169);

	private static final int colorRed = rgb(172, 31, 35);

	private static final int colorGreen = rgb(35, 182, 61);

	private static final int[][] colorTable = {
		{0, 6, colorBlue},
		{0, 6, colorBlue},
		{1, 6, colorRed},
		{2, 3, colorGreen}
	};

	private static Rect scratchRect = new Rect();

	private static Sprite scratchSprite = new Sprite();

    /**
     * Becomes true once popupSprite is done, so the next updateDialog call in step 2 returns to
     * idle.
     */
	private static boolean popupVisible;

	private static boolean menuLocked;

	private static String footerText;

	private static boolean shakeActive;

	private static boolean shakeDone;

	private static int shakeStep;

	private static int shakeCount;

	private static int titleTimer;

	private static char[][] charRows;

	private static Ramp[] sideSprites = new Ramp[3];

	private static Rect lastRect = new Rect();

	private static Rect previousRect = new Rect();

	private static Animation startMarker;

	private static Animation endMarker;

	private static int cursorRow;

	private static int cursorIndex;

	private static FilledRect tilePanel;

	private static int rowCount;

	private static Tile[] columnCells;

	private static int columnX;

	private static int charWidthWide;

	private static int charWidthThin;

	private static int rowHeight;

	private static int nameCellCount;

	private static int highlightX;

	private static int highlightY;

	private static int highlightWidth;

	private static int totalHeight;

	private static char[] wordChars;

	private static char[] hintChars;

	private static char[] guessChars;

	private static Sprite titleSprite;

	private static int frameDelay;

	private static int hudOffset;

	private static int screenShake;

	private static int tileOffset;

	public static boolean stageDone;

	private static int cursorShift;

	private static int cursorWidth;

	private static Rect stageRect;

	private static Sprite[] stageSprites;

    /**
     * Next column to reveal; it equals columnTotal once every column is shown.
     */
	private static int column;

    /**
     * Delay between reveals, reloaded with 10 after each column appears.
     */
	private static int frameLimit;

	private static int columnTotal;

	private static boolean stageAnimating;

	private static boolean slotReady;

	private static boolean queryPending;

	private static Sprite stageCursor;

	private static Rect stageBounds;

	private static Atlas stageScreen;

	private static int selectedId;

	private static int queryType;

	private static int boxWidth;

	private static int boxHeight;

	private static int resultIndex;

   /**
    * scrollLine is the first text line shown and visibleLines how many fit, so scrollLine never
    * goes past the line count minus visibleLines.
    */
	private static int visibleLines;

	private static boolean textReady;

	private static int[] resultCoords;

	private static int maxScroll;

	private static char[][] wrappedLines;

	private static int scrollPos;

	private static int savedState;

	private static int savedTextStep;

	private static boolean idleReady;


	/**
	 * Creates the stage and title helpers once at class load, so the fields assigned here are not
	 * null when first read.
	 */
	static
	{
		new Rect();
		titleSprite = new Sprite();
		stageRect = new Rect();
		stageCursor = new Sprite();
		stageBounds = new Rect();
		resultCoords = new int[2];
		idleReady = true;
	}


	/**
	 * The low 12 bits hold the width, so the value is in the range 0 to 4095.
	 */
	public final int getWidth()
	{
		return sizeAndFlags & 0xfff;
	}


	/**
	 * Masks bits 12 to 23 and shifts them down. Because the mask already clears the flag bits, the
	 * result is in the range 0 to 4095.
	 */
	public final int getHeight()
	{
		return (sizeAndFlags & 0xfff000) >>> 12;
	}


	/**
	 * Overwrites the whole packed word, flag bits included, so any flags must be set after this
	 * call. Example: width 176 and height 208 give 176 | 208 << 12 = 176 + 851968 = 852144. A
	 * width above 4095 would spill into the height bits, and a height above 4095 into the flag
	 * bits.
	 */
	private void setDimensions(int width, int height)
	{
		sizeAndFlags = width | height << 12;
	}


	/**
	 * The shift binds after the addition, so this sets bit index + 24; index 0 sets bit 24, and
	 * index 7 reaches bit 31, the sign bit. Bits are only ever set here, never cleared.
	 */
	private void setFlag(int index)
	{
		sizeAndFlags |= 1 << index + 24;
	}


	/**
	 * ~0xffffff keeps only bits 24 to 31, so this is true exactly when setFlag has set at least
	 * one flag since the last setDimensions.
	 */
	private boolean isInUse()
	{
		if ((sizeAndFlags & ~0xffffff) != 0)
		{
			return true;
		}

		return false;
	}


	/**
	 * Leaves the image null and all packed fields zero, so getWidth and getHeight return 0 until
	 * something sets them.
	 */
	protected Atlas()
	{
	}


	/**
	 * Decodes the encoded image bytes and marks flag 0.
	 */
	protected Atlas(byte[] data) 
	{
		loadImage(data, 0);
	}


	/**
	 * Builds a standalone ARGB copy of the top-left width-by-height area of srcImg. setDimensions
	 * must come first, because getWidth() then returns width and serves as the scan length, which
	 * packs the rows tightly in the array. The requested area must lie inside srcImg's image, or
	 * getRGB throws. The final argument true keeps the alpha channel.
	 */
	private Atlas(Atlas srcImg, int flag, int width, int height)
	{
		setDimensions(width, height);
		setFlag(0);

		int pixels[] = new int[width * height];

		srcImg.image.getRGB(pixels, 0, getWidth(), 0, 0, width, height);

		image = Image.createRGBImage(pixels, width, height, true);
	}


	/**
	 * Decodes only when no image is present yet, so a second call leaves the image and size as
	 * they are and only adds the flag. The size is stored before the flag because setDimensions
	 * clears the flag bits. If the data cannot be decoded, createImage throws and nothing is
	 * stored.
	 */
	private void loadImage(byte[] data, int flag)
	{
		if (image == null)
		{
			image = Image.createImage(data, 0, data.length);
			setDimensions(image.getWidth(), image.getHeight());
		}

		setFlag(flag);
	}


	/**
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so x and y give the image's top-left
	 * corner.
	 */
	public final void drawAt(Graphics g, int x, int y)
	{
		drawWith(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}


	/**
	 * Same top-left anchor as drawAt, with a Sprite transform such as a mirror or a rotation;
	 * passing 0 draws the image unchanged.
	 */
	public final void drawTransformed(Graphics g, int x, int y, int transform)
	{
		drawWith(g, x, y, Graphics.TOP | Graphics.LEFT, transform);
	}


	/**
	 * A transform of 0 takes the plain drawImage path. Any other value goes through drawRegion
	 * over the full stored width and height so the transform can be applied.
	 */
	private void drawWith(Graphics graphics, int x, int y, int anchor, int transform)
	{
		if (transform != 0)
		{
			graphics.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
			return;
		}

		graphics.drawImage(image, x, y, anchor);
	}


	/**
	 * Draws a w-by-h strip that starts at column 0 and row y of the image, untransformed, with its
	 * top-left corner at dstX, dstY. The strip must lie inside the image for drawRegion to accept
	 * it.
	 */
	public final void drawTile(Graphics g, int y, int w, int h, int dstX, int dstY)
	{
		g.drawRegion(image, 0, y, w, h, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Packs three 8-bit channels into a 0xRRGGBB colour.
	 */
	static int rgb(int r, int g, int b)
	{
		return r << 16 | g << 8 | b;
	}


	/**
	 * Marks the entry as revealed. From then on layoutRoster shows its sprite and pointsDisplay,
	 * and recalcTotal counts its score.
	 */
	private static void markRevealed(int index)
	{
		boardSlots[index].flipped = true;
	}


	/**
	 * Must run before any other static roster method. It creates the eight entries and the shared
	 * sprites and panels. boardAnswers gets eight slots, but its elements stay null until they are
	 * assigned, and the score reads in layoutRoster and recalcTotal need them to be set.
	 */
	private static void initArrays()
	{
		boardSlots = new GameState2[8];
		bounds = new Rect();
		boardAnswers = new StringEntry[8];
		bankSprite = new Sprite();
		totalDisplay = new NumberDisplay();
		boardPanel = new FilledRect();
		bankPanel = new FilledRect();
		scrollRect = new Rect();

		for (int i = 0; i < boardSlots.length; i++)
			boardSlots[i] = new GameState2();
	}


	/**
	 * Places the loader at the top and the entries in two columns below it, sets each entry's
	 * visibility from its paused mark and score, then sizes the two panels. Every entry is first
	 * hidden, so only entries below boardAnswerCount end up visible.
	 */
	private static void layoutRoster()
	{
		// All cells take their size from entry 0's pointer, so every pointer is expected to have
		// the same dimensions.
		int pointerWidth = boardSlots[0].cardSprite.getWidth();
		int pointerHeight = boardSlots[0].cardSprite.getHeight();
		int screenW = computeWidth();
		// Centres the loader within the roster width. Example: a pointer 40 wide gives
		// computeWidth 87, and a loader 60 wide then sits at bounds.x + (87 - 60) / 2 = bounds.x +
		// 13.
		bankSprite.setOffset(bounds.x + (screenW - bankSprite.getWidth()) / 2, bounds.y);

		bankSprite.visible = true;
		totalDisplay.visible = true;

		centerTotal();

		// Entries fill the first column before spilling into the second.
		int rowsPerColumn = pointMultiplier == 1 ? 4 : 3; 
		// Rows start 3 pixels below the loader's bottom edge.
		int listY = bounds.y + bankSprite.getHeight()
				+ 3;
		for (int i = 0; i < boardSlots.length; i++)
		{
			boardSlots[i].cardSprite.visible = false;
			boardSlots[i].pointsDisplay.visible = false;
			boardSlots[i].slotNumber.visible = false;
			boardSlots[i].answerLabel.visible = false;

			if (i < boardAnswerCount)
			{
				int x = 0;
				int y = 0;

				// An index below rowsPerColumn goes in the left column; the rest restart at row 0 in
				// the right column, one pointer width plus 1 pixel further right. Example: with 3
				// rows per column and pointerHeight 20, entry 5 lands in the right column at y =
				// listY + (5 - 3) * 21 = listY + 42.
				if (i < rowsPerColumn)
				{
					x = bounds.x + 3;
					y = listY + i * (pointerHeight + 1);
				}
				else
				{
					x = bounds.x + 3 + pointerWidth + 1;
					y = listY + (i - rowsPerColumn) * (pointerHeight + 1);
				}

				boardSlots[i].cardSprite.setOffset(x, y);

				// Centres pointsDisplay inside scrollRect, which is measured from this cell's
				// top-left corner.
				boardSlots[i].pointsDisplay.setPosition(x + scrollRect.x + (scrollRect.width - boardSlots[i].pointsDisplay.getTotalWidth()) / 2, y + scrollRect.y + (scrollRect.height - boardSlots[i].pointsDisplay.digitHeight) / 2);

				// Centres slotNumber within the pointer cell, using the tween's total width and
				// its cell height.
				boardSlots[i].slotNumber.setPosition(x + (pointerWidth - boardSlots[i].slotNumber.getTotalWidth()) / 2, 
						y + (pointerHeight - boardSlots[i].slotNumber.digitHeight) / 2);

				// The sprite sits 4 pixels in from the cell's left edge and is centred vertically.
				boardSlots[i].answerLabel.setPosition(x + 4, y + (pointerHeight - boardSlots[i].answerLabel.getHeight()) / 2);

				boardSlots[i].cardSprite.visible = true;

				// A revealed entry shows its sprite and pointsDisplay and falls through to hide
				// slotNumber. An unrevealed entry below idleThreshold with a nonzero score shows
				// slotNumber, and continue skips the hide. Every other entry has slotNumber
				// hidden.
				if (boardSlots[i].flipped)
				{
					boardSlots[i].answerLabel.visible = true;
					boardSlots[i].pointsDisplay.visible = true;
				}
				else if (i < numberedAnswerCount && boardAnswers[i].score != 0)
				{
					boardSlots[i].slotNumber.visible = true;
					continue;
				}

				boardSlots[i].slotNumber.visible = false;
			}
		}

		// The panel starts 3 pixels above the first row, so it also covers the gap under the
		// loader.
		boardPanel.setBounds(bounds.x, listY - 3, computeWidth(), computeHeight());
		boardPanel.visible = true;

		// Adds a 3-pixel margin on the left, right and top of the loader but none below, so this
		// panel meets the entry panel without overlapping it.
		bankPanel.setBounds(bankSprite.offsetX - 3, bankSprite.offsetY - 3, bankSprite.getWidth() + 6, bankSprite.getHeight() + 3);
		bankPanel.visible = true;

		// With 3 rows per column, the left column's fourth slot is free. The last entry is hidden,
		// and the one before it is moved into that slot with animation 5 when pointMultiplier is 2
		// and 6 otherwise. Its pointer is shown whatever boardAnswerCount is, and its other parts stay
		// hidden.
		if(pointMultiplier != 1)
		{
			GameState2 lastSlot = boardSlots[boardSlots.length - 1];
			GameState2 movedSlot = boardSlots[boardSlots.length - 2];

			lastSlot.cardSprite.visible = false;
			lastSlot.answerLabel.visible = false;
			lastSlot.pointsDisplay.visible = false;
			lastSlot.slotNumber.visible = false;

			movedSlot.cardSprite.visible = true;
			movedSlot.cardSprite.setAnimation(pointMultiplier == 2 ? 5 : 6, false);
			movedSlot.cardSprite.setOffset(bounds.x + 3, listY + 3 * (pointerHeight + 1));
			movedSlot.answerLabel.visible = false;
			movedSlot.pointsDisplay.visible = false;
			movedSlot.slotNumber.visible = false;
		}
	}


	/**
	 * Two pointer columns with margins: (w + 3) << 1 is evaluated first because + binds tighter
	 * than <<, and then 1 is added, so the result is 2w + 7. Example: w = 40 gives 87.
	 */
	private static int computeWidth()
	{
		return (boardSlots[0].cardSprite.getWidth() + 3 << 1) + 1;
	}


	/**
	 * Always four rows high, whichever row count per column is in use. Example: a pointer 20 high
	 * gives (21 << 2) - 1 + 6 = 89, which covers 4 rows with 1-pixel gaps plus 3 pixels above and
	 * below.
	 */
	private static int computeHeight()
	{
		return ((boardSlots[0].cardSprite.getHeight() + 1) << 2) - 1 + 6;
	}


	/**
	 * Acts only when the visibility actually changes: showing rebuilds the whole layout, and
	 * hiding turns off every entry part, the loader, the number display and both panels. The field
	 * is updated either way, so repeated calls with the same value do nothing.
	 */
	private static void showRoster(boolean visible)
	{
		if (visible != rosterShown)
		{
			if (visible)
			{
				layoutRoster();
			}
			else
			{
				for (int i = 0; i < boardSlots.length; i++)
				{
					boardSlots[i].cardSprite.visible = false;
					boardSlots[i].pointsDisplay.visible = false;
					boardSlots[i].answerLabel.visible = false;
					boardSlots[i].slotNumber.visible = false;
				}

				bankSprite.visible = false;
				totalDisplay.visible = false;
				boardPanel.visible = false;
				bankPanel.visible = false;
			}
		}

		rosterShown = visible;
	}


	/**
	 * Paints back to front: both panels first, then each entry's pointer, pointsDisplay, sprite
	 * and slotNumber in index order, and finally the loader and the total on top.
	 */
	private static void paintLayers(Graphics g)
	{
		boardPanel.paint(g);
		bankPanel.paint(g);

		for (int i = 0; i < boardSlots.length; i++)
		{
			boardSlots[i].cardSprite.draw(g);
			boardSlots[i].pointsDisplay.draw(g);
			boardSlots[i].answerLabel.paint(g);
			boardSlots[i].slotNumber.draw(g);
		}

		bankSprite.draw(g);
		totalDisplay.draw(g);
	}


	/**
	 * Advances every pointer by delta. A pointer still on animation 2 is switched to animation 1
	 * once it reports ready, or at once while the key bit 1 << 24 is pressed. Its parts are then
	 * shown and the entry is marked revealed. Since the animation is no longer 2, each entry
	 * triggers this only once, and the total is recomputed after each reveal.
	 */
	private static void updateRoster(int delta)
	{
		for (int i = 0; i < boardSlots.length; i++)
		{
			boardSlots[i].cardSprite.advance(delta);
			if (boardSlots[i].cardSprite.animation == 2
					&& (boardSlots[i].cardSprite.isReady() || isPressedKey(16777216)))
			{
				boardSlots[i].cardSprite.setAnimation(1, false);
				boardSlots[i].pointsDisplay.visible = true;
				boardSlots[i].answerLabel.visible = true;
				// the revealed answer's text and points replace its slot number
				boardSlots[i].slotNumber.visible = false;
				boardSlots[i].flipped = true;

				recalcTotal();
			}
		}
	}


	/**
	 * Adds up the scores of all revealed entries and multiplies the sum by pointMultiplier. Example:
	 * revealed scores 10 and 25 with pointMultiplier 2 display (10 + 25) * 2 = 70. No entry revealed
	 * gives 0. The sum is taken over all eight entries, not only the first boardAnswerCount.
	 */
	private static void recalcTotal()
	{
		int total = 0;

		for (int i = 0; i < boardSlots.length; i++)
		{
			if (isRevealed(i))
			{
				StringEntry stat = boardAnswers[i];
				Object mods = null;

				total += stat.score;
			}
		}

		totalDisplay.setValue(total * pointMultiplier);

		centerTotal();
	}


	/**
	 * Reads the revealed mark that markRevealed and updateRoster set.
	 */
	private static boolean isRevealed(int index)
	{
		return boardSlots[index].flipped;
	}

    // ---- List panel, canvas and application properties ----
    /**
     * Holds the static state and helpers for a scrolling, focusable list panel, plus canvas creation
     * and reading of application properties; the single instance field is the image this object wraps.
     */

    /**
     * Only its height is read here, to centre the sliding list panel vertically as (screenHeight -
     * input.height) / 2.
     */
    private static Frame listFrame;


    /**
     * renderBoard stamps lastTouchTime only while this is positive.
     */
    /**
     * Idle timeout compared with the milliseconds since lastTouchTime. A value of zero or less
     * turns the timeout check off entirely.
     */
    /**
     * Despite its name, readConfig fills this from the network timeout property.
     */
    private static int idleTimeout = 0;


    private static String demoUrl;

    private static int demoPlayLimit;

    private static int demoTimeLimit;

    private static String baseUrl;

    private static String phoneNumberPrompt;

    private static String errorText2;

    public static boolean demoMode;

    public static String carrierDeviceId;

    public static String mrcServer;

    public static String versionName = "1.0";

    public static byte carrierId;

    public static int frameCounter3;

    /**
     * Chooses which key mask counts as an extra press when the shortcut keys are enabled: 65536
     * when true, 16384 otherwise.
     */
    public static boolean softkeysSwapped;

    private static String serverUrl;


    /**
     * Scans slots 0 to numberedAnswerCount-1 and returns false at the first one below boardAnswerCount whose
     * entry state is non-zero and whose menu entry is not paused; with numberedAnswerCount at zero or
     * below, the loop never runs and the result is true.
     */
    private static boolean allAnswersRevealed() {
        for (int index = 0; index < numberedAnswerCount; index++) {
            if (index < boardAnswerCount && boardAnswers[index].score != 0 && !boardSlots[index].flipped)
                return false;
        }

        return true;
    }


    /**
     * Centers totalDisplay inside loader on both axes; integer division drops the odd pixel, e.g. loader
     * width 100 and total width 41 give an x offset of loader.offsetX + 29.
     */
    private static void centerTotal() {
        totalDisplay.setX(bankSprite.offsetX + (bankSprite.getWidth() - totalDisplay.getTotalWidth()) / 2);
        totalDisplay.setY(bankSprite.offsetY + (bankSprite.getHeight() - totalDisplay.digitHeight) / 2);
    }


    /**
     * Requires font to be set first, since every TextBuffer is built from it; boxes and entries
     * both get 40 slots because the layout loops index them with the same row number.
     */
    private static void initLists() {
        listFrame = new Frame();
        boxes = new TextBuffer[40];
        entries = new TextBox[40];
        rowOrder = new int[40];
        upHint = new Animation();
        downArrow = new Animation();
        hudText = new TextBuffer(font);

        for (int index = 0; index < boxes.length; index++) {
            boxes[index] = new TextBuffer(font);
        }

        for (int index = 0; index < entries.length; index++) {
            entries[index] = new TextBox();
            // the expanded box stands for the selected row, so it shows the selection
            entries[index].setHighlightColor(highlightColor);
        }
    }


    /**
     * The width of the frame image serves as the border thickness on every side of the panel.
     */
    private static int getBarWidth() {
        return listFrame.image.getWidth();
    }


    /**
     * Row height plus a quarter of it as spacing, e.g. height 12 gives a stride of 15; every row
     * uses boxes[0] as its measure, so initLists must have run.
     */
    private static int getRowStride() {
        return boxes[0].getHeight() + boxes[0].getHeight() / 4;
    }


    /**
     * The spacing part of the stride alone, 3 for a 12-pixel row; rowsFitting subtracts it
     * once because the last row has no gap after it.
     */
    private static int getRowGap() {
        return boxes[0].getHeight() / 4;
    }


    /**
     * An empty HUD text reserves no height, so rows start directly under the top border.
     */
    private static int getTopBarHeight() {
        if (hudText.getLength() > 0) {
            return hudText.getHeight();
        } else {
            return 0;
        }
    }


    /**
     * Lays out again only when the position really changes, avoiding repeated work on every call
     * with the same coordinates.
     */
    private static void setPanelPosition(int x, int y) {
        if (listFrame.x != x || listFrame.y != y) {
            listFrame.setPosition(x, y);
            layoutItems();
        }
    }


    private static void resetScroll() {
        firstVisible = 0;
        selectedItem = 0;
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

        // selectedItem still holds the previous selection here because it is updated last; on a
        // real change the new row's bounds, shrunk by 4 and grown by 2, go to repaintArea, while
        // an unchanged selection leaves both rectangles cleared.
        if (selectedItem != index) {
            entries[index].getBounds(topBuffer);
            topBuffer.inflate(-4);
            entries[index].getBounds(bottomBuffer);
            bottomBuffer.inflate(2);
            repaintArea(topBuffer);
            repaintArea(bottomBuffer);
        }

        selectedItem = index;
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

            if ((card = rowOrder[i]) < limit &&
                    answerEntries[card].score != 0) {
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
    private static int randomEnabledItem(int kind) {
        int enabledCount = countEnabledItems(kind);
        int unused = 0;
        int remaining = randomInt(enabledCount * 1000) / 1000;
        int limit = (kind == 1) ? 8 : 6;

        for (int i = 0; i < itemCount; i++) {
            int card;

            if ((card = rowOrder[i]) < limit &&
                    answerEntries[card].score != 0) {
                if (remaining == 0) {
                    return rowOrder[i];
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
    private static void showList(boolean focus) {
        if (focused != focus) {
            focused = focus;
            upHint.visible = focus && itemCount != visibleItemCount;
            downArrow.visible = focus && itemCount != visibleItemCount;
            hudText.visible = focus;

            for (int i = 0; i < boxes.length; i++) {
                boxes[i].visible = isRowVisible(i);
                entries[i].visible = false;
            }

            focusPanel.visible = focus;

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
    private static void setItemTexts() {
        Frame frame = listFrame;
        Object unused = null;
        int width = frame.width - (getBarWidth() << 1);

        for (int i = 0; i < itemCount; i++) {
            char[] text = answerEntries[rowOrder[i]].text;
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
        if (answerEntries != null && focused) {
            int rowHeight = 0;

            if (boxes.length > 0) {
                // A quarter of the font height is used as padding between the up hint and the
                // first row.
                rowHeight = boxes[0].font.height / 4;
            }

            hudText.setPosition(listFrame.x + listFrame.width - (hudText.getWidth() + getBarWidth()),
                    listFrame.y + getBarWidth() - 1);

            int topOffset;

            // With overflow, rows are pushed down by one hint frame plus padding; the hint bob
            // amount is the scaled lookup divided by 1024 through the shift, e.g. 512 times a
            // quarter of a 16-pixel frame is 2048, which gives 2 pixels.
            if (hasOverflow()) {
                topOffset = upHint.frameSize + rowHeight;
                int sine = sineTableLookup(0);
                int unused = 0;
                int bobAmount = Math.abs(sine * (upHint.frameSize / 4));
                int left = listFrame.x + (listFrame.width - upHint.getWidth()) / 2;

                if (hasOverflow()) {
                    upHint.visible = focused;

                    int top = listFrame.y + getBarWidth() +
                            getTopBarHeight();

                    // The up hint stays still on the first row and bobs otherwise; the down arrow
                    // below does the same for the last row.
                    if (selectedItem == 0) {
                        upHint.setOffset(left, top);
                    } else {
                        upHint.setOffset(left, top - (bobAmount >> 10));
                    }
                }

                if (hasOverflow()) {
                    downArrow.visible = focused;

                    // The down arrow sits one and a half hint frames above the panel's bottom
                    // edge.
                    int bottom = listFrame.y + listFrame.height - upHint.frameSize * 3 / 2;

                    if (selectedItem == itemCount - 1) {
                        downArrow.setOffset(left, bottom);
                    } else {
                        downArrow.setOffset(left, bottom + (bobAmount >> 10));
                    }
                }
            } else {
                topOffset = 0;
                upHint.visible = false;
                downArrow.visible = false;
            }

            int startX = listFrame.x + getBarWidth();
            // The start y is one pixel higher so the first row overlaps the top edge by one pixel.
            int startY = (listFrame.y + getBarWidth() +
                    topOffset + getTopBarHeight() - 1);

            // All 40 slots are visited so rows outside the window are hidden as well as placed.
            for (int i = 0; i < boxes.length; i++) {
                if (!isRowVisible(i)) {
                    boxes[i].visible = false;
                    entries[i].visible = false;
                } else {
                    boxes[i].setText(answerEntries[rowOrder[i]].text);
                    boxes[i].truncateToWidth(listFrame.width - (getBarWidth() << 1), true);
                    boxes[i].visible = true;
                    boxes[i].setPosition(startX, startY);

                    int rowY = startY;
                    entries[i].getBounds(bufferA);
                    // When the hint is shown, room for the down arrow is kept clear at the bottom.
                    int hintSpace = upHint.visible ? upHint.frameSize * 3 / 2 : 0;

                    // Shift the expanded text up when it would run past the bottom of the panel
                    if (rowY + bufferA.bottom() > listFrame.y + listFrame.height - (getBarWidth() + hintSpace)) {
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
            // passed to repaintArea.
            entries[selectedItem].visible = true;
            entries[selectedItem].getBounds(bufferB);
            bufferB.inflate(2);
            repaintArea(bufferB);
        }
    }


    /**
     * Usable height is the panel height minus both borders and the HUD bar. If all rows fit (total
     * strides minus the last gap), every item is shown; otherwise two arrow allowances are
     * reserved, e.g. 180 usable, 16-pixel frames: 180 - 48 = 132, and 132 / 15 = 8 rows.
     */
    private static int rowsFitting(int height) {
        int available = height - (getBarWidth() << 1) - getTopBarHeight();
        int count;

        if (itemCount * getRowStride() - getRowGap() > available) {
            Animation anim = upHint;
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
     * visibleItemCount that also exist.
     */
    private static boolean isRowVisible(int index) {
        return focused &&
                index < itemCount &&
                index >= firstVisible &&
                index < firstVisible + visibleItemCount;
    }


    private static boolean hasOverflow() {
        return itemCount != visibleItemCount;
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
        setCanvasSize(canvas.getWidth(), canvas.getHeight());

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
        softkeysSwapped = softkeyReverse;
        int unused = 0;
        mirrored = softkeyReverse;
        if (softkeyReverse) {
            priorityLeft = 2;
            priorityRight = 1;
        } else {
            priorityLeft = 1;
            priorityRight = 2;
        }

        changeLabel = "OK".toCharArray();
        leftCommand = new Command("+", Command.SCREEN, priorityLeft);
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

        ignoreNotify = parseBoolean(midlet.getPropertyOrDefault("Glu-Ignore-Notify", null));
        infoText = midlet.getPropertyOrDefault("Glu-Wap-Menu", null);

        // Read again unconditionally, so this value replaces any set in the demo block.
        pendingAction = midlet.getPropertyOrDefault("Glu-Wap-Type", null);
        errorText2 = midlet.getPropertyOrDefault("Glu-Upsell-URL", null);

        vibrationDisabled = parseBoolean(midlet.getPropertyOrDefault("Glu-No-Vibration", null));

        settingsDisabled = parseBoolean(midlet.getPropertyOrDefault("Glu-No-Settings", null));

        doubleBuffered = parseBoolean(midlet.getPropertyOrDefault("Glu-Use-Double-Buffer", null));
        cheatsEnabled = parseBoolean(midlet.getPropertyOrDefault("Glu-Cheats-Enable", null));
        stringsEnabled = parseBoolean(midlet.getPropertyOrDefault("Glu-Test-Localisation", null));
        idleThreshold = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Idle-Threshold", "0"));
        idleTimeout = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Network-Timeout", "0"));

        String soundManager;

        // Three recognized names map to 0, 1 and 2 in order; anything else, including the default
        // "none", gives -1.
        if ((soundManager = midlet.getPropertyOrDefault("Glu-Sound-Manager", "none")).equals("midp20")) {
            soundBackend = 0;
        } else if (soundManager.equals("sprint")) {
            soundBackend = 1;
        } else if (soundManager.equals("samsung")) {
            soundBackend = 2;
        } else {
            soundBackend = -1;
        }
        AppConfig.soundPlayerType = soundBackend;

        mediaDisabled = parseBoolean(midlet.getPropertyOrDefault("Glu-Sound-Create-Player-Every-Time", null));

        // When enabled, the game id property must be present, since its null default makes
        // Integer.parseInt throw NumberFormatException.
        if (demoMode = parseBoolean(midlet.getPropertyOrDefault("Glu-Mrc-Enabled", null))) {
            carrierDeviceId = midlet.getPropertyOrDefault("CarrierDeviceId", null);
            carrierId = Byte.parseByte(midlet.getPropertyOrDefault("CarrierId", "0"));
            mrcServer = midlet.getPropertyOrDefault("MRC-Server", null);
            frameCounter3 = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Mrc-Game-Id", null));
        }

        selectDataGroup(midlet.getPropertyOrDefault("Glu-Locale", null));
    }


    /**
     * Writes the settings into a 512-byte, zero-padded record.
     */
    private static void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeBoolean(DeviceFeedback.vibrationEnabled);
            if (!debugMode2) {
                writeState(out);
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
        if (doubleBuffered && (bufferImage == null || fullHeight > screenHeight || width > screenWidth)) {
            // Release the old back buffer before allocating the larger one
            bufferImage = null;
            bufferGraphics = (bufferImage = Image.createImage(width, fullHeight)).getGraphics();
        }
        screenWidth = width;
        screenHeight = fullHeight;
    }


    /**
     * For a canvas whose sizeChanged passes no size: the game canvas is measured again, as state 3
     * does.
     */
    /**
     * Asks for the area of a list row whose look changed to be painted again.
     */
    private static void repaintArea(Rect area) {
        if (area.width > 0 && area.height > 0) {
            canvas.repaint(area.x, area.y, area.width, area.height);
        }
    }


    static void handleSizeChanged() {
        setCanvasSize(canvas.getWidth(), canvas.getHeight());
    }


    /**
     * x of the pointer while it is down, -1 when it is up; text boxes take a press like the
     * confirm key.
     */
    public static int pointerTarget = -1;


    static void handlePointerPressed(int x) {
        pointerTarget = x;
    }


    static void handlePointerReleased() {
        pointerTarget = -1;
    }

    private static boolean vibrationDisabled = false;

    public static boolean mediaDisabled = false;


    public static Atlas headerCanvas;

    /**
     * Together with dirty, enables the extra press key and the key-driven shortcut actions at the
     * end of the state-101 frame.
     */

    private static boolean cheatsEnabled;


    private static Atlas instance2;

    private static StringTable[] itemList;


    private static boolean pickArmed;

    private static int leftKey;

    private static int rightKey;

    private static int backKeyCode;

    /**
     * When set, the left and right softkeys and their labels trade sides.
     */

    private static boolean mirrored;

    private static Command leftCommand;

    private static Command rightCommand;

    private static char[] changeLabel;

    /**
     * Command priorities for the "+" and "-" commands; readConfig always sets them to 1 and 2 in
     * some order.
     */
    private static int priorityLeft;

    private static int priorityRight;

    private static String pendingMessage;

    // ---- Main loop and its state machine ----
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

    /**
     * Apart from the image field every member is static, so there is a single set of game state
     * however many Atlas objects exist; the many static Atlas fields are built in state 5 from
     * loadResource results.
     */

   private static Layer[] layers;

   private static Panel panel;

   private static Atlas activeAtlas;

   private static Atlas previousAtlas;

   private static Sprite[] actors;

    private static int level;

   private static FrameSet frameSet;

   private static int actorCount;

   private static Clip[] clips;

   private static TextRow[] textRows;

   private static int[] palette;

   private static Effect effect;

   private static Clip activeClip;

  private static boolean initialized = false;

   public static BitmapFont bitmapFont;

   public static int loadingStep;

   /**
    * Set to true before every render pass.
    */
   private static boolean frameReady = true;

   private static boolean repaintPending = false;

   private static boolean useBackBuffer;

   private static Image backBuffer = null;

   /**
    * Last accepted frame time, reused in place of any gap longer than one second.
    */
   private static long lastDelta;

   private static long totalElapsed;

   /**
    * The thread currently inside runLoop, cleared on exit so that a waiting gameThread can take
    * over.
    */
   private static Thread ownerThread;

   private static boolean trialExpired;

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

   private static boolean optIn;

   private static boolean phoneAccepted;

   public static boolean trialMode;

   private static String deliveryMode;

   public static boolean registered;

   public static String deviceInfo;

   private static boolean keyToggleEnabled;

   private static boolean altKeysActive = false;

   public static boolean altKeysSwapped;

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

    private static boolean optionFlag = true;

   private static boolean[] popupShown = new boolean[5];

    /**
     * Bit mask that isPressedKey tests. It is separate from pendingKeys, which only collects new
     * presses.
     */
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

   private static char[] backLabel;

   private static char[] cancelLabel;

   private static char[] exitLabel;

   private static char[] okLabel;

   private static char[][] labelSets;

   private static char[][] labelGlyphs;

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

   private static boolean textScrollActive;

   static int[][][] shapeTables;

   private static String[][] textTable;

   private static String playerName = "";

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

   private static int topIndex;

   private static boolean menuClosing = false;

   private static Timeline nameTimeline;

   private static Timeline winTimeline;

   private static Timeline loseTimeline;

   private static Timeline tieTimeline;

   private static Timeline scoreBoard;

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

   private static Tile[] letters;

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

   static {
      letterRange = new char[2];
      letterBuffer = new char[1];
   }

   private static int popupTimeout;

   private static int popupMode;

   private static int popupSelection;

   private static int popupRowCount;

   private static int popupRow;


   /**
    * readConfig keeps the trial and purchase keys under other names; the loop reads them under
    * these. Run in state 3, after the licence check, which may have ended the trial.
    */
   private static void joinTrialConfig() {
      trialMode = debugMode2;
      // In a trial name entry (42) shows the trial's text: the loop leaves the letters alone and paint
      // draws the text box instead of the name row.
      nameEntryLocked = debugMode2;
      menuHidden = debugMode2;
      trialCredits = demoPlayLimit;
      trialLimit = demoTimeLimit;
      deliveryMode = pendingAction;
      yesLabel = infoLineOne;
      noLabel = infoLineTwo;
      phonePrompt = phoneNumberPrompt;
   }


   /**
    * The confirmation (state 33) fields are one set under two names: the loop sets and reads
    * confirmText, confirmNextState, backState and trialReturnState, changeState
    * pendingText, pendingNextState, stateStep and savedStep. Each side writes only its own names, the
    * loop between state changes and changeState inside it, so copying them across as a state change
    * begins (toChange) and again as it ends keeps each pair one value.
    */
   private static void shareConfirmFields(boolean toChange) {
      if (toChange) {
         pendingText = confirmText;
         pendingNextState = confirmNextState;
         stateStep = backState;
         savedStep = trialReturnState;
      } else {
         confirmText = pendingText;
         confirmNextState = pendingNextState;
         backState = stateStep;
         trialReturnState = savedStep;
      }
   }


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
         // paint's name for this flag: setPaused whites the screen out until the loop runs again
         whiteOut = repaintPending;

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

            if (interrupted) {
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
                        if (findBusyWorker() != -1) {
                           advanceDots(delta);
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
                        // paint draws the text box from textBoxScroll
                        textBoxScroll = scrollLine;
                     }

                     // Up on the first item wraps to the last and sets topIndex so the last item
                     // sits on the bottom row: with 8 items and 5 rows, focusIndex becomes 7 and
                     // topIndex 3.
                     if (menuShown) {
                        stepPanelRamps(delta);
                        boolean up = isPressedKey(256);
                        boolean down = isPressedKey(128);
                        if (up) {
                           if (menuSelection == 0) {
                              menuFirst = (menuSelection = menuItems.length - 1) - menuRowsVisible + 1;
                           } else if (--menuSelection < menuFirst) {
                              menuFirst = menuSelection;
                           }
                        } else if (down) {
                           selectNextMenuItem();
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
                           // altKeysSwapped swaps which of the two bits acts as select and which as
                           // back.
                           selectPressed |= altKeysSwapped ? isPressedKey(16384) : isPressedKey(65536);
                           backPressed |= altKeysSwapped ? isPressedKey(65536) : isPressedKey(16384);
                           if (isPressedKey(524288)) {
                              altToggle = !altToggle;
                           }
                        }

                        // Bit 512 flips altKeysActive; the assignment inside the condition means
                        // the sound plays only when the mapping is switched on.
                        if (isPressedKey(512) && (altKeysActive = !altKeysActive)) {
                           DeviceFeedback.playSoundOnce(184549787);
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
                           // changeState keeps the depth of the state stack as stackTop.
                           overlayDepth = stackTop;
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
                           String selected = menuItems != null ? menuItems[menuSelection] : "";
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
                                 } else if (selected.equals(infoText)) {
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
                              buzzerLocked = optIn;

                              // Push delivery builds the URL with no number and exits; any other
                              // mode first asks for a phone number in state 50.
                              if (deliveryMode.equals("push")) {
                                 pendingUrl = buildUrl("");
                                 nextState = 39;
                              } else {
                                 nextState = 50;
                                 // The number starts as ten blanks (' ' is the blank the delete key leaves).
                                 for (digitIndex = 0; digitIndex < 10; digitIndex++) {
                                    phoneDigits[digitIndex] = ' ';
                                 }
                                 digitIndex = 0;
                              }
                              break;
                           case 50:
                              // trim removes blank positions at the ends, so the length is 10 only
                              // when none of the end positions is still blank.
                              if (new String(phoneDigits).trim().length() == 10) {
                                 phoneAccepted = callUrl(buildUrl(new String(phoneDigits)));
                                 fading = phoneAccepted;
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
                              ammoCount = creditsLeft;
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
                              soundChoice = menuSelection != 0;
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
                           joinTrialConfig();
                           setCanvasSize(canvas.getWidth(), canvas.getHeight());
                           boolean loaded = false;
                           if (recordStoreExists(0)) {
                              try {
                                 byte[] data = readRecord(0, 1);
                                 DataInputStream stream;
                                 DeviceFeedback.vibrationEnabled = (stream = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();
                                 readState(stream);
                                 loaded = true;
                              } catch (IOException e) {
                                 deleteRecordStore(0);
                                 throw new RuntimeException("Control:  Could not load settings");
                              }
                           }

                           if (!loaded) {
                              DeviceFeedback.vibrationEnabled = false;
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
                              ammoCount = creditsLeft;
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
                           initLabels(getString(622986351));
                           titleScreen = new Atlas(loadResource(33555654));
                           evict(33555654);
                           DeviceFeedback.loadSound(184549784);
                           DeviceFeedback.loadSound(184549786);
                           DeviceFeedback.loadSound(184549787);
                           DeviceFeedback.loadSound(184549791);
                           DeviceFeedback.loadSound(184549792);
                           DeviceFeedback.loadSound(184549790);
                           DeviceFeedback.loadSound(184549785);
                           DeviceFeedback.loadSound(184549793);
                           DeviceFeedback.loadSound(184549789);
                           DeviceFeedback.loadSound(184549788);
                           okLabel = getString(570361044).toCharArray();
                           backLabel = getString(570360987).toCharArray();
                           exitLabel = getString(570360960).toCharArray();
                           changeLabel = getString(570361057).toCharArray();
                           cancelLabel = getString(570360986).toCharArray();
                           // labelSets and labelGlyphs run in parallel, five entries each, in the
                           // same order.
                           labelSets = new char[][]{okLabel, changeLabel, backLabel, cancelLabel, exitLabel};
                           labelGlyphs = new char[][]{"{".toCharArray(), "}".toCharArray(), "[".toCharArray(), "]".toCharArray(), "[".toCharArray()};
                           (font = new BitmapFont()).load(33555623, 50332866);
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
                           // paint, Dialog and openMenu know the scroll arrows and the marker by these names
                           arrowUp = upArrowAtlas = headerCanvas;
                           arrowDown = downArrowAtlas = helpScreen;
                           iconMarker = aboutScreen;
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
                           initSlots();
                           nextState = 6;
                           break;
                        case 7:
                        case 8:
                           // Turning sound on also turns vibration off.
                           DeviceFeedback.soundEnabled = soundChoice;
                           if (soundChoice) {
                              DeviceFeedback.vibrationEnabled = false;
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
                              loadingVisible = false;
                              break;
                           }
                           advanceDots(delta);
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
                                 playerName = getCellText();
                                 storeName();
                                 int from = nameRamps[0].value();
                                 nameRamps[0].configure(from, from, 0, 500);
                                 nameRamps[0].next = nameRamps[1];
                                 Ramp.appendRamps(nameRamps, from, screenHeight + nameOffsetY, 600, 0);
                                 Ramp.appendRamps(keyboardRamps, keyboardRamps[0].value(), -screenWidth, 600, 0);
                                 layoutSlotsClosed(true, true);
                                 nameEntryStage = 1;
                              } else if (isPressedKey(512)) {
                                 cancelNameEntry();
                              }

                              keyboardRamps[0].step(delta);
                              namePromptBox.setX(keyboardRamps[0].value());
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
                                    letterBuffer[0] = columnCells[letterIndex].symbol;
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
                                    columnCells[letterIndex].symbol = letterBuffer[0];
                                    columnCells[letterIndex].letterText.setText(letterBuffer);
                                 }
                              } else {
                                 // Up steps the opposite way: z to a space, then to '-', then to
                                 // a, and the first position wraps Z to A.
                                 upRepeat = 0;
                                 letterBuffer[0] = columnCells[letterIndex].symbol;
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
                                 columnCells[letterIndex].symbol = letterBuffer[0];
                                 columnCells[letterIndex].letterText.setText(letterBuffer);
                              }

                              // layoutCells reads the cursor, its bob and the row's y
                              // as columnX, rowCount and highlightY.
                              columnX = letterIndex;
                              rowCount = cursorBlink;
                              layoutCells();
                              nameRamps[0].step(delta);
                              nameRampValue = nameRamps[0].value();
                              highlightY = nameRampValue;
                           }
                           break;
                        // In trial mode the game update is skipped in this state.
                        case 44:
                           if (footerShown) {
                              nextState = 46;
                              break;
                           }
                           if (!trialMode) {
                              updateCards(delta);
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
                           showFixedMessage(new StringBuffer().append(phonePrompt).append("\n\n").append(formatPhoneNumber()).toString(), 2);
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
                              showPopup(0, popupTimeout);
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
                        if (DeviceFeedback.soundEnabled) {
                           DeviceFeedback.playSoundOnce(pendingSound);
                        } else if (DeviceFeedback.vibrationEnabled && vibrateRequested) {
                           DeviceFeedback.vibrate(300);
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
                        DeviceFeedback.openUrl(midlet, pendingUrl);
                     } catch (Exception e) {
                     }
                  } else {
                     midlet.notifyDestroyed();
                  }
               }
            }

            // With a back buffer the frame is first drawn into it; serviceRepaints then waits
            // until the canvas paint has run.
            if (!interrupted) {
               frameReady = true;
               if (useBackBuffer && bufferGraphics != null) {
                  paint(bufferGraphics);
               }
               canvas.repaint();
               canvas.serviceRepaints();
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
            ex.printStackTrace();
            gameThread = null;
         } catch (Error err) {
            err.printStackTrace();
            debug(new StringBuffer().append("ERROR in Control.run() (trace=\"").append((String) null).append("\"): ")
                  .append(err.toString()).toString(), true);
            gameThread = null;
         }
      }

      // Releasing ownership lets a thread waiting at the top of runLoop take over.
      ownerThread = null;
      System.gc();
   }


   /**
    * Marks which of the two slots is in use; state 3 starts every run on the first one.
    */
   private static void selectSlot(int slot) {
      for (int i = 0; i < slotFlags.length; i++) {
         slotFlags[i] = i == slot;
      }
   }


   /**
    * A new game starts from the first round with nothing carried over from the last one; state 5
    * does the same once before any game.
    */
   private static void resetRound() {
      roundCount = 0;
      accumulated = 0;
      nextRound = false;
      finalStarted = false;
      // the next idle frame of state 101 opens screen 0, the new game's intro (openScreen)
      setPendingState(0);
   }


   /**
    * Quitting a game from its menu drops the progress that was not saved: the saved game is read
    * back, or the defaults are used when there is none, as when the menus were built in state 21.
    */
   private static void reloadMenu() {
      if (recordStoreExists(1)) {
         loadSaveGame();
      } else {
         resetSave();
      }
   }


   /**
    * The confirmed name becomes the saved player name, which name entry shows again next time.
    */
   private static void storeName() {
      ownFamilyName = playerName;
      saveGame();
   }


   /**
    * changeState(42) lays the name row out under one set of names; the loop runs it under
    * another: the cursor, the letter count, the row's off-screen offset and y, and the bob. Stage 0
    * takes keys again, as each entry starts afresh. The name row takes the main menu's place.
    */
   private static void beginNameEntry() {
      closeMenus();
      letterIndex = columnX;
      letterCount = nameCellCount;
      lobbyRowCount = nameCellCount;
      nameOffsetY = totalHeight;
      nameRampValue = highlightY;
      cursorBlink = rowCount;
      upRepeat = 0;
      downRepeat = 0;
      nameEntryStage = 0;
   }


   /**
    * Leaves name entry without keeping the name: the same exit slides as confirming, but stage 2
    * returns to the main menu (22) once they end.
    */
   private static void cancelNameEntry() {
      int from = nameRamps[0].value();
      nameRamps[0].configure(from, from, 0, 500);
      nameRamps[0].next = nameRamps[1];
      Ramp.appendRamps(nameRamps, from, screenHeight + nameOffsetY, 600, 0);
      Ramp.appendRamps(keyboardRamps, keyboardRamps[0].value(), -screenWidth, 600, 0);
      layoutSlotsClosed(true, true);
      nameEntryStage = 2;
   }


   /**
    * Moves the popup's highlighted row, wrapping at both ends: up from row 0 of 4 gives row 3.
    */
   private static void setPopupSelection(int row) {
      if (popupRowCount > 0) {
         popupSelection = (row % popupRowCount + popupRowCount) % popupRowCount;
      }
   }


   /**
    * Opens popup index for duration milliseconds: it is marked shown so that mode 4 opens it only
    * once, and timer 0 runs out when its time is up.
    */
   private static void showPopup(int index, int duration) {
      popupShown[index] = true;
      popupSelection = 0;
      popupRow = 0;
      setTimer(0, duration);
   }

    // ---- Painting, loop thread, workers, debug log and fixed-point maths ----

    private static Sprite[] sprites;

    private static Rect rect;

    private static Atlas atlas;

    private static Resource[] resources;

    /**
     * False until setUpGame has run once. The first frame with no thread in slot 9 runs it and
     * does nothing else.
     */
    private static boolean loaded;

    private static Panel emptyPanel = new Panel();

    private static Backdrop hudBackdrop;

    private static Element[] hudElements;

    private static Pane[] hudPanes;

    private static Animation hudLeftIcon;

    private static Animation hudRightIcon;

    private static Element hudElement;

    private static boolean hudVisible;

    private static Rect tempRect = new Rect();

    public static Atlas arrowUp;

    public static Atlas arrowDown;

    private static Atlas headerImage;

    private static Atlas footerImage;

    static Atlas iconMarker;

    public static Thread[] workers = threads;

    public static int workerIndex;


    private static boolean waitingForWorker = false;

    private static boolean loopStopped = true;

    private static boolean whiteOut = false;

    private static boolean useBuffer;

    private static long loopStartTime;

    private static long timerPeriod;

    private static Thread loopThread;


    private static boolean loopRunning;

    public static boolean menuHidden;

    public static boolean hintLeftAligned;

    private static boolean fullRedraw = true;

    private static int backgroundColor = 0;

    private static int busyColor = rgb(15, 46, 114);

    private static int infoFillColor = rgb(252, 172, 4);

    public static boolean debugEnabled = false;

    private static Popup messagePopup;

    private static String[] debugLines = null;

    private static int debugLineIndex;

    private static Marker[] setupMarkers;

    private static Panel setupBackPanel;

    private static Panel setupTopPanel;

    private static Panel setupFrontPanel;

    private static boolean setupReady;

    /**
     * A value of 6 suspends all of state 101 except the end-of-frame pendingState check. A value
     * of 1 skips the animation and menu update but still allows the shortcut keys.
     */
    private static int screenMode;

    private static Panel boardBackPanel;

    private static Panel boardFrontPanel;

    private static Animation boardIcon;

    private static Banner boardBanner;

    private static Element boardElement;

    private static boolean boardLoaded;

    private static State boardState;

    private static boolean boardReady;

    private static Panel roundPanel;

    private static Marker roundMarker;

    private static boolean roundReady;

    private static Marker resultsLeftMarker;

    private static Marker resultsRightMarker;

    private static Popup resultsPopup;

    private static Panel resultsBackPanel;

    private static Panel resultsFrontPanel;

    private static Panel resultsBottomPanel;

    private static Banner resultsBanner;

    private static Panel resultsTopPanel;

    private static boolean resultsReady;

    private static Entry[] resultsEntries;

    private static Element resultsElement;

    private static Banner resultsListBanner;

    private static Panel resultsListBackPanel;

    private static Panel resultsListFrontPanel;

    private static int frameCount;

    private static int hintIndex;

    private static char[][] hints;

    private static boolean titleReady;

    private static int menuOffsetX;

    private static int tick;

    private static Animation menuCursor = new Animation();

    private static Animation scoresLeftIcon;

    private static Animation scoresRightIcon;

    private static Element[] scoresElements;

    private static Slot[] scoreSlots;

    private static Pane scoresPane;

    private static Pane lobbyPane;

    private static Overlay transitionOverlay;

    private static boolean cursorActive;

    private static Popup dialogPopup;

    private static Pane dialogPane;

    private static Panel dialogPanel;

    private static boolean dialogVisible;

    private static Element[] dialogButtons;

    private static boolean redrawAll;

    /**
     * Chooses how the boardOpen screen closes once ballBlocks[0] finishes. A value of 6 means it has
     * already closed, since no branch handles 6.
     */
    private static int gamePhase;

    private static int hintOffset;

    private static boolean hideHint;

    private static boolean textBoxShown;

    private static boolean interrupted;

    private static int imageX;

    private static int imageY;

    private static int fadeProgress;

    private static int logoX;

    private static int logoY;

    private static Atlas logoImage;

    private static Atlas splashImage;

    private static int infoImageMode;

    private static Popup hudPopup;

    private static int menuSelection;

    private static boolean menuShown;

    /**
     * Index of the first menu item in the visible window.
     */
    private static int menuFirst;

    private static int menuVisibleCount;

    private static int menuY;

    private static Group boardGroup;

    private static Layer underLayer;

    private static Layer overLayer;

    private static int inputMode;

    private static boolean showOverlay;

    private static int transitionType;

    private static Overlay titleOverlayFront;

    private static Overlay titleOverlayBack;

    private static Panel transitionPanel = new Panel();

    private static boolean popupOpen;

    private static boolean textBoxReady;

    private static String textBoxText;

    private static boolean textBoxCentered;

    private static boolean textBoxArrows;

    private static int textBoxVisibleLines;

    private static int textBoxScroll;

    private static int textBoxOffsetX;

    private static char[][] textBoxLines;

    private static Rect textBoxArea = new Rect();

    private static Rect arrowArea = new Rect();

    private static Animation lobbyLeftIcon;

    private static Animation lobbyRightIcon;

    private static FilledRect lobbyPopup;

    private static Row[] lobbyRows;

    private static int lobbyRowCount;

    private static Atlas infoImage;

    private static int infoType;

    private static int infoX;

    private static int infoY;

    private static int infoWidth;

    private static int infoHeight;

    private static boolean infoScreenActive;

    private static int infoVisibleLines;

    private static int infoScrollRange;

    private static int infoScroll;

    private static boolean infoReady;


    public static void paint(Graphics graphics) {
        try {
            if (useBuffer && graphics != bufferGraphics) {
                graphics.drawImage(bufferImage, 0, 0, 0);
            } else {
                if (!frameReady) {
                    return;
                }
                if (fullRedraw) {
                    resetClip(graphics);
                    fillScreen(graphics, backgroundColor);
                    fullRedraw = false;
                }
                synchronized (midlet) {
                    if (currentState >= 100) {
                        switch (currentState) {
                            case 101:
                                paintGame(graphics);
                                if (gamePhase != 2) {
                                    if (screenMode != 6 && screenMode != 0) {
                                        if (screenMode != 1) {
                                            if (workers[9] != null) {
                                                if (showOverlay) {
                                                    paintLoadingText(graphics);
                                                }
                                            } else {
                                                if (screenIndex != 8 && screenIndex != 9) {
                                                    switch (screenIndex) {
                                                        case 0:
                                                            if (titleReady) {
                                                                titleOverlayBack.paint(graphics);
                                                                titleOverlayFront.paint(graphics);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (setupReady && (inputMode != 2 || !cursorActive || !popupOpen)) {
                                                                setupBackPanel.paint(graphics);
                                                                paintHeader(graphics);
                                                                setupMarkers[0].paint(graphics);
                                                                setupMarkers[1].paint(graphics);
                                                                setupFrontPanel.paint(graphics);
                                                                setupTopPanel.paint(graphics);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (boardReady && (inputMode != 2 || !cursorActive || !popupOpen
                                                                    || boardState.pending)) {
                                                                if (boardState.pending) {
                                                                    refreshBoard(false);
                                                                }
                                                                boardBackPanel.paint(graphics);
                                                                boardElement.paint(graphics);
                                                                paintHeader(graphics);
                                                                for (int item = 0; item < boardGroup.items.length; item++) {
                                                                    boardGroup.items[item].paint(graphics);
                                                                }
                                                                boardIcon.paint(graphics);
                                                                boardFrontPanel.paint(graphics);
                                                                boardBanner.paint(graphics);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (roundReady) {
                                                                roundPanel.paint(graphics);
                                                                paintHeader(graphics);
                                                                roundMarker.paint(graphics);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (resultsReady) {
                                                                if (inputMode == 2 && cursorActive && popupOpen) {
                                                                    resultsTopPanel.paint(graphics);
                                                                    resultsBanner.paint(graphics);
                                                                    resultsBottomPanel.paint(graphics);
                                                                    break;
                                                                }
                                                                resultsPopup.paint(graphics);
                                                                resultsBackPanel.paint(graphics);
                                                                resultsListBackPanel.paint(graphics);
                                                                for (int entry = 0; entry < resultsEntries.length; entry++) {
                                                                    resultsEntries[entry].back.paint(graphics);
                                                                    resultsEntries[entry].front.paint(graphics);
                                                                }
                                                                resultsListFrontPanel.paint(graphics);
                                                                resultsElement.paint(graphics);
                                                                resultsListBanner.paint(graphics);
                                                                resultsLeftMarker.paint(graphics);
                                                                resultsRightMarker.paint(graphics);
                                                                resultsFrontPanel.paint(graphics);
                                                                resultsTopPanel.paint(graphics);
                                                                resultsBanner.paint(graphics);
                                                                resultsBottomPanel.paint(graphics);
                                                            }
                                                            break;
                                                        case 5:
                                                            messagePopup.paint(graphics);
                                                            break;
                                                        case 6:
                                                            ((Popup) null).paint(graphics);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    underLayer.paint(graphics);
                                                    if (hudVisible) {
                                                        hudBackdrop.paint(graphics);
                                                        hudLeftIcon.paint(graphics);
                                                        hudRightIcon.paint(graphics);
                                                        for (int element = 0; element < hudElements.length; element++) {
                                                            hudElements[element].paint(graphics);
                                                        }
                                                        if (hudPopup.visible) {
                                                            hudPopup.paint(graphics);
                                                        }
                                                        for (int pane = 0; pane < hudPanes.length; pane++) {
                                                            hudPanes[pane].paint(graphics);
                                                        }
                                                        hudElement.paint(graphics);
                                                    }
                                                    overLayer.paint(graphics);
                                                }
                                                if (transitionType == 1) {
                                                    transitionOverlay.paint(graphics);
                                                } else if (transitionType == 2) {
                                                    transitionPanel.paint(graphics);
                                                }
                                                if (showOverlay) {
                                                    paintLoadingText(graphics);
                                                }
                                            }
                                        }
                                        if (dialogVisible) {
                                            dialogPopup.paint(graphics);
                                            dialogPane.paint(graphics);
                                            dialogPanel.paint(graphics);
                                            dialogButtons[0].paint(graphics);
                                            dialogButtons[1].paint(graphics);
                                        }
                                    }
                                    if (waitingForWorker) {
                                        fillScreen(graphics, busyColor);
                                    }
                                    if (screenIndex > 0 && screenIndex < 5 && !hideHint) {
                                        int hint;
                                        if ((hint = hintIndex) != -1) {
                                            font.drawChars(graphics, hints[hint], hintLeftAligned ? 0 : screenWidth - 2,
                                                    screenHeight - hintOffset, hintLeftAligned ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
                                        }
                                    }
                                    paintSoftkeys(graphics);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (currentState) {
                            case 2:
                            case 3:
                            case 5:
                                resetClip(graphics);
                                fillScreen(graphics, 0);
                                graphics.setColor(16777215);
                                graphics.drawString("LOADING", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 9:
                            case 10:
                            case 11:
                                fullRedraw = true;
                                if (introFrame != null) {
                                    introFrame.drawAt(graphics, offsetX, offsetY);
                                }
                                break;
                            case 12:
                                paintSoftkeys(graphics);
                                fullRedraw = true;
                                logoImage.drawAt(graphics, logoX, logoY);
                                paintLoadingText(graphics);
                                break;
                            case 13:
                                {
                                    fullRedraw = true;
                                    graphics.setColor(0);
                                    logoImage.drawAt(graphics, logoX, logoY);
                                    // Ten horizontal bands whose black lines thicken as the fade progresses
                                    int bandLines = (logoImage.getHeight() * introTime << 2) / 1000 / 10 / 3 + 1;
                                    for (int band = 0; band < 10; band++) {
                                        int width = logoImage.getWidth();
                                        int bandTop = imageY + logoImage.getHeight() * band / 10;
                                        for (int line = 0; line < bandLines; line++) {
                                            graphics.drawLine(imageX, bandTop + line, imageX + width, bandTop + line);
                                        }
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (currentState == 42 && !menuHidden) {
                        if (!menuShown) {
                            fullRedraw = true;
                            paintBackground(graphics);
                            lobbyPane.paint(graphics);
                            lobbyPopup.paint(graphics);
                            for (int row = 0; row < lobbyRowCount; row++) {
                                lobbyRows[row].cellBackground.paint(graphics);
                                lobbyRows[row].letterElement.paint(graphics);
                            }
                            lobbyLeftIcon.paint(graphics);
                            lobbyRightIcon.paint(graphics);
                        }
                    } else if (currentState == 44 && !menuHidden) {
                        if (!menuShown) {
                            fullRedraw = true;
                            paintBackground(graphics);
                            scoresPane.paint(graphics);
                            for (int element = 0; element < scoresElements.length; element++) {
                                scoresElements[element].paint(graphics);
                            }
                            for (int slot = scoreSlots.length - 1; slot >= 0; slot--) {
                                scoreSlots[slot].partLayer.paint(graphics);
                            }
                            scoresLeftIcon.paint(graphics);
                            scoresRightIcon.paint(graphics);
                        }
                    } else if (infoScreenActive) {
                        if (!infoReady) {
                            try {
                                Thread.sleep(85L);
                            } catch (InterruptedException e) {}
                        } else {
                            int x = infoX;
                            int y = infoY;
                            int width = infoWidth;
                            int height = infoHeight;
                            fillScreen(graphics, backgroundColor);
                            switch (infoType) {
                                case 2:
                                case 5:
                                    if (infoLines != null) {
                                        graphics.setColor(15906560);
                                        graphics.drawRect(x, y, width - 1, height - 1);
                                        graphics.setColor(16777215);
                                        if (infoScrollRange > 1) {
                                            int trackHeight = infoHeight - 4;
                                            int thumbHeight = Math.max(10, trackHeight / infoScrollRange);
                                            graphics.fillRect(x + width - 2 - 4 + 1,
                                                    y + 2 + (trackHeight - thumbHeight) * 100 * infoScroll
                                                            / (infoScrollRange - 1) / 100, 3, thumbHeight);
                                        } else {
                                            x += 2;
                                        }
                                        int lineY = y + 2;
                                        for (int line = infoScroll; line < infoScroll + infoVisibleLines; line++) {
                                            int anchor = Graphics.TOP | Graphics.LEFT;
                                            int skip = 0;
                                            int lineX = x + 2;
                                            char[] chars = infoLines[0];
                                            char[] offsets = infoLines[1];
                                            char[] lengths = infoLines[2];
                                            // A leading control character selects centred or right alignment
                                            switch (chars[offsets[line]]) {
                                                case '\u000b':
                                                    anchor = Graphics.HCENTER | Graphics.TOP;
                                                    lineX = x + width / 2 - 2 * (width % 2);
                                                    skip = 1;
                                                    break;
                                                case '\f':
                                                    anchor = Graphics.TOP | Graphics.RIGHT;
                                                    lineX += infoWidth - 4 - 4;
                                                    skip = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            font.drawChars(graphics, chars, offsets[line] + skip, lengths[line] - skip, lineX,
                                                    lineY, x, y, width, height, anchor);
                                            lineY += font.height;
                                        }
                                    }
                                    break;
                                case 4:
                                    resetClip(graphics);
                                    fillScreen(graphics, 0);
                                    if (infoImageMode != 1 && infoImage != null
                                            && (infoImage.getWidth() < screenWidth || infoImage.getHeight() < screenHeight)) {
                                        fillScreen(graphics, infoFillColor);
                                    }
                                    if (infoImage != null) {
                                        infoImage.drawWith(graphics, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (textBoxShown || menuShown) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        paintSoftkeyLabels(graphics);
                        if (textBoxShown) {
                            paintBackground(graphics);
                            if (textBoxReady) {
                                int width = screenWidth;
                                int height = screenHeight;
                                int lineCount = textBoxLines[1].length;
                                char[] chars = textBoxLines[0];
                                char[] offsets = textBoxLines[1];
                                char[] lengths = textBoxLines[2];
                                int lineY = textBoxArea.y
                                        + (textBoxArea.height - textBoxVisibleLines * font.height) / 2;
                                for (int line = 0; line < textBoxVisibleLines; line++) {
                                    int lineX = textBoxOffsetX + textBoxArea.x;
                                    char offset = offsets[line + textBoxScroll];
                                    char length;
                                    if ((length = lengths[line + textBoxScroll]) > '\0') {
                                        if (textBoxCentered) {
                                            int substringWidth = font.substringWidth(textBoxText, offset, length);
                                            lineX += (textBoxArea.width - substringWidth) / 2;
                                        }
                                        font.drawChars(graphics, chars, offset, length, lineX, lineY, 0, 0, width, height, Graphics.TOP | Graphics.LEFT);
                                    }
                                    lineY += font.height;
                                }
                                if (textBoxArrows) {
                                    int arrowX = textBoxOffsetX + (arrowArea.width - arrowUp.getWidth()) / 2;
                                    int amplitude = arrowUp.getHeight() / 2;
                                    int bounce = oscillate(tick / 4, amplitude, true);
                                    if (textBoxScroll != 0) {
                                        arrowUp.drawAt(graphics, arrowX, textBoxArea.y - arrowUp.getHeight() - bounce);
                                    }
                                    if (textBoxScroll + textBoxVisibleLines < lineCount) {
                                        arrowDown.drawAt(graphics, arrowX, textBoxArea.y + textBoxArea.height + bounce);
                                    }
                                }
                            }
                        }
                        if (menuShown) {
                            paintBackground(graphics);
                            int lineHeight = font.height;
                            int spacing = lineHeight / 2;
                            int width = screenWidth;
                            boolean scrollable = menuItems.length > menuVisibleCount;
                            int itemY = menuY;
                            int arrowGap = arrowUp.getHeight() / 2;
                            if (scrollable) {
                                itemY += arrowUp.getHeight() + arrowGap;
                            }
                            for (int item = menuFirst; item < menuFirst + menuVisibleCount; item++) {
                                int itemX = menuOffsetX + (screenWidth - font.stringWidth(menuItems[item])) / 2;
                                if (item == menuSelection) {
                                    int amplitude = menuCursor.getWidth() / 4;
                                    int bounce = oscillate(tick / 2, amplitude, false);
                                    menuCursor.setOffset(itemX - amplitude - menuCursor.getWidth(),
                                            itemY + (lineHeight - menuCursor.frameSize) / 2);
                                    menuCursor.paint(graphics);
                                    itemX += bounce;
                                }
                                String text = menuItems[item];
                                font.drawChars(graphics, text.toCharArray(), 0, text.length(), itemX, itemY,
                                        graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
                                        graphics.getClipHeight(), Graphics.TOP | Graphics.LEFT);
                                itemY += lineHeight + spacing;
                            }
                            if (scrollable) {
                                int bounce = oscillate(tick / 6, arrowGap, true);
                                int arrowX = menuOffsetX + (width - arrowUp.getWidth()) / 2;
                                int lastItemBottom = itemY - spacing;
                                arrowUp.drawAt(graphics, arrowX, menuY - bounce);
                                arrowDown.drawAt(graphics, arrowX, lastItemBottom + arrowGap + bounce);
                            }
                        }
                    }
                }
                if (whiteOut) {
                    resetClip(graphics);
                    fillScreen(graphics, 16777215);
                }
            }
            frameReady = false;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            gameThread = null;
            return;
        } catch (Error e) {
            e.printStackTrace();
            debug(new StringBuffer().append("ERROR in Control.paint() (trace=\"").append((String) null).append("\"): ")
                    .append(e.toString()).toString(), true);
            gameThread = null;
            return;
        }
    }


    /**
     * The header image shared by the setup, board and round screens, centred on the top edge.
     */
    private static void paintHeader(Graphics graphics) {
        if (headerImage != null) {
            headerImage.drawAt(graphics, (screenWidth - headerImage.getWidth()) / 2, 0);
        }
    }


    /**
     * Lays the board screen out again: the group items are centred and stacked under the banner a
     * line and a quarter apart, and the pending flag is cleared. A full refresh also repaints the
     * whole screen.
     */
    private static void refreshBoard(boolean full) {
        int y = boardBanner.y + (boardBanner.image != null ? boardBanner.image.getHeight() : 0);
        int step = font.height + font.height / 4;
        for (int item = 0; item < boardGroup.items.length; item++) {
            TextBuffer text = boardGroup.items[item].text;
            if (text != null) {
                text.setPosition((screenWidth - text.getWidth()) / 2, y);
                y += step;
            }
        }
        boardState.pending = false;
        if (full) {
            fullRedraw = true;
        }
    }


    /**
     * The running game (state 101) as updateState and the stage hooks lay it out, back to front:
     * the current menu's sprites and families, the answer board, the answer list, the strike
     * popup and dialog timeline, the question pager (questionPager) and message dialog (messageDialog), and the
     * column wipe on top. Objects a menu has not set up yet are hidden or not painted.
     */
    private static void paintGame(Graphics g) {
        resetClip(g);
        fillScreen(g, 0);
        switch (roundPhase) {
            case 0:
                introBackground.paint(g);
                introPanel.paint(g);
                break;
            case 1:
                hostSprite.draw(g);
                effectList.draw(g);
                faceOffPlayers[0].render(g);
                faceOffPlayers[1].render(g);
                alertBar.draw(g);
                break;
            case 2:
                boardSprite.draw(g);
                boardFrame.draw(g);
                for (int k = 0; k < teamA.slots.length; k++) {
                    teamA.slots[k].render(g);
                }
                buzzerSprite.paint(g);
                scoreDisplay.draw(g);
                nameText.paint(g);
                break;
            case 3:
                finalSprite.draw(g);
                for (int k = 0; k < teamB.slots.length; k++) {
                    teamB.slots[k].render(g);
                }
                break;
            case 4:
                podium.paint(g);
                barTop.draw(g);
                rowsSprite.draw(g);
                rowScore.paint(g);
                rowTotal.draw(g);
                for (int k = 0; k < buttons.length; k++) {
                    buttons[k].textBox.paint(g);
                    buttons[k].pointsView.draw(g);
                }
                if (leftCounter != null) {
                    leftCounter.render(g);
                    rightCounter.render(g);
                }
                countdownDisplay.draw(g);
                break;
            case 5:
            case 6:
                backdropFill.paint(g);
                break;
            default:
                break;
        }
        paintLayers(g);
        if (focused) {
            focusPanel.paint(g);
            g.setColor(FRAME_DEFAULT);
            g.fillRect(listFrame.x, listFrame.y, listFrame.width, listFrame.height);
            listFrame.paint(g);
            for (int k = 0; k < boxes.length; k++) {
                if (boxes[k].visible) {
                    boxes[k].paint(g);
                }
                if (entries[k].visible) {
                    entries[k].paint(g);
                }
            }
            hudText.paint(g);
            upHint.paint(g);
            downArrow.paint(g);
        }
        if (roundPhase >= 1 && roundPhase <= 3 || roundPhase == 6) {
            // both families' names and scores, above the soft keys
            int scoreY = screenHeight - 2 * font.height - 2;
            char[] own = (String.valueOf(teamA.nameBuffer).trim() + " " + teamA.totalScore).toCharArray();
            char[] other = (String.valueOf(teamB.nameBuffer).trim() + " " + teamB.totalScore).toCharArray();
            font.drawChars(g, own, 2, scoreY, Graphics.TOP | Graphics.LEFT);
            font.drawChars(g, other, screenWidth - 2, scoreY, Graphics.TOP | Graphics.RIGHT);
        }
        popupSprite.draw(g);
        if (activeTimeline != null) {
            activeTimeline.paint(g);
        }
        questionPager.paint(g);
        messageDialog.paint(g);
        paintSprites(g);
        paintMessageBoard(g);
    }


    /**
     * The message board (renderBoard, slideBoardIn/slideBoardOut: the survey server's replies and the
     * texts of an exchange) over the game, and while worker 9 runs an exchange the connecting
     * caption with its dots. Each part of the board draws only while it is visible.
     */
    private static void paintMessageBoard(Graphics g) {
        if (boardOpen) {
            backdrop.paint(g);
            boardHeader.draw(g);
            answerText.paint(g);
            labels[0].paint(g);
            labels[1].paint(g);
        }
        if (threads[9] != null) {
            paintLoadingText(g);
        }
    }


    /**
     * The states drawn on a full screen (name entry, the avatar screen, messages and menus) sit on
     * the animated board.
     */
    private static void paintBackground(Graphics graphics) {
        if (board != null) {
            board.paint(graphics);
        }
    }


    protected static void setPaused(boolean stopLoop) {
        DeviceFeedback.stopSound();
        if (!loopStopped) {
            if (stopLoop) {
                gameThread = null;
                loopStopped = true;
                interrupted = true;
            }
            redrawAll = true;
            frameCount = 0;
            fullRedraw = true;
            infoReady = true;
        }
        whiteOut = true;
    }


    protected static void resume() {
        infoReady = true;
        if (loopStopped) {
            loopStopped = false;
            interrupted = false;
            loopStartTime = System.currentTimeMillis();
            timerPeriod = 1000L;
            (gameThread = new Thread(canvas)).start();
        }
    }


    static void startWorker(int index) {
        workerIndex = index;
        // the MIDlet's run() picks the task by loadingStep, another name for the same index
        loadingStep = index;
        if (findBusyWorker() == -1) {
            waitingForWorker = false;
            workers[index] = new Thread(midlet);
            workers[index].start();
            return;
        }
        waitingForWorker = true;
        hideHint = true;
    }


    private static int findBusyWorker() {
        int busy = -1;
        for (int index = 0; index < workers.length; index++) {
            if (workers[index] != null && workers[index].isAlive()) {
                busy = index;
                break;
            }
        }
        return busy;
    }


    private static void debug(String message, boolean force) {
        if (message == null) {
            message = "(null)";
        }
        System.out.println(new StringBuffer().append("DEBUG> ").append(message).toString());
        Font debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (debugLines == null) {
            debugLines = new String[screenHeight / (debugFont.getHeight() + 2)];
        }
        int end;
        // Wrap the message into lines that fit the screen width
        for (; message.length() > 0; message = message.substring(end)) {
            for (end = 0; end < message.length() && debugFont.stringWidth(message.substring(0, end + 1)) < screenWidth - 4;
                    end++) {}
            debugLines[debugLineIndex] = message.substring(0, end);
            debugLineIndex = (debugLineIndex + 1) % debugLines.length;
        }
        frameReady = true;
        canvas.repaint();
        canvas.serviceRepaints();
    }


    // Fixed-point helpers use 10 fractional bits.
    public static final int fromFixed(int value) {
        return value >> 10;
    }


    public static final int fixedDiv(int dividend, int divisor) {
        return (int) (((long) dividend << 10) / divisor);
    }


    private static int fixedMul(int value, int factor) {
        return (int) ((long) value * factor >> 10);
    }


    public static final int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }


    // clamps to 0..max
    public static final int clamp(int value, int max) {
        return clamp(value, 0, max);
    }


    public static final int min(int value, int limit) {
        if (value > limit) {
            return limit;
        }
        return value;
    }


    public static final int approach(int value, int step, int target) {
        if (value < target) {
            if (value + step > target) {
                return target;
            }
            return value + step;
        }
        if (value > target) {
            if (value - step < target) {
                return target;
            }
            return value - step;
        }
        return value;
    }


    public static final int lerp(int from, int to, int fraction) {
        return from + (int) ((long) (to - from) * fraction >> 10);
    }


    private static int decrementTimer(int value, int amount) {
        if (amount >= value) {
            return 0;
        }
        return value - amount;
    }

    // ---- Network exchanges, resources, record stores, timers and helpers ----
    /*
     * Holds static game-side state and shared helpers in one class. Network exchanges run in a fixed
     * order: a send method builds a small binary body, encodeRequest prefixes an 18-byte header
     * carrying a checksum, and postRequest POSTs it and leaves the reply open in dataStream. The
     * matching read method then parses that reply and closes it. Failures never throw to callers; they
     * set the sticky closing flag and append a code to log, and resetConnection clears both. The class
     * also covers per-slot record store persistence, message formatting, countdown timers, a
     * table-based angle lookup, random numbers, binary search and the placement of a label row.
     */

    /**
     * Second gate, alongside cheatsEnabled, for the extra press key and the shortcut keys; both
     * must be true for either to act.
     */
    private static boolean cheatKeysEnabled = false;

    private static boolean levelLoaded;

    private static byte[] header = new byte[18];

    private static int requestType;

    /**
     * Type byte of the last message header. 1 reads an item list, 2 an integer, 3 a result, 4 a
     * single item and 5 an error code; any other value falls back to handleFailedRequest.
     */
    private static int lastReplyType;

    private static byte[] sineTable;

    private static int[] timeouts = new int[5];

    /**
     * names and timeouts are five parallel slots, saved and restored with count by writeState and
     * readState.
     */
    private static String[] names = new String[5];


    private static int count = 0;

    /**
     * timerActive, timerValue and timerReload are parallel per-timer arrays; timerReload holds the
     * amount a timer reloads by when it expires.
     */
    private static boolean[] timerActive = new boolean[5];

    private static int[] timerValue = new int[5];


    private static int[] timerReload = new int[5];


    /**
     * Fills the slot's text box and value view, placed relative to cameraOrigin, then either adds
     * amount to the running total at once (wait false) or starts an effect on the slot with the
     * view hidden and accumulated left unchanged.
     */
    private static void showLabel(int slot, char[] text, int limit, int amount, boolean wait) {
        int top = cameraOrigin.y;
        buttons[slot].textBox.visible = true;
        buttons[slot].textBox.setText(text);
        // Centres the text vertically in the title area; with titleLayout.y 10, height 30 and text
        // height 12 it sits at top + 10 + 9.
        buttons[slot].textBox.setPosition(cameraOrigin.x + buttons[slot].titleLayout.x, top + buttons[slot].titleLayout.y + (buttons[slot].titleLayout.height - buttons[slot].textBox.getHeight()) / 2);
        buttons[slot].textBox.limitLength(limit);
        // Leaves room for the ellipsis, so truncated text plus the ellipsis still fits the title
        // width.
        buttons[slot].textBox.truncateToWidth(buttons[slot].titleLayout.width - buttons[slot].textBox.font.textWidth(TextBuffer.ellipsis), true);
        // textLength records the length after limiting and truncation, not the length of the
        // original text.
        buttons[slot].textLength = buttons[slot].textBox.getLength();
        buttons[slot].pointsView.visible = true;
        buttons[slot].pointsView.setValue(amount);
        // Right-aligns the value view inside the body area and centres it vertically the same way
        // as the text.
        buttons[slot].pointsView.setPosition(cameraOrigin.x + buttons[slot].bodyLayout.right() - buttons[slot].pointsView.getTotalWidth(), top + buttons[slot].bodyLayout.y + (buttons[slot].bodyLayout.height - buttons[slot].pointsView.digitHeight) / 2);
        if (!wait) {
            accumulated += amount;
            layoutHeader();
            return;
        }
        queueSound(184549791, false);
        activeEffect = slot;
        effectTime = 0;
        buttons[slot].textBox.limitLength(-1);
        buttons[slot].pointsView.visible = false;
        headerSprite.visible = true;
        // An empty text box anchors headerSprite at the body area's origin; any other text anchors
        // it at the title's origin.
        if (buttons[slot].textBox.getLength() == 0) {
            headerSprite.setOffset(cameraOrigin.x + buttons[slot].bodyLayout.x, top + buttons[slot].bodyLayout.y);
            return;
        }
        headerSprite.setOffset(cameraOrigin.x + buttons[slot].titleLayout.x, top + buttons[slot].titleLayout.y);
    }


    /**
     * Shows the running final-round total after accumulated has changed, right-aligned in the
     * header (layoutRows places it here too).
     */
    private static void layoutHeader() {
        rowTotal.setValue(accumulated);
        rowTotal.setPosition(titleRect.x + headerArea.right() - rowTotal.getTotalWidth(), titleRect.y + headerArea.y);
    }


    /**
     * Queues a sound that the loop plays once at the end of the frame; with sound off, vibrate
     * asks for a vibration instead.
     */
    private static void queueSound(int soundId, boolean vibrate) {
        pendingSound = soundId;
        vibrateRequested = vibrate;
    }


    /**
     * Run this before each exchange: it closes any reply that was never read and clears closing,
     * gameOver and the log.
     */
    private static void resetConnection() {
        closeStream(dataStream);
        dataStream = null;
        closeConnection(replyConnection);
        replyConnection = null;
        gameOver = false;
        closing = false;
        log = "~";
        lastReplyType = -1;
    }


    // Builds an 18-byte header in front of the payload; bytes 14-15 carry the checksum.
    private static byte[] encodeRequest(byte[] request) {
        // A null request throws NullPointerException at the length read below.
        payload = request;
        int length = request.length;
        header[0] = 1;
        header[1] = 9;
        // The length is stored big-endian in two bytes, so only its low 16 bits survive; a 6-byte
        // body gives 0x00, 0x06.
        header[2] = (byte) (length >> 8);
        header[3] = (byte) length;
        header[4] = 0;
        header[5] = 0;
        header[6] = 0;
        header[7] = 0;
        // The version is stored big-endian as well; version 1 gives 0x00, 0x01.
        header[8] = (byte) (version >> 8);
        header[9] = (byte) version;
        header[10] = 0;
        header[11] = 0;
        header[12] = 0;
        header[13] = 0;
        // The checksum bytes are zeroed first, so the sum is taken over a header whose checksum
        // field is empty.
        header[14] = 0;
        header[15] = 0;
        header[16] = (byte) requestType;
        // protocol 4 ORed with 32 puts 36 in the last header byte.
        header[17] = (byte) (protocol | 32);
        String salt = "CHECKSUM_SALT";
        int zero1 = 0;
        int zero2 = 0;
        int zero3 = 0;
        // With version 1 the suffix reads "1_0_0_0_0_0"; the key is hashChecksum over the salt
        // bytes, chained on over the suffix bytes.
        String suffix = new StringBuffer().append(version).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).toString();
        int hash = hashChecksum(hashChecksum(0, null, salt.getBytes(), 4), null, suffix.getBytes(), 4);
        byte[] checksum = new byte[8];
        // The low four bytes of the key are written big-endian twice to fill the 8-byte checksum
        // key.
        writeLongBytes(hash, 4, checksum, 0);
        writeLongBytes(hash, 4, checksum, 4);
        Object nothing = null;
        int sum = 0;
        if (header != null) {
            // The header and then the payload go through hashChecksum with that key, the payload
            // step continuing from the header's sum.
            sum = hashChecksum(0, checksum, header, 2);
        }

        if (payload != null) {
            sum = hashChecksum(sum, checksum, payload, 2);
        }

        int unusedIdx = 0;
        // Only the low 16 bits of the sum are kept, stored big-endian in bytes 14 and 15.
        writeLongBytes(sum, 2, header, 14);
        int headerLen = header.length;
        int payloadLen = payload.length;
        // The result is a new array of 18 + payload bytes, so it stays intact when the static
        // header is reused on the next call.
        byte[] result = new byte[headerLen + payloadLen];
        System.arraycopy(header, 0, result, 0, headerLen);
        System.arraycopy(payload, 0, result, headerLen, payloadLen);
        return result;
    }


    /**
     * Sends body as one HTTP POST to serverUrl; when the reply is usable its stream is left in
     * dataStream for a read method.
     */
    private static void postRequest(byte[] body) {
        HttpConnection connection = null;
        OutputStream stream = null;
        // Restarts the log, dropping any trail left by an earlier request.
        log = "~";
        try {
            int skip = 0;
            (connection = (HttpConnection) Connector.open(serverUrl, Connector.READ_WRITE, false)).setRequestMethod("POST");
            // Known to the loop from here on, so Glu-Network-Timeout can close an exchange that hangs.
            replyConnection = connection;
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            connection.setRequestProperty("Connection", "close");
            (stream = connection.openOutputStream()).write(body);
            // The reply stream is opened only after the whole body is written, and the status is
            // checked after that.
            dataStream = connection.openDataInputStream();
            if (!gameOver) {
                // Any status other than 200 drops the stream and records code 0x01.
                if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                    closeStream(dataStream);
                    dataStream = null;
                    closing = true;
                    log = new StringBuffer().append(log).append("0x01~").toString();
                }
            } else {
                closeStream(dataStream);
                dataStream = null;
            }
            // MicroEmulator's close of the connection also closes its reply stream, so a kept
            // reply's connection stays open until resetConnection, after the reader has finished.
            if (dataStream != null) {
                connection = null;
            }
        } catch (IOException ex) {
            // IOException and SecurityException are handled the same way: code 0x02 plus the
            // exception text, and no stream kept.
            closing = true;
            log = new StringBuffer().append(log).append("0x02~").append(ex.toString()).toString();
            closeStream(dataStream);
            dataStream = null;
            return;
        } catch (SecurityException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x02~").append(ex.toString()).toString();
            closeStream(dataStream);
            dataStream = null;
            return;
        } finally {
            // The output stream and connection are closed on every path; a kept dataStream is
            // closed later by the read method.
            closeOutputStream(stream);
            closeConnection(connection);
        }
    }


    /**
     * Posts a type-1 request whose body is int 1, byte 0, byte kind and int id: 10 bytes, 28 with
     * the header.
     */
    public static boolean sendRecordAdd(int kind, int id, int value) {
        requestType = 1;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeInt(1);
            out.writeByte(0);
            out.writeByte(kind);
            out.writeInt(id);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(out);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            log = new StringBuffer().append(log).append("0x04~").append(ex.toString()).toString();
            closing = true;
        } finally {
            // Closing again in finally covers the path where encoding throws before the first
            // close.
            closeOutputStream(out);
            closeOutputStream(stream);
        }
        // Reports !closing, so a flag left from an earlier failure also yields false.
        if (!closing) {
            return true;
        }
        return false;
    }


    /**
     * Parses a list reply: it skips an int and a byte, then reads a signed count byte and that
     * many StringTable records. A count of zero, or above 127 (read as negative), gives null.
     */
    private static StringTable[] readItems() {
        StringTable[] items = null;
        try {
            dataStream.readInt();
            int skip = 0;
            dataStream.readByte();
            byte itemCount;
            if ((itemCount = dataStream.readByte()) > 0) {
                items = new StringTable[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    items[i] = new StringTable();
                    items[i].read(dataStream);
                }
            }
        } catch (IOException ex) {
            // After a read error the partly filled array is returned, with null in every entry not
            // yet read.
            closing = true;
            log = new StringBuffer().append(log).append("0x05~").append(ex.toString()).toString();
            return items;
        } finally {
            // The stream is closed and cleared whether or not reading worked, so a reply can be
            // read only once.
            closeStream(dataStream);
            dataStream = null;
        }
        return items;
    }


    /**
     * Posts a type-2 request whose body is only int 1.
     */
    public static boolean sendPing() {
        requestType = 2;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeInt(1);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(out);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            log = new StringBuffer().append(log).append("0x06~").append(ex.toString()).toString();
            closing = true;
        } finally {
            closeOutputStream(out);
            closeOutputStream(stream);
        }
        if (!closing) {
            return true;
        }
        return false;
    }


    /**
     * Skips the leading int and returns the second; a failed read returns -1, a value the server
     * could also send, so check closing to tell them apart.
     */
    private static int readResponseInt() {
        int failed = -1;
        try {
            dataStream.readInt();
            int skip = 0;
            return dataStream.readInt();
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x07~").append(ex.toString()).toString();
            return failed;
        } finally {
            closeStream(dataStream);
            dataStream = null;
        }
    }


    /**
     * Posts a type-3 request whose body is int 1, int value and two zero bytes.
     */
    public static boolean sendValue(int value, byte flag) {
        requestType = 3;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeInt(1);
            out.writeInt(value);
            out.writeByte(0);
            out.writeByte(0);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(out);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x08~").append(ex.toString()).toString();
        } finally {
            closeOutputStream(out);
            closeOutputStream(stream);
        }
        if (!closing) {
            return true;
        }
        return false;
    }


    /**
     * Skips an int, an int and a byte, then returns true only when the next byte is 0; a read
     * error leaves result at -1, so it returns false.
     */
    private static boolean readResultOk() {
        byte result = -1;
        try {
            dataStream.readInt();
            int skip = 0;
            dataStream.readInt();
            dataStream.readByte();
            result = dataStream.readByte();
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x09~").append(ex.toString()).toString();
        } finally {
            closeStream(dataStream);
            dataStream = null;
        }
        if (result == 0) {
            return true;
        }
        return false;
    }


    /**
     * Posts a type-4 request whose body is int 1, byte 0 and byte 1.
     */
    public static boolean sendQuery() {
        requestType = 4;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeInt(1);
            out.writeByte(0);
            out.writeByte(1);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(out);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x10~").append(ex.toString()).toString();
        } finally {
            closeOutputStream(out);
            closeOutputStream(stream);
        }
        if (!closing) {
            return true;
        }
        return false;
    }


    /**
     * Skips an int and a byte; a positive flag byte after them means one StringTable follows,
     * otherwise the result is null.
     */
    private static StringTable readItem() {
        StringTable item = null;
        try {
            dataStream.readInt();
            int skip = 0;
            dataStream.readByte();
            if (dataStream.readByte() > 0) {
                (item = new StringTable()).read(dataStream);
            }
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x11~").append(ex.toString()).toString();
            return item;
        } finally {
            closeStream(dataStream);
            dataStream = null;
        }
        return item;
    }


    /**
     * Posts a type-5 request whose body is only int 1.
     */
    public static boolean sendSync() {
        requestType = 5;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeInt(1);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(out);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x12~").append(ex.toString()).toString();
        } finally {
            closeOutputStream(out);
            closeOutputStream(stream);
        }
        if (!closing) {
            return true;
        }
        return false;
    }


    /**
     * Same layout as readResponseInt, but errors are logged as 0x13.
     */
    private static int readErrorCode() {
        int failed = -1;
        try {
            dataStream.readInt();
            int skip = 0;
            return dataStream.readInt();
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x13~").append(ex.toString()).toString();
            return failed;
        } finally {
            closeStream(dataStream);
            dataStream = null;
        }
    }


    /**
     * readFully blocks until count bytes arrive and throws EOFException if the stream ends first;
     * a negative count throws NegativeArraySizeException.
     */
    private static byte[] readBytes(DataInputStream stream, int count) throws IOException {
        byte[] data = new byte[count];
        stream.readFully(data);
        return data;
    }


    /**
     * Ids that match the composite pattern under the masks, with the 16711680 bits clear, are
     * built from two other resources; every other id goes straight to loadBytes.
     */
    public static byte[] loadResource(int id) {
        if ((id & 520093696) == 100663296) {
            int index = id & 32767;
            int zero = 0;
            if ((id & 16711680) == 0) {
                // The base id is resolved recursively, so it may itself be composite; the overlay
                // is loaded raw.
                int first = indexTable[index];
                int second = indexTable[index + 2];
                byte[] base = loadResource(first);
                byte[] extra = loadBytes(second);
                if (extra == null) {
                    return base;
                }
                // The merge keeps the base's length and writes the overlay from offset 41, so the
                // overlay must fit in base.length - 41 bytes or arraycopy throws. A missing
                // overlay returns the base unchanged.
                byte[] merged = new byte[base.length];
                System.arraycopy(base, 0, merged, 0, base.length);
                System.arraycopy(extra, 0, merged, 41, extra.length);
                return merged;
            }
        }
        return loadBytes(id);
    }


    /**
     * Folds any integer angle into 0..90 using the symmetries at 360, 180 and 90, looks up an
     * unsigned table byte, restores the sign and multiplies by four.
     */
    public static final int sineTableLookup(int angle) {
        int flipSign = 0;
        int negate = 0;
        if (angle < 0) {
            angle = -angle;
            negate = 1;
        }
        // The reduction subtracts 360 in a loop, so it runs in time proportional to angle / 360.
        for (; angle >= 360; angle -= 360) {}
        if (angle > 180) {
            angle = 360 - angle;
            flipSign = 1;
        }
        // Example: -200 sets negate and becomes 200, folds to 160 with flipSign set, then to 20;
        // the two sign flips cancel, so the result is entry 20 times four.
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        int index;
        int value;
        // angle * 90 / 90 equals angle, so index is the folded angle; only 90 misses the table and
        // takes the fixed 256, returning 1024.
        if ((index = angle * 90 / 90) < 90) {
            if (sineTable == null) {
                sineTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
            }
            // Entries are stored as signed bytes, so negative ones get 256 added to read them as
            // 0..255.
            if ((value = sineTable[index]) < 0) {
                value += 256;
            }
        } else {
            value = 256;
        }
        if (flipSign != 0) {
            value = -value;
        }
        if (negate != 0) {
            value = -value;
        }
        return value << 2;
    }


    /**
     * bound must be non-zero, or the remainder throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        return 0 + Math.abs(random.nextInt()) % bound;
    }


    /**
     * Needs values sorted ascending. A negative high searches the whole array, and the third
     * argument is ignored. Returns a matching index or -1; for {2, 5, 9} and key 9, mid 1 moves
     * low to 2, then mid 2 matches.
     */
    public static int binarySearch(int[] values, int key, int unused, int high) {
        if (high < 0) {
            high = values.length - 1;
        }
        int low = 0;
        while (low <= high) {
            // This parses as (low + high) >> 1, because + binds tighter than >>.
            int mid = low + high >> 1;
            int midVal;
            if ((midVal = values[mid]) == key) {
                return mid;
            }
            if (key < midVal) {
                high = mid - 1;
                continue;
            }
            if (key > midVal) {
                low = mid + 1;
            }
        }
        return -1;
    }


    /**
     * An interrupt ends the sleep early without any signal to the caller.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {}
    }


    /**
     * Slot 3 maps to the store name "template.1p_3".
     */
    private static String recordStoreName(int slot) {
        return new StringBuffer().append(String.valueOf("template.1p")).append("_").append(String.valueOf(slot)).toString();
    }


    /**
     * All errors are ignored, including a store that does not exist.
     */
    private static void deleteRecordStore(int slot) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(slot));
        } catch (Exception ex) {
        }
    }


    /**
     * True only when the store opens and holds at least one record; an empty store counts as
     * absent, and none is created.
     */
    public static boolean recordStoreExists(int slot) {
        RecordStore store = null;
        int count = 0;
        try {
            count = (store = RecordStore.openRecordStore(recordStoreName(slot), false)).getNumRecords();
        } catch (Exception ex) {
        }
        closeStore(store);
        if (count != 0) {
            return true;
        }
        return false;
    }


    /**
     * Reads record ID 1 only; any failure, including a missing store, gives null.
     */
    public static byte[] readRecord(int slot, int unused) {
        RecordStore store = null;
        byte[] data = null;
        try {
            data = (store = RecordStore.openRecordStore(recordStoreName(slot), false)).getRecord(1);
        } catch (Exception ex) {
        }
        closeStore(store);
        return data;
    }


    /**
     * Keeps a slot's data in record 1 of its store, creating the store when needed; returns true
     * only when a write completed.
     */
    public static boolean writeRecord(int slot, int unused, byte[] data) {
        boolean ok = false;
        RecordStore store = null;
        String name = recordStoreName(slot);
        try {
            try {
                store = RecordStore.openRecordStore(name, false);
            } catch (Exception ex) {
                closeStore(null);
                // Opening the existing store failed, so the store is created.
                store = RecordStore.openRecordStore(name, true);
            }
            store.setRecord(1, data, 0, data.length);
            ok = true;
        } catch (InvalidRecordIDException ex) {
            try {
                store.addRecord(data, 0, data.length);
                ok = true;
            } catch (Exception ex2) {
            }
        } catch (Exception ex) {
        }
        // The store is closed on every path; closeStore ignores null.
        closeStore(store);
        return ok;
    }


    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Reads count, then five name/timeout pairs, in exactly the order writeState writes them.
     */
    private static void readState(DataInputStream stream) throws IOException {
        count = stream.readInt();
        for (int i = 0; i < 5; i++) {
            names[i] = stream.readUTF();
            timeouts[i] = stream.readInt();
        }
    }


    private static void writeState(DataOutputStream stream) throws IOException {
        stream.writeInt(count);
        for (int i = 0; i < 5; i++) {
            stream.writeUTF(names[i]);
            stream.writeInt(timeouts[i]);
        }
    }


    /**
     * With prefix "Slot" this gives names "Slot 1" to "Slot 5" and timeouts 50, 40, 30, 20, 10;
     * count is left unchanged.
     */
    private static void initLabels(String prefix) {
        for (int i = 0; i < 5; i++) {
            timeouts[i] = (5 - i) * 10;
            names[i] = new StringBuffer().append(prefix).append(" ").append(i + 1).toString();
        }
    }


    /**
     * Replaces %0s, %1s and so on with args in order, then turns any remaining "%s" into "s"; "%0s
     * got %1s" with {"A", "7"} becomes "A got 7". A null args throws.
     */
    private static String formatMessage(String message, String[] args) {
        for (int i = 0; i < args.length; i++) {
            message = replaceAll(message, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
        }
        return replaceAll(message, "%s", "s");
    }


    /**
     * A null replacement deletes the target. Each pass searches again from the start, so an empty
     * target or a replacement that contains the target never ends.
     */
    private static String replaceAll(String text, String target, String replacement) {
        if (replacement == null) {
            replacement = "";
        }
        int indexOf;
        for (; (indexOf = text.indexOf(target)) != -1; text = new StringBuffer().append(text.substring(0, indexOf)).append(replacement).append(text.substring(indexOf + target.length())).toString()) {
        }
        return text;
    }


    /**
     * copyInto throws ArrayStoreException if any element is not a String.
     */
    private static String[] vectorToArray(Vector vector) {
        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }


    /**
     * Only the exact strings "true" and "1" count as true; null, "TRUE" and "yes" give false.
     */
    private static boolean parseBoolean(String s) {
        if (!"true".equals(s) && !"1".equals(s)) {
            return false;
        }
        return true;
    }


    /**
     * Zeroing timerReload makes this a one-shot timer.
     */
    private static void setTimer(int index, int value) {
        timerReload[index] = 0;
        timerValue[index] = value;
        timerActive[index] = true;
    }


    /**
     * Subtracts delta and reports true on the tick the value reaches zero or below. Example: 100
     * ticked by 30 gives 70, 40, 10, then -20 and true; a positive timerReload of 50 reloads to 30,
     * keeping the overshoot, and otherwise the timer stops.
     */
    private static boolean timerElapsed(int index, int delta) {
        boolean expired = false;
        if (timerActive[index]) {
            timerValue[index] -= delta;
            if (timerValue[index] <= 0) {
                if (timerReload[index] > 0) {
                    timerValue[index] += timerReload[index];
                } else {
                    timerActive[index] = false;
                }
                expired = true;
            }
        }
        return expired;
    }


    /**
     * Covers the area recorded in screenWidth and screenHeight and leaves the graphics colour set
     * to color.
     */
    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }


    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * Writes the low count bytes of value big-endian; 0x1234 with count 2 gives 0x12 then 0x34,
     * and higher bits are dropped.
     */
    private static void writeLongBytes(long value, int count, byte[] out, int offset) {
        for (int index = 0; index < count; index++) {
            out[offset + count - index - 1] = (byte) (value & 255);
            value >>= 8;
        }
    }


    /**
     * Accepts null and ignores close errors; closeOutputStream and closeConnection below work the
     * same way.
     */
    public static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
            }
        }
    }


    private static void closeOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
            }
        }
    }


    private static void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ex) {
            }
        }
    }


    /**
     * Arguments of the next exchange: the kind byte and id of a type-1 request, the value of a
     * type-3 request. The request type itself is kept in pendingRequest until its reply is handled.
     */
    private static int requestKind;

    /** Connection of the reply in dataStream; resetConnection closes it after the stream. */
    private static HttpConnection replyConnection;

    private static int requestId;

    private static int requestValue;


    /**
     * Queues one exchange of the given type (1 to 5) and starts worker 9 to run it; while the
     * worker runs, keys are ignored and only the loading dots advance.
     */
    static void startRequest(int type, int kind, int id, int value) {
        pendingRequest = type;
        requestKind = kind;
        requestId = id;
        requestValue = value;
        // The connecting caption at the top of the screen, its dots cycling while worker 9 runs.
        setLoadingText(getString(570361046), font.height);
        loadingVisible = true;
        startWorker(9);
    }


    /**
     * Worker task 9: one network exchange of the type in pendingRequest. It leaves the reply open in
     * dataStream, or closing set on failure, for updateState to dispatch on its type byte.
     */
    static void runBackgroundTask() {
        resetConnection();
        switch (pendingRequest) {
        case 1:
            sendRecordAdd(requestKind, requestId, requestValue);
            break;
        case 2:
            sendPing();
            break;
        case 3:
            sendValue(requestValue, (byte) requestKind);
            break;
        case 4:
            sendQuery();
            break;
        case 5:
            sendSync();
            break;
        default:
            // No such request: flagged like a failed send, so the board falls back to handleFailedRequest.
            closing = true;
            break;
        }
    }

    // ---- Sliding message board ----
    /*
     * Drives a centered message board that wipes open and closed vertically. renderBoard lays out a
     * header sprite, wrapped answer text and two corner labels, and records the phase. slideBoardIn and
     * slideBoardOut start a ramp in ballBlocks[0], and updateWipe steps that ramp to scale the backdrop
     * height. When a close finishes, text stored by queueText is rendered and slid in; with nothing
     * stored, drawing is switched off. All state is static and shared, and initPanels must run before
     * any board method, since they all dereference its objects.
     */

    /*
     * Shows the sliding message board popup and holds its panels, sprites and text.
     */

    private static Element[] primaryElements;

    private static Sprite sprite;

    private static int posX;

    private static int posY;

    private static Element[] secondaryElements;

    private static TextBuffer[] textBuffers;

    private static Layer layer;

    private static int areaWidth;

    private static int areaHeight;

    private static int frame;

    /**
     * Frame index tables returned by selectCodes; the alt tables serve any nonzero variant.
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

    private static TextBox namePromptBox;

    private static FilledRect backdrop;

    private static TextBox answerText;

    private static Sprite boardHeader;


    private static boolean boardOpen;

    /**
     * Time accumulated since ballBlocks[0] finished; in phase 2 the screen closes once it passes
     * 5000.
     */
    private static int phaseTime;

    private static int pendingPhase;

    private static TextBuffer[] labels;

    /**
     * Scratch bounds that every measureBoard call overwrites.
     */
    private static Rect measure = new Rect();


    /**
     * Frame sequence for a part (0 first, 1 middle, 2 last); a nonzero variant
     * selects the alternate set and the index picks one of the middle sets.
     */
    private static byte[] selectCodes(int part, int variant, int index)
    {
        // Null is returned for a part above 2, and for a middle part whose index is outside 0 to
        // 3. For example, selectCodes(1, 0, 2) gives middleFramesC and selectCodes(1, 5, 3) gives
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
        namePromptBox = new TextBox();
        frontSprites = new Ramp[4];
        backSprites = new Ramp[4];
        int i = 0;
        while (i < frontSprites.length)
        {
            frontSprites[i] = new Ramp();
            backSprites[i] = new Ramp();
            ++i;
        }
        // Name entry (42) uses them under its own names: the name row's rising ramps, the
        // prompt's sliding ramps and the prompt's text box.
        nameRamps = frontSprites;
        keyboardRamps = backSprites;
        lobbyPane = new Pane();
        lobbyPane.box = namePromptBox;
    }


    private static void showTitleText()
    {
        showTitleChars(getTitle().toCharArray());
    }


    /**
     * Opens the board on a title: no header animation (3) and phase 1, which closes on the select
     * key.
     */
    private static void showTitleChars(char[] title)
    {
        setDrawEnabled(true);
        renderBoard(title, 3, 1);
        slideBoardIn();
    }


    private static void initPanels()
    {
        backdrop = new FilledRect();
        answerText = new TextBox();
        boardHeader = new Sprite();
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
        // The board's text is centred in font 1 and pages with the arrows the other text boxes use.
        answerText.init(font, headerCanvas, helpScreen, aboutScreen, true, false);
        backdrop.setTint(rgb(10, 74, 202), 0);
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
        boardOpen = true;
        if (idleTimeout > 0)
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
            boardHeader.animation = -1;
        }
        else
        {
            boardHeader.archetype = 13;
            boardHeader.setAnimation(animation, true);
        }

        int sideMargin = screenWidth / 16;
        // The layout runs top, gap, header, gap, text, gap, label row, matching measureBoard. For
        // example, a 40 high header gives a gap of 10. With 60 of text and a 12 high label, the
        // board is 142 tall. On a 320 high screen, top is 89, the header is centered at 119 and
        // the text starts at 149.
        int gap = boardHeader.getHeight() / 4;
        int boardHeight = measureBoard();
        int top = (screenHeight - boardHeight) / 2;
        boardHeader.setOffset(screenWidth / 2, top + gap + boardHeader.getHeight() / 2);
        answerText.setPosition((screenWidth - answerText.getWidth()) / 2, top + gap + boardHeader.getHeight() + gap);
        backdrop.setBounds(0, top, screenWidth, boardHeight);
        // softkeysSwapped swaps which label sits at the right and which at the left. Both sit on the
        // board's bottom edge, inset by half the side margin.
        if (softkeysSwapped)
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
        queuedText = null;
        lineWidth = animation;
        pendingPhase = phase;
        if (textId > 0)
        {
            queuedText = getString(textId).toCharArray();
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
            slideBoardOut();
        }
    }


    private static void setDrawEnabled(boolean visible)
    {
        backdrop.visible = visible;
        answerText.visible = visible;
        boardHeader.visible = visible;
        labels[0].visible = visible;
        labels[1].visible = visible;
    }


    private static void slideBoardIn()
    {
        // The ramp runs from 0 to 1024, and the contents stay hidden until updateWipe sees it
        // reach a nonzero end. Calling updateWipe with zero elapsed time sizes the backdrop from
        // the ramp's starting value.
        ballBlocks[0].configure(0, 1024, 3500, 0);
        ballBlocks[0].next = null;
        boardHeader.visible = false;
        answerText.visible = false;
        labels[0].visible = false;
        labels[1].visible = false;
        updateWipe(0);
    }


    private static void slideBoardOut()
    {
        // This mirrors slideBoardIn with the ramp reversed, from 1024 down to 0. The contents are
        // hidden at once, while the backdrop shrinks.
        ballBlocks[0].configure(1024, 0, 3500, 0);
        ballBlocks[0].next = null;
        boardHeader.visible = false;
        answerText.visible = false;
        labels[0].visible = false;
        labels[1].visible = false;
        updateWipe(0);
    }


    private static int measureBoard()
    {
        int gap = boardHeader.getHeight() / 4;
        answerText.getBounds(measure);
        return measure.height + boardHeader.getHeight() + gap * 3 + labels[0].getHeight();
    }


    /**
     * Advances the open/close wipe; the ramp value is a 10-bit fraction
     * (1024 = fully open) that scales the backdrop height.
     */
    private static void updateWipe(int elapsed)
    {
        // Once the ramp has finished, nothing further happens until slideBoardIn or slideBoardOut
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
                    if (queuedText == null)
                    {
                        boardOpen = false;
                        setDrawEnabled(false);
                    }
                    else
                    {
                        renderBoard(queuedText, lineWidth, pendingPhase);
                        // This is cleared after rendering, so that the following close hides the
                        // board instead of repeating the text.
                        queuedText = null;
                        slideBoardIn();
                    }
                }

                // The value is read again because the branch above may have restarted the ramp at
                // its start. In that case the contents stay hidden until the new wipe ends.
                if (ballBlocks[0].value() != 0)
                {
                    boardHeader.visible = true;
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

    // ---- Per-frame game update ----
    /*
     * Runs one frame of the game's update logic. updateState takes the elapsed delta, reads key
     * presses through isPressedKey masks, steps sprites, ramps and timers, and returns the id of the
     * next top-level state, or 0 to stay. All of this state lives in static fields that persist
     * between frames, so each branch depends on flags set by earlier frames, such as loaded,
     * pendingState, panelState, roundPhase and roundStep. A frame first checks for a busy thread in
     * slot 9 of threads. While boardOpen is set it reads and dispatches at most one message from
     * dataStream. Otherwise it advances the current menu's animations and then whichever dialog, pager
     * or panel is active.
     */

    /**
     * Keeps every piece of game state in static fields, so updateState and the helpers it calls share
     * one set of flags, timers and sprites. Atlas instances themselves are held in static fields such
     * as instance, menuScreen and canvasList, and each instance carries its own Image.
     */

    /**
     * Set when a demo-limited game reaches a total of 8. When pendingState is 1 at the end of a
     * frame, this flag picks next state 36 instead of 22.
     */
    private static boolean confirmed;

    private static boolean flagQ = true;

    /**
     * Overwritten with highlightColor at the end of every state-101 frame that runs the normal
     * update.
     */
    private static int lastHighlightColor = 0;

    /**
     * Step of the save sequence on roundPhase 5. Stage 2 records the save choice or shows a
     * message and moves to 1; stage 1 shows the result text and moves to 4; stage 6 ends the
     * question with finishQuestion(false).
     */
    private static int saveStage;

    private static LayerManager[] faceOffPlayers;

    private static boolean idleFlag;

    /**
     * Slot passed to handleSlotClick when slotChoice is 0. When the menu-1 timed panel ends, a
     * value of 255 returns to menu state 2 instead of starting a question.
     */
    private static int teamAPick;

    /**
     * Random delay of 1000 plus randomInt(3000), loaded when the menu-1 pager finishes opening.
     * When it runs out, the alert bar starts and opponentPickTimer takes over the countdown.
     */
    private static int opponentBuzzTimer;

    /**
     * Second countdown on menu 1, loaded with 1000 when opponentBuzzTimer expires. Reaching zero sets a
     * message and calls startOpponentPick; a value of zero means the countdown is idle.
     */
    private static int opponentPickTimer;

    /**
     * Chooses what the menu-1 dialog dismissal does: 1 opens pageCount, 0 opens teamAPick, and any
     * other value falls through to the team-flag check.
     */
    private static int slotChoice;

    private static boolean hostReady;

    private static int choiceIndex;

    /**
     * Code passed to handleFailedRequest on a timeout, on closing, or for a message of unknown type. A
     * value of 3 picks the alternate launch text, and every handled message resets it to 0.
     */
    private static int pendingRequest;

    /**
     * Result level passed to handleBoardResult. It is reset to 0 before each message, raised to 1 when a
     * type-3 result is not ok, and forced to 2 on launch or game over.
     */
    private static int boardResult;

    private static Atlas overlayScreen;

    private static Atlas menuScreen;

    private static boolean slotsSlidingIn;

    private static Ramp[] buzzerRamps;

    /**
     * Board sub-state on menu 2: 0 before the first dismissal, 1 waiting for a pick, 3 while the
     * buzzer moves, and 5 after a missing answer has been revealed.
     */
    private static int stage;

    /**
     * Resume point for the menu-2 scan of unfilled answers. It moves past each revealed answer, so
     * each dismissal reveals the next one.
     */
    private static int nextRevealIndex;

    /**
     * Index of the current teamB slot, advanced with modulo the slot count so it wraps to 0.
     */
    private static int teamBIndex;

    private static Rect titleBounds = new Rect();

    private static Ramp[] leftSlide;

    private static Ramp[] rightSlide;

    private static Ramp[] leftRise;

    private static Ramp[] rightRise;

    private static Ramp[] rowsDropRamps;

    /**
     * Step of the menu-4 sequence. Steps 0, 2, 3, 4 and 5 animate the counters, 1 counts down, 6
     * waits for a dismissal, 7 and 8 judge one row at a time, and 9 and 11 end the question on the
     * next dismissal.
     */
    private static int roundStep;

    /**
     * Per row, column 0 holds the answer index for step 7 and column 1 the index for step 8. A
     * value of -1 means no answer, and 0 triggers an extra dialog when judged.
     */
    private static int[][] answerCodes;

    /**
     * Answer set for each row. The entry at the row's code supplies the label's text, style and
     * score.
     */
    private static StringTable[] answerCards;

    private static NumberDisplay countdownDisplay;

    private static Rect anchorRect = new Rect();

    /**
     * Intro progress on menu 0: 1 after the intro panel closes, 2 after the first dialog, and 3
     * once the round has started.
     */
    private static int menuStep;

    private static boolean freshSave;

    private static boolean introShown;

    /**
     * Time carried between frames for the contentHeight countdown, so partial intervals are not
     * lost.
     */
    private static int lifeTimer;

    private static boolean saveChoice;

    private static short flagBits;

    private static boolean savePending;

    private static boolean stealTurn;

    private static int roundMultiplier;

    /**
     * In mode 6, four or more rounds make handleResult transition to target 4 instead of 1.
     */
    private static int roundCount;

    private static boolean dialogModal;

    private static StringTable answerSet;

    /**
     * 0 hides everything, 1 shows the question text, 2 slides the list in, 3 slides it out, 5
     * hides both after a removal.
     */
    /**
     * Chooses which overlay the menu update drives when no dialog or messageDialog pager is open: 1 the
     * questionPager pager, 2 the sliding list, 3 the list sliding out, 4 a slot click, 5 a timed display.
     */
    private static int panelState;

    /**
     * While set, the column reveal runs instead of the menu update. It is cleared when the second
     * reveal pass completes.
     */
    private static boolean animating;

    /**
     * True while the messageDialog pager is shown; the dismissal clears it.
     */
    private static boolean dragOpen;

    /**
     * Non-zero while dialogs are queued. updateDialog then runs instead of any pager or panel.
     */
    private static int dialogCount;

    private static Timeline introPanel;

    private static Timeline introBackground;

    /**
     * Actors revealed one by one by the column animation; only the first columnTotal of them are
     * used.
     */
    private static Sprite[] wipeCells;

    /**
     * Per-frame signal that the first reveal pass has ended; it triggers flushPending.
     */
    private static boolean firstPassEnded;

    /**
     * False during the first reveal pass and true during the second. In the second pass each
     * revealed column is also cleared and rewound.
     */
    private static boolean secondPass;


    /**
     * Returns 0 to remain in the current state. State 100 always returns 101. State 101 returns 22
     * when comboCount is 2 and key 2048 is pressed, and 22 or 36 when pendingState is 1 at the end
     * of a normal frame. It returns 32 after pushState when a press arrives with no thread in slot
     * 9 and roundPhase non-zero.
     */
    private static int updateState(int delta) {
        // The press that diverts state 101 from its normal update. It is sampled once, before the
        // switch, so every branch sees the same value.
        boolean pressed = isPressedKey(2097152);
        // When cheatsEnabled and dirty are both set, one more key also counts as the press.
        // Because a press skips the normal update, that key never reaches the shortcut handlers at
        // the end unless boardOpen is set or roundPhase is 5.
        if (cheatsEnabled && cheatKeysEnabled) {
            pressed |= softkeysSwapped ? isPressedKey(65536) : isPressedKey(16384);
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
                // boardOpen is set or roundPhase is 5. Otherwise the frame ends at the push-state
                // check after this block.
                if (!pressed && !sfxPending || boardOpen || roundPhase == 5) {
                    // Menu 0 refreshes its labels on every normal frame, before any other work.
                    if (roundPhase == 0) {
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
                                // Glu-Network-Timeout also ends an exchange that hangs: closing its
                                // connection fails the worker's read (0x02), and the board falls
                                // back as for any failed request.
                                if (idleTimeout > 0 && timeoutEnabled
                                        && System.currentTimeMillis() - lastTouchTime > idleTimeout) {
                                    timeoutEnabled = false;
                                    closeConnection(replyConnection);
                                }
                            } else {
                                // Clearing footerShown here lets the contentHeight countdown
                                // resume once no thread is busy.
                                footerShown = false;
                                // The first idle frame only runs setUpGame. Everything below
                                // starts on the next frame.
                                if (!loaded) {
                                    setUpGame();
                                    loaded = true;
                                } else if (boardOpen) {
                                    // Cleared every frame, so a launch only acts on the frame the
                                    // key is pressed.
                                    launched = false;
                                    boardHeader.advance(delta);
                                    answerText.update(delta);
                                    updateWipe(delta);
                                    // Phase handling waits until ballBlocks[0] has finished.
                                    // phaseTime only starts counting from that point.
                                    if (ballBlocks[0].isFinished()) {
                                        phaseTime += delta;
                                        boolean shouldClose = false;
                                        // Phases 0 and 3 launch on key 2097152. Phase 3 with no
                                        // press closes on the first finished frame, phase 1 closes
                                        // on key 16777216, and phase 2 closes after 5000 units or
                                        // on that key.
                                        if (gamePhase == 0 || gamePhase == 3) {
                                            if (isPressedKey(2097152)) {
                                                launched = true;
                                            } else if (gamePhase == 3) {
                                                shouldClose = true;
                                            }
                                        } else if (gamePhase == 1) {
                                            if (isPressedKey(16777216)) {
                                                shouldClose = true;
                                            }
                                        } else if (gamePhase == 2) {
                                            if (phaseTime > 5000
                                                    || isPressedKey(16777216)) {
                                                shouldClose = true;
                                            }
                                        }

                                        // Setting gamePhase to 6, a value no branch handles, makes
                                        // the close happen only once.
                                        if (shouldClose) {
                                            slideBoardOut();
                                            gamePhase = 6;
                                        }
                                    }

                                    // boardOpen is tested again after the calls above. The else
                                    // branch runs handleBoardResult only when it reads false at this
                                    // point.
                                    if (boardOpen) {
                                        // A launch queues a text chosen by pendingRequest, marks the game
                                        // over and clears closing. With gameOver set, later frames
                                        // take neither the stream action nor the closing action.
                                        if (launched) {
                                            int messageId;
                                            if (pendingRequest == 3) {
                                                messageId = 570360958;
                                            } else {
                                                messageId = 570361014;
                                            }

                                            queueText(messageId, 2, 1);
                                            gameOver = true;
                                            closing = false;
                                            boardResult = 2;
                                        } else {
                                            // Messages and timeouts are only handled while
                                            // findBusyWorker returns -1, unless closing overrides
                                            // that check.
                                            int busyWorker = findBusyWorker();
                                            if (busyWorker == -1 || closing) {
                                                int action = 0;
                                                // The idle timeout fires once when idleTimeout is
                                                // positive and more than idleTimeout milliseconds have
                                                // passed since lastTouchTime. Example: idleTimeout
                                                // 30000 and a touch 31000 ms ago call slideBoardOut,
                                                // clear timeoutEnabled and pick action 1.
                                                if (idleTimeout > 0 && timeoutEnabled
                                                        && System.currentTimeMillis() - lastTouchTime > idleTimeout) {
                                                    slideBoardOut();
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

                                                // Action 1 hands pendingRequest to handleFailedRequest. Action 2
                                                // reads one message and dispatches it on its type
                                                // byte.
                                                if (action == 1) {
                                                    handleFailedRequest(pendingRequest);
                                                } else if (action == 2) {
                                                    // Reset before parsing so that only a failed type-3
                                                    // result can raise it to 1.
                                                    boardResult = 0;
                                                    // The reply came: the wait for it is over.
                                                    timeoutEnabled = false;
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
                                                        lastReplyType = header[4];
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
                                                    // Each branch's resetConnection clears lastReplyType;
                                                    // the fallbacks below need the type that was read.
                                                    int replyType = lastReplyType;

                                                    // Each type reads its payload with the matching
                                                    // reader, queues its text, calls resetConnection and
                                                    // clears pendingRequest. The readers run before
                                                    // resetConnection in every branch.
                                                    if (lastReplyType == 1) {
                                                        itemList = readItems();
                                                        resetConnection();
                                                        queueText(570360950, 1, 1);
                                                        pendingRequest = 0;
                                                    } else if (lastReplyType == 2) {
                                                        // pendingRequest is cleared before handleBoardResult(0) and
                                                        // startRound(false), so the round starts with no
                                                        // held code.
                                                        keyRepeat = readResponseInt();
                                                        resetConnection();
                                                        pendingRequest = 0;
                                                        handleBoardResult(0);
                                                        startRound(false);
                                                    } else if (lastReplyType == 3) {
                                                        // A failed result check raises boardResult to 1, which
                                                        // picks the second text queued with argument 2
                                                        // instead of the first.
                                                        if (!readResultOk()) {
                                                            boardResult = 1;
                                                        }

                                                        if (boardResult == 0) {
                                                            queueText(570360985, 1, 1);
                                                        } else {
                                                            queueText(570360992, 2, 1);
                                                        }

                                                        resetConnection();
                                                        pendingRequest = 0;
                                                    } else if (lastReplyType == 4) {
                                                        // choiceIndex copies the item's version only when an
                                                        // item was read. The text is queued either way, and
                                                        // a missing item is handled after the dispatch.
                                                        if ((currentItem = readItem()) != null) {
                                                            choiceIndex = currentItem.version;
                                                        }

                                                        queueText(570360975, 1, 1);
                                                        resetConnection();
                                                        pendingRequest = 0;
                                                    } else if (lastReplyType == 5) {
                                                        // The error code read from the stream replaces
                                                        // choiceIndex, and the queued text uses id -1.
                                                        choiceIndex = readErrorCode();
                                                        queueText(-1, 0, 4);
                                                        resetConnection();
                                                        pendingRequest = 0;
                                                    } else {
                                                        // Unknown type byte: the message is treated like a
                                                        // timeout and pendingRequest goes to handleFailedRequest.
                                                        handleFailedRequest(pendingRequest);
                                                        resetConnection();
                                                        pendingRequest = 0;
                                                    }

                                                    // Fallbacks for a failed read: a type-1 message with
                                                    // no list or a type-4 message with no item calls
                                                    // handleFailedRequest with the type number. pendingRequest is
                                                    // already 0 at this point, so the literal code is
                                                    // passed instead.
                                                    lastReplyType = replyType;
                                                    if (lastReplyType == 1 && itemList == null) {
                                                        handleFailedRequest(1);
                                                    } else if (lastReplyType == 4 && currentItem == null) {
                                                        handleFailedRequest(4);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // gameOver overrides any boardResult set earlier, so
                                        // handleBoardResult always receives 2 after a launch.
                                        if (gameOver) {
                                            boardResult = 2;
                                        }

                                        handleBoardResult(boardResult);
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
                                            firstPassEnded = false;
                                            nextRound = false;
                                            // Only one column is revealed per expiry of
                                            // frameLimit, so a long delta still adds at most one
                                            // column per frame.
                                            if (column < columnTotal) {
                                                frameLimit = decrementTimer(frameLimit, delta);
                                                if (frameLimit == 0) {
                                                    frameLimit = 10;
                                                    wipeCells[column].visible = true;
                                                    wipeCells[column].setAnimation(0, false);
                                                    // In the second pass each column is reset as it
                                                    // reappears, so its animation replays from the
                                                    // start.
                                                    if (secondPass) {
                                                        wipeCells[column].clearState();
                                                        wipeCells[column].rewind();
                                                    }

                                                    ++column;
                                                }
                                            }

                                            // All columns advance every frame, including those not
                                            // yet visible.
                                            for (int k = 0; k < columnTotal; ++k) {
                                                wipeCells[k].advance(delta);
                                            }

                                            Sprite last;
                                            // The second pass ends when every column is revealed,
                                            // or the skip key is pressed, and the last column
                                            // reports ready. columnTotal must be at least 1
                                            // because the last column is always read.
                                            if (secondPass) {
                                                if (column == columnTotal || isPressedKey(16777216)) {
                                                    if (wipeCells[columnTotal - 1].ready) {
                                                        nextRound = true;
                                                    }
                                                }
                                            } else if ((last = wipeCells[columnTotal - 1]).visible) {
                                                // The first pass ends when the last column is
                                                // visible and ready. The reveal then restarts from
                                                // column 0 with no delay and flushPending runs on
                                                // this frame.
                                                if (last.ready) {
                                                    column = 0;
                                                    frameLimit = 0;
                                                    secondPass = true;
                                                    firstPassEnded = true;
                                                }
                                            } else if (isPressedKey(16777216)) {
                                                // Skip during the first pass: every column is shown
                                                // at once and jumps to the frame stored at
                                                // state[0][7]. Setting column to columnTotal stops
                                                // further single reveals.
                                                for (int k = 0; k < columnTotal; ++k) {
                                                    wipeCells[k].setAnimation(0, false);
                                                    wipeCells[k].ready = false;
                                                    wipeCells[k].visible = true;
                                                    int lastFrame = wipeCells[k].state[0][7];
                                                    wipeCells[k].advanceFrame(lastFrame);
                                                }

                                                column = columnTotal;
                                                frameLimit = 0;
                                            }

                                            // firstPassEnded and nextRound are cleared at the start of
                                            // each animated frame, so these calls run only on the
                                            // frame their pass ends.
                                            if (firstPassEnded) {
                                                flushPending();
                                            } else if (nextRound) {
                                                animating = false;
                                                advanceMenu();
                                            }
                                        } else if (nextPhase != 8) {
                                            // Any nextPhase other than 8 replaces the whole menu
                                            // update with flushPending.
                                            flushPending();
                                        } else {
                                            // Menu 8 has no per-menu animation, but dialogs,
                                            // pagers and panels below still update.
                                            if (roundPhase != 8) {
                                                switch (roundPhase) {
                                                    case 0: {
                                                        // The intro panel closes when it finishes or when
                                                        // either skip key is pressed. menuStep 1 then
                                                        // records that the first message has been shown.
                                                        if (introShown) {
                                                            introBackground.advance(delta);
                                                            if (introPanel.enabled) {
                                                                introPanel.advance(delta);
                                                                if (introPanel.finished || isPressedKey(16777216)
                                                                        || isPressedKey(4194304)) {
                                                                    introPanel.setEnabled(false);
                                                                    introBackground.setEnabled(true);
                                                                    menuStep = 1;
                                                                    showMessage(570360977, 0);
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 1: {
                                                        // Menu 1 chains three timers: questionPager completion loads
                                                        // opponentBuzzTimer at random, its expiry loads opponentPickTimer
                                                        // with 1000, and opponentPickTimer's expiry starts the
                                                        // question.
                                                        if (levelLoaded) {
                                                            hostSprite.advance(delta);
                                                            effectList.advance(delta);
                                                            tickScroll(delta);
                                                            faceOffPlayers[0].update(delta);
                                                            faceOffPlayers[1].update(delta);
                                                            alertBar.advance(delta);
                                                            if (opponentPickTimer != 0) {
                                                                opponentPickTimer = decrementTimer(opponentPickTimer, delta);
                                                                if (opponentPickTimer == 0) {
                                                                    queueSound(184549786, false);
                                                                    startOpponentPick();
                                                                }
                                                            }

                                                            // Once the host's one-shot animation 4 reports
                                                            // ready, it switches to animation 5. The effect list
                                                            // does the same from 2 to 6 and from 3 to 7.
                                                            if (hostSprite.isReady() && hostSprite.animation == 4) {
                                                                hostSprite.setAnimation(5, true);
                                                            }

                                                            if (effectList.isReady()) {
                                                                if (effectList.animation == 2) {
                                                                    effectList.setAnimation(6, true);
                                                                } else if (effectList.animation == 3) {
                                                                    effectList.setAnimation(7, true);
                                                                }
                                                            }

                                                            // opponentBuzzTimer only counts while dialogOpen is set,
                                                            // and the follow-up runs once because the timer then
                                                            // stays at 0.
                                                            if (dialogOpen && opponentBuzzTimer != 0) {
                                                                opponentBuzzTimer = decrementTimer(opponentBuzzTimer, delta);
                                                                if (opponentBuzzTimer == 0) {
                                                                    changeMenuState(0);
                                                                    opponentPickTimer = 1000;
                                                                    alertBar.setAnimation(1, true);
                                                                    updateHints(1, true, true);
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 2: {
                                                        // Menu 2 moves teamA's slots in on cellGrid ramps,
                                                        // steps the buzzer between slots in stage 3, and
                                                        // otherwise lets the buzzer bob above its slot.
                                                        if (finalStarted) {
                                                            // Example: delta 50 adds 10000 to scrollX, which is
                                                            // about 9.8 whole steps of the sine lookup after the
                                                            // shift by 10.
                                                            scrollX += delta * 200;
                                                            if (slotsSlidingIn) {
                                                                LayerManager[] slots = teamA.slots;
                                                                // The last slot's ramp is checked before this
                                                                // frame's step, so the final positions are still
                                                                // applied on the frame the slide ends.
                                                                if (cellGrid[slots.length - 1][0].isFinished()) {
                                                                    slotsSlidingIn = false;
                                                                    buzzerSprite.visible = true;
                                                                }

                                                                for (int k = 0; k < slots.length; ++k) {
                                                                    cellGrid[k][0].step(delta);
                                                                    slots[k].moveCursor(slots[k].getX(),
                                                                            cellGrid[k][0].value());
                                                                }

                                                                // The dialog that follows the slide-in names teamB
                                                                // when stealTurn is set, and otherwise shows a
                                                                // fixed message.
                                                                if (!slotsSlidingIn) {
                                                                    if (stealTurn) {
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
                                                                upperPoint.clear();
                                                                lowerPoint.clear();
                                                                // The board first scrolls until currentScroll equals
                                                                // targetScroll, laying out again each frame. Only
                                                                // then does the buzzer start to travel.
                                                                if (currentScroll != targetScroll) {
                                                                    currentScroll = approach(currentScroll, delta * 300,
                                                                            targetScroll);
                                                                    layoutBoard();
                                                                    updateBoardCursor();
                                                                } else {
                                                                    buzzerSprite.visible = true;
                                                                    // On landing the board returns to stage 1, the
                                                                    // buzzer rests on lastIndex, the bob phase restarts
                                                                    // at 0 and pickArmed re-arms the pick key.
                                                                    if (buzzerRamps[0].isFinished()) {
                                                                        stage = 1;
                                                                        changeMenuState(2);
                                                                        activeTile = lastIndex;
                                                                        scrollX = 0;
                                                                        pickArmed = true;
                                                                    } else {
                                                                        buzzerRamps[0].step(delta);
                                                                        if (isPressedKey(16777216)) {
                                                                            buzzerRamps[0].complete();
                                                                        }

                                                                        // The buzzer position is interpolated between the
                                                                        // two slots' bounds using the ramp value v.
                                                                        // Coordinates are shifted left by 10 before
                                                                        // lerp and back after, so the blend keeps 10
                                                                        // fractional bits.
                                                                        LayerManager[] slots = teamA.slots;
                                                                        int v = buzzerRamps[0].value();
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
                                                                        boardCamera.x = lerp(upX << 10,
                                                                                lowX << 10, v) >> 10;
                                                                        boardCamera.y = lerp(upY << 10,
                                                                                lowY << 10, v) >> 10;
                                                                        // lift the buzzer along an arc while it travels
                                                                        boardCamera.y -= fixedMul(
                                                                                sineTableLookup(fixedMul(184320, v) >> 10),
                                                                                51200) >> 10;
                                                                    }
                                                                }
                                                            } else if (stage == 1 && isPressedKey(512) && pickArmed
                                                                    && !isListSliding() && panelState == 2) {
                                                                pickArmed = false;
                                                                showTextDialog(answerSet.stringChars, 2, 0);
                                                            }

                                                            leftBar.advance(delta);
                                                            boardSprite.advance(delta);
                                                            tickScroll(delta);
                                                            buzzerSprite.advance(delta);

                                                            for (int k = 0; k < teamA.slots.length; ++k) {
                                                                teamA.slots[k].update(delta);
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
                                                        // Menu 3 slides answerTitle along cursorSprites[0]
                                                        // at y screenHeight. When the ramp ends, revealStep
                                                        // decides what follows.
                                                        if (gameActive) {
                                                            answerSprite.advance(delta);
                                                            tickScroll(delta);
                                                            answerTitle.update(delta);
                                                            int index;
                                                            if (cursorSprites[0].isFinished()) {
                                                                if (revealStep == 2) {
                                                                    // Example: with 3 teamB slots and teamBIndex 2, the next
                                                                    // slot is (2 + 1) % 3 = 0. revealStep stays 2 within
                                                                    // this method.
                                                                    teamBIndex = index = (teamBIndex + 1) % teamB.slots.length;
                                                                    answerTitle = teamB.slots[index];
                                                                    layoutFinal();
                                                                } else if (revealStep == 1) {
                                                                    // Picks an answer with pickOpponentAnswer(60) and shows
                                                                    // its text with the current title; revealStep 0
                                                                    // stops any further picks.
                                                                    randomIndex = pickOpponentAnswer(60);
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
                                                                    cursorSprites[0].step(delta);
                                                                }

                                                                answerTitle.moveCursor(cursorSprites[0].value(),
                                                                        screenHeight);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case 4: {
                                                        // Menu 4 runs the roundStep sequence and then
                                                        // updates the bars, counters and type-out effect
                                                        // every frame.
                                                        if (inProgress) {
                                                            if (roundStep == 0) {
                                                                // Step 0 raises both counters on their ramps. The
                                                                // dialog opens on the frame both ramps have
                                                                // finished.
                                                                if (!leftRise[0].isFinished()
                                                                        || !rightRise[0].isFinished()) {
                                                                    leftRise[0].step(delta);
                                                                    rightRise[0].step(delta);
                                                                    leftCounter.moveCursor(leftCounter.getX(),
                                                                            leftRise[0].value());
                                                                    rightCounter.moveCursor(rightCounter.getX(),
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
                                                                    sliderValue += delta;
                                                                    if (isPressedKey(16777216)) {
                                                                        sliderValue = 5000;
                                                                    }

                                                                    if (sliderValue >= 5000) {
                                                                        barBottom.visible = false;
                                                                        runRoundStep(4);
                                                                    }
                                                                } else {
                                                                    leftSlide[0].step(delta);
                                                                    leftCounter.moveCursor(leftSlide[0].value(),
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
                                                                    sliderValue += delta;
                                                                    if (isPressedKey(16777216)) {
                                                                        sliderValue = 5000;
                                                                    }

                                                                    if (sliderValue >= 5000) {
                                                                        barBottom.visible = false;
                                                                        runRoundStep(8);
                                                                    }
                                                                } else {
                                                                    leftSlide[0].step(delta);
                                                                    rightSlide[0].step(delta);
                                                                    leftCounter.moveCursor(leftSlide[0].value(),
                                                                            leftCounter.getY());
                                                                    rightCounter.moveCursor(rightSlide[0].value(),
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
                                                                    rightSlide[0].step(delta);
                                                                    rightCounter.moveCursor(rightSlide[0].value(),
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
                                                                    leftSlide[0].step(delta);
                                                                    rightSlide[0].step(delta);
                                                                    leftCounter.moveCursor(leftSlide[0].value(),
                                                                            leftCounter.getY());
                                                                    rightCounter.moveCursor(rightSlide[0].value(),
                                                                            rightCounter.getY());
                                                                    if (leftSlide[0].isFinished()
                                                                            && rightSlide[0].isFinished()) {
                                                                        int left = 200 - totalCost;
                                                                        if (left < 0) {
                                                                            left = 0;
                                                                        }

                                                                        String[] values = new String[] {
                                                                                String.valueOf(totalCost),
                                                                                String.valueOf(left)};
                                                                        showTextDialog(
                                                                                formatMessage(getString(570361027), values)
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
                                                                elapsed += delta;
                                                                int wave = fixedMul(elapsed / 1000, 512);
                                                                if (wave > 512) {
                                                                    wave -= 512;
                                                                }

                                                                int limit = altMode ? 20 : 25;
                                                                countdownDisplay.setValue(Math.max(0, limit - wave));
                                                                if (wave >= limit) {
                                                                    runRoundStep(6);
                                                                }
                                                            } else if (roundStep == 7 || roundStep == 8) {
                                                                // Judging waits until no label is being typed out.
                                                                if (activeEffect == -1) {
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
                                                                            LayerManager target = leftCounter;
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

                                                                    holdTimer = decrementTimer(holdTimer, delta);
                                                                    if (holdPrev != 0 && holdTimer == 0) {
                                                                        // Step 7 always moves on. Step 8 moves on directly
                                                                        // when there is no row or either code is 0;
                                                                        // otherwise it sets waiting and shows a dialog with
                                                                        // the row's first entry text.
                                                                        if (roundStep != 8) {
                                                                            advanceFinalRow();
                                                                        } else if (rowIndex == -1
                                                                                || answerCodes[rowIndex][0] == 0
                                                                                || answerCodes[rowIndex][1] == 0) {
                                                                            waiting = false;
                                                                            advanceFinalRow();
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
                                                            rowsDropRamps[0].step(delta);
                                                            fader.advance(delta);
                                                            layoutAnswerSprites();
                                                            if (barMiddle.visible) {
                                                                barMiddle.advance(delta);
                                                            }

                                                            barBottom.advance(delta);
                                                            barTop.advance(delta);
                                                            leftCounter.update(delta);
                                                            rightCounter.update(delta);
                                                            // Type-out effect: one character appears per 100
                                                            // units of effectTime. Example: an effectTime of 450
                                                            // shows 4 characters.
                                                            if (activeEffect != -1) {
                                                                int tick = (effectTime += delta) / 100;
                                                                buttons[activeEffect].textBox.limitLength(tick);
                                                                // While tick is below textLength + 3, the header
                                                                // sprite follows the text's end, blended toward the
                                                                // title's right edge. After that, or when textLength
                                                                // is below 1, it is parked beside the body layout, 2
                                                                // pixels above the view.
                                                                int textLength = buttons[activeEffect].textLength;
                                                                if (tick >= textLength + 3 || textLength < 1) {
                                                                    int headerX = cameraOrigin.x
                                                                            + buttons[activeEffect].bodyLayout.x;
                                                                    NumberDisplay view = buttons[activeEffect].pointsView;
                                                                    headerSprite.setOffset(headerX, view.y - 2);
                                                                } else {
                                                                    int startX = buttons[activeEffect].textBox.getX()
                                                                            + buttons[activeEffect].textBox.getWidth();
                                                                    int offset = min(startX,
                                                                            cameraOrigin.x +
                                                                                    (buttons[activeEffect].titleLayout.right()
                                                                                            - headerSprite.getWidth()));
                                                                    headerSprite.offsetX = offset;
                                                                }

                                                                // This break leaves the menu switch without
                                                                // finishing. The effect completes once tick reaches
                                                                // textLength + 5, or at once when textLength is 0.
                                                                // Example: with textLength 4 it finishes at tick 9,
                                                                // an effectTime of 900.
                                                                if (tick < textLength + 5 && textLength != 0) {
                                                                    break;
                                                                }

                                                                // Finishing hides the moving header, shows the
                                                                // number view, adds its value to accumulated and
                                                                // frees activeEffect, which lets steps 7 and 8 judge
                                                                // again.
                                                                headerSprite.visible = false;
                                                                buttons[activeEffect].pointsView.visible = true;
                                                                accumulated += buttons[activeEffect].pointsView.value;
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

                                            // Queued dialogs take priority over the messageDialog pager
                                            // and every panel state.
                                            if (playbackStep != 0 && dialogModal) {
                                                updateDialog(delta);
                                            } else if (playbackStep != 0) {
                                                updateDialog(delta);
                                            } else if (messageDialogOpen) {
                                                // messageDialog closes only once it is complete and the skip
                                                // key is pressed. A finished pager reports the
                                                // selected page; otherwise the dismissal continues
                                                // the current menu's flow.
                                                if (messageDialog.isComplete() && isPressedKey(16777216)) {
                                                    messageDialog.setVisible(false);
                                                    messageDialogOpen = false;
                                                    if (messageDialog.isFinished()) {
                                                        // Menu 4 page 0 picks the alternate mode, starting
                                                        // from 20 and step 5. Any other page fills every row
                                                        // with answerSet and a pickOpponentAnswer(95) pick, adds
                                                        // each pick's score to totalCost, and starts step 2.
                                                        int page = messageDialog.getSelectedChoice();
                                                        switch (roundPhase) {
                                                            case 4:
                                                                if (page == 0) {
                                                                    altMode = true;
                                                                    countdownDisplay.setValue(20);
                                                                    runRoundStep(5);
                                                                } else {
                                                                    altMode = false;
                                                                    countdownDisplay.setValue(25);

                                                                    for (int teamSlot = 0; teamSlot < answerCards.length; ++teamSlot) {
                                                                        // totalCost is added to, not reset, so it keeps any
                                                                        // value left from before.
                                                                        keyBuffer = advanceQuestion(keyBuffer);
                                                                        answerCards[teamSlot] = answerSet;
                                                                        answerCodes[teamSlot][0] = pickOpponentAnswer(95);
                                                                        totalCost += answerCards[teamSlot].entries[answerCodes[teamSlot][0]].score;
                                                                    }

                                                                    runRoundStep(2);
                                                                }
                                                                break;
                                                            case 5: {
                                                                // On menu 5 save stage 2, page 0 records a positive
                                                                // save choice. The game is saved, a message shows,
                                                                // and the stage moves to 1.
                                                                if (saveStage == 2) {
                                                                    jumpRequested = false;
                                                                    if (page == 0) {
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
                                                        switch (roundPhase) {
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
                                                                    resetPicks(true);
                                                                    break;
                                                                }

                                                                if (slotChoice == 1) {
                                                                    handleSlotClick(pageCount, false);
                                                                    break;
                                                                }

                                                                if (slotChoice == 0) {
                                                                    handleSlotClick(teamAPick, false);
                                                                    break;
                                                                }

                                                                boolean[] flags = getTeamFlags();
                                                                // Nothing happens when the first team flag is false.
                                                                if (flags[0]) {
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

                                                                    boolean revealed = false;
                                                                    // While the buzzer is open and items remain, the
                                                                    // scan starts at nextRevealIndex and stops at the
                                                                    // first unfilled index below boardAnswerCount.
                                                                    if (buzzerOpen && !allAnswersRevealed()) {
                                                                        for (int idx = nextRevealIndex; idx < boardAnswerCount; ++idx) {
                                                                            if (!isRevealed(idx)) {
                                                                                highlightChoice(idx);
                                                                                nextRevealIndex = idx;
                                                                                revealed = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }

                                                                    if (revealed) {
                                                                        showList(false);
                                                                        // The message id is offset by the answer index, so
                                                                        // each revealed answer gets its own text. Moving
                                                                        // nextRevealIndex past it makes the next dismissal
                                                                        // reveal the next one.
                                                                        showTextDialog(
                                                                                formatMessage(570360226 + nextRevealIndex,
                                                                                        answerSet.entries[nextRevealIndex].text),
                                                                                0, 0);
                                                                        ++nextRevealIndex;
                                                                        stage = 5;
                                                                        break;
                                                                    }

                                                                    // A total of 8 shows a final message and dialog
                                                                    // instead of a transition.
                                                                    if (answerPanel.total == 8) {
                                                                        queueSound(184549793, true);
                                                                        selectDialog(587399571, true);
                                                                        break;
                                                                    }

                                                                    beginTransition(answerPanel.total, 0);
                                                                } else if (stage == 1) {
                                                                    // A dismissal in stage 1 with no panel change only
                                                                    // re-arms the pick key.
                                                                    pickArmed = true;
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

                                                                    boolean revealed = false;
                                                                    if (hasOptions && optionReady && !allAnswersRevealed()) {
                                                                        for (int idx = optionIndex; idx < boardAnswerCount; ++idx) {
                                                                            if (!isRevealed(idx)) {
                                                                                highlightChoice(idx);
                                                                                optionIndex = idx;
                                                                                revealed = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }

                                                                    if (revealed) {
                                                                        showTextDialog(
                                                                                formatMessage(570360226 + optionIndex,
                                                                                        answerSet.entries[optionIndex].text),
                                                                                0, 0);
                                                                        ++optionIndex;
                                                                        break;
                                                                    }

                                                                    if (finalPanel.total == 8) {
                                                                        queueSound(184549793, true);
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
                                                                            advanceFinalRow();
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
                                                                                showLabel(slot, entry.text, entry.length,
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
                                                                        sendRequest(4, 7);
                                                                        setDrawEnabled(true);
                                                                        showText(570361046, 0, 0);
                                                                        slideBoardIn();
                                                                    } else {
                                                                        choiceIndex = -1;
                                                                        setDrawEnabled(true);
                                                                        showText(570360992, 2, 1);
                                                                        slideBoardIn();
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

                                                // messageDialog updates on every open frame, including the
                                                // frame it is dismissed.
                                                messageDialog.update(delta);
                                            } else if (panelState == 1) {
                                                // Completion is sampled before the update, so the
                                                // opening follow-up runs only on the frame questionPager
                                                // becomes complete.
                                                boolean wasComplete = questionPager.isComplete();
                                                // Dismissing a complete questionPager on menu 1 closes the
                                                // alert dialog state; on menu 2 it re-arms the pick
                                                // key. Both then return to menu state 2.
                                                if (questionPager.isComplete() && isPressedKey(16777216)) {
                                                    switch (roundPhase) {
                                                        case 1:
                                                            dialogOpen = false;
                                                            updateHints(0, true, false);
                                                            break;
                                                        case 2:
                                                            pickArmed = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    changeMenuState(2);
                                                }

                                                questionPager.update(delta);
                                                if (!wasComplete && questionPager.isComplete()) {
                                                    switch (roundPhase) {
                                                        case 1:
                                                            dialogOpen = true;
                                                            // On menu 1 the opening starts the random opponentBuzzTimer
                                                            // delay and shows the alert bar.
                                                            opponentBuzzTimer = 1000 + randomInt(3000);
                                                            alertBar.visible = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    questionPager.setMarkerIcon(canvasList[4]);
                                                }
                                            } else if (panelState == 2) {
                                                // The list panel closes on the skip key once its
                                                // slide ramp has finished, or at once if there is no
                                                // ramp.
                                                if (ballSprites == null && isPressedKey(16777216)) {
                                                    changeMenuState(3);
                                                } else if (ballSprites != null && ballSprites[0].isFinished()
                                                        && isPressedKey(16777216)) {
                                                    changeMenuState(3);
                                                } else {
                                                    ballSprites[0].step(delta);
                                                    // The panel's x follows the ramp and its y centres
                                                    // it. Example: screenHeight 320 and input.height 200
                                                    // give y 60.
                                                    setPanelPosition(ballSprites[0].value(),
                                                            (screenHeight - listFrame.height) / 2);
                                                    // Navigation only works while the card is not idle.
                                                    // Key 128 moves down and key 256 moves up, both
                                                    // wrapping.
                                                    if (!isListSliding()) {
                                                        if (isPressedKey(128)) {
                                                            // Example for moving down: with 10 items and 4
                                                            // visible, moving down from item 9 resets the window
                                                            // to start at 0 and selects 0. Moving down from the
                                                            // window's last row scrolls the window by one.
                                                            if (selectedItem == itemCount - 1) {
                                                                firstVisible = 0;
                                                                layoutItems();
                                                                selectItem(0);
                                                            } else {
                                                                if (selectedItem == firstVisible + visibleItemCount - 1) {
                                                                    ++firstVisible;
                                                                    layoutItems();
                                                                }

                                                                selectItem(selectedItem + 1);
                                                            }
                                                        } else if (isPressedKey(256)) {
                                                            // Example for moving up: from item 0 with 10 items
                                                            // and 4 visible, the window starts at 6 and item 9
                                                            // is selected. Moving up from the window's top row
                                                            // scrolls it back by one.
                                                            if (selectedItem == 0) {
                                                                firstVisible = itemCount - visibleItemCount;
                                                                layoutItems();
                                                                selectItem(itemCount - 1);
                                                            } else {
                                                                if (selectedItem == firstVisible) {
                                                                    --firstVisible;
                                                                    layoutItems();
                                                                }

                                                                selectItem(selectedItem - 1);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (panelState == 3) {
                                                // When the slide-out ends, menu 1 opens its next
                                                // dialog and hints; every menu then goes to menu
                                                // state 4 and drops focus.
                                                if (ballSprites == null || ballSprites[0].isFinished()) {
                                                    switch (roundPhase) {
                                                        case 1:
                                                            selectDialog(587399566, true);
                                                            updateHints(0, false, true);
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    changeMenuState(4);
                                                    showList(false);
                                                } else {
                                                    ballSprites[0].step(delta);
                                                    setPanelPosition(ballSprites[0].value(),
                                                            (screenHeight - listFrame.height) / 2);
                                                }
                                            } else if (panelState == 5) {
                                                // The follow-up runs only on the frame animFrame
                                                // crosses 2000. Example: 1900 plus a step of 150
                                                // gives 2050, which fires it once.
                                                int prevFrame = animFrame;
                                                animFrame += delta;
                                                if (prevFrame < 2000) {
                                                    int idx = 0;

                                                    int found;
                                                    // Skipping is allowed only when no menu entry's
                                                    // pointer is playing animation 2.
                                                    while (true) {
                                                        if (idx >= boardSlots.length) {
                                                            found = 0;
                                                            break;
                                                        }

                                                        if (boardSlots[idx].cardSprite.animation == 2) {
                                                            found = 1;
                                                            break;
                                                        }

                                                        ++idx;
                                                    }

                                                    if (found == 0 && isPressedKey(16777216)) {
                                                        animFrame = 2000;
                                                    }

                                                    boolean animDone = prevFrame < 2000 && animFrame >= 2000;
                                                    if (animDone) {
                                                        switch (roundPhase) {
                                                            case 1: {
                                                                faceOffPlayers[0].selectAction(0);
                                                                faceOffPlayers[1].selectAction(0);
                                                                boolean[] flags = getTeamFlags();
                                                                // On menu 1 the team flags choose a message, or a
                                                                // teamB dialog. Without the first flag, a question
                                                                // starts unless teamAPick is 255, in which case the
                                                                // menu returns to state 2.
                                                                if (flags[0]) {
                                                                    if (flags[1]) {
                                                                        showMessage(570361042, 0);
                                                                    } else {
                                                                        showTextDialog(
                                                                                formatMessage(570360997,
                                                                                        teamB.nameBuffer),
                                                                                2, 0);
                                                                    }
                                                                } else if (teamAPick != 255) {
                                                                    startOpponentPick();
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
                                                                // A third miss passes the board to teamB.
                                                                processTeamTurn();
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
                                                                } else if (!allAnswersRevealed()) {
                                                                    titleBounds.clear();
                                                                    answerTitle.computeBounds(titleBounds, false);
                                                                    int fromX = screenWidth / 8 - titleBounds.x;
                                                                    int toX = screenWidth - titleBounds.x;
                                                                    Ramp.linkRamps(cursorSprites, fromX, toX, 600, 0);
                                                                    answerTitle.moveCursor(cursorSprites[0].value(),
                                                                            screenHeight);
                                                                    revealStep = 2;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }

                                                        // With no enabled items left in roundMultiplier, menu 2
                                                        // opens the buzzer if it is not already open, and
                                                        // menu 3 runs processFinalTurn if it has not run
                                                        // yet.
                                                        if (countEnabledItems(roundMultiplier) == 0) {
                                                            switch (roundPhase) {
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
                                                handleSlotClick(rowOrder[selectedItem], true);
                                            }
                                        }
                                    }

                                    // Shortcut keys act only with both gates set and key 524288
                                    // not pressed. The first matching key wins.
                                    if (cheatsEnabled && cheatKeysEnabled && !isPressedKey(524288)) {
                                        if (isPressedKey(262144)) {
                                            screenMode = 2;
                                            roundMultiplier = 1;
                                            beginTransition(3, 1);
                                            stealTurn = false;
                                        } else if (isPressedKey(131072)) {
                                            screenMode = 2;
                                            stealTurn = false;
                                            roundMultiplier = 1;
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

                    // Every normal frame sets flagQ and refreshes lastHighlightColor from highlightColor,
                    // and then leaves the switch.
                    flagQ = true;
                    lastHighlightColor = highlightColor;
                    break;
                }

                // Reached only on a press that skipped the normal update. With no thread in slot 9
                // and a non-zero menu, the state is pushed and 32 is returned with sfxPending left
                // unchanged.
                if (threads[9] == null && roundPhase != 0) {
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

    /**
     * Face-off verdict returned by getTeamFlags: [0] the face-off is decided, [1] teamA won it.
     */
    private static boolean[] teamFlags = new boolean[2];

    /**
     * Scratch bounds for laying out teamA's row.
     */
    private static Rect tileBounds = new Rect();


    /**
     * Starts the switch to menu target. Phase 0 first covers the screen with the wipe grid, and
     * flushPending switches once the first reveal pass is complete; any other phase switches on
     * the next frame without a cover.
     */
    private static void beginTransition(int target, int phase) {
        nextPhase = target;
        if (phase != 0) {
            return;
        }
        layoutWipe();
        column = 0;
        frameLimit = 0;
        secondPass = false;
        firstPassEnded = false;
        nextRound = false;
        animating = true;
    }


    /**
     * Lays the wipe sprites of module 12 (kept resident by the loader) out in a grid that covers
     * the whole screen, one cell per sprite, all hidden. The array grows on demand.
     */
    private static void layoutWipe() {
        Rect cell = new Rect();
        Sprite probe = wipeCells != null ? wipeCells[0] : new Sprite();
        probe.setArchetype(12, 0);
        probe.setAnimation(1, false);
        probe.getBounds(cell);
        int w = cell.width > 0 ? cell.width : screenWidth;
        int h = cell.height > 0 ? cell.height : screenHeight;
        // Rounded up, so a partial cell still covers the right and bottom edges.
        int across = (screenWidth + w - 1) / w;
        int down = (screenHeight + h - 1) / h;
        if (wipeCells == null || wipeCells.length < across * down) {
            wipeCells = new Sprite[across * down];
            for (int k = 0; k < wipeCells.length; ++k) {
                wipeCells[k] = new Sprite();
            }
        }
        columnTotal = across * down;
        for (int k = 0; k < columnTotal; ++k) {
            wipeCells[k].setArchetype(12, 0);
            wipeCells[k].setAnimation(0, false);
            // Bounds are relative to the sprite's anchor, so the anchor sits off the cell corner.
            wipeCells[k].setOffset(k % across * w - cell.x, k / across * h - cell.y);
            wipeCells[k].visible = false;
        }
    }


    /**
     * Ends a covered switch once the second reveal pass is done: the wipe is hidden and the new
     * menu is entered. Menu 0 then plays its intro panel.
     */
    private static void advanceMenu() {
        for (int k = 0; k < columnTotal; ++k) {
            wipeCells[k].visible = false;
        }
        enterStage();
        if (roundPhase == 0) {
            introPanel.wrapping = false;
            introBackground.setEnabled(false);
            introPanel.setEnabled(true);
            introShown = true;
        }
    }


    /**
     * One-time set-up on the first idle frame of a game: teamA carries the family name and its
     * first member wears the player's saved figure (cardData row 0, reversed like loadTeams), the
     * wipe grid is laid out and every panel starts closed. The requested screen opens on the next
     * frame.
     */
    private static void setUpGame() {
        confirmed = false;
        teamA.nameBuffer = ownFamilyName.toCharArray();
        teamA.slots[0].setSlot(0, cardData[0][2][0], cardData[0][2][1]);
        teamA.slots[0].setSlot(1, cardData[0][1][0], cardData[0][1][1]);
        teamA.slots[0].setSlot(2, cardData[0][0][0], cardData[0][0][1]);
        layoutWipe();
        changeMenuState(0);
        messageDialog.setVisible(false);
        messageDialogOpen = false;
        showRoster(false);
        updateHints(0, false, false);
    }


    /**
     * Opens the menu a screen request names. A new game (0) continues the saved one instead when
     * there is one: menu 6 then reads the teams back from the save.
     */
    private static void openScreen(int screen) {
        if (screen == 0 && hasSaveData) {
            loadPending = true;
            screen = 6;
        }
        // Screen 3, which game mode 1 (Play Online) asks for, is the survey of phase 5: the
        // server's survey question, the player's answer uploaded to it.
        if (screen == 3) {
            screen = 5;
        }
        beginTransition(screen, 0);
    }


    /**
     * A request of the given type got no usable reply (timeout, failed send, unknown or empty
     * message): the connection is dropped, the board shows the failure text and handleBoardResult later
     * gets result 1. A failed question fetch (types 1 and 2) leaves the round to the offline
     * questions.
     */
    private static void handleFailedRequest(int requestType) {
        // The failed exchange's trail of codes (0x01 to 0x13; only "~" after a timeout or an
        // unknown reply) goes to the console before resetConnection clears it.
        System.out.println("Survey request " + requestType + " failed: " + log);
        resetConnection();
        timeoutEnabled = false;
        pendingRequest = 0;
        boardResult = 1;
        if (requestType == 1 || requestType == 2) {
            itemList = null;
            freshSave = false;
        }
        queueText(570360992, 2, 1);
    }


    /**
     * Gets the result of a closed message board (0 done, 1 failed, 2 cancelled; anything else
     * means no exchange ran) and, with 0, the server's question count. Menu 5 walks saveStage
     * through the survey; elsewhere a cancel leaves the game, and menus 0 and 6 start the round
     * once its questions are there or the fetch failed.
     */
    private static void handleBoardResult(int result) {
        if (roundPhase == 5) {
            if (answerBlink) {
                finishQuestion(false);
            } else if (result == 2) {
                showMessage(570360958, 0);
                saveStage = 6;
            } else if (result == 1) {
                showMessage(570361017, 0);
                saveStage = 6;
            } else if (saveStage == 0) {
                // The survey: the player answers the question the server sent, or the last one
                // played, from the list; handleSlotClick sends the pick.
                StringTable survey = currentItem != null ? currentItem : answerSet;
                // With no question at hand (Play Online), the server's survey question is asked
                // for first (type 4); its reply closes the board and brings the survey back here.
                if (survey == null && !answerBlink && result == 0 && lastReplyType != 4) {
                    sendRequest(4, 7);
                    setDrawEnabled(true);
                    showText(570361046, 0, 0);
                    slideBoardIn();
                    return;
                }
                if (survey == null) {
                    finishQuestion(false);
                    return;
                }
                loadSequence(survey, 0, 0);
                changeMenuState(1);
            } else if (saveStage == 5) {
                showMessage(570360956, 0);
                saveStage = 2;
            } else if (saveStage == 4) {
                showMessage(570361058, 0);
                saveStage = 6;
            }
            return;
        }
        if (result == 2) {
            pendingState = 1;
            return;
        }
        if (roundPhase == 0 || roundPhase == 6) {
            // Result 0 with no list yet is the count reply; the list request is still to come.
            if (result == 0 && !answerBlink && itemList == null) {
                return;
            }
            beginTransition(roundCount >= 4 ? 4 : 1, 0);
        }
    }


    /**
     * Starts the next round, the final one after four. Online, the questions are fetched first on
     * the message board: the pool size (type 2, only when request is set and it is unknown), then
     * the block's questions (type 1); handleBoardResult starts the round when the board closes.
     */
    private static void startRound(boolean request) {
        if (!answerBlink && itemList == null) {
            setDrawEnabled(true);
            showText(570361054, 0, 0);
            slideBoardIn();
            if (request && keyRepeat == 0) {
                sendRequest(2, 0);
                return;
            }
            if (freshSave) {
                advanceSaveSlot();
                freshSave = false;
            }
            sendRequest(1, 0);
            return;
        }
        beginTransition(roundCount >= 4 ? 4 : 1, 0);
    }


    /**
     * The opponent's turn at the face-off: teamB's member picks an answer (a right one 60 times
     * in 100) and says it in a speech bubble; dismissing the bubble judges the pick.
     */
    private static void startOpponentPick() {
        changeMenuState(0);
        dialogOpen = false;
        opponentBuzzTimer = 0;
        opponentPickTimer = 0;
        pageCount = pickOpponentAnswer(60);
        slotChoice = 1;
        showTextWithPlayer(answerSet.entries[pageCount].text, faceOffPlayers[1]);
    }


    /**
     * Sets panelState and opens what it shows: 1 the question text in the questionPager pager, 2 the
     * answer list sliding in from the left on ballSprites, 3 the list sliding back out; 0, 4 and
     * 5 close both. Every call restarts the panel-5 timer.
     */
    private static void changeMenuState(int state) {
        panelState = state;
        animFrame = 0;
        if (ballSprites == null) {
            ballSprites = createRamps(4);
        }
        int centred = (screenWidth - listFrame.width) / 2;
        switch (state) {
            case 1:
                showList(false);
                showRoster(false);
                questionPager.clearFlags();
                questionPager.show(canvasList[layoutTable[0][0]], FRAME_DEFAULT, null, suitImageAlt);
                questionPager.showChars(answerSet.stringChars, screenWidth - screenWidth / 16, screenHeight / 2);
                questionPager.setPosition(screenWidth / 32, screenHeight / 16);
                questionPager.setVisible(true);
                questionPager.startOpening();
                break;
            case 2:
                questionPager.setVisible(false);
                showRoster(false);
                showList(true);
                resetScroll();
                selectItem(0);
                ballSprites[0].configure(-listFrame.width, centred, 800, 0);
                ballSprites[0].next = null;
                setPanelPosition(ballSprites[0].value(), (screenHeight - listFrame.height) / 2);
                break;
            case 3:
                ballSprites[0].configure(centred, -listFrame.width, 800, 0);
                ballSprites[0].next = null;
                break;
            default:
                questionPager.setVisible(false);
                showList(false);
                break;
        }
    }


    /**
     * True while the answer list is still sliding; the list takes keys only once it stands.
     */
    private static boolean isListSliding() {
        return ballSprites != null && !ballSprites[0].isFinished();
    }


    /**
     * The hint line under screens 1 to 4: which hint, whether it shows and on which side.
     */
    private static void updateHints(int hint, boolean visible, boolean leftAligned) {
        hintIndex = hints != null && hint < hints.length ? hint : -1;
        hideHint = !visible;
        hintLeftAligned = leftAligned;
    }


    /**
     * Per-frame step of menus 1 to 3: the answer board's reveal animations (updateRoster ends
     * them and updates the bank) and the list's scroll arrows.
     */
    private static void tickScroll(int dt) {
        updateRoster(dt);
        upHint.advance(dt);
        downArrow.advance(dt);
    }


    /**
     * Places teamA's row: one maxWidth cell per member, scrolled so that the member at
     * currentScroll (10 fraction bits) stands in the middle of the screen.
     */
    private static void layoutBoard() {
        LayerManager[] slots = teamA.slots;
        int cell = maxWidth > 0 ? maxWidth : screenWidth / slots.length;
        for (int k = 0; k < slots.length; ++k) {
            tileBounds.clear();
            slots[k].computeBounds(tileBounds, false);
            int centre = screenWidth / 2 + k * cell - (currentScroll >> 10);
            slots[k].moveCursor(centre - (tileBounds.x + tileBounds.width / 2), slots[k].getY());
        }
    }


    /**
     * Makes member tile (wrapped to the row) the next to answer: the row scrolls to it and the
     * buzzer travels there on buzzerRamps[0] from the member at activeTile. With no member chosen
     * yet the buzzer starts on the new one.
     */
    private static void selectTile(int tile) {
        LayerManager[] slots = teamA.slots;
        tile %= slots.length;
        if (lastIndex == 255 || activeTile >= slots.length) {
            activeTile = tile;
        }
        lastIndex = tile;
        int cell = maxWidth > 0 ? maxWidth : screenWidth / slots.length;
        targetScroll = tile * cell << 10;
        // 0 to 1024 is the blend fraction between the two members, about half a second.
        buzzerRamps[0].configure(0, 1024, 2048, 0);
        buzzerRamps[0].next = null;
    }


    /**
     * Parks the buzzer over the member at activeTile, the way the travel in stage 3 places it.
     */
    private static void updateBoardCursor() {
        upperPoint.clear();
        teamA.slots[activeTile].computeBounds(upperPoint, true);
        boardCamera.x = upperPoint.x + (upperPoint.width - buzzerSprite.getWidth()) / 2;
        boardCamera.y = upperPoint.y - buzzerSprite.frameSize * 3 / 2;
        buzzerSprite.setOffset(boardCamera.x, boardCamera.y);
    }


    /**
     * Brings the podium back after a pick was judged with the answer board in front: teamA's
     * row, the board sprites and the score.
     */
    private static void refreshTiles() {
        showRoster(false);
        for (int k = 0; k < teamA.slots.length; ++k) {
            teamA.slots[k].setVisible(true);
        }
        boardSprite.visible = true;
        buzzerSprite.visible = true;
        teamScoreDisplay.visible = true;
        teamNameText.visible = true;
        leftBar.setAnimation(boardAnimation, true);
        showBoard();
    }


    /**
     * Bank of the current question: the revealed answers' points times the round multiplier.
     */
    private static int boardTotal() {
        int total = 0;
        for (int i = 0; i < boardAnswerCount; ++i) {
            if (isRevealed(i)) {
                total += boardAnswers[i].score;
            }
        }
        return total * pointMultiplier;
    }


    /**
     * Reveals the first hidden answer from index from on, with its numbered text in messageDialog, and
     * returns its index. With nothing left it plays the board-complete sound and dialog, whose end
     * leads to finishQuestion, and returns -1.
     */
    private static int revealFrom(int from) {
        for (int idx = from; idx < boardAnswerCount; ++idx) {
            if (!isRevealed(idx)) {
                highlightChoice(idx);
                showList(false);
                showTextDialog(formatMessage(570360226 + idx, answerSet.entries[idx].text), 0, 0);
                return idx;
            }
        }
        queueSound(184549793, true);
        selectDialog(587399571, true);
        return -1;
    }


    /**
     * Menu 2 is decided: every answer was found, or the steal pick was made. The bank goes to
     * teamA unless its steal missed, and the remaining answers are then revealed one per
     * dismissal.
     */
    private static void openBuzzer() {
        if (answerPanel.changed) {
            return;
        }
        (!stealTurn || spriteCount == 0 ? teamA : teamB).totalScore += boardTotal();
        buzzerOpen = true;
        answerPanel.changed = true;
        answerPanel.total = 8;
        answerPanel.done = true;
        stage = 5;
        changeMenuState(0);
        showRoster(true);
        int idx = revealFrom(nextRevealIndex);
        if (idx != -1) {
            nextRevealIndex = idx + 1;
        }
    }


    /**
     * After a pick in menu 2: the third miss ends teamA's control of the board, and teamB gets
     * its chance to steal in menu 3.
     */
    private static void processTeamTurn() {
        if (answerPanel.changed || buzzerOpen || spriteCount < 3) {
            return;
        }
        answerPanel.changed = true;
        answerPanel.total = 3;
        stealTurn = true;
        stage = 5;
        changeMenuState(0);
        beginTransition(answerPanel.total, 0);
    }


    /**
     * Walks the current teamB member (answerTitle) in from the left to its place; it picks once
     * the walk ends (revealStep 1). After the third miss the turn ends instead.
     */
    private static void layoutFinal() {
        if (opponentStrikes >= 3 && !hasOptions) {
            processFinalTurn();
            return;
        }
        showRoster(false);
        titleBounds.clear();
        answerTitle.computeBounds(titleBounds, false);
        answerTitle.setVisible(true);
        answerTitle.selectAction(0);
        Ramp.linkRamps(cursorSprites, -titleBounds.width - titleBounds.x, screenWidth / 8 - titleBounds.x, 600, 0);
        answerTitle.moveCursor(cursorSprites[0].value(), screenHeight);
        revealStep = 1;
    }


    /**
     * Menu 3 is decided. Three misses hand the board to teamA to steal (menu 2). Otherwise the
     * bank goes to teamB, unless its steal missed, and the answers still hidden are revealed.
     */
    private static void processFinalTurn() {
        if (finalPanel.changed) {
            return;
        }
        finalPanel.changed = true;
        revealStep = 0;
        if (!hasOptions && opponentStrikes >= 3) {
            finalPanel.total = 2;
            stealTurn = true;
            beginTransition(finalPanel.total, 0);
            return;
        }
        (hasOptions && opponentStrikes > 0 ? teamA : teamB).totalScore += boardTotal();
        finalPanel.total = 8;
        finalPanel.done = true;
        showRoster(true);
        int idx = revealFrom(hasOptions && optionReady ? optionIndex : boardAnswerCount);
        if (idx != -1) {
            optionIndex = idx + 1;
        }
    }


    /**
     * A scoring answer that is on the board; 255 means no pick.
     */
    private static boolean isAnswer(int index) {
        return index != 255 && index < boardAnswerCount && answerSet.entries[index].score != 0;
    }


    /**
     * Face-off verdict from both sides' picks (teamAPick for teamA, pageCount for teamB). The top
     * answer wins at once; with both picks in, the better scoring answer wins. Two misses clear
     * both picks, so the face-off starts over.
     */
    private static boolean[] getTeamFlags() {
        boolean[] flags = teamFlags;
        boolean ownValid = isAnswer(teamAPick);
        boolean otherValid = isAnswer(pageCount);
        flags[0] = false;
        flags[1] = false;
        if (ownValid && teamAPick == 0 || otherValid && pageCount == 0) {
            flags[0] = true;
            flags[1] = ownValid && teamAPick == 0;
        } else if (teamAPick != 255 && pageCount != 255) {
            if (ownValid || otherValid) {
                flags[0] = true;
                flags[1] = ownValid && (!otherValid || teamAPick < pageCount);
            } else {
                teamAPick = 255;
                pageCount = 255;
            }
        }
        return flags;
    }


    /**
     * Forgets which pick the next dialog dismissal judges; with clearPicks the face-off also
     * forgets both sides' picks.
     */
    private static void resetPicks(boolean clearPicks) {
        slotChoice = -1;
        if (clearPicks) {
            teamAPick = 255;
            pageCount = 255;
        }
    }


    /**
     * Starts the reveal animation of board answer index; updateRoster marks it revealed when it
     * ends.
     */
    private static void highlightChoice(int index) {
        boardSlots[index].cardSprite.setAnimation(2, false);
    }


    /**
     * Ends the current question. A confirmed demo game, or the end of menu 5, leaves the game; the
     * final round goes on to menu 5; any other round, when played, is counted, its question is
     * marked as used and the game saved, and menu 6 leads to the next round.
     */
    private static void finishQuestion(boolean played) {
        changeMenuState(0);
        // The survey of Play Online (game mode 1) leaves a saved game as it was.
        if (comboCount == 1 && roundPhase == 5) {
            pendingState = 1;
            return;
        }
        if (confirmed || roundPhase == 5) {
            hasSaveData = false;
            saveGame();
            pendingState = 1;
            return;
        }
        if (roundPhase == 4) {
            beginTransition(5, 0);
            return;
        }
        if (played) {
            markBit();
            ++cursorCol;
            ++roundCount;
            // Rounds 2 and 3 count double and triple, with six answers on the board.
            roundMultiplier = pointMultiplier = cursorCol == 2 || cursorCol == 3 ? cursorCol : 1;
            saveState();
        }
        beginTransition(6, 0);
    }


    /**
     * Sends request type (1 to 5) on worker 9 with kind as its kind/flag byte; the block to fetch
     * (type 1) and the answer picked in the list (type 3) come from the current state. The idle
     * timeout restarts with it.
     */
    private static void sendRequest(int type, int kind) {
        int value = itemCount > 0 ? rowOrder[selectedItem] : choiceIndex;
        timeoutEnabled = true;
        lastTouchTime = System.currentTimeMillis();
        startRequest(type, kind, saveBlockIndex, value);
    }


    /**
     * Moves on to the next unused question: unless none has been shown yet, the current one is
     * marked in mask (in flagBits when mask is -1) and bitCursor moves to a free one. The question
     * there is loaded into answerSet and the list. Returns the updated mask.
     */
    private static short advanceQuestion(short mask) {
        if (answerSet != null || (flagBits & 1 << bitCursor) != 0) {
            if (mask != -1) {
                mask = applyFlag(mask);
            } else {
                nextPoolQuestion();
            }
        }
        StringTable question = readQuestion();
        if (question != null) {
            loadSequence(question, roundPhase == 4 ? 10 : 0, answerListHeight);
        }
        return mask;
    }


    /**
     * Marks the question at bitCursor as asked (flagBits) and moves bitCursor to one of the
     * current block not asked yet. Once every question of the block is asked, the block is marked
     * in the pool's bitmap kept in the save (answeredBits for the offline pool, saveBits for the
     * server's) and advanceSaveSlot moves on to a block not used yet, clearing the bitmap only
     * when the whole pool has been used.
     */
    private static void nextPoolQuestion() {
        if (findSlot((short) (flagBits | 1 << bitCursor), slotCount) != -1) {
            flagBits = applyFlag(flagBits);
            return;
        }
        byte[] used = backLocked ? answeredBits : saveBits;
        used[saveBlockIndex / 8] |= 1 << saveBlockIndex % 8;
        advanceSaveSlot();
    }


    /**
     * The question at bitCursor of the current block: from the list the server sent when there is
     * one, otherwise record bitCursor of offline block saveBlockIndex (id list 622986349). Null
     * when neither holds it.
     */
    private static StringTable readQuestion() {
        if (itemList != null && bitCursor < itemList.length && itemList[bitCursor] != null) {
            return itemList[bitCursor];
        }
        int[] blocks = getIntArray(622986349);
        if (blocks == null || blocks.length == 0) {
            return null;
        }
        DataInputStream in = openStream(blocks[saveBlockIndex % blocks.length]);
        if (in == null) {
            return null;
        }
        StringTable question = new StringTable();
        try {
            question.readTable(in, bitCursor);
        } catch (IOException e) {
            question = null;
        } finally {
            closeStream(in);
        }
        return question;
    }


    /**
     * Enters step step of the final round and sets up its motion: 0 both players rise and the
     * results drop in, 1 the countdown with the first row's question, 2/4/5/3 the players slide
     * aside or back, 6 the answers are in, 7/8 judge column 0/1 row by row, 9 the result. Step 3
     * straight after step 8 goes on to 9. The menu's follow-up (updateStage) runs for every step
     * but 0, whose prompt follows the intro dialog instead.
     */
    private static void runRoundStep(int step) {
        int previous = roundStep;
        roundStep = step;
        lastRoundType = step;
        int left = screenWidth / 4;
        int right = screenWidth - screenWidth / 4;
        int outLeft = -screenWidth / 4;
        int outRight = screenWidth + screenWidth / 4;
        switch (step) {
            case 0:
                Ramp.splitRamps(leftRise, screenHeight + screenHeight / 4, screenHeight, 400, 0);
                Ramp.splitRamps(rightRise, screenHeight + screenHeight / 4, screenHeight, 400, 100);
                leftCounter.moveCursor(left, leftRise[0].value());
                rightCounter.moveCursor(right, rightRise[0].value());
                leftCounter.setVisible(true);
                rightCounter.setVisible(true);
                Ramp.splitRamps(rowsDropRamps, -rowsSprite.getHeight(), screenHeight / 16, 600, 0);
                countdownDisplay.visible = false;
                return;
            case 1:
                elapsed = 0;
                rowIndex = 0;
                countdownDisplay.visible = true;
                countdownDisplay.setValue(altMode ? 20 : 25);
                if (altMode) {
                    keyBuffer = advanceQuestion(keyBuffer);
                } else if (answerCards[0] != null) {
                    loadSequence(answerCards[0], 10, answerListHeight);
                }
                break;
            case 2:
                sliderValue = 0;
                Ramp.linkRamps(leftSlide, left, outLeft, 600, 0);
                break;
            case 3:
                if (previous == 8) {
                    runRoundStep(9);
                    return;
                }
                sliderValue = 0;
                Ramp.linkRamps(leftSlide, left, outLeft, 600, 0);
                Ramp.linkRamps(rightSlide, outRight, right, 600, 0);
                break;
            case 4:
                Ramp.linkRamps(leftSlide, outLeft, left, 600, 0);
                Ramp.linkRamps(rightSlide, right, outRight, 600, 0);
                break;
            case 5:
                Ramp.linkRamps(rightSlide, right, outRight, 600, 0);
                break;
            case 6:
                setPhase(0);
                countdownDisplay.visible = false;
                // Rows the clock cut off keep their question, whose top answer judging shows.
                for (int row = rowIndex; row < answerCards.length && answerCards[row] == null; row++) {
                    if (row > rowIndex) {
                        keyBuffer = advanceQuestion(keyBuffer);
                    }
                    answerCards[row] = answerSet;
                }
                showMessage(570361016, 0);
                break;
            case 7:
            case 8:
                rowIndex = 0;
                waiting = false;
                showFinalRow();
                break;
            case 9:
                teamA.totalScore += accumulated;
                break;
            default:
                break;
        }
        updateStage();
    }


    /**
     * Types out the current row's answer in the column being judged (step 7: column 0, step 8:
     * column 1); it is judged once the type-out ends, while holdTimer still reads 3000.
     */
    private static void showFinalRow() {
        int answer = answerCodes[rowIndex][roundStep == 7 ? 0 : 1];
        int slot = rowIndex + (roundStep == 7 ? 0 : answerCards.length);
        if (answer == -1 || answerCards[rowIndex] == null) {
            showLabel(slot, "".toCharArray(), 0, 0, true);
        } else {
            StringEntry entry = answerCards[rowIndex].entries[answer];
            showLabel(slot, entry.text, entry.length, entry.score, true);
        }
        holdTimer = 3000;
    }


    /**
     * Moves judging on to the next row; after the last row the column is done and step 3
     * follows.
     */
    private static void advanceFinalRow() {
        leftCounter.selectAction(0);
        rightCounter.selectAction(0);
        if (++rowIndex >= answerCards.length) {
            runRoundStep(3);
            return;
        }
        showFinalRow();
    }


    /**
     * Keeps menu 4's panels in place every frame: the results follow their drop-in ramp and the
     * countdown stays centred at titleY.
     */
    private static void layoutAnswerSprites() {
        if (cameraOrigin.y != rowsDropRamps[0].value()) {
            cameraOrigin.y = rowsDropRamps[0].value();
            layoutRows();
        }
        countdownDisplay.setPosition((screenWidth - countdownDisplay.getTotalWidth()) / 2, titleY);
    }


    /**
     * Menu 4's answer input: 1 shows the current row's question, whose dismissal opens the answer
     * list (panel state 2); 0 closes both.
     */
    private static void setPhase(int value) {
        phase = value;
        changeMenuState(value);
    }

    // ---- Resources and caches, loading caption, message panel, animation steps, module tables ----
    /*
     * Resolves numeric resource ids to bytes, strings and streams, and caches the results. An id is
     * first remapped through idTable, then served from the shared cache, from an entry inside a pack
     * file, or from a classpath resource named by its hex id. loadIndex must run before ids with the
     * remap tag or group 255 are used, because it fills idTable and groupPackIds. Pack reading keeps
     * one forward-only packStream with packId and packOffset, so successive openStream calls depend on
     * one another. The same static state also drives module and sprite bookkeeping, the step-timing
     * arrays used for animation, the loading caption with its cycling dots, and the message panel.
     */

    /**
     * Instances hold an image and a flag word whose bits from 24 upward mark which frame classes still
     * use the atlas (releaseModule clears them); nearly everything else is static and shared by all
     * methods.
     */

    private static Atlas mainAtlas;

    private static Sprite activeSprite;

    private static Sprite spriteToken = new Sprite();

    private static Scene scene;

    private static Layer activeLayer;

    private static Atlas uiAtlas;

    private static Atlas fontAtlas;

    private static Atlas iconAtlas;

    private static Atlas backAtlas;

    private static int phase = 0;

    /**
     * Fill colour for the band drawn behind the loading caption.
     */
    private static int loadingBarColor = rgb(15, 46, 114);

    private static boolean holdInput;

    private static boolean needsRepaint;

    private static boolean suspended;

    private static boolean debug = false;

    private static boolean ready;

    private static boolean busy;

    private static Effect[] effects;

    private static Trigger[] triggers;

    private static boolean loadingVisible;

    private static int dotCount;

    private static int dotTimer;

    private static int loadingTextY;

    private static int loadingTextWidth;

    private static TextPanel textPanel = new TextPanel();

    private static boolean messageActive;

    /**
     * Set by openStream to the byte length when the stream comes from a cached array, or -1 when
     * the length is unknown; loadBytes picks its read strategy from it.
     */
    private static int streamLength;

    /**
     * When true, getString returns the numeric id instead of the text for pack entries of the
     * current data group.
     */
    private static boolean showStringIds;

    /**
     * When true, entries are removed from the cache right after they are returned, so each load is
     * used once and not kept.
     */
    private static boolean dropAfterLoad;

    /**
     * Number of entries loadBlocks has loaded so far in the current batch.
     */
    private static int cursor;

    /**
     * loadBlocks polls this every 100 ms and makes no progress while it is true.
     */
    private static boolean loadPaused;

    private static int packId;

    /**
     * Byte position reached in packStream, counted from the start of the pack file, header
     * included.
     */
    private static int packOffset;

    /**
     * Entry ids of the open pack, already tagged with the pack bit and the pack id in bits 16 and
     * up.
     */
    private static int[] packIds;

    /**
     * Has one more slot than packIds; the extra slot holds the end offset, so an entry's length is
     * the next offset minus its own.
     */
    private static int[] packOffsets;

    private static DataInputStream packStream;

    /**
     * Bytes of the last pack entry opened by openStream; loadBytes hands them over instead of
     * reading the stream again.
     */
    private static byte[] packBytes;

    /**
     * 128-byte scratch buffer for copying streams whose length is unknown.
     */
    private static byte[] cacheBuffer = new byte[128];

    private static String[] dataGroupNames;

    private static String[] groupLabels;

    private static int[] groupPackIds;

    /**
     * Remap table for ids whose bits 24 to 28 equal 0x06; the low 15 bits index it.
     */
    private static int[] idTable;

    /**
     * Index into groupPackIds for group-255 pack ids; -1 when the "multi" group is selected.
     */
    private static int currentGroup;

    private static byte[] dataVersion;

    private static short[] blockGroupSizes;

    static byte[] frameTypes;

    private static byte[] frameExtra;

    static int[] rectColors;

    private static byte[] rectKinds;

    private static short[] classRefCounts;

    static short[][] classRefIds;

    static short[][] classRefValues;

    private static boolean[] moduleLoaded;

    private static short[] entryPartTotals;

    static short[][][] submoduleTiles;

    static int[][][] submoduleOffsets;

    static byte[][] layerFlags;

    private static byte[] groupCounts;

    private static boolean overlayActive;

    private static int messageTick;


    /**
     * Widths are measured once here so that paintLoadingText does not re-measure every frame; the
     * dot cycle restarts for the new text. font must already be set.
     */
    private static void setLoadingText(String text, int y) {
        loadingTextY = y;
        dotTimer = 0;
        dotCount = 0;
        loadingText = text;
        loadingTextWidth = font.stringWidth(loadingText);
        dotWidth = font.textWidth(dotChars);
    }


    // Cycles the trailing dots every 200 time units
    private static void advanceDots(int elapsed) {
        if (!loadingVisible) {
            return;
        }
        // Leftover time is dropped on reset: with 70 per call the timer goes 70, 140, 210, then
        // returns to 0, and dotCount runs 0, 1, 2, 3, 0.
        if ((dotTimer += elapsed) >= 200) {
            dotTimer = 0;
            dotCount = (dotCount + 1) % 4;
        }
    }


    private static void paintLoadingText(Graphics g) {
        if (!loadingVisible) {
            return;
        }
        // Centres the caption: screen width 240 and text width 100 give x = 70.
        int x = (screenWidth - loadingTextWidth) >> 1;
        g.setColor(loadingBarColor);
        // The band starts 3 pixels above the text and is font.height + 3 tall, so the previous
        // caption and dots are painted over.
        g.fillRect(0, loadingTextY - 3, screenWidth, font.height + 3);
        font.drawChars(g, loadingText.toCharArray(), 0, loadingText.length(), x, loadingTextY,
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
        // Dots begin one pixel past the caption and are spaced dotWidth + 2 apart, up to three of
        // them.
        int dotX = x + (loadingTextWidth + 1);
        for (int i = 0; i < dotCount; i++) {
            font.drawChars(g, dotChars, dotX, loadingTextY, Graphics.TOP | Graphics.LEFT);
            dotX += dotWidth + 2;
        }
    }


    private static void showFixedMessage(String text, int mode) {
        // A fresh overlay is prepared only when neither a message nor an overlay is already
        // showing, so back-to-back messages reuse it.
        if (!messageActive && !overlayActive) {
            prepareOverlay();
        }
        clearPending();
        messageActive = true;
        closeMenus();
        // This is the only difference from showMessage, which passes -1; messageTick then records
        // the tick at which the text appeared.
        setMessageMode(2);
        TextPanel panel = textPanel;
        clearPanel(panel);
        setPanelText(text, panel);
        messageTick = tick;
    }


    private static void showTextPage(String text) {
        if (!messageActive && !overlayActive) {
            prepareOverlay();
        }
        clearPending();
        messageActive = true;
        closeMenus();
        setMessageMode(-1);
        TextPanel panel = textPanel;
        clearPanel(panel);
        setPanelText(text, panel);
        messageTick = tick;
    }


    // The first message over a screen clears it completely; later ones are drawn over this one.
    private static void prepareOverlay() {
        overlayActive = true;
        fullRedraw = true;
    }


    // Drops the keys of this frame and those gathered for the next one, so the key that brought up
    // a message does not act on it as well.
    private static void clearPending() {
        keyState = 0;
        pendingKeys = 0;
    }


    // A message replaces any menu: the menu is no longer drawn and select matches no item, since
    // the selection of a missing menu is an empty string.
    private static void closeMenus() {
        menuShown = false;
        menuItems = null;
    }


    // Mode 2 is a fixed message whose lines are centred, as for the phone number prompt; any other
    // mode (showTextPage passes -1) gives plain left-aligned text.
    private static void setMessageMode(int mode) {
        textBoxCentered = mode == 2;
    }


    /**
     * Empties the panel and fits its area inside a sixteenth of the screen width on each side,
     * leaving a line of room at the bottom for the softkey labels. The text box is not drawn again
     * until setPanelText has laid out new text.
     */
    private static void clearPanel(TextPanel panel) {
        int margin = screenWidth / 16;
        panel.text = null;
        panel.area.set(margin, margin, screenWidth - (margin << 1), screenHeight - (margin << 1) - font.height);
        textBoxReady = false;
        textBoxText = null;
        textBoxLines = null;
        textBoxScroll = 0;
        fullRedraw = true;
    }


    /**
     * Wraps text to the panel width and hands the lines to paint's text box. When not every line
     * fits, the area gives up an arrow height at the top and bottom for the scroll arrows; for
     * example 12 lines of 10 pixels in a 100 high area with 8 high arrows show 8 lines.
     */
    private static void setPanelText(String text, TextPanel panel) {
        panel.text = text;
        char[][] lines = font.wrap(text, panel.area.width);
        int lineCount = lines[1].length;
        textBoxArea.copyFrom(panel.area);
        textBoxArrows = lineCount * font.height > textBoxArea.height && arrowUp != null;
        if (textBoxArrows) {
            int arrowHeight = arrowUp.getHeight();
            textBoxArea.y += arrowHeight;
            textBoxArea.height -= arrowHeight << 1;
        }
        arrowArea.set(0, textBoxArea.y, screenWidth, textBoxArea.height);
        textBoxVisibleLines = Math.min(lineCount, textBoxArea.height / font.height);
        textBoxOffsetX = 0;
        textBoxScroll = 0;
        textBoxText = text;
        textBoxLines = lines;
        textBoxShown = true;
        textBoxReady = true;
        startTextScroll(lines);
    }


    /**
     * runLoop scrolls the text box under its own names: textLines and visibleLines describe the
     * box's lines, and scrollLine (copied to textBoxScroll) is the first one shown. The scroll
     * ramps are made finished, so up and down act at once.
     */
    private static void startTextScroll(char[][] lines) {
        textLines = lines;
        visibleLines = textBoxVisibleLines;
        scrollLine = 0;
        for (int i = 0; i < scrollRamps.length; i++) {
            if (scrollRamps[i] == null) {
                scrollRamps[i] = new Ramp();
            }
        }
        textScrollActive = true;
    }


    /**
     * Takes the message off the screen when a menu or another screen replaces it: the text box is
     * no longer drawn or scrolled, and the next message starts on a cleared screen.
     */
    private static void hideMessage() {
        textBoxShown = false;
        textScrollActive = false;
        messageActive = false;
        overlayActive = false;
        // The message's text is painted over, so the screen is cleared before the next frame.
        fullRedraw = true;
    }


    // Reads the id remap table and the data group list
    public static void loadIndex() {
        try {
            DataInputStream stream = openStream(539100270);
            // Format: an int count and that many int ids, then an unsigned-byte group count, and
            // per group two UTF strings and an int pack id.
            idTable = new int[stream.readInt()];
            for (int i = 0; i < idTable.length; i++) {
                idTable[i] = stream.readInt();
            }
            int count = stream.readUnsignedByte();
            dataGroupNames = new String[count];
            groupLabels = new String[count];
            groupPackIds = new int[count];
            for (int i = 0; i < count; i++) {
                dataGroupNames[i] = stream.readUTF();
                groupLabels[i] = stream.readUTF();
                groupPackIds[i] = stream.readInt();
            }
            stream.close();
        } catch (IOException e) {
        }
    }


    /**
     * Names that are not found fall back to group 0.
     */
    private static void selectDataGroup(String name) {
        currentGroup = 0;
        if (!"multi".equals(name)) {
            for (int i = 0; i < dataGroupNames.length; i++) {
                if (dataGroupNames[i].equals(name)) {
                    currentGroup = i;
                    break;
                }
            }
        } else {
            currentGroup = -1;
        }
        // Group-255 ids resolve through currentGroup, so entries cached under the previous group
        // are cleared to avoid serving their bytes.
        cache.clear();
    }


    public static byte[] loadBytes(int raw) {
        // Ids tagged 0x06 in bits 24 to 28 are replaced by their idTable entry, so the cache key
        // below is the remapped id and aliases share one entry.
        if ((raw & 0x1f000000) == 0x06000000) {
            raw = idTable[raw & 0x7fff];
        }
        byte[] result = null;
        Integer k = new Integer(raw);
        Object cached = cache.get(k);
        if (cached instanceof byte[]) {
            result = (byte[]) cache.get(k);
        }
        DataInputStream in;
        if (result == null && (in = openStream(raw)) != null) {
            try {
                // A pack entry was already read whole by openStream, so its array is reused and
                // the stream only closed.
                if (packBytes != null) {
                    result = packBytes;
                    in.close();
                } else if (streamLength >= 0) {
                    result = readBytes(in, streamLength);
                } else {
                    // Unknown length: the stream is copied through the 128-byte buffer until end
                    // of stream.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int n;
                    while ((n = in.read(cacheBuffer)) != -1) {
                        bos.write(cacheBuffer, 0, n);
                    }
                    result = bos.toByteArray();
                    in.close();
                    bos.close();
                }
                if (result != null) {
                    cache.put(k, result);
                }
            } catch (IOException e) {}
        }
        // With dropAfterLoad the bytes are still returned, but the cache does not keep them.
        if (dropAfterLoad) {
            cache.remove(k);
        }
        return result;
    }


    public static DataInputStream openStream(int raw) {
        if ((raw & 0x1f000000) == 0x06000000) {
            raw = idTable[raw & 0x7fff];
        }
        // Reset before every open so that loadBytes never sees the length or pack bytes of an
        // earlier call.
        streamLength = -1;
        packBytes = null;
        try {
            Integer k = new Integer(raw);
            byte[] binaryData = null;
            // Ids tagged 0x01 in bits 24 to 28 skip the cache and are always read fresh.
            if ((raw & 0x1f000000) != 0x01000000 && cache.get(k) instanceof byte[]) {
                binaryData = (byte[]) cache.get(k);
            }
            if (dropAfterLoad) {
                cache.remove(k);
            }
            if (binaryData != null) {
                streamLength = binaryData.length;
                return new DataInputStream(new ByteArrayInputStream(binaryData));
            }
            if ((raw & 0x20000000) != 0) {
                // Entry inside a pack file: group in bits 16-23, entry id in the low bits
                int group = raw >>> 16 & 0xff;
                int entryId = raw & 0x7fff;
                if (group == 255) {
                    // Group 255 means the pack of the currently selected data group.
                    group = groupPackIds[currentGroup] & 0x7fff;
                }
                if (group != packId) {
                    openPack(group);
                }
                int index;
                // Linear search on the low 15 bits, because packIds carry the pack tag in their
                // upper bits.
                for (index = 0; index < packIds.length && (packIds[index] & 0x7fff) != entryId; index++) {}
                int offset = packOffsets[index];
                int length = packOffsets[index + 1] - offset;
                // packStream only moves forward, so an entry behind the current position forces
                // the pack to be reopened from its start.
                if (offset < packOffset) {
                    openPack(group);
                }
                int skip;
                // Example: packOffset 500 and an entry at 620 of length 40 skip 120 bytes and read
                // 40, leaving packOffset at 660, ready for the next entry in order.
                if ((skip = offset - packOffset) > 0) {
                    packStream.skip(skip);
                }
                packBytes = readBytes(packStream, length);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packBytes));
                packOffset += skip + length;
                return stream;
            }
            // Plain resources are named by the lowercase hex of the low 15 bits, so 0x1a3 opens
            // "/1a3" from the classpath root; null is returned when none exists or reading fails.
            String url = "/" + Integer.toHexString(raw & 0x7fff);
            InputStream is = url.getClass().getResourceAsStream(url);
            if (is == null) {
                return null;
            }
            return new DataInputStream(is);
        } catch (IOException e) {
            return null;
        }
    }


    // Opens a pack file and reads its table of entry ids and offsets
    private static void openPack(int id) {
        try {
            if (packStream != null) {
                packStream.close();
            }
            // The pack file itself is opened as a plain resource, since the id passed carries no
            // pack bit.
            packStream = openStream(packId = id & 0x7fff);
            int header = packStream.readUnsignedShort();
            // Header layout: u16 flags (0x8000 means ids run on from one start value, 0x4000 means
            // int offsets), u16 count, an optional u16 start id, per entry an optional u16 id and
            // a u16 or int offset, then an int end offset.
            boolean sequentialIds = (header & 0x8000) != 0;
            boolean wideOffsets = (header & 0x4000) != 0;
            int count = packStream.readUnsignedShort();
            packIds = new int[count];
            packOffsets = new int[count + 1];
            // packOffset counts the header bytes consumed: 4 for flags and count, 2 per narrow
            // offset and 4 for the end offset. Example: three entries with explicit ids and narrow
            // offsets give 4 + 6 + 4 + 6 = 20.
            packOffset = 4 + (count << 1) + 4;
            if (wideOffsets) {
                packOffset += count << 1;
            }
            int firstEntry = 0;
            if (sequentialIds) {
                firstEntry = packStream.readUnsignedShort();
                packOffset += 2;
            }
            for (int i = 0; i < count; i++) {
                if (sequentialIds) {
                    packIds[i] = firstEntry + i;
                } else {
                    packIds[i] = packStream.readUnsignedShort();
                    packOffset += 2;
                }
                // Tagging makes each id a complete pack id that openStream can resolve, which is
                // how getIntArray returns them.
                packIds[i] |= packId << 16 | 0x20000000;
                packOffsets[i] = wideOffsets ? packStream.readInt() : packStream.readUnsignedShort();
            }
            packOffsets[count] = packStream.readInt();
        } catch (IOException e) {
        }
    }


    public static String getString(int raw) {
        // Debug path: shows the id itself for strings in the current group's pack.
        if (showStringIds && (raw & 0x20000000) != 0 && (raw >> 16 & 0xff) == 255) {
            return String.valueOf(raw);
        }
        // Ids 0 and 32767 mean no string and return null.
        if (raw != 0 && raw != 32767) {
            try {
                // The key is the id before idTable remapping, so for remapped ids the String and
                // the bytes from loadBytes sit under different keys.
                Integer k = new Integer(raw);
                Object cached = cache.get(k);
                if (cached instanceof String) {
                    return (String) cached;
                }
                byte[] data = (byte[]) cached;
                if (data == null) {
                    data = loadBytes(raw);
                }
                // The decoded String replaces the bytes in the cache; any failure, including bytes
                // that could not be loaded, returns null.
                String result = new String(data, "UTF-8");
                if (dropAfterLoad) {
                    cache.remove(k);
                } else {
                    cache.put(k, result);
                }
                return result;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    private static int[] getIntArray(int raw) {
        // Ids tagged 0x05 name a list resource: a u16 count followed by that many int ids. On a
        // read error the id falls through and is returned on its own.
        if ((raw & 0x1f000000) == 0x05000000) {
            try {
                DataInputStream stream = openStream(raw);
                int[] ids = new int[stream.readUnsignedShort()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = stream.readInt();
                }
                stream.close();
                return ids;
            } catch (IOException e) {}
        }
        // Ids tagged 0x08 name a whole pack; its tagged entry ids are returned. openPack builds
        // new arrays, so this array stays unchanged when another pack opens later.
        if ((raw & 0x1f000000) == 0x08000000) {
            openPack(raw);
            return packIds;
        }
        return new int[]{raw};
    }


    private static byte[][] loadBlocks(int[] ids) {
        byte[][] result = new byte[ids.length][];
        // cursor counts loaded entries, so it goes from 0 to ids.length; entries that fail to load
        // are left null.
        cursor = 0;
        while (cursor < ids.length) {
            while (loadPaused) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {}
            }
            result[cursor] = loadBytes(ids[cursor]);
            cursor++;
        }
        return result;
    }


    private static void dropAll(int[] raws) {
        for (int i = 0; i < raws.length; i++) {
            // Ids with bit 30 set are kept in the cache.
            if ((raws[i] & 0x40000000) == 0) {
                evict(raws[i]);
            }
        }
    }


    public static void evict(int raw) {
        // The key is used as given, without idTable remapping.
        cache.remove(new Integer(raw));
    }


    // Animation state: [0]=int[12] fields, [1]=int[] durations
    // Field indices: 0=speed, 1=loop, 2=flag, 3=direction,
    //   4=accumulator, 5=segStart, 6=segEnd, 7=totalSteps,
    //   8=currentStep, 9=segProgress, 10=segDuration, 11=totalDuration

    public static int[][] createState() {
        // st[1], the durations array, stays null until initState supplies it.
        int[][] st = new int[2][];
        st[0] = new int[12];
        return st;
    }


    /**
     * Example: durations {3, 5, 2} give 3 steps and a total of 10; speed becomes 1, field 2 is
     * cleared, and play starts forward at step 0 spanning 0 to 3.
     */
    public static int[][] initState(int[][] st, int[] durations, int startStep, int facing, boolean loop) {
        int[] f = st[0];
        st[1] = durations;
        f[7] = durations.length;
        f[11] = 0;
        for (int i = 0; i < f[7]; i++) f[11] += durations[i];
        f[1] = loop ? 1 : 0;
        f[0] = 1;
        f[2] = 0;
        restartState(st, 1);
        return st;
    }


    /**
     * Forward it restarts at step 0 with the accumulator at 0; otherwise at the last step, where
     * {3, 5, 2} gives bounds 10 down to 8 with the accumulator at 10.
     */
    public static int[][] restartState(int[][] st, int direction) {
        int[] f = st[0];
        resetState(st, direction);
        f[4] = f[5];
        f[3] = direction;
        updateState(st);
        return st;
    }


    public static int[][] reverseState(int[][] st) {
        int[] f = st[0];
        // Swapping the bounds and negating the direction keeps the current step and position, so
        // play turns back from where it is. Forward step 1 spanning 3 to 8 becomes 8 to 3; f[9] is
        // only refreshed by the next advance.
        int t = f[5]; f[5] = f[6]; f[6] = t;
        f[3] = -f[3];
        return st;
    }


    public static int[][] seekState(int[][] st, int targetStep, Sprite container) {
        int dir = st[0][3];
        // Field 2 is zeroed during the seek and restored afterwards.
        int savedFlag = st[0][2];
        st[0][2] = 0;
        restartState(st, dir);
        int dur = 0;
        int n = dir > 0 ? 0 : st[0][7] - 1;
        // Sums the durations of the steps before the target in play order. Forward with {3, 5, 2}
        // and target 2 gives 3 + 5 = 8; backward with target 0 gives 2 + 5.
        for (int i = 0; i < dir * (targetStep - n); i++) dur += st[1][dir * (i - n)];
        // The sum is passed as ticks, so it is scaled by speed; with speed 1, advancing 8 from 0
        // crosses 3 and 8 and stops in step 2 spanning 8 to 10.
        advanceState(st, dur, container);
        st[0][2] = savedFlag;
        return st;
    }


    public static void advanceState(int[][] st, int ticks, Sprite container) {
        boolean started = true;
        int[] f = st[0];
        if (f[1] == 0) {
            // A non-looping state already at the far end of its last step in play direction stays
            // put.
            int boundaryStep = f[3] > 0 ? f[7] - 1 : 0;
            if (f[8] == boundaryStep && f[4] == f[6]) started = false;
        }
        if (!started) return;
        int dir = st[0][3];
        int d = ticks * (dir * st[0][0]); // direction * speed * ticks
        if (d == 0) return;
        st[0][4] += d;
        // Each pass handles one crossed step boundary, so one large advance can pass several steps
        // or wrap more than once.
        while (dir > 0 && st[0][4] >= st[0][6] || dir < 0 && st[0][4] <= st[0][6]) {
            boolean reachedEnd = st[0][8] == (dir > 0 ? st[0][7] - 1 : 0);
            if (reachedEnd) container.ready = true;
            if (reachedEnd) {
                // Non-looping play clamps to the total going forward or to 0 going backward; the
                // check above then stops further advances.
                if (st[0][1] != 1) { st[0][4] = dir > 0 ? st[0][11] : 0; break; }
                // Looping example with {3, 5, 2}: at 9 in step 2, advancing 4 gives 13, which
                // wraps to 3, restarts at step 0, then moves to step 1 spanning 3 to 8.
                st[0][4] -= dir * st[0][11];
                resetState(st, dir);
            } else {
                st[0][8] += dir;
                st[0][5] = st[0][6];
                // The new step begins where the old one ended and extends by its own duration in
                // play direction.
                st[0][6] += dir * st[1][st[0][8]];
            }
        }
        updateState(st);
    }


    private static void resetState(int[][] st, int direction) {
        int[] f = st[0];
        if (direction == 1) {
            f[8] = 0;
            f[5] = 0;
            f[6] = st[1][0];
            return;
        }
        f[8] = f[7] - 1;
        f[5] = f[11];
        // Backward bounds run from the high edge down, so the last step of {3, 5, 2} spans 10 down
        // to 8.
        f[6] = f[11] - st[1][f[7] - 1];
    }


    private static void updateState(int[][] st) {
        int[] f = st[0];
        // Both directions measure progress from the step's lower bound: backward step 1 spanning 8
        // down to 3 at position 6 gives progress 3, and f[10] holds that step's duration.
        f[9] = f[3] > 0 ? f[4] - f[5] : f[4] - f[6];
        f[10] = st[1][f[8]];
    }


    private static void loadHeaderTables() {
        // Runs only once; a failure leaves moduleLoaded null, so a later call tries again.
        if (moduleLoaded != null) return;
        try {
            DataInputStream header = openStream(50332907);
            dataVersion = new byte[2];
            header.readFully(dataVersion);
            new StringBuffer().append("construct()    Data Version:").append(dataVersion[0]).append(".")
                    .append(dataVersion[1]).toString();
            // Fixed-size tables in stream order: 86 class blobs, each prefixed by a short length,
            // then 30 type shorts, 1032 sprite records (short id, byte subtype) and 1247 frame
            // records (short id, byte type, byte flags).
            blockTable = new byte[86][];
            for (int i = 0; i < 86; i++) {
                blockTable[i] = new byte[header.readShort()];
                header.readFully(blockTable[i]);
            }
            blockGroupSizes = new short[30];
            for (int i = 0; i < 30; i++) {
                blockGroupSizes[i] = header.readShort();
            }
            spriteIds = new short[1032];
            spriteFlags = new byte[1032];
            spriteCache = new Atlas[1032];
            for (int i = 0; i < 1032; i++) {
                spriteIds[i] = header.readShort();
                spriteFlags[i] = header.readByte();
            }
            frameIds = new short[1247];
            frameTypes = new byte[1247];
            frameExtra = new byte[1247];
            for (int i = 0; i < 1247; i++) {
                frameIds[i] = header.readShort();
                frameTypes[i] = header.readByte();
                frameExtra[i] = header.readByte();
            }
            // 45 image records of int id, short clip, short param and byte flags, followed by
            // per-class counted lists of (id, value) short pairs.
            rectColors = new int[45];
            extraWidths = new short[45];
            extraHeights = new short[45];
            rectKinds = new byte[45];
            for (int i = 0; i < 45; i++) {
                rectColors[i] = header.readInt();
                extraWidths[i] = header.readShort();
                extraHeights[i] = header.readShort();
                rectKinds[i] = header.readByte();
            }
            classRefCounts = new short[86];
            classRefIds = new short[86][];
            classRefValues = new short[86][];
            for (int i = 0; i < 86; i++) {
                short count = header.readShort();
                classRefCounts[i] = count;
                classRefIds[i] = new short[count];
                classRefValues[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    classRefIds[i][j] = header.readShort();
                    classRefValues[i][j] = header.readShort();
                }
            }
            // The 97 per-module slots are only allocated here and stay empty until a module is
            // loaded.
            entryNames = new String[97];
            moduleLoaded = new boolean[97];
            entryPartTotals = new short[97];
            // loadEntry stores each entry's part count under the name entryCounts.
            entryCounts = entryPartTotals;
            entryPartCounts = new byte[97][];
            submoduleTiles = new short[97][][];
            submoduleOffsets = new int[97][][];
            layerCounts = new short[97];
            labelTable = new String[97][];
            layerFlags = new byte[97][];
            layerFrames = new short[97][];
            frameParts = new short[97][][];
            framePositions = new int[97][][];
            groupCounts = new byte[97];
            // The family editor clamps a part's variant to its group count as counts.
            counts = groupCounts;
            groupNames = new String[97][];
            entryLoaded = new boolean[97][];
            entryLinks = new int[97][][];
            groupFlags = new byte[97][];
            header.close();
        } catch (Exception e) {
            return;
        }
    }


    public static void loadModule(int itemIdx, int partIdx) {
        // The module entry is loaded before its part, the reverse of releaseModule, which frees
        // the entry only after its last part.
        loadEntry(itemIdx);
        fillLayer(itemIdx, partIdx);
    }


    /**
     * Releases one part of a module and frees the sprites no other loaded part
     * still refers to; the module itself is freed once none of its parts is loaded.
     */
    public static void releaseModule(int itemIdx, int dataId) {
        // Does nothing unless both the module and the given part are loaded.
        if (moduleLoaded[itemIdx]) {
            boolean released;
            if (entryLoaded[itemIdx][dataId]) {
                // The part is marked unloaded before the scan, so its own frame list does not
                // count as still using a frame.
                entryLoaded[itemIdx][dataId] = false;
                new StringBuffer().append("(").append(groupNames[itemIdx][dataId]).append(")").toString();
                // Every frame that has a sprite is checked against every loaded part of every
                // loaded module.
                for (int frame = 0; frame < 1247; frame++) {
                    Atlas sprite;
                    if ((sprite = fetchSprite(frame, false)) != null) {
                        boolean stillUsed = false;
                        for (int module = 0; module < 97 && !stillUsed; module++) {
                            if (moduleLoaded[module]) {
                                for (int part = 0; part < groupCounts[module]; part++) {
                                    if (entryLoaded[module][part] && isBitSet(entryLinks[module][part], frame)) {
                                        stillUsed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!stillUsed) {
                            byte classId = frameTypes[frame];
                            // Only this frame class's bit is cleared, so class 3 clears bit 27;
                            // the image and the sprite slot are dropped only when isInUse then
                            // reports false.
                            sprite.sizeAndFlags &= ~(1 << classId + 24);
                            if (!sprite.isInUse()) {
                                sprite.image = null;
                            }
                            if (!sprite.isInUse()) {
                                setSprite(frame, null);
                            }
                        }
                    }
                }
                released = true;
            } else {
                released = false;
            }
            if (released) {
                // Once no part of this module remains loaded, its per-module tables are nulled and
                // the entry is marked unloaded. entryNames, entryPartTotals, layerCounts and
                // labelTable are left as they are.
                boolean entryPresent = false;
                for (int i = 0; i < groupCounts[itemIdx]; i++) {
                    if (entryLoaded[itemIdx][i]) {
                        entryPresent = true;
                        break;
                    }
                }
                if (!entryPresent) {
                    if (moduleLoaded[itemIdx]) {
                        new StringBuffer().append("(").append(entryNames[itemIdx]).append(")").toString();
                        moduleLoaded[itemIdx] = false;
                        entryPartCounts[itemIdx] = null;
                        submoduleTiles[itemIdx] = null;
                        submoduleOffsets[itemIdx] = null;
                        layerFlags[itemIdx] = null;
                        layerFrames[itemIdx] = null;
                        frameParts[itemIdx] = null;
                        framePositions[itemIdx] = null;
                        entryLoaded[itemIdx] = null;
                        groupNames[itemIdx] = null;
                        entryLinks[itemIdx] = null;
                        groupFlags[itemIdx] = null;
                    }
                    return;
                }
                new StringBuffer().append("(").append(entryNames[itemIdx]).append(")").toString();
                return;
            }
        }
    }

    // ---- Sprite-atlas tables, sprite cache, saved game and question bitmaps ----
    /*
     * Loads sprite-atlas metadata from resource streams into static parallel tables, decodes sprite
     * images one group at a time, stores game progress in a record, and picks unused slots from
     * bitmaps. loadEntry must run for an entry before fillLayer reads that entry's group masks.
     * fillLayer works in two passes: it first gathers the distinct blocks a group needs and loads
     * them, then decodes each sprite from its block and releases the blocks. Saving and loading write
     * and read the same fields in the same fixed order. The slot helpers share bitCursor, flagBits,
     * saveBlockIndex and pairBuffer.
     */

    /**
     * Instances are cached sprites, each holding an image and a flag word; everything else is static
     * shared state.
     */


    private static boolean soundOn2;

    private static String ownFamilyName = "";

    private static String otherFamilyName = "";

    private static int savedRound;

    private static int savedOwnScore;

    private static int savedOtherScore;

    /**
     * grid[0][slot] holds the saved picks for the three card slots: [0] is the column and [1] is
     * the row.
     */
    /**
     * 10 by 3 by 2 bytes, written and read as 60 bytes in i, j, k order.
     */
    private static byte grid[][][] = new byte[10][3][2];

    /**
     * 8000 bits, read least significant bit first within each byte by isBitSet.
     */
    private static byte saveBits[] = new byte[1000];

    /**
     * Builds the part, layer and group tables for one entry at most once; the loaded flag is set
     * before reading, so a stream that fails midway is not retried and leaves the tables partly
     * filled.
     */
    private static void loadEntry(int entry) {
        try {
            if (!moduleLoaded[entry]) {
                moduleLoaded[entry] = true;
                // Read order is name, parts with their tiles, layers with their frames, then
                // groups with their index masks.
                DataInputStream stream = new DataInputStream(openStream(entry + 50332908));
				
				entryNames[entry] = stream.readUTF();
				
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append("(").append(entryNames[entry]).append(")");
				
                
                short partTotal = stream.readShort();
                
                entryCounts[entry] = partTotal;
                entryPartCounts[entry] = new byte[partTotal];
                submoduleTiles[entry] = new short[partTotal][];
                submoduleOffsets[entry] = new int[partTotal][];
                for (int part = 0; part < partTotal; part++) {
                    // Counts are signed bytes, so a stored count above 127 becomes negative and
                    // the array allocation throws, which the catch below swallows.
                    byte tileCount = stream.readByte();
                    
                    entryPartCounts[entry][part] = tileCount;
                    submoduleTiles[entry][part] = new short[tileCount];
                    submoduleOffsets[entry][part] = new int[tileCount];
                    for (int tile = 0; tile < tileCount; tile++) {
                        submoduleTiles[entry][part][tile] = stream.readShort();
                        // The low short is masked to avoid sign extension; high 1 and low -1 give
                        // 0x0001FFFF, which is 131071.
                        submoduleOffsets[entry][part][tile] = stream.readShort() << 16 | 0xffff & stream.readShort();
                    }
                }
                short layerTotal = stream.readShort();
                
                layerCounts[entry] = layerTotal;
                labelTable[entry] = new String[layerTotal];
                layerFlags[entry] = new byte[layerTotal];
                layerFrames[entry] = new short[layerTotal];
                frameParts[entry] = new short[layerTotal][];
                framePositions[entry] = new int[layerTotal][];
                for (int layer = 0; layer < layerTotal; layer++) {
                    labelTable[entry][layer] = stream.readUTF();
                    
					layerFlags[entry][layer] = stream.readByte();
                    byte frameCount = stream.readByte();
                    
					layerFrames[entry][layer] = frameCount;
					frameParts[entry][layer] = new short[frameCount];
					framePositions[entry][layer] = new int[frameCount];
					
                    for (int frame = 0; frame < frameCount; frame++) {
						frameParts[entry][layer][frame] = stream.readShort();;
                        // Stored positions are multiplied by ten as they are read.
                        framePositions[entry][layer][frame] = 10 * stream.readShort();
                    }
                }
                byte groupTotal = stream.readByte();
                
                groupCounts[entry] = groupTotal;
                groupNames[entry] = new String[groupTotal];
                entryLoaded[entry] = new boolean[groupTotal];
                entryLinks[entry] = new int[groupTotal][];
                groupFlags[entry] = new byte[groupTotal];
				
                for (int group = 0; group < groupTotal; group++) {
					
                    groupNames[entry][group] = stream.readUTF();
                    // 39 ints hold 1248 bits, enough for one bit per sprite index below 1247.
                    int bits[] = createBitmask(1247);
                    
					for (int word = 0; word < 39; word++) {
                        bits[word] = stream.readInt();
                    }
                    entryLinks[entry][group] = bits;
                    groupFlags[entry][group] = stream.readByte();
                }
                stream.close();
            }
        }
        catch(Exception e1) {
            // Any read failure ends loading silently; callers get whatever arrays were filled
            // before the failure.
            return;
        }
    }

	
    /**
     * Decodes every sprite whose bit is set in the group's mask, loading the needed blocks once as
     * a batch rather than once per sprite.
     */
    private static void fillLayer(int entry, int layer) {
		
        if (!entryLoaded[entry][layer]) {
            
			(new StringBuffer()).append("(").append(groupNames[entry][layer]).append(")").toString();
			
            // Marked before decoding, so a later call for the same group does nothing.
            entryLoaded[entry][layer] = true;
            // One bit per block id, 226 of them, so a block shared by several sprites is counted
            // and loaded once.
            int usedSlots[] = createBitmask(226);
            int usedCount = 0;
            int blockList[] = null;
            // first pass collects the blocks to load, second pass decodes the sprites
            for (int pass = 0; pass < 2; pass++) {
				
                for (int index = 0; index < 1247; index++) {
                    if (isBitSet(entryLinks[entry][layer], index)) {
						
						short spriteId = spriteIds[frameIds[index]];
						Atlas sprite = fetchSprite(index, true);
						byte frameType = frameTypes[index];
						Object unused = null;
                        // Sprites that already have flag bit frameType+24 set for this frame type are
                        // skipped in both passes.
                        if ((sprite.sizeAndFlags & 1 << frameType + 24) == 0) {
                            if (pass == 0) {
								
                                // Only sprites without an image need a block; sprites that already
                                // have one get loadImage with null bytes instead.
                                if (sprite.image == null) {
                                    if (!isBitSet(usedSlots, spriteId)) {
                                        usedCount++;
                                        usedSlots[spriteId / 32] |= 1 << spriteId % 32;
                                    }
									
									
                                } else {
                                    sprite.loadImage(null, frameType);
                                }
                            }
                            else
                            {
                                // Pass 1 runs only after loadBlocks has been called for every
                                // block gathered in pass 0.
                                byte bytes[] = loadBytes(encodeIndex(spriteId));
								// The same swapCodes call, with the same table, is made again on
								// the array after loadImage, so loadImage sees the swapped bytes.
								if (spriteFlags[frameIds[index]] != -1)
									swapCodes(bytes, blockTable[spriteFlags[frameIds[index]]]);
								sprite.loadImage(bytes, frameType);
								if (spriteFlags[frameIds[index]] != -1)
									swapCodes(bytes, blockTable[spriteFlags[frameIds[index]]]);
                            }
                        }
                    }
                }
                if (pass == 0) {
                    // Block ids are collected in ascending order and converted to resource ids
                    // before loading.
                    blockList = new int[usedCount];
                    int fill = 0;
                    for (int block = 0; block < 226; block++) {
                        if (isBitSet(usedSlots, block)) {
                            blockList[fill++] = encodeIndex(block);
                        }
                    }
                    loadBlocks(blockList);
                } else {
                    // Releases the same list that pass 0 loaded.
                    dropAll(blockList);
                }
            }
        }
    }

    // resource id: group number in the high half, index in the low half
    private static int encodeIndex(int index) {
        // Walks blockGroupSizes, subtracting each group's size until the rest fits; with sizes 100
        // and 50, index 130 stops at group 1 and returns the base plus 65536 plus 130.
        int group = 0;
        int rest = index;
        // The index must be below the sum of blockGroupSizes, or the walk runs off the end of the
        // array.
        for (; rest >= blockGroupSizes[group]; group++) {
            rest -= blockGroupSizes[group];
        }
        return 570688845 + (group << 16) + index;
    }

    /**
     * Packs width into the high 16 bits and height into the low 16; width 20 and height 8 give
     * 0x00140008.
     */
    static int getSpriteSize(int index) {
        int width;
        int height;
        if (index < 1247) {
            Atlas sprite = fetchSprite(index, false);
            // When bit 4 of the frame type is set, width and height are swapped.
            if ((frameTypes[index] & 4) == 0) {
                width = sprite.getWidth();
                height = sprite.getHeight();
            } else {
                width = sprite.getHeight();
                height = sprite.getWidth();
            }
        } else {
            // Indices from 1247 upward read the extra tables, offset by 1247.
            int extra = index - 1247;
            width = extraWidths[extra];
            height = extraHeights[extra];
        }
        return width << 16 | height;
    }

    /**
     * Uses the same index split at 1247 as getSpriteSize.
     */
    static int itemKind(int index) {
        if (index < 1247) {
            return frameExtra[index];
        } else {
            return rectKinds[index - 1247];
        }
    }

    private static void setSprite(int index, Atlas sprite) {
        spriteCache[frameIds[index]] = sprite;
    }

    static Atlas getSprite(int index) {
        return fetchSprite(index, false);
    }


    /**
     * Without create this may return null for a frame id that has no cached sprite yet.
     */
    private static Atlas fetchSprite(int index, boolean create) {
        Atlas sprite = spriteCache[frameIds[index]];
        if (create && sprite == null) {
            sprite = new Atlas();
            setSprite(index, sprite);
        }
        return sprite;
    }

    // one-at-a-time hash over both arrays; folded to 16 bits unless bits is 4, and to 8 bits for 8
    private static int hashChecksum(int seed, byte[] first, byte[] second, int bits) {
        // Any other bits value returns the seed unchanged; bytes are signed, so seed 0 and byte 1
        // give step 1, mix 1025, seed 1041.
        if (bits == 2 || bits == 4 || bits == 8) {
            if (first != null) {
                for (int i = 0; i < first.length; i++) {
                    int step = seed + first[i];
                    int mix = step + (step << 10);
                    seed = mix ^ mix >> 6;
                }
            }
            if (second != null) {
                for (int i = 0; i < second.length; i++) {
                    int step = seed + second[i];
                    int mix = step + (step << 10);
                    seed = mix ^ mix >> 6;
                }
            }
            int combined = seed + (seed << 3);
            int shifted = combined ^ combined >> 11;
            seed = shifted + (shifted << 15);
            if (bits != 4) {
                // For bits 2 the halves are XORed into 16 bits; bits 4 keeps all 32.
                seed = seed >> 16 & 0xffff ^ seed & 0xffff;
                if (bits != 2) {
                    // For bits 8 the 16-bit result is folded again into 8 bits.
                    seed = seed >> 8 & 255 ^ seed & 255;
                }
            }
        }
        return seed;
    }

    /**
     * Reads record 1 field by field in exactly the order saveGame writes them; the zero padding at
     * the end is never read.
     */
    private static void loadSaveGame() {
        if (recordStoreExists(1)) {
            ByteArrayInputStream byteStream = null;
            DataInputStream stream = null;
            try {
                byte bytes[] = readRecord(1, 1);
                byteStream = new ByteArrayInputStream(bytes);
                stream = new DataInputStream(byteStream);
                soundOn2 = stream.readBoolean();
                jumpRequested = stream.readBoolean();
                musicOn = stream.readBoolean();
                lastChoice = stream.readInt();
                saveBlockIndex = stream.readShort();
                // the questions of the current block asked in earlier games stay asked
                flagBits = stream.readShort();
                ownFamilyName = stream.readUTF();
                otherFamilyName = stream.readUTF();
                bitCursor = stream.readByte();
                backLocked = stream.readBoolean();
                hasSaveData = stream.readBoolean();
                savedRound = stream.readInt();
                savedOwnScore = stream.readInt();
                savedOtherScore = stream.readInt();
                for (int i = 0; i < grid.length; i++) {
                    for (int j = 0; j < grid[0].length; j++) {
                        for (int k = 0; k < grid[0][0].length; k++) {
                            grid[i][j][k] = stream.readByte();
                        }
                    }
                }
                for (int i = 0; i < saveBits.length; i++) {
                    saveBits[i] = stream.readByte();
                }
                for (int i = 0; i < answeredBits.length; i++) {
                    answeredBits[i] = stream.readByte();
                }
            }
            catch(IOException e1) {
                // A record that cannot be read is deleted before the failure is reported, so the
                // next load finds no save.
                deleteRecordStore(1);
                throw new RuntimeException("SaveGameMgr:  Could not load game");
            }
            finally {
                closeStream(stream);
                closeStream(byteStream);
            }
        }
    }

    /**
     * Any change to the field order here must be matched in loadSaveGame.
     */
    private static boolean saveGame() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(byteStream);
        int unused = 0;
        try {
            stream.writeBoolean(soundOn2);
            stream.writeBoolean(jumpRequested);
            stream.writeBoolean(musicOn);
            stream.writeInt(lastChoice);
            stream.writeShort(saveBlockIndex);
            stream.writeShort(flagBits);
            stream.writeUTF(ownFamilyName);
            stream.writeUTF(otherFamilyName);
            stream.writeByte(bitCursor);
            stream.writeBoolean(backLocked);
            stream.writeBoolean(hasSaveData);
            stream.writeInt(savedRound);
            stream.writeInt(savedOwnScore);
            stream.writeInt(savedOtherScore);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[0].length; j++) {
                    for (int k = 0; k < grid[0][0].length; k++) {
                        stream.writeByte(grid[i][j][k]);
                    }
                }
            }
            for (int i = 0; i < saveBits.length; i++) {
                stream.writeByte(saveBits[i]);
            }
            for (int i = 0; i < answeredBits.length; i++) {
                stream.writeByte(answeredBits[i]);
            }
            // pad the record up to the next 512-byte boundary
            int pad = 512 - byteStream.size() % 512;
            // A body of 700 bytes gets 324 zeros and becomes 1024; a body of exactly 512 still
            // gets a full 512 more.
            while (pad-- > 0) {
                byteStream.write(0);
            }
            byteStream.close();
            // Returns whatever writeRecord reports; stream failures throw instead of returning
            // false.
            return writeRecord(1, 1, byteStream.toByteArray());
        }
        catch(IOException e1) {
            throw new RuntimeException("SaveGameMgr:  Could not save game");
        }
        finally {
            closeOutputStream(stream);
            closeOutputStream(byteStream);
        }
    }

    /**
     * Fills grid[0][i][0] for each of the three columns from the first code selectCodes returns,
     * and sets firstRun so the next advanceSaveSlot clears flagBits once.
     */
    private static void resetSave() {
        for (int i = 0; i < grid[0].length; i++) {
            byte codes[] = selectCodes(i, 0, 0);
            grid[0][i][0] = codes[0];
        }
        ownFamilyName = getTitle();
        otherFamilyName = getTitle();
        jumpRequested = true;
        lastChoice = -1;
        firstRun = true;
    }

    /**
     * Byte index/8, bit index%8; index 10 tests mask 4 in byte 1.
     */
    private static boolean isBitSet(byte[] bits, int index) {
        if ((bits[index / 8] & 1 << index % 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses a new block from answeredBits or saveBits, clearing the map and retrying when every
     * bit is set, then picks a random bitCursor below slotCount; the chosen bit is not marked
     * here.
     */
    private static void advanceSaveSlot() {
        if (backLocked) {
            // With slotCount 10 this searches 14 bits.
            int count = 140 / slotCount;
            int slot;
            if ((slot = findClearBit(answeredBits, count)) == -1) {
                clearBitmap();
                slot = findClearBit(answeredBits, count);
            }
            saveBlockIndex = (short)slot;
            bitCursor = (byte)randomInt(slotCount);
        } else {
            // The saveBits search range depends on keyRepeat; with keyRepeat 100 and slotCount 10
            // it covers bits 0 to 9.
            int count = keyRepeat / slotCount;
            int slot = findClearBit(saveBits, count);
            if (firstRun && !backLocked) {
                flagBits = 0;
                firstRun = false;
            }
            // After the wipe, bit 0 is set, so block 0 is not chosen right after a reset.
            if (slot == -1) {
                for (int i = 0; i < saveBits.length; i++) {
                    saveBits[i] = 0;
                }
                if (!backLocked) {
                    saveBits[0] |= 1;
                }
                slot = findClearBit(saveBits, count);
            }
            saveBlockIndex = (short)slot;
            bitCursor = (byte)randomInt(slotCount);
        }
        flagBits = 0;
    }

    /**
     * bitCursor must stay below 16 for the bit to fit in the short.
     */
    private static void markBit() {
        flagBits |= 1 << bitCursor;
    }

    /**
     * Marks the current cursor in the given mask, then moves the cursor to a clear bit below
     * slotCount; if all are set, the mask restarts at 0. For example, mask 0b1011 with cursor 2
     * becomes 0b1111, and the next cursor comes from bits 4 to 9.
     */
    private static short applyFlag(short bit) {
        short candidate;
        int slot;
        if ((slot = findSlot(bit |= 1 << bitCursor, slotCount)) == -1) {
            candidate = 0;
            bit = candidate;
            slot = findSlot(candidate, slotCount);
        }
        bitCursor = (byte)slot;
        return bit;
    }

    /**
     * Position of the first item in the current block; block 3 with slotCount 10 gives 30.
     */
    public static int getBlockStart() {
        return saveBlockIndex * slotCount;
    }

    /**
     * Splits the short low byte first, so bit n of the short becomes bit n of pairBuffer; count
     * must not exceed 16.
     */
    private static int findSlot(short bits, int count) {
        pairBuffer[0] = (byte)bits;
        pairBuffer[1] = (byte)(bits >> 8);
        return findClearBit(pairBuffer, count);
    }

    // tries random positions first, then scans upward and downward from the last one
    private static int findClearBit(byte[] bits, int count) {
        // Returns -1 only when all count bits are set; count 14 with only bit 13 clear and a last
        // random try of 5 is found by the upward scan.
        int index = 0;
        int found = 0;
        for (int attempt = 0; attempt < 10; attempt++) {
            index = randomInt(count);
            if (!isBitSet(bits, index)) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            // Continues upward from the last random index when ten random tries all hit set bits.
            for (int i = index; i < count; i++) {
                if (!isBitSet(bits, i)) {
                    found = 1;
                    index = i;
                    break;
                }
            }
        }
        if (found == 0) {
            // The downward scan covers the bits below that index, so together the scans check all
            // of 0 to count-1.
            for (int i = index; i > -1; i--) {
                if (!isBitSet(bits, i)) {
                    found = 1;
                    index = i;
                    break;
                }
            }
        }
        if (found == 0) {
            return -1;
        } else {
            return index;
        }
    }

    /**
     * Makes every answered slot available again.
     */
    private static void clearBitmap() {
        for (int i = 0; i < answeredBits.length; i++) {
            answeredBits[i] = 0;
        }
    }

    // ---- State changes, menus and game setup ----


    public static boolean flagR = false;


    private static FilledRect backdropFill;


    private static boolean faceOffSlotsActive;

    private static int introDelay;

    private static boolean autoScroll = false;

    /**
     * Action bits of keys that are still down, set on press and cleared all together on any
     * release.
     */
    private static int heldKeys;

    private static int slideOffsetX;

    private static boolean timelineDone;

    private static int pendingNextState;

    private static String pendingText;

    private static Vector menuItemList;


    private static int savedX;

    private static int savedY;

    private static int dialogLeft;

    private static int dialogTop;


    private static Rect lastBuffer;

    private static Rect drawBuffer;

    private static boolean messageDialogOpen;

    /**
     * Playback state read by updateDialog: 0 means idle, 1 means activeTimeline is playing and 2
     * means popupSprite is playing.
     */
    private static int playbackStep;

    private static Sprite popupSprite = new Sprite();


    private static Animation topBar;

    private static Animation bottomBar;

    private static FilledRect nameRowBox;


    private static Atlas activeScreen;

    private static int timeoutMs;

    private static int boxX;

    private static int boxY;


    // Methods
    private static void changeState(int id) {
        shareConfirmFields(true);
        switch (currentState) {
        case 27:
            saveSettings();
            break;

        case 33:
            pendingText = null;
            pendingNextState = 0;
            stateStep = 1;
            break;

        default:
            break;
        }
        int labelFlags = 0;
        int pos = -1;
        switch (id) {
        case 6: {
            if (settingsDisabled) {
                DeviceFeedback.soundEnabled = false;
                id = 9;
                break;
            }
            String[] choices = { getString(570361003), getString(570361052) };
            openMenu(choices);
            labelFlags = 1;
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

            hideSplash();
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
                pendingNextState = 49;
            } else if (pendingAction.equals("push")) {
                pendingLabel = demoUrl;
                pendingNextState = 38;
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
            pendingLabel = errorText2;
            if (pendingAction.equals("push")) {
                pendingText = getString(570361049);
                pendingNextState = 38;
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
            sfxPending = false;
            switch (id) {
            case 100:
                popupSprite.visible = false;
                menuRenderer = null;
                timelineDone = true;
                pointMultiplier = 1;
                rosterShown = true;
                numberedAnswerCount = 0;
                boardAnswerCount = 0;
                answerEntries = null;
                selectedItem = 0;
                firstVisible = 0;
                visibleItemCount = 0;
                focused = true;
                upHint.visible = false;
                downArrow.visible = false;
                introDelay = 6;
                pendingState = 6;
                boardResult = 4;
                choiceIndex = -1;
                keyRepeat = 0;
                pendingRequest = 0;
                loaded = false;
                currentMenuId = -1;
                queuedText = null;
                boardOpen = false;
                lineWidth = 5;
                launched = false;
                resetConnection();
                animPhase = 7;
                nextPhase = 8;
                messageDialogOpen = false;
                roundMultiplier = 1;
                cursorCol = 0;
                animating = false;
                roundPhase = 8;
                chain = false;
                answerSet = null;
                playbackStep = 0;
                stealTurn = false;
                questionPager.reset();
                messageDialog.reset();
                column = 0;
                frameLimit = 0;
                columnTotal = 0;
                firstPassEnded = false;
                nextRound = false;
                secondPass = false;
                contentHeight = font.height;
                // The main menu sets the game mode as gameMode (0 Play, 1 Play Online).
                comboCount = gameMode;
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
                introFrames = screenList;
                dialogIndex = 0;
                dialogX = screenWidth + titleScreen.getWidth() >> 1;
                dialogY = (screenHeight - height) / 2;
                dialogLeft = (screenWidth - titleScreen.getWidth()) / 2;
                dialogTop = dialogY;
                // runLoop slides the title in from the right edge and bounces it down to dialogTop
                introSlide = dialogX;
                introBounce = dialogY;
                DeviceFeedback.playSoundOnce(184549784);
                break;
            }

            case 10:
                dialogIndex = 0;
                savedX = dialogLeft;
                savedY = dialogTop;
                // runLoop steps the title frames with introTime, drawn at the base offsets
                introTime = 0;
                baseOffsetX = dialogLeft;
                baseOffsetY = dialogTop;
                setTimer(1, 250);
                timerReload[1] = 250;
                break;

            case 11:
                focusedScreen = titleScreen;
                introFrame = titleScreen;
                setTimer(1, 800);
                break;

            case 12:
                setLoadingText(getString(570361038),
                        dialogTop + titleScreen.getHeight() + font.height + 10);
                loadingVisible = true;
                startWorker(0);
                // paint shows the title with the caption under it, and fades it in state 13
                logoImage = titleScreen;
                logoX = imageX = dialogLeft;
                logoY = imageY = dialogTop;
                break;

            case 13:
                dialogIndex = 0;
                introTime = 0;
                dialogVisible = false;
                setTimer(1, 1000);
                break;

            case 14:
                if (focusedScreen != null) {
                    Atlas atlas = focusedScreen;
                    beginQuery(4);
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
                        hint = buildMenuText();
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
                    showSplash();
                }
                break;

            case 21: {
                DeviceFeedback.stopSound();
                DeviceFeedback.unloadSound(184549784);
                focusPanel = new FilledRect();
                lastBuffer = new Rect();
                drawBuffer = new Rect();
                initQuestions();
                initLists();
                initCells();
                initWidgets();
                initSprites();
                initPanels();
                createLayers();
                initTimelines();
                hostSprite = new Sprite();
                effectList = new Sprite();
                alertBar = new Sprite();
                faceOffPlayers = new LayerManager[2];
                faceOffPlayers[0] = new LayerManager();
                faceOffPlayers[1] = new LayerManager();
                initBoardSprites();
                backdropFill = new FilledRect();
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
                if (!settingsDisabled)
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
                if (!settingsDisabled)
                    menuItemList.addElement(getString(570360964));
                menuItemList.addElement(getString(570360948));
                menuItemList.addElement(getString(570361024));
                scoreMenuItems = vectorToArray(menuItemList);
                break;
            }

            case 22:
                dialogVisible = false;
                openMenu(mainMenuItems);
                pendingLabel = null;
                labelFlags = 17;
                stackTop = 0;
                break;

            case 27:
                openMenu(buildOptionsLabels());
                labelFlags = 4;
                break;

            case 28: {
                Object obj = null;
                String text = formatMessage(getString(570361011), new String[] {
                    softkeysSwapped ? getString(570360961) : getString(570361005)
                });
                text = text + getString(570360954);
                if (!debugMode2) {
                    if (!answerBlink)
                        text = text + getString(570360995);
                    text = text + getString(570361025);
                }
                showTextPage(text);
                break;
            }

            case 29: {
                String about = replaceAll(getString(570360965), "%0s", appVersion);
                if (!answerBlink)
                    about += "\n\n" + getString(570361055);
                showTextPage(about + "\n\n$Name: FAMFEUD_20080818-0938_J $");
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
                openMenu(scoreMenuItems);
                labelFlags = 1;
                break;

            case 33:
                if (pendingText != null)
                    pendingText.indexOf('|');
                showTextPage(pendingText);
                labelFlags = 9;
                break;

            case 34: {
                String args[] = new String[] { String.valueOf(ammoCount),
                        String.valueOf(demoTimeLimit / 1000) };
                showTextPage(formatMessage(replaceAll(demoInfoText, "|", "\n"), args));
                labelFlags = 1;
                break;
            }

            case 35: {
                String message = replaceAll(pushMessage, "|", "\n");
                showTextPage(formatMessage(message, new String[] { demoUrl }));
                stackTop = 0;
                labelFlags = 1;
                break;
            }

            case 36: {
                confirmed = true;
                String message = replaceAll(pendingMessage, "|", "\n");
                Object obj1 = null;
                showTextPage(message);
                stackTop = 0;
                labelFlags = 1;
                break;
            }

            case 37: {
                String message = replaceAll(getString(570361066), "|", "\n");
                showTextPage(replaceAll(message, "%0s", pendingLabel));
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
                    layoutSlotsClosed(true, true);
                    Ramp.linkRamps(frames, 0, -screenWidth, 300, 0);
                    slideOffsetX = frames[0].value();
                    shadowPending = true;
                    pendingScreen = 42;
                    break;
                }
                if (debugMode2) {
                    showTextPage(getString(570360256));
                    updateLabels(2);
                    break;
                }
                loadSaveGame();
                keyState = 0;
                updateLabels(3);
                layoutSlotsOpen();
                canvasBuffer.set(0, 0, screenWidth, screenHeight);
                canvasBuffer.inflate(-5);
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
                        columnCells[j].letterText.font = gameView;
                }
                charWidthWide = gameView.charWidth('W');
                charWidthThin = gameView.charWidth('w');
                int height = gameView.height;
                rowHeight = height;
                rowHeight = height + height / 4;
                nameCellCount = clamp(nameCellCount = 1 + (width - charWidthWide) / charWidthThin, 1,
                        columnCells.length);
                highlightWidth = charWidthWide + (nameCellCount - 1) * charWidthThin + 4;
                totalHeight = rowHeight + topBar.frameSize / 2 + bottomBar.frameSize / 2 + 4;
                int boardColor = rgb(0, 24, 152);
                nameRowBox.setTint(boardColor, boardColor);
                for (int j = 0; j < nameCellCount; j++) {
                    FilledRect background = columnCells[j].frame;
                    int cellColor = rgb(10, 74, 202);
                    background.setTint(cellColor, cellColor);
                    columnCells[j].letterText.setText(" ".toCharArray());
                }
                if (ownFamilyName != null && !ownFamilyName.equals(""))
                    setCellText(ownFamilyName.toCharArray());
                else
                    resetEntryText();
                namePromptBox.init(font, headerCanvas, helpScreen, aboutScreen, true, false);
                namePromptBox.setText(getString(570361023).toCharArray(), canvasBuffer.width,
                        canvasBuffer.height - totalHeight, false);
                int gap = font.height << 2;
                int blockHeight = namePromptBox.getHeight() + totalHeight + gap;
                int top = canvasBuffer.y + (canvasBuffer.height - blockHeight) / 2;
                backSprites[0].configure(screenWidth, screenWidth, 0, 500);
                backSprites[0].next = backSprites[1];
                Ramp.appendRamps(backSprites, screenWidth, canvasBuffer.x, 400, 0);
                namePromptBox.setPosition(backSprites[0].value(), top);
                frontSprites[0].configure(screenHeight + totalHeight, screenHeight + totalHeight, 0, 500);
                frontSprites[0].next = frontSprites[1];
                Ramp.appendRamps(frontSprites, screenHeight + totalHeight,
                        top + namePromptBox.getHeight() + gap, 400, 0);
                highlightX = canvasBuffer.x + (canvasBuffer.width - highlightWidth) / 2;
                highlightY = frontSprites[0].value();
                layoutCells();
                beginNameEntry();
                codeByte = 0;
                break;
            }

            case 44:
                layoutSlotsOpen();
                resetCards();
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
                openMenu(infoMenuItems);
                labelFlags = 1;
                if (!confirmed)
                    labelFlags = 3;
                break;

            case 50:
                showFixedMessage(
                        new StringBuffer().append(phoneNumberPrompt).append("\n\n")
                                .append(formatPhoneNumber()).toString(),
                        2);
                labelFlags = 3;
                break;

            case 51: {
                String message = defaultText;
                if (fading)
                    message = errorText;
                showTextPage(message);
                break;
            }

            case 52:
                showTextPage(helpText);
                labelFlags = 2;
                break;

            default:
                break;
            }
            if (stackTop > 0 && id != 33)
                labelFlags |= 2;
            if (((id != 42 ? 1 : 0) & (id != 44 ? 1 : 0) & (id != 46 ? 1 : 0) & (id != 41 ? 1 : 0)) != 0)
                updateLabels(labelFlags);
            flagQ = true;
        }
        if (id == 20)
            id = 22;
        currentState = id;
        if (initialized && pos != 0)
            for (int i = 0; i < pos; i++)
                selectNextMenuItem();
        shareConfirmFields(false);

    }


    /**
     * State 14 sets up a splash screen (query type 4, activeScreen for
     * timeoutMs); runLoop times it as popup mode 4 with popupTimeout, and paint draws it as info
     * type 4 from infoImage. Fire or the end of the time sets mode 6, which shows the next one.
     */
    private static void showSplash() {
        popupMode = infoType = queryType;
        popupTimeout = timeoutMs;
        infoImage = activeScreen;
        popupShown[0] = false;
        popupVisible = infoScreenActive = infoReady = true;
    }


    // After the last splash screen nothing is left for runLoop's popup or paint's info screen.
    private static void hideSplash() {
        popupVisible = infoScreenActive = false;
        popupMode = 0;
        infoImage = null;
    }


    private static void pushState() {
        stateStack[stackTop++] = currentState | selectedRow << 16;
    }


    private static void toggleSetting(int i) {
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
        if (!vibrationDisabled)
            menuItemList
                    .addElement(new StringBuffer().append(getString(570361065)).append(" ")
                            .append(DeviceFeedback.vibrationEnabled ? getString(570360981)
                                    : getString(570361041))
                            .toString());
        return vectorToArray(menuItemList);
    }


    /**
     * Worker task 0, which state 12 waits for: loads the category lists, the splash screens and
     * the modules the menus need.
     */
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
        loadModule(8, 0);
        loadModule(12, 0);
        loadModule(11, 0);
        loadModule(13, 0);
        loadModule(1, 0);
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


    /**
     * Queues a screen request; the next idle frame of state 101 passes it to openScreen and then
     * writes 6 back, so 6 means nothing is pending.
     */
    private static void setPendingState(int state) {
        pendingState = state;
    }


    /**
     * Pulls both edges of a span in by the 4-pixel border, leaving the result in resultCoords: 0
     * and 176 give 4 and 168. A span too small for two borders keeps its middle with zero size.
     */
    private static void fitBox(int pos, int size) {
        int border = Math.min(4, size / 2);
        setResult(pos + border, size - 2 * border);
    }


    // Blank name: every cell shows a space and the cursor goes back to the first one.
    private static void resetEntryText() {
        columnX = 0;
        setCellText(new char[0]);
    }


    /**
     * A chain of count fresh ramps. splitRamps uses up to four of them, linkRamps the first two.
     */
    private static Ramp[] createRamps(int count) {
        Ramp[] ramps = new Ramp[count];
        for (int i = 0; i < count; i++)
            ramps[i] = new Ramp();
        return ramps;
    }


    /**
     * Both teams and the final round's five questions. answerCodes, answerPoints and rowValues
     * are one table: a row per question holding the two players' picks.
     */
    private static void initQuestions() {
        teamA = new ItemBuffer();
        teamB = new ItemBuffer();
        answerCards = new StringTable[5];
        answerCodes = answerPoints = rowValues = new int[answerCards.length][2];
    }


    /**
     * The answer roster and the two dialogs: messageDialog shows every message, questionPager the pickers.
     */
    private static void createLayers() {
        initArrays();
        questionPager = new Dialog();
        messageDialog = new Dialog();
        // The dialog frames (layoutTable columns 0 and 1) and questionPager's backdrop (4): the tile strips
        // loaded in state 5, in the order of their resource ids.
        canvasList = new Atlas[] {homeCanvas, searchCanvas, historyCanvas, backup, downScreen};
        // The answer board's numbers (layoutRoster, recalcTotal): each answer's points and slot
        // number, and the bank, drawn from the 11-tile digit sheet loaded in state 5.
        for (int i = 0; i < boardSlots.length; i++) {
            boardSlots[i].pointsDisplay.setSource(pauseScreen);
            boardSlots[i].pointsDisplay.markLarge();
            boardSlots[i].slotNumber.setSource(pauseScreen);
            boardSlots[i].slotNumber.markLarge();
        }
        totalDisplay.setSource(pauseScreen);
        totalDisplay.markLarge();
        // enterStage reads the bank at a steal from the board's total under this name
        bankDisplay = totalDisplay;
    }


    /**
     * Gives the timelines created in state 5 the names each menu uses for them, in the order of
     * their resource ids: intro 587399567, name 566, score 568, win 571, lose 572, tie 574,
     * scoreBoard 573 and board 570. Menu 1 restarts slotA and slotB, menu 4 slotC and slotD.
     */
    private static void initTimelines() {
        topAnswerTimeline = introTimeline;
        slotA = buzzInTimeline = nameTimeline;
        slotB = faceOffTimeline = scoreTimeline;
        boardDoneTimeline = winTimeline;
        slotC = fastMoneyTimeline = loseTimeline;
        slotD = podiumTimeline = tieTimeline;
        focusTimeline = introPanel = scoreBoard;
        introBackground = board;
    }


    /**
     * Menu 2, the board round. boardFrame is the sprite switchMode and handleSlotClick know as
     * leftBar, answerIndicator is the buzzer, scoreDisplay and nameText show teamA's score and
     * name. The buzzer sheet is the one switchMode case 2 also keeps in first. cellGrid holds one
     * ramp chain per teamA slot, so initQuestions must run first.
     */
    private static void initBoardSprites() {
        boardSprite = new Sprite();
        leftBar = boardFrame = new Sprite();
        buzzerSprite = answerIndicator = new Animation();
        indicatorAtlas = altCache;
        scoreDisplay = teamScoreDisplay = new NumberDisplay();
        nameText = teamNameText = new TextBuffer(font);
        scorePosition = new Point();
        boardCamera = new Point();
        buzzerRamps = createRamps(4);
        cellGrid = new Ramp[teamA.slots.length][];
        for (int i = 0; i < cellGrid.length; i++)
            cellGrid[i] = createRamps(4);
        answerPanel = new Tally();
    }


    // Menu 3, the final round: its host sprite, the cursor ramps and the answer tally.
    private static void initFinal() {
        finalSprite = answerSprite = new Sprite();
        cursorSprites = createRamps(4);
        finalPanel = new Tally();
    }


    /**
     * Menu 4, the results podium. Each ramp chain has the name updateState uses and the name
     * switchMode resets. There are two result rows per question, and titleRect is the panel origin
     * showLabel adds to every row (cameraOrigin). The score digits come from the sheet switchMode
     * case 4 selects.
     */
    private static void initPodium() {
        podium = new FilledRect();
        barTop = new Sprite();
        barBottom = new Sprite();
        barMiddle = new Sprite();
        fader = new Sprite();
        rowsSprite = new Sprite();
        headerSprite = new Sprite();
        countdownDisplay = new NumberDisplay();
        leftSlide = leftSlider = createRamps(4);
        rightSlide = rightSlider = createRamps(4);
        leftRise = leftThumb = createRamps(4);
        rightRise = rightThumb = createRamps(4);
        rowsDropRamps = centerSprites = createRamps(4);
        titleRect = cameraOrigin = new Rect();
        headerArea = new Rect();
        rowScore = new TextBuffer(font);
        rowTotal = new NumberDisplay();
        buttons = new GameState[answerCards.length * 2];
        for (int i = 0; i < buttons.length; i++)
            buttons[i] = new GameState();
        parentScreen = menuScreen = pauseScreen;
    }

    // ---- Quiz screen: answer board, answer list, menu and transitions ----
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

    /**
     * One slot per board position; loadQuestion fills the first answerCount of them and shows a
     * placeholder frame in the rest.
     */
    private static AnswerSlot[] slots;

  private static Rect boardRect = new Rect();

    private static Atlas numberAtlas;

    /**
     * Answers of the current question in their original order, backing the board; removeAnswer
     * indexes it by answer index.
     */
    private static StringEntry[] answers;

    private static Sprite cursorActor;

    private static Animation counterIcon;

    private static int answerMode;

    private static boolean boardVisible;

    private static FilledRect backgroundBox;

    private static FilledRect frameBox;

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

    private static Frame listPanel;

    /**
     * The same answer array as answers; list rows reach it only through listOrder.
     */
    private static StringEntry[] listAnswers;

    private static TextBuffer[] listLabels;

    private static Marker[] listMarkers;

    /**
     * Maps each list row to an index in listAnswers, kept in alphabetical order of answer text; it
     * needs at least as many entries as the longest answer list shown.
     */
    private static int[] listOrder;

    private static Animation upArrow;

    private static TextBuffer statusLabel;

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

    private static boolean ignoreNextResult;

    private static boolean vibration;

    private static Image splashPicture = null;

    private static int startTick;

    private static int timeLimit;

    private static String callerText;

    public static boolean quickExit;

    private static String titleText;

    public static int revision;

    private static int pendingCommand;

    private static String message;

    private static boolean firstStart = true;

    public static boolean restarted = false;

    /**
     * Step of the mode 5 result dialog: handleResult acts on 0, 4 and 5 and moves to 1, 3 or 6.
     */
    private static int resultState;

    private static int stepCount;

    private static StringTable[] questions;

    /**
     * -1 means no answer has been chosen; handleResult checks this before comparing with
     * savedAnswer.
     */
    private static int chosenAnswer;

    private static StringTable bonusQuestion;

    private static boolean locked = false;

    private static boolean saved;

    private static boolean muted;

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

    private static FilledRect menuBox;

    private static Rect menuRect;

    private static Rect menuInnerRect;

    private static boolean menuOpen;

    /**
     * How many menu items fit on screen at once, set by openMenu.
     */
    private static int menuRowsVisible;

    private static int menuTop;

    private static Rect menuArea = new Rect();

    /**
     * 1 gives the eight-slot board, anything else the six-slot board; set to 1 before the bonus
     * question loads.
     */
    private static int answerLayout;

    private static Overlay leftOverlay;

    private static Overlay rightOverlay;

    private static Dialog messageTextBox;

    private static TextBox hintBox;

    /**
     * Three tweens started together by chainOvershoot or chainPullBack; only slides[0] is read,
     * for the list x and for isSlideDone.
     */
    private static Tween[] slides;

    private static boolean effectOption;

    private static StringTable currentQuestion;

    /**
     * Filled with the five shared skins in setScreenMode(9) and indexed through column 0 of
     * skinTable.
     */
    private static Atlas[] skins;

    private static int panelTimer;

    private static boolean transitionActive;

    private static int transitionTarget;

    /**
     * Set to 2 whenever startEffect begins an effect.
     */
    private static int effectState;

    // The frame styles are the dialog frame colours that layoutTable uses for the same rows.
    private static final int frameStyle = Atlas.FRAME_DEFAULT;

    private static final int boxStyle = Atlas.FRAME_NOTICE;

    private static final int buttonStyle = Atlas.FRAME_SPEECH;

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

  private static Rect tileRect = new Rect();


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
                if ((responseCode = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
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
        FilledRect box = menuBox;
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
        hideMessage();
        stopEffects();
        menuOpen = true;
        // paint draws the menu and runLoop moves its selection while menuShown is set
        menuShown = true;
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
            menuRowsVisible = items.length;
        } else {
            // leave room for the scroll arrows
            int arrows = downArrowAtlas.getHeight() + upArrowAtlas.getHeight();
            int reserved = arrows + arrows / 2;
            total = (menuRowsVisible = (available - reserved) / (height + gap)) * (height + gap) - gap + reserved;
        }
        // Centres the block vertically; for 55 pixels in an area 100 high, menuTop is area.y + 22.
        menuTop = area.y + (area.height - total) / 2;
        // paint draws the menu from menuY and menuVisibleCount
        menuY = menuTop;
        menuVisibleCount = menuRowsVisible;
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
        if (++menuSelection >= menuFirst + menuRowsVisible) {
            menuFirst = menuSelection - menuRowsVisible + 1;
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
        messageTextBox = new Dialog();
        hintBox = new TextBox();
        skins = new Atlas[5];
        slides = new Tween[3];
        for (int k = 0; k < slides.length; k++) {
            slides[k] = new Tween();
        }
        // The board's eight slots, and 40 list rows as in the shared answer list.
        slots = new AnswerSlot[8];
        for (int k = 0; k < slots.length; k++) {
            slots[k] = new AnswerSlot();
        }
        listPanel = new Frame();
        listLabels = new TextBuffer[40];
        listMarkers = new Marker[40];
        listOrder = new int[40];
        for (int k = 0; k < listLabels.length; k++) {
            listLabels[k] = new TextBuffer(font);
            listMarkers[k] = new Marker();
        }
        statusLabel = new TextBuffer(font);
        upArrow = new Animation();
        counterIcon = new Animation();
        cursorActor = new Sprite();
        tileSprite = new Sprite();
        menuBox = new FilledRect();
        menuRect = new Rect();
        menuInnerRect = new Rect();
        backgroundBox = new FilledRect();
        frameBox = new FilledRect();
        slotRect = new Rect();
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
                recalcTotal();
            }
        }
        showRoster(false);
        messageTextBox.setVisible(false);
        showList(false);
        hintBox.setVisible(false);
        // The message sits at seven eighths of the screen height.
        setLoadingText(getString(570361038), screenHeight - screenHeight / 8);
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
            messageTextBox.show(skins[skinTable[1][0]], skinTable[1][2], null, null);
            messageTextBox.setSize(boxWidth, boxHeight);
            // The message box is seven eighths of the screen wide and a third tall, centred
            // horizontally and one sixteenth down.
            messageTextBox.setPosition((screenWidth - boxWidth) / 2, screenHeight / 16);
            listPanel.setImage(skins[skinTable[0][0]], skinTable[0][2]);
            for (int k = 0; k < listLabels.length; k++) {
                listLabels[k].font = font;
                // the row marker is the badge skin
                listMarkers[k].setImage(skins[4]);
            }
            setPanelPosition(0, 0);
            upArrow.init(upArrowAtlas, 1, 0);
            downArrow.init(downArrowAtlas, 1, 0);
            int menuColor = 0x0A486A;
            menuBox.setTint(menuColor, menuColor);
            for (int k = 0; k < slots.length; k++) {
                slots[k].icon.setTarget(iconAtlas);
                slots[k].icon.resetAnimation();
                slots[k].number.setTarget(numberAtlas);
                slots[k].number.resetAnimation();
                // Slot numbers are shown from 1, so slot k shows number frame k+1.
                slots[k].number.setFrame(k + 1);
                slots[k].frame.archetype = 1;
                slots[k].frame.setAnimation(0, false);
                slots[k].frame.visible = true;
            }
            pointer.load(1, 0);
            pointer.setAnimation(1, false);
            pointer.getRectsByType(slotRect, 1);
            cursorActor.archetype = 1;
            cursorActor.setAnimation(4, false);
            cursorActor.visible = false;
            counterIcon.setTarget(numberAtlas);
            counterIcon.resetAnimation();
            counterIcon.setFrame(0);
            counterIcon.setStyle(1);
            counterIcon.visible = false;
            int backgroundColor = rgb(0, 0, 0);
            backgroundBox.setTint(backgroundColor, backgroundColor);
            backgroundBox.setBounds(0, 0, computeWidth(), computeHeight());
            int frameColor = rgb(0, 0, 0);
            frameBox.setTint(frameColor, frameColor);
            boardRect.x = 0;
            boardRect.y = 0;
            boardRect.width = computeWidth();
            // Leaves room below the board for the cursor sprite plus 6 pixels.
            boardRect.height = computeHeight() + 6 + cursorActor.getHeight();
            // Centres the board horizontally; its top sits one sixteenth down the screen.
            boardRect.x = (screenWidth - boardRect.width) / 2;
            boardRect.y = screenHeight / 16;
            layoutRoster();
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
                tiles[k].archetype = 12;
                tiles[k].setOffset(column * tileRect.width, row * tileRect.height);
                if (++column == columns) {
                    column = 0;
                    row++;
                }
            }
            messageTextBox.setVisible(false);
            showList(false);
            showRoster(false);
        }
    }


    /**
     * Advances either the caller's mask or, when mask is -1, answeredMask, but only if a question
     * is already loaded or the bit for questionIndex is set. It then loads
     * questions[questionIndex]. The caller's mask is returned, so a -1 comes back unchanged.
     */
    private static short nextQuestion(short mask) {
        StringTable[] pool = questions;
        if (currentQuestion != null || (answeredMask & 1 << questionIndex) != 0) {
            if (mask != -1) {
                mask = applyFlag(mask);
            } else {
                answeredMask = applyFlag(answeredMask);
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
    private static void loadQuestion(StringTable question, int limit, int height) {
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
        StringEntry[] items = currentQuestion.entries;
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
            int padding = getBarWidth();
            int textWidth = listPanel.width - (padding + getBarWidth());
            // Each label takes the text of its sorted row and is wrapped to the panel width less
            // padding on both sides.
            for (int k = 0; k < listSize; k++) {
                char[] text = listAnswers[listOrder[k]].text;
                listLabels[k].visible = false;
                listLabels[k].font = font;
                listLabels[k].setText(text);
                listLabels[k].truncateToWidth(textWidth, true);
            }
            updateMarkers();
            layoutItems();
            updateScroll();
        }
        StringEntry[] slotAnswers = currentQuestion.entries;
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
            if (k < answerCount && k < slotLimit && slotAnswers[k].score != 0) {
                slots[k].frame.setAnimation(0, false);
                slots[k].frame.visible = true;
                slots[k].icon.setFrame(slotAnswers[k].score);
                slots[k].label.setText(slotAnswers[k].text);
                // Labels wrap to 4 pixels less than slotRect.x.
                slots[k].label.truncateToWidth(slotRect.x - 4, true);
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
        cursorActor.visible = true;
        layoutRoster();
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
                    clearKeys();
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
            text = getString(textId).toCharArray();
        }
        statusLabel.setText(text);
        layoutItems();
    }


    /**
     * index is an answer index, not a list row. The board animates the slot only when it was
     * populated in loadQuestion, that is, within slotLimit and with an icon; the list row is
     * always removed.
     */
    private static void removeAnswer(int index) {
        setPanelState(5);
        if (index < slotLimit && answers[index].score != 0) {
            queueSound(184549789, false);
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
            messageTextBox.setVisible(false);
            showList(false);
            return;
        }
        if (panelState == 1) {
            showList(false);
            messageTextBox.setVisible(true);
            // The question text wraps to the box width and half the screen height, then the box is
            // re-centred.
            messageTextBox.showChars(currentQuestion.stringChars, messageTextBox.getWidth(), screenHeight / 2);
            messageTextBox.setPosition((screenWidth - messageTextBox.getWidth()) / 2, screenHeight / 16);
            messageTextBox.startOpening();
            return;
        }
        if (panelState == 2) {
            resetScroll();
            showList(true);
            int padding = getBarWidth() << 1;
            int maxHeight = screenHeight - screenHeight / 16;
            int height;
            // If all rows, padding and arrow space fit in fifteen sixteenths of the screen, that
            // height is used. Otherwise the rows that fit are kept and room for padding plus one
            // and a half arrow sizes is added at top and bottom.
            if ((height = listSize * getRowStride() - getRowGap() + padding + getTopBarHeight()) > maxHeight) {
                int rowsHeight = (visibleRows = rowsFitting(maxHeight)) * getRowStride() - getRowGap();
                int edge = getBarWidth();
                height = rowsHeight + ((edge + upArrow.frameSize * 3 / 2) << 1);
            } else {
                visibleRows = rowsFitting(height);
            }
            listPanel.setHeight(height);
            layoutItems();
            messageTextBox.setVisible(false);
            // slide the list in from the left
            Tween.chainOvershoot(slides, -listPanel.width, (screenWidth - listPanel.width) / 2, 800, 0);
            // Starts the list at the tween's current x and centres it vertically.
            setPanelPosition(slides[0].getValue(), (screenHeight - listPanel.height) / 2);
            return;
        }
        if (panelState == 3) {
            messageTextBox.setVisible(false);
            // Slides from the centred x back off the left edge; isSlideDone reports when it ends.
            Tween.chainPullBack(slides, (screenWidth - listPanel.width) / 2, -listPanel.width, 800, 0);
            return;
        }
        if (panelState == 5) {
            messageTextBox.setVisible(false);
            showList(false);
        }
    }


    /**
     * Plays an animation from sheet 8 centred on the screen, clears effectDone and sets
     * effectState to 2.
     */
    private static void startEffect(int animation, boolean option) {
        effectState = 2;
        effectSprite.archetype = 8;
        effectSprite.setAnimation(animation, false);
        effectDone = false;
        effectSprite.setOffset(screenWidth / 2, screenHeight / 2);
        effectOption = option;
    }


    /**
     * List row whose marker is shown, or -1 for none; set through setHighlight.
     */
    private static int highlightRow = -1;


    /**
     * Hides both side overlays so nothing covers the menu; before createPanels has run there is
     * nothing to hide.
     */
    private static void hideOverlays() {
        if (leftOverlay != null) {
            leftOverlay.visible = false;
            rightOverlay.visible = false;
        }
    }


    /**
     * Ends the running effect: the effect sprite drops its animation, so it no longer draws,
     * effectDone is set, and a sound still queued for the end of the frame is dropped.
     */
    private static void stopEffects() {
        effectState = 0;
        effectSprite.setAnimation(-1, false);
        effectDone = true;
        queueSound(-1, false);
    }


    /**
     * Forgets the chosen answer, so the next result is handled as "no answer chosen".
     */
    private static void clearSelection() {
        chosenAnswer = -1;
    }


    /**
     * Marks one list row, or none with -1; updateMarkers shows the marker only while that row is
     * in the list window.
     */
    private static void setHighlight(int row) {
        highlightRow = row;
        updateMarkers();
    }


    /**
     * Fills area with the part of the screen that menus may use: everything above the softkey
     * labels, which paintSoftkeys draws bottom-anchored 2 pixels above the screen edge.
     */
    private static void getContentArea(Rect area) {
        area.set(0, 0, screenWidth, screenHeight - (font.height + 2));
    }


    /**
     * Only the marker of the highlighted row can show, and only while that row is inside the
     * window of visibleRows rows starting at listTop. It sits in the padding left of the row's
     * label, at the label's top.
     */
    private static void updateMarkers() {
        if (listMarkers == null) {
            return;
        }
        for (int k = 0; k < listMarkers.length; k++) {
            boolean shown = k == highlightRow && k < listSize && k >= listTop && k < listTop + visibleRows;
            listMarkers[k].visible = shown;
            if (shown) {
                listMarkers[k].setPosition(listLabels[k].getX() - getBarWidth(), listLabels[k].getY());
            }
        }
    }


    /**
     * Keeps the window of visibleRows rows inside the list and shows each scroll arrow only when
     * rows are hidden on its side: up when rows lie above listTop, down when rows lie below the
     * window.
     */
    private static void updateScroll() {
        if (listTop > listSize - visibleRows) {
            listTop = Math.max(0, listSize - visibleRows);
        }
        listScrolling = listSize > visibleRows;
        upArrow.visible = listScrolling && listTop > 0;
        downArrow.visible = listScrolling && listTop + visibleRows < listSize;
    }


    /**
     * Stops the answer countdown; a time limit of 0 means that no countdown is running.
     */
    private static void stopTimer() {
        timeLimit = 0;
        startTick = 0;
    }


    /**
     * Switches to mode at once through setScreenMode and lays the screen out for it. setScreenMode
     * requests mode 9 this way after locking input, so the shared skins are swapped in and every
     * widget is rebuilt before play resumes.
     */
    private static void requestMode(int mode) {
        setScreenMode(mode);
        layoutScreen();
    }


    /**
     * Lays out the play screen for the current state: the board while it is shown and the answer
     * list while it is open (panel state 2). The column reveal clears animating when it ends, so a
     * transition counts as running only while the reveal does.
     */
    private static void layoutPlay() {
        transitionActive = animating;
        if (boardVisible) {
            layoutRoster();
        }
        if (panelState == 2) {
            layoutItems();
        }
    }


    /**
     * Completes a layout once no transition covers the screen: the board's HUD follows
     * boardVisible and input is unlocked again.
     */
    private static void finishLayout() {
        showRoster(boardVisible);
        inputLocked = false;
    }


    /**
     * Runs the transition through the game's column wipe (beginTransition), which updateState
     * steps every frame. A fresh transition (phase 0 set transitionActive and cleared fadingIn)
     * covers the screen before switching to transitionTarget; any later phase only switches.
     */
    private static void updateTransition() {
        beginTransition(transitionTarget, transitionActive && !fadingIn ? 0 : 1);
        fadingIn = true;
    }


    /**
     * Starts the game over: no question is loaded, no answer is chosen or saved, nothing counts as
     * answered, and resetRound requests the first menu again.
     */
    private static void restartGame() {
        currentQuestion = null;
        answeredMask = 0;
        chosenAnswer = -1;
        savedAnswer = -1;
        resultState = 0;
        restarted = true;
        resetRound();
    }


    /**
     * Leaves the running game: pendingState 1 makes updateState leave state 101 at the end of the
     * frame, for the main menu (or the demo screen after a confirmed trial game). With save set,
     * the progress is stored first.
     */
    private static void quit(boolean save) {
        if (save) {
            saveState();
        }
        inGame = false;
        finished = true;
        setPendingState(1);
    }


    /**
     * Shows a result text in the game's message dialog (showMessage) with the answer list put
     * away; a y of 0 or less places it at seven eighths of the screen height.
     */
    private static void showStatus(int textId, int y) {
        showList(false);
        showMessage(textId, y);
    }


    // ---- Round stages, text paging, name-entry cells and the tiled backdrop ----

  private static StringEntry[] entities;

  private static Sprite overlaySprite;

  private static NumberDisplay bankDisplay;

  private static int counter;

  private static StringEntry[] extraEntities;

  private static Animation indicator;

  private static int extentX;

  private static int extentY;

  private static Rect workRect = new Rect();

  private static Atlas panelAtlas;

  private static Atlas frameAtlas;

  private static Atlas titleAtlas;

  private static Atlas buttonAtlas;

  private static boolean halted;

  public static int selectedSlot = -1;

  private static int lastState;

  private static boolean buttonsShown;

  private static int dragState;

  private static int metric;

  private static Sprite boardFrame;

  private static Animation answerIndicator;

  private static Atlas indicatorAtlas;

  private static int answerType;

  private static int maxWidth;

  private static NumberDisplay scoreDisplay;

  private static Point scorePosition;

  private static TextBuffer nameText;

  private static int savedValue;

  private static boolean boardActive;

  private static boolean boardShown;

  private static int boardArchetype;

  private static int boardAnimation;

  private static Rect rowRect = new Rect();

  private static Rect cellRect = new Rect();

  private static Sprite finalSprite;

  private static int finalStep;

  private static int finalTile;

  private static boolean finalActive;

  private static int finalArchetype = 14;

  private static Rect finalRect = new Rect();

  private static int[][] answerPoints;

  private static int titleY;

  private static boolean pendingFinal;

  private static Rect titleRect;

  private static Sprite rowsSprite;

  private static boolean loadPending;

  private static Timeline slotA;

  private static Timeline slotB;

  private static Timeline slotC;

  private static Timeline slotD;

  private static Timeline focusTimeline;

  private static boolean textVisible;

  private static String currentText;

  private static boolean scrollable;

  private static int lineCount;

  private static int scrollLines;

  private static int scrollCursor;

  private static char[][] textPages;

  private static Ramp[] rampSlots = new Ramp[3];

  private static Rect textBounds = new Rect();

  private static Rect textBoundsCopy = new Rect();

  private static char[] pairChars;

  private static char[] singleChar;

  private static char[] rowBuffer;

  private static Sprite backdropSprite;

  private static int scrollY;

  private static int viewWidth;

  private static int viewHeight;

  public static boolean overlayVisible;

  private static int viewX;

  private static int viewY;

  private static int wrappedIndex;



  // sets up the stage selected by roundPhase when it is shown
  private static void showStage()
  {
    switch (roundPhase)
      {


        case 0:
          return;
        case 1:
          tempRect.clear();
          hostSprite.archetype = 0;
          hostSprite.setAnimation(0, true);
          hostSprite.setOffset(screenWidth / 2, screenHeight / 2);
          effectList.archetype = 0;
          effectList.setAnimation(1, true);
          effectList.setOffset(0, 0);
          effectList.getBounds(tempRect);
          effectList.setOffset(screenWidth / 2, screenHeight - (tempRect.y + (tempRect.height)));
          faceOffPlayers[0].restart();
          faceOffPlayers[0].moveCursor(screenWidth / 4, screenHeight);
          faceOffPlayers[0].setVisible(true);
          faceOffPlayers[1].restart();
          faceOffPlayers[1].moveCursor(screenWidth - (screenWidth / 4), screenHeight);
          faceOffPlayers[1].setVisible(true);
          faceOffPlayers[1].computeBounds(tempRect, true);
          alertBar.archetype = 11;
          alertBar.setAnimation(0, true);
          alertBar.setOffset(tempRect.centerX(), tempRect.y);
          alertBar.visible = false;
          setListTitle(0);
          // switchMode case 1 has already loaded the face-off question (advanceQuestion)
          return;


        case 2:
          boardRect.clear();
          rowRect.clear();
          boardSprite.setArchetype(boardArchetype, 0);
          boardSprite.setOffset(screenWidth / 2, screenHeight / 2);
          boardSprite.setAnimation(0, true);
          boardFrame.setArchetype(boardArchetype, 0);
          boardFrame.setAnimation(boardAnimation, true);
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
          scorePosition.x = boardRect.x;
          scorePosition.y = boardRect.y;
          scoreDisplay.setSource(childScreen);
          scoreDisplay.setValue(teamA.totalScore);
          scoreDisplay.setMinDigits(3);
          scoreDisplay.markLarge();
          if (scoreDisplay.spacing != -1)
            {
              scoreDisplay.spacing = -1;
            }
          answerIndicator.init(indicatorAtlas, 6, 100);
          nameText.setText(teamA.nameBuffer);
          activeTile = (cursorCol % teamA.slots.length) + 1;
          lastIndex = 0xFF;
          selectTile(activeTile);
          currentScroll = targetScroll;
          layoutBoard();
          updateBoardCursor();
          showBoard();
          tileRect.clear();
          LayerManager[] items = teamA.slots;
          for (int j = 0; j < items.length; j++)
            {
              items[j].computeBounds(tileRect, false);
              int startY = screenHeight - tileRect.y;
              int endY = screenHeight - (boardFrame.getHeight() / 2);
              Ramp.splitRamps(cellGrid[j], startY, endY, 400, j * 100);
              cellGrid[j][0].next = cellGrid[j][1];
              items[j].moveCursor(items[j].getX(), startY);
            }

          slotsSlidingIn = true;
          answerIndicator.visible = false;
          setListTitle(570360252);
          stage = 0;
          return;


        case 3:
          finalRect.clear();
          finalSprite.archetype = finalArchetype;
          finalSprite.setAnimation(0, true);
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
          barTop.setAnimation(0, true);
          barTop.setOffset(screenWidth / 2, screenHeight / 2);
          fader.archetype = 15;
          fader.setAnimation(4, true);
          fader.visible = false;
          barMiddle.archetype = 15;
          barMiddle.setAnimation(5, true);
          barMiddle.visible = false;
          barBottom.archetype = 11;
          barBottom.setAnimation(0, true);
          barBottom.visible = false;
          countdownDisplay.setSource(parentScreen);
          countdownDisplay.markLarge();
          if (!countdownDisplay.prefixed)
            {
              countdownDisplay.prefixed = true;
              countdownDisplay.recount();
            }
          countdownDisplay.setMinDigits(3);
          countdownDisplay.setPosition(0, 0);
          countdownDisplay.visible = false;
          fader.visible = false;
          titleY = (screenHeight - ((countdownDisplay.digitHeight * 3) / 2)) / 2;
          leftCounter.restart();
          rightCounter.restart();
          podium.setTint(rgb(4, 89, 126), rgb(3, 139, 201));
          podium.setBounds(0, 0, screenWidth, screenHeight);
          for (int i = 0; i < buttons.length; i++)
            {
              buttons[i].pointsView.setSource(menuScreen);
              buttons[i].pointsView.markLarge();
              buttons[i].pointsView.setMinDigits(1);
            }
          rowsSprite.archetype = 15;
          rowsSprite.setAnimation(0, false);
          headerSprite.archetype = 15;
          headerSprite.setAnimation(2, false);
          headerSprite.visible = false;
          rowsSprite.collect(1);
          for (int i = 0; i < Sprite.count; i++)
            {
              buttons[i].titleLayout.x = Sprite.rects[i].x;
              buttons[i].titleLayout.y = Sprite.rects[i].y;
              buttons[i].titleLayout.width = Sprite.rects[i].width;
              buttons[i].titleLayout.height = Sprite.rects[i].height;
            }
          rowsSprite.collect(2);
          for (int i = 0; i < Sprite.count; i++)
            {
              buttons[i].bodyLayout.x = Sprite.rects[i].x;
              buttons[i].bodyLayout.y = Sprite.rects[i].y;
              buttons[i].bodyLayout.width = Sprite.rects[i].width;
              buttons[i].bodyLayout.height = Sprite.rects[i].height;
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
          titleRect.x = (screenWidth - titleRect.width) / 2;
          titleRect.y = screenHeight / 16;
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
              buttons[i].textLength = -1;
            }
          setListTitle(0);
          setReady(false);
          questionPager.setVisible(false);
          setPhase(0);
          runRoundStep(0);
          return;


        case 5:
          backdropFill.setBounds(0, 0, screenWidth, screenHeight);
          backdropFill.setTint(rgb(0, 84, 166), rgb(33, 39, 94));
          setListTitle(0);
          return;


        case 6:
          FilledRect fill = backdropFill;
          fill.setBounds(0, 0, screenWidth, screenHeight);
          fill.setTint(rgb(0, 84, 166), rgb(33, 39, 94));
          break;


        default:
          break;
      }
  }



  // state changes made when the stage in roundPhase is entered
  private static void enterStage()
  {
    switch (roundPhase)
      {


        case 0:
          menuStep = 0;
          return;
        case 1:
          showMessage(570360993, 0);
          active = true;
          stealTurn = false;
          teamAPick = 0xFF;
          pageCount = 0xFF;
          dragState = 2;
          opponentPickTimer = 0;
          opponentBuzzTimer = 0;
          dialogOpen = false;
          return;
        case 2:
          setDialogActive(false);
          if (stealTurn)
            {
              savedValue = bankDisplay.value;
            }
          return;
        case 3:
          pendingClose = true;
          if (stealTurn)
            {
              savedScore = bankDisplay.value;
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
              showMessage(570360253, 0);
              saveStage = 6;
              return;
            }
          if (!saveGame())
            {
              showMessage(570360951, 0);
              saveStage = 6;
              return;
            }
          choiceIndex = -1;
          if (!backLocked)
            {
              sendRequest(5, 8);
              setDrawEnabled(true);
              showText(570361054, 0, 0);
              slideBoardIn();
            }
          else
            {
              choiceIndex = -1;
              setDrawEnabled(true);
              showText(570360992, 2, 1);
              slideBoardIn();
            }
          saveStage = 0;
          return;


        case 6:
          if (loadPending)
            {
              loadTeams();
              showMessage(570360971, 0);
              return;
            }
          freshSave = keyRepeat == 0;
          startRound(true);
          break;

        default:
          break;
      }
  }


  private static void updateStage()
  {
    switch (roundPhase)
      {

        case 1:
          return;

        case 2:
          if (answerPanel.done)
            {
              finishQuestion(true);
              return;
            }
          if (stealTurn)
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
              int secondText = 570360980;
              int firstText = 570361021;
              showMessage(570360952, screenHeight - screenHeight / 3);
              messageDialog.setTexts(firstText, secondText);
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
                  showMessage(570361034, 0);
                }
            }

          return;
        default:
          break;
      }
  }


  private static void leaveStage()
  {
    switch (roundPhase)
      {


        case 0:
          focusTimeline.release();
          introShown = false;
          return;
        case 1:
          faceOffPlayers[0].deactivate();
          faceOffPlayers[1].deactivate();
          buttonsShown = false;
          // switchMode activates the stopped slots again when these flags are clear
          faceOffSlotsActive = false;
          slotA.release();
          slotB.release();
          releaseModule(0, 0);
          levelLoaded = false;
          return;
        case 2:
          releaseModule(10, 0);
          for (int i = 0; i < teamA.slots.length; i++)
            {
              teamA.slots[i].deactivate();
            }
          boardShown = false;
          blinking = false;
          finalStarted = false;
          childScreen = null;
          return;


        case 3:
          releaseModule(finalArchetype, 0);
          for (int i = 0; i < teamB.slots.length; i++)
            {
              teamB.slots[i].deactivate();
            }
          finalDone = false;
          finalActive = false;
          return;
        case 4:
          leftCounter.deactivate();
          rightCounter.deactivate();
          pendingFinal = false;
          countersActive = false;
          slotC.release();

          slotD.release();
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
    if (packedHeight > textBounds.height)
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
    topBar = new Animation();
    bottomBar = new Animation();
    nameRowBox = new FilledRect();
    columnCells = new Tile[16];
    pairChars = new char[2];
    singleChar = new char[1];
    rowBuffer = new char[columnCells.length];
    for (int i = 0; i < columnCells.length; i++)
      {
        columnCells[i] = new Tile();
      }
    // paint draws the name row (42) under its own names: the cursor bars, the row's backing and
    // each cell's background and letter.
    lobbyLeftIcon = topBar;
    lobbyRightIcon = bottomBar;
    lobbyPopup = nameRowBox;
    lobbyRows = new Row[columnCells.length];
    for (int i = 0; i < columnCells.length; i++)
      {
        lobbyRows[i] = new Row();
        lobbyRows[i].cellBackground = columnCells[i].frame;
        lobbyRows[i].letterElement.text = columnCells[i].letterText;
      }
  }


  private static void setCellText(char[] chars)
  {
    for (int i = 0; i < nameCellCount; i++)
      {
        columnCells[i].symbol = ' ';
        if (i < chars.length)
          {
            columnCells[i].symbol = chars[i];
          }
        singleChar[0] = columnCells[i].symbol;
        columnCells[i].letterText.setText(singleChar);
      }
    layoutCells();
  }


  private static String getCellText()
  {
    for (int i = 0; i < rowBuffer.length; i++)
      {
        rowBuffer[i] = ' ';
      }
    for (int i = 0; i < nameCellCount; i++)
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
    for (int i = 0; i < nameCellCount; i++)
      {
        width = (i == 0) ? charWidthWide : charWidthThin;
        columnCells[i].frame.setBounds(x, highlightY, width, rowHeight);
        columnCells[i].letterText.font = gameView;
        columnCells[i].letterText.setPosition(
            x + (width - columnCells[i].letterText.getWidth()) / 2,
            highlightY + (rowHeight - columnCells[i].letterText.getHeight()) / 2
            );
        x += width;
      }


    width = (columnX == 0) ? charWidthWide : charWidthThin;
    x = columnCells[columnX].frame.posX + (width - topBar.getWidth()) / 2;
    int y = 0;
    y = Math.abs(topBar.frameSize / 2 * sineTableLookup(rowCount >> 10)) + topBar.frameSize / 2;
    topBar.setOffset(x, highlightY - (y >> 10) - topBar.frameSize);
    bottomBar.setOffset(x, highlightY + rowHeight + (y >> 10));
    nameRowBox.setBounds(highlightX - 2, highlightY - 2, highlightWidth + 4, rowHeight + 4);
  }



  public static int lineCount(char[][] lines)
  {
    if (lines == null)
      {
        return 0;
      }
    return lines[1].length;
  }


  public static int copyLine(int index, char[] out, char[][] lines)
  {
    index = Math.min(Math.max(index, 0), lineCount(lines) - 1);
    int length = lineLength(index, lines);
    char[] buffer = lines[0];
    index = Math.min(Math.max(index, 0), lineCount(lines) - 1);
    int offset = lines[1][index];
    System.arraycopy(buffer, offset, out, 0, length);
    return length;
  }


  public static int lineLength(int index, char[][] lines)
  {
    index = Math.min(Math.max(index, 0), lineCount(lines) - 1);
    return lines[2][index];
  }


  public static void resetView()
  {
    viewWidth = 0;
    viewHeight = 0;
    scrollX = 0;
    scrollY = 0;
    overlayVisible = true;
  }


  // tiles the backdrop sprite over the view; the scroll values carry 10 fraction bits
  public static void paintView(Graphics g)
  {
    if (viewWidth == 0 || viewHeight == 0 || !overlayVisible)
      {
        return;
      }
    backdropSprite.getBounds(viewRect);
    viewRect.x -= backdropSprite.offsetX;
    viewRect.y -= backdropSprite.offsetY;
    viewRect.width--;
    viewRect.height--;
    int cols = (viewWidth / viewRect.width) + ((viewWidth % viewRect.width != 0) ? 1 : 0);
    int rows = (viewHeight / viewRect.height) + ((viewHeight % viewRect.height != 0) ? 1 : 0);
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
    backdropSprite.setAnimation(anim, true);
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


  public static void seekSpriteAnimation(int elapsed)
  {
    backdropSprite.rewind();
    backdropSprite.advance(elapsed);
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
        wipeCells[i].draw(g);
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


  // title in the answer list's top bar; 0 empties it, and an empty bar takes no height
  private static void setListTitle(int textId)
  {
    if (textId == 0)
      {
        hudText.setText(null);
        return;
      }
    hudText.setKey(textId);
  }


  // while set, queued dialogs hold the menu update (the final round); the board clears it
  private static void setDialogActive(boolean active)
  {
    dialogModal = active;
  }


  // the results podium is only painted once its rows are laid out and ready
  private static void setReady(boolean ready)
  {
    resultsReady = ready;
  }


  // shows the board sprites and teamA's name once per visit; the score follows teamA every call
  private static void showBoard()
  {
    scoreDisplay.setValue(teamA.totalScore);
    if (boardShown)
      {
        return;
      }
    boardShown = true;
    boardSprite.visible = true;
    boardFrame.visible = true;
    scoreDisplay.visible = true;
    scoreDisplay.setPosition(scorePosition.x, scorePosition.y);
    nameText.visible = true;
    nameText.setPosition(scorePosition.x, scorePosition.y - nameText.getHeight());
  }


  // places the results panel at titleRect: the row sprite, the header caption and total, and each
  // row's text and value the way showLabel does
  private static void layoutRows()
  {
    int x = titleRect.x;
    int y = titleRect.y;
    rowsSprite.setOffset(x, y);
    rowScore.setPosition(x + headerArea.x, y + headerArea.y + (headerArea.height - rowScore.getHeight()) / 2);
    layoutHeader();
    for (int i = 0; i < buttons.length; i++)
      {
        GameState row = buttons[i];
        row.textBox.setPosition(x + row.titleLayout.x,
            y + row.titleLayout.y + (row.titleLayout.height - row.textBox.getHeight()) / 2);
        row.pointsView.setPosition(x + row.bodyLayout.right() - row.pointsView.getTotalWidth(), y + row.bodyLayout.y);
      }
  }

    // ---- Key input, softkeys and the card editor ----
    /*
     * Keeps, in static fields, the state for key input, the softkey labels, the sliding animations and
     * a screen for editing three stacked cards. keyEvent turns raw key codes into bit masks,
     * which collect in pendingKeys and heldKeys, and it turns softkeys into command masks. updateCards
     * reads those masks through isPressedKey from keyState. initSlots builds the ramp chains and the
     * scroller sprite, stepPanelRamps steps them every tick and paintSoftkeys draws the board, the
     * scroller and the labels. resetCards loads the saved picks from grid[0] into the card slots, and
     * updateCards moves focus and changes cards through placeCard and positionCard. initWidgets and
     * initSlots must run before resetCards, because it uses the widgets, the cards and the ramps.
     */

    public static boolean hintsVisible = false;

    private static boolean pendingFlag;

    private static char[] leftLabel;

    private static char[] rightLabel;

    private static int leftSide;

    private static int rightSide;

    /**
     * Sentinel meaning "no label". It is compared by identity (!=), so only this exact array
     * counts as empty.
     */
    private static char[] emptyChars = "".toCharArray();

    private static int cursorTick;

    private static Animation menuCursorAnim = new Animation();

    private static Ramp[] leftLabelRamps;

    private static Ramp[] rightLabelRamps;

    private static Ramp[] scrollerRamps;

    private static byte faceIndex;

    private static byte cardSide;

    /**
     * Focus order for the card screen. The negative entries pick widgets[4 + n] and 0..2 pick card
     * slots; up and down walk this array and wrap at both ends.
     */
    private static final int[] focusSequence = {-4, -3, -2, -1, 1, 0, 2};

    private static Rect itemBounds = new Rect();

    private static Rect parentBounds = new Rect();

    private static boolean transitionFlag;

    /**
     * Number of rows per entry, indexed by column. placeCard clamps a row to one less than this
     * value.
     */
    private static byte[] counts;


    /**
     * The sign of the key code is ignored for softkeys, since both keyCode and -keyCode match. A
     * softkey press fires its command and stops there; any other press records its action bits.
     */
    public static void keyEvent(int keyCode, boolean pressed) {
        if (threads[9] != null) {
            return;
        }

        int action = keyCodeToAction(keyCode);
        if (pressed) {
            boolean softkey;
            int key = keyCode;

            softkey = false;
            int step = 1;
            int reverseStep = -1;

            // Softkeys swap sides when the layout is mirrored.
            if (mirrored) {
                reverseStep = 1;
                step = -1;
            }

            if (key == leftKey || key == -leftKey) {
                Command activeCommand = leftCommand;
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

                softkey = true;
            } else if (key == rightKey || key == -rightKey) {
                Command activeCommand = leftCommand;
                char[] label = leftLabel;

                if (reverseStep == -1) {
                    activeCommand = rightCommand;
                    label = rightLabel;
                }

                if (label != emptyChars) {
                    handleCommand(activeCommand);
                }

                softkey = true;
            }

            if (softkey) {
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
            case Canvas.KEY_POUND: {
                return 1024;
            }
            case Canvas.KEY_STAR: {
                return 512;
            }
            case Canvas.KEY_NUM0: {
                return 1048576;
            }
            case Canvas.KEY_NUM1: {
                return 524288;
            }
            case Canvas.KEY_NUM2: {
                return 262400;
            }
            case Canvas.KEY_NUM3: {
                return 131072;
            }
            case Canvas.KEY_NUM4: {
                return 65600;
            }
            case Canvas.KEY_NUM5: {
                // Key '5' gives a different mask only while currentState is 50. Otherwise 16810000
                // contains bit 16777216, the same bit that FIRE (16777232) carries.
                if (currentState == 50) {
                    return 32768;
                }

                return 16810000;
            }
            case Canvas.KEY_NUM6: {
                return 16416;
            }
            case Canvas.KEY_NUM7: {
                return 8192;
            }
            case Canvas.KEY_NUM8: {
                return 4224;
            }
            case Canvas.KEY_NUM9: {
                return 2048;
            }
        }

        try {
            // getGameAction rejects key codes it does not know. The catch turns that into 0, so
            // the key maps to no action.
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }

        switch (gameAction) {
            case Canvas.FIRE: {
                return 16777232;
            }
            case Canvas.GAME_C: {
                return 2;
            }
            case Canvas.UP: {
                return 256;
            }
            case Canvas.GAME_D: {
                return 1;
            }
            case Canvas.GAME_A: {
                return 8;
            }
            case Canvas.RIGHT: {
                return 32;
            }
            case Canvas.DOWN: {
                return 128;
            }
            case Canvas.LEFT: {
                return 64;
            }
            case Canvas.GAME_B: {
                return 4;
            }
        }

        return 0;
    }


    /**
     * True only when every bit of the mask is held. A mask of 0 always returns true.
     */
    private static boolean isHeldKey(int mask) {
        return (heldKeys & mask) != mask ? (0 != 0) : true;
    }


    /**
     * Same all-bits test as isHeldKey, but against keyState. So a combined mask such as 16777232
     * also satisfies a test for 16777216.
     */
    public static boolean isPressedKey(int mask) {
        return (keyState & mask) != mask ? (0 != 0) : true;
    }


    private static void addPendingKey(int bits) {
        pendingKeys |= bits;
    }


    /**
     * Drops this frame's presses, the ones posted for the next frame and every held key, so the
     * key that closed one screen does not act again on the screen that follows.
     */
    private static void clearKeys() {
        keyState = 0;
        pendingKeys = 0;
        heldKeys = 0;
    }


    /**
     * A null command, or one whose priority matches neither softkey type, posts nothing. If both
     * types are equal, the left mask wins.
     */
    public static void handleCommand(Command cmd) {
        int priority;

        if (cmd != null) {
            if ((priority = cmd.getPriority()) == priorityLeft) {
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
                leftLabel = changeLabel;
                leftSide = 0;
                break;
            case 0x4:
                leftLabel = backLabel;
                leftSide = 1;
                break;
            default:
                leftLabel = emptyChars;
                leftSide = -1;
        }
        switch (flags & 0x1A) {
            case 0x2:
                rightLabel = okLabel;
                rightSide = 2;
                break;
            case 0x10:
                rightLabel = exitLabel;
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
        // a state change that resets the flags also takes the menu off the screen
        menuShown = false;
        hideMessage();
    }

    /**
     * Each of the four chains gets four ramps, so the layout methods can link up to four segments.
     * state becomes 1, which lets stepPanelRamps and paintSoftkeys drive the board.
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
        loadModule(9, 0);
        mainScroller.setArchetype(9, 0);
        mainScroller.setAnimation(0, true);
        slidingIn = false;
        mainScroller.computeBounds();
        // slideOffset is the scroller's height. Slides start or end that far above the top edge.
        slideOffset = mainScroller.getHeight() - 1;
        menuCursorAnim.init(bannerPanel, 2, 0);
        menuCursorAnim.visible = true;
        // paint draws this cursor beside the selected menu item
        menuCursor = menuCursorAnim;
        board.anchorX = screenWidth / 2;
        board.anchorY = screenHeight / 2;
        if (state != 1)
            state = 1;
    }


    /**
     * Only the head ramp of each chain is stepped here. The result feeds the scroller's y position
     * and slideOffsetX, which later code adds to x coordinates as a horizontal slide offset.
     */
    private static void stepPanelRamps(int delta) {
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
        slideOffsetX = frames[0].value();
    }


    private static void paintSoftkeyLabels(Graphics graphics) {
        // The menus and messages draw their own background, so only the labels of paintSoftkeys
        // are drawn over it, from the same sides that updateLabels chose.
        int leftIndex = mirrored ? rightSide : leftSide;
        int rightIndex = mirrored ? leftSide : rightSide;
        if (leftIndex != -1) {
            font.drawChars(graphics, labelSets[leftIndex], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightIndex != -1) {
            font.drawChars(graphics, labelSets[rightIndex], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }


    /**
     * Draw order puts the board at the bottom and the softkey labels on top.
     */
    private static void paintSoftkeys(Graphics graphics) {
        if (state == 1) {
            board.paint(graphics);
        }
        if (slidingIn) {
            mainScroller.draw(graphics);
        }
        int leftIndex = mirrored ? rightSide : leftSide;
        int rightIndex = mirrored ? leftSide : rightSide;

        if (leftIndex != -1) {
            // Each label sits 2 px in from its bottom corner.
            font.drawChars(graphics, labelSets[leftIndex], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightIndex != -1)
            font.drawChars(graphics, labelSets[rightIndex], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }


    /**
     * top is the label baseline, one and a quarter font heights above the screen bottom. The left
     * chain rises past top by half a height and settles back. The right chain first holds at the
     * bottom, then overshoots further (three quarters of a height). For example, with height 12 on
     * a 208-px screen: left goes 208→187→193 and right goes 208→208→184→193.
     */
    private static void layoutSlotsOpen() {
        Object marker = null;
        int height = font.height;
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
        if (!moduleLoaded[mainScroller.archetype])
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
        if (!moduleLoaded[mainScroller.archetype]) {
            return;
        }
        mainScroller.computeBounds();
        int centerX = screenWidth / 2;
        Ramp.linkRamps(scrollerRamps, 1, -slideOffset, 300, 0);
        mainScroller.setOffset(centerX, 1);
    }


    /**
     * dir 1 slides content in from the left (start -screenWidth) and -1 from the right. dir 2
     * snaps to 0, and any other dir leaves the ramps as they are. slideOffsetX is read at once so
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
        slideOffsetX = frames[0].value();
    }


    /**
     * Fills rect with the content area: 4 px in from each side, and with one and a quarter font
     * heights kept free at the bottom for labels. When the scroller is shown, the top moves below
     * it. For example, 176x208 with font height 12 and no scroller gives 4,0,168,193.
     */
    private static void getContentRect(Rect rect) {
        Object marker = null;
        int height = font.height;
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
    private static int oscillate(int value, int scale, boolean absolute) {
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
    private static void layoutSlotsClosed(boolean first, boolean second) {
        Object marker = null;
        int height = font.height;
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

    private static int selection;

    private static int cursorAngle;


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
        // paint draws the family editor (44) under its own names: the banner, the value rows,
        // the three stacked parts and the side cursors.
        scoresPane = new Pane();
        scoresPane.box = banner;
        scoresElements = new Element[widgets.length];
        for (int i = 0; i < widgets.length; i++) {
            scoresElements[i] = new Element();
            scoresElements[i].text = widgets[i];
        }
        scoreSlots = new Slot[cards.length];
        for (int i = 0; i < cards.length; i++) {
            scoreSlots[i] = new Slot();
            scoreSlots[i].partLayer.sprite = cards[i].sprite;
        }
        scoresLeftIcon = leftCursor;
        scoresRightIcon = rightCursor;
    }


    /**
     * Sets faceIndex and cardSide to -1 first, because setCardSide and setFaceIndex only act on
     * a change. This forces them to rewrite their widget text.
     */
    private static void resetCards() {
        slideOut();
        scrollSlots(-1);
        cursorAngle = 0;
        selection = 0;
        for (int i = 0; i < dirtyFlags.length; i++)
            dirtyFlags[i] = false;
        faceIndex = -1;
        cardSide = -1;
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
        else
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
        getContentRect(itemBounds);
        int textY = itemBounds.height / 2 - itemBounds.y;

        banner.init(font, headerCanvas, helpScreen, aboutScreen, true, false);
        banner.setText(getString(570360970).toCharArray(), itemBounds.width, textY, false);
        Object marker = null;

        banner.setPosition(itemBounds.x, font.height / 2);
        banner.setX(slideOffsetX + computeMargin());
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
            cards[j].sprite.setOffset(cards[j].cardOffset.x + slideOffsetX, cards[j].cardOffset.y);

        positionCursors();
    }


    /**
     * cursorAngle grows 200 per time unit. positionCursors uses cursorAngle >> 10 as the sine
     * argument, so the cursors bob slowly.
     */
    private static void updateCards(int delta) {
        cursorAngle += delta * 200;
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
            changeState(22);
        }

        stepPanelRamps(delta);
        banner.setX(slideOffsetX + computeMargin());
        banner.update(delta);
        for (int j = 0; j < widgets.length; j++) {
            widgets[j].setX(slideOffsetX + (screenWidth - widgets[j].getWidth()) / 2);
        }
        for (int j = 0; j < cards.length; j++) {
            cards[j].sprite.advance(delta);
            cards[j].sprite.setOffset(cards[j].cardOffset.x + slideOffsetX, cards[j].cardOffset.y);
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
                setFaceIndex((byte) ((faceIndex + 4 - 1) % 4));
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
                setFaceIndex((byte) ((faceIndex + 1) % 4));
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
                cards[j].sprite.setAnimation(0, true);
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
        cards[slot].sprite.getBounds(itemBounds);
        if (slot == 2) {
            offsetX = (screenWidth - itemBounds.width) / 2 - itemBounds.x;
            offsetY = screenHeight - (itemBounds.y + itemBounds.height);
        }

        else {
            int steps = 2 - (slot + 1);

            if (cards[slot + 1].sprite.archetype != 0) {
                loadModule(cards[slot + 1].sprite.archetype, cards[slot + 1].sprite.transform);
                cards[slot + 1].sprite.getRectsByType(parentBounds, steps + 1);
                offsetX = parentBounds.centerX() + cards[slot + 1].cardOffset.x;
                offsetY = parentBounds.centerY() + cards[slot + 1].cardOffset.y;
            }

        }

        cards[slot].sprite.setOffset(offsetX, offsetY);
        cards[slot].cardOffset.set(offsetX, offsetY);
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
            widgets[widgets.length + selection].layoutInto(itemBounds);
        } else {
            cards[selection].sprite.getBounds(itemBounds);
        }

        int angle = sineTableLookup(cursorAngle >> 10);
        int zero = 0;
        // The swing is |sin| times half the cursor width, in 1/1024 units. It pushes both cursors
        // outward at the same time.
        int swing = Math.abs(angle) * (leftCursor.getWidth() / 2) >> 10;

        leftCursor.setOffset(itemBounds.x - leftCursor.getWidth() * 3 / 2 - swing, itemBounds.centerY() - leftCursor.frameSize / 2);
        rightCursor.setOffset(itemBounds.right() + rightCursor.getWidth() / 2 + swing, itemBounds.centerY() - rightCursor.frameSize / 2);
    }


    /**
     * Finds the current column in the candidate list (index 0 if absent) and steps with
     * wraparound. For example, with 5 codes at index 0 and dir -1 the result is index 4. The row
     * is kept, and placeCard clamps it if needed.
     */
    private static void moveCard(int slot, int dir) {
        byte[] codes = selectCodes(slot, cardSide, faceIndex);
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
        if (cardSide == 0) {
            setCardSide((byte) 1);
        } else {
            setCardSide((byte) 0);
        }
    }


    private static void setCardSide(byte side) {
        if (cardSide != side) {
            cardSide = side;
            if (side == 0) {
                widgets[0].setKey(570360949);
            } else {
                widgets[0].setKey(570361056);
            }
            widgets[0].setX(slideOffsetX + (screenWidth - widgets[0].getWidth()) / 2);
        }
    }


    private static void setFaceIndex(byte face) {
        if (faceIndex != face) {
            faceIndex = face;
            if (face == 0) {
                widgets[1].setKey(570361061);
            } else
                if (faceIndex == 1) {
                widgets[1].setKey(570361012);
            } else
                if (faceIndex == 2) {
                widgets[1].setKey(570361018);
            } else {
                widgets[1].setKey(570360973);
            }
            widgets[1].setX(slideOffsetX + (screenWidth - widgets[1].getWidth()) / 2);
        }
    }


    /**
     * Labels show row 0, then each slot takes the first candidate code. Slot 2 takes row
     * faceIndex. Its label still reads 1 for rows 0..3, since showSuitLabel shows row/4+1.
     */
    private static void refreshCards() {
        showRankLabel((byte) 0);
        showSuitLabel((byte) 0);
        for (int i = 0; i < cards.length; i++) {
            byte[] codes = selectCodes(i, cardSide, faceIndex);
            byte row;
            if (i == 0) {
                row = 0;
            } else if (i == 1) {
                row = 0;
            } else {
                row = faceIndex;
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
        widgets[3].setX(slideOffsetX + (screenWidth - widgets[3].getWidth()) / 2);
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
        widgets[2].setX(slideOffsetX + (screenWidth - widgets[2].getWidth()) / 2);
    }


    /**
     * Checks groups 0..3, side 1 before side 0, and returns the first group that lists the code.
     * It returns 0 when no list has it.
     */
    private static byte findCardGroup(int code) {
        for (byte group = 0; group < 4; group++) {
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

    // ---- Dialogs, team cards and round setup ----
    /*
     * Runs dialogs, short animated sequences, team card data and per-mode round setup for a game built
     * on the MIDP lcdui API, with all of its state held in static fields. selectDialog picks a
     * Timeline and sets playbackStep to 1, and updateDialog then advances that Timeline once per call
     * until it finishes. showMessage, showTextDialog and showTextWithPlayer all set up the one shared
     * messageDialog dialog, using setDialogFrame to choose its frame. switchMode resets and prepares the state
     * for the current roundPhase, and handleSlotClick reacts to a pick in that same mode. switchMode
     * also generates the team cards and copies them into cardData, which loadTeams later reads back;
     * saveState snapshots the scores and names that switchMode case 6 restores.
     */

    private static int flashFrame;

    private static int roundCounter;

    private static NumberDisplay teamScoreDisplay;

    private static TextBuffer teamNameText;

    private static int leftTarget;

    private static int opponentStrikes;

    private static int finalModule = 14;

    private static int[][] rowValues;

    private static Atlas lastScreen;

    private static int answerListHeight;

    private static boolean countersActive;

    private static Atlas childScreen2;

    private static boolean scrollActive;

    private static Timeline activeTimeline;

    /**
     * Ten rows, five for each team, each holding three cards stored as two bytes. Row m holds the
     * card that switchMode placed at slot position 2 - m, and loadTeams undoes that reversal when
     * it reads the rows back.
     */
    private static byte[][][] cardData = grid;

    private static Timeline topAnswerTimeline;

    private static Timeline buzzInTimeline;

    private static Timeline faceOffTimeline;

    private static Timeline boardDoneTimeline;

    private static Timeline fastMoneyTimeline;

    private static Timeline podiumTimeline;


    // Per dialog kind: frame image index, second image index (6 for none), frame style.
    private static final int[][] layoutTable = new int[][]{{0, 6, Atlas.FRAME_DEFAULT},
            {0, 6, Atlas.FRAME_DEFAULT}, {1, 6, Atlas.FRAME_NOTICE},
            {2, 3, Atlas.FRAME_SPEECH}};

    /**
     * Scratch rectangle that showTextWithPlayer reuses to hold the player's bounds.
     */
    private static Rect layoutRect = new Rect();


    /**
     * Maps a known id to one of the stored timelines; any other id leaves the timeline null, which
     * makes the dialog step end right away.
     */
    private static void selectDialog(int timelineId, boolean chained) {
        Timeline tl = null;
        switch (timelineId) {
        case 587399566:
            tl = buzzInTimeline;
            break;
        case 587399567:
            tl = topAnswerTimeline;
            break;
        case 587399568:
            tl = faceOffTimeline;
            break;
        case 587399570:
            tl = board;
            break;
        case 587399571:
            tl = boardDoneTimeline;
            break;
        case 587399572:
            tl = fastMoneyTimeline;
            break;
        case 587399573:
            tl = scoreBoard;
            break;
        case 587399574:
            tl = podiumTimeline;
            break;
        default:
            break;
        }
        // Set even when tl is null, so updateDialog always goes through its step-1 branch once and
        // calls resetSelection.
        playbackStep = 1;
        activeTimeline = tl;
        if (tl != null) {
            // With wrapping off the timeline can reach finished, and updateDialog needs that to
            // stop. seek(0) rewinds it in case it was played before.
            activeTimeline.wrapping = false;
            activeTimeline.seek(0);
        }

        // With nothing to play, timelineDone is set at once, so the next updateDialog goes straight
        // to idle.
        if (activeTimeline == null)
            timelineDone = true;
        else {
            timelineDone = false;
            // Both offsets are set to the centre of the screen.
            activeTimeline.anchorX = screenWidth / 2;
            activeTimeline.anchorY = screenHeight / 2;
        }
        chain = chained;
    }


    /**
     * A maxHeight of zero or less falls back to seven eighths of the screen height; for a
     * 320-pixel screen that is 320 - 40 = 280.
     */
    private static void showMessage(int textId, int maxHeight){

        if(maxHeight <= 0)
            maxHeight = screenHeight - screenHeight / 8;

        messageDialogOpen = true;
        messageDialog.clearFlags();
        setDialogFrame(2);
        // The dialog width is the screen width minus a sixteenth of it, so a 240-pixel screen
        // gives 240 - 15 = 225.
        messageDialog.showText(textId,  screenWidth - screenWidth / 16, maxHeight);

        // Must come after showText, because the vertical centring uses the height of the text just
        // laid out. The x value screenWidth / 32 gives 7 on a 240-pixel screen, which with the 225
        // width leaves about equal margins.
        messageDialog.setPosition(screenWidth / 32, (screenHeight - messageDialog.getTotalHeight()) / 2);
        messageDialog.setVisible(true);

        messageDialog.startOpening();
    }


    /**
     * Does the same as showMessage but takes literal characters, and kind picks the layoutTable row,
     * which must be between 0 and 3.
     */
    private static void showTextDialog(char[] text, int kind, int x1){
        int maxHeight = screenHeight - screenHeight / 8;

        messageDialogOpen = true;
        messageDialog.clearFlags();
        setDialogFrame(kind);
        messageDialog.showChars(text, screenWidth - screenWidth / 16, maxHeight);

        messageDialog.setPosition(screenWidth / 32, (screenHeight - messageDialog.getTotalHeight()) / 2);
        messageDialog.setVisible(true);

        messageDialog.startOpening();
    }


    // Shows the text in a speech frame placed next to the given player.
    private static void showTextWithPlayer(char[] text, LayerManager player) {

        // Cleared first because computeBounds writes into the same shared rectangle.
        layoutRect.clear();
        messageDialogOpen = true;
        messageDialog.clearFlags();
        setDialogFrame(3);
        messageDialog.showChars(text, screenWidth - screenWidth / 16, 0);

        // Reduces the dialog width by the amount passed in.
        messageDialog.trimWidth(screenWidth / 16);

        player.computeBounds(layoutRect, true);

        // The dialog height without the subtitle part. Placing the dialog at the player's top
        // minus this height makes that upper part end at the player's top edge.
        int bodyHeight = messageDialog.getTotalHeight() - messageDialog.getSubtitleHeight();
        int x;
        // Puts the dialog just to the left of the player, but no further left than x = 5. For
        // example, a player at x 60 with a dialog 100 wide gives -40, which is raised to 5.
        if((x = layoutRect.x - messageDialog.getWidth()) < 5)
            x = 5;

        messageDialog.setPosition(x, layoutRect.y - bodyHeight);

        messageDialog.scrollTo(layoutRect.x);
        messageDialog.setVisible(true);

        messageDialog.startOpening();
    }


    /**
     * type indexes layoutTable. Column 0 picks the back image from canvasList, a value of 6 in
     * column 1 means no front image, and column 2 is passed on as the frame style.
     */
    private static void setDialogFrame(int type) {

        Atlas back = canvasList[layoutTable[type][0]];
        Atlas front = layoutTable[type][1] == 6 ? null : canvasList[layoutTable[type][1]];
        int style = layoutTable[type][2];
        messageDialog.show(back, style, front, suitImageAlt);
    }


    /**
     * Rebuilds both teams from the names and cardData kept by saveState and switchMode. Rows 0 to
     * 4 go to teamA slots 0 to 4 and rows 5 to 9 go to teamB; for example, row 7 goes to teamB
     * slot 2. Each team needs at least five slots.
     */
    private static void loadTeams() {
        teamA.nameBuffer = ownFamilyName.toCharArray();
        teamB.nameBuffer = otherFamilyName.toCharArray();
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
     * Picks an item for the opposing side. When randomInt(1000) is at most percent * 10 it
     * returns the enabled item for roundMultiplier; with 95, that is any draw of 950 or less. Otherwise
     * it picks one of the items that score nothing or rank past the cap.
     */
    private static int pickOpponentAnswer(int percent) {

        if (randomInt(1000) <= percent * 10) {
            return randomEnabledItem(roundMultiplier);
        }

        int mode = roundMultiplier;
        int offset;
        // offset counts the items that are not enabled. When there are none, the method falls back
        // to the enabled item.
        if ((offset = itemCount - countEnabledItems(mode)) == 0) {
            return randomEnabledItem(mode);
        }

        // A draw scaled by 1000 and then divided back gives an index r into those items. For
        // example, with offset 3 a draw of 1500 gives r = 1, which selects the second qualifying
        // item.
        int r = randomInt(offset * 1000) / 1000;
        // Rank cap: items at or above 8 in mode 1, or at or above 6 in other modes, count as
        // misses just like zero-point items.
        int max = mode == 1 ? 8 : 6;

        for (int i = 0; i < itemCount; i++) {

            int item = rowOrder[i];

            if (answerEntries[item].score == 0 || item >= max) {

                if (r == 0) {
                    return rowOrder[i];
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
        if (playbackStep == 1) {
            if (timelineDone) {
                playbackStep = 0;
                resetSelection();
                return;
            }

            // isPressedKey(16777216) returning true cuts playback short just as finishing does.
            if (!activeTimeline.finished && !isPressedKey(16777216)) {
                activeTimeline.setEnabled(true);
                activeTimeline.advance(dt);
                return;
            }

            timelineDone = true;
            activeTimeline.setEnabled(false);
            return;
        }
        if (playbackStep == 2) {
            if (popupVisible) {
                playbackStep = 0;
                resetSelection();
                return;
            }

            // Does the same as step 1, but for popupSprite, using its ready flag in place of
            // finished.
            if (popupSprite.ready || isPressedKey(16777216)) {
                popupVisible = true;
                popupSprite.visible = false;
                return;
            }

            popupSprite.visible = true;
            popupSprite.advance(dt);
        }
    }


    /**
     * Handles a pick of answer globalIndex in the current roundPhase mode. A pick counts as wrong
     * when it scores zero points or its index is at or past the cap (8 in mode 1, otherwise 6).
     */
    private static void handleSlotClick(int globalIndex, boolean left) {

        StringEntry entry = answerSet.entries[globalIndex];
        int wrong = entry.score == 0 ? 1 : 0;
        if (globalIndex >= (roundMultiplier == 1 ? 8 : 6)) {
            wrong = 1;
        }
        int index = globalIndex;
        switch (roundPhase) {
        case 1: {
            // The pick that a dialog dismissal was waiting for is now judged.
            resetPicks(false);
            int ownButton;
            int otherButton;

            // Records the pick for the side that made it: the left side in teamAPick, the other
            // side in pageCount.
            if (left) {
                teamAPick = index;
                ownButton = 0;
                otherButton = 1;
            } else {
                pageCount = index;
                otherButton = 0;
                ownButton = 1;
            }

            if (wrong != 0) {
                queueSound(184549788, true);
                showPopup(0, false);
            } else if (index == 0) {
                queueSound(184549787, false);
                selectDialog(587399567, false);
            }

            boolean[] verdict = getTeamFlags();
            boolean teamAWins = verdict[1];
            // When the first team flag is set, the second flag alone decides which button gets
            // action 1, whatever the pick was. Otherwise a wrong pick gives the picker action 2
            // and the other side action 1.
            if (verdict[0]) {
                faceOffPlayers[teamAWins ? 0 : 1].selectAction(1);
                faceOffPlayers[teamAWins ? 1 : 0].selectAction(2);
            } else if (wrong != 0) {
                faceOffPlayers[ownButton].selectAction(2);
                faceOffPlayers[otherButton].selectAction(1);
            } else {
                faceOffPlayers[ownButton].selectAction(1);
                faceOffPlayers[otherButton].selectAction(2);
            }

            alertBar.visible = false;

            confirmRemove(index);

            // Setting dragState to 2 here mirrors what switchMode case 1 sets.
            dragState = 2;
            return;
        }
        case 2: {
            showRoster(true);
            // Hides every teamA slot and the board items before showing the result, then moves
            // boardSprite and leftBar to half the screen width.
            for (int i = 0; i < teamA.slots.length; i++) {
                teamA.slots[i].setVisible(false);
            }

            leftBar.setAnimation(leftTarget, true);

            boardSprite.visible = false;
            buzzerSprite.visible = false;
            teamScoreDisplay.visible = false;
            teamNameText.visible = false;

            boardSprite.offsetX = screenWidth / 2;
            leftBar.offsetX = screenWidth / 2;

            confirmRemove(index);

            if (wrong != 0) {
                queueSound(184549788, true);
                // Each wrong pick uses the next popup index, because spriteCount goes up after
                // every miss in this mode.
                showPopup(spriteCount, false);
                spriteCount++;
                for (int i = 0; i < teamA.slots.length; i++) {
                    teamA.slots[i].selectAction(2);
                }
                return;
            }
            if (index == 0) {
                selectDialog(587399567, false);
                queueSound(184549787, false);
            }
            for (int i = 0; i < teamA.slots.length; i++) {
                teamA.slots[i].selectAction(1);
            }
            return;
        }
        case 3: {
            confirmRemove(index);
            if (wrong != 0) {
                queueSound(184549788, true);
                // Works like case 2, but counts misses in opponentStrikes and shows the result on
                // answerTitle.
                showPopup(opponentStrikes, false);
                opponentStrikes++;
                answerTitle.selectAction(2);
                return;
            }
            if (index == 0) {
                queueSound(184549787, false);
                selectDialog(587399567, false);
            }
            answerTitle.selectAction(1);
            return;
        }
        case 4: {
            boolean accepted = true;
            // Outside altMode the player's pick is rejected when it repeats the row's first pick:
            // it is removed, a notice is shown and the row does not move on. In altMode the pick
            // becomes the row's first value, and the second value comes from pickOpponentAnswer with a
            // 95 percent chance of the enabled item.
            if (!altMode) {
                if (index != rowValues[rowIndex][0]) {
                    rowValues[rowIndex][1] = index;
                } else {
                    queueSound(184549790, true);
                    showPopup(0, true);
                    removeEntry(index);
                    accepted = false;
                }
            } else {
                removeEntry(index);
                rowValues[rowIndex][0] = index;
                rowValues[rowIndex][1] = pickOpponentAnswer(95);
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
                    loadSequence(answerCards[rowIndex], 10, answerListHeight);
                } else {
                    // In altMode, keyBuffer is updated before the current answerSet is loaded
                    // again.
                    keyBuffer = advanceQuestion(keyBuffer);
                    loadSequence(answerSet, 10, answerListHeight);
                }

                setPhase(1);
            }
            return;
        }
        case 5:
            saveStage = 5;
            changeMenuState(0);
            // Opens one of two menus, chosen by answerBlink, and records menu state 5 in both
            // cases.
            if (!answerBlink) {
                sendRequest(3, 6);
                setDrawEnabled(true);
                showText(570361048, 0, 0);
                slideBoardIn();
                return;
            }
            setDrawEnabled(true);
            showText(570360992, 2, 1);
            slideBoardIn();
            break;
        default:
            break;
        }
    }


    /**
     * Switches to the screen id held in nextPhase and then sets nextPhase to 8. The order matters,
     * because setting it first would throw away the pending value.
     */
    private static void flushPending() {
        switchScreen(nextPhase);
        nextPhase = 8;
    }


    /**
     * Puts the character argument first in the list and the number second, even though the
     * parameters come in the other order.
     */
    private static char[] formatMessageWithArg(int id, char[] text, int number) {
        String[] args = new String[] { String.valueOf(text),
                String.valueOf(number) };
        return formatMessage(getString(id), args).toCharArray();
    }


    private static char[] formatMessage(int id, char[] arg) {
        String[] args = new String[] { String.valueOf(arg) };
        return formatMessage(getString(id), args).toCharArray();
    }


    /**
     * Copies the live column, team counts and names into the saved fields before saveGame runs.
     * switchMode case 6 reads these same fields back.
     */
    private static void saveState() {
        hasSaveData = true;
        savedRound = cursorCol;
        savedOwnScore = teamA.totalScore;
        savedOtherScore = teamB.totalScore;
        ownFamilyName = String.valueOf(teamA.nameBuffer);
        otherFamilyName = String.valueOf(teamB.nameBuffer);
        saveGame();
    }


    /**
     * Prepares the state for the mode in roundPhase and always ends with updateLayout. Each
     * activation flag (faceOffSlotsActive, blinking, finalDone, countersActive) makes its slots activate only once,
     * until case 0 clears it again.
     */
    public static void switchMode() {
        switch (roundPhase) {
        case 0: {
            faceOffPlayers[0].deactivate();
            faceOffPlayers[1].deactivate();
            faceOffSlotsActive = false;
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
            countersActive = false;
            scrollActive = false;
            scoreBoard.load(587399573);

            scoreBoard.anchorX = screenWidth / 2;
            scoreBoard.anchorY = screenHeight / 2;
            scoreBoard.reset();

            board.anchorX = screenWidth / 2;
            board.anchorY = screenHeight / 2;
            board.setEnabled(false);
            roundMultiplier = 1;
            cursorCol = 0;
            teamA.totalScore = 0;
            teamB.totalScore = 0;
            otherFamilyName = getTitle();
            teamB.nameBuffer = otherFamilyName.toCharArray();
            roundCount = 0;

            // Team A starts at slot 1, so its slot 0 keeps the cards it already has, and its suit
            // comes from the first stored row. Team B fills every slot and draws a random suit
            // from 0 to 3.
            for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
                int index;
                ItemBuffer group;
                byte cardGroup;

                if (teamIndex == 0) {
                    index = 1;
                    group = teamA;
                    cardGroup = findCardGroup(cardData[0][1][0]);
                } else {
                    index = 0;
                    group = teamB;
                    cardGroup = (byte) randomInt(4);
                }

                for (; index < group.slots.length; index++) {
                    LayerManager slot = group.slots[index];
                    byte side = (byte) 
                            (randomInt(999) / (1000 / 2)); // between 0 and 1
                    for (int m = 0; m < 3; m++) {
                        int type = 2 - m;
                        byte[] codes = selectCodes(m, side, cardGroup);

                        byte cardColumn = codes[randomInt(codes.length)];
                        byte cardRow = 0;

                        if (type == 1) {
                            cardRow = (byte) randomInt(5);
                        } else if (type == 0) {
                            // The low card mixes the suit with a multiple of 4; for example, suit
                            // 2 and a draw of 1 give 6.
                            cardRow = (byte) (cardGroup + 4 * randomInt(3));
                        }
                        slot.setSlot(type, cardColumn, cardRow);

                        // kept so the teams can be restored later
                        cardData[index + teamIndex * group.slots.length][m][0] = cardColumn;
                        // The row is the slot index plus teamIndex times the slot count, so with
                        // five slots team B slot 3 is stored in row 8.
                        cardData[index + teamIndex * group.slots.length][m][1] = cardRow;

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
            // Each face-off opens a new question (the first one of a game is the saved cursor's).
            advanceQuestion((short) -1);
            dragState = 2;
            opponentPickTimer = 0;
            // levelLoaded stays false while the timelines load and loadModule runs, and becomes
            // true only after they finish.
            levelLoaded = false;
            buzzInTimeline.load(587399566);
            faceOffTimeline.load(587399568);

            // Picks the two facing slots for this round by column, wrapping around; for example,
            // cursorCol 7 with five slots gives slot 2.
            faceOffPlayers[0] = teamA.slots[cursorCol % teamA.slots.length];
            faceOffPlayers[1] = teamB.slots[cursorCol % teamB.slots.length];

            if (!faceOffSlotsActive) {
                faceOffPlayers[0].activate();
                faceOffPlayers[1].activate();
                faceOffSlotsActive = true;
            }
            buzzInTimeline.startTracks();
            faceOffTimeline.startTracks();
            loadModule(0, 0);
            levelLoaded = true;
            break;
        case 2:
            spriteCount = 0;
            lastIndex = 255;

            finalStarted = false;
            pickArmed = false;

            nextRevealIndex = 0;
            roundCounter = 0;

            // The font is created and loaded only the first time and then reused.
            if(gameView == null) {
                gameView = new BitmapFont();
                gameView.load(33555628, 50332822);
            }
            teamNameText.font = gameView;

            answerPanel.changed = false;
            answerPanel.total = 8;
            // buzzerOpen starts out equal to stealTurn.
            buzzerOpen = stealTurn;

            loadModule(10, 0);
            // showStage lays the board sprites out from the module loaded here
            boardArchetype = 10;

            first = altCache;
            childScreen = new Atlas(loadResource(33555687));

            if (!blinking) {
                for (int k = 0; k < teamA.slots.length; k++) {
                    teamA.slots[k].activate();
                }

                blinking = true;
            }

            finalStarted = true;
            break;
        case 3:
            opponentStrikes = 0;
            revealStep = 3;
            optionReady = true;
            optionIndex = 0;
            // gameActive stays false while the final round is set up and is set to true only at
            // the end.
            gameActive = false;

            answerTitle = teamB.slots[0];

            finalPanel.changed = false;
            finalPanel.total = 8;

            loadModule(finalModule, 0);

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
            answerListHeight = 0;
            inProgress = false;
            // rightSlider, leftThumb and rightThumb are indexed by leftSlider.length, so they must
            // be at least that long.
            for (int i = 0; i < leftSlider.length; i++) {
                leftSlider[i].reset();
                rightSlider[i].reset();
                leftThumb[i].reset();
                rightThumb[i].reset();
            }

            for (int i = 0; i < rowsDropRamps.length; i++) {
                rowsDropRamps[i].reset();
            }

            itemBounds.clear();
            parentBounds.clear();

            focusPoint.clear();
            cameraOrigin.clear();

            fastMoneyTimeline.load(587399572);
            podiumTimeline.load(587399574);
            leftCounter = teamA.slots[0];
            rightCounter = teamA.slots[1];
            if (!countersActive) {
                leftCounter.activate();
                rightCounter.activate();
                countersActive = true;
            }
            fastMoneyTimeline.startTracks();
            podiumTimeline.startTracks();

            loadModule(14, 0);
            childScreen2 = pauseScreen;
            loadModule(15, 0);
            lastScreen = pauseScreen;

            inProgress = true;
            break;
        case 5:
            saveStage = 0;
            break;
        case 6:
            cursorCol = savedRound;
            teamA.totalScore = savedOwnScore;
            teamB.totalScore = savedOtherScore;
            teamA.nameBuffer = ownFamilyName.toCharArray();
            teamB.nameBuffer = otherFamilyName.toCharArray();
            // roundMultiplier takes the restored column only when it is 2 or 3, and is 1 for any other
            // value; for example, a column of 5 gives mode 1.
            roundMultiplier = cursorCol < 4 && cursorCol > 1 ? cursorCol
                    : 1;
            pointMultiplier = roundMultiplier;
            roundCount = cursorCol;
            break;
        default:
            break;
        }

        showStage();
    }


    /**
     * Fill colours inside the dialog frames of layoutTable: plain messages, notices and the
     * speech bubble next to a player.
     */
    static final int FRAME_DEFAULT = 0x0A486A;

    static final int FRAME_NOTICE = 0x0054A6;

    static final int FRAME_SPEECH = 0x21275E;


    /**
     * Default family name (text 622986351, the word the score table numbers too): both names of
     * a fresh save and the opponent's name in a new game.
     */
    private static String getTitle() {
        // Text 570360254 lists the families' names, one a line: a new family gets one of them at
        // random, so the other family is seldom named like yours.
        String names = getString(570360254).trim();
        if (names.length() > 0 && names.charAt(0) != '#') {
            Vector lines = new Vector();
            for (int from = 0, end; from <= names.length(); from = end + 1) {
                end = names.indexOf('\n', from);
                end = end < 0 ? names.length() : end;
                lines.addElement(names.substring(from, end).trim());
            }
            return (String) lines.elementAt(randomInt(lines.size()));
        }
        return getString(622986351);
    }


    /**
     * Leaves the current menu and sets up target behind the transition cover; switchMode loads
     * and lays it out. Without a cover the menu is entered at once, otherwise advanceMenu enters
     * it once the cover is gone.
     */
    private static void switchScreen(int target) {
        leaveStage();
        if (roundPhase == 6) {
            loadPending = false;
        }
        showRoster(false);
        changeMenuState(0);
        messageDialog.setVisible(false);
        messageDialogOpen = false;
        roundPhase = target;
        switchMode();
        if (!animating) {
            advanceMenu();
        }
    }


    /**
     * Runs when a dialog timeline or a popup has finished; a chained one hands over to the
     * menu's follow-up, updateStage.
     */
    private static void resetSelection() {
        if (chain) {
            chain = false;
            updateStage();
        }
    }


    /**
     * Plays effect animation (0 to 2: one to three misses) of module 8 in the middle of the screen
     * through updateDialog's second step; with chained, the menu's follow-up runs after it.
     */
    private static void showPopup(int animation, boolean chained) {
        popupSprite.setArchetype(8, 0);
        popupSprite.setAnimation(animation, false);
        popupSprite.setOffset(screenWidth / 2, screenHeight / 2);
        popupSprite.visible = false;
        popupVisible = false;
        playbackStep = 2;
        chain = chained;
    }


    /**
     * Judges a pick in menus 1 to 3: the answer board comes up for the 2000-unit result display
     * (panel state 5), a scoring answer still hidden on it starts its reveal, and the pick leaves
     * the list.
     */
    private static void confirmRemove(int index) {
        changeMenuState(5);
        showRoster(true);
        if (index < boardAnswerCount && !isRevealed(index) && answerSet.entries[index].score != 0) {
            queueSound(184549789, false);
            highlightChoice(index);
        }
        removeEntry(index);
    }


    /**
     * Drops answer index from the list (the board keeps it) and keeps the selection and window
     * inside the shorter list; a pick still waiting in panel state 4 (a rejected one) reopens
     * the list.
     */
    private static void removeEntry(int index) {
        int position = -1;
        for (int k = 0; k < itemCount; ++k) {
            if (rowOrder[k] == index) {
                position = k;
                break;
            }
        }
        if (position != -1) {
            for (int k = position; k < itemCount - 1; ++k) {
                rowOrder[k] = rowOrder[k + 1];
            }
            --itemCount;
            if (visibleItemCount > itemCount) {
                visibleItemCount = itemCount;
            }
            if (selectedItem >= itemCount) {
                selectedItem = itemCount > 0 ? itemCount - 1 : 0;
            }
            if (firstVisible > itemCount - visibleItemCount) {
                firstVisible = Math.max(0, itemCount - visibleItemCount);
            }
            // The expanded rows hold the text by row, so they are wrapped again after the shift.
            setItemTexts();
            layoutItems();
        }
        if (panelState == 4) {
            changeMenuState(2);
        }
    }


    /**
     * Makes question the current answerSet. The answer list gets its entries in alphabetical
     * order, at most limit of them when limit is positive, in a panel no taller than height (0:
     * nine tenths of the screen). The board gets the scoring answers up to the round's cap (8,
     * or 6 in the double and triple rounds), all hidden.
     */
    private static void loadSequence(StringTable question, int limit, int height) {
        answerSet = question;
        answerEntries = question.entries;
        itemCount = Math.min(answerEntries.length, rowOrder.length);
        if (limit > 0 && itemCount > limit) {
            itemCount = limit;
        }
        for (int k = 0; k < itemCount; ++k) {
            rowOrder[k] = k;
        }
        for (int k = 0; k < itemCount - 1; ++k) {
            for (int n = k + 1; n < itemCount; ++n) {
                if (String.valueOf(answerEntries[rowOrder[k]].text)
                        .compareTo(String.valueOf(answerEntries[rowOrder[n]].text)) > 0) {
                    int swap = rowOrder[k];
                    rowOrder[k] = rowOrder[n];
                    rowOrder[n] = swap;
                }
            }
        }
        listFrame.setImage(canvasList[layoutTable[0][0]], FRAME_DEFAULT);
        int panelHeight = height > 0 ? height : screenHeight - screenHeight / 10;
        listFrame.setWidth(screenWidth - screenWidth / 10);
        int needed = itemCount * getRowStride() - getRowGap() + (getBarWidth() << 1) + getTopBarHeight();
        if (needed < panelHeight) {
            panelHeight = needed;
        }
        listFrame.setHeight(panelHeight);
        visibleItemCount = rowsFitting(panelHeight);
        firstVisible = 0;
        selectedItem = 0;
        setItemTexts();

        int cap = roundMultiplier == 1 ? 8 : 6;
        boardAnswerCount = 0;
        while (boardAnswerCount < cap && boardAnswerCount < answerEntries.length && answerEntries[boardAnswerCount].score != 0) {
            ++boardAnswerCount;
        }
        // layoutRoster numbers the hidden answers below numberedAnswerCount (idleThreshold is the
        // loop's Glu-Idle-Threshold)
        numberedAnswerCount = boardAnswerCount;
        for (int i = 0; i < boardSlots.length; ++i) {
            GameState2 entry = boardSlots[i];
            entry.flipped = false;
            entry.cardSprite.setArchetype(1, 0);
            // 0 is a hidden answer, 3 an empty slot; the reveal plays 2 and ends on 1.
            entry.cardSprite.setAnimation(i < boardAnswerCount ? 0 : 3, false);
            if (i < boardAnswerCount) {
                boardAnswers[i] = answerEntries[i];
                entry.answerLabel.setText(answerEntries[i].text);
                entry.pointsDisplay.setValue(answerEntries[i].score);
                entry.slotNumber.setValue(i + 1);
            }
        }
        // layoutRoster centres each answer's points in the slot's points area (its rect of kind 2)
        boardSlots[0].cardSprite.getRectsByType(scrollRect, 2);
        // the board (layoutRoster) stands centred at the top, its bank above the answers
        bounds.x = (screenWidth - computeWidth()) / 2;
        bounds.y = 2;
        // the bank is shown in a box of the slots' shape
        bankSprite.setArchetype(1, 0);
        bankSprite.setAnimation(0, false);
        for (int i = 0; i < boardAnswerCount; ++i) {
            // the answer's text ends before its points, 4 pixels in from the slot's edge
            boardSlots[i].answerLabel.truncateToWidth(scrollRect.x - 4 - 2, true);
        }
        totalDisplay.setValue(0);
    }
}
