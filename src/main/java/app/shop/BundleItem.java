package app.shop;

import app.base.BaseState;
import platform.lang.Text;

/**
 * Built by loadBundleItems; index records the item's position in the config array.
 */
public final class BundleItem extends BaseState {
    public int index;
    public Text id;
    public Text name = new Text();
    public Text desc = new Text();
    public Text price;
    public Text priceDesc;
}
