/*
 * Holds one owned-item record for ItemStore: the item's config, the held count in type and the
 * placed count.
 */
package app.map.board;

import app.map3.ItemConfig;
import app.base.BaseState;

public final class MapCell extends BaseState {
	public ItemConfig itemConfig;
	public int type;
	public int placed;
}
