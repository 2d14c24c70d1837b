/*
 * Each instance wraps one MIDP Image and packs its width, height and flag bits into a single int;
 * the draw methods hand that image to Graphics with a top-left anchor. The static side lays out a
 * roster of eight menu entries in up to two columns under a loader sprite, with two filled panels
 * behind them, and shows or hides them all together. setVisibleState calls layoutRoster.
 * updateTimers reveals an entry once its pointer animation ends, and recalcTotal then sums the
 * scores of revealed entries into a number display. initArrays must run before any of these,
 * because they all index menuEntries and the shared sprites it creates.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Holds the shared state and the menu-entry layout code: sizing and placing
// the entry sprites, the panels and toggling their visibility.
public final class Atlas
{
	/**
	 * The wrapped image. It is either decoded from bytes by loadImage or built from copied pixels
	 * by the copying constructor, and it stays null for an instance made with the empty
	 * constructor.
	 */
	private Image image;
	// Width in bits 0-11, height in bits 12-23, flags from bit 24 up.
	private int flags2;

	/**
	 * Eight roster entries created by initArrays, each with its own pointer, two tweens, a sprite
	 * and a paused mark; every static roster method indexes this array, so it is null until
	 * initArrays has run.
	 */
	private static GameState2 menuEntries[];
	/**
	 * Top-left origin of the roster: the loader sits at its y, and the columns and panels are
	 * offset from its x.
	 */
	private static Rect bounds;
	private static Atlas instance;
	private static Atlas activeScreen2;
	/**
	 * Per-entry score records, matched to menuEntries by index; layoutRoster and recalcTotal read
	 * the score of entry i from here.
	 */
	private static StringEntry[] entries2;
	/**
	 * Header sprite, centred horizontally over the roster; its height decides where the first row
	 * starts.
	 */
	private static Sprite loader;
	/**
	 * Number display that shows the roster total computed by recalcTotal.
	 */
	private static NumberDisplay input2;
	/**
	 * Selects the row count per column, four when it equals 1 and three otherwise, and multiplies
	 * the total in recalcTotal.
	 */
	private static int frameCounter;
	/**
	 * Last visibility passed to setVisibleState; it is true while the roster is shown.
	 */
	private static boolean paused;
	/**
	 * Panel behind the entry columns, sized by computeWidth and computeHeight.
	 */
	private static FilledRect screen;
	/**
	 * Panel framing the loader sprite.
	 */
	private static FilledRect bottomSurface;
	/**
	 * Used as an offset and size inside each entry cell: positionTween is centred within this
	 * rectangle, measured from the cell's top-left corner.
	 */
	private static Rect scrollRect;
	/**
	 * Entries whose index is below this value and whose score is nonzero show their speedTween
	 * while they are not yet revealed.
	 */
	private static int idleThreshold;
	/**
	 * Number of roster entries that layoutRoster places and shows; entries at this index and above
	 * stay hidden.
	 */
	private static int frameIndex;
	private static Sprite focusLayer = new Sprite();
	private static Frame overlayLayer;
	private static StringEntry[] bitmaps;
	private static TextBuffer[] boxes;
	private static TextBox[] entries;
	private static int[] cardRanks;
	private static Animation leftHint;
	private static Animation downArrow;
	private static TextBuffer hudFont;
	private static int columnCount;
	private static int selectedIndex2;
	private static int itemCount;
	private static int lineSpacing;
	private static boolean focused;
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
	public static BitmapFont font;
	public static BitmapFont gameView;
	private static boolean backPending;
	private static GameCanvas canvas;
	public static GameMIDletFAMFEUD midlet;
	private static int frameCounter2 = 0;
	private static int animPhase = 0;
	public static Thread[] threads = new Thread[10];
	public static int threadCount;
	private static boolean colorReverse = false;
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
	private static long lastTime;
	private static long startTime;
	private static long endTime;
	public static int retryCount = 0;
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
	private static char[] phoneDigits = new char[10];
	private static boolean demoGameLimited;
	private static boolean answerBlink;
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
	private static boolean debugMode2 = false;
	public static boolean holdingKey;
	private static boolean demoMode2 = false;
	private static boolean answerRevealed = false;
	public static boolean enabled = true;
	private static int canvasVariance;
	private static String eulaVersion;
	private static boolean soundAllowed = true;
	private static int state = 0;
	private static int highlightColor = packRgb(15, 46, 114);
	private static int accentColor = packRgb(252, 172, 4);
	public static int selectedIndex = -1;
	public static boolean debugMode = false;
	private static boolean replayEnabled = false;
	private static String captionText;
	private static FilledRect borderFrame;
	private static int headerY;
	private static String[] labelNames = null;
	private static int labelColor;
	private static Counter[] choiceCounters;
	private static boolean soundEnabled;
	private static Sprite hostSprite;
	private static Sprite effectList;
	private static Sprite alertBar;
	private static int menuState;
	private static int keySelected;
	private static boolean needsAction;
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
	private static GameState currentItem;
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
	private static Ramp[][] grid;
	private static Point boardCamera;
	private static int matrixSize;
	private static int scrollX;
	private static int lastIndex;
	private static int activeTile;
	private static int cellIndex;
	private static int rowOffset;
	private static int currentScroll;
	private static NumberDisplay cursorDisplay;
	private static Point cameraOffset;
	private static TextBuffer boardText;
	private static Ramp[] letters;
	private static int targetScroll;
	private static boolean buzzerOpen;
	private static int slotIndex;
	private static boolean answerShown;
	private static Tally answerPanel;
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
	private static Rect upperPoint = new Rect();
	private static Rect lowerPoint = new Rect();
	private static Rect teamLabel = new Rect();
	private static Rect questionLabel = new Rect();
	private static Sprite answerSprite;
	private static Counter answerTitle;
	private static int revealStep;
	private static int revealDelay;
	private static int pendingCount;
	private static Ramp[] cursorSprites;
	private static int randomIndex;
	private static boolean pendingClose;
	private static boolean hasOptions;
	private static int hoverIndex;
	private static Tally finalPanel;
	private static boolean optionReady;
	private static int optionIndex;
	private static boolean gameActive;
	private static boolean finalDone;
	private static int countdown = 14;
	private static Rect countdownRect = new Rect();
	private static Counter leftCounter;
	private static Counter rightCounter;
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
	private static boolean altMode;
	private static boolean waiting;
	private static int rowIndex;
	private static int[][] entryBlocks;
	private static GameState[] itemBlocks;
	private static Atlas parentScreen;
	private static int sliderValue;
	private static int elapsed;
	private static NumberDisplay progressCounter;
	private static Sprite fader;
	private static int holdTimer;
	private static int totalCost;
	private static short keyBuffer;
	private static int ticks;
	private static boolean inProgress;
	private static boolean scrollEnabled;
	private static Rect frameRectA = new Rect();
	private static Rect frameRectB = new Rect();
	private static Rect focusPoint = new Rect();
	private static SpriteSlot[] buttons;
	private static Rect cameraOrigin;
	private static Atlas parentCanvas;
	private static TextBuffer rowScore;
	private static NumberDisplay rowTotal;
	private static int accumulated;
	private static boolean tickPending;
	private static Sprite gameLayer;
	private static Rect headerArea;
	private static int activeEffect;
	private static int effectTime;
	private static Sprite headerSprite;
	private static int version = 1;
	private static byte[] payload = null;
	private static byte[] hashBuffer = new byte[18];
	private static byte protocol = 4;
	private static int transferMode;
	private static boolean closing;
	private static boolean gameOver;
	private static String log;
	private static DataInputStream dataStream;
	private static int streamIndex;
	private static byte[] lookupTable;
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
	private static char[] pendingText = "".toCharArray();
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
	private static CardSlot[] cards;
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
	private static char[] pendingText2;
	private static int lineWidth;
	private static int keyFastDowner;
	private static Ramp[] ballBlocks;
	private static TextBuffer[] boxRows;
	private static boolean launched;
	private static long lastTouchTime;
	private static boolean timeoutEnabled = true;
	private static Rect dirtyRect = new Rect();
	private static boolean sfxPending;
	private static int velocity;
	private static int comboCount;
	private static int contentHeight;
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
	private static Hashtable cache = new Hashtable();
	private static String[] resourceNames;
	private static String[] resourceTypes;
	private static int[] resourceKeys;
	private static int[] indexTable;
	private static int multiIndex;
	private static byte[] headerBytes;
	private static short[] shortTable;
	private static byte[][] blockTable;
	private static short[] spriteIds;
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
	private static int lastChoice;
	private static short saveBlockIndex;
	private static short saveBlockOffset;
	private static String dialogText = "";
	private static String pageText = "";
	private static byte bitCursor;
	private static boolean backLocked;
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
	private static byte[] pairBuffer = new byte[2];
	private static int currentState = 2;
	private static boolean stateChanged;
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
	private static FilledRect focusScreen;
	private static Rect viewRect;
	private static Rect clipArea;
	private static String[] menuArgs;
	private static int selectedRow;
	private static boolean listInitialized;
	private static int firstVisibleRow;
	private static int visibleRowCount;
	private static int listY;
	private static boolean shadowPending = false;
	private static Rect listRect = new Rect();
	private static boolean chain;
	private static int cursorIdx;
	private static int cursorCol;
	private static ItemBuffer teamA;
	private static ItemBuffer teamB;
	private static Dialog dragA;
	private static Dialog dragB;
	private static Ramp[] ballSprites;
	private static boolean roundStarted;
	private static GameState roundState;
	private static int animFrame;
	private static Atlas[] canvasList;
	private static int menuHeight;
	private static int menuWidth;
	private static boolean nextRound;
	private static int columnIndex;
	private static boolean roundOver;
	private static int cellSize;
	private static Timeline introTimeline;
	private static Timeline revealTimeline;
	private static Timeline strikeTimeline;
	private static Timeline scoreTimeline;
	private static Timeline finalTimeline;
	private static Timeline buzzTimeline;
	private static Timeline outroTimeline;
	private static Timeline board;
	private static final int colorBlue = packRgb(5, 111, 169);
	private static final int colorRed = packRgb(172, 31, 35);
	private static final int colorGreen = packRgb(35, 182, 61);
	private static final int[][] colorTable = {
		{0, 6, colorBlue},
		{0, 6, colorBlue},
		{1, 6, colorRed},
		{2, 3, colorGreen}
	};
	private static Rect scratchRect = new Rect();
	private static Sprite scratchSprite = new Sprite();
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
	private static int columnCount2;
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
	private static int column;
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
		return flags2 & 0xfff;
	}

	/**
	 * Masks bits 12 to 23 and shifts them down. Because the mask already clears the flag bits, the
	 * result is in the range 0 to 4095.
	 */
	public final int getHeight()
	{
		return (flags2 & 0xfff000) >>> 12;
	}

	/**
	 * Overwrites the whole packed word, flag bits included, so any flags must be set after this
	 * call. Example: width 176 and height 208 give 176 | 208 << 12 = 176 + 851968 = 852144. A
	 * width above 4095 would spill into the height bits, and a height above 4095 into the flag
	 * bits.
	 */
	private void setDimensions(int width, int height)
	{
		flags2 = width | height << 12;
	}

	/**
	 * The shift binds after the addition, so this sets bit index + 24; index 0 sets bit 24, and
	 * index 7 reaches bit 31, the sign bit. Bits are only ever set here, never cleared.
	 */
	private void setFlag(int index)
	{
		flags2 |= 1 << index + 24;
	}

	/**
	 * ~0xffffff keeps only bits 24 to 31, so this is true exactly when setFlag has set at least
	 * one flag since the last setDimensions.
	 */
	private boolean hasFlags()
	{
		if ((flags2 & ~0xffffff) != 0)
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

		int array[] = new int[width * height];

		srcImg.image.getRGB(array, 0, getWidth(), 0, 0, width, height);

		image = Image.createRGBImage(array, width, height, true);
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
		drawWith(g, x, y, 20, 0);
	}

	/**
	 * Same top-left anchor as drawAt, with a Sprite transform such as a mirror or a rotation;
	 * passing 0 draws the image unchanged.
	 */
	public final void drawTransformed(Graphics g, int x, int y, int transform)
	{
		drawWith(g, x, y, 20, transform);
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
	public final void drawCrop(Graphics g, int y, int w, int h, int dstX, int dstY)
	{
		g.drawRegion(image, 0, y, w, h, 0, dstX, dstY, 20);
	}

	/**
	 * Marks the entry as revealed. From then on layoutRoster shows its sprite and positionTween,
	 * and recalcTotal counts its score.
	 */
	private static void setPausedAt(int index)
	{
		menuEntries[index].paused = true;
	}

	/**
	 * Must run before any other static roster method. It creates the eight entries and the shared
	 * sprites and panels. entries2 gets eight slots, but its elements stay null until they are
	 * assigned, and the score reads in layoutRoster and recalcTotal need them to be set.
	 */
	private static void initArrays()
	{
		menuEntries = new GameState2[8];
		bounds = new Rect();
		entries2 = new StringEntry[8];
		loader = new Sprite();
		input2 = new NumberDisplay();
		screen = new FilledRect();
		bottomSurface = new FilledRect();
		scrollRect = new Rect();

		for (int i = 0; i < menuEntries.length; i++)
			menuEntries[i] = new GameState2();
	}

	/**
	 * Places the loader at the top and the entries in two columns below it, sets each entry's
	 * visibility from its paused mark and score, then sizes the two panels. Every entry is first
	 * hidden, so only entries below frameIndex end up visible.
	 */
	private static void layoutRoster()
	{
		// All cells take their size from entry 0's pointer, so every pointer is expected to have
		// the same dimensions.
		int pointerWidth = menuEntries[0].pointer.getWidth();
		int pointerHeight = menuEntries[0].pointer.getHeight();
		int screenW = computeWidth();
		// Centres the loader within the roster width. Example: a pointer 40 wide gives
		// computeWidth 87, and a loader 60 wide then sits at bounds.x + (87 - 60) / 2 = bounds.x +
		// 13.
		loader.setOffset(bounds.x + (screenW - loader.getWidth()) / 2, bounds.y);

		loader.visible = true;
		input2.visible = true;

		centerRootWidget();

		// Entries fill the first column before spilling into the second.
		int listColumns = frameCounter == 1 ? 4 : 3; 
		// Rows start 3 pixels below the loader's bottom edge.
		int listY = bounds.y + loader.getHeight()
				+ 3;
		for (int i = 0; i < menuEntries.length; i++)
		{
			menuEntries[i].pointer.visible = false;
			menuEntries[i].positionTween.visible = false;
			menuEntries[i].speedTween.visible = false;
			menuEntries[i].sprite.visible = false;

			if (i < frameIndex)
			{
				int x = 0;
				int y = 0;

				// An index below listColumns goes in the left column; the rest restart at row 0 in
				// the right column, one pointer width plus 1 pixel further right. Example: with 3
				// rows per column and pointerHeight 20, entry 5 lands in the right column at y =
				// listY + (5 - 3) * 21 = listY + 42.
				if (i < listColumns)
				{
					x = bounds.x + 3;
					y = listY + i * (pointerHeight + 1);
				}
				else
				{
					x = bounds.x + 3 + pointerWidth + 1;
					y = listY + (i - listColumns) * (pointerHeight + 1);
				}

				menuEntries[i].pointer.setOffset(x, y);

				// Centres positionTween inside scrollRect, which is measured from this cell's
				// top-left corner.
				menuEntries[i].positionTween.setOffset(x + scrollRect.x + (scrollRect.width - menuEntries[i].positionTween.getTotalWidth()) / 2, y + scrollRect.y + (scrollRect.height - menuEntries[i].positionTween.cellHeight) / 2);

				// Centres speedTween within the pointer cell, using the tween's total width and
				// its cell height.
				menuEntries[i].speedTween.setOffset(x + (pointerWidth - menuEntries[i].speedTween.getTotalWidth()) / 2, 
						y + (pointerHeight - menuEntries[i].speedTween.cellHeight) / 2);

				// The sprite sits 4 pixels in from the cell's left edge and is centred vertically.
				menuEntries[i].sprite.setPosition(x + 4, y + (pointerHeight - menuEntries[i].sprite.getHeight()) / 2);

				menuEntries[i].pointer.visible = true;

				// A revealed entry shows its sprite and positionTween and falls through to hide
				// speedTween. An unrevealed entry below idleThreshold with a nonzero score shows
				// speedTween, and continue skips the hide. Every other entry has speedTween
				// hidden.
				if (menuEntries[i].paused)
				{
					menuEntries[i].sprite.visible = true;
					menuEntries[i].positionTween.visible = true;
				}
				else if (i < idleThreshold && entries2[i].score != 0)
				{
					menuEntries[i].speedTween.visible = true;
					continue;
				}

				menuEntries[i].speedTween.visible = false;
			}
		}

		// The panel starts 3 pixels above the first row, so it also covers the gap under the
		// loader.
		screen.setBounds(bounds.x, listY - 3, computeWidth(), computeHeight());
		screen.visible = true;

		// Adds a 3-pixel margin on the left, right and top of the loader but none below, so this
		// panel meets the entry panel without overlapping it.
		bottomSurface.setBounds(loader.offsetX - 3, loader.offsetY - 3, loader.getWidth() + 6, loader.getHeight() + 3);
		bottomSurface.visible = true;

		// With 3 rows per column, the left column's fourth slot is free. The last entry is hidden,
		// and the one before it is moved into that slot with animation 5 when frameCounter is 2
		// and 6 otherwise. Its pointer is shown whatever frameIndex is, and its other parts stay
		// hidden.
		if(frameCounter != 1)
		{
			GameState2 item5 = menuEntries[menuEntries.length - 1];
			GameState2 item6 = menuEntries[menuEntries.length - 2];

			item5.pointer.visible = false;
			item5.sprite.visible = false;
			item5.positionTween.visible = false;
			item5.speedTween.visible = false;

			item6.pointer.visible = true;
			item6.pointer.setAnimation2(frameCounter == 2 ? 5 : 6, false);
			item6.pointer.setOffset(bounds.x + 3, listY + 3 * (pointerHeight + 1));
			item6.sprite.visible = false;
			item6.positionTween.visible = false;
			item6.speedTween.visible = false;
		}
	}

	/**
	 * Two pointer columns with margins: (w + 3) << 1 is evaluated first because + binds tighter
	 * than <<, and then 1 is added, so the result is 2w + 7. Example: w = 40 gives 87.
	 */
	private static int computeWidth()
	{
		return (menuEntries[0].pointer.getWidth() + 3 << 1) + 1;
	}

	/**
	 * Always four rows high, whichever row count per column is in use. Example: a pointer 20 high
	 * gives (21 << 2) - 1 + 6 = 89, which covers 4 rows with 1-pixel gaps plus 3 pixels above and
	 * below.
	 */
	private static int computeHeight()
	{
		return ((menuEntries[0].pointer.getHeight() + 1) << 2) - 1 + 6;
	}

	/**
	 * Acts only when the visibility actually changes: showing rebuilds the whole layout, and
	 * hiding turns off every entry part, the loader, the number display and both panels. The field
	 * is updated either way, so repeated calls with the same value do nothing.
	 */
	private static void setVisibleState(boolean visible)
	{
		if (visible != paused)
		{
			if (visible)
			{
				layoutRoster();
			}
			else
			{
				for (int i = 0; i < menuEntries.length; i++)
				{
					menuEntries[i].pointer.visible = false;
					menuEntries[i].positionTween.visible = false;
					menuEntries[i].sprite.visible = false;
					menuEntries[i].speedTween.visible = false;
				}

				loader.visible = false;
				input2.visible = false;
				screen.visible = false;
				bottomSurface.visible = false;
			}
		}

		paused = visible;
	}

	/**
	 * Paints back to front: both panels first, then each entry's pointer, positionTween, sprite
	 * and speedTween in index order, and finally the loader and the total on top.
	 */
	private static void paintLayers(Graphics g)
	{
		screen.paint(g);
		bottomSurface.paint(g);

		for (int i = 0; i < menuEntries.length; i++)
		{
			menuEntries[i].pointer.draw(g);
			menuEntries[i].positionTween.draw(g);
			menuEntries[i].sprite.paint(g);
			menuEntries[i].speedTween.draw(g);
		}

		loader.draw(g);
		input2.draw(g);
	}

	/**
	 * Advances every pointer by delta. A pointer still on animation 2 is switched to animation 1
	 * once it reports ready, or at once while the key bit 1 << 24 is pressed. Its parts are then
	 * shown and the entry is marked revealed. Since the animation is no longer 2, each entry
	 * triggers this only once, and the total is recomputed after each reveal.
	 */
	private static void updateTimers(int delta)
	{
		for (int i = 0; i < menuEntries.length; i++)
		{
			menuEntries[i].pointer.advance(delta);
			if (menuEntries[i].pointer.animation == 2
					&& (menuEntries[i].pointer.isReady() || isPressedKey(16777216)))
			{
				menuEntries[i].pointer.setAnimation2(1, false);
				menuEntries[i].positionTween.visible = true;
				menuEntries[i].sprite.visible = true;
				menuEntries[i].paused = true;

				recalcTotal();
			}
		}
	}

	/**
	 * Adds up the scores of all revealed entries and multiplies the sum by frameCounter. Example:
	 * revealed scores 10 and 25 with frameCounter 2 display (10 + 25) * 2 = 70. No entry revealed
	 * gives 0. The sum is taken over all eight entries, not only the first frameIndex.
	 */
	private static void recalcTotal()
	{
		int total = 0;

		for (int i = 0; i < menuEntries.length; i++)
		{
			if (isPaused(i))
			{
				StringEntry stat = entries2[i];
				Object mods = null;

				total += stat.score;
			}
		}

		input2.setValue(total * frameCounter);

		centerRootWidget();
	}

	/**
	 * Reads the revealed mark that setPausedAt and updateTimers set.
	 */
	private static boolean isPaused(int index)
	{
		return menuEntries[index].paused;
	}

}
