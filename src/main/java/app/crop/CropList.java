package app.crop;

import app.base.BaseState;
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
}
