/*
 * Runs X30.resume on its own thread, showing the previous cached page or the home page.
 */
package com.zalverio.x30.browser;

final class GoBackThread extends Thread {

	private X30 midlet;
	
	GoBackThread(X30 midlet) {
		this.midlet = midlet;
	}
	
	public final void run() {
		midlet.resume();
	}
}
