/*
 * Plays one sound at a time through a single static MMAPI Player, and vibrates through the
 * display. playSound stops whatever is playing and builds a Player from the sound's cached bytes.
 * It then either starts the player once or hands it to a thread running this class's run, which
 * starts it again every half second while it stays current. stopSound ends both cases by releasing
 * the player and clearing currentId. The instance methods are DeviceFeedback entry points that
 * call these static ones.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer extends DeviceFeedback implements Runnable {

    SoundPlayer() {
    }

    public static void playSound(int id, boolean loop) {
        if(!soundEnabled || id == 0) {
            return;
        }
        if(!soundEnabled || id == 0) {
            return;
        }
        stopSound();
        currentId = id;
        currentPlayer = createPlayer(id);
        try {
            // A looping sound is started only on the new thread, which keeps calling start until
            // currentPlayer changes.
            if(loop) {
                (new Thread(instance)).start();
                return;
            }
            currentPlayer.start();
            // If createPlayer returned null, the start call above throws, the exception is caught,
            // and nothing plays.
            Atlas.sleep(50L);
        } catch(Exception exception) {
            return;
        }
    }

    public static void stopSound() {
        if(currentPlayer == null) {
            return;
        }
        // stop and deallocate may throw; close still runs afterwards and the fields are cleared
        // even when stop fails.
        try {
            currentPlayer.stop();
            currentPlayer.deallocate();
        } catch(Exception exception) {
        }
        currentPlayer.close();
        currentPlayer = null;
        currentId = -1;
    }

    public static void vibrate(int duration) {
        if(!vibrationEnabled) {
            return;
        } else {
            Atlas.display.vibrate(duration);
            return;
        }
    }

    public void run() {
        Player player = currentPlayer;
        try {
            // The loop compares against the captured player, so a newer playSound or a stopSound
            // ends it at its next check.
            while(currentPlayer != null && currentPlayer == player) {
                player.start();
                Atlas.sleep(500L);
            }
        } catch(MediaException mediaexception) {
            return;
        }
    }

    // As a DeviceFeedback backend: one player at a time, created per play, so loading a sound
    // only puts its bytes in the resource cache, where openStream finds them.
    public void preloadSound(int id) {
        if(id != 0) {
            Atlas.loadBytes(id);
        }
    }

    public void playSoundWithLoop(int id, boolean loop) {
        playSound(id, loop);
    }

    public void stopPlayback() {
        stopSound();
    }

    public void startVibration(int duration) {
        vibrate(duration);
    }

    /**
     * Drops the cached bytes of sound id; the playing sound, if it is that one, is stopped first.
     */
    public void releaseSound(int id) {
        if(id == 0) {
            return;
        }
        if(isCurrent(id)) {
            stopSound();
        }
        Atlas.evict(id);
    }

    public void platformRequest(MIDlet midlet, String url) {
        stopSound();
        try {
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        } catch(Exception exception) {
        }
    }

    public static boolean isCurrent(int id) {
        if(id == currentId) {
            return true;
        } else {
            return false;
        }
    }

    private static Player createPlayer(int id) {
        Player player = null;
        String mimeType = null;
        // The MIME type comes from the id's masked format bits: one value means MIDI, another
        // MPEG, and any other value is played as WAV.
        int format = id & 0x1f000000;
        if(format == 184549376) {
            mimeType = "audio/midi";
        } else {
            if(format == 167772160) {
                mimeType = "audio/mpeg";
            } else {
                mimeType = "audio/x-wav";
            }
        }
        DataInputStream stream = null;
        try {
            stream = Atlas.openStream(id);
            player = Manager.createPlayer(stream, mimeType);
            player.realize();
            VolumeControl volumeControl;
            // The volume is set only where the device offers a VolumeControl.
            if((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null) {
                volumeControl.setLevel(volume);
            }
        } catch(Exception exception) {
            // Without a player nothing else closes the stream.
            if(player == null) {
                Atlas.closeStream(stream);
            }
        }
        return player;
    }

    private static SoundPlayer instance = new SoundPlayer();
    private static Player currentPlayer = null;
    private static int volume = 30;
    private static int currentId = -1;

}
