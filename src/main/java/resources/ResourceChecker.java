package resources;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * Progress of the "download all resources" check: the resource names still to fetch (pending),
 * how many there were (total), how many are done (index) and the load running now (task). The
 * names come from the resource index file, one name a line (commas also separate names).
 */
public final class ResourceChecker extends BaseState {
    private static ResourceChecker instance;

    public ObjectList pending;
    public int total;
    public int index;
    public LoadTask task;

    public static ResourceChecker getInstance() {
        if (instance == null) {
            instance = new ResourceChecker();
        }
        return instance;
    }

    /** Forgets a finished or abandoned check so the next one starts from the index again. */
    public final void reset() {
        this.pending = null;
        this.total = 0;
        this.index = 0;
        this.task = null;
    }

    /** Name of the resource index: the list of every resource the game may load. */
    public static Text indexFile() {
        return new Text("resindex.txt");
    }

    /** Reads the index (bundled, cached or fetched like any resource) into a list of names. */
    public static ObjectList readIndex(Text file) {
        ObjectList names = new ObjectList();
        ResourceFile in = new ResourceFile();
        if (!in.loadResource(file) || in.data == null) {
            return names;
        }
        String all = Text.fromUtf8(in.data).value;
        for (String part : all.split("[\\r\\n,]+")) {
            String name = part.trim();
            if (name.length() > 0) {
                names.add(new Text(name));
            }
        }
        return names;
    }
}
