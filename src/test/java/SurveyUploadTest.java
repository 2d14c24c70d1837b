import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Play Online in the full game, begun behind the licence check (Emulator.toMainMenuLicensed), with
 * the survey stand-in: the survey question's answer list, the answer the player chose uploaded
 * (type 3) once, and the game's thanks.
 */
public class SurveyUploadTest {
    @Test
    public void playOnlineUploadsTheChosenAnswerAndThanks() throws Exception {
        Emulator.startServers();
        Emulator.start(OnlineModeTest.onlineJad());
        assertEquals("main menu", 22, Emulator.toMainMenuLicensed());
        Emulator.choose(Emulator.text(570361002)); // Play Online
        assertTrue("the survey's answer list", GamePlay.selectUntil("panelState", 2, 15000));
        assertEquals("nothing uploaded yet", 0, OnlineModeTest.served("uploads"));
        int answer = GamePlay.listed()[2];
        GamePlay.choose(answer);
        assertTrue("Thank you! Your answer has been sent.", OnlineModeTest.boardShows(570360985, 5000));
        assertEquals("one upload", 1, OnlineModeTest.served("uploads"));
        assertEquals("of the answer chosen", answer, OnlineModeTest.served("lastUpload"));
    }
}
