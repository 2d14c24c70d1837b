/*
 * Plays a set of SceneObjects tracks over a time range loaded from a resource. load reads the
 * duration and each track, advance moves the position and passes the old and new times to every
 * track, and paint draws them. seek and setEnabled instead re-apply the current time to each
 * track. Tracks must be loaded before advance, seek or setEnabled, because those loop over the
 * track array.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class Timeline
{
    private SceneObjects[] tracks;
    public boolean wrapping;
    int duration;
    int position;
    boolean finished;
    boolean enabled;
    public int anchorX;
    public int anchorY;
    
    public Timeline() {
        this.anchorX = 0;
        this.anchorY = 0;
        this.reset();
    }
    
    public final void reset() {
        this.position = 0;
        this.enabled = true;
        this.finished = false;
        this.wrapping = true;
    }
    
    /**
     * The resource holds an int duration, a short track count, then per track a type byte followed
     * by whatever SceneObjects.load reads from the same stream. An IOException stops reading and
     * leaves the later entries null, which the loops skip.
     */
    public final void load(final int resourceId) {
        this.reset();
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Atlas.loadResource(resourceId));
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            this.duration = dataInputStream.readInt();
            this.tracks = new SceneObjects[dataInputStream.readShort()];
            for (int i = 0; i < this.tracks.length; ++i) {
                final byte trackType = dataInputStream.readByte();
                this.tracks[i] = null;
                (this.tracks[i] = new SceneObjects(trackType)).load(this, dataInputStream);
            }
        }
        catch (IOException ex) {}
        finally {
            Atlas.closeStream(dataInputStream);
            Atlas.closeStream(byteArrayInputStream);
        }
    }
    
    public final void startTracks() {
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].activate();
            }
        }
    }
    
    public final void release() {
        if (this.tracks != null) {
            for (int i = 0; i < this.tracks.length; ++i) {
                if (this.tracks[i] != null) {
                    this.tracks[i].release();
                    this.tracks[i] = null;
                }
            }
            // With the array gone, paint draws nothing until load runs again.
            this.tracks = null;
        }
    }
    
    public final void advance(final int delta) {
        int previous = this.position;
        // finished reports only whether this call reached the end.
        this.finished = false;
        this.position += delta;
        // Only time past duration counts as the end; landing exactly on duration does not.
        if (this.position > this.duration) {
            if (!this.wrapping) {
                this.position = this.duration;
            }
            else {
                previous = 0;
                this.position %= this.duration;
            }
            this.finished = true;
        }
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].update(previous, this.position);
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        // released (restart) and not loaded again: nothing to draw
        if (this.tracks == null) {
            return;
        }
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].render(graphics);
            }
        }
    }
    
    public final void seek(final int time) {
        this.position = Atlas.clamp(time, this.duration);
        this.finished = false;
        // Tracks get equal old and new times, so the range they are given covers no elapsed time,
        // only the new position.
        this.refreshTracks();
    }
    
    public final void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            // Only a real change re-applies the tracks.
            this.enabled = enabled;
            this.refreshTracks();
        }
    }


    private void refreshTracks() {
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].update(this.position, this.position);
            }
        }
    }
}
