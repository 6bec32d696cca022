/*
 * Runs a falling-ball game, either as an applet or in a frame through main. init loads three skins
 * and sets up a SimTimer and the ball set. start launches run on a thread, which waits for the
 * images, installs the mouse and key listeners, then loops over three modes: 0 menu, 1 play, and 2
 * game over, which resets to the menu after two seconds. During play each pass sets the current
 * ball's push from input and calls balls.physicsUpdate; on timer steps it repaints and scores
 * falls in balls.getCount(). At each drop time it releases the queued ball from the top and queues
 * another. paint renders through the current skin's offscreen image and stores the
 * window-to-domain scale for the mouse handler, while fields such as menu_mode, global_push and
 * next_ball are shared between the game thread and the event thread.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.Random;

public class BallsApp extends Applet implements Runnable, ImageLoader {
  /**
   * Set in run to a 15,17 offset followed by a scale of 37, so domain point (1,1) maps to (52,54).
   */
  AffineTransform dom_to_png; // domain coords->image coords
  /**
   * Set by paint; the mouse handler reads it to find the clicked half.
   */
  AffineTransform win_to_dom; // screen coords->domain coords

  BallsAppSkinIF curr_skin;
  BallsAppSkinIF menu_skin;
  BallsAppSkinIF gumball_skin;
  BallsAppSkinIF spooky_skin;
  BallsAppSkinIF squee_skin;
  BallsAppSkinIF test_skin;
  MediaTracker tracker;
  /**
   * Volatile because stop clears it from another thread, and run's loop compares it with the
   * current thread to know when to end.
   */
  volatile Thread main_seq;
  
  int game_select;

  int score;
  /**
   * Highlighted menu entry, kept in 0..3 by the key handler; 0 starts the gumball skin, 3 exits,
   * and 1 or 2 start the test skin.
   */
  int menu_opt;
  /**
   * 0 shows the menu, 1 is play, 2 is game over; run, paint and the key handler all branch on it.
   */
  int menu_mode;

  Ball next_ball;

  /**
   * -1, 0 or 1, set by the mouse and keys on the event thread and copied to the current ball's
   * push on each loop pass.
   */
  int global_push;

  float tick_score; // fractional score, sloshes towards real score

  float tick_count;
  float prev_count;
  int special_counter;
  /**
   * Index into targ_x and targ_y of the next target given to an id 8 ball.
   */
  int cur_targ;

  /**
   * 0 until run has the images and listeners; paint shows the loading text while it is 0, and the
   * loop runs only while it is nonzero.
   */
  int ready_to_go;

  SimTimer sim_time;
  Ball cur_ball;
  MultiBall balls;
  /**
   * Sim time at which run next drops a ball; it grows by a shrinking interval at each drop.
   */
  float new_ball_time;
  Random rng;

  /**
   * Target points handed in order to id 8 balls through setTarget; both arrays hold nine entries.
   */
  public static final float[] targ_x =  {150,100,200,100,200, 50,250,150,150};
  public static final float[] targ_y =  {150,200,200,100,100,150,150,250,80};

  /**
   * Registers every image with tracker under id 0 so run can wait for all of them before play
   * starts.
   */
  public Image fetchImage(String fname) {
    if (tracker == null)
      tracker = new MediaTracker(this);
    try {
      // fails when not running inside a browser
      getAppletContext();
      Image im = getImage(getDocumentBase(), fname);
      tracker.addImage(im, 0);
      return im;
    }
    catch (Exception e) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      ClassLoader cldr = getClass().getClassLoader();
      // Resolves the name against the class path, so outside a browser the images must be packaged
      // beside the classes.
      URL url = cldr.getResource(fname);
      System.out.println("url = "+url);
      Image im = tk.getImage(url);
      tracker.addImage(im, 0);
      return im;
    }
  }
  
  class DomMouseAdapter extends MouseAdapter {
    // mouse handler
    public void mousePressed(MouseEvent mevt) {
      // Read once into a local because paint replaces the field on another thread; it is null
      // until the first paint.
      AffineTransform wtd = win_to_dom; 
      if (wtd == null)
        return;
  
      Point pt = new Point();
      // Only a scale is stored, so window pixels map to the 300x400 domain: on a 600-wide window a
      // click at x 400 becomes 200, past the midpoint 150, so the push is 1.
      wtd.transform(mevt.getPoint(), pt);
      // A click on the right half pushes right.
      if (pt.getX() > Ball.BOUND_XMAX/2) {
        global_push = 1;
      }
      else {
        global_push = -1;
      }
    }
  
    /**
     * Any release stops the push, whichever button was pressed.
     */
    public void mouseReleased(MouseEvent mevt) {
      global_push = 0;
    }
  }

  class DomKeyAdapter extends KeyAdapter {
    // Key handler
    public void keyPressed(KeyEvent kevt) {
      if (menu_mode == 2) {
        // game over, ignore keys
      }
      else if (menu_mode == 0) {
        switch (kevt.getKeyCode()) {
          case KeyEvent.VK_ENTER:
          case KeyEvent.VK_SPACE:
            // The exit option ends the JVM before any game is set up.
            if (menu_opt == 3) {
              System.exit(0);
            }
            // A fresh timer restarts sim time, and with it the drop schedule and gravity, for each
            // game.
            sim_time = new SimTimer(Ball.FULL_T, Ball.SCR_T);
            // The first drop takes this ball, and paint shows it as the next one until then.
            next_ball = new Ball();
  
            // Set after next_ball, so paint, which reads next_ball in every mode but 0, finds it
            // set.
            menu_mode = 1;
            if (menu_opt == 0) {
              curr_skin = gumball_skin;
            }
            else {
              curr_skin = test_skin;
            }
            break;
          case KeyEvent.VK_UP:
          case KeyEvent.VK_KP_UP:
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_KP_LEFT:
            // Adds 3 instead of subtracting 1 so the value is never negative before the modulo:
            // from 0 it becomes 3.
            menu_opt = menu_opt+4-1;
            menu_opt %= 4;
            repaint();
            break;
          case KeyEvent.VK_DOWN:
          case KeyEvent.VK_KP_DOWN:
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_KP_RIGHT:
            menu_opt = menu_opt+1;
            menu_opt %= 4;
            repaint();
            break;
        }
      }
      else {
        switch (kevt.getKeyCode()) {
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_KP_RIGHT:
            global_push = 1;
            break;
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_KP_LEFT:
            global_push = -1;
            break;
        }
      }
    }
    /**
     * Releasing either arrow clears the push, even in the menu where it has no effect.
     */
    public void keyReleased(KeyEvent kevt) {
      switch (kevt.getKeyCode()) {
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_KP_RIGHT:
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_KP_LEFT:
          global_push = 0;
          break;
      }
    }
    // ignore "type" events
    public void keyTyped(KeyEvent kevt) { }
  }

  // loads the skins and sets up a fresh game
  private void initGame() {
    ready_to_go = 0;
    
    rng = new Random();
    
    // Each skin draws into an offscreen image of the 300x400 domain size; loadAllImages queues its
    // images on the tracker.
    menu_skin = new BallsAppSkinMenu(this, this, (int)Ball.BOUND_XMAX,(int)Ball.BOUND_YMAX);
    menu_skin.loadAllImages("menu");
    test_skin = new BallsAppSkinTest(this, this, (int)Ball.BOUND_XMAX,(int)Ball.BOUND_YMAX);
    test_skin.loadAllImages("test");
    gumball_skin = new BallsAppSkinGumball(this, this, (int)Ball.BOUND_XMAX,(int)Ball.BOUND_YMAX);
    gumball_skin.loadAllImages("gumball");
    curr_skin = menu_skin;
    
    sim_time = new SimTimer(Ball.FULL_T, Ball.SCR_T);
    balls = new MultiBall(100);
    new_ball_time = 0;
  }

  public void init() {
    initGame();
  }

  public void start() {
    main_seq = new Thread(this);
    main_seq.start();
  }
  
  public void stop() {
    // Ends this game loop, or its wait for the images, and drops the listeners run added; start
    // begins both again.
    main_seq.interrupt();
    // Cleared so the old loop fails its owner check and exits.
    main_seq = null;
    for (MouseListener l : getMouseListeners()) removeMouseListener(l);
    for (KeyListener l : getKeyListeners()) removeKeyListener(l);
  }

  public void run() {
    try {
      // Blocks until every image queued in initGame has loaded; an interrupt from stop ends the
      // thread before any listener is added.
      tracker.waitForID(0);
    }
    catch (InterruptedException ie) {
      return;
    }

    dom_to_png = new AffineTransform();

    // translate over for margin
    dom_to_png.translate(15, 17);

    dom_to_png.scale(37, 37);

    addMouseListener(new DomMouseAdapter());
    addKeyListener(new DomKeyAdapter());

    // Set before repaint so the first paint draws the menu instead of the loading text.
    ready_to_go = 1;
    
    repaint();

    // Exits once stop clears main_seq or a newer thread replaces it.
    while (ready_to_go != 0 && main_seq == Thread.currentThread()) {
      if (menu_mode == 0) {
        // Zeroed while the menu shows so bounty timing restarts with the next game.
        special_counter = 0;
        try {
          // Sleeps instead of spinning, since in the menu only key events change state.
          Thread.sleep(500);
        }
        catch (InterruptedException ie) { }
      }
      else if (menu_mode == 2) {
        try {
          Thread.sleep(2000);
        }
        catch (InterruptedException ie) { }
        // Resets every per-game field before the menu returns; sim_time is left alone and replaced
        // when the next game starts.
        menu_mode = 0;
        score = 0;
        tick_score = 0;
        balls = new MultiBall(100);
        new_ball_time = 0;
        tick_count = 0;
        prev_count = 0;
        next_ball = null;
        global_push = 0;
        cur_targ = 0;
        special_counter = 0;
        curr_skin = menu_skin;
        repaint();
      }
      else {
        // Closes 0.002 plus 0.03% of the gap on each pass, so a gap of 100 adds 0.032; it can
        // overshoot slightly, after which it waits until score grows.
        if (tick_score < score) {
          tick_score += 0.002+0.0003*(score-tick_score);
        }

        // Only the ball just dropped takes input; the previous one is zeroed when the next drop
        // happens.
        if (cur_ball != null) cur_ball.push = global_push;

        // Runs on every pass; only the redraw and scoring below wait for sim_time.step() to return
        // true.
        balls.physicsUpdate();

        if (sim_time.step()) {
            repaint();

            // tick_count jumps up to any new high count, then leaks down by 0.01 per frame, acting
            // as a slowly falling peak of the ball count.
            if (prev_count > tick_count) tick_count = prev_count;
            if (prev_count < tick_count) tick_count -= 0.01;
            int cnt = balls.getCount();
            // More than 70 balls ends the game; the next pass through the loop handles mode 2.
            if (cnt > 70) menu_mode = 2;
            // Scores only when the count fell since the last frame and is below the falling peak:
            // with a peak of 20.5 and a drop to 17 it adds 10*3.5 = 35 points.
            if (cnt < prev_count && cnt < tick_count) {
              score += 10*(tick_count-cnt);
            }
            prev_count = cnt;
        }

        // Each drop also adds one point.
        if (sim_time.getSimTime() > new_ball_time) { // time to add a ball
          score++;
          Ball last_ball = cur_ball;
          cur_ball = null;
          // The previous ball stops reacting to input once a new one takes over.
          if (last_ball != null) {
            last_ball.push = 0;
          }
          // Falls back to a new ball if none is queued.
          cur_ball = next_ball;
          if (cur_ball == null) {
            cur_ball = new Ball();
          }
          next_ball = new Ball();

          float sim_time = this.sim_time.getSimTime();
          // 1+e^(t/30000), clamped to 2..8, is how many ids a new ball can take: 2 at t=0,
          // reaching 8 once t passes about 58000, where e^(t/30000) hits 7.
          int base_balls = (int)(1+Math.exp(sim_time/30000));
          if (base_balls < 2) base_balls = 2;
          if (base_balls > 8) base_balls = 8;
          next_ball.id = rng.nextInt(base_balls);

          // adjust rate at which new balls appear
          new_ball_time += 1500+600.0*1000000/(150000.0+sim_time);
          // adjust gravity also:
          Ball.gravityUpdate(sim_time);
          // Bounty balls stop once all nine targets are used.
          if (cur_targ < targ_x.length && cur_targ < targ_y.length) {
            // add more bounty balls as time progresses:
            if (this.sim_time.getSimTime() > (special_counter + 45000)) {
              special_counter += 30000;
              special_counter *= 5;
              special_counter /= 4;
              next_ball.id = 8;
            }
          }
          // Each id 8 ball takes the next target in order, then cur_targ advances.
          if (cur_ball.id == 8) {
            cur_ball.setTarget(targ_x[cur_targ], targ_y[cur_targ]);
            cur_targ++;
          }

          // New balls start above the visible area at the horizontal centre.
          cur_ball.y = -50;
          cur_ball.x = Ball.BOUND_XMAX/2;
          // Ids 2 and 5 are larger and lighter, 6 and 7 heavier, and 8 small and heaviest; the
          // gumball skin loads 60x60 images for ids 2 and 5 and 20x20 for id 8.
          if (cur_ball.id == 2 || cur_ball.id == 5) {
            cur_ball.setRadius(27);
            cur_ball.setMass(1.0f/2);
          }
          else if (cur_ball.id == 6 || cur_ball.id == 7) {
            cur_ball.setMass(1.5f);
          }
          else if (cur_ball.id == 8) {
            cur_ball.setRadius(9f);
            cur_ball.setMass(2f);
          }
          balls.addBall(cur_ball);
        }
      }
    }
  }

  /**
   * Overridden to skip the default clear, since paint draws over the whole area.
   */
  public void update(Graphics g) {
    this.paint(g);
  }

  public void paint(Graphics g) {
    Dimension disize = getSize();
    int repw = (int)Ball.BOUND_XMAX, reph = (int)Ball.BOUND_YMAX;

    g.setFont(new Font("SansSerif", Font.PLAIN, 20));

    Graphics2D g2d = (Graphics2D)g;

    AffineTransform orig_tf = g2d.getTransform();

    AffineTransform dom_to_win = new AffineTransform(orig_tf);
    // Scales the 300x400 skin image to fill the component; a 600x800 window doubles it.
    dom_to_win.scale((double)disize.width/repw, (double)disize.height/reph);

    // Built without orig_tf, so it maps component pixels, as mouse events report them, to domain
    // units.
    AffineTransform win_to_dom = new AffineTransform();
    win_to_dom.scale((double)repw/disize.width, (double)reph/disize.height);
    this.win_to_dom = win_to_dom;
    if (ready_to_go == 0) {
      g2d.setTransform(dom_to_win);
      
      g.setColor(Color.white);
      g.fillRect(0,0,disize.width,disize.height);
      
      g.setColor(Color.black);
      
      char msg[] = "Loading...".toCharArray();
      // Drawn with dom_to_win active, so 160,140 are domain coordinates.
      g.drawChars(msg, 0, msg.length, 160, 140);
      
      g2d.setTransform(orig_tf);
      return;
    }
    
    curr_skin.drawBackground();

    if (menu_mode == 0) {
      curr_skin.drawMenu(menu_opt);
    }
    else {
      curr_skin.setAnim((long)sim_time.getSimTime());
      // next_ball is set when a game starts and again at each drop.
      curr_skin.drawNextBall(next_ball.id, next_ball);
      // Draws every ball through the callback and adds the cursor to the one the player steers.
      balls.allBalls(new BallOp() {
        public int op(Ball b) {
          curr_skin.drawBall(b.getX(), b.getY(), b.id, b);
          if (b == cur_ball)
            curr_skin.drawCursor(b.getX(), b.getY(), b);
          return 0;
        }
      });
      curr_skin.drawScore(tick_score);
    }

    g2d.setTransform(dom_to_win);
    // All the skin's drawing went to its offscreen image; this single call puts that image on
    // screen.
    g2d.drawImage(curr_skin.getScreen(), 0, 0, this);

    g2d.setTransform(orig_tf);
  }
  
  /**
   * Runs outside a browser: init and start are called by hand, and fetchImage takes the class
   * loader path.
   */
  public static void main(String args[]) {
    WindowAdapter sl =  new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    };
    
    Frame f = new Frame("Ball Game");
    f.addWindowListener(sl);
    BallsApp ba = new BallsApp();
    ba.init();
    f.add("Center", ba);
    f.pack();
    f.setSize(new Dimension(300, 400));
    f.show(true);
    ba.start();
  }
}
