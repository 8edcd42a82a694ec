/*
 * Fires the focused component's default command through that component's own listener; nothing
 * happens when nothing is focused or it has no default command.
 */
package com.zalverio.x30.browser;

final class SelectItemThread extends Thread {

	private X30 midlet;
	
	SelectItemThread(X30 midlet) {
		this.midlet = midlet;
	}
	
	public final void run() {
		if (midlet.getDisplay().getCurrent() != null
				&& midlet.getDisplay().getCurrent().getDefaultCommand() != null) {
			midlet.getDisplay().getCurrent().getListener().handleCommand(
					midlet.getDisplay().getCurrent().getDefaultCommand(),
					midlet.getDisplay().getCurrent());
		}
	}
}
