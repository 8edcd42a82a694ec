package unnamed;

/**
 * A position in parsed text.
 */
public final class Position {
  private final int offset;

  public Position(final int offset) {
    this.offset = offset;
  }

  public final int getOffset() {
    return offset;
  }
}
