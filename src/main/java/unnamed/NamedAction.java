package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A built-in action by name: openHomePage, goBack, exit or select.
 */
public final class NamedAction extends Command {
  private final String name;

  public NamedAction(final String label, final String name) {
    super(label, Command.OK, 1);
    this.name = name;
  }

  public final String getName() {
    return name;
  }
}
