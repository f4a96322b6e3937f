/*
 * Reads a kind-14 page record from a stream, keeping only its entry index and discarding the short
 * and four bytes after it; read errors are printed rather than thrown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameHeader extends Page
{
   public byte entryIndex = -1;


   public FrameHeader()
   {
      this.kind = 14;
   }


   public final void readFrom(final DataInputStream inputStream)
   {
      try
      {
         entryIndex = inputStream.readByte();

         // A negative index, such as the default -1, skips the text check without indexing
         // hasText.
         if ((entryIndex >= 0) && ActionTable.hasText[entryIndex])
            TextUtil.readString(inputStream);

         inputStream.readShort();
         inputStream.readByte();
         inputStream.readByte();
         inputStream.readByte();
         inputStream.readByte();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }
}
