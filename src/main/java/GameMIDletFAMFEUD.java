import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletFAMFEUD extends MIDlet implements Runnable {

    public GameMIDletFAMFEUD() {
        Engine.midlet = this;
        currentDisplay = canvas = Engine.createCanvas();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        Engine.pause();
    }

    public void startApp() {
        if (currentDisplay != null) {
            Displayable displayable = currentDisplay;
            // Re-reading the saved screen before making it current keeps the same view across a
            // pause.
            currentDisplay = displayable;
            if (Engine.display.getCurrent() != displayable) {
                Engine.display.setCurrent(displayable);
            }
        }
        // Only the game canvas resumes the engine; any other screen leaves it paused.
        if (currentDisplay == canvas) {
            Engine.resume();
        }
    }

    public void run() {
        Engine.runningThreads++;
        try {
            // Which task this worker runs comes from Engine.threadTask, read once when the thread
            // starts.
            switch (Engine.threadTask) {
            case 0:
                Engine.runMainTask();
                break;

            case 9:
                System.gc();
                Engine.runBackgroundTask();
                break;

            // Task 2 falls through into task 3, so after the platform request the MIDlet always
            // exits.
            case 2:
                platformRequest(null);
                Engine.sleep(100L);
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
            Engine.runningThreads--;
            Thread thread = Thread.currentThread();
            for(int k = 0; k < Engine.threads.length; k++) {
                if(thread == Engine.threads[k]) {
                    Engine.threads[k] = null;
                    break;
                }
            }

            System.gc();
        }
    }

    public final String getPropertyOrDefault(String key, String defaultValue) {
        String value;
        // A missing property gives the default; a present one is trimmed of surrounding blanks.
        return (value = getAppProperty(key)) == null ? defaultValue : value.trim();
    }

    private static GameView canvas;
    private static Displayable currentDisplay;
}
