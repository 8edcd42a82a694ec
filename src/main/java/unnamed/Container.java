package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A container of components, each placed at its own x and y. A layout, when set, places them.
 */
public class Container extends Component {
  protected Vector children = new Vector();
  Layout layout;

  public Container() {
    super();
  }

  public Container(final Layout layout) {
    super();
    this.layout = layout;
  }

  public final void setLayout(final Layout layout) {
    this.layout = layout;
  }

  /**
   * The height that the children take, from the top of this container.
   */
  public int getContentHeight() {
    int bottom = 0;
    for(int i = 0; i < children.size(); i++) {
      final Component child = (Component) children.elementAt(i);
      bottom = Math.max(bottom, child.getY() + GridLayout.size(child)[1]);
    }
    return bottom;
  }

  public final Component getChild(final int index) {
    return (Component) children.elementAt(index);
  }

  public final int size() {
    return children.size();
  }

  public final Vector getChildren() {
    return children;
  }

  public final int getPathOf(final Component child) {
    return children.indexOf(child);
  }

  public void add(final Component component) {
    component.parent = this;
    children.addElement(component);
  }

  /**
   * Nests another container into this one.
   */
  public final void addAll(final Container content) {
    add(content);
  }

  public final void remove(final Component component) {
    if(children.removeElement(component) && component.parent == this) {
      component.parent = null;
    }
  }

  /**
   * Takes the preferred size, then sizes the children the same way.
   */
  public void layout() {
    final int[] size = getPreferredSize();
    if(size != null) {
      width = size[0];
      height = size[1];
    }
    for(int i = 0; i < children.size(); i++) {
      final Component child = (Component) children.elementAt(i);
      if(child instanceof Container || child instanceof TextRun) {
        child.layout();
      } else if(child.getPreferredSize() != null) {
        child.width = child.getPreferredSize()[0];
        child.height = child.getPreferredSize()[1];
      }
    }
  }

  /**
   * Paints the background, then each visible child at its place. Only children that reach into
   * the clip are painted; nested containers may paint beyond their own size.
   */
  public void paint(final Graphics g) {
    if(backgroundColor != 0xff000000) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    final int clipX = g.getClipX();
    final int clipY = g.getClipY();
    final int clipW = g.getClipWidth();
    final int clipH = g.getClipHeight();
    for(int i = 0; i < children.size(); i++) {
      final Component child = (Component) children.elementAt(i);
      final boolean container = child instanceof Container;
      if(!child.visible || !container && (child.x >= clipX + clipW || child.y >= clipY + clipH
          || child.x + child.width <= clipX || child.y + child.height <= clipY)) {
        continue;
      }
      g.translate(child.x, child.y);
      if(!container) {
        g.clipRect(0, 0, child.width, child.height);
      }
      child.paint(g);
      g.translate(-child.x, -child.y);
      g.setClip(clipX, clipY, clipW, clipH);
    }
  }

  protected void notifyEvent(final int keyCode) {
    AppContext.fire(this, keyCode);
    super.notifyEvent(keyCode);
  }
}
