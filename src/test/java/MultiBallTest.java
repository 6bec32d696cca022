/*
 * Tests grouping in MultiBall: rows of touching floor balls are stepped with physicsUpdate, four
 * of one type link and vanish after a countdown while three, or mixed types, remain; linkBalls
 * reports merged group sizes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MultiBallTest {
  /** Adds touching balls of the given types in a row on the floor. */
  static MultiBall row(int... ids) {
    MultiBall m = new MultiBall(10);
    for (int i = 0; i < ids.length; i++) {
      Ball b = new Ball();
      b.id = ids[i];
      b.x = 60+Ball.DIAMETER*i;
      b.y = Ball.BOUND_YMAX-Ball.DIAMETER/2;
      m.addBall(b);
    }
    return m;
  }

  static MultiBall run(MultiBall m, int frames) {
    for (int i = 0; i < frames; i++) m.physicsUpdate();
    return m;
  }

  @Test
  public void fourOfATypeLinkAndGoAfterTheirCountdown() {
    // After 14 frames the four linked balls are still present; the fifteenth frame removes them
    // all.
    MultiBall m = run(row(0, 0, 0, 0), 14);
    assertEquals(4, m.getCount());
    assertEquals(0, run(m, 1).getCount());
  }

  @Test
  public void threeOfATypeOrMixedTypesStay() {
    assertEquals(3, run(row(0, 0, 0), 200).getCount());
    assertEquals(4, run(row(0, 1, 0, 1), 200).getCount());
  }

  @Test
  public void joinedGroupsHandTheWholeSetToEveryMember() {
    MultiBall m = new MultiBall(10);
    Ball[] b = new Ball[5];
    for (int i = 0; i < 5; i++) m.addBall(b[i] = new Ball());
    m.linkBalls(b[0], b[1]);
    m.linkBalls(b[2], b[3]);
    // Linking members of two pairs merges them into one group of 4; linking b[4] through b[1] then
    // gives 5, and deleteGroup removes all five.
    assertEquals(4, m.linkBalls(b[0], b[2]));
    assertEquals(5, m.linkBalls(b[1], b[4]));
    assertEquals(5, m.deleteGroup(3));
  }
}
