/**
 * One cell of the name-entry row as paint draws it in state 42: a background panel with the
 * letter's text element over it.
 */
final class Row {
    FilledRect cellBackground;
    final Element letterElement = new Element();
}
