/*
 * Stand-in for a phone's SMS service, because there is no SMS network (and no Wireless Messaging
 * API implementation) on this machine. MicroEmulator's Connector opens a URL with scheme "sms" by
 * loading the class org.microemu.cldc.sms.Connection, creating it with its no-argument
 * constructor and calling ConnectionImplementation.openConnection(name, mode, timeouts).
 *
 * Every message "sent" is delivered to an outbox: it is printed to standard output as
 *   sms-outbox: to=<number> text=<text>
 * and, when the system property x30.sms.outbox names a file, appended to that file (UTF-8) as one
 * line  <number>TAB<text>. Backslash, tab, CR and LF in the text are written as \\ \t \r \n so that
 * each message stays on one line.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    /** System property naming the outbox file. */
    public static final String OUTBOX_PROPERTY = "x30.sms.outbox";

    private static final String PREFIX = "sms://";

    private static final Object OUTBOX_LOCK = new Object();

    private String number;

    private boolean closed;

    /** Used by MicroEmulator's Connector, which then calls openConnection. */
    public Connection() {
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (name == null || !name.startsWith(PREFIX) || !isPhoneNumber(name.substring(PREFIX.length()))) {
            throw new IOException("Not an SMS address (sms://<phone number>): " + name);
        }
        Connection connection = new Connection();
        connection.number = name.substring(PREFIX.length());
        return connection;
    }

    /** Digits, with an optional leading '+'. */
    static boolean isPhoneNumber(String s) {
        int start = s.startsWith("+") ? 1 : 0;
        if (s.length() == start) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (closed || number == null) {
            throw new IOException("SMS connection is closed");
        }
        if (!(msg instanceof Text)) {
            throw new IllegalArgumentException("Not a message of this connection: " + msg);
        }
        String text = ((Text) msg).getPayloadText();
        String line = escape(text == null ? "" : text);
        System.out.println("sms-outbox: to=" + number + " text=" + line);
        String outbox = System.getProperty(OUTBOX_PROPERTY);
        if (outbox != null && outbox.length() > 0) {
            synchronized (OUTBOX_LOCK) {
                Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
                try {
                    out.write(number + "\t" + line + "\n");
                } finally {
                    out.close();
                }
            }
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\t': b.append("\\t"); break;
                case '\r': b.append("\\r"); break;
                case '\n': b.append("\\n"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    public void close() {
        closed = true;
    }

    /** The text message this connection makes. */
    private static final class Text implements TextMessage {

        private String text;

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
