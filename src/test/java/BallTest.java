/*
 * Checks single-ball motion by stepping one ball alone in a MultiBall: dropped from above the
 * screen it comes to rest on the floor, a push moves it sideways, and a target holds it there.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** One ball moved by MultiBall's physics, as the game loop moves it. */
public class BallTest {
  /**
   * Steps the ball through MultiBallTest.run and returns it, so position checks can follow a fly
   * call.
   */
  static Ball fly(Ball b, int frames) {
    MultiBall m = new MultiBall(1);
    m.addBall(b);
    MultiBallTest.run(m, frames);
    return b;
  }

  @Test
  public void droppedBallRestsOnTheFloor() {
    Ball b = new Ball();
    b.x = Ball.BOUND_XMAX/2;
    b.y = -50;
    fly(b, 40000);
    // Resting means its centre sits half a diameter above BOUND_YMAX, within 5, with vertical
    // speed near zero.
    assertEquals(Ball.BOUND_YMAX-Ball.DIAMETER/2, b.getY(), 5);
    assertEquals(0, b.getVY(), 0.01);
    assertEquals(Ball.BOUND_XMAX/2, b.getX(), 5);
  }

  @Test
  public void pushedBallDriftsThatWay() {
    Ball b = new Ball();
    b.x = Ball.BOUND_XMAX/2;
    b.y = Ball.BOUND_YMAX-Ball.DIAMETER/2;
    b.push = 1;
    assertTrue(fly(b, 300).getX() > Ball.BOUND_XMAX/2+10);
  }

  @Test
  public void ballWithATargetSettlesThere() {
    Ball b = new Ball();
    b.x = Ball.BOUND_XMAX/2;
    b.y = -50;
    b.setTarget(BallsApp.targ_x[1], BallsApp.targ_y[1]);
    fly(b, 5000);
    assertEquals(BallsApp.targ_x[1], b.getX(), 3);
    assertEquals(BallsApp.targ_y[1], b.getY(), 3);
  }
}
