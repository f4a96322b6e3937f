package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Writes app definitions, tables and text archives in the layouts their readers take (see the README)
public final class AppWriter {
    public final ByteArrayOutputStream data = new ByteArrayOutputStream();
    public final DataOutputStream out = new DataOutputStream(data);

    public AppWriter str(String s) throws IOException {
        // null is written as an empty string.
        out.writeUTF(s == null ? "" : s);
        return this;
    }

    public AppWriter b(int... values) throws IOException {
        for (int v : values) {
            // Only the low 8 bits are written, so -1 goes out as 0xFF.
            out.writeByte(v);
        }
        return this;
    }

    public AppWriter sh(int... values) throws IOException {
        for (int v : values) {
            out.writeShort(v);
        }
        return this;
    }

    public AppWriter in(int value) throws IOException {
        out.writeInt(value);
        return this;
    }

    // a byte count, then the bytes
    public AppWriter bytes(int... values) throws IOException {
        return b(values.length).b(values);
    }

    // an action: its kind, then its text for the kinds that carry one
    public AppWriter action(int kind, String text) throws IOException {
        b(kind);
        // Text is written only for the kinds ActionTable.hasText marks.
        return ActionTable.hasText[kind] ? str(text) : this;
    }

    // title, defaults (margin, text colour, border colour, font, background), the style defaults of feed, calendar
    // and map pages (they index the first eight records), the solid colour records, then the resource count
    public AppWriter head(String title, int textColor, int borderColor, int font, int background, int[] colors, int resources) throws IOException {
        // The margin is fixed at 2, and an empty map block reads back as null. Each colour is a
        // kind-1 record with its ARGB value. The resource records must follow the count.
        str(title).b(2, textColor, borderColor, font, background);
        bytes(3, 1, 0, 2, 6, 1);
        bytes(6, 2, 2, 0, 6, 3, 2, 0, 6, 3, 0, 7, 7, 6, 4, 4, 6);
        bytes(0);
        sh(colors.length);
        for (int c : colors) {
            b(1).in(c);
        }
        return sh(resources);
    }

    // no ad banner, then the menu bar: labels, bar colour, text colour, font, popup focus colour, the popup's close
    // label, the caption of a side with several entries, then the entry count (entries follow)
    public AppWriter menu(String placeholder, String[] labels, int entries) throws IOException {
        // The leading 0 is the ad flag. The close label is the last label.
        b(0, labels.length, 2, 6, 0, 4, labels.length - 1).str(placeholder);
        for (String label : labels) {
            str(label);
        }
        return b(entries);
    }

    // a menu entry: action, label index, side (0 left soft key, 1 right)
    public AppWriter entry(int kind, String value, int label, int side) throws IOException {
        return b(kind).str(value).b(label, side);
    }

    public AppWriter font(String name, String face, String size) throws IOException {
        return b(0).str(name).str(face).str(size);
    }

    public AppWriter image(String name, boolean async, int maxWidthPercent) throws IOException {
        b(1).str(name).b(async ? 1 : 0).sh(maxWidthPercent);
        // The fit-to-screen flag, always false here.
        return b(0);
    }

    public AppWriter text(String name, boolean async) throws IOException {
        return b(2).str(name).b(async ? 1 : 0);
    }

    public AppWriter feed(String name, String url) throws IOException {
        return b(3).str(name).str(url);
    }

    public AppWriter table(String name) throws IOException {
        return b(4).str(name);
    }

    public AppWriter tileMap(String name) throws IOException {
        return b(5).str(name);
    }

    // no ads, and no menu: labels count 0
    public AppWriter noMenu() throws IOException {
        return b(0, 0);
    }

    // the common page fields; image links and the page's own fields follow
    public AppWriter page(int kind, int background, int timeout, int targetKind, String target, int[] links, int[] layout) throws IOException {
        // Writes no header (-1) and no ad. The links array goes where load reads the page's menu
        // entry indices.
        b(kind, background).sh(-1).b(0);
        b(links.length);
        sh(links);
        in(timeout).b(targetKind).str(target);
        return bytes(layout);
    }

    // the fields every widget reads: action, alignment, width percent, background record
    public AppWriter widget(int kind, String text, int widthPercent, int background) throws IOException {
        action(kind, text).b(0, 0);
        return sh(widthPercent, background);
    }

    // an image link: widget fields, image resource index, column name
    public AppWriter link(int kind, String text, int widthPercent, int image) throws IOException {
        return widget(kind, text, widthPercent, -1).sh(image).str(null);
    }

    // a label: action, alignment, padding, width percent, background, text resource name, column name,
    // line position, font (-1 default), text and highlight colours
    public AppWriter label(String resName, String column, int textColor, int highlightColor) throws IOException {
        action(0, null).b(0, 0, 0, 0).sh(100, -1).str(resName).str(column);
        return b(0, -1, textColor, highlightColor);
    }

    public DataInputStream stream() {
        return new DataInputStream(new ByteArrayInputStream(data.toByteArray()));
    }

    // a .col table of string columns: each column's type and name, the row count, the cell offsets, then the cells
    public static byte[] table(int[] types, String[] columns, String[][] rows) throws IOException {
        AppWriter w = new AppWriter();
        w.b(columns.length);
        for (int i = 0; i < columns.length; i++) {
            w.b(types[i]).str(columns[i]);
        }
        w.in(rows.length);
        ByteArrayOutputStream cells = new ByteArrayOutputStream();
        for (String[] row : rows) {
            for (String cell : row) {
                // Each cell gets one offset into the cell bytes, and the end offset comes last.
                // Cells "ab" and "c" give 0, 2 and end 3.
                w.in(cells.size());
                cells.write(cell.getBytes("UTF-8"));
            }
        }
        w.in(cells.size());
        w.out.write(cells.toByteArray());
        return w.data.toByteArray();
    }

    // a text archive: the .ndx of sorted names with their offsets into the .fs, closed by an end entry
    public static byte[][] archive(String[] names, String[] texts) throws IOException {
        AppWriter ndx = new AppWriter();
        ByteArrayOutputStream fs = new ByteArrayOutputStream();
        // Names must come sorted and fit a one-byte length. writeBytes keeps one byte per char, so
        // names must be ASCII. Texts "hi" and "yo" give offsets 0 and 2, and the end entry holds
        // 4.
        ndx.in(names.length);
        for (int i = 0; i < names.length; i++) {
            ndx.b(names[i].length()).out.writeBytes(names[i]);
            ndx.in(fs.size());
            fs.write(texts[i].getBytes("UTF-8"));
        }
        // The "~" entry holds the end offset of the last text.
        ndx.b(1).out.writeBytes("~");
        ndx.in(fs.size());
        return new byte[][] { ndx.data.toByteArray(), fs.toByteArray() };
    }
}
