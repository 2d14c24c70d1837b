/*
 * Plays sound clips and vibration through the handset media API's Clip, Player and Vibrator
 * classes for the feedback hooks it inherits. preloadSound turns each sound's bytes from Atlas
 * into a Clip and keeps it in a static table keyed by id, which every instance shares.
 * playSoundWithLoop stops whatever is playing, then plays the cached clip or builds an uncached
 * one on the spot. releaseSound drops a table entry.
 */
import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.Vibrator;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class ClipSoundPlayer extends DeviceFeedback
{
    /**
     * Created on the first preload. A failed load stores nothing, so a later preload retries that
     * id.
     */
    private static Hashtable clipCache;
    
    public final void preloadSound(int soundId)
    {
        // With media disabled nothing is cached, and playSoundWithLoop builds a new clip for every
        // play.
        if (Atlas.mediaDisabled)
        {
            return;
        }
        
        if (soundId == 0)
        {
            return;
        }
        
        if (clipCache == null)
        {
            clipCache = new Hashtable();
        }
        
        Integer key = new Integer(soundId);
        
        if (clipCache.get(key) == null)
        {
            Clip clip = createClip(soundId);
            
            // A sound that cannot be read or decoded is left out of the cache.
            if (clip != null)
            {
                clipCache.put(key, clip);
            }
            Atlas.evict(soundId);
        }
    }
    
    private static Clip createClip(int soundId)
    {
        String mimeType = null;
        // A masked bit pattern of the id picks the format: one pattern means QCELP, and every
        // other id is loaded as MIDI.
        if ((soundId & 0x1F000000) == 234881024)
        {
            mimeType = "audio/vnd.qcelp";
        }
        else
        {
            mimeType = "audio/midi";
        }
        
        Clip clip = null;
        
        try
        {
            // Any exception while loading or decoding leaves clip null, and the caller must accept
            // that.
            clip = new Clip(Atlas.loadBytes(soundId), mimeType, 1, 0);
        }
        catch (Exception e)
        {
        }
        
        return clip;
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
        
        Player.stop();
        Clip clip = null;
        
        if (!Atlas.mediaDisabled && clipCache != null)
        {
            clip = (Clip) clipCache.get(new Integer(soundId));
        }
        
        // An id that is not cached, or any id while media is disabled, is built here and not
        // stored.
        if (clip == null)
        {
            clip = createClip(soundId);
        }
        
        // A repeat count of -1 plays the clip until it is stopped.
        Player.play(clip, loop ? -1 : 0);
    }
    
    public final void stopPlayback()
    {
        Player.stop();
    }
    
    public final void startVibration(int duration)
    {
        if (!vibrationEnabled)
        {
            return;
        }
        
        Vibrator.vibrate(duration);
    }
    
    public final void releaseSound(int soundId)
    {
        if (soundId == 0)
        {
            return;
        }
        
        if (clipCache == null)
        {
            return;
        }
        
        clipCache.remove(new Integer(soundId));
    }
    
    public final void platformRequest(MIDlet midlet, String url)
    {
        try
        {
            // If setExitURI throws, notifyDestroyed is skipped and the exception is swallowed, so
            // the MIDlet keeps running.
            com.sprintpcs.util.System.setExitURI(url);
            midlet.notifyDestroyed();
        }
        catch (Exception e)
        {
        }
    }
}
