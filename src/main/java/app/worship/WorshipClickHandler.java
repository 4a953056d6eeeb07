/*
 * Handles clicks from the worship lists according to the mode set by bind. Mode 1 performs a
 * worship with the chosen WorshipReward: it checks the daily count and the gem and diamond
 * balances, applies the results locally, then posts request 1097. Mode 2 makes the clicked friend
 * the current player, opens scene 4 and closes the panel. Mode 3 screens a friend statue with
 * checkCost and either posts request 1101 or shows the matching message. Modes 1 and 3 issue a
 * manor day refresh instead while the active flag is set.
 */
package app.worship;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.player.PlayerEntry;
import app.platform.Text;
import app.village12.ManorApi;
import battle.PakAnimation;
import sprite.FinishHandler;
import sprite.Sprite;

public final class WorshipClickHandler extends FinishHandler {

    /**
     * The starting owner comes from the static current field; in VillageWorshipScene every handler
     * is bound right after it is constructed, which replaces that value.
     */
    public VillageWorshipScene owner = (VillageWorshipScene) WorshipClickHandler.current;
    public int mode;

    @Override
    public void detach(BaseState data) {
        switch (this.mode) {
            case 1: {
                if ( this.owner.game.hasActiveFlag() ) {
                    this.owner.game.stateMachine.buildingHandler.refreshManorByDay();
                    break;
                    
                }
                // Worship is allowed only while wTimes is below worshipTimes, and wTimes is
                // incremented on each success.
                if (this.owner.game.worship.wTimes < this.owner.game.worship.worshipTimes) {
                    boolean pass = true;
                    WorshipReward reward = (WorshipReward) data;
                    // The two cost checks are independent, so a reward costing both can show two
                    // shortage messages; pass ends false if either check fails.
                    if (reward.yueLi > 0) {
                        int yueLi = this.owner.game.getGems();
                        if (yueLi < reward.yueLi) {
                            Text text0 = new Text("魔晶不足。");
                            new MenuPanel().openAt(text0, 1, null);
                            pass = false;
                        }
                    }
                    if (reward.fbAmount > 0) {
                        int fbAmount = this.owner.game.getDiamonds();
                        if (fbAmount < reward.fbAmount) {
                            Text text1 = new Text("钻石不足。");
                            new MenuPanel().openAt(text1, 1, null);
                            pass = false;
                        }
                    }
                    if (pass) {
                        // The message is built in order: dunTimes 2 and reputation 5 give the
                        // blessing text with 2, a | separator, then the reputation text with 5.
                        // Because both parts use $0, each substitution finishes before the next
                        // template is appended.
                        Text text2 = new Text("");
                        if (reward.dunTimes > 0) {
                            Text text3 = text2.concat("获得祝福$0次。");
                            Text text4 = Text.fromInt(reward.dunTimes);
                            text2 = text3.replaceAll(this.owner.game.tokenDollar0, text4);
                        }
                        if (reward.reputation > 0) {
                            Text text5 = text2.concat("|获得声望$0。");
                            Text text6 = Text.fromInt(reward.reputation);
                            text2 = text5.replaceAll(this.owner.game.tokenDollar0, text6);
                        }
                        ++this.owner.game.worship.wTimes;
                        new MenuPanel().openAt(text2, 1, null);
                        int exp = reward.exp;
                        // A true result means a level up: currentItem is reloaded and the level-up
                        // animation plays at the center of node 26. For example, bounds at 10,20
                        // sized 100x60 put it at 60,50.
                        boolean upgrade = this.owner.game.worship.addWorshipExp(exp);
                        if (upgrade) {
                            VillageWorshipScene scene = this.owner;
                            scene.game.worship.loadCurrentItem();
                            scene.bounds = scene.cursor.boundsFor(26);
                            int rx = scene.bounds.x + scene.bounds.width / 2;
                            int ry = scene.bounds.y + scene.bounds.height / 2;
                            PakAnimation pop = new PakAnimation();
                            Text framedir = new Text("feetLevelup");
                            pop.setSource(framedir, rx, ry);
                            Sprite.addPending(scene, pop);
                            scene.refreshLabels();
                        }
                        // Costs are applied locally as negative deltas, so yueLi 20 passes -20,
                        // before the request is sent.
                        int deltaRep = 0 - reward.yueLi;
                        this.owner.game.addReputation(deltaRep);
                        int deltaFb = 0 - reward.fbAmount;
                        this.owner.game.addFarmPoints(deltaFb);
                        this.owner.game.worship.dunExpTimes = reward.dunTimes;
                        this.owner.game.addGold(reward.reputation);
                        // The current time is stored as lastDateline and also sent as opdate.
                        int daySeconds = this.owner.game.mapHolder2.currentTime();
                        this.owner.game.worship.lastDateline = daySeconds;
                        this.owner.game.dailyTargetData.addProgress(this.owner.game.dailyTargetData.worshipTask, 1);
                        WorshipHandler after = new WorshipHandler();
                        after.world = this.owner;
                        ManorApi manorApi = this.owner.game.stateMachine.buildingHandler;
                        int yueLiCost = reward.yueLi;
                        int fbCost = reward.fbAmount;
                        int dunTimes = reward.dunTimes;
                        int reputation = reward.reputation;
                        GameState state = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("worship");
                        Text action = new Text("worship");
                        ConfigNode params = new ConfigNode();
                        // The params carry the costs, experience, blessing count, reputation and
                        // operation time.
                        Text key = new Text();
                        key.setValue("YueLi");
                        params.put(key, yueLiCost);
                        key.setValue("FBAmt");
                        params.put(key, fbCost);
                        key.setValue("wExp");
                        params.put(key, exp);
                        key.setValue("dunTimes");
                        params.put(key, dunTimes);
                        key.setValue("reputation");
                        params.put(key, reputation);
                        key.setValue("opdate");
                        params.put(key, state.worship.lastDateline);
                        state.stateMachine.sendRequest(state.stateMachine.apiHost, module, controller, action, 1097, params, true, true, true, after);
                        this.owner.refreshLabels();
                    }
                } else {
                    Text text7 = new Text("今日已参拜。");
                    new MenuPanel().openAt(text7, 1, null);
                }
                break;
            }
            case 2: {
                this.owner.game.playerStats.playSound(0);
                // The friend entry becomes the holder's player before scene 4 is created.
                WorshipTarget target = (WorshipTarget) data;
                GameSession instance = GameSession.getInstance();
                this.owner.game.playerHolder.player = instance.resources.findFriend(target.friendId);
                this.owner.game.saveBase.createScene(4, 1, false);
                this.owner.openWorshipPanel();
                break;
            }
            case 3: {
                if ( this.owner.game.hasActiveFlag() ) {
                    this.owner.game.stateMachine.buildingHandler.refreshManorByDay();
                    break;
                    
                }
                WorshipTarget target2 = (WorshipTarget) data;
                int status = this.owner.game.worship.checkCost(target2.friendId);
                Text text8 = null;
                // Statuses -3, -4 and -5 map to not a friend, already viewed today and daily limit
                // reached; any other status, including 0, goes on to the request.
                switch (status) {
                    case -3: {
                        text8 = new Text("该玩家不是好友。");
                        break;
                    }
                    case -4: {
                        text8 = new Text("该神像今日已瞻仰。");
                        break;
                    }
                    case -5: {
                        text8 = new Text("今日瞻仰好友神像数量已达上限。");
                        break;
                    }
                    default:
                        break;
                }
                if (text8 == null) {
                    this.owner.game.playerStats.playSound(0);
                    GameSession instance = GameSession.getInstance();
                    // The entry's serverId is read directly, so the friend has to be found here.
                    PlayerEntry entry = instance.resources.findFriend(target2.friendId);
                    WorshipHandler after = new WorshipHandler();
                    after.world = this.owner;
                    ManorApi manorApi = this.owner.game.stateMachine.buildingHandler;
                    int friendId = target2.friendId;
                    Text serverId = entry.serverId;
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controller = new Text("worship");
                    Text action = new Text("getfriendworship");
                    ConfigNode params = new ConfigNode();
                    Text key = new Text();
                    key.setValue("fuid");
                    params.put(key, friendId);
                    key.setValue("fsid");
                    params.put(key, serverId);
                    state.stateMachine.sendRequest(state.stateMachine.apiHost, module, controller, action, 1101, params, false, true, true, after);
                } else {
                    // Refusals play sound 13 instead of 0.
                    this.owner.game.playerStats.playSound(13);
                    new MenuPanel().openAt(text8, 1, null);
                }
                break;
            }
            default:
                break;
        }
    }

    public void bind(VillageWorshipScene owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

}
