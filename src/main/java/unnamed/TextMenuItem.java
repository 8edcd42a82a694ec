package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text menu item.
 */
public final class TextMenuItem extends Component {
    private String text;
    private Vector lines;
    private boolean selectable;
	private boolean pendingFire;

    /**
     * Constructs an item.
     */
    public TextMenuItem() {
        lines = null;
        selectable = true;
		pendingFire = false;

        if (font == null) {
            font = AppContext.getTheme().getFont("menu.item.font");
        }
    }

    /**
     * Validates the component.
     */
    public final void invalidate() {
        // Leaves 4 px on each side, matching the x offset of 4 used when each line is drawn.
        int availableWidth = getWidth() - 8;
        
        lines = TextUtil.wrapText(text, font, availableWidth, availableWidth);
        // Height is one font height per wrapped line plus 8 px of padding. For example, 3 lines of
        // a 12 px font give 44.
        height = lines.size() * font.getFontHeight();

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
     * Paints the text menu item.
     * @param g Graphics object
     */
    public final void paint(Graphics g) {
        // Text is wrapped lazily. setText clears lines, so the first paint after it rewraps at the
        // current width.
        if (lines == null) {
            invalidate();
        }

        Theme theme = AppContext.getTheme();
        int width = getWidth();
        int height = getHeight();
        int fontHeight = font.getFontHeight();
        int dy = 0;
        
        // Update background
        if (backgroundColor != -16777216) {
            // Any value other than -16777216 (0xFF000000) overrides the theme background; that
            // exact value selects the theme colour.
            g.setColor(backgroundColor);
        } else {
            g.setColor(theme.getColor("menu.item.bg.color"));
        }
        g.fillRect(0, 0, width, height);

        // Paint the highlight while focused
        if (isFocused()) {
            theme.paintHighlight(g, height);
        }

        // Paint foreground
        dy += 4;
        if (isFocused()) {
            g.setColor(theme.getColor("menu.item.fg.color"));
        } else {
            g.setColor(theme.getColor("menu.item.fg.color"));
        }
        for (int i = 0, c = lines.size(); i < c; i++) {
            font.drawString(g, (String)lines.elementAt(i),
                4, dy, Graphics.LEFT | Graphics.TOP);
            dy += fontHeight;
        }

        // Paint border
        dy = height - 1;
        g.setColor(theme.getColor("menu.item.border.color"));
        g.drawLine(0, dy, width, dy);
    }

    /**
     * Sets the menu item's text.
     * @param text text
     */
    public final void setText(String text) {
        this.text = text;
        this.lines = null;
        this.repaint();
    }

    /**
     * Sets the focus state of the menu item.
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
        // Width is returned as stored; only the height is recomputed here, and only when lines are
        // missing.
        if (lines == null) {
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
        // Without both a default command and a listener, a release neither toggles nor fires.
        // Otherwise the state flips and the command fires only when the item ends up focused, so
        // successive releases alternate.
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
		// Arms the fire key. notifyEvent consumes this flag, so FIRE acts only after a seen press.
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
            // Direction keys only flip the state and never fire the command.
            setFocused(!isFocused());
            break;
        default:
            if (defaultCommand != null && listener != null) {
				// A FIRE event with no preceding notifyAction does nothing, so each notifyAction
				// allows at most one command.
				if (gameAction == Canvas.FIRE && pendingFire) {
                    listener.handleCommand(defaultCommand, this);
                }
            }
            break;
        }

		// Cleared for every event, including direction keys, so an armed press is used up by the
		// next event whatever it is.
		pendingFire = false;
        super.notifyEvent(event);
    }

    /**
     * Calculates the preferred component size.
     * @return preferred size (width)
     */
    public final int getPreferredWidth() {
        // Text width plus 8 px padding and a further 20. For example, 60 px of text gives 88.
        return
            font.stringWidth(text) + // Text
            8 + // Padding
            20;
    }
}
