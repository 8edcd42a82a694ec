package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed panel that pops up over the screen, holding a content container that scrolls inside
 * it.
 */
public class PopupPanel extends Frame {

  public PopupPanel(final Container content, final int style, final boolean titleBar) {
    super(content, titleBar ? style | 0x100 : style & ~0x100, AppContext.getTheme());
  }

  /**
   * The panel belongs to the given component, which handles its commands when it can.
   */
  public final void attachTo(final Component owner) {
    if(owner instanceof CommandHandler) {
      setListener((CommandHandler) owner);
    }
  }

  /**
   * Takes the preferred size, or the screen's width less a margin and the content's height, then
   * lays the content out at that width.
   */
  public void layout() {
    final AppContext screen = AppContext.getInstance();
    final int[] size = getPreferredSize();
    width = size != null ? size[0] : screen.getWidth() - 16;
    final Container content = (Container) getChild(0);
    content.setWidth(width - 2);
    if(content.layout != null) {
      content.layout.layoutContainer(content);
    }
    content.setX(1);
    final int maxHeight = screen.getHeight() - AppContext.getTheme().bottomMargin;
    height = Math.min(size != null ? size[1] : content.getContentHeight() + 2, maxHeight);
    super.layout();
    content.setX(1);
  }

  public void paint(final Graphics g) {
    super.paint(g);
    g.setColor(AppContext.getTheme().getColor("row.border.color"));
    g.drawRect(0, 0, width - 1, height - 1);
  }
}
