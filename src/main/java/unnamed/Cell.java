/*
 * Holds one cell that TileMap.readFrom parses: its kind, parameters and target label.
 */
package unnamed;

public final class Cell
{
    public byte kind;
    public short params[];
    public LabelInfo target;
}
