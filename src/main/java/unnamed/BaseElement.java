/*
 * Holds the styling and command state that markup elements read from attributes and later push
 * onto a Component. parseAttributes, parseAlignment and parseColors fill the fields from an
 * Attributes source, and copyFrom passes inherited styling from another element. applyTo then
 * transfers the result to a component. The offset, spacing and weight fields track layout spacing
 * through addSpacing and addOffset. Subclasses supply child parsing, attachment to a Context and
 * binding.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract class BaseElement {
  
  protected TextFont font;
  protected int foregroundColor, backgroundColor, alignFlags;
  protected Command command;
  protected CommandHandler handler;
  protected String id;
  private String lang;
  protected int weight;
  private int offset, spacing;
  protected HtmlElement layoutInfo;
  private String name;
  private int hasBorder;
  private int padding;
  private String layoutData;

  {
    // Runs before every constructor. Foreground comes from the theme, and a background of
    // 0xFF000000 is the no-background marker that HeaderRow.paint skips filling for.
    foregroundColor = AppContext.getTheme().getColor("foreground.color");
    backgroundColor = 0xFF000000;
    spacing = 0;
    name = "";
    hasBorder = 0x0000;
  }
  
  public String getName() {
    return name;
  }
  
  public final void setName(String name) {
    this.name = name;
  }

  protected final void parseAttributes(final Attributes attributes) {
    String s;
    // Each attribute is read with a null namespace, and an absent attribute leaves its field as it
    // was.
    if ((s = attributes.getValue(null, "id")) != null) {
      this.id = s;
    }
    attributes.getValue(null, "class");
    attributes.getValue(null, "title");
    if ((s = attributes.getValue(null, "style")) != null) {
      StyleUtil.applyStyle(this, s);
    }
    if ((s = attributes.getValue(null, "lang")) != null) {
      this.lang = s;
    }
    // Only a missing or blank padding is skipped. Spaces around the digits, or any non-digit, make
    // Integer.parseInt throw NumberFormatException out of this method.
    if ((s = attributes.getValue(null, "padding")) != null && s.trim().length() > 0) {
      padding = Integer.parseInt(s);
    }
    if ((s = attributes.getValue(null, "layoutData")) != null && s.trim().length() > 0) {
      this.layoutData = s;
    }
  }
  
  public final void addSpacing(final int spacing, final boolean force) {
    // Unless forced, spacing applies only while weight is non-zero. Either way the call resets
    // weight to 0, so a second unforced call does nothing. Example: offset 10 and weight 1, then
    // addSpacing(4, false), give offset 14, spacing 4 and weight 0.
    if (!force && weight == 0) {
  		return;
    }
    this.weight = 0;
    offset += spacing;
    this.spacing = spacing;
  }

  public final void addOffset(final int offset) {
    this.offset += offset;
  }

  protected final void parseAlignment(final Attributes atts) {
    String s;
    if ((s = atts.getValue(null, "align")) != null) {
      // Flags are ORed in, so alignment accumulates across calls and is never cleared here.
      this.alignFlags |= StyleUtil.parseAlign(s);
    }
    if ((s = atts.getValue(null, "valign")) != null) {
      this.alignFlags |= StyleUtil.parseVerticalAlign(s);
    }
  }

  protected final void parseColors(final Attributes atts) {
    Integer i;
    String s;
    if ((s = atts.getValue(null, "bgcolor")) != null) {
      // The lowercased value is looked up in StyleUtil.colorTable, and a value not in the table
      // leaves the color unchanged.
      s = s.toLowerCase();
      if ((i = (Integer) StyleUtil.colorTable.get(s)) != null) {
        this.backgroundColor = i.intValue();
      }
    }
    if ((s = atts.getValue(null, "text")) != null) {
      s = s.toLowerCase();
      if ((i = (Integer) StyleUtil.colorTable.get(s)) != null) {
        this.foregroundColor = i.intValue();
      }
    }
  }
  
  public final void applyTo(final Component component) {
    component.setFont(font);
    component.setForeground(foregroundColor);
    component.setBackground(backgroundColor);
    // Alignment is ORed onto the component's existing style rather than replacing it.
    component.setStyle(component.getStyle() | alignFlags);
    if (hasBorder > 0) {
      component.setFocusable(true);
    }
    // Command and handler are passed together, and only when a command exists.
    if (command != null) {
      component.setDefaultCommand(command);
      component.setListener(handler);
    }
    // layoutData is passed even when it is null, which happens when no layoutData attribute was
    // seen.
    component.setLabel(layoutData);
  }
  
  public final void copyFrom(final BaseElement source) {
    // Background, padding, spacing, offset, weight, id and name are not copied.
    font = source.font;
    foregroundColor = source.foregroundColor;
    alignFlags = source.alignFlags;
    lang = source.lang;
    command = source.command;
    handler = source.handler;
  }
  
  public final int getWeight() {
    return weight;
  }
  
  public abstract void parseChild(final ImageLoader loader, final Context context, final Attributes localAtts);
  
  public abstract void attachTo(final Context context);
  
  public abstract void bind(final BaseElement element, final String id);

  public final int getOffset() {
    return offset;
  }
  

  public final void setOffset(final int offset) {
    this.offset = offset;
  }
  
  public final int getSpacing() {
    return spacing;
  }
  
  public final void setSpacing(final int spacing) {
    this.spacing = spacing;
  }
  
  public final void setForeground(final int color) {
    foregroundColor = color;
  }
  
  public final void setBackground(final int color) {
    backgroundColor = color;
  }
  
  public final void enableBorder(final int color) {
    // Only the flag is stored, and applyTo turns it into focusability.
    hasBorder = 0x0001;
  }
  
  public final TextFont getFont() {
    return font;
  }
  
  public final void setFont(final TextFont font) {
    this.font = font;
  }
  
  public final int getPadding() {
    return padding;
  }
  

}
