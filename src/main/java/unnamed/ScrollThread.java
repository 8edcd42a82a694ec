package unnamed;

/**
 * Marquee for an ImageItem. While the item is focused, it moves textOffset by 5 pixels every 100 ms
 * and pauses 1 s at each end.
 */
final class ScrollThread extends Thread {
		private ImageItem owner;
		private final int offset;

		ScrollThread(ImageItem owner, int paintWidth) {
			this.owner = owner;
			this.offset = paintWidth;
		}

		public final void run() {
			boolean st = false;
			while (owner.isFocused()) {
				int dx = +5 + owner.textOffset;
				if (!st) {
					if ((dx + offset <= owner.getWidth() - 10)) {
						st = true;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				} else if (dx >= 5) {
					st = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				owner.textOffset += st ? +5 : -5;
				owner.repaint();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			// Runs when the item is hidden or the thread is interrupted, so the text is always
			// left unscrolled.
			owner.textOffset = 0;
			owner.repaint();
			owner.marqueeStarted = false;
		}

	}
