package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/**
 * Job 13: the page's player plays media fetched over HTTP.
 */
public class MediaTest {

  private static final int VOLUME_KEY = AppContext.FIRE;

  private static MediaPlayerScreen openPlayer(final int index) throws Exception {
    Phone.midlet().handleCommand(new CheckCommand("", Command.OK, 1, Phone.HOME + "media.html", false), null);
    Phone.waitForPage("media.html");
    Phone.press(Phone.DOWN, index);
    return (MediaPlayerScreen) Phone.focused();
  }

  private static void waitForPlayback(final MediaPlayerScreen player) throws InterruptedException {
    Phone.waitFor("playback", new Phone.Condition() {
      public boolean holds() {
        return MediaPlayerScreen.isPlaying(player);
      }
    });
  }

  /**
   * The elapsed time the player shows, in seconds; -1 while it shows none.
   */
  private static int elapsedSeconds(final MediaPlayerScreen player) {
    try {
      final Field field = MediaPlayerScreen.class.getDeclaredField("statusText");
      field.setAccessible(true);
      final String status = (String) field.get(player);
      final int colon = status != null ? status.indexOf(':') : -1;
      return colon < 0 ? -1
          : Integer.parseInt(status.substring(0, colon)) * 60 + Integer.parseInt(status.substring(colon + 1));
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static void waitForTheEnd(final MediaPlayerScreen player) throws InterruptedException {
    Phone.waitFor("the end", new Phone.Condition() {
      public boolean holds() {
        return !MediaPlayerScreen.isPlaying(player) && MediaPlayerScreen.getPlayer(player) == null;
      }
    });
  }

  private static int volumeLevel(final MediaPlayerScreen player) {
    return ((VolumeControl) MediaPlayerScreen.getPlayer(player).getControl("VolumeControl")).getLevel();
  }

  @Test
  public void theSongPlaysThroughBothPiecesWithItsVolumeAndStopsOnFire() throws Exception {
    Phone.start();
    final MediaPlayerScreen song = openPlayer(0);

    // The first piece starts once 100 KB are in.
    Phone.press(Phone.FIRE);
    waitForPlayback(song);
    assertTrue(MediaPlayerScreen.getLoadedBytes(song) >= 102400L);
    final Player first = MediaPlayerScreen.getPlayer(song);
    assertEquals(Player.STARTED, first.getState());
    assertTrue(first.getDuration() > 0);

    // The volume key steps the level from 4 round to 0, then up.
    Phone.press(VOLUME_KEY);
    assertEquals(0, MediaPlayerScreen.getVolume(song));
    assertEquals(0, volumeLevel(song));
    Phone.press(VOLUME_KEY);
    assertEquals(1, MediaPlayerScreen.getVolume(song));
    assertEquals(25, volumeLevel(song));

    // The rest plays as a second piece, at the same volume, and the elapsed time runs on.
    Phone.waitFor("the second piece", new Phone.Condition() {
      public boolean holds() {
        final Player player = MediaPlayerScreen.getPlayer(song);
        return player != null && player != first && player.getState() == Player.STARTED;
      }
    });
    assertEquals(new File("stubs/server/web/media/song.mp3").length(), MediaPlayerScreen.getLoadedBytes(song));
    assertEquals(25, volumeLevel(song));
    Phone.waitFor("the elapsed time past the first piece", new Phone.Condition() {
      public boolean holds() {
        return elapsedSeconds(song) >= 6;
      }
    });

    // FIRE stops it there: the screen is reset, where the song's own end would leave its time shown.
    Phone.press(Phone.FIRE);
    waitForTheEnd(song);
    assertEquals(-1, elapsedSeconds(song));
    assertFalse(MediaPlayerScreen.isLoading(song));
  }

  @Test
  public void aShortClipStartsWhenItsStreamEndsAndPlaysToItsEndTwice() throws Exception {
    Phone.start();
    final MediaPlayerScreen clip = openPlayer(1);
    final long length = new File("stubs/server/web/media/short.mp3").length();
    Phone.press(Phone.FIRE);
    waitForPlayback(clip);
    assertEquals(length, MediaPlayerScreen.getLoadedBytes(clip));
    Thread.sleep(1000);
    assertTrue(MediaPlayerScreen.isPlaying(clip));
    waitForTheEnd(clip);

    // Played again after its end, the clip reaches the player in pieces, and each of them plays.
    Phone.press(Phone.FIRE);
    waitForPlayback(clip);
    Thread.sleep(1000);
    assertEquals(length, MediaPlayerScreen.getLoadedBytes(clip));
    assertTrue(MediaPlayerScreen.isPlaying(clip));
    waitForTheEnd(clip);
    assertNull(Phone.popup());
  }

  /**
   * Presses FIRE on the player and lets it go once the error is up, as a phone's key comes up after
   * a quick failure; the error stays until its OK, which gives focus back to the player.
   */
  private static void assertError(final String prefix) throws Exception {
    final Component player = Phone.focused();
    Phone.display().keyPressed(Phone.FIRE);
    assertTrue(Phone.alert().startsWith(prefix));
    Phone.display().keyReleased(Phone.FIRE);
    Thread.sleep(150);
    assertTrue(Phone.popup() instanceof Alert);
    Phone.press(Phone.SOFT_LEFT);
    assertNull(Phone.popup());
    assertSame(player, Phone.focused());
  }

  @Test
  public void aBodyThatIsNotAudioAndAFailedDownloadShowTheirNumberedErrors() throws Exception {
    Phone.start();
    openPlayer(2);
    assertError("4.Lỗi");
    Phone.press(Phone.DOWN);
    assertError("3.Lỗi");
  }
}
