/*
 * Turns markup fetched through the session into a page and loads images for it. parse walks the
 * markup once and keeps a stack of open elements. open pushes each tag's element, text goes to the
 * block that hosts the current element, and close pops the element, attaching block elements to
 * the page. fetch and load hand a page over through the pending field, which onResponse also sets
 * when a load thread finishes. The base URL is a static field set by parse and by the static load,
 * so each later relative URL resolves against whichever of them ran last.
 */
package unnamed;

import com.zalverio.x30.browser.X30;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Loads pages and images through the server, and parses markup into a page: each tag opens on the
 * element that is current, text binds to it, and the tag's end attaches it to the page.
 */
public final class ImageLoader implements ResponseListener {
  /**
   * Tags whose elements lay out their own content; any other tag only passes its format on.
   */
  private static final String BLOCKS = " body p div form table tr td h1 h2 h3 h4 h5 h6 hr ul ol dl li dt dd ";

  /**
   * The base URL of the page parsed last, which relative URLs resolve against.
   */
  private static String base;

  ResponseListener loadListener;
  /**
   * Runs the commands of links, submit items, actions and background-loaded pages.
   */
  CommandHandler handler;

  /**
   * The page being parsed; parse replaces it on every call.
   */
  private Context page;
  private HtmlElement root;
  /**
   * Stack of open elements; its last element is the current one, which new tags nest in.
   */
  private final Vector elements = new Vector();
  /**
   * Non-null only between an overlaycontainer tag and its end, and widgets found meanwhile go into
   * it instead of the host block.
   */
  private OverlayContainer overlays;
  /**
   * The open menu; textmenuitem tags are only taken while it is set, and closing the menu clears
   * it.
   */
  private ComponentCommand menu;
  /**
   * The page fetch returned last, so onResponse can skip a page that is already shown.
   */
  private Context fetched;
  /**
   * A parsed page waiting to be handed over; load returns it once for a matching URL and clears
   * it.
   */
  private Context pending;
  /**
   * Created on the first status report and reused for later loads.
   */
  private ProgressBar bar;

  /**
   * The screen that was current when an SMS send began, captured before the thread starts.
   */
  private Component display;
  /**
   * One shared component for all sends, so setCommand changes the command for every later send.
   */
  private final Component nextDisplay = new Component();

  public final void setResponseListener(final ResponseListener listener) {
    loadListener = listener;
  }

  public final void setCommandHandler(final CommandHandler handler) {
    this.handler = handler;
  }

  /**
   * Loads a page for X30 to show. A page that refreshes itself is handed on to a load thread, which
   * waits and loads the refresh while the page is still shown.
   */
  public final Context fetch(final String url) {
    // A null result skips the refresh check and goes straight back to the caller.
    final Context context = load(resolve(url), null, null, null);
    fetched = context;
    if(context != null && context.getRefreshUrl() != null) {
      pending = context;
      // The context stays pending under its own URL, so a load of that URL returns it without a
      // new request.
      request(context.getUrl(), "GET", null, null);
    }
    return context;
  }

  /**
   * Fetches and parses a page through the server; a page fetched already and not yet handed on is
   * returned as it is. A body is sent as the URL's query.
   */
  public final Context load(final String url, final String referrer, final Hashtable headers, final byte[] body) {
    // A URL match consumes the pending page, so asking a second time sends a real request.
    if(pending != null && pending.getUrl().equals(url)) {
      final Context context = pending;
      pending = null;
      return context;
    }
    String address = url;
    if(body != null) {
      address = url + (url.indexOf('?') < 0 ? '?' : '&') + new String(body);
    }
    onStatus(address, (byte) 16, 0);
    try {
      final byte[] data = X30.getInstance().getSession().sendRequest(address, this);
      if(data == null) {
        return null;
      }
      Context context = new Context();
      context.setUrl(url);
      context.setBaseUrl(url);
      // parse may return null, so the raw bytes are only stored on a page that came back.
      context = parse(context, new ByteArrayInputStream(data), "UTF-8");
      if(context != null) {
        context.setContent(data);
      }
      return context;
    } catch(Throwable t) {
      Log.warn("Failed to load " + url, t);
      return null;
    } finally {
      // Runs on every path, including errors and a null response, so the progress bar is always
      // removed.
      onStatus(address, (byte) 112, 100);
    }
  }

  /**
   * Loads on a thread of its own; the response listener hears the outcome.
   */
  public final void request(final String url, final String method, final Hashtable headers, final byte[] body) {
    new AsyncLoadThread(this, url, method, headers, body).start();
  }

  /**
   * A page loaded on a load thread is shown through the command handler, unless X30 showed it
   * already.
   */
  public final void onResponse(final String url, final String method, final Hashtable headers, final Context context) {
    // Null results and the page already shown are dropped without reaching the handler.
    if(context == null || context == fetched) {
      return;
    }
    // Stored so that the load the command starts for this URL gets the page without fetching it
    // again.
    pending = context;
    handler.handleCommand(new CheckCommand("", Command.OK, 1, context.getUrl(), false), null);
  }

  public final void onFailure(final String url, final String method, final Hashtable headers, final Throwable t) {
    Log.warn("Failed to load " + url, t);
  }

  /**
   * 16 starts a load, 32 reports how much is in, 112 ends it; the progress bar shows meanwhile.
   */
  public final void onStatus(final String url, final byte status, final int percent) {
    final AppContext screen = AppContext.getInstance();
    // Ending a load removes the bar and leaves bar itself alone, so the next load reuses it.
    if(status == 112) {
      screen.progress = null;
      screen.repaint();
      return;
    }
    if(bar == null) {
      bar = new ProgressBar();
    }
    screen.progress = bar;
    bar.setProgress(percent);
    screen.repaint();
  }

  /**
   * Parses markup into the page. Returns null when the markup cannot be read or has no body.
   */
  public final Context parse(final Context page, final InputStream in, final String enc) {
    // All parse state is reset here; one loader must not parse two pages at once, since this state
    // is shared.
    this.page = page;
    base = page.getBaseUrl();
    root = null;
    overlays = null;
    menu = null;
    elements.removeAllElements();
    try {
      final KXmlParser parser = new KXmlParser();
      // Relaxed mode lets the parser accept markup that is not strict XML.
      parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
      parser.setInput(in, enc);
      // Without this replacement text the entity would not resolve in the parser.
      parser.defineEntityReplacementText("nbsp", "\u00a0");
      final Attributes atts = new Attributes(parser);
      for(int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if(event == XmlPullParser.START_TAG) {
          open(parser, atts);
        } else if(event == XmlPullParser.TEXT && getCurrent() != null) {
          final HtmlElement host = host(getCurrent());
          if(host != null) {
            host.bind(getCurrent(), parser.getText());
          }
        } else if(event == XmlPullParser.END_TAG) {
          close(parser.getName().toLowerCase());
        }
      }
    } catch(Exception e) {
      Log.warn("Failed to parse " + page.getUrl(), e);
      return null;
    }
    // Markup that never set a root on the page also counts as a failure.
    return page.getRoot() != null ? page : null;
  }

  private void open(final XmlPullParser parser, final Attributes atts) throws Exception {
    final String name = parser.getName().toLowerCase();
    final BaseElement current = getCurrent();
    final HtmlElement host = current != null ? host(current) : null;
    if("script".equals(name) || "style".equals(name)) {
      // Script and style still go through parseChild, but their contents are skipped and nothing
      // is pushed for them.
      new HtmlElement().parseChild(this, page, atts);
      skip(parser);
      return;
    }
    // Names are padded with spaces so that only whole words match; " d " cannot match inside " dd
    // ", for example.
    if(BLOCKS.indexOf(" " + name + " ") >= 0 || "title".equals(name) || "meta".equals(name)) {
      final HtmlElement element = " ul ol dl li dt dd ".indexOf(" " + name + " ") >= 0 ? new ListElement()
          : new HtmlElement();
      element.parseChild(this, page, atts);
      // Only an element that the parser still has open is pushed; otherwise no close would come to
      // pop it.
      if(parser.getEventType() != XmlPullParser.END_TAG) {
        elements.addElement(element);
      }
      return;
    }
    final HtmlElement inline = new HtmlElement();
    inline.setName(name);
    // An inline element takes its format from the current element and records the block that hosts
    // it, so later text and widgets go to that block.
    if(current != null) {
      inline.copyFrom(current);
      inline.layoutInfo = host;
    }
    // Every inline tag is pushed, including br and img, so each end tag pops the element for its
    // own tag.
    elements.addElement(inline);
    if(host == null) {
      // Inline tags with no hosting block, such as those before the body, only pass their format
      // on.
      return;
    }
    if("a".equals(name)) {
      final String href = atts.getValue(null, "href");
      if(href != null) {
        // A link's URL is resolved now, against the base of this page.
        inline.command = new CheckCommand("", Command.OK, 1, resolve(href), true);
      } else if(atts.getValue(null, "action") != null) {
        inline.command = new ComponentCommand("", atts.getValue(null, "action"), false, 1);
      }
      // The handler is set even when neither href nor action gave a command.
      inline.handler = handler;
    } else if("br".equals(name)) {
      // A line break adds one line of the host font's height as spacing.
      host.addSpacing(host.font.getFontHeight(), true);
    } else if("img".equals(name)) {
      final Image image = loadImage(atts.getValue(null, "src"));
      // With no image and no size attributes the placeholder is 16 by 16; a width attribute
      // overrides the image's own width.
      final int w = number(atts, "width", image != null ? image.getWidth() : 16);
      final int h = number(atts, "height", image != null ? image.getHeight() : 16);
      final ImageRun run = new ImageRun(image != null ? image : Image.createImage(w, h), w, h, current.font,
          atts.getValue(null, "alt"));
      current.applyTo(run);
      host.addBlock(current, run);
    } else if("input".equals(name) || "textarea".equals(name)) {
      input(name, atts, current, host);
    } else if("softkey".equals(name)) {
      final Command command = new ComponentCommand(text(atts, "label"), atts.getValue(null, "action"), false, 1);
      slot(atts.getValue(null, "slot"), command);
    } else if("menu".equals(name)) {
      menu = new ComponentCommand(text(atts, "label"), "showMenu", false, 1);
      slot(atts.getValue(null, "slot"), menu);
      // This needs the page's root to exist already.
      page.getRoot().setMenuCommand(menu);
    } else if("textmenuitem".equals(name) && menu != null) {
      final TextMenuItem item = new TextMenuItem();
      item.setText(atts.getValue(null, "text"));
      command(item, atts, handler);
      menu.addItem(item);
    } else if("overlaycontainer".equals(name)) {
      overlays = new OverlayContainer();
      // Twice the host padding is taken off, as for widgets placed directly in the host.
      overlays.setWidth(host.getAvailableWidth() - (host.getPadding() << 1));
    } else {
      widget(name, atts, current, host);
    }
  }

  /**
   * The widget tags: one for each row class, the player and the image item. Their attributes are
   * named after the class's setters, and action sets the default command.
   */
  private void widget(final String name, final Attributes atts, final BaseElement current, final HtmlElement host) {
    final Component widget;
    if("rowitem".equals(name)) {
      final RowItem row = new RowItem();
      row.setTitle(atts.getValue(null, "title"));
      row.setSubtitle(atts.getValue(null, "subtitle"));
      row.setDetailLine(atts.getValue(null, "detailLine"));
      row.setNoteLine(atts.getValue(null, "noteLine"));
      row.setFooterLine(atts.getValue(null, "footerLine"));
      row.setHintLine(atts.getValue(null, "hintLine"));
      row.setLeadingIcon(atts.getValue(null, "leadingIcon"));
      row.setTrailingIcon(atts.getValue(null, "trailingIcon"));
      widget = row;
    } else if("listrow".equals(name)) {
      final ListRow row = new ListRow();
      row.setTitle2(atts.getValue(null, "title2"));
      row.setSubtitle(atts.getValue(null, "subtitle"));
      row.setDetail(atts.getValue(null, "detail"));
      row.setNote(atts.getValue(null, "note"));
      row.setFooter(atts.getValue(null, "footer"));
      row.setHint(atts.getValue(null, "hint"));
      row.setIcon(loadImage(atts.getValue(null, "icon")));
      row.setIconWidth(number(atts, "iconWidth", 0));
      row.setIconHeight(number(atts, "iconHeight", 0));
      row.setArrowIcon(atts.getValue(null, "arrowIcon"));
      row.setWrapTitle("true".equals(atts.getValue(null, "wrapTitle")));
      row.setHoverEnabled("true".equals(atts.getValue(null, "hoverEnabled")));
      widget = row;
    } else if("listrow2".equals(name)) {
      final HeaderRow row = new HeaderRow();
      row.setHeader(atts.getValue(null, "header"));
      row.setBody(atts.getValue(null, "body"));
      row.setDetail(atts.getValue(null, "detail"));
      row.setNote(atts.getValue(null, "note"));
      row.setExtra(atts.getValue(null, "extra"));
      row.setFooter(atts.getValue(null, "footer"));
      row.setImagePath(atts.getValue(null, "imagePath"));
      widget = row;
    } else if("gridrow".equals(name)) {
      widget = gridRow(atts);
    } else if("imageitem".equals(name)) {
      final ImageItem item = new ImageItem(this);
      item.setLabel2(atts.getValue(null, "label2"));
      item.setImage(loadImage(atts.getValue(null, "image")));
      item.setHoverImage(atts.getValue(null, "hoverImage"));
      item.setMaxWidth(number(atts, "maxWidth", 1000));
      widget = item;
    } else if("mediaplayerscreen".equals(name)) {
      final MediaPlayerScreen player = new MediaPlayerScreen();
      player.setUrl(resolve(atts.getValue(null, "url")));
      player.setMimeType(atts.getValue(null, "mimeType"));
      player.setActionListener(player);
      widget = player;
    } else {
      // Unknown tags make no widget and leave the page unchanged.
      return;
    }
    final OverlayContainer container = overlays;
    // Inside an overlay container the container runs the widget's action rather than the handler.
    command(widget, atts, container != null ? container : handler);
    if(container != null && "true".equals(atts.getValue(null, "overlay"))) {
      widget.setWidth(container.getWidth());
      widget.layout();
      if("true".equals(atts.getValue(null, "listening"))) {
        widget.setFocused(true);
      }
      // The overlay flag takes rowitem widgets, since the cast needs a RowItem.
      container.addOverlay((RowItem) widget);
      return;
    }
    if(container != null) {
      // This replaces any action command set above, so widgets in a container show themselves when
      // chosen.
      widget.setDefaultCommand(new ShowCommand(text(atts, "title"), Command.OK, 1, "show"));
      widget.setListener(container);
    }
    widget.setWidth(container != null ? container.getWidth() : host.getAvailableWidth() - (host.getPadding() << 1));
    if(container != null) {
      widget.layout();
      // Widgets stack downward, each placed at the height the container had before it was added.
      widget.setY(container.getContentHeight());
      container.addAndSelect(widget);
      return;
    }
    // A line of spacing goes above and below each widget placed in the host.
    host.addSpacing(host.font.getFontHeight(), false);
    host.addBlock(current, widget);
    host.addSpacing(host.font.getFontHeight(), false);
  }

  private Component gridRow(final Attributes atts) {
    final GridRow row = new GridRow();
    row.setHoverEnabled("true".equals(atts.getValue(null, "hoverEnabled")));
    row.setFirstColumn(atts.getValue(null, "firstColumn"));
    row.setSecondColumn(atts.getValue(null, "secondColumn"));
    row.setThirdColumn(atts.getValue(null, "thirdColumn"));
    row.setFourthColumn(atts.getValue(null, "fourthColumn"));
    row.setFifthColumn(atts.getValue(null, "fifthColumn"));
    row.setSixthColumn(atts.getValue(null, "sixthColumn"));
    row.setFirstWidthSpec(atts.getValue(null, "firstWidthSpec"));
    row.setSecondWidthSpec(atts.getValue(null, "secondWidthSpec"));
    row.setThirdWidthSpec(atts.getValue(null, "thirdWidthSpec"));
    row.setFourthWidthSpec(atts.getValue(null, "fourthWidthSpec"));
    row.setFifthWidthSpec(atts.getValue(null, "fifthWidthSpec"));
    row.setSixthWidthSpec(atts.getValue(null, "sixthWidthSpec"));
    row.setFirstAlign(number(atts, "firstAlign", Graphics.LEFT));
    row.setSecondAlign(number(atts, "secondAlign", Graphics.LEFT));
    row.setThirdAlign(number(atts, "thirdAlign", Graphics.LEFT));
    row.setFourthAlign(number(atts, "fourthAlign", Graphics.LEFT));
    row.setFifthAlign(number(atts, "fifthAlign", Graphics.LEFT));
    row.setSixthAlign(number(atts, "sixthAlign", Graphics.LEFT));
    final String[] colors = { "firstColor", "secondColor", "thirdColor", "fourthColor", "fifthColor", "sixthColor" };
    for(int i = 0; i < colors.length; i++) {
      // An absent attribute or a color that parseColor returns as null leaves that column's color
      // unset.
      final Integer color = atts.getValue(null, colors[i]) != null ? StyleUtil.parseColor(atts.getValue(null, colors[i])) : null;
      if(color == null) {
        continue;
      }
      switch(i) {
        case 0: row.setFirstColor(color.intValue()); break;
        case 1: row.setSecondColor(color.intValue()); break;
        case 2: row.setThirdColor(color.intValue()); break;
        case 3: row.setFourthColor(color.intValue()); break;
        case 4: row.setFifthColor(color.intValue()); break;
        // Index 5, the sixth color, is the only one that reaches default.
        default: row.setSixthColor(color.intValue()); break;
      }
    }
    return row;
  }

  /**
   * A text field, a password, a hidden field or a submit item of the current form.
   */
  private void input(final String name, final Attributes atts, final BaseElement current, final HtmlElement host) {
    // A textarea tag is always typed textarea; an input with no type becomes an empty type and
    // falls through to a one-line text field.
    final String type = "textarea".equals(name) ? "textarea" : text(atts, "type").toLowerCase();
    final String field = atts.getValue(null, "name");
    final String value = atts.getValue(null, "value");
    final FormElement form = page.form;
    if("hidden".equals(type)) {
      if(form != null) {
        form.add(field, value != null ? value : "");
      }
    } else if("submit".equals(type)) {
      // The last element is the inline element that open pushed for this very input tag, so the
      // submit command goes on it.
      final HtmlElement button = (HtmlElement) elements.lastElement();
      button.command = new ComponentCommand(value != null ? value : "Submit", "submitform", false, 1);
      button.handler = handler;
      host.bind(button, "[" + (value != null ? value : "Submit") + "]");
    } else {
      // Rows default to 3 for a textarea, and the default length is 100 a line: 300 for a textarea
      // and 100 for a field.
      final int lines = "textarea".equals(type) ? number(atts, "rows", 3) : 1;
      final EditableForm editor = new EditableForm(value, number(atts, "maxlength", lines * 100),
          "password".equals(type) ? TextField.PASSWORD : TextField.ANY);
      // The height is the line count times the font height plus 6; three rows at 12 pixels give
      // 42.
      editor.setPreferredSize(host.getAvailableWidth() - (host.getPadding() << 1),
          lines * editor.font.getFontHeight() + 6);
      if(form != null) {
        // Fields outside a form are still shown but are not collected.
        form.add(field, editor);
      }
      host.addBlock(current, editor);
    }
  }

  /**
   * The widget's action becomes its default command, run by the given handler.
   */
  private static void command(final Component widget, final Attributes atts, final CommandHandler handler) {
    final String action = atts.getValue(null, "action");
    if(action != null) {
      // Without an action the widget's command and listener stay as they were.
      widget.setDefaultCommand(new ComponentCommand("", action, false, 1));
      widget.setListener(handler);
    }
  }

  /**
   * Puts a command on one of the body's slots: left, right or fire.
   */
  private void slot(final String slot, final Command command) {
    // Slot names ignore case; a null or other name leaves the body's commands unchanged.
    final Container body = page.getRoot();
    if("left".equalsIgnoreCase(slot)) {
      body.setLeftCommand(command);
    } else if("right".equalsIgnoreCase(slot)) {
      body.setRightCommand(command);
    } else if("fire".equalsIgnoreCase(slot)) {
      body.setFireCommand(command);
    }
  }

  private static String text(final Attributes atts, final String name) {
    final String value = atts.getValue(null, name);
    return value != null ? value : "";
  }

  private static int number(final Attributes atts, final String name, final int otherwise) {
    final String value = atts.getValue(null, name);
    // Surrounding spaces are trimmed, so " 12 " gives 12; blank or absent gives the fallback, and
    // any other text throws.
    return value != null && value.trim().length() > 0 ? Integer.parseInt(value.trim()) : otherwise;
  }

  private void close(final String name) {
    // A stray end tag with nothing open is ignored.
    if(elements.isEmpty()) {
      return;
    }
    // The top element is popped whatever the end tag's name; the name only decides what happens to
    // it.
    final BaseElement element = (BaseElement) elements.lastElement();
    elements.removeElementAt(elements.size() - 1);
    if(BLOCKS.indexOf(" " + name + " ") >= 0) {
      element.attachTo(page);
    } else if("overlaycontainer".equals(name) && overlays != null && element.layoutInfo != null) {
      // The container's preferred height becomes the height of its content, then it goes into the
      // block that hosted the tag with a line of spacing before it.
      overlays.setPreferredSize(overlays.getWidth(), overlays.getContentHeight());
      element.layoutInfo.addSpacing(element.font.getFontHeight(), false);
      element.layoutInfo.addBlock(element, overlays);
      // Clearing it sends later widgets back to the host block.
      overlays = null;
    } else if("menu".equals(name)) {
      menu = null;
    }
  }

  private static void skip(final XmlPullParser parser) throws Exception {
    // Depth starts at 1 for the tag already read and counts nested tags, and an end of document
    // also lowers it, so unclosed markup still lets the loop end.
    for(int depth = 1; depth > 0;) {
      final int event = parser.next();
      if(event == XmlPullParser.START_TAG) {
        depth++;
      } else if(event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
        depth--;
      }
    }
  }

  /**
   * The element that lays out what an element holds: itself for block tags, else the block it is in.
   */
  private static HtmlElement host(final BaseElement element) {
    // A ListElement is an HtmlElement, so list tags host their own content too.
    return element instanceof HtmlElement && BLOCKS.indexOf(" " + element.getName() + " ") >= 0
        ? (HtmlElement) element : element.layoutInfo;
  }

  /**
   * The element open at this point of the markup, which a new tag nests in.
   */
  public final BaseElement getCurrent() {
    return elements.isEmpty() ? null : (BaseElement) elements.lastElement();
  }

  /**
   * The width pages are laid out at: the screen's.
   */
  public final int getWidth() {
    return AppContext.getInstance().getWidth();
  }

  /**
   * The body's element, whose padding frames the page.
   */
  public final BaseElement getStyle() {
    // Reset to null on each parse and filled only through setRoot.
    return root;
  }

  public final void setRoot(final HtmlElement root) {
    this.root = root;
  }

  /**
   * An image from the MIDlet jar ("/name.png") or, for any other path, fetched through the server.
   * Returns null when there is none.
   */
  public final Image loadImage(final String path) {
    if(path == null || path.trim().length() == 0) {
      return null;
    }
    try {
      // A leading slash means the jar only when such a resource exists; otherwise it resolves to a
      // path on the page's host.
      if(path.startsWith("/") && getClass().getResourceAsStream(path) != null) {
        return Image.createImage(path);
      }
      final byte[] data = X30.getInstance().getSession().sendRequest(resolve(path), null);
      // Missing data gives null, and any error is logged and also gives null.
      return data != null ? Image.createImage(data, 0, data.length) : null;
    } catch(Throwable t) {
      Log.warn("Failed to load image " + path, t);
      return null;
    }
  }

  /**
   * The popupImage action: the image, fetched through the server, in a popup of the given size over
   * the page.
   */
  public static void load(final Context icon, final String url, final int width, final int height) {
    if(icon != null) {
      // Sets the static base for every loader, so later relative URLs resolve against this page
      // too.
      base = icon.getBaseUrl();
    }
    final Image image = new ImageLoader().loadImage(url);
    final Container content = new Container(new ColumnLayout(1));
    // A missing image is replaced by a blank one of the requested size.
    content.add(new ImageRun(image != null ? image : Image.createImage(width, height), width, height,
        AppContext.getTheme().getFont("font"), ""));
    final PopupPanel popup = new PopupPanel(content, 1, false);
    // Two pixels are added to each dimension; a 100 by 80 image gives 102 by 82.
    popup.setPreferredSize(width + 2, height + 2);
    popup.setRightCommand(new Command("\u0110\u00f3ng", Command.BACK, 1));
    AppContext.getInstance().show(popup, null, 2);
  }

  /**
   * Hands a form's fields to the SMS sender; its alerts show over the form's screen.
   */
  final void sendSms(final Vector params) {
    display = AppContext.getInstance().screen;
    new SmsSendThread(this, params).start();
  }

  static Component getDisplay(final ImageLoader loader) {
    return loader.display;
  }

  /**
   * What follows a sent message: its default command is the form's back action.
   */
  static Component getNextDisplay(final ImageLoader loader) {
    return loader.nextDisplay;
  }

  static void setCommand(final ImageLoader loader, final Command command) {
    loader.nextDisplay.setDefaultCommand(command);
  }

  /**
   * Resolves a URL against the base of the page parsed last.
   */
  static String resolve(final String url) {
    // Absolute URLs, null and a missing base come back unchanged.
    if(url == null || url.indexOf("://") > 0 || base == null) {
      return url;
    }
    final int host = base.indexOf('/', base.indexOf("://") + 3);
    if(url.startsWith("/")) {
      return (host < 0 ? base : base.substring(0, host)) + url;
    }
    if(host < 0) {
      return base + "/" + url;
    }
    final int query = base.indexOf('?');
    final String path = query < 0 ? base : base.substring(0, query);
    return path.substring(0, path.lastIndexOf('/') + 1) + url;
  }
}
