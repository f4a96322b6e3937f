package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Page {
    public int priority;
    public byte kind;
    public boolean hasOverlay;
    public short[] linkIndexes;
    public Hashtable params;
    public boolean stopped;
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
    public static ImageItem activeItem;
    public DataBlock pageRef;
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

    public final String getParam(String key) {
        if (this.params != null) {
            return (String) this.params.get(key);
        }
        return null;
    }

    public final void copyParam(SlideBuffer out) {
        render(out.graphics);
    }

    public void render(Graphics g) {
        int width = GameCanvas.instance.getWidth();
        g.setClip(0, 0, width, GameCanvas.instance.getHeight());
        if (this.backgroundIndex >= 0) {
            GameCanvas.instance.records[this.backgroundIndex].paint(g, 0, 0, width, this.topBarHeight + this.viewHeight);
        }
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].paint(g, 0, 0);
            }
        }
        if (GameCanvas.instance.adBanner != null && this.hasOverlay) {
            GameCanvas.instance.adBanner.paint(g, 0, 0);
        }
        if (activeItem != null) {
            activeItem.paint(g, 0, 0);
        }
    }

    public void update() {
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
        this.viewHeight = (short) GameCanvas.instance.getHeight();
        try {
            OptionMenu menu = GameCanvas.instance.menu;
            if (menu != null) {
                menu.reset();
                if (this.linkIndexes != null) {
                    for (int i = this.linkIndexes.length - 1; i >= 0; i--) {
                        if (!GameCanvas.instance.menu.selectMatching(this.linkIndexes[i], "{url}", getParam("url")) && !GameCanvas.instance.menu.selectMatching(this.linkIndexes[i], "{tel}", getParam("tel"))) {
                            menu.select(this.linkIndexes[i]);
                        }
                    }
                    if (menu.dirty) {
                        menu.layoutButtons();
                        this.viewHeight = (short) (this.viewHeight - menu.barHeight);
                    }
                }
            }
            if (this.pageRef != null) {
                ((ImageItem) GameCanvas.instance.resources[this.pageRef.key]).loadImage(GameCanvas.instance.getWidth(), false);
                activeItem = (ImageItem) GameCanvas.instance.resources[this.pageRef.key];
                this.topBarHeight = (short) activeItem.height;
                this.viewHeight = (short) (this.viewHeight - this.topBarHeight);
            } else {
                activeItem = null;
                this.topBarHeight = (short) 0;
                System.gc();
            }
            if (this.children != null) {
                int width = GameCanvas.instance.getWidth();
                for (int i2 = 0; i2 < this.children.length; i2++) {
                    this.children[i2].applyWidth(width, true);
                    this.children[i2].align(0, this.topBarHeight, width, this.viewHeight);
                    (this.children[i2].overlay = new Fill(4)).colorA = GameCanvas.instance.records[defaultBorderColor].colorA;
                }
            }
            Widget.clearFocus();
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    public void refreshLayout() {
        boolean imageVisible;
        this.viewHeight = (short) GameCanvas.instance.getHeight();
        short adHeight = 0;
        if (GameCanvas.instance.menu != null && GameCanvas.instance.menu.dirty) {
            this.viewHeight = (short) (this.viewHeight - GameCanvas.instance.menu.barHeight);
        }
        imageVisible = false;
        this.topBarHeight = (short) 0;
        if (this.pageRef != null) {
            activeItem = (ImageItem) GameCanvas.instance.resources[this.pageRef.key];
            imageVisible = activeItem.visible && activeItem.state < 2;
            this.topBarHeight = (short) activeItem.height;
            this.viewHeight = (short) (this.viewHeight - this.topBarHeight);
        } else {
            this.topBarHeight = (short) 0;
        }
        if (GameCanvas.instance.adMode && this.hasOverlay) {
            adHeight = GameCanvas.instance.adBanner.height;
            this.viewHeight = (short) (this.viewHeight - adHeight);
            GameCanvas.instance.adBanner.setBounds(0, (int) (this.topBarHeight + this.viewHeight), (int) GameCanvas.instance.adBanner.width, (int) GameCanvas.instance.adBanner.height);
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
        if (activeItem != null) {
            activeItem.unload();
        }
        activeItem = null;
        if (this.children != null) {
            GameCanvas.instance.getWidth();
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
