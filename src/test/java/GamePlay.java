import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/**
 * Plays a game from the keys for the gameplay tests (the shipped JAD: the licence stand-in refuses,
 * so the game is the trial, whose plays allow it) and reads where it stands: the phase
 * (roundPhase), the panels and the families.
 */
final class GamePlay {
    private GamePlay() {
    }

    /** Starts the game, chooses Play in the main menu and waits for the new game's intro. */
    static void start(String name) throws Exception {
        Emulator.startServers();
        Emulator.start(Emulator.JAD);
        assertEquals(22, Emulator.toMainMenu());
        play();
        // the intro shows once both families are built (switchMode) and the intro set up
        assertTrue("intro", waitForFlag("introShown", 8000));
    }

    /**
     * Starts the game and leaves it in the main menu with a game saved after the board rounds
     * given, with both families' scores, as loadSaveGame reads it.
     */
    static void saved(int rounds, int own, int other) throws Exception {
        Emulator.startServers();
        Emulator.start(Emulator.JAD);
        assertEquals(22, Emulator.toMainMenu());
        Emulator.set("hasSaveData", Boolean.TRUE);
        Emulator.set("savedRound", Integer.valueOf(rounds));
        Emulator.set("savedOwnScore", Integer.valueOf(own));
        Emulator.set("savedOtherScore", Integer.valueOf(other));
    }

    /** Chooses Play in the main menu; the trial shows the plays left, and the game starts. */
    static void play() throws Exception {
        Emulator.press(-5);
        assertEquals(34, Emulator.waitForState(34, 3000));
        Emulator.press(-5);
        assertEquals(101, Emulator.waitForState(101, 3000));
    }

    /** A static field of the game, or a field of one (path "teamA.totalScore"). */
    static Object get(String path) throws Exception {
        String[] names = path.split("\\.");
        Object value = Emulator.field(names[0]);
        for (int i = 1; i < names.length; i++) {
            if (Character.isDigit(names[i].charAt(0))) {
                value = java.lang.reflect.Array.get(value, Integer.parseInt(names[i]));
                continue;
            }
            Field f = value.getClass().getDeclaredField(names[i]);
            f.setAccessible(true);
            value = f.get(value);
        }
        return value;
    }

    /** A number field, or a flag as 1 and 0. */
    static int num(String path) throws Exception {
        Object value = get(path);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return ((Number) value).intValue();
    }

    static boolean flag(String path) throws Exception {
        return ((Boolean) get(path)).booleanValue();
    }

    /**
     * Runs one of the game's static methods, as the game would (through a method handle: a
     * reflective call would make the JDK define helper classes in MicroEmulator's class loader).
     */
    static Object run(String method, Class<?>[] types, Object... args) throws Throwable {
        Class<?> atlas = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("Atlas");
        java.lang.reflect.Method m = atlas.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return java.lang.invoke.MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
    }

    /** Runs a method of one of the game's objects, as run does a static one. */
    static Object call(Object target, String method, Class<?>[] types, Object... args) throws Throwable {
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        return java.lang.invoke.MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
    }

    /** A new object of one of the game's classes, made with its constructor of the types given. */
    static Object make(String className, Class<?>[] types, Object... args) throws Throwable {
        Class<?> type = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor(types);
        c.setAccessible(true);
        return java.lang.invoke.MethodHandles.lookup().unreflectConstructor(c).invokeWithArguments(args);
    }

    /** Waits for the field to hold the value; false when the time is up first. */
    static boolean waitFor(String path, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (num(path) != value) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Presses select, as a player going through the messages does, until the field holds the
     * value; false when the time is up first.
     */
    static boolean selectUntil(String path, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (num(path) != value) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Emulator.press(-5);
            for (int i = 0; i < 8 && num(path) != value; i++) {
                Thread.sleep(25);
            }
        }
        return true;
    }

    /** Presses select, one message or step at a time, until the condition holds. */
    static boolean selectUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Emulator.press(-5);
            for (int i = 0; i < 8 && !condition.call().booleanValue(); i++) {
                Thread.sleep(25);
            }
        }
        return true;
    }

    /** The text of the game's current question. */
    static String question() throws Exception {
        return new String((char[]) get("answerSet.stringChars"));
    }

    /** Points of answer index of the current question (0 for the wrong answers listed with it). */
    static int points(int index) throws Exception {
        return points("answerSet", index);
    }

    /** Points of answer index of the question at the path (such as "answerCards.2"). */
    static int points(String question, int index) throws Exception {
        Object[] entries = (Object[]) get(question + ".entries");
        Field score = entries[index].getClass().getDeclaredField("score");
        score.setAccessible(true);
        return score.getInt(entries[index]);
    }

    /** Waits for the game's dialog (messageDialog) to show the text; false when the time is up. */
    static boolean dialogShows(String wanted, long millis) throws Exception {
        return until(() -> flag("messageDialog.visible") && wanted.equals(new String((char[]) get("messageDialog.textArea.text"))), millis);
    }

    /** The answers the list still offers, by their index in the question, in list order. */
    static int[] listed() throws Exception {
        int[] ranks = (int[]) get("rowOrder");
        int[] out = new int[num("itemCount")];
        System.arraycopy(ranks, 0, out, 0, out.length);
        return out;
    }

    /** Whether answer index shows on the board (revealed). */
    static boolean revealed(int index) throws Exception {
        Object entry = ((Object[]) get("boardSlots"))[index];
        Field flipped = entry.getClass().getDeclaredField("flipped");
        flipped.setAccessible(true);
        return flipped.getBoolean(entry);
    }

    /** The bank as the board shows it. */
    static int bank() throws Exception {
        return num("totalDisplay.value");
    }

    /**
     * In a face-off: waits for the question (panel 1) to finish opening, then buzzes in with select
     * before the other family's timer runs out, which opens the answer list (panel 2).
     */
    static void buzzIn() throws Exception {
        assertTrue("question shown", selectUntil("panelState", 1, 15000));
        assertTrue("question opened", waitForFlag("dialogOpen", 5000));
        Emulator.press(-5);
        assertTrue("answer list", waitFor("panelState", 2, 2000));
    }

    /** Waits for the condition; false when the time is up first. */
    static boolean until(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    static boolean waitForFlag(String path, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!flag(path)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * With the answer list open (panel 2), moves its selection with down to the row of answer
     * index and selects it; returns when the pick is judged (panel 5).
     */
    static void pick(int index) throws Exception {
        assertTrue("answer list", waitFor("panelState", 2, 8000));
        // the list takes keys once it stands (its slide starts in the same frame as panel 2)
        Thread.sleep(100);
        choose(index);
        assertTrue("pick judged", waitFor("panelState", 5, 4000));
        // the judging (handleSlotClick) goes on in the same frame after panel 5 opens
        Thread.sleep(100);
    }

    /** Waits for the answer list to stand (its slide has ended); false when 3 s pass first. */
    static boolean listStands() throws Exception {
        return until(() -> num("ballSprites.0.current") == num("ballSprites.0.target"), 3000);
    }

    /** With the answer list open, waits for it to stand, moves down to answer index and selects it. */
    static void choose(int index) throws Exception {
        listStands();
        int[] rows = listed();
        int row = -1;
        for (int r = 0; r < rows.length; r++) {
            if (rows[r] == index) {
                row = r;
            }
        }
        assertTrue("answer " + index + " listed", row >= 0);
        while (num("selectedItem") != row) {
            int before = num("selectedItem");
            Emulator.press(-2);
            for (int i = 0; i < 20 && num("selectedItem") == before; i++) {
                Thread.sleep(10);
            }
        }
        Emulator.press(-5);
    }

    /** An answer still in the list that scores no points (one of the question's wrong answers). */
    static int wrongAnswer() throws Exception {
        for (int index : listed()) {
            if (points(index) == 0) {
                return index;
            }
        }
        throw new AssertionError("no wrong answer left in the list");
    }
}
