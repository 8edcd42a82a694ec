/*
 * Full-screen native editor for an EditableForm's text, started with the form's current text, size
 * limit and input constraints. OK copies the edited string back, while Cancel keeps the old text.
 * Either command then restores the previously current item, ends editing, resets a Frame's cursor
 * and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputTextBox extends TextBox implements CommandHandler {
  private Component owner;
  private EditableForm form;
  private Command okCommand;
  private Command cancelCommand;

  public InputTextBox(final EditableForm form) {
    super("", form.getText(), form.getMaxSize(), form.getConstraints());
    this.form = form;

    okCommand = new Command("OK", Command.OK, 1);
    cancelCommand = new Command("Cancel", Command.BACK, 1);
    addCommand(okCommand);
    addCommand(cancelCommand);
    setCommandListener(this);

    // Captured at construction, so this is the item that was current just before editing began,
    // and it is restored when editing ends.
    owner = AppContext.getInstance().getCurrent();
  }

  /**
   * Does nothing; the native commands arrive through commandAction instead.
   */
  public final void handleCommand(final Command command, final Component component) {

  }

  public final void commandAction(final Command command, final Displayable displayable) {
    if(command == okCommand) {
      form.setText(getString());
    }

    final AppContext appContext = AppContext.getInstance();
    appContext.setCurrentItem(owner);
    appContext.finishEditing(form);

    if(owner instanceof Frame) {
      ((Frame) owner).setCursor(-1, -1);
    }

    appContext.repaint();
  }
}
