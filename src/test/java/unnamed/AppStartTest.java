package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;

public class AppStartTest extends MidpTest {

    @Test
    public void showsTheFirstPageOnTheDisplay() throws Exception {
        AppWriter app = new AppWriter();
        // The page's background 0 picks the first colour record, so the pixel checked must match
        // it.
        app.head("start", 1, 1, 0, 0, new int[] { 0xFF1060A0, 0xFFFFFFFF }, 1).font("f", "plain", "medium").noMenu();
        app.sh(1).page(0, 0, 0, 0, null, new int[0], new int[0]).b(0);
        show(app);
        frames(3);
        assertEquals(0xFF1060A0, pixel(((NoUiDisplayComponent) context.getDisplayComponent()).getDisplayImage(), 5, 5));
    }

    @Test
    public void destroyEndsTheGameThread() throws Exception {
        Thread loop = GameCanvas.instance.gameThread;
        // The loop must have ended by the time destroyApp returns.
        MIDletBridge.getMIDletAccess(app).destroyApp(true);
        assertFalse(loop.isAlive());
        // the other tests go on with a new start
        GameCanvas.instance = null;
        app = null;
        startApp();
    }
}
