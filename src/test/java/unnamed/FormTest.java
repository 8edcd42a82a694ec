package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Jobs 6 and 7: text input through the phone's TextBox, and submitting a form.
 */
public class FormTest {

  @Test
  public void editFieldsThenSubmitTheForm() throws Exception {
    Phone.start();
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("form.html");
    final EditableForm name = (EditableForm) Phone.focused();

    // FIRE opens the TextBox with the field's text; OK puts the new text in the field.
    Phone.press(Phone.FIRE);
    final InputTextBox box = (InputTextBox) Phone.shown();
    assertEquals("An", box.getString());
    Phone.type("Bình", "okCommand");
    assertEquals("Bình", name.getText());
    assertSame(Phone.screen(), Phone.shown());
    assertSame(name, Phone.focused());

    // Cancel keeps the old text.
    Phone.press(Phone.FIRE);
    Phone.type("Khác", "cancelCommand");
    assertEquals("Bình", name.getText());
    assertSame(name, Phone.focused());

    // The password field edits with its own limit and constraints.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    final InputTextBox password = (InputTextBox) Phone.shown();
    assertEquals(8, password.getMaxSize());
    assertEquals(TextField.PASSWORD, password.getConstraints() & TextField.PASSWORD);
    Phone.type("bí mật", "okCommand");

    // submitform sends every field to the form's action, and the answer page is shown.
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForPage("answer.html");
    final String request = Phone.server.waitForRequest("answer.html?", 1000);
    assertNotNull(request);
    assertTrue(request, request.endsWith(
        "url=http://localhost:8080/x30/mobile/answer.html?name=B%C3%ACnh&password=b%C3%AD+m%E1%BA%ADt&from=form&note="));
    assertTrue(Phone.focused() instanceof TextRun);
  }
}
