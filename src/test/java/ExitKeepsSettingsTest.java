import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * An options change saved on leaving the options is read back from record store 0 when the game
 * is started again. The shipped JAD: the licence stand-in refuses, so the game runs as the trial,
 * whose Exit (33) leads to the upgrade offer (35), and declining it returns to the main menu (with
 * the licence check on, only an ended trial goes on to 39: see PauseMenuTest).
 */
public class ExitKeepsSettingsTest {
    @Test
    public void optionsAreReadBackAtTheNextStartAndTheTrialsExitOffersTheUpgrade() throws Exception {
        String jad = Emulator.JAD;
        Emulator.startServers();
        File home = new File("target/exit-keeps-settings-" + System.currentTimeMillis());
        MIDlet first = Emulator.startKeepingStores(jad, home);
        assertEquals(45, Emulator.waitForState(45, 15000));
        assertEquals(Boolean.FALSE, Emulator.field("DeviceFeedback", "vibrationEnabled")); // no settings yet
        assertTrue("the refused licence leaves the trial on", ((Boolean) Emulator.field("trialMode")).booleanValue());
        Emulator.toOptionsWithSoundOff();
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(Arrays.asList("Sound Off", "Vibration On"), Arrays.asList((String[]) Emulator.field("menuItems")));
        Emulator.press(-7); // leaving the options saves them
        assertEquals(22, Emulator.waitForState(22, 2000));
        Emulator.press(-7);
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Exit the game?", Emulator.field("confirmText"));
        Emulator.press(-5);
        for (int i = 0; i < 100 && !"Upgrade to the full game?".equals(Emulator.field("confirmText")); i++) {
            Thread.sleep(20);
        }
        assertEquals("the trial offers the upgrade instead", "Upgrade to the full game?", Emulator.field("confirmText"));
        Emulator.press(-7); // no thanks: with the licence check (MRC) on, the trial goes back to its menu
        assertEquals(22, Emulator.waitForState(22, 2000));
        assertSame("the trial's MIDlet runs on", first, MIDletBridge.getCurrentMIDlet());

        // the handset ends the MIDlet; the stores outlast it
        assertNotSame(first, Emulator.startKeepingStores(jad, home));
        assertEquals(45, Emulator.waitForState(45, 15000));
        // state 3 read the vibration setting back from record store 0
        assertTrue(((Boolean) Emulator.field("DeviceFeedback", "vibrationEnabled")).booleanValue());
        Emulator.toOptionsWithSoundOff();
        assertEquals(Arrays.asList("Sound Off", "Vibration On"), Arrays.asList((String[]) Emulator.field("menuItems")));
    }
}
