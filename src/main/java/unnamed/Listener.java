package unnamed;

/**
 * Receives events.
 */
public interface Listener {

  /**
   * Method will be called when an event is notified.
   */
  void onEvent(final Event event);
}
