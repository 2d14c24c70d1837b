/**
 * One position of the answer board: the slot frame sprite, the answer's icon, the slot number and
 * the answer text. revealed is set once the answer has been turned over.
 */
final class AnswerSlot {
    Sprite frame = new Sprite();
    Animation icon = new Animation();
    Animation number = new Animation();
    TextBuffer label = new TextBuffer(Atlas.font);
    boolean revealed;
}
