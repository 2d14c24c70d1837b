/**
 * Type of Atlas.widget, a field that nothing reads or writes; it gets members only when code that
 * uses the field needs them.
 */
final class Widget {
}
