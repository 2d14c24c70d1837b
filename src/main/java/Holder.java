/**
 * Pairs an int index with an active flag.
 */
final class Holder {

    public Holder() {
    }

    int index;
    boolean active;
}
