import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A board round played from the keys: the player's family wins the face-off and plays the board
 * (phase 2), a right answer adds its points to the bank, each wrong one is a strike, the third
 * strike lets the other family steal (phase 3) and the bank goes to the family that wins; the
 * round then ends (phase 6) and the next face-off follows. (Quitting a trial's game ends its
 * session; RoundsTest covers the restore of a saved game.)
 */
public class BoardRoundTest {
    @Test
    public void strikesPassTheBoardAndTheStealDecidesTheBank() throws Exception {
        GamePlay.start("board");
        GamePlay.buzzIn();
        GamePlay.pick(0);
        assertTrue("your family plays", GamePlay.selectUntil("roundPhase", 2, 20000));
        String question = GamePlay.question();
        assertTrue(GamePlay.selectUntil("panelState", 2, 15000));
        int top = GamePlay.points(0);
        int second = GamePlay.points(1);
        assertEquals("the face-off's answer is in the bank", top, GamePlay.bank());

        GamePlay.pick(1);
        assertTrue("a right answer shows", GamePlay.until(() -> GamePlay.revealed(1), 3000));
        assertEquals(top + second, GamePlay.bank());
        assertEquals(0, GamePlay.num("spriteCount"));

        for (int strike = 1; strike <= 3; strike++) {
            int wrong = GamePlay.wrongAnswer();
            GamePlay.pick(wrong);
            assertTrue("strike " + strike, GamePlay.waitFor("spriteCount", strike, 1000));
            assertEquals("a wrong answer scores nothing", top + second, GamePlay.bank());
            assertFalse(wrong < GamePlay.num("boardAnswerCount") && GamePlay.revealed(wrong));
        }
        assertTrue("the third strike passes the board", GamePlay.waitFor("roundPhase", 3, 20000));
        assertTrue("the other family steals", GamePlay.flag("stealTurn"));

        // the other family's one answer (right 60 times in 100) decides who gets the bank
        assertTrue(GamePlay.selectUntil("revealStep", 0, 20000));
        assertTrue(GamePlay.waitForFlag("messageDialogOpen", 3000));
        int steal = GamePlay.num("randomIndex");
        boolean right = steal < GamePlay.num("boardAnswerCount") && GamePlay.points(steal) > 0;
        assertTrue(GamePlay.selectUntil("finalPanel.changed", 1, 10000));
        if (right) {
            assertEquals("a right steal takes the bank", top + second + GamePlay.points(steal), GamePlay.num("teamB.totalScore"));
            assertEquals(0, GamePlay.num("teamA.totalScore"));
        } else {
            assertEquals("a missed steal leaves the bank to your family", top + second, GamePlay.num("teamA.totalScore"));
            assertEquals(0, GamePlay.num("teamB.totalScore"));
        }
        int own = GamePlay.num("teamA.totalScore");
        int other = GamePlay.num("teamB.totalScore");

        // the rest of the answers show one per select, then the round ends and the game is saved
        assertTrue("round over", GamePlay.selectUntil("cursorCol", 1, 30000));
        assertTrue(GamePlay.waitFor("roundCount", 1, 1000));
        assertEquals("the second round is single too", 1, GamePlay.num("pointMultiplier"));
        assertTrue("the next face-off", GamePlay.waitFor("roundPhase", 1, 15000));
        assertTrue("a new question", GamePlay.until(() -> !question.equals(GamePlay.question()), 3000));
    }
}
