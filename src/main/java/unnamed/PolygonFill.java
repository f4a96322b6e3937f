/*
 * Fills a polygon, given as parallel vertex arrays, by scan-converting it into an ARGB buffer the
 * size of its bounding box and drawing that with drawRGB. Starting at the topmost vertex, a left
 * chain walks the vertices backwards and a right chain walks them forwards; each pass of the outer
 * loop advances whichever chain reached its vertex row, then fills rows up to the next vertex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PolygonFill
{
  public static final void fill(Graphics graphics, short[] xs, short[] ys, int count, int color)
  {
    if (count <= 0) {
      return;
    }
    graphics.setColor(color);
    short minY = ys[(count - 1)];
    int minYIndex = count - 1;
    short maxY = minY;
    short minX;
    short maxX = minX = xs[(count - 1)];
    for (int i = count - 2; i >= 0; i--)
    {
      short vy;
      if ((vy = ys[i]) < minY)
      {
        minY = vy;
        minYIndex = i;
      }
      if (vy > maxY) {
        maxY = vy;
      }
      short vx;
      if ((vx = xs[i]) < minX) {
        minX = vx;
      }
      if (vx > maxX) {
        maxX = vx;
      }
    }
    int w = maxX - minX;
    int h = maxY - minY;
    // Pixels left at 0 have alpha 0, so drawRGB with processAlpha true leaves them transparent and
    // only the filled spans show.
    int[] pixels = new int[w * h];
    
    short startX = xs[minYIndex];
    
    int left = minYIndex;
    int right = minYIndex;
    // edge positions and slopes are kept in 16.16 fixed point
    int x1 = startX << 16;
    int x2 = startX << 16;
    int dx1 = 0;
    int remaining = count;
    int dx2 = 0;
    short limit = minY;
    int offset = 0;
    do
    {
      short y = limit;
      if (limit == ys[left])
      {
        short edgeX = xs[left];
        if (--left < 0) {
          left = count - 1;
        }
        if (ys[left] != y)
        {
          // The slope is the x change per row in 16.16 fixed point: an edge from (10, 0) to (20,
          // 10) gives (10 << 16) / 10 = 65536, one pixel per row.
          dx1 = (xs[left] - edgeX << 16) / (ys[left] - y);
        }
        else
        {
          // A horizontal edge has no slope, so the edge x jumps straight to the next vertex.
          dx1 = 0;
          x1 = xs[left] << 16;
        }
      }
      else
      {
        short edgeX = xs[right];
        if (++right == count) {
          right = 0;
        }
        if (ys[right] != y)
        {
          dx2 = (xs[right] - edgeX << 16) / (ys[right] - y);
        }
        else
        {
          dx2 = 0;
          x2 = xs[right] << 16;
        }
      }
      limit = ys[right] < ys[left] ? ys[right] : ys[left];
      for (int row = y; row < limit; row++)
      {
        int from;
        int to;
        if (x1 > x2)
        {
          from = (x2 >> 16) - minX;
          to = from + (x1 - x2 >> 16);
        }
        else
        {
          from = (x1 >> 16) - minX;
          to = from + (x2 - x1 >> 16);
        }
        from += offset;
        to += offset;
        for (int p = from; p != to; p++) {
          pixels[p] = color;
        }
        x1 += dx1;
        x2 += dx2;
        offset += w;
      }
    } while (--remaining != 0);
    graphics.drawRGB(pixels, 0, w, minX, minY, w, h, true);
  }
}
