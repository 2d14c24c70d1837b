/**
 * Layout state of the board screen: pending is set when the board must be laid out again before
 * it is next drawn.
 */
final class State {
    boolean pending;
}
