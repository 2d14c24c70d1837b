import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * J27 with Glu-Sound-Manager: samsung in this test's own JAD: SoundPlayer, the third backend,
 * keeps the ten sounds' bytes in the resource cache from state 5, builds a player for each sound
 * it plays, vibrates through Display.vibrate and stops the sound when the handset pauses the game.
 */
public class SamsungSoundTest {
    @Test
    public void samsungPlaysVibratesAndStopsOnPause() throws Exception {
        assertNotNull(Emulator.startOn(Emulator.jad("samsung", "Glu-Sound-Manager: samsung"),
                SoundTest.VibratingDevice.class.getName()));
        assertEquals("sound prompt", 45, Emulator.waitForState(45, 15000));
        assertEquals("SoundPlayer", Emulator.field("DeviceFeedback", "backend").getClass().getName());
        Map<?, ?> cache = (Map<?, ?>) Emulator.field("cache");
        for (int id = SoundTest.TITLE; id <= 0x0b0001a1; id++) {
            assertTrue("sound " + Integer.toHexString(id) + " loaded at state 5", cache.get(id) instanceof byte[]);
        }

        Emulator.press(-2); // sound on
        Emulator.press(-5);
        assertEquals("title", 9, Emulator.waitForState(9, 5000));
        GamePlay.until(() -> Emulator.field("SoundPlayer", "currentPlayer") != null, 5000); // built after its id
        assertEquals(SoundTest.TITLE, Emulator.field("SoundPlayer", "currentId"));
        assertNotNull(Emulator.field("SoundPlayer", "currentPlayer"));

        Emulator.press(-5);
        assertEquals("main menu", 22, Emulator.waitForState(22, 10000));
        Emulator.choose("Options");
        assertEquals("options", 27, Emulator.waitForState(27, 3000));
        Emulator.press(-2);
        Emulator.press(-5); // vibration on: the handset vibrates for 800 ms
        GamePlay.until(() -> !SoundTest.VibratingDevice.vibrations.isEmpty(), 5000);
        assertEquals("[800]", SoundTest.VibratingDevice.vibrations.toString());
        Emulator.press(-1);
        Emulator.press(-5); // sound on: the option sound plays
        GamePlay.until(() -> Emulator.field("SoundPlayer", "currentPlayer") != null, 5000);
        assertEquals(SoundTest.OPTION, Emulator.field("SoundPlayer", "currentId"));
        assertNotNull(Emulator.field("SoundPlayer", "currentPlayer"));

        MIDletBridge.getMIDletAccess().pauseApp(); // the handset pauses the game: the sound stops
        assertEquals(-1, Emulator.field("SoundPlayer", "currentId"));
        assertNull(Emulator.field("SoundPlayer", "currentPlayer"));
    }
}
