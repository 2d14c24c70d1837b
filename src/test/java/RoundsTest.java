import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rounds: a game saved after two board rounds is continued (phase 6 restores it), the third
 * round is double (bank times two, six answers on the board, so an answer past the sixth is a
 * strike), the fourth triple, and after the fourth board round the game goes on to the final
 * round instead of another face-off.
 */
public class RoundsTest {
    @Test
    public void roundsThreeAndFourCountDoubleAndTripleAndTheFinalRoundFollows() throws Exception {
        // a game saved after round two, with the pool at a question that has eight answers
        // (block 2, record 0)
        GamePlay.saved(2, 50, 70);
        Emulator.set("saveBlockIndex", Short.valueOf((short) 2));
        Emulator.set("bitCursor", Byte.valueOf((byte) 0));
        GamePlay.play();
        assertTrue("the saved game", GamePlay.waitFor("roundPhase", 6, 8000));
        assertTrue("its message", GamePlay.waitForFlag("messageDialogOpen", 3000));
        assertTrue(GamePlay.selectUntil("roundPhase", 1, 15000));
        assertEquals(2, GamePlay.num("cursorCol"));
        assertEquals(2, GamePlay.num("roundCount"));
        assertEquals(50, GamePlay.num("teamA.totalScore"));
        assertEquals(70, GamePlay.num("teamB.totalScore"));
        assertEquals("double", 2, GamePlay.num("pointMultiplier"));

        GamePlay.buzzIn();
        assertEquals("eight answers", 15, ((Object[]) GamePlay.get("answerSet.entries")).length);
        GamePlay.pick(0);
        assertTrue(GamePlay.selectUntil("roundPhase", 2, 20000));
        assertEquals("six answers on the board", 6, GamePlay.num("boardAnswerCount"));
        assertEquals(GamePlay.points(0) * 2, GamePlay.bank());
        assertTrue(GamePlay.selectUntil("panelState", 2, 15000));
        assertTrue(GamePlay.points(6) > 0);
        GamePlay.pick(6);
        assertTrue("the seventh answer is past the cap: a strike", GamePlay.waitFor("spriteCount", 1, 1000));
        assertEquals(GamePlay.points(0) * 2, GamePlay.bank());
        GamePlay.pick(1);
        assertTrue(GamePlay.until(() -> GamePlay.revealed(1), 3000));
        assertEquals((GamePlay.points(0) + GamePlay.points(1)) * 2, GamePlay.bank());
        strikeOutAndFinish(3);
        assertTrue("triple", GamePlay.waitFor("pointMultiplier", 3, 1000));

        assertTrue(GamePlay.waitFor("roundPhase", 1, 15000));
        GamePlay.buzzIn();
        GamePlay.pick(0);
        assertTrue(GamePlay.selectUntil("roundPhase", 2, 20000));
        assertEquals(GamePlay.points(0) * 3, GamePlay.bank());
        assertTrue(GamePlay.selectUntil("panelState", 2, 15000));
        strikeOutAndFinish(4);
        assertTrue("the final round, not a face-off", GamePlay.waitFor("roundPhase", 4, 15000));
    }

    /** Three wrong answers, the other family's steal, and the rest of the round to its end. */
    private static void strikeOutAndFinish(int roundsAfter) throws Exception {
        while (GamePlay.num("spriteCount") < 3) {
            GamePlay.pick(GamePlay.wrongAnswer());
        }
        assertTrue(GamePlay.waitFor("roundPhase", 3, 20000));
        assertTrue("round over", GamePlay.selectUntil("cursorCol", roundsAfter, 40000));
        assertTrue(GamePlay.waitFor("roundCount", roundsAfter, 1000));
    }
}
