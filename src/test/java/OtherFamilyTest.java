import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The other family: when the player does not buzz in, the other family answers once the face-off's
 * random timer (1 to 4 s) and its buzzer light have run; the better answer wins the board, so a
 * worse (or wrong) answer from the player gives it to the other family (phase 3), whose members
 * then answer in turn. Three strikes let the player's family steal the bank with one right
 * answer; otherwise the other family takes the bank when it has found every answer.
 */
public class OtherFamilyTest {
    @Test
    public void theOtherFamilyAnswersWinsWithTheBetterAnswerAndPlaysTheBoard() throws Exception {
        GamePlay.start("other");
        assertTrue("question shown", GamePlay.selectUntil("panelState", 1, 15000));
        assertTrue(GamePlay.waitForFlag("dialogOpen", 5000));
        long opened = System.currentTimeMillis();
        assertTrue("the other family answers", GamePlay.until(() -> GamePlay.num("pageCount") != 255, 7000));
        long waited = System.currentTimeMillis() - opened;
        assertTrue("after the 1 to 4 s timer and the 1 s light: " + waited, waited >= 1900 && waited <= 5800);

        // the other family's answer is judged, then the player answers: a right answer worse than
        // the other family's, or a wrong one, loses the face-off; two wrong answers start it over
        for (int steps = 0; GamePlay.num("roundPhase") == 1; steps++) {
            assertTrue("the face-off is decided", steps < 60);
            if (GamePlay.num("panelState") == 2) {
                int other = GamePlay.num("pageCount");
                boolean otherRight = other != 255 && other < GamePlay.num("boardAnswerCount") && GamePlay.points(other) > 0;
                GamePlay.pick(otherRight && other + 1 < GamePlay.num("boardAnswerCount") ? other + 1 : GamePlay.wrongAnswer());
                if (otherRight) {
                    assertTrue("the better answer wins", GamePlay.selectUntil("roundPhase", 3, 20000));
                }
            } else if (GamePlay.num("panelState") == 1) {
                Thread.sleep(50);
            } else {
                Emulator.press(-5);
                Thread.sleep(150);
            }
        }
        assertEquals("the other family plays the board", 3, GamePlay.num("roundPhase"));
        assertFalse(GamePlay.flag("stealTurn"));

        // its members answer in turn until it has every answer or three strikes
        assertTrue(GamePlay.selectUntil(() -> GamePlay.num("roundPhase") == 2 || GamePlay.flag("finalPanel.done"), 90000));
        if (GamePlay.num("roundPhase") == 2) {
            assertEquals("three strikes", 3, GamePlay.num("opponentStrikes"));
            assertTrue("your family steals", GamePlay.flag("stealTurn"));
            assertTrue(GamePlay.selectUntil("panelState", 2, 15000));
            int steal = 0;
            while (GamePlay.revealed(steal)) {
                steal++;
            }
            int bank = GamePlay.points(steal);
            for (int i = 0; i < GamePlay.num("boardAnswerCount"); i++) {
                bank += GamePlay.revealed(i) ? GamePlay.points(i) : 0;
            }
            GamePlay.pick(steal);
            assertTrue(GamePlay.until(() -> GamePlay.flag("answerPanel.changed"), 6000));
            assertTrue(GamePlay.revealed(steal));
            assertEquals("the steal takes the bank", bank, GamePlay.num("teamA.totalScore"));
            assertEquals(0, GamePlay.num("teamB.totalScore"));
        } else {
            assertTrue("fewer than three strikes", GamePlay.num("opponentStrikes") < 3);
            int bank = 0;
            for (int i = 0; i < GamePlay.num("boardAnswerCount"); i++) {
                assertTrue("every answer found", GamePlay.revealed(i));
                bank += GamePlay.points(i);
            }
            assertEquals("the other family takes the bank", bank, GamePlay.num("teamB.totalScore"));
            assertEquals(0, GamePlay.num("teamA.totalScore"));
        }
        assertTrue("round over", GamePlay.selectUntil("cursorCol", 1, 30000));
    }
}
