/*
 * Positions three slot sprites as a chain, plus an optional effect sprite that follows the first
 * slot. layout places slot 0 at the cursor and each later slot at the previous slot's position
 * plus the pivot of that previous slot's marker rect, whose type is the previous slot's index plus
 * one. Moving the cursor, starting animations or restarting slots all call layout again, and
 * advance calls it only when some frame changed. Ids stored by setSlot reach the sprites only
 * through restartSlots, and an effect archetype of 0 keeps the effect from rendering.
 */
import javax.microedition.lcdui.Graphics;

final class SpriteManager {

  /**
   * Each slot pairs stored archetype and layer ids with its own sprite and an offset that layout
   * fills.
   */
  private SpriteSlot[] slots;
  private Camera cursor;
  private SpriteInstance effect;

  SpriteManager() {
    this.slots = new SpriteSlot[3];
    this.cursor = new Camera();
    this.effect = new SpriteInstance();
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new SpriteSlot();
    }
    reset();
  }

  private void reset() {
    cursor.reset();
    for (int i = 0; i < slots.length; i++) {
      // -1 marks an unassigned slot; startSlots, stopSlots and restartSlots skip such slots.
      slots[i].archetype = -1;
      slots[i].layer = -1;
    }
  }

  public final int getCursorX() {
    return cursor.x;
  }

  public final int getCursorY() {
    return cursor.y;
  }

  final void render(Graphics g) {
    for (int i = 0; i < slots.length; i++) {
      slots[i].sprite.render(g);
    }
    // Archetype 0 is the switch-off value that playAnimation and restartSlots set.
    if (effect.archetype != 0) {
      effect.render(g);
    }
  }

  final void advance(int ticks) {

    boolean changed = false;

    // Every sprite is advanced even after a change has been seen, and layout runs once at the end.
    for (int i = 0; i < slots.length; i++) {
      slots[i].sprite.advanceFrame(ticks);
      if (slots[i].sprite.frameAdvanced) {
          changed = true;
      }
    }

    effect.advanceFrame(ticks);
    if (effect.frameAdvanced) {
        changed = true;
    }

    if (changed) {
        layout();
    }
  }

  final void setSlot(int slot, int archetype, int layer) {
    slots[slot].archetype = archetype;
    slots[slot].layer = layer;
  }

  final void playAnimation(int animation) {
    int torsoFrame = animation;
    // animation 1 randomly falls back to 0 for the first slot
    if (animation == 1 && Atlas.randomRange(0, 1000) > 500) {
        torsoFrame = 0;
    }
    // Slot 1 always gets the requested animation, and slot 2 is left unchanged.
    slots[1].sprite.setAnimation(animation, true);
    slots[0].sprite.setAnimation(torsoFrame, true);
    final int archetype = slots[0].sprite.archetype;
    // The effect plays animation 3 of slot 0's archetype only when slot 0 ended up on animation 1
    // and that archetype has more than three animations.
    if (torsoFrame == 1 && Atlas.animationCounts[archetype] > 3) {
      effect.setArchetype(archetype, slots[0].layer);
      effect.setAnimation(3, true);
    } else {
        effect.archetype = 0;
    }

    layout();
  }

  final void setCursor(int x, int y) {
    cursor.set(x, y);
    layout();
  }

  public final void setVisible(boolean visible) {
    for (int i = 0; i < slots.length; i++) {
        slots[i].sprite.visible = visible;
    }
    effect.visible = visible;
  }

  public final void computeBounds(Rect rect, boolean includeCursor) {

    // rect is not cleared here, so the union grows whatever the caller passes in; an empty rect
    // gives a fresh result.
    tmpPoint.reset();
    for (int i = 0; i < slots.length; i++) { // for each slot
        // Each slot is measured with its first animation and shifted by the pivot of the previous
        // slot's marker rect added to those before it, chaining slots 0, 1, 2 as layout does.
        tmpSprite.setArchetype(slots[i].archetype, slots[i].layer);
        // Measures with the shared tmpSprite, not the live slot sprites, so the result does not
        // depend on their current frames.
        tmpSprite.setAnimation(0, true); // first anim
        bufferRect.reset();
        tmpSprite.getBounds(bufferRect);
        bufferRect.translate(tmpPoint.x, tmpPoint.y);
        slowRectUnion(bufferRect, rect);
        measureRect.reset();
        tmpSprite.findFirstRect(measureRect, i + 1);
        tmpPoint.x += measureRect.pivotX();
        tmpPoint.y += measureRect.pivotY();
    }
    if (includeCursor) {
        // The cursor shift is applied once, to the whole union.
        rect.translate(cursor.x, cursor.y);
    }
  }

  // grows target to also cover source; empty rects are ignored
  private static void slowRectUnion(Rect source, Rect target) {
    // An empty source leaves the target unchanged, and an empty target is replaced by the source;
    // e.g. source (0,0,10,10) with target (5,5,10,10) gives (0,0,15,15).
    if (source.width != 0 && source.height != 0) {
      if (target.width != 0 && target.height != 0) {
        int left = source.x < target.x ? source.x : target.x;
        int top = source.y < target.y ? source.y : target.y;
        int sourceRight = source.x + source.width;
        int sourceBottom = source.y + source.height;
        int right = target.x + target.width;
        int bottom = target.y + target.height;
        if (sourceRight > right) {
          right = sourceRight;
        }
        if (sourceBottom > bottom) {
          bottom = sourceBottom;
        }
        target.x = left;
        target.y = top;
        target.width = right - target.x;
        target.height = bottom - target.y;
      } else {
        target.x = source.x;
        target.y = source.y;
        target.width = source.width;
        target.height = source.height;
      }
    }
  }

  public final void startSlots() {
    for (int i = 0; i < slots.length; i++) {
        if (slots[i].archetype != -1 && slots[i].layer != -1) {
            Atlas.loadArchetype(slots[i].archetype, slots[i].layer);
        }
    }
  }

  public final void stopSlots() {
    for (int i = 0; i < slots.length; i++) {
        if (slots[i].archetype != -1 && slots[i].layer != -1) {
            Atlas.unloadArchetype(slots[i].archetype, slots[i].layer);
        }
    }
  }

  final void restartSlots() {
    for (int i = 0; i < slots.length; i++) {
        if (slots[i].archetype != -1 && slots[i].layer != -1) {
            // Copies the stored ids into the sprite, starts animation 0, seeks it to its start
            // frame and then advances it by zero ticks.
            slots[i].sprite.archetype = slots[i].archetype;
            slots[i].sprite.setLayer(slots[i].layer);
            slots[i].sprite.setAnimation(0, true); // first anim
            slots[i].sprite.restartAnimation();
            slots[i].sprite.advanceFrame(0);
        }
    }
    effect.archetype = 0;
    layout();
  }

  private void layout() {
    // correct offsets based on rect positions
    tmpOffset.set(cursor.x, cursor.y);
    for (int i = 0; i < slots.length; i++) { // for each slot
        // findFirstRect zeroes this offset while it searches, so the pivot it returns is in the
        // sprite's own coordinates.
        slots[i].sprite.setOffset(tmpOffset.x, tmpOffset.y);
        slots[i].offset.reset();
        if (slots[i].sprite != null) { // slot may be empty
            measureRect.reset();
            slots[i].sprite.findFirstRect(measureRect, i + 1);
            // A zero-sized result counts as no marker and adds nothing to the chain.
            if (measureRect.width != 0 && measureRect.height != 0) { // rect was found
                slots[i].offset.set(measureRect.pivotX(), measureRect.pivotY());
            }
        }
        tmpOffset.x += slots[i].offset.x;
        tmpOffset.y += slots[i].offset.y;
    }
    // The effect is drawn at slot 0's position.
    effect.setOffset(slots[0].sprite.offsetX, slots[0].sprite.offsetY);
  }

  // **************  local singletons *******************

  private static SpriteInstance
    tmpSprite = new SpriteInstance();
  /**
   * Static scratch objects shared by every SpriteManager, which layout and computeBounds overwrite
   * on each call.
   */
  private static Rect bufferRect = new Rect();
  private static Camera tmpPoint = new Camera();
  private static Rect measureRect = new Rect();
  private static Camera tmpOffset = new Camera();

}
