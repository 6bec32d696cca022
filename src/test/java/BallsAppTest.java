import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/**
 * Drives BallsApp as BallsApp.main joins it: init, a peer from a Frame, start, and the listeners
 * that run() registers. Needs a display (xvfb-run on a machine with none).
 */
public class BallsAppTest {
  BallsApp app;
  Frame frame;

  /**
   * Follows main's order: the app sits in a packed Frame before start. The wait ends once the loop
   * has set ready_to_go to 1.
   */
  void startApp() throws Exception {
    app = new BallsApp();
    frame = new Frame("Ball Game");
    frame.setLayout(null); // keeps the 300x400 size that main's shown Frame gives
    frame.add(app);
    app.setBounds(0, 0, 300, 400);
    app.init();
    frame.pack();
    app.start();
    waitFor(() -> app.ready_to_go == 1, 10000);
  }

  @After
  public void stopApp() {
    // The null checks let this run even when startApp failed part way.
    if (app != null) app.ready_to_go = 0;
    if (frame != null) frame.dispose();
  }

  static void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
    long end = System.currentTimeMillis()+ms;
    while (!cond.getAsBoolean()) {
      // The condition is tested before the deadline, so a condition met at the last moment still
      // passes.
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  void key(int id, int code) {
    // The listeners are called directly instead of through the event queue, so the state has
    // changed by the time key returns.
    KeyEvent e = new KeyEvent(app, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    for (KeyListener l : app.getKeyListeners()) {
      // Any id other than KEY_PRESSED counts as a release.
      if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e);
      else l.keyReleased(e);
    }
  }

  void press(int code) {
    key(KeyEvent.KEY_PRESSED, code);
  }

  /** Paints the app into an off-screen image and returns the pixel at (x, y). */
  int paintAt(int x, int y) {
    BufferedImage im = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
    app.paint(im.getGraphics());
    // Masks off the alpha byte so that pixels compare as plain RGB.
    return im.getRGB(x, y) & 0xffffff;
  }

  @Test
  public void initLoadsEveryImage() throws Exception {
    app = new BallsApp();
    app.init();
    assertTrue(app.tracker.waitForID(0, 10000));
    assertFalse(app.tracker.isErrorAny());
  }

  @Test
  public void menuCursorWrapsAndDrawsItsBox() throws Exception {
    startApp();
    // Slots are 62 apart from y 68, so option 3's box is at 68+3*62+24 = 278.
    int red = paintAt(150, 68+24);
    // Up from option 0 wraps to the last option, 3.
    press(KeyEvent.VK_UP);
    assertEquals(3, app.menu_opt);
    assertEquals(red, paintAt(150, 68+3*62+24));
    assertNotEquals(red, paintAt(150, 68+24));
    // Keypad down also moves the cursor, and from 3 it wraps back to 0.
    press(KeyEvent.VK_KP_DOWN);
    assertEquals(0, app.menu_opt);
    press(KeyEvent.VK_ENTER);
    assertEquals(1, app.menu_mode);
    assertSame(app.gumball_skin, app.curr_skin);
  }

  @Test
  public void stopThenStartRunsOneLoop() throws Exception {
    startApp();
    Thread first = app.main_seq;
    app.stop();
    app.start();
    // The thread from the first start must end, so only one loop is left reading keys.
    first.join(2000);
    assertFalse(first.isAlive());
    // asleep in the menu loop, so past adding its listeners
    waitFor(() -> app.main_seq.getState() == Thread.State.TIMED_WAITING, 1000);
    press(KeyEvent.VK_DOWN);
    assertEquals(1, app.menu_opt);
    press(KeyEvent.VK_ENTER);
    waitFor(() -> app.score >= 1, 3000);
  }

  @Test
  public void optionOnePlaysTheTestSkin() throws Exception {
    startApp();
    press(KeyEvent.VK_RIGHT);
    press(KeyEvent.VK_SPACE);
    assertEquals(1, app.menu_mode);
    assertSame(app.test_skin, app.curr_skin);
    Ball bounty = new Ball();
    bounty.id = 8; // the test skin has no image for it, so it is not drawn
    app.balls.addBall(bounty);
    // Painting here only proves that an id with no image draws without throwing.
    paintAt(0, 0);
  }

  @Test
  public void playDropsPushesAndScoresGroups() throws Exception {
    startApp();
    press(KeyEvent.VK_ENTER);
    paintAt(0, 0);
    waitFor(() -> app.score >= 1 && app.balls.getCount() == 1, 3000);
    Ball cur = app.cur_ball;
    press(KeyEvent.VK_RIGHT);
    waitFor(() -> cur.push == 1, 1000);
    key(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
    waitFor(() -> cur.push == 0, 1000);
    // A press at x 250 of the 300-wide app sets push to 1 again, as the right key did.
    app.getMouseListeners()[0].mousePressed(
        new MouseEvent(app, MouseEvent.MOUSE_PRESSED, 0, 0, 250, 200, 1, false));
    waitFor(() -> cur.push == 1, 1000);

    // Three touching balls of one type link and stay; a fourth makes the group go, and the score
    // gains 10 for each ball below the count the loop had seen.
    Ball b = null;
    for (int i = 0; i < 4; i++) {
      if (i == 3) waitFor(() -> app.prev_count == 4, 1000);
      // Each ball starts one diameter right of the last so they touch, the first at (25, 370).
      float x = b == null ? 25 : b.x+Ball.DIAMETER, y = b == null ? 370 : b.y;
      b = new Ball();
      b.id = 3;
      // x_ and y_ as well, since the loop may be in mid-frame when the ball joins
      b.x = b.x_ = x;
      b.y = b.y_ = y;
      app.balls.addBall(b);
    }
    waitFor(() -> app.balls.getCount() == 1, 3000);
    // prev_count is 4 and one ball remains, so the gain is 10*(4-1) = 30.
    waitFor(() -> app.score >= 1+30, 1000);
    assertTrue(app.tick_score > 0 && app.tick_score < app.score);
  }

  @Test
  public void gameOverReturnsToTheMenu() throws Exception {
    startApp();
    press(KeyEvent.VK_ENTER);
    waitFor(() -> app.score >= 1, 3000);
    // 71 balls 4 apart cover x 0 to 280.
    for (int i = 0; i < 71; i++) {
      Ball b = new Ball();
      b.id = 100+i; // no two alike, so none link
      b.x = 4*i;
      app.balls.addBall(b);
    }
    waitFor(() -> app.menu_mode == 2, 1000);
    long over = System.currentTimeMillis();
    // A key during game over leaves the cursor where it was.
    press(KeyEvent.VK_DOWN);
    assertEquals(0, app.menu_opt);
    waitFor(() -> app.curr_skin == app.menu_skin, 3000);
    assertEquals(0, app.menu_mode);
    // The return to the menu comes no sooner than 1.5 s after game over.
    assertTrue(System.currentTimeMillis()-over >= 1500);
    assertEquals(0, app.score);
    assertEquals(0, app.balls.getCount());

    press(KeyEvent.VK_ENTER);
    paintAt(0, 0);
    assertEquals(1, app.menu_mode);
  }
}
