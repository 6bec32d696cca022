/**
 * Callback run on one ball at a time; paint uses it to draw each ball.
 */
public interface BallOp {
  int op(Ball b);
}
