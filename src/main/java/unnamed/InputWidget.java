package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// A form field: its name and the value the user typed, edited on a text screen
public final class InputWidget extends Widget implements CommandListener {
    public String key;
    public String value = "";
    public FontStyle fontHolder;
    private javax.microedition.lcdui.TextBox editor;

    public InputWidget() {
        // Enabled so the widget can take focus and be activated.
        this.type = 4;
        this.enabled = true;
    }

    public final void readFrom(DataInputStream in) throws Exception {
        super.readFrom(in);
        this.key = TextUtil.readString(in);
        byte fontIndex = in.readByte();
        // A negative font index falls back to the page default. The resource must be a FontStyle.
        this.fontHolder = (FontStyle) GameCanvas.instance.resources[fontIndex < 0 ? Page.defaultFont : fontIndex];
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        super.paint(g, offsetX, offsetY);
        int left = this.x + offsetX;
        int top = this.y + offsetY;
        g.setColor(GameCanvas.instance.records[Page.defaultBorderColor].colorA);
        g.drawRect(left, top, this.width - 1, this.height - 1);
        if (this.focused) {
            // An inner second frame marks focus.
            g.drawRect(left + 1, top + 1, this.width - 3, this.height - 3);
        }
        g.setFont(this.fontHolder.font);
        g.setColor(GameCanvas.instance.records[Page.defaultTextColor].colorA);
        g.drawString(this.value, left + 2, top + 2, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean activate() {
        // The text screen takes the display, so the canvas is hidden while editing. A value longer
        // than 256 characters makes TextBox throw.
        this.editor = new javax.microedition.lcdui.TextBox(this.key, this.value, 256, TextField.ANY);
        this.editor.addCommand(new Command("OK", Command.OK, 1));
        this.editor.setCommandListener(this);
        Display.getDisplay(GameCanvas.instance.midlet).setCurrent(this.editor);
        return true;
    }

    public final void commandAction(Command command, Displayable screen) {
        // Any command keeps the typed text, since only OK is added.
        this.value = this.editor.getString();
        this.editor = null;
        Display.getDisplay(GameCanvas.instance.midlet).setCurrent(GameCanvas.instance);
    }
}
