/*
 * Stand-in for the Sprint handset media API (com.sprintpcs.media), which no registry serves.
 * Only the members that ClipSoundPlayer calls. It hands the clip to the MIDP 2.0 media API
 * (javax.microedition.media) that the host provides; one clip plays at a time, and the stand-in
 * keeps the clip it was last handed until stop.
 */
package com.sprintpcs.media;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;

public class Player {
    private static javax.microedition.media.Player current;
    private static Clip playing;

    public static synchronized void play(Clip clip, int repeat) {
        stop();
        playing = clip;
        try {
            current = Manager.createPlayer(new ByteArrayInputStream(clip.data), clip.mimeType);
            current.realize();
            current.setLoopCount(repeat < 0 ? -1 : repeat + 1);
            current.start();
        } catch (Exception e) {
            current = null;
        }
    }

    public static synchronized void stop() {
        playing = null;
        if (current != null) {
            try {
                current.stop();
            } catch (Exception e) {
            }
            current.close();
            current = null;
        }
    }
}
