import java.awt.Point;
import java.util.Random;

public class Ball {
  // these are the "absolute" variables
  float x = 50, y = 0;
  /**
   * Copies of position, velocity and acceleration taken in phase 0; triangleUpdate integrates from
   * these, so repeated phases refine one step instead of advancing several.
   */
  float x_, y_;
  // these are the goal variables
  float x_targ, y_targ;
  // these are the "relative" variables
  float vx = 0, vy = 0;
  float vx_, vy_;
  // these are the accelerations
  float ax = 0, ay = 0;
  float ax_ = 0, ay_ = 0;
  // this is the local acceleration
  float ax_here, ay_here;
  // this is the magnitude of the push
  float push;
  // set this to change the radius temporarily, while setRadius
  // will change the 'real' radius.
  float radius, orig_radius;
  // this is the ball's mass
  float mass;
  // this is the exponential damping that I've tacked on in order
  // to keep the goal-oriented balls from wandering
  float ex_damp = 1;

  public int id; // ball type
  Random rng;

  public static boolean want_viscous_damping = true;

  public static float gravity = 0.0003f;

  /**
   * Integration step used by triangleUpdate; BallsApp also passes it to SimTimer, so the physics
   * step and timer agree.
   */
  public static final float FULL_T = 3.1f;
  public static final float SCR_T = 50f;

  public static final float BOUND_YMAX = 400, BOUND_XMIN = 0, BOUND_XMAX = 300;
  public static final float DAMP_FACTOR = 0.99985f;
  public static final float FORCE_FACTOR = 0.06f;
  public static final float FORCE_SHARPNESS = 2.2f;
  public static final float FORCE_SHARPNESS2 = 0.4f;
  public static final float DIAMETER = 37f;
  public static final float DIAMETER_LINK_EXTRA = 2f;
  public static final float DIAMETER_EXPL_EXTRA = 7f;
  public static final float SKIPIT_FACTOR = 1.2f;
  public static final float CRASH_DISTANCE = -3f;
  public static final float BROWN_FACTOR = 2e-7f;
  public static final float HYSTERESIS_ADJUST = 0.6f;

  static float gravityUpdate(float sim_time) {
    // Gravity starts near 0.001-775/800000, about 0.00003, and climbs toward 0.001 as sim_time
    // grows; at 800000 it is about 0.00052.
    gravity = (float)(0.001 - 775.0/(800000f+sim_time));
    return gravity;
  }

  Ball() {
    mass = 1;
    rng = new Random();
    radius = DIAMETER/2;
    orig_radius = radius;
    x_targ = 0;
    y_targ = 800;
  }

  /**
   * Logistic in the overlap distance: about FORCE_FACTOR/2 at zero overlap, rising to FORCE_FACTOR
   * as overlap grows. vel_lim is not used.
   */
  float forceFactor1(float dist_lim, float vel_lim) {
    return (float)(FORCE_FACTOR/(1+Math.exp(-FORCE_SHARPNESS*dist_lim)));
  }

  /**
   * Odd logistic through zero, running from -FORCE_FACTOR to +FORCE_FACTOR, so balls that are
   * apart attract instead of just pushing less.
   */
  float forceFactor2(float dist_lim, float vel_lim) {
    return (float)((-1+2/(1+Math.exp(-FORCE_SHARPNESS2*dist_lim)))*FORCE_FACTOR);
  }

  /**
   * Phase 0 damps velocity and snapshots the state; phases 0 and 1 save the previous acceleration;
   * phase 2 keeps the earlier one so the blend in triangleUpdate stays anchored.
   */
  void basicUpdate(int phase) {
    if (phase == 0) {
      if (want_viscous_damping) {
        vx *= DAMP_FACTOR*ex_damp;
        vy *= DAMP_FACTOR*ex_damp;
      }
      x_ = x;
      y_ = y;
      vx_ = vx;
      vy_ = vy;
    }
    if (phase < 2) {
      ax_ = ax;
      ay_ = ay;
    }
    // A target below the floor means no goal, so the ball falls under gravity plus the player's
    // push; otherwise it is pulled toward its target like a spring.
    if (y_targ > BOUND_YMAX) {
      ay = gravity;
      ax = push/mass;
      ax *= 0.0003;
      // add some brownian noise
      ax += BROWN_FACTOR*rng.nextGaussian();
      ay += BROWN_FACTOR*rng.nextGaussian();
    }
    else {
      ay = (y_targ-y)/mass;
      ay *= 2e-5;
      ax = (x_targ-x)/mass;
      ax *= 2e-5;
    }
    // this will compute the "pseudoforces" tacked
    // on to keep balls inside the play area boundaries

    // check bottom wall
    float dist = y-BOUND_YMAX+radius;
    // Walls only act once the ball is within 1.2 radii of them, which leaves a small push even
    // before contact.
    if (dist > -(SKIPIT_FACTOR*radius))
      ay -= forceFactor1(dist, vy);
    // check left wall
    dist = radius+BOUND_XMIN-x;
    if (dist > -(SKIPIT_FACTOR*radius))
      ax += forceFactor1(dist, -vx);
    // check right wall
    dist = x-BOUND_XMAX+radius;
    if (dist > -(SKIPIT_FACTOR*radius))
      ax -= forceFactor1(dist, vx);
  }

  /**
   * Accumulates the pair's repulsion into both balls' accelerations, so each unordered pair must
   * be visited once per phase. Returns 1 only for same-type balls close enough to count as
   * touching.
   */
  int pairUpdate(Ball b2, boolean any_link, boolean our_link) {
    // find distance
    double dx = b2.x-x;
    double dy = b2.y-y;
    // this is the 'diameter' for fast exclusion tests
    double dist = radius+b2.radius;
    // exclusion tests
    dist *= SKIPIT_FACTOR;
    // Cheap box rejection before the square root.
    if (dx > dist) return 0;
    if (dx < -dist) return 0;
    if (dy > dist) return 0;
    if (dy < -dist) return 0;
    // calculate distance
    float f;
    dist = Math.sqrt(dx*dx+dy*dy);
    // Box corners pass the first test, so the true distance is checked again.
    if (dist > SKIPIT_FACTOR*(double)(radius+b2.radius)) return 0;
    // normalize direction
    dx /= dist;
    dy /= dist;
    // now calculate how far the balls overlap
    dist = (radius+b2.radius)-dist;
    // if we're linked, use the softer function
    if (any_link) {
      // When only one ball of the pair is linked, forceFactor2 lets them attract across a gap;
      // otherwise the always-repulsive curve is used.
      if (our_link) {
        f = forceFactor1((float)dist, 0);
      }
      else {
        f = forceFactor2((float)dist, 0);
      }
    }
    else {
      f = forceFactor1((float)dist, 0);
    }
    // influence acceleration
    ax -= (float)(f*dx)/mass;
    b2.ax += (float)(f*dx)/b2.mass;
    ay -= (float)(f*dy)/mass;
    b2.ay += (float)(f*dy)/b2.mass;
    // return true if we've actually hit anything worth handling
    if ((id == b2.id) &&
      dist > CRASH_DISTANCE)
        return 1;
    else
        return 0;
  }

  // this updates position and velocity
  void triangleUpdate() {
    // Blends 60% new and 40% old acceleration, then velocity, starting from the phase-0 snapshot;
    // velocity is updated first so the position uses it.
    vx = vx_+FULL_T*(HYSTERESIS_ADJUST*ax+(1-HYSTERESIS_ADJUST)*ax_);
    vy = vy_+FULL_T*(HYSTERESIS_ADJUST*ay+(1-HYSTERESIS_ADJUST)*ay_);
    x = x_ + FULL_T*(HYSTERESIS_ADJUST*vx+(1-HYSTERESIS_ADJUST)*vx_);
    y = y_ + FULL_T*(HYSTERESIS_ADJUST*vy+(1-HYSTERESIS_ADJUST)*vy_);
  }

  /**
   * Changes only radius; orig_radius stays as the base, so linked and explode overwrite each other
   * rather than adding up.
   */
  public void linked(boolean link) {
    if (link)
    radius = orig_radius+DIAMETER_LINK_EXTRA/2;
    else
    radius = orig_radius;
  }

  public void explode(boolean mode) {
    if (mode)
    radius = orig_radius+DIAMETER_EXPL_EXTRA/2;
    else
    radius = orig_radius;
  }

  public void setRadius(float r) {
    radius = r;
    orig_radius = r;
  }

  public void setMass(float m) {
    mass = m;
  }

  public void setTarget(float x, float y) {
    x_targ = x;
    y_targ = y;
    // Goal-driven balls get extra damping each step so they settle on the target instead of
    // orbiting it.
    ex_damp = 0.996f;
  }

  float getX() { return x; }
  float getY() { return y; }
  float getVX() { return vx; }
  float getVY() { return vy; }
  float getAX() { return ax; }
  float getAY() { return ay; }

  Point getPoint() {
    return new Point((int)x,(int)y);
  }

  public static void main(String args[]) {
    if (args.length > 0 && args[0].equals("b")) {
      Ball b = new Ball();
      b.vx = 0;
      // Sets the static flag, so every ball is affected.
      Ball.want_viscous_damping = false;
      System.out.println("Phase\tTime\tX\tVX\tAX\tY\tVY\tAY");
      for (float t = 0; t < 10000; t += Ball.FULL_T) {
        b.basicUpdate(0);
        b.triangleUpdate();
        System.out.println("0\t"+t+"\t"+b.getX()+"\t"+b.getVX()+"\t"+b.getAX()+"\t"+b.getY()+"\t"+b.getVY()+"\t"+b.getAY());
        b.basicUpdate(1);
        b.triangleUpdate();
        System.out.println("1\t"+t+"\t"+b.getX()+"\t"+b.getVX()+"\t"+b.getAX()+"\t"+b.getY()+"\t"+b.getVY()+"\t"+b.getAY());
        b.basicUpdate(2);
        b.triangleUpdate();
        System.out.println("2\t"+t+"\t"+b.getX()+"\t"+b.getVX()+"\t"+b.getAX()+"\t"+b.getY()+"\t"+b.getVY()+"\t"+b.getAY());
      }
    }
  }
}
