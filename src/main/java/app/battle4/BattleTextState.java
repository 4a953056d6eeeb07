/*
 * Serves as a base for text-style battle screens, holding display text and count fields; it starts
 * on layer 0, and its onBattleStep does nothing.
 */
package app.battle4;

import app.platform.Text;
import sprite.FinishHandler;

public class BattleTextState extends BattleScreenBase {
    public Text extraText;
    public Text description;
    public Text hint;
    public int level;
    public Text name;
    public int count;

    public BattleTextState() {
        layer = 0;
    }

    @Override
    public void onBattleStep(FinishHandler nextCallback,
                             FinishHandler retryCallback) {}
}
