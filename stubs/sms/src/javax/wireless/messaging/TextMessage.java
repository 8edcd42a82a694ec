/*
 * Stand-in for the Wireless Messaging API (JSR 120) interface javax.wireless.messaging.TextMessage,
 * because that API is not available on this machine (no registry serves it). Only what the
 * MIDlet's SMS sender uses is declared.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

    void setPayloadText(String data);

    String getPayloadText();
}
