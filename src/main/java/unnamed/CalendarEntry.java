/*
 * Pairs a three-character date key with the label data read for it.
 */
package unnamed;

public final class CalendarEntry {
	public String key;
	public LabelInfo data;
}
