/**
 * Animates an integer towards a target in fixed point, advanced by step and read through value.
 * Segments link through next into a chain. Once a segment reaches its target and its delay has
 * passed, step, value and isFinished hand over to the next segment, so a caller drives only the
 * head. The static helpers build ready-made chains in arrays the caller supplies: an
 * overshoot-and-settle move, that move behind an existing segment, and a short pull-back before
 * the main move.
 */
public final class Ramp {
    // Values are kept in fixed point with 10 fractional bits.
    private int current;
    int start;
    public int target;
    private int speed;
    private int delay;
    private int elapsed;
    public Ramp next;

    public Ramp() {
        reset();
    }

    public final void reset() {
        this.current = 0;
        this.start = 0;
        this.target = 0;
        this.speed = 0;
        this.elapsed = 0;
        this.delay = 0;
        this.next = null;
    }

    /**
     * A speed of zero or below swaps the endpoints and negates speed, so the stored speed is never
     * negative; current starts at the chosen start endpoint.
     */
    public final void configure(int from, int to, int speed, int delay) {
        this.delay = delay;
        this.elapsed = 0;

        if (speed > 0) {
            this.start = from << 10;
            this.target = to << 10;
        } else {
            this.start = to << 10;
            this.target = from << 10;
            speed = -speed;
        }
        this.speed = speed;
        this.current = this.start;
    }


    public final int value() {
        if (this.next != null && this.current == this.target) {
            return this.next.value();
        }
        return this.current >> 10;
    }

    public final boolean isFinished() {
        if (this.current == this.target && this.elapsed >= this.delay) {
            if (this.next != null) {
                return this.next.isFinished();
            }
            return true;
        }
        return false;
    }

    public final void complete() {
        this.current = this.target;
        this.elapsed = this.delay;
        if (this.next != null) {
            this.next.complete();
        }
    }

    /**
     * While the segment sits at its target, dt counts towards its delay, and the chain moves on to
     * next only once that delay has been reached.
     */
    public final void step(int dt) {
        if (this.current == this.target) {
            this.elapsed += dt;
            if (this.elapsed < this.delay) {
                return;
            }
        }
        if (this.next != null && this.current == this.target) {
            this.next.step(dt);
            return;
        }
        this.current = Atlas.approach(this.current, dt * this.speed, this.target);
    }

    public static void splitRamps(Ramp[] ramps, int from, int to, int speed, int delay) {
        int range;
        // Example: from 0 to 200 gives a range of 20, halved to 10. The chain overshoots to 210,
        // comes back to 190 at a third of the speed, then settles at 200 at a quarter of the
        // speed.
        if ((range = (to - from) / 10) > 10 || range < -10) {
            range /= 2;
        }
        int overshootTarget = to + range;
        int undershootTarget = to - range;
        int first = 0;
        if (delay != 0) {
            first = 1;
        }
        ramps[first].configure(from, overshootTarget, speed, 0);
        ramps[first + 1].configure(overshootTarget, undershootTarget, speed / 3, 0);
        ramps[first + 2].configure(undershootTarget, to, speed / 4, 0);
        ramps[first].next = ramps[first + 1];
        ramps[first + 1].next = ramps[first + 2];
        ramps[first + 2].next = null;
        // With a nonzero delay, ramps[0] becomes a hold segment carrying the delay in front of the
        // three-segment chain, so the array then needs four entries instead of three.
        if (delay != 0) {
            ramps[0].configure(ramps[1].start, ramps[1].start, 0, 0);
            ramps[0].delay = delay;
            ramps[0].next = ramps[1];
        }
    }

    /**
     * The splitRamps chain from 'from' to 'to', written to ramps[1..3] and linked behind the
     * segment the caller left in ramps[0] (usually a hold set up with configure). A nonzero delay
     * holds the final value that long before the chain reports finished.
     */
    public static void appendRamps(Ramp[] ramps, int from, int to, int speed, int delay) {
        // splitRamps is called with a delay of zero, so it writes the three segments into chain
        // positions 0 to 2 and adds no hold of its own.
        Ramp[] chain = { ramps[1], ramps[2], ramps[3] };
        splitRamps(chain, from, to, speed, 0);
        ramps[3].delay = delay;
        ramps[0].next = ramps[1];
    }

    public static void linkRamps(Ramp[] ramps, int from, int to, int speed, int delay) {
        int interval;
        // Example: from 0 to 120 gives 20, halved to 10. The value first moves back to -10 at a
        // quarter of the speed, then runs to 120 at full speed.
        if ((interval = (to - from) / 6) > 10 || interval < -10) {
            interval /= 2;
        }
        int intermediate = from - interval;
        ramps[0].configure(from, intermediate, speed / 4, 0);
        ramps[1].configure(intermediate, to, speed, 0);
        ramps[0].next = ramps[1];
        ramps[1].next = null;
    }
}
