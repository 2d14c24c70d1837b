/*
 * Runs the license check, then either returns to the game canvas and resumes Atlas, or shows an
 * Access Denied form whose OK command destroys the MIDlet. The LicenseCanvas takes its server, ids
 * and version from Atlas fields.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class LicenseTask implements Runnable, CommandListener
{
    private Form form;
    private GameMIDletFAMFEUD midlet;
    private Command okCommand;
    
    public LicenseTask(final GameMIDletFAMFEUD midlet) {
        this.midlet = null;
        this.midlet = midlet;
    }
    
    public final void run() {
        final LicenseCanvas licenseCanvas = new LicenseCanvas(Atlas.mrcServer, Atlas.frameCounter3, Atlas.carrierId, Atlas.carrierDeviceId, Atlas.appVersion, this.midlet);
        int result;
        // Results other than 1 and -1 let the game continue; when Atlas.debugMode2 is set, they
        // also clear it and demoGameLimited.
        if ((result = licenseCanvas.validateLicense()) != 1 && result != -1) {
            if (Atlas.debugMode2) {
                Atlas.demoGameLimited = false;
                Atlas.debugMode2 = false;
            }
        }
        else if (!Atlas.debugMode2) {
            this.form = new Form("Access Denied");
            this.form.append("License expired");
            this.okCommand = new Command("OK", 1, 1);
            this.form.addCommand(this.okCommand);
            this.form.setCommandListener(this);
            Display.getDisplay(this.midlet).setCurrent(this.form);
            return;
        }
        GameMIDletFAMFEUD.setCurrent(GameMIDletFAMFEUD.getGameCanvas());
        Atlas.resume();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            this.midlet.notifyDestroyed();
        }
    }
}
