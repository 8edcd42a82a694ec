/*
 * Handles the two soft keys of the exit confirmation dialog built in X30.handleCommand: yes ends
 * the application, and no restores the screen mode and refocuses the item saved before the dialog
 * opened.
 */
package com.zalverio.x30.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import unnamed.CommandHandler;
import unnamed.Component;

final class ExitDialogListener implements CommandHandler {

	private X30 midlet;
	
	private final Command okCommand;
	
	private final Command cancelCommand;
	
	ExitDialogListener(X30 midlet, Command ok, Command cancel) {
		this.midlet = midlet;
		this.okCommand = ok;
		this.cancelCommand = cancel;
	}
	
	public final void handleCommand(Command cmd, Component container) {
		// Both commands are OK commands of priority 1, so they are told apart only by object
		// identity.
		if (cmd == okCommand) {
			midlet.exitApp();
		} else if (cmd == cancelCommand) {
			midlet.getDisplay().setMode(2);

			if (midlet.getLastItem() != null) {
				midlet.getDisplay().setCurrentItem(midlet.getLastItem());
				midlet.getLastItem().setFocused(true);
			}
		}
	}
	
	public final void commandAction(Command c, Displayable d) {
		// ignore
	}
}
