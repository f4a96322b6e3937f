/*
 * Horizontal rule widget drawn through the middle of a row one default-font line high, with a
 * style byte choosing a solid, dotted or double line.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SeparatorItem
  extends Widget
{
  public short span;
  public byte style;
  public int color;
  public int accentColor;
  
  public SeparatorItem()
  {
    this.type = 7;
  }
  
  public final Widget duplicate()
  {
    SeparatorItem copy = new SeparatorItem();
    copy.copyFrom(this);
    copy.span = this.span;
    copy.style = this.style;
    copy.color = this.color;
    copy.accentColor = this.accentColor;
    return copy;
  }
  
  public final void readFrom(DataInputStream in)
    throws Exception
  {
    super.readFrom(in);
    this.span = in.readShort();
    this.style = in.readByte();
  }
  
  public final void resize(int availableWidth)
  {
    // A widthPercent of 50 over 240 pixels gives a width of 120.
    this.width = ((short)(this.widthPercent * availableWidth / 100));
    this.height = ((short)Font.getDefaultFont().getHeight());
  }
  
  public final void paint(Graphics graphics, int offsetX, int offsetY)
  {
    int x = this.x + offsetX;
    int y = this.y + offsetY + (this.height >> 1);
    int w = this.width;
    // Styles 1 to 4 draw and any other value draws nothing; style 4 adds an accent line two pixels
    // below the main one.
    switch (this.style)
    {
    case 1: 
      break;
    case 3: 
      graphics.setStrokeStyle(Graphics.DOTTED);
      break;
    case 2: 
      graphics.setStrokeStyle(Graphics.DOTTED);
      break;
    case 4: 
      graphics.setColor(this.accentColor);
      graphics.drawRect(x, y + 2, w, 1);
      break;
    default: 
      return;
    }
    graphics.setColor(this.color);
    // A 1-high drawRect outlines w + 1 by 2 pixels, giving a two-pixel-thick line; the stroke is
    // then reset to SOLID so later drawing is not dotted.
    graphics.drawRect(x, y, w, 1);
    graphics.setStrokeStyle(Graphics.SOLID);
  }
}
