package app.crop;

import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;
import app.village.VillageState;

public final class CropList extends BaseState {
    public ObjectList cropItems = null;
    public Text cropKey;

    public CropList() {
        cropItems = new ObjectList();
        cropKey = new Text();
        cropKey.setValue("crop");
    }

    /**
     * Linear search on minLevel that returns the first match, or null when none matches. Every
     * item must be a VillageState.
     */
    public final VillageState findById(int cropId) {
        ObjectList items = cropItems;
        int count = items.size();
        int index = 0;
        VillageState crop = null;
        while (index < count) {
            crop = (VillageState)items.get(index);
            int id = crop.minLevel;
            if (id == cropId)
                return crop;
            index++;
        }
        return null;
    }

    /**
     * Loads the crop table, seed "crops" (ResourceNames.cropsName), one row per crop: Id (kept in
     * minLevel, the crop id findById and the crop node look up), GrowTime (count, seconds), Yield
     * (slot), FarmPoint (bonus, the farm points planting costs), Price (maxCount, the gold it
     * costs), Level (threshold, the level it needs) and Product (rank, the item a harvest gives).
     * The rows replace the crops loaded before; a null table leaves them and returns false.
     */
    public final boolean loadCrops(DataArray rows) {
        if (rows == null) {
            return false;
        }
        cropItems = new ObjectList();
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            ConfigNode row = rows.get(i);
            VillageState crop = new VillageState();
            crop.minLevel = row.getInt("Id", 0);
            crop.count = row.getInt("GrowTime", 0);
            crop.slot = row.getInt("Yield", 0);
            crop.bonus = row.getInt("FarmPoint", 0);
            crop.maxCount = row.getInt("Price", 0);
            crop.threshold = (byte) row.getInt("Level", 0);
            crop.rank = (short) row.getInt("Product", 0);
            cropItems.add(crop);
        }
        return true;
    }
}
