package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TextsAndImagesTest extends MidpTest {
    /**
     * GREEN equals SampleApp's colour 7.
     */
    static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000, RED = 0xFFFF0000, GREEN = 0xFF40A040;

    // a form whose one label, 60% of the form wide, shows the archive text "about" in black with <b> in red
    @Test
    public void labelWrapsArchiveTextWithHighlight() throws Exception {
        AppWriter app = new AppWriter();
        app.head("texts", 1, 2, 0, 0, new int[] { WHITE, BLACK, RED }, 2).font("f", "plain", "medium").text("about", false);
        app.noMenu().sh(1).page(3, 0, 0, 0, null, new int[0], new int[0]).b(0).widget(0, null, 100, -1).b(1);
        app.b(2).action(0, null).b(0, 0, 0, 0).sh(60, -1).str("about").str(null).b(0, -1, 1, 2);
        GameCanvas canvas = show(app);
        frames(3);
        LayoutPanel form = ((BrowserPage) canvas.current).form;
        TextItem label = (TextItem) form.getChild(0);
        // right is the label's right edge in canvas x. top and bottom start inverted so the first
        // ink pixel sets both.
        int right = form.x + label.x + label.width, top = canvas.getHeight(), bottom = 0, red = 0;
        for (int y = 0; y < canvas.getHeight(); y++) {
            for (int x = 0; x < canvas.getWidth(); x++) {
                int c = pixel(canvas.slide.current, x, y);
                // Only pixels exactly black or red count as ink.
                if (c == BLACK || c == RED) {
                    assertTrue("ink at " + x + " right of " + right, x < right);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    red += c == RED ? 1 : 0;
                }
            }
        }
        assertTrue(red > 0);
        // A span of more than two line heights means at least three lines.
        assertTrue(bottom - top > 2 * label.font.font.getHeight());
    }

    // a table row's one word, wider than its label, is cut where the label ends and goes on below
    @Test
    public void longWordIsCutToTheLabelWidth() throws Exception {
        String word = "Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww";
        FileOutputStream out = new FileOutputStream("target/test-classes/words.col");
        out.write(AppWriter.table(new int[] { 1 }, new String[] { "title" }, new String[][] { { word } }));
        out.close();
        // Table list with no header.
        TextItem label = (TextItem) ((LayoutPanel) TablePageTest.rows(TablePageTest.showTable("words", -1)).getChild(0)).getChild(0);
        String[] pieces = words(label).split(" ");
        // The joined pieces give back the whole word, so nothing is lost at the cuts.
        assertEquals(word, words(label).replace(" ", ""));
        assertTrue(pieces.length > 1 && label.font.font.stringWidth(pieces[0]) <= label.width);
    }

    // a 40x30 PNG served at /pic.png goes to the bottom left link at half the screen width; /none.png is missing
    @Test
    public void asyncImagesDownloadScaledOrFail() throws Exception {
        BufferedImage png = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 40 * 30; i++) {
            png.setRGB(i % 40, i / 40, GREEN);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        HttpServer server = serve("/pic.png", bytes.toByteArray());
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AppWriter app = new AppWriter();
            app.head("images", 0, 0, 0, 0, new int[] { WHITE }, 3).font("f", "plain", "medium");
            app.image(base + "/pic.png", true, 50).image(base + "/none.png", true, 50).noMenu();
            app.sh(1).page(0, 0, 0, 0, null, new int[0], new int[0]).b(2);
            app.action(0, null).b(0, 2).sh(50, -1).sh(1).str(null);
            app.action(0, null).b(2, 0).sh(50, -1).sh(2).str(null);
            GameCanvas canvas = show(app);
            ImageItem pic = (ImageItem) canvas.resources[1], none = (ImageItem) canvas.resources[2];
            // Waits up to 50 frames for both downloads to end, one loaded (2) and one failed (3).
            for (int i = 0; i < 50 && (pic.state < 2 || none.state < 2); i++) {
                frames(1);
            }
            frames(3);
            int width = canvas.getWidth() / 2;
            assertEquals(2, pic.state);
            // Scaled to 50% of the screen width, keeping the aspect ratio: a 240 px screen gives
            // 120 × 90.
            assertEquals(width, pic.width);
            assertEquals(width * 30 / 40, pic.height);
            assertEquals(3, none.state);
            // Two pixels below the top of the picture, which sits at the bottom left.
            assertEquals(GREEN, pixel(canvas.slide.current, width / 2, canvas.getHeight() - pic.height + 2));
        } finally {
            server.stop(0);
        }
    }
}
