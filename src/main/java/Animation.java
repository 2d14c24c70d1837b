/*
 * Plays a strip of equal-height frames stacked vertically in an Atlas and draws the current one at
 * a set offset. init must be called before advance and paint, because the frame height comes from
 * the atlas and the frame count. advance counts a timer down by elapsed time and steps one frame
 * each time it runs out, wrapping or bouncing back and forth depending on loop.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation {
	
	private Atlas target = null;
	
	public int duration;
	private int timer;

	public boolean loop;
	
	private boolean reverse;
	
	public boolean visible;
	
	private int offsetX,
	offsetY;
	

	/**
	 * Height of one frame in atlas pixels. The current frame is drawn from the source row at
	 * frameSize * frame.
	 */
	int frameSize = 0;
	
	private int frame = -1;
	

	public Animation() {
		duration = 0;
		timer = 0;
		loop = false;
		reverse = false;
		visible = true;
	}


	public final void paint(Graphics g) {
		if (target != null && visible) {
			target.drawTile(g, frameSize * frame, target.getWidth(), frameSize, offsetX, offsetY);
		}
	}


	public final void init(Atlas source, int frameCount, int duration) {
		this.duration = duration;
		timer = this.duration;
		// The target must be set before setFrameCount, because the frame height is computed from
		// the target's height. Since frame starts at -1, the first setFrame(0) always resets the
		// timer.
		setTarget(source);
		setFrameCount(frameCount);
		setFrame(0);
	}
	
	
	public final void advance(int elapsed) {
		if (target != null) {
			int frameCount = target.getHeight() / frameSize;
			// A single-frame strip or a zero duration never changes frame.
			if (frameCount <= 1 || duration == 0) {
				return;
			}
			if (timer <= elapsed) {
				if (loop) {
					// Bouncing at the ends: with 3 frames the order is 0,1,2,1,0,1. Without loop,
					// reverse stays false and the order wraps as 0,1,2,0.
					if (!reverse && frame == frameCount - 1) {
						reverse = true;
					} else if (reverse && frame == 0) {
						reverse = false;
					}
				}
				if (reverse) {
					frame = (frame == 0 ? frameCount : frame) - 1;
				} else {
					frame = (frame + 1) % frameCount;
				}
				// The overshoot carries over. With duration 100, timer 30 and elapsed 50, the
				// frame steps and the new timer is 80. Only one step happens per call, so an
				// overshoot larger than duration leaves the timer at or below zero and the next
				// call steps again.
				timer = duration - (elapsed - timer);
			} else {
				timer -= elapsed;
			}
		}
	}


	public final void setFrameCount(int frameCount) {
		int frameSize = 0;
		if (target != null) {
			// A count of zero or less treats the whole atlas as one frame. Otherwise the height is
			// split evenly, so a height of 64 with 4 frames gives frameSize 16.
			if (frameCount <= 0) {
				frameSize = target.getHeight();
			} else {
				frameSize = target.getHeight() / frameCount;
			}
		}
		if (this.frameSize != frameSize) {
			this.frameSize = frameSize;
		}
	}


	public final void setFrame(int frame) {
		if (this.frame != frame) {
			timer = duration;
			this.frame = frame;
		}
	}


	public final void setTarget(Atlas target) {
		if (this.target != target) {
			this.target = target;
		}
	}


	public final int getWidth() {
		if (target != null) {
			return target.getWidth();
		}
		return 0;
	}
	
	
	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}


	/**
	 * Restarts playback: back to frame 0, playing forward, with a full timer before the next step.
	 */
	public final void resetAnimation() {
		reverse = false;
		frame = 0;
		timer = duration;
	}


	/**
	 * Playback style: 1 plays the frames back and forth (loop); any other value wraps from the last
	 * frame to the first.
	 */
	public final void setStyle(int style) {
		loop = style == 1;
	}


}
