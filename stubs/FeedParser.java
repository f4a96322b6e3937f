// Stand-in for the feed-parser web service that Feed calls (/feeds/parse.php?encoding=UTF-8&feed=<url>, the url percent-encoded):
// it fetches the RSS feed at <url> and answers its items as the entry list Feed.parseEntries reads:
// a short count, then per item (byte field, UTF string) pairs closed by a 0 byte; fields 1 title,
// 2 description, 3 image URL, 5 link.  Run: java stubs/FeedParser.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedParser {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/feeds/parse.php", FeedParser::parse);
        server.start();
        System.out.println("feed parser on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void parse(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int at = query == null ? -1 : query.indexOf("feed=");
        byte[] body;
        int status = 200;
        try {
            body = convert(URLDecoder.decode(query.substring(at + 5), "UTF-8"));
        } catch (Exception e) {
            body = new byte[0];
            status = 502;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] convert(String feedUrl) throws Exception {
        NodeList items;
        try (InputStream in = new URL(feedUrl).openStream()) {
            items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(items.getLength());
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            field(out, 1, text(item, "title"));
            field(out, 2, text(item, "description"));
            field(out, 3, image(item));
            field(out, 5, text(item, "link"));
            out.writeByte(0);
        }
        return bytes.toByteArray();
    }

    static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    // the first enclosure, media:content or media:thumbnail that names an image
    static String image(Element item) {
        String[] tags = { "enclosure", "media:content", "media:thumbnail" };
        for (String tag : tags) {
            NodeList nodes = item.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String type = e.getAttribute("type");
                if (e.hasAttribute("url") && (type.isEmpty() || type.startsWith("image"))) {
                    return e.getAttribute("url");
                }
            }
        }
        return null;
    }

    static void field(DataOutputStream out, int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) {
            out.writeByte(field);
            out.writeUTF(value);
        }
    }
}
