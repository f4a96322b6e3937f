package unnamed;

// The header image of a page: its index in the resource table
public final class DataBlock {
    /**
     * Set only when the page's header index is zero or more.
     */
    public short index;
}
