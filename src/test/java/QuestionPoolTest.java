import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/**
 * The offline question pool (14 blocks of 10 survey records): each face-off's question
 * (advanceQuestion) loads a record with its answers and points; no record is asked again until
 * the whole pool has been used, also across a restart of the game, since the asked questions and
 * blocks are kept in the save.
 */
public class QuestionPoolTest {
    private static final Class<?>[] SHORT = {short.class};

    @Test
    public void everyRecordIsAskedOnceBeforeThePoolStartsOverAndTheSaveKeepsTrack() throws Throwable {
        File home = new File("target/pool-home");
        deleteTree(home);
        String jad = Emulator.JAD;
        Emulator.startServers();
        Emulator.startKeepingStores(jad, home);
        assertEquals(22, Emulator.toMainMenu());
        Set<Integer> asked = new HashSet<Integer>();
        Set<String> texts = new HashSet<String>();
        for (int q = 0; q < 140; q++) {
            GamePlay.run("advanceQuestion", SHORT, (short) -1);
            int record = GamePlay.num("saveBlockIndex") * 10 + GamePlay.num("bitCursor");
            assertTrue("question " + q + " is a record not asked yet: " + record, asked.add(record));
            checkRecord(record);
            assertTrue("and a question not asked yet: " + GamePlay.question(), texts.add(GamePlay.question()));
            if (q == 69) {
                // the round is played out (finishQuestion marks it and saves), then the game
                // is started again on the same record stores
                GamePlay.run("markBit", new Class<?>[0]);
                GamePlay.run("saveGame", new Class<?>[0]);
                int block = GamePlay.num("saveBlockIndex");
                int flags = GamePlay.num("flagBits");
                byte[] blocks = ((byte[]) GamePlay.get("answeredBits")).clone();
                Emulator.startKeepingStores(jad, home);
                assertEquals(22, Emulator.toMainMenu());
                assertEquals(block, GamePlay.num("saveBlockIndex"));
                assertEquals(flags, GamePlay.num("flagBits"));
                assertArrayEquals(blocks, (byte[]) GamePlay.get("answeredBits"));
            }
        }
        // the pool is used up: it starts over with a record asked before
        GamePlay.run("advanceQuestion", SHORT, (short) -1);
        assertTrue(asked.contains(GamePlay.num("saveBlockIndex") * 10 + GamePlay.num("bitCursor")));
    }

    /**
     * The loaded question as StringTable.readTable reads a record: its text, one to eight answers
     * with points, highest first, then seven wrong answers with none.
     */
    private static void checkRecord(int record) throws Exception {
        assertFalse("text of " + record, GamePlay.question().trim().length() == 0);
        int entries = ((Object[]) GamePlay.get("answerSet.entries")).length;
        int answers = entries - 7;
        assertTrue("answers of " + record, answers >= 1 && answers <= 8);
        for (int i = 0; i < entries; i++) {
            int points = GamePlay.points(i);
            if (i < answers) {
                assertTrue(points > 0 && (i == 0 || points <= GamePlay.points(i - 1)));
            } else {
                assertEquals(0, points);
            }
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }
}
