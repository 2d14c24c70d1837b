/**
 * Type of Atlas.clips and Atlas.activeClip, fields that nothing reads or writes (this is not the
 * com.sprintpcs.media.Clip sound clip); it gets members only when code that uses them needs them.
 */
final class Clip {
}
