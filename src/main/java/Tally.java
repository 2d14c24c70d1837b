/**
 * Fields start at zero and false; nothing here keeps them in step.
 */
final class Tally {
    int total;
    boolean changed;
    // set with total 8 when the round's bank is decided; the question is then finished
    boolean done;
}
