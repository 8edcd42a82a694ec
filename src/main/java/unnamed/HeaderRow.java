/*
 * A list row that wraps a header and up to five further texts into cached line vectors and paints
 * them beside an optional image. Each setter clears the affected cache and asks for a repaint.
 * paint and getMinimumSize rebuild the caches through invalidate, which also sets the height and
 * the dirty flag that getPreferredWidth requires. Direction keys and pointer releases flip focus.
 * The default command reaches the listener on a FIRE key that followed notifyAction, or on a
 * release that leaves the row focused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List row showing a header, several body texts and an optional image.
 * Selection is toggled by directional keys or pointer release.
 */
public final class HeaderRow extends Component {

  /**
   * body, detail, note, extra and footer all share bodyLines and the row font, while header alone
   * uses headerFont.
   */
  private String header, body, detail, note, extra, footer;  
  private Vector headerLines = null; // cached text
  private Vector bodyLines = null;    
  private Image image; // cached image
  private TextFont headerFont = null; // font for the header
  private boolean pressed = false;

  public HeaderRow() {
    super();
    // Theme fonts fill in whichever font is still null after the superclass constructor.
    // headerFont always is, since its initializer sets it to null.
    if (font == null) {
		  font = AppContext.getTheme().getFont("row.font");
	  }
    if (headerFont == null) {
      headerFont = AppContext.getTheme().getFont("row.header.font");
    }
    // 0xFF000000 marks no background, so paint skips the rounded fill.
    backgroundColor = 0xFF000000;
  }

  public final void invalidate() {
    // Wrap header and body texts to the available width and compute the height
    final int width = getWidth() - 8;
    // Text width leaves 4 pixels on each side, and an image costs its width plus 8 more. Example:
    // a 240-pixel row gives 232, or 192 with a 32-pixel image.
    int max = (image != null) ? width - image.getWidth() - 8 : width;
    headerLines = TextUtil.wrapText(header, headerFont, max, max);
    // Every call rebuilds both caches, and a null or blank text adds no lines.
    bodyLines = new Vector();
    if (body != null && body.trim().length() > 0) {
      final Vector lines = TextUtil.wrapText(body, font, max, max);
      for (int i = 0; i < lines.size(); i++) {
        bodyLines.addElement(lines.elementAt(i));
      }
    }
    if (detail != null && detail.trim().length() > 0) {
      final Vector lines = TextUtil.wrapText(detail, font, max, max);
      for (int i = 0; i < lines.size(); i++) {
        bodyLines.addElement(lines.elementAt(i));
      }
    }
    if (note != null && note.trim().length() > 0) {
      final Vector lines = TextUtil.wrapText(note, font, max, max);
      for (int i = 0; i < lines.size(); i++) {
        bodyLines.addElement(lines.elementAt(i));
      }
    }
    if (extra != null && extra.trim().length() > 0) {
      final Vector lines = TextUtil.wrapText(extra, font, max, max);
      for (int i = 0; i < lines.size(); i++) {
        bodyLines.addElement(lines.elementAt(i));
      }
    }
    if (footer != null && footer.trim().length() > 0) {
      final Vector lines = TextUtil.wrapText(footer, font, max, max);
      for (int i = 0; i < lines.size(); i++) {
        bodyLines.addElement(lines.elementAt(i));
      }
    }
    // Height is the header lines times the header font height, plus the body lines times the row
    // font height, raised to at least the image height, then plus 8 for margins. Example: 2 header
    // lines at 14 and 3 body lines at 12 give 64. A 32-pixel image keeps it at 64, so the result
    // is 72.
    height = (headerFont.getFontHeight() * headerLines.size());
    height += font.getFontHeight() * bodyLines.size();
    if (image != null) {
      height = Math.max(height, image.getHeight());
    }
    height += 8;
    dirty = true;
  }

  public final boolean isListening() {
    return false;
  }

  /**
   * Called by the GUI engine to paint the row.
   * @param g Graphics instance
   */
  public final void paint(Graphics g) {

    // Either cache being null, as a setter leaves it, triggers a full rewrap before drawing.
    if (headerLines == null || bodyLines == null) {
      invalidate();
    }
    
    Theme theme = AppContext.getTheme();

    final int w = getWidth();
    final int h = getHeight();
    if (backgroundColor != 0xFF000000) {
      g.setColor(backgroundColor);
      // The rounded fill extends 8 pixels past the row height.
      g.fillRoundRect(0, 0, w, h + 8, 8, 8);
    }
    
    // fill background
    if (isFocused()) {
      // The focus highlight is painted over any background fill.
      g.setColor(theme.getColor("row.hover.bg.color"));
      g.fillRect(0, 0, w, h);
    }
        
    // paint bullet image if required
    if (image != null) {
      g.drawImage(image, 4, 4, Graphics.LEFT | Graphics.TOP);
    }
    
    int y = 4;
    // Text starts 4 pixels after the image's right edge, and the image itself sits 4 pixels in.
    // Without an image, text starts at 4.
    int dx = (image != null ? (image.getWidth() + 4) : 0) + 4;
    
    // paint header
    g.setColor(theme.getColor("row.fg.color"));

    int fontHeight = headerFont.getFontHeight();
    for (int i = 0, len = headerLines.size(); i < len; i++) {
      final String line = (String) headerLines.elementAt(i);
      headerFont.drawString(g, line, dx, y, Graphics.LEFT | Graphics.TOP);
      y += fontHeight;
    }

    // paint body
    fontHeight = font.getFontHeight();
    for (int i = 0, len = bodyLines.size(); i < len; i++) {
      final String line = (String) bodyLines.elementAt(i);
      font.drawString(g, line, dx, y, Graphics.LEFT | Graphics.TOP);
      y += fontHeight;
    }
    
    g.setColor(theme.getColor("row.border.color"));
    // A one-pixel separator is drawn on the row's last pixel line.
    g.drawLine(0, h - 1, w, h - 1);
  }

  public final void setHeader(final String header) {
    this.header = header;
    this.headerLines = null;
    repaint();
  }
  
  public final void setBody(final String body) {
    this.body = body;
    this.bodyLines = null;
    repaint();
  }
  
  public final void setDetail(final String detail) {
    this.detail = detail;
    this.bodyLines = null;
    repaint();
  }
  
  public final void setNote(final String note) {
    this.note = note;
    this.bodyLines = null;
    repaint();
  }
  
  public final void setExtra(final String extra) {
    this.extra = extra;
    this.bodyLines = null;
    repaint();
  }
  
  public final void setFooter(final String footer) {
    this.footer = footer;
    this.bodyLines = null;
    repaint();
  }
  
  public final void setFocused(final boolean focused) {
    super.setFocused(focused);
    repaint();
  }

  public final int[] getMinimumSize() {
    // Only the header cache is checked. The returned size is the width field and the height
    // computed by invalidate.
    if (headerLines == null) {
      invalidate();
    }
    return new int[] {width, height};
  }

  public final int getPreferredWidth() {
    // dirty is set by invalidate, so calling this before any layout throws IllegalStateException.
    if (!dirty) {
			throw new IllegalStateException("The element is not validated.");
		} else {
			return getPreferredSize()[0];
		}
  }

  /**
   * A release flips the focus. The default command fires only when the flip leaves the row
   * focused.
   */
  protected final void onPointerReleased(int x, int y) {
    // Without both a default command and a listener, a release neither flips focus nor fires.
    if (defaultCommand != null && listener != null) {
      setFocused(!isFocused());
      if (isFocused()) {
        listener.handleCommand(defaultCommand, this);
      }
    }
    super.onPointerReleased(x, y);
  }
  
  protected final void notifyAction(int key) {
    // Records that an action key arrived, so the next notifyEvent may fire the command.
    pressed = true;
    super.notifyAction(key);
  }

  protected final void notifyEvent(int keyCode) {
    final int gk = AppContext.getInstance().getGameAction(keyCode);
    // Any direction key toggles the focus instead of running the command.
    if (gk == Canvas.LEFT || gk == Canvas.DOWN || gk == Canvas.RIGHT || gk == Canvas.UP) {
      setFocused(!isFocused());
    } else if (defaultCommand != null && listener != null) {
      // FIRE runs the command only when notifyAction ran since the last notifyEvent. pressed is
      // cleared after every event, so a FIRE event on its own does nothing.
      if (gk == Canvas.FIRE && pressed) {
        listener.handleCommand(defaultCommand, this);
      }
    }
    pressed = false;
    super.notifyEvent(keyCode);
  }

  public final void setImagePath(final String path) {
    // A null or blank path keeps the current image. The line caches are not reset here, so the
    // image's width enters layout at the next invalidate.
    if (path != null && path.trim().length() > 0) {
      this.image = new ImageLoader().loadImage(path);
    }
  }

}
