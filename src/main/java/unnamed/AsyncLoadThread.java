/*
 * Runs one load on its own thread. It asks the owner ImageLoader to load the url with the
 * referrer, headers and body, and passes the result to the owner's load listener. When the loaded
 * context names a refresh url, it waits the refresh delay and then requests that url with GET, but
 * only if the context target is still on screen. Any throwable along the way is logged and passed
 * to the listener's failure callback.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Thread to load context asynchronously.
 */
final class AsyncLoadThread extends Thread {
    private ImageLoader owner;
    private final String url;
    private final String referrer;
    private final Hashtable headers;
    private final byte[] body;

    AsyncLoadThread(ImageLoader owner, String url, String referrer,
                    Hashtable headers, byte[] body) {
        this.owner = owner;
        this.url = url;
        this.referrer = referrer;
        this.headers = headers;
        this.body = body;
    }

    public final void run() {
        try {
            Context context = owner.load(url,
                    referrer,
                    headers,
                    body);
            owner.loadListener.onResponse(url, referrer, headers, context);
            if (context == null || context.getRefreshUrl() == null) {
                return;
            }
            try {
                int delay = context.getRefreshDelay();
                if (delay > 0) {
                    // The delay is in seconds, so 5 sleeps 5000 ms. An interrupt ends the wait
                    // early, and the target check below still runs.
                    Thread.sleep(delay * 1000);
                }
            } catch (InterruptedException ignore) {
            }
            // refresh only if the target is still the current component
            Component comp = AppContext.getInstance().getCurrent();
            // Refresh only while the target is current, either directly or as child 0 of a
            // Frame.
            if ((comp instanceof Frame && ((Frame) comp).getChild(0) == context.getTarget()) || comp == context.getTarget()) {
                owner.request(context.getRefreshUrl(), "GET", null, null);
            } else {
                Log.warn("Ignoring refresh to " + context.getRefreshUrl());
            }
        } catch (Throwable t) {
            Log.warn("Async load failed", t);
            owner.loadListener.onFailure(url, referrer, headers, t);
        }
    }
}
