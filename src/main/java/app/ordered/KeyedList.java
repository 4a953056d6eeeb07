/*
 * Keeps items in insertion order while letting each one be found by a Text key. items holds the
 * entries, and index maps each key to an IntHolder that holds that entry's position in items.
 * Every removal goes through removeAt, which renumbers the holders so that positions stay in step
 * with the list.
 */
package app.ordered;

import app.base.BaseState;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;

public final class KeyedList extends BaseState {

    /**
     * Entries in insertion order. add appends an item and registers its key together, so each
     * position is held by one key's holder.
     */
    public ObjectList items = null;

    public ObjectMap index = null;

    // Shift every entry after `position` down by one and drop the
    // exact-match key mapping.
    private void removeAt(int position) {
        // The loop reads keys.get(i) for each i below items.size(), so it counts on there being as
        // many keys as items. Example: with a→0, b→1 and c→2, removeAt(1) drops b, turns c into 1
        // and leaves items as [A, C].
        int total = items.size();
        ObjectList keys = index.keys();
        for (int i = 0; i < total; i++) {
            Text key = (Text) keys.get(i);
            IntHolder wrapped = (IntHolder) index.getEntry(key);
            if (wrapped.value > position) {
                wrapped.value--;
            } else if (wrapped.value == position) {
                index.removeEntry(key);
            }
        }
        items.removeAt(position);
    }

    public KeyedList() {
        items = new ObjectList();
        index = new ObjectMap();
    }

    public final BaseState get(int idx) {
        return items.get(idx);
    }

    public final void removeByKey(Text key) {
        if (index.hasKey(key)) {
            IntHolder wrapped = (IntHolder) index.getEntry(key);
            removeAt(wrapped.value);
        }
    }

    public final boolean containsKey(Text key) {
        return index.hasKey(key);
    }

    public final int size() {
        return items.size();
    }

    /**
     * A key that is already present makes the call do nothing, so the first item stored under a
     * key is the one kept. The holder gets the position the item is about to take.
     */
    public final void add(BaseState item, Text key) {
        if (!index.hasKey(key)) {
            IntHolder wrapped = new IntHolder();
            wrapped.value = items.size();
            items.add(item);
            index.putEntry(key, wrapped);
        }
    }

    /**
     * Matches by reference, not by equality, and removes only the first occurrence. An item that
     * is not in the list is ignored.
     */
    public final void remove(BaseState item) {
        int total = items.size();
        int target = -1;
        for (int i = 0; i < total; i++) {
            if (items.get(i) == item) {
                target = i;
                break;
            }
        }
        if (target >= 0) {
            removeAt(target);
        }
    }

    public final void clear() {
        items.clear();
        index.clear();
    }

    /**
     * Returns null for a null key or an unknown one.
     */
    public final BaseState getByKey(Text key) {
        if (key != null) {
            if (index.hasKey(key)) {
                IntHolder wrapped = (IntHolder) index.getEntry(key);
                return items.get(wrapped.value);
            }
            return null;
        }
        return null;
    }
}
