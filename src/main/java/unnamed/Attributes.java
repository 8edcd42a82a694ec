package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The tag the pull parser stands on: its name, its attributes and the events after it.
 */
public final class Attributes {
  private final XmlPullParser parser;

  Attributes(final XmlPullParser parser) {
    this.parser = parser;
  }

  public final String getTagName() {
    return parser.getName();
  }

  /**
   * The attribute's value, or null. A null namespace matches any.
   */
  public final String getValue(final String ns, final String name) {
    return parser.getAttributeValue(ns, name);
  }

  /**
   * Moves the parser on; 4 is a text event.
   */
  public final int nextEvent() throws XmlPullParserException, IOException {
    return parser.next();
  }

  public final String getText() {
    return parser.getText();
  }
}
