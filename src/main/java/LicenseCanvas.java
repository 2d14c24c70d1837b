/*
 * Checks a license against a server and keeps the outcome in record store 3 between runs, while
 * showing a centered status line on a black full-screen canvas. The constructor reads the check
 * frequency and grace run count from app properties and makes the canvas current. validateLicense
 * then loads the stored counters, decides whether a network check is due, calls
 * requestLicenseStatus if so, and writes the updated counters back. The counters are static, so
 * every instance shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LicenseCanvas extends Canvas
{
    private byte clientId;
    private int gameId;
    private String serverUrl;
    private String userId;
    private String version;
    private static GameMIDletFAMFEUD midlet;
    private int width;
    private int height;
    private String statusText;
    /**
     * Number of runs allowed between server checks; it defaults to 10 and is replaced by the
     * Glu-Mrc-Check-Frequency property when that is present.
     */
    private int checkFrequency;
    private int lastResult;
    private static boolean demo;
    private static int runCount;
    private static int failCount;
    private static boolean missingRecord;
    /**
     * Compared with the stored failCount to decide whether an unreachable server still counts as a
     * pass; the static block starts it at 1.
     */
    private static int graceRunsAllowed;
    
    public LicenseCanvas(final String serverUrl, final int gameId, final byte clientId, final String userId, final String version, final GameMIDletFAMFEUD owner) {
        this.checkFrequency = 10;
        this.lastResult = 0;
        this.serverUrl = serverUrl;
        this.gameId = gameId;
        this.clientId = clientId;
        this.userId = userId;
        this.version = version;
        LicenseCanvas.midlet = owner;
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.statusText = "";
        final String frequency;
        if ((frequency = LicenseCanvas.midlet.getPropertyOrDefault("Glu-Mrc-Check-Frequency", null)) != null) {
            this.checkFrequency = Integer.parseInt(frequency);
        }
        final String graceRuns;
        if ((graceRuns = LicenseCanvas.midlet.getPropertyOrDefault("Glu-Mrc-Grace-Runs-Allowed", null)) != null) {
            LicenseCanvas.graceRunsAllowed = Integer.parseInt(graceRuns);
        }
        // The canvas is made current before validateLicense, so showStatus has a visible canvas to
        // repaint while the check runs.
        Display.getDisplay(LicenseCanvas.midlet).setCurrent(this);
    }
    
    public final int validateLicense() {
        if (this.version.equals("128")) {
            this.showStatus("Validating Demo...");
        }
        else {
            this.showStatus("Validating License...");
        }
        // Record 3 stores the pending-check flag, the run count and the failed check count.
        try {
            // Cleared first so that a value left by an earlier call cannot force a check when the
            // record does exist.
            LicenseCanvas.missingRecord = false;
            if (Atlas.recordStoreExists(3)) {
                // Entry 1 of record 3 holds three big-endian ints, in the same order they are
                // written back below.
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Atlas.readRecord(3, 1));
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                LicenseCanvas.demo = dataInputStream.readInt() != 0;
                LicenseCanvas.runCount = dataInputStream.readInt();
                LicenseCanvas.failCount = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            else {
                LicenseCanvas.demo = false;
                LicenseCanvas.runCount = 0;
                LicenseCanvas.missingRecord = true;
                LicenseCanvas.failCount = 0;
            }
        }
        catch (Exception ex) {
        }
        this.lastResult = 0;
        // A check is due when the last run ended in demo state, no record existed, or the run
        // count reached checkFrequency. For example, with frequency 10 a stored runCount of 9 just
        // becomes 10 with no request, and the next run sends one.
        final int needsCheck = (LicenseCanvas.demo || LicenseCanvas.missingRecord || LicenseCanvas.runCount >= this.checkFrequency) ? 1 : 0;
        if (needsCheck != 0) {
            switch (this.lastResult = this.requestLicenseStatus()) {
                case -1: {
                    // Server unreachable: each failure adds to failCount, and while it stays
                    // within graceRunsAllowed the result becomes 0 so the game proceeds. demo is
                    // still set, so the next run checks again. With Atlas.debugMode2 set, the
                    // counters are left alone and -1 is returned.
                    if (!Atlas.debugMode2) {
                        if (++LicenseCanvas.failCount <= LicenseCanvas.graceRunsAllowed) {
                            this.lastResult = 0;
                        }
                        LicenseCanvas.demo = true;
                    }
                    break;
                }
                case 1: {
                    // Setting runCount above checkFrequency makes the next run check again even
                    // though demo stays false.
                    LicenseCanvas.runCount = this.checkFrequency + 1;
                    break;
                }
                default: {
                    // Any other result, such as 0, 2, 6001 or 6002, clears the demo flag and
                    // restarts the run count at 1.
                    LicenseCanvas.demo = false;
                    LicenseCanvas.runCount = 1;
                    break;
                }
            }
        }
        else {
            // No check is due, so this run counts toward the next one.
            ++LicenseCanvas.runCount;
        }
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Written in the order they are read above, so the next validateLicense call sees
            // these values.
            dataOutputStream.writeInt(LicenseCanvas.demo ? 1 : 0);
            dataOutputStream.writeInt(LicenseCanvas.runCount);
            dataOutputStream.writeInt(LicenseCanvas.failCount);
            final byte[] array = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            Atlas.writeRecord(3, 1, array);
        }
        catch (Exception ex2) {}
        // LicenseTask denies access on 1 and -1. -1 survives only when the grace runs are used up
        // or debugMode2 is set.
        return this.lastResult;
    }
    
    // Up to three attempts; -1 when the server cannot be reached, 2 when closing the connection fails.
    private int requestLicenseStatus() {
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        int attempts = 0;
        // The type=demo parameter is sent only when both Atlas.debugMode2 and Atlas.demoMode are
        // set.
        final String demoParam = (Atlas.debugMode2 && Atlas.demoMode) ? "type=demo&" : "";
        while (true) {
            try {
                // The query string carries the optional demo parameter, then uid, cid (the client
                // id as a number), gid and ver.
                httpConnection = (HttpConnection)Connector.open(new StringBuffer().append(this.serverUrl).append("?").append(demoParam).append("uid=").append(this.userId).append("&cid=").append((int)this.clientId).append("&gid=").append(this.gameId).append("&ver=").append(this.version).toString());
                httpConnection.setRequestMethod("GET");
                httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                httpConnection.setRequestProperty("Connection", "close");
                final int responseCode = httpConnection.getResponseCode();
                // continue still runs the finally block, so the connection is closed before the
                // next one is opened.
                if (responseCode != 200) {
                    if (++attempts > 2) {
                        return -1;
                    }
                    continue;
                }
                inputStream = httpConnection.openInputStream();
                // Only the first six bytes are read. Status characters '0' to '2' map to results 0
                // to 2. For '3', byte 1 is skipped and bytes 2 to 5 are parsed as an error code. A
                // short reply leaves zero bytes there, so parseInt throws and the catch counts an
                // attempt.
                final byte[] response = new byte[6];
                inputStream.read(response);
                switch (response[0]) {
                    case 48:
                    case 49:
                    case 50:
                        return response[0] - 48;
                    case 51: {
                        final int errorCode = Integer.parseInt(new String(response, 2, response.length - 2));
                        switch (errorCode) {
                            case 6001:
                            case 6002:
                                return errorCode;
                        }
                        // Other error codes fall through to a retry, the same as an unknown status
                        // byte.
                        break;
                    }
                }
                if (++attempts <= 2) {
                    continue;
                }
                // After three unusable replies, the status byte minus '0' is returned; for
                // example, '3' gives 3.
                return response[0] - 48;
            }
            catch (Exception ex) {
                if (++attempts > 2) {
                    return -1;
                }
            }
            finally {
                try {
                    if (httpConnection != null) {
                        httpConnection.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (Exception ex4) {
                    // Because this return is in finally, it replaces any value returned or retry
                    // started in the try block.
                    return 2;
                }
            }
        }
    }
    
    private void showStatus(final String statusText) {
        this.statusText = statusText;
        this.repaint();
        // serviceRepaints blocks until paint has run, so the message is on screen before the
        // network request that follows.
        this.serviceRepaints();
    }
    
    public final void showNotify() {
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(16777215);
        // The text is centered horizontally, with its baseline at mid-height.
        graphics.drawString(this.statusText, this.width >> 1, this.height >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }
    
    /**
     * Stored so that the next paint fills the new area.
     */
    protected final void sizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
    
    static {
        LicenseCanvas.demo = false;
        LicenseCanvas.runCount = 0;
        LicenseCanvas.failCount = 0;
        LicenseCanvas.missingRecord = false;
        LicenseCanvas.graceRunsAllowed = 1;
    }
}
