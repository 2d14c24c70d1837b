import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J15 with the trial on, as the shipped JAD has it: the family item leads to state 42, which shows
 * the trial's text instead of name entry; the letter keys and select change nothing and never
 * reach the editor (44), and back returns to the main menu.
 */
public class FamilyTrialTest {
    @Test
    public void familyItemShowsTheTrialTextAndSkipsTheEditor() throws Exception {
        Emulator.startServers();
        Emulator.start(Emulator.JAD);
        assertEquals("main menu", 22, Emulator.toMainMenu());
        Emulator.choose("My Family");
        assertEquals("family", 42, Emulator.waitForState(42, 3000));
        assertEquals("Making your own family is not available in the trial version.",
                Emulator.field("textBoxText"));
        assertTrue("the text is on the screen", ((Boolean) Emulator.field("textBoxShown")).booleanValue());
        Thread.sleep(300);
        java.awt.image.BufferedImage screen = Emulator.screen();
        int ink = 0;
        for (int y = screen.getHeight() / 4; y < screen.getHeight() * 3 / 4; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                ink += (screen.getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        assertTrue("white text in the middle of the screen: " + ink + " pixels", ink > 100);
        Object firstCell = ((Object[]) Emulator.field("columnCells"))[0];
        Emulator.press(-1);
        Emulator.press(-5);
        Thread.sleep(1500);
        assertEquals("no editor in the trial", 42, Emulator.state());
        java.lang.reflect.Field symbol = firstCell.getClass().getDeclaredField("symbol");
        symbol.setAccessible(true);
        assertEquals("no letter changed", ' ', symbol.getChar(firstCell));
        assertNotNull("the loop still runs (paint drew the text)", Emulator.field("gameThread"));
        Emulator.press(-7);
        assertEquals("back to the main menu", 22, Emulator.waitForState(22, 3000));
    }
}
