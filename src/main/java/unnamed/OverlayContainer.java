/*
 * Holds RowItem overlays and, on a "show" ShowCommand, lists them in a one-column PopupPanel drawn
 * over this container. Another ShowCommand, such as the popup's "hide", sets mode 2 and gives
 * focus back. Any other command sets mode 2 and is forwarded to X30.
 */
package unnamed;

import com.zalverio.x30.browser.X30;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class OverlayContainer extends Container implements CommandHandler {
	/**
	 * Overlays in insertion order; each "show" adds them to a new popup container.
	 */
	private Vector overlays = new Vector();
	private RowItem modalOverlay;
	private Component currentItem;

	public final void addChild(Component component, Object constraint) {
		// A component is removed from any Container parent before joining, so it never belongs to two
		// containers.
		if (component.parent != null && component.parent instanceof Container) {
			((Container) component.parent).remove(component);
		}
		component.parent = this;
		super.children.addElement(component);
		this.dirty = false;
	}

	public final void addAndSelect(Component component) {
		addChild(component, null);
		// Remembered so it can be refocused when the popup is hidden.
		currentItem = component;
	}

	public final void addOverlay(RowItem overlay) {
		overlays.addElement(overlay);
		// The last overlay added while focused becomes the modal one, which is hidden when the popup
		// opens.
		if (overlay.focused) {
			modalOverlay = overlay;
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	public final void handleCommand(Command command, Component component) {
		if (command instanceof ShowCommand) {
			if ("show".equalsIgnoreCase(((ShowCommand) command).getActionName())) {
				AppContext.getTheme().getFont("font");

				Container content = new Container(new ColumnLayout(1));
				// Width of this container. Height is the sum of the overlays' heights capped at
				// the screen height: three of 40 on a 160 screen give 120.
				int maxWidth = width;
				int totalHeight = 0;
				for (int i = 0; i < overlays.size(); i++) {
					Component overlay = (RowItem) overlays.elementAt(i);
					content.add(overlay);
					totalHeight += overlay.getContentHeight();
				}

				// construct overlay Dialog
				PopupPanel dialog = new PopupPanel(content, 1, false);
				dialog.setFocused(true);
				dialog.setFocusable(true);
				dialog.setPreferredSize(maxWidth,
						Math.min(totalHeight, AppContext.getInstance().getHeight()));
				dialog.attachTo(this);
				// Its "hide" action routes back through handleCommand into the else branch.
				ShowCommand cmd = new ShowCommand("H\u1ee7y", Command.OK, 1, "hide");
				dialog.setRightCommand(cmd);
				AppContext.getInstance().show(dialog, this, 2);
				if (modalOverlay != null) {
					AppContext.getInstance().hide(modalOverlay);
				}
			} else {
				AppContext.getInstance().setMode(2);
				if (modalOverlay != null) {
					modalOverlay.setFocused(true);
				}
				if (currentItem != null) {
					AppContext.getInstance().hide(currentItem);
					currentItem.setFocused(true);
				}
			}
		} else {
			AppContext.getInstance().setMode(2);
			X30.getInstance().handleCommand(command, component);
		}
	}
}
