/*
 * Turns style text into colours and alignment bits. applyStyle splits a style attribute at
 * semicolons and each declaration at its first colon. It lower-cases the name and the value, then
 * applies colour, alignment, bold or italic to the element. parseColor accepts colour names from
 * the table or hex digits, and Theme uses it for its colours as well.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Reads colours, alignment and inline styles.
 */
public final class StyleUtil {
  /**
   * Lower-case colour names, as Integer RGB values.
   */
  public static Hashtable colorTable = new Hashtable();

  static {
    final String[] names = { "black", "white", "red", "green", "blue", "yellow", "gray", "grey", "silver", "maroon",
        "navy", "olive", "purple", "teal", "aqua", "fuchsia", "lime", "orange" };
    // Each value pairs with the name at the same index, so both arrays must keep the same length
    // and order.
    final int[] values = { 0x000000, 0xffffff, 0xff0000, 0x008000, 0x0000ff, 0xffff00, 0x808080, 0x808080, 0xc0c0c0,
        0x800000, 0x000080, 0x808000, 0x800080, 0x008080, 0x00ffff, 0xff00ff, 0x00ff00, 0xffa500 };
    for(int i = 0; i < names.length; i++) {
      colorTable.put(names[i], new Integer(values[i]));
    }
  }

  private StyleUtil() {}

  /**
   * Applies a style attribute such as "color: red; text-align: center; font-weight: bold".
   * Unknown properties and colours are ignored.
   */
  public static void applyStyle(final BaseElement element, final String style) {
    final Tokenizer declarations = new Tokenizer(style, ";", false);
    while(declarations.hasMoreTokens()) {
      final String declaration = declarations.nextToken();
      final int colon = declaration.indexOf(':');
      if(colon < 0) {
        continue;
      }
      final String name = declaration.substring(0, colon).trim().toLowerCase();
      final String value = declaration.substring(colon + 1).trim().toLowerCase();
      // Parsed for every declaration but used only by the colour properties; an unparsable colour
      // makes those properties fall through and be ignored.
      final Integer color = parseColor(value);
      if("color".equals(name) && color != null) {
        element.setForeground(color.intValue());
      } else if(("background-color".equals(name) || "background".equals(name)) && color != null) {
        element.setBackground(color.intValue());
      } else if("text-align".equals(name)) {
        // Alignment bits are ORed in, so a later text-align adds to the earlier bits instead of
        // replacing them.
        element.alignFlags |= parseAlign(value);
      } else if("vertical-align".equals(name)) {
        element.alignFlags |= parseVerticalAlign(value);
      } else if("font-weight".equals(name) && "bold".equals(value) && element.getFont() != null) {
        // deriveFont is given the existing style bits plus the new one, so bold followed by italic
        // yields bold italic. Without a font, both are skipped.
        element.setFont(element.getFont().deriveFont(element.getFont().getStyle() | Font.STYLE_BOLD));
      } else if("font-style".equals(name) && "italic".equals(value) && element.getFont() != null) {
        element.setFont(element.getFont().deriveFont(element.getFont().getStyle() | Font.STYLE_ITALIC));
      }
    }
  }

  /**
   * A colour name or "#rrggbb" / "#rgb", or null.
   */
  public static Integer parseColor(final String value) {
    final String s = value.trim().toLowerCase();
    if(s.startsWith("#")) {
      try {
        String hex = s.substring(1);
        if(hex.length() == 3) {
          // The short form doubles each digit: "#f80" becomes "ff8800".
          hex = new StringBuffer().append(hex.charAt(0)).append(hex.charAt(0)).append(hex.charAt(1))
              .append(hex.charAt(1)).append(hex.charAt(2)).append(hex.charAt(2)).toString();
        }
        return new Integer(Integer.parseInt(hex, 16));
      } catch(NumberFormatException e) {
        // Non-hex digits make the value unparsable, and the caller gets null.
        return null;
      }
    }
    return (Integer) colorTable.get(s);
  }

  /**
   * center is 1, right 2 and left 4.
   */
  public static int parseAlign(final String align) {
    final String s = align.trim().toLowerCase();
    if("center".equals(s) || "middle".equals(s)) {
      return 1;
    } else if("right".equals(s)) {
      return 2;
    } else if("left".equals(s)) {
      return 4;
    }
    // Unknown values return 0, so ORing the result adds no bits.
    return 0;
  }

  /**
   * top is 8, middle 16 and bottom 32.
   */
  public static int parseVerticalAlign(final String valign) {
    final String s = valign.trim().toLowerCase();
    if("top".equals(s)) {
      return 8;
    } else if("middle".equals(s) || "center".equals(s)) {
      return 16;
    } else if("bottom".equals(s)) {
      return 32;
    }
    return 0;
  }
}
