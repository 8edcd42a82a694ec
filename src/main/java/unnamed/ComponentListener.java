/*
 * Callback through which a component reports actions by type alone, or events together with their
 * source.
 */
package unnamed;

public interface ComponentListener {
  void fireAction(int actionType);
  void fireEvent(int action, Component component);
}
