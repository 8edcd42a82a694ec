/*
 * Device facts and small settings kept in the record store SYSTEM_RS. Each record holds a UTF key,
 * an int length and that many payload bytes. readRecord scans for the first record with a matching
 * key, and writeRecord overwrites that record or adds a new one. The font type is cached in a
 * static field after its first read. The system id is read from the store on each call and, when
 * absent, fetched over the shared session and saved. Platform and device id come from system
 * properties.
 */
package unnamed;

import com.zalverio.x30.browser.X30;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SystemInfo {
  /**
   * -1 means not loaded yet.
   */
  private static byte fontType = -1;

  public static byte getFontType() {
    // When the record is missing or empty the field stays -1, and the check below turns it into 0
    // and caches that, so the store is not read again.
    if(fontType == -1) {
      final byte[] data = readRecord("fonttype");
      if(data != null && data.length > 0) {
        fontType = data[0];
      }
    }

    if(fontType == -1) {
      return fontType = 0;
    }

    return fontType;
  }

  /**
   * The cache is updated even when the write fails, since the result of writeRecord is ignored.
   */
  public static void setFontType(final byte fontType) {
    SystemInfo.fontType = fontType;

    writeRecord("fonttype", new byte[] { fontType });
  }

  /**
   * When the id is absent and the fetch returns null, nothing is stored and null is returned, so
   * the next call tries again. The bytes become a string in the platform default encoding.
   */
  public static String getSystemId() {
    byte[] bytes = readRecord("sysid");
    if(bytes == null) {
      if((bytes = fetchSystemId()) != null) {
        writeRecord("sysid", bytes);
      }
    }
    return bytes != null ? new String(bytes) : null;
  }

  /**
   * Returns the record id written, or -1 for a null id or any exception, including a null payload.
   */
  private static int writeRecord(final String id, final byte[] bytes) {
    if(id == null) {
      return -1;
    }

    RecordStore rs  = null;

    try {
      rs = RecordStore.openRecordStore("SYSTEM_RS", true);
      final RecordEnumeration re = rs.enumerateRecords(null, null, true);
      final int size = re.numRecords();
      int recordId = -1;
      boolean isFound = false;

      ByteArrayInputStream bin = null;
      DataInputStream din = null;

      //read and get the update record
      for(int i = 0; i < size; i++) {
        recordId = re.nextRecordId();
        final byte[] data = rs.getRecord(recordId);
        bin = new ByteArrayInputStream(data);
        din = new DataInputStream(bin);

        // Every record must begin with a writeUTF key; a record in any other format throws and
        // makes the write return -1.
        final String rId = din.readUTF();

        if(rId.equals(id)) {
          isFound = true;
          break;
        }
      }

      //close resource
      if(din != null) {
        try {
          din.close();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }

      if(bin != null) {
        try {
          bin.close();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }

      // Payload layout: key as UTF, then the byte count, then the bytes one by one, matching what
      // readRecord expects.
      final ByteArrayOutputStream bout = new ByteArrayOutputStream();
      final DataOutputStream dout = new DataOutputStream(bout);

      dout.writeUTF(id);
      dout.writeInt(bytes.length);
      for(int k = 0; k < bytes.length; k++) {
        dout.writeByte(bytes[k]);
      }
      dout.flush();
      dout.close();

      // if this record is already existed then we update it
      final byte[] record = bout.toByteArray();
      int resultId;
      if(isFound) {
        rs.setRecord(recordId, record, 0, record.length);
        resultId = recordId;
      } else { // or add new one to record
        resultId = rs.addRecord(record, 0, record.length);
      }
      return resultId;
    } catch(Exception e) {
      return -1;
    } finally {
      try {
        if(rs != null) {
          rs.closeRecordStore();
        }
      } catch(Exception e) {
      }
    }
  }

  /**
   * The store is created if it is missing. The method returns the payload of the first record
   * whose key matches, or null when none matches or any error occurs.
   */
  private static byte[] readRecord(final String id) {
    RecordStore rs  = null;

    try {
      rs = RecordStore.openRecordStore("SYSTEM_RS", true);
      final RecordEnumeration re = rs.enumerateRecords(null, null, true);
      final int size = re.numRecords();
      for(int i = 0; i < size; i++) {
        final int recordId = re.nextRecordId();
        final byte[] data = rs.getRecord(recordId);
        final ByteArrayInputStream bin = new ByteArrayInputStream(data);
        final DataInputStream din = new DataInputStream(bin);

        final String rId = din.readUTF();

        if(rId.equals(id)) {
          // The stored length decides how many bytes are copied; a record shorter than that throws
          // and yields null.
          final byte[] buf = new byte[din.readInt()];

          for(int k = 0; k < buf.length; k++) {
            buf[k] = din.readByte();
          }
          din.close();
          bin.close();
          return buf;
        }
      }
    } catch(InvalidRecordIDException e) {
      e.printStackTrace();
    } catch(Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if(rs != null) {
          rs.closeRecordStore();
        }
      } catch(Exception e) {}
    }

    return null;
  }

  /**
   * Returns the raw reply bytes, or null on an exception or when the session gives no data.
   */
  private static byte[] fetchSystemId() {
    final String uuidServiceUrl = "http://localhost:8080/x30/servlet/uuid";

    try {
      return X30.getInstance().getSession().sendRequest(uuidServiceUrl, null);
    } catch(Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Vendor detection comes first, through a carrier property and then the presence of a graphics
   * class; otherwise the generic microedition.platform property is used, which may be null.
   */
  public static String getPlatform() {
    String platform = null;

    // For motorola devices, try the "com.mot.carrier.URL" property.
    final String mot_model = System.getProperty("com.mot.carrier.URL");
    if (mot_model != null) {
      platform = "motorola";
    }

    // For motorola devices, try find class "com.motorola.graphics.j3d.Graphics3D".
    if (platform == null) {
      try {
        // Throws when the class is absent; the catch takes any Throwable, so link errors also fall
        // through to the next check.
        Class.forName("com.motorola.graphics.j3d.Graphics3D");
        platform = "motorola";
      } catch (Throwable t) {
        // Do nothing, its intentional.
      }
    }

    // Fall back to the generic platform property.
    if (platform == null) {
      platform = System.getProperty("microedition.platform");
    }
    return platform;
  }

  /**
   * Tries a fixed list of vendor property names in order and returns the first non-null value. If
   * none is set, or a property lookup throws, the result is null.
   */
  public static String getImei() {
    String imei = null;
    try {
      if ((imei = System.getProperty("phone.imei")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.nokia.imei")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.nokia.IMEI")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.nokia.mid.imei")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.sonyericsson.imei")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("IMEI")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.motorola.IMEI")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.samsung.imei")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.siemens.imei")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.siemens.IMEI")) != null) {
        return imei;
      }
      if ((imei = System.getProperty("com.lge.imei")) != null) {
        return imei;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return imei;
  }
}
