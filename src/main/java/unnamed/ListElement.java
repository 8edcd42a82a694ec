/*
 * Lays out ul, ol and dl lists and their li, dt and dd items; this parseChild links the element
 * itself instead of calling attachTo(parent, ...). A list nested in another list is indented by
 * bulletSize and flips between filled and hollow bullets. An item bumps its list's itemCount,
 * starts a new line, and puts a number or bullet on the list's line. The item's container is then
 * placed after that marker. Tags that are neither a list nor inside one return before applyTo.
 * attachTo(Context) reports offset and width the same way for every list tag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListElement extends HtmlElement {
	/**
	 * Horizontal room in pixels reserved for a marker; the bullet image is bulletSize - 6 square.
	 */
	private int bulletSize = 10;
	private int itemCount = 0;
	/**
	 * Created once per element when its first bullet is drawn.
	 */
	private Image bulletImage = null;
	private boolean filledBullet = true;

	public final void parseChild(ImageLoader parser, Context context,
			Attributes tag) {
		String name = tag.getTagName().toLowerCase();
		setName(name);
		BaseElement currentNode = parser.getCurrent();
		if (currentNode != null) {
			copyFrom(currentNode);
			if (currentNode instanceof HtmlElement) {
				layoutInfo = (HtmlElement) currentNode;
			} else {
				layoutInfo = currentNode.layoutInfo;
			}
		}

		parseAttributes(tag);

		if ("ul".equals(name) || "ol".equals(name) || "dl".equals(name)) {
			if (layoutInfo != null) {
				int offset = 0;
				if (layoutInfo instanceof ListElement) {
					offset = bulletSize;
					// Nested lists alternate filled and hollow bullets relative to the enclosing
					// list.
					filledBullet = !((ListElement) layoutInfo).filledBullet;
				}
				layoutInfo.getContent().addAll(getContent());
				layoutInfo.addSpacing(layoutInfo.font.getFontHeight(), false);
				getContent()
						.setX(layoutInfo.getWeight() + offset);
				getContent().setY(
						layoutInfo.getOffset()
								- layoutInfo.getSpacing());
				setWidth(layoutInfo.getAvailableWidth()
						- layoutInfo.getWeight() - offset);
			}
		} else if (layoutInfo != null
				&& layoutInfo instanceof ListElement) {
			(((ListElement) layoutInfo)).itemCount++;
			// The counter lives on the list, and each item copies the count after incrementing it;
			// the third li of an ol gets "3.".
			itemCount = ((ListElement) layoutInfo).itemCount;
			layoutInfo.addSpacing(font.getFontHeight(), false);
			if ("li".equals(name)) {
				filledBullet = ((ListElement) layoutInfo).filledBullet;
				int offset = bulletSize;
				if ("ol".equals(layoutInfo.getName())) {
					String index = new StringBuffer(String.valueOf(itemCount))
							.append(".").toString();
					// offset is bulletSize less the marker's width. It is added to the list's
					// weight after the marker is on the line.
					offset -= font.stringWidth(index);
					layoutInfo.bind(this, index);
				} else {
					if (bulletImage == null) {
						// prepare a bullet
						bulletImage = Image.createImage(bulletSize - 6,
								bulletSize - 6);
						Graphics gra = bulletImage.getGraphics();
						gra.setColor(foregroundColor);
						if (filledBullet) {
							gra.fillRect(0, 0, bulletSize - 6, bulletSize - 6);
						} else {
							// A hollow bullet is first filled with backgroundColor when that
							// differs from 0xff000000.
							if (backgroundColor != 0xff000000) {
								gra.setColor(backgroundColor);
								gra.fillRect(0, 0, bulletSize - 6, bulletSize - 6);
							}
							// drawRect covers width + 1 pixels, so bulletSize - 7 outlines the
							// full bulletSize - 6 image.
							gra.drawRect(0, 0, bulletSize - 7, bulletSize - 7);
						}
					}
					offset -= bulletImage.getWidth();
					ImageRun imageRun = new ImageRun(bulletImage, bulletSize,
							bulletSize, font, "");
					imageRun.setAlignment(Graphics.HCENTER | Graphics.BOTTOM);
					applyTo(imageRun);
					layoutInfo.addBlock(this, imageRun);
				}
				layoutInfo.getContent().addAll(getContent());
				getContent().setX(
						layoutInfo.getWeight() + offset);
				getContent().setY(
						layoutInfo.getOffset()
								- layoutInfo.getSpacing());
				setWidth(layoutInfo.getAvailableWidth()
						- layoutInfo.getWeight() - offset);
			} else if ("dt".equals(name)) {
				// A term gets no indentation.
				layoutInfo.getContent().addAll(getContent());
				getContent().setX(layoutInfo.getWeight());
				getContent().setY(
						layoutInfo.getOffset()
								- layoutInfo.getSpacing());
				setWidth(layoutInfo.getAvailableWidth()
						- layoutInfo.getWeight());
			} else if ("dd".equals(name)) {
				// A definition starts on a new line and is indented by bulletSize.
				layoutInfo.addSpacing(layoutInfo.font.getFontHeight(),
						false);
				layoutInfo.getContent().addAll(getContent());
				getContent().setX(
						layoutInfo.getWeight() + bulletSize);
				getContent().setY(
						layoutInfo.getOffset()
								- layoutInfo.getSpacing());
				setWidth(layoutInfo.getAvailableWidth()
						- layoutInfo.getWeight() - bulletSize);
			}
		} else {
			return;
		}
		applyTo(getContent());
	}
	
	public final void bind(BaseElement formatInfo, String text) {
		super.bind(formatInfo, text);
	}

	/**
	 * Reports offset minus the parent's line height and adds the available width to the parent's
	 * weight, with no padding terms.
	 */
	public final void attachTo(Context context) {
		int offset = getOffset();
		if (layoutInfo != null) {
			layoutInfo
					.addOffset(offset - layoutInfo.getSpacing());
			layoutInfo.weight += getAvailableWidth();
		}
		getContent().setPreferredSize(getAvailableWidth(), offset);
	}
}
