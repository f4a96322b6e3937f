/*
 * Image widget that shows an ImageItem resource, sized to a percentage of the available width and
 * placed inside an area by its alignment bytes. It is read from the layout stream or built
 * directly; applyWidth loads its image, and release or reset unloads it unless keepContent is set.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class LinkItem
  extends Widget
{
  public ImageItem content;
  public byte columnIndex;
  public String columnName;
  
  public LinkItem()
  {
    this.type = 1;
  }
  
  public LinkItem(FeedSource source, String columnName, int widthPercent, int horizontalAlign, int verticalAlign)
  {
    // The source must be an ImageItem, or the cast throws ClassCastException.
    this.content = ((ImageItem)source);
    this.horizontalAlign = ((byte)horizontalAlign);
    this.verticalAlign = ((byte)verticalAlign);
    this.widthPercent = ((short)widthPercent);
    // A negative percent is clamped to 0, which effectiveWidthPercent reads as use the image's
    // maxWidth.
    if (this.widthPercent < 0) {
      this.widthPercent = 0;
    }
    this.columnName = columnName;
    this.columnIndex = -1;
    this.type = 1;
  }
  
  public final Widget duplicate()
  {
    LinkItem copy = new LinkItem();
    copy.copyFrom(this);
    // The ImageItem reference is shared, so unloading through either item affects both.
    copy.content = this.content;
    copy.columnIndex = this.columnIndex;
    copy.columnName = this.columnName;
    return copy;
  }
  
  public final void align(int areaX, int areaY, int areaWidth, int areaHeight)
  {
    this.y = ((short)areaY);
    this.x = ((short)areaX);
    // 0 keeps the area's start edge, 1 centres and 2 aligns to the far edge; the subtraction binds
    // before >> 1, so a 40-wide item in a 100-wide area centres at areaX + 30.
    switch (this.verticalAlign)
    {
    case 1: 
      this.y = ((short)(areaY + (areaHeight - this.height >> 1)));
      break;
    case 2: 
      this.y = ((short)(areaY + areaHeight - this.height));
    }
    switch (this.horizontalAlign)
    {
    case 1: 
      this.x = ((short)(areaX + (areaWidth - this.width >> 1)));
      break;
    case 2: 
      this.x = ((short)(areaX + areaWidth - this.width));
    }
  }
  
  public final void readFrom(DataInputStream in)
    throws Exception
  {
    super.readFrom(in);
    if (this.widthPercent < 0) {
      this.widthPercent = 0;
    }
    short index = in.readShort();
    // Indexes outside 0 to 8191 leave content null, which paint and updateSize skip.
    this.content = ((index >= 0) && (index < 8192) ? (ImageItem)GameCanvas.instance.resources[index] : null);
    this.columnName = TextUtil.readString(in);
    this.columnIndex = -1;
  }
  
  public final void applyWidth(int availableWidth, boolean keepContent)
  {
    // The requested width only guides loadImage; the final size is whatever the loaded image
    // reports.
    this.width = ((short)(availableWidth * effectiveWidthPercent() / 100));
    this.content.loadImage(this.width, keepContent);
    // After this, the item can take focus only if its action kind is positive.
    this.enabled = (this.kind > 0);
    this.width = this.content.width;
    this.height = this.content.height;
  }
  
  public final void release(boolean keepContent)
  {
    if ((this.content != null) && (!keepContent)) {
      this.content.unload();
    }
  }
  
  public final void reset()
  {
    release(false);
  }
  
  public final void updateSize()
  {
    if (this.content != null)
    {
      this.width = this.content.width;
      this.height = this.content.height;
    }
  }
  
  public final void paint(Graphics graphics, int offsetX, int offsetY)
  {
    if (this.content != null) {
      this.content.paint(graphics, this.x + offsetX, this.y + offsetY);
    }
    if ((this.focused) && (this.overlay != null)) {
      graphics.setColor(this.overlay.colorA);
      this.overlay.paint(graphics, this.x + offsetX, this.y + offsetY, this.width, this.height);
    }
  }
  
  private int effectiveWidthPercent()
  {
    if ((this.widthPercent == 0) && (this.content != null)) {
      return this.content.maxWidth;
    }
    return this.widthPercent;
  }
}
