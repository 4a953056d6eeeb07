/*
 * Wraps a list of items, allocated in the constructor so callers can add to it right away.
 */
package app.extra;

import app.base.BaseState;
import app.platform.ObjectList;

public final class ItemList extends BaseState {

    public ObjectList items = null;

    public ItemList() {
        this.items = new ObjectList();
    }
}
