/*
 * Stand-in for the Wireless Messaging API (JSR 120) interface
 * javax.wireless.messaging.MessageConnection, because that API is not available on this machine
 * (no registry serves it). Only what the MIDlet's SMS sender uses is declared.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

/** A connection, opened with Connector.open("sms://..."), that sends messages. */
public interface MessageConnection extends javax.microedition.io.Connection {

    /** Message type for {@link #newMessage(String)}: a {@link TextMessage}. */
    String TEXT_MESSAGE = "text";

    /**
     * @throws IllegalArgumentException if the type is not supported
     */
    Message newMessage(String type);

    /**
     * @throws IOException if the message cannot be sent or the connection is closed
     * @throws IllegalArgumentException if the message is not one made by this connection
     */
    void send(Message msg) throws IOException, InterruptedIOException;
}
