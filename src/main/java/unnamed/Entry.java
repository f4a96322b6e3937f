package unnamed;

// A menu entry: the action it runs, its label and its soft key side (0 left, 1 right)
public final class Entry {
    public byte type;
    public byte textIndex;
    public byte slot;
    /**
     * Read second in a menu entry record: kind, this text, label index, side.
     */
    public String value;
}
