package app.extra;

import app.base.BaseState;
import platform.util.Text;

/**
 * Plain holder of an item name with its bonus and quantity.
 */
public final class ItemEntry extends BaseState {

    public Text name;

    public int bonus;

    public int quantity;
}
