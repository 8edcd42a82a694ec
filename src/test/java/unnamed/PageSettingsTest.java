package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * Jobs 14, 15 and 17: the font setting, auto refresh, and the row widgets on a page.
 */
public class PageSettingsTest {

  private static void open(final int row, final String page) throws Exception {
    Phone.press(Phone.DOWN, row);
    Phone.press(Phone.FIRE);
    Phone.waitForPage(page);
  }

  /**
   * The font type as the next start reads it from RMS.
   */
  private static byte storedFontType() throws Exception {
    final Field field = SystemInfo.class.getDeclaredField("fontType");
    field.setAccessible(true);
    field.setByte(null, (byte) -1);
    return SystemInfo.getFontType();
  }

  @Test
  public void fontSettingReloadsTheThemeAndIsKept() throws Exception {
    Phone.start();
    Phone.home();
    final Theme before = AppContext.getTheme();
    open(7, "font-system.html");
    assertEquals(1, storedFontType());
    assertNotSame(before, AppContext.getTheme());
    final int system = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    assertEquals(system, AppContext.getTheme().getFont("font").getFontHeight());
    Phone.home();
    open(8, "font-custom.html");
    assertEquals(0, storedFontType());
    assertEquals(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight(),
        AppContext.getTheme().getFont("font").getFontHeight());
  }

  @Test
  public void refreshLoadsOnlyWhileThePageIsShown() throws Exception {
    Phone.start();
    Phone.home();
    final int before = Phone.requests("page2.html");
    open(6, "refresh.html");
    Phone.home();
    Thread.sleep(2500);
    assertEquals(before, Phone.requests("page2.html"));

    Phone.press(Phone.DOWN, 6);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("refresh.html");
    Phone.waitForPage("page2.html");
    assertTrue(Phone.requests("page2.html") > before);
  }

  @Test
  public void widgetsDrawTakeFocusAndRunTheirCommands() throws Exception {
    Phone.start();
    Phone.home();
    open(5, "widgets.html");
    final Event page = Phone.page();
    assertTrue(Phone.focused() instanceof RowItem);
    for(int i = 0; i < page.size(); i++) {
      assertTrue(page.getChild(i).getWidth2() > 0 && page.getChild(i).getHeight3() > 0);
    }
    Phone.press(Phone.DOWN);
    final ListRow row = (ListRow) Phone.focused();
    Phone.screen().serviceRepaints();
    Thread.sleep(1500);
    assertTrue(row.marqueeStarted);
    Phone.press(Phone.DOWN);
    assertTrue(Phone.focused() instanceof GridRow);
    Phone.press(Phone.DOWN);
    final ImageItem item = (ImageItem) Phone.focused();
    assertTrue(item.isShown());
    Phone.screen().serviceRepaints();
    Thread.sleep(1500);
    assertTrue(item.marqueeStarted && item.textOffset < 0);
    Phone.press(Phone.FIRE);
    Phone.waitForPage("page2.html");
  }
}
