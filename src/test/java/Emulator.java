import static org.junit.Assert.assertEquals;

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

    /** Starts the game as start does, on a device of the class given (MicroEmulator's --device). */
    static MIDlet startOn(String jad, String deviceClass) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--device", deviceClass, "--appclasspath", "target/classes", "--propertiesjad",
                jad, "GameMIDletFAMFEUD"});
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet();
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

    /**
     * Writes target/NAME.jad: the shipped JAD with each "Key: value" line given taking the place of
     * that key's line, or added when the key is not there.
     */
    static String jad(String name, String... lines) throws Exception {
        java.util.List<String> out = new java.util.ArrayList<String>(
                java.nio.file.Files.readAllLines(java.nio.file.Paths.get(JAD)));
        for (String line : lines) {
            String key = line.substring(0, line.indexOf(':') + 1);
            boolean found = false;
            for (int i = 0; i < out.size(); i++) {
                if (out.get(i).startsWith(key)) {
                    out.set(i, line);
                    found = true;
                }
            }
            if (!found) {
                out.add(line);
            }
        }
        String path = "target/" + name + ".jad";
        java.nio.file.Files.write(java.nio.file.Paths.get(path), out);
        return path;
    }

    /**
     * Starts the licence (8081) and purchase (8082) stand-ins of stubs/servers in this JVM, on the
     * ports the shipped JAD names; a port already taken is left to whatever listens there.
     */
    static void startServers() throws Exception {
        String[][] servers = {{"servers.LicenceServer", "8081"}, {"servers.PurchaseServer", "8082"}};
        for (String[] server : servers) {
            try {
                Class.forName(server[0]).getMethod("main", String[].class)
                        .invoke(null, (Object) new String[] {server[1]});
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (!(e.getCause() instanceof java.net.BindException)) {
                    throw e;
                }
            }
        }
    }

    /**
     * Starts the game with its record stores in files under home (as on a handset, they outlast
     * the MIDlet); a second call is a restart: the running game's loop is stopped and a new MIDlet
     * with fresh classes starts on the same stores.
     */
    static MIDlet startKeepingStores(String jad, java.io.File home) throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old != null) {
            Field loop = old.getClass().getClassLoader().loadClass("Atlas").getDeclaredField("gameThread");
            loop.setAccessible(true);
            loop.set(null, null);
            Thread.sleep(200);
        }
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", "--propertiesjad", jad,
                "GameMIDletFAMFEUD"});
        MIDlet midlet = null;
        for (int i = 0; i < 100 && (midlet == null || midlet == old); i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            Thread.sleep(50);
        }
        return midlet;
    }

    /** Reads a static field of any of the MIDlet's classes (such as DeviceFeedback). */
    static Object field(String className, String name) throws Exception {
        Class<?> type = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Watches the game until it reaches the state (or the time is up); returns the states it went through. */
    static java.util.List<Integer> statesUntil(int wanted, long millis) throws Exception {
        java.util.List<Integer> seen = new java.util.ArrayList<Integer>();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && (seen.isEmpty() || seen.get(seen.size() - 1) != wanted)) {
            int s = state();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            Thread.sleep(2);
        }
        return seen;
    }

    /** Presses the key and, from the state before it, watches the states as statesUntil does. */
    static java.util.List<Integer> pressAndWatch(final int keyCode, int wanted, long millis) throws Exception {
        int first = state();
        Thread presser = new Thread() {
            public void run() {
                try {
                    press(keyCode);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        presser.start();
        java.util.List<Integer> seen = statesUntil(wanted, millis);
        if (seen.get(0) != first) {
            seen.add(0, first);
        }
        presser.join();
        return seen;
    }

    /** Presses the keys through the sound prompt and the intro and waits for the main menu. */
    static int toMainMenu() throws Exception {
        waitForState(45, 15000);
        press(-2);
        press(-5);
        waitForState(9, 5000);
        press(-5);
        return waitForState(22, 10000);
    }

    /**
     * Behind the licence check, which the shipped JAD and the licence stand-in keep refusing: once
     * the sound prompt shows (state 3 has run), sets what LicenseTask's accepting branch and state 3
     * would have set for a granted licence (no trial), then goes on to the main menu as toMainMenu.
     */
    static int toMainMenuLicensed() throws Exception {
        waitForState(45, 15000);
        for (String flag : new String[] {"debugMode2", "demoGameLimited", "trialMode", "nameEntryLocked", "menuHidden"}) {
            set(flag, Boolean.FALSE);
        }
        return toMainMenu();
    }

    /**
     * Presses through the sound prompt (sound off), the title and the splash to the main menu, and
     * opens Options (state 27).
     */
    static void toOptionsWithSoundOff() throws Exception {
        assertEquals(45, waitForState(45, 15000));
        press(-5); // Sound Off
        assertEquals(9, waitForState(9, 5000));
        press(-5);
        assertEquals(14, waitForState(14, 5000));
        press(-5);
        assertEquals(22, waitForState(22, 2000));
        press(-2);
        press(-2);
        press(-5);
        assertEquals(27, waitForState(27, 2000));
    }

    /** Moves down the shown menu to the item with the label (at most ten steps) and selects it. */
    static void choose(String label) throws Exception {
        for (int i = 0; i < 10 && !label.equals(((String[]) field("menuItems"))[((Integer) field("menuSelection")).intValue()]); i++) {
            press(-2);
        }
        press(-5);
    }

    /** A copy of what the handset's screen shows now. */
    static java.awt.image.BufferedImage screen() throws Exception {
        Object display = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        Object image = ((org.microemu.EmulatorContext) context.get(display)).getDisplayComponent().getDisplayImage();
        java.awt.Image awt = ((org.microemu.device.j2se.J2SEMutableImage) image).getImage();
        java.awt.image.BufferedImage copy = new java.awt.image.BufferedImage(awt.getWidth(null), awt.getHeight(null),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(awt, 0, 0, null);
        return copy;
    }

    /** Holds the key down for the time given, as a player keeping it pressed, then lets it go. */
    static void hold(int keyCode, long millis) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Sets a static field of Atlas, read through the MIDlet's class loader as field does. */
    static void set(String name, Object value) throws Exception {
        Class<?> atlas = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("Atlas");
        Field f = atlas.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs a static method of Atlas that takes no arguments and returns its result. */
    static Object call(String method) throws Exception {
        Class<?> atlas = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("Atlas");
        java.lang.reflect.Method m = atlas.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(null);
    }

    /** Runs a static method of Atlas that takes one argument of the type given; returns its result. */
    static Object call(String method, Class<?> type, Object argument) throws Exception {
        Class<?> atlas = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("Atlas");
        java.lang.reflect.Method m = atlas.getDeclaredMethod(method, type);
        m.setAccessible(true);
        return m.invoke(null, argument);
    }

    /** The text the game's string id stands for (Atlas.getString). */
    static String text(int id) throws Exception {
        return (String) call("getString", int.class, Integer.valueOf(id));
    }

    /**
     * Presses and releases the key; the release goes to the display the press went to, which
     * outlasts a MIDlet that the key ends.
     */
    static void press(int keyCode) throws Exception {
        org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(120);
        display.keyReleased(keyCode);
        Thread.sleep(120);
    }
}
