/*
 * MIDlet of a small browser: it shows a splash, loads a home page, turns fetched or cached markup
 * into a Frame shown on the AppContext, and dispatches soft-key and link commands. Pages arrive
 * two ways: openUrl fetches through the ImageLoader connector, and loadPage parses a PageCache
 * entry; both build the Frame the same way and set currentPage, which the other methods read.
 * Before leaving a page, openUrl records the focused item's child-index path and may pass a page
 * to PageSaveThread, so loadPage can later refocus that item. Slow actions run on the small Thread
 * subclasses, which call back into this instance.
 */
package com.zalverio.x30.browser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.AppContext;
import unnamed.Alert;
import unnamed.CheckCommand;
import unnamed.CommandHandler;
import unnamed.CommandParser;
import unnamed.Component;
import unnamed.Frame;
import unnamed.ComponentCommand;
import unnamed.Context;
import unnamed.Container;
import unnamed.FormElement;
import unnamed.IconItem;
import unnamed.ImageLoader;
import unnamed.Log;
import unnamed.NamedAction;
import unnamed.PageCache;
import unnamed.ResponseListener;
import unnamed.SmsAction;
import unnamed.SmsSender;
import unnamed.SocketClient;
import unnamed.SplashScreen;
import unnamed.SystemInfo;
import unnamed.ThemeSource;
import unnamed.Tokenizer;

public class X30 extends MIDlet 
		implements CommandHandler, ResponseListener
{
    /**
     * Set by every constructor call; getInstance constructs one only when none exists.
     */
    private static X30 instance;

    /**
     * Created in startApp, so the methods that use it need startApp to have run.
     */
    private AppContext display;

    /**
     * Created lazily by getSession, and disconnected on exit and before a reload.
     */
    private SocketClient session;

    /**
     * Fetches and parses pages; startApp wires it to report responses and commands back to this
     * instance.
     */
    private ImageLoader connector;

    /**
     * Replaced only once a fetch or parse returns a page, so a failed load keeps the old one.
     */
    private Context currentPage;

    /**
     * Focus to restore after a menu closes or the exit dialog is cancelled.
     */
    private Component lastItem;

    /**
     * Cleared after the first successful fetch in openUrl; loadPage leaves it unchanged.
     */
    private boolean firstLoad = true;

    /**
     * While null, putSetting drops values; resetSettings creates the table and applySettings sets
     * it back to null.
     */
    private Hashtable settings = null;
    /**
     * Package-visible so StartupThread can finish and clear it.
     */
    SplashScreen splash;
    
    /**
     * Last URL passed to openUrl, set even if that fetch fails; reloadCurrentPage reopens it.
     */
    private String currentUrl = null;

    public X30() {
        instance = this;
    }

    public static X30 getInstance() {
        if (instance == null) {
            instance = new X30();
        }
        return instance;
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {

    }

    protected void pauseApp() {

    }

    protected void startApp() {
        try {
            // applySettings later reloads this same theme file.
            AppContext.loadTheme(new ThemeSource(
                    "file://theme/black/theme.properties"));

            display = AppContext.create(Display
                    .getDisplay(this));

            display.setFullScreenMode(true);
            this.splash = new SplashScreen();

            // Both splash images are optional: a missing or unreadable resource is ignored.
            try {
                Image logo = Image.createImage(getClass().getResourceAsStream(
                        "/logo.png"));
                this.splash.setLogo(logo);
            } catch (Exception ex) {
            }

            try {
                Image news = Image.createImage(getClass().getResourceAsStream(
                        "/x-news.png"));
                this.splash.setNewsImage(news);
            } catch (Exception ex) {
            }

            display.show(this.splash);
            // The splash animates on its own thread while StartupThread loads the home page and
            // then finishes it.
            new Thread(this.splash).start();

            // The connector must be wired before StartupThread starts, since the home page load
            // fetches or parses through it.
            this.connector = new ImageLoader();
            this.connector.setResponseListener(this);
            this.connector.setCommandHandler(this);

            new StartupThread(this).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the home page, preferring the newest PageCache entry over a network fetch. With latest
     * true, the HOME_HTML_CACHE record store is deleted first, and a fetch gets reload and
     * saveToCache both true, so PageSaveThread stores the newly shown page. With latest false no
     * fetch result is saved, since reload is false.
     */
    void loadHomePage(boolean latest) {
        PageCache.getInstance().clearHistory();

        if (latest) {
            PageCache.getInstance();

            try {
                // A failed delete, for example when no such store exists, is ignored.
                RecordStore.deleteRecordStore("HOME_HTML_CACHE");
            } catch (Exception ex) {
            }

            System.gc();
        }

        CommandParser command = PageCache.getInstance().getLatest();
        if (command != null) {
            loadPage(command);
            return;
        }

        // Reached only when the cache has no latest entry; selectFirstItem runs whatever the
        // result and focuses the first item of whichever page is current.
        openUrl(
                "http://localhost:8080/x30/mobile/applications.html",
                "GET", null, null, latest, true);
        selectFirstItem();
    }

    /**
     * Dispatches by command type in a fixed order, the first match winning. Links, goBack,
     * openHomePage and the NamedAction select run on new threads; SMS, icons, the exit dialog and
     * ComponentCommand actions run on the caller's thread. An unknown ComponentCommand action is
     * parsed against the current page into a command and dispatched again.
     */
    public final void handleCommand(Command command, Component source) {
        if (command instanceof CheckCommand) {
            final CheckCommand openUrlCmd = (CheckCommand) command;
            try {
                // Fetch errors are logged inside OpenUrlThread; this catch only sees a failure to
                // start it.
                new OpenUrlThread(this, openUrlCmd).start();
            } catch (Exception ex) {
                Log.error("Error executing OpenURLCommand to "
                        + openUrlCmd.getUrl(), ex);
            }
        } else if (command instanceof IconItem) {
            IconItem ic = (IconItem) command;
            ImageLoader.load(ic.getIcon(), ic.getUrl(), ic.getWidth(), ic
                    .getHeight());
        } else if (command instanceof SmsAction) {
            SmsAction sms = (SmsAction) command;

            try {
                // A send failure is shown as an alert with the exception text.
                SmsSender.send(sms.getNumber(), sms.getMessage());
            } catch (Exception ex) {
                final Alert dialog = new Alert(ex.toString());
                dialog.show();
            }
        } else if (command instanceof NamedAction) {
            if ("goBack".equalsIgnoreCase(((NamedAction) command).getName())) {
                new GoBackThread(this).start();
            } else if ("openHomePage".equalsIgnoreCase(((NamedAction) command)
                    .getName())) {
                new HomePageThread(this).start();
            } else if ("select".equalsIgnoreCase(((NamedAction) command)
                    .getName())) {
                new SelectItemThread(this).start();
            }
            else if ("exit".equalsIgnoreCase(((NamedAction) command)
                    .getName())) {
                // Kilobytes use integer division: 3000 transferred bytes show as 2.
                Alert dialog = new Alert("Bạn đã sử dụng "
                        + (SocketClient.getBytesTransferred() / 1024L)
                        + "KB. Bạn có muốn thoát khỏi ứng dụng không?");
                final Command yesCommand = new Command("Có", Command.OK,
                        1);
                final Command noCommand = new Command("Không", Command.OK,
                        1);
                dialog.setLeftCommand(yesCommand);
                dialog.setRightCommand(noCommand);
                dialog
                        .setListener(new ExitDialogListener(this, yesCommand,
                                noCommand));

                // Focus is saved before the dialog takes over, so ExitDialogListener can restore
                // it on cancel.
                lastItem = display.getCurrent();
                dialog.show();
            }
        } else if (command instanceof ComponentCommand) {
            ComponentCommand ac = (ComponentCommand) command;
            if ("showMenu".equalsIgnoreCase(ac.getAction())) {
                ac.show();
            } else if ("closeMenu".equalsIgnoreCase(ac.getAction())) {
                // The same setMode(2) call is used when the exit dialog is cancelled, before
                // focus is restored.
                display.setMode(2);

                // Nothing is refocused if no item was ever saved.
                restoreCurrentItem();
            } else if ("select".equalsIgnoreCase(ac.getAction())) {
                // Same logic as SelectItemThread, but on the caller's thread.
                if (display.getCurrent() != null
                        && display.getCurrent().getDefaultCommand() != null) {
                    display.getCurrent().getListener().handleCommand(
                            display.getCurrent().getDefaultCommand(),
                            display.getCurrent());
                }
            } else if ("submitform".equalsIgnoreCase(ac.getAction())) {
                saveCurrentItem();

                // Only the first form is submitted, with a null argument; a page without forms
                // does nothing.
                if (currentPage.getForms() != null
                        && currentPage.getForms().size() > 0) {
                    FormElement vx = (FormElement) currentPage.getForms()
                            .elementAt(0);
                    vx.submit(null);
                }
            } else {
                try {
                    // The parsed command may be any type handled above; a parse or dispatch error
                    // is printed and otherwise ignored.
                    handleCommand(CommandParser.parseCommand(
                            ac.getAction(), currentPage), source);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void commandAction(Command c, Displayable d) {

    }

    /**
     * With destroyApp empty, exiting is notifyDestroyed followed by disconnecting the shared
     * session; getSession creates a client if none existed, so the call always has a target.
     */
    public final void exitApp() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }

        notifyDestroyed();

        try {
            getSession().disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Goes back one page: reports a status for the page being left, then shows the previous
     * PageCache entry, or the home page without deleting its cache record. Needs currentPage to be
     * set.
     */
    public final void resume() {
        connector.onStatus(currentPage.getUrl(), (byte) 16, 10);

        CommandParser previousPage = PageCache.getInstance().getPrevious();
        if (previousPage != null) {
            loadPage(previousPage);
            return;
        }

        loadHomePage(false);
    }

    /**
     * Rebuilds a page from a PageCache entry: its label becomes the page and base URL, its url
     * field holds the markup, and its target is the leaf-first path of the item to focus.
     */
    private void loadPage(CommandParser page) {
        try {
            String url = page.getLabel();
            String content = page.getUrl();
            ByteArrayInputStream input = new ByteArrayInputStream(content
                    .getBytes("UTF-8"));

            Context toPage = new Context();
            toPage.setUrl(url);
            toPage.setBaseUrl(url);

            toPage = connector.parse(toPage, input, "UTF-8");
            // A null parse leaves currentPage as it was; this return still runs the finally status
            // report.
            if (toPage == null) {
                return;
            }

            // Keeping the bytes lets a later openUrl see content on this page and pass it to
            // PageSaveThread.
            toPage.setContent(content.getBytes("UTF-8"));
            currentPage = toPage;

            Frame root = new Frame(currentPage.getRoot(),
                    257, AppContext
                            .getInstance().getTheme());
            root.setListener(this);

            // Default openHomePage and goBack keys are added only when the root defines neither
            // side; a root with only a left command gets no right key.
            boolean hasCommands = currentPage.getRoot().getLeftCommand() != null
                    || currentPage.getRoot().getRightCommand() != null;
            if (currentPage.getRoot().getLeftCommand() != null) {
                root.setLeftCommand(currentPage.getRoot().getLeftCommand());
            } else {
                if (!hasCommands) {
                    root.setLeftCommand(new ComponentCommand("Trang chủ",
                            "openHomePage", false, 1));
                }
            }

            if (currentPage.getRoot().getRightCommand() != null) {
                root.setRightCommand(currentPage.getRoot().getRightCommand());
            } else {
                if (!hasCommands) {
                    root.setRightCommand(new ComponentCommand("Quay lại",
                            "goBack", false, 1));
                }
            }

            if (currentPage.getRoot().getMenuCommand() != null) {
                root.setMenuCommand(currentPage.getRoot().getMenuCommand());
            }

            if (currentPage.getRoot().getFireCommand() != null) {
                root.setFireCommand(currentPage.getRoot().getFireCommand());
            }

            root.setTitle(currentPage.getRoot().getTitle());
            root.setEnabled(currentPage.getRoot().isEnabled());
            root.attachTo(currentPage.getScreen());

            display.show(root);

            // With no saved path, the root itself gets focus.
            Component item = currentPage.getRoot();
            String selection = page.getTarget();
            if (selection != null) {
                // The path is stored leaf-first, so it is walked from the last token. For example,
                // "2-0-3" means child 3 of the root, then its child 0, then that child's child 2.
                // The walk stops at the first item that is not a Container. A non-numeric token
                // throws after the page is already shown, leaving focus unset.
                Tokenizer t = new Tokenizer(selection, "-", false);
                Vector items = new Vector();
                while (t.hasMoreTokens()) {
                    items.addElement(t.nextToken());
                }

                // walk the saved child-index path back down from the root
                for (int i = items.size() - 1; i >= 0
                        && item instanceof Container; i--) {
                    item = ((Container) item).getChild(Integer
                            .parseInt((String) items.elementAt(i)));
                }
            }

            // If getChild yields null along the path, nothing is focused and the frame is not laid
            // out again.
            if (item != null) {
                display.setCurrentItem(item);
                item.setFocused(true);

                root.layout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Reported even after a failure. The URL then comes from whatever page is still
            // current, or from the cached entry when there is none yet.
            connector.onStatus(currentPage != null ? currentPage.getUrl() : page.getLabel(), (byte) 112,
                    100);
        }
    }

    /**
     * Fetches url and shows it as a new Frame, returning false only when the connector returns no
     * page; other exceptions are printed and true is still returned. It saves focus and the
     * child-index path before fetching, and afterwards may start PageSaveThread.
     */
    public final boolean openUrl(String url, String method, Hashtable params,
            byte[] content, boolean reload, final boolean saveToCache) {
        try {
            currentUrl = url;
            
            // Runs before the fetch, so a later menu close or dialog cancel refocuses this item.
            saveCurrentItem();
            Component selectedItem = display.getCurrent();
            // child-index path from the selected item up to the page root
            final StringBuffer selection = new StringBuffer();
            if (selectedItem != null) {
                // An item without a Container parent leaves the path empty.
                if (selectedItem.getParent() != null
                        && selectedItem.getParent() instanceof Container) {
                    selection.append(((Container) selectedItem.getParent())
                            .getPathOf(selectedItem));

                    // Climbs until the parent is the page root, adding each ancestor's index after
                    // a dash, so the deepest index comes first.
                    while (selectedItem.getParent() != null
                            && selectedItem.getParent() != currentPage
                                    .getRoot()) {

                        selectedItem = selectedItem.getParent();

                        if (selectedItem != null
                                && selectedItem.getParent() != null
                                && selectedItem.getParent() instanceof Container) {
                            selection.append("-");
                            selection
                                    .append(((Container) selectedItem.getParent())
                                            .getPathOf(selectedItem));
                        }
                    }
                }
            }

            if (currentPage != null && currentPage.getHistory() != null) {
                currentPage.getHistory().removeAllElements();
            }

            // Kept for PageSaveThread, since currentPage is replaced below.
            final Context oldPage = currentPage;

            Context toPage = connector.fetch(url);
            if (toPage == null) {
                // Returns before currentPage or the screen change, though currentUrl and lastItem
                // are already updated.
                return false;
            }
            currentPage = toPage;

            firstLoad = false;

            // load whole new page here
            final Container root = currentPage.getRoot();
            Frame c = new Frame(
                    root,
                    257,
                    AppContext.getInstance().getTheme());
            c.setListener(this);

            // Same soft-key rule as in loadPage.
            boolean hasCommands = currentPage.getRoot().getLeftCommand() != null
                    || currentPage.getRoot().getRightCommand() != null;
            if (currentPage.getRoot().getLeftCommand() != null) {
                c.setLeftCommand(currentPage.getRoot().getLeftCommand());
            } else {
                if (!hasCommands) {
                    c.setLeftCommand(new ComponentCommand("Trang chủ",
                            "openHomePage", false,
                            1));
                }
            }

            if (currentPage.getRoot().getRightCommand() != null) {
                c.setRightCommand(currentPage.getRoot().getRightCommand());
            } else {
                if (!hasCommands) {
                    c.setRightCommand(new ComponentCommand("Quay lại", "goBack",
                            false,
                            1));
                }
            }

            if (currentPage.getRoot().getMenuCommand() != null) {
                c.setMenuCommand(currentPage.getRoot().getMenuCommand());
            }

            if (currentPage.getRoot().getFireCommand() != null) {
                c.setFireCommand(currentPage.getRoot().getFireCommand());
            }

            c.setTitle(currentPage.getRoot().getTitle());
            c.setEnabled(currentPage.getRoot().isEnabled());
            c.attachTo(currentPage.getScreen());
            display.show(c);

            // For example, reload true, saveToCache false and an old page with content saves the
            // old page with its path such as "0-1"; with saveToCache true the new page is saved
            // instead; reload false never saves.
            if ((saveToCache || (oldPage != null && oldPage.getContent() != null))
                    && reload) {
                final String selectedItemPath = selection.toString();
                new PageSaveThread(this, saveToCache, selectedItemPath, oldPage)
                        .start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Drops the connection and fetches currentUrl again with no cache write, since reload and
     * saveToCache are false; does nothing before the first openUrl.
     */
    public final void reloadCurrentPage() {
        if (currentUrl != null) {
            try {
                getSession().disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            openUrl(currentUrl, "GET", null, null, false, false);
        }
    }

    /**
     * The three listener callbacks only forward to the connector.
     */
    public final void onResponse(String url, String method, Hashtable params,
            Context context) {
        connector.onResponse(url, method, params, context);
    }

    public final void onFailure(String url, String method, Hashtable params,
            Throwable e) {
        connector.onFailure(url, method, params, e);
    }

    public final void onStatus(String url, byte status, int value) {
        connector.onStatus(url, status, value);
    }

    /**
     * Focuses the first direct child of the root, not a nested item; does nothing with no page,
     * root or children.
     */
    void selectFirstItem() {
        if (currentPage == null || currentPage.getRoot() == null) {
            return;
        }

        Vector children = currentPage.getRoot().getChildren();

        if (children != null && children.size() > 0) {
            Component item = (Component) children.elementAt(0);
            display.setCurrentItem(item);
            item.setFocused(true);
        }
    }

    /**
     * A null focus never overwrites a saved item.
     */
    public final void saveCurrentItem() {
        if (display.getCurrent() != null) {
            lastItem = display.getCurrent();
        }
    }

    public final void restoreCurrentItem() {
        if (lastItem != null) {
            display.setCurrentItem(lastItem);
            lastItem.setFocused(true);
        }
    }

    public final boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * Must be called before putSetting, or the values are dropped.
     */
    public final void resetSettings() {
        settings = new Hashtable();
    }

    public final void putSetting(String key, Object value) {
        if (settings == null) {
            return;
        }

        settings.put(key, value);
    }

    /**
     * Applies pending settings once; only fontType is read, matched without case, and its value
     * must be a Byte. The theme is reloaded and the screen repainted only when something was
     * pending, and an IOException there is printed.
     */
    public final void applySettings() {
        if (settings == null || settings.isEmpty()) {
            return;
        }

        for (final Enumeration keys = settings.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();

            if ("fontType".equalsIgnoreCase(key)) {
                SystemInfo.setFontType(((Byte) settings.get(key)).byteValue());
            }
        }

        this.settings = null;

        // update UI
        try {
            AppContext.loadTheme(new ThemeSource(
                    "file://theme/black/theme.properties"));
            AppContext.getInstance().repaint();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so threads calling at once share one lazily created client.
     */
    public final synchronized SocketClient getSession() {
        if (session == null) {
            session = new SocketClient();
        }
        return session;
    }

    final AppContext getDisplay() {
        return display;
    }

    final Component getLastItem() {
        return lastItem;
    }

    final Context getPage() {
        return currentPage;
    }
}
