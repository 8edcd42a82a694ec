package unnamed;

import com.zalverio.x30.browser.X30;

import java.util.Vector;

/**
 * One loaded page: where it came from, its markup, its body and what its markup declares.
 */
public final class Context {
  private String url;
  private String baseUrl;
  private byte[] content;
  private Container root;
  private Wrapper screen;
  private String title;
  private final Vector forms = new Vector();
  private final Vector history = new Vector();
  FormElement form;
  private String refreshUrl;
  private int refreshDelay;

  public final String getUrl() {
    return url;
  }

  public final void setUrl(final String url) {
    this.url = url;
  }

  public final String getBaseUrl() {
    return baseUrl;
  }

  public final void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public final byte[] getContent() {
    return content;
  }

  public final void setContent(final byte[] content) {
    this.content = content;
  }

  /**
   * The body's container.
   */
  public final Container getRoot() {
    return root;
  }

  public final void setBody(final Container body) {
    root = body;
  }

  /**
   * The page's title bar.
   */
  public final Wrapper getScreen() {
    if(screen == null) {
      screen = new NavButton(title != null ? title : "");
    }
    return screen;
  }

  public final void setTitle(final String title) {
    this.title = title;
  }

  public final Vector getForms() {
    return forms;
  }

  /**
   * Sets the form that fields join; null when the form closes.
   */
  public final void addForm(final FormElement form) {
    this.form = form;
  }

  public final Vector getHistory() {
    return history;
  }

  /**
   * Takes a refresh ("N;url=...") or a font setting ("fontType", "0" or "1") from a meta tag.
   */
  public final void addMeta(final Attributes meta) {
    final String content = meta.getValue(null, "content");
    if(content == null) {
      return;
    }
    if("refresh".equalsIgnoreCase(meta.getValue(null, "http-equiv"))) {
      final int semicolon = content.indexOf(';');
      refreshDelay = Integer.parseInt((semicolon < 0 ? content : content.substring(0, semicolon)).trim());
      final int at = content.toLowerCase().indexOf("url=");
      refreshUrl = at < 0 ? url : ImageLoader.resolve(content.substring(at + 4).trim());
    } else if("fontType".equalsIgnoreCase(meta.getValue(null, "name"))) {
      final X30 midlet = X30.getInstance();
      midlet.resetSettings();
      midlet.putSetting("fontType", new Byte(Byte.parseByte(content.trim())));
      midlet.applySettings();
    }
  }

  public final String getRefreshUrl() {
    return refreshUrl;
  }

  /**
   * Seconds.
   */
  public final int getRefreshDelay() {
    return refreshDelay;
  }

  /**
   * The component the page is shown in: its body.
   */
  public final Component getTarget() {
    return root;
  }
}
