/*
 * Runs the player's playback toggle on a separate thread.
 */
package unnamed;

final class PlaybackStarter extends Thread {
	private MediaPlayerScreen player;

	PlaybackStarter(MediaPlayerScreen player) {
		this.player = player;
	}

	public final void run() {
		MediaPlayerScreen.togglePlayback(this.player);
	}
}
