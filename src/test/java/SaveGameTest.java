/*
 * Runs three passes, each filling every saved field of the running game with values unique to that
 * field and pass, then calling saveGame, clearing every field, calling loadSaveGame and comparing.
 * The Emulator helpers reach the fields by name, and the arrays are fetched once and checked after
 * loading through the same references.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J21, the saved game (record store 1): saveGame and loadSaveGame, run in the game as the shipped
 * JAD starts it (licence check and trial on), write and read every field in its own place. Name
 * entry and the looks editor are reached only outside the trial, which this machine's licence
 * stand-in never grants: FamilyTest begins behind the check, FamilyTrialTest covers what the trial
 * shows there.
 */
public class SaveGameTest {
    /** Three patterns, so that any two of the five flags differ in one of them. */
    @Test
    public void saveGameAndLoadSaveGameKeepEveryFieldInItsPlace() throws Exception {
        Emulator.startServers();
        Emulator.start(Emulator.JAD);
        assertEquals("main menu", 22, Emulator.toMainMenu());
        String[] flags = {"soundOn2", "jumpRequested", "musicOn", "backLocked", "hasSaveData"};
        String[] ints = {"lastChoice", "savedRound", "savedOwnScore", "savedOtherScore"};
        for (int pattern = 0; pattern < 3; pattern++) {
            for (int i = 0; i < flags.length; i++) {
                // Flag i gets bit number pattern of i + 1 (1 to 5). For example, musicOn with 3 is
                // true, true, false over the passes, so any two flags swapped in the save differ
                // in at least one pass.
                Emulator.set(flags[i], ((i + 1) >> pattern & 1) == 1);
            }
            for (int i = 0; i < ints.length; i++) {
                // Each int is unique over fields and passes, for example savedRound in pass 1 is
                // 2001, so a value left over from an earlier pass also fails.
                Emulator.set(ints[i], 1000 * (pattern + 1) + i);
            }
            Emulator.set("saveBlockIndex", (short) (300 + pattern));
            Emulator.set("flagBits", (short) (500 + pattern));
            Emulator.set("bitCursor", (byte) (7 + pattern));
            Emulator.set("ownFamilyName", "Family " + pattern);
            Emulator.set("otherFamilyName", "Other " + pattern);
            byte[][][] grid = (byte[][][]) Emulator.field("grid");
            byte[] saveBits = (byte[]) Emulator.field("saveBits");
            byte[] answeredBits = (byte[]) Emulator.field("answeredBits");
            byte[] looks = new byte[60];
            for (int i = 0; i < 60; i++) {
                looks[i] = (byte) (i + 1 + pattern);
                // Each i from 0 to 59 maps to its own cell of the 10 by 3 by 2 index range, so i =
                // 17 goes to [2][2][1]. The looks values run from 1 to 62 and are never the
                // cleared 0.
                grid[i / 6][i / 2 % 3][i % 2] = looks[i];
            }
            // One byte run covers both bitmaps, so a byte moved from one to the other fails. The
            // value i * 7 + pattern wraps as a byte, so i = 40 gives 280, cast to 24, in pass 0.
            byte[] bits = new byte[saveBits.length + answeredBits.length];
            for (int i = 0; i < bits.length; i++) {
                bits[i] = (byte) (i * 7 + pattern);
            }
            System.arraycopy(bits, 0, saveBits, 0, saveBits.length);
            System.arraycopy(bits, saveBits.length, answeredBits, 0, answeredBits.length);

            assertEquals("saved", Boolean.TRUE, Emulator.call("saveGame"));
            // Zeroing every field first means the checks below can only pass on what loadSaveGame
            // read back.
            for (String flag : flags) {
                Emulator.set(flag, false);
            }
            for (String name : ints) {
                Emulator.set(name, 0);
            }
            Emulator.set("saveBlockIndex", (short) 0);
            Emulator.set("flagBits", (short) 0);
            Emulator.set("bitCursor", (byte) 0);
            Emulator.set("ownFamilyName", "");
            Emulator.set("otherFamilyName", "");
            for (int i = 0; i < 60; i++) {
                grid[i / 6][i / 2 % 3][i % 2] = 0;
            }
            java.util.Arrays.fill(saveBits, (byte) 0);
            java.util.Arrays.fill(answeredBits, (byte) 0);
            Emulator.call("loadSaveGame");

            for (int i = 0; i < flags.length; i++) {
                assertEquals(flags[i], ((i + 1) >> pattern & 1) == 1, Emulator.field(flags[i]));
            }
            for (int i = 0; i < ints.length; i++) {
                assertEquals(ints[i], 1000 * (pattern + 1) + i, Emulator.field(ints[i]));
            }
            assertEquals((short) (300 + pattern), Emulator.field("saveBlockIndex"));
            assertEquals((short) (500 + pattern), Emulator.field("flagBits"));
            assertEquals((byte) (7 + pattern), Emulator.field("bitCursor"));
            assertEquals("your family's name", "Family " + pattern, Emulator.field("ownFamilyName"));
            assertEquals("the other family's name", "Other " + pattern, Emulator.field("otherFamilyName"));
            for (int i = 0; i < 60; i++) {
                assertEquals("looks " + i, looks[i], grid[i / 6][i / 2 % 3][i % 2]);
            }
            // The two bitmaps are joined again in save order to compare with the written run.
            byte[] read = new byte[bits.length];
            System.arraycopy(saveBits, 0, read, 0, saveBits.length);
            System.arraycopy(answeredBits, 0, read, saveBits.length, answeredBits.length);
            assertArrayEquals("question bitmaps", bits, read);
        }
    }

}
