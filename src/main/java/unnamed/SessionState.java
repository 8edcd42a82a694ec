/*
 * Runs a background thread that sleeps INTERVAL milliseconds (30 seconds) and then sends a PING
 * through the client. It repeats until stop clears running or a ping throws. start does nothing
 * while running is set, so repeated calls create only one thread.
 */
package unnamed;

/**
 * Keeps the server session alive with a PING while the connection is open.
 */
final class SessionState implements Runnable {
  private static final long INTERVAL = 30000L;

  private final SocketClient client;
  private Thread thread = null;
  private boolean running = false;

  SessionState(final SocketClient client) {
    this.client = client;
  }

  final synchronized void start() {
    if(running) {
      return;
    }
    running = true;
    thread = new Thread(this);
    thread.start();
  }

  final synchronized void stop() {
    running = false;
    if(thread != null) {
      thread.interrupt();
      thread = null;
    }
  }

  public final void run() {
    while(running) {
      try {
        Thread.sleep(INTERVAL);
      } catch(InterruptedException e) {
        return;
      }
      // Checked again after waking, so a stop during the sleep sends no further ping.
      if(!running) {
        return;
      }
      try {
        client.sendRequest("PING", null);
      } catch(Throwable t) {
        Log.warn("Session ping failed", t);
        // A failed ping stops the keep-alive for good until start is called again.
        stop();
      }
    }
  }
}
