/**
 * Type of Atlas.textRows and Atlas.nameRow, fields that nothing reads or writes (name entry slides
 * scratchBuffer); it gets members only when code that uses them needs them.
 */
final class TextRow {
}
