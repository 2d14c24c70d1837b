public final class SpriteData {
  int width;
  int height;
  int x;
  int y;
  boolean active;
  boolean visible;
  int layer;
  int z;
  short baseSprite;
  short overlaySprite;
  int countdown;
  int listenerId;
  int originX;
  boolean facingLeft;
  // Key record fields read by SceneObjects.load: originY is the time the key's animation started
  // (its phase is measured from it), depth the animation index, kind the nested timeline id offset and
  // locked whether that timeline runs. frameA/frameB, holdTime and repeatCount feed the overlay's
  // view width/height and scroll x/y.
  int originY;
  int depth;
  int kind;
  boolean locked;
  short frameA;
  short frameB;
  int holdTime;
  int repeatCount;
}
