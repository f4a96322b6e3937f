/*
 * Reads a packed resource archive: a .ndx index gives a count, optional entry names and start
 * offsets, and entry bytes come from the matching .fs resource. Names are found by binary search,
 * so the index must list them in ascending order. Each entry runs from its offset to the next one,
 * so there is one more offset than there are entries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceArchive
{
   private String resourceName;
   private String[] names;
   private int[] offsets;
   private byte[] data;


   public ResourceArchive(final String name)
   {
      this(name, true);
   }

   private ResourceArchive(final String name, final boolean flag)
   {
      // If the index resource is missing, names and offsets stay null and only the .fs name is
      // set.
      final InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append(name).append(".ndx").toString());

      if (stream != null)
      {
         final DataInputStream ndxStream = new DataInputStream(stream);

         try
         {
            // The stored count is one less than the number of offsets; a stored 3 gives 4 offsets
            // bounding 3 entries.
            final int numEntries = ndxStream.readInt() + 1;

            if (flag)
               names = new String[numEntries];

            offsets = new int[numEntries];
            byte[] nameBuffer = null;

            if (flag)
               nameBuffer = new byte[128];

            for (int entryIndex = 0; entryIndex < numEntries; entryIndex++)
            {
               int nameLength;

               if (flag)
               {
                  // Each name is a one-byte unsigned length followed by that many bytes, decoded
                  // with the platform default charset.
                  nameLength = ndxStream.read() & 0xFF;
                  ndxStream.read(nameBuffer, 0, nameLength);
                  names[entryIndex] = new String(nameBuffer, 0, nameLength);
               }

               offsets[entryIndex] = ndxStream.readInt();
            }

            ndxStream.close();
         }
         catch (IOException e)
         {
         }
      }

      resourceName = new StringBuffer().append(name).append(".fs").toString();
   }

   public final void release()
   {
      resourceName = null;

      if (names != null)
      {
         for (int i = 0; i < names.length; ++i)
            names[i] = null;

         names = null;
      }

      offsets = null;
      data = null;
   }

   /**
    * Binary search over names using String.compareTo ordering; returns -1 when the name is absent.
    */
   private int findIndex(final String entryName)
   {
      int low = 0;
      int high = names.length - 1;

      while (low <= high)
      {
         int mid = (low + high) >> 1;
         int midVal = names[mid].compareTo(entryName);

         if (midVal == 0)
            return mid;
         if (midVal < 0)
            low = mid + 1;
         else
            high = mid - 1;
      }

      return -1;
   }

   public final InputStream openStream(final String entryName)
   {
      final int index = findIndex(entryName);

      // An unknown name gives -1, which openEntry turns into null.
      return openEntry(index);
   }

   // the text of entry number index
   public final String lookup(int index)
   {
      try
      {
         // Any exception while reading or decoding is turned into an empty string.
         return new String(ImageUtils.readAll(openEntry(index)), "UTF-8");
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public final  InputStream openEntry(int index)
   {
      // Valid indexes are 0 to offsets.length-2 because each entry ends at the next offset; with
      // offsets {0,10,25}, index 1 starts at 10 with size 15.
      if (index < 0 || index > offsets.length - 2)
         return null;

      final int startIndex = offsets[index];
      final int size = offsets[index + 1] - startIndex;

      InputStream inputStream;

      if (data == null)
      {
         inputStream = this.getClass().getResourceAsStream(resourceName);

         try
         {
            int skipLength = startIndex;

            // skip may move fewer bytes than asked, so it repeats until the whole start offset is
            // consumed.
            while (skipLength > 0)
               skipLength -= inputStream.skip(skipLength);
         }
         catch (IOException e)
         {
         }

         System.gc();
         inputStream = new LimitedInputStream(inputStream, size);
      }
      else
      {
         // When the archive bytes are held in memory, the entry is served straight from that byte
         // range.
         inputStream = new ByteArrayInputStream(data, startIndex, size);
      }

      return inputStream;
   }
}
