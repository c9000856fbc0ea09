package vrml;

import java.awt.image.BufferedImage;

/** A texture image and the file name it is to be saved under beside the .wrl file. */
public class ImageData {
  private final String filename;
  private final BufferedImage image;

  public ImageData( String filename , BufferedImage image ){
    this.filename = filename;
    this.image = image;
  }

  public String getFilename(){
    return filename;
  }

  public BufferedImage getImage(){
    return image;
  }
}
