package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Test;

// a row list page and a row detail page (StoryScreen) over a .col table
public class TablePageTest extends MidpTest {

    // page 0 lists `table` (header image `header` or -1; a row goes to page 1, so does the Details soft key),
    // page 1 shows the chosen row; each panel (record 3, focused rows inverted) has a label on the title column,
    // an image on the photo column, a label on the note column (in the detail it also names the text "about")
    // and an icon label on the title column
    static GameCanvas showTable(String table, int header) throws Exception {
        AppWriter app = new AppWriter();
        app.head("table", 0, 2, 0, 6, SampleApp.COLORS, 4);
        app.font("f", "plain", "medium").table(table).image("header", false, 100).text("about", false);
        app.menu("Menu", new String[] { "Details", "Close" }, 1).entry(1, "1", 0, 0);
        // header is the index of the image "header" (font 0, table 1, image 2, text 3), or -1 for
        // no header.
        app.sh(2).b(2, 6).sh(header).b(0, 1).sh(0).in(0).b(0).str(null).bytes().b(0);
        tablePage(app, 0, "1");
        app.page(2, 6, 0, 0, null, new int[0], new int[0]).b(0);
        tablePage(app, 1, null);
        return show(app);
    }

    static void tablePage(AppWriter app, int view, String target) throws Exception {
        app.sh(1).b(view).str(null).b(0);
        app.widget(target == null ? 0 : 1, target, 100, 3).b(4);
        app.b(2).label(null, "title", 0, 2);
        app.b(1).widget(0, null, 25, -1).sh(-1).str("photo");
        app.b(2).label(target == null ? "about" : null, "note", 0, 2);
        app.b(12).label(null, "title", 0, 2).b(0);
    }

    static LayoutPanel rows(GameCanvas canvas) {
        return ((ScreenPanel) ((StoryScreen) canvas.current).view).panel;
    }

    static void tapRow(GameCanvas canvas, int row) {
        Widget panel = rows(canvas).getChild(row);
        // Canvas y of the row's middle: list top plus row offset plus half its height; x 10 lies
        // inside any row.
        int y = rows(canvas).y + panel.y + panel.height / 2;
        canvas.pointerPressed(10, y);
        canvas.pointerReleased(10, y);
    }

    static String detail(GameCanvas canvas) throws Exception {
        return detail(canvas, 0);
    }

    static String detail(GameCanvas canvas, int child) throws Exception {
        assertSame(canvas.pages[1], canvas.current);
        // In the detail, child 0 is the title label and child 2 the note label.
        return words(((GameScene) ((StoryScreen) canvas.current).view).scene.getChild(child));
    }

    // the note column names text archive entries
    @Test
    public void listsTheRowsAndShowsTheTappedRow() throws Exception {
        String[][] cells = { { "Harbour", "button", "sent" }, { "Old town", "header", "failed" }, { "Hill", "map", "sent" } };
        // The <b> run and the "." after it come out as separate words.
        String sent = "Thank you, the message was sent .", failed = "The message was not sent .";
        // Written beside the other test resources so showTable can load it by name.
        FileOutputStream out = new FileOutputStream("target/test-classes/notes.col");
        out.write(AppWriter.table(new int[] { 1, 6, 6 }, new String[] { "title", "photo", "note" }, cells));
        out.close();
        GameCanvas canvas = showTable("notes", -1);
        assertEquals(3, rows(canvas).childCount());
        for (int i = 0; i < 3; i++) {
            LayoutPanel row = (LayoutPanel) rows(canvas).getChild(i);
            assertEquals(cells[i][0], words(row.getChild(0)));
            ImageItem photo = ((LinkItem) row.getChild(1)).content;
            assertEquals(cells[i][1], photo.source);
            assertEquals(2, photo.state);
            assertEquals(i == 1 ? failed : sent, words(row.getChild(2)));
            assertEquals(cells[i][0], words(row.getChild(3)));
        }
        tapRow(canvas, 1);
        assertEquals("Old town", detail(canvas));
        assertEquals(failed, detail(canvas, 2));
    }

    // the rows sit below a header image; the row tapped stays the chosen row for the Details soft key
    @Test
    public void tapBelowAHeaderChoosesTheRowUnderTheFinger() throws Exception {
        // 2 is the index of the image "header" in showTable's resources.
        GameCanvas canvas = showTable("places", 2);
        // Down focuses the first row: it is drawn inverted, and the short list does not scroll
        key(-2);
        frames(3);
        assertEquals(0, rows(canvas).targetY);
        Widget row = rows(canvas).getChild(0);
        // Sampled 3 px from the right edge and 2 px above the row's bottom, inside the focused
        // row.
        assertEquals(0xFF171717, pixel(canvas.slide.current, canvas.getWidth() - 3, rows(canvas).y + row.y + row.height - 2));
        tapRow(canvas, 0);
        assertEquals("Harbour", detail(canvas));
        // Brings the list back so the next tap lands on its rows.
        canvas.handleCommand(3, null);
        tapRow(canvas, 2);
        assertEquals("Hill", detail(canvas));
        canvas.handleCommand(3, null);
        // The Details soft key must show Hill, the last row tapped, not row 0.
        canvas.keyPressed(-6);
        canvas.keyReleased(-6);
        assertEquals("Hill", detail(canvas));
    }

    // an empty image cell: the row has no image, and drawing it must not end the main loop; an empty text
    // resource cell leaves its label blank and the labels after it bound
    @Test
    public void emptyImageCellKeepsTheAppRunning() throws Exception {
        FileOutputStream out = new FileOutputStream("target/test-classes/gaps.col");
        // Row B has no photo name.
        out.write(AppWriter.table(new int[] { 1, 6, 2 }, new String[] { "title", "photo", "note" },
                new String[][] { { "A", "button", "" }, { "B", "", "\0\3" } }));
        out.close();
        GameCanvas canvas = showTable("gaps", -1);
        try {
            assertEquals("A", words(((LayoutPanel) rows(canvas).getChild(0)).getChild(3)));
            frames(3);
            assertTrue("the main loop ended", canvas.gameThread.isAlive());
        } finally {
            // Restarts a dead main loop on a working table so later tests still find a running
            // canvas.
            if (!canvas.gameThread.isAlive()) {
                showTable("places", -1);
                canvas.gameThread = new Thread(canvas);
                canvas.gameThread.start();
            }
        }
    }
}
