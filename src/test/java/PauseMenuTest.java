import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The in-game pause menu (32): back or the right soft key in a game opens it; resume, options,
 * help, and quit after a confirmation. The shipped JAD: the licence stand-in refuses, so the game is
 * the trial: Play spends a play (34), and quitting the game ends the trial's session (36, then the
 * upgrade offer), whose refusal ends the MIDlet (39).
 */
public class PauseMenuTest {
    @Test
    public void pauseMenuResumesOpensOptionsAndHelpAndQuittingEndsTheTrialsSession() throws Exception {
        Emulator.startServers();
        MIDlet midlet = Emulator.start(Emulator.JAD);
        assertEquals(22, Emulator.toMainMenu());
        assertEquals(Arrays.asList(22, 34), Emulator.pressAndWatch(-5, 34, 3000)); // Play: the plays left
        assertEquals(Arrays.asList(34, 100, 101), Emulator.pressAndWatch(-5, 101, 3000));
        // the pause key waits for the game's first phase (not during the introduction)
        for (int i = 0; i < 12 && ((Integer) Emulator.field("roundPhase")).intValue() % 8 == 0; i++) {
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
        assertEquals("the trial's session ends", 36, Emulator.waitForState(36, 2000));
        assertEquals(Emulator.field("timeExpiredPrompt"), Emulator.field("pendingMessage"));
        Emulator.press(-5);
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Upgrade to the full game?", Emulator.field("confirmText"));
        Emulator.press(-7); // no thanks
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame("the MIDlet ended", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
