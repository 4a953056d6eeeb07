package app.farm;

import app.object.MapObject;

/**
 * Base of the manor items that have a level. The level is kept at index 0 of the object's
 * guarded actions array (MapObject sizes it to one), so getStage and setLevel read and write
 * that slot.
 */
public abstract class LevelItem extends MapObject {

    @Override
    public int getStage() {
        return this.actions.getValue(0);
    }

    @Override
    public void setLevel(int level) {
        this.actions.setValue(0, level);
    }

    @Override
    public void load(app.config.ConfigNode node) {
        MapObject.loadFrom(this, node);
    }
}
