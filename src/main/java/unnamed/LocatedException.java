/*
 * Checked exception whose message carries a position offset and which prints a held cause after
 * its own message.
 */
package unnamed;

/**
 * Custom exception that provides location information.
 */
public final class LocatedException extends Exception {
	private Throwable cause = null;

	/**
	 * Constructor with positional information.
	 */
	public LocatedException(String message, Position position, Throwable cause) {
		// Message "bad" at offset 12 becomes "bad (position:12) "; null message and position give
		// an empty message.
		super(((message == null) ? "" : (message + " ")) + ((position == null) ? ""
				: ("(position:" + position.getOffset() + ") ")));
		this.cause = cause;
	}

	/**
	 * With a cause, logs this message then the cause's trace, both under the System.err lock.
	 */
	public final void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
			return;
		}
		synchronized (System.err) {
			Log.warn(super.getMessage() + "; nested exception is:");
			cause.printStackTrace();
		}
	}

}
