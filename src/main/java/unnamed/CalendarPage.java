/*
 * Shows one month of a calendar built from dated entries read off a stream, and changes month by
 * jumping to the entry just before or after the current month's run of entries. readFrom fills
 * events, layout creates the title and weekday headers, and refreshLayout sizes the panel, paints
 * its static background off-screen and calls selectDay, which rebuilds one box per day and
 * restyles days that carry an entry. Keys and pointer gestures move focus, update selectedDay from
 * the focused box or switch months. colorIndices must be set before layout runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CalendarPage extends Page {
	/**
	 * Positions 0 to 16 are read, either as indices into GameCanvas.instance.records or passed
	 * straight to item colour setters.
	 */
	public static byte[] colorIndices;

	public short margin;

	public short panelWidth, panelHeight;

	public short headerHeight;
	public short cellWidth, cellHeight, cellGap;

	/**
	 * Zero-based day, zero-based month and years since 2000 of the entry shown by selectDay.
	 */
	public int[] currentDate;
	/**
	 * selectedDay indexes dayItems; startWeekday is the Monday-first column of the month's first
	 * day and is advanced while boxes are placed.
	 */
	public byte selectedDay, daysInMonth, startWeekday;
	/**
	 * Lowest and highest events index in the shown month, or -1; their neighbours are the targets
	 * for month changes.
	 */
	public short firstEntryIndex, lastEntryIndex;

	public CalendarEntry[] events = new CalendarEntry[0];
	public boolean labelsLoaded = false;
	public String[] monthNames = { "Enero", "Febrero", "Marzo", "Abril",
			"Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre",
			"Noviembre", "Diciembre" };
	public String[] dayNames = { "Lu", "Ma", "Mi", "Ju", "Vi", "Sá", "Do" };

	public short originX, originY, startX, startY;
	public Image backBuffer;
	public LayoutPanel itemGroup;
	public TextItem titleItem;
	public TextItem[] weekdayItems;
	public TextBox[] dayItems = new TextBox[0];
	public FontStyle titleFont, dayFont;

	/**
	 * selectedIndex is the events index given to the last selectDay, -1 before any; focusIndex is
	 * the entry refreshLayout shows.
	 */
	public short selectedIndex = -1, focusIndex;

	/**
	 * Days before each month's first day in a common year, indexed by zero-based month; selectDay
	 * adds the leap day to February separately.
	 */
	public final short[] cumulativeDays = { 0, 31, 59, 90, 120, 151, 181, 212,
			243, 273, 304, 334, 365 };

	public final short[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
			31, 30, 31 };

	public CalendarPage() {
		kind = 6;

		// Labels replace the built-in names only when the file has exactly twelve month lines
		// followed by seven day lines; otherwise the defaults stay.
		if (!labelsLoaded) {
			String[] labels;

			InputStream inputStream = GameCanvas.instance
					.openResource("/labels.cal");
			if ((labels = TextUtil.readLines(inputStream)) != null) {
				if (labels.length == (monthNames.length + dayNames.length)) {
					// There's enough labels for month and day names, so let's
					// use the really translated ones

					int i = 0;

					for (int j = 0; j < monthNames.length; j++)
						monthNames[j] = labels[i++];
					for (int j = 0; j < dayNames.length; j++)
						dayNames[j] = labels[i++];

				}
			}
			labelsLoaded = true;
		}
	}

	/**
	 * Stream layout: one ignored byte, a signed short count, then per entry three key bytes (day,
	 * month, years since 2000), a type byte and, for types 1, 4, 6 and 7 only, a string. A count
	 * of zero or less leaves events empty.
	 */
	public final void readFrom(DataInputStream inputStream) throws Exception {
		inputStream.readByte();

		short length;

		if ((length = inputStream.readShort()) > 0) {
			events = new CalendarEntry[length];
			for (int i = 0; i < length; i++) {
				CalendarEntry calendarEntry = new CalendarEntry();
				events[i] = calendarEntry;

				// Each byte is cast to char, so negative bytes sign-extend; parseDate masks with
				// 0xFF to recover the unsigned value.
				calendarEntry.key = (char) inputStream.readByte() + ""
						+ (char) inputStream.readByte() + ""
						+ (char) inputStream.readByte();

				calendarEntry.data = new LabelInfo();
				calendarEntry.data.type = inputStream.readByte();

				if (calendarEntry.data.type == 1
						|| calendarEntry.data.type == 4
						|| calendarEntry.data.type == 6
						|| calendarEntry.data.type == 7) {
					calendarEntry.data.value = TextUtil
							.readString(inputStream);
				}
			}
		}
	}

	/**
	 * Day boxes are not made here; selectDay builds them once refreshLayout has sized the cells.
	 */
	public final void layout() {
		super.layout();

		try {
			titleFont = new FontStyle("arial_bold", "big");
			dayFont = new FontStyle();

			itemGroup = new LayoutPanel();

			titleItem = new TextItem();
			titleItem.font = titleFont;
			titleItem.setTextColor(CalendarPage.colorIndices[4]);
			titleItem.setAlignment(Graphics.TOP | Graphics.HCENTER);
			itemGroup.addChild(titleItem);

			weekdayItems = new TextItem[7];
			for (int i = 0; i < 7; i++) {
				weekdayItems[i] = new TextItem();

				weekdayItems[i].font = dayFont;
				weekdayItems[i]
						.setBackgroundIndex(CalendarPage.colorIndices[5]);
				weekdayItems[i]
						.setTextColor(CalendarPage.colorIndices[7]);
				weekdayItems[i].setBorder(CalendarPage.colorIndices[6]);
				weekdayItems[i]
						.setAlignment(Graphics.TOP | Graphics.HCENTER);
				weekdayItems[i].breakWords = false;
				weekdayItems[i].pendingText = dayNames[i];

				itemGroup.addChild(weekdayItems[i]);
			}

			// Keeps the month of the last selected entry across re-layouts; with none selected
			// yet, the first entry's month is shown.
			focusIndex = selectedIndex >= 0 ? selectedIndex : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: viewHeight 300 and screen width 240 give margin 9, a 222 by 282 panel, a 33-pixel
	 * header with an 8-pixel shadow, 28-pixel cells with 3-pixel gaps, startX 4 and cellHeight 33.
	 * Any exception ends the method silently, leaving the page partly laid out.
	 */
	public final void refreshLayout() {
		super.refreshLayout();

		try {
			int screenWidth = GameCanvas.instance.getWidth();

			margin = (short) ((viewHeight * 3) / 100);
			panelWidth = (short) (screenWidth - 2 * margin);
			panelHeight = (short) (viewHeight - 2 * margin);
			headerHeight = (short) ((12 * panelHeight) / 100);
			int shadowHeight = (headerHeight >> 2);

			// Shift binds looser than minus, so this is (screenWidth - panelWidth) / 2; the next
			// line likewise centres the panel vertically below the top bar.
			originX = (short) (screenWidth - panelWidth >> 1);
			originY = (short) (topBarHeight + (viewHeight - panelHeight >> 1));

			// 98/700 is one seventh of 98% of the width; a tenth of that becomes the gap and is
			// taken off the cell, so seven cells and six gaps fit.
			cellWidth = (short) ((98 * panelWidth) / 700);
			cellGap = (short) (cellWidth / 10);
			cellWidth -= cellGap;

			startX = (short) (panelWidth - 7 * cellWidth - 6 * cellGap >> 1);
			cellHeight = (short) ((94 * (panelHeight - headerHeight)) / 700);
			startY = (short) (headerHeight + shadowHeight);

			// The static background is drawn once here into backBuffer, which render blits every
			// frame.
			backBuffer = Image.createImage(panelWidth, panelHeight);
			Graphics g = backBuffer.getGraphics();

			Fill[] records = GameCanvas.instance.records;

			g.setColor(records[colorIndices[0]].colorA);
			g.fillRect(0, 0, panelWidth - 1, panelHeight);

			// The clip confines the double-height fill to the header band.
			g.setClip(0, 0, panelWidth, headerHeight);
			g.setColor(records[colorIndices[2]].colorA);
			g.fillRect(0, 0, panelWidth - 1, headerHeight * 2);

			g.setClip(0, 0, panelWidth, panelHeight);
			// Paints shadowHeight + 1 one-pixel rows under the header, the blend weight dropping
			// by one per row from shadowHeight to 0.
			for (int alpha = shadowHeight, y = headerHeight; alpha >= 0; alpha--, y++) {
				g.setColor(ImageUtils.blendColors(0xB3B3B3,
						records[colorIndices[0]].colorA, alpha, shadowHeight));
				g.fillRect(0, y, panelWidth, 1);
			}

			g.setColor(records[colorIndices[1]].colorA);
			g.drawRect(0, 0, panelWidth - 1, panelHeight - 1);

			for (int i = 0, x = startX; i < 7; i++) {
				weekdayItems[i].layoutWidth(cellWidth);
				weekdayItems[i].setBounds(x, startY, cellWidth, cellHeight);
				x += cellWidth + cellGap;
			}

			itemGroup.updateExtents();
			itemGroup.resetViewport();
			itemGroup.setPosition(originX, originY);

			// selectDay rebuilds the day boxes for focusIndex's month; focus then goes to the
			// selected day box, or to the group's previous item when selectedDay is negative.
			selectDay(focusIndex);
			if (selectedDay < 0) {
				itemGroup.focusPrevious();
			} else {
				dayItems[selectedDay].requestFocus(true);
			}
		} catch (Exception e) {
		}
	}

	public final void render(Graphics g) {
		super.render(g);

		// Blits the cached panel, then paints the title, headers and day boxes over it.
		g.drawImage(backBuffer, originX, originY, 0);
		itemGroup.paint(g, 0, 0);
	}

	/**
	 * Turns a key into {day - 1, month - 1, years since 2000}; bytes 15, 3, 24 give {14, 2, 24},
	 * the 15th of March 2024.
	 */
	private static int[] parseDate(String key) {
		int[] date = new int[3];

		date[0] = key.charAt(0) & 0xFF;
		date[0]--;

		date[1] = key.charAt(1) & 0xFF;
		date[1]--;

		date[2] = key.charAt(2) & 0xFF;

		return date;
	}

	/**
	 * Counts elapsed days from origin (2000, January, 1st)
	 */
	private int countDays(int[] date) {
		// Adds 365 per year plus one leap day per year from 2000 before date[2], since (3 + y) >>
		// 2 counts the multiples of 4 below y. For {0, 2, 24}: 8760 + 6 + 59 + 0, plus 1 for the
		// leap February, gives 8826.
		int days = 0;

		days += 365 * date[2];
		days += (3 + date[2]) >> 2;

		days += cumulativeDays[date[1]];

		days += date[0];

		// Every year divisible by 4 counts as leap, which matches the calendar for the years 2000
		// to 2099.
		if (date[1] > 1) // After February
			if ((date[2] & 0x00000003) == 0) // Divisible by 4
				days++;

		return days;
	}

	/**
	 * Shows the month of events[index]: sets the day count and title, rebuilds one box per day,
	 * then restyles the box of every entry in the same month and year. selectedDay is not changed
	 * here. Exceptions are swallowed, but the group's extents and bounds are still refreshed
	 * afterwards.
	 */
	private void selectDay(int index) {
		try {
			selectedIndex = (short) index;
			currentDate = parseDate(events[index].key);
			daysInMonth = (byte) daysPerMonth[currentDate[1]];
			// February gets 29 days in years divisible by four.
			if (currentDate[1] == 1) {
				if ((currentDate[2] & 3) == 0) {
					daysInMonth++;
				}
			}

			// Counting from day 0 gives the first of the month. 1 January 2000 was a Saturday,
			// index 5 in the Monday-first dayNames, hence the +5; for March 2024, (5 + 8826) % 7 =
			// 4, a Friday.
			int day = currentDate[0];
			currentDate[0] = 0;

			startWeekday = (byte) ((5 + countDays(currentDate)) % 7);

			currentDate[0] = day;

			titleItem.pendingText = monthNames[currentDate[1]] + " ("
					+ (2000 + currentDate[2]) + ")";
			titleItem.layoutWidth(panelWidth);
			titleItem.setBounds(0, 0, panelWidth, headerHeight);

			// Old boxes are removed from the group and reset before new ones are made, so the
			// group holds only this month's days.
			if (dayItems != null) {
				for (int i = dayItems.length - 1; i >= 0; i--) {
					if (dayItems[i] != null) {
						itemGroup.removeChild(dayItems[i]);
						dayItems[i].reset();
						dayItems[i] = null;
					}
				}

				System.gc();
			}

			// The first box sits in startWeekday's column, on the row below the weekday headers.
			int x = startX + startWeekday * (cellWidth + cellGap), y = startY
					+ cellHeight + cellGap;

			dayItems = new TextBox[daysInMonth];

			Fill[] records = GameCanvas.instance.records;

			for (int i = 0; i < daysInMonth; i++) {
				dayItems[i] = new TextBox();

				// Common non event-day appearance by default
				dayItems[i].setFrame(records[colorIndices[8]], false);
				dayItems[i].setFrame(records[colorIndices[8]], true);

				dayItems[i].setBorderColor(
						records[colorIndices[9]].colorA, true);
				dayItems[i].setBorderColor(
						records[colorIndices[9]].colorA, false);

				dayItems[i].setTextColor(
						records[colorIndices[10]].colorA, true);
				dayItems[i].setTextColor(
						records[colorIndices[10]].colorA, false);

				dayItems[i].highlighted = false;
				dayItems[i].setBorder(Graphics.SOLID);
				dayItems[i].setAlignment(Graphics.HCENTER);
				dayItems[i].setAnchor(Graphics.TOP | Graphics.HCENTER);
				dayItems[i].caption = (i + 1) + "";
				dayItems[i].layoutSingleLine();
				dayItems[i].setBounds(x, y, cellWidth, cellHeight);

				// After column 6 the next box wraps to column 0 of the next row.
				startWeekday++;
				if (startWeekday >= 7) {
					startWeekday = 0;
					x = startX;
					y += cellHeight + 1;
				} else
					x += cellWidth + cellGap;

				itemGroup.addChild(dayItems[i]);
			}

			firstEntryIndex = lastEntryIndex = -1;

			// Every entry is scanned, so first and last cover all entries of this month and year
			// wherever they lie in events.
			for (int i = 0; i < events.length; i++) {
				int[] eventDate = parseDate(events[i].key);

				if (currentDate[1] == eventDate[1]
						&& currentDate[2] == eventDate[2]) {
					if (firstEntryIndex < 0 || i < firstEntryIndex)
						firstEntryIndex = (short) i;
					if (lastEntryIndex < 0 || i > lastEntryIndex)
						lastEntryIndex = (short) i;

					// Indicate it's an event
					day = eventDate[0];

					// Non selected day, but event
					dayItems[day].setFrame(
							records[colorIndices[11]], false);
					dayItems[day].setFrame(
							records[colorIndices[14]], true);
					dayItems[day].setBorderColor(
							records[colorIndices[12]].colorA, false);
					dayItems[day].setBorderColor(
							records[colorIndices[15]].colorA, true);
					dayItems[day].setTextColor(
							records[colorIndices[13]].colorA, false);
					dayItems[day].setTextColor(
							records[colorIndices[16]].colorA, true);

					dayItems[day].highlighted = true;

					// The box takes the entry's type as its kind and the entry's string as its
					// text, which is null for types that read none.
					dayItems[day].kind = events[i].data.type;
					dayItems[day].text = events[i].data.value;
				}
			}
		} catch (Exception e) {
		}

		// Runs even after an exception, so the group's size follows whatever boxes exist.
		itemGroup.updateExtents();
		itemGroup.setBounds(originX, originY, panelWidth, panelHeight);
	}

	public boolean swipeHandled;

	/**
	 * Key 12 with a day selected activates the focused widget. Otherwise focus moves within the
	 * group; when it cannot, key 8 shows the month of the entry before firstEntryIndex and key 9
	 * the one after lastEntryIndex, which is a different month only when each month's entries are
	 * contiguous in events. Returns false unless the base class or key 12 handled the key.
	 */
	public final boolean handleKey(int keyCode) {
		if (super.handleKey(keyCode)) {
			return true;
		}

		if (keyCode == 12 && selectedDay >= 0) {
			if (Widget.focusedWidget != null) {
				Widget.focusedWidget.activate();
			}

			return true;
		}

		// With no day selected, any key moves focus as key 9 would.
		if (selectedDay < 0) {
			itemGroup.moveFocus(9, false);
		} else {
			if (!itemGroup.moveFocus(keyCode, false)) {
				if (firstEntryIndex > 0 && keyCode == 8) {
					selectDay(firstEntryIndex - 1);
					itemGroup.focusNext();
				} else if (lastEntryIndex < events.length - 1
						&& keyCode == 9) {
					selectDay(lastEntryIndex + 1);
					itemGroup.focusPrevious();
				}
			}
		}

		// selectedDay follows whichever day box now has focus and keeps its old value when focus
		// is elsewhere.
		for (int i = dayItems.length - 1; i >= 0; i--) {
			if (dayItems[i] == Widget.focusedWidget) {
				selectedDay = (byte) i;
			}
		}

		return false;
	}

	public final void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);

		// Clearing swipeHandled lets pointerMoved switch months once more.
		swipeHandled = false;
	}

	/**
	 * A move more than 50 pixels left or up of the press point shows the next month, and more than
	 * 50 right or down shows the previous one; both axes are tested in one condition. swipeHandled
	 * blocks further switches until pointerDragged clears it.
	 */
	public final void pointerMoved(int x, int y) {
		if (swipeHandled) {
			return;
		}

		if (GameCanvas.instance.pressX - x > 50
				|| GameCanvas.instance.pressY - y > 50) {
			if (lastEntryIndex < events.length - 1) {
				selectDay(lastEntryIndex + 1);
				itemGroup.focusPrevious();

				swipeHandled = true;
			}
		} else if (GameCanvas.instance.pressX - x < -50
				|| GameCanvas.instance.pressY - y < -50) {
			if (firstEntryIndex > 0) {
				selectDay(firstEntryIndex - 1);
				itemGroup.focusNext();

				swipeHandled = true;
			}
		}

		super.pointerMoved(x, y);
	}

	public final void pointerReleased(final int x, final int y) {
		// The hit test uses coordinates relative to the group. After a drag the hit box only takes
		// focus and the focused widget counts as the hit; a plain tap activates the hit widget.
		Widget hit = itemGroup.findItemAt(
				x - itemGroup.x, y
						- itemGroup.y);

		if (GameCanvas.instance.dragged) {
			if (hit != null) {
				hit.requestFocus(true);
			}
			hit = Widget.focusedWidget;
		} else if (hit != null) {
			hit.activate();
		}

		for (int i = dayItems.length - 1; i >= 0; i--) {
			if (dayItems[i] == hit) {
				selectedDay = (byte) i;
			}
		}
	}
}
