/*
 * Stand-in for the Sprint handset utility API (com.sprintpcs.util), which no registry serves.
 * Only the member that ClipSoundPlayer calls. The handset opens the exit URI once the MIDlet has
 * ended; the stand-in keeps it for the host to read.
 */
package com.sprintpcs.util;

public class System {
    private static String exitUri;

    public static void setExitURI(String uri) {
        exitUri = uri;
    }

}
