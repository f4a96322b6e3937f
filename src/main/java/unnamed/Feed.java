/*
 * Fetches a feed through a parser service and decodes the binary reply into FeedEntry objects,
 * then serves entry fields by index. load sets state to 2 once the stream has been parsed and
 * closed, or to 3 when any exception is thrown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Feed
  extends FeedSource
{
  public String url;
  public Vector entries = new Vector();
  
  public Feed(String path)
  {
    this.name = path;
  }
  
  public final void load()
  {
    try
    {
      this.async = true;
      InputStream stream;
      if (this.async)
      {
        String url = this.url;
        if (url.startsWith("http://cms.appmaker.example"))
        {
          new StringBuffer().append(url).append("idApp=").append(GameCanvas.instance.title).toString();
        }
        // The feed url is URL-encoded and passed as the feed query parameter of the parse path
        // under GameCanvas.FEED_PARSER.
        stream = GameCanvas.openHttp(new StringBuffer().append(GameCanvas.FEED_PARSER).append("/feeds/parse.php?encoding=UTF-8&feed=").append(TextUtil.urlEncode(this.url)).toString());
      }
      else
      {
        stream = GameCanvas.instance.openResource(this.name);
      }
      this.entries = parseEntries(stream);
      stream.close();
      this.state = 2;
    }
    catch (Exception e)
    {
      this.state = 3;
    }
  }
  
  /**
   * Reply format: a short entry count, then for each entry a run of field-byte and string pairs
   * ended by a zero byte; fields 1, 2, 3 and 5 fill title, subtitle, imageUrl and link, and the
   * string of any other field is read and dropped. An IOException ends parsing and returns the
   * entries completed so far, so a truncated reply yields a shorter list.
   */
  private Vector parseEntries(InputStream input)
  {
    Vector items = new Vector();
    DataInputStream data = new DataInputStream(input);
    try
    {
      short count = data.readShort();
      System.out.println(new StringBuffer().append("FEED entries:").append(count).toString());
      for (int i = 0; i < count; i++)
      {
        FeedEntry entry = new FeedEntry(this);
        for (byte field = data.readByte(); field != 0; field = data.readByte())
        {
          String value = TextUtil.readString(data);
          System.out.println(new StringBuffer().append(field).append(" ").append(value).toString());
          switch (field)
          {
          case 1: 
            entry.title = value;
            break;
          case 2: 
            entry.subtitle = value;
            break;
          case 3: 
            entry.imageUrl = value;
            break;
          case 5: 
            entry.link = value;
          }
        }
        System.out.println(new StringBuffer().append("Item: ").append(entry.title).toString());
        items.addElement(entry);
      }
    }
    catch (IOException e)
    {
    }
    return items;
  }
  
  public final String getTitle(int index)
  {
    // An out-of-range index, including any index on an empty list, gives null instead of an
    // exception; the getters below follow the same rule.
    if ((index >= 0) && (index < this.entries.size()))
    {
      return FeedEntry.getTitle((FeedEntry)this.entries.elementAt(index));
    }
    return null;
  }
  
  public final String getLink(int index)
  {
    if ((index >= 0) && (index < this.entries.size()))
    {
      return FeedEntry.getLink((FeedEntry)this.entries.elementAt(index));
    }
    return null;
  }
  
  public final String getSubtitle(int index)
  {
    if ((index >= 0) && (index < this.entries.size()))
    {
      return FeedEntry.getSubtitle((FeedEntry)this.entries.elementAt(index));
    }
    return null;
  }
  
  public final String getImageUrl(int index)
  {
    if ((index >= 0) && (index < this.entries.size()))
    {
      return FeedEntry.getImageUrl((FeedEntry)this.entries.elementAt(index));
    }
    return null;
  }
}
