/**
 * One row of the results list: a background panel with a text element drawn over it.
 */
final class Entry {
    final Panel back = new Panel();
    final Element front = new Element();
}
