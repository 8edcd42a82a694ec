package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: the start.
 */
public class StartTest {

  @Test
  public void startShowsTheHomePageWithItsFirstItemFocused() throws Exception {
    Phone.start();
    Phone.waitForPage("applications.html");
    final String uuid = Phone.server.waitForRequest("url=http://localhost:8080/x30/servlet/uuid", 1000);
    final String header = Phone.server.waitForRequest("url=STATIC_HEADER", 1000);
    assertNotNull(uuid);
    assertNotNull(header);
    // requests() lists requests in the order they arrived, so comparing the two indexes checks
    // which one came first.
    assertTrue(Phone.server.requests().indexOf(uuid) < Phone.server.requests().indexOf(header));
    // The sysid the server handed out is kept in RMS and sent with the header.
    assertTrue(header.indexOf("sysid=" + SystemInfo.getSystemId()) >= 0);
    assertTrue(header.indexOf("screen-width=" + Phone.screen().getWidth()) >= 0);

    final RowItem first = (RowItem) Phone.page().getChild(0);
    assertEquals(first, Phone.focused());
    assertTrue(first.isFocused());
    assertEquals("Duyệt web", first.getTitle());
    final Frame frame = (Frame) Phone.screen().screen;
    assertEquals("Trang chủ", frame.getLeftCommand().getLabel());
    assertEquals("Quay lại", frame.getRightCommand().getLabel());
  }
}
