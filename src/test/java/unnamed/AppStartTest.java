package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppStartTest extends MidpTest {

    @Test
    public void showsTheFirstPage() throws Exception {
        AppWriter app = new AppWriter();
        app.head("start", 1, 1, 0, 0, new int[] { 0xFF1060A0, 0xFFFFFFFF }, 1).font("f", "plain", "medium").noMenu();
        app.sh(1).page(0, 0, 0, 0, null, new int[0], new int[0]).b(0);
        GameCanvas canvas = show(app);
        frames(3);
        assertEquals(0xFF1060A0, pixel(canvas.slide.current, 5, 5));
    }
}
