/**
 * Groups per-screen display objects, all created together with the instance.
 */
final class GameState2 {
    public Sprite pointer = new Sprite();
    public TextBuffer sprite = new TextBuffer(Atlas.font);
    public NumberDisplay positionTween = new NumberDisplay();
    public NumberDisplay speedTween = new NumberDisplay();
    public boolean paused;

    public GameState2() {
    }
}
