package unnamed;

/**
 * Marks a row that scrolls its text while it is shown.
 */
public interface Selectable {
}
