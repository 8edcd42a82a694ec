/*
 * Abstract component that keeps a wrapped Component and, optionally, its parent. Subclasses decide
 * activity, visibility and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Wrapper extends Component {
  Component component;

  public Wrapper(final Component parent) {
    super();
    this.parent = parent;
  }

  public Wrapper() {
    super();
  }

  public abstract boolean isActive();

  /**
   * Return true if this component is visible
   */
  public abstract boolean isVisible();

  public abstract void paint(final Graphics g);

}
