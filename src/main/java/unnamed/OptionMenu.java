/*
 * Manages a two-button soft-key bar at the bottom of the screen, plus a pop-up list. addEntry
 * stores entries, each with a type, value, label index and side, without duplicates. select and
 * selectMatching put an entry's index on side 0 (left) or 1 (right) and resolve its label into
 * texts. build must run before anything else here: it renders the gradient bar image and creates
 * the two buttons and the 24 row boxes. A side with exactly one entry sends that entry's command
 * to GameCanvas.handleCommand; a side with more opens or closes a list panel, which animate slides
 * toward popupY. The list counts as open while popupY is less than the screen height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionMenu {
    public Vector entries;
    /**
     * Entry indices selected for each side, up to 24 per side; slotCounts holds how many of them
     * are in use.
     */
    public short[][] slots;
    public byte[] slotCounts;
    public FontStyle font;
    public TextBox[] buttons;
    public LayoutPanel panel;
    public TextBox[] rows;
    public Image buffer;
    public byte fontIndex;
    /**
     * Captions resolved from labels by resolveText, indexed by an entry's textIndex.
     */
    public String[] texts;
    public String[] labels;
    public byte colorIndex;
    public byte accentIndex;
    /**
     * Set by select, cleared by reset; paint draws nothing while it is false.
     */
    public boolean shown;
    /**
     * Target y for the list panel; the screen height means closed.
     */
    public int popupY;
    /**
     * Label index whose text becomes the caption of the open side while its list is shown.
     */
    public byte closeLabel;
    public int barHeight;
    public byte margin;
    public byte highlightIndex;
    /**
     * Caption shown on a side that does not hold exactly one entry.
     */
    public String placeholder;
    
    public OptionMenu(int textCount, int color, int accent, int fontIndex) {
        texts = new String[textCount];
        labels = new String[textCount];
        entries = new Vector();
        slots = new short[2][24];
        colorIndex = (byte) color;
        accentIndex = (byte) accent;
        shown = false;
        this.fontIndex = (byte) fontIndex;
        slotCounts = new byte[2];
    }
    
    public final void build() {
        try {
            font = (FontStyle) GameCanvas.instance.resources[fontIndex];
            // The bar is 8% of the screen height and the margin 10% of the bar. It grows to fit
            // the font plus two margins: a 320-pixel screen gives a 25-pixel bar with margin 2,
            // and a 24-pixel font raises the bar to 28.
            barHeight = (GameCanvas.instance.getHeight() * 8) / 100;
            margin = (byte) ((barHeight * 10) / 100);
            if (barHeight < font.font.getHeight() + margin * 2) {
                barHeight = font.font.getHeight() + margin * 2;
            }
            int width = GameCanvas.instance.getWidth();
            buffer = Image.createImage(width, barHeight);
            Graphics graphics = buffer.getGraphics();
            int borderColor;
            int color = GameCanvas.instance.records[colorIndex].colorA;
            // paint the bar background one line at a time as a vertical gradient
            for (int row = barHeight - 1; row >= 0; row--) {
                graphics.setColor(ImageUtils.blendColors((ImageUtils.blendColors(6052956, -1, row, barHeight)), color, 25, 100));
                graphics.fillRect(0, row, width, 1);
            }
            buttons = new TextBox[2];
            borderColor = (ImageUtils.blendColors(ImageUtils.blendColors(color, 0, 25, 100), 16777215, 75, 100));
            for (int j = 0; j < 2; j++) {
                buttons[j] = new TextBox();
                buttons[j].setPadding(barHeight / 3, barHeight / 20);
                buttons[j].setFrame(GameCanvas.instance.records[colorIndex], true);
                buttons[j].setFrame(GameCanvas.instance.records[colorIndex], false);
                buttons[j].setAlpha(50);
                buttons[j].setBorderColor(borderColor, true);
                buttons[j].setBorderColor(borderColor, false);
                buttons[j].setTextColor(GameCanvas.instance.records[accentIndex].colorA, shown);
                buttons[j].setAlignment(Graphics.HCENTER);
                buttons[j].setAnchor(Graphics.TOP | Graphics.HCENTER);
            }
            panel = new LayoutPanel();
            panel.background = GameCanvas.instance.records[colorIndex];
            // One row box for each possible slot on a side.
            rows = new TextBox[slots[0].length];
            for (int j = 0; j < rows.length; j++) {
                rows[j] = new TextBox();
                rows[j].setFrame(GameCanvas.instance.records[colorIndex], false);
                rows[j].setFrame(GameCanvas.instance.records[highlightIndex], true);
                rows[j].setAlpha(50);
                rows[j].setBorderColor(borderColor, true);
                rows[j].setBorderColor(borderColor, false);
                rows[j].setTextColor(GameCanvas.instance.records[accentIndex].colorA, false);
                rows[j].setTextColor(GameCanvas.instance.records[accentIndex].colorA, true);
                rows[j].setAlignment(Graphics.HCENTER);
                rows[j].setAnchor(Graphics.TOP | Graphics.HCENTER);
            }
            // The panel shares row 0's overlay Fill.
            panel.overlay = rows[0].overlay;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the index of an existing entry with the same type, textIndex, slot and value (both
     * null or equal strings); otherwise it appends a new entry and returns its index. Indices
     * therefore stay stable and no entry is stored twice.
     */
    public final int addEntry(byte type, String value, byte textIndex, byte slot) {
        Entry entry;
        int i;
        for (i = entries.size() - 1; i >= 0; i--) {
            if ((entry = (Entry) entries.elementAt(i)).type == type
                    && entry.textIndex == textIndex
                    && entry.slot == slot
                    && (value == null && entry.value == null || value != null && entry.value != null && value.equals(entry.value))) {
                return i;
            }
        }
        (entry = new Entry()).type = type;
        entry.textIndex = textIndex;
        entry.slot = slot;
        entry.value = value;
        entries.addElement(entry);
        return entries.size() - 1;
    }
    
    /**
     * An out-of-range index gives an empty string. For "[42", the number 42 is parsed and looked
     * up in textArchive, and the result is URL-encoded. A tail that is not a number throws
     * NumberFormatException.
     */
    private String resolveText(int index) {
        if (index >= 0 && index < labels.length) {
            // labels of the form "[n" refer to an entry looked up by number
            if (labels[index].startsWith("[")) {
                return TextUtil.urlEncode(GameCanvas.textArchive.lookup(Integer.parseInt(labels[index].substring(1, labels[index].length()))));
            } else {
                return labels[index];
            }
        } else {
            return "";
        }
    }
    
    /**
     * Each call appends the index to its side's slot list. Selecting the same entry twice gives
     * that side two slots, so its button expands a list instead of acting directly.
     */
    public final void select(int index) {
        if (index >= 0 && index < entries.size()) {
            Entry entry = (Entry) entries.elementAt(index);
            slots[entry.slot][slotCounts[entry.slot]] = (short) index;
            slotCounts[entry.slot]++;
            texts[entry.textIndex] = resolveText(entry.textIndex);
            shown = true;
        }
    }
    
    /**
     * Like select, but only when the entry's value contains text. A null value or null condition
     * returns false and selects nothing.
     */
    public final boolean selectMatching(int index, String text, String condition) {
        if (index >= 0 && index < entries.size()) {
            Entry entry = (Entry) entries.elementAt(index);
            if (entry.value == null || condition == null) {
                return false;
            }
            if (entry.value.indexOf(text) >= 0) {
                slots[entry.slot][slotCounts[entry.slot]] = (short) index;
                slotCounts[entry.slot]++;
                texts[entry.textIndex] = resolveText(entry.textIndex);
                shown = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clears both sides' slots, closes the list and shows both buttons; entries and labels are
     * kept. Needs build first, because it uses buttons.
     */
    public final void reset() {
        shown = false;
        popupY = GameCanvas.instance.getHeight();
        slotCounts[1] = (slotCounts[0] = 0);
        buttons[0].visible = buttons[1].visible = true;
    }
    
    /**
     * The left button sits at the margin and the right one against the right margin. Both are
     * centered vertically in the bar: a 25-pixel bar and a 15-pixel button give top + 5, and the
     * left button is placed one pixel lower.
     */
    public final void layoutButtons() {
        int top = GameCanvas.instance.getHeight() - barHeight;
        if (slotCounts[0] == 1) {
            Entry entry = (Entry) entries.elementAt(slots[0][0]);
            buttons[0].caption = texts[entry.textIndex];
            buttons[0].kind = entry.type;
            buttons[0].text = entry.value;
            buttons[0].layoutSingleLine();
            buttons[0].setBounds(margin, top + (barHeight - buttons[0].height >> 1) + 1, buttons[0].width, buttons[0].height);
        } else {
            buttons[0].caption = placeholder;
            buttons[0].layoutSingleLine();
            buttons[0].setBounds(margin, top + (barHeight - buttons[0].height >> 1) + 1, buttons[0].width, buttons[0].height);
        }
        if (slotCounts[1] == 1) {
            Entry entry = (Entry) entries.elementAt(slots[1][0]);
            buttons[1].caption = texts[entry.textIndex];
            buttons[1].kind = entry.type;
            buttons[1].text = entry.value;
            buttons[1].layoutSingleLine();
            buttons[1].setBounds(buffer.getWidth() - margin - buttons[1].width, top + (barHeight - buttons[0].height >> 1), buttons[1].width, buttons[1].height);
            return;
        } else {
            buttons[1].caption = placeholder;
            buttons[1].layoutSingleLine();
            buttons[1].setBounds(buffer.getWidth() - margin - buttons[1].width, top + (barHeight - buttons[0].height >> 1), buttons[1].width, buttons[1].height);
            return;
        }
    }
    
    /**
     * The panel is painted only while the list is open, beneath the bar image. A button is painted
     * only if its side has at least one entry.
     */
    public final void paint(Graphics g) {
        if (!shown) {
            return;
        }
        if (buffer != null) {
            int height = GameCanvas.instance.getHeight();
            if (popupY < height) {
                panel.paint(g, 0, 0);
            }
            g.drawImage(buffer, 0, height - barHeight, 0);
            if (slotCounts[0] > 0) {
                buttons[0].paint(g, 0, 0);
            }
            if (slotCounts[1] > 0) {
                buttons[1].paint(g, 0, 0);
            }
        }
    }
    
    /**
     * Moves halfway to popupY each call and snaps once half the gap rounds to zero. From 320 to
     * 200 the panel steps to 260, 230, 215, 208, 204, 202, 201, then 200.
     */
    public final void animate() {
        if (panel.y != popupY) {
            int step = (popupY - panel.y) / 2;
            if (step == 0) {
                panel.y = (short) popupY;
            } else {
                panel.y += step;
            }
        }
    }
    
    /**
     * Toggles the list for one side. Opening lays out rows from the last slot down, so the most
     * recently selected entry is on top. Rows are 92% of the width and the gap is half the
     * remainder: a 240-pixel screen gives 220-pixel rows and a 10-pixel gap. The panel starts just
     * below the screen, and popupY is set so that it rises to sit on top of the bar.
     */
    private void expand(int side) {
        int height = GameCanvas.instance.getHeight();
        int width = GameCanvas.instance.getWidth();
        Widget.clearFocus();
        if (popupY == height) {
            panel.removeAllChildren();
            short rowHeight = buttons[1].height;
            int rowWidth = width * 92 / 100;
            int gap = width - rowWidth >> 1;
            // Starting at gap and adding gap after each row makes rowY the full panel height,
            // margins included.
            int rowY = gap;
            for (int i = slotCounts[side] - 1; i >= 0; i--) {
                Entry entry = (Entry) entries.elementAt(slots[side][i]);
                rows[i].caption = texts[entry.textIndex];
                rows[i].kind = entry.type;
                rows[i].text = entry.value;
                rows[i].layoutSingleLine();
                rows[i].setBounds(gap, rowY, rowWidth, rowHeight);
                rowY += rowHeight + gap;
                panel.addChild(rows[i]);
            }
            panel.layoutToWidth(width);
            panel.setBounds(0, height, width, rowY);
            panel.updateSize();
            popupY = height - panel.height - barHeight;
            buttons[side].caption = resolveText(closeLabel);
            buttons[side].layoutSingleLine();
            // While open, the other side's button is hidden and this side's caption becomes the
            // closeLabel text. Closing restores both.
            buttons[side == 0 ? 1 : 0].visible = false;
        } else {
            panel.removeAllChildren();
            popupY = height;
            buttons[side == 0 ? 1 : 0].visible = true;
            buttons[side].caption = placeholder;
            buttons[side].layoutSingleLine();
        }
    }
    
    /**
     * 13 and 14 work the left and right buttons when visible; 8 and 9 move focus while the list is
     * open; 12 activates the focused widget while it is open. When nothing handles the key, the
     * result is whether the list is open, so an open list consumes every key.
     */
    public final boolean onKey(int key) {
        if (key == 13 && buttons[0].visible) {
            if (slotCounts[0] == 1) {
                return GameCanvas.instance.handleCommand(buttons[0].kind, buttons[0].text);
            } else if (slotCounts[0] > 1) {
                expand(0);
                return true;
            }
        } else if (key == 14 && buttons[1].visible) {
            if (slotCounts[1] == 1) {
                return GameCanvas.instance.handleCommand(buttons[1].kind, buttons[1].text);
            } else if (slotCounts[1] > 1) {
                expand(1);
                return true;
            }
        } else if (key == 9) {
            if (popupY < GameCanvas.instance.getHeight()) {
                panel.moveFocus(key, true);
                return true;
            }
        } else if (key == 8 && popupY < GameCanvas.instance.getHeight()) {
            panel.moveFocus(key, true);
            return true;
        } else if (key == 12 && popupY < GameCanvas.instance.getHeight() && Widget.focusedWidget != null) {
            return Widget.focusedWidget.activate();
        }
        return popupY < GameCanvas.instance.getHeight();
    }
    
    public static boolean canScroll() {
        return false;
    }
    
    public static boolean isModal() {
        return false;
    }
    
    /**
     * Ignored while dragging. If the list is open and a row is hit, that row's command runs.
     * Otherwise the buttons are hit-tested in screen coordinates, with the bottom edge included,
     * and the result tells whether anything was hit.
     */
    public final boolean onPointer(int x, int y) {
        if (GameCanvas.instance.dragged) {
            return false;
        }
        if (popupY < GameCanvas.instance.getHeight()) {
            // Converted to panel-relative coordinates for the hit test.
            Widget item = panel.findItemAt(x - panel.x, y - panel.y);
            if (item != null) {
                GameCanvas.instance.handleCommand(item.kind, item.text);
                return true;
            }
        }
        for (int i = 0; i < 2; i++) {
            TextBox textBox;
            if ((textBox = buttons[i]).visible && textBox != null
                    && x >= textBox.x && x < textBox.x + textBox.width
                    && y >= textBox.y && y <= textBox.y + textBox.height) {
                if (slotCounts[i] == 1) {
                    GameCanvas.instance.handleCommand(textBox.kind, textBox.text);
                } else if (slotCounts[i] > 1) {
                    expand(i);
                }
                return true;
            }
        }
        return false;
    }
}
