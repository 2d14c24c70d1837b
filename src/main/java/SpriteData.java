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
  byte originX;
  boolean facingLeft;
}
