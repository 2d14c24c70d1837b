import javax.microedition.lcdui.Graphics;

/**
 * Chains three viewports so that each slot's pointer is drawn at the cursor plus the attach points
 * of all earlier slots. The effect sprite follows slot 0.
 */
final class LayerManager {
	
	private Viewport[] slots = new Viewport[3];
	
	private Point cursor = new Point();
	
	private Sprite effect = new Sprite();
	private static Sprite sharedEffect = new Sprite();
	
	private static Rect tempRect = new Rect();
	private static Point tempPoint = new Point();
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
			// A value of -1 marks a slot as unset. activate, deactivate and restart skip such
			// slots, so acquire and release stay paired.
			slots[i].scrollX = -1;
			slots[i].scrollY = -1;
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
			slots[i].pointer.draw(g);
		}
		if (effect.archetype != 0) {
			effect.draw(g);
		}
	}
	
	
	final void update(int deltaTime) {
		boolean needsLayout = false;
		for (int i = 0; i < slots.length; i++) {
			slots[i].pointer.advance(deltaTime);
			if (slots[i].pointer.dirty) {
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
	
	
	final void setSlot(int index, int scrollX, int scrollY) {
		slots[index].scrollX = scrollX;
		slots[index].scrollY = scrollY;
	}


	final void selectAction(int action) {
		int actionA = action;
		// the first slot randomly falls back to action 0 about half of the time
		if (actionA == 1) {
			if (Atlas.random(1000) > 500) {
				actionA = 0;
			}
		}
		// Slot 1 always gets the requested action. Slot 0 may get the fallback.
		slots[1].pointer.setAnimation2(action, true);
		slots[0].pointer.setAnimation2(actionA, true);	
		int archetype = slots[0].pointer.archetype;
		// The effect plays animation 3, so it starts only when slot 0 really plays action 1 and
		// its archetype has more than three animations. Otherwise it is switched off.
		if (actionA == 1 && Atlas.layerCounts[archetype] > 3) {
			effect.setArchetype(archetype, slots[0].scrollY);
			effect.setAnimation2(3, true);
		} else {
			effect.archetype = 0;
		}
		layoutSlots();
	}

	
	final void moveCursor(int x, int y) {
		cursor.set(x, y);
		layoutSlots();
	}

	
	// Atlas part A7 calls moveCursor moveTo, part A12 setPosition
	final void moveTo(int x, int y) {
		moveCursor(x, y);
	}

	
	final void setPosition(int x, int y) {
		moveCursor(x, y);
	}

	
	public final void setVisible(boolean visible) {
		for (int i = 0; i < slots.length; i++) {
			slots[i].pointer.visible = visible;
		}
		effect.visible = visible;
	}
	

	public final void computeBounds(Rect dest, boolean relative) {
		tempPoint.clear();
		for (int i = 0; i < slots.length; i++) {
			sharedEffect.setArchetype(slots[i].scrollX, slots[i].scrollY);
			sharedEffect.setAnimation2(0, true);
			tempRect.clear();
			sharedEffect.getBounds(tempRect);
			// Each slot's bounds are shifted by the centre of the previous slot's rect of type i,
			// added to the earlier ones in tempPoint, as layoutSlots places the slots.
			tempRect.translate(tempPoint.x, tempPoint.y);
			Rect a = tempRect;
			Rect b = dest;
			// Union into dest. An empty rect leaves dest unchanged, and an empty dest takes the
			// rect as it is. Example: (0,0,10,10) joined with (5,5,10,10) gives (0,0,15,15).
			if (a.width == 0 || a.height == 0) {
			} else if (b.width == 0 || b.height == 0) {
				b.x = a.x;
				b.y = a.y;
				b.width = a.width;
				b.height = a.height;
			} else {
				int t0 = 0;
				int t1 = 0;
				if (a.x < b.x) {
					t0 = a.x;
				} else {
					t0 = b.x;
				}
				if (a.y < b.y) {
					t1 = a.y;
				} else {
					t1 = b.y;
				}
				int t2 = a.x + a.width;
				int t3 = a.y + a.height;
				int t5 = b.x + b.width;
				int t6 = b.y + b.height;
				int t4 = t2;
				if (t2 <= t5) {
					t4 = t5;
				}
				int t7 = t3;
				if (t3 <= t6) {
					t7 = t6;
				}
				b.x = t0;
				b.y = t1;
				b.width = t4 - b.x;
				b.height = t7 - b.y;
			}
			scratchRect.clear();
			sharedEffect.getRectsByType(scratchRect, i + 1);
			tempPoint.x += scratchRect.centerX();
			tempPoint.y += scratchRect.centerY();
		}
		// With relative set, the result is moved from local space to the cursor position.
		if (relative) {
			dest.translate(cursor.x, cursor.y);			
		}
	}

	
	public final void activate() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].scrollX != -1 && slots[i].scrollY != -1) {
				Atlas.acquireArchetype(slots[i].scrollX, slots[i].scrollY);
			}
		}
	}

	
	public final void deactivate() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].scrollX != -1 && slots[i].scrollY != -1) {
				Atlas.releaseArchetype(slots[i].scrollX, slots[i].scrollY);
			}
		}
	}
	
	
	// Atlas part A12's name for deactivate
	public final void stop() {
		deactivate();
	}
	
	
	final void restart() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].scrollX != -1 && slots[i].scrollY != -1) {
				slots[i].pointer.archetype = slots[i].scrollX;
				slots[i].pointer.setTransform(slots[i].scrollY);
				slots[i].pointer.setAnimation2(0, true);
				slots[i].pointer.rewind();
				slots[i].pointer.advance(0);
			}
		}
		effect.archetype = 0;
		layoutSlots();
	}

	
	private void layoutSlots() {
		// Slot i is placed at the running offset. The centre of its type i+1 rect then becomes the
		// attach point for slot i+1.
		offset.set(cursor.x, cursor.y);
		for (int i = 0; i < slots.length; i++) {
			slots[i].pointer.setOffset(offset.x, offset.y);
			slots[i].origin.clear();
			if (slots[i].pointer != null) {
				scratchRect.clear();
				slots[i].pointer.getRectsByType(scratchRect, i + 1);
				// A zero-size rect leaves the origin at 0,0, so the next slot starts at the same
				// offset.
				if (scratchRect.width != 0 && scratchRect.height != 0) {
					slots[i].origin.set(scratchRect.centerX(), scratchRect.centerY());
				}
			}
			offset.x += slots[i].origin.x;
			offset.y += slots[i].origin.y;
		}
		// The effect is kept aligned with slot 0 after every layout.
		effect.setOffset(slots[0].pointer.offsetX, slots[0].pointer.offsetY);
	}

}
