import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDevice;

/**
 * J27 with the shipped JAD (Glu-Sound-Manager: midp20): MediaSoundPlayer loads the ten sounds at
 * state 5 as players of javax.microedition.media and plays them at their events; with sound off,
 * vibration requests reach Display.vibrate. MicroEmulator has no audio device here, so what the
 * test sees is the player the backend hands the sound to (its currentPlayer).
 */
public class SoundTest {
    static final int TITLE = 0x0b000198;
    static final int OPTION = 0x0b00019b;

    /** MicroEmulator's default device, which keeps the durations Display.vibrate asks for. */
    public static class VibratingDevice extends J2SEDevice {
        static final List<Integer> vibrations = new CopyOnWriteArrayList<Integer>();

        @Override
        public boolean vibrate(int duration) {
            vibrations.add(duration);
            return true;
        }
    }

    @Test
    public void midp20PlaysTheTitleAndOptionSoundsAndVibratesWithSoundOff() throws Exception {
        assertNotNull(Emulator.startOn(Emulator.JAD, VibratingDevice.class.getName()));
        assertEquals("sound prompt", 45, Emulator.waitForState(45, 15000));
        assertEquals("MediaSoundPlayer", Emulator.field("DeviceFeedback", "backend").getClass().getName());
        Map<?, ?> players = (Map<?, ?>) Emulator.field("MediaSoundPlayer", "playerCache");
        assertEquals("the ten sounds are loaded at state 5", 10, players.size());

        Emulator.press(-2); // sound on
        Emulator.press(-5);
        assertEquals("title", 9, Emulator.waitForState(9, 5000));
        assertPlaying(players.get(TITLE));

        Emulator.press(-5);
        assertEquals("main menu", 22, Emulator.waitForState(22, 10000));
        Emulator.choose("Options");
        assertEquals("options", 27, Emulator.waitForState(27, 3000));
        Emulator.press(-2);
        Emulator.press(-5); // vibration on (so sound off): the handset vibrates for 800 ms
        GamePlay.until(() -> !VibratingDevice.vibrations.isEmpty(), 5000);
        assertEquals("[800]", VibratingDevice.vibrations.toString());
        Emulator.press(-1);
        Emulator.press(-5); // sound on: the option sound plays
        assertPlaying(players.get(OPTION));
        Emulator.press(-5); // sound off: playback stops, and nothing vibrates
        GamePlay.until(() -> Emulator.field("MediaSoundPlayer", "currentPlayer") == null, 5000);
        assertNull(Emulator.field("MediaSoundPlayer", "currentPlayer"));
        assertEquals("[800]", VibratingDevice.vibrations.toString());
        Emulator.press(-5);
        assertPlaying(players.get(OPTION));

        // Another screen hides the canvas: hideNotify stops the sound.
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("other"));
        GamePlay.until(() -> Emulator.field("MediaSoundPlayer", "currentPlayer") == null, 5000);
        assertNull(Emulator.field("MediaSoundPlayer", "currentPlayer"));
        assertEquals("kept for the next time", Player.REALIZED, ((Player) players.get(OPTION)).getState());
    }

    /** The backend hands the sound's own player (loaded at state 5) to the host (waited for). */
    static void assertPlaying(Object player) throws Exception {
        GamePlay.until(() -> Emulator.field("MediaSoundPlayer", "currentPlayer") == player, 5000);
        assertNotNull(player);
        assertSame(player, Emulator.field("MediaSoundPlayer", "currentPlayer"));
    }
}
