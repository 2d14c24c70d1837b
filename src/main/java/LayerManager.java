/*
 * Chains three sprite slots into one figure. Slot 0 sits at the cursor, and each later slot is
 * offset by the centre of the previous slot's rect whose type is that slot's index plus one. An
 * optional effect sprite follows slot 0. setSlot stores an archetype and transform for each slot,
 * which activate, deactivate, restart and computeBounds use. selectAction and moveCursor change
 * animations or position and then lay the slots out again. update relayouts only when some sprite
 * reports itself dirty.
 */
import javax.microedition.lcdui.Graphics;

final class LayerManager {
	
	/**
	 * A slot whose archetype or transform is -1 counts as unset. activate, deactivate and restart
	 * skip such slots.
	 */
	private Viewport[] slots = new Viewport[3];
	
	private Point cursor = new Point();
	
	private Sprite effect = new Sprite();
	/**
	 * Static, so it is shared by every instance. computeBounds uses it to measure frame 0 of each
	 * slot without touching the live slot sprites.
	 */
	private static Sprite measureSprite = new Sprite();
	
	private static Rect tempRect = new Rect();
	private static Point tempPoint = new Point();
	/**
	 * scratchRect and offset are static scratch values reused by both computeBounds and
	 * layoutSlots in every instance.
	 */
	private static Rect scratchRect = new Rect();
	private static Point offset = new Point();
	

	LayerManager() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Viewport();
		}
		reset();
	}

	
	private void reset() {
		cursor.clear();
		for (int i = 0; i < slots.length; i++) {
			slots[i].slotArchetype = -1;
			slots[i].slotTransform = -1;
		}
	}

	
	public final int getX() {
		return cursor.x;
	}
	
	
	public final int getY() {
		return cursor.y;
	}
	
	
	final void render(Graphics g) {
		for (int i = 0; i < slots.length; i++) {
			slots[i].slotSprite.draw(g);
		}
		// An archetype of 0 marks the effect as off. selectAction and restart switch it off by
		// setting that value.
		if (effect.archetype != 0) {
			effect.draw(g);
		}
	}
	
	
	final void update(int deltaTime) {
		boolean needsLayout = false;
		for (int i = 0; i < slots.length; i++) {
			slots[i].slotSprite.advance(deltaTime);
			if (slots[i].slotSprite.dirty) {
				needsLayout = true;
			}
		}
		effect.advance(deltaTime);
		if (effect.dirty) {
			needsLayout = true;
		}
		if (needsLayout) {
			layoutSlots();
		}
	}
	
	
	final void setSlot(int index, int archetype, int transform) {
		slots[index].slotArchetype = archetype;
		slots[index].slotTransform = transform;
	}


	final void selectAction(int action) {
		int firstAction = action;
		// the first slot randomly falls back to action 0 about half of the time
		if (firstAction == 1) {
			if (Atlas.randomInt(1000) > 500) {
				firstAction = 0;
			}
		}
		slots[1].slotSprite.setAnimation(action, true);
		slots[0].slotSprite.setAnimation(firstAction, true);	
		int archetype = slots[0].slotSprite.archetype;
		// The extra effect plays animation 3 of slot 0's archetype. It is used only when slot 0
		// shows action 1 and that archetype has more than 3 layers.
		if (firstAction == 1 && Atlas.layerCounts[archetype] > 3) {
			effect.setArchetype(archetype, slots[0].slotTransform);
			effect.setAnimation(3, true);
		} else {
			effect.archetype = 0;
		}
		layoutSlots();
	}

	
	final void moveCursor(int x, int y) {
		cursor.set(x, y);
		layoutSlots();
	}


	public final void setVisible(boolean visible) {
		for (int i = 0; i < slots.length; i++) {
			slots[i].slotSprite.visible = visible;
		}
		effect.visible = visible;
	}
	

	/**
	 * Merges the union of all slots' frame-0 bounds into dest, which is not cleared first. Pass a
	 * zero-size dest to get just the slots' bounds. Example: dest (0,0,10,10) merged with
	 * (5,-2,10,4) gives (0,-2,15,12).
	 */
	public final void computeBounds(Rect dest, boolean relative) {
		tempPoint.clear();
		for (int i = 0; i < slots.length; i++) {
			measureSprite.setArchetype(slots[i].slotArchetype, slots[i].slotTransform);
			measureSprite.setAnimation(0, true);
			tempRect.clear();
			measureSprite.getBounds(tempRect);
			// Each slot's bounds are shifted by the centre of the previous slot's rect of type i,
			// added to the earlier ones in tempPoint, as layoutSlots places the slots.
			tempRect.translate(tempPoint.x, tempPoint.y);
			// A zero-size slot rect adds nothing to the union, and a zero-size dest is simply
			// replaced.
			if (tempRect.width == 0 || tempRect.height == 0) {
			} else if (dest.width == 0 || dest.height == 0) {
				dest.x = tempRect.x;
				dest.y = tempRect.y;
				dest.width = tempRect.width;
				dest.height = tempRect.height;
			} else {
				int left = 0;
				int top = 0;
				if (tempRect.x < dest.x) {
					left = tempRect.x;
				} else {
					left = dest.x;
				}
				if (tempRect.y < dest.y) {
					top = tempRect.y;
				} else {
					top = dest.y;
				}
				int rectRight = tempRect.x + tempRect.width;
				int rectBottom = tempRect.y + tempRect.height;
				int destRight = dest.x + dest.width;
				int destBottom = dest.y + dest.height;
				int right = rectRight;
				if (rectRight <= destRight) {
					right = destRight;
				}
				int bottom = rectBottom;
				if (rectBottom <= destBottom) {
					bottom = destBottom;
				}
				dest.x = left;
				dest.y = top;
				dest.width = right - dest.x;
				dest.height = bottom - dest.y;
			}
			scratchRect.clear();
			measureSprite.getRectsByType(scratchRect, i + 1);
			tempPoint.x += scratchRect.centerX();
			tempPoint.y += scratchRect.centerY();
		}
		// Without relative the result is around the origin. With relative it is shifted to the
		// cursor.
		if (relative) {
			dest.translate(cursor.x, cursor.y);			
		}
	}

	
	/**
	 * Loads the module for each slot that has both an archetype and a transform set. deactivate
	 * releases the same set.
	 */
	public final void activate() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].slotArchetype != -1 && slots[i].slotTransform != -1) {
				Atlas.loadModule(slots[i].slotArchetype, slots[i].slotTransform);
			}
		}
	}

	
	public final void deactivate() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].slotArchetype != -1 && slots[i].slotTransform != -1) {
				Atlas.releaseModule(slots[i].slotArchetype, slots[i].slotTransform);
			}
		}
	}


	final void restart() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].slotArchetype != -1 && slots[i].slotTransform != -1) {
				slots[i].slotSprite.archetype = slots[i].slotArchetype;
				// Each configured slot gets its stored archetype back and plays animation 0 from
				// the start. advance(0) brings its state up to that start without moving time
				// forward.
				slots[i].slotSprite.setTransform(slots[i].slotTransform);
				slots[i].slotSprite.setAnimation(0, true);
				slots[i].slotSprite.rewind();
				slots[i].slotSprite.advance(0);
			}
		}
		// restart switches the effect sprite off.
		effect.archetype = 0;
		layoutSlots();
	}

	
	/**
	 * Example: with the cursor at (10,20) and slot 0's type-1 rect centred at (4,-6), slot 1 is
	 * placed at (14,14). A slot with no rect of its type adds (0,0), so the next slot is placed at
	 * the same point.
	 */
	private void layoutSlots() {
		offset.set(cursor.x, cursor.y);
		for (int i = 0; i < slots.length; i++) {
			slots[i].slotSprite.setOffset(offset.x, offset.y);
			slots[i].attachPoint.clear();
			if (slots[i].slotSprite != null) {
				scratchRect.clear();
				slots[i].slotSprite.getRectsByType(scratchRect, i + 1);
				if (scratchRect.width != 0 && scratchRect.height != 0) {
					slots[i].attachPoint.set(scratchRect.centerX(), scratchRect.centerY());
				}
			}
			offset.x += slots[i].attachPoint.x;
			offset.y += slots[i].attachPoint.y;
		}
		// The effect follows slot 0's placement.
		effect.setOffset(slots[0].slotSprite.offsetX, slots[0].slotSprite.offsetY);
	}

}
