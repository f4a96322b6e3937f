package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// A resource that is loaded from the jar or, when async, downloaded: state 1 loading, 2 loaded, 3 failed
public class FeedSource {
    public static short placeholderSize = 16;
    public byte state;
    public boolean async;
    public boolean visible;
    public short width;
    public short height;
    public short offset;
    public String name;
    public String source;

    public static byte[] loadBytes(String url) throws Exception {
        InputStream in = GameCanvas.openHttp(url);
        try {
            return ImageUtils.readAll(in);
        } finally {
            in.close();
        }
    }

    // placeholder box while loading, crossed out when the load failed
    public void paint(Graphics g, int x, int y) {
        int left = x + this.offset;
        int top = y + (placeholderSize >> 1);
        g.setColor(0x808080);
        g.drawRect(left, top, placeholderSize, placeholderSize);
        if (this.state == 3) {
            g.drawLine(left, top, left + placeholderSize, top + placeholderSize);
            g.drawLine(left, top + placeholderSize, left + placeholderSize, top);
        }
    }
}
