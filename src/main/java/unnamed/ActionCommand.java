package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A command that carries an action string, such as the URL of openUrl.
 */
public class ActionCommand extends Command {
  private String action;

  public ActionCommand(final String label, final int type, final int priority, final String action) {
    super(label, type, priority);
    this.action = action;
  }

  public ActionCommand(final String label, final int type, final int priority) {
    super(label, type, priority);
  }

  public final String getUrl() {
    return action;
  }
}
