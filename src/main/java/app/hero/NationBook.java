package app.hero;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Picture;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * The nations of the "Nation" seed table (an object of nation key to display name), in table
 * order, with their flag pictures ("flag_<key>.png", loaded once and kept).
 */
public final class NationBook extends BaseState {
    /** HeroEntry per nation, the list the profile's nation picker shows. */
    public ObjectList bookTable;
    private ObjectMap byName;
    private ObjectMap flags;

    public NationBook() {
        this.bookTable = new ObjectList();
        this.byName = new ObjectMap();
        this.flags = new ObjectMap();
    }

    /**
     * Replaces the table with the seed's entries; a null node leaves it as it was.
     */
    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        this.bookTable = new ObjectList();
        this.byName = new ObjectMap();
        ObjectList keys = node.keys();
        int count = keys.size();
        for (int i = 0; i < count; i++) {
            Text key = (Text) keys.get(i);
            HeroEntry entry = new HeroEntry(key, node.getText(key));
            this.bookTable.add(entry);
            this.byName.putEntry(key, entry);
        }
    }

    /**
     * The entry of the nation key; a key the table does not hold gets an entry showing the key
     * itself.
     */
    public final HeroEntry entryFor(Text name) {
        if (name == null) {
            name = new Text();
        }
        HeroEntry entry = (HeroEntry) this.byName.getEntry(name);
        return entry != null ? entry : new HeroEntry(name, name);
    }

    /**
     * The flag of the nation key, or null when no flag picture exists for it.
     */
    public final Picture portraitFor(Text name) {
        if (name == null) {
            return null;
        }
        Picture flag = (Picture) this.flags.getEntry(name);
        if (flag == null) {
            Text file = new Text("flag_" + name.value + ".png");
            if (!ResourceFile.tryLoad(file)) {
                return null;
            }
            flag = Picture.loadPicture(file);
            this.flags.putEntry(name, flag);
        }
        return flag;
    }
}
