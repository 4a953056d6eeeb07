/*
 * Wraps one list of items that stays null until something assigns it.
 */
package app.model2;

import app.base.BaseState;
import app.platform.ObjectList;

public final class ItemList extends BaseState {

    public ObjectList items = null;
}
