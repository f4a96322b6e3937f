/*
 * Reads a URL template; markStopped fills in the screen width and variables and hands the result
 * to the platform request, and gaining focus sends command 3.
 */
package unnamed;

import java.io.DataInputStream;

public final class UrlPage extends Page {
    public String urlTemplate;

    public UrlPage() { kind = 12; }

    public final void readFrom(DataInputStream ds) throws Exception {
        this.urlTemplate = TextUtil.readString(ds);
    }

    // substitutes {screen_width} and {url}, then asks the platform to open the result
    public final void markStopped() {
        try {
            String templateSubbed = TextUtil.replaceAll(this.urlTemplate, "{screen_width}",
                GameCanvas.instance.getWidth() + "");
            // Only a template that is exactly "{url}" is replaced whole by the page's url
            // parameter.
            if (templateSubbed.equals("{url}")) {
                templateSubbed = getParam("url");
            }
            // Variables are resolved after both substitutions, so they also apply to the value
            // taken from the url parameter.
            templateSubbed = GameCanvas.resolveVars(templateSubbed);
            GameCanvas.instance.platformRequest(templateSubbed);
        } catch (Exception e) {
        }
    }

    public final void setFocus(boolean b) {
        if (b) GameCanvas.instance.handleCommand(3, null);
    }
}
