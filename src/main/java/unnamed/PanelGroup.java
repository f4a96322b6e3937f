/*
 * Arranges a fixed array of LayoutPanels, read from a stream, in one row. layout gives each panel
 * the group width, updateSize places the panels left to right and makes the group as tall as the
 * tallest content, and paint, hit testing, presses, activation and binding each pass to the
 * panels. Panel positions are relative to the group's origin.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Group of layout panels placed side by side.

public final class PanelGroup extends Widget {
    public LayoutPanel[] panels;
    /**
     * Every loop runs to this count, which matches the length of panels.
     */
    public byte panelCount;
    /**
     * When set, this indexes GameCanvas.instance.records for a background drawn behind all the
     * panels.
     */
    public short bgIndex;   // -1 = none

    public PanelGroup() {
        container = true;
        enabled = true;
        bgIndex = -1;
        type = 11;
    }

    public final void readFrom(DataInputStream ds) throws Exception {
        super.readFrom(ds);
        panelCount = ds.readByte();
        panels = new LayoutPanel[panelCount];
        for (int i = 0; i < panelCount; i++) {
            panels[i] = new LayoutPanel();
            // The parent is set before reading, as in LayoutPanel's nested-group case.
            panels[i].parent = this;
            panels[i].readFrom(ds);
        }
    }

    public final Widget duplicate() {
        PanelGroup copy = new PanelGroup();
        copy.copyFrom(this);
        copy.panelCount = this.panelCount;
        copy.panels = new LayoutPanel[copy.panelCount];
        for (int i = 0; i < copy.panelCount; i++) {
            copy.panels[i] = (LayoutPanel) panels[i].duplicate();
            copy.panels[i].parent = copy;
        }
        return copy;
    }

    // lays out every panel at the given width
    public final void layout(Page page, int width) {
        this.width = (short) width;
        try {
            for (int i = 0; i < this.panelCount; i++) {
                LayoutPanel pnl = this.panels[i];
                // Each panel receives the full group width and scales it by its own widthPercent,
                // so two panels at 50% of 240 are 120 wide each and together fill the row.
                pnl.layoutToWidth(width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // places the panels left to right, takes the tallest content height
    // and aligns each panel vertically within it.
    public final void updateSize() {
        this.height = 0;
        int horizOffset = 0;
        for (int i = 0; i < this.panelCount; i++) {
            LayoutPanel pnl = this.panels[i];
            pnl.updateSize();
            if (pnl.contentHeight > this.height) this.height = pnl.contentHeight;
            // Each panel's height becomes its content height and its x the running sum of earlier
            // widths; for example, widths 120 and 120 give x 0 and 120.
            pnl.setBounds(horizOffset, pnl.y, pnl.width, pnl.contentHeight);
            horizOffset += pnl.width;
        }
        // second pass: offset each panel vertically
        for (int i = 0; i < this.panelCount; i++) {
            LayoutPanel pnl = this.panels[i];
            // paddingY 0, 1 or 2 puts a panel at the top, middle or bottom of the group; for
            // example, group height 100, panel height 60 and paddingY 1 give y 20.
            pnl.y = (short) (pnl.paddingY * (this.height - pnl.height) / 2);
        }
    }

    public final void paint(Graphics g, int dx, int dy) {
        if (this.bgIndex >= 0) {
            GameCanvas.instance.records[this.bgIndex].paint(g, this.x + dx, this.y + dy, this.width, this.height);
        }
        for (int i = 0; i < this.panelCount; i++) {
            LayoutPanel pnl = this.panels[i];
            pnl.paint(g, this.x + dx, this.y + dy);
        }
    }

    // returns the item under the point in whichever panel contains it
    public final Widget findItemAt(int px, int py) {
        // The point is in group coordinates; a point in no panel, such as in a gap, returns null.
        for (int i = this.panelCount - 1; i >= 0; i--) {
            LayoutPanel pnl = this.panels[i];
            if (px >= pnl.x) {
                if (px < pnl.x + pnl.width) {
                    if (py >= pnl.y) {
                        if (py < pnl.y + pnl.height) {
                            return pnl.findItemAt(px - pnl.x, py - pnl.y);
                        }
                    }
                }
            }
        }
        return null;
    }

    public final void onPress(int px, int py) {
        int cnt = this.panelCount;
        for (int i = cnt - 1; i >= 0; i--) {
            LayoutPanel pnl = this.panels[i];
            // Every panel receives the press, translated into its own coordinates, before the
            // group handles it.
            pnl.onPress(px - pnl.x, py - pnl.y);
        }
        super.onPress(px, py);
    }

    public final boolean activate() {
        LayoutPanel pnl;
        boolean consumed = false;
        int cnt = this.panelCount;
        // Pressed panels are tried from last to first until one consumes the action, and the
        // group's own command is used as a fallback, as in LayoutPanel.activate.
        for (int i = cnt - 1; i >= 0; i--) {
            pnl = this.panels[i];
            if (pnl.pressed) {
                consumed = pnl.activate();
                if (consumed) break;
            }
        }
        if (!consumed && this.kind > 0) {
            GameCanvas.instance.handleCommand(this.kind, this.text);
            return true;
        }
        return consumed;
    }

    // binds every panel to a table row
    public final void bindResources(ColumnTable table, int row) {
        int cnt = this.panelCount;
        // Every panel is bound to the same table row.
        for (int i = cnt - 1; i >= 0; i--) {
            LayoutPanel pnl = this.panels[i];
            pnl.bindResources(table, row);
        }
    }
}
