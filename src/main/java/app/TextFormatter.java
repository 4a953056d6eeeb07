package app;

import app.platform.Text;

/**
 * Fills a layout text with a value: format(value, template) gives the template with each "$0"
 * replaced by value, or the value alone when the template has no "$0" (or is empty).
 */
public final class TextFormatter {

    public final Text format(Text value, Text template) {
        Text shown = value == null ? new Text() : value;
        if (template == null) {
            return shown;
        }
        Text token = GameState.getInstance().tokenDollar0;
        if (template.indexOfText(token) < 0) {
            return shown;
        }
        return template.replaceAll(token, shown);
    }
}
