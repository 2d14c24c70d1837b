public final class SpriteData {
  int keyArchetype;
  int height;
  int x;
  int y;
  boolean loopAnimation;
  boolean visible;
  int layer;
  int z;
  short baseSprite;
  short overlaySprite;
  int countdown;
  int listenerId;
  int keyTime;
  boolean facingLeft;
  // Key record fields read by SceneObjects.load: animationStart is the time the key's animation started
  // (its phase is measured from it), depth the animation index, kind the nested timeline id offset and
  // locked whether that timeline runs. overlayWidth/overlayHeight, overlayScrollX and overlayScrollY feed the overlay's
  // view width/height and scroll x/y.
  int animationStart;
  int keyAnimation;
  int timelineNumber;
  boolean timelineShown;
  short overlayWidth;
  short overlayHeight;
  int overlayScrollX;
  int overlayScrollY;
}
