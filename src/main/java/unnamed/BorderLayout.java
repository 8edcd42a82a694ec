package unnamed;

/**
 * Places the children by their layout data: north on top, south at the bottom, and west, center and
 * east side by side between them. A child with no layout data is the center.
 */
public final class BorderLayout implements Layout {

  public BorderLayout() {
  }

  public final void layoutContainer(final Container container) {
    Component north = null, south = null, west = null, east = null, center = null;
    for(int i = 0; i < container.size(); i++) {
      final Component child = container.getChild(i);
      final String where = child.getLabel() != null ? child.getLabel().toLowerCase() : "center";
      if("north".equals(where)) {
        north = child;
      } else if("south".equals(where)) {
        south = child;
      } else if("west".equals(where)) {
        west = child;
      } else if("east".equals(where)) {
        east = child;
      } else {
        center = child;
      }
    }
    final int top = place(north, 0, 0)[1];
    final int westWidth = place(west, 0, top)[0];
    final int[] middle = place(center, westWidth, top);
    final int[] right = place(east, westWidth + middle[0], top);
    final int middleHeight = Math.max(Math.max(place(west, 0, top)[1], middle[1]), right[1]);
    place(south, 0, top + middleHeight);
  }

  private static int[] place(final Component child, final int x, final int y) {
    if(child == null) {
      return new int[2];
    }
    child.setX(x);
    child.setY(y);
    return GridLayout.size(child);
  }
}
