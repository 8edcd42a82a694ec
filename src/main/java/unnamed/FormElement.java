package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A form of a page and its fields. Submitting sends the fields to the form's action URL through the
 * server, as a query string, or hands them to the SMS sender when the action is "sms".
 */
public final class FormElement {
  private final ImageLoader loader;
  private final String action;
  private final String method;
  private final Vector fields = new Vector();

  /**
   * The method is "GET" or "POST"; the server protocol carries a URL only, so both send the fields
   * in its query string.
   */
  public FormElement(final ImageLoader loader, final String action, final String method, final String enctype) {
    this.loader = loader;
    this.action = action;
    this.method = method;
  }

  /**
   * Adds a field: its value is a String, or the EditableForm that holds it.
   */
  final void add(final String name, final Object value) {
    fields.addElement(new Object[] { name, value });
  }

  public final void submit(final Component source) {
    final Vector params = new Vector();
    for(int i = 0; i < fields.size(); i++) {
      final Object[] field = (Object[]) fields.elementAt(i);
      final String value = field[1] instanceof EditableForm ? ((EditableForm) field[1]).getText() : (String) field[1];
      params.addElement(new String[] { (String) field[0], value });
    }
    if("sms".equalsIgnoreCase(action)) {
      loader.sendSms(params);
      return;
    }
    final String url = ImageLoader.resolve(action != null ? action : "");
    final String query = encode(params);
    Log.info(method + " " + url);
    loader.handler.handleCommand(new CheckCommand("", Command.OK, 1,
        query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query, true), source);
  }

  /**
   * "name=value" pairs joined by "&", percent-encoded as UTF-8.
   */
  static String encode(final Vector params) {
    final StringBuffer query = new StringBuffer();
    for(int i = 0; i < params.size(); i++) {
      final String[] param = (String[]) params.elementAt(i);
      if(param[0] == null) {
        continue;
      }
      if(query.length() > 0) {
        query.append('&');
      }
      query.append(escape(param[0])).append('=').append(escape(param[1]));
    }
    return query.toString();
  }

  private static String escape(final String text) {
    final StringBuffer buffer = new StringBuffer();
    try {
      final byte[] bytes = text.getBytes("UTF-8");
      for(int i = 0; i < bytes.length; i++) {
        final int b = bytes[i] & 0xff;
        if(b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) >= 0) {
          buffer.append((char) b);
        } else if(b == ' ') {
          buffer.append('+');
        } else {
          buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
        }
      }
    } catch(UnsupportedEncodingException e) {
      return text;
    }
    return buffer.toString();
  }
}
