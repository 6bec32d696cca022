/*
 * Twelve steps of SimTimer(10, 40) reach simulated time 120, 10 per step, with a screen step first
 * and then on every fourth, paced in real time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SimTimerTest {
  @Test
  public void screenStepOnFirstCallThenEveryFourth() {
    SimTimer st = new SimTimer(10, 40);
    StringBuilder steps = new StringBuilder();
    for (int i = 0; i < 12; i++) steps.append(st.step() ? 'U' : '.');
    assertEquals("U..U...U...U", steps.toString());
    assertEquals(120, st.getSimTime(), 0);
    assertTrue(st.getRunTime() >= 150); // paced in real time
  }
}
