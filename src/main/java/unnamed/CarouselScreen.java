/*
 * Builds a vertical, scrollable column of text boxes for a level screen's entries and drives it
 * from key input. layout creates and styles one TextBox per entry and adds each to the scene;
 * refreshLayout, which needs those boxes, sizes and stacks them and puts focus back on
 * selectedIndex; handleKey moves focus and scrolls so the chosen box stays in view. Sizes are
 * percentages of the canvas width taken from layoutData, and colours and frames come from the
 * GameCanvas records it indexes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CarouselScreen
      extends LevelScreen
{
    public final void layout()
    {
        super.layout();
        try
        {
            // -1 means nothing is chosen yet, so the next refreshLayout focuses the first box.
            this.selectedIndex = -1;
            if (this.entries != null)
            {
                this.widgets = new TextBox[this.entryCount];
                for (int i = 0; i < this.entryCount; ++i)
                {
                    this.widgets[i] = new TextBox();
                    this.widgets[i].caption = this.entries[i].key;
                    // layoutData slots 0 to 2 give the frame, border and text records for the
                    // false state, and slots 3 to 5 give the same for the true state; slot 7 is
                    // passed as the alpha.
                    this.widgets[i].setFrame(GameCanvas.instance.records[this.layoutData[0]], false);
                    this.widgets[i].setFrame(GameCanvas.instance.records[this.layoutData[3]], true);
                    this.widgets[i].setBorderColor(GameCanvas.instance.records[this.layoutData[1]].colorA, false);
                    this.widgets[i].setBorderColor(GameCanvas.instance.records[this.layoutData[4]].colorA, true);
                    this.widgets[i].setTextColor(GameCanvas.instance.records[this.layoutData[2]].colorA, false);
                    this.widgets[i].setTextColor(GameCanvas.instance.records[this.layoutData[5]].colorA, true);
                    this.widgets[i].setAlpha(this.layoutData[7]);
                    this.widgets[i].setAlignment(Graphics.VCENTER);
                    // 17 is 0x11, which unpacks to 1 on each axis.
                    this.widgets[i].setPadding(17);
                    this.widgets[i].setPadding(3, 3);
                    this.widgets[i].setAction(this.entries[i].data.type, this.entries[i].data.value);
                }
                for (int i = 0; i < this.entryCount; ++i) {
                    this.scene.addChild(this.widgets[i]);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public final void refreshLayout()
    {
        super.refreshLayout();
        try
        {
            // Worked example on a 240-pixel canvas: layoutData[9] of 80 gives itemWidth 192,
            // layoutData[8] of 50 puts startX at (240 - 192) * 50 / 100 = 24, and layoutData[10]
            // of 5 gives a gap of 12.
            this.itemWidth = ((short)(this.layoutData[9] * GameCanvas.instance.getWidth() / 100));
            
            int startX = (short)((GameCanvas.instance.getWidth() - this.itemWidth) * this.layoutData[8] / 100);
            short gap = (short)(this.layoutData[10] * GameCanvas.instance.getWidth() / 100);
            if (this.entries != null)
            {
                this.maxItemHeight = 0;
                // Every box later gets the height of the tallest one, so the rows are evenly
                // spaced.
                for (int i = 0; i < this.entryCount; ++i)
                {
                    TextBox w = this.widgets[i];
                    w.layoutWidth(this.itemWidth);
                    if (this.widgets[i].height > this.maxItemHeight) {
                        this.maxItemHeight = this.widgets[i].height;
                    }
                }
                int x = startX;
                int y = gap;
                // center the column vertically when it fits in the view
                if (this.entryCount * this.maxItemHeight + (this.entryCount + 1) * gap <= this.viewHeight) {
                    // With 4 boxes 30 high and a gap of 12 the column needs 4 * 30 + 5 * 12 = 180
                    // pixels, so on a 300-pixel scene y becomes 12 + 60 = 72.
                    y += (this.scene.height - (this.entryCount * this.maxItemHeight + (this.entryCount + 1) * gap)) / 2;
                }
                for (int k = 0; k < this.entryCount; ++k)
                {
                    this.widgets[k].setBounds(x, y, this.itemWidth, this.maxItemHeight);
                    y += this.maxItemHeight + gap;
                }
            }
            this.scene.updateExtents();
            // Adds room for the gap above the first box and the gap below the last.
            this.scene.contentHeight += gap * 2;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            Widget.clearFocus();
            // Focus is cleared and requested again on each refresh, so the box at selectedIndex
            // holds focus after a relayout.
            this.widgets[this.selectedIndex].requestFocus(true);
            if (this.widgets.length > 1) {
                // Scrolls in proportion to the selection: index 0 centres near the top and the
                // last index near contentHeight - height; the length check keeps the divisor
                // nonzero.
                this.scene.centerOnPoint(this.scene.width >> 1, (this.scene.contentHeight - this.scene.height) * this.selectedIndex / (this.widgets.length - 1) + (this.maxItemHeight >> 1), false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public final boolean handleKey(int keyCode)
    {
        if (super.handleKey(keyCode))
        {
            return true;
        }
        // Key code 12 activates the focused box, but only once a selection exists.
        if ((keyCode == 12) && (this.selectedIndex >= 0))
        {
            if (Widget.focusedWidget != null) {
                Widget.focusedWidget.activate();
            }
            return true;
        }
        // With no selection yet, any key first moves focus as key code 9 would.
        if (this.selectedIndex < 0) {
            this.scene.moveFocus(9, false);
        } else {
            this.scene.moveFocus(keyCode, false);
        }
        // Maps the focused widget back to its index; if focus is on none of the boxes,
        // selectedIndex keeps its old value.
        for (int i = this.widgets.length - 1; i >= 0; --i) {
            if (this.widgets[i] == Widget.focusedWidget) {
                this.selectedIndex = i;
            }
        }
        if ((this.selectedIndex >= 0) && (this.widgets.length > 1)) {
            this.scene.centerOnPoint(this.scene.width >> 1, (this.scene.contentHeight - this.scene.height) * this.selectedIndex / (this.widgets.length - 1) + (this.maxItemHeight >> 1), true);
        }
        return false;
    }
}
