/*
 * One lottery slot: reward name, amount, award value and granted flag.
 */
package app.scene3;

import app.base.BaseState;
import app.platform.Text;

public final class RewardEntry extends BaseState {
    public Text name;
    public int amount;
    public int index;
    public boolean granted;
}
