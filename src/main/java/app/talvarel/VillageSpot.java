/*
 * Holds one gem on the draw wheel: its Hero data, its angle, its screen centre, the gem effect and
 * an optional subEffect.
 */
package app.talvarel;

import app.base.BaseState;
import app.sprite.Sprite;
import game.role.Hero;

public final class VillageSpot extends BaseState {

    public Sprite effect;
    public int angle;
    public int x;
    public int y;
    public Hero sprite;
    public Sprite subEffect;

    public VillageSpot() {
        this.effect = null;
        this.subEffect = null;
    }
}
