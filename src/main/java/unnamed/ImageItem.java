/*
 * Draws a tile with an image centered near the top and a one-line label along the bottom. The
 * tile's size comes from the preferred size or from getMinimumSize, which adds the image and label
 * heights; setImage can also adopt the image's own size. While focused, paint draws a hover frame
 * and hover image, and it starts a ScrollThread once when the label is wider than the tile. That
 * thread moves the label through textOffset. Keys and taps toggle focus and fire the default
 * command through the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A component that may be placed inside a Container. It displays a
 * single image centered in the available width with a label below it.
 * <p/>
 * It fires the ActionListener with the set default command, if the
 * item is selected.
 */
public final class ImageItem extends Component implements Selectable {
    private String label2;
    private boolean selectable = true;
    /**
     * Caps the width that getMinimumSize returns. The label width is measured against this value
     * less 10.
     */
    private int maxWidth = 1000;

    /**
     * Number of label lines of height that getMinimumSize reserves.
     */
    private int lineCount = 1;

    private Image image;
    private Image hoverImage;
    private ImageLoader loader;

    private boolean fitToText = true;

    // marquee support
    boolean marqueeStarted = false;
    /**
     * Horizontal shift added to the label x in paint. It is package-visible, like marqueeStarted,
     * which keeps paint from starting a second ScrollThread.
     */
    int textOffset = 0;

    private boolean selectPending = false;

    /**
     * Construct a new ImageItem component.
     */
    public ImageItem(ImageLoader loader) {
        // A mutable 30x30 placeholder, so paint and getMinimumSize have an image before setImage
        // is called.
        image = Image.createImage(30, 30);
        this.loader = loader;
        if (font == null) {
            font = AppContext.getTheme().getFont("font");
        }
        backgroundColor = 0xff000000;
    }

    public final void invalidate() {
        int[] size;
        size = getPreferredSize();
        if (size == null) {
            size = getMinimumSize();
        }
        // The size is taken only when none is set, so a size already set, for example by setImage,
        // is kept.
        if (width == 0 && height == 0) {
            width = size[0];
            height = size[1];
        }
        dirty = true;
    }

    public final boolean isListening() {
        return selectable;
    }

    /**
     * Render the component.
     *
     * @param graphics the graphics context
     */
    public final void paint(Graphics graphics) {
        Theme theme = AppContext.getTheme();
        int w = getWidth();
        int h = getHeight();

        // draw background
        if (backgroundColor != 0xff000000) {
            graphics.setColor(backgroundColor);
            graphics.fillRoundRect(2, 2, w - 2 * 2, h - 2 * 2,
                    6, 6);
        }

        // paint image
        int offset = 5;
        int alignOffset = 0;
        if (image != null) {
            alignOffset = (w - image.getWidth()) / 2;
            graphics.drawImage(image, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
            offset += image.getHeight();
        }

        // paint text
        offset = h;
        int fontHeight = font.getFontHeight();
        int textWidth = font.stringWidth(label2);
        // The top of the label text sits a font height plus 5 pixels above the bottom edge.
        offset = offset - fontHeight - 5;
        // A label wider than the tile less 10 pixels of padding starts at x 5 so scrolling can
        // move it. Otherwise it is centered: a tile 80 wide with a 40 wide label puts it at 20.
        if (textWidth > (w - 10)) {
            alignOffset = 5;
        } else {
            alignOffset = (w - textWidth) / 2;
        }

        // apply scroll offset ...
        alignOffset = alignOffset + textOffset;


        if (!isFocused()) {
            graphics.setColor(theme.getColor("dock.fg.color"));
        } else {
            graphics.setColor(theme.getColor("dock.fg.hover.color"));
        }

        // clip the graphics to prevent text from drawing outside label
        int theClipX = graphics.getClipX();
        int theClipY = graphics.getClipY();
        int theClipWidth = graphics.getClipWidth();
        int theClipHeight = graphics.getClipHeight();

        // Clips to the label strip, 5 pixels in from each side, so shifted text stays inside it.
        // The saved clip is restored right after drawing.
        graphics.setClip(5,
                offset,
                w - 10,
                h - offset);
        font.drawString(graphics, label2, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(theClipX, theClipY, theClipWidth, theClipHeight);

        // draw hover frame and hover image
        if (isFocused()) {
            graphics.setColor(theme.getColor("dock.fg.hover.color"));
            graphics.drawRoundRect(1, 1, w - 2 * 1, h - 2 * 1, 8, 8);
            if (hoverImage != null) {
                alignOffset = (w - hoverImage.getWidth()) / 2;
                // The hover image goes at the same top position as the image, drawn over it.
                graphics.drawImage(hoverImage, alignOffset, 5, Graphics.LEFT | Graphics.TOP);
            }
        }

        // scroll if the label does not fit
        if (isFocused()) {
            boolean scroll = textWidth > (w - 10);
            // marqueeStarted keeps later repaints from starting more threads. It is set here and
            // never cleared in this class.
            if (scroll && !marqueeStarted) {
                marqueeStarted = true;
                (new ScrollThread(
                        this, textWidth)).start();
            }
        }
    }

    public final void setLabel2(String label) {
        label2 = label;
        repaint();
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        repaint();
    }

    /**
     * Width starts at maxWidth - 10, is narrowed to the label width and widened to the image
     * width. Height is lineCount label lines plus the image height. Each gets 10 pixels of
     * padding, so with the defaults a 40 wide label, a 30x30 image and a 12 pixel font give {50,
     * 52}.
     */
    public final int[] getMinimumSize() {
        int width = maxWidth - 10;
        int height = font.getFontHeight() *
                lineCount;
        if (label2 != null) {
            int strWidth = font.stringWidth(label2);
            if (strWidth < width) {
                width = strWidth;
            }
        }
        if (image != null) {
            if (image.getWidth() > width) {
                width = image.getWidth();
            }
            height += image.getHeight();
        }
        return new int[]{width + (2 * 5),
                height + (2 * 5)};
    }

    public final int getBorder() {
        if (!dirty) {
            throw new IllegalStateException("The element is not validated.");
        }
        int[] size = getPreferredSize();
        // Falls back to the minimum height when no preferred size is set.
        return size != null ? size[1] : getMinimumSize()[1];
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
     * @param gameAction The game action.
     */
    protected final void notifyAction(int gameAction) {
        selectPending = true;
        super.notifyAction(gameAction);
    }

    /**
     * Key events.
     *
     * @param gameKey The game key.
     */
    protected final void notifyEvent(int gameKey) {
        // depending on the gameAction just perform the default action
        // or toggle the selection.
    	int gameAction = AppContext.getInstance().getGameAction(gameKey);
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
        selectPending = false;
        super.notifyEvent(gameKey);
    }

    public final void setHoverImage(String iconPath) {
        // A null or blank path keeps the previous hover image.
        if (iconPath != null && iconPath.trim().length() > 0) {
            hoverImage = loader.loadImage(iconPath);
        }
    }

    public final void setImage(Image image) {
        this.image = image;
        // Adopts the image size only when the item has none. Clearing dirty makes getBorder throw
        // until invalidate runs again.
        if (image != null && width <= 0 && height <= 0) {
            width = image.getWidth();
            height = image.getHeight();
            setPreferredSize(width, height);
            dirty = false;
        }
        repaint();
    }

    public final void setListeningFlag(boolean enabled) {
        selectable = enabled;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final boolean isFitToText() {
        return fitToText;
    }
}
