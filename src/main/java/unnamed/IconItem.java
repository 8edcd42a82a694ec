package unnamed;

/**
 * Stores an icon and its size; the superclass receives the title, the action and fixed values 4
 * and 1.
 */
public final class IconItem extends ActionCommand {
	private Context icon;
	private int width;
	private int height;

	public IconItem(String title, int handle, int address, String action,
		int width, int height, Context icon) {
		super(title, 4, 1, action);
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
