package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.alvetra.j2me.caponate.App;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// Runs the MIDlet on MicroEmulator's J2SE device without a window; platform requests are recorded
public abstract class MidpTest {
    /**
     * requests is shared by all tests and cleared by show(), so it holds one test's requests.
     */
    public static final Vector requests = new Vector();
    /**
     * getAppProperty answers from this table. Tests put and remove keys in it.
     */
    public static final Hashtable properties = new Hashtable();
    static App app;
    static EmulatorContext context;

    @BeforeClass
    public static void startApp() throws Exception {
        // @BeforeClass runs for each test class, but the app is started once per JVM and then
        // reused.
        if (app != null) {
            return;
        }
        // The no-UI display component draws into an image instead of a window.
        context = new EmulatorContext() {
            org.microemu.DisplayComponent dc = new NoUiDisplayComponent();
            InputMethod im = new J2SEInputMethod();
            DeviceDisplay dd = new J2SEDeviceDisplay(this);
            FontManager fm = new J2SEFontManager();
            public org.microemu.DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return MidpTest.class.getResourceAsStream(name); }
            // Requests arriving here are not recorded. Only the bridge's platformRequest below
            // records them.
            public boolean platformRequest(String url) { return false; }
        };
        // App is created only after the device, the bridge and this thread's MIDlet context are
        // set.
        DeviceFactory.setDevice(DeviceImpl.create(context, MidpTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return null; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return (String) properties.get(key); }
            public InputStream getResourceAsStream(String name) { return MidpTest.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            // 1 is MIDP's "allowed", so every permission is granted.
            public int checkPermission(String permission) { return 1; }
            // Returning false tells the MIDlet it need not exit to let the request run.
            public boolean platformRequest(String url) { requests.addElement(url); return false; }
        });
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        app = new App();
        // MIDlet.startApp is protected, so it is called through MIDletAccess.
        MIDletBridge.getMIDletAccess(app).startApp();
    }

    // loads an app definition into the running app and shows its first page
    public static GameCanvas show(AppWriter definition) throws Exception {
        requests.removeAllElements();
        GameCanvas.instance.load(definition.stream());
        return GameCanvas.instance;
    }

    // waits for the main loop to run a few frames
    public static void frames(int count) throws InterruptedException {
        // One frame is taken as 60 ms.
        Thread.sleep(60L * count);
    }

    // a key press and release; MIDP codes: up -1, down -2, left -3, right -4, fire -5, soft keys -6 and -7
    public static void key(int code) {
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
    }

    public static void tap(int x, int y) {
        GameCanvas.instance.pointerPressed(x, y);
        GameCanvas.instance.pointerReleased(x, y);
    }

    // the words a TextItem has laid out, joined by spaces
    public static String words(Widget item) throws Exception {
        // lines is private in TextItem, and so is each line's text, so both are read by
        // reflection.
        Field field = TextItem.class.getDeclaredField("lines");
        field.setAccessible(true);
        Object[] lines = (Object[]) field.get(item);
        String text = "";
        // An item with no lines yet gives "".
        for (int i = 0; lines != null && i < lines.length; i++) {
            field = lines[i].getClass().getDeclaredField("text");
            field.setAccessible(true);
            text += (i == 0 ? "" : " ") + field.get(lines[i]);
        }
        return text;
    }

    // a started HTTP server on this machine that answers `path` with `body`; other paths get 404
    public static HttpServer serve(String path, final byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The body length is known up front. close() ends the exchange after writing.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // A scan length of 1 reads just the single ARGB pixel at (x, y).
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
