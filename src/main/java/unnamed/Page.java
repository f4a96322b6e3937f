package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen: background record, link children, optional header image, option menu, ad banner and
 * a one-shot timeout command.
 */
public class Page {
    public int priority;
    public byte kind;
    public boolean showsAd;
    public short[] menuEntries;
    public Hashtable params;
    public boolean stopped;
    /**
     * Static defaults shared by every page. They are indexes into GameCanvas records and
     * resources.
     */
    public static byte defaultMargin;
    public static byte defaultTextColor;
    public static byte defaultBorderColor;
    public static byte defaultFont;
    public static byte defaultBackground;
    public boolean timing;
    public int timeoutMillis;
    public long startTime;
    public byte targetAction;
    public String target;
    public byte backgroundIndex;
    public LinkItem[] children;
    public byte[] layout;
    /**
     * Static, so the header is shared across pages; layout, refreshLayout and release of any page
     * replace or unload it.
     */
    public static ImageItem headerImage;
    public DataBlock header;
    public short topBarHeight;
    public short viewHeight;

    public void readFrom(DataInputStream in) throws Exception {
    }

    public final void clearParams() {
        if (this.params != null) {
            this.params.clear();
        }
    }

    public final void putParam(String key, String value) {
        if (this.params == null) {
            this.params = new Hashtable();
        }
        this.params.put(key, value);
    }

    /**
     * Returns null both when no parameter has been stored yet and when the key is absent.
     */
    public final String getParam(String key) {
        if (this.params != null) {
            return (String) this.params.get(key);
        }
        return null;
    }

    public final void renderTo(SlideBuffer out) {
        render(out.graphics);
    }

    public void render(Graphics g) {
        int width = GameCanvas.instance.getWidth();
        g.setClip(0, 0, width, GameCanvas.instance.getHeight());
        if (this.backgroundIndex >= 0) {
            // Draw order is background, children, ad, then the header on top. The background
            // covers topBarHeight + viewHeight.
            GameCanvas.instance.records[this.backgroundIndex].paint(g, 0, 0, width, this.topBarHeight + this.viewHeight);
        }
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].paint(g, 0, 0);
            }
        }
        if (GameCanvas.instance.adBanner != null && this.showsAd) {
            GameCanvas.instance.adBanner.paint(g, 0, 0);
        }
        if (headerImage != null) {
            headerImage.paint(g, 0, 0);
        }
    }

    public void update() {
        // Fires once: timing is cleared before dispatch. startTimer does not reset startTime while
        // already timing, so repeated calls never push the deadline back.
        if (this.timing && this.timeoutMillis > 0 && System.currentTimeMillis() - this.startTime > this.timeoutMillis) {
            this.timing = false;
            GameCanvas.instance.handleCommand(this.targetAction, this.target);
        }
        GameCanvas.instance.cursor.tick();
    }

    public void markStopped() {
        this.stopped = true;
    }

    public final void startTimer() {
        if (!this.timing) {
            this.startTime = System.currentTimeMillis();
            this.timing = true;
        }
    }

    public void layout() {
        // Starts at full screen height and shrinks by the menu bar and header below.
        this.viewHeight = (short) GameCanvas.instance.getHeight();
        try {
            OptionMenu menu = GameCanvas.instance.menu;
            if (menu != null) {
                menu.reset();
                if (this.menuEntries != null) {
                    // Entries run last to first. Each first tries the {url} substitution, then
                    // {tel}, and only then a plain select.
                    for (int i = this.menuEntries.length - 1; i >= 0; i--) {
                        if (!menu.selectMatching(this.menuEntries[i], "{url}", getParam("url")) && !menu.selectMatching(this.menuEntries[i], "{tel}", getParam("tel"))) {
                            menu.select(this.menuEntries[i]);
                        }
                    }
                    if (menu.shown) {
                        menu.layoutButtons();
                        this.viewHeight = (short) (this.viewHeight - menu.barHeight);
                    }
                }
            }
            if (this.header != null) {
                ((ImageItem) GameCanvas.instance.resources[this.header.index]).loadImage(GameCanvas.instance.getWidth(), false);
                headerImage = (ImageItem) GameCanvas.instance.resources[this.header.index];
                this.topBarHeight = headerImage.height;
                this.viewHeight = (short) (this.viewHeight - this.topBarHeight);
            } else {
                // Drops the previous page's header from the static field before collecting.
                headerImage = null;
                this.topBarHeight = 0;
                System.gc();
            }
            if (this.children != null) {
                int width = GameCanvas.instance.getWidth();
                for (int i = 0; i < this.children.length; i++) {
                    this.children[i].applyWidth(width, true);
                    this.children[i].align(0, this.topBarHeight, width, this.viewHeight);
                    (this.children[i].overlay = new Fill(4)).colorA = GameCanvas.instance.records[defaultBorderColor].colorA;
                }
            }
            Widget.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshLayout() {
        boolean imageVisible;
        // E.g. a 320 px screen with a 40 px menu bar, a 60 px header and a 50 px ad gives a 170 px
        // view, with the ad at y = 60 + 170 = 230.
        this.viewHeight = (short) GameCanvas.instance.getHeight();
        short adHeight = 0;
        if (GameCanvas.instance.menu != null && GameCanvas.instance.menu.shown) {
            this.viewHeight = (short) (this.viewHeight - GameCanvas.instance.menu.barHeight);
        }
        imageVisible = false;
        this.topBarHeight = 0;
        if (this.header != null) {
            headerImage = (ImageItem) GameCanvas.instance.resources[this.header.index];
            // The timer starts only when neither the header nor any child content is visible with
            // state below 2.
            imageVisible = headerImage.visible && headerImage.state < 2;
            this.topBarHeight = headerImage.height;
            this.viewHeight = (short) (this.viewHeight - this.topBarHeight);
        } else {
            this.topBarHeight = 0;
        }
        if (GameCanvas.instance.adMode && this.showsAd) {
            adHeight = GameCanvas.instance.adBanner.height;
            this.viewHeight = (short) (this.viewHeight - adHeight);
            GameCanvas.instance.adBanner.setBounds(0, this.topBarHeight + this.viewHeight, GameCanvas.instance.adBanner.width, GameCanvas.instance.adBanner.height);
        }
        if (this.children != null) {
            int width = GameCanvas.instance.getWidth();
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].updateSize();
                this.children[i].align(0, this.topBarHeight, width, this.viewHeight);
                if (this.children[i].content.visible && this.children[i].content.state < 2) {
                    imageVisible = true;
                }
            }
        }
        if (!imageVisible) {
            startTimer();
        }
    }

    public void release() {
        // Unloads whatever header is currently in the static field, whichever page set it.
        if (headerImage != null) {
            headerImage.unload();
        }
        headerImage = null;
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].reset();
            }
        }
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isModal() {
        return false;
    }

    public boolean handleKey(int keyCode) {
        if (GameCanvas.instance.menu != null) {
            return GameCanvas.instance.menu.onKey(keyCode);
        }
        return false;
    }

    public void setFocus(boolean focused) {
    }

    public void handleCommand(String command, byte type) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerMoved(int x, int y) {
    }

    public void onLink(String command) {
    }
}
