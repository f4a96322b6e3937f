/*
 * Static helpers for reading streams into byte arrays, decoding big-endian integers from bytes,
 * loading PNG resources, nearest-neighbour resizing and linear colour blending.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageUtils
{
    /**
     * Grows the result by copying it into a larger array for each chunk read; a null or empty
     * stream gives null, and a read error returns the bytes read so far.
     */
    public static byte[] readAll(InputStream stream)
    {
        if (stream == null)
        {
            return null;
        }
        
        byte os[] = null;
        byte buffer[] = new byte[1024];
        int offset = 0;
        
        try
        {
            int n = 0;
            
            while ((n = stream.read(buffer)) != -1)
            {
                byte nos[] = new byte[offset + n];
                
                if (os != null)
                {
                    System.arraycopy(os, 0, nos, 0, offset);
                }
                
                System.arraycopy(buffer, 0, nos, offset, n);
                os = nos;
                offset += n;
            }
        }
        catch (Exception e)
        {
            
        }
        
        return os;
    }
    
    public static int readInt(byte[] b, int off)
    {
        // Big-endian order; masking each byte with 0xff stops negative bytes from sign-extending.
        // For example, bytes 00 00 01 02 give 258.
        return ((b[off + 0] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | ((b[off + 3] & 0xff) << 0);
    }
    
    public static short readShort(byte[] b, int off)
    {
        return ((short) (((b[off + 0] & 0xff) << 8) | ((b[off + 1] & 0xff) << 0)));
    }
    
    /**
     * Reads one byte at a time; an empty stream gives an empty array rather than null, and on an
     * error the partial data is returned after the stack trace is printed.
     */
    public static byte[] readBytes(InputStream i)
    {
        if (i == null)
        {
            return null;
        }
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        try
        {
            int read;
            
            while ((read = i.read()) != -1)
            {
                os.write(read);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return os.toByteArray();
    }
    
    public static Image loadImage(String s)
    {
        // The name becomes an absolute resource path with a .png suffix, so "a" loads "/a.png"; an
        // IOException gives null.
        if (s.charAt(0) != '/')
        {
            s = '/' + s;
        }
        s += ".png";
        try
        {
            return Image.createImage(s);
        }
        catch (IOException e)
        {
        }
        return null;
    }
    
    public static Image loadScaledImage(String path, int width)
    {
        System.out.println(path);
        Image img = loadImage(path);
        int origW = img.getWidth();
        // Keeps the aspect ratio; for example, a 200x100 image scaled to width 50 becomes 50x25.
        return resizeImage(img, width, img.getHeight() * width / origW);
    }
    
    public static Image scaleImage(Image image, int width)
    {
        int origW = image.getWidth();
        return resizeImage(image, width, image.getHeight() * width / origW);
    }
    
    public static Image resizeImage(Image source, int width, int height)
    {
        //RGB
        int[] src = new int[source.getHeight() * source.getWidth()];
        source.getRGB(src, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        
        int[] pix = new int[width * height];
        // step is the whole number of source pixels per output pixel, and skip is the remainder,
        // which builds up in x and adds one extra source pixel each time it reaches width; rows
        // work the same way through scroll, offset and y.
        int i, x, y = 0, 
                scroll = source.getHeight() / height * source.getWidth() - source.getWidth(), 
                offset = source.getHeight() % height, 
                step = source.getWidth() / width, 
                skip = source.getWidth() % width, 
                di = 0, si = 0, w = source.getWidth(), h;
        
        // For example, source width 5 to width 2 gives step 2 and skip 1, which picks columns 0
        // and 2 and leaves si at 5; with source height 4 and height 2, scroll is 5, so si jumps to
        // row 2.
        for (h = height; h > 0; h--)
        {
            x = 0;
            for (i = width; i > 0; i--)
            {
                pix[di++] = src[si];
                si += step;
                x += skip;

                if (x >= width)
                {
                    x -= width;
                    si++;
                }
            }

            si += scroll;
            y += offset;

            if (y >= height)
            {
                y -= height;
                si += w;
            }
        }
        // The true flag keeps the source alpha channel.
        return Image.createRGBImage(pix, width, height, true);
    }
    
    public static int blendColors(int color1, int color2, int step, int steps)
    {
        // step weights color1 and steps - step weights color2, so step equal to steps gives color1
        // and step 0 gives color2; steps must not be zero. Alpha is dropped. For example, red and
        // blue at step 1 of 2 give 0x7F007F.
        int step2 = steps - step;
        int
                r1 = (color1 & 0x00ff0000) >> 16,
                g1 = (color1 & 0x0000ff00) >> 8,
                b1 = (color1 & 0x000000ff),
                r2 = (color2 & 0x00ff0000) >> 16,
                g2 = (color2 & 0x0000ff00) >> 8,
                b2 = (color2 & 0x000000ff),
                r = ((r1 * step + r2 * step2) / steps & 0x000000ff) << 16,
                g = ((g1 * step + g2 * step2) / steps & 0x000000ff) << 8,
                b = ((b1 * step + b2 * step2) / steps & 0x000000ff);

        return r | g | b;
    }
}
