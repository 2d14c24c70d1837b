/*
 * Plays the face-off from the keys through GamePlay and Emulator, and checks the result both in
 * the game's state fields and in the pixels of the emulated screen. The first test buzzes in,
 * checks that the answer list is sorted and that the highlight follows the selection and wraps,
 * then picks row 0 and waits for phase 2. The second lets the other family answer and checks that
 * its dialog sits on the top of that player's sprites. The third builds a track from bytes,
 * releases it and checks that module 0 stays loaded; standsOut does the pixel test for a list row.
 */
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
        assertEquals(1, GamePlay.num("roundPhase"));
        assertFalse("question text", GamePlay.question().length() == 0);
        int[] rows = GamePlay.listed();
        // The list shows one row per entry of answerSet.entries, so the two lengths must be equal.
        assertEquals("the answers and the seven wrong ones", ((Object[]) GamePlay.get("answerSet.entries")).length,
                rows.length);
        // Each pair of neighbouring rows must compare strictly less, so two entries with the same
        // text fail the test as well; String.compareTo orders by UTF-16 code unit, so an uppercase
        // letter sorts before any lowercase one.
        for (int r = 1; r < rows.length; r++) {
            String above = new String((char[]) GamePlay.get("answerSet.entries." + rows[r - 1] + ".text"));
            String below = new String((char[]) GamePlay.get("answerSet.entries." + rows[r] + ".text"));
            assertTrue("alphabetical: " + above + " / " + below, above.compareTo(below) < 0);
        }
        assertTrue("the list stands", GamePlay.listStands());
        assertTrue("the first row stands out", standsOut(0));
        Emulator.press(-2);
        assertEquals(1, GamePlay.num("selectedItem"));
        assertTrue("the selection moved down", standsOut(1) && !standsOut(0));
        // From row 1, the first up goes to row 0 and the second wraps to the last row.
        Emulator.press(-1);
        Emulator.press(-1);
        assertEquals("up from the first row wraps", rows.length - 1, GamePlay.num("selectedItem"));
        assertTrue("the last row stands out", standsOut(rows.length - 1) && !standsOut(1));
        GamePlay.pick(0);
        assertTrue("the top answer shows on the board", GamePlay.until(() -> GamePlay.revealed(0), 3000));
        assertTrue("your family plays the board", GamePlay.selectUntil("roundPhase", 2, 20000));
        assertFalse(GamePlay.flag("stealTurn"));
        assertEquals(0, GamePlay.num("spriteCount"));
    }

    @Test
    public void theOtherFamilysAnswerShowsAboveItsPlayersHead() throws Throwable {
        GamePlay.start("other");
        assertTrue("question shown", GamePlay.selectUntil("panelState", 1, 15000));
        assertTrue("question opened", GamePlay.waitForFlag("dialogOpen", 5000));
        // no buzz: the other family's player buzzes in and says its answer in a dialog by its head
        assertTrue(GamePlay.until(() -> GamePlay.num("slotChoice") == 1 && GamePlay.flag("messageDialog.visible"), 10000));
        Thread.sleep(100);
        // An empty Rect made through the MIDlet's class loader is filled by each slot sprite's
        // getBounds; keeping the smallest y gives the top of the highest part of the player.
        Object rect = GamePlay.make("Rect", new Class<?>[0]);
        int head = Integer.MAX_VALUE;
        for (Object part : (Object[]) GamePlay.get("faceOffPlayers.1.slots")) {
            Object sprite = part.getClass().getDeclaredField("slotSprite").get(part);
            GamePlay.call(sprite, "getBounds", new Class<?>[] {rect.getClass()}, rect);
            head = Math.min(head, rect.getClass().getDeclaredField("y").getInt(rect));
        }
        // The dialog's bottom edge is origin.y plus height; for a head at y 80, a dialog at y 30
        // must be 50 high.
        assertEquals("the dialog ends at the top of the player as drawn", head,
                GamePlay.num("messageDialog.origin.y") + GamePlay.num("messageDialog.height"));
    }

    @Test
    public void releasingATrackThatSeeksATimelineKeepsTheSpritesOthersDraw() throws Throwable {
        GamePlay.start("track");
        assertTrue("question shown", GamePlay.selectUntil("panelState", 1, 15000));
        assertTrue("the host's sprites are loaded", GamePlay.flag("entryLoaded.0.0"));
        // one key of a track of type 4, which seeks a nested timeline and loads no sprites itself
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeShort(1);
        out.writeInt(0);
        out.writeShort(1); // kind 0, locked
        Object track = GamePlay.make("SceneObjects", new Class<?>[] {int.class}, 4);
        Class<?> timeline = track.getClass().getClassLoader().loadClass("Timeline");
        GamePlay.call(track, "load", new Class<?>[] {timeline, java.io.DataInputStream.class}, null,
                new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        GamePlay.call(track, "release", new Class<?>[0]);
        // Module 0 and entry 0.0 were loaded before the track was made, so releasing the track
        // must leave both loaded.
        assertTrue("archetype 0 stays loaded", GamePlay.flag("moduleLoaded.0") && GamePlay.flag("entryLoaded.0.0"));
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
        // Index i walks the rectangle row by row: column i % width, row i / width, so for width
        // 10, i = 23 reads (x + 3, y + 2); the mask drops alpha before the colour is compared.
        for (int i = 0; i < width * height; i++) {
            filled += (screen.getRGB(x + i % width, y + i / width) & 0xffffff) == 0x0f2e72 ? 1 : 0;
        }
        // More than half must match: for a 10 by 10 row, 51 pixels are needed.
        return filled * 2 > width * height;
    }
}
