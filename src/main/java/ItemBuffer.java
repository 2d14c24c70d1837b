public final class ItemBuffer {
  public LayerManager[] layers;
  public int projectileCount;
  public char[] text;

  public ItemBuffer() {
    this.layers = new LayerManager[5];
    this.text = new char[16];

    for (int i = 0; i < this.layers.length; i++) {
      this.layers[i] = new LayerManager();
    }
  }
}
