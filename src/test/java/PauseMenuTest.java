import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/**
 * The in-game pause menu (32): back or the right soft key in a game opens it; resume, options,
 * help, and quit to the main menu after a confirmation. The full game's JAD (no trial), since the
 * trial's gate is before the game.
 */
public class PauseMenuTest {
    @Test
    public void pauseMenuResumesOpensOptionsAndHelpAndQuitsToTheMainMenu() throws Exception {
        Emulator.start(Emulator.jad("full-pause", "Glu-Demo-Enabled: false", "Glu-Mrc-Enabled: false"));
        assertEquals(22, Emulator.toMainMenu());
        assertEquals(Arrays.asList(22, 30, 100, 101), Emulator.pressAndWatch(-5, 101, 3000)); // Play
        // the pause key waits for the game's first phase (not during the introduction)
        for (int i = 0; i < 12 && ((Integer) Emulator.field("menuHeight")).intValue() % 8 == 0; i++) {
            Emulator.press(-5);
            Thread.sleep(200);
        }
        Emulator.press(-7);
        assertEquals(32, Emulator.waitForState(32, 2000));
        assertEquals(Arrays.asList("Resume", "Options", "Help", "Main Menu"),
                Arrays.asList((String[]) Emulator.field("menuItems")));
        Emulator.press(-5);
        assertEquals(101, Emulator.waitForState(101, 2000));
        Emulator.press(-8); // the back key pauses too
        assertEquals(32, Emulator.waitForState(32, 2000));
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(27, Emulator.waitForState(27, 2000));
        Emulator.press(-7);
        assertEquals(32, Emulator.waitForState(32, 2000));
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(28, Emulator.waitForState(28, 2000));
        Emulator.press(-7);
        assertEquals(32, Emulator.waitForState(32, 2000));
        Emulator.press(-1); // up wraps to Main Menu
        Emulator.press(-5);
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Quit this game and go back to the main menu?", Emulator.field("confirmText"));
        Emulator.press(-5);
        assertEquals(22, Emulator.waitForState(22, 2000));
    }
}
