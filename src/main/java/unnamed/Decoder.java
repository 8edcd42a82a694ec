package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the server's response bodies, which are sent GZIP-compressed.
 */
public final class Decoder {

  private Decoder() {}

  /**
   * Returns the inflated body, or null when it is not a GZIP stream.
   */
  public static byte[] decode(final byte[] data) {
    try {
      final GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final byte[] buffer = new byte[1024];
      int read;
      while((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      in.close();
      return out.toByteArray();
    } catch(IOException e) {
      return null;
    }
  }
}
