package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message through the phone's Wireless Messaging API.
 */
public final class SmsSender {

  private SmsSender() {}

  public static void send(final String number, final String text) throws IOException {
    final MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
    try {
      final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
      message.setPayloadText(text);
      connection.send(message);
    } finally {
      // Closing in finally releases the connection even when creating or sending the message
      // throws.
      connection.close();
    }
  }
}
