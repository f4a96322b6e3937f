package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// the route map page (RouteMapScreen) with its route, hotspots, cursor and info bubble
public class RouteMapTest extends MidpTest {
    /**
     * One server for the whole class: servePicture starts it before any test and stopAfter stops
     * it after the last.
     */
    static HttpServer pictures;

    // page 0 plain, page 1 the map: node 0 (west) linked to page `linked`, node 1 (east), node 2 (far east at the
    // map's east edge), a red route through them that goes on over node 0, a route of no steps, and a hotspot on
    // each node that opens its own URL; east shows a picture that nothing else loads, far east one downloaded from
    // /pic.png, which plain page 2 shows as its header
    static GameCanvas showMap(int mode, int linked) throws Exception {
        AppWriter app = new AppWriter();
        app.head("map", 1, 1, 0, 0, new int[] { 0xFF202020, 0xFFFFFFFF, 0xFFC03030 }, 4);
        app.font("f", "plain", "medium").image("map", false, 200).image("map", false, 100);
        app.image("http://127.0.0.1:" + pictures.getAddress().getPort() + "/pic.png", true, 100).noMenu();
        app.sh(3).page(0, 0, 0, 0, null, new int[0], new int[0]).b(0);
        app.page(8, 0, 0, 0, null, new int[0], new int[0]).b(0).sh(1, -1).b(mode).sh(3);
        app.sh(150, 300).b(2).sh(linked).b(0).sh(400, 300).b(0).sh(950, 300).b(0);
        app.sh(3).sh(0, 100, 300).b(1, 0).str("West").sh(-1).action(4, "http://west/");
        app.sh(1, 100, 300).b(1, 0).str("East").sh(2).action(4, "http://east/");
        app.sh(2, 100, 300).b(1, 0).str("Far east").sh(3).action(4, "http://far/");
        app.b(2).b(0, 2, 3).sh(0).b(0, 0).sh(-1).sh(1).b(1, 0).sh(-1).sh(2).b(1, 0).sh(-1).b(0, 2, 0);
        app.b(0, 0).sh(3).b(0).b(0).in(0).b(0).str(null).bytes().b(0);
        GameCanvas canvas = show(app);
        // Command 1 with "1" opens page 1, the map, as "2" opens plain page 2 further on; two
        // frames let it lay out.
        canvas.handleCommand(1, "1");
        frames(2);
        return canvas;
    }

    // holds the right key (the left one from a hotspot further east) until the cursor is over the given hotspot
    // (1 east, 2 far east)
    static void moveOnto(GameCanvas canvas, RouteMapScreen map, int hotspot) throws InterruptedException {
        // Key -3 moves left and -4 right. The key stays held while the cursor travels, polled for
        // up to 300 × 5 ms = 1.5 s.
        int code = hotspot < map.selectedIndex ? -3 : -4;
        canvas.keyPressed(code);
        for (int i = 0; i < 300 && map.selectedIndex != hotspot; i++) {
            Thread.sleep(5);
        }
        canvas.keyReleased(code);
        assertEquals(hotspot, map.selectedIndex);
    }

    // waits until a mode 1 tour has stopped at the given step of its route, and one frame more
    static void waitForStop(RouteMapScreen map, int step) throws InterruptedException {
        // A currentNode below zero marks the tour as stopped rather than moving onto a node; gives
        // up after 100 frames.
        for (int i = 0; i < 100 && (map.stepIndex != step || map.currentNode >= 0); i++) {
            frames(1);
        }
        frames(1);
    }

    // the canvas's first size change comes after the start; it re-lays the page out
    @BeforeClass
    public static void settle() throws InterruptedException {
        // Waits at most 100 × 10 ms for the canvas to be shown before letting the size change
        // settle.
        for (int i = 0; i < 100 && !GameCanvas.instance.isShown(); i++) {
            Thread.sleep(10);
        }
        frames(2);
    }

    // serves the jar's map picture at /pic.png
    @BeforeClass
    public static void servePicture() throws Exception {
        // The real map picture, so far east's download decodes a genuine PNG.
        pictures = serve("/pic.png", ImageUtils.readAll(RouteMapTest.class.getResourceAsStream("/map.png")));
    }

    @AfterClass
    public static void stopServing() {
        pictures.stop(0);
    }

    @After
    public void releaseKeys() {
        // A key left down by a failed test would otherwise keep moving the cursor in the next one.
        GameCanvas.instance.keysDown = 0;
    }

    @Test
    public void drawsTheRouteAndOpensTheBubbleBeforeTheAction() throws Exception {
        GameCanvas canvas = showMap(0, 0);
        RouteMapScreen map = (RouteMapScreen) canvas.current;
        short[][] at = map.screenPositions;
        // Nodes 0 and 1 share y 300, so halfway between their screen x values on that row lies on
        // the route; 0xC03030 is palette colour 2.
        int route = pixel(map.mapLayer.content.image, (at[0][0] + at[1][0]) / 2, at[0][1]);
        assertEquals(0xC03030, route & 0xFFFFFF);
        // The test expects icon 1 off a hotspot and 2 over one.
        assertEquals(1, canvas.cursor.icon);
        moveOnto(canvas, map, 1);
        assertSame(map.labelItems[1], Widget.focusedWidget);
        assertEquals(2, canvas.cursor.icon);
        // Node 0 is linked to page 0, shown before, so the first fire only opens the bubble and no
        // URL is requested yet.
        key(-5);
        assertTrue(map.infoPanel.visible);
        assertEquals("East", map.infoPanel.label);
        assertNotNull(map.infoPanel.icon);
        assertEquals("[]", requests.toString());
        key(-5);
        assertEquals("[http://east/]", requests.toString());
        // far east's picture is still downloading when its bubble opens: the bubble shows the text alone
        moveOnto(canvas, map, 2);
        key(-5);
        assertEquals("Far east", map.infoPanel.label);
        key(-5);
        assertEquals("[http://east/, http://far/]", requests.toString());
        // its arrival leaves the view, the hotspot and the bubble as they are; the next opening shows it without
        // downloading it again (a download puts the placeholder's size back until it ends)
        ImageItem picture = (ImageItem) canvas.resources[map.labelBounds[2][5]];
        int scrollX = map.viewport.targetX;
        // State 2 means loaded, as in TextsAndImagesTest, where 3 means failed.
        for (int i = 0; i < 100 && picture.state < 2; i++) {
            frames(1);
        }
        frames(2);
        assertEquals(2, map.selectedIndex);
        assertEquals("Far east", map.infoPanel.label);
        assertEquals(scrollX, map.viewport.targetX);
        moveOnto(canvas, map, 1);
        key(-5);
        moveOnto(canvas, map, 2);
        key(-5);
        assertEquals("Far east", map.infoPanel.label);
        assertNotNull(map.infoPanel.icon);
        // Once loaded, the picture has its own height again rather than the placeholder's.
        assertEquals(picture.image.getHeight(), picture.height);
        // a page's own download of that picture lays the page out when it arrives
        canvas.handleCommand(1, "2");
        // Page 2's top bar takes the picture's height only after the page is laid out again.
        for (int i = 0; i < 100 && canvas.current.topBarHeight != picture.image.getHeight(); i++) {
            frames(1);
        }
        assertEquals(picture.image.getHeight(), canvas.current.topBarHeight);
    }

    // laying the map out again (a size change) must not run the hotspot it centres on, nor close its bubble when
    // the view is scrolled, nor move the nodes when a bubble sticks out past the map's east edge; the map stays
    // when its routes can't be drawn
    @Test
    public void sizeChangeDoesNotRunTheCentredHotspot() throws Exception {
        GameCanvas canvas = showMap(0, 0);
        RouteMapScreen map = (RouteMapScreen) canvas.current;
        short farX = map.screenPositions[2][0];
        // drag the view to the east edge and tap the far east hotspot
        canvas.pointerPressed(170, 100);
        canvas.pointerDragged(0, 100);
        canvas.pointerReleased(0, 100);
        frames(5);
        tap(165, 105);
        assertEquals("Far east", map.infoPanel.label);
        // Same size as before, yet it still makes the map lay out again.
        canvas.sizeChanged(canvas.getWidth(), canvas.getHeight());
        frames(2);
        assertEquals("[]", requests.toString());
        assertEquals(farX, map.screenPositions[2][0]);
        assertEquals("West", map.infoPanel.label);
        map.nodePositions[2][1] = 0; // the last arrow now runs off the map's top edge, where drawRGB throws
        canvas.sizeChanged(canvas.getWidth(), canvas.getHeight());
        frames(2);
        assertNotNull(map.mapLayer.content.image);
    }

    // no node is linked to the page shown before: the bubble stays shut and the first fire runs the action
    @Test
    public void firstFireRunsTheActionWhenNoNodeIsLinked() throws Exception {
        // With linked 1, no node leads back to page 0, so nothing holds the first fire back.
        GameCanvas canvas = showMap(0, 1);
        RouteMapScreen map = (RouteMapScreen) canvas.current;
        moveOnto(canvas, map, 1);
        key(-5);
        assertEquals("[http://east/]", requests.toString());
    }

    // mode 1 moves the view onto the route's first node, on over it (it does not stop) and onto the next, where it
    // stops with that node under the cursor: fire runs its hotspot
    @Test
    public void mode1StepsOnToTheNextNodeOfItsRoute() throws Exception {
        GameCanvas canvas = showMap(1, 0);
        RouteMapScreen map = (RouteMapScreen) canvas.current;
        short[] at = map.screenPositions[1];
        waitForStop(map, 1);
        // A node's screen spot is the viewport origin plus its map position minus the scroll.
        assertEquals(map.viewport.x + at[0] - map.viewport.scrollX, canvas.cursor.cursorX);
        assertEquals(map.viewport.y + at[1] - map.viewport.scrollY, canvas.cursor.cursorY);
        assertEquals(1, map.selectedIndex);
        key(-5);
        assertEquals("[http://east/]", requests.toString());
        // right moves the tour on from the stop to far east, left back to east
        key(-4);
        waitForStop(map, 2);
        assertEquals(2, map.selectedIndex);
        key(-3);
        waitForStop(map, 1);
        assertEquals(1, map.selectedIndex);
    }

    @Test
    public void rightKeyFocusesTheHotspotOnTheRightInMode2() throws Exception {
        GameCanvas canvas = showMap(2, 0);
        RouteMapScreen map = (RouteMapScreen) canvas.current;
        assertSame(map.labelItems[0], Widget.focusedWidget);
        key(-4);
        assertSame(map.labelItems[1], Widget.focusedWidget);
        key(-5);
        assertEquals("[http://east/]", requests.toString());
    }
}
