package unnamed;

/**
 * Places the children in a grid, row after row. Cells are as wide as the widest child and as tall
 * as the tallest, unless a cell size is given.
 */
public final class GridLayout implements Layout {
  private final int columns;
  private final int rows;
  private final int hgap;
  private final int vgap;
  private final int cellWidth;
  private final int cellHeight;

  public GridLayout(final int columns, final int rows) {
    this(columns, rows, 0, 0, 0, 0);
  }

  public GridLayout(final int columns, final int rows, final int hgap, final int vgap) {
    this(columns, rows, hgap, vgap, 0, 0);
  }

  public GridLayout(final int columns, final int rows, final int hgap, final int vgap, final int cellWidth,
      final int cellHeight) {
    this.columns = columns;
    this.rows = rows;
    this.hgap = hgap;
    this.vgap = vgap;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
  }

  public final void layoutContainer(final Container container) {
    final int count = container.size();
    // With no column count, the rows decide how many columns there are.
    final int cols = columns > 0 ? columns : Math.max(1, (count + Math.max(1, rows) - 1) / Math.max(1, rows));
    int w = cellWidth;
    int h = cellHeight;
    for(int i = 0; i < count; i++) {
      final int[] size = size(container.getChild(i));
      w = cellWidth > 0 ? w : Math.max(w, size[0]);
      h = cellHeight > 0 ? h : Math.max(h, size[1]);
    }
    for(int i = 0; i < count; i++) {
      final Component child = container.getChild(i);
      child.setX(i % cols * (w + hgap));
      child.setY(i / cols * (h + vgap));
    }
  }

  static int[] size(final Component child) {
    final int[] size = child.getPreferredSize();
    return size != null ? size : new int[] { child.getWidth(), child.getHeight() };
  }
}
