/*
 * Grid action for type 2. On execute it starts a boss effect with argument 2 and queues it on the
 * treasure-map stage. Enablement lives in blocked, set from Flags.check, and that same field makes
 * the action terminal only while it is not blocked.
 */
package app.battle.action;

import app.platform.Flags;

import app.config.ConfigNode;

import game.battle.action.ActionHandler;
import app.effect3.QianxiBossEffect;

public final class SkipAction extends BaseAction {
    public boolean blocked;

    public SkipAction() {
        gridType = 2;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // isEnabled and isTerminal both read blocked, so this one call changes both answers at
        // once.
        blocked = Flags.check(enabled);
    }

    @Override
    public final boolean isEnabled() {
        return !blocked;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void execute() {
        ActionHandler callback = new ActionHandler();
        callback.action = 14;

        QianxiBossEffect effect = new QianxiBossEffect();
        effect.start(callback, 2);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return !blocked;
    }
}
