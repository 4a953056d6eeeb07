package logic.title;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * Player titles by key. get(key, fallback) gives the title named key; a key that is not in the
 * table is shown as it is, and an empty key as fallback. load reads rows {Key, Name}.
 */
public final class TitleTable {
    public ObjectList entries = new ObjectList();

    public final HeroConfig get(Text key, Text fallback) {
        if (key != null) {
            for (int i = 0; i < entries.size(); i++) {
                HeroConfig entry = (HeroConfig) entries.get(i);
                if (entry.key.equalsText(key)) {
                    return entry;
                }
            }
        }
        HeroConfig shown = new HeroConfig();
        if (key != null && key.length() > 0) {
            shown.key = key;
            shown.name = key;
        } else {
            shown.name = fallback == null ? new Text() : fallback;
        }
        return shown;
    }

    public final void load(DataArray rows) {
        entries = new ObjectList();
        if (rows == null) {
            return;
        }
        Text keyKey = new Text("Key");
        Text nameKey = new Text("Name");
        for (int i = 0; i < rows.size(); i++) {
            ConfigNode row = rows.get(i);
            HeroConfig entry = new HeroConfig();
            entry.key = row.getText(keyKey);
            entry.name = row.has(nameKey) ? row.getText(nameKey) : entry.key;
            entries.add(entry);
        }
    }
}
