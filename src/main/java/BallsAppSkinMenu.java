/*
 * Menu skin that loads background, cursor and menu images from a named folder and paints the
 * cursor box first, so the menu image is drawn over it.
 */
import java.applet.Applet;
import java.awt.Graphics;

public class BallsAppSkinMenu extends BallsAppSkin {
	public BallsAppSkinMenu(ImageLoader loader, Applet applet, int width, int height) {
		super(loader, applet, width, height);
	}

	public void loadAllImages(String name) {
		bg = loader.fetchImage("images/"+name+"/300x400/background.png");
		redbox = loader.fetchImage("images/"+name+"/283x48/cursor.png");
		menu = loader.fetchImage("images/"+name+"/300x400/menu.png");
	}
	
	
	public void drawMenu(int menucursor) {
		Graphics g = getGraphics();
		// Menu rows are 62 px apart starting at y=68, so cursor 2 puts the box at y=192.
		g.drawImage(redbox, 10,68+menucursor*62, output);
		g.drawImage(menu, 0, 0, output);
	}
	public void drawCursor(float cx, float cy) {
		Graphics g = getGraphics();
		int cursorX = (int)cx; 
		int cursorY = (int)cy; 
		g.drawImage(redbox, cursorX,cursorY,output);
	}
	
	 
}
