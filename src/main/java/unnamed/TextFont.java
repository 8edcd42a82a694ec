/*
 * Wraps either a CustomFont or a platform Font behind one drawing and measuring interface, and
 * setFont decides once which path each call takes. It also offers a lookup of cached images in a
 * record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class TextFont {
	private boolean customFont;
	/**
	 * Either a CustomFont or a Font. When customFont is false, the measuring methods cast it to
	 * Font.
	 */
	private Object font;

	public TextFont() {
	}

	public static Image loadCachedImage(String urlstr) {
		RecordStore recordStore = null;
		RecordEnumeration records = null;
		Image result = null;
		try {
			// Opening with create true means a missing store is created empty, and the loop then
			// finds nothing and returns null.
			recordStore = RecordStore.openRecordStore("IMAGE_CACHE", true);

			records = recordStore.enumerateRecords(null, null, true);
			int numRecords = records.numRecords();

			for (int i = 0; i < numRecords; i++) {
				int id = records.nextRecordId();
				byte[] buffer = recordStore.getRecord(id);
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bais);

				// Each record holds a UTF name, a long that is read and ignored, an int length,
				// and that many image bytes.
				String name = dis.readUTF();
				if (!name.equals(urlstr))
					continue;

				dis.readLong();
				int size = dis.readInt();
				buffer = new byte[size];
				for (int j = 0; j < size;) {
					buffer[j++] = dis.readByte();
				}

				// Stops at the first matching name. Errors are printed and leave the result null,
				// and the store is closed in finally.
				result = Image.createImage(buffer, 0, buffer.length);

				dis.close();
				bais.close();
				break;
			}

		} catch (InvalidRecordIDException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	public TextFont(Object font) {
		setFont(font);
	}

	public void setFont(Object font) {
		this.font = font;

		// Tested by every drawing and measuring method to choose the CustomFont path.
		customFont = font instanceof CustomFont;
	}

	public int drawString(Graphics graphics, String text, int x, int y, int anchor) {
		return drawStringClipped(graphics, text, 0, text.length(), x, y, anchor);
	}

	/**
	 * Returns the pixel width drawn, or 0 without drawing when the object is neither font type.
	 */
	public int drawStringClipped(Graphics graphics, String text, int beginIndex, int length, int x, int y, int anchor) {
		if (customFont)
			return ((CustomFont) font).drawStringClipped(graphics, text, beginIndex, length, x, y, anchor);
		if (font instanceof Font) {
			graphics.setFont((Font) font);
			graphics.drawSubstring(text, beginIndex, length, x, y, anchor);
			return ((Font) font).substringWidth(text, beginIndex, length);
		}
		return 0;
	}

	public int charWidth(char ch) {
		if (customFont) {
			return ((CustomFont) font).charWidth(ch);
		}
		return ((Font) font).charWidth(ch);
	}

	public int stringWidth(String str) {
		return substringWidth(str, 0, str.length());
	}

	public int substringWidth(String str, int offset, int len) {
		if (customFont) {
			return ((CustomFont) font).substringWidth(str, offset, len);
		}
		return ((Font) font).substringWidth(str, offset, len);
	}

	public int getFontHeight() {
		if (customFont) {
			return ((CustomFont) font).getHeight();
		}
		return ((Font) font).getHeight();
	}

	public static TextFont createDefault() {
		// Font type 0 selects the custom default font. Any other value uses the small plain system
		// font.
		if (SystemInfo.getFontType() == 0) {
			return new TextFont(CustomFont.createDefault());
		}
		return new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}

	public TextFont deriveFont(int attrib) {
		if (customFont) {
			return new TextFont(((CustomFont) font).deriveFont(attrib));
		}
		// For a platform font, attrib is used as the style of a small system-face font.
		return new TextFont(Font.getFont(Font.FACE_SYSTEM, attrib, Font.SIZE_SMALL));
	}

	public int getStyle() {
		if (customFont) {
			return ((CustomFont) font).getStyle();
		}
		return ((Font) font).getStyle();
	}
}
