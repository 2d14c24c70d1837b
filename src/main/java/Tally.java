/**
 * Fields start at zero and false; nothing here keeps them in step.
 */
final class Tally {
    int total;
    boolean changed;
}
