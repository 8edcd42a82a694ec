/*
 * Writes a page snapshot to PageCache on its own thread, converting the page bytes to a UTF-8
 * string. With the flag set it saves the page the midlet shows when the thread runs; otherwise it
 * saves the given page under its base URL. The url argument goes through as the last save
 * argument; X30.openUrl passes the selected-item path there.
 */
package com.zalverio.x30.browser;

import java.io.UnsupportedEncodingException;

import unnamed.Context;
import unnamed.PageCache;

final class PageSaveThread extends Thread {

	private X30 midlet;
	
	private final boolean reload;
	
	private final String url;
	
	private final Context page;
	
	PageSaveThread(X30 midlet, boolean reload, String url, Context page) {
		this.midlet = midlet;
		
		this.reload = reload;
		this.url = url;
		this.page = page;
	}
	
	public final void run() {
		try {
			if (this.reload) {
				PageCache.getInstance().save(
					new String(midlet.getPage().getContent(), "UTF-8"), url);
			} else {
				PageCache.getInstance().save(page.getBaseUrl(),
					new String(page.getContent(), "UTF-8"), url);
			}
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
	}
}
