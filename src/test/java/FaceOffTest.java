import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The face-off (phase 1): the question shows, the player buzzes in with select before the other
 * family's timer, picks from the alphabetical answer list, whose selected row stands out, and the
 * top answer wins the board for the player's family (phase 2).
 */
public class FaceOffTest {
    @Test
    public void buzzingInWithTheTopAnswerWinsTheBoard() throws Exception {
        GamePlay.start("faceoff");
        GamePlay.buzzIn();
        assertEquals(1, GamePlay.num("menuHeight"));
        assertFalse("question text", GamePlay.question().length() == 0);
        int[] rows = GamePlay.listed();
        assertEquals("the answers and the seven wrong ones", ((Object[]) GamePlay.get("answerSet.entries")).length,
                rows.length);
        for (int r = 1; r < rows.length; r++) {
            String above = new String((char[]) GamePlay.get("answerSet.entries." + rows[r - 1] + ".text"));
            String below = new String((char[]) GamePlay.get("answerSet.entries." + rows[r] + ".text"));
            assertTrue("alphabetical: " + above + " / " + below, above.compareTo(below) < 0);
        }
        assertTrue("the list stands", GamePlay.listStands());
        assertTrue("the first row stands out", standsOut(0));
        Emulator.press(-2);
        assertEquals(1, GamePlay.num("selectedIndex2"));
        assertTrue("the selection moved down", standsOut(1) && !standsOut(0));
        Emulator.press(-1);
        Emulator.press(-1);
        assertEquals("up from the first row wraps", rows.length - 1, GamePlay.num("selectedIndex2"));
        assertTrue("the last row stands out", standsOut(rows.length - 1) && !standsOut(1));
        GamePlay.pick(0);
        assertTrue("the top answer shows on the board", GamePlay.until(() -> GamePlay.revealed(0), 3000));
        assertTrue("your family plays the board", GamePlay.selectUntil("menuHeight", 2, 20000));
        assertFalse(GamePlay.flag("selectionMade"));
        assertEquals(0, GamePlay.num("spriteCount"));
    }

    /** Whether most of the row's area on the screen is filled with the list's highlight colour. */
    static boolean standsOut(int row) throws Exception {
        java.awt.image.BufferedImage screen = Emulator.screen();
        String box = "entries." + row + ".";
        int x = GamePlay.num(box + "x");
        int y = GamePlay.num(box + "y");
        int width = GamePlay.num(box + "width");
        int height = GamePlay.num(box + "height");
        int filled = 0;
        for (int i = 0; i < width * height; i++) {
            filled += (screen.getRGB(x + i % width, y + i / width) & 0xffffff) == 0x0f2e72 ? 1 : 0;
        }
        return filled * 2 > width * height;
    }
}
