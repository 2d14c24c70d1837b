import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J23 trial limits, with the licence check on and refused: a play credit is spent per game and
 * kept in record store 2, game time past Glu-Demo-Time-Limit ends the game in the expired screen
 * (36), and after a restart with no plays left Play leads to the expired screen.
 */
public class TrialTest {
    @Test
    public void playsLeftCountDownAcrossARestartAndGameTimeRunsOut() throws Exception {
        // The shipped JAD's trial with one play and 1.5 s of game time.
        String jad = Emulator.jad("trial", "Glu-Demo-Play-Limit: 1", "Glu-Demo-Time-Limit: 1500");
        File home = Files.createTempDirectory("trial").toFile();
        Emulator.startServers();
        Emulator.startKeepingStores(jad, home);
        assertEquals("main menu", 22, Emulator.toMainMenu());
        assertTrue("trial", ((Boolean) Emulator.field("trialMode")).booleanValue());
        Emulator.press(-5); // Play
        assertEquals("plays-left screen", 34, Emulator.waitForState(34, 3000));
        assertEquals("plays left shown", 1, ((Integer) Emulator.field("ammoCount")).intValue());
        Emulator.press(-5);
        assertEquals("game", 101, Emulator.waitForState(101, 5000));
        assertEquals("credit spent", 0, ((Integer) Emulator.field("creditsLeft")).intValue());
        assertEquals("game time is up", 36, Emulator.waitForState(36, 5000));
        assertEquals(Emulator.field("timeExpiredPrompt"), Emulator.field("pendingMessage"));

        Emulator.startKeepingStores(jad, home);
        assertEquals("main menu after the restart", 22, Emulator.toMainMenu());
        assertEquals("no plays left after the restart", 0, ((Integer) Emulator.field("ammoCount")).intValue());
        Emulator.press(-5); // Play
        assertEquals("plays used up", 36, Emulator.waitForState(36, 3000));
        assertEquals(Emulator.field("playExpiredText"), Emulator.field("pendingMessage"));
    }
}
