package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 2 to 5: browse, back, home and select.
 */
public class BrowseTest {

  private static String focusedText() {
    return (String) ((TextRun) Phone.focused()).getWords().elementAt(0);
  }

  @Test
  public void browseBackHomeAndSelect() throws Exception {
    Phone.start();
    Phone.waitForPage("applications.html");
    Phone.press(Phone.DOWN);
    assertEquals("Biểu mẫu", ((RowItem) Phone.focused()).getTitle());
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("browse.html");

    // Browse: focus walks the links in page order and the page scrolls to show the last one.
    Phone.press(Phone.DOWN);
    assertEquals("Trang hai", focusedText());
    final int top = Phone.page().getY();
    Phone.press(Phone.DOWN);
    assertTrue(focusedText().startsWith("Sang trang hai"));
    assertTrue(Phone.page().getY() < top);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("page2.html");
    assertEquals("Về trang chủ", focusedText());

    // Back: the page left comes back from the cache, with the same link focused. That link's
    // openUrl has a space before its reload flag, which still saves the page left.
    final int fetched = Phone.requests("browse.html");
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForPage("browse.html");
    assertEquals(fetched, Phone.requests("browse.html"));
    assertTrue(focusedText().startsWith("Sang trang hai"));

    // Home: the cached home page, without a fetch.
    final int home = Phone.requests("applications.html");
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForPage(null);
    assertEquals(home, Phone.requests("applications.html"));
    assertEquals("Duyệt web", ((RowItem) Phone.page().getChild(0)).getTitle());

    // Back with nothing to go back to is the home page again.
    Phone.press(Phone.SOFT_RIGHT);
    Thread.sleep(500);
    Phone.waitForPage(null);
    assertEquals(home, Phone.requests("applications.html"));

    // Select runs the focused item's own command: here the link to the home page.
    Phone.press(Phone.FIRE);
    Phone.waitForPage("browse.html");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("page2.html");
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitForPage(null);
    assertNull(Phone.url());
  }
}
