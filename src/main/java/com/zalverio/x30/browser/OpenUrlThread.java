/*
 * Opens a link command's URL on a worker thread and focuses the first item once a page was
 * fetched; any exception is logged with the URL.
 */
package com.zalverio.x30.browser;

import unnamed.CheckCommand;
import unnamed.Log;

final class OpenUrlThread extends Thread {

	private X30 midlet;
	
	private final CheckCommand command;
	
	OpenUrlThread(X30 midlet, CheckCommand command) {
		this.midlet = midlet;
		this.command = command;
	}
	
	public final void run() {
		try {
			// The checked state becomes the reload flag, and saveToCache is false.
			if (!midlet.openUrl(command.getUrl(), "GET", null,
					null, command.isChecked(), false)) {
				return;
			}

			midlet.selectFirstItem();
		} catch (Exception ex) {
			Log.error("Error executing OpenURLCommand to " + command.getUrl(),
					ex);
		}
	}
}
