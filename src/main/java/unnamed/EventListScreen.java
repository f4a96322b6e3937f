/*
 * Shows a feed as a scrolling list of entries beside a detail pane, sliding between the two inside
 * one container. readFrom picks the feed, layout loads it and builds one text row per entry, and
 * refreshLayout gives all rows the tallest row's height and places the detail pane one container
 * width to the right. mode is 1 while the list shows and 2 while the detail shows; keys, a
 * horizontal swipe or a tap switch modes, and showDetail fills the single detail item for the
 * chosen entry.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class EventListScreen extends Page {

	/**
	 * Fallback style indices, copied into layout wherever layout holds a negative value.
	 */
	public static byte[] defaultStyles;

	public Feed feed;
	public int selectedIndex;

	public LayoutPanel mainContainer;
	public LayoutPanel listContainer;
	public LayoutPanel detailContainer;
	public TextItem detailItem;

	public FontStyle font;

	/**
	 * 1 shows the list, 2 the detail pane.
	 */
	public byte mode;

	/**
	 * Set once a swipe switches views, so the rest of that gesture is ignored; pointerDragged
	 * clears it.
	 */
	public boolean ignoreInput;

	/**
	 * Height shared by every list row: the tallest row's height after refreshLayout.
	 */
	public short itemHeight;

	/**
	 * Reads a short resource index naming the feed, then skips a byte and two strings. Failures
	 * are swallowed and leave feed unset.
	 */
	public final void readFrom(final DataInputStream inputStream) {
		try {
			feed = (Feed) GameCanvas.instance.resources[inputStream
					.readShort()];
			inputStream.readByte();
			TextUtil.readString(inputStream);
			TextUtil.readString(inputStream);
		} catch (Exception e) {
		}
	}

	public final void layout() {
		super.layout();

		// Negative entries fall back to defaultStyles, or to 0 when the default is also negative;
		// a freshly made array starts as all zeros, so none of its entries is replaced.
		if (layout == null) {
			layout = new byte[defaultStyles.length];
		}

		for (int i = layout.length - 1; i >= 0; i--) {
			if (layout[i] < 0) {
				layout[i] = (defaultStyles[i] < 0) ? 0 : defaultStyles[i];
			}
		}

		try {
			// The feed is loaded before rows are built; an exception is printed, and the page
			// keeps whatever rows were added.
			feed.load();

			mainContainer = new LayoutPanel();
			mainContainer.setBounds(0, 0, GameCanvas.instance.getWidth(),
					GameCanvas.instance.getHeight());

			listContainer = new LayoutPanel();
			mainContainer.addChild(listContainer);

			detailContainer = new LayoutPanel();
			mainContainer.addChild(detailContainer);

			font = new FontStyle();
			itemHeight = 0;
			selectedIndex = 0;
			detailItem = null;

			if (feed.entries != null) {
				int count = feed.entries.size();

				TextItem item;

				for (int i = 0; i < count; i++) {
					item = new TextItem();
					item.background = GameCanvas.instance.records[layout[4]];
					item.breakWords = false;

					// Row text is the title in bold tags when there is one, plus the subtitle on a
					// second line when it is non-empty.
					String text = (feed.getTitle(i) == null) ? ""
							: "<b>" + feed.getTitle(i) + "</b>";

					String data = feed.getSubtitle(i);

					if (data != null && data.length() > 0) {
						text += "\n" + data;
					}

					item.maxLines = -1;
					item.setTextColor(layout[1]);
					item.setHighlightColor(layout[3]);
					item.setBorder(layout[0]);
					item.pendingText = text;
					item.setMargin(2);
					item.font = font;
					item.wrap = true;
					item.enabled = true;

					listContainer.addChild(item);
				}

				listContainer.focusPrevious();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when building failed, so the page always starts in list mode.
		mode = 1;
	}

	/**
	 * Rows are laid out to the container width, then each gets the tallest height and is stacked
	 * to overlap the previous one by a pixel, starting one pixel left and one wider on the right.
	 * Three rows 20, 30 and 25 high all become 30 high, at y = 0, 29 and 58.
	 */
	public final void refreshLayout() {
		super.refreshLayout();

		itemHeight = 0;

		listContainer.setBounds(0, 0, mainContainer.width, viewHeight);

		if (feed.entries != null) {
			int count = feed.entries.size();

			TextItem item;

			int y = 0;

			listContainer.layoutToWidth(mainContainer.width);
			for (int i = 0; i < count; i++) {
				item = (TextItem) listContainer.getChild(i);
				if (item.height > itemHeight) {
					itemHeight = item.height;
				}
			}

			for (int i = 0; i < count; i++) {
				item = (TextItem) listContainer.getChild(i);

				item.textColorIndex = layout[5];
				item.setBounds(-1, y, item.width + 2, itemHeight);

				y += itemHeight - 1;
			}

			listContainer.updateExtents();
		}

		// The detail pane starts one container width to the right; clampCenterOn(contentWidth, 0)
		// scrolls over to it and clampCenterOn(0, 0) back.
		detailContainer.setBounds(mainContainer.width, 0, mainContainer.width,
				viewHeight);
		detailContainer.updateExtents();

		mainContainer.setBounds(0, topBarHeight, GameCanvas.instance.getWidth(),
				viewHeight);
		mainContainer.updateExtents();
	}

	public final void render(Graphics g) {
		super.render(g);

		if (mainContainer != null) {
			mainContainer.paint(g, 0, 0);
		}
	}

	/**
	 * In detail mode it switches back to the list and returns true; in list mode it returns false
	 * and changes nothing.
	 */
	public final boolean isModal() {
		if (mode == 1) // Already showing the list
			return false;

		mode = 1;
		mainContainer.clampCenterOn(0, 0);

		return true;
	}

	public final boolean handleKey(int keyCode) {
		if (super.handleKey(keyCode)) {
			return true;
		}

		switch (mode) {
		case 1:
			listContainer.moveFocus(keyCode, false);

			// Keys 12 and 11 open the detail of selectedIndex and enter mode 2.
			if ((keyCode == 12)
					|| (keyCode == 11)) {
				if (selectedIndex >= 0) {
					showDetail(selectedIndex);
					mode = 2;
					mainContainer.clampCenterOn(mainContainer.contentWidth, 0);
					return true;
				}

				break;
			}

			if (feed.entries != null) {
				int count = feed.entries.size();

				if (Widget.focusedWidget != null) {
					((TextItem) Widget.focusedWidget)
							.setTextColor(1);
				}

				TextItem item;

				// The focused row becomes selectedIndex, takes colour index 5 and refills the
				// detail item before the pane is shown.
				for (int i = count - 1; i >= 0; i--) {
					item = (TextItem) listContainer.getChild(i);

					if (item == Widget.focusedWidget) {
						selectedIndex = i;
						item.setTextColor(5);

						showDetail(i);
					}
				}

				// The scroll target grows in proportion to the index: content 500 high, view 200,
				// 11 rows and index 5 give 300 * 5 / 10 = 150 plus half a row. count > 1 prevents
				// division by zero.
				if (selectedIndex >= 0 && count > 1) {
					listContainer
							.centerOnPoint(
									listContainer.width >> 1,
									(listContainer.contentHeight - listContainer.height)
											* selectedIndex / (count - 1)
											+ (itemHeight >> 1), true);
				}
			}

			break;
		default:
			// In detail mode only key 10 returns to the list.
			if (keyCode == 10) {
				mode = 1;
				mainContainer.clampCenterOn(0, 0);
			}

			break;
		}

		return false;
	}

	/**
	 * In detail mode, held keys 8 and 9 scroll the pane 10 pixels per update vertically and 10 and
	 * 11 horizontally; when both keys of a pair are held, the later check wins. mainContainer is
	 * smooth-scrolled on every update in either mode.
	 */
	public final void update() {
		super.update();

		switch (mode) {
		case 1:
			listContainer.smoothScroll();
			break;
		case 2:
			if (detailContainer != null) {
				int x = 0, y = 0;

				if (GameCanvas.instance.isKeyDown(9)) {
					y = 10;
				}

				if (GameCanvas.instance.isKeyDown(8)) {
					y = -10;
				}

				if (GameCanvas.instance.isKeyDown(11)) {
					x = 10;
				}

				if (GameCanvas.instance.isKeyDown(10)) {
					x = -10;
				}

				detailContainer.scrollBy(x, y);
				detailContainer.smoothScroll();
			}

			break;
		}

		mainContainer.smoothScroll();
	}

	/**
	 * In the list, a drag more than 60 pixels left of the press point opens the detail of the row
	 * under the pointer; smaller moves scroll the list by the vertical change since lastY. In the
	 * detail, a drag more than 60 pixels right returns to the list; otherwise the pane scrolls
	 * vertically.
	 */
	public final void pointerMoved(int x, int y) {
		if (ignoreInput) {
			return;
		}

		if (mode == 1) {
			if (GameCanvas.instance.pressX - x > 60) {
				Widget hitItem = listContainer.findItemAt(
						x - mainContainer.x, y
								- mainContainer.y);
				int index = listContainer.indexOfChild(hitItem);

				if (index >= 0) {
					ignoreInput = true;

					showDetail(index);

					mode = 2;
					mainContainer.clampCenterOn(mainContainer.contentWidth, 0);
				}
			} else {
				listContainer.scrollBy(0, GameCanvas.instance.lastY - y);
			}
		} else {
			if (x - GameCanvas.instance.pressX > 60) {
				mode = 1;
				ignoreInput = true;
				mainContainer.clampCenterOn(0, 0);
			} else {
				detailContainer.scrollBy(0, GameCanvas.instance.lastY - y);
			}
		}
		
		super.pointerMoved(x, y);
	}

	public final void pointerDragged(int x, int y) {
		ignoreInput = false;
	}

	/**
	 * A tap without a drag sets selectedIndex to the hit row's index, -1 on a miss, and on a hit
	 * focuses that row and opens its detail.
	 */
	public final void pointerReleased(int x, int y) {
		if (ignoreInput) {
			return;
		}

		if (mode == 1) {
			Widget hitItem = listContainer.findItemAt(
					x - mainContainer.x, y
							- mainContainer.y);
			int index = listContainer.indexOfChild(hitItem);

			if (!GameCanvas.instance.dragged) {
				selectedIndex = index;

				if (hitItem != null) {
					hitItem.requestFocus(true);

					showDetail(selectedIndex);

					mode = 2;
					mainContainer.clampCenterOn(mainContainer.contentWidth, 0);
				}
			}
		}
	}

	/**
	 * Does nothing for an out-of-range index or a missing entry list. The detail item is created
	 * on first use and reused; layout nulls it, so a fresh one is made after each re-layout.
	 */
	private void showDetail(int index) {
		if (feed.entries != null && feed.entries.size() > index && index >= 0) {
			if (detailItem == null) {
				detailItem = new TextItem();
				detailItem.breakWords = false;
				detailItem.setTextColor(layout[3]);
				detailItem.setHighlightColor(layout[1]);
				detailItem.setMargin(2);
				detailItem.font = font;
				detailItem.wrap = true;
				detailItem.enabled = false;

				detailContainer.addChild(detailItem);
			}

			// Text is the bold title, then a line joining the image address and subtitle with " -
			// ", then a blank line and the link; null pieces are left out.
			String text, data;

			text = "";

			if ((data = feed.getTitle(index)) != null) {
				text += "<b>" + data + "</b>";
			}

			String subText = "";
			if ((data = feed.getImageUrl(index)) != null) {
				subText += data;
			}

			if ((data = feed.getSubtitle(index)) != null) {
				if (subText.length() > 0) {
					subText += " - ";
				}

				subText += data;
			}

			if (subText.length() > 0) {
				text += "\n" + subText;
			}

			if ((data = feed.getLink(index)) != null) {
				text += "\n\n" + data;
				System.out.println(data);
			}

			detailItem.pendingText = text;
			detailItem.layoutWidth(detailContainer.width);
			detailContainer.updateExtents();
		}
	}
}
