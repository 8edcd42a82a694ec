package unnamed;

/**
 * Places the children in columns of equal width, row after row, each row as tall as its tallest
 * child.
 */
public final class ColumnLayout implements Layout {
  private final int columns;

  public ColumnLayout(final int columns) {
    this.columns = columns;
  }

  public final void layoutContainer(final Container container) {
    final int cellWidth = container.getWidth() / columns;
    int y = 0;
    int rowHeight = 0;
    for(int i = 0; i < container.size(); i++) {
      final Component child = container.getChild(i);
      if(i % columns == 0) {
        y += rowHeight;
        rowHeight = 0;
      }
      child.setX(i % columns * cellWidth);
      child.setY(y);
      child.setWidth(cellWidth);
      child.layout();
      final int[] size = GridLayout.size(child);
      child.setHeight(size[1]);
      rowHeight = Math.max(rowHeight, size[1]);
    }
    container.setPreferredSize(container.getWidth(), y + rowHeight);
  }
}
