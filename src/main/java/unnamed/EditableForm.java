/*
 * Draws a one-line text field in a bordered box using theme colors; the border takes the hover
 * color while the field is focused. FIRE moves the cursor to the end and hands editing to the
 * phone's TextBox, and AppContext.finishEditing brings the canvas back afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A text field of a form. FIRE edits its text in the phone's TextBox.
 */
public final class EditableForm extends Frame {
  private String text;
  private final int maxSize;
  private final int constraints;

  public EditableForm(final String text, final int maxSize, final int constraints) {
    super();
    this.text = text != null ? text : "";
    // The limit is never below the starting text's length: a limit of 5 with "abcdefg" gives 7.
    this.maxSize = Math.max(maxSize, this.text.length());
    this.constraints = constraints;
    // Listening makes the field a focus stop when AppContext collects items.
    setListeningFlag(true);
  }

  public final String getText() {
    return text;
  }

  public final void setText(final String text) {
    this.text = text;
    repaint();
  }

  public final int getMaxSize() {
    return maxSize;
  }

  public final int getConstraints() {
    return constraints;
  }

  /**
   * Keeps the size it was given.
   */
  public final void layout() {
    final int[] size = getPreferredSize();
    if(size != null) {
      width = size[0];
      height = size[1];
    }
  }

  public final void paint(final Graphics g) {
    g.setColor(theme.getColor("row.bg.color"));
    g.fillRect(0, 0, width, height);
    g.setColor(theme.getColor(isFocused() ? "row.hover.bg.color" : "row.border.color"));
    g.drawRect(0, 0, width - 1, height - 1);
    String shown = text;
    // With the password flag, each character paints as a star, so "abc" shows "***".
    if((constraints & TextField.PASSWORD) != 0) {
      final StringBuffer stars = new StringBuffer();
      for(int i = 0; i < text.length(); i++) {
        stars.append('*');
      }
      shown = stars.toString();
    }
    g.setColor(theme.getColor("row.fg.color"));
    font.drawString(g, shown, 3, 3, Graphics.TOP | Graphics.LEFT);
    if(cursorX >= 0) {
      // The cursor is measured on the shown text and clamped to its length, so an index past the
      // end lands after the last character.
      final int x = 3 + font.stringWidth(shown.substring(0, Math.min(cursorX, shown.length())));
      g.drawLine(x, 2, x, height - 3);
    }
  }

  /**
   * FIRE opens the TextBox with this field's text.
   */
  protected final void notifyEvent(final int keyCode) {
    final AppContext screen = AppContext.getInstance();
    if(screen.getGameAction(keyCode) == Canvas.FIRE) {
      setCursor(text.length(), 0);
      screen.display.setCurrent(new InputTextBox(this));
    }
    super.notifyEvent(keyCode);
  }
}
