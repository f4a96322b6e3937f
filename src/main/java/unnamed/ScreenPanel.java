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
    
    public final void init() {
        short count = (short) owner.host.rowCount;
        panel = new LayoutPanel();
        Fill fill = null;
        if (extra.background != null) {
            fill = new Fill(extra.background);
            fill.invertColors();
        }
        // one copy of the template panel per row
        for (int i = 0; i < count; i++) {
            LayoutPanel panel2;
            (panel2 = (LayoutPanel) extra.duplicate()).bindResources(owner.host, i);
            panel2.layoutToWidth(GameCanvas.instance.getWidth());
            panel2.overlay = fill;
            panel.addChild(panel2);
        }
        panel.overlay = fill;
        panel.layoutToWidth(GameCanvas.instance.getWidth());
    }
    
    public final void update() {
        panel.setBounds(0, owner.topBarHeight, GameCanvas.instance.getWidth(), owner.viewHeight);
        panel.updateSize();
        panel.updateExtents();
    }
    
    public final void destroy() {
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
        int index = panel.lastFocusIndex();
        System.out.println("TOUCH:" + index);
        if (index >= 0) {
            owner.pendingIndex = (short) index;
        }
    }
    
    public final void onKey(int y) {
        panel.scrollBy(0, GameCanvas.instance.lastY - y);
    }
    
    public final void pointerDragged(int x, int y) {
        panel.onTap(x, y);
    }
    
    public final boolean isKeyHandled(int keyCode) {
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
                owner.pendingIndex = (short) i;
            }
        }
        if (owner.pendingIndex >= 0 && childCount > 1) {
            panel.centerOnFocus(true, true);
        }
        return false;
    }
}
