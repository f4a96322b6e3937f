/*
 * Reads a list of captioned actions and shows them in a LayoutPanel scene that sits below the top
 * bar and fills the view height. layout must run before refreshLayout, update, render or the
 * pointer handlers, because it creates the scene they all use. Dragging scrolls the scene, and a
 * release without a drag activates the item under the pointer.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Base of the button pages: one button per entry in a scrolling scene, styled by the page's layout bytes
public class LevelScreen extends Page {
    public CalendarEntry[] entries;
    public int entryCount;
    public TextBox[] widgets;
    public short maxItemHeight;
    public byte[] layoutData;
    public LayoutPanel scene;
    public short itemWidth;
    public int selectedIndex;

    // each entry: its caption, then its action
    public void readFrom(DataInputStream in) throws Exception {
        // The count is a signed byte, so a negative count makes the allocation throw.
        this.entryCount = in.readByte();
        this.entries = new CalendarEntry[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = new CalendarEntry();
            this.entries[i].key = TextUtil.readString(in);
            this.entries[i].data = new LabelInfo();
            this.entries[i].data.type = in.readByte();
            // The kind indexes ActionTable.hasText, so a kind outside 0 to 10 throws here.
            if (ActionTable.hasText[this.entries[i].data.type]) {
                this.entries[i].data.value = TextUtil.readString(in);
            }
        }
    }

    public void layout() {
        super.layout();
        this.layoutData = this.layout;
        this.scene = new LayoutPanel();
    }

    public void refreshLayout() {
        super.refreshLayout();
        this.scene.setBounds(0, this.topBarHeight, GameCanvas.instance.getWidth(), this.viewHeight);
    }

    public void update() {
        super.update();
        this.scene.smoothScroll();
    }

    public void render(Graphics g) {
        super.render(g);
        this.scene.paint(g, 0, 0);
    }

    public void pointerMoved(int x, int y) {
        // Scrolls opposite to the pointer's motion: moving from x 100 to 105 scrolls by -5.
        this.scene.scrollBy(GameCanvas.instance.lastX - x, GameCanvas.instance.lastY - y);
    }

    public void pointerReleased(int x, int y) {
        // Subtracting the scene's position turns screen coordinates into scene coordinates.
        Widget item = this.scene.findItemAt(x - this.scene.x, y - this.scene.y);
        if (item != null && !GameCanvas.instance.dragged) {
            item.activate();
        }
    }
}
