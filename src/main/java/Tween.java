/**
 * Moves an integer, held in 10-bit fixed point, toward an end value and then optionally holds
 * there for duration ms. After that it hands over to the next Tween in its chain, whose value and
 * done state it reports from then on. chainOvershoot and chainPullBack build such chains for
 * springy moves.
 */
public final class Tween {

    public Tween() {
        reset();
    }

    public void reset() {
        current = 0;
        start = 0;
        end = 0;
        step = 0;
        elapsed = 0;
        duration = 0;
        next = null;
    }

    /**
     * A negative stepPerMs swaps the ends, so the tween runs from to back to from at the positive
     * rate.
     */
    public void configure(int from, int to, int stepPerMs, int dur) {
        duration = dur;
        elapsed = 0;
        if(stepPerMs > 0) {
            start = from << 10;
            end = to << 10;
        } else {
            start = to << 10;
            end = from << 10;
            stepPerMs = -stepPerMs;
        }
        step = stepPerMs;
        current = start;
    }

    public int getValue() {
        if(next != null && current == end) {
            return next.getValue();
        }
        return current >> 10;
    }

    public boolean isDone() {
        if(current == end && elapsed >= duration) {
            if(next != null) {
                return next.isDone();
            }
            return true;
        }
        return false;
    }

    public boolean isRunning() {
        return !isDone();
    }

    public void finish() {
        current = end;
        elapsed = duration;
        if(next != null) {
            next.finish();
        }
    }

    /**
     * At the end, elapsed time is counted first, and once it reaches duration control passes to
     * next. step*delta is in the same 1/1024 units as current, so a step of 512 over 20 ms is 10
     * whole units.
     */
    public void advance(int delta) {
        if(current == end) {
            elapsed += delta;
            if(elapsed < duration) {
                return;
            }
        }
        if(next != null && current == end) {
            next.advance(delta);
            return;
        }
        current = Atlas.approach(current, step * delta, end);
    }

    /**
     * With start 0 and end 200, overshoot is 200/10 = 20, halved to 10. That gives 0 to 210 at
     * full step, 210 to 190 at a third, then 190 to 200 at a quarter.
     */
    public static void chainOvershoot(Tween arr[], int start, int end, int stepPerMs, int prefix) {
        int len = end - start;
        int overshoot = len / 10;
        if(overshoot > 10 || overshoot < -10) {
            overshoot /= 2;
        }
        int overEnd = end + overshoot;
        int underEnd = end - overshoot;
        int idx = prefix == 0 ? 0 : 1;
        arr[idx].configure(start, overEnd, stepPerMs, 0);
        arr[idx + 1].configure(overEnd, underEnd, stepPerMs / 3, 0);
        arr[idx + 2].configure(underEnd, end, stepPerMs / 4, 0);
        arr[idx].next = arr[idx + 1];
        arr[idx + 1].next = arr[idx + 2];
        arr[idx + 2].next = null;
        // A nonzero prefix makes arr[0] a still hold that lasts prefix ms ahead of the chain.
        if(prefix != 0) {
            arr[0].configure(arr[1].start, arr[1].start, 0, 0);
            arr[0].duration = prefix;
            arr[0].next = arr[1];
        }
    }

    /**
     * Winds back first: start 0 and end 60 give an overshoot of 10, so the tween goes 0 to -10 at
     * a quarter step, then -10 to 60 at full step.
     */
    public static void chainPullBack(Tween arr[], int start, int end, int stepPerMs, int extra) {
        int len = end - start;
        int overshoot = len / 6;
        if(overshoot > 10 || overshoot < -10) {
            overshoot /= 2;
        }
        int overStart = start - overshoot;
        arr[0].configure(start, overStart, stepPerMs / 4, 0);
        arr[1].configure(overStart, end, stepPerMs, 0);
        arr[0].next = arr[1];
        arr[1].next = null;
    }

    private int current;
    int start;
    public int end;
    private int step;
    private int duration;
    private int elapsed;
    public Tween next;
}
