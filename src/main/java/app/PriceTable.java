/*
 * Reads train entries from a config array and stores three values for each train id from 191 to
 * 195: the valueMin number, the FBPrice number and the name. Entries with any other id are
 * skipped. A later entry with the same id overwrites an earlier one. Fields for ids never seen
 * keep their defaults, zero or null.
 */
package app;

import app.config.ConfigNode;

import app.base.BaseState;
import app.data.DataArray;
import app.platform.Text;

public final class PriceTable extends BaseState {
    // valueMin per train id
    public int price191;
    public int price192;
    public int price193;
    public int price194;
    public int price195;

    // FBPrice per train id
    public int fbPrice191;
    public int fbPrice192;
    public int fbPrice193;
    public int fbPrice194;
    public int fbPrice195;

    // name per train id
    public Text name191;
    public Text name192;
    public Text name193;
    public Text name194;
    public Text name195;

    /**
     * Load train prices from an array of configuration entries.
     */
    public boolean loadPrices(DataArray entries) {
        int count = entries.size();
        
        for (int i = 0; i < count; i++) {
            ConfigNode entry = entries.get(i);
            
            Text trainIdKey = new Text("trainId");
            
            Text fbPrice = new Text("FBPrice");
            
            Text hp = new Text("valueMin");
            
            Text name = new Text("name");
            
            // The id picks one field group. For example, an entry with trainId 193 fills
            // fbPrice193, price193 and name193.
            int trainId = entry.getInt(trainIdKey);
            
            switch (trainId) {
                case 191:
                    fbPrice191 = entry.getInt(fbPrice);
                    price191 = entry.getInt(hp);
                    name191 = entry.getText(name);
                    break;
                case 192:
                    fbPrice192 = entry.getInt(fbPrice);
                    price192 = entry.getInt(hp);
                    name192 = entry.getText(name);
                    break;
                case 193:
                    fbPrice193 = entry.getInt(fbPrice);
                    price193 = entry.getInt(hp);
                    name193 = entry.getText(name);
                    break;
                case 194:
                    fbPrice194 = entry.getInt(fbPrice);
                    price194 = entry.getInt(hp);
                    name194 = entry.getText(name);
                    break;
                case 195:
                    fbPrice195 = entry.getInt(fbPrice);
                    price195 = entry.getInt(hp);
                    name195 = entry.getText(name);
                    break;
            }
        }
        
        // This always reports success, and an empty array leaves every field as it was.
        return true;
    }
}
