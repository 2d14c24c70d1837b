import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * J2 in a trial and J24, with the shipped JAD and the stand-ins: the licence stand-in refuses and
 * the game goes on as a trial; the trial's menu item leads through the upgrade prompt and the
 * subscribe/unlimited choice to the phone number entry, where a short number shows the error and a
 * full one asks the purchase stand-in, whose "unpaid" shows the failure text.
 */
public class PurchaseTest {
    @Test
    public void refusedLicenceGoesOnAsATrialWhoseUpgradeEndsUnpaid() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        Emulator.startServers();
        Emulator.start(Emulator.JAD);
        assertEquals("main menu", 22, Emulator.toMainMenu());
        assertTrue("licence refused", log.toString().contains("LicenceServer: GET /licence?type=demo&uid=5550100&cid=1&gid=1001"));
        assertTrue("still a trial", ((Boolean) Emulator.field("trialMode")).booleanValue());

        Object buy = Emulator.field("demoMenu");
        for (int i = 0; i < 10 && !buy.equals(((String[]) Emulator.field("menuItems"))[((Integer) Emulator.field("menuSelection")).intValue()]); i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals("upgrade prompt", 33, Emulator.waitForState(33, 3000));
        assertEquals(Emulator.field("alertMessage"), Emulator.field("pendingText"));
        Emulator.press(-5);
        assertEquals("subscribe or unlimited", 49, Emulator.waitForState(49, 3000));
        Emulator.press(-5); // Subscribe
        assertEquals("phone number entry", 50, Emulator.waitForState(50, 3000));
        typeDigit('5', 0);
        typeDigit('5', 1);
        typeDigit('5', 2);
        Emulator.press('*'); // deletes the last digit
        GamePlay.until(() -> digits()[2] == ' ', 3000);
        assertEquals("55        ", new String(digits()));
        Emulator.press(-5);
        assertEquals("too few digits", 52, Emulator.waitForState(52, 3000));
        Emulator.press(-7); // back to the number
        assertEquals(50, Emulator.waitForState(50, 3000));
        for (int i = 2; i < 10; i++) {
            typeDigit('6', i);
        }
        Emulator.press(-5);
        assertEquals("purchase result", 51, Emulator.waitForState(51, 10000));
        assertFalse("unpaid", ((Boolean) Emulator.field("fading")).booleanValue());
        assertTrue(log.toString().contains("PurchaseServer: GET /purchase?type=mrc&gid=1001&phNo=5566666666&placeHolder=null"));
    }

    /**
     * Presses a number key and waits for the game loop to write its digit at the position: two
     * presses that fall in one frame would count once. A press that no frame took (seen on a
     * loaded machine) is pressed again.
     */
    private static void typeDigit(char key, int position) throws Exception {
        for (int i = 0; i < 3; i++) {
            Emulator.press(key);
            if (GamePlay.until(() -> digits()[position] == key, 1500)) {
                return;
            }
        }
    }

    private static char[] digits() throws Exception {
        return (char[]) Emulator.field("phoneDigits");
    }
}
