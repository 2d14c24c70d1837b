import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The face-off (phase 1): the question shows, the player buzzes in with select before the other
 * family's timer, picks from the alphabetical answer list, and the top answer wins the board for
 * the player's family (phase 2).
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
        GamePlay.pick(0);
        assertTrue("the top answer shows on the board", GamePlay.until(() -> GamePlay.revealed(0), 3000));
        assertTrue("your family plays the board", GamePlay.selectUntil("menuHeight", 2, 20000));
        assertFalse(GamePlay.flag("selectionMade"));
        assertEquals(0, GamePlay.num("spriteCount"));
    }
}
