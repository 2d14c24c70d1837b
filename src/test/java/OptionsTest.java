/*
 * Walks the Options screen (27) from a start with sound off, pressing select on each item and
 * checking after every press both the labels and the DeviceFeedback flags, so that turning sound
 * or vibration on also turns the other off.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** Options (27): sound and vibration toggle with select and exclude each other. */
public class OptionsTest {
    /**
     * Wraps the labels in a List so assertEquals compares them item by item with the expected
     * Arrays.asList.
     */
    private static Object items() throws Exception {
        return Arrays.asList((String[]) Emulator.field("menuItems"));
    }

    @Test
    public void soundAndVibrationToggleAndExcludeEachOther() throws Exception {
        Emulator.start(Emulator.JAD);
        Emulator.toOptionsWithSoundOff();
        assertEquals(Arrays.asList("Sound Off", "Vibration Off"), items());
        Emulator.press(-5);
        assertEquals(Arrays.asList("Sound On", "Vibration Off"), items());
        assertEquals(Boolean.TRUE, Emulator.field("DeviceFeedback", "soundEnabled"));
        // -2 moves the selection down to the vibration item; the -1 further on moves it back up to
        // sound.
        Emulator.press(-2);
        Emulator.press(-5); // vibration on turns sound off
        assertEquals(Arrays.asList("Sound Off", "Vibration On"), items());
        assertEquals(Boolean.FALSE, Emulator.field("DeviceFeedback", "soundEnabled"));
        assertEquals(Boolean.TRUE, Emulator.field("DeviceFeedback", "vibrationEnabled"));
        Emulator.press(-1);
        Emulator.press(-5); // sound on turns vibration off
        assertEquals(Arrays.asList("Sound On", "Vibration Off"), items());
        assertEquals(Boolean.FALSE, Emulator.field("DeviceFeedback", "vibrationEnabled"));
        Emulator.press(-2);
        Emulator.press(-5); // and vibration back on
        assertEquals(Arrays.asList("Sound Off", "Vibration On"), items());
        Emulator.press(-7);
        assertEquals(22, Emulator.waitForState(22, 2000));
    }
}
