/*
 * Stores pages in one RMS record store, each record flagged either as the latest page or as a
 * history entry. Every public method first re-reads the whole store through read, then adds or
 * deletes single records by id through add and delete. Each of those opens and closes the store
 * itself. The methods synchronize on the singleton, so one read-then-change sequence ends before
 * the next begins. read sorts records by ascending id, and that order is the age order that
 * getPrevious and the history trimming rely on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Pages kept in the RMS store HOME_HTML_CACHE: the latest page (the home page) and the history of
 * pages left, newest last. Entries come back as CommandParser(page URL, page markup, selection
 * path).
 */
public final class PageCache {
  static final String STORE = "HOME_HTML_CACHE";
  /**
   * Caps only the history records; the record flagged latest is not counted.
   */
  static final int MAX_HISTORY = 10;

  private static PageCache instance;

  private PageCache() {}

  public static synchronized PageCache getInstance() {
    if(instance == null) {
      instance = new PageCache();
    }
    return instance;
  }

  public final synchronized void clearHistory() {
    final Vector records = read();
    for(int i = 0; i < records.size(); i++) {
      final Object[] record = (Object[]) records.elementAt(i);
      if(!((Boolean) record[1]).booleanValue()) {
        delete(((Integer) record[0]).intValue());
      }
    }
  }

  public final synchronized CommandParser getLatest() {
    final Vector records = read();
    // Scans from the highest id down, so if several records are flagged latest, the newest one is
    // returned.
    for(int i = records.size() - 1; i >= 0; i--) {
      final Object[] record = (Object[]) records.elementAt(i);
      if(((Boolean) record[1]).booleanValue()) {
        return (CommandParser) record[2];
      }
    }
    return null;
  }

  /**
   * Takes the newest page of the history out and returns it, or null.
   */
  public final synchronized CommandParser getPrevious() {
    final Vector records = read();
    for(int i = records.size() - 1; i >= 0; i--) {
      final Object[] record = (Object[]) records.elementAt(i);
      if(!((Boolean) record[1]).booleanValue()) {
        // Deleting before returning makes each call pop one entry, so repeated calls walk back
        // through the history.
        delete(((Integer) record[0]).intValue());
        return (CommandParser) record[2];
      }
    }
    return null;
  }

  /**
   * Keeps the current page as the latest one, in place of the one before.
   */
  public final synchronized void save(final String content, final String selectionPath) {
    final Vector records = read();
    // Drops every record flagged latest before adding the new one, leaving exactly one latest
    // page.
    for(int i = 0; i < records.size(); i++) {
      final Object[] record = (Object[]) records.elementAt(i);
      if(((Boolean) record[1]).booleanValue()) {
        delete(((Integer) record[0]).intValue());
      }
    }
    add(true, null, content, selectionPath);
  }

  /**
   * Adds a page left to the history; past MAX_HISTORY pages the oldest is dropped.
   */
  public final synchronized void save(final String url, final String content, final String selectionPath) {
    // The record is added before counting so that the count includes it. Example: with ten history
    // entries stored, the scan from the newest reaches 11 at the oldest and deletes it.
    add(false, url, content, selectionPath);
    final Vector records = read();
    int history = 0;
    for(int i = records.size() - 1; i >= 0; i--) {
      final Object[] record = (Object[]) records.elementAt(i);
      if(!((Boolean) record[1]).booleanValue() && ++history > MAX_HISTORY) {
        delete(((Integer) record[0]).intValue());
      }
    }
  }

  /**
   * Every record, oldest first, as { record id, latest flag, entry }.
   */
  private static Vector read() {
    final Vector records = new Vector();
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(STORE, true);
      // Enumeration order is not relied on; the insertion loop below keeps the vector sorted by
      // ascending id.
      final RecordEnumeration e = store.enumerateRecords(null, null, false);
      while(e.hasNextElement()) {
        final int id = e.nextRecordId();
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
        final Boolean latest = new Boolean(in.readBoolean());
        final String url = in.readUTF();
        final String path = in.readUTF();
        // Reads in the same order that add writes: flag, URL, path, then a length-prefixed UTF-8
        // body.
        final byte[] content = new byte[in.readInt()];
        in.readFully(content);
        // Empty URL or path strings, which add writes in place of null, are turned back into null
        // here.
        final Object[] record = new Object[] { new Integer(id), latest,
            new CommandParser(url.length() > 0 ? url : null, new String(content, "UTF-8"), path.length() > 0 ? path : null) };
        int at = records.size();
        while(at > 0 && ((Integer) ((Object[]) records.elementAt(at - 1))[0]).intValue() > id) {
          at--;
        }
        records.insertElementAt(record, at);
      }
    } catch(Exception e) {
      // An exception ends the scan, but the records read before it are still returned.
      Log.warn("Failed to read the page cache", e);
    } finally {
      close(store);
    }
    return records;
  }

  private static void add(final boolean latest, final String url, final String content, final String path) {
    RecordStore store = null;
    try {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final DataOutputStream out = new DataOutputStream(bytes);
      out.writeBoolean(latest);
      // writeUTF needs a string, so null is stored as an empty string and read maps it back.
      out.writeUTF(url != null ? url : "");
      out.writeUTF(path != null ? path : "");
      final byte[] data = content.getBytes("UTF-8");
      out.writeInt(data.length);
      out.write(data);
      out.close();
      store = RecordStore.openRecordStore(STORE, true);
      store.addRecord(bytes.toByteArray(), 0, bytes.size());
    } catch(Exception e) {
      // Any failure here, including while encoding, is only logged, and the page is not stored.
      Log.warn("Failed to save a page", e);
    } finally {
      close(store);
    }
  }

  private static void delete(final int id) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(STORE, true);
      store.deleteRecord(id);
    } catch(Exception e) {
      Log.warn("Failed to drop a page", e);
    } finally {
      close(store);
    }
  }

  private static void close(final RecordStore store) {
    try {
      if(store != null) {
        store.closeRecordStore();
      }
    } catch(Exception e) {
    }
  }
}
