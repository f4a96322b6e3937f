/*
 * Draws a popup bubble: a white rounded box with a triangular pointer aimed at an anchor point (x,
 * y), holding an optional scaled picture, wrapped text, or both. setup stores the anchor, derives
 * the size limits and margin from the parent's width, then layout sizes the icon and text, sets
 * the box size, and places the box above the anchor or below it when there is no room. The box is
 * also clamped inside the parent's contentWidth. paint draws everything offset by the given x and
 * y. The parent must be a LayoutPanel, because layout casts it to one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropdownBox extends Widget
{
    public Image icon;
    public ImageItem picture;
    public TextItem textField;
    
    public String label;
    public boolean open;

    /**
     * Top-left corner of the box relative to the parent, while the inherited x and y hold the
     * anchor point that the pointer touches.
     */
    public short boxX, boxY;
    public short iconX, iconY;
    /**
     * padding is the gap between the anchor and the box; margin is 3% of maxWidth and arrowSize is
     * twice the margin, both set in setMargin.
     */
    public short padding, margin, arrowSize;
    
    public short maxWidth, maxHeight;

    public DropdownBox()
    {
        super();
        type = 22;
    }

    @Override
    public final void paint(Graphics g, int x, int y)
    {
        if (!visible)
        {
            return;
        }
        
        int clip_x1 = g.getClipX();
        int clip_y1 = g.getClipY();
        int clip_w = g.getClipWidth();
        int clip_h = g.getClipHeight();
        
        int x1 = boxX + x;
        int y1 = boxY + y;
        
        int x2 = this.x + x;
        int y2 = this.y + y;
        
        // The pointer's base is centred on the box and sits on its bottom edge when the box is
        // above the anchor, otherwise on its top edge.
        int ax = x1 + (width >> 1);
        int ay = y1 < y2 ? y1 + height : y1;
        
        g.setColor(0xFFFFFF);
        g.fillRoundRect(x1, y1, width, height, margin, margin);
        g.fillTriangle(x2, y2, ax - margin, ay, ax + margin, ay);
        g.setColor(0x000000);
        g.drawRoundRect(x1, y1, width, height, margin, margin);
        g.drawLine(x2, y2, ax - margin, ay);
        g.drawLine(x2, y2, ax + margin, ay);
        // A one-pixel white strip from ax - margin to ax + margin hides the box outline between
        // the pointer's legs, so the pointer joins the box.
        g.setColor(0xFFFFFF);
        g.fillRect(ax - margin, ay, arrowSize, 1);
        
        if (icon != null)
        {
            g.drawImage(icon, x1 + iconX, y1 + iconY, 0);
        }
        
        if (textField != null)
        {
            textField.paint(g, x1, y1);
        }
        
        // Restores the clip saved on entry, so a clip set while drawing the contents does not
        // carry over to later painting.
        g.setClip(clip_x1, clip_y1, clip_w, clip_h);
    }
    
    public final void setup(int x1, int y1, ImageItem picture, String label)
    {
        x = (short) x1;
        y = (short) y1;
        
        // Both limits come from the parent's width; for example, width 240 gives maxWidth 192,
        // margin 5, arrowSize 10, maxHeight 108 and padding 21.
        setMaxWidth(parent.width * 80 / 100);
        setMaxHeight(parent.width * 45 / 100);
        
        padding = (short) (maxHeight * 20 / 100);
        
        this.label = label;
        setPicture(picture);
        layout();
        
        // With neither a label nor a picture, the bubble is hidden.
        visible = this.label != null || this.picture != null;
    }
    
    private void layout()
    {
        int imageWidth = 0;
        int textFieldWidth = 0;
        
        int pureW = maxWidth - margin * 2;
        int pureH = maxHeight - margin * 2;
        
        if (picture == null)
        {
            if (label != null)
            {
                textFieldWidth = pureW;
            }
        }
        else
        {
            if (label == null)
            {
                imageWidth = pureW;
            }
            else
            {
                // With both a picture and a label, the picture gets 30% of the inner width and the
                // text gets the rest, less a margin gap; for example, pureW 182 gives 54 and 123.
                imageWidth = pureW * 30 / 100;
                textFieldWidth = pureW - imageWidth - margin;
            }
        }
        
        if (imageWidth > 0)
        {
            icon = ImageUtils.scaleImage(picture.image, imageWidth);
            // If the scaled picture is taller than the inner height, its width shrinks in
            // proportion and it is resized to exactly pureH, and the text takes the freed width.
            if (icon.getHeight() > pureH)
            {
                imageWidth = imageWidth * pureH / icon.getHeight();
                icon = ImageUtils.resizeImage(icon, imageWidth, pureH);
                
                if (textFieldWidth > 0)
                {
                    textFieldWidth = pureW - imageWidth - margin;
                }
            }
            height = (short) icon.getHeight();
        }
        else
        {
            height = 0;
        }
        
        width = (short) (imageWidth + margin * 2);
        iconX = margin;
        iconY = margin;
        
        // The text item is created once and reused on later layouts.
        if (textField == null)
        {
            textField = new TextItem();
            textField.font = new FontStyle();
            textField.wrap = true;
        }
        
        if (label != null)
        {
            textField.pendingText = label;
            textField.layoutWidth(textFieldWidth);
            textField.measureWidth();
            
            // The measured width replaces the allowed width, so the box fits text that is shorter
            // than the limit.
            textFieldWidth = textField.width;
            
            short h = textField.height;
            
            if (h > maxHeight)
            {
                h = maxHeight;
            }
            
            if (h > height)
            {
                height = h;
            }
            
            // The text starts right of the picture plus a margin gap, or at the left margin when
            // there is no picture.
            textField.setBounds(iconX + imageWidth + (imageWidth == 0 ? 0 : margin), iconY, textField.width, h);
            textField.visible = true;
        }
        else
        {
            textField.visible = false;
        }
        
        if (textFieldWidth > 0)
        {
            width += textFieldWidth;
            
            if (imageWidth > 0)
            {
                width += margin;
            }
        }
        
        height += margin * 2;
        
        // The box goes above the anchor with a padding gap; if its top would come above the
        // margin, it moves below the anchor instead.
        boxY = (short) (y - padding - height);
        
        if (boxY < margin)
        {
            boxY = (short) (y + padding);
        }
        
        // The box is centred on the anchor, then clamped between the margin and contentWidth minus
        // the margin.
        boxX = (short) (x - (width >> 1));
        
        if (boxX < margin)
        {
            boxX = margin;
        }
        else if (boxX + width > ((LayoutPanel) parent).contentWidth - margin)
        {
            boxX = (short) (((LayoutPanel) parent).contentWidth - margin - width);
        }
    }

    private void setMargin(int margin)
    {
        this.margin = (short) margin;
        // arrowSize is tied to the margin so the strip painted in paint exactly covers the
        // pointer's base, which spans two margins.
        arrowSize = (short) (margin * 2);
    }

    private void setPicture(ImageItem picture)
    {
        this.picture = picture;
        // Clearing icon keeps an old image from being painted when the new picture is null, since
        // layout scales an icon only when there is a picture.
        icon = null;
    }

    private void setMaxWidth(int width)
    {
        this.maxWidth = (short) width;
        // The margin follows maxWidth, so this must run before layout.
        setMargin(maxWidth * 3 / 100);
    }

    private void setMaxHeight(int height)
    {
        this.maxHeight = (short) height;
    }
}
