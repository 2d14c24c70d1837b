/*
 * Starts the MIDlet from the shipped JAD, polls every 20 ms for up to 10 s while the state is
 * still 2, then asserts that it moved on.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletStartsAndItsLoopLeavesTheFirstState() throws Exception {
        assertNotNull(Emulator.start(Emulator.JAD));
        long end = System.currentTimeMillis() + 10000;
        while (Emulator.state() == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotEquals(2, Emulator.state());
    }
}
