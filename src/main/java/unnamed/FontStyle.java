package unnamed;

import javax.microedition.lcdui.Font;

// A font resource: the face names bold and italic styles, the size is "small", "big" or medium
public final class FontStyle {
    public Font font;

    public FontStyle() {
        this.font = Font.getDefaultFont();
    }

    public FontStyle(String face, String size) {
        int style = Font.STYLE_PLAIN;
        if (face != null && face.indexOf("bold") >= 0) {
            style |= Font.STYLE_BOLD;
        }
        if (face != null && face.indexOf("italic") >= 0) {
            style |= Font.STYLE_ITALIC;
        }
        int points = Font.SIZE_MEDIUM;
        if ("big".equals(size)) {
            points = Font.SIZE_LARGE;
        } else if ("small".equals(size)) {
            points = Font.SIZE_SMALL;
        }
        this.font = Font.getFont(Font.FACE_SYSTEM, style, points);
    }
}
