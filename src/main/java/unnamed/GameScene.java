/*
 * Shows a scrollable LayoutPanel below the owner's top bar. load reads the base fields and then a
 * template panel into extra. layout copies that template, binds the copy to the owner's table and
 * selected row, and wraps it to the screen width; refreshLayout then fits it into the view area.
 * update scrolls it from held keys each frame, and the pointer and key handlers pass input to its
 * items. These handlers use scene without a null check, so layout must run before them.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends Widget2
{
    public LayoutPanel scene;

    public GameScene(StoryScreen owner)
    {
        super(owner);
    }
    
    public final void load(DataInputStream source) throws Exception
    {
        super.load(source);
        
        extra = new LayoutPanel();
        extra.readFrom(source);
    }
    
    public final void layout()
    {
        // Binding a copy leaves the template in extra unbound, so it can be laid out again for
        // another row.
        scene = (LayoutPanel) extra.duplicate();
        scene.bindResources(owner.table, owner.selectedRow);
        scene.layoutToWidth(GameCanvas.instance.getWidth());
        
        refreshLayout();
    }
    
    public final void refreshLayout()
    {
        scene.setBounds(0, owner.topBarHeight, GameCanvas.instance.getWidth(), owner.viewHeight);
        scene.updateSize();
        scene.updateExtents();
        
        System.out.println("" + owner.topBarHeight + "," + GameCanvas.instance.getWidth() + " ," + owner.viewHeight);
    }
    
    public final void update()
    {
        if (scene != null)
        {
            int ax = 0;
            int ay = 0;
            
            // Keys 9 and 8 scroll vertically and keys 11 and 10 horizontally, 10 pixels per frame;
            // if both keys on an axis are held, the later check wins.
            if (GameCanvas.instance.isKeyDown(9))
            {
                ay = 10;
            }
            
            if (GameCanvas.instance.isKeyDown(8))
            {
                ay = -10;
            }
            
            if (GameCanvas.instance.isKeyDown(11))
            {
                ax = 10;
            }
            
            if (GameCanvas.instance.isKeyDown(10))
            {
                ax = -10;
            }
            
            // Each unit of difference between the two repeat counters adds 10 pixels of vertical
            // scroll; for example, counts 3 and 0 add 30.
            scene.scrollBy(ax, ay + (GameCanvas.instance.keyRepeats[1] - GameCanvas.instance.keyRepeats[0]) * 10);
            scene.smoothScroll();
        }
    }

    public final void paint(Graphics g)
    {
        if (scene != null)
        {
            scene.paint(g, 0, 0);
        }
    }
    
    public final void pointerMoved(int y)
    {
        // Scrolls by how far the pointer moved since its last y, so dragging upward gives a
        // positive scroll.
        scene.scrollBy(0, GameCanvas.instance.lastY - y);
    }
    
    public final void pointerReleased(int x, int y)
    {
        // Converts the pointer to coordinates relative to the scene.
        Widget was = scene.findItemAt(x - scene.x, y - scene.y);
        
        // A release that ends a drag only focuses the item under the pointer, while a tap
        // activates it.
        if (GameCanvas.instance.dragged)
        {
            if (was != null)
            {
                was.requestFocus(true);
            }
        }
        else
        {
            if (was != null)
            {
                was.activate();
            }
        }
    }
    
    public final boolean handleKey(int keyCode)
    {
        // Key 12 activates the focused widget; focus then moves for every key, and the method
        // always returns false.
        if (keyCode == 12 && Widget.focusedWidget != null)
        {
            Widget.focusedWidget.activate();
        }
        
        scene.moveFocus(keyCode, true);
        return false;
    }
}
