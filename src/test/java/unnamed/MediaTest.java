package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/**
 * Job 13: the page's player plays media fetched over HTTP.
 */
public class MediaTest {

  private static MediaPlayerScreen openPlayer(final String page) throws Exception {
    Phone.midlet().handleCommand(new CheckCommand("", Command.OK, 1, Phone.HOME + page, false), null);
    Phone.waitForPage(page);
    return (MediaPlayerScreen) Phone.focused();
  }

  /**
   * The text of the alert that is up.
   */
  private static String alert() throws Exception {
    Phone.waitFor("an alert", new Phone.Condition() {
      public boolean holds() {
        return Phone.popup() instanceof Alert;
      }
    });
    final TextRun text = (TextRun) ((Event) ((Alert) Phone.popup()).getChild(0)).getChild(0);
    return (String) text.getWords().elementAt(0);
  }

  @Test
  public void playsToTheEndAndStopsOnFire() throws Exception {
    Phone.start();
    final MediaPlayerScreen player = openPlayer("media.html");
    final long size = new File("stubs/server/web/media/song.wav").length();
    Phone.press(Phone.FIRE);
    Phone.waitFor("playback", new Phone.Condition() {
      public boolean holds() {
        return MediaPlayerScreen.isPlaying(player);
      }
    });
    assertTrue(MediaPlayerScreen.getLoadedBytes(player) >= 102400L);
    Phone.waitFor("the whole file", new Phone.Condition() {
      public boolean holds() {
        return MediaPlayerScreen.getLoadedBytes(player) == size;
      }
    });
    Phone.waitFor("the end", new Phone.Condition() {
      public boolean holds() {
        return !MediaPlayerScreen.isPlaying(player) && MediaPlayerScreen.getPlayer(player) == null;
      }
    });

    // FIRE again while it plays stops it.
    Phone.press(Phone.FIRE);
    Phone.waitFor("playback", new Phone.Condition() {
      public boolean holds() {
        return MediaPlayerScreen.isPlaying(player);
      }
    });
    Phone.press(Phone.FIRE);
    assertFalse(MediaPlayerScreen.isPlaying(player));
    assertFalse(MediaPlayerScreen.isLoading(player));
  }

  @Test
  public void aFailedDownloadShowsItsNumberedErrorAndGivesFocusBack() throws Exception {
    Phone.start();
    final MediaPlayerScreen player = openPlayer("media-missing.html");
    Phone.press(Phone.FIRE);
    assertTrue(alert().startsWith("3.Lỗi"));
    Phone.press(Phone.SOFT_LEFT);
    assertNull(Phone.popup());
    assertSame(player, Phone.focused());
  }
}
