package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Stores an icon and its size; the superclass receives the title, the action, the type OK and
 * priority 1.
 */
public final class IconItem extends ActionCommand {
	private Context icon;
	private int width;
	private int height;

	public IconItem(String title, int handle, int address, String action,
		int width, int height, Context icon) {
		super(title, Command.OK, 1, action);
		this.icon = icon;
		this.width = width;
		this.height = height;
	}

	public final Context getIcon() {
		return icon;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
