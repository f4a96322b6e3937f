package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// the form page (BrowserPage) submits its inputs, sends them by SMS and moves focus by keys
public class FormPageTest extends MidpTest {
    /**
     * These fields are written by the server's handler thread and read by the test.
     */
    static String answer;
    static String query;

    // 0 start, 1 the form with a two-row popup on the right soft key, inputs a and b, an icon label with the text
    // "about" and, on the line below it, two half-wide labels with that text at 0 % and 50 %, 2 success, 3 failure
    static GameCanvas showForm() throws Exception {
        AppWriter app = new AppWriter();
        app.head("form", 0, 2, 0, 6, SampleApp.COLORS, 2).font("f", "plain", "medium").text("about", false);
        app.menu("Menu", new String[] { "One", "Two", "Close" }, 2).entry(4, "http://one/", 0, 1);
        app.entry(4, "http://two/", 1, 1).sh(4);
        app.page(0, 6, 0, 0, null, new int[0], new int[0]).b(0);
        app.page(3, 6, 0, 0, null, new int[] { 0, 1 }, new int[0]).b(0).widget(0, null, 100, -1).b(5);
        app.b(4).widget(0, null, 90, 6).str("a").b(-1);
        app.b(4).widget(0, null, 90, 6).str("b").b(-1);
        app.b(12).label("about", null, 0, 2).b(0);
        app.b(2).action(0, null).b(0, 0, 0, 0).sh(50, -1).str("about").str(null).b(0, -1, 0, 2);
        app.b(2).action(0, null).b(0, 0, 0, 0).sh(50, -1).str("about").str(null).b(50, -1, 0, 2);
        app.page(0, 6, 0, 0, null, new int[0], new int[0]).b(0);
        app.page(0, 6, 0, 0, null, new int[0], new int[0]).b(0);
        GameCanvas canvas = show(app);
        // Command 1 with "1" shows page 1, the form.
        canvas.handleCommand(1, "1");
        input(0).value = "1";
        // The space in "x y" checks that it is sent as %20, not "+".
        input(1).value = "x y";
        return canvas;
    }

    static InputWidget input(int i) {
        return (InputWidget) ((BrowserPage) GameCanvas.instance.current).form.children.elementAt(i);
    }

    // submits the form to the server, which answers the given text; returns the page shown then
    static int submit(HttpServer server, String text) throws Exception {
        GameCanvas canvas = showForm();
        answer = text;
        query = null;
        // After the URL come the pages for success (2) and failure (3).
        canvas.handleCommand(7, "http://127.0.0.1:" + server.getAddress().getPort() + "/submit 2 3");
        // The submit completes without the caller waiting for it. The test polls up to 100 × 50 ms
        // = 5 s while the form is still shown.
        for (int i = 0; i < 100 && canvas.currentIndex == 1; i++) {
            Thread.sleep(50);
        }
        // The inputs are sent in form order as name=value, with values percent-encoded.
        assertEquals("a=1&b=x%20y", query);
        return canvas.currentIndex;
    }

    @Test
    public void submitsTheInputsAndFollowsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/submit", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                query = exchange.getRequestURI().getRawQuery();
                byte[] body = answer.getBytes("UTF-8");
                // For HttpServer, a length of -1 means no body, whereas 0 would mean a chunked
                // body of any length.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            assertEquals(2, submit(server, "OK"));
            // The answer "NO" leads to the failure page, 3.
            assertEquals(3, submit(server, "NO"));
            // no answer: back to the page before the form
            assertEquals(0, submit(server, ""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void smsCarriesTheFilledBody() throws Exception {
        GameCanvas canvas = showForm();
        // The first word is the number and the rest the body. {a} and {b} take the input values,
        // and the body is percent-encoded: ',' as %2C and '!' as %21.
        canvas.handleCommand(10, "5550100 Hi {a}, {b}!");
        assertEquals("[sms:5550100?body=Hi%201%2C%20x%20y%21]", requests.toString());
    }

    @Test
    public void keysMoveFocusBetweenTheFields() throws Exception {
        showForm();
        assertSame(input(0), Widget.focusedWidget);
        key(-2);
        assertSame(input(1), Widget.focusedWidget);
        key(-2);
        // Down on the last input keeps the focus there.
        assertSame(input(1), Widget.focusedWidget);
        // the soft key that opens the popup and closes it again does not reach the form: no field has the focus
        key(-7);
        key(-7);
        assertNull(Widget.focusedWidget);
        // Up with no field focused gives focus back to the first input.
        key(-1);
        assertSame(input(0), Widget.focusedWidget);
        // the icon label shows its text below the fields
        IconItem icon = (IconItem) ((BrowserPage) GameCanvas.instance.current).form.getChild(2);
        assertTrue(words(icon).startsWith("Caponate shows an app definition"));
        assertTrue(icon.y >= input(1).y + input(1).height);
        // the half-wide labels share the next line, side by side
        Widget left = ((BrowserPage) GameCanvas.instance.current).form.getChild(3);
        Widget right = ((BrowserPage) GameCanvas.instance.current).form.getChild(4);
        assertTrue(left.y >= icon.y + icon.height);
        // Equal y puts the two labels on one line.
        assertEquals(left.y, right.y);
    }
}
