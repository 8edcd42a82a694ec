package unnamed;

import java.util.Vector;

/**
 * Text helpers: wrapping, HTML whitespace, lengths and placeholders.
 */
public final class TextUtil {

  private TextUtil() {}

  /**
   * Wraps text into lines no wider than the given widths: the first line may be narrower than the
   * rest. Lines break at spaces and at new lines; a word wider than a line is broken between
   * characters. Null text gives no lines.
   */
  public static Vector wrapText(final String text, final TextFont font, final int firstWidth, final int width) {
    final Vector lines = new Vector();
    if(text == null) {
      return lines;
    }
    int start = 0;
    int max = firstWidth;
    while(start < text.length()) {
      int end = text.indexOf('\n', start);
      if(end < 0) {
        end = text.length();
      }
      // Longest run from start that fits, preferring to end at a space.
      int fit = start;
      int lastSpace = -1;
      while(fit < end && font.stringWidth(text.substring(start, fit + 1)) <= max) {
        if(text.charAt(fit) == ' ') {
          lastSpace = fit;
        }
        fit++;
      }
      int next;
      if(fit == end) {
        next = end + 1;
      } else if(lastSpace > start) {
        fit = lastSpace;
        next = lastSpace + 1;
      } else {
        // Not even one character fits: take it anyway so the text always advances.
        fit = fit == start ? start + 1 : fit;
        next = fit;
      }
      lines.addElement(text.substring(start, fit));
      start = next;
      max = width;
    }
    return lines;
  }

  /**
   * Pixels, or a percentage of reference: "40" is 40 and "25%" of 240 is 60.
   */
  public static int parseLength(final int reference, final String value) {
    String s = value.trim();
    if(s.endsWith("%")) {
      return reference * Integer.parseInt(s.substring(0, s.length() - 1).trim()) / 100;
    }
    if(s.endsWith("px")) {
      s = s.substring(0, s.length() - 2).trim();
    }
    return Integer.parseInt(s);
  }

  /**
   * Collapses each run of HTML white space into one space. Text of white space only becomes empty.
   */
  public static String normalize(final String text) {
    final StringBuffer buffer = new StringBuffer();
    boolean space = false;
    boolean content = false;
    for(int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if(c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
        space = true;
      } else {
        if(space) {
          buffer.append(' ');
          space = false;
        }
        buffer.append(c);
        content = true;
      }
    }
    if(space) {
      buffer.append(' ');
    }
    return content ? buffer.toString() : "";
  }

  /**
   * Replaces every occurrence of from with to.
   */
  public static String replace(final String text, final String from, final String to) {
    final StringBuffer buffer = new StringBuffer();
    int start = 0;
    int index;
    while((index = text.indexOf(from, start)) >= 0) {
      buffer.append(text.substring(start, index)).append(to);
      start = index + from.length();
    }
    return buffer.append(text.substring(start)).toString();
  }
}
