/*
 * Plays sounds through MMAPI players for the inherited feedback hooks, and vibrates through
 * Atlas.display. preloadSound creates a Player for each sound id from an Atlas stream and keeps it
 * in a static table. playSoundWithLoop stops the current player, then starts the cached one or a
 * newly built one. stopPlayback stops and deallocates the player, and closes it if it is not
 * cached. currentPlayer is the one shared handle to what is playing, so every play and
 * platformRequest goes through stopPlayback first.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MediaSoundPlayer extends DeviceFeedback
{
    /**
     * Set on every play, even to null when no player could be built. stopPlayback() clears it.
     */
    private static Player currentPlayer = null;
    private static Hashtable playerCache = null;
    
    public final void preloadSound(int soundId)
    {
        if (Atlas.mediaDisabled)
        {
            return;
        }
        
        if (soundId == 0)
        {
            return;
        }
        
        if (playerCache == null)
        {
            playerCache = new Hashtable();
        }
        
        Integer key = new Integer(soundId);
        
        if (playerCache.get(key) == null)
        {
            Player player = createPlayer(soundId);
            
            // A sound whose player cannot be created is left out of the cache.
            if (player != null)
            {
                playerCache.put(key, player);
            }
            Atlas.evict(soundId);
        }
    }
    
    private static Player createPlayer(int soundId)
    {
        String mimeType = null;
        // The id's masked bits pick the MIME type: two patterns mean MIDI and MPEG, and every
        // other id is treated as WAV.
        int format = soundId & 0x1F000000;
        
        if (format == 184549376)
        {
            mimeType = "audio/midi";
        }
        else if (format == 167772160)
        {
            mimeType = "audio/mpeg";
        }
        else
        {
            mimeType = "audio/x-wav";
        }
        
        Player player = null;
        DataInputStream stream = null;
        
        try
        {
            // On success the stream stays open for the player to read.
            stream = Atlas.openStream(soundId);
            player = Manager.createPlayer(stream, mimeType);
        }
        catch (Exception e)
        {
            // Without a player nothing else closes the stream.
            Atlas.closeStream(stream);
        }
        
        return player;
    }
    
    public final void playSoundWithLoop(int soundId, boolean loop)
    {
        if (!soundEnabled)
        {
            return;
        }
        
        if (soundId == 0)
        {
            return;
        }
        
        if (!soundEnabled || soundId == 0)
        {
            return;
        }
        
        stopPlayback();
        Player player = null;
        
        if (!Atlas.mediaDisabled && playerCache != null)
        {
            player = (Player) playerCache.get(new Integer(soundId));
        }
        
        if (player == null)
        {
            player = createPlayer(soundId);
        }
        
        // Recorded before start(), so stopPlayback() can still stop and close a player whose start
        // failed.
        currentPlayer = player;
        
        try
        {
            // Any failure here, including a null player, is swallowed.
            // A cached player keeps its loop count, so it is set on every play.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        }
        catch (Exception e)
        {
        }
    }
    
    public final void stopPlayback()
    {
        Player player = currentPlayer;
        
        if (player == null)
        {
            return;
        }
        
        try
        {
            player.stop();
            // deallocate() returns the player to the REALIZED state, so a cached player can be
            // started again later.
            player.deallocate();
        }
        catch (Exception e)
        {
        }
        
        // Players used while media is disabled are not taken from the cache, so they are closed.
        // A player built because its sound was not in the cache is closed as well.
        if (Atlas.mediaDisabled || playerCache == null || !playerCache.contains(player))
        {
            // Hashtable.contains compares values, so the test above asks whether this exact player
            // object is in the cache. A closed player cannot be used again.
            player.close();
        }
        
        currentPlayer = null;
    }
    
    public final void startVibration(int duration)
    {
        if (!vibrationEnabled)
        {
            return;
        }
        
        Atlas.display.vibrate(duration);
    }
    
    public final void releaseSound(int soundId)
    {
        if (Atlas.mediaDisabled)
        {
            return;
        }
        
        if (soundId == 0)
        {
            return;
        }
        
        if (playerCache == null)
        {
            return;
        }
        
        // remove returns the cached player, which is then closed. A later play of this id builds a
        // new player.
        Player player = (Player) playerCache.remove(new Integer(soundId));
        
        if (player != null)
        {
            player.close();
        }
    }
    
    public final void platformRequest(MIDlet midlet, String url)
    {
        stopPlayback();
        
        try
        {
            // The MIDlet is destroyed whatever boolean platformRequest returns. If the request
            // throws, notifyDestroyed is skipped.
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        }
        catch (Exception e)
        {
        }
    }
}
