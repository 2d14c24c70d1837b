/**
 * Settings from the application properties that DeviceFeedback reads when it picks its backend.
 */
final class AppConfig {

    /**
     * Sound backend from Glu-Sound-Manager, set by Atlas.readConfig: 0 midp20, 1 sprint,
     * 2 samsung, -1 none.
     */
    static int soundPlayerType = -1;

    private AppConfig() {
    }
}
