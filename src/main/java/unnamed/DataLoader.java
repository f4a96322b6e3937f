/*
 * Reads a LayoutPanel from the stream into the inherited extra field; unlike GameScene.load, it
 * does not call the superclass load first.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataLoader extends Widget2
{
    public DataLoader(StoryScreen owner)
    {
        super(owner);
    }

    public final void load(DataInputStream input) throws Exception
    {
        extra = new LayoutPanel();
        extra.readFrom(input);
    }
}
