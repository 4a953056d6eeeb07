/*
 * Pair of item id and count, used for upgrade materials and forge ingredients.
 */
package app.artifact;

import app.base.BaseState;

public final class ItemPair extends BaseState {

    public int itemId;

    public int count;
}
