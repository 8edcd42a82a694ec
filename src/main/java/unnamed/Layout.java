package unnamed;

/**
 * Places the children of a container.
 */
public interface Layout {

  /**
   * Sets the x and y of each child of the container.
   */
  void layoutContainer(final Container container);
}
