package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Push button: a one-line caption on a frame, with a normal and a focused look
public final class TextBox extends Widget {
    public String caption;
    public boolean highlighted;
    /**
     * Slot 0 is the normal look and 1 the focused one. A border colour of 0 draws no border.
     */
    public int[] borderColors = new int[2];
    public int[] textColors = new int[2];
    public int borderStyle = Graphics.SOLID;
    public int insetX;
    public int insetY;

    public TextBox() {
        this.enabled = true;
    }

    public final void setFrame(Fill frame, boolean focusedLook) {
        if (focusedLook) {
            // The focused look goes in the overlay, the normal look in the background.
            this.overlay = frame;
        } else {
            this.background = frame;
        }
    }

    public final void setBorderColor(int argb, boolean focusedLook) {
        this.borderColors[focusedLook ? 1 : 0] = argb;
    }

    public final void setTextColor(int argb, boolean focusedLook) {
        this.textColors[focusedLook ? 1 : 0] = argb;
    }

    public final void setBorder(int strokeStyle) {
        this.borderStyle = strokeStyle;
    }

    public final void setAnchor(int anchor) {
        setAlignment(anchor);
    }

    public final void setPadding(int insetX, int insetY) {
        this.insetX = insetX;
        this.insetY = insetY;
    }

    // makes both frames translucent: percent is the opacity
    public final void setAlpha(int percent) {
        // Replaces only frames already set, so call it after setFrame. For example, 50 percent
        // gives 50*255/100 = 127, alpha 0x7F.
        this.background = translucent(this.background, percent);
        this.overlay = translucent(this.overlay, percent);
    }

    private static Fill translucent(Fill frame, int percent) {
        if (frame == null) {
            return null;
        }
        // Changes go to a new Fill, leaving the given one as it was.
        Fill copy = new Fill(frame);
        int alpha = (percent * 255 / 100) << 24;
        copy.colorA = (copy.colorA & 0xFFFFFF) | alpha;
        copy.colorB = (copy.colorB & 0xFFFFFF) | alpha;
        return copy;
    }

    public final void layoutSingleLine() {
        Font font = font();
        // A null caption measures as empty. Sizes are cut to short.
        this.width = (short) (font.stringWidth(this.caption == null ? "" : this.caption) + 2 * this.insetX);
        this.height = (short) (font.getHeight() + 2 * this.insetY);
    }

    public final void layoutWidth(int availableWidth) {
        this.width = (short) availableWidth;
        this.height = (short) (font().getHeight() + 2 * this.insetY);
    }

    private static Font font() {
        // Always the page default font.
        return ((FontStyle) GameCanvas.instance.resources[Page.defaultFont]).font;
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!this.visible) {
            return;
        }
        super.paint(g, offsetX, offsetY);
        int look = this.focused ? 1 : 0;
        int left = this.x + offsetX;
        int top = this.y + offsetY;
        if (this.borderColors[look] != 0) {
            g.setColor(this.borderColors[look]);
            g.setStrokeStyle(this.borderStyle);
            g.drawRect(left, top, this.width - 1, this.height - 1);
            // The stroke goes back to solid so later drawing is not dotted.
            g.setStrokeStyle(Graphics.SOLID);
        }
        if (this.caption != null) {
            Font font = font();
            g.setFont(font);
            g.setColor(this.textColors[look]);
            // paddingX picks 0 left, 1 centre, 2 right, and paddingY picks 0 top, 1 middle, 2
            // bottom. With width 100, insetX 4 and paddingX 1, x = left + 4 + 92/2 = left + 50.
            int anchor = this.paddingX == 1 ? Graphics.HCENTER : this.paddingX == 2 ? Graphics.RIGHT : Graphics.LEFT;
            g.drawString(this.caption, left + this.insetX + ((this.width - 2 * this.insetX) * this.paddingX >> 1),
                    top + this.insetY + ((this.height - 2 * this.insetY - font.getHeight()) * this.paddingY >> 1), anchor | Graphics.TOP);
        }
    }
}
