/*
 * Default skin: draws the game into one offscreen image of the given size, which BallsApp then
 * scales onto the window. loadAllImages must run first; it asks the loader for a background,
 * cursor, score ticker and eight ball images under images/<pfx>/. Each draw method then takes a
 * fresh clipped Graphics on that image and paints one piece. drawBall centres an image on a point
 * and skips any index with no image.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;

public class BallsAppSkin implements BallsAppSkinIF {
  ImageLoader loader;
  Applet output;
  int width, height;
  Image screen;
  Image ball_image[];
  Image ticker;
  Image redbox;
  Image bg;
  Image menu;
  
  public BallsAppSkin(ImageLoader loader, Applet output, int width, int height) {
    this.loader = loader;
    this.output = output;
    this.width = width;
    this.height = height;
  }

  public void loadAllImages(String pfx) {
    bg = loader.fetchImage("images/"+pfx+"/300x400/background.png");
    redbox = loader.fetchImage("images/"+pfx+"/40x40/cursor.png");
    ticker = loader.fetchImage("images/"+pfx+"/25x440/ticker.png");
    ball_image = new Image[8];
    for (int i = 0; i < ball_image.length; i++)
      ball_image[i] = loader.fetchImage("images/"+pfx+"/40x40/ball_"+i+".png");
  }
  
  public void setAnim(long sim) { }

  public void drawBackground() {
    getGraphics().drawImage(bg, 0, 0, output);
  }
 
  public void drawBall(float x, float y, int index, Ball b) {
    if (index < 0 || index >= ball_image.length) return;
    Image im = ball_image[index];
    int wd = im.getWidth(output);
    int hi = im.getHeight(output);
    // Sizes stay negative while an image is still loading, so nothing is drawn then.
    if (wd < 0 || hi < 0) return;
    wd = wd/2;
    hi = hi/2;
    getGraphics().drawImage(im, (int)(x-wd), (int)(y-hi), output);
  }

  public void drawNextBall(int index, Ball b) {
    drawBall(10, 10, index, b);
  }

  public void drawCursor(float x, float y, Ball b) {
    Graphics g = getGraphics();
    int wd = redbox.getWidth(output);
    int hi = redbox.getHeight(output);
    if (wd < 0 || hi < 0) return;
    wd = wd/2;
    hi = hi/2;
    g.drawImage(redbox, (int)(x-wd), (int)(y-hi), output);
  }
  
  public void drawScore(float score) {
    Graphics g = getGraphics();
    
    int wholepart = (int)score;
    float remainder = score-wholepart;

    // Seven 25-pixel digit windows run right to left from x 213, and the ticker strip moves up 39
    // pixels per digit; the fraction rolls the ones digit, and rolls a higher digit only while
    // every digit below it shows 9, like an odometer: at 19.5 the ones strip sits at 9.5 and the
    // tens at 1.5.
    for (int i = 0; i < 7; i++) {
      g.setClip(213-i*25, 0, 25, 37);
      int d = wholepart%10;
      float by_diff = d+remainder;
      if (d < 9) remainder = 0;
      g.drawImage(ticker, 213-i*25, -7-(int)(by_diff*39), output);
      wholepart /= 10;
    }
  }
  
  public void drawMenu(int option) {
    Graphics g = getGraphics();
    g.drawImage(redbox, 10, 68+(62*option), output);
    g.drawImage(menu, 0, 0, output);
  }
  
  Graphics getGraphics() {
    Graphics g = getScreen().getGraphics();
    g.setClip(0,0,width, height);
    return g;
  }

  public Image getScreen() {
    if (screen == null) {
      // Created on first use and reused for every later frame.
      screen = output.createImage(width, height);
    }
    return screen;
  }
  
  public int getWidth() { return width; }
  public int getHeight() { return height; }
}
