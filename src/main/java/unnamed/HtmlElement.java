/*
 * Lays out HTML block elements while a page is parsed, using a cursor on each element. parseChild
 * handles an opening tag. bind and addBlock place text runs and components on the current line.
 * attachTo(Context) runs at the closing tag: it sizes the element's Container and reports height
 * and width back to the enclosing element. weight is the x reached on the current line, offset is
 * the bottom of that line, and spacing is its height. layoutInfo points to the enclosing
 * HtmlElement whose cursor is advanced. reserveWidth and shiftElements go back and adjust earlier
 * layout when a wider or taller item arrives.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

public class HtmlElement extends BaseElement {
	/**
	 * Holds this element's laid-out children. It is added to the enclosing element's container as
	 * soon as this element opens, so children placed later still appear there.
	 */
	private Container content = new Container();
	/**
	 * Line width available inside this element. It is derived from the enclosing element in
	 * attachTo and widened by reserveWidth when an item does not fit.
	 */
	private int width;

	/**
	 * Starts with the theme font; openHeading later swaps in a styled variant.
	 */
	public HtmlElement() {
		font = AppContext.getTheme().getFont("font");
	}

	/**
	 * Copies the parent's formatting and finds the nearest enclosing HtmlElement. It then adds
	 * this container to that element and places it at that element's cursor. Width is the parent
	 * width minus its current x and twice its padding: width 240, weight 0 and padding 4 give 232.
	 * When newBlock is true, the parent's addSpacing runs before its cursor is read, so the
	 * position reflects that spacing.
	 */
	public final void attachTo(BaseElement parent, boolean newBlock) {
		if (parent != null) {
			copyFrom(parent);
			if(parent instanceof HtmlElement) {
				// A parent that is not an HtmlElement hands over its own layoutInfo, so layoutInfo
				// is always an HtmlElement or null.
				layoutInfo = (HtmlElement) parent;
			} else {
				layoutInfo = parent.layoutInfo;
			}
		}
		if (layoutInfo != null) {
			layoutInfo.content.addAll(content);
			if (newBlock)
				layoutInfo.addSpacing(layoutInfo.font.getFontHeight(), false);
			content.setX(layoutInfo.getWeight() + layoutInfo.getPadding() + getPadding());
			// Parent offset minus parent spacing is the top of the parent's current line.
			content.setY(layoutInfo.getOffset() - layoutInfo.getSpacing());
			width = layoutInfo.width - layoutInfo.getWeight() - (layoutInfo.getPadding() << 1);
		}
	}

	/**
	 * Dispatches on the lowercase tag name. Block tags attach with newBlock true, while td passes
	 * false so cells share the row's line. body, script/style, meta and title return early and
	 * skip the closing applyTo/setName on content.
	 */
	public void parseChild(ImageLoader ip, Context context, Attributes atts) {
		String name = atts.getTagName().toLowerCase();
		setName(name);

		BaseElement currentNode = ip.getCurrent();
		if ("p".equals(name)) {
			attachTo(currentNode, true);
			parseAttributes(atts);
			if(layoutInfo != null) {
				layoutInfo.addSpacing(layoutInfo.font.getFontHeight(), true);
			}
		} else if ("div".equals(name)) {
			attachTo(currentNode, true);
			parseAttributes(atts);
			parseAlignment(atts);
			parseColors(atts);
			applyLayout(atts, ip);
			applyTo(content);
		} else if ("form".equals(name)) {
			attachTo(currentNode, true);
			parseAttributes(atts);
			applyLayout(atts, ip);
			addSpacing(font.getFontHeight(), false);
			String action, method, enctype;
			action = atts.getValue(null, "action");
			method = atts.getValue(null, "method");
			// A missing method or "get" in any case gives GET; every other value gives POST.
			method = method == null || method.toLowerCase().toLowerCase().equals("get") ? "GET": "POST";
			enctype = atts.getValue(null, "enctype");
			FormElement formElement = new FormElement(ip, action, method, enctype);
			context.addForm(formElement);
			context.getForms().addElement(formElement);
		} else if ("table".equals(name)) {
			attachTo(currentNode, true);
			parseAttributes(atts);
			parseAlignment(atts);
			applyLayout(atts, ip);
			addSpacing(font.getFontHeight(), false);
		} else if ("tr".equals(name)) {
			attachTo(currentNode, true);
			parseAttributes(atts);
			parseAlignment(atts);
			applyLayout(atts, ip);
		} else if ("td".equals(name)) {
			attachTo(currentNode, false);
			parseAttributes(atts);
			parseAlignment(atts);
			applyLayout(atts, ip);
			// A non-blank width attribute replaces the inherited width. It is measured against the
			// parser width minus twice the style padding.
			String value = atts.getValue(null, "width");
			if (value != null && value.trim().length() > 0) {
				width = TextUtil.parseLength(ip.getWidth()
						- (ip.getStyle().getPadding() << 1), value);
			}
			// Overrides the y set by attachTo, so cell content starts at the row's padding rather
			// than the row's current line.
			content.setY(layoutInfo.getPadding());
		} else if ("h1".equals(name)) {
			openHeading(currentNode, atts, font.deriveFont(Font.STYLE_BOLD));
		} else if ("h2".equals(name)) {
			openHeading(currentNode, atts, font.deriveFont(Font.STYLE_BOLD | Font.STYLE_ITALIC));
		} else if ("h3".equals(name)) {
			openHeading(currentNode, atts, font.deriveFont(Font.STYLE_BOLD));
		} else if ("h4".equals(name)) {
			openHeading(currentNode, atts, font.deriveFont(Font.STYLE_BOLD));
		} else if ("h5".equals(name) || "h6".equals(name)) {
			openHeading(currentNode, atts, font.deriveFont(Font.STYLE_PLAIN));
		} else if ("hr".equals(name)) {
			attachTo(currentNode, true);
			parseAttributes(atts);
			if(layoutInfo != null) {
				layoutInfo.addSpacing(layoutInfo.font.getFontHeight(), false);
			}
			// A rule takes half a font height of spacing; attachTo(Context) draws it later.
			addSpacing(font.getFontHeight() >> 1, true);
		} else if ("body".equals(name)) {
			// body becomes the parser root, takes the full parser width, and hands its container
			// to the context as the page body.
			ip.setRoot(this);
			parseAttributes(atts);
			parseColors(atts);
			applyLayout(atts, ip);
			width = ip.getWidth();
			addSpacing(font.getFontHeight(), false);
			applyTo(content);
			content.setName(id);
			// "no", "false" or "0" in any case disables the container; any other value, or none,
			// enables it.
			String willCycle = atts.getValue(null, "cycleNavigation");
			if("no".equalsIgnoreCase(willCycle) || "false".equalsIgnoreCase(willCycle) || "0".equalsIgnoreCase(willCycle)) {
				content.setEnabled(false);
			} else {
				content.setEnabled(true);
			}
			context.setBody(content);
			return;
		} else if ("script".equals(name) || "style".equals(name)) {
			Log.trace("<" + name + ">");
			Log.trace(".....Skipped.....");
			Log.trace("</" + name + ">");
			return;
		} else if ("meta".equals(name)) {
			context.addMeta(atts);
			return;
		} else if ("title".equals(name)) {
			// Only a TEXT event right after the tag becomes the title, trimmed. The second
			// nextEvent moves past it, and parse errors are only logged.
			try {
				// only a text event is taken as the title
				int event = atts.nextEvent();
				if (event != XmlPullParser.TEXT) {
					return;
				}
				context.setTitle(atts.getText().trim());
				atts.nextEvent();
			} catch (Exception ex) {
				Log.warn("Failed to parse page title.", ex);
			}
			return;
		}
		// Reached by p, div, form, table, tr, td, headings, hr and unrecognised tags.
		applyTo(content);
		content.setName(id);
	}

	/**
	 * Completes the layout of this element and passes its size on to the
	 * enclosing element.
	 *
	 * @param context
	 *            the page context
	 */
	public void attachTo(Context context) {
		String name = getName();
		// Each branch passes this element's final offset, less the parent's line height plus
		// paddings, to the parent's addOffset. Most also add this width to the parent's weight.
		// Example for p: offset 50, parent spacing 12, parent padding 2, own padding 3 give 50 -
		// 12 + 4 + 6 = 48.
		if ("p".equals(name)) {
			int offset = getOffset();
			if(layoutInfo != null) {
				layoutInfo.addOffset(offset - layoutInfo.getSpacing() + (layoutInfo.getPadding() << 1) + (getPadding() << 1));
				layoutInfo.addSpacing(layoutInfo.font.getFontHeight(), true);
			}
			content.setPreferredSize(width, offset);
		} else if ("h1".equals(name) || "h2".equals(name) || "h3".equals(name)
				|| "h4".equals(name) || "h5".equals(name) || "h6".equals(name)) {
			addSpacing(font.getFontHeight(), true);
			if(layoutInfo != null) {
				layoutInfo.addOffset(getOffset() - layoutInfo.getSpacing() + (layoutInfo.getPadding() << 1) + (getPadding() << 1));
				layoutInfo.weight += width;
			}
			content.setPreferredSize(width, getOffset());
		} else if ("div".equals(name)) {
			int offset = getOffset();
			
			// do layout
			if(content.layout instanceof BorderLayout || content.layout instanceof GridLayout) {
				content.layout.layoutContainer(content);
				offset = content.getContentHeight();
			}
			
			if(layoutInfo != null) {
				int spacing = getSpacing();
				// An empty last line (weight 0, spacing above 0) is not counted in the reported
				// height.
				if(weight == 0 && spacing > 0) {
					offset -= spacing;
				}
				layoutInfo.addOffset(offset - layoutInfo.getSpacing() + (layoutInfo.getPadding() << 1) + (getPadding() << 1));
				layoutInfo.weight += width;
			}
			content.setPreferredSize(width, offset);
		} else if ("table".equals(name) || "tr".equals(name)) {
			if(layoutInfo != null) {
				layoutInfo.addOffset(getOffset() - layoutInfo.getSpacing() + (layoutInfo.getPadding() << 1));
				layoutInfo.weight += width;
			}
			content.setPreferredSize(width, getOffset());
		} else if ("td".equals(name)) {
			if(layoutInfo != null) {
				// Cells share the row's line, so the row only grows when this cell reaches below
				// it. Row offset 30, cell offset 45 and padding 2 add 17.
				if(getOffset() > layoutInfo.getOffset()) {
					layoutInfo.addOffset(getOffset() - layoutInfo.getOffset() + (layoutInfo.getPadding() << 1));
				}
				layoutInfo.weight += width;
			}
			content.setPreferredSize(width, getOffset());
		} else if ("form".equals(name)) {
			int offset = getOffset();
			if(layoutInfo != null) {
				layoutInfo.addOffset(offset - layoutInfo.getSpacing());
				layoutInfo.weight += width;
			}
			content.setPreferredSize(width, offset);
			// Pairs with the addForm call made in parseChild when the form opened.
			context.addForm(null);
		} else if ("hr".equals(name)) {
			// For width 3 or less nothing is drawn and nothing is reported to the parent.
			if (width > 3) {
				Image image = Image.createImage(width, 2);
				Graphics g = image.getGraphics();
				g.setColor(foregroundColor);
				g.drawLine(0, 0, width - 2, 0);
				ImageRun imageRun = new ImageRun(image, width, 2, font, "");
				applyTo(imageRun);
				addBlock(this, imageRun);
				addSpacing(2, true);
				int offset = getOffset();
				if(layoutInfo != null) {
					layoutInfo.addOffset(offset - layoutInfo.getSpacing());
					layoutInfo.weight += width;
				}
				content.setPreferredSize(width, offset);
			}
		} else if ("body".equals(name)) {
			// body has no parent to report to, so only its own size is set.
			content.setPreferredSize(width, getOffset());
		}
	}

	/**
	 * Attaches as a new block and switches to the heading font. It then adds two spacings of that
	 * font's height, one with each flag value.
	 */
	private void openHeading(BaseElement currentNode, Attributes atts, TextFont font) {
		attachTo(currentNode, true);
		parseAttributes(atts);
		parseAlignment(atts);
		this.font = font;
		addSpacing(this.font.getFontHeight(), false);
		addSpacing(this.font.getFontHeight(), true);
	}

	/**
	 * Wraps text to width, starting at the current weight. Whitespace is normalised unless this is
	 * a p or td whose line already has content. If the text is empty or yields no lines, nothing
	 * is added. A one-line run extends the current line by its width. A longer run moves offset
	 * down by run height minus one line height and starts a new line at the last line's width.
	 * Example: runHeight 36 with line height 12 adds 24.
	 */
	public void bind(BaseElement formatInfo, String text) {
		// The first content in an element starts one padding below its top.
		if (getOffset() == 0) {
			setOffset(getPadding());
		}
		
		if(weight == 0 || !(getName().equals("p") || getName().equals("td"))) {
			text = TextUtil.normalize(text);
		}
		if (text.length() == 0) {
			return;
		}

		// Create and wrap text
		TextRun textRun = new TextRun(text, width, weight);
		formatInfo.applyTo(textRun);
		textRun.setBackground(0xff000000);
		textRun.layout();
		int lines = textRun.getWords().size();
		if (lines == 0) {
			return;
		}

		int height = formatInfo.font.getFontHeight();
		// Grows the current line to the formatting font's height before the run's y is taken from
		// offset.
		shiftElements(height);
		textRun.setX(getPadding());
		textRun.setY(getOffset() - height);
		int runWidth = textRun.getLastLineWidth();
		int runHeight = textRun.getBorder();

		// Add element to current line/block
		content.add(textRun);
		if (lines == 1) {
			weight += runWidth;
		} else {
			int offset = getOffset() + (runHeight - textRun.getLineHeight());
			setOffset(offset);
			setSpacing(textRun.getLineHeight());
			weight = runWidth;
		}
		
		textRun.setName(formatInfo.id);
	}

	/**
	 * Places a component of fixed size, read from getBounds after layout, at the current x. It
	 * breaks the line first when the component would not fit after existing content.
	 */
	public void addBlock(BaseElement formatInfo, Component component) {
		if (getOffset() == 0) {
			setOffset(getPadding());
		}
		component.layout();
		int[] size = component.getBounds();
		int runWidth = size[0];
		int runHeight = size[1];

		// Insert line break
		if (weight > 0 && weight + runWidth > width) {
			addSpacing(formatInfo.font.getFontHeight(), false);
		}
		
		// An item wider than the element widens it and its ancestors through reserveWidth.
		if(runWidth > width) {
			reserveWidth(runWidth - width);
		}
		
		// Adjust height
		shiftElements(runHeight);

		// Add element to current line/block
		if(weight == 0) {
			weight = getPadding();
		}
		component.setX(weight);
		component.setY(getOffset() - runHeight);
		content.add(component);
		weight += runWidth;
		
		component.setName(formatInfo.id);
	}
	
	
	/**
	 * Walks outward through the enclosing elements and subtracts each one's weight from amount,
	 * widening each by what remains. Example: amount 30 and weight 10 widens this element by 20. A
	 * parent with weight 25 leaves -5, which stops the walk.
	 */
	protected final void reserveWidth(int amount) {
		HtmlElement node = this;
		while(node != null && amount > 0) {
			amount -= node.weight;
			if(amount > 0) {
				node.width += amount;
				node = node.layoutInfo;
			}
		}
	}	

	// Grows the current line to the given height, moving down the elements already on it.
	protected final void shiftElements(int height) {
		int offset = getOffset();
		int spacing = getSpacing();
		if (height > spacing) {
			// Adjust height of other elements
			int delta = height - spacing;
			// Works backward from the last child and stops at the first whose bottom is not at
			// offset. TextRuns get a taller line and are laid out again; other components move
			// down. Example: spacing 12 and height 16 give delta 4, and offset grows by 4.
			for (int i = content.size() - 1; i >= 0; i--) {
				Component component = content.getChild(i);
				int componentOffset = component.getY()
						+ component.getBorder();
				if (componentOffset != offset) {
					break;
				}
				if (component instanceof TextRun) {
					TextRun textRun = (TextRun) component;
					textRun.setLineHeight(textRun.getLineHeight() + delta);
					int[] pos = textRun.getBounds();
					// Falls back to the position when no bounds are set.
					if (pos == null) {
						pos = textRun.getPosition();
					}
					textRun.setPreferredSize(pos[0], pos[1] + delta);
					textRun.layout();
				} else {
					component.setY(component.getY() + delta);
				}
			}
			offset += delta;
			setOffset(offset);
			setSpacing(height);
		}
	}

	public final int getAvailableWidth() {
		return width;
	}

	/**
	 * Reads a layout attribute such as gridLayout(2,3), with comma-separated parameters inside the
	 * parentheses. Grid takes 2, 4 or 6 parameters. With 6, the last two are lengths measured
	 * against the parser width minus padding and against the screen height. borderLayout takes
	 * none. Errors are printed and leave the layout unchanged.
	 */
	protected final void applyLayout(Attributes tag, ImageLoader parser) {
		String value = tag.getValue(null, "layout");

		if (value != null) {
			try {
				String params[] = null;
				
				// '\50' and '\51' are octal escapes for '(' and ')'. With no '(' or one at
				// position 0, the whole value is the name.
				int index = value.indexOf('\50');
				String funcName = index > 0 ? value.substring(0, index) : value;
				int endIndex = value.indexOf('\51', index);
				if(endIndex > 0) {
					Tokenizer tok = new Tokenizer(value.substring(index + 1, endIndex), ",", false);
					params = tok.getTokens();
				}
				
				Layout layout = null;
				if("gridLayout".equalsIgnoreCase(funcName)) {
					if(params == null || params.length < 2) {
						throw new Exception("Invalid parameters specified for GridLayout");
					}
					if(params.length == 2) {
						layout = new GridLayout(Integer.parseInt(params[0].trim()), Integer.parseInt(params[1].trim()));
					} else if(params.length == 4){
						layout = new GridLayout(Integer.parseInt(params[0].trim()), Integer.parseInt(params[1].trim()), Integer.parseInt(params[2].trim()), Integer.parseInt(params[3].trim()));
					} else if(params.length == 6){
						AppContext.getInstance().getWidth();
						int screenHeight = AppContext.getInstance().getHeight();
						int parentWidth = parser.getWidth() - (parser.getStyle().getPadding() << 1);
						layout = new GridLayout(Integer.parseInt(params[0].trim()), Integer.parseInt(params[1].trim()), Integer.parseInt(params[2].trim()), Integer.parseInt(params[3].trim()), TextUtil.parseLength(parentWidth, params[4].trim()), TextUtil.parseLength(screenHeight, params[5].trim()));
					} else {
						throw new Exception("Illigal number of parameters specififed for GridLayout");
					}
				} else if("borderLayout".equalsIgnoreCase(funcName)) {
					if(params != null && params.length > 0) {
						throw new Exception("Invalid parameters specified for BorderLayout");
					}
					layout = new BorderLayout();
				}
				// Any other function name reaches here with layout still null.
				content.setLayout(layout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final Container getContent() {
		return content;
	}

	public final void setContent(Container content) {
		this.content = content;
	}

	/**
	 * Lets ListElement set the width left after indentation.
	 */
	public final void setWidth(int width) {
		this.width = width;
	}

}
