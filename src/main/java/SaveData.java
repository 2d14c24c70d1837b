/**
 * Saved state with its own item list sized from Atlas.listSize and a dirty flag.
 */
final class SaveData {

    public SaveData() {
        items = new ItemList(Atlas.listSize);
        stats = new NumberDisplay();
        bonus = new NumberDisplay();
        unit = new Unit();
    }

    public Unit unit;
    public ItemList items;
    public NumberDisplay stats;
    public NumberDisplay bonus;
    public boolean dirty;
}
