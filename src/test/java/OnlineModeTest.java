import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Online mode (Glu-No-Network off) against the survey server's stand-in (stubs/servers), on a
 * port of its own, with the shipped JAD's licence check and trial (the licence stand-in refuses, so
 * the game is the trial): the game's requests (header and checksum), a game's questions fetched at
 * the end of its intro (count and question block), and Play Online, whose survey (sync, survey
 * question, upload of the answer) is the saving phase 5, which the trial replaces by its text
 * without asking the server; the survey itself is only reachable in the full game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineModeTest {
    static Class<?> server;

    @BeforeClass
    public static void startOnline() throws Exception {
        Emulator.startServers();
        Emulator.start(onlineJad());
        assertEquals(22, Emulator.toMainMenu());
        assertTrue("the refused licence leaves the trial on", ((Boolean) Emulator.field("trialMode")).booleanValue());
    }

    /**
     * Starts the survey stand-in on a free port of this machine and writes a JAD with online mode
     * on that points at it.
     */
    static String onlineJad() throws Exception {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server = Class.forName("servers.SurveyServer");
        server.getMethod("main", String[].class).invoke(null, (Object) new String[] {String.valueOf(port)});
        return Emulator.jad("online", "Glu-No-Network: false", "Glu-Survey-Server-URL: 127.0.0.1:" + port + "/survey");
    }

    @Test
    public void a_requestsCarryTheHeaderAndTheChecksumTheServerChecks() throws Exception {
        Emulator.set("requestType", Integer.valueOf(2));
        byte[] ping = (byte[]) Emulator.call("encodeRequest", byte[].class, new byte[] {0, 0, 0, 1});
        assertEquals(22, ping.length);
        assertArrayEquals(new byte[] {1, 9, 0, 4, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0}, Arrays.copyOf(ping, 14));
        assertEquals(2, ping[16]);
        assertEquals(0x24, ping[17]);
        assertEquals("a request the server accepts gets a reply of its own type", 2, replyType(ping));
        ping[15] ^= 1;
        assertEquals("a wrong checksum gets the server's error reply", 0, replyType(ping));
    }

    /** Posts the body as the game does and reads the reply's header once postRequest has returned. */
    static int replyType(byte[] body) throws Exception {
        Emulator.call("postRequest", byte[].class, body);
        DataInputStream reply = (DataInputStream) Emulator.field("dataStream");
        assertNotNull("the reply is kept open for its reader, log " + Emulator.field("log"), reply);
        byte[] header = new byte[6];
        reply.readFully(header);
        Emulator.call("resetConnection");
        return header[4];
    }

    @Test
    public void b_playOnlineIsNotPartOfTheTrial() throws Exception {
        int uploads = served("uploads");
        int asked = served("surveyCursor");
        Emulator.choose(Emulator.text(570361002)); // Play Online
        assertEquals(101, Emulator.waitForState(101, 3000));
        // the survey is phase 5 of a game, where the trial saves nothing and shows its text instead
        assertTrue("Saving is not available in the trial version.", GamePlay.dialogShows(Emulator.text(570360253), 5000));
        pressUntil("currentState", 22, 10000);
        assertEquals("no survey question asked", asked, served("surveyCursor"));
        assertEquals("no answer uploaded", uploads, served("uploads"));
    }

    @Test
    public void c_aGameGetsItsQuestionsFromTheServer() throws Exception {
        Emulator.choose(Emulator.text(570361007)); // Play
        assertEquals("the trial's plays left", 34, Emulator.waitForState(34, 3000));
        Emulator.press(-5);
        assertEquals(101, Emulator.waitForState(101, 3000));
        pressUntil("menuStep", 3, 20000); // the intro's last page asks for the questions
        assertTrue("count (type 2) and block (type 1)", boardShows(570360950, 10000));
        assertEquals(20, Emulator.field("keyRepeat"));
        Object[] block = (Object[]) Emulator.field("itemList");
        assertEquals(10, block.length);
        pressUntil("roundPhase", 1, 15000);
        Object question = Emulator.field("answerSet");
        assertTrue("the face-off asks one of the server's questions", Arrays.asList(block).contains(question));
        List<String> served = new java.util.ArrayList<String>();
        Field questions = server.getDeclaredField("QUESTIONS");
        questions.setAccessible(true);
        for (String[] q : (String[][]) questions.get(null)) {
            served.add(q[0]);
        }
        Field text = question.getClass().getDeclaredField("stringChars");
        text.setAccessible(true);
        assertTrue(served.contains(new String((char[]) text.get(question))));
    }

    /** The stand-in's own count of uploads, or the answer last uploaded. */
    static int served(String name) throws Exception {
        Field count = server.getDeclaredField(name);
        count.setAccessible(true);
        return count.getInt(null);
    }

    /** Waits for the message board to show the text of the id, fully open; false when the time is up. */
    static boolean boardShows(int id, long millis) throws Exception {
        String wanted = Emulator.text(id);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Object box = Emulator.field("answerText");
            Field text = box.getClass().getDeclaredField("text");
            text.setAccessible(true);
            char[] shown = (char[]) text.get(box);
            Field visible = box.getClass().getDeclaredField("visible");
            visible.setAccessible(true);
            if (shown != null && wanted.equals(new String(shown)) && visible.getBoolean(box)
                    && ((Boolean) Emulator.field("boardOpen")).booleanValue()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Presses select, as a player going through the texts does, until the field holds the value. */
    static void pressUntil(String field, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (((Integer) Emulator.field(field)).intValue() != value) {
            assertTrue(field + " never became " + value, System.currentTimeMillis() < end);
            Emulator.press(-5);
            for (int i = 0; i < 20 && ((Integer) Emulator.field(field)).intValue() != value; i++) {
                Thread.sleep(25);
            }
        }
    }
}
