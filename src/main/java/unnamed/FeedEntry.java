/*
 * Holds the four string fields of one feed item, with static getters that read them from a given
 * entry; the Feed passed to the constructor is not stored.
 */
package unnamed;

public final class FeedEntry
{
  public String title;
  public String subtitle;
  public String imageUrl;
  public String link;
  
  FeedEntry(Feed feed) {}
  
  public static String getTitle(FeedEntry entry)
  {
    return entry.title;
  }
  
  public static String getLink(FeedEntry entry)
  {
    return entry.link;
  }
  
  public static String getSubtitle(FeedEntry entry)
  {
    return entry.subtitle;
  }
  
  public static String getImageUrl(FeedEntry entry)
  {
    return entry.imageUrl;
  }
}
