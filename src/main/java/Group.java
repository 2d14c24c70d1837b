/**
 * The elements of the board screen that are drawn together, in array order.
 */
final class Group {
    Element[] items = new Element[0];
}
