/*
 * Stand-in for the Wireless Messaging API (JSR 120) interface javax.wireless.messaging.Message,
 * because that API is not available on this machine (no registry serves it). Only what the
 * MIDlet's SMS sender uses is declared.
 */
package javax.wireless.messaging;

/** A message sent through a {@link MessageConnection}. */
public interface Message {
}
