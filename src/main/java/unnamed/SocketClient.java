/*
 * Client for a framed request and reply protocol over one persistent socket. sendRequest connects
 * on demand; connect opens the streams, sends the STATIC_HEADER request through openStream and
 * starts the session state. Each request is a 4-byte big-endian length followed by UTF-8 key=value
 * lines ending in url=..., and a reply uses the same framing. The reply body is read in chunks of
 * up to 128 bytes, with progress reported, and then passed through Decoder. Any failure drops the
 * connection so the next call reconnects. Public methods are synchronized on the instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient  {
  /**
   * Static, so it counts bytes sent and received by every instance, including the 4-byte length
   * prefixes.
   */
  private static long bytesTransferred = 0;

  private SessionState session = null;
  private SocketConnection socket = null;
  private OutputStream output = null;
  private InputStream input = null;

  private String staticHeader = null;
  private boolean busy = false;

  public final synchronized InputStream openStream(final String url) {
    // Wraps the reply in a stream; null is returned for requests that get no reply or when
    // decoding fails.
    return readStream(url, null);
  }

  private synchronized InputStream readStream(final String url, final ResponseListener listener) {
    busy = false;
    try {
      final byte[] bytes = sendRequest(url, null);
      if(bytes == null) {
        return null;
      }
      return new ByteArrayInputStream(bytes);
    } finally {
      busy = true;
    }
  }

  public final synchronized byte[] sendRequest(final String url, final ResponseListener listener) {
    busy = false;
    try {
      // If connect still leaves any of the three fields null, the whole connection is torn down
      // and the request fails with an exception.
      if(socket == null || input == null || output == null) {
        connect();

        if(socket == null || input == null || output == null) {
          disconnect();

          throw new Exception("Unable to connect to the socket server");
        }
      }

      final StringBuffer postData = new StringBuffer();

      // The device header is built once and cached, while the sysid line is fetched anew and
      // appended on every STATIC_HEADER request.
      if("STATIC_HEADER".equalsIgnoreCase(url)) {
        if(staticHeader == null) {
          final StringBuffer buf = new StringBuffer();
          buf.append("browser-version=").append("2.12").append("\r\n");
          final String platform = SystemInfo.getPlatform();
          buf.append("device-platform=").append(platform != null ? platform : "UNKOWN").append("\r\n");
          final String imei = SystemInfo.getImei();
          buf.append("imei=").append(imei != null ? imei : "UNKOWN").append("\r\n");
          buf.append("screen-width=").append(String.valueOf(AppContext.getInstance().getWidth())).append("\r\n");
          buf.append("screen-height=").append(String.valueOf(AppContext.getInstance().getHeight())).append("\r\n");

          staticHeader = buf.toString();
        }
        postData.append(staticHeader);

        System.out.println("Adding configuration header: ConfigurationUtil.getSystemIdentifier()=" + SystemInfo.getSystemId());
        postData.append("sysid=").append(SystemInfo.getSystemId()).append("\r\n");
      }
      postData.append("url=").append(url);
      // The frame length is the UTF-8 byte count, not the character count. Example: a 300-byte
      // body gives the prefix 0, 0, 1, 44.
      final byte[] bytes = postData.toString().getBytes("UTF-8");
      // 4-byte big-endian length prefix followed by the request body
      output.write(new byte[] { (byte) (bytes.length >> 24), (byte) (bytes.length >> 16), (byte) (bytes.length >> 8), (byte) bytes.length });
      output.write(bytes);
      output.flush();
      // Counts the body plus the 4-byte prefix.
      bytesTransferred += bytes.length + 4;

      // Any url starting with BYE, PING or STATIC_HEADER is sent without waiting for a reply, so
      // the socket is not read.
      if(url.startsWith("BYE") || url.startsWith("PING") || url.startsWith("STATIC_HEADER")) {
        return null;
      }

      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      int totalRead = 0;
      byte buffer[] = new byte[4];
      int read;
      int length;

      // End of stream here means the server closed the connection; the socket is dropped and a
      // placeholder body is returned instead of null.
      if((read = input.read(buffer)) == -1) {
        disconnect();
        return "<body>Empty response from server</body>".getBytes("UTF-8");
      }

      // The lower three bytes are masked with 0xff to stop sign extension. Example: 0, 0, 1, 44
      // gives 256 + 44 = 300. A length of zero or less skips the loop, and an empty array goes to
      // the decoder.
      length = (buffer[0] << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
      bytesTransferred += 4;

      int step = 0;
      while(totalRead < length) {
        // Reads take min(128, remaining) bytes; a 300-byte body needs at least three reads, of
        // 128, 128 and 44 bytes.
        final int bufferSize = (length - totalRead) >= 128 ? 128 : (length - totalRead);

        buffer = new byte[bufferSize];
        if((read = input.read(buffer)) == -1) {
          disconnect();
          return "<body>Server sent back length of response but response body is empty</body>".getBytes("UTF-8");
        }

        bytesTransferred += read;
        out.write(buffer, 0, read);
        totalRead += read;

        if(listener != null) {
          // The listener is called only when the whole percentage rises, so it gets at most 100
          // calls. Example: 128 of 300 bytes gives 12800 / 300 = 42.
          final int newStep = ((totalRead * 100)/length);
          if(newStep > step) {
            step = newStep;

            listener.onStatus("", (byte) 32, step);
          }
        }
      }

      // A null result from the decoder is logged and returned as null, leaving the connection
      // open.
      final byte[] data = Decoder.decode(out.toByteArray());
      if(data != null) {
        return data;
      }

      Log.warn("Failed to read data from " + url);

      return null;
    } catch(Throwable t) {
      // A broken connection is dropped, so the next request opens a new one.
      disconnect();
      // The original exception is rethrown unchanged, checked or not, so callers see its real
      // type.
      throw rethrow(t);
    } finally {
      busy = true;

      // Runs after every request, whether it succeeded or failed.
      System.gc();
    }
  }

  public final synchronized void disconnect() {
    // getSession creates a session if none exists, so stop is always called on a real object. The
    // session is stopped before the streams close.
    SessionState session = getSession();

    session.stop();
    
    try {
      output.close();
    } catch(Exception e) {}
    // Nulling each field makes the next sendRequest see no connection and reconnect.
    output = null;

    try {
      this.input.close();
    } catch(Exception e) {}
    input = null;

    try {
      socket.close();
    } catch(Exception e) {}
    socket = null;
  }

  private synchronized void connect() {
    try {
      // The system property x30.server points the client at another server, such as this machine.
      final String host = System.getProperty("x30.server");
      // Without the property, a fixed default host is used; the port is always 9999.
      final String service = "socket://" + (host != null ? host : "203.0.113.10") + ":9999";

      socket = (SocketConnection) Connector.open(service);
      output = socket.openOutputStream();
      input = socket.openInputStream();

      if(socket == null || output == null || input == null) {
        try {
          output.close();
        } catch(Exception e) {}
        output = null;

        try {
          this.input.close();
        } catch(Exception e) {}
        input = null;

        try {
          socket.close();
        } catch(Exception e) {}
        socket = null;

        throw new Exception("Cannot connect to server");
      }

      // Goes back through openStream into sendRequest on this same thread. The fields are already
      // set, so it does not reconnect, and the instance lock is reentrant, so the nested
      // synchronized call proceeds.
      openStream("STATIC_HEADER");

      getSession().start();
    } catch(Exception e) {
      // Tears down the same way disconnect does, but without stopping the session, since start was
      // never reached.
      e.printStackTrace();
      try {
        output.close();
      } catch(Exception ex) {}
      output = null;

      try {
        this.input.close();
      } catch(Exception ex) {}
      input = null;

      try {
        socket.close();
      } catch(Exception ex) {}
      socket = null;

      throw rethrow(e);
    }
  }

  /**
   * Created on first use and bound to this client; later calls return the same object.
   */
  private SessionState getSession() {
    if(session == null) {
      session = new SessionState(this);
    }
    return session;
  }

  public static long getBytesTransferred() {
    return bytesTransferred;
  }

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // The RuntimeException return type is never produced; it lets call sites write throw
    // rethrow(t) so the language treats that path as ended.
    throw (T) thrown;
  }
}
