/*
 * Keeps a pointer inside a rectangle set by setArea, which also unlocks it, while moveTo puts both
 * the pointer and its anchor at one point. Each tick reads four held keys from the shared
 * GameCanvas and moves the pointer within the rectangle. paint then draws it as a cross, or as a
 * filled dot for icon 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The route map's pointer: held arrow keys move it inside its area, unless it is locked to its anchor
public final class Cursor {
    public short cursorX;
    public short cursorY;
    public short anchorX;
    public short anchorY;
    public int speedX;
    public int speedY;
    public boolean locked;
    public byte icon;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;

    public final void setArea(int x, int y, int width, int height) {
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = width;
        this.areaHeight = height;
        this.locked = false;
    }

    // icon 1 is the free pointer, icon 2 the pointer over a hotspot
    public final void setIcon(byte icon, boolean reset) {
        this.icon = icon;
    }

    public final void moveTo(int x, int y) {
        this.cursorX = this.anchorX = (short) x;
        this.cursorY = this.anchorY = (short) y;
    }

    public final void tick() {
        if (this.locked) {
            return;
        }
        GameCanvas canvas = GameCanvas.instance;
        // Speed grows with the canvas's holdStep: a holdStep of 2 gives 8 pixels per tick.
        int step = 4 * canvas.holdStep;
        // Key 11 moves right and key 10 left; holding both cancels out to zero.
        this.speedX = ((canvas.isKeyDown(11) ? step : 0) - (canvas.isKeyDown(10) ? step : 0));
        this.speedY = ((canvas.isKeyDown(9) ? step : 0) - (canvas.isKeyDown(8) ? step : 0));
        // The clamp includes the far edge: with areaX 0 and areaWidth 100, a pointer at 98 moving
        // 8 stops at 100, not 106.
        this.cursorX = (short) Math.max(this.areaX, Math.min(this.areaX + this.areaWidth, this.cursorX + this.speedX));
        this.cursorY = (short) Math.max(this.areaY, Math.min(this.areaY + this.areaHeight, this.cursorY + this.speedY));
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        if (this.icon == 2) {
            g.fillArc(this.cursorX - 5, this.cursorY - 5, 10, 10, 0, 360);
        } else {
            g.drawLine(this.cursorX - 6, this.cursorY, this.cursorX + 6, this.cursorY);
            g.drawLine(this.cursorX, this.cursorY - 6, this.cursorX, this.cursorY + 6);
        }
    }
}
