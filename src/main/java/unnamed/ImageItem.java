/*
 * Loads a picture from its source, scaled to a target width, either on a background thread that
 * fills in the image and size later or at once on the calling thread. state is 1 while an async
 * load runs, 2 once an image is present and 3 on failure; paint draws the image only in state 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends FeedSource {

	public Image image;
	public short maxWidth;
	public boolean fitToScreen;
	// set while a bubble starts its picture's download: that download does not lay the page out again
	public boolean outOfLayout;

	/**
	 * Async: a placeholder box centred in targetWidth stands in until the thread ends. Sync, with
	 * vertical and fitToScreen set: an image taller than the screen is rescaled to width *
	 * screenHeight / height wide, so 240 by 480 on a 320-high screen becomes 160 wide.
	 */
	public final void loadImage(final int targetWidth, boolean vertical) {

		if (async) {
			width = (short) targetWidth;
			height = (short) (placeholderSize << 1);
			offset = (short) (width - placeholderSize >> 1);
			state = 1;

			Thread thread = new Thread() {
				private final boolean outOfLayout;
				{
					// Copied when the thread is created, so later changes to the field do not
					// affect this load.
					outOfLayout = ImageItem.this.outOfLayout;
				}

				public final void run() {
					Image loaded = null;
					try {
						byte[] rawData;

						if ((rawData = loadBytes(source)) != null && (loaded = Image.createImage(rawData, 0, rawData.length)) != null) {
							loaded = ImageUtils.scaleImage(loaded, targetWidth);
							image = loaded;
							width = (short) image.getWidth();
							height = (short) image.getHeight();
						}

						state = image != null
								? (byte) 2
								: (byte) 3;
					} catch (Exception e) {
						e.printStackTrace();
						state = 3;
					}
					if (image != null)
						state = 2;

					if (!outOfLayout) GameCanvas.instance.requestRedraw();
				}
			};

			thread.start();
		} else {
			Image loaded = null;
			if ((loaded = ImageUtils.loadImage(source)) != null) {
				image = ImageUtils.scaleImage(loaded, targetWidth);
			}

			if (image != null) {
				width = (short) image.getWidth();
				height = (short) image.getHeight();

				if (vertical) {
					if (fitToScreen) {
						int g = GameCanvas.instance.getHeight();

						if (height > g && height > 0) {
							int h = width * g / height;
							image = ImageUtils.scaleImage(image, h);
							height = (short) g;
						}
					}
				}

				width = (short) image.getWidth();
				state = 2;
			} else
				state = 3;
		}
	}

	public final void paint(Graphics g, int x, int y) {
		if (state == 2 && image != null)
			g.drawImage(image, x, y, 0);
		else
			super.paint(g, x, y);
	}

	public final void unload() {
		// state is left as is, so paint falls back to the base class because image is null.
		image = null;
	}
}
