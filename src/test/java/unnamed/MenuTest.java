package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Jobs 10, 11, 12 and 16: popup image, page menu, overlays and exit.
 */
public class MenuTest {

  @Test
  public void popupsOpenRunAndGiveFocusBack() throws Exception {
    Phone.start();
    Phone.press(Phone.DOWN, 4);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("menu.html");
    final Component link = Phone.focused();

    // Popup image: fetched through the server, shown at the given size; closing it gives focus back.
    Phone.press(Phone.FIRE);
    final PopupPanel image = (PopupPanel) Phone.popup();
    assertNotNull(Phone.server.waitForRequest("images/pic.png", 1000));
    assertTrue(((Container) image.getChild(0)).getChild(0) instanceof ImageRun);
    assertEquals(66, image.getWidth());
    assertEquals(50, image.getHeight());
    Phone.press(Phone.SOFT_RIGHT);
    assertNull(Phone.popup());
    assertSame(link, Phone.focused());

    // Page menu: the menu soft key pops the items up; closeMenu closes it, an item runs its action.
    Phone.press(Phone.SOFT_LEFT);
    final Container items = (Container) ((PopupPanel) Phone.popup()).getChild(0);
    assertEquals(3, items.size());
    assertSame(items.getChild(0), Phone.focused());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertNull(Phone.popup());
    assertSame(link, Phone.focused());
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("page2.html");
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForPage("menu.html");

    // Overlays: the container's row pops its overlays up in one list; Hủy hides them.
    Phone.press(Phone.DOWN);
    final RowItem face = (RowItem) Phone.focused();
    assertEquals("Xem lớp phủ", face.getTitle());
    Phone.press(Phone.FIRE);
    final PopupPanel overlays = (PopupPanel) Phone.popup();
    final Container rows = (Container) overlays.getChild(0);
    assertEquals(2, rows.size());
    final RowItem second = (RowItem) rows.getChild(1);
    assertEquals(rows.getChild(0).getHeight(), second.getY());
    assertEquals(rows.getChild(0).getHeight() + second.getHeight(), overlays.getHeight());
    assertEquals("Hủy", overlays.getRightCommand().getLabel());
    Phone.press(Phone.SOFT_RIGHT);
    assertNull(Phone.popup());
    assertSame(face, Phone.focused());
    assertTrue(face.isFocused());

    // Exit: the dialog tells the bytes used; Không closes it, Có ends the MIDlet and the connection.
    Phone.press(Phone.DOWN);
    final Component exit = Phone.focused();
    Phone.press(Phone.FIRE);
    final String message = Phone.alert();
    final Alert dialog = (Alert) Phone.popup();
    assertEquals("Bạn đã sử dụng " + SocketClient.getBytesTransferred() / 1024
        + "KB. Bạn có muốn thoát khỏi ứng dụng không?", message);
    assertEquals("Có", dialog.getLeftCommand().getLabel());
    assertEquals("Không", dialog.getRightCommand().getLabel());
    Phone.press(Phone.SOFT_RIGHT);
    assertNull(Phone.popup());
    assertSame(exit, Phone.focused());
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT_LEFT);
    final Field socket = SocketClient.class.getDeclaredField("socket");
    socket.setAccessible(true);
    assertNull(socket.get(Phone.midlet().getSession()));
  }
}
