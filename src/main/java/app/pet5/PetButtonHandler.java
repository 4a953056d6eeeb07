/*
 * Handles a finished UI action for the pet evolution screen in one of two modes that setScreen
 * picks. Mode 1 gets a tapped material PetSlot, looks up an owned seed for it, queues an
 * ActionDispatcher aimed at the screen's pet and, for a positive id, fills the dungeon data and
 * opens scene 7. Mode 2 runs after the instant-upgrade dialog: it raises the gift piece colour,
 * deducts resources and materials capped at what is held, stores the materials actually taken in
 * screen.pendingGift, and sends the evolution request. The reply goes to a PetCallback bound to
 * the same screen.
 */
package app.pet5;

import app.ActionDispatcher;
import app.GameState;
import app.Inventory;
import app.battle6.SpiritUpgrade;
import app.base.BaseState;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import game.stage.MapInfo;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import sprite.FinishHandler;
import app.stats.UpgradeCost;
import app.village12.Reserved;
import game.role.Equipment;

/**
 * 宠物界面按钮侦听器。
 * 处理进入副本和花费钻石立即强化。
 */
public final class PetButtonHandler extends FinishHandler {
    /** 关联的PetScreen */
    public PetScreen screen = (PetScreen) PetButtonHandler.current;
    /** 操作模式类型 */
    public int mode;

    /**
     * 处理宠物界面按钮点击事件。
     * 模式1进入槽位对应的副本，模式2花费钻石立即强化。
     *
     * @param result UI操作结果
     */
    @Override
    public final void detach(BaseState result) {
        int cost;
        switch (mode) {
            case 1:
                GameState g = GameState.getInstance();
                // Mode 1 expects a PetSlot here; any other BaseState type throws
                // ClassCastException.
                PetSlot ps = (PetSlot) result;
                int id = Inventory.findOwnedSeed(ps.petIndex);
                // -1 is the only value treated as no seed; an id of 0 still queues the action but
                // sets no dungeon data and opens no scene.
                if (id != -1) {
                    ActionDispatcher ta = new ActionDispatcher();
                    ta.setType(2);
                    g.pendingAction = ta;
                    ta.target = screen.petData;
                    g.clearLists();
                    SpiritUpgrade r = g.dungeonData;
                    if (id > 0) {
                        // The chapter is the id's hundreds part: id 1204 gives chapter 12,
                        // dungeonId 1204 and the level from MapInfo.mapIdOf(1204).
                        r.chapter = id / 100;
                        r.level = MapInfo.mapIdOf(id);
                        r.dungeonId = id;
                        r.mode = 2;
                        r.game.saveBase.createScene(7, 1, false);
                    }
                } else if (!ps.locked) {
                    MenuPanel popup = new MenuPanel();
                    Text msg = new Text("副本还未开启。");
                    popup.openAt(msg, 1, null);
                }
                break;

            case 2:
                PetScreen tpi = screen;
                PetCallback cb = new PetCallback();
                cb.screen = tpi;
                // The colour is raised before the request is built, so the Color field below
                // carries the new colour.
                ++tpi.petInfo.color;
                // Read before any deduction below, so ivf is based on the balance from before this
                // action.
                int diamond = tpi.game.getGems();
                // The cost is read again here rather than reused from the dialog, and diamondCost
                // is what the FBAmt field sends.
                cost = tpi.costData.getCost();
                tpi.diamondCost = cost;
                ObjectMap gif = new ObjectMap();

                UpgradeCost gd = tpi.costData;
                GameState gs = GameState.getInstance();
                int gems = gs.getGems();
                // The minLevel deduction is capped at the gems held: gems 30 and minLevel 50 give
                // addReputation(-30); gems 80 give -50.
                if (gd.minLevel > gems) {
                    gs.addReputation(0 - gems);
                } else {
                    gs.addReputation(0 - gd.minLevel);
                }

                // 扣除持有的材料，不足的部分只扣现有数量。
                int la = gd.costs.size();
                ObjectList keys = gd.costs.keys();
                for (int i = 0; i < la; i++) {
                    Text key = (Text) keys.get(i);
                    Text value = (Text) gd.costs.getEntry(key);
                    int ky = key.toInt();
                    int co = gs.vipGiftData.getCount(ky);
                    int vi = value.toInt();
                    // Example: a required "5" with 3 held records "3" and removes 3; with 7 held
                    // it records "5" and removes 5.
                    if (co >= vi) {
                        gif.putEntry(key, value);
                        gs.vipGiftData.addItem(ky, 0 - vi);
                    } else {
                        gif.putEntry(key, Text.fromInt(co));
                        gs.vipGiftData.addItem(ky, 0 - co);
                    }
                }

                gs.addFarmPoints(0 - cost);
                tpi.pendingGift = gif;
                int r3 = tpi.costData.minLevel;
                // The smaller of the pre-deduction balance and minLevel, sent as YueLi.
                int ivf = (diamond < r3) ? diamond : r3;
                Reserved sm = tpi.game.stateMachine.reserved;
                int petId = tpi.petData.petId;
                Equipment ei = tpi.petInfo;
                ObjectMap gd2 = tpi.pendingGift;
                int cost2 = tpi.diamondCost;
                GameState gs2 = GameState.getInstance();
                Text url = new Text("villagecp");
                Text ctrl = new Text("petgift");
                Text action = new Text("evolutionpetgift");
                short reqCmd = 6300;
                ConfigNode params = new ConfigNode();
                // One key object serves every field; setValue renames it before each put.
                Text tmpKey = new Text();

                tmpKey.setValue("mypId");
                params.put(tmpKey, petId);

                tmpKey.setValue("YueLi");
                params.put(tmpKey, ivf);

                tmpKey.setValue("FBAmt");
                params.put(tmpKey, cost2);

                ConfigNode giftStuff = new ConfigNode();
                tmpKey.setValue("giftStuff");
                params.put(tmpKey, giftStuff);

                ObjectList keys2 = gd2.keys();
                int requiredCount = keys2.size();

                for (int i = 0; i < requiredCount; i++) {
                    Text key = (Text) keys2.get(i);
                    Text t = (Text) gd2.getEntry(key);
                    // Each amount taken is sent as negative text, so "3" becomes "-3".
                    Text iv = new Text("-");
                    iv = iv.concatText(t);
                    giftStuff.put(key, iv);
                }

                ConfigNode ecfg = new ConfigNode();
                tmpKey.setValue("petGift");
                params.put(tmpKey, ecfg);

                ConfigNode icfg = new ConfigNode();
                // The petGift section is keyed by the piece type's key and holds its ResId and new
                // Color.
                Text prefix = Equipment.typeKey(ei.type);
                ecfg.put(prefix, icfg);

                tmpKey.setValue("ResId");
                icfg.put(tmpKey, ei.resId);

                tmpKey.setValue("Color");
                icfg.put(tmpKey, ei.color);

                gs2.stateMachine.sendRequest(gs2.stateMachine.apiHost, url, ctrl, action, reqCmd, params, true, true, true, cb);

        }

    }

    /**
     * 设置关联的PetScreen和操作模式。
     *
     * @param screen 参数screen
     * @param mode 参数mode
     */
    public final void setScreen(PetScreen screen, int mode) {
        // The mode decides the branch in detach; any value other than 1 or 2 makes detach do
        // nothing.
        this.screen = screen;
        this.mode = mode;
    }
}
