import java.util.Formatter;

public class MultiBall {
MultiBall(int ballCount) {
	init(ballCount);
}

Ball[] b;
/**
 * Square matrix of pair flags, row i column j at i*b.length+j; the diagonal holds each ball's dead
 * countdown in the low four bits.
 */
byte flg[];
static final byte
FLG_LINK = 0x40,
FLG_DLINK = 0x20,
FLG_DEAD = 0x0f;

void init(int ballCount) {
	b = new Ball[ballCount];
	// Flag storage grows with the square of the count, so 20 balls need 400 bytes.
	flg = new byte[ballCount * ballCount];
}

  /**
   * Stops at the first nonzero result and returns it; returns 0 when every ball gives 0 or there
   * are no balls.
   */
  int allBalls(BallOp op) {
    for (int i=0; i<b.length; i++) {
      Ball ball = b[i];
        if (ball != null) {
          int ret = op.op(ball);
          if (ret != 0) return ret;
        }
    }
    return 0;
  }
  
  void physicsUpdate() {
    // Three relaxation passes per frame: move, resolve pairs once each (j > i), then triangle
    // constraints.
    for (int iter = 0; iter < 3 ; iter++) {
    	for (int i=0; i<b.length; i++) {
    		Ball b1 = b[i];
    		if (b1 != null) b1.basicUpdate(iter);
    	}
    	for (int i=0; i<b.length-1; i++) {
    		Ball b1 = b[i];
    		if (b1 != null) {
    			byte f1 = (byte)(flg[i*b.length+i] & FLG_DEAD);
    			boolean dead1 = f1 != 0;
    			for (int j=i+1; j<b.length; j++) {
    				Ball b2 = b[j];
    				if (b2 != null) {
    					byte f2 = flg[i*b.length+j];
    					int ret = b1.pairUpdate(b2, (f2 & FLG_LINK) != 0, dead1);
    					// Only a new contact forms a link; a group whose merged link count exceeds
    					// 3 is exploded and this ball's remaining pairs are skipped.
    					if (ret > 0 && (f2 & FLG_LINK) == 0) {
    						if (linkBalls(b1, b2) > 3) {
    							deleteGroup(i);
    							break;
    						}
    					}
    				}
    			}
    		}
    	}
    	for (int i=0; i<b.length; i++) {
    		Ball b1 = b[i];
    		if (b1 != null) b1.triangleUpdate();
    	}
    }	// iterate 3
    
    // Update all dead balls
		for (int i=0; i<b.length; i++) {
			byte f1 = (byte)(flg[i*b.length+i] & FLG_DEAD); // flag truncated
			if (f1 != 0) {
				// The countdown drops by one each frame and the upper flag bits are kept; at zero
				// the ball is removed and its row and column cleared.
				if (--f1 > 0) flg[i*b.length+i] = (byte)((flg[i*b.length+i] & ~FLG_DEAD) | f1);
				else {
					Ball ball = b[i];
					ball.y = -100;
					b[i] = null;
					for (int j=0; j<b.length; j++) {
	    				flg[i*b.length+j] = 0;
		    			flg[j*b.length+i] = 0;						
					}
				}
			}
		}
  }
  

/**
 * Clears the slot's row and column so stale links from an earlier ball don't carry over; returns
 * -1 when full.
 */
int addBall(Ball ball) {
  for (int i=0; i<b.length; i++) {
    if (b[i] == null) {
      b[i]= ball;
    	for (int j=0; j<b.length; j++) {
    		flg[i*b.length+j] = 0;
    		flg[j*b.length+i] = 0;
    	}
      return 0;
    }
  }
  return -1;
}

// Link the two balls and merge their link sets; returns the larger link count.
// The caller is then responsible for deletion, if necessary.
int linkBalls(Ball b1, Ball b2) {
	int i,j;
	for (i=0; i<b.length; i++) {
		if (b[i] == b1) {
			for (j=0; j<b.length; j++) {
				if (b[j] == b2) {
    				flg[i*b.length+j] |= FLG_LINK;
	    			flg[j*b.length+i] |= FLG_LINK;
	    			b1.linked(true);
	    			b2.linked(true);
	    			// Merging both ways makes each ball indirectly linked to everything the other
	    			// reaches.
	    			int x1 = copyLinks(i, j);
	    			int x2 = copyLinks(j, i);
	    			// Row i now holds the whole merged group; hand it on to the other members as well.
	    			for (int k=0; k<b.length; k++)
	    				if ((flg[i*b.length+k] & (FLG_LINK | FLG_DLINK)) != 0) copyLinks(i, k);
	    			if (x1 > x2) return x1;
					return x2;
				}
			}
		}
	}
	return -1;
}

// Mark every ball linked (directly or indirectly) to i as indirectly linked to src.
// Returns the number of such links.
int copyLinks(int i, int src) {
  int j;
  int nLinks = 0;
  for (j = 0; j < b.length; j++) {
    if ((flg[i*b.length+j] & (FLG_LINK | FLG_DLINK)) != 0) {
      flg[src*b.length+j] |= FLG_DLINK;
      flg[j*b.length+src] |= FLG_DLINK;
      nLinks++;
    }
  }
  return nLinks;
}

void debugPrint() {
  int i,j;
  Formatter fmt = new Formatter();
  for (i=0; i<b.length; i++) {
    Ball ball = b[i];
    if (ball == null) {
      fmt.format("[%2d]: ........ ........", i);
    } else {
      fmt.format("[%2d]: %8.3f %8.3f", i, ball.x, ball.y);
    }
    for (j=0; j<b.length; j++) {
      // Prints column i, so each printed row shows links pointing to ball i.
      byte f = flg[j*b.length+i];
      if (f == 0) fmt.format(" ..");
      else fmt.format(" %02X", (int)f);
    }
    fmt.format("\n");
  }
  System.out.println(fmt.toString());
}

/** Mark all balls linked to ball i as dead and explode them
 * @param i Index of a ball in the group to be deleted
 * @return negative for bad input, else number of removals
 */
int deleteGroup(int i) {
	int j;			// inner loop
	int nLinks = 0;
	if (b[i] == null) return -1;
	for (j=0; j<b.length; j++) {
		if ((flg[i*b.length+j] & (FLG_LINK | FLG_DLINK)) != 0) {
    				// Sets the countdown to its maximum of 15 frames before physicsUpdate removes
    				// the ball.
    				flg[j*b.length+j] |= FLG_DEAD; 
            b[j].explode(true);
			nLinks++;
		}
	}
	return nLinks;
	}

/** Remove ball addresses from list and flags
 * Search list to determine index of ball to delete
 * Delete dimension i by setting flags 0 and moving the ball off screen
 * @param ball Ball to delete
 * @return 0 for success, -1 for not found
 */
int deleteBall(Ball ball) {
	int i, j;
	for (i=0; i<b.length; i++) {
		if (b[i] == ball) {
			b[i] = null;
			for (j=0; j<b.length; j++) {
				flg[i*b.length+j] = 0;
				flg[j*b.length+i] = 0;
			}
			// Moved off screen as well as dropped, matching dead-ball removal.
			ball.y = -100;
			return 0;
		}
	}
	return -1;
}

int getCount() {
	int i, n=0;
	for (i=0; i<b.length; i++) {
		if (b[i] != null) n++;
	}
	return(n);
	}

}
