/*
 * Base UI element that holds size, position, colors, style bits, a preferred size and its command
 * and listener wiring. The constructor takes its colors from the current theme. Painting and
 * pointer handling do nothing here and are left for subclasses. A repaint request climbs the
 * parent chain, adding each level's x and y, until the root hands it to AppContext. The preferred
 * size stays unset until setPreferredSize is called, usually through layout. Each command setter
 * asks AppContext to refresh the shown commands for this component.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class Component {
  protected boolean focusable = false;
  protected int backgroundColor;
  protected int height;
  protected int width;
  /**
   * Package-private so other classes in the package can set it directly, bypassing setFocused.
   */
  boolean focused;
  protected Component parent;
  protected int style;
  protected int foreground;
  protected CommandHandler listener;
  protected ComponentListener actionListener;
  protected Command defaultCommand;
  protected Command leftCommand;
  protected Command rightCommand;
  protected ComponentCommand menuCommand;
  protected ComponentCommand fireCommand;
  protected String title;

  private String name;

  /**
   * Set by invalidate and cleared by setPreferredSize; the shown code does nothing else with it.
   */
  protected boolean dirty;
  /**
   * Sticky flag: the three listener setters only OR new truth into it, so clearing a listener
   * leaves it true; only setListeningFlag(false) resets it.
   */
  private boolean listening;
  int x;
  int y;
  protected boolean visible = true;
  /**
   * Wrapper that currently shows this component; attachTo keeps this and wrapper.component
   * pointing at each other.
   */
  Wrapper screen = null;

  /**
   * -1 means no preferred size yet; together with preferredHeight it makes getPreferredSize return
   * null.
   */
  private int preferredWidth = -1;
  private int preferredHeight = -1;

  private boolean enabled = true;
  protected TextFont font;
  private String label;

  /**
   * AppContext.getTheme() must return a theme before any component is built; the colors are copied
   * once, so later theme changes do not reach existing components.
   */
  public Component() {
    final Theme current = AppContext.getTheme();
    backgroundColor = current.getColor("bg.color");
    foreground = current.getColor("foreground.color");
  }

  /**
   * Draws nothing; subclasses override to paint themselves.
   */
  public void paint(final Graphics g) {
  }

  public void setFocused(final boolean focused) {
    this.focused = focused;
  }

  public final boolean isFocused() {
    return focused;
  }

  public void invalidate() {
    dirty = true;
  }

  public final int getHeight() {
    return height;
  }

  /**
   * Validates the component and fixes its preferred size to the size it measured, after which
   * getBounds gives that size and getBorder works.
   */
  public void layout() {
    // setPreferredSize clears dirty, so this second invalidate leaves the component marked dirty
    // again once the measured size is stored. With the default getMinimumSize the stored size is 0
    // by 0.
    invalidate();
    final int[] size = getMinimumSize();
    setPreferredSize(size[0], size[1]);
    invalidate();
  }

  /**
   * Returns null until a preferred size has been set, for example by layout.
   */
  public int[] getBounds() {
    return getPreferredSize();
  }

  public int getContentHeight() {
    return getHeight();
  }

  public final void setHeight(final int height) {
    // Zero is accepted; only negative values throw.
    if(height < 0) {
      throw new IllegalArgumentException("Height cannot be negative.");
    }

    this.height = height;
  }

  public final int getWidth() {
    return width;
  }

  public final void setWidth(final int width) {
    if(width < 0) {
      throw new IllegalArgumentException("Width cannot be negative.");
    }

    this.width = width;
  }

  public final void setDefaultCommand(final Command defaultCommand) {
    this.defaultCommand = defaultCommand;
    // Example: after setListener(handler) then setListener(null), listening stays true because the
    // old value is ORed in.
    listening = listening || listener != null || actionListener != null || this.defaultCommand != null;
  }

  public final Command getDefaultCommand() {
    return defaultCommand;
  }

  public final void setListener(final CommandHandler l) {
    listener = l;
    listening = listening || listener != null || actionListener != null || defaultCommand != null;
  }

  public final CommandHandler getListener() {
    return listener;
  }

  public final void setActionListener(final ComponentListener l) {
    actionListener = l;
    listening = listening || listener != null || actionListener != null || defaultCommand != null;
  }

  /**
   * Pointer hooks are no-ops here and take coordinates as the caller passes them.
   */
  protected void onPointerPressed(final int x, final int y) {

  }

  protected void onPointerDragged(final int x, final int y) {

  }

  protected void onPointerReleased(final int x, final int y) {

  }

  /**
   * Does nothing when no action listener is set; notifyEvent below also passes this component as
   * the event source.
   */
  protected void notifyAction(final int action) {
    if(actionListener != null) {
      actionListener.fireAction(action);
    }
  }

  protected void notifyEvent(final int action) {
    if(actionListener != null) {
      actionListener.fireEvent(action, this);
    }
  }

  public boolean isListening() {
    return listening;
  }

  public boolean contains(final int x, final int y) {
    // Tests in the component's own coordinates, ignoring x and y: with width 10, x = 9 is inside
    // and x = 10 is outside.
    return x >=0 && y >= 0 && x < getWidth() && y < getHeight();
  }

  /**
   * Returns false whenever either rectangle has zero or negative size. Otherwise it returns true
   * when one of four edge tests matches, comparing the query's far edge with this component's near
   * edge and the reverse. Because w0 and h0 are positive here, x1 >= x0 and y1 >= y0 always hold,
   * so those tests reduce to x1 <= x and y1 <= y. Example: a component at (10,10) sized 20x20 and
   * a query of (0,0,5,5) give x2 = 5, and 0 <= 5 <= 10, so the result is true.
   */
  public boolean isFree(final int x, final int y, final int width, final int height) {
    final int w0 = getWidth();
    final int h0 = getHeight();

    if(width <= 0 || height <= 0 || w0 <= 0 || h0 <= 0) {
      return false;
    }

    final int x0 = getX();
    final int y0 = getY();

    final int x1 = x0 + w0;
    final int y1 = y0 + h0;
    final int x2 = width + x;
    final int y2 = height + y;

    if((x2 >= x && x2 <= x0) || (y2 >= y && y2 <= y0)
        || (x1 >= x0 && x1 <= x) || (y1 >= y0 && y1 <= y)) {
      return true;
    }

    return false;
  }

  public final void repaint() {
    // Requests the whole own area; repaintRegion turns it into outer coordinates.
    repaintRegion(0, 0, getWidth(), getHeight());
  }

  public final int getX() {
    return x;
  }

  public final void setX(final int x) {
    this.x = x;
  }

  public final int getY() {
    return y;
  }

  public final void setY(final int y) {
    this.y = y;
  }

  /**
   * Each level adds its own offset before passing the region up. Example: a child at (5,3) inside
   * a root at (10,20) that repaints (0,0,w,h) reaches AppContext as (15,23,w,h); the root's own
   * offset is added too.
   */
  void repaintRegion(final int x, final int y, final int width, final int height) {
    if(parent != null) {
      parent.repaintRegion(x + this.x, y + this.y, width, height);
    } else {
      final AppContext appContext = AppContext.getInstance();
      appContext.repaintRegion(x + this.x, y + this.y, width, height);
    }
  }

  public int[] getPreferredSize() {
    // Callers must handle null, since either dimension left at -1 means no size has been set.
    if(preferredWidth == -1 || preferredHeight == -1) {
      return null;
    }
    return new int[] { preferredWidth, preferredHeight };
  }

  public final void setPreferredSize(final int preferredWidth, final int preferredHeight) {
    // Zero is allowed, and storing a size also clears dirty.
    if(preferredWidth < 0 || preferredHeight < 0) {
      throw new IllegalArgumentException("Dimensions can not be negative: " + preferredWidth + "/" + preferredHeight);
    }

    this.preferredWidth = preferredWidth;
    this.preferredHeight = preferredHeight;

    dirty = false;
  }

  public final Component getParent() {
    return parent;
  }

  public final void setForeground(final int foreground) {
    this.foreground = foreground;
  }

  public final void setBackground(final int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  /**
   * Default minimum is 0 by 0; subclasses override it to measure content.
   */
  public int[] getMinimumSize() {
    return new int[2];
  }

  public final void setFont(final TextFont font) {
    this.font = font;
  }

  public final int getStyle() {
    return style;
  }

  public final void setStyle(final int style) {
    this.style = style;
  }

  public int getBorder() {
    return 0;
  }

  public void setListeningFlag(final boolean listening) {
    this.listening = listening;
  }

  public final void setName(final String name) {
    this.name = name;
  }

  public String toString() {
    return super.toString() + (name != null ? " [" + name + "]" : "");
  }

  public final int getFontSize() {
    // The bits are checked in the order 32, 8, 16, so style 24 (8 and 16 set) gives 8; with none
    // of them set the size is also 8.
    if((style & 32) == 32) {
      return 32;
    } else if((style & 8) == 8) {
      return 8;
    } else if((style & 16) == 16) {
      return 16;
    }

    return 8;
  }

  public final int getAnchor() {
    // The bits are checked in the order 1, 4, 2, and the default is 4; style 6 (2 and 4 set) gives
    // 4.
    if((style & 1) == 1) {
      return 1;
    } else if((style & 4) == 4) {
      return 4;
    } else if((style & 2) == 2) {
      return 2;
    }

    return 4;
  }

  public final void setFocusable(final boolean focusable) {
    this.focusable = focusable;
  }

  public final void setVisible(final boolean visible) {
    this.visible = visible;
  }

  public final void setLocation(final int x, final int y) {
    // Repaints before moving, so the old area is redrawn; the new position is not repainted here.
    repaint();

    this.x = x;
    this.y = y;
  }

  public final void attachTo(final Wrapper wrapper) {
    // The wrapper must not be null. The component that held it before loses its screen link, so
    // only one component points at a wrapper at a time.
    if(wrapper.component != null) {
      wrapper.component.screen = null;
    }
    wrapper.component = this;

    screen = wrapper;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(final String label) {
    this.label = label;
  }

  public final Command getLeftCommand() {
    return leftCommand;
  }

  public final void setLeftCommand(final Command command) {
    leftCommand = command;
    // Called after the field is set so AppContext reads the new command.
    AppContext.getInstance().updateCommands(this);
  }

  public final Command getRightCommand() {
    return rightCommand;
  }

  public final void setRightCommand(final Command command) {
    rightCommand = command;
    AppContext.getInstance().updateCommands(this);
  }

  public final Command getMenuCommand() {
    return menuCommand;
  }

  public final void setMenuCommand(final Command command) {
    // The command must be a ComponentCommand or null, otherwise the cast throws ClassCastException
    // before AppContext is told.
    menuCommand = (ComponentCommand) command;
    AppContext.getInstance().updateCommands(this);
  }

  public final Command getFireCommand() {
    return fireCommand;
  }

  public final void setFireCommand(final Command command) {
    // Same cast rule as setMenuCommand: only a ComponentCommand or null is accepted.
    fireCommand = (ComponentCommand) command;
    AppContext.getInstance().updateCommands(this);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
