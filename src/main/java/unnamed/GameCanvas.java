package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The main canvas: loads the app definition from the jar, shows its pages one at a time and runs the main loop
public final class GameCanvas extends Canvas implements Runnable {
    public static final String FEED_PARSER = "http://feedparser.example";
    public static final int AD_HEIGHT = 24;
    public static GameCanvas instance;
    public static ResourceArchive textArchive;
    public static boolean pointerDown;

    public MIDlet midlet;
    public Thread gameThread;
    public String title;
    public Fill[] records;
    public Object[] resources;
    public Page[] pages;
    public OptionMenu menu;
    public Widget adBanner;
    public boolean adMode;
    public Cursor cursor = new Cursor();
    public SlideBuffer slide;
    public Page current;
    public int currentIndex;
    public Vector history = new Vector();
    public boolean dragged;
    public int pressX;
    public int pressY;
    public int lastX;
    public int lastY;
    public int keysDown;
    public int[] keyRepeats = new int[2];
    public int holdStep;
    private int heldFrames;
    private boolean running;
    private boolean redraw;

    /**
     * Full-screen mode is set before load, which sizes the ad banner and slide buffer from
     * getWidth and getHeight. running is set before the thread starts, or the loop would end at
     * once.
     */
    public static void start(MIDlet midlet) throws Exception {
        instance = new GameCanvas();
        instance.midlet = midlet;
        instance.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(instance);
        instance.load(new DataInputStream(instance.openResource("/app.def")));
        instance.running = true;
        instance.gameThread = new Thread(instance);
        instance.gameThread.start();
    }

    // reads the app definition (its layout is in the README) and shows its first page
    public final synchronized void load(DataInputStream in) throws Exception {
        textArchive = new ResourceArchive("/texts");
        this.title = TextUtil.readString(in);
        Page.defaultMargin = in.readByte();
        Page.defaultTextColor = in.readByte();
        Page.defaultBorderColor = in.readByte();
        Page.defaultFont = in.readByte();
        Page.defaultBackground = in.readByte();
        EventListScreen.defaultStyles = readBytes(in);
        CalendarPage.colorIndices = readBytes(in);
        RouteMapScreen.defaults = readBytes(in);
        this.records = new Fill[in.readShort()];
        for (int i = 0; i < this.records.length; i++) {
            this.records[i] = new Fill();
            this.records[i].read(in);
        }
        this.resources = new Object[in.readShort()];
        for (int i = 0; i < this.resources.length; i++) {
            this.resources[i] = readResource(in);
        }
        this.adMode = in.readBoolean();
        if (this.adMode) {
            // stand-in for the ad service: a blank banner
            this.adBanner = new Widget();
            this.adBanner.background = new Fill(1);
            this.adBanner.background.colorA = 0xFFE0E0E0;
            this.adBanner.setBounds(0, 0, getWidth(), AD_HEIGHT);
        }
        this.menu = null;
        int labelCount = in.readByte();
        if (labelCount > 0) {
            this.menu = new OptionMenu(labelCount, in.readByte(), in.readByte(), in.readByte());
            this.menu.highlightIndex = in.readByte();
            this.menu.closeLabel = in.readByte();
            this.menu.placeholder = TextUtil.readString(in);
            for (int i = 0; i < labelCount; i++) {
                this.menu.labels[i] = TextUtil.readString(in);
            }
            for (int n = in.readByte(); n > 0; n--) {
                this.menu.addEntry(in.readByte(), TextUtil.readString(in), in.readByte(), in.readByte());
            }
            this.menu.build();
        }
        this.pages = new Page[in.readShort()];
        for (int i = 0; i < this.pages.length; i++) {
            this.pages[i] = readPage(in);
        }
        in.close();
        this.slide = new SlideBuffer(getWidth(), getHeight());
        this.history.removeAllElements();
        this.current = null;
        showPage(0, 0);
    }

    /**
     * The count is a signed byte, so a block holds at most 127 bytes. An empty block returns null,
     * so callers test for null rather than for length.
     */
    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readByte()];
        in.readFully(bytes);
        return bytes.length == 0 ? null : bytes;
    }

    // kind 0 font, 1 image, 2 text, 3 feed, 4 table, 5 tile map
    private Object readResource(DataInputStream in) throws Exception {
        // The name is read for every kind. Fonts return at once and keep no name, and every kind
        // past 4 becomes a tile map.
        byte kind = in.readByte();
        String name = TextUtil.readString(in);
        FeedSource item;
        switch (kind) {
            case 0:
                return new FontStyle(TextUtil.readString(in), TextUtil.readString(in));
            case 1:
                ImageItem image = new ImageItem();
                image.async = in.readBoolean();
                image.maxWidth = in.readShort();
                image.fitToScreen = in.readBoolean();
                item = image;
                break;
            case 2:
                item = new TextItem2();
                item.async = in.readBoolean();
                break;
            case 3:
                Feed feed = new Feed(name);
                feed.url = TextUtil.readString(in);
                item = feed;
                break;
            case 4:
                ColumnTable table = new ColumnTable(name);
                table.load();
                item = table;
                break;
            default:
                item = new TileMap2(name);
        }
        item.name = name;
        item.source = name;
        return item;
    }

    /**
     * Field order: kind, background, header index (negative for none), ad flag, menu entry
     * indices, timeout, target action and text, layout bytes, image links, then the page's own
     * fields. Unknown kinds give a plain Page.
     */
    private Page readPage(DataInputStream in) throws Exception {
        byte kind = in.readByte();
        Page page;
        switch (kind) {
            case 1:
                page = new TileMap();
                break;
            case 2:
                page = new StoryScreen();
                break;
            case 3:
                page = new BrowserPage();
                break;
            case 4:
                page = new EventListScreen();
                break;
            case 5:
                page = new ListScreen();
                break;
            case 6:
                page = new CalendarPage();
                break;
            case 7:
                page = new CarouselScreen();
                break;
            case 8:
                page = new RouteMapScreen();
                break;
            case 12:
                page = new UrlPage();
                break;
            case 14:
                page = new FrameHeader();
                break;
            default:
                page = new Page();
        }
        page.kind = kind;
        page.backgroundIndex = in.readByte();
        short headerIndex = in.readShort();
        if (headerIndex >= 0) {
            page.header = new DataBlock();
            page.header.index = headerIndex;
        }
        page.showsAd = in.readBoolean();
        int count = in.readByte();
        if (count > 0) {
            page.menuEntries = new short[count];
            for (int i = 0; i < count; i++) {
                page.menuEntries[i] = in.readShort();
            }
        }
        page.timeoutMillis = in.readInt();
        page.targetAction = in.readByte();
        page.target = TextUtil.readString(in);
        page.layout = readBytes(in);
        count = in.readByte();
        if (count > 0) {
            page.children = new LinkItem[count];
            for (int i = 0; i < count; i++) {
                page.children[i] = new LinkItem();
                page.children[i].readFrom(in);
            }
        }
        page.readFrom(in);
        return page;
    }

    /**
     * direction is 0 at load, 1 going forward and 2 going back, as the calls here pass it. The old
     * page is released before the new one is laid out and focused.
     */
    public final synchronized void showPage(int index, int direction) {
        if (this.current != null) {
            this.current.release();
        }
        this.slide.direction = (byte) direction;
        this.slide.begin();
        this.currentIndex = index;
        this.current = this.pages[index];
        this.current.timing = false;
        this.current.markStopped();
        this.current.layout();
        this.current.refreshLayout();
        this.current.setFocus(true);
    }

    // kinds: 1 go to page "index|key=value|...", 2 exit, 3 back, 4 open URL, 6 call,
    // 7 form submit, 9 go to page "index row", 10 SMS
    public final synchronized boolean handleCommand(int kind, String text) {
        switch (kind) {
            case 1:
            case 9:
                // Kind 1 with "3|id=7" shows page 3 with param id=7. Kind 9 with "3 5" shows page
                // 3 at row 5. A non-numeric index throws NumberFormatException.
                String[] parts = TextUtil.split(text, kind == 9 ? ' ' : '|');
                int index = Integer.parseInt(parts[0]);
                Page next = this.pages[index];
                // Params left from an earlier visit are dropped first.
                next.clearParams();
                int row = -1;
                if (kind == 9) {
                    row = Integer.parseInt(parts[1]);
                } else if (this.current instanceof StoryScreen) {
                    row = ((StoryScreen) this.current).selectedRow;
                }
                if (next instanceof StoryScreen && row >= 0) {
                    ((StoryScreen) next).selectedRow = (short) row;
                }
                // Each part after the index must hold '='.
                for (int i = 1; kind == 1 && i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    next.putParam(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
                this.history.addElement(new Integer(this.currentIndex));
                showPage(index, 1);
                return true;
            case 2:
                requestStop(true);
                return true;
            case 3:
                // Modal pages ignore back. An empty history does nothing, yet the command still
                // counts as handled.
                if (!this.current.isModal() && !this.history.isEmpty()) {
                    int previous = ((Integer) this.history.lastElement()).intValue();
                    this.history.removeElementAt(this.history.size() - 1);
                    showPage(previous, 2);
                }
                return true;
            case 4:
                return platformRequest(resolveVars(text));
            case 6:
                return platformRequest("tel:" + resolveVars(text));
            case 7:
                this.current.handleCommand(text, (byte) 0);
                return true;
            case 10:
                this.current.handleCommand(text, (byte) 1);
                return true;
        }
        return false;
    }

    public final boolean platformRequest(String url) {
        try {
            // MIDlet.platformRequest returns true when the MIDlet must exit before the request can
            // run, so the app stops and is destroyed. false comes back only when the request
            // throws.
            if (this.midlet.platformRequest(url)) {
                requestStop(true);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // fills {name} with the current page's params
    public static String resolveVars(String text) {
        // Needs a shown page. Names with no param stay as written: with id=7, "item{id}{x}"
        // becomes "item7{x}".
        Page page = instance.current;
        if (page.params != null) {
            for (Enumeration keys = page.params.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                text = TextUtil.replaceAll(text, "{" + key + "}", page.getParam(key));
            }
        }
        return text;
    }

    // MIDP has no SMS API of its own: the request goes to the platform
    public static void sendSms(String number, String body) {
        instance.platformRequest("sms:" + number + "?body=" + TextUtil.urlEncode(body));
    }

    // the app property Feed-Parser, when set, replaces the feed-parser service's address
    public static InputStream openHttp(String url) throws IOException {
        String parser = instance.midlet.getAppProperty("Feed-Parser");
        // Only the prefix is swapped: FEED_PARSER + "/rss?u=1" becomes the property value +
        // "/rss?u=1".
        if (parser != null && url.startsWith(FEED_PARSER)) {
            url = parser + url.substring(FEED_PARSER.length());
        }
        return Connector.openInputStream(url);
    }

    public final InputStream openResource(String path) {
        return getClass().getResourceAsStream(path);
    }

    public final Object findResource(String name) {
        // Searches from the end, so the last resource with a given name wins. Fonts and other
        // non-FeedSource entries are skipped. Returns null when nothing matches.
        for (int i = this.resources.length - 1; i >= 0; i--) {
            if (this.resources[i] instanceof FeedSource && name.equals(((FeedSource) this.resources[i]).name)) {
                return this.resources[i];
            }
        }
        return null;
    }

    public final Fill getRecord(int index) {
        // A negative index means no record. An index past the end throws.
        return index >= 0 ? this.records[index] : null;
    }

    public final Page getCurrentPage() {
        return this.current;
    }

    // the page shown before the current one, or -1
    public final int getPreviousIndex() {
        return this.history.isEmpty() ? -1 : ((Integer) this.history.lastElement()).intValue();
    }

    public final void requestRedraw() {
        this.redraw = true;
    }

    public final void requestStop(boolean exit) {
        // The loop ends after its current frame. exit also destroys the MIDlet.
        this.running = false;
        if (exit) {
            this.midlet.notifyDestroyed();
        }
    }

    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                // 0xF00 covers logical keys 8-11, the arrows. While one is held, the step grows
                // every 8 frames up to 4: frames 0-7 give 1, 8-15 give 2, and 24 on give 4.
                if ((this.keysDown & 0xF00) != 0) {
                    this.holdStep = Math.min(4, 1 + this.heldFrames++ / 8);
                } else {
                    this.holdStep = this.heldFrames = 0;
                }
                if (this.redraw) {
                    this.redraw = false;
                    this.current.refreshLayout();
                }
                this.current.update();
                if (this.menu != null) {
                    this.menu.animate();
                }
                this.current.renderTo(this.slide);
                // Repeat counts cover one frame only.
                this.keyRepeats[0] = this.keyRepeats[1] = 0;
            }
            // The lock is released first. paint is synchronized and serviceRepaints waits for it,
            // so holding the lock here would stall both threads.
            repaint();
            serviceRepaints();
            // Aims at 50 ms a frame and always sleeps at least 5 ms, so events get time to run.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final synchronized void paint(Graphics g) {
        if (this.slide != null) {
            this.slide.paint(g);
        }
        if (this.menu != null) {
            this.menu.paint(g);
        }
    }

    protected final synchronized void sizeChanged(int width, int height) {
        // Before load builds the first buffer, nothing is replaced. Afterwards a new buffer is
        // made and the layout is refreshed next frame.
        if (this.slide != null) {
            this.slide = new SlideBuffer(width, height);
            this.redraw = true;
        }
    }

    protected final void showNotify() {
        if (this.current != null) {
            this.current.setFocus(true);
        }
    }

    protected final void hideNotify() {
        if (this.current != null) {
            this.current.setFocus(false);
        }
    }

    // logical keys: 8 up, 9 down, 10 left, 11 right, 12 fire, 13/14 left/right soft key
    private int logicalKey(int keyCode) {
        // Key codes -6 and -7 map to the soft keys before game actions are checked. Other keys
        // give -1.
        if (keyCode == -6) {
            return 13;
        }
        if (keyCode == -7) {
            return 14;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 8;
            case DOWN:
                return 9;
            case LEFT:
                return 10;
            case RIGHT:
                return 11;
            case FIRE:
                return 12;
        }
        return -1;
    }

    public final boolean isKeyDown(int key) {
        return (this.keysDown & (1 << key)) != 0;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int key = logicalKey(keyCode);
        // Unmapped keys are neither recorded nor passed on.
        if (key < 0) {
            return;
        }
        this.keysDown |= 1 << key;
        // The page sees the key first. Link focus moves only if the page declines the key and has
        // links.
        if (!this.current.handleKey(key) && this.current.children != null) {
            moveLinkFocus(key);
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        int key = logicalKey(keyCode);
        if (key >= 0) {
            this.keysDown &= ~(1 << key);
        }
    }

    protected final synchronized void keyRepeated(int keyCode) {
        int key = logicalKey(keyCode);
        // Only up and down are counted: slot 0 is up, slot 1 is down.
        if (key == 8 || key == 9) {
            this.keyRepeats[key - 8]++;
        }
    }

    // a page's image links: fire runs the focused widget, the arrows move the focus between the links
    private void moveLinkFocus(int key) {
        LinkItem[] links = this.current.children;
        // Fire runs whichever widget has focus, link or not.
        if (key == 12) {
            if (Widget.focusedWidget != null) {
                Widget.focusedWidget.activate();
            }
            return;
        }
        int at = -1;
        // Ends on the lowest index holding the focused link.
        for (int i = links.length - 1; i >= 0; i--) {
            if (links[i] == Widget.focusedWidget) {
                at = i;
            }
        }
        // Soft keys do nothing, nor does any key while focus sits outside the links. With no
        // focus, down or right picks the first enabled link, and up or left does nothing.
        if (key > 12 || (at < 0 && Widget.focusedWidget != null)) {
            return;
        }
        int step = key == 8 || key == 10 ? -1 : 1;
        // Skips disabled links and stops at either end without wrapping.
        for (int i = at + step; i >= 0 && i < links.length; i += step) {
            if (links[i].enabled) {
                links[i].requestFocus(true);
                return;
            }
        }
    }

    protected final synchronized void pointerPressed(int x, int y) {
        pointerDown = true;
        this.dragged = false;
        this.pressX = this.lastX = x;
        this.pressY = this.lastY = y;
        LinkItem[] links = this.current.children;
        // Every link sees the press, not just the one under it. The page gets the press through
        // pointerDragged.
        for (int i = links == null ? -1 : links.length - 1; i >= 0; i--) {
            links[i].onPress(x, y);
        }
        this.current.pointerDragged(x, y);
    }

    protected final synchronized void pointerDragged(int x, int y) {
        // Moving more than 4 px from the press on either axis makes it a drag until the next
        // press.
        if (Math.abs(x - this.pressX) > 4 || Math.abs(y - this.pressY) > 4) {
            this.dragged = true;
        }
        this.current.pointerMoved(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    protected final synchronized void pointerReleased(int x, int y) {
        pointerDown = false;
        // The menu gets first claim. After a drag no link is tapped, and the first link that takes
        // the tap ends the search.
        if (this.menu != null && this.menu.onPointer(x, y)) {
            return;
        }
        LinkItem[] links = this.current.children;
        for (int i = links == null || this.dragged ? -1 : links.length - 1; i >= 0; i--) {
            if (links[i].onTap(x, y)) {
                return;
            }
        }
        this.current.pointerReleased(x, y);
    }
}
