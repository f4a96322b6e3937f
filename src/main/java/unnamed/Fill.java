/*
 * Describes a rectangle fill by kind and up to two ARGB colors, read from a stream or set
 * directly, and paints it clipped to the Graphics' current clip. Kind 1 is solid, 2 a vertical
 * gradient from colorA at the top to colorB at the bottom, 3 the reversed gradient plus an
 * outline, 4 and 5 an outline only, and 6 the gradient with a gloss over the upper half. Solid and
 * gradient fills write pixels into a static buffer and push them with drawRGB with alpha
 * processing on. The static pixelBuffer and rowBuffer are shared by all Fill instances and only
 * ever grow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Fill {
    public byte kind;
    public int colorA;
    public int colorB;
    public static int[] rowBuffer;
    public static int[] pixelBuffer;
    
    public Fill() {
    }
    
    public Fill(final int kind) {
        this.kind = (byte) kind;
    }
    
    /**
     * Copies kind and both colors, so changing the copy, as invertColors does, leaves the source
     * untouched.
     */
    public Fill(final Fill fill) {
        this.kind = fill.kind;
        this.colorA = fill.colorA;
        this.colorB = fill.colorB;
    }
    
    /**
     * Colors read from the stream are forced fully opaque by the OR with 0xFF000000. Unknown kinds
     * read no colors and keep the existing ones.
     */
    public final void read(final DataInputStream dataInputStream) throws IOException {
        this.kind = dataInputStream.readByte();
        switch (this.kind) {
            case 1: {
                this.colorA = (dataInputStream.readInt() | 0xFF000000);
                return;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                this.colorA = (dataInputStream.readInt() | 0xFF000000);
                this.colorB = (dataInputStream.readInt() | 0xFF000000);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    // inverts the RGB channels and keeps alpha
    public final void invertColors() {
        // Example: 0xFF102030 becomes 0xFFEFDFCF.
        this.colorA = ((this.colorA & ~0xFFFFFF) | (~this.colorA & 0xFFFFFF));
        this.colorB = ((this.colorB & ~0xFFFFFF) | (~this.colorB & 0xFFFFFF));
    }
    
    public final void set(final byte kind, final int colorA, final int colorB) {
        this.kind = kind;
        this.colorA = colorA;
        this.colorB = colorB;
    }
    
    /**
     * First intersects the rectangle with the clip, for example x = -5 and width 20 against a clip
     * starting at 0 gives x = 0 and width 15. Nothing is drawn when either clipped side is zero or
     * negative.
     */
    public final void paint(final Graphics graphics, int x, int y, final int width, final int height) {
        final int clipX = graphics.getClipX();
        final int clipRight = graphics.getClipWidth() + clipX;
        int right = x + width;
        if (x < clipX) {
            x = clipX;
        }
        if (right > clipRight) {
            right = clipRight;
        }
        final int clippedWidth = right - x;
        final int clipY = graphics.getClipY();
        final int clipBottom = graphics.getClipHeight() + clipY;
        int bottom = y + height;
        if (y < clipY) {
            y = clipY;
        }
        if (bottom > clipBottom) {
            bottom = clipBottom;
        }
        final int clippedHeight = bottom - y;
        if (clippedWidth <= 0 || clippedHeight <= 0) {
            return;
        }
        switch (this.kind) {
            case 1: {
                fillSolid(graphics, x, y, clippedWidth, clippedHeight, this.colorA);
                return;
            }
            case 2: {
                fillGradient(graphics, x, y, clippedWidth, clippedHeight, this.colorA, this.colorB);
                return;
            }
            case 3: {
                fillGradient(graphics, x, y, clippedWidth, clippedHeight, this.colorB, this.colorA);
                graphics.drawRect(x, y, clippedWidth, clippedHeight);
                return;
            }
            case 4: {
                // Outline kinds draw with whatever color the Graphics currently has; the Fill's
                // colors are not applied.
                graphics.drawRect(x, y, clippedWidth, clippedHeight);
                return;
            }
            case 5: {
                graphics.drawRect(x, y, clippedWidth, clippedHeight);
                return;
            }
            case 6: {
                fillGradient(graphics, x, y, clippedWidth, clippedHeight, this.colorA, this.colorB);
                // translucent white gloss over the upper half
                fillSolid(graphics, x, y, clippedWidth, clippedHeight >> 1, 1090519039);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Reuses pixelBuffer and writes only its first width * height entries; drawRGB reads rows of
     * length width.
     */
    private static void fillSolid(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        final int size = width * height;
        if (Fill.pixelBuffer == null || Fill.pixelBuffer.length < size) {
            Fill.pixelBuffer = new int[size];
        }
        for (int i = size - 1; i >= 0; i--) {
            Fill.pixelBuffer[i] = color;
        }
        graphics.drawRGB(Fill.pixelBuffer, 0, width, x, y, width, height, true);
    }
    
    private void fillGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int topColor, final int bottomColor) {
        // The gradient has height + 1 entries, so index height is bottomColor. The loop below
        // starts at the bottom-right pixel, so the bottom row gets gradientRow[height] and the top
        // row gets gradientRow[1]; index 0 is never used.
        final int[] gradientRow = gradientRow(topColor, bottomColor, height + 1);
        final int size = width * height;
        if (Fill.pixelBuffer == null || Fill.pixelBuffer.length < size) {
            Fill.pixelBuffer = new int[size];
        }
        int column = 0;
        int row = height;
        int color = gradientRow[row];
        // filled from the last pixel backwards, one color per row
        for (int i = size - 1; i >= 0; --i) {
            Fill.pixelBuffer[i] = color;
            if (++column == width) {
                column = 0;
                color = gradientRow[--row];
            }
        }
        graphics.drawRGB(Fill.pixelBuffer, 0, width, x, y, width, height, true);
    }
    
    // interpolates ARGB channels in 10-bit fixed point
    private static int[] gradientRow(final int startColor, final int endColor, final int steps) {
        if (Fill.rowBuffer == null || Fill.rowBuffer.length < steps) {
            Fill.rowBuffer = new int[steps];
        }
        final int startA = (startColor >> 24 & 0xFF) << 10;
        final int startR = (startColor >> 16 & 0xFF) << 10;
        final int startG = (startColor >> 8 & 0xFF) << 10;
        final int startB = (startColor & 0xFF) << 10;
        int alpha = (endColor >> 24 & 0xFF) << 10;
        int red = (endColor >> 16 & 0xFF) << 10;
        int green = (endColor >> 8 & 0xFF) << 10;
        int blue = (endColor & 0xFF) << 10;
        final int stepA = (alpha - startA) / steps;
        final int stepR = (red - startR) / steps;
        final int stepG = (green - startG) / steps;
        final int stepB = (blue - startB) / steps;
        for (int i = steps - 1; i >= 0; blue -= stepB, green -= stepG, red -= stepR, alpha -= stepA, --i) {
            Fill.rowBuffer[i] = (alpha >> 10 << 24 | red >> 10 << 16 | green >> 10 << 8 | blue >> 10);
        }
        return Fill.rowBuffer;
    }
}
