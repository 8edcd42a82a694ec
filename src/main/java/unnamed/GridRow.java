/*
 * Lays out and draws one row of up to six text columns. Each column gets a width spec, text, color
 * and alignment through setters. invalidate turns the specs into pixel widths, wraps each
 * non-empty text to its width less 8 pixels of padding, and sets the row height from the tallest
 * column plus 8. paint then draws the columns left to right, each starting where the previous
 * column's width ends, adds the theme highlight when focused and draws a bottom border. Key and
 * pointer handlers toggle focus and fire the default command through the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A grid (multi column) layout component. It displays up to six boxed
 * information in a single line. It can be used as a table header or row.
 * <p/>
 * If the row is highlighted, the highlight color overrides the rows
 * background color.
 */
public final class GridRow extends Component {
    /**
     * Read by isListening together with visibility, and changed through setListeningFlag.
     */
    private boolean selectable = true;
    /**
     * Used only when invalidate picks a font, and only while no font is set yet.
     */
    private boolean hoverEnabled = false;

    /**
     * Column texts. A null or empty text leaves that column blank, but its width still shifts the
     * later columns.
     */
    private String firstColumn;
    private String secondColumn;
    private String thirdColumn;
    private String fourthColumn;
    private String fifthColumn;
    private String sixthColumn;

    /**
     * Width specs as read by parseSize: an integer in pixels, or an integer followed by % of the
     * row width.
     */
    private String firstWidthSpec;
    private String secondWidthSpec;
    private String thirdWidthSpec;
    private String fourthWidthSpec;
    private String fifthWidthSpec;
    private String sixthWidthSpec;

    /**
     * Pixel widths recomputed from the specs on each invalidate; paint uses them for wrapping,
     * alignment and column offsets.
     */
    private int firstWidth;
    private int secondWidth;
    private int thirdWidth;
    private int fourthWidth;
    private int fifthWidth;
    private int sixthWidth;

    private int firstColor;
    private int secondColor;
    private int thirdColor;
    private int fourthColor;
    private int fifthColor;
    private int sixthColor;

    /**
     * Alignment per column, matched in paint against the right, left and centered cases.
     */
    private int firstAlign;
    private int secondAlign;
    private int thirdAlign;
    private int fourthAlign;
    private int fifthAlign;
    private int sixthAlign;

    /**
     * Wrapped lines per column, rebuilt by invalidate. A column with no text keeps null here,
     * which makes paint skip its text.
     */
    private Vector firstLines;
    private Vector secondLines;
    private Vector thirdLines;
    private Vector fourthLines;
    private Vector fifthLines;
    private Vector sixthLines;

    /**
     * Set by notifyAction and cleared at the end of notifyEvent, so FIRE fires the default command
     * only when notifyAction ran since the last key.
     */
    private boolean selectPending = false;

    /**
     * Construct a new GridRow component.
     */
    public GridRow() {
        // This value marks no background: paint fills the background only when backgroundColor
        // differs from it.
        backgroundColor = 0xff000000;
        Theme theme = AppContext.getTheme();
        int color = theme.getColor("grid.row.fg.color");
        sixthColor = color;
        fifthColor = color;
        fourthColor = color;
        thirdColor = color;
        secondColor = color;
        firstColor = color;
        sixthAlign = Graphics.LEFT;
        fifthAlign = Graphics.LEFT;
        fourthAlign = Graphics.LEFT;
        thirdAlign = Graphics.LEFT;
        secondAlign = Graphics.LEFT;
        firstAlign = Graphics.LEFT;
    }

    /**
     * Converts a width spec to pixels. A null spec gives 0. A trailing % takes that share of the
     * current row width with integer division, so "25%" on a 240 wide row gives 60. Any other text
     * is read as pixels, and text Integer.parseInt rejects throws NumberFormatException.
     */
    private int parseSize(String size) {
        // parse the size, either absolute or as percentage of the width
        if (size == null) {
            return 0;
        }
        // calc the size
        String width = size.trim();
        int columnWidth = 0;
        if (width.endsWith("%")) {
            width = width.substring(0, width.length() - 1);
            columnWidth = getWidth() * Integer.parseInt(width)/100;
        } else {
            columnWidth = Integer.parseInt(width);
        }
        return columnWidth;
    }
    public final void invalidate() {
        // The font is chosen only while font is null. Call setHoverEnabled before the first
        // invalidate to get the header font.
        if (font == null) {
            Theme theme = AppContext.getTheme();
            if (hoverEnabled) {
                font = theme.getFont("grid.row.header.font");
            } else {
                font = theme.getFont("grid.row.font");
            }
        }

        // Percent specs use getWidth, so the row width must already be set for them to resolve;
        // otherwise they come out as 0.
        firstWidth = parseSize(firstWidthSpec);
        secondWidth = parseSize(secondWidthSpec);
        thirdWidth = parseSize(thirdWidthSpec);
        fourthWidth = parseSize(fourthWidthSpec);
        fifthWidth = parseSize(fifthWidthSpec);
        sixthWidth = parseSize(sixthWidthSpec);

        int maxHeight = 0;
        // A null or empty column adds no height and has no lines.
        firstLines = secondLines = thirdLines = fourthLines = fifthLines = sixthLines = null;
        if (firstColumn != null && !"".equals(firstColumn)) {
            // Text wraps 8 pixels narrower than its column, 4 pixels of padding on each side, so a
            // 100 wide column wraps at 92.
            int width = firstWidth - (2 * 4);
            firstLines = TextUtil.wrapText(firstColumn, font, width, width);
            // Tracks the tallest column so far. Three lines in a 12 pixel font give 36.
            maxHeight = Math.max(maxHeight, firstLines.size() * font.getFontHeight());
        }
        if (secondColumn != null && !"".equals(secondColumn)) {
            int width = secondWidth - (2 * 4);
            secondLines = TextUtil.wrapText(secondColumn, font, width, width);
            maxHeight = Math.max(maxHeight, secondLines.size() * font.getFontHeight());
        }
        if (thirdColumn != null && !"".equals(thirdColumn)) {
            int width = thirdWidth - (2 * 4);
            thirdLines = TextUtil.wrapText(thirdColumn, font, width, width);
            maxHeight = Math.max(maxHeight, thirdLines.size() * font.getFontHeight());
        }
        if (fourthColumn != null && !"".equals(fourthColumn)) {
            int width = fourthWidth - (2 * 4);
            fourthLines = TextUtil.wrapText(fourthColumn, font, width, width);
            maxHeight = Math.max(maxHeight, fourthLines.size() * font.getFontHeight());
        }
        if (fifthColumn != null && !"".equals(fifthColumn)) {
            int width = fifthWidth - (2 * 4);
            fifthLines = TextUtil.wrapText(fifthColumn, font, width, width);
            maxHeight = Math.max(maxHeight, fifthLines.size() * font.getFontHeight());
        }
        if (sixthColumn != null && !"".equals(sixthColumn)) {
            int width = sixthWidth - (2 * 4);
            sixthLines = TextUtil.wrapText(sixthColumn, font, width, width);
            maxHeight = Math.max(maxHeight, sixthLines.size() * font.getFontHeight());
        }
        // Adds 4 pixels above and below, so the 36 above becomes a 44 pixel row.
        height = maxHeight;
        height += 2 * 4;
        // Here dirty true means laid out. paint and getMinimumSize call invalidate only while
        // dirty is false, so while it stays true they do not lay out setter changes made after
        // this call.
        dirty = true;
    }

    /**
     * Reports listening only when the flag is set and the row is visible.
     */
    public final boolean isListening() {
        return selectable && visible;
    }

    public final void setListeningFlag(boolean enabled) {
        this.selectable = enabled;
    }

    public final void setHoverEnabled(boolean hoverEnabled) {
        this.hoverEnabled = hoverEnabled;
    }

    /**
     * Render the component.
     *
     * @param graphics the graphics context
     */
    public final void paint(Graphics graphics) {
        // Lays the row out on a paint that comes before any invalidate.
        if (!dirty) {
            invalidate();
        }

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
            // The highlight is drawn before the text, so the text lands on top of it.
            theme.paintHighlight(graphics, h);
        }
        // paint text
        int offset = 4;
        // offset is the y of the next text line and starts 4 pixels below the top. alignOffset is
        // the x of the current line.
        int alignOffset = 0;
        // columnOffset is the left edge of the current column, counting the 4 pixel row padding.
        int columnOffset = 4;
        int fontHeight = font.getFontHeight();
        // paint first column
        if (firstLines != null) {
            // The column color is used whether or not the row is focused.
            if (!isFocused()) {
                graphics.setColor(firstColor);
            } else {
                graphics.setColor(firstColor);
            }
            int size = firstLines.size();
            for (int i = 0; i < size; i++) {
                String current = (String) firstLines.elementAt(i);
                // First column positions are measured from x 4. Right alignment ends the text 8
                // pixels short of the column end, so a 60 wide column with 30 wide text starts it
                // at 26. Centering gives 4 + (60 - 4 - 30) / 2 = 17. An align value that matches
                // no case reuses the previous alignOffset.
                switch (firstAlign) {
                    case 2: { // right aligned
                        alignOffset = 4 + firstWidth - font.stringWidth(current) - (2 * 4);
                        break;
                    }
                    case Graphics.LEFT: {
                        alignOffset = 4;
                        break;
                    }
                    case Graphics.HCENTER: {
                        alignOffset = 4 + (firstWidth - 4 - font.stringWidth(current)) / 2;
                        break;
                    }
                }
                font.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
                offset += fontHeight;
            }
            // draw border
            graphics.setColor(theme.getColor("grid.row.border.color"));
            // Each column draws a bottom border from x 0 to its own end. The full-width line drawn
            // at the end of paint covers all of these.
            graphics.drawLine(0, h - 1, 0 + firstWidth - 1, h - 1);
            // Reset so the next column starts again at the top.
            offset = 4;
        }
        // The next column starts after this one, even when it is empty. A 60 wide first column puts
        // the second at 64.
        columnOffset = 4 + firstWidth;
        // paint second column
        if (secondLines != null) {
            if (!isFocused()) {
                graphics.setColor(secondColor);
            } else {
                graphics.setColor(secondColor);
            }
            int size = secondLines.size();
            for (int i = 0; i < size; i++) {
                String current = (String) secondLines.elementAt(i);
                switch (secondAlign) {
                    case 2: { // right aligned
                        // Right alignment in later columns: columnOffset 64, width 80 and text 30
                        // wide give 64 + 80 - 30 - 8 = 106.
                        alignOffset = columnOffset + secondWidth - font.stringWidth(current) - (2 * 4);
                        break;
                    }
                    case Graphics.LEFT: {
                        alignOffset = columnOffset;
                        break;
                    }
                    case Graphics.HCENTER: {
                        // Centering with the same numbers gives 64 + (80 - 4 - 30) / 2 = 87.
                        alignOffset = columnOffset + (secondWidth - 4 - font.stringWidth(current)) / 2;
                        break;
                    }
                }
                font.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
                offset += fontHeight;
            }
            // draw border
            graphics.setColor(theme.getColor("grid.row.border.color"));
            // columnOffset - 4 + secondWidth is the sum of the first two widths, so the line ends
            // one pixel before that sum.
            graphics.drawLine(0, h - 1, columnOffset - 4 + secondWidth - 1, h - 1);
            offset = 4;
        }
        // Advances even when this column is blank, which keeps the later columns in place.
        columnOffset += secondWidth;
        // paint third column
        if (thirdLines != null) {
            if (!isFocused()) {
                graphics.setColor(thirdColor);
            } else {
                graphics.setColor(thirdColor);
            }
            int size = thirdLines.size();
            for (int i = 0; i < size; i++) {
                String current = (String) thirdLines.elementAt(i);
                switch (thirdAlign) {
                    case 2: { // right aligned
                        alignOffset = columnOffset + thirdWidth - font.stringWidth(current) - (2 * 4);
                        break;
                    }
                    case Graphics.LEFT: {
                        alignOffset = columnOffset;
                        break;
                    }
                    case Graphics.HCENTER: {
                        alignOffset = columnOffset + (thirdWidth - 4 - font.stringWidth(current)) / 2;
                        break;
                    }
                }
                font.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
                offset += fontHeight;
            }
            // draw border
            graphics.setColor(theme.getColor("grid.row.border.color"));
            graphics.drawLine(0, h - 1, columnOffset - 4 + thirdWidth - 1, h - 1);
            offset = 4;
        }
        // Same advance past the third column, text or not.
        columnOffset += thirdWidth;
        // paint fourth column
        if (fourthLines != null) {
            if (!isFocused()) {
                graphics.setColor(fourthColor);
            } else {
                graphics.setColor(fourthColor);
            }
            int size = fourthLines.size();
            for (int i = 0; i < size; i++) {
                String current = (String) fourthLines.elementAt(i);
                switch (fourthAlign) {
                    case 2: { // right aligned
                        alignOffset = columnOffset + fourthWidth - font.stringWidth(current) - (2 * 4);
                        break;
                    }
                    case Graphics.LEFT: {
                        alignOffset = columnOffset;
                        break;
                    }
                    case Graphics.HCENTER: {
                        alignOffset = columnOffset + (fourthWidth - 4 - font.stringWidth(current)) / 2;
                        break;
                    }
                }
                font.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
                offset += fontHeight;
            }
            // draw border
            graphics.setColor(theme.getColor("grid.row.border.color"));
            graphics.drawLine(0, h - 1, columnOffset - 4 + fourthWidth - 1, h - 1);
            offset = 4;
        }
        columnOffset += fourthWidth;
        // paint fifth column
        if (fifthLines != null) {
            if (!isFocused()) {
                graphics.setColor(fifthColor);
            } else {
                graphics.setColor(fifthColor);
            }
            int size = fifthLines.size();
            for (int i = 0; i < size; i++) {
                String current = (String) fifthLines.elementAt(i);
                switch (fifthAlign) {
                    case 2: { // right aligned
                        alignOffset = columnOffset + fifthWidth - font.stringWidth(current) - (2 * 4);
                        break;
                    }
                    case Graphics.LEFT: {
                        alignOffset = columnOffset;
                        break;
                    }
                    case Graphics.HCENTER: {
                        alignOffset = columnOffset + (fifthWidth - 4 - font.stringWidth(current)) / 2;
                        break;
                    }
                }
                font.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
                offset += fontHeight;
            }
            // draw border
            graphics.setColor(theme.getColor("grid.row.border.color"));
            graphics.drawLine(0, h - 1, columnOffset - 4 + fifthWidth - 1, h - 1);
            offset = 4;
        }
        columnOffset += fifthWidth;
        // paint sixth column
        if (sixthLines != null) {
            if (!isFocused()) {
                graphics.setColor(sixthColor);
            } else {
                graphics.setColor(sixthColor);
            }
            int size = sixthLines.size();
            for (int i = 0; i < size; i++) {
                String current = (String) sixthLines.elementAt(i);
                switch (sixthAlign) {
                    case 2: { // right aligned
                        alignOffset = columnOffset + sixthWidth - font.stringWidth(current) - (2 * 4);
                        break;
                    }
                    case Graphics.LEFT: {
                        alignOffset = columnOffset;
                        break;
                    }
                    case Graphics.HCENTER: {
                        alignOffset = columnOffset + (sixthWidth - 4 - font.stringWidth(current)) / 2;
                        break;
                    }
                }
                font.drawString(graphics, current, alignOffset, offset, Graphics.LEFT | Graphics.TOP);
                offset += fontHeight;
            }
            // draw border
            graphics.setColor(theme.getColor("grid.row.border.color"));
            // No offset reset here because no column follows.
            graphics.drawLine(0, h - 1, columnOffset - 4 + sixthWidth - 1, h - 1);
        }
        // draw border
        graphics.setColor(theme.getColor("grid.row.border.color"));
        // The full-width bottom border is drawn whether or not any column had text.
        graphics.drawLine(0, h - 1, w, h - 1);
    }

    /**
     * The column setters only store the text. Nothing is wrapped or sized until invalidate runs.
     */
    public final void setFirstColumn(String firstColumn) {
        this.firstColumn = firstColumn;
    }

    public final void setSecondColumn(String secondColumn) {
        this.secondColumn = secondColumn;
    }

    public final void setThirdColumn(String thirdColumn) {
        this.thirdColumn = thirdColumn;
    }

    public final void setFourthColumn(String fourthColumn) {
        this.fourthColumn = fourthColumn;
    }

    public final void setFifthColumn(String fifthColumn) {
        this.fifthColumn = fifthColumn;
    }

    public final void setSixthColumn(String sixthColumn) {
        this.sixthColumn = sixthColumn;
    }

    /**
     * Colors are read directly in paint, so a change shows on the next paint.
     */
    public final void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public final void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    public final void setThirdColor(int thirdColor) {
        this.thirdColor = thirdColor;
    }

    public final void setFourthColor(int fourthColor) {
        this.fourthColor = fourthColor;
    }

    public final void setFifthColor(int fifthColor) {
        this.fifthColor = fifthColor;
    }

    public final void setSixthColor(int sixthColor) {
        this.sixthColor = sixthColor;
    }

    /**
     * Alignment is read in paint for each line.
     */
    public final void setFirstAlign(int firstAlign) {
        this.firstAlign = firstAlign;
    }

    public final void setSecondAlign(int secondAlign) {
        this.secondAlign = secondAlign;
    }

    public final void setThirdAlign(int thirdAlign) {
        this.thirdAlign = thirdAlign;
    }

    public final void setFourthAlign(int fourthAlign) {
        this.fourthAlign = fourthAlign;
    }

    public final void setFifthAlign(int fifthAlign) {
        this.fifthAlign = fifthAlign;
    }

    public final void setSixthAlign(int sixthAlign) {
        this.sixthAlign = sixthAlign;
    }

    /**
     * Width specs are parsed only in invalidate.
     */
    public final void setFirstWidthSpec(String firstWidthSpec) {
        this.firstWidthSpec = firstWidthSpec;
    }

    public final void setSecondWidthSpec(String secondWidthSpec) {
        this.secondWidthSpec = secondWidthSpec;
    }

    public final void setThirdWidthSpec(String thirdWidthSpec) {
        this.thirdWidthSpec = thirdWidthSpec;
    }

    public final void setFourthWidthSpec(String fourthWidthSpec) {
        this.fourthWidthSpec = fourthWidthSpec;
    }

    public final void setFifthWidthSpec(String fifthWidthSpec) {
        this.fifthWidthSpec = fifthWidthSpec;
    }

    public final void setSixthWidthSpec(String sixthWidthSpec) {
        this.sixthWidthSpec = sixthWidthSpec;
    }

    /**
     * Repaints at once so the highlight follows the new focus.
     */
    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        repaint();
    }

    /**
     * Lays the row out if needed, then returns the width field as it stands together with the
     * computed height.
     */
    public final int[] getMinimumSize() {
        if (!dirty) invalidate();
        return new int[]{width, height};
    }

    /**
     * Requires invalidate to have run, meaning dirty is true, and returns the height from
     * getPreferredSize.
     */
    public final int getBorder() {
        if (!dirty) {
            throw new IllegalStateException("The element is not validated.");
        }
        return getPreferredSize()[1];
    }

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

        // Passed on to the base handler whether or not a command fired.
        super.onPointerReleased(x, y);
    }

    /**
     * Arms selectPending so that the next notifyEvent with FIRE fires the default command.
     */
    protected final void notifyAction(int gameAction) {
        selectPending = true;
        super.notifyAction(gameAction);
    }

    protected final void notifyEvent(int gameKey) {
        // depending on the gameAction just perform the default action
        // or toggle the selection.
    	int gameAction = AppContext.getInstance().getGameAction(gameKey);
        // Direction keys toggle focus. FIRE fires the default command only when a command, a
        // listener and a pending select are all present. Other keys do nothing here.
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
        // Cleared after every key, so a later FIRE needs a fresh notifyAction.
        selectPending = false;
        super.notifyEvent(gameKey);
    }
}
