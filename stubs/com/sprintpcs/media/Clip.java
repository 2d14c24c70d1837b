/*
 * Stand-in for the Sprint handset media API (com.sprintpcs.media), which no registry serves.
 * Only the members that ClipSoundPlayer calls. A clip holds the sound's bytes and MIME type.
 */
package com.sprintpcs.media;

public class Clip {
    final byte[] data;
    final String mimeType;
    final int priority;
    final int vibration;

    public Clip(byte[] data, String mimeType, int priority, int vibration) {
        if (data == null) {
            throw new IllegalArgumentException("no sound data");
        }
        this.data = data;
        this.mimeType = mimeType;
        this.priority = priority;
        this.vibration = vibration;
    }
}
