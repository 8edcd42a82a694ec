package unnamed;

/**
 * Scrolls a ListRow's marqueeOffset one pixel every 20 ms while the row is focused, pausing 1 s at
 * each end. When the row is hidden, it resets the offset and clears marqueeStarted.
 */
final class AutoScrollThread extends Thread {
	private final int scrollOffset;

	private ListRow owner;

	AutoScrollThread(ListRow owner, int scrollOffset) {
		super();
		this.owner = owner;
		this.scrollOffset = scrollOffset;
	}

	public final void run() {
		int dir = 0;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		while (owner.isFocused()) {
			int k = owner.marqueeOffset + 4;
			if (dir == 0) {
				// The direction reverses once the scrolled text end comes within 10 px of the
				// row's right edge.
				if (k + scrollOffset <= owner.getWidth() - 10) {
					try {
						if (owner.isFocused()) {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					dir = 1;
				}
			} else if (k >= 4) {
				dir = 0;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

			if (dir == 0) {
				owner.marqueeOffset--;
			} else {
				owner.marqueeOffset++;
			}
			owner.repaint();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		owner.marqueeOffset = 0;
		owner.repaint();
		owner.marqueeStarted = false;
	}
}
