package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * Jobs 8 and 9: the sms() action and the SMS form.
 */
public class SmsTest {
  private static final File OUTBOX = new File("target/sms-test-outbox.txt");

  private static String outbox() throws Exception {
    if(!OUTBOX.exists()) {
      return "";
    }
    final FileInputStream in = new FileInputStream(OUTBOX);
    final byte[] data = new byte[(int) OUTBOX.length()];
    in.read(data);
    in.close();
    return new String(data, "UTF-8");
  }

  @Test
  public void sendByLinkAndByForm() throws Exception {
    OUTBOX.delete();
    System.setProperty("x30.sms.outbox", OUTBOX.getPath());
    Phone.start();
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("sms.html");

    // The sms() link sends through the phone; a number the phone refuses shows the failure.
    Phone.press(Phone.FIRE);
    Thread.sleep(300);
    assertEquals("0912345678\tXin chao\n", outbox());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertTrue(Phone.alert().indexOf("IOException") >= 0);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(null, Phone.popup());

    // The form: a blank number, then a blank message, show their alerts and send nothing.
    Phone.press(Phone.DOWN);
    final Component to = Phone.focused();
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals("Bạn phải nhập vào số điện thoại nhận tin nhắn", Phone.alert());
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.UP, 2);
    assertEquals(to, Phone.focused());
    Phone.press(Phone.FIRE);
    Phone.type("0987654321", "okCommand");
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals("Bạn phải nhập vào nội dung tin nhắn", Phone.alert());
    Phone.press(Phone.SOFT_LEFT);
    assertEquals("0912345678\tXin chao\n", outbox());

    // A good one lands in the outbox; the success alert's OK runs the back action.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.type("Chào [ten]", "okCommand");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals("Tin nhắn đã được gửi tới số điện thoại 0987654321 thành công.", Phone.alert());
    assertEquals("0912345678\tXin chao\n0987654321\tChào [ten]\n", outbox());
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForPage("applications.html");
    assertEquals(null, Phone.popup());
  }
}
