/*
 * Handles a click on a market grid cell. A click at or past the capacity index offers a slot
 * purchase at the same price that BuyKnapsackAction charges after confirmation. A click on a cell
 * holding an item with a known ItemEntry shows the detail view and a tip popup beside the cell.
 * The popup lists the item's name, its description lines and its unit price.
 */
package app.shop3;

import app.ColorPalette;
import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.tip.TipPopup;
import app.base.BaseState;
import app.stats.CounterHolder;
import app.stats.ItemEntry;
import app.dialog.DialogBox;
import app.platform.ObjectList;
import sprite.FinishHandler;
import sprite.Sprite;

public final class SlotClickHandler extends FinishHandler {
    public int slotIndex;
    public MarketScene market;

    public SlotClickHandler() {
        market = (MarketScene) current;
    }

    @Override
    public final void detach(BaseState parent) {
        GameState gs = GameState.getInstance();
        Rect2 bounds = new Rect2();
        ItemDetailScene selected = (ItemDetailScene) market.itemList.sprites.get(market.itemList.selectedIndex);
        int capacity = gs.player.resources.getValue(17);
        // The buy slot is the entry that refreshSlots places at the capacity index.
        if (market.itemList.selectedIndex >= capacity) {
            BuyKnapsackAction handler = new BuyKnapsackAction();
            handler.market = market;
            // Same formula and clamping as BuyKnapsackAction.detach; keep the two in step so the
            // offered price matches the charge.
            int cost = (capacity - gs.vipGiftData.count) * gs.vipGiftData.limit + gs.vipGiftData.capacity;
            if (cost > gs.vipGiftData.level) {
                cost = gs.vipGiftData.level;
            } else if (cost < gs.vipGiftData.capacity) {
                cost = gs.vipGiftData.capacity;
            }
            Text costText = Text.fromInt(cost);
            Text message = new Text("是否花费").concatText(costText).concatText(new Text("钻石购买背包"));
            // The handler is passed to the dialog so that confirming runs the purchase.
            new DialogBox().open(new Text("购买背包"), message, 6, handler, null);
        } else if (selected.item != null) {
            // The clicked cell's global bounds anchor the popup.
            bounds.x = Sprite.getGlobalX(selected);
            bounds.y = Sprite.getGlobalY(selected);
            bounds.width = selected.screenWidth;
            bounds.height = selected.screenHeight;
            CounterHolder counterHolder = selected.item;
            ItemEntry info = CounterHolder.findItem(selected.item.slot);
            // Only items that findItem knows get the detail view and popup.
            if (info != null) {
                market.listView.visible = true;
                Text separator = new Text("|");
                Text colorStart = new Text("`c");
                Text colorEnd = new Text("`C");
                Text colorWhite = new Text("ffffff");
                Text colorGray = new Text("|`c878787---------------------`C|");
                // The name field is split on '|'. The first part is followed by the gray divider,
                // and later parts are joined by '|' with none after the last; for example A|B|C
                // gives A, then the divider, then B|C.
                ObjectList vec = info.name.split('|');
                Text name = gs.npcNameData.getName(selected.item.slot);
                Text tip = colorStart.concatText(colorWhite);
                int count = vec.size();
                for (int i = 0; i < count; i++) {
                    tip = tip.concatText((Text) vec.get(i));
                    if (i == 0) {
                        tip = tip.concatText(colorGray);
                    } else if (i != count - 1) {
                        tip = tip.concatText(separator);
                    }
                }
                // User tokens in the built text are replaced using the player's name.
                Text body = gs.replaceUserTokens(tip.concatText(colorEnd), true, gs.player.name);
                Text price = new Text("价格：").concatText(Text.fromInt(info.quantity)).concatText(new Text("金币"));
                // The price follows another divider, wrapped in the colour codes with the
                // palette's yellow text.
                Text content = body.concatText(colorGray).concatText(colorStart).concatText(new ColorPalette().yellowText).concatText(price).concatText(colorEnd);
                Text title = name.concatText(separator).concatText(content);
                MarketScene owner = market;
                TipPopup tipPopup = new TipPopup();
                tipPopup.placePopup(title, bounds.x, bounds.y, bounds.width, bounds.height, 32, 160);
                tipPopup.timer = 90;
            }
        }
    }
}
