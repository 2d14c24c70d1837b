/**
 * Bundles the per-session state; items is sized from Atlas.listSize when created.
 */
final class Session {

    public Session() {
        first = new Rect();
        second = new Rect();
        items = new ItemList(Atlas.listSize);
        count = 0;
        stats = new NumberDisplay();
    }

    public Rect first;
    public Rect second;
    public ItemList items;
    public int count;
    public NumberDisplay stats;
}
