import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * J27 with Glu-Sound-Manager: sprint in this test's own JAD: ClipSoundPlayer loads the ten sounds
 * as Sprint clips at state 5 and hands them to the Sprint Player at their events, vibrates through
 * the Sprint Vibrator and leaves the upsell URL as the Sprint exit URI (stand-ins in stubs/).
 */
public class SprintSoundTest {
    @Test
    public void sprintPlaysVibratesAndExitsThroughTheSprintApi() throws Exception {
        MIDlet midlet = Emulator.start(Emulator.jad("sprint", "Glu-Sound-Manager: sprint", "Glu-Wap-Menu: More Games",
                "Glu-Wap-Type: push", "Glu-Upsell-URL: http://127.0.0.1:8082/upsell"));
        assertEquals("sound prompt", 45, Emulator.waitForState(45, 15000));
        assertEquals("ClipSoundPlayer", Emulator.field("DeviceFeedback", "backend").getClass().getName());
        Map<?, ?> clips = (Map<?, ?>) Emulator.field("ClipSoundPlayer", "clipCache");
        assertEquals("the ten sounds are loaded at state 5", 10, clips.size());
        // A sound id with no resource (/1a2) behind it:
        midlet.getClass().getClassLoader().loadClass("DeviceFeedback").getMethod("loadSound", int.class).invoke(null, 0x0b0001a2);
        assertEquals("a sound whose clip cannot be built is left out", 10, clips.size());
        Object backend = Emulator.field("DeviceFeedback", "backend");
        backend.getClass().getMethod("playSoundWithLoop", int.class, boolean.class).invoke(backend, SoundTest.TITLE, true);
        // The stand-in hands the clip to a host player; MicroEmulator's MIDI player keeps the loop count in iLoopCount.
        Object host = Emulator.field("com.sprintpcs.media.Player", "current");
        Field loops = host.getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals("a looping sound plays until it is stopped", -1, loops.get(host));

        Emulator.press(-2); // sound on
        Emulator.press(-5);
        assertEquals("title", 9, Emulator.waitForState(9, 5000));
        assertNotNull(clips.get(SoundTest.TITLE));
        GamePlay.until(() -> Emulator.field("com.sprintpcs.media.Player", "playing") == clips.get(SoundTest.TITLE), 5000);
        assertSame(clips.get(SoundTest.TITLE), Emulator.field("com.sprintpcs.media.Player", "playing"));

        Emulator.press(-5);
        assertEquals("main menu", 22, Emulator.waitForState(22, 10000));
        Emulator.choose("Options");
        assertEquals("options", 27, Emulator.waitForState(27, 3000));
        Emulator.press(-2);
        long before = System.currentTimeMillis();
        Emulator.press(-5); // vibration on: the Vibrator runs for 800 ms
        GamePlay.until(() -> !Long.valueOf(0).equals(Emulator.field("com.sprintpcs.media.Vibrator", "vibrateUntil")), 5000);
        long until = ((Long) Emulator.field("com.sprintpcs.media.Vibrator", "vibrateUntil")).longValue();
        assertTrue("vibrates 800 ms", until >= before + 800 && until <= System.currentTimeMillis() + 800);
        Emulator.press(-1);
        Emulator.press(-5); // sound on: the option sound plays
        GamePlay.until(() -> Emulator.field("com.sprintpcs.media.Player", "playing") == clips.get(SoundTest.OPTION), 5000);
        assertSame(clips.get(SoundTest.OPTION), Emulator.field("com.sprintpcs.media.Player", "playing"));

        Emulator.press(-7);
        assertEquals("main menu", 22, Emulator.waitForState(22, 3000));
        Emulator.choose("More Games");
        assertEquals("confirmation", 33, Emulator.waitForState(33, 3000));
        Emulator.press(-5);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(25);
        }
        assertNotSame("the MIDlet has ended", midlet, MIDletBridge.getCurrentMIDlet());
        Field exitUri = midlet.getClass().getClassLoader().loadClass("com.sprintpcs.util.System").getDeclaredField("exitUri");
        exitUri.setAccessible(true);
        assertEquals("http://127.0.0.1:8082/upsell", exitUri.get(null));
    }
}
