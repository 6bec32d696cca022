/*
 * Skin subclass that passes construction through to BallsAppSkin and adds a redbox Image field.
 */
import java.applet.Applet;
import java.awt.Image;

public class BallsAppSkinTest extends BallsAppSkin {
	Image redbox;
	public BallsAppSkinTest(ImageLoader loader, Applet applet, int width, int height) {
		super(loader, applet, width, height);
	}

	

}
