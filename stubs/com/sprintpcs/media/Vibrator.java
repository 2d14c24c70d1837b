/*
 * Stand-in for the Sprint handset media API (com.sprintpcs.media), which no registry serves.
 * Only the member that ClipSoundPlayer calls. The host has no vibration motor: the stand-in
 * keeps the time until which the handset would vibrate.
 */
package com.sprintpcs.media;

public class Vibrator {
    private static long vibrateUntil;

    public static void vibrate(int duration) {
        vibrateUntil = duration > 0 ? java.lang.System.currentTimeMillis() + duration : 0;
    }

}
