/*
 * Reads a stream in 1024-byte chunks on its own thread while the player reports loading, counting
 * bytes, repainting progress and handing buffered data to the player for playback. The first batch
 * starts once 102400 bytes have arrived or input ends, and later batches are handed over whenever
 * the player marks itself idle. Once loading stops it refreshes progress every second while
 * playing, and any exception shows an alert and resets the player.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class StreamReader extends Thread {
	private MediaPlayerScreen player;
	private final InputStream source;

	StreamReader(MediaPlayerScreen player, InputStream source) {
		this.player = player;
		this.source = source;
	}

	public final void run() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			boolean hasData = false;

			while(MediaPlayerScreen.isLoading(this.player)) {
				byte[] chunk = new byte[1024];
				int read;
				if((read = this.source.read(chunk, 0, chunk.length)) == -1) {
					MediaPlayerScreen.setLoading(this.player, false);
					if(!hasData) {
						break;
					}

					// At end of stream with unsent data, waits in 100 ms steps until the player
					// goes idle so the leftover buffer is passed on below.
					while(!this.player.idle) {
						Thread.sleep(100L);
						MediaPlayerScreen.updateProgress(this.player);
						this.player.repaint();
					}
				}

				if(read != -1) {
					MediaPlayerScreen.setLoadedBytes(this.player, MediaPlayerScreen.getLoadedBytes(this.player) + read);
					MediaPlayerScreen.updateProgress(this.player);
					this.player.repaint();
					buffer.write(chunk, 0, read);
					hasData = true;
				}

				if(MediaPlayerScreen.isFirstLoad(this.player)) {
					// Start playing once 100 KB have been buffered, or the stream has ended
					if(MediaPlayerScreen.getLoadedBytes(this.player) >= 102400L || read == -1) {
						// Clearing idle before startPlayback makes the next batch wait until the
						// player reports idle again.
						this.player.idle = false;
						MediaPlayerScreen.setFirstLoad(this.player, false);
						MediaPlayerScreen.startPlayback(this.player, buffer.toByteArray());
						buffer.close();
						// A fresh buffer means each startPlayback call receives only the bytes
						// read since the previous one.
						buffer = new ByteArrayOutputStream();
						hasData = false;
					}
				} else if(this.player.idle) {
					this.player.idle = false;
					MediaPlayerScreen.setFirstLoad(this.player, false);
					MediaPlayerScreen.startPlayback(this.player, buffer.toByteArray());
					buffer.close();
					buffer = new ByteArrayOutputStream();
					hasData = false;
				}
			}

			while(MediaPlayerScreen.isPlaying(this.player)) {
				MediaPlayerScreen.updateProgress(this.player);
				this.player.repaint();
				Thread.sleep(1000L);
			}
			this.player.repaint();
		} catch (Exception e) {
			final Alert messageBox = new Alert("2.Lỗi: " + e);
			messageBox.setLeftCommand(MediaPlayerScreen.getOkCommand(this.player));
			messageBox.setListener(this.player);
			messageBox.show();
			MediaPlayerScreen.resetPlayer(this.player);
			this.player.repaint();
		}
	}
}
