import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Online mode when the survey server fails, with the shipped JAD's licence check and trial (the
 * licence stand-in refuses): a game's question fetch at the end of its intro, first from a server
 * that takes the connection and never answers (Glu-Network-Timeout, 1.5 s here, ends the wait),
 * then, after a restart, from no server at all. Each time the board shows the failure text and the
 * code goes to the console; the game goes on with its own questions. (Play Online's requests are
 * not made in the trial: see OnlineModeTest.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineFailureTest {
    static ServerSocket silent;
    static final List<Socket> held = new ArrayList<Socket>();
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static String jad;
    static final java.io.File home = new java.io.File("target/online-failure-" + System.currentTimeMillis());

    @BeforeClass
    public static void startWithASilentServer() throws Exception {
        silent = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (java.io.IOException closed) {
                    // the test closed the server
                }
            }
        }.start();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
        jad = Emulator.jad("online-failure", "Glu-No-Network: false", "Glu-Survey-Server-URL: 127.0.0.1:"
                + silent.getLocalPort() + "/survey", "Glu-Network-Timeout: 1500");
        Emulator.startServers();
    }

    /** Starts the game (again) and plays up to the fetch at the end of the intro. */
    static void playToTheQuestionFetch() throws Exception {
        Emulator.startKeepingStores(jad, home);
        assertEquals(22, Emulator.toMainMenu());
        Emulator.choose(Emulator.text(570361007)); // Play
        assertEquals("the trial's plays left", 34, Emulator.waitForState(34, 3000));
        Emulator.press(-5);
        assertEquals(101, Emulator.waitForState(101, 3000));
        OnlineModeTest.pressUntil("menuStep", 3, 20000);
    }

    @Test
    public void a_aServerThatNeverAnswersTimesOut() throws Exception {
        playToTheQuestionFetch();
        long end = System.currentTimeMillis() + 6000;
        while (((Object[]) Emulator.field("threads"))[9] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the count request waits for its reply", 2, Emulator.field("pendingRequest"));
        assertEquals(Emulator.text(570361046), Emulator.field("loadingText")); // the connecting caption
        Emulator.press(-7); // keys are held off meanwhile: no pause
        assertEquals(101, Emulator.state());
        assertTrue(OnlineModeTest.boardShows(570360992, 5000)); // the failure text
        assertTrue(printed("Survey request 2 failed: ~0x02~"));
    }

    @Test
    public void b_withTheServerStoppedAGameGoesOnWithItsOwnQuestions() throws Exception {
        silent.close();
        playToTheQuestionFetch();
        assertTrue(OnlineModeTest.boardShows(570360992, 10000));
        assertTrue(printed("Survey request 2 failed: ~0x02~java.net.ConnectException"));
        OnlineModeTest.pressUntil("roundPhase", 1, 15000); // the face-off
        assertNull(Emulator.field("itemList"));
        assertNotNull("a question of the game's own pool", Emulator.field("answerSet"));
    }

    static boolean printed(String text) {
        synchronized (console) {
            return console.toString().contains(text);
        }
    }
}
