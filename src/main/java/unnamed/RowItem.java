package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row item.
 */
public final class RowItem extends Component {
	private String title;
	private String subtitle;
	private String detailLine;
	private String noteLine;
	private String footerLine;
	private String hintLine;

	private Vector titleLines;
	private Vector bodyLines;

	private Image leadingIcon;
	private Image trailingIcon;

    private TextFont headerFont;

    private boolean selectable;
	private boolean pendingFire;

    /**
     * Constructs an item.
     */
    public RowItem() {
        titleLines = null;
        bodyLines = null;
        headerFont = null;
        selectable = true;
		pendingFire = false;

        // font holds the body font. headerFont, used for the title, is always loaded below
        // because it was just set to null.
        if (font == null) {
            font = AppContext.getTheme().getFont("row.font");
        }
        if (headerFont == null) {
            headerFont = AppContext.getTheme().getFont("row.header.font");
        }
    }

    /**
     * Validates the component.
     */
    public final void invalidate() {
        // Starts from the width minus 4 px on each side, then subtracts any icons; lineWidth takes
        // a further 8. For example, 240 wide with two 16 px icons leaves 200, so lines wrap at
        // 192.
        int width = getWidth() - 4 - 4;
        int lineWidth;

        if (leadingIcon != null)  {
            width -= leadingIcon.getWidth();
        }

        if (trailingIcon != null) {
            width -= trailingIcon.getWidth();
        }

        lineWidth = width - 8;

        // Format the text
        titleLines = TextUtil.wrapText(title, headerFont, lineWidth, lineWidth);
		// Body lines are rebuilt from scratch and filled in a fixed order: subtitle, detail, note,
		// footer, hint. Null or whitespace-only fields add no lines.
		bodyLines = new Vector();

		if (subtitle != null && subtitle.trim().length() > 0) {
			Vector extra = TextUtil.wrapText(subtitle, font, lineWidth, lineWidth);
			for (int i = 0; i < extra.size(); i++) {
				bodyLines.addElement(extra.elementAt(i));
			}
		}

		if (detailLine != null && detailLine.trim().length() > 0) {
			Vector extra = TextUtil.wrapText(detailLine, font, lineWidth, lineWidth);
			for (int i = 0; i < extra.size(); i++) {
				bodyLines.addElement(extra.elementAt(i));
			}
		}

		if (noteLine != null && noteLine.trim().length() > 0) {
			Vector extra = TextUtil.wrapText(noteLine, font, lineWidth, lineWidth);
			for (int i = 0; i < extra.size(); i++) {
				bodyLines.addElement(extra.elementAt(i));
			}
		}

		if (footerLine != null && footerLine.trim().length() > 0) {
			Vector extra = TextUtil.wrapText(footerLine, font, lineWidth, lineWidth);
			for (int i = 0; i < extra.size(); i++) {
				bodyLines.addElement(extra.elementAt(i));
			}
		}

		if (hintLine != null && hintLine.trim().length() > 0) {
			Vector extra = TextUtil.wrapText(hintLine, font, lineWidth, lineWidth);
			for (int i = 0; i < extra.size(); i++) {
				bodyLines.addElement(extra.elementAt(i));
			}
		}

        // Compute the height and make sure it is large enough
        // for the icon. Also compensate for vertical padding
        height = (titleLines.size() * headerFont.getFontHeight()) +
            (bodyLines.size() * font.getFontHeight());

        // Title lines count at the header font height and body lines at the body font height. The
        // text block is raised to the tallest icon before the 8 px padding is added. For example,
        // one 14 px title line and two 12 px body lines give 38; a 48 px icon lifts that to 48,
        // and the final height is 56.
        if (leadingIcon != null) {
            height = Math.max(height, leadingIcon.getHeight());
        }

        if (trailingIcon != null) {
            height = Math.max(height, trailingIcon.getHeight());
        }

        // Compensate for vertical padding
        height += 8;

        // Mark as validated
        dirty = true;
    }

    /**
     * Checks if the component is listening.
     * @return listening flag
     */
    public final boolean isListening() {
        return selectable;
    }

    /**
     * Sets the listening flag.
     * @param isListening listening flag
     */
    public final void setListeningFlag(boolean isListening) {
        selectable = isListening;
    }

    /**
     * Paints the row item.
     * @param g Graphics object
     */
    public final void paint(Graphics g) {
        // Either list being null triggers a full rewrap. setTitle clears only titleLines, and the
        // other text setters clear only bodyLines.
        if (titleLines == null || bodyLines == null) {
            invalidate();
        }

        Theme theme = AppContext.getTheme();
        int width = getWidth();
        int height = getHeight();
        int fontHeight = headerFont.getFontHeight();
        int dx = 0, dy = 0;

        // Update background
        if (backgroundColor != -16777216) {
            g.setColor(backgroundColor);
        } else {
            g.setColor(theme.getColor("row.bg.color"));
        }
        g.fillRect(0, 0, width, height);

        // Paint the highlight while focused
        if (isFocused()) {
            theme.paintHighlight(g, height);
        }

        // Paint left icon
        if (leadingIcon != null) {
            // The leading icon sits in the top-left padding corner, not centred.
            g.drawImage(leadingIcon, 4, 4, Graphics.LEFT | Graphics.TOP);
        }

        // Paint right icon
        if (trailingIcon != null) {
            // Right-aligned 4 px from the edge and centred vertically. For example, a height of 56
            // and a 16 px icon give y 20.
            g.drawImage(trailingIcon, width -
                trailingIcon.getWidth() - 4, (height - trailingIcon.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
        }

        // Paint foreground
        dx = (leadingIcon != null ? leadingIcon.getWidth() + 4 : 0) + 4;
        // Text starts after the leading icon, a 4 px gap and 4 px padding. For example, a 16 px
        // icon gives x 24, and no icon gives 4.
        dy += 4;
        if (isFocused()) {
            g.setColor(theme.getColor("row.fg.color"));
        } else {
            g.setColor(theme.getColor("row.fg.color"));
        }
        for (int i = 0, c = titleLines.size(); i < c; i++) {
            headerFont.drawString(g, (String)titleLines.elementAt(i),
                dx, dy, Graphics.LEFT | Graphics.TOP);
            dy += fontHeight;
        }

        // Body lines follow the title at the body font's height, so the step size switches here.
        fontHeight = font.getFontHeight();
        for (int i = 0, c = bodyLines.size(); i < c; i++) {
            font.drawString(g, (String)bodyLines.elementAt(i),
                dx, dy, Graphics.LEFT | Graphics.TOP);
            dy += fontHeight;
        }

        // Paint border
        dy = height - 1;
        g.setColor(theme.getColor("row.border.color"));
        g.drawLine(0, dy, width, dy);
    }

    /**
     * Gets the item's text.
     * @return text
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Sets the item's text.
     * @param text text
     */
    public final void setTitle(String text) {
        this.title = text;
        this.titleLines = null;
        this.repaint();
    }

    /**
     * Gets the item's subtitle.
     * @return text
     */
    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the item's subtitle.
     * @param text text
     */
    public final void setSubtitle(String text) {
        this.subtitle = text;
        this.bodyLines = null;
        this.repaint();
    }

    public final void setDetailLine(String value) {
        this.detailLine = value;
        this.bodyLines = null;
        this.repaint();
    }

    public final void setNoteLine(String value) {
        this.noteLine = value;
        this.bodyLines = null;
        this.repaint();
    }

    public final void setFooterLine(String value) {
        this.footerLine = value;
        this.bodyLines = null;
        this.repaint();
    }

    public final void setHintLine(String value) {
        this.hintLine = value;
        this.bodyLines = null;
        this.repaint();
    }

    /**
     * Sets the focus state of the row item.
     * @param focused focus flag
     */
    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        repaint();
    }

    /**
     * Returns the minimum component size.
     * @return size array, [0] - width, [1] - height
     */
    public final int[] getMinimumSize() {
        // Width is returned as stored; height is refreshed only when either line list is missing.
        if (titleLines == null || bodyLines == null) {
            invalidate();
        }
        return new int[] {width, height};
    }

    /**
     * Returns the height entry of the preferred size.
     * The element must be validated first.
     * @return preferred height
     */
    public final int getBorder() {
        // A true dirty flag means invalidate has run; calling this before that throws.
        if (!dirty) {
            throw new IllegalStateException("The element is not validated.");
        }
        return getPreferredSize()[1];
    }

    /**
     * Handles a pointer event; toggles the state and fires the
     * default command when it becomes focused.
     * @param x x
     * @param y y
     */
    protected final void onPointerReleased(int x, int y) {
        // With no default command or no listener, nothing toggles. Otherwise the command fires
        // only when the flip leaves the item focused.
        if (defaultCommand != null && listener != null) {
            setFocused(!isFocused());
            if (isFocused()) {
                listener.handleCommand(defaultCommand, this);
            }
        }
        super.onPointerReleased(x, y);
    }

    /**
     * Remembers that a key press was seen.
     */
    protected final void notifyAction(int keyCode) {
		// Arms the fire key for the next notifyEvent.
		pendingFire = true;
        super.notifyAction(keyCode);
    }

    /**
     * Handles a key event: direction keys toggle the state, the fire key
     * fires the default command after a remembered press.
     * @param event key code
     */
    protected final void notifyEvent(int event) {
		int gameAction = AppContext.getInstance().getGameAction(event);

        switch (gameAction) {
        case Canvas.LEFT:
        case Canvas.RIGHT:
        case Canvas.UP:
        case Canvas.DOWN:
            setFocused(!isFocused());
            break;
        default:
            if (defaultCommand != null && listener != null) {
				// FIRE triggers the command only after notifyAction armed it.
				if (gameAction == Canvas.FIRE && pendingFire) {
                    listener.handleCommand(defaultCommand, this);
                }
            }
            break;
        }

		// Cleared for every event, so one press fires at most once.
		pendingFire = false;
        super.notifyEvent(event);
    }

    /**
     * Sets the left icon.
     * @param iconFile icon file
     */
    public final void setLeadingIcon(String iconFile) {
        // A null or blank path leaves the current icon unchanged. The icon width reaches the
        // layout only at the next invalidate.
        if (iconFile != null && iconFile.trim().length() > 0) {
            leadingIcon = new ImageLoader().loadImage(iconFile);
        }
    }

    /**
     * Sets the right icon.
     * @param iconFile icon file
     */
    public final void setTrailingIcon(String iconFile) {
        if (iconFile != null && iconFile.trim().length() > 0) {
            trailingIcon = new ImageLoader().loadImage(iconFile);
        }
    }
}
