package unnamed;

import static org.junit.Assert.assertEquals;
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

  private static void waitForPlayback(final MediaPlayerScreen player) throws InterruptedException {
    Phone.waitFor("playback", new Phone.Condition() {
      public boolean holds() {
        return MediaPlayerScreen.isPlaying(player);
      }
    });
  }

  @Test
  public void playsOnceEnoughIsInAndStopsOnFire() throws Exception {
    Phone.start();
    final MediaPlayerScreen song = openPlayer("media.html");

    // A long file starts playing once 100 KB are in.
    Phone.press(Phone.FIRE);
    waitForPlayback(song);
    assertTrue(MediaPlayerScreen.getLoadedBytes(song) >= 102400L);

    // A file shorter than 100 KB starts when its stream ends, and plays to the end.
    Phone.press(Phone.DOWN);
    final MediaPlayerScreen clip = (MediaPlayerScreen) Phone.focused();
    Phone.press(Phone.FIRE);
    waitForPlayback(clip);
    assertEquals(new File("stubs/server/web/media/short.wav").length(), MediaPlayerScreen.getLoadedBytes(clip));
    Thread.sleep(1000);
    assertTrue(MediaPlayerScreen.isPlaying(clip));
    Phone.waitFor("the end", new Phone.Condition() {
      public boolean holds() {
        return !MediaPlayerScreen.isPlaying(clip) && MediaPlayerScreen.getPlayer(clip) == null;
      }
    });

    // Started again, FIRE stops it.
    Phone.press(Phone.FIRE);
    waitForPlayback(clip);
    Phone.press(Phone.FIRE);
    assertFalse(MediaPlayerScreen.isPlaying(clip));
    assertFalse(MediaPlayerScreen.isLoading(clip));
  }

  @Test
  public void aFailedDownloadShowsItsNumberedErrorAndGivesFocusBack() throws Exception {
    Phone.start();
    final MediaPlayerScreen player = openPlayer("media-missing.html");
    Phone.press(Phone.FIRE);
    assertTrue(Phone.alert().startsWith("3.Lỗi"));
    Phone.press(Phone.SOFT_LEFT);
    assertNull(Phone.popup());
    assertSame(player, Phone.focused());
  }
}
