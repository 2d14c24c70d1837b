/**
 * Holds five LayerManager slots, each created in the constructor, plus a score total and a 16-char
 * name buffer.
 */
public final class ItemBuffer {
  public LayerManager[] slots;
  public int totalScore;
  public char[] nameBuffer;

  public ItemBuffer() {
    this.slots = new LayerManager[5];
    this.nameBuffer = new char[16];

    for (int i = 0; i < this.slots.length; i++) {
      this.slots[i] = new LayerManager();
    }
  }
}
