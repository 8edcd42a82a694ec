package unnamed;

import com.zalverio.x30.browser.X30;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A command of a page or an item, carrying its action string. A menu command also holds the menu's
 * items, which show() pops up.
 */
public final class ComponentCommand extends Command {
  private final String action;
  private final Vector items = new Vector();

  public ComponentCommand(final String label, final String action, final boolean back, final int priority) {
    super(label, back ? Command.BACK : Command.OK, priority);
    this.action = action;
  }

  public final String getAction() {
    return action;
  }

  final void addItem(final Component item) {
    items.addElement(item);
  }

  /**
   * Pops the menu's items up in one column, keeping the focus to give back when it closes.
   */
  public final void show() {
    X30.getInstance().saveCurrentItem();
    final Container content = new Container(new ColumnLayout(1));
    for(int i = 0; i < items.size(); i++) {
      content.add((Component) items.elementAt(i));
    }
    final PopupPanel menu = new PopupPanel(content, 1, false);
    menu.setListener(X30.getInstance());
    menu.setRightCommand(new ComponentCommand("\u0110\u00f3ng", "closeMenu", true, 1));
    AppContext.getInstance().show(menu, null, 2);
  }
}
