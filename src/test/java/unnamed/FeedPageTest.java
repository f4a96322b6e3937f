package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// the feed page, fed by stubs/FeedParser.java from an RSS file
public class FeedPageTest extends MidpTest {
    /**
     * Each item shows as its title and description joined by a space, e.g. "First one".
     */
    static final String RSS = "<rss><channel>" + item("First", "one") + item("Second", "two") + item("Third", "three")
            + "</channel></rss>";
    static HttpServer rss;
    static Process parser;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system pick the port. Tests read it back from the server's address.
        rss = serve("/news.xml", RSS.getBytes("UTF-8"));
        int port = freePort();
        // The JDK's java launcher runs the parser straight from its source file, on the port given
        // as its argument.
        parser = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "stubs/FeedParser.java",
                String.valueOf(port) }).redirectErrorStream(true).start();
        // This blocks until the parser prints its first line. It gets null if the parser exits
        // first.
        String line = new BufferedReader(new InputStreamReader(parser.getInputStream())).readLine();
        assertTrue("parser did not start: " + line, line != null && line.endsWith(":" + port));
        // The app reads this property through getAppProperty, which MidpTest answers from
        // properties.
        properties.put("Feed-Parser", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServers() {
        // properties is static and shared by every test class, so the address is removed here.
        properties.remove("Feed-Parser");
        if (parser != null) {
            parser.destroy();
        }
        rss.stop(0);
    }

    @Test
    public void listsTheItemsShowsTheFiredOneAndGoesBack() throws Exception {
        EventListScreen page = (EventListScreen) show(feedApp(rss.getAddress().getPort())).current;
        assertEquals(3, page.listContainer.childCount());
        assertEquals("First one", words(page.listContainer.getChild(0)));
        assertEquals("Second two", words(page.listContainer.getChild(1)));
        // Down, then fire, opens the second item's detail: mode 2, with the main container sliding
        // right.
        key(-2);
        key(-5);
        assertEquals(2, page.mode);
        assertTrue(page.mainContainer.targetX > 0);
        assertEquals("Second two", words(page.detailContainer.getChild(0)));
        // Command 3 goes back from the detail and reports that it was handled.
        assertTrue(GameCanvas.instance.handleCommand(3, null));
        assertEquals(1, page.mode);
        assertEquals(0, page.mainContainer.targetX);
        // a tapped entry's detail slides fully into view
        Widget third = page.listContainer.getChild(2);
        // Tap coordinates are the list's own plus the main container's y. x 10 lies inside the
        // row.
        tap(10, page.mainContainer.y + third.y + 2);
        assertEquals(page.detailContainer.x, page.mainContainer.targetX);
    }

    // the detail follows the focused entry: fire right away, and fire again on a later visit to the page
    @Test
    public void detailIsTheFocusedEntryOnEveryVisit() throws Exception {
        EventListScreen page = (EventListScreen) show(feedApp(rss.getAddress().getPort())).current;
        key(-5);
        assertEquals("First one", words(page.detailContainer.getChild(0)));
        GameCanvas.instance.handleCommand(3, null);
        key(-2);
        // Re-showing page 0 puts focus back on the first item, so its detail shows again.
        GameCanvas.instance.handleCommand(1, "0");
        key(-5);
        assertEquals(2, page.mode);
        assertEquals("First one", words(page.detailContainer.getChild(0)));
    }

    @Test
    public void unansweredFeedLeavesAnEmptyList() throws Exception {
        // Nothing listens on a freshly freed port, so the feed gets no answer.
        GameCanvas canvas = show(feedApp(freePort()));
        EventListScreen page = (EventListScreen) canvas.current;
        assertEquals(0, page.listContainer.childCount());
        assertEquals(3, page.feed.state);
        assertNull(page.feed.getTitle(0));
        key(-2);
        canvas.pointerReleased(20, 20);
        frames(3);
        // Keys, a tap and a few frames on the empty feed must leave the game thread running.
        assertTrue(canvas.gameThread.isAlive());
    }

    static String item(String title, String description) {
        return "<item><title>" + title + "</title><description>" + description + "</description></item>";
    }

    // one feed page on the RSS file at the port
    static AppWriter feedApp(int port) throws Exception {
        AppWriter app = new AppWriter();
        app.head("feed", 0, 2, 0, 6, SampleApp.COLORS, 2).font("f", "plain", "medium");
        app.feed("news", "http://127.0.0.1:" + port + "/news.xml").noMenu();
        app.sh(1).page(4, 6, 0, 0, null, new int[0], new int[] { -1, -1, -1, -1, -1, -1 }).b(0);
        return app.sh(1).b(0).str(null).str(null);
    }

    static int freePort() throws Exception {
        // The socket is bound to loopback with port 0 so the system picks a free port.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        // The socket is closed so the caller can bind the port. Nothing holds it in between.
        socket.close();
        return port;
    }
}
