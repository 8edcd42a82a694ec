/*
 * A Command that carries the phone number and message text of an sms action. Its label, type and
 * priority are passed straight to Command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The sms(number,message) action.
 */
public final class SmsAction extends Command {
  private final String number;
  private final String message;

  public SmsAction(final String label, final int type, final int priority, final String number, final String message) {
    super(label, type, priority);
    this.number = number;
    this.message = message;
  }

  public final String getNumber() {
    return number;
  }

  public final String getMessage() {
    return message;
  }
}
