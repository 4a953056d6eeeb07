/*
 * Named item with a bonus and a quantity; fields only, no behaviour.
 */
package app.extra;

import app.platform.Text;

import app.base.BaseState;

public final class ItemEntry extends BaseState {

    public Text name;

    public int bonus;

    public int quantity;
}
