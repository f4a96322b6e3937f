/*
 * Loads a column-oriented table from the resource "/<name>.col". The resource holds a one-byte
 * column count, a type byte and name for each column, an int row count, then columns * rows + 1
 * int offsets into one shared data byte array. The cell at (row, column) occupies data from
 * offsets[cell] up to offsets[cell + 1], with cell = row * columns + column; an empty span marks
 * an empty cell. Readers look rows up through rowIndex, which load sets to the identity mapping.
 * cellText turns a cell into a string according to its column type, and cellItem returns a
 * FeedSource. load must run before either; a failure inside it is printed and can leave the fields
 * partly set.
 */
package unnamed;

import java.io.DataInputStream;

public final class ColumnTable extends FeedSource {
    public byte[] columnTypes;
    public String[] columnNames;
    /**
     * Maps a requested row to a stored row; cellItem and cellText always go through it.
     */
    public short[] rowIndex;
    public short rowCount;
    public int columns;
    public int rows;
    public int[] offsets;
    public byte[] data;
    
    public ColumnTable(String name) {
        this.name = name;
    }
    
    public final void load() {
        try {
            DataInputStream dataInputStream = new DataInputStream(GameCanvas.instance.openResource("/" + name + ".col"));
            System.out.println(name);
            columns = dataInputStream.readByte();
            columnTypes = new byte[columns];
            columnNames = new String[columns];
            for (int i = 0; i < columns; i++) {
                columnTypes[i] = dataInputStream.readByte();
                columnNames[i] = TextUtil.readString(dataInputStream);
            }
            rows = dataInputStream.readInt();
            // One offset more than there are cells, so the last cell's end is known. With 3
            // columns and 2 rows there are 7 offsets, and cell (1, 2) = 5 ends at offsets[6].
            int offsetCount = columns * rows + 1;
            offsets = new int[offsetCount];
            rowIndex = new short[rows];
            rowCount = (short) rows;
            for (int l = 0; l < offsetCount; l++) {
                offsets[l] = dataInputStream.readInt();
            }
            for (int l = 0; l < rows; l++) {
                rowIndex[l] = (short) l;
            }
            data = ImageUtils.readBytes(dataInputStream);
            dataInputStream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
    
    /**
     * Searches from the last column backwards, so a duplicated name resolves to its highest index.
     * Returns -1 when the name is absent or before load has filled the names.
     */
    public final byte columnIndex(String s) {
        if (columnNames != null) {
            for (byte b = (byte) (columns - 1); b >= 0; b--) {
                if (columnNames[b].equals(s)) {
                    return b;
                }
            }
        }
        return -1;
    }
    
    public final int columnType(int column) {
        return columnTypes[column];
    }
    
    // start of a cell's bytes in data, or -1 if the cell is empty
    private int offset(int row, int column) {
        // Example: with 3 columns, row 1 column 2 is cell 5, empty when offsets[6] equals
        // offsets[5].
        int cell = row * columns + column;
        if (offsets[cell + 1] - offsets[cell] == 0) {
            return -1;
        }
        return offsets[cell];
    }
    
    /**
     * Reads the two-byte value at the cell's start, which callers use as an index into
     * GameCanvas.instance.resources; an empty cell gives -1.
     */
    private short cellIndex(int row, int column) {
        int start;
        if ((start = offset(row, column)) == -1) {
            return -1;
        }
        return ImageUtils.readShort(data, start);
    }
    
    /**
     * Returns null for an out-of-range column, an empty cell, or a column type other than 2, 3 or
     * 6. Types 2 and 3 hold a resource index. Type 6 holds UTF-8 text, wrapped in a new TextItem2
     * for mode 2 or a new ImageItem for mode 3; other modes give null. row must be a valid
     * rowIndex position, or the array access throws.
     */
    public final FeedSource cellItem(int row, int column, int mode) throws Exception {
        if (column >= 0 && column < columnTypes.length) {
            short sortedRow = rowIndex[row];
            int start = offset(sortedRow, column);
            if (start == -1) {
                return null;
            }
            switch (columnTypes[column]) {
                case 2:
                case 3:
                    return (FeedSource) GameCanvas.instance.resources[ImageUtils.readShort(data, start)];
                case 6:
                    switch (mode) {
                        case 2: {
                            TextItem2 textItem2 = new TextItem2();
                            int size = cellSize(sortedRow, column);
                            textItem2.source = new String(data, start, size, "UTF-8");
                            textItem2.visible = true;
                            return textItem2;
                        }
                        case 3: {
                            int size;
                            if ((size = cellSize(sortedRow, column)) == 0) {
                                return null;
                            } else {
                                ImageItem imageItem;
                                (imageItem = new ImageItem()).source = new String(data, start, size, "UTF-8");
                                imageItem.visible = true;
                                return imageItem;
                            }
                        }
                    }
                    return null;
            }
            return null;
        }
        return null;
    }
    
    /**
     * Byte length of a cell's span; 0 means the cell is empty.
     */
    private int cellSize(int row, int column) {
        int cell = row * columns + column;
        return offsets[cell + 1] - offsets[cell];
    }
    
    /**
     * Type 0 is a four-byte int shown in decimal, type 1 UTF-8 text, and type 2 the text of a
     * TextItem2 resource; every other type gives an empty string. Any exception while reading a
     * type 0 or type 1 cell yields null.
     */
    public final String cellText(int row, int column) {
        int sortedRow = rowIndex[row];
        switch (columnTypes[column]) {
            case 0:
                try {
                    int start = offset(sortedRow, column);
                    return ImageUtils.readInt(data, start) + "";
                } catch (Exception exception) {
                    return null;
                }
            case 1:
                try {
                    int start = offset(sortedRow, column);
                    int size = cellSize(sortedRow, column);
                    return new String(data, start, size, "UTF-8");
                } catch (Exception exception2) {
                    return null;
                }
            case 2:
                short index = cellIndex(sortedRow, column);
                if (index == -1) {
                    return null;
                }
                TextItem2 textItem2 = (TextItem2) GameCanvas.instance.resources[index];
                // The text is read after loadText and kept before clearText, so the returned
                // string outlives the item's cleared text.
                textItem2.loadText();
                String text = textItem2.text;
                textItem2.clearText();
                return text;
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                return "";
        }
    }
}
