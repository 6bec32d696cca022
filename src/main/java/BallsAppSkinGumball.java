/*
 * Gumball skin: draws like the default skin, except that it loads nine ball images, 60x60 for ids
 * 2 and 5, 20x20 for id 8 and 40x40 for the rest, and its score digits sit two pixels lower.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;

public class BallsAppSkinGumball extends BallsAppSkin {
  public BallsAppSkinGumball(ImageLoader loader, Applet output, int width, int height) {
    super(loader, output, width, height);
  }
  
  public void loadAllImages(String pfx) {
    bg = loader.fetchImage("images/"+pfx+"/300x400/background.png");
    redbox = loader.fetchImage("images/"+pfx+"/40x40/cursor.png");
    ticker = loader.fetchImage("images/"+pfx+"/25x440/ticker.png");
    // Nine slots so id 8, the bounty ball, has an image; drawBall skips any id past the end.
    ball_image = new Image[9];
    for (int i = 0; i < ball_image.length; i++) {
      if (i == 2 || i == 5) {
        ball_image[i] = loader.fetchImage("images/"+pfx+"/60x60/ball_"+i+".png");
      }
      else if (i == 8) {
        ball_image[i] = loader.fetchImage("images/"+pfx+"/20x20/ball_"+i+".png");
      }
      else {
        ball_image[i] = loader.fetchImage("images/"+pfx+"/40x40/ball_"+i+".png");
      }
    }
  }

  public void setAnim(long sim_time) {
  }
  
  public void drawScore(float score) {
    Graphics g = getGraphics();
    
    int wholepart = (int)score;
    float remainder = score-wholepart;

    for (int i = 0; i < 7; i++) {
      g.setClip(213-i*25, 0, 25, 37);
      int d = wholepart%10;
      float by_diff = d+remainder;
      if (d < 9) remainder = 0;
      g.drawImage(ticker, 213-i*25, -5-(int)(by_diff*39), output);
      wholepart /= 10;
    }
  }
}
