/*
 * Reads child widgets from a stream, each introduced by a one-byte type tag, and runs a layout
 * sequence over them. layoutToWidth hands the panel width and its colour and font defaults down to
 * the children, updateSize places them in wrapping rows and stacked blocks, and updateExtents
 * records the content size that scrolling is clamped against. Scrolling uses two offsets: targets,
 * set by scrollBy and the centering methods, and current values, which smoothScroll eases toward
 * the targets or some methods set at once. Painting, hit testing, presses and focus moves all read
 * child positions minus the current offset, and focus lives in the static Widget.focusedWidget.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Scrollable body / content area containing zero or more child widgets.

public final class LayoutPanel extends Widget {
    /**
     * Starts as an empty vector; readFrom replaces it only when the stream gives a nonzero count.
     * paint and childCount check for null, but the other methods assume it is set.
     */
    public Vector children = new Vector();
    public short contentWidth;
    public short contentHeight;
    /**
     * Negative indices on TextItem children are replaced by these panel values during
     * layoutToWidth; textColorIndex also selects the separator colour from
     * GameCanvas.instance.records.
     */
    public byte textColorIndex;
    public byte fontIndex;
    public short scrollX, scrollY;          // current scroll offset
    public short targetX, targetY;          // scroll offset being eased towards

    public LayoutPanel() {
        enabled = true;
        container = true;
        // Type 9 is the tag that updateSize and findItemAt match to recurse into a nested panel.
        type = 9;
    }

    public final void readFrom(DataInputStream ds) throws Exception {
        super.readFrom(ds);
        // The count is a signed byte, so stored values above 127 read as negative and the loop
        // below does not run.
        byte count = ds.readByte();
        if (count == 0) return;
        children = new Vector();
        for (int i = 0; i < count; i++) {
            byte ctype = ds.readByte();
            // A tag with no matching case reads nothing more from the stream and adds no child.
            switch (ctype) {
            case 0x01: {
                LinkItem rr = new LinkItem();
                rr.readFrom(ds);
                children.addElement(rr);
                break;
            }
            case 0x02: {
                TextItem lc = new TextItem();
                lc.readFrom(ds);
                lc.parent = this;
                children.addElement(lc);
                break;
            }
            // Unlike the other cases, this one reads a single byte itself and passes it to the
            // TextItem constructor, without calling readFrom.
            case 0x03:
                // compact label: only a single byte is stored
                addChild(new TextItem(null, null, 0, 100, 0, 0, ds.readByte(), 0, 0));
                break;
            case 0x04: {
                InputWidget tb = new InputWidget();
                tb.readFrom(ds);
                children.addElement(tb);
                break;
            }
            case 0x07: {
                SeparatorItem sd = new SeparatorItem();
                sd.readFrom(ds);
                children.addElement(sd);
                break;
            }
            case 0x0b: {  // nested panel group
                // The parent is set before readFrom here, whereas the TextItem and IconItem cases
                // set it after reading.
                PanelGroup nested = new PanelGroup();
                nested.parent = this;
                nested.readFrom(ds);
                children.addElement(nested);
                break;
            }
            case 0x0c: {
                IconItem opt = new IconItem();
                opt.readFrom(ds);
                opt.parent = this;
                children.addElement(opt);
                break;
            }
            }
        }
    }

    public final void layoutToWidth(int w) {
        // The result is widthPercent of the width passed in, truncated; for example w = 240 and
        // widthPercent = 50 give 120.
        this.width = (short) (w * this.widthPercent / 100);
        int cnt = children.size();
        try {
            for (int i = 0; i < cnt; i++) {
                Widget wd = (Widget) children.elementAt(i);
                // Every child takes this panel's overlay, replacing its own.
                wd.overlay = this.overlay;
                switch (wd.type) {
                case 0x01: ((LinkItem) wd).applyWidth(this.width, false); break;
                // Tag 0x0c is cast to TextItem, so IconItem children receive the same inherited
                // defaults and width layout as text items.
                case 0x0c:
                case 0x02: {
                    TextItem lc = (TextItem) wd;
                    // A negative index means the item inherits from the panel, and the copied
                    // value stays on the item afterwards.
                    if (lc.textColorIndex < 0) lc.textColorIndex = this.textColorIndex;
                    if (lc.fontIndex < 0) lc.fontIndex = this.fontIndex;
                    lc.layoutWidth(this.width);
                    break;
                }
                case 0x04: ((InputWidget) wd).layoutWidth(this.width); break;
                case 0x07: {
                    SeparatorItem sd = (SeparatorItem) wd;
                    sd.resize(this.width);
                    sd.color = GameCanvas.instance.records[this.textColorIndex].colorA;
                    // The accent colour is a blend of the panel's background record colour and its
                    // text record colour, with arguments 50 and 100.
                    sd.accentColor = ImageUtils.blendColors(
                        GameCanvas.instance.records[this.backgroundIndex].colorA,
                        GameCanvas.instance.records[this.textColorIndex].colorA, 50, 100);
                    break;
                }
                case 0x0b: ((PanelGroup) wd).layout(null, this.width); break;
                }
            }
        } catch (Exception ignored) {
            return;
        }
    }

    public final int childCount() { return children != null ? children.size() : 0; }

    public final void updateSize() {
        // fontH holds the top y of the current row, currentX the next free x in that row, and
        // totalH the lowest bottom edge placed so far.
        int fontH = 0;
        int currentX = 0;
        int totalH = 0;
        int cnt = children.size();
        for (int i = 0; i < cnt; i++) {
            Widget wd = (Widget) children.elementAt(i);
            // Each child sizes itself first, so nested panels and groups already have their own
            // layout when they are placed here.
            wd.updateSize();
            switch (wd.type) {
            case 0x01: {
                LinkItem rr = (LinkItem) wd;
                // A link starts a new row when it would overflow and the row already has something
                // in it. For example, with width 240, currentX 200 and a link 60 wide, 260 > 240,
                // so it moves to x 0 on a new row. A link wider than the panel at the start of a
                // row stays at x 0.
                if (currentX + rr.width > this.width && currentX != 0) {
                    currentX = 0;
                    fontH = totalH;
                }
                rr.align(currentX, fontH, this.width, 0);
                currentX += rr.width;
                if (fontH + rr.height > totalH) totalH = fontH + rr.height;
                break;
            }
            case 0x0c:
            case 0x02: {
                TextItem lc = (TextItem) wd;
                // heightPercent is used here as a starting x given as a percent of panel width: 25
                // with width 200 puts the item at x 50. A negative value makes the item a line
                // break instead.
                if (lc.heightPercent >= 0) {
                    if (lc.heightPercent > 0) {
                        lc.x = (short) (lc.heightPercent * this.width / 100);
                    } else {
                        lc.x = 0;
                    }
                    // Starting left of where the previous item ended means the item cannot fit on
                    // this row, so it drops below everything placed so far.
                    if (lc.x < currentX) {
                        fontH = totalH;
                    }
                    lc.y = (short) fontH;
                    currentX = lc.x + lc.width;
                    if (fontH + lc.height > totalH) totalH = fontH + lc.height;
                } else {
                    // As a line break, the item moves the row down by one default-font height and
                    // is not positioned itself.
                    fontH += Font.getDefaultFont().getHeight();
                    totalH = fontH;
                }
                break;
            }
            case 0x04: {
                InputWidget tb = (InputWidget) wd;
                int top = totalH;
                tb.y = (short) (top + 3);
                // horizontalAlign multiplies half the free space: 0 aligns left, 1 centres and 2
                // aligns right. With width 240 and an input 200 wide, (40 >> 1) * 2 = 40, which is
                // flush right.
                tb.x = (short) (((this.width - tb.width) >> 1) * tb.horizontalAlign);
                // The input is one font line tall plus 4, sits 3 below the current bottom and
                // reserves 6 in all, then occupies its own row, which is why currentX and fontH
                // reset after it.
                tb.height = (short) ((tb.fontHolder.font.getHeight()) + 4);
                if (top + tb.height + 6 > totalH) totalH = top + tb.height + 6;
                currentX = 0;
                fontH = totalH;
                break;
            }
            case 0x07: {
                SeparatorItem sd = (SeparatorItem) wd;
                int top = totalH;
                currentX = 0;
                sd.y = (short) top;
                sd.x = (short) (((this.width - sd.width) >> 1) * sd.horizontalAlign);
                fontH = top + sd.height;
                totalH = fontH;
                break;
            }
            case 0x09: {  // nested layout panel
                wd.x = 0;
                // A nested panel is placed at the current row top rather than at totalH, and its
                // height becomes its content height.
                wd.y = (short) fontH;
                ((LayoutPanel) wd).updateExtents();
                wd.setBounds(0, fontH, wd.width, ((LayoutPanel) wd).contentHeight);
                fontH += wd.height;
                totalH = fontH;
                break;
            }
            case 0x0b: {
                int top = totalH;
                currentX = 0;
                wd.x = 0;
                wd.y = (short) top;
                // The group's height was already set by its own updateSize call at the top of the
                // loop.
                fontH = top + ((PanelGroup) wd).height;
                totalH = fontH;
                break;
            }
            }
        }
        // Extents must be recomputed from the positions just assigned before the short-content
        // check below.
        updateExtents();
        if (this.contentHeight < this.height) {
            // paddingY works like the alignment factor above: 0 keeps content at the top, 1
            // centres it and 2 puts it at the bottom. For example, height 300 with content 200 and
            // paddingY 1 shifts every child down by 50.
            int dy = this.paddingY * (this.height - this.contentHeight) / 2;
            for (int i = 0; i < cnt; i++) {
                Widget wd = (Widget) children.elementAt(i);
                wd.y += dy;
            }
        }
    }

    // recompute content extents
    public final void updateExtents() {
        int cnt = children.size();
        this.contentHeight = 0;
        this.contentWidth = 0;
        // The extents are the largest right and bottom edges among the children, so their order
        // does not matter; with no children both are 0.
        for (int i = cnt - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd.x + wd.width > this.contentWidth) this.contentWidth = (short) (wd.x + wd.width);
            if (wd.y + wd.height > this.contentHeight) this.contentHeight = (short) (wd.y + wd.height);
        }
    }

    // move the scroll target, clamped to the content
    public final void scrollBy(int dx, int dy) {
        this.targetX += dx;
        // The upper clamp runs before the lower one, so when the content is smaller than the
        // viewport the negative limit is then raised to 0. For example, contentHeight 500 and
        // height 300 cap targetY at 200.
        if (this.targetX >= this.contentWidth - this.width) this.targetX = (short) (this.contentWidth - this.width);
        if (this.targetX < 0) this.targetX = 0;
        this.targetY += dy;
        if (this.targetY >= this.contentHeight - this.height) this.targetY = (short) (this.contentHeight - this.height);
        if (this.targetY < 0) this.targetY = 0;
    }

    public final void addChild(Widget c) {
        children.addElement(c);
        c.parent = this;
    }
    public final void removeChild(Widget c) { children.removeElement(c); }
    public final void removeAllChildren() { children.removeAllElements(); }
    public final void setTextColorIndex(int v) { this.textColorIndex = (byte) v; }
    public final void setFontIndex(int v) { this.fontIndex = (byte) v; }

    /**
     * Replaces "{key}" with the value of each input child, in child order; each replacement works
     * on the text left by the earlier ones.
     */
    public final String applyParams(String text) {
        int cnt = children.size();
        for (int i = 0; i < cnt; i++) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd.type == 4) {
                text = TextUtil.replaceAll(text, "{" + ((InputWidget) wd).key + "}", ((InputWidget) wd).value);
            }
        }
        return text;
    }

    // builds "?key=value&..." from the input children
    public final String buildQueryString() {
        String qs = "";
        int cnt = children.size();
        for (int i = 0; i < cnt; i++) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd.type == 4) {
                // Only the values are URL-encoded; each pair ends with "&". For example, inputs
                // a="x" and b="y" give "a=x&b=y&" before the step below.
                qs = qs + ((InputWidget) wd).key + "=" + TextUtil.urlEncode(((InputWidget) wd).value) + "&";
            }
        }
        // The trailing "&" is dropped and "?" is prepended; with no input children the result is
        // the empty string.
        if (qs.length() > 0) qs = "?" + qs.substring(0, qs.length() - 1);
        return qs;
    }

    public final void paint(Graphics g, int dx, int dy) {
        if (children == null) return;
        int cnt = children.size();
        // The caller's clip is saved so it can be restored at the end, which stops this panel's
        // clip from cutting off whatever is painted after it.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        int ax = this.x + dx;
        int ay = this.y + dy;
        g.clipRect(ax, ay, this.width, this.height);
        // While the panel is focused and has an overlay, the overlay is drawn instead of the
        // background.
        if (this.focused && this.overlay != null) {
            this.overlay.paint(g, ax, ay, this.width, this.height);
        } else if (this.background != null) {
            this.background.paint(g, ax, ay, this.width, this.height);
        }
        for (int i = 0; i < cnt; i++) {
            Widget wd = (Widget) children.elementAt(i);
            // Children lying entirely outside the scrolled viewport are skipped; the rest are
            // drawn with their origin moved back by the scroll offset.
            if ((wd.y - this.scrollY) > this.height) continue;
            if ((wd.y - this.scrollY + wd.height) < 0) continue;
            if ((wd.x - this.scrollX) > this.width) continue;
            if ((wd.x - this.scrollX + wd.width) < 0) continue;
            wd.paint(g, ax - this.scrollX, ay - this.scrollY);
        }
        g.setClip(oldX, oldY, oldW, oldH);
    }

    public final boolean focusNext() {
        // Focus is cleared first and then given to the enabled child with the highest index, other
        // than the one that had focus. The choice does not depend on where the old focus was, and
        // if no child qualifies the focus stays cleared.
        Widget current = Widget.focusedWidget;
        if (Widget.focusedWidget != null) {
            Widget.clearFocus();
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd != current && wd.enabled) {
                wd.requestFocus(true);
                return true;
            }
        }
        return false;
    }

    public final boolean focusPrevious() {
        int cnt = children.size();
        Widget current = Widget.focusedWidget;
        if (Widget.focusedWidget != null) {
            Widget.clearFocus();
        }
        // This mirrors focusNext but scans from the first child, so the lowest-index enabled child
        // other than the previous focus is chosen.
        for (int i = 0; i < cnt; i++) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd != current && wd.enabled) {
                wd.requestFocus(true);
                return true;
            }
        }
        return false;
    }

    public final int indexOfChild(Widget q) {
        for (int i = children.size() - 1; i >= 0; i--) {
            // The match is by reference, and -1 means the widget is not a direct child.
            if (children.elementAt(i) == q) return i;
        }
        return -1;
    }

    public final Widget getChild(int i) {
        if (i >= 0 && i < children.size()) return (Widget) children.elementAt(i);
        return null;
    }

    public final Widget findItemAt(int px, int py) {
        int cnt = children.size();
        // px and py are viewport coordinates; adding the scroll offset turns them into content
        // coordinates that can be compared with child positions.
        int ax = px + this.scrollX;
        int ay = py + this.scrollY;
        // Scanning from the end means later children win where children overlap; disabled children
        // are never hit.
        for (int i = cnt - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (!wd.enabled) continue;
            if (ax < wd.x) continue;
            if (ax >= wd.x + wd.width) continue;
            if (ay < wd.y) continue;
            if (ay >= wd.y + wd.height) continue;
            if (wd.type == 9) {
                // The hit is passed on with coordinates relative to the nested child, and that
                // call may return null even though the point lies inside the child.
                return ((LayoutPanel) wd).findItemAt(ax - wd.x, ay - wd.y);
            }
            if (wd.type == 11) {
                return ((PanelGroup) wd).findItemAt(ax - wd.x, ay - wd.y);
            }
            return wd;
        }
        return null;
    }

    public final void onPress(int px, int py) {
        System.out.println("TOUCH EBODY: " + px + "," + py + "   ex:" + this.x + " ey:" + this.y + "  ew:" + this.width + " eh:" + this.height);
        int cnt = children.size();
        int ax = px + this.scrollX;
        int ay = py + this.scrollY;
        for (int i = cnt - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            // Every child is sent the press, whether or not the point is inside it. The point is
            // shifted by the scroll offset and made relative to this panel's x and y.
            wd.onPress(ax - this.x, ay - this.y);
        }
        super.onPress(px, py);
    }

    public final int pressedIndex() {
        int cnt = children.size();
        for (int i = cnt - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            // Returns the highest index whose pressed flag is set.
            if (wd.pressed) return i;
        }
        return -1;
    }

    public final boolean activate() {
        int cnt = children.size();
        boolean consumed = false;
        for (int i = cnt - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd.pressed) {
                // Only pressed children are tried, from last to first, and the first one that
                // reports it consumed the action ends the loop.
                if (consumed = wd.activate()) break;
            }
        }
        // When no child consumes it, a panel with a positive kind sends its kind and text to the
        // canvas command handler and counts as handled.
        if (!consumed && this.kind > 0) {
            GameCanvas.instance.handleCommand(this.kind, this.text);
            return true;
        }
        return consumed;
    }

    // moves focus to the nearest enabled child in the given direction
    public final boolean moveFocus(int dir, boolean clipToBody) {
        if (children == null || children.size() == 0) return false;
        int cnt = children.size();
        // With nothing focused, the first enabled child in list order receives focus, whatever the
        // direction.
        if (Widget.focusedWidget == null) {
            Widget.clearFocus();
            for (int i = 0; i < children.size(); i++) {
                Widget wd = (Widget) children.elementAt(i);
                if (wd.enabled) {
                    wd.requestFocus(true);
                    return true;
                }
            }
            return false;
        }
        Widget refWd = Widget.focusedWidget;
        int bestRightDist = 0;
        int rightIdx = -1;
        int bestLeftDist = 0;
        int leftIdx = -1;
        int bestDownDist = 0;
        int downIdx = -1;
        int bestUpDist = 0;
        int upIdx = -1;
        int rightOff = 0, leftOff = 0, downOff = 0, upOff = 0;
        for (int i = cnt - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd == refWd) continue;
            if (!wd.enabled) continue;
            // When clipToBody is set, children lying fully outside the current scrolled viewport
            // cannot be chosen.
            if (clipToBody
                && ((wd.x - this.scrollX) > this.width
                    || (wd.y - this.scrollY) > this.height
                    || (wd.x - this.scrollX + wd.width) < 0
                    || (wd.y - this.scrollY + wd.height) < 0))
                continue;
            // Only the top-left corners of the children are compared.
            int dx = wd.x - refWd.x;
            int dy = wd.y - refWd.y;
            int ax = Math.abs(dx), ay = Math.abs(dy);
            // For each direction the nearest child along that axis wins, and a tie goes to the
            // smaller offset on the other axis. For example, from (0,0), a child at (10,40) and
            // one at (0,20) give down = the second (dy 20) and right = the first (dx 10). A single
            // child can be the best match for both a horizontal and a vertical direction.
            if (dx > 0) {
                if (rightIdx == -1 || dx < bestRightDist || (dx == bestRightDist && ay < rightOff)) { rightIdx = i; bestRightDist = dx; rightOff = ay; }
            } else if (dx < 0) {
                if (leftIdx == -1 || dx > bestLeftDist || (dx == bestLeftDist && ay < leftOff)) { leftIdx = i; bestLeftDist = dx; leftOff = ay; }
            }
            if (dy > 0) {
                if (downIdx == -1 || dy < bestDownDist || (dy == bestDownDist && ax < downOff)) { downIdx = i; bestDownDist = dy; downOff = ax; }
            } else if (dy < 0) {
                if (upIdx == -1 || dy > bestUpDist || (dy == bestUpDist && ax < upOff)) { upIdx = i; bestUpDist = dy; upOff = ax; }
            }
        }
        // Direction codes other than 8 to 11, or a direction with no match, return false and leave
        // the current focus unchanged.
        switch (dir) {
        case 8:  // UP
            if (upIdx >= 0) { Widget.clearFocus(); ((Widget) children.elementAt(upIdx)).requestFocus(true); return true; }
            break;
        case 9:  // DOWN
            if (downIdx >= 0) { Widget.clearFocus(); ((Widget) children.elementAt(downIdx)).requestFocus(true); return true; }
            break;
        case 10: // LEFT
            if (leftIdx >= 0) { Widget.clearFocus(); ((Widget) children.elementAt(leftIdx)).requestFocus(true); return true; }
            break;
        case 11: // RIGHT
            if (rightIdx >= 0) { Widget.clearFocus(); ((Widget) children.elementAt(rightIdx)).requestFocus(true); return true; }
            break;
        }
        return false;
    }

    // eases the scroll offset halfway towards the target
    public final void smoothScroll() {
        // Each call moves half the remaining distance. For example, from 0 toward 100 the steps
        // are 50, 75, 87, 93, 96, 98, 99, and when the half is 0 the offset is set to the target,
        // here 100.
        int dx = (this.targetX - this.scrollX) >> 1;
        if (dx == 0) this.scrollX = this.targetX;
        else this.scrollX += dx;
        int dy = (this.targetY - this.scrollY) >> 1;
        if (dy == 0) this.scrollY = this.targetY;
        else this.scrollY += dy;
    }

    public final void centerOnFocus(boolean clampOnly, boolean forceClamp) {
        if (Widget.focusedWidget == null) return;
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd == Widget.focusedWidget) {
                // The focused child's centre becomes the viewport centre, but only on an axis
                // where the content is larger than the viewport. For example, width 240 with a
                // child at x 400 and 40 wide gives targetX 300. If the focused widget is not a
                // direct child, the targets are unchanged.
                if (this.contentWidth > this.width) {
                    this.targetX = (short) (wd.x - ((this.width - wd.width) >> 1));
                }
                if (this.contentHeight > this.height) {
                    this.targetY = (short) (wd.y - ((this.height - wd.height) >> 1));
                }
            }
        }
        // Without forceClamp the target may fall outside the range 0 to content size minus
        // viewport.
        if (forceClamp) {
            if (this.targetX >= this.contentWidth - this.width) {
                this.targetX = (short) (this.contentWidth - this.width);
            }
            if (this.targetX < 0) this.targetX = 0;
            if (this.targetY >= this.contentHeight - this.height) {
                this.targetY = (short) (this.contentHeight - this.height);
            }
            if (this.targetY < 0) this.targetY = 0;
        }
        // When clampOnly is true only the target moves, and smoothScroll then eases toward it;
        // otherwise the view jumps at once.
        if (!clampOnly) {
            this.scrollX = this.targetX;
            this.scrollY = this.targetY;
        }
    }

    public final void centerOnPoint(int gx, int gy, boolean snapNow) {
        if (Widget.focusedWidget == null) return;
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget wd = (Widget) children.elementAt(i);
            if (wd == Widget.focusedWidget) {
                if (this.contentWidth > this.width) {
                    // The target is set so the focused child's size is centred on the given point,
                    // with no clamping.
                    this.targetX = (short) (gx - (wd.width >> 1));
                }
                if (this.contentHeight > this.height) {
                    this.targetY = (short) (gy - (wd.height >> 1));
                }
                break;
            }
        }
        // When snapNow is false the current offset is set at once; when it is true only the target
        // changes.
        if (!snapNow) {
            this.scrollX = this.targetX;
            this.scrollY = this.targetY;
        }
    }

    public final void scrollToCenter(int px, int py) {
        clampCenterOn(px, py);
        this.scrollX = this.targetX;
        this.scrollY = this.targetY;
    }

    public final void clampCenterOn(int px, int py) {
        // The point becomes the viewport centre and is then clamped. For example, with width 240
        // and content width 1000, px 100 gives -20, which is raised to 0, and px 950 gives 830,
        // which is capped at 760.
        this.targetX = (short) (px - (this.width / 2));
        this.targetY = (short) (py - (this.height / 2));
        if (this.targetX < 0) this.targetX = 0;
        else if (this.targetX > this.contentWidth - this.width) {
            this.targetX = (short) (this.contentWidth - this.width);
        }
        if (this.targetY < 0) this.targetY = 0;
        else if (this.targetY > this.contentHeight - this.height) {
            this.targetY = (short) (this.contentHeight - this.height);
        }
    }

    public final void resetViewport() {
        // Once the viewport matches the content size, both scroll limits become 0.
        this.width = this.contentWidth;
        this.height = this.contentHeight;
    }

    public final void reset() { release(false); }

    /**
     * Each child is released with the same flag, and the child list is emptied only when
     * keepChildren is false.
     */
    public final void release(boolean keepChildren) {
        int cnt = children.size();
        for (int i = 0; i < cnt; i++) {
            Widget wd = (Widget) children.elementAt(i);
            wd.release(keepChildren);
        }
        if (!keepChildren) children.removeAllElements();
    }

    public final Widget duplicate() {
        LayoutPanel copy = new LayoutPanel();
        // copyFrom copies the inherited fields, and the loop deep-copies each child through its
        // own duplicate call and sets the copy as its parent.
        copy.copyFrom(this);
        int cnt = children.size();
        for (int i = 0; i < cnt; i++) {
            Widget src = (Widget) children.elementAt(i);
            Widget dup = src.duplicate();
            copy.children.addElement(dup);
            dup.parent = copy;
        }
        return copy;
    }

    public final void bindResources(ColumnTable table, int row) {
        int cnt = children.size();
        try {
            for (int i = 0; i < cnt; i++) {
                Widget wd = (Widget) children.elementAt(i);
                switch (wd.type) {
                case 0x01: { // LinkItem
                    LinkItem rr = (LinkItem) wd;
                    int colIdx = rr.columnIndex;
                    String name = rr.columnName;
                    // When the stored index is unset, it is looked up by column name and written
                    // back to the child, so later bindings can skip the lookup.
                    if ((colIdx < 0 || colIdx == 255) && name != null && name.length() > 0) {
                        colIdx = table.columnIndex(name);
                        rr.columnIndex = (byte) colIdx;
                    }
                    if (colIdx >= 0 && colIdx < 255) {
                        // A link receives the cell item for this row and column with argument 3,
                        // cast to ImageItem.
                        rr.content = (ImageItem) table.cellItem(row, colIdx, 3);
                    }
                    break;
                }
                case 0x0c:
                case 0x02: { // TextItem
                    TextItem lc = (TextItem) wd;
                    int colIdx = lc.columnIndex;
                    String name = lc.name;
                    if ((colIdx < 0 || colIdx == 255) && name != null && name.length() > 0) {
                        colIdx = table.columnIndex(name);
                        lc.columnIndex = (byte) colIdx;
                    }
                    if (colIdx >= 0 && colIdx < 255) {
                        int ct = table.columnType(colIdx);
                        // Column type 6 supplies a TextItem2 for the cell; any other type supplies
                        // the cell's text, which is stored as pendingText.
                        if (ct == 6) {
                            lc.textBlock = (TextItem2) table.cellItem(row, colIdx, 2);
                        } else {
                            lc.pendingText = table.cellText(row, colIdx);
                        }
                    }
                    break;
                }
                case 0x0b: // PanelGroup
                    ((PanelGroup) wd).bindResources(table, row);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
