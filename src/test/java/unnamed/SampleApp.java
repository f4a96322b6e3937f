package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

// Writes the sample app of src/main/resources: java -cp target/test-classes:target/classes unnamed.SampleApp DIR
public final class SampleApp {
    /**
     * Opaque ARGB; TablePageTest reuses this palette, so changing it moves that test's expected
     * pixels.
     */
    static final int[] COLORS = { 0xFF202020, 0xFF303030, 0xFF1060A0, 0xFFE8E8E8, 0xFFE08020, 0xFFC03030, 0xFFFFFFFF, 0xFF40A040 };
    /**
     * Shared by pages 0 and 5.
     */
    static final int[] BUTTONS = { 3, 2, 0, 2, 6, 6, 0, 100, 50, 80, 2 };
    static File dir;

    public static void main(String[] args) throws Exception {
        // With no argument, this overwrites the shipped resources.
        dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        png("header", 120, 24, 0x0A3D66);
        png("button", 48, 48, 0xE08020);
        png("map", 160, 160, 0x9CC98A);
        // A transparent 8×8 PNG written under the name _m0.
        BufferedImage blank = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        ImageIO.write(blank, "png", new File(dir, "_m0.png"));
        // archive gives the index and the data as two arrays, written as .ndx and .fs under one
        // name.
        byte[][] texts = AppWriter.archive(new String[] { "about", "failed", "sent" }, new String[] {
                "Caponate shows an <b>app definition</b> page by page: forms, calendars, feeds, maps and tables.",
                "The message was <b>not sent</b>.", "Thank you, the message was <b>sent</b>." });
        write("texts.ndx", texts[0]);
        write("texts.fs", texts[1]);
        // The photo cells name the PNGs written above, so each needs a matching png() call.
        write("places.col", AppWriter.table(new int[] { 1, 6 }, new String[] { "title", "photo" },
                new String[][] { { "Harbour", "button" }, { "Old town", "header" }, { "Hill", "map" } }));
        // Twelve month names, then seven day names from Monday, each ending in a newline.
        write("labels.cal", ("January\nFebruary\nMarch\nApril\nMay\nJune\nJuly\nAugust\nSeptember\nOctober\nNovember\n"
                + "December\nMo\nTu\nWe\nTh\nFr\nSa\nSu\n").getBytes("UTF-8"));
        write("tiles", new AppWriter().b(1, 1).sh(64, 64, 64).data.toByteArray());
        write("app.def", definition().data.toByteArray());
    }

    static AppWriter definition() throws IOException {
        AppWriter app = new AppWriter();
        app.head("caponate", 0, 2, 0, 6, COLORS, 11);
        app.font("default", "plain", "medium").image("header", false, 100).image("map", false, 150);
        app.image("button", false, 30).text("about", false).feed("news", "http://127.0.0.1:8081/news.xml");
        app.table("places").tileMap("tiles").text("sent", false).text("failed", false).font("title", "bold", "big");
        app.menu("Menu", new String[] { "Back", "Exit", "Send", "SMS", "Close" }, 4);
        app.entry(3, null, 0, 0).entry(2, null, 1, 1);
        // Both URLs point at local services that this class does not start.
        app.entry(7, "http://127.0.0.1:8082/submit 12 13", 2, 1).entry(10, "5550100 Hello from {name}", 3, 1);
        int[] back = { 0 };
        app.sh(14);
        // 0 home: a column of buttons that reaches every page kind
        app.page(7, 6, 0, 0, null, new int[] { 1 }, BUTTONS).b(0);
        String[] captions = { "Plain page", "Form", "Calendar", "News feed", "Button list", "Route map", "Places",
                "Web page", "Tile map page", "Frame page" };
        // Must stay the same length as captions and in step with it. Page 8 is left out because it
        // is reached only from a row of page 7.
        int[] targets = { 1, 2, 3, 4, 5, 6, 7, 9, 10, 11 };
        app.b(captions.length);
        for (int i = 0; i < captions.length; i++) {
            app.str(captions[i]).action(1, String.valueOf(targets[i]));
        }
        // 1 plain page: header image, one image link home
        app.b(0, 6).sh(1).b(0).b(1).sh(0).in(0).b(0).str(null).bytes().b(1).link(1, "0", 30, 3);
        // 2 form: two fields, sent with the Send and SMS entries
        app.page(3, 6, 0, 0, null, new int[] { 0, 2, 3 }, new int[0]).b(0);
        app.widget(0, null, 100, -1).b(4);
        app.b(2).label("about", null, 0, 2);
        app.b(4).widget(0, null, 90, 6).str("name").b(-1);
        app.b(4).widget(0, null, 90, 6).str("message").b(-1);
        app.b(7).widget(0, null, 90, -1).sh(1).b(1);
        // 3 calendar: events in January and February 2027
        app.page(6, 6, 0, 0, null, back, new int[0]).b(0).b(0).sh(3);
        // Each event is day, month and year after 2000, e.g. 12, 1, 27 for 12 January 2027.
        app.b(12, 1, 27).action(1, "1").b(3, 2, 27).action(4, "http://example.com/").b(20, 2, 27).action(0, null);
        // 4 news feed, styled by the feed-page defaults
        app.page(4, 6, 0, 0, null, back, new int[] { -1, -1, -1, -1, -1, -1 }).b(0).sh(5).b(0).str(null).str(null);
        // 5 button list
        app.page(5, 6, 0, 0, null, back, BUTTONS).b(0).b(3);
        app.str("Home").action(1, "0").str("Places").action(1, "7").str("Call").action(6, "5550100");
        // 6 route map: three nodes, a route, two hotspots
        app.page(8, 6, 0, 0, null, back, new int[0]).b(0).sh(2, 7).b(0).sh(3);
        app.sh(200, 300).b(1).sh(500, 500).b(2).sh(0).b(0).sh(800, 700).b(0);
        app.sh(2).sh(1, 200, 200).b(1, 0).str("Market square").sh(-1).action(1, "7");
        app.sh(2, 200, 200).b(1, 0).str("Lighthouse").sh(-1).action(9, null).sh(8, 2);
        app.b(1).b(0, 5, 3).sh(0).b(0, 1).sh(-1).sh(1).b(1, 2).sh(-1).sh(2).b(1, 3).sh(4);
        // 7 places: one row panel per table row, 8 the chosen row
        app.page(2, 6, 0, 0, null, back, new int[0]).b(0).sh(6).b(0).str(null).b(0);
        // List rows open page 8; the detail rows of page 8 get no target.
        row(app, "8");
        app.page(2, 6, 0, 0, null, back, new int[0]).b(0).sh(6).b(1).str(null).b(0);
        row(app, null);
        // 9 web page
        app.page(12, 6, 0, 0, null, back, new int[0]).b(0).str("http://example.com/?width={screen_width}");
        // 10 tile map page: one cell group, no positions, no extras
        app.page(1, 6, 0, 0, null, back, new int[0]).b(0).b(0, 0).in(0).in(0).b(0, 1).sh(0, 0, 1, 0).b(0, 0);
        app.sh(0).b(0);
        // 11 frame page
        app.page(14, 6, 0, 0, null, back, new int[0]).b(0).b(-1).sh(0).b(0, 0, 0, 0);
        // 12, 13 form answers
        answer(app, "sent");
        answer(app, "failed");
        return app;
    }

    // a row panel: action, then a label bound to the title column and an image bound to the photo column
    static void row(AppWriter app, String target) throws IOException {
        // Widget kind 1 carries the target; kind 0 has none.
        app.widget(target == null ? 0 : 1, target, 100, 3).b(2);
        app.b(2).label(null, "title", 0, 2);
        app.b(1).widget(0, null, 25, -1).sh(-1).str("photo");
    }

    static void answer(AppWriter app, String text) throws IOException {
        app.page(3, 6, 0, 0, null, new int[] { 0 }, new int[0]).b(0);
        app.widget(0, null, 100, -1).b(1).b(2).label(text, null, 0, 2);
    }

    static void png(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        // A white frame inset 2 px: for 48 px it spans 2..45, leaving two pixels each side.
        g.drawRect(2, 2, width - 5, height - 5);
        g.dispose();
        ImageIO.write(image, "png", new File(dir, name + ".png"));
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }
}
