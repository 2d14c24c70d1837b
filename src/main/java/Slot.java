/**
 * One stacked part of the avatar screen as paint draws it in state 44: the part's sprite layer.
 */
final class Slot {
    final Layer partLayer = new Layer();
}
