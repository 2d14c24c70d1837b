/*
 * Drives the game into Help with key presses, checks each scroll step against the text box's
 * fields, then goes back and opens About and the item below it from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help (28) and About (29): text pages that scroll with up and down; back returns to the menu. */
public class HelpAboutTest {
    /**
     * The first line shown, so each press can be checked against an exact position.
     */
    private static int scroll() throws Exception {
        return ((Integer) Emulator.field("textBoxScroll")).intValue();
    }

    @Test
    public void helpScrollsWithUpAndDownAndBackReturns() throws Exception {
        Emulator.start(Emulator.JAD);
        assertEquals(22, Emulator.toMainMenu());
        // Three downs from the first menu item reach Help.
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals(28, Emulator.waitForState(28, 2000));
        assertTrue(((String) Emulator.field("textBoxText")).contains("Press 5 or the left soft key to choose."));
        assertTrue("scroll arrows", ((Boolean) Emulator.field("textBoxArrows")).booleanValue());
        // The line count is the length of the second row of textBoxLines, and the last reachable
        // scroll is that count minus the visible lines.
        int lines = ((char[][]) Emulator.field("textBoxLines"))[1].length;
        int shown = ((Integer) Emulator.field("textBoxVisibleLines")).intValue();
        Emulator.press(-1);
        assertEquals("up at the top stays", 0, scroll());
        Emulator.press(-2);
        assertEquals(1, scroll());
        Emulator.press(-2);
        assertEquals(2, scroll());
        Emulator.press(-1);
        assertEquals(1, scroll());
        // Key 56 (KEY_NUM8) moves down; starting at scroll 1, this makes two more presses than are
        // needed to reach the end, so the stop is tested.
        for (int i = 1; i < lines - shown + 2; i++) {
            Emulator.press(56);
        }
        assertEquals("down stops at the last line", lines - shown, scroll());
        Emulator.press(-7);
        assertEquals(22, Emulator.waitForState(22, 2000));
        assertFalse("the help text is gone from under the menu", ((Boolean) Emulator.field("textBoxShown")).booleanValue());

        Emulator.press(-1);
        Emulator.press(-1);
        Emulator.press(-1); // up wraps: Exit, Buy Full Game, About
        Emulator.press(-5);
        assertEquals(29, Emulator.waitForState(29, 2000));
        assertTrue(((String) Emulator.field("textBoxText")).contains("Version 1.0.0"));
        Emulator.press(-7);
        assertEquals(22, Emulator.waitForState(22, 2000));
        // One down from About, then select, leads to state 42.
        Emulator.press(-2); // and the family editor
        Emulator.press(-5);
        assertEquals(42, Emulator.waitForState(42, 2000));
    }
}
