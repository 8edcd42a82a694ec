package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

final class VolumeCycler extends Thread {
	private MediaPlayerScreen player;

	VolumeCycler(MediaPlayerScreen player) {
		this.player = player;
	}

	/**
	 * Acts only on a prefetched (300) or started (400) player. Volume steps 0 to 4 wrap round and
	 * map to level step*25, so step 3 gives 75.
	 */
	public final void run() {
		if(MediaPlayerScreen.getPlayer(this.player) != null && (MediaPlayerScreen.getPlayer(this.player).getState() == 300 || MediaPlayerScreen.getPlayer(this.player).getState() == 400)) {
			if(MediaPlayerScreen.getVolume(this.player) == 4) {
				MediaPlayerScreen.setVolume(this.player, 0);
			} else {
				MediaPlayerScreen screen = this.player;
				MediaPlayerScreen.setVolume(screen, MediaPlayerScreen.getVolume(screen) + 1);
			}

			((VolumeControl)((Controllable)MediaPlayerScreen.getPlayer(this.player)).getControl("VolumeControl")).setLevel(MediaPlayerScreen.getVolume(this.player) * 25);
			((Component)this.player).repaint();
		}
	}
}
