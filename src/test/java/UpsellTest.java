import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * J25: with the upsell keys (Glu-Wap-Menu, Glu-Wap-Type push, Glu-Upsell-URL) in this test's own
 * JAD and no sound backend, the upsell menu item asks for confirmation (37 -> 33), then (38 -> 39)
 * hands the upsell URL to the handset through platformRequest and ends the MIDlet; with any other
 * wap type the item opens a page (37) that shows the upsell URL.
 */
public class UpsellTest {
    @Test
    public void upsellItemOfAnotherWapTypeShowsItsUrlAndBackReturnsToTheMenu() throws Exception {
        Emulator.start(Emulator.jad("upsell-wap", "Glu-Wap-Menu: More Games", "Glu-Wap-Type: wap",
                "Glu-Upsell-URL: http://127.0.0.1:8082/more"));
        assertEquals("main menu", 22, Emulator.toMainMenu());
        Emulator.choose("More Games");
        assertEquals("the page", 37, Emulator.waitForState(37, 3000));
        String text = (String) Emulator.field("textBoxText");
        assertTrue(text, text.contains("Visit:") && text.contains("http://127.0.0.1:8082/more"));
        Emulator.press(-7);
        assertEquals("back to the main menu", 22, Emulator.waitForState(22, 3000));
    }

    @Test
    public void upsellItemOpensItsUrlAndEndsTheMidletWithoutASoundBackend() throws Exception {
        final List<String> requests = new ArrayList<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.add(text);
            }
        });
        Emulator.startServers();
        MIDlet midlet = Emulator.start(Emulator.jad("upsell", "Glu-Sound-Manager: none", "Glu-Wap-Menu: More Games",
                "Glu-Wap-Type: push", "Glu-Upsell-URL: http://127.0.0.1:8082/upsell"));
        assertEquals("main menu", 22, Emulator.toMainMenu());
        for (int i = 0; i < 10 && !"More Games".equals(((String[]) Emulator.field("menuItems"))[((Integer) Emulator.field("menuSelection")).intValue()]); i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals("confirmation", 33, Emulator.waitForState(33, 3000));
        Emulator.press(-5);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(25);
        }
        assertNotSame("the MIDlet has ended", midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals("[MIDlet requests that the device handle the following URL: http://127.0.0.1:8082/upsell]",
                requests.toString());
    }
}
