package unnamed;

/**
 * A log destination. Messages are not forwarded anywhere yet.
 */
public final class LogSink {
}
