package app.farm;

import app.GameState;
import app.config.ConfigNode;
import app.object.MapObject;
import app.platform.Text;
import app.village.VillageState;

/**
 * Field plot of kind 3, driven by app.state.walk.ScriptedAction. crop is the planted crop's
 * config (null while the plot is empty or after harvest); ripeTime (from MapObject) is when it
 * can be harvested; harvested is set once its product was collected.
 */
public final class CropItem extends MapObject {
    public VillageState crop;
    public boolean harvested;

    /**
     * Reads the common keys, then the planted crop id ("cropId", or the short key "e") and the
     * harvested flag ("isHarvest", or "h"). An id of 0 or less, or one the crop list lacks,
     * leaves the plot empty.
     */
    @Override
    public void load(ConfigNode node) {
        MapObject.loadFrom(this, node);
        if (node == null) {
            return;
        }
        Text key = new Text("e");
        int cropId = 0;
        if (node.has(key)) {
            cropId = node.getInt(key);
        }
        key.setValue("cropId");
        if (node.has(key)) {
            cropId = node.getInt(key);
        }
        this.crop = cropId > 0 ? GameState.getInstance().farmBuildings.findById(cropId) : null;
        key.setValue("h");
        if (node.has(key)) {
            this.harvested = node.getInt(key) != 0;
        }
        key.setValue("isHarvest");
        if (node.has(key)) {
            this.harvested = node.getInt(key) != 0;
        }
    }
}
