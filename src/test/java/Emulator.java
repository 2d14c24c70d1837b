import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, in this JVM, as a player's handset would, and
 * reads the game's static state through the class loader that loaded the MIDlet.
 */
final class Emulator {
    static final String JAD = "src/main/jad/GameMIDletFAMFEUD.jad";

    private Emulator() {
    }

    static MIDlet start(String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclasspath", "target/classes", "--propertiesjad", jad,
                "GameMIDletFAMFEUD"});
        MIDlet midlet = null;
        for (int i = 0; i < 100 && midlet == null; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            Thread.sleep(50);
        }
        return midlet;
    }

    static Object field(String name) throws Exception {
        Class<?> atlas = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("Atlas");
        Field f = atlas.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int state() throws Exception {
        return ((Integer) field("currentState")).intValue();
    }

    /** Waits up to the given time for the game to reach the state; returns the state it is in. */
    static int waitForState(int wanted, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != wanted && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return state();
    }

    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(120);
    }
}
