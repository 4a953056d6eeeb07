package game.logic.fight;

import app.base.BaseState;

/**
 * The fight part of app.WorldState (GameState.residenceData.settings), created with it. No screen
 * reads a member of it yet, so it holds nothing.
 */
public final class FightSession extends BaseState {
}
