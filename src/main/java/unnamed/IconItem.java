package unnamed;

import java.io.DataInputStream;

/**
 * TextItem with one extra variant byte stored after all TextItem fields.
 */
public final class IconItem extends TextItem {
    public byte variant;

    public IconItem() {
        this.type = 12;
    }

    @Override
    public final Widget duplicate() {
        IconItem icon = new IconItem();
        icon.copyFrom(this);
        icon.columnIndex = this.columnIndex;
        icon.name = this.name;
        icon.resName = this.resName;
        icon.displayName = this.displayName;
        icon.fontIndex = this.fontIndex;
        icon.textColorIndex = this.textColorIndex;
        icon.highlightColorIndex = this.highlightColorIndex;
        icon.font = this.font;
        icon.variant = this.variant;
        return icon;
    }

    @Override
    public final void readFrom(DataInputStream in) throws Exception {
        super.readFrom(in);
        // Must be read after super.readFrom to match the stream order.
        this.variant = in.readByte();
    }
}
