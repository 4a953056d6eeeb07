/*
 * Promo catalog row filled by ShopCatalog.loadPromoItems; index is its source array position.
 */
package app.shop;

import app.platform.Text;

import app.base.BaseState;

public final class PromoItem extends BaseState {
    public int index;
    public Text id;
    public Text name = new Text();
    public Text desc = new Text();
    public Text price;
    public Text priceDesc;
}
