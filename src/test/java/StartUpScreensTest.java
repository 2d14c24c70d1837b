import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The sound prompt, then the title, its frames, the hold, loading, the logo and the splash list. */
public class StartUpScreensTest {
    @Test
    public void soundPromptThenEachScreenRunsOutOnItsOwn() throws Exception {
        Emulator.start(Emulator.JAD);
        assertEquals(45, Emulator.waitForState(45, 15000));
        assertEquals(Arrays.asList("Sound Off", "Sound On"), Arrays.asList((String[]) Emulator.field("menuItems")));
        Emulator.press(-2);
        List<Integer> states = Emulator.pressAndWatch(-5, 14, 8000);
        // sound on, as states 7 and 8 apply it, turns vibration off
        assertTrue(((Boolean) Emulator.field("DeviceFeedback", "soundEnabled")).booleanValue());
        assertEquals(Boolean.FALSE, Emulator.field("DeviceFeedback", "vibrationEnabled"));
        states.retainAll(Arrays.asList(9, 10, 11, 12, 13, 14));
        assertEquals(Arrays.asList(9, 10, 11, 12, 13, 14), states);
        assertEquals("Loading", Emulator.field("loadingText")); // state 12's caption
        // worker task 0 (done before 13) loaded the splash list; 14 shows its one screen
        assertEquals(1, ((Integer) Emulator.field("screenCount")).intValue());
        assertNotNull(Emulator.field("infoImage"));
        assertTrue(((Boolean) Emulator.field("infoScreenActive")).booleanValue());
        long shown = System.currentTimeMillis();
        assertEquals(22, Emulator.waitForState(22, 5000));
        assertTrue(System.currentTimeMillis() - shown > 2500); // each splash screen stays 3 s
        assertEquals(Boolean.FALSE, Emulator.field("infoScreenActive"));
    }
}
