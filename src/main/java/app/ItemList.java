/*
 * Keeps a list of player entries without duplicate uids, appending new ones in addItems and, once
 * the list passes 200, trimming it while keeping the first entries under SortKey at the front.
 */
package app;

import app.player.PlayerEntry;
import app.player.SortKey;
import app.base.BaseState;
import app.platform.ObjectList;
import app.ordered.ListSorter;

public final class ItemList extends BaseState {
    public ObjectList items = null;

    public ItemList() {
        this.items = new ObjectList();
    }

    /**
     * Linear scan by uid; returns null when none matches.
     */
    public final PlayerEntry findItemById(int id) {
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            PlayerEntry entry = (PlayerEntry) this.items.get(i);
            if (entry.uid == id) {
                return entry;
            }
        }
        return null;
    }

    public final void addItems(ObjectList list) {
        int i = 0;
        int count = list.size();
        do {
            if (i >= count) {
                break;
            }
            PlayerEntry entry = (PlayerEntry) list.get(i);
            // The check runs against items, which already holds entries added earlier in this
            // call, so duplicates inside list are skipped too.
            PlayerEntry existing = this.findItemById(entry.uid);
            if (existing == null) {
                this.items.add(entry);
            }
            ++i;
        } while (true);
        count = this.items.size();
        // Past 200 entries, keep the 50 most recent at the front and trim the rest.
        if (count > 200) {
            ObjectList recent = this.takeRecent(50);
            // Walks from the end so removals do not shift the entries still to visit; the selected
            // entries are removed so they are not held twice once reinserted.
            int index = count - 1;
            while (index >= 0) {
                PlayerEntry entry = (PlayerEntry) this.items.get(index);
                int found = recent.indexOf(entry);
                if (found >= 0) {
                    this.items.remove(entry);
                }
                --index;
            }
            count = this.items.size();
            if (count > 150) {
                int end = 150 - count;
                this.items.resize(0, end);
            }
            int pos = 0;
            // e.g. 210 entries: the top 50 are removed leaving 160, the rest is trimmed, then the
            // 50 go back at index 0.
            this.items.insertAll(pos, recent);
        }
    }

    public final ObjectList takeRecent(int limit) {
        ObjectList list = new ObjectList();
        list.addAll(this.items);
        GameState state = GameState.getInstance();
        SortKey key = new SortKey();
        key.state = state;
        ListSorter.sort(list, key, false);
        // Keeps the first limit entries in SortKey order; a negative limit keeps them all.
        while (limit >= 0 && list.size() > limit) {
            list.removeAt(list.size() - 1);
        }
        return list;
    }
}
