import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The handset's JAD options: the soft key and back key codes (Glu-Left/Right/Back-Key-Code), soft
 * keys on the other sides (Glu-Softkey-Reverse) and Glu-Ignore-Notify.
 */
public class HandsetOptionsTest {
    @Test
    public void reversedSoftKeysAndIgnoredNotifications() throws Exception {
        Emulator.start(Emulator.jad("handset", "Glu-Softkey-Reverse: true", "Glu-Left-Key-Code: -21",
                "Glu-Right-Key-Code: -22", "Glu-Back-Key-Code: -23", "Glu-Ignore-Notify: true"));
        assertEquals(45, Emulator.waitForState(45, 15000));
        Emulator.press(-21); // reversed: the left key has the right side's command, which is empty here
        assertEquals(45, Emulator.state());
        Emulator.press(-22); // and the right key is OK
        assertEquals(9, Emulator.waitForState(9, 2000));

        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable canvas = display.getCurrent();
        Object loop = Emulator.field("gameThread");
        display.setCurrent(new Form("An incoming call"));
        assertEquals("the game goes on while hidden", 10, Emulator.waitForState(10, 3000));
        display.setCurrent(canvas);
        assertSame(loop, Emulator.field("gameThread"));

        assertEquals(14, Emulator.waitForState(14, 8000));
        Emulator.press(-5);
        assertEquals(22, Emulator.waitForState(22, 2000));
        Emulator.press(-21); // the left key is now back (Exit): it asks to exit
        assertEquals(33, Emulator.waitForState(33, 2000));
        Emulator.press(-23); // the back key
        assertEquals(22, Emulator.waitForState(22, 2000));
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-22);
        assertEquals(28, Emulator.waitForState(28, 2000));
        assertTrue(((String) Emulator.field("textBoxText")).contains("the right soft key"));
    }
}
