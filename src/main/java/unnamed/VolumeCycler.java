package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class VolumeCycler extends Thread {
	private MediaPlayerScreen player;

	VolumeCycler(MediaPlayerScreen player) {
		this.player = player;
	}

	/**
	 * Acts only on a prefetched or started player. Volume steps 0 to 4 wrap round and
	 * map to level step*25, so step 3 gives 75.
	 */
	public final void run() {
		if(MediaPlayerScreen.getPlayer(this.player) != null && (MediaPlayerScreen.getPlayer(this.player).getState() == Player.PREFETCHED || MediaPlayerScreen.getPlayer(this.player).getState() == Player.STARTED)) {
			if(MediaPlayerScreen.getVolume(this.player) == 4) {
				MediaPlayerScreen.setVolume(this.player, 0);
			} else {
				MediaPlayerScreen.setVolume(this.player, MediaPlayerScreen.getVolume(this.player) + 1);
			}

			((VolumeControl)MediaPlayerScreen.getPlayer(this.player).getControl("VolumeControl")).setLevel(MediaPlayerScreen.getVolume(this.player) * 25);
			this.player.repaint();
		}
	}
}
