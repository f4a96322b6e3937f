/*
 * Parses a binary map description into arrays: cells grouped in the stream, each with a kind,
 * parameters and target label; a list of points with scaled positions, flags and optional links;
 * and optional extra records. readFrom must read fields in exactly the stream's order, and it
 * replaces the arrays it reads. The remaining overrides just delegate to Page.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends Page
{
    public Cell entries[];
    public short groupCount;

    public Size positions[];
    public byte flags[];
    public short links[][];
    public short count;
    
    public byte extraCount;
    public byte extraTypes[];
    public byte extraKinds[];
    public short extraData[][][];
    
    public final void readFrom(DataInputStream data) throws Exception
    {
        // These header values are read only to move the stream forward.
        data.readByte();
        data.readByte();
        data.readInt();
        data.readInt();
        data.readByte();
        
        byte groupsCount = data.readByte();
        // groupCount counts the cells across all groups read so far, not the groups; each group
        // grows entries by copying the earlier cells into a larger array.
        groupCount = 0;
        
        for (int g = 0; g < groupsCount; g++)
        {
            data.readShort();
            data.readShort();
            short cells = data.readShort();
            Cell[] earlier = entries;
            entries = new Cell[groupCount + cells];
            if (groupCount > 0)
            {
                System.arraycopy(earlier, 0, entries, 0, groupCount);
            }
            
            for (int k = groupCount; k < entries.length; k++)
            {
                Cell cell = entries[k] = new Cell();
                data.readShort();
                cell.kind = data.readByte();
                if (cell.kind > 0)
                {
                    // params holds the short, plus the following byte only when that byte is
                    // positive; readByte is signed, so stored values above 127 count as not
                    // positive.
                    short first = data.readShort();
                    short second = data.readByte();
                    cell.params = new short[second > 0 ? 2 : 1];
                    cell.params[0] = first;
                    if (second > 0)
                    {
                        cell.params[1] = second;
                    }
                }
                // A target is always created, but value is set only for type 9 (two shorts joined
                // by a space, such as "3 7") or types 1, 4, 6, 7 and 10 (a string).
                cell.target = new LabelInfo();
                cell.target.type = data.readByte();
                if (cell.target.type == 9)
                {
                    cell.target.value = "" + data.readShort() + " " + data.readShort();
                }
                if (cell.target.type == 1 || cell.target.type == 4 || cell.target.type == 6 || cell.target.type == 7 || cell.target.type == 10)
                {
                    cell.target.value = TextUtil.readString(data);
                }
            }
            groupCount = (short) entries.length;
        }
        
        count = data.readShort();
        positions = new Size[count];
        flags = new byte[count];
        links = new short[count][];

        for (int j = 0; j < count; j++)
        {
            // toFixed multiplies by one million, so 5 becomes 5000000; stored values beyond 2147
            // in magnitude overflow int.
            positions[j] = new Size(toFixed(data.readInt()), toFixed(data.readInt()));
            flags[j] = data.readByte();
            // Links use the same encoding as cell params, and links[j] stays null when the flag is
            // zero or negative.
            if (flags[j] > 0)
            {
                short first = data.readShort();
                short second = data.readByte();
                links[j] = new short[second > 0 ? 2 : 1];
                links[j][0] = first;
                if (second > 0)
                {
                    links[j][1] = second;
                }
            }
        }
        
        extraCount = data.readByte();
        // The extra arrays are allocated only when the count is positive.
        if (extraCount > 0)
        {
            extraData = new short[extraCount][][];
            extraTypes = new byte[extraCount];
            extraKinds = new byte[extraCount];
            
            for (int e = 0; e < extraCount; e++)
            {
                extraKinds[e] = data.readByte();
                extraTypes[e] = data.readByte();
                byte items = data.readByte();
                // Each extra item holds four values read as a short, two bytes and a short.
                extraData[e] = new short[items][4];
                
                for (int k = 0; k < items; k++)
                {
                    extraData[e][k][0] = data.readShort();
                    extraData[e][k][1] = data.readByte();
                    extraData[e][k][2] = data.readByte();
                    extraData[e][k][3] = data.readShort();
                }
            }
        }
    }
    
    public final void layout()
    {
        super.layout();
    }
    
    private static int toFixed(int p)
    {
        return p * 1000000;
    }
    
    public final void render(Graphics g)
    {
        super.render(g);
    }
    
    public final boolean handleKey(int i)
    {
        // Returns exactly what Page.handleKey returns.
        if (super.handleKey(i))
        {
            return true;
        }
        return false;
    }
    
    public final void update()
    {
        super.update();
    }
}
