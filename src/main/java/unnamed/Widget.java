/*
 * Base widget holding position, size, percent width, alignment, padding, an action and fills; it
 * is read from a binary layout stream and drawn with its background or, while focused, its
 * overlay. The static focusedWidget names the one widget with focus, and requestFocus and
 * clearFocus keep it in step with each widget's focused flag. Pointer input comes as a press then
 * a tap, and the tap activates only if both land inside the bounds less than a second apart.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget
{
  public Widget parent;
  public boolean visible;
  public short x;
  public short y;
  public short width;
  public short height;
  public boolean hasPadding = false;
  public short widthPercent;
  public short heightPercent;
  public byte horizontalAlign;
  public byte verticalAlign;
  public byte paddingX;
  public byte paddingY;
  public byte kind;
  public String text;
  public short gap;
  public byte type;
  public boolean enabled = false;
  public static Widget focusedWidget;
  public boolean focused;
  public boolean hovered;
  public byte backgroundIndex;
  public Image[] icons = new Image[2];
  public Fill background;
  public Fill overlay;
  public boolean pressed = false;
  public long pressTime;
  public boolean container;
  
  public Widget()
  {
    this.visible = true;
    this.widthPercent = 100;
    this.heightPercent = 0;
    this.kind = -1;
  }
  
  public void readFrom(DataInputStream in)
    throws Exception
  {
    // Stream layout: an action kind byte, a string only for kinds flagged in ActionTable.hasText,
    // horizontal and vertical align bytes, two padding bytes when hasPadding is set, a width
    // percent short, and a record index short for the background.
    this.kind = in.readByte();
    if ((this.kind >= 0) && (ActionTable.hasText[this.kind])) {
      this.text = TextUtil.readString(in);
    }
    this.horizontalAlign = in.readByte();
    this.verticalAlign = in.readByte();
    if (this.hasPadding)
    {
      this.paddingX = in.readByte();
      this.paddingY = in.readByte();
      if (this.paddingX < 0) {
        this.paddingX = 0;
      }
      if (this.paddingY < 0) {
        this.paddingY = 0;
      }
    }
    this.widthPercent = in.readShort();
    this.background = GameCanvas.instance.getRecord(in.readShort());
  }
  
  public void updateSize() {}
  
  public void layoutWidth(int availableWidth)
  {
    // The product is computed as an int before the cast, so a width of 240 at 100 percent gives
    // 240.
    this.width = ((short)(availableWidth * this.widthPercent / 100));
  }
  
  // takes a Graphics anchor: horizontal and vertical alignment as 0 start, 1 centre, 2 end
  public final void setAlignment(int anchor)
  {
    this.paddingX = ((byte)((anchor & Graphics.HCENTER) != 0 ? 1 : (anchor & Graphics.RIGHT) != 0 ? 2 : 0));
    this.paddingY = ((byte)((anchor & Graphics.VCENTER) != 0 ? 1 : (anchor & Graphics.BOTTOM) != 0 ? 2 : 0));
  }
  
  public void paint(Graphics graphics, int offsetX, int offsetY)
  {
    // The overlay replaces the background only while focused; with no overlay the background is
    // drawn even when focused.
    if ((!this.focused) || (this.overlay == null))
    {
      if (this.background != null) {
        this.background.paint(graphics, this.x + offsetX, this.y + offsetY, this.width, this.height);
      }
    }
    else {
      this.overlay.paint(graphics, this.x + offsetX, this.y + offsetY, this.width, this.height);
    }
  }
  
  public boolean activate()
  {
    // Only positive kinds send a command; 0 and negative kinds return false.
    if (this.kind > 0)
    {
      GameCanvas.instance.handleCommand(this.kind, this.text);
      return true;
    }
    return false;
  }
  
  public Widget duplicate()
  {
    return null;
  }
  
  public final void copyFrom(Widget source)
  {
    // Fills and text are copied as references; position, size, state and parent are not copied.
    this.kind = source.kind;
    this.text = source.text;
    this.horizontalAlign = source.horizontalAlign;
    this.verticalAlign = source.verticalAlign;
    this.paddingX = source.paddingX;
    this.paddingY = source.paddingY;
    this.widthPercent = source.widthPercent;
    this.heightPercent = source.heightPercent;
    this.background = source.background;
    this.overlay = source.overlay;
  }
  
  public final void setAction(int kind, String text)
  {
    this.kind = ((byte)kind);
    this.text = text;
    // Any kind of 0 or above makes the widget focusable; a negative kind leaves enabled unchanged.
    if (kind >= 0) {
      this.enabled = true;
    }
  }
  
  public final void setBackgroundIndex(int index)
  {
    this.backgroundIndex = ((byte)index);
  }
  
  public void release(boolean keepContent)
  {
    this.parent = null;
    this.text = null;
  }
  
  public boolean setHovered(boolean hovered)
  {
    this.hovered = hovered;
    return false;
  }
  
  public void reset()
  {
    this.parent = null;
    this.text = null;
  }
  
  public void setBounds(int x, int y, int width, int height)
  {
    this.x = ((short)x);
    this.y = ((short)y);
    this.width = ((short)width);
    this.height = ((short)height);
    // A parent of type 9 is cast to LayoutPanel and its extents are recomputed on each bounds
    // change.
    if ((this.parent != null) && (this.parent.type == 9)) {
      ((LayoutPanel)this.parent).updateExtents();
    }
  }
  
  // high nibble is the horizontal padding, low nibble the vertical one
  public final void setPadding(int packed)
  {
    // 17 (0x11) gives 1 and 1, and each value ranges from 0 to 15.
    this.paddingX = ((byte)((packed & 0xF0) >> 4));
    this.paddingY = ((byte)(packed & 0xF));
  }
  
  public final void setPosition(int x, int y)
  {
    this.x = ((short)x);
    this.y = ((short)y);
  }
  
  public static void clearFocus()
  {
    // A disabled focused widget is only forgotten, not told to drop focus.
    if ((focusedWidget != null) && (focusedWidget.enabled))
    {
      focusedWidget.requestFocus(false);
      focusedWidget.setHovered(false);
    }
    focusedWidget = null;
  }
  
  /**
   * Returns true only when this widget already held focus; a change of focus still returns false,
   * and disabled widgets are ignored.
   */
  public boolean requestFocus(boolean focus)
  {
    if (!this.enabled) {
      return false;
    }
    if (focus)
    {
      if (focusedWidget == this) {
        return true;
      }
      // The previous holder is unfocused first, so this path leaves one widget with focused set.
      if (focusedWidget != null) {
        focusedWidget.requestFocus(false);
      }
      focusedWidget = this;
    }
    this.focused = focus;
    return false;
  }
  
  public void onPress(int pointerX, int pointerY)
  {
    if ((pointerX >= this.x) && (pointerX <= this.x + this.width) && (pointerY >= this.y) && (pointerY <= this.y + this.height))
    {
      this.pressed = true;
      this.pressTime = System.currentTimeMillis();
    }
    else
    {
      this.pressed = false;
    }
  }
  
  public final boolean onTap(int pointerX, int pointerY)
  {
    // The earlier press must also have landed inside, and the tap must come within 1000 ms; when
    // no activation happens, pressed is cleared.
    if ((pointerX >= this.x) && (pointerX <= this.x + this.width) && (pointerY >= this.y) && (pointerY <= this.y + this.height) && (this.pressed)) {
      if (System.currentTimeMillis() - this.pressTime < 1000L) {
        return activate();
      }
    }
    this.pressed = false;
    return false;
  }
}
