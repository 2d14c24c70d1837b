/**
 * Holds the title and body layout rectangles, a text buffer using the shared Atlas font, a text
 * length and a points display.
 */
final class GameState
{
    public Rect titleLayout;
    public Rect bodyLayout;
    public TextBuffer textBox;
    public int textLength;
    public NumberDisplay pointsView;
    
    public GameState() {
        this.titleLayout = new Rect();
        this.bodyLayout = new Rect();
        this.textBox = new TextBuffer(Atlas.font);
        this.pointsView = new NumberDisplay();
    }
}
