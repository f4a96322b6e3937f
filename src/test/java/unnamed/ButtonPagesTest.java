package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// the button list (a row) and the carousel (a column)
public class ButtonPagesTest extends MidpTest {

    @Test
    public void listMovesRightTwiceAndFiresTheThirdEntry() throws Exception {
        show(buttons(5));
        key(-4);
        key(-4);
        key(-5);
        assertEquals("[http://c/]", requests.toString());
    }

    // a swipe that starts on an entry runs nothing; a tap runs the entry tapped, not the focused one
    @Test
    public void carouselStacksTheEntriesAndRunsTheTappedOne() throws Exception {
        GameCanvas canvas = show(buttons(7));
        CarouselScreen page = (CarouselScreen) canvas.current;
        TextBox[] entries = page.widgets;
        // Entries 1 and 2 are checked against the entry above: same column, and each starts at or
        // below that entry's bottom.
        for (int i = 1; i < 3; i++) {
            assertEquals(entries[0].x, entries[i].x);
            assertTrue(entries[i].y >= entries[i - 1].y + entries[i - 1].height);
        }
        assertTrue(entries[2].y + entries[2].height <= page.scene.height);
        // Entry positions are relative to the scene, so the scene origin is added to get the
        // screen point at the third entry's centre.
        int x = page.scene.x + entries[2].x + entries[2].width / 2;
        int y = page.scene.y + entries[2].y + entries[2].height / 2;
        canvas.pointerPressed(x, y);
        // A 20 px drag turns the press into a swipe, which must run nothing.
        canvas.pointerDragged(x, y - 20);
        canvas.pointerReleased(x, y - 20);
        assertEquals(0, requests.size());
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        assertEquals("[http://c/]", requests.toString());
        // scrolled 6 px past the first entry's top, that entry's frame ends at its bottom: the gap below shows the page
        Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
        synchronized (canvas) {
            page.scene.scrollY = page.scene.targetY = (short) (entries[0].y + 6);
            page.render(shot.getGraphics());
        }
        // The first entry ends 6 px less far down once scrolled by 6, so this reads one pixel
        // below that: height - 6 + 1.
        assertEquals(0xFFFFFFFF, pixel(shot, x, page.scene.y + entries[0].height - 6 + 1));
    }

    /**
     * Kind 5 is the row list and 7 the carousel. There are three entries, A, B and C, each opening
     * its own URL.
     */
    static AppWriter buttons(int kind) throws Exception {
        AppWriter app = new AppWriter();
        app.head("buttons", 0, 2, 0, 6, SampleApp.COLORS, 1).font("f", "plain", "medium").noMenu();
        app.sh(1).page(kind, 6, 0, 0, null, new int[0], SampleApp.BUTTONS).b(0).b(3);
        return app.str("A").action(4, "http://a/").str("B").action(4, "http://b/").str("C").action(4, "http://c/");
    }
}
