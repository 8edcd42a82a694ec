/*
 * Full-screen audio player that downloads a URL, plays it from memory and draws status, play or
 * pause, volume and progress along its bottom edge. togglePlayback opens the HTTP connection and
 * hands the stream to a StreamReader thread. startPlayback builds a Player from the bytes and
 * registers this screen. playerUpdate then drops the player and updates idle and playing on stop,
 * end, close or error. updateProgress turns media time into the elapsed counter and minute:second
 * text that paint reads. The static accessors expose private state to the helper classes, and
 * fireAction starts their threads from key presses.
 */
package unnamed;

import com.zalverio.x30.browser.X30;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerScreen extends Component implements ComponentListener, CommandHandler, PlayerListener {
	private Theme theme;

	/**
	 * loading is set when a download starts and playing when the player starts. Together they
	 * choose the pause or play icon and decide whether togglePlayback starts or stops.
	 */
	private boolean loading = false, playing = false;
	private String url;

	private String statusText;
	private String mimeType;

	/**
	 * Volume step 0 to 4. paint picks the matching icon, and startPlayback sets the player level
	 * to step times 25, so 4 gives 100.
	 */
	private int volume = 4;
	/**
	 * totalLength comes from the Content-length header and is the denominator for both progress
	 * bars. loadedBytes and elapsedLength are byte counts measured against it.
	 */
	private long totalLength = 0;
	private long loadedBytes = 0;
	private long elapsedLength = 0;

	private Image icon = null;
	private Image pauseIcon = null;
	private Image endIcon = null;
	private Image volumeIcon0 = null;
	private Image volumeIcon1 = null;
	private Image volumeIcon2 = null;
	private Image volumeIcon3 = null;
	private Image volumeIcon4 = null;

	private Command okCommand = new Command("OK", Command.OK, 1);

	/**
	 * lastStep and lastMediaTime hold the previous updateProgress sample so each call adds only
	 * the difference. elapsedTime accumulates microseconds for the status text.
	 */
	private long lastStep = 0;
	private long lastMediaTime;
	private long elapsedTime = 0;
	private boolean firstLoad = true;
	/**
	 * Byte length of the data handed to startPlayback, used to map media time onto a byte
	 * position.
	 */
	private int mediaSize;

	private Player player;

	public MediaPlayerScreen() {
		super();
		lastMediaTime = 0;
		mediaSize = 0;
		theme = AppContext.getTheme();
		if (font == null)
			font = theme.getFont("font");
		backgroundColor = 0xff000000;

	}

	/**
	 * Cleared on STARTED and set on stop, end, close or error. While set, updateProgress only
	 * zeroes its samples.
	 */
	boolean idle = true;

	/**
	 * Zeroes counters and clears flags and status text, but leaves the player, volume and
	 * firstLoad untouched.
	 */
	private void reset() {
		elapsedLength = loadedBytes = totalLength = 0;
		loading = playing = false;
		elapsedTime = 0;
		lastMediaTime = 0;
		lastStep = 0;
		statusText = "";
	}

	/**
	 * Applies the preferred size, or the minimum when there is none, only while both dimensions
	 * are still zero, then marks the component for redraw.
	 */
	public final void invalidate() {
		int[] sz = getPreferredSize();
		if (sz == null)
			sz = getMinimumSize();

		if (width == 0 && height == 0) {
			width = sz[0];
			height = sz[1];
		}

		dirty = true;
	}

	/**
	 * Paints the player screen on the given graphics context.
	 * 
	 * @param g
	 *            the graphics context on which to draw
	 */
	public final void paint(final Graphics g) {
		final int w = getWidth();
		final int h = getHeight();
		int y = 0;

		// Opaque black is the default and means no fill, so whatever is beneath shows through.
		if (backgroundColor != 0xff000000) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, w, h);
		}

		// Status text
		if (statusText != null) {
			g.setColor(theme.getColor("player.progress.fg.color"));
			// Each bottom-row element sets y to its own top edge, so after the icons y is the top
			// of the last one drawn, which is the end icon when the theme has one.
			y = h - 10 - font.getFontHeight();
			font.drawString(g, statusText, 10, y, Graphics.TOP | Graphics.LEFT);
		}

		if (playing || loading) {
			if (pauseIcon == null) {
				pauseIcon = theme.pauseIcon();
			}
			if (pauseIcon != null) {
				y = h - 10 - pauseIcon.getHeight();
				g.drawImage(pauseIcon, (w - pauseIcon.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (icon == null) {
				icon = theme.playIcon();

			}
			if (icon != null) {
				y = h - 10 - icon.getHeight();
				g.drawImage(icon, (w - icon.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		Image img = null;
		// Each volume icon is fetched from the theme once and cached. A volume outside 0 to 4
		// draws no icon.
		switch (volume) {
			case 0:
				if (volumeIcon0 == null) {
					volumeIcon0 = theme.volumeIcon(volume);
				}
				img = volumeIcon0;
				break;
			case 1:
				if (volumeIcon1 == null) {
					volumeIcon1 = theme.volumeIcon(volume);
				}
				img = volumeIcon1;
				break;
			case 2:
				if (volumeIcon2 == null) {
					volumeIcon2 = theme.volumeIcon(volume);
				}
				img = volumeIcon2;
				break;
			case 3:
				if (volumeIcon3 == null) {
					volumeIcon3 = theme.volumeIcon(volume);
				}
				img = volumeIcon3;
				break;
			case 4:
				if (volumeIcon4 == null) {
					volumeIcon4 = theme.volumeIcon(volume);
				}
				img = volumeIcon4;
				break;
			default:
				break;
		}

		if (img != null) {
			y = h - 10 - img.getHeight();
			g.drawImage(img, w - img.getWidth() - 10, y, Graphics.TOP | Graphics.LEFT);
		}
		if (endIcon == null) {
			endIcon = theme.endIcon();
		}
		if (endIcon != null) {
			y = h - 10 - endIcon.getHeight();
			// Placed just left of the volume icon, or at the right margin when there is no volume
			// icon.
			g.drawImage(endIcon, w - (img != null ? img.getWidth() : 0) - 10 - endIcon.getWidth(), y, Graphics.TOP | Graphics.LEFT);
		}

		int pH = theme.progressHeight;
		int pW = w - 20;
		// Progress
		g.setColor(theme.getColor("player.progress.bg.color"));
		// The bar sits 5 px above the last icon's top and spans the width less 10 px on each side.
		g.fillRect(10, y - pH - 5, pW, pH);
		g.setColor(theme.getColor("player.progress.loaded.bg.color"));
		// Percentages are computed first, then scaled to pixels. With pW 220 and 50 of 200 bytes
		// loaded, 25 percent gives 55 px. A zero totalLength leaves both fills empty.
		int bsStep = (int) (totalLength == 0 ? 0 : (loadedBytes * 100 / totalLength));
		int elStep = (int) (totalLength == 0 ? 0 : (elapsedLength * 100 / totalLength));
		g.fillRect(10, y - pH - 5, bsStep * pW / 100, pH);
		g.setColor(theme.getColor("player.progress.elapsed.bg.color"));
		g.fillRect(10, y - pH - 5, elStep * pW / 100, pH);
	}

	protected final void onPointerReleased(final int x, final int y) {
		// Fire the default action
		if (defaultCommand != null && listener != null) {
			// Each tap toggles focus and fires the default command only on taps that gain focus,
			// so only every other tap acts.
			setFocused(!focused);
			if (focused) {
				listener.handleCommand(defaultCommand, this);
			}
		}
		super.onPointerReleased(x, y);
	}

	public final void setMimeType(String mime) {
		mimeType = mime;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void handleCommand(Command cmd, Component cmp) {
		// okCommand is the left command of the error alerts. Dismissing one switches the app to
		// mode 2 and asks the X30 instance to restore its current item.
		if (cmd == okCommand) {
			AppContext.getInstance().setMode(2);
			X30.getInstance().restoreCurrentItem();
		}
	}

	public final void commandAction(Command c, Displayable d) {

	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// Events from a player that is no longer the current one are ignored, so a late event
		// cannot clear a newer player.
		if (player != this.player) {
			return;
		}

		if (event == PlayerListener.VOLUME_CHANGED || event == PlayerListener.DURATION_UPDATED) {
			return;
		} else if (event == PlayerListener.STOPPED) {
			this.player.removePlayerListener(this);
			this.player.close();
			this.player = null;
			this.idle = true;
			this.playing = false;
			return;
		} else if (event == PlayerListener.STARTED) {
			this.idle = false;
			this.playing = true;
			return;
		} else if (event == PlayerListener.END_OF_MEDIA) {
			this.player.removePlayerListener(this);
			this.player.close();
			this.player = null;
			this.idle = true;
			this.playing = false;
			return;
		} else if (event == PlayerListener.CLOSED) {
			this.player.removePlayerListener(this);
			this.player = null;
			this.idle = true;
			this.playing = false;
			return;
		} else if (event == PlayerListener.ERROR) {
			this.player.removePlayerListener(this);
			this.player.close();
			this.player = null;
			this.idle = true;
			this.playing = false;
			return;
		} else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
			this.player.removePlayerListener(this);
			this.player.close();
			this.player = null;
			return;
		}

	}

	/**
	 * Full app width, and the app height less the theme's top and bottom margins.
	 */
	public final int[] getMinimumSize() {
		return new int[] { AppContext.getInstance().getWidth(),
				(AppContext.getInstance().getHeight() - theme.topMargin - theme.bottomMargin) };
	}

	public final void fireAction(int keyCode) {
		int gameAction = AppContext.getInstance().getGameAction(keyCode);

		// The FIRE game action starts a PlaybackStarter thread. Otherwise, a key code equal to
		// AppContext.FIRE starts a VolumeCycler thread.
		if (gameAction == Canvas.FIRE) {
			new PlaybackStarter(this).start();
			return;
		}
		if (keyCode == AppContext.FIRE) {
			new VolumeCycler(this).start();

		}
	}

	public final void fireEvent(int key, Component source) {

	}

	static boolean isLoading(MediaPlayerScreen screen) {
		return screen.loading;
	}

	static void setLoading(MediaPlayerScreen screen, boolean loading) {
		screen.loading = false;
	}

	static void updateProgress(MediaPlayerScreen screen) {
		try {
			// Skips sampling when there is no open player or its time is unknown. Any exception
			// from the player is swallowed below.
			if (screen.player == null || screen.player.getState() == Player.CLOSED
					|| screen.player.getMediaTime() == Player.TIME_UNKNOWN) {
				return;
			}
			if (screen.idle) {
				screen.lastMediaTime = 0;
				screen.lastStep = 0;
				return;
			}
			long mediaTime = screen.player.getMediaTime();
			if (mediaTime == Player.TIME_UNKNOWN) {
				return;
			}
			// A negative difference means media time went backwards, so the samples restart from
			// zero and this call adds nothing.
			long delta = mediaTime - screen.lastMediaTime;
			if (delta < 0) {
				screen.lastMediaTime = 0;
				screen.lastStep = 0;
				return;
			}
			screen.lastMediaTime = mediaTime;
			screen.elapsedTime += delta;
			long duration = screen.player.getDuration();
			if (duration <= 0) {
				return;
			}
			// Playback position scaled to the size of the media data
			long step = duration <= 0 ? 0 : screen.lastMediaTime * screen.mediaSize / duration;
			long stepDelta = step - screen.lastStep;
			screen.lastStep = step;
			screen.elapsedLength += stepDelta;
			// Microseconds become minutes and seconds without zero padding: 75000000 gives 1:15,
			// and 65000000 gives 1:5.
			int minutes = (int) (screen.elapsedTime / 1000000 / 60);
			int seconds = (int) (screen.elapsedTime % 60000000L) / 1000000;
			screen.statusText = minutes + ":" + seconds;
		} catch (Exception e) {
		}
	}

	static long getLoadedBytes(MediaPlayerScreen screen) {
		return screen.loadedBytes;
	}

	static void setLoadedBytes(MediaPlayerScreen screen, long loadedBytes) {
		screen.loadedBytes = loadedBytes;
	}

	static boolean isFirstLoad(MediaPlayerScreen screen) {
		return screen.firstLoad;
	}

	static void setFirstLoad(MediaPlayerScreen screen, boolean firstLoad) {
		screen.firstLoad = false;
	}

	static void startPlayback(MediaPlayerScreen screen, byte[] data) {
		try {
			screen.statusText = "\u0110ang t\u1ea3i...";
			// The whole media is already in memory, so its length is the byte total that
			// updateProgress scales media time against.
			screen.mediaSize = data.length;
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			screen.player = Manager.createPlayer(stream, screen.mimeType);
			screen.player.addPlayerListener(screen);
			screen.player.realize();
			// Volume is applied only when realize left the player REALIZED, and before prefetch
			// and start.
			if (screen.player.getState() == Player.REALIZED) {
				((VolumeControl) screen.player.getControl("VolumeControl")).setLevel(screen.volume * 25);
			}
			screen.player.prefetch();
			screen.player.start();
			screen.playing = true;
			screen.lastStep = 0;
			screen.lastMediaTime = 0;
		} catch (Exception e) {
			// The "4." prefix marks a failure while creating or starting the player; "3." marks a
			// failure while opening the download. A player already created is closed, and its CLOSED
			// event drops it.
			if (screen.player != null) {
				screen.player.close();
			}
			Alert dialog = new Alert("4.L\u1ed7i: " + e);
			dialog.setLeftCommand(screen.okCommand);
			dialog.setListener(screen);
			dialog.show();
			screen.reset();
			screen.repaint();
		}
	}

	static boolean isPlaying(MediaPlayerScreen screen) {
		return screen.playing;
	}

	static Command getOkCommand(MediaPlayerScreen screen) {
		return screen.okCommand;
	}

	static void resetPlayer(MediaPlayerScreen screen) {
		screen.reset();
	}

	/**
	 * When idle, this starts a download, and StreamReader reads the stream on its own thread.
	 * Otherwise it stops and closes any player and resets the screen.
	 */
	static void togglePlayback(MediaPlayerScreen screen) {
		// With neither loading nor playing set, this begins a fresh download. Otherwise the same
		// call acts as stop.
		if (!screen.playing && !screen.loading) {
			try {
				screen.elapsedLength = 0;
				screen.loadedBytes = 0;
				screen.totalLength = 0;
				screen.loading = true;
				try {
					// The loading text is painted here only on the first load. startPlayback sets
					// it again later.
					if (screen.firstLoad) {
						screen.statusText = "\u0110ang t\u1ea3i...";
						screen.repaint();
					}
					HttpConnection connection = (HttpConnection) Connector.open(screen.url);
					String contentLength = connection.getHeaderField("Content-length");
					// Without a usable header, totalLength stays 0 and paint draws both progress
					// fills empty.
					if (contentLength != null && contentLength.trim().length() > 0) {
						screen.totalLength = Integer.parseInt(contentLength);
					}
					InputStream stream = connection.openInputStream();
					// Reading continues on the StreamReader thread, so this returns while loading
					// is still set.
					new StreamReader(screen, stream).start();
				} catch (Exception e) {
					Alert dialog = new Alert("3.L\u1ed7i: " + e);
					dialog.setLeftCommand(screen.okCommand);
					dialog.setListener(screen);
					dialog.show();
					screen.reset();
					screen.repaint();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// reset already clears both flags. Closing the player brings its CLOSED event, which
		// clears the player field through playerUpdate.
		screen.reset();
		screen.loading = false;
		screen.playing = false;
		if (screen.player != null) {
			try {
				screen.player.stop();
				screen.player.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		screen.repaint();
	}

	static Player getPlayer(MediaPlayerScreen screen) {
		return screen.player;
	}

	static int getVolume(MediaPlayerScreen screen) {
		return screen.volume;
	}

	static void setVolume(MediaPlayerScreen screen, int volume) {
		screen.volume = volume;
	}
}
