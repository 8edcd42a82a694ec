/*
 * Bottom progress strip that renders its background and white track once into a cached image. Each
 * paint then draws a green fill and a centred percentage over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Frame {

	private int barWidth;

	private int progress;

	private Image cachedImage = null;

	public ProgressBar() {
		super();
		focusable = false;
		font = theme.getFont("navbar.font");
	}

	public final void paint(Graphics g) {
		if (cachedImage == null) {
			if (cachedImage == null) {
				cachedImage = Image.createImage(width, height);
			}

			Graphics gr = cachedImage.getGraphics();
			if (theme.bottomMargin != 0) {
				if (backgroundImage == null)
					backgroundImage = theme.createBackground(width, theme.bottomMargin);

				if (backgroundImage != null)
					gr.drawImage(backgroundImage, 0, height - theme.bottomMargin, Graphics.TOP | Graphics.LEFT);

				gr.setColor(0xffffff);
				// The track leaves room on the right for the command label plus 15 px. barWidth is
				// set only here, and only when the theme has a bottom margin.
				barWidth = width - 15 - font.stringWidth((getCommand() != null ? getCommand().getLabel() : ""));
				gr.fillRoundRect(5, 3, barWidth, height - 6, 6, 6);
			}
			backgroundImage = null;
			cachedLabel = null;
		}

		if (cachedImage != null)
			g.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0x4c8018);

		// The fill is inset 2 px on each side: with barWidth 200 and progress 50 it is 98 px wide.
		g.fillRoundRect(7, 4, progress * (barWidth - 4) / 100, height - 8, 6, 6);
		String progressText = progress + "%";
		g.setColor(0x000000);
		font.drawString(g, progressText, (barWidth - font.stringWidth(progressText)) / 2,
				(height - font.getFontHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		repaint();
	}
}
