package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

  /**
   * The leftmost and rightmost x where the item, painted alone on black, draws its bright text,
   * above its bottom border. The image is wider than the item, so text that overflows it shows.
   */
  private static int[] ink(final Component item) {
    final int w = item.getWidth() + 40;
    final int h = item.getHeight() - 1;
    final Image image = Image.createImage(w, item.getHeight());
    final Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, w, item.getHeight());
    item.paint(g);
    final int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, 0, 0, w, h);
    final int[] bounds = { w, -1 };
    for(int i = 0; i < rgb.length; i++) {
      if(((rgb[i] >> 8) & 0xff) > 0x80) {
        bounds[0] = Math.min(bounds[0], i % w);
        bounds[1] = Math.max(bounds[1], i % w);
      }
    }
    return bounds;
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
    final Container page = Phone.page();
    assertTrue(Phone.focused() instanceof RowItem);
    for(int i = 0; i < page.size(); i++) {
      assertTrue(page.getChild(i).getWidth() > 0 && page.getChild(i).getHeight() > 0);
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
    assertTrue(item.isFocused());
    Phone.screen().serviceRepaints();
    Thread.sleep(1500);
    assertTrue(item.marqueeStarted && item.textOffset < 0);

    // Titles wrap in the font they are drawn with, inside the rows' 8 px right padding; a grid
    // row's empty first cell keeps its width, so the second starts after it.
    final RowItem titled = (RowItem) page.getChild(0);
    assertTrue(ink(titled)[1] < titled.getWidth() - 8);
    final HeaderRow header = (HeaderRow) page.getChild(2);
    assertTrue(ink(header)[1] < header.getWidth() - 8);
    final GridRow emptyFirst = (GridRow) page.getChild(page.size() - 1);
    assertTrue(ink(emptyFirst)[0] >= emptyFirst.getWidth() * 40 / 100);

    Phone.press(Phone.FIRE);
    Phone.waitForPage("page2.html");
  }
}
