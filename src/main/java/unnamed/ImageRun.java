/*
 * Shows an image inside a fixed-size box, with an optional line of text beneath it. layout sets
 * the component's size from the box, adding one font height when the text is non-empty. paint
 * draws the background, then the image placed inside the box by the alignment bits, then the text
 * along the bottom edge of the box. Last comes a frame when the component is focused and has a
 * default command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image placed inline in a box of its own size, with its text below it when there is any.
 */
public final class ImageRun extends Component {
  private final Image image;
  private final int boxWidth;
  private final int boxHeight;
  private final String text;
  /**
   * With the default TOP | LEFT the image is drawn at 0,0. Only the HCENTER or RIGHT bits and the
   * VCENTER or BOTTOM bits move it in paint.
   */
  private int alignment = Graphics.TOP | Graphics.LEFT;

  public ImageRun(final Image image, final int width, final int height, final TextFont font, final String text) {
    super();
    this.image = image;
    this.boxWidth = width;
    this.boxHeight = height;
    this.text = text;
    this.font = font;
  }

  /**
   * A Graphics anchor: where the image sits in its box.
   */
  public final void setAlignment(final int alignment) {
    this.alignment = alignment;
  }

  public final void layout() {
    width = boxWidth;
    // Example: a 40 by 30 box with text and a 12-pixel font gives a height of 42, while null or
    // empty text keeps it at 30.
    height = boxHeight + (text != null && text.length() > 0 ? font.getFontHeight() : 0);
    setPreferredSize(width, height);
    dirty = true;
  }

  public final int getBorder() {
    return height;
  }

  public final void paint(final Graphics g) {
    // The value 0xff000000 skips the fill, leaving whatever is underneath visible.
    if(backgroundColor != 0xff000000) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    if(image != null) {
      int x = 0, y = 0;
      if((alignment & Graphics.HCENTER) != 0) {
        // Centring a 20-pixel image in a 40-pixel box gives x = 10. An image wider than the box
        // gets a negative offset.
        x = (boxWidth - image.getWidth()) / 2;
      } else if((alignment & Graphics.RIGHT) != 0) {
        x = boxWidth - image.getWidth();
      }
      if((alignment & Graphics.VCENTER) != 0) {
        y = (boxHeight - image.getHeight()) / 2;
      } else if((alignment & Graphics.BOTTOM) != 0) {
        y = boxHeight - image.getHeight();
      }
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    if(text != null && text.length() > 0) {
      g.setColor(foreground);
      font.drawString(g, text, 0, boxHeight, Graphics.TOP | Graphics.LEFT);
    }
    if(isFocused() && defaultCommand != null) {
      g.setColor(AppContext.getTheme().getColor("row.hover.bg.color"));
      g.drawRect(0, 0, width - 1, height - 1);
    }
  }

  protected final void notifyEvent(final int keyCode) {
    AppContext.fire(this, keyCode);
    super.notifyEvent(keyCode);
  }
}
