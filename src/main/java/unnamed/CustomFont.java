package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the bundled bitmap font, whose glyph data is not in this tree: it draws with the
 * phone's proportional medium font, so the custom font setting still looks different from the
 * small system font.
 */
public final class CustomFont {
  private final Font font;

  private CustomFont(final int style) {
    font = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_MEDIUM);
  }

  public static CustomFont createDefault() {
    return new CustomFont(Font.STYLE_PLAIN);
  }

  public final int drawStringClipped(final Graphics g, final String text, final int begin, final int length,
      final int x, final int y, final int anchor) {
    g.setFont(font);
    g.drawSubstring(text, begin, length, x, y, anchor);
    return font.substringWidth(text, begin, length);
  }

  public final int charWidth(final char c) {
    return font.charWidth(c);
  }

  public final int substringWidth(final String text, final int offset, final int length) {
    return font.substringWidth(text, offset, length);
  }

  public final int getHeight() {
    return font.getHeight();
  }

  public final CustomFont deriveFont(final int style) {
    return new CustomFont(style);
  }

  public final int getStyle() {
    return font.getStyle();
  }
}
