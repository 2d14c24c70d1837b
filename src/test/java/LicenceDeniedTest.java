import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * J2 outside a trial: with the trial switched off in this test's own JAD (the licence check stays
 * on), the licence stand-in's refusal shows the "Access Denied" form, the game never starts, and
 * the form's OK ends the MIDlet.
 */
public class LicenceDeniedTest {
    @Test
    public void refusalOutsideATrialShowsAccessDeniedWhoseOkEndsTheMidlet() throws Exception {
        Emulator.startServers();
        MIDlet midlet = Emulator.start(Emulator.jad("full-game", "Glu-Demo-Enabled: false"));
        Displayable current = null;
        for (int i = 0; i < 200 && !(current instanceof Form); i++) {
            Thread.sleep(25);
            current = Display.getDisplay(midlet).getCurrent();
        }
        assertTrue("a form is shown", current instanceof Form);
        assertEquals("Access Denied", current.getTitle());
        assertEquals("the game does not start", 2, Emulator.state());
        // The form's OK command, as the handset's soft key under its label delivers it.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((java.util.Vector<?>) commands.invoke(current)).elementAt(0);
        assertEquals("OK", ok.getLabel());
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, current);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(25);
        }
        assertNotSame("the MIDlet has ended", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
