/*
 * Base class for an element owned by a StoryScreen: load reads its label, then reads past an extra
 * block only when the flag byte equals 1. The layout, update, paint, pointer and key hooks do
 * nothing here, and handleKey reports every key as unhandled.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Widget2
{
   public String label;
   public StoryScreen owner;
   public LayoutPanel extra;
   public boolean hasExtra;

   public Widget2(final StoryScreen owner)
   {
      this.owner = owner;
   }

   public void load(final DataInputStream stream) throws Exception
   {
      label = TextUtil.readString(stream);
      // Any flag value other than 1 means no extra block follows.
      hasExtra = stream.readByte() == 1;

      if (hasExtra)
      {
         // extra data is read and skipped
         stream.readByte();
         stream.readByte();
         TextUtil.readString(stream);
         stream.readByte();
      }
   }
   
   public void layout() { }
   public void refreshLayout() { }
   public void update() { }
   public void paint(final Graphics g) { }
   public void pointerPressed(final int x, final int y) { }
   public void pointerMoved(final int y) { }
   public void pointerReleased(final int x, final int y) { }
   public boolean handleKey(final int keyCode) { return false; }
}
