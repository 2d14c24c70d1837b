/**
 * Holds a Unit, an ExtraInfo, a level and a count.
 */
public final class Profile {

    public Profile() {
        unit = new Unit();
        extra = new ExtraInfo();
    }

    public Unit unit;
    public int level;
    public int count;
    public ExtraInfo extra;
}
