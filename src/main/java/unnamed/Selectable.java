package unnamed;

/**
 * Marks a row that scrolls its text while it is focused.
 */
public interface Selectable {
}
