package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Page that shows a LayoutPanel form read from the stream. Action 0 submits the form over HTTP on
 * a worker thread and routes on the reply. Action 1 sends an SMS built from the form.
 */
public final class BrowserPage extends Page {
    public byte state;
    public byte alignPercent;
    public LayoutPanel form;
    public String successTarget;
    public String failTarget;
    public static String requestUrl;

    public BrowserPage() {
        this.kind = 3;
    }

    @Override
    public final void readFrom(DataInputStream in) throws Exception {
        // A new panel is created on every read, so fields from an earlier read are never carried
        // over.
        this.form = new LayoutPanel();
        this.form.readFrom(in);
    }

    @Override
    public final void layout() {
        super.layout();
        // The worker only acts on its reply while state is 1, so laying the page out again drops
        // any reply still pending.
        this.state = 0;
        if (this.layout == null) {
            // Six-entry layout: [0] is the side margin in percent per side, [1] is left at 0, and
            // [2]..[5] take the Page defaults.
            this.layout = new byte[6];
            this.layout[0] = 2;
            this.layout[2] = Page.defaultFont;
            this.layout[3] = Page.defaultBackground;
            this.layout[4] = Page.defaultTextColor;
            this.layout[5] = Page.defaultBorderColor;
            this.layout[1] = 0;
        } else {
            // A negative entry counts as unset and gets the matching Page default.
            if (this.layout[2] < 0) {
                this.layout[2] = Page.defaultFont;
            }
            if (this.layout[3] < 0) {
                this.layout[3] = Page.defaultBackground;
            }
            if (this.layout[4] < 0) {
                this.layout[4] = Page.defaultTextColor;
            }
            if (this.layout[5] < 0) {
                this.layout[5] = Page.defaultBorderColor;
            }
            if (this.layout[1] < 0) {
                this.layout[1] = 0;
            }
        }
        Widget.clearFocus();
        this.form.setBackgroundIndex(this.backgroundIndex);
        this.form.setTextColorIndex(this.layout[4]);
        this.form.setFontIndex(this.layout[5]);
        if (this.backgroundIndex >= 0 && GameCanvas.instance.records[this.backgroundIndex] != null) {
            Fill background = new Fill();
            background.set(GameCanvas.instance.records[this.backgroundIndex].kind, GameCanvas.instance.records[this.backgroundIndex].colorA, GameCanvas.instance.records[this.backgroundIndex].colorB);
            // Clears bit 31 of both colours on this new Fill only; the shared record keeps its own
            // values.
            background.colorA &= Integer.MAX_VALUE;
            background.colorB &= Integer.MAX_VALUE;
            this.form.background = background;
        }
        // Entry 0 is removed from both sides, e.g. margin 2 on a 240 px screen gives (100 - 4) *
        // 240 / 100 = 230.
        short formWidth = (short) (((100 - (this.layout[0] << 1)) * GameCanvas.instance.getWidth()) / 100);
        // A positive alignPercent puts the left edge at that percent of the screen, e.g. 10 of 240
        // gives 24. Otherwise the form is centred: (240 - 230) >> 1 = 5.
        int left = this.alignPercent > 0 ? (GameCanvas.instance.getWidth() * this.alignPercent) / 100 : (GameCanvas.instance.getWidth() - formWidth) >> 1;
        this.form.setBounds(left, this.topBarHeight, formWidth, this.viewHeight);
        this.form.layoutToWidth(formWidth);
        this.form.moveFocus(9, false);
        System.out.println(new StringBuffer().append("TOP:").append(this.topBarHeight).append("   ").append(this.viewHeight).toString());
    }

    @Override
    public final void release() {
        super.release();
        if (this.form != null) {
            this.form.release(true);
        }
    }

    @Override
    public final void refreshLayout() {
        super.refreshLayout();
        // Same geometry as layout(); keep both in step. This needs layout[] set, so layout() must
        // have run first.
        short formWidth = (short) (((100 - (this.layout[0] << 1)) * GameCanvas.instance.getWidth()) / 100);
        int left = this.alignPercent > 0 ? (GameCanvas.instance.getWidth() * this.alignPercent) / 100 : (GameCanvas.instance.getWidth() - formWidth) >> 1;
        this.form.setBounds(left, this.topBarHeight, formWidth, this.viewHeight);
        this.form.updateSize();
        this.form.updateExtents();
    }

    @Override
    public final void handleCommand(String data, byte action) {
        switch (action) {
            case 0:
                // Data is "baseUrl [successTarget [failTarget]]" split on single spaces, so the
                // URL itself cannot contain a space. Targets left out keep the values from an
                // earlier command, since the fields are not cleared.
                String[] parsed = TextUtil.split(data, ' ');
                String baseUrl = parsed[0];
                if (parsed.length > 1) {
                    this.successTarget = parsed[1];
                }
                if (parsed.length > 2) {
                    this.failTarget = parsed[2];
                }
                // requestUrl is static, so every BrowserPage shares it.
                requestUrl = new StringBuffer().append(baseUrl).append(this.form.buildQueryString()).toString();
                Thread worker = new Thread() {
                    @Override
                    public final void run() {
                        String responseText = "";
                        try {
                            HttpConnection connection = (HttpConnection) Connector.open(BrowserPage.requestUrl);
                            InputStream is = connection.openInputStream();
                            DataInputStream byteReader = new DataInputStream(is);
                            // Reads one byte at a time, each widened to a char with no charset
                            // decoding. The loop ends only when readByte throws, which is also
                            // where the stream and connection get closed.
                            while (true) {
                                try {
                                    responseText = new StringBuffer().append(responseText).append((char) byteReader.readByte()).toString();
                                } catch (Exception e) {
                                    byteReader.close();
                                    connection.close();
                                    break;
                                }
                            }
                        } catch (Exception e2) {
                        }
                        // This runs on the worker thread. An empty reply, including any failure to
                        // open the connection, dispatches command 3. Only the exact text "OK"
                        // leads to the success target. Any other reply leads to the fail target
                        // when one is set, else to command 3.
                        if (BrowserPage.this.state == 1) {
                            if (responseText.length() == 0) {
                                GameCanvas.instance.handleCommand(3, null);
                            } else if (responseText.equals("OK") && BrowserPage.this.successTarget != null) {
                                GameCanvas.instance.handleCommand(1, BrowserPage.this.successTarget);
                            } else if (BrowserPage.this.failTarget != null) {
                                GameCanvas.instance.handleCommand(1, BrowserPage.this.failTarget);
                            } else {
                                GameCanvas.instance.handleCommand(3, null);
                            }
                        }
                    }
                };
                // Set before start() so the worker cannot finish and find state still 0.
                this.state = 1;
                worker.start();
                return;
            case 1:
                // The expanded text must hold a space: what comes before the first one is the
                // number, the rest is the message. "12345 hi there" sends "hi there" to "12345".
                // With no space, indexOf gives -1 and substring throws.
                String body = this.form.applyParams(data);
                int cut = body.indexOf(" ");
                String number = body.substring(0, cut);
                GameCanvas.sendSms(number, body.substring(cut + 1));
                return;
            default:
                return;
        }
    }

    @Override
    public final void render(Graphics g) {
        super.render(g);
        if (this.form != null) {
            this.form.paint(g, 0, 0);
        }
    }

    @Override
    public final void update() {
        super.update();
        if (this.form != null) {
            int horizontalDelta = 0;
            int verticalDelta = 0;
            // Later checks win, so when both keys of a pair are held the -10 direction applies.
            if (GameCanvas.instance.isKeyDown(9)) {
                verticalDelta = 10;
            }
            if (GameCanvas.instance.isKeyDown(8)) {
                verticalDelta = -10;
            }
            if (GameCanvas.instance.isKeyDown(11)) {
                horizontalDelta = 10;
            }
            if (GameCanvas.instance.isKeyDown(10)) {
                horizontalDelta = -10;
            }
            // Held repeats add 10 px each, e.g. repeats[1] = 3 and repeats[0] = 1 add 20 to the
            // vertical step.
            this.form.scrollBy(horizontalDelta, verticalDelta + (GameCanvas.instance.keyRepeats[1] - GameCanvas.instance.keyRepeats[0]) * 10);
            this.form.smoothScroll();
        }
    }

    @Override
    public final boolean handleKey(int key) {
        // Returns true only when the base page consumed the key; key 12 still goes on to moveFocus
        // after activating.
        if (super.handleKey(key)) {
            return true;
        }
        if (key == 12 && Widget.focusedWidget != null) {
            Widget.focusedWidget.activate();
        }
        this.form.moveFocus(key, true);
        return false;
    }

    @Override
    public final void pointerMoved(int x, int y) {
        // The delta is the previous pointer position minus the current one, taken before the base
        // handler runs.
        this.form.scrollBy(GameCanvas.instance.lastX - x, GameCanvas.instance.lastY - y);
        super.pointerMoved(x, y);
    }

    @Override
    public final void pointerReleased(int x, int y) {
        // The hit test uses panel-local coordinates. After a drag, release only moves focus; a tap
        // activates the item.
        Widget item = this.form.findItemAt(x - this.form.x, y - this.form.y);
        if (GameCanvas.instance.dragged) {
            if (item != null) {
                item.requestFocus(true);
            }
        } else if (item != null) {
            item.activate();
        }
    }
}
