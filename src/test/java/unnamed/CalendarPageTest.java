package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the calendar page (CalendarPage) lays out the month of its events, changes months by keys, runs events
public class CalendarPageTest extends MidpTest {

    // page 0: a calendar with the given events (day, month, year - 2000, action kind, action text); page 1: plain
    static CalendarPage showCalendar(Object[] events) throws Exception {
        AppWriter app = new AppWriter();
        app.head("calendar", 0, 2, 0, 6, SampleApp.COLORS, 1).font("f", "plain", "medium").noMenu().sh(2);
        // Each event takes five array slots, so the event count is length / 5.
        app.page(6, 6, 0, 0, null, new int[0], new int[0]).b(0).b(0).sh(events.length / 5);
        for (int i = 0; i < events.length; i += 5) {
            // Day, month and year - 2000 are written as one three-value record.
            app.b(((Integer) events[i]).intValue(), ((Integer) events[i + 1]).intValue(), ((Integer) events[i + 2]).intValue());
            app.action(((Integer) events[i + 3]).intValue(), (String) events[i + 4]);
        }
        // Page 1 is the target of handleCommand(1, "1") when the test leaves the calendar.
        app.page(0, 6, 0, 0, null, new int[0], new int[0]).b(0);
        return (CalendarPage) show(app).current;
    }

    // events on 1 and 29 February 2012 and on 10 March 2012
    static CalendarPage showLeapFebruary() throws Exception {
        return showCalendar(new Object[] { n(1), n(2), n(12), n(4), "http://example.com/feb1", n(29), n(2), n(12), n(1), "1",
                n(10), n(3), n(12), n(0), null });
    }

    static Integer n(int value) {
        return new Integer(value);
    }

    // the day cells sit in the weekday columns (Monday first) and only the event days are marked
    static void assertMonth(CalendarPage cal, int days, int firstWeekday, int[] eventDays) {
        // There is one cell per day of the shown month.
        assertEquals(days, cal.dayItems.length);
        for (int i = 0; i < days; i++) {
            // With Monday as column 0 and 1 February 2012 at 2, day 6 lands in (2 + 5) % 7 = 0, a
            // Monday.
            assertEquals("column of day " + (i + 1), cal.weekdayItems[(firstWeekday + i) % 7].x, cal.dayItems[i].x);
            boolean event = false;
            for (int j = 0; j < eventDays.length; j++) {
                event |= eventDays[j] == i + 1;
            }
            assertEquals("mark of day " + (i + 1), event, cal.dayItems[i].highlighted);
            // a week's days share a row, Monday starts a lower one
            if (i > 0) {
                int y = cal.dayItems[i].y, above = cal.dayItems[i - 1].y;
                // A row only changes where the column wraps back to Monday.
                assertTrue("row of day " + (i + 1), (firstWeekday + i) % 7 == 0 ? y > above : y == above);
            }
        }
    }

    @Test
    public void showsTheMonthOfTheFirstEvent() throws Exception {
        CalendarPage cal = showLeapFebruary();
        // Month is zero-based (1 is February) and the year is stored as year - 2000.
        assertEquals(1, cal.currentDate[1]);
        assertEquals(12, cal.currentDate[2]);
        // 1 February 2012 was a Wednesday
        assertMonth(cal, 29, 2, new int[] { 1, 29 });
    }

    @Test
    public void keysChangeTheMonthPastTheFirstAndLastDay() throws Exception {
        CalendarPage cal = showLeapFebruary();
        // Down moves one week: from the 1st to the 8th, 15th, 22nd and 29th, which are indexes 7,
        // 14, 21 and 28.
        for (int i = 0; i < 4; i++) {
            key(-2);
            assertSame(cal.dayItems[7 * i + 7], Widget.focusedWidget);
        }
        assertSame(cal.dayItems[28], Widget.focusedWidget);
        // Down from the 29th has no week below, so the next month is shown.
        key(-2);
        assertEquals(2, cal.currentDate[1]);
        // 1 March 2012 was a Thursday
        assertMonth(cal, 31, 3, new int[] { 10 });
        assertSame(cal.dayItems[0], Widget.focusedWidget);
        // Up from March 1st returns to February with its last day, the 29th, focused.
        key(-1);
        assertEquals(1, cal.currentDate[1]);
        assertSame(cal.dayItems[28], Widget.focusedWidget);
        // a left swipe shows March; the day under the release point (the 12th) is focused again on a later visit
        Widget from = cal.dayItems[16], to = cal.dayItems[12];
        // Feb 17th and 13th share a row, so this is a horizontal drag to the left. In March, the
        // 13th's cell (third row, Monday) holds the 12th.
        GameCanvas.instance.pointerPressed(cal.itemGroup.x + from.x + 2, cal.itemGroup.y + from.y + 2);
        GameCanvas.instance.pointerDragged(cal.itemGroup.x + to.x + 2, cal.itemGroup.y + to.y + 2);
        GameCanvas.instance.pointerReleased(cal.itemGroup.x + to.x + 2, cal.itemGroup.y + to.y + 2);
        // The test leaves for page 1 and comes back, so the focused day must survive a visit
        // elsewhere.
        GameCanvas.instance.handleCommand(1, "1");
        GameCanvas.instance.handleCommand(3, null);
        assertSame(cal.dayItems[11], Widget.focusedWidget);
        // a right swipe released on the title shows February with its last day focused; that day is kept
        int x = cal.itemGroup.x + cal.titleItem.x + 2, y = cal.itemGroup.y + cal.titleItem.y + 2;
        GameCanvas.instance.pointerPressed(x, y);
        GameCanvas.instance.pointerDragged(x + 60, y);
        GameCanvas.instance.pointerReleased(x + 60, y);
        assertEquals(1, cal.currentDate[1]);
        // Fire runs the 29th's event, then command 3 returns here. The 29th is still the focused
        // day.
        key(-5);
        GameCanvas.instance.handleCommand(3, null);
        assertSame(cal.dayItems[28], Widget.focusedWidget);
    }

    @Test
    public void noEventsTakeKeysAndSwipes() throws Exception {
        // A calendar with no events must take keys and a swipe and still be the shown page.
        CalendarPage cal = showCalendar(new Object[0]);
        key(-2);
        key(-1);
        GameCanvas.instance.pointerPressed(100, 100);
        GameCanvas.instance.pointerDragged(20, 100);
        GameCanvas.instance.pointerReleased(20, 100);
        assertSame(cal, GameCanvas.instance.current);
    }

    @Test
    public void fireRunsTheEventAction() throws Exception {
        showLeapFebruary();
        // The first focused day is the 1st, whose event opens this URL.
        key(-5);
        assertEquals("[http://example.com/feb1]", requests.toString());
    }
}
