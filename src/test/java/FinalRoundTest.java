import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * The final round (phase 4) of a game saved after its four board rounds: who answers first is
 * chosen with LEFT/RIGHT and select, the countdown drops one unit every 2 s from 20 (you first)
 * or 25 (your partner first) and ends the turn at its limit, an answer that repeats the partner's
 * is rejected with its sound, the answers are revealed and summed, and 200 points or more wins.
 * The game then goes back to the main menu.
 */
public class FinalRoundTest {
    static final int WIN = 570360953;
    static final int LOSE = 570361034;
    static final int REPEAT_SOUND = 184549790;

    @Test
    public void youFirstTheClockEndsTheTurnAndTheAnswersAreSummed() throws Throwable {
        toFinalRound();
        Emulator.press(-5); // Yes: you answer first
        assertTrue(GamePlay.selectUntil("roundStep", 1, 10000));
        long start = System.currentTimeMillis();
        assertEquals(20, GamePlay.num("countdownDisplay.value"));
        assertTrue(GamePlay.waitFor("countdownDisplay.value", 19, 2600));
        long tick = System.currentTimeMillis() - start;
        assertTrue("one unit after 2 s, not " + tick + " ms", tick > 1700);

        // two answers that score nothing; the partner answers each question as it is answered
        for (int row = 0; row < 2; row++) {
            answer(GamePlay.wrongAnswer());
            assertTrue(GamePlay.waitFor("rowIndex", row + 1, 2000));
            assertTrue("the partner answered", GamePlay.num("answerCodes." + row + ".1") >= 0);
        }
        assertEquals(-1, GamePlay.num("answerCodes.2.0"));
        assertTrue("the clock ends the turn at 0", GamePlay.waitFor("roundStep", 6, 45000));
        assertTrue(System.currentTimeMillis() - start > 39000);
        assertEquals(0, GamePlay.num("countdownDisplay.value"));

        assertTrue(GamePlay.selectUntil("roundStep", 9, 60000));
        int partner = points(0, 1) + points(1, 1);
        assertEquals(partner, GamePlay.num("accumulated"));
        assertTrue("less than 200 loses", GamePlay.dialogShows(Emulator.text(LOSE), 3000));
        // the rule at its edge, as updateStage judges the total
        Emulator.set("accumulated", Integer.valueOf(200));
        GamePlay.run("updateStage", new Class<?>[0]);
        assertTrue("200 wins", GamePlay.dialogShows(winText(200), 3000));
        Emulator.set("accumulated", Integer.valueOf(199));
        GamePlay.run("updateStage", new Class<?>[0]);
        assertTrue(GamePlay.dialogShows(Emulator.text(LOSE), 3000));

        assertTrue("main menu", GamePlay.selectUntil(() -> Emulator.state() == 22, 20000));
    }

    @Test
    public void partnerFirstARepeatedAnswerIsRejectedAndTheResultFollows() throws Exception {
        toFinalRound();
        Emulator.press(-4); // No: your partner answers first
        Emulator.press(-5);
        assertTrue("the partner's total", GamePlay.waitFor("roundStep", 4, 10000));
        int partner = 0;
        for (int row = 0; row < 5; row++) {
            partner += points(row, 0);
        }
        assertEquals(partner, GamePlay.num("totalCost"));
        assertTrue(GamePlay.selectUntil("roundStep", 1, 10000));
        assertEquals(25, GamePlay.num("countdownDisplay.value"));
        assertEquals("the partner's points count", partner, GamePlay.num("accumulated"));

        int repeat = GamePlay.num("answerCodes.0.0");
        answer(repeat);
        Thread.sleep(300);
        assertEquals("rejected", 0, GamePlay.num("rowIndex"));
        for (int index : GamePlay.listed()) {
            assertFalse("the repeated answer leaves the list", index == repeat);
        }
        Map<?, ?> players = (Map<?, ?>) Emulator.field("MediaSoundPlayer", "playerCache");
        SoundTest.assertPlaying(players.get(Integer.valueOf(REPEAT_SOUND)));

        for (int row = 0; row < 5; row++) {
            int[] listed = GamePlay.listed();
            answer(listed[0] != GamePlay.num("answerCodes." + row + ".0") ? listed[0] : listed[1]);
            assertTrue(GamePlay.waitFor("rowIndex", row + 1, 2000));
            assertTrue(GamePlay.num("answerCodes." + row + ".1") != GamePlay.num("answerCodes." + row + ".0"));
        }
        assertTrue(GamePlay.selectUntil("roundStep", 9, 60000));
        int total = partner;
        for (int row = 0; row < 5; row++) {
            total += points(row, 1);
        }
        assertEquals(total, GamePlay.num("accumulated"));
        assertTrue(GamePlay.dialogShows(total >= 200 ? winText(total) : Emulator.text(LOSE), 3000));
        assertTrue("main menu", GamePlay.selectUntil(() -> Emulator.state() == 22, 20000));
    }

    @Test
    public void theTwoChoicesAreCentredInTheirDialog() throws Throwable {
        toFinalRound();
        Thread.sleep(100); // the choices are placed in the frame that finishes the dialog
        Object second = GamePlay.get("messageDialog.choiceLabels.1");
        int end = GamePlay.num("messageDialog.choiceLabels.1.x") + ((Integer) GamePlay.call(second, "getWidth", new Class<?>[0])).intValue();
        int left = GamePlay.num("messageDialog.choiceLabels.0.x") - GamePlay.num("messageDialog.origin.x");
        int right = GamePlay.num("messageDialog.origin.x") + GamePlay.num("messageDialog.width") - end;
        assertTrue("margins " + left + " and " + right, Math.abs(left - right) <= 1);
    }

    /** Continues a game saved after round four; the final round asks who answers first. */
    private static void toFinalRound() throws Exception {
        GamePlay.saved(4, 150, 170);
        GamePlay.play();
        assertTrue(GamePlay.selectUntil("roundPhase", 4, 15000));
        assertTrue("who answers first", GamePlay.until(() -> GamePlay.flag("messageDialog.finished"), 10000));
    }

    /** Dismisses the question, moves down the answer list to answer index and selects it. */
    private static void answer(int index) throws Exception {
        assertTrue("question", GamePlay.waitFor("panelState", 1, 5000));
        assertTrue(GamePlay.selectUntil("panelState", 2, 3000));
        GamePlay.choose(index);
    }

    /** Points of the answer in column (0 the first to answer, 1 the second) of the row. */
    private static int points(int row, int column) throws Exception {
        int answer = GamePlay.num("answerCodes." + row + "." + column);
        if (answer == -1) {
            return 0;
        }
        return GamePlay.points("answerCards." + row, answer);
    }

    private static String winText(int total) throws Exception {
        return Emulator.text(WIN).replace("%0s", String.valueOf(total));
    }
}
