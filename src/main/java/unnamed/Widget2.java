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
   
   public void init() { }
   public void update() { }
   public void destroy() { }
   public void paint(final Graphics g) { }
   public void pointerPressed(final int x, final int y) { }
   public void onKey(final int k) { }
   public void pointerDragged(final int x, final int y) { }
   public boolean isKeyHandled(final int key) { return false; }
}
