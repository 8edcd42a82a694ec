/*
 * Splits text into tokens with one cursor, position, which nextToken moves and hasMoreTokens only
 * reads, so hasMoreTokens can be called any number of times between tokens. Without returnDelims,
 * runs of delimiters are skipped. With it, each delimiter character is its own token. getTokens
 * drains whatever is left.
 */
package unnamed;

import java.util.Vector;

/**
 * Splits text at any of the delimiter characters. Empty tokens are skipped.
 */
public final class Tokenizer {
  private final String text;
  private final String delims;
  private final boolean returnDelims;
  private int position = 0;

  public Tokenizer(final String text, final String delims, final boolean returnDelims) {
    this.text = text;
    this.delims = delims;
    this.returnDelims = returnDelims;
  }

  public final boolean hasMoreTokens() {
    if(returnDelims) {
      return position < text.length();
    }
    int i = position;
    while(i < text.length() && delims.indexOf(text.charAt(i)) >= 0) {
      i++;
    }
    return i < text.length();
  }

  public final String nextToken() {
    if(!returnDelims) {
      while(position < text.length() && delims.indexOf(text.charAt(position)) >= 0) {
        position++;
      }
    }
    // Past the end nextToken throws rather than returning null, so callers check hasMoreTokens
    // first.
    if(position >= text.length()) {
      throw new RuntimeException("No more tokens");
    }
    final int start = position;
    // This branch is only reached with returnDelims, since otherwise delimiters were skipped
    // above; "a,,b" then gives a, ",", ",", b, one token per delimiter and never an empty one.
    if(delims.indexOf(text.charAt(position)) >= 0) {
      return text.substring(start, ++position);
    }
    while(position < text.length() && delims.indexOf(text.charAt(position)) < 0) {
      position++;
    }
    return text.substring(start, position);
  }

  /**
   * Returns the tokens that are left.
   */
  public final String[] getTokens() {
    final Vector tokens = new Vector();
    while(hasMoreTokens()) {
      tokens.addElement(nextToken());
    }
    final String[] result = new String[tokens.size()];
    tokens.copyInto(result);
    return result;
  }
}
