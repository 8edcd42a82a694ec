/*
 * Checks the rules the browsing tests rest on against the running MIDlet: text wrapping and
 * normalizing, length and colour parsing, URL resolution and form encoding, the page cache's
 * history, where layouts place children, reconnecting after the server drops, and gzip decoding.
 * The phone is started once before any test, so the theme's font is there to measure with. The
 * connection test replaces Phone.server with a new server, which later tests in the same JVM go on
 * using.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import x30stub.X30Server;

/**
 * The rules the jobs rest on: text, lengths, URLs, the page cache, layouts and the wire encoding.
 */
public class RulesTest {
  /**
   * Set once in startPhone. Every expected wrap is derived from this font's own measured widths,
   * so the assertions hold whatever its pixel sizes are.
   */
  private static TextFont font;

  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start();
    font = AppContext.getTheme().getFont("font");
  }

  /**
   * Builds the Vector form that wrapText returns, so assertEquals compares the lines element by
   * element through Vector.equals.
   */
  private static Vector lines(final String... lines) {
    final Vector result = new Vector();
    for(int i = 0; i < lines.length; i++) {
      result.addElement(lines[i]);
    }
    return result;
  }

  @Test
  public void wrapping() {
    // word is exactly the width of both words, so they fit on one line; one pixel less forces the
    // break at the space.
    final int word = font.stringWidth("aaaa bbbb");
    assertEquals(lines("aaaa bbbb"), TextUtil.wrapText("aaaa bbbb", font, word, word));
    assertEquals(lines("aaaa", "bbbb"), TextUtil.wrapText("aaaa bbbb", font, word - 1, word - 1));
    // The first line may be narrower than the others.
    assertEquals(lines("aaaa", "bbbb cc"), TextUtil.wrapText("aaaa bbbb cc", font, word - 1, 1000));
    // Each newline ends a line, so two in a row leave an empty line between them.
    assertEquals(lines("a", "", "b"), TextUtil.wrapText("a\n\nb", font, 1000, 1000));
    // A word wider than the line breaks between characters.
    assertEquals(lines("aa", "aa"), TextUtil.wrapText("aaaa", font, font.stringWidth("aa"), font.stringWidth("aa")));
    // Null text gives an empty Vector rather than null.
    assertEquals(lines(), TextUtil.wrapText(null, font, 100, 100));
  }

  @Test
  public void normalizingLengthsAndPlaceholders() {
    // A run of spaces, tabs and line breaks becomes one space, a trailing run included, yet text
    // made only of whitespace becomes empty.
    assertEquals("a b c ", TextUtil.normalize("a \n\t b\r\nc  "));
    assertEquals("", TextUtil.normalize(" \n\t "));
    // A percentage is taken of the given total, 25% of 240 being 60. A px suffix, surrounding
    // spaces or a bare number all give the number itself.
    assertEquals(60, TextUtil.parseLength(240, "25%"));
    assertEquals(40, TextUtil.parseLength(240, " 40px "));
    assertEquals(40, TextUtil.parseLength(240, "40"));
    assertEquals("Chào An, An", TextUtil.replace("Chào [ten], [ten]", "[ten]", "An"));
    // The doubled dash yields no empty token, and with returnDelims the comma comes back as a
    // token of its own.
    assertArrayEquals(new String[] { "2", "0", "3" }, new Tokenizer("2-0--3", "-", false).getTokens());
    assertArrayEquals(new String[] { "a", ",", "b" }, new Tokenizer("a,b", ",", true).getTokens());
  }

  @Test
  public void urlsAndFormFields() throws Exception {
    final Context page = new Context();
    page.setBaseUrl("http://localhost:8080/x30/mobile/sub/page.html?x=1");
    ImageLoader loader = new ImageLoader();
    loader.parse(page, new java.io.ByteArrayInputStream("<body/>".getBytes()), "UTF-8");
    // resolve is static and takes no page; it is called after parse was given the page with this
    // base URL. A relative name replaces the last path segment and drops the query, a leading
    // slash starts at the host, and a full URL is kept as it is.
    assertEquals("http://localhost:8080/x30/mobile/sub/a.html", ImageLoader.resolve("a.html"));
    assertEquals("http://localhost:8080/b.html", ImageLoader.resolve("/b.html"));
    assertEquals("http://other/c.html", ImageLoader.resolve("http://other/c.html"));
    final Vector fields = new Vector();
    fields.addElement(new String[] { "tên", "a b&c" });
    fields.addElement(new String[] { null, "skipped" });
    fields.addElement(new String[] { "x", "" });
    // Names and values are UTF-8 percent-encoded, with spaces as + and & as %26. The pair with a
    // null name is left out, and an empty value still gives "x=".
    assertEquals("t%C3%AAn=a+b%26c&x=", FormElement.encode(fields));
  }

  @Test
  public void metaRefreshAndColours() throws Exception {
    final Context page = new ImageLoader().parse(newPage("http://h/p/a.html"), new java.io.ByteArrayInputStream(
        "<html><head><meta http-equiv=\"refresh\" content=\"5; url=b.html\"/></head><body>x</body></html>".getBytes()),
        "UTF-8");
    // The refresh URL is resolved against the page's URL, so b.html lands in /p/.
    assertEquals(5, page.getRefreshDelay());
    assertEquals("http://h/p/b.html", page.getRefreshUrl());
    assertEquals(page.getRoot(), page.getTarget());
    // A document without a body parses to null.
    assertNull(new ImageLoader().parse(newPage("http://h/"), new java.io.ByteArrayInputStream("<p>no body</p>".getBytes()), "UTF-8"));
    assertEquals(new Integer(0xff0000), StyleUtil.parseColor("Red"));
    // Each digit of #123 is doubled, giving 0x112233; a colour that does not parse gives null
    // rather than an exception.
    assertEquals(new Integer(0x112233), StyleUtil.parseColor("#123"));
    assertNull(StyleUtil.parseColor("#zz"));
    assertEquals(2, StyleUtil.parseAlign("right"));
    assertEquals(32, StyleUtil.parseVerticalAlign("bottom"));
  }

  private static Context newPage(final String url) {
    final Context page = new Context();
    page.setUrl(url);
    page.setBaseUrl(url);
    return page;
  }

  @Test
  public void pageCacheKeepsTheLatestPageAndABoundedHistory() {
    final PageCache cache = PageCache.getInstance();
    cache.clearHistory();
    cache.save("<body>home</body>", null);
    cache.save("<body>home 2</body>", "0");
    // The loop saves MAX_HISTORY + 1 pages, one more than the history keeps, so page 0 is the one
    // pushed out.
    for(int i = 0; i <= PageCache.MAX_HISTORY; i++) {
      cache.save("http://h/" + i, "<body>" + i + "</body>", i + "-0");
    }
    // The three-argument saves only feed the history, so the latest page is still the second
    // two-argument save, with its target.
    assertEquals("<body>home 2</body>", cache.getLatest().getUrl());
    assertEquals("0", cache.getLatest().getTarget());
    // Newest first, and the oldest beyond the limit is gone.
    for(int i = PageCache.MAX_HISTORY; i >= 1; i--) {
      final CommandParser page = cache.getPrevious();
      assertEquals("http://h/" + i, page.getLabel());
      assertEquals(i + "-0", page.getTarget());
    }
    assertNull(cache.getPrevious());
    // clearHistory empties the history but keeps the latest page, as the last assertion shows.
    cache.save("http://h/x", "<body>x</body>", null);
    cache.clearHistory();
    assertNull(cache.getPrevious());
    assertEquals("<body>home 2</body>", cache.getLatest().getUrl());
  }

  /**
   * The label names the BorderLayout region the box goes to; the box with a null label takes the
   * middle.
   */
  private static Component box(final int w, final int h, final String where) {
    final Component box = new Component();
    box.setPreferredSize(w, h);
    box.setLabel(where);
    return box;
  }

  @Test
  public void layouts() {
    final Container grid = new Container(new GridLayout(2, 2, 4, 2));
    grid.add(box(10, 5, null));
    grid.add(box(20, 8, null));
    grid.add(box(5, 5, null));
    grid.layout.layoutContainer(grid);
    assertEquals(24, grid.getChild(1).getX());
    assertEquals(10, grid.getChild(2).getY());
    assertEquals(15, grid.getContentHeight());
    final Container cells = new Container(new GridLayout(3, 1, 0, 0, 30, 12));
    cells.add(box(10, 5, null));
    cells.add(box(10, 5, null));
    cells.layout.layoutContainer(cells);
    assertEquals(30, cells.getChild(1).getX());

    final Container border = new Container(new BorderLayout());
    border.add(box(50, 10, "south"));
    border.add(box(50, 6, "north"));
    border.add(box(8, 20, "west"));
    border.add(box(30, 15, null));
    border.add(box(12, 4, "east"));
    border.layout.layoutContainer(border);
    // Regions are placed by preferred size, not by the order they were added. South sits below
    // north's 6 and the 20-high west, at 26. West starts under north, at 6. The middle starts
    // after west's 8, and east after 8 + 30 = 38.
    assertEquals(26, border.getChild(0).getY());
    assertEquals(6, border.getChild(2).getY());
    assertEquals(8, border.getChild(3).getX());
    assertEquals(38, border.getChild(4).getX());

    final Container column = new Container(new ColumnLayout(1));
    column.setWidth(100);
    final RowItem first = new RowItem();
    first.setTitle("Một");
    final RowItem second = new RowItem();
    second.setTitle("Hai");
    second.setSubtitle("Dòng phụ");
    column.add(first);
    column.add(second);
    column.layout.layoutContainer(column);
    // A ColumnLayout child takes the container's full width of 100. Rows stack one under another,
    // and the preferred height is their sum.
    assertEquals(100, second.getWidth());
    assertEquals(first.getHeight(), second.getY());
    assertEquals(first.getHeight() + second.getHeight(), column.getPreferredSize()[1]);
  }

  @Test
  public void aDroppedConnectionIsOpenedAgain() throws Exception {
    final X30Server old = Phone.server;
    old.stop();
    // The old listener lets its port go once its accept thread has left.
    for(int i = 0; Phone.server == old; i++) {
      try {
        // The new server binds the same ports as the old one. Each BindException is retried after
        // 100 ms, and the exception is thrown on the 51st attempt.
        Phone.server = X30Server.start(9999, 8080, new File("stubs/server/web"));
      } catch(java.net.BindException e) {
        if(i == 50) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    // The request that finds the connection broken fails; the next one opens a new connection.
    try {
      // Any exception here is swallowed, because whether this first send throws is not what is
      // checked.
      Phone.midlet().getSession().sendRequest(Phone.HOME + "page2.html", null);
    } catch(Exception e) {
    }
    assertNotNull(Phone.midlet().getSession().sendRequest(Phone.HOME + "page2.html", null));
    assertNotNull(Phone.server.waitForRequest("page2.html", 1000));
  }

  @Test
  public void decodingTheServersBodies() throws Exception {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final GZIPOutputStream gzip = new GZIPOutputStream(bytes);
    gzip.write("<body>ổn</body>".getBytes("UTF-8"));
    gzip.close();
    // Gzip bytes are inflated back to the original UTF-8 text, while bytes that are not gzip give
    // null rather than an exception.
    assertEquals("<body>ổn</body>", new String(Decoder.decode(bytes.toByteArray()), "UTF-8"));
    assertNull(Decoder.decode("<body>plain</body>".getBytes()));
  }
}
