/*
 * Reloads the home page on its own thread, keeping the stored home cache record.
 */
package com.zalverio.x30.browser;

final class HomePageThread extends Thread {

	private X30 midlet;
	
	HomePageThread(X30 midlet) {
		this.midlet = midlet;
	}
	
	public final void run() {
		midlet.loadHomePage(false);
	}
}
