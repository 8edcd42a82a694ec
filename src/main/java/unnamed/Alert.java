package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A message in a popup. Its soft keys are its own commands; without any it offers OK, which closes
 * it. Its handler, when set, receives the commands instead.
 */
public final class Alert extends PopupPanel implements CommandHandler {
  private Component display;
  private ImageLoader next;

  public Alert(final String message) {
    super(new Container(new ColumnLayout(1)), 1, false);
    final TextRun text = new TextRun(message, AppContext.getInstance().getWidth() - 26, 0);
    text.setFont(theme.getFont("font"));
    text.setForeground(theme.getColor("foreground.color"));
    text.setBackground(0xff000000);
    ((Container) getChild(0)).add(text);
  }

  /**
   * The screen the alert is shown over. An alert with no command of its own offers that screen's
   * default command.
   */
  public final void setDisplay(final Component display) {
    this.display = display;
  }

  /**
   * Closing the alert returns to the loader's screen.
   */
  public final void setNextDisplay(final ImageLoader loader) {
    next = loader;
  }

  public final void show() {
    if(leftCommand == null && rightCommand == null) {
      final Command command = display != null ? display.getDefaultCommand() : null;
      setLeftCommand(command != null ? command : new Command("OK", Command.OK, 1));
    }
    if(listener == null) {
      setListener(this);
    }
    AppContext.getInstance().show(this, display, 2);
  }

  /**
   * Closes the alert, back to the screen it was shown over.
   */
  public final void handleCommand(final Command command, final Component source) {
    final AppContext screen = AppContext.getInstance();
    screen.setMode(2);
    if(next != null && ImageLoader.getDisplay(next) != null && screen.screen != ImageLoader.getDisplay(next)) {
      screen.show(ImageLoader.getDisplay(next));
    }
  }

  public final void commandAction(final Command command, final javax.microedition.lcdui.Displayable displayable) {
  }
}
