/*
 * Runs a screen where the player spends the resource at index 7 of player resources to raise tech
 * levels, and reports the raised levels on close. setupScreen loads layout 83 and gives every tech
 * unlocked at the current farm points a TechNode. It then fills a ScrollableList with UpgradePanel
 * rows and fades the screen in. In updateTree, input result 2 buys one level for the selected
 * tech, records it in techPairs and refreshes the detail texts. Input result 1 sends the totals in
 * one request and fades out. The constructor's pushPak is matched by popPak in update.
 */
package app.village6;

import app.config.ConfigNode;

import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.GameState;
import app.layout.AnimationCursor;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.KeyedIntArray;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.tech.TechEntry;
import app.tech.TechNode;
import app.tech.TechTree;
import game.animation.MoveAnimation;
import app.data.DataArray;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScreen extends Scene {
    public PageList scene;
    public AnimationCursor canvas;
    public ScrollableList upgradeList;
    public Rect2 area;
    public ButtonView title;
    public Text titleText;
    public ButtonView levelIcon;
    public Text levelText;
    public ButtonView costIcon;
    public Text costText;
    public ButtonView timeIcon;
    public Text timeText;
    public ButtonView nextIcon;
    public Text nextText;
    public AnchoredNode bar;
    /**
     * Sum of the costs paid this session, sent under the YueLi key on close.
     */
    public int spent;
    /**
     * Count of levels bought, added to the daily target progress on close.
     */
    public int upgrades;
    // pairs of tech id and reached level, reported when the screen closes
    public KeyedIntArray techPairs;
    public FinishHandler pending;

    public VillageScreen() {
        game.serverLogic.pushPak();
        this.scene = game.buildRenderInfo();
        this.tag = game.techForm;
        this.userFlags = 0;
        this.techPairs = new KeyedIntArray();
    }

    @Override
    public final Sprite findChild(Text tag, boolean unused) {
        return Scene.findSprite(this, tag, unused);
    }

    @Override
    public final Rect2 getImage(int tag) {
        return this.canvas.boundsFor(tag);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // userFlags is copied into userData on the first update only, after which it is -1.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
        }
        switch (this.canvas.processInput()) {
        case 1:
            game.playerStats.playSound(0);
            // Nothing is sent when no level was bought. Otherwise one request carries the total
            // spent and one entry per tech with its final level.
            if (this.techPairs.size() > 0) {
                int amount = this.spent;
                KeyedIntArray pairs = this.techPairs;
                GameState inst = GameState.getInstance();
                Text evtGroup = new Text("villagecp");
                Text evtTag = new Text("tech");
                Text port = new Text("uptech");
                ConfigNode data = new ConfigNode();
                data.put(new Text("YueLi"), amount);
                DataArray items = new DataArray();
                int size = pairs.size();
                // techPairs is flat, with tech ids at even indexes and levels at odd ones, so i
                // steps by 2. Example: [3, 2, 7, 1] yields id 3 at level 2 and id 7 at level 1.
                for (int i = 0; i < size; i += 2){
                    int postType = pairs.getValue(i);
                    int idx = pairs.getValue(i + 1);
                    ConfigNode item = new ConfigNode();
                    item.put(new Text("id"), postType);
                    item.put(new Text("level"), idx);
                    items.add(item);
                }
                data.put(new Text("techs"), items);
                // Posts to the state machine's apiHost with group villagecp, tag tech and port
                // uptech.
                inst.stateMachine.sendRequest(inst.stateMachine.apiHost, evtGroup,
                        evtTag, port, 6200, data, true, true, true, null);
                game.dailyTargetData.addProgress(game.dailyTargetData.upTechTask, this.upgrades);
            }
            // The screen closes whether or not a request was sent.
            MoveAnimation anim = new MoveAnimation();
            MoveAnimation.start(anim, this, true, 6, 255, 0);
            this.parent.removeSprite(this, anim);
            break;
        case 2:
            // A level is bought only while the current level is below farm points and its cost is
            // at most the resource. Example: farm points 5, level 3, costAt(3) 40 and resource 50
            // set level 4, add 40 to spent and call addReputation(-40).
            int farmPoints = game.getFarmPoints();
            int tech = this.upgradeList.selectedIndex;
            // With no row selected there is nothing to buy.
            if (tech < 0) {
                break;
            }
            TechNode self = (TechNode)this.upgradeList.adapter.get(tech);
            int idx = self.getLevel();
            if (idx < farmPoints) {
                TechEntry t = self.tech;
                int cost = t.costAt(idx);
                int yueli = game.player.resources.getValue(7);
                if (cost <= yueli) {
                    this.upgrades++;
                    game.addReputation(0 - cost);
                    idx += 1;
                    this.spent += cost;
                    self.setLevel(idx);
                    int techId = self.tech.techId;
                    KeyedIntArray pairs = this.techPairs;
                    int size = pairs.size();
                    // look for the pair of this tech, -1 if it has none yet
                    int i = 0;
                    // Only even indexes are compared, so a stored level equal to techId is never
                    // taken for a key.
                    while (true) {
                        if (i >= size) { i = -1; break; }
                        int val = pairs.getValue(i);
                        if (val == techId) break;
                        i += 2;
                    }
                    // The first purchase of a tech appends its id and level, and later ones
                    // overwrite the level in place, so each tech appears once.
                    if (i == -1) {
                        this.techPairs.add(techId);
                        this.techPairs.add(idx);
                    } else {
                        this.techPairs.setValue(i + 1, idx);
                    }
                    this.refreshPanels();
                    game.playerStats.playSound(0);
                } else {
                    // The cost is above the resource: sound 13 plays, a one-button message opens,
                    // and no counter changes.
                    game.playerStats.playSound(13);
                    Text msg1 = new Text("\u9b54\u6676\u4e0d\u8db3");
                    new MenuPanel().openAt(msg1, 1, null);
                }
            } else {
                // The level has already reached farm points, so the same sound and message path
                // refuses the purchase.
                game.playerStats.playSound(13);
                Text msg2 = new Text("\u4e0d\u80fd\u8d85\u8fc7\u4e3b\u89d2\u7b49\u7ea7");
                new MenuPanel().openAt(msg2, 1, null);
            }
            break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor action) {
        Scene.removeSprite(this, sprite, action);
    }

    @Override
    public final void update() {
        // Teardown releases the render info and sprites, pops the pack pushed by the constructor,
        // and detaches pending when one is set.
        this.scene.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (this.pending != null) {
            this.pending.detach(null);
        }
    }

    @Override
    public final void draw(Painter painter) {
        int scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.canvas.offsetX = (short)Sprite.getGlobalX(this);
        this.canvas.offsetY = (short)Sprite.getGlobalY(this);
        this.canvas.scale = scale;
        Text num = Text.fromInt(game.player.resources.getValue(7));
        // The title is refilled every frame so the resource count stays current after each
        // purchase.
        this.title.text = titleText.replaceAll(game.tokenDollar0, num);
        this.canvas.draw(painter);
        if (this.upgradeList != null) {
            // The list is refitted to node 3's bounds each frame, and child sprites draw after the
            // frame.
            Sprite.setBounds(this.upgradeList, area.x, area.y, area.width, area.height);
        }
        Scene.drawScene(this, painter);
    }

    public final void setupScreen() {
        this.pending = null;
        this.scene.load(83, -1);
        this.canvas = this.scene.createView(83);
        this.canvas.refreshSize();
        ((ButtonView)this.canvas.nodeAt(6)).text = game.npcNameData.getName(3004);
        // The templates are read once here, and refreshPanels fills their game.tokenDollar0 token
        // from them. The detail nodes stay hidden until refreshPanels runs with a selection.
        this.title = (ButtonView)this.canvas.nodeAt(5);
        this.titleText = this.title.text;
        this.levelIcon = (ButtonView)this.canvas.nodeAt(9);
        this.levelText = this.levelIcon.text;
        this.costIcon = (ButtonView)this.canvas.nodeAt(10);
        this.costText = this.costIcon.text;
        this.nextIcon = (ButtonView)this.canvas.nodeAt(13);
        this.nextText = this.nextIcon.text;
        this.timeIcon = (ButtonView)this.canvas.nodeAt(12);
        this.timeText = this.timeIcon.text;
        this.bar = (AnchoredNode)this.canvas.nodeAt(2);
        this.levelIcon.visible = false;
        this.costIcon.visible = false;
        this.nextIcon.visible = false;
        this.timeIcon.visible = false;
        this.bar.visible = false;
        this.area = this.canvas.boundsFor(3);
        // A single UpgradePanel with its own render info on layout 83 is passed to the list as its
        // row prototype.
        UpgradePanel panel = new UpgradePanel();
        panel.scene = panel.game.buildRenderInfo();
        panel.scene.load(83, -1);
        panel.canvas = panel.scene.createView(83);
        panel.init(panel.canvas);
        VillageTask task = new VillageTask();
        task.owner = this;
        // Mode 1 makes the task's detach refresh the detail texts.
        task.mode = 1;
        this.upgradeList = new ScrollableList();
        TechTree data = game.techData;
        GameState ui = GameState.getInstance();
        int farmPoints = ui.getFarmPoints();
        int n = data.techList.items.size();
        // add a level entry for every unlocked tech that has none yet
        for (int i = 0; i < n; i++) {
            TechEntry t = (TechEntry)data.techList.get(i);
            // A tech is unlocked when its required level is at most farm points. levelList is
            // keyed by the id as text, so an existing node and its level are kept.
            if (t.level <= farmPoints) {
                Text key = Text.fromInt(t.techId);
                if (!data.levelList.containsKey(key)) {
                    TechNode node = new TechNode();
                    node.tech = t;
                    node.setLevel(0);
                    data.levelList.add(node, key);
                }
            }
        }
        // The list shows levelList.items, the same nodes a purchase updates through setLevel.
        ScrollableList.setup(this.upgradeList, false, data.levelList.items, panel, task);
        this.upgradeList.itemGap = 2;
        this.upgradeList.layoutItems();
        if (this.upgradeList.adapter.size() > 0) {
            // Selecting the first row gives refreshPanels something to show.
            this.upgradeList.selectedIndex = 0;
        }
        Scene.addSprite(this, this.upgradeList, null);
        this.refreshPanels();
        int screenW = this.screenWidth;
        int screenH = this.screenHeight;
        // The screen is centred in the sprite's size but never placed above y 28. Example: a
        // height of 480 and a frame of 440 give 20, raised to 28.
        int posX = (screenW - this.canvas.width) / 2;
        int posY = (screenH - this.canvas.height) / 2;
        if (posY < 28) {
            posY = 28;
        }
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        Sprite.startDrag(this, anim, posX, posY, this.canvas.width, this.canvas.height);
    }

    public final void refreshPanels() {
        // With a selection, this fills the detail nodes and shows them; with none, nothing
        // changes. levelIcon gets the tech name, costIcon the current level, timeIcon the next
        // level and nextIcon that level's cost.
        int farmPoints = this.upgradeList.selectedIndex;
        if (farmPoints >= 0) {
            TechNode node = (TechNode)this.upgradeList.adapter.get(farmPoints);
            Text text = Text.fromInt(game.player.resources.getValue(7));
            this.title.text = this.titleText.replaceAll(game.tokenDollar0, text);
            text = game.npcNameData.getName(node.tech.techId);
            this.levelIcon.text = this.levelText.replaceAll(game.tokenDollar0, text);
            farmPoints = node.getLevel();
            text = Text.fromInt(farmPoints);
            this.costIcon.text = this.costText.replaceAll(game.tokenDollar0, text);
            farmPoints++;
            text = Text.fromInt(farmPoints);
            this.timeIcon.text = this.timeText.replaceAll(game.tokenDollar0, text);
            // The next level changes colour when it exceeds farm points, and the cost when it
            // exceeds the resource.
            if (farmPoints > game.getFarmPoints()) {
                this.timeIcon.color = -59392;
            } else {
                this.timeIcon.color = -16341999;
            }
            // costAt takes the current level. Level 3 shows costAt(3), the same price updateTree
            // charges to reach level 4.
            farmPoints = node.tech.costAt(farmPoints - 1);
            text = Text.fromInt(farmPoints);
            this.nextIcon.text = this.nextText.replaceAll(game.tokenDollar0, text);
            if (farmPoints > game.player.resources.getValue(7)) {
                this.nextIcon.color = -59392;
            } else {
                this.nextIcon.color = -16341999;
            }
            GameLayer image = (GameLayer)this.canvas.nodeAt(11);
            Text str = node.tech.desc;
            image.text = str;
            this.bar.visible = true;
            this.levelIcon.visible = true;
            this.costIcon.visible = true;
            this.nextIcon.visible = true;
            this.timeIcon.visible = true;
        }
    }
}
