/*
 * Streams a large image split into tiles. The constructor reads the grid size and edge sizes from
 * a header resource; setViewPosition clamps the scroll point, works out which tile range covers
 * the view and drops tiles outside it; run, on its own thread, loads any missing tile in that
 * range every half second until stop is set. The loaded range fields are the state shared between
 * scrolling and loading. tiles, visibleCols, visibleRows, the view size and the view offsets must
 * be set by the caller before scrolling or running.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class TileMap2 extends FeedSource implements Runnable
{
   public int scrollX;
   public int scrollY;
   public int viewX;
   public int viewY;
   public int visibleCols;
   public int visibleRows;
   public byte numCols;
   public byte numRows;
   public short mapWidth;
   public short mapHeight;
   public short tileSize;
   public short lastColWidth;
   public short lastRowHeight;
   public int viewWidth;
   public int viewHeight;
   public int viewOffsetX;
   public int viewOffsetY;
   public int loadedStartCol;
   public int loadedStartRow;
   public int loadedEndCol;
   public int loadedEndRow;
   public Image[][] tiles;
   public boolean stop;


   public TileMap2(final String s)
   {
      this.name = s;

      try
      {
         final DataInputStream stream = new DataInputStream(GameCanvas.instance.openResource(new StringBuffer().append("/").append(this.name).toString()));

         numCols = stream.readByte();
         numRows = stream.readByte();
         tileSize = stream.readShort();
         lastColWidth = stream.readShort();
         lastRowHeight = stream.readShort();

         stream.close();
      }
      catch (Exception exc)
      {
      }

      // Every column is tileSize wide except the last; 4 columns of 64 with a last width of 20
      // give 3*64+20 = 212.
      mapWidth = (short) ((numCols - 1) * tileSize + lastColWidth);
      mapHeight = (short) ((numRows - 1) * tileSize + lastRowHeight);
   }


   public final void scroll(final int dx, final int dy)
   {
      setViewPosition(scrollX + dx, scrollY + dy);
   }


   private void setViewPosition(int newScrollX, int newScrollY)
   {
      // The scroll point is clamped to run from 0 up to one less than the map size on each axis.
      if (newScrollX < 0)
         newScrollX = 0;

      if (newScrollX >= mapWidth)
         newScrollX = mapWidth - 1;

      if (newScrollY < 0)
         newScrollY = 0;

      if (newScrollY >= mapHeight)
         newScrollY = mapHeight - 1;

      scrollX = newScrollX;
      scrollY = newScrollY;
      // The view's top-left sits viewOffset before the scroll point, then is pushed back inside
      // the map so the view does not pass an edge.
      viewX = scrollX - viewOffsetX;
      viewY = scrollY - viewOffsetY;

      if (viewX < 0)
         viewX = 0;

      if (viewY < 0)
         viewY = 0;

      if ((viewX + viewWidth) > mapWidth)
         viewX = mapWidth - viewWidth;

      if ((viewY + viewHeight) > mapHeight)
         viewY = mapHeight - viewHeight;

      // With viewX 150 and tileSize 64 the start column is 2; with visibleCols 3 the end is column
      // 5, capped at numCols.
      final int startRow = viewY / tileSize;
      final int startCol = viewX / tileSize;
      int endCol = startCol + visibleCols;
      int endRow = startRow + visibleRows;

      if (endCol > numCols)
         endCol = numCols;

      if (endRow > numRows)
         endRow = numRows;

      // release tiles that fall outside the new loaded area
      for (int col = loadedStartCol; col < loadedEndCol; col++)
      {
         for (int row = loadedStartRow; row < loadedEndRow; row++)
         {
            // Only tiles in the old range are visited, and one that is also in the new range is
            // kept so the loader need not fetch it again.
            if ((col < startCol) || (col >= endCol) || (row < startRow) || (row >= endRow))
               tiles[col][row] = null;
         }
      }

      loadedStartCol = startCol;
      loadedStartRow = startRow;
      loadedEndCol = endCol;
      loadedEndRow = endRow;
   }


   public final void run()
   {
      // stop is reset on entry, so setting it before the thread starts does not stop the loop.
      stop = false;

      while (! stop)
      {
         try
         {
            for (int col = loadedStartCol; col < loadedEndCol; col++)
               for (int row = loadedStartRow; row < loadedEndRow; row++)
               {
                  // Tiles are loaded only into empty slots, so a dropped tile is loaded again when
                  // it comes back into range.
                  if (tiles[col][row] == null)
                     tiles[col][row] = ImageUtils.loadImage(new StringBuffer().append("/").append(name).append("_").append(col).append("_").append(row).toString());
               }

            // Any exception, including an interrupt during this sleep, is swallowed and the loop
            // goes on.
            Thread.sleep(500L);
         }
         catch (Exception ex)
         {
         }
      }
   }
}
