/*
 * Fetches an Image by file path, as the menu skin does for its images.
 */
import java.awt.Image;

public interface ImageLoader {
public Image fetchImage(String filename);
}
