package unnamed;

import java.io.File;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.zalverio.x30.browser.Pages;
import com.zalverio.x30.browser.X30;

import x30stub.X30Server;

/**
 * Starts the stand-in server and the MIDlet in headless MicroEmulator, as the README's start does,
 * and presses the phone's keys through the emulator.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  static final String HOME = "http://localhost:8080/x30/mobile/";

  static X30Server server;

  private Phone() {}

  /**
   * Starts both once per test class (each runs in its own JVM) and waits for the home page.
   */
  static synchronized void start() throws Exception {
    if(server != null) {
      return;
    }
    server = X30Server.start(9999, 8080, new File("stubs/server/web"));
    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
        "com.zalverio.x30.browser.X30" });
    waitFor("the home page", new Condition() {
      public boolean holds() {
        return screen() != null && screen().screen instanceof Frame && focused() != null;
      }
    });
  }

  interface Condition {
    boolean holds();
  }

  static void waitFor(final String what, final Condition condition) throws InterruptedException {
    final long end = System.currentTimeMillis() + 15000;
    while(!condition.holds()) {
      if(System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /**
   * Presses and releases a key, then lets the event thread run.
   */
  static void press(final int keyCode) throws InterruptedException {
    final DisplayAccess display = display();
    display.keyPressed(keyCode);
    display.keyReleased(keyCode);
    Thread.sleep(150);
  }

  static void press(final int keyCode, final int times) throws InterruptedException {
    for(int i = 0; i < times; i++) {
      press(keyCode);
    }
  }

  static Displayable shown() {
    return display().getCurrent();
  }

  static AppContext screen() {
    return AppContext.getInstance();
  }

  /**
   * The focused item, or null when nothing is focused.
   */
  static Component focused() {
    final Component current = screen().getCurrent();
    return current == screen().screen ? null : current;
  }

  /**
   * The URL of the page X30 shows; null for a page from the cache that kept none.
   */
  static String url() {
    final Context page = Pages.current();
    return page != null ? page.getUrl() : null;
  }

  static Container page() {
    return (Container) ((Frame) screen().screen).getChild(0);
  }

  static X30 midlet() {
    return X30.getInstance();
  }

  /**
   * Waits until X30 shows the page whose URL ends so (null: a cached page that kept no URL) and it
   * has finished loading.
   */
  static void waitForPage(final String end) throws InterruptedException {
    waitFor("page " + end, new Condition() {
      public boolean holds() {
        final String url = url();
        return (end == null ? url == null : url != null && url.indexOf(end) >= 0) && screen().progress == null
            && screen().screen instanceof Frame && page() == Pages.current().getRoot();
      }
    });
    Thread.sleep(300);
  }

  /**
   * The popup on top, or null.
   */
  static Object popup() {
    try {
      final java.lang.reflect.Field field = AppContext.class.getDeclaredField("popups");
      field.setAccessible(true);
      final java.util.Vector popups = (java.util.Vector) field.get(screen());
      return popups.isEmpty() ? null : popups.lastElement();
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs openHomePage and waits for the home page, cached or fetched, with its first item focused.
   */
  static void home() throws InterruptedException {
    midlet().handleCommand(new NamedAction("", "openHomePage"), null);
    waitFor("the home page", new Condition() {
      public boolean holds() {
        final String url = url();
        return (url == null || url.endsWith("applications.html")) && screen().progress == null
            && screen().screen instanceof Frame && page() == Pages.current().getRoot()
            && focused() == page().getChild(0);
      }
    });
    Thread.sleep(300);
  }

  /**
   * How many requests the server received that hold the fragment.
   */
  static int requests(final String fragment) {
    int count = 0;
    for(int i = 0; i < server.requests().size(); i++) {
      if(((String) server.requests().get(i)).indexOf(fragment) >= 0) {
        count++;
      }
    }
    return count;
  }

  /**
   * Waits for an alert and returns its text, its wrapped lines joined by spaces.
   */
  static String alert() throws InterruptedException {
    waitFor("an alert", new Condition() {
      public boolean holds() {
        return popup() instanceof Alert;
      }
    });
    final TextRun run = (TextRun) ((Container) ((Alert) popup()).getChild(0)).getChild(0);
    final StringBuffer text = new StringBuffer();
    for(int i = 0; i < run.getWords().size(); i++) {
      text.append(i > 0 ? " " : "").append(run.getWords().elementAt(i));
    }
    return text.toString();
  }

  /**
   * Types into the open TextBox and presses its okCommand or cancelCommand.
   */
  static void type(final String text, final String button) throws Exception {
    final InputTextBox box = (InputTextBox) shown();
    box.setString(text);
    final java.lang.reflect.Field field = InputTextBox.class.getDeclaredField(button);
    field.setAccessible(true);
    display().commandAction((javax.microedition.lcdui.Command) field.get(box), box);
    Thread.sleep(300);
  }
}
