package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Receives the commands of components, dialogs and the application.
 */
public interface CommandHandler extends CommandListener {

  /**
   * Called when a command of the given component runs.
   */
  void handleCommand(final Command command, final Component source);
}
