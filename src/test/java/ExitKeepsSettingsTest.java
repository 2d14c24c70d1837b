import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit (33, 39) ends the MIDlet; an options change saved on leaving the options is read back from
 * record store 0 when the game is started again. The full game's JAD (no trial, no licence check),
 * since in the trial the upgrade offer comes before the exit.
 */
public class ExitKeepsSettingsTest {
    private static void toMainMenuWithSoundOff() throws Exception {
        assertEquals(45, Emulator.waitForState(45, 15000));
        Emulator.press(-5); // Sound Off
        assertEquals(9, Emulator.waitForState(9, 5000));
        Emulator.press(-5);
        assertEquals(14, Emulator.waitForState(14, 5000));
        Emulator.press(-5);
        assertEquals(22, Emulator.waitForState(22, 2000));
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(27, Emulator.waitForState(27, 2000));
    }

    @Test
    public void exitEndsTheMidletAndTheOptionsAreReadBackAtTheNextStart() throws Exception {
        String jad = Emulator.jad("full", "Glu-Demo-Enabled: false", "Glu-Mrc-Enabled: false");
        File home = new File("target/exit-keeps-settings-" + System.currentTimeMillis());
        MIDlet first = Emulator.startKeepingStores(jad, home);
        assertEquals(45, Emulator.waitForState(45, 15000));
        assertEquals(Boolean.FALSE, Emulator.field("DeviceFeedback", "vibrationEnabled")); // no settings yet
        toMainMenuWithSoundOff();
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(Arrays.asList("Sound Off", "Vibration On"), Arrays.asList((String[]) Emulator.field("menuItems")));
        Emulator.press(-7); // leaving the options saves them
        assertEquals(22, Emulator.waitForState(22, 2000));
        Emulator.press(-7);
        assertEquals(33, Emulator.waitForState(33, 2000));
        assertEquals("Exit the game?", Emulator.field("confirmText"));
        Field state = first.getClass().getClassLoader().loadClass("Atlas").getDeclaredField("currentState");
        state.setAccessible(true);
        Emulator.press(-5);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == first; i++) {
            Thread.sleep(20);
        }
        assertEquals(39, state.get(null));
        assertNotSame("the MIDlet ended (notifyDestroyed)", first, MIDletBridge.getCurrentMIDlet());

        assertNotSame(first, Emulator.startKeepingStores(jad, home));
        assertEquals(45, Emulator.waitForState(45, 15000));
        // state 3 read the vibration setting back from record store 0
        assertTrue(((Boolean) Emulator.field("DeviceFeedback", "vibrationEnabled")).booleanValue());
        toMainMenuWithSoundOff();
        assertEquals(Arrays.asList("Sound Off", "Vibration On"), Arrays.asList((String[]) Emulator.field("menuItems")));
    }
}
