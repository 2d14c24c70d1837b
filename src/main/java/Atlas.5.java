/*
 * Holds static game-side state and shared helpers in one class. Network exchanges run in a fixed
 * order: a send method builds a small binary body, encodeRequest prefixes an 18-byte header
 * carrying a checksum, and postRequest POSTs it and leaves the reply open in dataStream. The
 * matching read method then parses that reply and closes it. Failures never throw to callers; they
 * set the sticky closing flag and append a code to log, and resetConnection clears both. The class
 * also covers per-slot record store persistence, message formatting, countdown timers, a
 * table-based angle lookup, random numbers, binary search and the placement of a label row.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Atlas {
    private Image image;
    private static Rect bounds;
    private static StringEntry[] entries2;
    private static Sprite loader;
    private static FilledRect bottomSurface;
    private static Frame input;
    private static Rect bufferA = new Rect();

    private static Rect bufferB = new Rect();

    private static Atlas instance2;
    private static Atlas backup;

    public static Thread[] threads = new Thread[10];
    public static Display display;
    private static int screenHeight;
    private static int screenWidth;
    private static String pendingUrl = null;
    private static long lastTime;
    private static Thread gameThread;
    private static boolean dirty = false;
    private static String appVersion;
    private static String serverUrl;
    private static String[] labelNames = null;
    private static boolean active;
    private static boolean levelLoaded;
    private static boolean[] flags = {false, false};
    private static StringTable[] itemList;
    private static StringTable currentItem;
    private static Atlas first;
    private static Atlas childScreen;
    private static boolean active2;
    private static GameState[] buttons;
    private static Rect cameraOrigin;
    private static int accumulated;
    private static int activeEffect;
    private static int effectTime;
    private static Sprite headerSprite;
    private static int version = 1;
    /**
     * Last body passed to encodeRequest; each call overwrites it and the static header, so
     * requests must be built one at a time.
     */
    private static byte[] payload = null;
    private static byte[] header = new byte[18];
    private static byte protocol = 4;
    private static int requestType;
    /**
     * Sticky failure flag set by postRequest and by every send and read method on error; only
     * resetConnection clears it, so without that call one failure makes every later send report
     * false.
     */
    private static boolean closing;
    /**
     * When set, postRequest closes the reply stream as soon as it is opened and leaves dataStream
     * null.
     */
    private static boolean gameOver;
    /**
     * Error trail that restarts as "~"; each failure appends a code such as "0x02~" and, for
     * exceptions, the exception text.
     */
    private static String log;
    /**
     * Reply of the last POST; it stays open between a send method and its read method, which
     * always closes it and sets it to null.
     */
    private static DataInputStream dataStream;
    private static int lastIndex2;
    private static byte[] sineTable;
    private static Random random = new Random(System.currentTimeMillis());
    private static int[] timeouts = new int[5];
    /**
     * names and timeouts are five parallel slots, saved and restored with count by writeState and
     * readState.
     */
    private static String[] names = new String[5];

    private static int count = 0;
    /**
     * timerActive, timerValue and rowHeights are parallel per-timer arrays; rowHeights holds the
     * amount a timer reloads by when it expires.
     */
    private static boolean[] timerActive = new boolean[5];
    private static int[] timerValue = new int[5];

    private static int[] rowHeights = new int[5];
    /**
     * loadResource reads entry index as the id of the base resource and entry index + 2 as the id
     * of the overlay bytes.
     */
    private static int[] indexTable;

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
        // stateCode records the length after limiting and truncation, not the length of the
        // original text.
        buttons[slot].stateCode = buttons[slot].textBox.getLength();
        buttons[slot].view.visible = true;
        buttons[slot].view.setValue(amount);
        // Right-aligns the value view inside the body area and centres it vertically the same way
        // as the text.
        buttons[slot].view.setPosition(cameraOrigin.x + buttons[slot].bodyLayout.right() - buttons[slot].view.getWidth(), top + buttons[slot].bodyLayout.y + (buttons[slot].bodyLayout.height - buttons[slot].view.height) / 2);
        if (!wait) {
            accumulated += amount;
            layoutHeader();
            return;
        }
        setMessage(184549791, false);
        activeEffect = slot;
        effectTime = 0;
        buttons[slot].textBox.limitLength(-1);
        buttons[slot].view.visible = false;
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
     * Run this before each exchange: it closes any reply that was never read and clears closing,
     * gameOver and the log.
     */
    private static void resetConnection() {
        closeStream(dataStream);
        dataStream = null;
        gameOver = false;
        closing = false;
        log = "~";
        lastIndex2 = -1;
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
        int versionCopy = version;
        String salt = "CHECKSUM_SALT";
        int zero1 = 0;
        int zero2 = 0;
        int zero3 = 0;
        // With version 1 the suffix reads "1_0_0_0_0_0"; the key is hashChecksum over the salt
        // bytes, chained on over the suffix bytes.
        String suffix = new StringBuffer().append(versionCopy).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).toString();
        int hash = hashChecksum(hashChecksum(0, null, salt.getBytes(), 4), null, suffix.getBytes(), 4);
        byte[] checksum = new byte[8];
        // The low four bytes of the key are written big-endian twice to fill the 8-byte checksum
        // key.
        writeLongBytes(hash, 4, checksum, 0);
        writeLongBytes(hash, 4, checksum, 4);
        byte[] headerCopy = header;
        byte[] payloadCopy = payload;
        Object nothing = null;
        byte[] headerBytes = headerCopy;
        byte[] checksumOut = checksum;
        int sum = 0;
        if (headerBytes != null) {
            // The header and then the payload go through hashChecksum with that key, the payload
            // step continuing from the header's sum.
            sum = hashChecksum(0, checksumOut, headerBytes, 2);
        }

        if (payloadCopy != null) {
            sum = hashChecksum(sum, checksumOut, payloadCopy, 2);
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
            (connection = (HttpConnection) Connector.open(serverUrl, 3, false)).setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            connection.setRequestProperty("Connection", "close");
            (stream = ((OutputConnection) connection).openOutputStream()).write(body);
            // The reply stream is opened only after the whole body is written, and the status is
            // checked after that.
            dataStream = ((InputConnection) connection).openDataInputStream();
            if (!gameOver) {
                // Any status other than 200 drops the stream and records code 0x01.
                if (connection.getResponseCode() != 200) {
                    closeStream(dataStream);
                    dataStream = null;
                    closing = true;
                    log = new StringBuffer().append(log).append("0x01~").toString();
                }
            } else {
                closeStream(dataStream);
                dataStream = null;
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
        DataOutputStream stream1 = new DataOutputStream(stream);
        try {
            stream1.writeInt(1);
            stream1.writeByte(0);
            stream1.writeByte(kind);
            stream1.writeInt(id);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(stream1);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            log = new StringBuffer().append(log).append("0x04~").append(ex.toString()).toString();
            closing = true;
        } finally {
            // Closing again in finally covers the path where encoding throws before the first
            // close.
            closeOutputStream(stream1);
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
        DataOutputStream stream1 = new DataOutputStream(stream);
        try {
            stream1.writeInt(1);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(stream1);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            log = new StringBuffer().append(log).append("0x06~").append(ex.toString()).toString();
            closing = true;
        } finally {
            closeOutputStream(stream1);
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
        DataOutputStream stream1 = new DataOutputStream(stream);
        try {
            stream1.writeInt(1);
            stream1.writeInt(value);
            stream1.writeByte(0);
            stream1.writeByte(0);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(stream1);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x08~").append(ex.toString()).toString();
        } finally {
            closeOutputStream(stream1);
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
        DataOutputStream stream1 = new DataOutputStream(stream);
        try {
            stream1.writeInt(1);
            stream1.writeByte(0);
            stream1.writeByte(1);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(stream1);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x10~").append(ex.toString()).toString();
        } finally {
            closeOutputStream(stream1);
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
        DataOutputStream stream1 = new DataOutputStream(stream);
        try {
            stream1.writeInt(1);
            byte[] data = encodeRequest(stream.toByteArray());
            closeOutputStream(stream1);
            closeOutputStream(stream);
            postRequest(data);
        } catch (IOException ex) {
            closing = true;
            log = new StringBuffer().append(log).append("0x12~").append(ex.toString()).toString();
        } finally {
            closeOutputStream(stream1);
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
                byte[] baseCopy = base;
                if (extra == null) {
                    return baseCopy;
                }
                byte[] baseSrc = baseCopy;
                // The merge keeps the base's length and writes the overlay from offset 41, so the
                // overlay must fit in base.length - 41 bytes or arraycopy throws. A missing
                // overlay returns the base unchanged.
                byte[] merged = new byte[baseCopy.length];
                System.arraycopy(baseSrc, 0, merged, 0, baseSrc.length);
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
                closeStore((RecordStore) null);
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
     * Zeroing rowHeights makes this a one-shot timer.
     */
    private static void setTimer(int index, int value) {
        rowHeights[index] = 0;
        timerValue[index] = value;
        timerActive[index] = true;
    }

    /**
     * Subtracts delta and reports true on the tick the value reaches zero or below. Example: 100
     * ticked by 30 gives 70, 40, 10, then -20 and true; a positive rowHeights of 50 reloads to 30,
     * keeping the overshoot, and otherwise the timer stops.
     */
    private static boolean tickTimer(int index, int delta) {
        boolean expired = false;
        if (timerActive[index]) {
            timerValue[index] -= delta;
            if (timerValue[index] <= 0) {
                if (rowHeights[index] > 0) {
                    timerValue[index] += rowHeights[index];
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

    private static void setClipScreen(Graphics graphics) {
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
}
