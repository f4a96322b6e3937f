/*
 * Declares Size, whose constructor takes a width and a height.
 */
package unnamed;

public final class Size {
	public Size(int width, int height) {
	}
}
