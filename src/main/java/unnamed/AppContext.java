package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. It shows one screen (the page frame or the splash), pops dialogs and
 * menus over it, paints the soft-key bar, and moves the focus between the items that listen.
 */
public final class AppContext extends Canvas {
  /**
   * The key code that steps the media player's volume: the # key.
   */
  public static final int FIRE = Canvas.KEY_POUND;

  private static final int SOFT_LEFT = -6;
  private static final int SOFT_RIGHT = -7;

  private static AppContext instance;
  private static Theme theme;

  final Display display;
  Component screen;
  ProgressBar progress;
  private final Vector popups = new Vector();
  private int closeMode = 2;
  private Component current;
  private Component savedFocus;
  /**
   * The screen or popup that took the last key press: a release runs FIRE's command only there, so a
   * popup that the press opened stays up.
   */
  private Component pressed;

  private AppContext(final Display display) {
    this.display = display;
  }

  public static AppContext getInstance() {
    return instance;
  }

  public static Theme getTheme() {
    return theme;
  }

  /**
   * Loads the theme, or loads it again to pick up a new font setting.
   */
  public static void loadTheme(final ThemeSource source) throws IOException {
    theme = new Theme(source);
  }

  public static AppContext create(final Display display) {
    instance = new AppContext(display);
    display.setCurrent(instance);
    return instance;
  }

  public final boolean isReady() {
    return screen != null;
  }

  /**
   * Makes the component the screen, closing any popup; nothing has focus until an item is set.
   */
  public final void show(final Component component) {
    popups.removeAllElements();
    savedFocus = null;
    current = null;
    component.setX(0);
    component.setY(0);
    component.setWidth(getWidth());
    component.setHeight(getHeight());
    screen = component;
    component.layout();
    repaint();
  }

  /**
   * Pops a dialog, menu or panel up over the screen. Focus goes to its first item that listens and
   * comes back when the popups close; a soft key of a popup that has no handler sets the given mode.
   */
  public final void show(final Component popup, final Component owner, final int mode) {
    if(popups.isEmpty()) {
      savedFocus = current;
    }
    if(current != null) {
      current.setFocused(false);
    }
    closeMode = mode;
    popup.layout();
    popup.setX((getWidth() - popup.getWidth()) / 2);
    popup.setY(Math.max(0, (getHeight() - theme.bottomMargin - popup.getHeight()) / 2));
    popups.addElement(popup);
    current = null;
    setCurrentItem(popup);
    repaint();
  }

  /**
   * Takes the highlight off a component.
   */
  public final void hide(final Component component) {
    component.setFocused(false);
    repaint();
  }

  /**
   * Mode 2 is the main screen: every popup closes and the focus they took comes back.
   */
  public final void setMode(final int mode) {
    if(mode != 2 || popups.isEmpty()) {
      return;
    }
    popups.removeAllElements();
    if(current != null) {
      current.setFocused(false);
    }
    current = null;
    setCurrentItem(savedFocus);
    if(current != null) {
      current.setFocused(true);
    }
    savedFocus = null;
    repaint();
  }

  /**
   * The focused item; the screen itself when no item has focus.
   */
  public final Component getCurrent() {
    return current != null ? current : screen;
  }

  /**
   * Moves the focus to an item that listens on the screen or the top popup; for any other
   * component there, to the first item inside it that listens, or to none. An item elsewhere, such
   * as one of a page left, leaves the focus as it is.
   */
  public final void setCurrentItem(final Component item) {
    Component top = item;
    while(top != null && top.getParent() != null) {
      top = top.getParent();
    }
    final Component active = target();
    if(item == null || top != active) {
      return;
    }
    if(current != null && current != item) {
      current.setFocused(false);
    }
    current = null;
    if(item != active && item.isListening()) {
      current = item;
    } else {
      final Vector stops = new Vector();
      collect(item, item, stops);
      if(stops.isEmpty()) {
        return;
      }
      current = (Component) stops.elementAt(0);
      current.setFocused(true);
    }
    if(active instanceof Frame) {
      ((Frame) active).scrollTo(current);
    }
  }

  /**
   * Called when the phone's TextBox closes: the canvas comes back with the field focused.
   */
  public final void finishEditing(final EditableForm form) {
    display.setCurrent(this);
    if(current != null) {
      current.setFocused(true);
    }
    form.repaint();
  }

  final void repaintRegion(final int x, final int y, final int width, final int height) {
    repaint(x, y, width, height);
  }

  /**
   * Repaints the soft-key bar when the component's commands are the ones it shows.
   */
  public final void updateCommands(final Component component) {
    if(component == screen || popups.contains(component)) {
      repaint(0, getHeight() - theme.bottomMargin, getWidth(), theme.bottomMargin);
    }
  }

  /**
   * Fires the component's default command on the FIRE key, for items that have no key handling of
   * their own.
   */
  static void fire(final Component component, final int keyCode) {
    if(component.defaultCommand != null && component.listener != null
        && instance.getGameAction(keyCode) == Canvas.FIRE) {
      component.listener.handleCommand(component.defaultCommand, component);
    }
  }

  protected final void paint(final Graphics g) {
    final int w = getWidth();
    final int h = getHeight();
    g.setColor(theme.getColor("bg.color"));
    g.fillRect(0, 0, w, h);
    if(screen == null) {
      return;
    }
    paint(g, screen);
    for(int i = 0; i < popups.size(); i++) {
      paint(g, (Component) popups.elementAt(i));
    }
    if(!(screen instanceof Frame)) {
      return;
    }
    final Component target = target();
    final int top = h - theme.bottomMargin;
    if(progress != null) {
      progress.setX(0);
      progress.setY(top);
      progress.setWidth(w);
      progress.setHeight(theme.bottomMargin);
      paint(g, progress);
    } else {
      g.drawImage(theme.createBackground(w, theme.bottomMargin), 0, top, Graphics.TOP | Graphics.LEFT);
    }
    final TextFont font = theme.getFont("navbar.font");
    final int y = top + (theme.bottomMargin - font.getFontHeight()) / 2;
    g.setColor(theme.getColor("bar.fg.color"));
    final Command left = leftCommand(target);
    if(left != null && progress == null) {
      font.drawString(g, left.getLabel(), 3, y, Graphics.TOP | Graphics.LEFT);
    }
    final Command right = target.getRightCommand();
    if(right != null) {
      font.drawString(g, right.getLabel(), w - 3 - font.stringWidth(right.getLabel()), y, Graphics.TOP | Graphics.LEFT);
    }
  }

  private static void paint(final Graphics g, final Component component) {
    final int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
    g.translate(component.getX(), component.getY());
    g.clipRect(0, 0, component.getWidth(), component.getHeight());
    component.paint(g);
    g.translate(-component.getX(), -component.getY());
    g.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * The top popup, or the screen.
   */
  private Component target() {
    return popups.isEmpty() ? screen : (Component) popups.lastElement();
  }

  /**
   * A page's menu takes the left soft key.
   */
  private static Command leftCommand(final Component target) {
    return target.getMenuCommand() != null ? target.getMenuCommand() : target.getLeftCommand();
  }

  protected final void keyPressed(final int keyCode) {
    final Component target = target();
    if(target == null) {
      return;
    }
    pressed = target;
    if(keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
      run(target, keyCode == SOFT_LEFT ? leftCommand(target) : target.getRightCommand());
    } else if(current != null) {
      current.notifyAction(keyCode);
    }
  }

  protected final void keyReleased(final int keyCode) {
    final Component target = target();
    if(target == null || keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
      return;
    }
    final Component item = current;
    if(item != null) {
      item.notifyEvent(keyCode);
    }
    int action = 0;
    try {
      action = getGameAction(keyCode);
    } catch(IllegalArgumentException e) {
    }
    if(action == UP || action == LEFT || action == DOWN || action == RIGHT) {
      moveFocus(target, item, action == DOWN || action == RIGHT ? 1 : -1);
    } else if(action == Canvas.FIRE && target == pressed && (item == null || !item.isListening())) {
      run(target, popups.isEmpty() ? target.getFireCommand() : leftCommand(target));
    }
    repaint();
  }

  private void run(final Component target, final Command command) {
    if(command == null) {
      return;
    }
    if(target.getListener() != null) {
      target.getListener().handleCommand(command, target);
    } else if(!popups.isEmpty()) {
      setMode(closeMode);
    }
  }

  /**
   * Focus goes to the next or previous item that listens, in page order; past the last one the
   * screen scrolls instead.
   */
  private void moveFocus(final Component target, final Component item, final int direction) {
    if(item != current) {
      return;
    }
    final Vector stops = new Vector();
    collect(target, target, stops);
    final int index = item != null ? stops.indexOf(item) : direction > 0 ? -1 : stops.size();
    final int next = index + direction;
    if(next >= 0 && next < stops.size()) {
      setCurrentItem((Component) stops.elementAt(next));
      current.setFocused(true);
    } else {
      if(item != null) {
        item.setFocused(true);
      }
      if(target instanceof Frame) {
        ((Frame) target).scrollBy(-direction * getHeight() / 2);
      }
    }
  }

  /**
   * The visible items that listen, in page order. A container that listens is one item.
   */
  private static void collect(final Component component, final Component root, final Vector stops) {
    if(!component.visible) {
      return;
    }
    if(component != root && component.isListening()) {
      stops.addElement(component);
    } else if(component instanceof Container) {
      final Container container = (Container) component;
      for(int i = 0; i < container.size(); i++) {
        collect(container.getChild(i), root, stops);
      }
    } else if(component instanceof Frame && ((Frame) component).getChild(0) != null) {
      collect(((Frame) component).getChild(0), root, stops);
    }
  }
}
