/*
 * Rendering contract for a balls game skin: it loads images by path, then draws the background,
 * balls, cursor, score and menu onto a sized screen Image.
 */
import java.awt.Image;

public interface BallsAppSkinIF {
  public void loadAllImages(String path);
  public Image getScreen();
  public int getWidth();
  public int getHeight();
  public void drawBackground();
public void drawBall(float x, float y, int c, Ball ball);
public void drawNextBall(int c, Ball ball);
public void drawCursor(float cursorX, float cursorY, Ball ball);
public void drawScore(float score);
public void drawMenu(int cursor);
public void setAnim(long t);
}
