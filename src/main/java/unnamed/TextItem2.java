/*
 * Loads text from the archive entry named by source, either directly or, in async mode, by reading
 * a web address from that entry and downloading it on a thread. state is 1 while loading, 2 once
 * text is set and 3 on failure.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TextItem2 extends FeedSource {

	public String text;

	public final void loadText() {
		state = 1;

		if (async) {
			try {
				height = (short) (TextItem2.placeholderSize << 1);
				String url = new String(ImageUtils
						.readAll(GameCanvas.textArchive.openStream(source)),
						"UTF-8");
				// Addresses with one fixed prefix get the canvas title appended as an idApp
				// parameter.
				if (url.startsWith("http://cms.example")) {
					url = url + "idApp=" + GameCanvas.instance.title;
				}

				Thread thread;

				final String address = url;
				thread = new Thread() {
					public final void run() {
						try {
							byte[] data;
							if ((data = loadBytes(address)) != null) {
								text = new String(data, "UTF-8");
							} else
								text = null;
						} catch (Exception e) {
							text = null;
							state = 3;
						}

						state = text != null
								? (byte) 2
								: (byte) 3;

						// Redraw is requested whether the download succeeded or failed.
						GameCanvas.instance.requestRedraw();
					}
				};

				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
				state = 3;
			}
		} else {
			try {
				text = new String(ImageUtils.readAll(GameCanvas.textArchive
						.openStream(source)), "UTF-8");
				state = 2;
			} catch (UnsupportedEncodingException e) {
				text = null;
				state = 3;
			}
		}
	}

	public final void clearText() {
		text = null;
	}
}
