/**
 * One answer slot of the survey board: its card, answer text, points and slot number.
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
