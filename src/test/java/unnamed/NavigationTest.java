package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.noui.NoUiDisplayComponent;

public class NavigationTest extends MidpTest {
    /**
     * These are opaque ARGB values, as getRGB returns them.
     */
    static final int WHITE = 0xFFFFFFFF, GREY = 0xFFE8E8E8;

    // a font, the jar image "button", a menu whose right side holds two URL entries and whose left side opens
    // the page's {url}, then the page count
    static AppWriter app(int pages) throws Exception {
        AppWriter app = new AppWriter();
        app.head("nav", 0, 2, 0, 6, SampleApp.COLORS, 2).font("f", "plain", "medium").image("button", false, 30);
        app.menu("Menu", new String[] { "One", "Two", "Close" }, 3);
        app.entry(4, "http://one/", 0, 1).entry(4, "http://two/", 1, 1).entry(4, "{url}", 0, 0);
        return app.sh(pages);
    }

    // a plain page with the given menu entries, timeout and one image link at the top left
    static void page(AppWriter app, int background, int[] menu, int timeout, int kind, String target) throws Exception {
        // The link sits at the top left, so tap(5, 5) hits it.
        app.page(0, background, timeout, 1, "1", menu, new int[0]).b(1).link(kind, target, 30, 1);
    }

    static void waitForPage(GameCanvas canvas, int index) throws Exception {
        // The wait is at most 60 frames, about 3.6 s.
        for (int i = 0; i < 60 && canvas.currentIndex != index; i++) {
            frames(1);
        }
        assertEquals(index, canvas.currentIndex);
    }

    // the screen's pixel once it shows the given colour, or after 40 frames
    static int pixelOnceShown(int x, int y, int colour) throws InterruptedException {
        int shown = 0;
        // Gives up after 40 frames (about 2.4 s). The last read pixel is returned so a failing
        // assert shows it.
        for (int i = 0; i < 40 && shown != colour; i++) {
            frames(1);
            shown = pixel(((NoUiDisplayComponent) context.getDisplayComponent()).getDisplayImage(), x, y);
        }
        return shown;
    }

    @Test
    public void linkGoesToThePageAndBackReturns() throws Exception {
        AppWriter app = app(2);
        // The target opens page 1 with url set, which the {url} menu entry then requests.
        page(app, 6, new int[0], 0, 1, "1|url=http://u/");
        page(app, 3, new int[] { 2 }, 0, 3, null);
        GameCanvas canvas = show(app);
        tap(5, 5);
        assertEquals(1, canvas.currentIndex);
        frames(3);
        // The right edge at mid-height is away from the link. Page 1's background, 3, shows GREY
        // there.
        assertEquals(GREY, pixel(canvas.slide.current, canvas.getWidth() - 5, canvas.getHeight() / 2));
        // the left soft key runs this page's {url} entry
        key(-6);
        assertEquals("[http://u/]", requests.toString());
        // the link focused by a key is framed in the border colour
        key(-2);
        assertEquals(SampleApp.COLORS[2], pixelOnceShown(0, 5, SampleApp.COLORS[2]));
        // Fire on the kind 3 link goes back to page 0, whose background, 6, shows WHITE.
        key(-5);
        assertEquals(0, canvas.currentIndex);
        frames(3);
        assertEquals(WHITE, pixel(canvas.slide.current, canvas.getWidth() - 5, canvas.getHeight() / 2));
    }

    // the timeout counts from each showing, also when the page was left before it ran out
    @Test
    public void timedPageMovesOnAfterItsTimeout() throws Exception {
        AppWriter app = app(2);
        // Page 0 moves to page 1 600 ms after each showing.
        page(app, 6, new int[0], 600, 1, "1");
        page(app, 3, new int[0], 0, 3, null);
        GameCanvas canvas = show(app);
        tap(5, 5);
        // This stays on page 1 for about 720 ms, longer than the timeout. A timer kept from the
        // first showing would therefore have run out.
        frames(12);
        key(-2);
        key(-5);
        long shown = System.currentTimeMillis();
        frames(3);
        // About 180 ms after being shown again, page 0 is still there.
        assertEquals(0, canvas.currentIndex);
        waitForPage(canvas, 1);
        assertTrue(System.currentTimeMillis() - shown >= 600);
    }

    @Test
    public void timedActionRunsOnce() throws Exception {
        AppWriter app = app(1);
        app.page(0, 6, 100, 4, "http://timed/", new int[0], new int[0]).b(0);
        show(app);
        // About 480 ms is several 100 ms timeouts, yet the URL is requested once.
        frames(8);
        assertEquals("[http://timed/]", requests.toString());
    }

    // the right soft key opens the popup; down, down and fire run the second entry
    @Test
    public void menuPopupRunsItsSecondEntryByKeys() throws Exception {
        AppWriter app = app(1);
        page(app, 6, new int[] { 0, 1, 2 }, 0, 4, "http://link/");
        GameCanvas canvas = show(app);
        Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // The link is focused first, so the checks below see the popup take focus from it.
        key(-2);
        // the popup opened but not yet slid in: nothing of it is inside the screen
        synchronized (canvas) {
            key(-7);
            canvas.menu.paint(shot.getGraphics());
        }
        LayoutPanel popup = canvas.menu.panel;
        // The test waits up to 40 frames for the popup to reach its resting y.
        for (int i = 0; i < 40 && popup.y != canvas.menu.popupY; i++) {
            frames(1);
        }
        // opening the popup takes the focus from the page's link, no key reaches the page behind it, and the
        // hidden left side's key runs nothing
        key(-4);
        key(-5);
        // The page has only right-side entries, so the left soft key finds nothing to run.
        key(-6);
        assertEquals("[]", requests.toString());
        // the focused row is drawn in the popup focus colour, not in the popup's own colour
        key(-2);
        Widget on = Widget.focusedWidget;
        // The pixel is taken 2 px inside the focused row, in screen coordinates.
        assertEquals(SampleApp.COLORS[4], pixelOnceShown(popup.x + on.x + 2, popup.y + on.y + 2, SampleApp.COLORS[4]));
        // closing the popup leaves no row focused: fire on the page, whose link has no focus, runs nothing
        key(-7);
        key(-5);
        assertEquals("[]", requests.toString());
        // The popup is reopened. The first down focuses row one, the second row two.
        key(-7);
        key(-2);
        key(-2);
        key(-5);
        assertEquals("[http://two/]", requests.toString());
    }

    // tapping the right bar button opens the popup; tapping its second row runs that entry
    @Test
    public void menuPopupRunsItsSecondEntryByTaps() throws Exception {
        AppWriter app = app(1);
        // Entries 0 and 1 are on the right side only, so the left bar button has nothing to open.
        app.page(0, 6, 0, 0, null, new int[] { 0, 1 }, new int[0]).b(0);
        GameCanvas canvas = show(app);
        TextBox empty = canvas.menu.buttons[0];
        tap(empty.x + empty.width / 2, empty.y + empty.height / 2);
        frames(3);
        // popupY stays at the screen height: the left tap opened no popup.
        assertEquals(canvas.getHeight(), canvas.menu.popupY);
        // The bottom right corner lies on the right bar button.
        tap(canvas.getWidth() - 10, canvas.getHeight() - 5);
        LayoutPanel popup = canvas.menu.panel;
        for (int i = 0; i < 40 && popup.y != canvas.menu.popupY; i++) {
            frames(1);
        }
        // The row order is taken from y, not from the child index.
        Widget second = popup.getChild(0).y > popup.getChild(1).y ? popup.getChild(0) : popup.getChild(1);
        tap(popup.x + second.x + 5, popup.y + second.y + 5);
        assertEquals("[http://two/]", requests.toString());
    }

    // a side of seven entries opens a popup of seven rows
    @Test
    public void menuPopupHoldsSevenEntries() throws Exception {
        AppWriter app = app(1);
        app.page(0, 6, 0, 0, null, new int[] { 0, 1, 0, 1, 0, 1, 0 }, new int[0]).b(0);
        GameCanvas canvas = show(app);
        key(-7);
        assertEquals(7, canvas.menu.panel.childCount());
    }

    // a tile map page keeps the cells of each of its groups
    @Test
    public void tileMapPageKeepsTheCellsOfEveryGroup() throws Exception {
        AppWriter app = app(1);
        app.page(1, 6, 0, 0, null, new int[0], new int[0]).b(0).b(0, 0).in(0).in(0).b(0, 2);
        app.sh(0, 0, 1, 0).b(0).action(4, "http://a/").sh(0, 0, 1, 0).b(0).action(4, "http://b/").sh(0).b(0);
        TileMap page = (TileMap) show(app).current;
        // Each group's cell keeps its own action, not the first group's.
        assertEquals("http://a/", page.entries[0].target.value);
        assertEquals("http://b/", page.entries[1].target.value);
    }

    @Test
    public void urlPageOpensItsUrlAndGoesBack() throws Exception {
        AppWriter app = app(2);
        page(app, 6, new int[0], 0, 1, "1");
        // Kind 12 opens its URL with {screen_width} replaced by the canvas width, then page 0 is
        // shown again.
        app.page(12, 6, 0, 0, null, new int[0], new int[0]).b(0).str("http://example.com/?w={screen_width}");
        GameCanvas canvas = show(app);
        tap(5, 5);
        assertEquals("[http://example.com/?w=" + canvas.getWidth() + "]", requests.toString());
        assertEquals(0, canvas.currentIndex);
    }
}
