/*
 * Parses an action string of the form name(arg,arg,...) into a Command subclass, and separately
 * holds a label, url and target triple set through its constructor. The static parseCommand takes
 * the name from before the first "(", splits the text up to the next ")" on commas, then picks the
 * command type by comparing the name case-insensitively.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class CommandParser {
	private String label;
	private String url;
	private String target;

	public CommandParser(String label, String url, String target) {
		this.label = label;
		this.url = url;
		this.target = target;
	}

	public final String getLabel() {
		return this.label;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getTarget() {
		return this.target;
	}

	public CommandParser() {
	}

	public static Command parseCommand(String action, Context context) {
		return parseCommand("", action, context);
	}

	public static Command parseCommand(String label, String action, Context context) {
		try {
			if(action == null || action.trim().length() == 0) {
				return null;
			}

			int openIndex = action.indexOf("(");
			// Only a "(" after index 0 splits the name, so "openUrl(a,yes)" gives "openUrl", while
			// a string with no "(" stays whole.
			String name = openIndex > 0?action.substring(0, openIndex):action;
			String[] params = null;
			// With no "(" openIndex is -1, so the search starts at the beginning and parameters
			// are taken from index 0.
			int closeIndex = action.indexOf(")", openIndex);
			if(closeIndex > 0) {
				String paramText = action.substring(openIndex + 1, closeIndex);
				params = (new Tokenizer(paramText, ",", false)).getTokens();
			}

			if("openUrl".equalsIgnoreCase(name)) {
				if(params == null || params.length <= 0) {
					throw new Exception("Illigal parameters specified for openUrl action");
				} else if(params.length == 1) {
					return new CheckCommand(label, Command.OK, 1, params[0].trim(), false);
				} else {
					String flag = params[1].trim();
					// Only "true", "yes" or "1", in any case, set the flag; any other second
					// argument gives false.
					boolean openFlag = "true".equalsIgnoreCase(flag) || "yes".equalsIgnoreCase(flag) || "1".equalsIgnoreCase(flag);
					return new CheckCommand(label, Command.OK, 1, params[0].trim(), openFlag);
				}
			} else if(!"openHomePage".equalsIgnoreCase(name) && !"goBack".equalsIgnoreCase(name) && !"exit".equalsIgnoreCase(name) && !"select".equalsIgnoreCase(name)) {
				if("sms".equalsIgnoreCase(name)) {
					if(params != null && params.length == 2) {
						return new SmsAction(label, Command.OK, 1, params[0].trim(), params[1].trim());
					} else {
						throw new Exception("Illigal parameters specified for openUrl action");
					}
				} else {
					if("popupImage".equalsIgnoreCase(name)) {
						if(params != null && params.length >= 3) {
							String imageUrl = params[0].trim();
							// Non-numeric width or height throws NumberFormatException, which
							// reaches the caller through the rethrow below.
							int width = Integer.parseInt(params[1].trim());
							int height = Integer.parseInt(params[2].trim());
							return new IconItem(label, 4, 1, imageUrl, width, height, context);
						} else {
							throw new Exception("Illigal parameters specified for popupImage action");
						}
					} else {
						return null;
					}
				}
			} else {
				return new NamedAction(label, name);
			}
		} catch (Throwable thrown) {
			// Checked exceptions, including those thrown for bad parameters, escape as they are,
			// with no wrapping and no throws clause.
			throw rethrowUnchecked(thrown);
		}
	}

	// Rethrows any throwable without having to declare it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
