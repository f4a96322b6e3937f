/*
 * Draws a rectangular widget in one of several styles: an outline in a palette color, a
 * translucent solid background, or a shared icon placed in the box. When the widget is focused and
 * has an overlay Fill, the overlay is drawn instead of the style. setStyle prepares the background
 * or loads the icon, so it must run before paint uses them. A separate pixel array filled with
 * fillValue is built on request, rebuilt whenever the bounds change after that, and dropped on
 * reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoxWidget extends Widget {
    /**
     * Index into GameCanvas.instance.records; style 1 outlines the box with that record's colorA.
     */
    public byte colorIndex;
    public int fillValue;
    /**
     * Holds width * height entries, all equal to fillValue; stays null until rebuildPixels runs.
     */
    public int[] pixels;
    public byte style;
    /**
     * Shared by every BoxWidget and loaded only once, by the first setStyle(4) call; the two sizes
     * are cached from it.
     */
    public static Image icon;
    public static byte iconHeight;
    public static byte iconWidth;
    
    public BoxWidget() {
        this.type = 21;
        this.enabled = true;
    }
    
    public final void setFill(Fill fill) {
        this.overlay = fill;
    }
    
    /**
     * Styles 2 and 3 each replace background with a new solid Fill (kind 1) on every call. Style 4
     * loads the icon scaled to 24% of the canvas width, so a 240-pixel canvas gives 240 * 24 / 100
     * = 57. Any other value only stores the style.
     */
    public final void setStyle(int style) {
        this.style = (byte) style;
        switch (style) {
            case 1:
                return;
            case 2:
                this.background = new Fill(1);
                this.background.colorA = 1627389951;
                return;
            case 3:
                this.background = new Fill(1);
                this.background.colorA = 1610612736;
                return;
            case 4:
                if (icon == null) {
                    icon = ImageUtils.loadScaledImage("_m0", GameCanvas.instance.getWidth() * 24 / 100);
                    iconHeight = (byte) icon.getHeight();
                    iconWidth = (byte) icon.getWidth();
                }
                break;
        }
    }
    
    /**
     * Saves the caller's clip, shifts to the widget's position, narrows the clip to the box, and
     * restores the saved clip at the end, so the caller's clip is unchanged.
     */
    public final void paint(Graphics graphics, int x, int y) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        x += this.x;
        y += this.y;
        graphics.clipRect(x, y, this.width, this.height);
        byte style = this.style;
        // a focused box with an overlay draws the overlay instead of its own style
        if (this.focused) {
            if (this.overlay != null) {
                style = 5;
            }
        }
        switch (style) {
            case 1:
                graphics.setColor(GameCanvas.instance.records[this.colorIndex].colorA);
                graphics.drawRect(x, y, this.width - 1, this.height - 1);
                break;
            case 2:
                this.background.paint(graphics, x, y, this.width - 1, this.height - 1);
                break;
            case 3:
                this.background.paint(graphics, x, y, this.width - 1, this.height - 1);
                break;
            case 4:
                // Subtraction binds before the shift, so this centers horizontally: width 100 and
                // icon width 57 give x + 21. The icon's bottom edge sits on the box's vertical
                // middle.
                final int iconX = x + (this.width - BoxWidget.iconWidth >> 1);
                final int iconY = y + (this.height >> 1) - BoxWidget.iconHeight;
                // setClip replaces the box clip instead of intersecting it, so only the icon
                // rectangle bounds this draw.
                graphics.setClip(iconX, iconY, BoxWidget.iconWidth, BoxWidget.iconHeight);
                graphics.drawImage(BoxWidget.icon, iconX, iconY, 0);
                break;
            // Reached when the focused-overlay substitution applies, or when style itself is 5; an
            // unfocused widget then draws nothing.
            case 5:
                if (this.focused) {
                    this.overlay.paint(graphics, x, y, this.width - 1, this.height - 1);
                    break;
                }
                break;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Allocates a new array on each call rather than reusing the old one.
     */
    public final void rebuildPixels() {
        this.pixels = new int[this.width * this.height];
        for (int i = this.pixels.length - 1; i >= 0; --i) {
            this.pixels[i] = this.fillValue;
        }
    }
    
    public final void reset() {
        super.reset();
        this.pixels = null;
    }
    
    public final void setColorIndex(int index) {
        this.colorIndex = (byte) index;
    }
    
    /**
     * The array is rebuilt only if it already exists, so once built it keeps matching the current
     * size.
     */
    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (this.pixels != null) {
            this.rebuildPixels();
        }
    }
}
