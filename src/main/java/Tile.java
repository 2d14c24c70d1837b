/**
 * One letter tile: its frame, its character (space by default) and its text.
 */
final class Tile {
    FilledRect frame = new FilledRect();
    char symbol = 32;
    TextBuffer letterText = new TextBuffer(Atlas.gameView);

    public Tile() {
    }
}
