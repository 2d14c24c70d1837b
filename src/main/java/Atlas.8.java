/*
 * Resolves numeric resource ids to bytes, strings and streams, and caches the results. An id is
 * first remapped through idTable, then served from the shared cache, from an entry inside a pack
 * file, or from a classpath resource named by its hex id. loadIndex must run before ids with the
 * remap tag or group 255 are used, because it fills idTable and groupPackIds. Pack reading keeps
 * one forward-only packStream with packId and packOffset, so successive openStream calls depend on
 * one another. The same static state also drives module and sprite bookkeeping, the step-timing
 * arrays used for animation, the loading caption with its cycling dots, and the message panel.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances hold an image and a flag word whose bits from 24 upward mark which frame classes still
 * use the atlas (releaseModule clears them); nearly everything else is static and shared by all
 * methods.
 */
public final class Atlas {
    private Image image;
    /**
     * Bit classId + 24 is set per frame class that refers to this atlas; releaseModule clears the
     * bit when no loaded module part still uses the frame.
     */
    private int flags2;
    private static Atlas mainAtlas;
    private static Actor[] actors;
    private static Sprite activeSprite;
    private static Sprite spriteToken = new Sprite();
    private static Scene scene;
    private static Layer[] layers;
    private static Layer activeLayer;
    private static int frameCounter;
    private static Atlas uiAtlas;
    private static Atlas fontAtlas;
    private static Atlas iconAtlas;
    private static Atlas backAtlas;
    public static BitmapFont font;
    private static int phase = 0;
    private static int screenWidth;
    public static boolean enabled = true;
    /**
     * Fill colour for the band drawn behind the loading caption.
     */
    private static int loadingBarColor = rgb(15, 46, 114);
    private static boolean holdInput;
    private static boolean needsRepaint;
    public static boolean active;
    private static boolean suspended;
    private static boolean debug = false;
    private static boolean ready;
    private static boolean busy;
    private static Stage stage;
    private static Effect[] effects;
    private static DataInputStream dataStream;
    /**
     * Seeded from the clock, so sequences differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static Command backCommand;
    private static int tick;
    private static Trigger[] triggers;
    private static boolean loadingVisible;
    private static int dotCount;
    private static int dotTimer;
    private static String loadingText;
    private static int loadingTextY;
    private static char[] dotChars = {'.'};
    private static int loadingTextWidth;
    private static int dotWidth;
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
     * Number of entries readArray has loaded so far in the current batch.
     */
    private static int cursor;
    /**
     * readArray polls this every 100 ms and makes no progress while it is true.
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
    /**
     * Maps an Integer id to either its raw byte[] or, after getString, its decoded String.
     */
    private static Hashtable cache = new Hashtable();
    private static String[] entryName;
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
    private static short[] typeTable;
    private static byte[][] classData;
    private static short[] spriteFileIds;
    private static Atlas[] spriteCache;
    private static byte[] spriteSubTypes;
    private static short[] frameFileIds;
    static byte[] frameTypes;
    private static byte[] frameFlags;
    static int[] imageIds;
    private static short[] imageClips;
    private static short[] imageParams;
    private static byte[] imageFlags;
    private static short[] classRefCounts;
    static short[][] classRefIds;
    static short[][] classRefValues;
    private static String[] screenEntryName;
    private static boolean[] screenEntryLoaded;
    private static short[] screenFileIds;
    static byte[][] groupData;
    static short[][][] screenData;
    static int[][][] screenArgs;
    static short[] screenCounts;
    private static String[][] screenStrings;
    static byte[][] frameParts;
    private static short[][] framePositions;
    static short[][][] frameOffsets;
    static int[][][] frameData;
    private static byte[] screenEntryCount;
    private static String[][] screenName;
    private static boolean[][] screenLoaded;
    private static int[][][] screenFrameIds;
    static byte[][] frameState;
    private static boolean overlayActive;
    private static int messageTick;

    /**
     * Widths are measured once here so that drawLoadingText does not re-measure every frame; the
     * dot cycle restarts for the new text. font must already be set.
     */
    private static void setLoadingText(String text, int y) {
        loadingTextY = y;
        dotTimer = 0;
        dotCount = 0;
        loadingText = text;
        loadingTextWidth = font.stringWidth(loadingText);
        dotWidth = font.charsWidth(dotChars);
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

    private static void drawLoadingText(Graphics g) {
        if (!loadingVisible) {
            return;
        }
        // Centres the caption: screen width 240 and text width 100 give x = 70.
        int x = (screenWidth - loadingTextWidth) >> 1;
        g.setColor(loadingBarColor);
        // The band starts 3 pixels above the text and is font.height + 3 tall, so the previous
        // caption and dots are painted over.
        g.fillRect(0, loadingTextY - 3, screenWidth, font.height + 3);
        font.drawCharsClipped(g, loadingText.toCharArray(), 0, loadingText.length(), x, loadingTextY,
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
        // Dots begin one pixel past the caption and are spaced dotWidth + 2 apart, up to three of
        // them.
        int dotX = x + (loadingTextWidth + 1);
        for (int i = 0; i < dotCount; i++) {
            font.drawChars(g, dotChars, dotX, loadingTextY, 20);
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

    private static void showMessage(String text) {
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
            entryName = new String[count];
            groupLabels = new String[count];
            groupPackIds = new int[count];
            for (int i = 0; i < count; i++) {
                entryName[i] = stream.readUTF();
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
            for (int i = 0; i < entryName.length; i++) {
                if (entryName[i].equals(name)) {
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
            if ((raw & 0x1f000000) != 0x01000000) {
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
                // how loadIds returns them.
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

    private static int[] loadIds(int raw) {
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

    private static byte[][] readArray(int[] ids) {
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
                drop(raws[i]);
            }
        }
    }

    public static void drop(int raw) {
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
        stepState(st, 1);
        return st;
    }

    /**
     * Forward it restarts at step 0 with the accumulator at 0; otherwise at the last step, where
     * {3, 5, 2} gives bounds 10 down to 8 with the accumulator at 10.
     */
    public static int[][] stepState(int[][] st, int direction) {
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
        stepState(st, dir);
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
        // Runs only once; a failure leaves screenEntryLoaded null, so a later call tries again.
        if (screenEntryLoaded != null) return;
        try {
            DataInputStream header = openStream(50332907);
            dataVersion = new byte[2];
            header.read(dataVersion);
            new StringBuffer().append("construct()    Data Version:").append(dataVersion[0]).append(".")
                    .append(dataVersion[1]).toString();
            // Fixed-size tables in stream order: 86 class blobs, each prefixed by a short length,
            // then 30 type shorts, 1032 sprite records (short id, byte subtype) and 1247 frame
            // records (short id, byte type, byte flags).
            classData = new byte[86][];
            for (int i = 0; i < 86; i++) {
                classData[i] = new byte[header.readShort()];
                header.read(classData[i]);
            }
            typeTable = new short[30];
            for (int i = 0; i < 30; i++) {
                typeTable[i] = header.readShort();
            }
            spriteFileIds = new short[1032];
            spriteSubTypes = new byte[1032];
            spriteCache = new Atlas[1032];
            for (int i = 0; i < 1032; i++) {
                spriteFileIds[i] = header.readShort();
                spriteSubTypes[i] = header.readByte();
            }
            frameFileIds = new short[1247];
            frameTypes = new byte[1247];
            frameFlags = new byte[1247];
            for (int i = 0; i < 1247; i++) {
                frameFileIds[i] = header.readShort();
                frameTypes[i] = header.readByte();
                frameFlags[i] = header.readByte();
            }
            // 45 image records of int id, short clip, short param and byte flags, followed by
            // per-class counted lists of (id, value) short pairs.
            imageIds = new int[45];
            imageClips = new short[45];
            imageParams = new short[45];
            imageFlags = new byte[45];
            for (int i = 0; i < 45; i++) {
                imageIds[i] = header.readInt();
                imageClips[i] = header.readShort();
                imageParams[i] = header.readShort();
                imageFlags[i] = header.readByte();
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
            screenEntryName = new String[97];
            screenEntryLoaded = new boolean[97];
            screenFileIds = new short[97];
            groupData = new byte[97][];
            screenData = new short[97][][];
            screenArgs = new int[97][][];
            screenCounts = new short[97];
            screenStrings = new String[97][];
            frameParts = new byte[97][];
            framePositions = new short[97][];
            frameOffsets = new short[97][][];
            frameData = new int[97][][];
            screenEntryCount = new byte[97];
            screenName = new String[97][];
            screenLoaded = new boolean[97][];
            screenFrameIds = new int[97][][];
            frameState = new byte[97][];
            header.close();
        } catch (Exception e) {
            return;
        }
    }

    public static void loadModule(int itemIdx, int partIdx) {
        // The module entry is loaded before its part, the reverse of releaseModule, which frees
        // the entry only after its last part.
        loadModuleEntry(itemIdx);
        loadModulePart(itemIdx, partIdx);
    }

    /**
     * Releases one part of a module and frees the sprites no other loaded part
     * still refers to; the module itself is freed once none of its parts is loaded.
     */
    public static void releaseModule(int itemIdx, int dataId) {
        // Does nothing unless both the module and the given part are loaded.
        if (screenEntryLoaded[itemIdx]) {
            boolean released;
            if (screenLoaded[itemIdx][dataId]) {
                // The part is marked unloaded before the scan, so its own frame list does not
                // count as still using a frame.
                screenLoaded[itemIdx][dataId] = false;
                new StringBuffer().append("(").append(screenName[itemIdx][dataId]).append(")").toString();
                // Every frame that has a sprite is checked against every loaded part of every
                // loaded module.
                for (int frame = 0; frame < 1247; frame++) {
                    Atlas sprite;
                    if ((sprite = fetchSprite(frame, false)) != null) {
                        boolean stillUsed = false;
                        for (int module = 0; module < 97 && !stillUsed; module++) {
                            if (screenEntryLoaded[module]) {
                                for (int part = 0; part < screenEntryCount[module]; part++) {
                                    if (screenLoaded[module][part] && contains(screenFrameIds[module][part], frame)) {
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
                            sprite.flags2 &= ~(1 << classId + 24);
                            if (!sprite.isInUse()) {
                                sprite.image = null;
                            }
                            if (!sprite.isInUse()) {
                                setSprite(frame, (Atlas) null);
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
                // the entry is marked unloaded. screenEntryName, screenFileIds, screenCounts and
                // screenStrings are left as they are.
                boolean entryPresent = false;
                for (int i = 0; i < screenEntryCount[itemIdx]; i++) {
                    if (screenLoaded[itemIdx][i]) {
                        entryPresent = true;
                        break;
                    }
                }
                if (!entryPresent) {
                    if (screenEntryLoaded[itemIdx]) {
                        new StringBuffer().append("(").append(screenEntryName[itemIdx]).append(")").toString();
                        screenEntryLoaded[itemIdx] = false;
                        groupData[itemIdx] = null;
                        screenData[itemIdx] = null;
                        screenArgs[itemIdx] = null;
                        frameParts[itemIdx] = null;
                        framePositions[itemIdx] = null;
                        frameOffsets[itemIdx] = null;
                        frameData[itemIdx] = null;
                        screenLoaded[itemIdx] = null;
                        screenName[itemIdx] = null;
                        screenFrameIds[itemIdx] = null;
                        frameState[itemIdx] = null;
                    }
                    return;
                }
                new StringBuffer().append("(").append(screenEntryName[itemIdx]).append(")").toString();
                return;
            }
        }
    }
}
