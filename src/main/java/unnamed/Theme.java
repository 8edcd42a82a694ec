package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The look of the browser, read from theme.properties: colours, fonts, bar sizes and icons.
 */
public final class Theme {
  public int topMargin;
  public int bottomMargin;
  public int progressHeight;

  private final Hashtable values;
  private final String folder;
  private final Hashtable fonts = new Hashtable();
  private final Hashtable icons = new Hashtable();

  Theme(final ThemeSource source) throws java.io.IOException {
    values = source.load();
    folder = source.getFolder();
    topMargin = getInt("top.margin");
    bottomMargin = getInt("bottom.margin");
    progressHeight = getInt("player.progress.height");
  }

  private int getInt(final String key) {
    final String value = (String) values.get(key);
    return value != null ? Integer.parseInt(value) : 0;
  }

  /**
   * A colour given as "#rrggbb" or a colour name; 0 when the key is missing.
   */
  public final int getColor(final String key) {
    final String value = (String) values.get(key);
    final Integer color = value != null ? StyleUtil.parseColor(value) : null;
    return color != null ? color.intValue() : 0;
  }

  /**
   * The font of a key: "plain", "bold", "italic" or "bold italic" of the default font, which is the
   * custom or the system font as the font setting chooses.
   */
  public final synchronized TextFont getFont(final String key) {
    TextFont font = (TextFont) fonts.get(key);
    if(font == null) {
      final String value = (String) values.get(key);
      int style = Font.STYLE_PLAIN;
      if(value != null && value.indexOf("bold") >= 0) {
        style |= Font.STYLE_BOLD;
      }
      if(value != null && value.indexOf("italic") >= 0) {
        style |= Font.STYLE_ITALIC;
      }
      font = TextFont.createDefault().deriveFont(style);
      fonts.put(key, font);
    }
    return font;
  }

  /**
   * Fills a row's highlight across the clip at the given height.
   */
  public final void paintHighlight(final Graphics g, final int height) {
    g.setColor(getColor("row.hover.bg.color"));
    g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), height);
    g.setColor(getColor("row.hover.fg.color"));
  }

  /**
   * A bar background: a vertical blend from bar.top.color to bar.bottom.color.
   */
  public final Image createBackground(final int w, final int h) {
    if(w <= 0 || h <= 0) {
      return null;
    }
    final Image image = Image.createImage(w, h);
    final Graphics g = image.getGraphics();
    final int top = getColor("bar.top.color");
    final int bottom = getColor("bar.bottom.color");
    for(int y = 0; y < h; y++) {
      g.setColor(blend(top >> 16 & 0xff, bottom >> 16 & 0xff, y, h), blend(top >> 8 & 0xff, bottom >> 8 & 0xff, y, h),
          blend(top & 0xff, bottom & 0xff, y, h));
      g.drawLine(0, y, w, y);
    }
    return image;
  }

  private static int blend(final int from, final int to, final int y, final int h) {
    return from + (to - from) * y / h;
  }

  public final Image homeIcon() {
    return icon("home.png");
  }

  public final Image backIcon() {
    return icon("back.png");
  }

  public final Image playIcon() {
    return icon("play.png");
  }

  public final Image pauseIcon() {
    return icon("pause.png");
  }

  public final Image endIcon() {
    return icon("end.png");
  }

  public final Image volumeIcon(final int level) {
    return icon("volume" + level + ".png");
  }

  /**
   * An icon of the theme's icons folder, or null when it is missing.
   */
  private synchronized Image icon(final String name) {
    Image image = (Image) icons.get(name);
    if(image == null) {
      try {
        image = Image.createImage(folder + "icons/" + name);
        icons.put(name, image);
      } catch(Exception e) {
        Log.warn("Missing theme icon " + name);
      }
    }
    return image;
  }
}
