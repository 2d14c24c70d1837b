/**
 * Type of Atlas.effect and Atlas.effects, fields that nothing reads or writes; it gets members only
 * when code that uses them needs them.
 */
final class Effect {
}
