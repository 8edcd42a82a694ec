package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Where a theme comes from: a "file://" URL names a properties file inside the MIDlet jar.
 */
public final class ThemeSource {
  private final String path;

  public ThemeSource(final String url) {
    final String name = url.startsWith("file://") ? url.substring("file://".length()) : url;
    path = name.startsWith("/") ? name : "/" + name;
  }

  /**
   * The folder of the properties file, ending with "/", where the theme's icons are.
   */
  final String getFolder() {
    return path.substring(0, path.lastIndexOf('/') + 1);
  }

  /**
   * Reads the "key=value" lines; blank lines and lines starting with # are skipped.
   */
  final Hashtable load() throws IOException {
    final InputStream in = getClass().getResourceAsStream(path);
    if(in == null) {
      throw new IOException("Theme not found: " + path);
    }
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      final byte[] chunk = new byte[512];
      int read;
      while((read = in.read(chunk)) != -1) {
        bytes.write(chunk, 0, read);
      }
    } finally {
      in.close();
    }
    final Hashtable values = new Hashtable();
    final Tokenizer lines = new Tokenizer(new String(bytes.toByteArray(), "UTF-8"), "\r\n", false);
    while(lines.hasMoreTokens()) {
      final String line = lines.nextToken().trim();
      final int equals = line.indexOf('=');
      if(line.startsWith("#") || equals <= 0) {
        continue;
      }
      values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
    }
    return values;
  }
}
