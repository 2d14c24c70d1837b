import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The main menu (22) driven with the keys: digits, the soft keys and the back key. */
public class MenuKeysTest {
    private static int selection() throws Exception {
        return ((Integer) Emulator.field("menuSelection")).intValue();
    }

    /** Moves down with '8' to the item and chooses it with the key. */
    private static void choose(String label, int key) throws Exception {
        List<String> items = Arrays.asList((String[]) Emulator.field("menuItems"));
        assertTrue(label + " in " + items, items.contains(label));
        while (selection() != items.indexOf(label)) {
            Emulator.press(56);
        }
        Emulator.press(key);
    }

    @Test
    public void everyItemGoesWhereTheCodeSendsItAndBackComesHome() throws Exception {
        Emulator.start(Emulator.jad("menu-online", "Glu-No-Network: false"));
        assertEquals(45, Emulator.waitForState(45, 15000));
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(9, Emulator.waitForState(9, 5000));
        // fire on the title skips its frames (10) and the hold (11) to the loading caption
        assertEquals(Arrays.asList(9, 12, 13), Emulator.pressAndWatch(-5, 13, 5000));
        assertEquals(Arrays.asList(13, 14), Emulator.pressAndWatch(-5, 14, 600)); // and the logo's 1 s
        List<Integer> states = Emulator.pressAndWatch(-5, 22, 1000); // fire ends the splash screen
        assertEquals(22, states.get(states.size() - 1).intValue());
        assertEquals(Arrays.asList("Play", "Play Online", "My Family", "Options", "Help", "About",
                "Buy Full Game", "Exit"), Arrays.asList((String[]) Emulator.field("menuItems")));

        Emulator.press(50); // '2' is up: from the first item it wraps to the last
        assertEquals(7, selection());
        Emulator.press(56); // '8' is down: from the last item it wraps to the first
        assertEquals(0, selection());

        choose("Options", -6); // left soft key (OK) chooses like select
        assertEquals(27, Emulator.waitForState(27, 2000));
        Emulator.press(-7); // right soft key: Back
        assertEquals(22, Emulator.waitForState(22, 2000));
        choose("Help", 53);
        assertEquals(28, Emulator.waitForState(28, 2000));
        Emulator.press(-8); // the back key
        assertEquals(22, Emulator.waitForState(22, 2000));
        choose("About", -5);
        assertEquals(29, Emulator.waitForState(29, 2000));
        Emulator.press(-7);
        assertEquals(22, Emulator.waitForState(22, 2000));
        choose("Buy Full Game", 53); // the trial's item: the upgrade prompt
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Upgrade to the full game?", Emulator.field("confirmText"));
        Emulator.press(-7);
        assertEquals(22, Emulator.waitForState(22, 2000));
        choose("Exit", 53);
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Exit the game?", Emulator.field("confirmText"));
        Emulator.press(-7);
        assertEquals(22, Emulator.waitForState(22, 2000));
        Emulator.press(-7); // right soft key on the main menu (Exit) is back: it asks to exit
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Exit the game?", Emulator.field("confirmText"));
        Emulator.press(-8);
        assertEquals(22, Emulator.waitForState(22, 2000));

        List<String> items = Arrays.asList((String[]) Emulator.field("menuItems"));
        while (selection() != items.indexOf("Play Online")) {
            Emulator.press(56);
        }
        assertEquals(Arrays.asList(22, 41, 100, 101), Emulator.pressAndWatch(53, 101, 3000));
        assertEquals(1, ((Integer) Emulator.field("gameMode")).intValue());
        assertFalse(((Boolean) Emulator.field("menuShown")).booleanValue());
    }
}
