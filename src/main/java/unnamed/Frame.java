package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A themed frame around a content container. With style 0x100 it keeps a title bar on top, where
 * its screen is drawn, and room for the soft-key bar at the bottom; the content scrolls between
 * them so that the focused item shows.
 */
public class Frame extends Component {
  protected Theme theme;
  protected Image backgroundImage;
  protected String cachedLabel;
  protected int cursorX = -1;
  protected int cursorY = -1;
  private final Container content;
  private final int frameStyle;

  public Frame() {
    this(null, 0, AppContext.getTheme());
  }

  public Frame(final Container content, final int style, final Theme theme) {
    super();
    this.content = content;
    this.frameStyle = style;
    this.theme = theme;
    font = theme.getFont("font");
    if(content != null) {
      content.parent = this;
      content.setY(top());
    }
  }

  private int top() {
    return (frameStyle & 0x100) != 0 ? theme.topMargin : 0;
  }

  private int bottom() {
    return (frameStyle & 0x100) != 0 ? theme.bottomMargin : 0;
  }

  /**
   * The command shown in the soft-key bar beside this component.
   */
  public final Command getCommand() {
    return rightCommand != null ? rightCommand : leftCommand;
  }

  /**
   * Moves the edit cursor; -1, -1 hides it.
   */
  public final void setCursor(final int x, final int y) {
    cursorX = x;
    cursorY = y;
    repaint();
  }

  public final Component getChild(final int index) {
    return index == 0 ? content : null;
  }

  /**
   * Sizes the content and scrolls it so that the focused item shows.
   */
  public void layout() {
    if(content == null) {
      return;
    }
    content.layout();
    content.setX(0);
    scrollTo(AppContext.getInstance().getCurrent());
  }

  /**
   * Scrolls the least that shows the item, when the item is inside the content.
   */
  final void scrollTo(final Component item) {
    int y = 0;
    Component c = item;
    while(c != null && c != content) {
      y += c.getY();
      c = c.getParent();
    }
    if(c == null || item == null) {
      return;
    }
    final int viewTop = top();
    final int viewHeight = height - top() - bottom();
    final int contentY = content.getY();
    if(contentY + y + item.getHeight() > viewTop + viewHeight) {
      scrollBy(viewTop + viewHeight - (contentY + y + item.getHeight()));
    }
    if(content.getY() + y < viewTop) {
      scrollBy(viewTop - (content.getY() + y));
    }
  }

  /**
   * Moves the content by dy, keeping it within the view.
   */
  final void scrollBy(final int dy) {
    final int viewHeight = height - top() - bottom();
    final int contentHeight = Math.max(content.getHeight(), content.getContentHeight());
    final int lowest = top() + Math.min(0, viewHeight - contentHeight);
    content.setY(Math.max(lowest, Math.min(top(), content.getY() + dy)));
    repaint();
  }

  public void paint(final Graphics g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
    if(content != null) {
      final int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
      g.clipRect(0, top(), width, height - top() - bottom());
      g.translate(content.getX(), content.getY());
      content.paint(g);
      g.translate(-content.getX(), -content.getY());
      g.setClip(clipX, clipY, clipW, clipH);
    }
    if(top() > 0) {
      if(backgroundImage == null) {
        backgroundImage = theme.createBackground(width, top());
      }
      if(backgroundImage != null) {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      if(screen != null) {
        screen.setWidth(width);
        screen.setHeight(top());
        screen.paint(g);
      }
    }
  }
}
