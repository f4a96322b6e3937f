/*
 * Shows one row for each table row of the owning StoryScreen, in a scrolling LayoutPanel built
 * from a template. load reads the template into extra after the base fields. layout copies the
 * template once per row of owner.table, binds each copy to its row, and gives the rows and the
 * list a color-inverted copy of the template background as overlay. refreshLayout sizes the panel,
 * so it must follow layout. Touch and key input set owner.selectedRow to the pressed or focused
 * row.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ScreenPanel extends Widget2 {
    public LayoutPanel panel;
    
    public ScreenPanel(StoryScreen storyScreen) {
        super(storyScreen);
    }

    public final void load(DataInputStream dis) throws Exception {
        super.load(dis);
        extra = new LayoutPanel();
        extra.readFrom(dis);
    }
    
    public final void layout() {
        short count = owner.table.rowCount;
        panel = new LayoutPanel();
        Fill fill = null;
        if (extra.background != null) {
            // Inverting a copy leaves the template background unchanged; with no background, every
            // overlay stays null.
            fill = new Fill(extra.background);
            fill.invertColors();
        }
        // one copy of the template panel per row
        for (int i = 0; i < count; i++) {
            LayoutPanel row = (LayoutPanel) extra.duplicate();
            row.bindResources(owner.table, i);
            row.layoutToWidth(GameCanvas.instance.getWidth());
            row.overlay = fill;
            panel.addChild(row);
        }
        panel.overlay = fill;
        panel.layoutToWidth(GameCanvas.instance.getWidth());
    }
    
    public final void refreshLayout() {
        // The panel spans the full width, from below the top bar down through the view height.
        panel.setBounds(0, owner.topBarHeight, GameCanvas.instance.getWidth(), owner.viewHeight);
        panel.updateSize();
        panel.updateExtents();
    }
    
    public final void update() {
        if (panel != null) {
            panel.smoothScroll();
        }
    }
    
    public final void paint(Graphics graphics) {
        if (panel != null) {
            panel.paint(graphics, 0, 0);
        }
    }
    
    public final void pointerPressed(int x, int y) {
        panel.onPress(x, y);
        int index = panel.pressedIndex();
        System.out.println("TOUCH:" + index);
        if (index >= 0) {
            owner.selectedRow = (short) index;
        }
    }
    
    /**
     * Scrolls by the distance moved since the last pointer position: a finger moving up 10 pixels
     * scrolls by +10.
     */
    public final void pointerMoved(int y) {
        panel.scrollBy(0, GameCanvas.instance.lastY - y);
    }
    
    public final void pointerReleased(int x, int y) {
        panel.onTap(x, y);
    }
    
    /**
     * Key 12 activates the focused widget and consumes the key. Any other key moves focus, records
     * the focused child's index as the selected row, and centers on it only when there is more
     * than one row. The result is then false, leaving the key unconsumed.
     */
    public final boolean handleKey(int keyCode) {
        int childCount;
        if (keyCode == 12) {
            if (Widget.focusedWidget != null) {
                Widget.focusedWidget.activate();
            }
            return true;
        }
        panel.moveFocus(keyCode, false);
        for (int i = (childCount = panel.childCount()) - 1; i >= 0; i--) {
            if (panel.getChild(i) == Widget.focusedWidget) {
                owner.selectedRow = (short) i;
            }
        }
        if (owner.selectedRow >= 0 && childCount > 1) {
            panel.centerOnFocus(true, true);
        }
        return false;
    }
}
