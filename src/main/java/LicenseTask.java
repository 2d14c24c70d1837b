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
        final LicenseCanvas licenseCanvas = new LicenseCanvas(Atlas.licenseUrl, Atlas.gameId, Atlas.clientId, Atlas.userId, Atlas.appVersion, this.midlet);
        int result;
        if ((result = licenseCanvas.validateLicense()) != 1 && result != -1) {
            if (Atlas.demoMode) {
                Atlas.demoLimited = false;
                Atlas.demoMode = false;
            }
        }
        else if (!Atlas.demoMode) {
            this.form = new Form("Access Denied");
            this.form.append("License expired");
            this.okCommand = new Command("OK", 1, 1);
            this.form.addCommand(this.okCommand);
            this.form.setCommandListener(this);
            Display.getDisplay(this.midlet).setCurrent(this.form);
            return;
        }
        GameMIDletFAMFEUD.setCurrent(GameMIDletFAMFEUD.getCoreState());
        Atlas.resumeGame();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            this.midlet.notifyDestroyed();
        }
    }
}
