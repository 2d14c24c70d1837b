/**
 * One answer slot of the survey board: its card, answer text, points and slot number.
 */
final class GameState2 {
    public Sprite cardSprite = new Sprite();
    public TextBuffer answerLabel = new TextBuffer(Atlas.font);
    public NumberDisplay pointsDisplay = new NumberDisplay();
    public NumberDisplay slotNumber = new NumberDisplay();
    public boolean flipped;

    public GameState2() {
    }
}
