/*
 * Draws one list row: an optional icon on the left, an optional arrow icon on the right, a title,
 * and below it the wrapped lines of up to five sub texts. invalidate wraps the texts to the width
 * left between the icons and sets the height. The text setters null the cached lines so that the
 * next paint lays the row out again. When focused, paint uses hover colors and the selected title
 * font, and for an unwrapped title wider than the row it starts an AutoScrollThread once, which
 * shifts the title through marqueeOffset. Keys and taps toggle focus and fire the default command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A component that may be placed inside a Container. It displays a title
 * and several lines of sub text in a single row. It starts a marquee
 * thread if the unwrapped title does not fit into the given width.
 * <p/>
 * If the row is highlighted, the highlight color overrides the rows
 * background color.
 * It fires the ActionListener with the set default command, if the
 * row is selected.
 */
public final class ListRow extends Component implements Selectable {
    private String title2;
    private String subtitle;
    private String detail;
    private String note;
    private String footer;
    private String hint;

    /**
     * Color of the sub text lines. The title uses the inherited foreground color instead.
     */
    private int fgColor;

    /**
     * False keeps the title on one line, which is the only case in which the marquee can start.
     */
    private boolean wrapTitle = false;
    private Vector titleLines = null;
    private Vector subLines = null;
    private Image icon;
    private Image arrowIcon;
    /**
     * Icon size used for layout and drawing, set apart from the icon image. The icon is drawn only
     * when both values are positive.
     */
    private int iconWidth;
    private int iconHeight;
    private TextFont titleFont = null;
    private TextFont selectedTitleFont = null;
    private TextFont subFont;
    private boolean selectable = true;
    private boolean hoverEnabled = false;

    // marquee support
    boolean marqueeStarted = false;
    /**
     * Shift added to the x of each title line; the sub lines never move.
     */
    int marqueeOffset = 0;

    private boolean selectPending = false;

    /**
     * Construct a new ListRow component.
     */
    public ListRow() {
        if (font == null) {
            font = AppContext.getTheme().getFont("row.font");
        }
        if (titleFont == null) {
            titleFont = AppContext.getTheme().getFont("row.header.font");
        }
        if (selectedTitleFont == null) {
            selectedTitleFont = AppContext.getTheme().getFont("row.selected.header.font");
        }
        if (subFont == null) {
            subFont = AppContext.getTheme().getFont("small.font");
        }

        backgroundColor = 0xff000000;
        Theme theme = AppContext.getTheme();
        fgColor = theme.getColor("row.fg.color");
    }

    public final void invalidate() {
        // The title font is reloaded on every layout. A row with only a title gets the plain style
        // of it.
        titleFont = AppContext.getTheme().getFont("row.header.font");
        if (subtitle == null && detail == null && note == null && footer == null && hint == null) {
            titleFont = titleFont.deriveFont(Font.STYLE_PLAIN);
        }
        // prepare title text
        int availableWidth = getWidth() - 2 * 4;
        // Width left for text is the row width less 8 for padding, the icon width, the arrow width
        // and another 8. A 240 wide row with a 32 icon and a 16 arrow leaves 176.
        availableWidth -= iconWidth;
        if (arrowIcon != null) {
            availableWidth -= arrowIcon.getWidth();
        }
        availableWidth -= (4 * 2);
        if (wrapTitle) {
            this.titleLines = TextUtil.wrapText(title2, titleFont, availableWidth, availableWidth);
        } else {
            // An unwrapped title becomes one line as it stands, however wide it is.
            titleLines = new Vector();
            titleLines.addElement(title2);
        }
        // prepare sub texts
        subLines = new Vector();
        // Sub texts are stacked in the fixed order subtitle, detail, note, footer, hint. Null or
        // blank ones are skipped.
        if (subtitle != null && subtitle.trim().length() > 0) {
            Vector split = TextUtil.wrapText(subtitle, subFont, availableWidth, availableWidth);
            for (int i = 0; i < split.size(); i++) {
                subLines.addElement(split.elementAt(i));
            }
        }
        if (detail != null && detail.trim().length() > 0) {
            Vector split = TextUtil.wrapText(detail, subFont, availableWidth, availableWidth);
            for (int i = 0; i < split.size(); i++) {
                subLines.addElement(split.elementAt(i));
            }
        }
        if (note != null && note.trim().length() > 0) {
            Vector split = TextUtil.wrapText(note, subFont, availableWidth, availableWidth);
            for (int i = 0; i < split.size(); i++) {
                subLines.addElement(split.elementAt(i));
            }
        }
        if (footer != null && footer.trim().length() > 0) {
            Vector split = TextUtil.wrapText(footer, subFont, availableWidth, availableWidth);
            for (int i = 0; i < split.size(); i++) {
                subLines.addElement(split.elementAt(i));
            }
        }
        if (hint != null && hint.trim().length() > 0) {
            Vector split = TextUtil.wrapText(hint, subFont, availableWidth, availableWidth);
            for (int i = 0; i < split.size(); i++) {
                subLines.addElement(split.elementAt(i));
            }
        }
        // One 16 pixel title line and two 12 pixel sub lines give 40. The icon or arrow height can
        // raise this, and then 8 pixels of padding make it 48.
        height = titleFont.getFontHeight() * titleLines.size() + subFont.getFontHeight() * subLines.size();
        height = Math.max(height, iconHeight);
        if (arrowIcon != null) {
            height = Math.max(height, arrowIcon.getHeight());
        }
        height += 2 * 4;
        dirty = true;
    }

    /**
     * This reads only the flag from setListeningFlag, not the state toggled by setFocused.
     */
    public final boolean isListening() {
        return selectable;
    }

    public final void setListeningFlag(boolean enabled) {
        this.selectable = enabled;
    }

    /**
     * Render the component
     *
     * @param graphics the graphics context
     */
    public final void paint(Graphics graphics) {
        // The text setters null these caches, so the next paint lays the row out again.
        if (titleLines == null || subLines == null) {
            invalidate();
        }

        // The anchor picks the alignment of every text line. An anchor that matches none of the
        // cases leaves x at its previous value, which starts at iconOffset + 4.
        int layoutAlign = this.getAnchor();

        Theme theme = AppContext.getTheme();
        int w = getWidth();
        int h = getHeight();
        // draw background
        if (backgroundColor != 0xff000000) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, w, h);
        }
        // paint the highlight if the row is selected
        if (isFocused()) {
            theme.paintHighlight(graphics, h);
        }
        // paint icon
        if (icon != null) {
            if (iconWidth > 0 && iconHeight > 0) {
                graphics.drawImage(icon, 4, (h - iconHeight) / 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        // paint list arrow
        if (arrowIcon != null) {
            graphics.drawImage(arrowIcon, w - arrowIcon.getWidth() - 4, (h - arrowIcon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        // paint text
        int offset = 4;
        int iconOffset = 0;
        // Text moves right by the icon width plus 4 only when an icon width is set.
        if (iconWidth > 0) {
            iconOffset = iconWidth + 4;
        }
        int alignOffset = iconOffset + 4;
        // paint title
        if (!isFocused()) {
            graphics.setColor(foreground);
        } else {
            graphics.setColor(theme.getColor("row.hover.fg.color"));
        }
        Vector title = titleLines;
        TextFont font = titleFont;
        int fontHeight = font.getFontHeight();
        int size = title.size();
        for (int i = 0; i < size; i++) {
            String current = (String) title.elementAt(i);
            // A focused title is drawn in the selected font but spaced by the title font's height.
            TextFont lineFont = titleFont;
            if (isFocused()) {
                lineFont = selectedTitleFont;
            }
            switch (layoutAlign) {
                case 2: { // right aligned
                    // Right alignment sets x to the row width less the text width, with no padding
                    // and no room for the arrow.
                    alignOffset = w - lineFont.stringWidth(current);
                    break;
                }
                case Graphics.LEFT: {
                    alignOffset = iconOffset + 4;
                    break;
                }
                case Graphics.HCENTER: {
                    // Centers on the row, then shifts by the icon offset: width 240, text 100 and
                    // icon offset 36 give 120 - 50 + 36 = 106.
                    alignOffset = w / 2 - lineFont.stringWidth(current) / 2 + iconOffset;
                    break;
                }
            }
            // apply marquee offset ...
            alignOffset += this.marqueeOffset;
            lineFont.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
            offset += fontHeight;
        }
        // paint text
        font = subFont;
        fontHeight = font.getFontHeight();
        Vector sub = subLines;
        size = sub.size();
        for (int i = 0; i < size; i++) {
            String current = (String) sub.elementAt(i);
            switch (layoutAlign) {
                case 2: { // right aligned
                    alignOffset = w - this.subFont.stringWidth(current);
                    break;
                }
                case Graphics.LEFT: {
                    alignOffset = iconOffset + 4;
                    break;
                }
                case Graphics.HCENTER: {
                    alignOffset = w / 2 - this.subFont.stringWidth(current) / 2 + iconOffset;
                    break;
                }
            }
            // The sub line color is chosen for each line, from fgColor or from the theme hover
            // color.
            if (!isFocused()) {
                graphics.setColor(fgColor);
            } else {
                graphics.setColor(theme.getColor("row.hover.fg.color"));
            }
            subFont.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
            offset += fontHeight;
        }
        // draw border
        graphics.setColor(theme.getColor("row.border.color"));
        graphics.drawLine(0, h - 1, w, h - 1);
        // start the marquee if the unwrapped title does not fit
        if (!wrapTitle && isFocused()) {
            // Only the first title line is measured, because an unwrapped title has exactly one.
            String theText = (String) titleLines.elementAt(0);
            TextFont useFont = titleFont;
            if (isFocused()) {
                useFont = selectedTitleFont;
            }
            int textWidth = useFont.stringWidth(theText);
            graphics.setColor(foreground);
            // Scrolls when the title plus 4 pixels is wider than the row. marqueeStarted keeps
            // later repaints from starting another thread.
            boolean scroll = textWidth + 4 > getWidth();
            if (scroll && !marqueeStarted) {
                marqueeStarted = true;
                (new AutoScrollThread(
                        this, textWidth)).start();
            }
        }
    }

    public final void setTitle2(String string) {
        title2 = string;
        // Nulling the title lines makes paint and getMinimumSize call invalidate again.
        titleLines = null;
        repaint();
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        // Each sub text setter drops the sub lines for the same reason.
        subLines = null;
        repaint();
    }

    public final void setDetail(String detail) {
        this.detail = detail;
        subLines = null;
        repaint();
    }

    public final void setNote(String note) {
        this.note = note;
        subLines = null;
        repaint();
    }

    public final void setFooter(String footer) {
        this.footer = footer;
        subLines = null;
        repaint();
    }

    public final void setHint(String hint) {
        this.hint = hint;
        subLines = null;
        repaint();
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        repaint();
    }

    /**
     * Lays the row out only when the title cache is empty, then returns the width field together
     * with the computed height.
     */
    public final int[] getMinimumSize() {
        if (titleLines == null) {
            invalidate();
        }
        return new int[]{width, height};
    }

    public final int getBorder() {
        if (!dirty) {
            throw new IllegalStateException("The element is not validated.");
        }
        return getPreferredSize()[1];
    }

    /**
     * Stylus up event
     *
     * @param x X offset
     * @param y Y offset
     */
    protected final void onPointerReleased(int x, int y) {
        if (defaultCommand != null &&
                listener != null) {
            // A tap toggles the focus and fires the default command only when the toggle
            // leaves the row focused.
            setFocused(!isFocused());
            if (isFocused()) {
                listener.handleCommand(defaultCommand, this);
            }
        }

        super.onPointerReleased(x, y);
    }

    /**
     * Action listener
     *
     * @param gameAction the game action.
     */
    protected final void notifyAction(int gameAction) {
        // Arms the next FIRE handled in notifyEvent.
        selectPending = true;
        super.notifyAction(gameAction);
    }

    /**
     * Key events.
     * <p/>
     *
     * @param gameKey game key
     */
    protected final void notifyEvent(int gameKey) {
        // depending on the gameAction just perform the default action
        // or toggle the selection.
        int gameAction = AppContext.getInstance().getGameAction(gameKey);
        // Direction keys toggle the focus instead of firing a command.
        switch (gameAction) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.DOWN:
            case Canvas.UP:
                setFocused(!isFocused());
                break;
            default:
                if (defaultCommand != null && listener != null &&
                        ((gameAction == Canvas.FIRE) && (selectPending))) {
                    listener.handleCommand(defaultCommand, this);
                }
        }
        // Cleared after every key, so each FIRE needs its own notifyAction.
        selectPending = false;
        super.notifyEvent(gameKey);
    }

    /**
     * Apply a new icon image
     *
     * @param image image.
     */
    public final void setIcon(Image image) {
        this.icon = image;
        // A null icon is stored without a repaint.
        if (icon != null) {
            repaint();
        }
    }

    /**
     * Apply a new arrow icon image
     *
     * @param iconPath image icon path.
     * @see unnamed.ImageLoader#loadImage(String)
     */
    public final void setArrowIcon(String iconPath) {
        if (iconPath != null && iconPath.trim().length() > 0) {
            // Each call creates its own loader. A null or blank path keeps the previous arrow.
            ImageLoader loader = new ImageLoader();
            arrowIcon = loader.loadImage(iconPath);
        }
    }

    /**
     * The icon size setters affect layout only on the next invalidate, and drawing only on the
     * next paint.
     */
    public final void setIconWidth(int width) {
        iconWidth = width;
    }

    public final void setIconHeight(int height) {
        iconHeight = height;
    }

    public final void setWrapTitle(boolean wrapTitle) {
        this.wrapTitle = wrapTitle;
    }

    public final void setFgColor(int fgColor) {
        this.fgColor = fgColor;
    }

    public final boolean isHoverEnabled() {
        return hoverEnabled;
    }

    public final void setHoverEnabled(boolean hoverEnabled) {
        this.hoverEnabled = hoverEnabled;
    }
}
