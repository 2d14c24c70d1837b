/**
 * Holds a kind byte, a flags byte, and its own new Unit and ExtraInfo.
 */
final class Cell {

    public Cell() {
        body = new Unit();
        extra = new ExtraInfo();
    }

    byte kind;
    byte flags;
    Unit body;
    ExtraInfo extra;
}
