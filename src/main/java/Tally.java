/**
 * Fields start at zero and false; nothing here keeps them in step.
 */
final class Tally {
    int total;
    boolean changed;
    // set with total 8 when the round's bank is decided; Atlas part A12 then finishes the question
    boolean done;
}
