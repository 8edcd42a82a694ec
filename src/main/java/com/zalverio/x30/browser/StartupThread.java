/*
 * Loads the home page after discarding the stored home cache, then finishes the splash and drops
 * it.
 */
package com.zalverio.x30.browser;

final class StartupThread extends Thread {

	private X30 midlet;
	
	StartupThread(X30 midlet) {
		this.midlet = midlet;
	}
	
	public final void run() {
		midlet.loadHomePage(true);

		midlet.splash.finish();
		midlet.splash = null;
	}
}
