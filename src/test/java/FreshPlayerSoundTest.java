import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * J27 with Glu-Sound-Create-Player-Every-Time in this test's own JAD (midp20 backend): loading at
 * state 5 builds no players, each sound gets a player of its own when it plays, and stopping the
 * sound closes that player instead of keeping it for the next time.
 */
public class FreshPlayerSoundTest {
    @Test
    public void everySoundGetsAFreshPlayerThatIsClosedWhenItStops() throws Exception {
        assertNotNull(Emulator.start(Emulator.jad("fresh", "Glu-Sound-Create-Player-Every-Time: true")));
        assertEquals("sound prompt", 45, Emulator.waitForState(45, 15000));
        assertNull("no players are loaded", Emulator.field("MediaSoundPlayer", "playerCache"));

        Emulator.press(-2); // sound on
        Emulator.press(-5);
        assertEquals("title", 9, Emulator.waitForState(9, 5000));
        GamePlay.until(() -> Emulator.field("MediaSoundPlayer", "currentPlayer") != null
                && ((Player) Emulator.field("MediaSoundPlayer", "currentPlayer")).getState() == Player.STARTED, 5000);
        Player title = (Player) Emulator.field("MediaSoundPlayer", "currentPlayer");
        assertEquals("the title sound plays", Player.STARTED, title.getState());

        Emulator.press(-5); // on to the main menu, which stops the sound
        assertEquals("main menu", 22, Emulator.waitForState(22, 10000));
        GamePlay.until(() -> title.getState() == Player.CLOSED, 5000);
        assertEquals(Player.CLOSED, title.getState());
    }
}
