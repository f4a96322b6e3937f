/*
 * Lays out a level screen's entries as one horizontal row of equally sized text boxes and moves
 * focus along it with keys. layout builds and styles the boxes from layoutData records;
 * refreshLayout, which depends on them, sizes the row, puts focus back at selectedIndex and
 * centres the scene on it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListScreen
   extends LevelScreen
{
  public final void layout()
  {
    super.layout();
    if (this.entries != null)
    {
      this.widgets = new TextBox[this.entryCount];
      this.maxItemHeight = 0;
      for (int i = 0; i < this.entryCount; i++)
      {
        this.widgets[i] = new TextBox();
        this.widgets[i].caption = this.entries[i].key;
        this.widgets[i].setFrame(GameCanvas.instance.records[this.layoutData[0]], false);
        this.widgets[i].setFrame(GameCanvas.instance.records[this.layoutData[3]], true);
        this.widgets[i].setBorderColor(GameCanvas.instance.records[this.layoutData[1]].colorA, false);
        this.widgets[i].setBorderColor(GameCanvas.instance.records[this.layoutData[4]].colorA, true);
        this.widgets[i].setTextColor(GameCanvas.instance.records[this.layoutData[2]].colorA, false);
        this.widgets[i].setTextColor(GameCanvas.instance.records[this.layoutData[5]].colorA, true);
        this.widgets[i].setAlpha(this.layoutData[7]);
        this.widgets[i].setAlignment(Graphics.VCENTER);
        this.widgets[i].setPadding(17);
        this.widgets[i].setPadding(3, 3);
        this.widgets[i].setAction(this.entries[i].data.type, this.entries[i].data.value);
      }
      for (int i = 0; i < this.entryCount; i++) {
        this.scene.addChild(this.widgets[i]);
      }
    }
  }
  
  public final void refreshLayout()
  {
    super.refreshLayout();
    this.itemWidth = ((short)(this.layoutData[9] * GameCanvas.instance.getWidth() / 100));
    // Boxes are separated by a twentieth of their width, for example 9 pixels for a 192-pixel box.
    int spacing = this.itemWidth / 20;
    int startX = 0;
    if (this.entries != null)
    {
      this.maxItemHeight = 0;
      for (int i = 0; i < this.entryCount; i++)
      {
        TextBox w = this.widgets[i];
        w.layoutWidth(this.itemWidth);
        if (w.height > this.maxItemHeight) {
          this.maxItemHeight = w.height;
        }
      }
      // The first box is centred horizontally, and startX is kept so the same margin can be added
      // after the last box.
      int x = startX = this.scene.width - this.itemWidth >> 1;
      // layoutData[8] places the row as a percent of the free height: with a 320-high scene,
      // 40-high boxes and a value of 50, y is 140.
      int y = (this.scene.height - this.maxItemHeight) * this.layoutData[8] / 100;
      for (int k = 0; k < this.entryCount; k++)
      {
        this.widgets[k].setBounds(x, y, this.itemWidth, this.maxItemHeight);
        x += this.itemWidth + spacing;
      }
    }
    this.scene.updateExtents();
    this.scene.contentWidth += startX;
    if (this.selectedIndex < 0) {
      this.selectedIndex = 0;
    }
    Widget.clearFocus();
    this.widgets[this.selectedIndex].requestFocus(true);
    this.scene.centerOnFocus(false, false);
  }
  
  public final boolean handleKey(int keyCode)
  {
    if (super.handleKey(keyCode))
    {
      return true;
    }
    // Key code 12 activates the focused box even before any selection has been made.
    if (keyCode == 12)
    {
      if (Widget.focusedWidget != null) {
        Widget.focusedWidget.activate();
      }
      return true;
    }
    this.scene.moveFocus(keyCode, false);
    // Maps focus back to an index; selectedIndex is unchanged if no box holds focus.
    for (int i = this.widgets.length - 1; i >= 0; i--) {
      if (this.widgets[i] == Widget.focusedWidget) {
        this.selectedIndex = i;
      }
    }
    this.scene.centerOnFocus(true, false);
    return false;
  }
}
