/*
 * Drives the MIDlet's lifecycle through MicroEmulator's MIDletBridge: first pauseApp then startApp
 * at the sound prompt, then hiding the canvas behind a Form and showing it again. Each time it
 * checks that gameThread and ownerThread are null while stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** pauseApp and hideNotify stop the loop (and sound); startApp and showNotify start it again. */
public class SystemPauseTest {
    @Test
    public void pauseAndHideStopTheLoopAndStartAndShowResumeIt() throws Exception {
        Emulator.start(Emulator.JAD);
        assertEquals(45, Emulator.waitForState(45, 15000));
        MIDletBridge.getMIDletAccess().pauseApp();
        // The fixed wait gives the loop time to end before its fields are read.
        Thread.sleep(200);
        assertNull(Emulator.field("gameThread"));
        assertNull("the loop has stopped", Emulator.field("ownerThread"));
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(200);
        assertNotNull(Emulator.field("gameThread"));
        // A select press after restarting moves the prompt on to state 9, so input is handled
        // again.
        Emulator.press(-5);
        assertEquals(9, Emulator.waitForState(9, 2000));

        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The canvas is kept so it can be made current again.
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("An incoming call")); // hideNotify
        Thread.sleep(300);
        assertNull(Emulator.field("gameThread"));
        assertNull("the loop has stopped", Emulator.field("ownerThread"));
        display.setCurrent(canvas); // showNotify
        // Showing the canvas again resumes the loop, which moves on from 9 to 10.
        assertEquals(10, Emulator.waitForState(10, 3000));
        assertEquals("the screen is drawn again, not left white", Boolean.FALSE, Emulator.field("whiteOut"));
    }
}
