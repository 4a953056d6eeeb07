/*
 * Keeps notice rows and a start id, and save writes them all as one preference set stored under
 * seedKey, which NoticeScreen.load reads back.
 */
package app.notice2;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.PrefStore;
import app.platform.Text;
import app.resource.ResourceFile;

public final class NoticeStore extends BaseState {
    public Text seedKey;

    public Text startKey;
    public int startId;

    public ObjectList entries;

    public NoticeStore() {
        seedKey = new Text();
        seedKey.setValue("noticeSeed");
        startKey = new Text();
        startKey.setValue("startId");
        startId = 0;
        entries = new ObjectList();
    }

    public final void save() {
        PrefStore store = new PrefStore();
        int n = entries.size();
        for (int i = 0; i < n; i++) {

            ObjectList row = (ObjectList)entries.get(i);
            Text rowKey = new Text();
            // Rows are keyed by position, key_0, key_1 and so on, so on reading any key except
            // startKey is treated as a row.
            rowKey.setValue("key_");
            Text suffix = rowKey.appendInt(i);
            store.putList(suffix, row);
        }
        store.putInt(startKey, startId);
        ResourceFile file = new ResourceFile();
        // Mode 2 matches the mode NoticeScreen uses when reading this file.
        file.mode = 2;
        store.write(file);

        file.save(seedKey);
    }
}
