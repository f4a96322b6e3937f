package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Widget that wraps text into positioned words. "<b>" switches to the highlight colour and "</b>"
 * switches back.
 */
public class TextItem extends Widget {
    public String resName;
    public String displayName;
    public byte marginPercent;
    public byte fontIndex;
    public byte borderIndex;
    public byte textColorIndex;
    public byte highlightColorIndex;
    public FontStyle font;
    public TextItem2 textBlock;
    public String pendingText;
    public short textHeight;
    public boolean breakWords;
    public boolean wrap;
    public String name;
    public byte columnIndex;
    public int maxLines;
    private int lineCount;
    private TextLine[] lines;

    // One positioned word of wrapped text
    private static final class TextLine {
        public String text;
        public short x;
        public short y;
        public short width;
        public byte colorIndex;
    }

    public TextItem() {
        this.type = 2;
        this.backgroundIndex = -1;
        this.borderIndex = -1;
        this.widthPercent = 100;
        this.breakWords = true;
        this.wrap = true;
        this.hasPadding = true;
    }

    /**
     * Percents go through a byte cast, so values above 127 wrap negative, e.g. 200 becomes -56.
     * Negative font or colour indexes fall back to Page defaults.
     */
    public TextItem(String resName, String name, int heightPercent, int widthPercent, int paddingX, int backgroundIndex, int fontIndex, int textColorIndex, int highlightColorIndex) {
        this.resName = resName;
        this.columnIndex = -1;
        this.name = name;
        this.heightPercent = (short) (byte) heightPercent;
        this.widthPercent = (short) (byte) widthPercent;
        this.paddingX = (byte) paddingX;
        this.backgroundIndex = (byte) backgroundIndex;
        this.borderIndex = -1;
        if (fontIndex < 0) {
            fontIndex = Page.defaultFont;
        }
        this.fontIndex = (byte) fontIndex;
        this.wrap = true;
        this.font = (FontStyle) GameCanvas.instance.resources[fontIndex];
        this.textColorIndex = (byte) (textColorIndex < 0 ? Page.defaultTextColor : textColorIndex);
        this.highlightColorIndex = (byte) (highlightColorIndex < 0 ? Page.defaultBorderColor : highlightColorIndex);
        this.breakWords = true;
        this.hasPadding = true;
        this.type = 2;
    }

    @Override
    public void readFrom(DataInputStream in) throws Exception {
        super.readFrom(in);
        this.resName = TextUtil.readString(in);
        // A name in the form "{key}" is a page parameter resolved in layoutWidth; only literal
        // names become displayName.
        if (this.resName != null && !this.resName.startsWith("{")) {
            this.displayName = this.resName;
        }
        // A negative columnIndex makes layoutWidth resolve resName.
        this.columnIndex = -1;
        this.name = TextUtil.readString(in);
        this.heightPercent = in.readByte();
        this.fontIndex = in.readByte();
        // A negative index means the default font. The resource at that index must be a FontStyle.
        if (this.fontIndex < 0) {
            this.fontIndex = Page.defaultFont;
        }
        System.out.println("FOUND:" + this.fontIndex + "   resname:" + this.resName);
        this.font = (FontStyle) GameCanvas.instance.resources[this.fontIndex];
        this.textColorIndex = in.readByte();
        this.highlightColorIndex = in.readByte();
    }

    @Override
    public Widget duplicate() {
        TextItem alias = new TextItem();
        alias.copyFrom(this);
        alias.columnIndex = this.columnIndex;
        alias.name = this.name;
        alias.resName = this.resName;
        alias.displayName = this.displayName;
        alias.fontIndex = this.fontIndex;
        alias.textColorIndex = this.textColorIndex;
        alias.highlightColorIndex = this.highlightColorIndex;
        // The FontStyle reference is shared with the copy, not cloned.
        alias.font = this.font;
        return alias;
    }

    public final void setBorder(int colorIndex) {
        this.borderIndex = (byte) colorIndex;
    }

    public final void setMargin(int percent) {
        this.marginPercent = (byte) percent;
    }

    @Override
    public final void layoutWidth(int x) {
        String resolvedText;
        // E.g. x = 240 at 100% gives width 239.
        this.width = (short) (((x * this.widthPercent) / 100) - 1);
        // pendingText takes precedence over the resource text and is used only once (cleared
        // below).
        if (this.pendingText == null) {
            try {
                if (this.resName != null && this.columnIndex < 0) {
                    if (this.resName.startsWith("{")) {
                        // "{title}" looks up page parameter "title".
                        resolvedText = GameCanvas.instance.getCurrentPage().getParam(this.resName.substring(1, this.resName.length() - 1));
                    } else {
                        resolvedText = this.resName;
                    }
                    this.textBlock = (TextItem2) GameCanvas.instance.findResource(resolvedText);
                }
                if (this.textBlock != null) {
                    this.textBlock.width = this.width;
                    // Centres the placeholder, e.g. (239 - 32) >> 1 = 103 for a 32 px placeholder.
                    this.textBlock.offset = (short) ((this.width - TextItem2.placeholderSize) >> 1);
                    this.textBlock.loadText();
                    this.height = this.textBlock.height;
                    // Words are wrapped only once the block reaches state 2; until then the height
                    // comes from the block. Any exception leaves the previous lines in place.
                    if (this.textBlock.state == 2) {
                        wrapText(this.width, this.textBlock.text.toCharArray());
                    }
                }
            } catch (Exception e) {
            }
        } else {
            wrapText(this.width, this.pendingText.toCharArray());
        }
        this.pendingText = null;
    }

    public final void updateSize() {
        if (this.textBlock != null && this.textBlock.state == 2) {
            wrapText(this.width, this.textBlock.text.toCharArray());
        }
    }

    public final void measureWidth() {
        // Needs lines from an earlier wrapText. Width becomes the widest right edge.
        this.width = (short) 0;
        for (int i = this.lines.length - 1; i >= 0; i--) {
            int lineRight = this.lines[i].x + this.lines[i].width;
            if (lineRight > this.width) {
                this.width = (short) lineRight;
            }
        }
    }

    // Splits the text into positioned words, wrapping at the right margin and switching colour on <b> tags
    public final void wrapText(int width, char[] txt) {
        // Margin and right limit come from this.width; the width parameter is only used to align
        // lines below. E.g. width 200 at 5% gives margin 10 and rightLimit 190.
        int margin = this.width * this.marginPercent / 100;
        int cursorY = margin;
        int cursorX = margin;
        int pos = 0;
        int tagStart = 0;
        int rightLimit = margin + (this.width - (margin << 1));
        byte colorIdx = this.textColorIndex;
        int spaceWidth = this.font.font.stringWidth(" ");
        int inTag = 0;
        int lineHeight = this.font.font.getHeight();
        Vector result = new Vector();
        // Runs one step past the end with a synthetic '\n' so the last word is flushed and, when
        // wrapping, cursorY ends below the last line.
        while (pos <= txt.length) {
            char ch;
            if (pos == txt.length) {
                ch = '\n';
            } else {
                // Characters are masked to 0..255.
                ch = (char) (txt[pos] & 255);
            }
            switch (ch) {
                case '\n':
                case ' ':
                    if (pos != tagStart) {
                        String word = new String(txt, tagStart, pos - tagStart);
                        int wordWidth = this.font.font.stringWidth(word);
                        if (cursorX + wordWidth > rightLimit && this.wrap) {
                            // A word too wide even at line start is cut from the end until it fits
                            // or one char is left. pos steps back so the rest is read again as the
                            // next word.
                            if (cursorX == margin && this.breakWords) {
                                int cut = word.length();
                                pos -= 1;
                                do {
                                    cut--;
                                    pos--;
                                } while (this.font.font.stringWidth(word.substring(0, cut)) > rightLimit - cursorX && cut > 1);
                                word = new String(txt, tagStart, (pos - tagStart) + 1);
                                wordWidth = this.font.font.stringWidth(word);
                            } else {
                                cursorX = margin;
                                cursorY += lineHeight;
                                lineHeight = this.font.font.getHeight();
                            }
                        }
                        TextLine ln = new TextLine();
                        ln.text = word;
                        ln.x = (short) cursorX;
                        ln.y = (short) cursorY;
                        ln.width = (short) wordWidth;
                        ln.colorIndex = colorIdx;
                        result.addElement(ln);
                        cursorX += wordWidth;
                    }
                    // With wrap off, a newline only advances by one space width.
                    if (ch == '\n' && this.wrap) {
                        cursorX = margin;
                        cursorY += lineHeight;
                        pos++;
                        tagStart = pos;
                        continue;
                    }
                    cursorX += spaceWidth;
                    pos++;
                    tagStart = pos;
                    continue;
                case ',':
                case '.':
                case '@':
                    break;
                case '/':
                    // Inside a tag '/' is skipped so "</b>" stays whole; outside one it ends a
                    // word like other punctuation.
                    if (inTag != 0) {
                        pos++;
                        continue;
                    }
                    break;
                case '<':
                    inTag = 1;
                    // The word before a tag is flushed and moved to a new line if needed, but
                    // never cut.
                    if (pos != tagStart) {
                        String word2 = new String(txt, tagStart, pos - tagStart);
                        int wordWidth2 = this.font.font.stringWidth(word2);
                        if (cursorX + wordWidth2 > rightLimit && this.wrap) {
                            cursorX = margin;
                            cursorY += lineHeight;
                            lineHeight = this.font.font.getHeight();
                        }
                        TextLine ln2 = new TextLine();
                        ln2.text = word2;
                        ln2.x = (short) cursorX;
                        ln2.y = (short) cursorY;
                        ln2.width = (short) wordWidth2;
                        ln2.colorIndex = colorIdx;
                        result.addElement(ln2);
                        cursorX += wordWidth2;
                    }
                    tagStart = pos;
                    pos++;
                    continue;
                case '>':
                    if (inTag != 0) {
                        String tag = new String(txt, tagStart, (pos - tagStart) + 1);
                        // Only these two tags change colour; any other tag is dropped without
                        // being drawn.
                        if (tag.equals("<b>")) {
                            colorIdx = this.highlightColorIndex;
                            lineHeight = this.font.font.getHeight();
                        } else if (tag.equals("</b>")) {
                            colorIdx = this.textColorIndex;
                            lineHeight = this.font.font.getHeight();
                        }
                        inTag = 0;
                    } else if (pos != tagStart) {
                        String word4 = new String(txt, tagStart, (pos - tagStart) + 1);
                        int wordWidth4 = this.font.font.stringWidth(word4);
                        if (cursorX + wordWidth4 > rightLimit && this.wrap) {
                            if (cursorX == margin && this.breakWords) {
                                int cut3 = word4.length();
                                pos -= 2;
                                do {
                                    cut3--;
                                    pos--;
                                } while (this.font.font.stringWidth(word4.substring(0, cut3)) > wordWidth4);
                                word4 = new String(txt, tagStart, (pos - tagStart) + 1);
                                wordWidth4 = this.font.font.stringWidth(word4);
                            }
                            cursorX = margin;
                            cursorY += lineHeight;
                            lineHeight = this.font.font.getHeight();
                        }
                        TextLine ln4 = new TextLine();
                        ln4.text = word4;
                        ln4.x = (short) cursorX;
                        ln4.y = (short) cursorY;
                        ln4.width = (short) wordWidth4;
                        ln4.colorIndex = colorIdx;
                        result.addElement(ln4);
                        cursorX += wordWidth4;
                    }
                    pos++;
                    tagStart = pos;
                    continue;
                default:
                    pos++;
                    continue;
            }
            // Punctuation ends a word and stays attached to it
            if (pos >= tagStart) {
                String word3 = new String(txt, tagStart, (pos - tagStart) + 1);
                int wordWidth3 = this.font.font.stringWidth(word3);
                if (cursorX + wordWidth3 > rightLimit && this.wrap) {
                    if (cursorX == margin && this.breakWords) {
                        int cut2 = word3.length();
                        pos -= 2;
                        do {
                            cut2--;
                            pos--;
                        } while (this.font.font.stringWidth(word3.substring(0, cut2)) > wordWidth3);
                        word3 = new String(txt, tagStart, (pos - tagStart) + 1);
                        wordWidth3 = this.font.font.stringWidth(word3);
                    }
                    cursorX = margin;
                    cursorY += lineHeight;
                    lineHeight = this.font.font.getHeight();
                }
                TextLine ln3 = new TextLine();
                ln3.text = word3;
                ln3.x = (short) cursorX;
                ln3.y = (short) cursorY;
                ln3.width = (short) wordWidth3;
                ln3.colorIndex = colorIdx;
                result.addElement(ln3);
                cursorX += wordWidth3;
            }
            pos++;
            tagStart = pos;
        }
        // When wrapping, cursorY already sits below the last line, e.g. margin 10 and 3 lines of
        // 16 px give height 68. Without wrapping the height is one line plus both margins.
        this.height = this.textHeight = (short) (this.wrap ? cursorY + margin : this.font.font.getHeight() + (margin * 2));
        this.lineCount = result.size();
        this.lines = new TextLine[this.lineCount];
        result.copyInto(this.lines);
        result.removeAllElements();
        System.gc();
        int lineStart = 0;
        short lastY = -1;
        int lineRight = 0;
        // Words sharing a y form one visual line, shifted by the free space >> (2 - paddingX).
        // With width 200 and lineRight 150, paddingX 1 shifts 25 (centred) and paddingX 2 shifts
        // 50 (right-aligned).
        if (this.paddingX > 0) {
            int shift = 2 - this.paddingX;
            for (int i = 0; i < this.lineCount; i++) {
                TextLine line = this.lines[i];
                if (line.y != lastY) {
                    shiftLines(lineStart, i, width, lineRight, shift);
                    lineRight = line.x + line.width;
                    lineStart = i;
                    lastY = line.y;
                }
                if (line.x + line.width > lineRight) {
                    lineRight = line.x + line.width;
                }
            }
            shiftLines(lineStart, this.lineCount, width, lineRight, shift);
        }
    }

    private void shiftLines(int start, int end, int width, int lineRight, int shift) {
        for (int i = start; i < end; i++) {
            this.lines[i].x = (short) (this.lines[i].x + ((width - lineRight) >> shift));
        }
    }

    public final void setTextColor(int colorIndex) {
        this.textColorIndex = (byte) colorIndex;
    }

    public final void setHighlightColor(int colorIndex) {
        this.highlightColorIndex = (byte) colorIndex;
    }

    @Override
    public final void paint(Graphics g, int offsetX, int offsetY) {
        super.paint(g, offsetX, offsetY);
        // Wrapped lines take precedence; otherwise the block draws itself while in state 1.
        if (this.lines != null) {
            renderLines(g, 0, this.x + offsetX, this.y + offsetY);
        } else if (this.textBlock != null && this.textBlock.state == 1) {
            this.textBlock.paint(g, this.x + offsetX, this.y + offsetY);
        }
    }

    public final void renderLines(Graphics g, int scrollY, int left, int top) {
        if (this.lines == null) {
            return;
        }
        // The clip is narrowed to the widget and restored at the end, so callers keep their own
        // clip.
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        if (this.backgroundIndex >= 0) {
            GameCanvas.instance.records[this.backgroundIndex].paint(g, left, top, this.width - 1, this.height - 1);
        }
        if (this.borderIndex >= 0) {
            g.setColor(GameCanvas.instance.records[this.borderIndex].colorA);
            g.drawRect(left, top, this.width - 1, this.height - 1);
        }
        if (this.focused) {
            g.setColor(GameCanvas.instance.records[this.textColorIndex].colorA);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(left, top, this.width, this.height);
            g.setStrokeStyle(Graphics.SOLID);
        }
        g.clipRect(left, top, this.width, this.height);
        if (this.icons[this.focused ? 1 : 0] != null) {
            g.drawImage(this.icons[this.focused ? 1 : 0], left, top, 0);
        }
        // paddingY scales half the spare height: 0 aligns to the top, 1 centres, 2 aligns to the
        // bottom. E.g. height 100 and textHeight 60 give 20 * paddingY.
        int baseY = top + (((this.height - this.textHeight) >> 1) * this.paddingY);
        int lineIndex = this.lineCount - 1;
        FontStyle fontStyle = this.font;
        g.setColor(0);
        g.setColor(GameCanvas.instance.records[this.textColorIndex].colorA);
        int clipYMin = baseY;
        // One extra font height lets a line cut by the clip bottom still be drawn.
        int clipYMax = prevClipY + prevClipH + this.font.font.getHeight();
        g.setFont(fontStyle.font);
        while (true) {
            if (lineIndex < 0) {
                break;
            }
            int drawY = baseY + this.lines[lineIndex].y + scrollY;
            // Lines are drawn last to first and stop at the first one above baseY. This relies on
            // wrapText emitting lines in non-decreasing y.
            if (drawY < clipYMin) {
                break;
            } else if (drawY < clipYMax) {
                g.setColor(GameCanvas.instance.records[this.lines[lineIndex].colorIndex].colorA);
                g.drawString(this.lines[lineIndex].text, this.lines[lineIndex].x + left, drawY, 0);
            }
            lineIndex--;
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    @Override
    public final void release(boolean keepBackground) {
        super.release(keepBackground);
        // Text is dropped only when keepBackground is false.
        if (!keepBackground) {
            if (this.textBlock != null) {
                this.textBlock.clearText();
            }
            this.pendingText = null;
        }
    }
}
