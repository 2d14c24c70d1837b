import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Play in the main menu starts a new game: the session is reset, both families are built (yours
 * with your name and figure from the save, the other one with a name and five members), the
 * intro (phase 0) shows its panel and two messages, and then the first question is chosen and
 * the face-off (phase 1) begins.
 */
public class NewGameTest {
    @Test
    public void playBuildsBothFamiliesRunsTheIntroAndAsksTheFirstQuestion() throws Exception {
        GamePlay.start("newgame");
        assertEquals(0, GamePlay.num("teamA.totalScore"));
        assertEquals(0, GamePlay.num("teamB.totalScore"));
        assertEquals(0, GamePlay.num("cursorCol"));
        assertEquals(0, GamePlay.num("roundCount"));
        assertEquals("single round", 1, GamePlay.num("pointMultiplier"));
        assertFalse(GamePlay.flag("hasSaveData"));

        assertEquals("your family's name from the save", GamePlay.get("ownFamilyName"),
                String.valueOf((char[]) GamePlay.get("teamA.nameBuffer")));
        String other = String.valueOf((char[]) GamePlay.get("teamB.nameBuffer")).trim();
        assertFalse("the other family's name", other.length() == 0);
        // each of the five members of both families has its three parts (head, body, legs)
        for (String family : new String[] {"teamA", "teamB"}) {
            for (int member = 0; member < 5; member++) {
                for (int part = 0; part < 3; part++) {
                    assertNotEquals(family + " member " + member + " part " + part, -1,
                            GamePlay.num(family + ".slots." + member + ".slots." + part + ".slotArchetype"));
                }
            }
        }
        // your first member wears your figure (the save's row 0, head first)
        assertEquals(GamePlay.num("cardData.0.2.0"), GamePlay.num("teamA.slots.0.slots.0.slotArchetype"));
        assertEquals(GamePlay.num("cardData.0.0.0"), GamePlay.num("teamA.slots.0.slots.2.slotArchetype"));

        // the intro panel closes on select and a message shows, then a second one
        assertTrue(GamePlay.selectUntil("menuStep", 1, 10000));
        assertTrue("first message", GamePlay.waitForFlag("messageDialogOpen", 2000));
        assertTrue(GamePlay.selectUntil("menuStep", 2, 10000));
        assertTrue("second message", GamePlay.waitForFlag("messageDialogOpen", 2000));
        // the question is chosen and the face-off starts
        assertTrue(GamePlay.selectUntil("roundPhase", 1, 15000));
        assertFalse(GamePlay.question().length() == 0);
        assertTrue("the top answer scores", GamePlay.points(0) > 0);
        assertTrue("face-off message", GamePlay.waitForFlag("messageDialogOpen", 3000));
    }
}
