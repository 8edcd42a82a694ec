package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists: ul, ol and dl are containers, while li, dt and dd are items of an enclosing ListElement.
 * li items get a number or a bullet.
 */
public final class ListElement extends HtmlElement {
	private int bulletSize = 10;
	private int itemCount = 0;
	private Image bulletImage = null;
	private boolean filledBullet = true;

	public final void parseChild(ImageLoader parser, Context context,
			Attributes tag) {
		final ListElement node = this;
		String name = tag.getTagName().toLowerCase();
		node.setName(name);
		BaseElement currentNode = parser.getCurrent();
		// Links to the parent the same way as HtmlElement.attachTo, but without positioning.
		if (currentNode != null) {
			node.copyFrom(currentNode);
			if (currentNode instanceof HtmlElement) {
				node.layoutInfo = (HtmlElement) currentNode;
			} else {
				node.layoutInfo = currentNode.layoutInfo;
			}
		}

		node.parseAttributes(tag);

		if ("ul".equals(name) || "ol".equals(name) || "dl".equals(name)) {
			if (node.layoutInfo != null) {
				int offset = 0;
				// A nested list is indented by bulletSize and switches between filled and hollow
				// bullets relative to its parent list.
				if (node.layoutInfo instanceof ListElement) {
					offset = node.bulletSize;
					node.filledBullet = !((ListElement) node.layoutInfo).filledBullet;
				}
				node.layoutInfo.getContent().addAll(node.getContent());
				node.layoutInfo.addSpacing(node.layoutInfo.font.getFontHeight(), false);
				node.getContent()
						.setX(node.layoutInfo.getWeight() + offset);
				node.getContent().setY(
						node.layoutInfo.getOffset()
								- node.layoutInfo.getSpacing());
				node.setWidth(node.layoutInfo.getAvailableWidth()
						- node.layoutInfo.getWeight() - offset);
			}
		} else if (node.layoutInfo != null
				&& node.layoutInfo instanceof ListElement) {
			(((ListElement) node.layoutInfo)).itemCount++;
			// The count lives on the parent list and each item copies the incremented value, so ol
			// items are numbered 1, 2, 3.
			node.itemCount = ((ListElement) node.layoutInfo).itemCount;
			node.layoutInfo.addSpacing(node.font.getFontHeight(), false);
			if ("li".equals(name)) {
				node.filledBullet = ((ListElement) node.layoutInfo).filledBullet;
				int offset = node.bulletSize;
				if ("ol".equals(node.layoutInfo.getName())) {
					String index = new StringBuffer(String.valueOf(node.itemCount))
							.append(".").toString();
					// Marker width plus gap always equals bulletSize. For example, bulletSize 10
					// and an 8-pixel "3." leave offset 2.
					offset -= node.font.stringWidth(index);
					node.layoutInfo.bind(node, index);
				} else {
					// The bullet is a square of bulletSize - 6 pixels, 4 by default. It is either
					// filled or outlined, with a background fill unless backgroundColor is
					// 0xff000000.
					if (bulletImage == null) {
						// prepare a bullet
						bulletImage = Image.createImage(node.bulletSize - 6,
								node.bulletSize - 6);
						Graphics gra = bulletImage.getGraphics();
						gra.setColor(node.foregroundColor);
						if (node.filledBullet) {
							gra.fillRect(0, 0, node.bulletSize - 6, node.bulletSize - 6);
						} else {
							if (node.backgroundColor != 0xff000000) {
								gra.setColor(node.backgroundColor);
								gra.fillRect(0, 0, node.bulletSize - 6, node.bulletSize - 6);
							}
							gra.drawRect(0, 0, node.bulletSize - 7, node.bulletSize - 7);
						}
					}
					offset -= bulletImage.getWidth();
					ImageRun imageRun = new ImageRun(bulletImage, node.bulletSize,
							bulletSize, node.font, "");
					imageRun.setAlignment(33);
					node.applyTo(imageRun);
					layoutInfo.addBlock(this, imageRun);
				}
				node.layoutInfo.getContent().addAll(node.getContent());
				node.getContent().setX(
						node.layoutInfo.getWeight() + offset);
				node.getContent().setY(
						node.layoutInfo.getOffset()
								- node.layoutInfo.getSpacing());
				node.setWidth(node.layoutInfo.getAvailableWidth()
						- node.layoutInfo.getWeight() - offset);
			} else if ("dt".equals(name)) {
				node.layoutInfo.getContent().addAll(node.getContent());
				node.getContent().setX(node.layoutInfo.getWeight());
				node.getContent().setY(
						node.layoutInfo.getOffset()
								- node.layoutInfo.getSpacing());
				node.setWidth(node.layoutInfo.getAvailableWidth()
						- node.layoutInfo.getWeight());
			} else if ("dd".equals(name)) {
				node.layoutInfo.addSpacing(node.layoutInfo.font.getFontHeight(),
						false);
				node.layoutInfo.getContent().addAll(node.getContent());
				node.getContent().setX(
						node.layoutInfo.getWeight() + node.bulletSize);
				node.getContent().setY(
						node.layoutInfo.getOffset()
								- node.layoutInfo.getSpacing());
				node.setWidth(node.layoutInfo.getAvailableWidth()
						- node.layoutInfo.getWeight() - node.bulletSize);
			}
		} else {
			// Non-list tags, and items outside a list, are neither positioned nor formatted.
			return;
		}
		node.applyTo(node.getContent());
	}
	
	public final void bind(BaseElement formatInfo, String text) {
		super.bind(formatInfo, text);
	}

	/**
	 * Unlike HtmlElement, no padding is added, and the full available width is added to the
	 * parent's weight.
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
