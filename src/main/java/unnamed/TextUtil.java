/*
 * String helpers for page data. readString turns empty strings into null. readLines decodes a
 * whole stream as UTF-8, strips carriage returns with replaceAll and cuts the text into lines with
 * split. urlEncode prepares text for use in URLs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class TextUtil {

    // an empty string stands for no string
    public static String readString(DataInputStream in) throws IOException {
        String s = in.readUTF();
        return s.length() == 0 ? null : s;
    }

    public static String replaceAll(String src, String find, String repl) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        // Matches never overlap: replacing "aa" in "aaa" with "b" gives "ba".
        while ((at = src.indexOf(find, start)) >= 0) {
            out.append(src.substring(start, at)).append(repl);
            start = at + find.length();
        }
        return out.append(src.substring(start)).toString();
    }

    // percent-encodes the UTF-8 bytes of everything but letters, digits and -_.~
    public static String urlEncode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default encoding when UTF-8 is unsupported.
            bytes = s.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
                out.append((char) b);
            } else {
                // Appends the high hex digit and then the low one. A space, 0x20, becomes %20, and
                // each byte of a multibyte UTF-8 character gets its own escape.
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return out.toString();
    }

    // the UTF-8 lines of a stream, or null when there is no stream
    public static String[] readLines(InputStream in) {
        byte[] data = ImageUtils.readAll(in);
        if (data == null) {
            return null;
        }
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
        }
        String[] lines = split(replaceAll(text, "\r", ""), '\n');
        // A final newline leaves an empty last part, which is dropped: "a\r\nb\n" gives a and b,
        // and empty input gives no lines.
        if (lines.length > 0 && lines[lines.length - 1].length() == 0) {
            String[] trimmed = new String[lines.length - 1];
            System.arraycopy(lines, 0, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return lines;
    }

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, at));
            start = at + 1;
        }
        // Empty parts are kept, and the text after the last separator is always added, so a string
        // without the separator gives one element.
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
