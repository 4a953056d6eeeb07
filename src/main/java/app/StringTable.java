/*
 * Maps numeric ids to names, returning the text Unkown for ids it lacks, either plain or wrapped
 * in colour markup.
 */
package app;

import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectMap;

public final class StringTable extends BaseState {
    public ObjectMap names = null;

    public StringTable() {
        this.names = new ObjectMap();
    }

    public final Text getName(int id) {
        Text key = Text.fromInt(id);
        // Each miss returns a new Text, so callers may change it without touching the table.
        if (!this.names.hasKey(key)) {
            Text fallback = new Text("Unkown");
            return fallback;
        } else {
            return (Text) this.names.getEntry(key);
        }
    }

    // Wraps the name in "`c" + color ... "`C" markup.
    public final Text formatName(int id, Text color) {
        // e.g. color ff0000 and name Wolf give `cff0000Wolf`C; an unknown id returns plain Unkown
        // with no markup.
        Text key = Text.fromInt(id);
        if (!this.names.hasKey(key)) {
            return new Text("Unkown");
        }
        Text name = (Text) this.names.getEntry(key);
        Text close = new Text("`C");
        Text open = new Text("`c");
        Text withColor = open.concatText(color);
        Text withName = withColor.concatText(name);
        return withName.concatText(close);
    }
}
