/*
 * Shows a route map: it reads node, hotspot and route data from a stream, lays them out over a
 * scrollable map image and lets the player move around it. readFrom must run before layout, and
 * layout before refreshLayout. refreshLayout turns the stored per-mille node positions into pixel
 * positions in screenPositions, which hotspot placement, route drawing, key navigation and camera
 * movement all read afterwards. The viewport's children are added in a fixed order: the map layer,
 * then one hotspot per label, then the info panel. That is why label i is fetched as child i+1.
 * Mode 0 scrolls when the cursor pushes an edge, mode 1 eases the camera along route steps, and
 * mode 2 moves key focus between labels.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RouteMapScreen extends Page {
	
	
	/**
	 * The fields must be read in exactly this order to keep the stream aligned. A negative tilemap
	 * index leaves follower null. A label's tail depends on its type: type 9 reads two shorts
	 * joined by a space, types 1, 4, 6, 7 and 10 read a string, and other types read nothing more.
	 */
	public final void readFrom(DataInputStream dis) throws Exception {
		mapIndex = dis.readShort();
		short tilemapIdx = dis.readShort();
		follower = tilemapIdx >= 0 ? (TileMap2)GameCanvas.instance.resources[tilemapIdx] : null;
		mode = dis.readByte();
		
		// Node 数据
		nodeCount = dis.readShort();
		// nodeLinks[i] stays null for node types 0 and 1, and refreshLayout reads links only for
		// type 2.
		nodePositions = new short[nodeCount][2];
		nodeTypes = new byte[nodeCount];
		nodeLinks = new short[nodeCount][];
		for (int i=0; i<nodeCount; i++) {
			nodePositions[i][0] = dis.readShort();
			nodePositions[i][1] = dis.readShort();
			nodeTypes[i] = dis.readByte();
			// For example, a type 2 node with into=5 and target=0 stores {5}, while target=3
			// stores {5, 3}.
			if (nodeTypes[i] > 1) {
				final short into = dis.readShort();
				final short target = dis.readByte();
				nodeLinks[i] = new short[target > 0 ? 2 : 1];
				nodeLinks[i][0] = into;
				if (target > 0) {
					nodeLinks[i][1] = target;
				}
			}
		}
		
		// 热点数据
		labelCount = dis.readShort();
		if (labelCount > 0) {
			labels = new LabelInfo[labelCount];
			labelBounds = new short[labelCount][6];
			labelTexts = new String[labelCount];
			for (int i=0; i<labelCount; i++) {
				// The stream gives the node index before width and height, which is why slot 2 is
				// filled first.
				labelBounds[i][2] = dis.readShort();
				labelBounds[i][0] = dis.readShort();
				labelBounds[i][1] = dis.readShort();
				labelBounds[i][3] = dis.readByte();	// 0为不画按钮
				labelBounds[i][4] = dis.readByte();
				labelTexts[i] = TextUtil.readString(dis);
				// Slot 5 is a resource index for the description image, and openSelected treats a
				// negative value as no image.
				labelBounds[i][5] = dis.readShort();
				labels[i] = new LabelInfo();
				labels[i].type = dis.readByte();
				if (labels[i].type == 9) {
					labels[i].value = new StringBuffer().append(dis.readShort()).append(" ").append(dis.readShort()).toString();
				}
				if (labels[i].type == 1 || labels[i].type == 4 || labels[i].type == 6 || labels[i].type == 7 || labels[i].type == 10) {
					labels[i].value = TextUtil.readString(dis);
				}
			}
		}
		
		// Route data
		routeCount = dis.readByte();
		// With zero routes, routes stays null; drawRoutes then returns early and
		// locateCenterRoute's loop never runs.
		if (routeCount > 0) {
			routes = new short[routeCount][][];
			routeColorIndex = new byte[routeCount];
			routeFlags = new byte[routeCount];
			for (int i=0; i<routeCount; i++) {
				routeFlags[i] = dis.readByte();
				routeColorIndex[i] = dis.readByte();
				byte paths;
				if ((paths = dis.readByte()) >= 0) {
					// Each step is read as short, byte, byte, short into four short slots.
					routes[i] = new short[paths][4];
					for (int j=0; j<paths; j++) {
						routes[i][j][0] = dis.readShort();
						routes[i][j][1] = dis.readByte();
						routes[i][j][2] = dis.readByte();
						routes[i][j][3] = dis.readShort();
					}
				}
			}
		}
		
	}
	// 跟随滚动的地图，可为null
	public TileMap2 follower;
	// 0为普通地图，可拖动，mode 2为使用标签时的模式
	public byte mode;
	// 地图图片ID
	public int mapIndex;
	
	// 节点坐标（千分比），屏幕坐标按地图尺寸换算
	public short nodeCount;
	/**
	 * Per-mille coordinates, 0 to 1000 across the map image.
	 */
	public short[][] nodePositions;
	/**
	 * Pixel positions on the map layer, rebuilt by every refreshLayout and null before layout and
	 * after release.
	 */
	public short[][] screenPositions;
	public byte[] nodeTypes;
	/**
	 * For type 2 nodes, [0] is compared with the previous page index and the optional [1] with a
	 * story screen's selected row.
	 */
	public short[][] nodeLinks;
	
	// 绘制路线用的多边形顶点
	public short[] arrowXs;
	/**
	 * Four-point buffers reused by setArrowPoints for each route segment.
	 */
	public short[] arrowYs;
	
	// 进入页面时主角所在的节点
	public int centerIndex;
	
	/**
	 * The node the camera is easing toward in mode 1; -1 means it has arrived, and only then do
	 * left and right keys step the route.
	 */
	public int currentNode;
	
	
	// 热点数据：宽，高，节点，按钮样式，第五项，说明图片
	public LabelInfo[] labels;
	public short[][] labelBounds;
	public short[][] labelPositions;
	/**
	 * Held in label order; in the viewport each sits at child index i+1 because the map layer is
	 * added first.
	 */
	public Widget[] labelItems;
	public String[] labelTexts;
	public short labelCount;
	/**
	 * The label under the cursor or the focused label, or -1 for none; openSelected acts on it.
	 */
	public int selectedIndex;
	
	// 路线数
	public byte routeCount;
	// 每条路线的颜色记录索引
	public byte[] routeColorIndex;
	// 路线标志，0时画出连线
	public byte[] routeFlags;
	// routes[i][j]：节点索引，停留标志（0为自动继续），标记样式，颜色索引
	public short[][][] routes;
	//当前使用的路线的索引
	public byte routeIndex;
	//当前路线中的步骤索引
	public short stepIndex;
	//上一步骤走的方向
	public byte lastDirection = 1;
	
	// 用于记录光标上用户用标签在哪个index，为了方便mode为2的keyboard使用
	public short focusedLabel = -1;
	
	// 地图图片层
	public LinkItem mapLayer;
	// 地图的缩放比例
	public short scaleX; public short scaleY;
	    
	// 文字框控制器
	public DropdownBox infoPanel;
	
	// 上次选中的文字框的Item
	public short lastSelected;
	
	
	// 地图四边距离移动界线的最小内空隙
	public short margin;
	// 滚动控制器
	public LayoutPanel viewport;
	
	// 默认设置，设置值为负时使用
	public static byte[] defaults;
	
	
	
	/**
	 * Negative layout entries fall back to defaults, clamped to at least zero. A freshly created
	 * array is all zeros, so defaults are not applied to it.
	 */
	public final void layout() {
		super.layout();
		if (layout == null) {
			layout = new byte[defaults.length];
		}
		for (int i=layout.length-1; i>=0; i--) {
			if (layout[i] < 0) {
				layout[i] = defaults[i] < 0 ? 0 : defaults[i];
			}
		}
        
		// The map layer uses the image resource at mapIndex, sized to the screen width.
		mapLayer = new LinkItem((ImageItem)GameCanvas.instance.resources[mapIndex], null, 0, 1, 1);
		mapLayer.applyWidth(GameCanvas.instance.getWidth(), false);
		viewport = new LayoutPanel();
		viewport.addChild(mapLayer);
		
		// Values stay zero until refreshLayout converts the node positions.
		if (nodeCount > 0) {
			screenPositions = new short[nodeCount][2];
		}
		// mode 2 时标签使用的边框填充
		Fill hotspotFill = null;
		if (mode == 2) {
			hotspotFill = new Fill();
			hotspotFill.set(GameCanvas.instance.records[backgroundIndex].kind, GameCanvas.instance.records[backgroundIndex].colorA, GameCanvas.instance.records[backgroundIndex].colorB);
			// 降低边框颜色的不透明度
			hotspotFill.colorA &= 0x3FFFFFFF;
			hotspotFill.colorB &= 0x3FFFFFFF;
		}
		if (labelCount > 0) {
			labelPositions = new short[labelCount][2];
			labelItems = new Widget[labelCount];
			for (int i=0; i<labelCount; i++) {
				BoxWidget hotspot = new BoxWidget();
				// Style 0 gets no border fill; outside mode 2 hotspotFill is null anyway.
				if (labelBounds[i][3] != 0) {
					hotspot.setFill(hotspotFill);
				}
				hotspot.setAction(labels[i].type, labels[i].value);
				hotspot.setBackgroundIndex(0xE0FFFFFF);
				hotspot.setColorIndex(2);
				hotspot.setStyle(labelBounds[i][3]);
				labelItems[i] = hotspot;
				viewport.addChild(hotspot);
			}
		}
		
		infoPanel = new DropdownBox();
		infoPanel.open = false;
		viewport.addChild(infoPanel);

	}
	/**
	 * Drops the layout objects, so layout must run again before refreshLayout or render; the data
	 * read by readFrom is kept.
	 */
	public final void release() {
		if (viewport != null) viewport.reset();
		mapLayer = null;
		// Assumes layout has run, since screenPositions and the label arrays are created there.
		for (int i=nodeCount-1; i>=0; i--) screenPositions[i] = null;
		screenPositions = null;
		for (int i=labelCount-1; i>=0; i--) {
			labelPositions[i] = null;
			labelItems[i] = null;
		}
		infoPanel = null;
		super.release();
	}
	// 按当前大小换算坐标，重绘路线并定位光标
	public final void refreshLayout() {
		// The order matters: bounds and map size first, then coordinates, then hotspots and routes
		// that use them, and only then centring on the start node.
		super.refreshLayout();
		viewport.setBounds(0, topBarHeight, GameCanvas.instance.getWidth(), viewHeight);
		viewport.updateExtents();
		scaleX = mapLayer.width;
		scaleY = mapLayer.height;
		
		//点坐标转换
		if (nodeCount > 0) {
			for (int i=nodeCount-1; i>=0; i--) {
				// For example, a node at 250 per mille on a 480-pixel map lands at 250*480/1000 =
				// 120.
				screenPositions[i][0] = (short)((nodePositions[i][0] * scaleX) / 1000);
				screenPositions[i][1] = (short)((nodePositions[i][1] * scaleY) / 1000);
			}
		}
		
		// 热点坐标
		if (labelCount > 0) {
			for (int i=labelCount-1; i>=0; i--) {
				BoxWidget l = (BoxWidget)labelItems[i];
				short node = labelBounds[i][2];
				short cx = screenPositions[node][0];
				short cy = screenPositions[node][1];
				// 热点尺寸
				int width = (labelBounds[i][0] * scaleX) / 1000;
				int height = (labelBounds[i][1] * scaleY) / 1000;
				l.setBounds(cx - (width >> 1), cy - (height >> 1), width, height);
				l.rebuildPixels();
			}
		}
		
		// 路线重绘
		try {
			arrowXs = new short[4];
			arrowYs = new short[4];
			// Graphics can only be taken from a mutable image, so the map is first copied onto a
			// blank one of the same size; the copy then replaces the layer's image.
			Image routeImage = Image.createImage(mapLayer.content.image.getWidth(), mapLayer.content.image.getHeight());
			Graphics routeGraphics = routeImage.getGraphics();
			routeGraphics.drawImage(mapLayer.content.image, 0, 0, 0);
			System.gc();
			drawRoutes(routeGraphics);
			mapLayer.content.image = routeImage;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		// The margin in pixels that update uses to detect the cursor pressing a viewport edge.
		margin = 3;
		// A type 2 node linked to the previous page is taken at once if it has no row. With a row,
		// it matches only when that page is kind 2 and its selected row equals the stored value,
		// and the scan goes on. If nothing matches, the lowest-index type 1 node is used, because
		// the downward loop keeps overwriting firstDefault.
		if (mode == 0) {
			centerIndex = -1;
			int firstDefault = -1;
			// 获得主角人物所处的地点节点
			int previousPage = GameCanvas.instance.getPreviousIndex();
			for (int i=nodeCount-1; i>=0; i--) {
				if (nodeTypes[i] == 2) {
					if (nodeLinks[i][0] == previousPage) {
						if (nodeLinks[i].length == 1) {
							centerIndex = i;
							break;
						} else if (GameCanvas.instance.pages[previousPage].kind == 2 && nodeLinks[i][1] == ((StoryScreen)(GameCanvas.instance.pages[previousPage])).selectedRow) {
							centerIndex = i;
						}
					}
				} else if (nodeTypes[i] == 1) {
					firstDefault = i;
				}
			}
			// 默认使用第一个类型为1的节点
			if (centerIndex == -1) centerIndex = firstDefault;
			
			if (centerIndex >= 0) {
				// 寻找的是主角所在地点，激活该地点成为一个激活的热点（即默认的）
				short centerX = screenPositions[centerIndex][0];//小心别搞反了
				short centerY = screenPositions[centerIndex][1];
				// The hit test runs before scrollToCenter, against the scroll offset as it stands.
				selectedIndex = findLabelAt(centerX - viewport.scrollX, centerY - viewport.scrollY);
				viewport.scrollToCenter(centerX, centerY);
				infoPanel.open = true;
				// Resetting lastSelected makes openSelected set up the panel instead of activating
				// the hotspot.
				lastSelected = -1;
				// 打开该热点的说明框
				openSelected();
			} else if (viewport.scrollX < 0 && viewport.scrollY < 0) {
				viewport.scrollToCenter(scaleX >> 1, scaleY >> 1);
			}
			GameCanvas.instance.cursor.setArea(0, topBarHeight, GameCanvas.instance.getWidth(), viewHeight);
			GameCanvas.instance.cursor.setIcon((byte)1, true);
			GameCanvas.instance.cursor.moveTo(viewport.width / 2, topBarHeight + viewport.height / 2);
		} else if ((GameCanvas.instance.cursor != null) && !GameCanvas.pointerDown && mode != 2) {
			GameCanvas.instance.cursor.setArea(0, topBarHeight, GameCanvas.instance.getWidth(), viewHeight);
			GameCanvas.instance.cursor.setIcon((byte)1, true);
			GameCanvas.instance.cursor.moveTo(viewport.width / 2, topBarHeight + viewport.height / 2);
			if (mode == 1) {
				GameCanvas.instance.cursor.locked = true;
			}
		}
		// 找到中心节点所在的路线步骤
		locateCenterRoute();
		// With nothing focused, a simulated right key searches from 0,0. It picks the label with
		// the smallest x + 2*|y| that lies at least 5 pixels right of the origin.
		if (mode == 2) {
			if (focusedLabel < 0) {
				handleKey(11);
			}
			Widget.clearFocus();
			((BoxWidget)(viewport.getChild(focusedLabel + 1))).requestFocus(true);
		}
	}
    /**
     * Clearing lastSelected means the next confirm reopens the panel rather than activating the
     * hotspot.
     */
    public final void markStopped() {
		super.markStopped();
		lastSelected = -1;
	}
	/**
	 * After the movement step, the hotspot under the cursor is tracked in every mode except 2.
	 */
	public final void update() {
		super.update();
		if (!GameCanvas.pointerDown) {
			//自由行走模式
			int vel = 20 * GameCanvas.instance.holdStep;
			int dx = 0;
			int dy = 0;
			if (mode == 0) {
				// Only the vertical checks add viewport.y, because refreshLayout places the
				// viewport at x 0 and y topBarHeight.
				if (GameCanvas.instance.cursor.cursorX > viewport.width - margin) {
					GameCanvas.instance.cursor.cursorX = (short)(viewport.width - margin);
					GameCanvas.instance.cursor.speedX = 0;
					dx = vel;
				} else if (GameCanvas.instance.cursor.cursorX < margin) {
					GameCanvas.instance.cursor.cursorX = margin;
					GameCanvas.instance.cursor.speedX = 0;
					dx = -vel;
				}
				if (GameCanvas.instance.cursor.cursorY > viewport.y + viewport.height - margin) {
					GameCanvas.instance.cursor.cursorY = (short)(viewport.y + viewport.height - margin);
					GameCanvas.instance.cursor.speedY = 0;
					dy = vel;
				} else if (GameCanvas.instance.cursor.cursorY < viewport.y + margin) {
					GameCanvas.instance.cursor.cursorY = (short)(viewport.y + margin);
					GameCanvas.instance.cursor.speedY = 0;
					dy = -vel;
				}
				// The follower scrolls by the same amount, so both layers move together.
				if (follower != null) {
					follower.scroll(dx, dy);
				}
				viewport.scrollBy(dx, dy);
			} else if (mode == 1 && currentNode >= 0) {
				// 沿路线移动
				viewport.clampCenterOn(screenPositions[currentNode][0], screenPositions[currentNode][1]);
				GameCanvas.instance.cursor.anchorX = (short)(viewport.x + screenPositions[currentNode][0] - viewport.targetX);
				GameCanvas.instance.cursor.anchorY = (short)(viewport.y + screenPositions[currentNode][1] - viewport.targetY);
				// Each frame covers a quarter of the remaining distance. For 100 pixels the steps
				// are 25, 18, 14 and so on; once the remainder is 3, the shift rounds to 0 and the
				// scroll snaps to the target.
				int tx = (viewport.targetX - viewport.scrollX) >> 2;
				int ty = (viewport.targetY - viewport.scrollY) >> 2;
				viewport.scrollX += tx;
				viewport.scrollY += ty;
				if (tx == 0 && ty == 0) {
					viewport.scrollX = viewport.targetX;
					viewport.scrollY = viewport.targetY;
					// Arrival sets currentNode to -1 so keys can step; a stop flag of 0 instead
					// continues at once in the last direction.
					currentNode = -1;
					if (mode == 1) {
						short action = routes[routeIndex][stepIndex][1];
						if (action == 0) {
							stepRoute(lastDirection);
						}
					}
				}
				viewport.targetX = viewport.scrollX;
				viewport.targetY = viewport.scrollY;
				// The anchor is clamped to the viewport rectangle, then copied to the cursor
				// position.
				if (GameCanvas.instance.cursor.anchorX < viewport.x) {
					GameCanvas.instance.cursor.anchorX = viewport.x;
				} else if (GameCanvas.instance.cursor.anchorX > viewport.x + viewport.width) {
					GameCanvas.instance.cursor.anchorX = (short)(viewport.x + viewport.width);
				}
				if (GameCanvas.instance.cursor.anchorY < viewport.y) {
					GameCanvas.instance.cursor.anchorY = viewport.y;
				} else if (GameCanvas.instance.cursor.anchorY > viewport.y + viewport.height) {
					GameCanvas.instance.cursor.anchorY = (short)(viewport.y + viewport.height);
				}
				GameCanvas.instance.cursor.cursorX = GameCanvas.instance.cursor.anchorX;
				GameCanvas.instance.cursor.cursorY = GameCanvas.instance.cursor.anchorY;
			}
		}
		viewport.smoothScroll();
		if (mode != 2) {
			// Cursor coordinates become viewport-relative before the hit test. Focus and icon
			// change only when the hovered label changes.
			int currentItem = findLabelAt(GameCanvas.instance.cursor.cursorX - viewport.x, GameCanvas.instance.cursor.cursorY - viewport.y);
			if (currentItem != selectedIndex) {
				if (currentItem < 0) {
					GameCanvas.instance.cursor.setIcon((byte)1, false);
					Widget.clearFocus();
				} else {
					GameCanvas.instance.cursor.setIcon((byte)2, false);
					viewport.getChild(currentItem + 1).requestFocus(true);
				}
				selectedIndex = currentItem;
			}
		}
	}
	/**
	 * Returns -1 for the map layer, the info panel or empty space, because matching is by identity
	 * against labelItems.
	 */
	private int findLabelAt(int x, int y) {
		Widget w = viewport.findItemAt(x, y);
		if (w == null) return -1;
		for (int i=labelCount-1; i>=0; i--) {
			if (labelItems[i] == w) return i;
		}
		return -1;
	}
	public final void render(Graphics g) {
		super.render(g);
		if (viewport != null) {
			viewport.paint(g, 0, 0);
		}
		// The cursor is drawn only when no pointer is pressed, as in update's key-driven path.
		if (!GameCanvas.pointerDown) {
			GameCanvas.instance.cursor.paint(g);
		}
	}
	// 把路线画到地图图片上
	private void drawRoutes(Graphics g) {
		// Routes with flag 0 join consecutive step nodes with bands, then every step gets a
		// marker.
		if (routeCount <= 0) {
			return;
		}
		for (int i = routeCount - 1; i >= 0; i--) {
			int j = routes[i].length;
			if (j == 0) {
				continue;
			}
			int rgb = GameCanvas.instance.records[routeColorIndex[i]].colorA;
			short startNode = routes[i][0][0];
			short lastX = screenPositions[startNode][0];
			short lastY = screenPositions[startNode][1];
			if (routeFlags[i] == 0) {
				for (int k = 1; k < j; k++) {
					short node = routes[i][k][0];
					short targetX = screenPositions[node][0];
					short targetY = screenPositions[node][1];
					setArrowPoints(lastX, lastY, targetX, targetY);
					// ORing in 0x80000000 sets the high alpha bit, so a colour with alpha 0 gets
					// alpha 0x80.
					PolygonFill.fill(g, arrowXs, arrowYs, 4, rgb | 0x80000000);
					lastX = targetX;
					lastY = targetY;
				}
			}
			// 节点标记
			for (int k = 0; k < j; k++) {
				short into = routes[i][k][0];
				short X = screenPositions[into][0];
				short Y = screenPositions[into][1];
				short m;
				// A negative step colour index falls back to the route colour. The colour is set
				// before every marker because shape 3 leaves it white.
				if ((m = routes[i][k][3]) < 0) {
					g.setColor(rgb);
				} else {
					g.setColor(GameCanvas.instance.records[m].colorA);
				}
				drawMarker(g, routes[i][k][2], X, Y);
			}
		}
	}
	/**
	 * Shape 1 is an 8-pixel dot and shape 2 a 12-pixel dot. Shape 3 is a 12-pixel dot with a white
	 * 8-pixel centre, forming a ring. Other shapes draw nothing.
	 */
	private static void drawMarker(Graphics g, int shape, int x, int y) {
		switch (shape) {
		case 0:
			return;
		case 1:
			g.fillArc(x - 4, y - 4, 8, 8, 360, 360);
			return;
		case 2:
			g.fillArc(x - 6, y - 6, 12, 12, 360, 360);
			return;
		case 3:
			g.fillArc(x - 6, y - 6, 12, 12, 360, 360);
			g.setColor(0x00FFFFFF);
			g.fillArc(x - 4, y - 4, 8, 8, 360, 360);
			return;
		}
	}
	
	/**
	 * Builds an 8-pixel-thick band, offset ±4 in y when the segment is mostly horizontal and in x
	 * otherwise. For (0,0)-(20,5), dx 20 ≥ dy 5, so the points are (0,-4), (20,1), (20,9), (0,4).
	 */
	private void setArrowPoints(int x1, int y1, int x2, int y2) {
		int dx = x2 <= x1 ? x1 - x2 : x2 - x1;
		int dy = y2 <= y1 ? y1 - y2 : y2 - y1;
		if (dx >= dy) {
			arrowXs[0] = (short)x1;
			arrowXs[3] = arrowXs[0];
			arrowXs[1] = (short)x2;
			arrowXs[2] = arrowXs[1];
			arrowYs[0] = (short)(y1 - 4);
			arrowYs[1] = (short)(y2 - 4);
			arrowYs[2] = (short)(y2 + 4);
			arrowYs[3] = (short)(y1 + 4);
		} else {
			arrowXs[0] = (short)(x1 - 4);
			arrowXs[1] = (short)(x1 + 4);
			arrowXs[2] = (short)(x2 + 4);
			arrowXs[3] = (short)(x2 - 4);
			arrowYs[0] = (short)y1;
			arrowYs[1] = arrowYs[0];
			arrowYs[2] = (short)y2;
			arrowYs[3] = arrowYs[2];
		}
	}
	
	// stepRoute(-1) steps backwards one. stepRoute(0) refreshes the
	// current position, stepRoute(1) steps forwards one.
	private void stepRoute(int delta) {
		// Past either end of a route, stepping wraps to the next or previous route, and from the
		// last route back to the first. For routes of lengths 3 and 2, route 0 step 2 with delta 1
		// becomes route 1 step 0. Setting currentNode makes update start moving.
		short oldIndex = stepIndex;
		int route = routeIndex;
		int i;
		if ((i = oldIndex + delta) < 0) {
			if ((route += delta) < 0) {
				route = routes.length - 1;
			}
			i = routes[route].length - 1;
		} else if (i >= routes[route].length) {
			if ((route += delta) >= routes.length) {
				route = 0;
			}
			i = 0;
		}
		routeIndex = (byte)route;
		stepIndex = (short)i;
		lastDirection = (byte)delta;
		currentNode = routes[routeIndex][stepIndex][0];
	}
	/**
	 * Returns false after its own handling; keys 8 to 11 move focus in mode 2 and 12 confirms in
	 * any mode.
	 */
	public final boolean handleKey(int keyCode) {
		if (super.handleKey(keyCode)) return true;
		if (mode == 2) {
			short[] ss = new short[2];
			short x;
			short y;
			// With no focus, the search measures from the map origin 0,0.
			if (focusedLabel < 0) {
				y = 0;
				x = 0;
			} else {
				short node = labelBounds[focusedLabel][2];
				x = screenPositions[node][0];
				y = screenPositions[node][1];
			}
			short nextFocus = -1;
			// 在按键方向上找最近的标签，横向偏移加倍计算
			if (keyCode == 11) {
				// 右
				short best = 5000;
				// A candidate must lie at least 5 pixels in the key direction. Its score is that
				// distance plus twice the sideways offset. From (100,100), a label at (150,110)
				// scores 70 and beats one at (130,140), which scores 110. On ties the highest
				// index wins, and scores of 5000 or more are never chosen.
				for (int i = labelCount - 1; i >= 0; i--) {
					if (i != focusedLabel) {
						short node = labelBounds[i][2];
						ss[0] = (short)(screenPositions[node][0] - x);
						ss[1] = (short)(screenPositions[node][1] - y);
						short dist;
						if ((dist = ss[0]) >= 5) {
							int off;
							if ((off = ss[1] * 2) <= 0) {
								off = -off;
							}
							int score;
							if ((score = dist + off) < best) {
								nextFocus = (short)i;
								best = (short)score;
							}
						}
					}
				}
			} else if (keyCode == 10) {
				// 左
				short best = 5000;
				// Left mirrors right, using the negated x distance.
				for (int i = labelCount - 1; i >= 0; i--) {
					if (i != focusedLabel) {
						short node = labelBounds[i][2];
						ss[0] = (short)(screenPositions[node][0] - x);
						ss[1] = (short)(screenPositions[node][1] - y);
						int dist;
						if ((dist = -ss[0]) >= 5) {
							int off;
							if ((off = ss[1] * 2) <= 0) {
								off = -off;
							}
							int score;
							if ((score = dist + off) < best) {
								nextFocus = (short)i;
								best = (short)score;
							}
						}
					}
				}
			} else if (keyCode == 9) {
				// 下
				short best = 5000;
				// Down uses the y distance and doubles the x offset.
				for (int i = labelCount - 1; i >= 0; i--) {
					if (i != focusedLabel) {
						short node = labelBounds[i][2];
						ss[0] = (short)(screenPositions[node][0] - x);
						ss[1] = (short)(screenPositions[node][1] - y);
						short dist;
						if ((dist = ss[1]) >= 5) {
							int off;
							if ((off = ss[0] * 2) <= 0) {
								off = -off;
							}
							int score;
							if ((score = off + dist) < best) {
								nextFocus = (short)i;
								best = (short)score;
							}
						}
					}
				}
			} else if (keyCode == 8) {
				// 上
				short best = 5000;
				for (int i = labelCount - 1; i >= 0; i--) {
					if (i != focusedLabel) {
						short node = labelBounds[i][2];
						ss[0] = (short)(screenPositions[node][0] - x);
						ss[1] = (short)(screenPositions[node][1] - y);
						int dist;
						// Up requires a vertical gap greater than 5 pixels.
						if ((dist = -ss[1]) > 5) {
							int off;
							if ((off = ss[0] * 2) < 0) {
								off = -off;
							}
							int score;
							if ((score = off + dist) < best) {
								nextFocus = (short)i;
								best = (short)score;
							}
						}
					}
				}
			}
			// With no candidate, focus stays where it is; selectedIndex follows focusedLabel
			// either way, so it is -1 while nothing is focused.
			if (nextFocus >= 0) {
				focusedLabel = nextFocus;
				Widget.clearFocus();
				((BoxWidget)(viewport.getChild(focusedLabel + 1))).requestFocus(true);
				short node = labelBounds[focusedLabel][2];
				viewport.clampCenterOn(screenPositions[node][0], screenPositions[node][1]);
			}
			selectedIndex = focusedLabel;
		}
		// In mode 1 the route is stepped only while stopped at a node.
		if (mode == 1 && currentNode < 0 && (keyCode == 10 || keyCode == 11)) {
			// at a stop: left steps back, right steps on
			stepRoute(keyCode == 11 ? 1 : -1);
		}
		if (keyCode == 12) {
			// 确定
			openSelected();
		}
		return false;
	}
	// 激活选中的热点并更新说明框
	public final boolean openSelected() {
		// The first confirm on a hotspot fills the info panel at its centre with the label text
		// and description image, and a second confirm on the same hotspot activates it. While the
		// panel is closed, the first confirm also activates. With no selection, the panel is set
		// up empty.
		if (selectedIndex >= 0) {
			Widget l = labelItems[selectedIndex];
			if (lastSelected == selectedIndex) {
				l.activate();
			} else {
				lastSelected = (short)selectedIndex;
				ImageItem panelImage = null;
				if (labelBounds[selectedIndex][5] >= 0) {
					panelImage = ((ImageItem)(GameCanvas.instance.resources[labelBounds[selectedIndex][5]]));
					// The image is loaded only when it is absent and its state is neither 1 nor 3.
					// If it is still null afterwards, the panel shows text only.
					if (panelImage.image == null && panelImage.state != 1 && panelImage.state != 3) {
						panelImage.outOfLayout = true;
						panelImage.loadImage(GameCanvas.instance.getWidth(), false);
						panelImage.outOfLayout = false;
					}
					if (panelImage.image == null) panelImage = null;
				}
				infoPanel.setup(l.x + (l.width >> 1), l.y + (l.height >> 1), panelImage, labelTexts[selectedIndex]);
				if (!infoPanel.open) {
					l.activate();
				} else {
					l.setHovered(true);
				}
			}
		} else {
			infoPanel.setup(0, 0, null, null);
		}
		return false;
	}
	
    public final void pointerMoved(int xPos,int yPos) {
		// Scrolling runs opposite to the drag: moving 10 pixels right scrolls 10 left. The
		// difference is taken before super.pointerMoved runs.
		viewport.scrollBy(GameCanvas.instance.lastX - xPos, GameCanvas.instance.lastY - yPos);
		super.pointerMoved(xPos, yPos);
	}
	public final void pointerReleased(int xPos, int yPos) {
		// A release that was not a drag counts as a tap, so tapping the same hotspot twice
		// activates it.
		if (!GameCanvas.instance.dragged) {
			selectedIndex = findLabelAt(xPos - viewport.x, yPos - viewport.y);
			openSelected();
		}
	}

	/**
	 * Searches routes from the last down and their steps from the first up, stopping at the first
	 * step on the centre node. If none matches, routeIndex, stepIndex and currentNode keep their
	 * values.
	 */
	private void locateCenterRoute() {
		for (byte i = (byte)(routeCount - 1); i >= 0; i--) {
			int numLinks = routes[i].length;
			for (short j = 0; j < numLinks; j++) {
				System.out.println(new StringBuffer().append("CENTER:").append(centerIndex).append("   ").append(routes[i][j][0]).append("   route:").append(i).append("   Step:").append(j).toString());
				if (routes[i][j][0] == centerIndex) {
					stepIndex = j;
					routeIndex = i;
					currentNode = centerIndex;
					return;
				}
			}
		}
	}

}
