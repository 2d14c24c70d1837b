/*
 * Keyframe track of one of three kinds, chosen by type: 0 moves and animates a private effect
 * sprite, 1 drives Atlas's shared overlay view, and 4 plays a nested Timeline. load reads the key
 * records from a stream, activate loads what they need, and update finds the keys around a
 * position and blends between them. render then draws the result, and release clears everything.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SceneObjects {
	
	/**
	 * Behaviour exists only for the values 0, 1 and 4.
	 */
	private int type;
	
	private Timeline owner;
	

	private SpriteData[] items;
	
	
	private Sprite effect;
	
	private Timeline timeline;
	
	/**
	 * Shared by all instances. selectByTime writes them, and update reads them straight after.
	 */
	private static SpriteData prevItem, nextItem;
	private static Point keyPoint = new Point(), nextKeyPoint = new Point();

	public SceneObjects(int type) {
		this.type = type;
		switch (this.type) {
		case 0:
			effect = new Sprite();
			break;
		case 1:
			// A view track resets Atlas's view as soon as it is created.
			Atlas.resetView();
			break;
		case 4:
			timeline = null;
			break;
		}
	}


	public final void load(Timeline owner, DataInputStream stream) throws IOException {
		this.owner = owner;
		// The stream holds a short record count followed by fixed-layout records whose fields
		// depend on the type. Fields read and discarded keep later reads aligned.
		items = new SpriteData[stream.readShort()];
		switch (type) {
		case 0:
			effect.visible = false;
			for (int i = 0; i < items.length; i++) {
				items[i] = new SpriteData();
				items[i].keyTime = stream.readInt();
				items[i].x = stream.readShort();
				items[i].y = stream.readShort();
				items[i].keyArchetype = stream.readByte();
				items[i].keyAnimation = stream.readByte();
				stream.readByte();
				items[i].animationStart = stream.readShort();
				items[i].loopAnimation = (stream.readByte() != 0) ? true : false;
				items[i].visible = (stream.readByte() != 0) ? true : false;
				stream.readInt();
			}
			break;
		case 1:
			// The overlay stays hidden until an update finds a visible key.
			Atlas.overlayVisible = false;
			for (int i = 0; i < items.length; i++) {
				items[i] = new SpriteData();
				items[i].keyTime = stream.readInt();
				items[i].x = stream.readShort();
				items[i].y = stream.readShort();
				items[i].overlayWidth = stream.readShort();
				items[i].overlayHeight = stream.readShort();
				items[i].overlayScrollX = stream.readInt();
				items[i].overlayScrollY = stream.readInt();
				stream.readInt();
				items[i].keyArchetype = stream.readByte();
				items[i].keyAnimation = stream.readByte();
				stream.readByte();
				items[i].animationStart = stream.readShort();
				items[i].loopAnimation = (stream.readByte() != 0) ? true : false;
				items[i].visible = (stream.readByte() != 0) ? true : false;
			}
			break;
		case 4:
			for (int i = 0; i < items.length; i++) {
				items[i] = new SpriteData();
				items[i].keyTime = stream.readInt();
				items[i].timelineNumber = stream.readByte();
				items[i].timelineShown = (stream.readByte() != 0) ? true : false;
				// Only one nested timeline is made, from a fixed base id plus the first record's
				// timelineNumber. Later records do not change which timeline is loaded, and it
				// starts disabled.
				if (timeline == null) {
					timeline = new Timeline();
					timeline.load(587399566 + items[0].timelineNumber);
					timeline.setEnabled(false);
				}
			}
			break;
		}
	}
	
	
	/**
	 * A nested track only starts its sub-tracks. Other tracks load the module for each key's
	 * archetype with transform 0.
	 */
	public final void activate() {
		if (type == 4) {
			if (timeline != null) {
				timeline.startTracks();
			}
		} else {
			for (int i = 0; i < items.length; i++) {
				Atlas.loadModule(items[i].keyArchetype, 0);
			}
		}
	}
	
	
	public final void release() {
		for (int i = 0; i < items.length; i++) {
			if (type != 4 && items[i].keyArchetype != 9) {
				Atlas.releaseModule(items[i].keyArchetype, 0);
			}
			// All references are dropped after this, so the object cannot be used again.
			items[i] = null;
		}
		owner = null;
		items = null;
		switch (type) {
		case 0:
			effect = null;
			break;
		}
	}
	
	
	public final void update(int previousPosition, int position) {
		switch (type) {
		case 0:
			// A disabled owner hides the output and skips the key lookup.
			if (!owner.enabled) {
				effect.visible = false;
				return;
			}
			selectByTime(position, items);
			if (prevItem != null && prevItem.visible) {
				effect.visible = true;
				int t = interpolationFactor(position, prevItem, nextItem);
				// positions are interpolated with 10 fractional bits
				keyPoint.set(prevItem.x << 10, prevItem.y << 10);
				nextKeyPoint.set(nextItem.x << 10, nextItem.y << 10);
				keyPoint.x = Atlas.lerp(keyPoint.x, nextKeyPoint.x, t);
				keyPoint.y = Atlas.lerp(keyPoint.y, nextKeyPoint.y, t);
				// The arithmetic right shift truncates toward negative infinity, so a blended -2.5
				// becomes -3.
				keyPoint.x >>= 10;
				keyPoint.y >>= 10;
				effect.setOffset(owner.anchorX + keyPoint.x, owner.anchorY + keyPoint.y);
				effect.archetype = prevItem.keyArchetype;
				effect.setAnimation(prevItem.keyAnimation, prevItem.loopAnimation);
				// The animation is rewound and replayed by the time since the key's
				// animationStart, measured on the owner's own position, so a seek shows the right
				// frame.
				effect.rewind();
				effect.advance(owner.position - prevItem.animationStart);
				effect.setLoop(prevItem.loopAnimation);
			} else {
				effect.visible = false;
			}
			break;
		case 1:
			if (!owner.enabled) {
				Atlas.overlayVisible = false;
				return;
			}
			selectByTime(position, items);
			if (prevItem != null && prevItem.visible) {
				Atlas.overlayVisible = true;
				int t = interpolationFactor(position, prevItem, nextItem);
				// Unlike type 0, view positions are blended as whole units with no fraction bits.
				keyPoint.set(prevItem.x, prevItem.y);
				nextKeyPoint.set(nextItem.x, nextItem.y);
				keyPoint.x = Atlas.lerp(keyPoint.x, nextKeyPoint.x, t);
				keyPoint.y = Atlas.lerp(keyPoint.y, nextKeyPoint.y, t);
				Atlas.setViewWidth(Atlas.lerp(prevItem.overlayWidth, nextItem.overlayWidth, t));
				Atlas.setViewHeight(Atlas.lerp(prevItem.overlayHeight, nextItem.overlayHeight, t));
				Atlas.setScrollX(Atlas.lerp(prevItem.overlayScrollX, nextItem.overlayScrollX, t));
				Atlas.setScrollY(Atlas.lerp(prevItem.overlayScrollY, nextItem.overlayScrollY, t));
				Atlas.setViewOrigin(owner.anchorX + keyPoint.x, owner.anchorY + keyPoint.y);
				Atlas.setSpriteArchetype(prevItem.keyArchetype);
				Atlas.resetSpriteTransform();
				Atlas.setSpriteAnimation(prevItem.keyAnimation);
				Atlas.seekSpriteAnimation(owner.position - prevItem.animationStart);
			} else {
				Atlas.overlayVisible = false;
			}
			break;
		case 4:
			if (timeline != null) {
				if (!owner.enabled) {
					timeline.setEnabled(false);
					return;
				}
				selectByTime(position, items);
				if ((prevItem != null) && prevItem.timelineShown) {
					timeline.setEnabled(true);
					// Example: owner.position 250, keyTime 100 and owner.duration 1000 give 150.
					// With a nested duration of 60, that seeks to 30.
					int offset = (owner.position - prevItem.keyTime) % owner.duration;
					timeline.anchorX = owner.anchorX;
					timeline.anchorY = owner.anchorY;
					timeline.seek(offset % timeline.duration);
				} else {
					timeline.setEnabled(false);
				}
			}
			break;
		}
	}
	
	
	/**
	 * Keys must be sorted by keyTime. The first key at or after position is next, and the one
	 * before it is prev. Example: keys at 0, 100 and 200 with position 150 give prev 100 and next
	 * 200. A position at or before the first key leaves prev null, which hides the output. A
	 * position past the last key holds on the last key.
	 */
	private static void selectByTime(int position, SpriteData[] keys) {
		prevItem = null;
		nextItem = null;
		for (int i = 0; i < keys.length; i++) {
			SpriteData item = keys[i];
			if (item.keyTime >= position) {
				if (i > 0) {
					prevItem = keys[i - 1];
				}
				nextItem = item;
				return;
			}
		}
		nextItem = prevItem = keys[keys.length - 1];
	}
	
	
	/**
	 * A zero span returns 0, which holds the output on the previous key. This also happens past
	 * the last key, where prev and next are the same record. Otherwise the result is the elapsed
	 * time since prev divided by the span in Atlas's fixed-point format.
	 */
	private static int interpolationFactor(int position, SpriteData prevKey, SpriteData nextKey) {
		int span;
		if ((span = nextKey.keyTime - prevKey.keyTime) == 0) {
			return 0;
		}
		return Atlas.fixedDiv(position - prevKey.keyTime, span);
	}
	
	
	/**
	 * The output is drawn in the form the type's update produced: the effect sprite, Atlas's view
	 * or the nested timeline.
	 */
	public final void render(Graphics g) {
		switch (type) {
		case 0:
			effect.draw(g);
			break;
		case 1:
			Atlas.paintView(g);
			break;
		case 4:
			if (timeline != null) {
				timeline.paint(g);
			}
			break;
		}
	}
}
