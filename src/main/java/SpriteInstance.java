/*
 * Plays one animated sprite from the Atlas tables and walks the layers and sprites of its current
 * frame in a single routine, traverse, which draws them, grows a bounding box or collects marker
 * rects of one type, depending on the mode passed. Animation state lives in frameData, whose slot
 * 8 holds the current frame index, and advanceFrame and restartAnimation report through
 * frameAdvanced whether that index changed. The rect pool, the bounds array, the remap scratch and
 * the Graphics used while drawing are static and shared by every instance, so results must be read
 * before another instance traverses.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteInstance {

  public static final int NUM_AXIS = 3;
  int archetype,
    offsetX,
    offsetY;
  public boolean visible = true;
  public boolean frameAdvanced;
  int animation;
  public boolean finished;
  private int[][] frameData;
  private int layer;
  /**
   * Modes for traverse; each selects one branch per visited sprite.
   */
  final static int RENDER = 0;
  final static int BOUNDS = 2;
  final static int RECT = 3;
  private static Rect scratchRect;
  /**
   * Filled by traverse in RECT mode, with rectCount giving the number of entries used; the pool
   * has ten entries, so one search can record at most ten rects.
   */
  public static Rect[] rectPool;
  public static int rectCount = 0;
  private int filterId;
  private static Graphics graphics;
  /**
   * The second pair holds drawX + width and drawY + height, one past the last pixel.
   */
  static int[] bounds = new int[4]; // x,y,x',y'
  private static short[][] refScratch;

  public SpriteInstance() {
    // Only the first instance creates the pool, but every constructor replaces refScratch;
    // traverse only ever uses its single entry.
    if (rectPool == null) {
      scratchRect = new Rect();
      rectPool = new Rect[10];

      for (int i = 0; i < rectPool.length; i++)
        rectPool[i] = new Rect();
    }
    refScratch = new short[1][NUM_AXIS];
    // -1 means no animation, and traverse and advanceFrame then do nothing.
    animation = -1;
    frameData = Atlas.createFrameData();
  }

  public final SpriteInstance setAnimation2(int newAnimation, boolean
  loop) {
    animation = newAnimation;
    if (animation != -1) {
      // an archetype/animation might be unsupported for now
     
      if ((Atlas.animationFlags[archetype][animation] & 1) == 0) {
        throw new RuntimeException(
          "spriteGlu:  setAnimation() archetype,animation,transform unsupported:" + archetype
            + "," + animation + "," + 0);
      }

      Atlas.startAnimation(frameData, Atlas.animationSequences[archetype][animation], 1,
      1, loop);
      finished = false;
      frameAdvanced = true;
    }
    return this;
  }

  public final void render(Graphics g) {
    if (!visible) return;

    // traverse reads the static graphics field, and clearing it afterwards keeps no reference to g
    // once the call returns.
    graphics = g;

    traverse(RENDER);
    graphics = null;
  }

  private void computeBounds() {
    // Starting from the extremes lets the first visited sprite set all four values; if no sprite
    // is visited, they keep these sentinels.
    bounds[0] = Integer.MAX_VALUE;
    bounds[1] = Integer.MAX_VALUE;
    bounds[2] = Integer.MIN_VALUE;
    bounds[3] = Integer.MIN_VALUE;
    traverse(BOUNDS); // calculates overall bounding box
  }

  public final void getBounds(Rect
  output) {
    computeBounds();
    output.x = bounds[0];
    output.y = bounds[1];
    // Right minus left, e.g. a 5 px wide sprite at x 10 gives bounds 10 and 15 and a width of 5.
    output.width = (bounds[2] - bounds[0]);
    output.height = (bounds[3] - bounds[1]);
  }

  public final void findFirstRect(Rect
  output, int rectId) {
    rectCount = 0;
    int originalOffsetX = offsetX;
    int originalOffsetY = offsetY;
    // Offsets are zeroed during the search and restored afterwards, so the collected rects are in
    // the sprite's own coordinates.
    offsetX = 0;
    offsetY = 0;
    scratchRect.reset();
    filterId = rectId;
    traverse(RECT);
    offsetX = originalOffsetX;
    offsetY = originalOffsetY;
    output.x = rectPool[0].x;
    output.y = rectPool[0].y;
    output.width = rectPool[0].width;
    output.height = rectPool[0].height;
  }

  public final void collectRects(int rectId) {
    // Leaves the matches in rectPool[0] to rectPool[rectCount - 1] for the caller to read before
    // the next traversal.
    rectCount = 0;
    int originalOffsetX = offsetX;
    int originalOffsetY = offsetY;
    offsetX = 0;
    offsetY = 0;
      scratchRect.reset();
    filterId = rectId;
    traverse(RECT);
    offsetX = originalOffsetX;
    offsetY = originalOffsetY;
  }

  public final void advanceFrame(int ticks) {
    if (animation != -1) {
      // slot 8 of the frame data holds the current frame
      int oldFrame = frameData[0][8];
      Atlas.advanceState(frameData, ticks, this);
      frameAdvanced = oldFrame != frameData[0][8];
    }
  }

  public final SpriteInstance setArchetype(int archetype,
                                           int layer) {
    this.archetype = archetype;
    this.layer = layer;
    return this;
  }

  public final SpriteInstance setLayer(int layer) {
    this.layer = layer;
    return this;
  }

  public final SpriteInstance setOffset(int x, int y) {
    offsetX = x;
    offsetY = y;
    return this;
  }

  public final SpriteInstance restartAnimation() {
    int oldFrame = frameData[0][8];
    // Seeks to the frame index held in slot 3 of the frame data and, like advanceFrame, flags
    // whether slot 8 changed.
    Atlas.seekFrame(frameData, frameData[0][3]);
    frameAdvanced = oldFrame != frameData[0][8];
    return this;
  }

  public final int getWidth() {
    computeBounds();
    // Unlike getBounds, this adds one, so the 10 to 15 example gives 6.
    return bounds[2] - bounds[0] + 1;
  }

  public final int getHeight() {
    computeBounds();
    return bounds[3] - bounds[1] + 1;
  }

  public final boolean isFinished() {
    return finished;
  }

  // ************** internals **************

  private void traverse(final int mode) {
    if (animation == -1) return;
    final short frame = Atlas.animationFrames[archetype][animation][frameData[0][8]];
    // Layers and their sprites are walked from last to first, so in RENDER mode index 0 is drawn
    // last and ends up on top.
    for (int i = Atlas.frameLayerCounts[archetype][frame] - 1; i >= 0; i--) {
      final short layerId = Atlas.frameLayers[archetype][frame][i];
      // x is packed in the high 16 bits and y in the low 16; the arithmetic shift and the short
      // cast both sign-extend, so 0x0003FFFE gives x 3 and y -2.
      final int transX = Atlas.frameLayerOffsets[archetype][frame][i] >> 16, transY = (short) Atlas.frameLayerOffsets[archetype][frame][i];
      for
        (int j = Atlas.layerSpriteCounts[archetype][layerId] - 1; j >= 0; j--) {
        final short spriteId = Atlas.layerSprites[archetype][layerId][j];
        // map rectangle identity - default to spriteId
        short[][] refs = null;
        // A table value of -1 means this layer keeps its sprite ids; otherwise the id is looked up
        // in the sorted key list and replaced by the matching value when present.
        final byte lookup = Atlas.remapTables[archetype][layer];
        if (lookup != -1) {
          // write value to scratch
          short[] list = Atlas.remapKeys[lookup];
          int index = indexOf(list, spriteId);
          // id found
          if (index != -1) {
              refs = refScratch;
            initRef(refs[0], Atlas.remapValues[lookup][index]);
          } else
            // unspecified:  use original info
          {
            refs = refScratch;
            initRef(refs[0], spriteId);
          }
        } else
          // use original info
        {
          refs = refScratch;
          initRef(refs[0], spriteId);
        }

        // refs always points at the one-entry scratch with zero offsets, so this loop runs once
        // per sprite.
        for (int k = 0; k < refs.length; k++) {
          final short
            spriteRef = refs[k][0];
          final int
            packedOffset = Atlas.layerSpriteOffsets[archetype][layerId][j];
          final int
            localX = transX + (packedOffset >> 16) + refs[k][1],
            localY = transY + (short) packedOffset + refs[k][2];
          // The width sits in the high 16 bits, read unsigned, and the height in the low 16.
          final int
            size = Atlas.spriteSize(spriteRef),
            width = size >>> 16, height = size &
            0xFFFF,
            drawX = localX + offsetX, drawY = localY + offsetY;

          if (mode == RENDER) {
            // Ids below 1206 are images drawn with their stored transform; ids from 1206 up index
            // solidColors at id - 1206 and are filled only when the sprite type is 0 and the color
            // is not -1.
            if (spriteRef < 1206) {
              int transform = Atlas.combineTransform(0, Atlas.spriteTransforms[spriteRef]);
              Atlas.getSpriteImage(spriteRef).drawTransformed(graphics, drawX, drawY,
              transform);
            }
            // solid color (else do nothing)
            else {
              final int colorIndex = spriteRef - 1206;
              final int color;
              if (Atlas.spriteType(spriteRef) == 0 && (color = Atlas.solidColors[colorIndex]) !=
                -1) {
                graphics.setColor(color);
                graphics.fillRect(drawX, drawY, width, height);
              }
            }
          } else if (mode == RECT) {
            int type = Atlas.spriteType(spriteRef);
            // output rect based on id
            if (type == filterId) {
              rectPool[rectCount].x = drawX;
              rectPool[rectCount].y = drawY;
              rectPool[rectCount].width = width;
              rectPool[rectCount++].height = height;
            }
          } else if (mode == BOUNDS) {
            bounds[0] = (drawX < bounds[0]) ? drawX : bounds[0];
            bounds[2] = (drawX + width < bounds[2]) ? bounds[2] : drawX +
              width;
            bounds[1] = (drawY < bounds[1]) ? drawY : bounds[1];
            bounds[3] = (drawY + height < bounds[3]) ? bounds[3] : drawY +
              height;
          }
        }
      }
    }
  }

  // binary search in a sorted list, -1 if absent
  private static int indexOf(short[] list, short key) {
    int low = 0, high = list.length - 1;
    while (low <= high) {
      // + binds tighter than >>, so this halves low + high; the list must be sorted ascending.
      int mid = low + high >> 1;
      short value = list[mid];
      if (value == key) return mid;
      if (key < value) high = mid - 1;
      else low = mid + 1;
    }
    return -1;
  }

  /**
   * Points the scratch ref at a sprite with no extra offset.
   */
  private static void initRef(short[] ref, short spriteRef) {
    ref[0] = spriteRef;
    ref[1] = 0;
    ref[2] = 0;
  }
}
