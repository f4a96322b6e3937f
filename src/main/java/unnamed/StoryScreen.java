package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Table page: shows the rows of its ColumnTable through one Widget2 view; selectedRow is the chosen row
public final class StoryScreen extends Page {
    public ColumnTable table;
    public short selectedRow;
    public Widget2 view;

    public StoryScreen() {
        this.kind = 2;
    }

    // the table's resource index, then the view: 0 row list, 1 row detail, 2 panel, 3 data panel
    public final void readFrom(DataInputStream in) throws Exception {
        // The resource must be a ColumnTable. Views other than 0-2 become DataLoader, and every
        // view reads its own fields next.
        this.table = (ColumnTable) GameCanvas.instance.resources[in.readShort()];
        switch (in.readByte()) {
            case 0:
                this.view = new ScreenPanel(this);
                break;
            case 1:
                this.view = new GameScene(this);
                break;
            case 2:
                this.view = new PanelWidget(this);
                break;
            default:
                this.view = new DataLoader(this);
        }
        this.view.load(in);
    }

    public final void layout() {
        super.layout();
        this.view.layout();
    }

    public final void refreshLayout() {
        super.refreshLayout();
        this.view.refreshLayout();
    }

    public final void update() {
        super.update();
        this.view.update();
    }

    public final void render(Graphics g) {
        super.render(g);
        this.view.paint(g);
    }

    public final boolean handleKey(int keyCode) {
        // The view sees the key only when the page declines it.
        return super.handleKey(keyCode) || this.view.handleKey(keyCode);
    }

    public final void pointerDragged(int x, int y) {
        // GameCanvas delivers the press here, so it becomes the view's press. Moves pass only y.
        this.view.pointerPressed(x, y);
    }

    public final void pointerMoved(int x, int y) {
        this.view.pointerMoved(y);
    }

    public final void pointerReleased(int x, int y) {
        this.view.pointerReleased(x, y);
    }
}
