/*
 * Navigation bar button that draws its label, or a home or back icon from the theme. A counter
 * advanced by isVisible chooses between a normal and an inverted style.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NavButton extends Wrapper {

	private String label;

	private Theme theme;

	private boolean active = true;

	public final boolean isActive() {
		return active;
	}

	/**
	 * 0 before any isVisible call. Any later value draws the inverted style.
	 */
	private int state = 0;

	public final void paint(final Graphics graphics) {
		if (!AppContext.getInstance().isReady()) {
			return;
		}
		final int ix = font.getFontHeight();
		// Vertically centres one text line, and this band is also the filled highlight area.
		final int y = (getHeight() / 2) - ix / 2;
		if (state == 0) {
			if (backgroundColor != 0xff000000) {
				graphics.setColor(backgroundColor);
				graphics.fillRect(0, y, getWidth(), ix);
			}
			graphics.setColor(foreground);
		} else {
			graphics.setColor(foreground);
			graphics.fillRect(0, y, getWidth(), ix);
			graphics.setColor(backgroundColor);
		}

		// Labels "home" and "back", in any case, are drawn as theme icons instead of text when the
		// theme has them.
		if ("home".equalsIgnoreCase(label)) {
			Image icon = theme.homeIcon();
			if (icon != null) {
				graphics.drawImage(icon, 2, (getHeight() / 2) - (icon.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
				return;
			}
		} else if ("back".equalsIgnoreCase(label)) {
			Image icon = theme.backIcon();
			if (icon != null) {
				graphics.drawImage(icon, 2, (getHeight() / 2) - (icon.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
				return;
			}
		}
		font.drawString(graphics, label, 2, y, Graphics.TOP | Graphics.LEFT);
	}

	public NavButton(String label) {
		super();
		this.label = label;
		this.theme = AppContext.getTheme();
		font = theme.getFont("navbar.font");
	}

	/**
	 * Each call advances the counter. It returns true only on the first call, and from the third
	 * call on the button is inactive.
	 */
	public final boolean isVisible() {
		state++;
		if (state >= 3)
			active = false;
		return state == 1;
	}
}
