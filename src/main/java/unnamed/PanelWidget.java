/*
 * After the base load, a LayoutPanel is read from the same stream and stored in the inherited
 * extra field.
 */
package unnamed;

import java.io.DataInputStream;

public final class PanelWidget extends Widget2 {
    public PanelWidget(StoryScreen screen) { super(screen); }

    public final void load(DataInputStream ds) throws Exception {
        super.load(ds);
        this.extra = new LayoutPanel();
        this.extra.readFrom(ds);
    }
}
