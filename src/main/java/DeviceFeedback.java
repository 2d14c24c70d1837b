/*
 * Routes sound, vibration and URL-open requests from static calls to one shared backend instance,
 * chosen by AppConfig.soundPlayerType when the class loads. Each static wrapper delegates when a
 * backend exists; otherwise it reruns init() unless the type is -1, and the request itself is
 * dropped. Subclasses supply the abstract operations.
 */
import javax.microedition.midlet.MIDlet;

public abstract class DeviceFeedback {

	public static boolean soundEnabled = true;

	public static boolean vibrationEnabled = true;

	/**
	 * Stays null when the type is not 0, 1 or 2; a value such as 3 makes every call rerun init()
	 * with no effect.
	 */
	private static DeviceFeedback backend = null;

	static {
		// The config value at class-load time decides the first backend.
		init();
	}

	// Picks the backend from the configured player type; -1 means no backend.
	private static void init() {
		if (AppConfig.soundPlayerType == 0) {
			backend = new MediaSoundPlayer();
		} else if (AppConfig.soundPlayerType == 1) {
			backend = new ClipSoundPlayer();
		} else if (AppConfig.soundPlayerType == 2) {
			backend = new SoundPlayer();
		}
	}

	/**
	 * A call that finds no backend only retries init(); the sound is not preloaded.
	 */
	public static void loadSound(int id) {
		if (backend != null) {
			backend.preloadSound(id);
		} else if (AppConfig.soundPlayerType != -1) {
			init();
		}
	}

	public static void playSoundOnce(int id) {
		if (backend != null) {
			backend.playSoundWithLoop(id, false);
		} else if (AppConfig.soundPlayerType != -1) {
			init();
		}
	}

	public static void stopSound() {
		if (backend != null) {
			backend.stopPlayback();
		} else if (AppConfig.soundPlayerType != -1) {
			init();
		}
	}

	public static void vibrate(int duration) {
		if (backend != null) {
			backend.startVibration(duration);
		} else if (AppConfig.soundPlayerType != -1) {
			init();
		}
	}

	public static void unloadSound(int id) {
		if (backend != null) {
			backend.releaseSound(id);
		} else if (AppConfig.soundPlayerType != -1) {
			init();
		}
	}

	public static void openUrl(MIDlet midlet, String url) {
		// Without a sound backend the MIDlet asks for the URL itself and ends, as each backend does.
		if (backend == null) {
			try {
				midlet.platformRequest(url);
				midlet.notifyDestroyed();
			} catch (Exception e) {
				// If platformRequest throws, notifyDestroyed is skipped and the MIDlet keeps
				// running.
				System.out.println("platformRequest failed: " + e);
			}
			return;
		}
		if (backend != null) {
			backend.platformRequest(midlet, url);
		} else if (AppConfig.soundPlayerType != -1) {
			init();
		}
	}

	/**
	 * Each backend implements these abstract methods.
	 */
	public abstract void preloadSound(int id);

	public abstract void playSoundWithLoop(int id, boolean loop);

	public abstract void stopPlayback();

	public abstract void startVibration(int duration);

	public abstract void releaseSound(int id);

	public abstract void platformRequest(MIDlet midlet, String url);

}
