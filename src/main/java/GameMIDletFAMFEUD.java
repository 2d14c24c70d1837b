import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletFAMFEUD extends MIDlet implements Runnable {

    public GameMIDletFAMFEUD() {
        Atlas.midlet = this;
        // The id table and data groups must be known before readConfig selects the locale group,
        // and both before the loop's first states read settings, strings and resources.
        Atlas.loadIndex();
        Atlas.readConfig();
        currentDisplay = canvas = Atlas.createCanvas();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        Atlas.setPaused(true);
    }

    public void startApp() {
        // With the licence check on (Glu-Mrc-Enabled) the first start leaves the game paused and
        // runs LicenseTask on its own thread: it shows LicenseCanvas while it asks the licence
        // server, then either hands the display back to the game canvas and resumes the game, or
        // shows "Access Denied".
        if (Atlas.demoMode && licenseTask == null) {
            currentDisplay = null;
            new Thread(licenseTask = new LicenseTask(this)).start();
        }
        if (currentDisplay != null) {
            Displayable displayable = currentDisplay;
            // Re-reading the saved screen before making it current keeps the same view across a
            // pause.
            currentDisplay = displayable;
            if (Atlas.display.getCurrent() != displayable) {
                Atlas.display.setCurrent(displayable);
            }
        }
        // Only the game canvas resumes the engine; any other screen leaves it paused.
        if (currentDisplay == canvas) {
            Atlas.resume();
        }
    }

    public void run() {
        Atlas.runningThreads++;
        try {
            // Which task this worker runs comes from Atlas.loadingStep, read once when the thread
            // starts.
            switch (Atlas.loadingStep) {
            case 0:
                Atlas.loadCategories();
                break;

            case 9:
                System.gc();
                Atlas.runBackgroundTask();
                break;

            // Task 2 falls through into task 3, so after the platform request the MIDlet always
            // exits.
            case 2:
                platformRequest(null);
                Atlas.sleep(100L);
                // fall through

            case 3:
                notifyDestroyed();
                break;
            }
        } catch(Exception exception) {
            // a failed task only ends this worker thread
        } finally {
            // The counter and the slot are cleared even when the task throws, so the slot can be
            // reused.
            Atlas.runningThreads--;
            Thread thread = Thread.currentThread();
            for(int k = 0; k < Atlas.threads.length; k++) {
                if(thread == Atlas.threads[k]) {
                    Atlas.threads[k] = null;
                    break;
                }
            }

            System.gc();
        }
    }

    /**
     * The game canvas, which another screen (such as the licence check) hands the display back to.
     */
    public static Displayable getGameCanvas() {
        return canvas;
    }

    /**
     * Remembers the screen, as startApp does, and makes it current.
     */
    public static void setCurrent(Displayable displayable) {
        currentDisplay = displayable;
        if (Atlas.display.getCurrent() != displayable) {
            Atlas.display.setCurrent(displayable);
        }
    }

    public final String getPropertyOrDefault(String key, String defaultValue) {
        String value;
        // A missing property gives the default; a present one is trimmed of surrounding blanks.
        return (value = getAppProperty(key)) == null ? defaultValue : value.trim();
    }

    private static GameCanvas canvas;
    private static Displayable currentDisplay;
    private static LicenseTask licenseTask;
}
