/*
 * Grid action for type 3. On execute it starts a boss effect with argument 0 and queues it on the
 * treasure-map stage. Enablement is kept in blocked, set from Flags.check. Unlike SkipAction, it
 * is never terminal, whatever blocked holds.
 */
package app.battle.action;

import app.platform.Flags;

import app.config.ConfigNode;

import game.battle.action.ActionHandler;
import app.effect3.QianxiBossEffect;

public final class WaitAction extends BaseAction {
    public boolean blocked;

    public WaitAction() {
        gridType = 3;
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
        // Only isEnabled reads blocked here; isTerminal ignores it and always returns false.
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
        callback.action = 6;

        QianxiBossEffect effect = new QianxiBossEffect();
        effect.start(callback, 0);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
