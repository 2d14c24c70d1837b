import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startUpReachesTheMainMenuAfterTheSoundPrompt() throws Exception {
        assertNotNull(Emulator.start(Emulator.JAD));
        assertEquals("sound prompt", 45, Emulator.waitForState(45, 15000));
        Emulator.press(-2); // down to the second item
        Emulator.press(-5); // select
        assertEquals("main menu", 22, Emulator.waitForState(22, 15000));
        assertTrue(((Boolean) Emulator.field("soundChoice")).booleanValue());
        assertTrue(((String[]) Emulator.field("menuItems")).length > 0);
        assertTrue(((Boolean) Emulator.field("menuShown")).booleanValue());
        // the default family name, read as text at start, still loads as the bytes it was made from
        String name = Emulator.text(622986351);
        byte[] bytes = (byte[]) Emulator.call("loadBytes", int.class, 622986351);
        assertEquals(name, new String(bytes, "UTF-8"));
    }
}
