package app.battle8.effect;

import app.GameState;
import app.battle8.EditorScreen;
import app.battle8.TreeNode;
import app.map.board.PlayerMove;
import app.map.board.StageMap;
import app.platform.Position;
import sprite.Actor;

/**
 * Walks the player one step of a tapped path: moves the pixel position from from to to at speed,
 * then puts the player on the step's cell and takes the step off the owner's pathSteps. The finish
 * handler receives finishTarget (the camera handler) as its argument.
 */
public final class StepEffect extends Actor {
    public EditorScreen owner;
    public int speed;
    public int delay;
    public Position from;
    public Position to;
    public TreeNode step;

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        if (delay > 0) {
            delay--;
            return;
        }
        StageMap map = GameState.getInstance().magicSpaceData.currentMap;
        PlayerMove player = map.playerPosition;
        if (CellEffect.step(player, to, speed)) {
            player.cell = map.getCell(step.x, step.y);
            if (owner.pathSteps != null && owner.pathSteps.size() > 0 && owner.pathSteps.get(0) == step) {
                owner.pathSteps.removeAt(0);
            }
            done = true;
        }
    }
}
