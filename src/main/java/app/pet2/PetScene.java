/*
 * Shows a pet's detail panel with a basic tab and a details tab. The player can step through a
 * list of pets, feed the current pet and open related screens from it. open must run after the
 * constructor: it loads layout 34, fills the labels and panels, and fades the panel in. After
 * that, updateTree turns each frame's input action into a handler and draw paints the result.
 * Feeding changes the pet locally and counts feeds in feedCount. sendPetUpdate reports that count
 * to the manor service at a level-up, or as a batch before the pet changes, before a tab leaves
 * the basic view, before another screen opens, and when update tears the scene down.
 */
package app.pet2;

import app.config.ConfigNode;

import app.GameState;
import app.artifact2.VillageView;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.farm.PetItem;
import app.gem.ui.GemScreen;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageView3;
import app.layout.IndexedNode;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.layout.Screen;
import app.layout.Sprite;
import app.pet.Pet;
import app.pet.PetAttributes;
import app.pet.PetHolder;
import app.pet.PetNameTable;
import app.pet.formation.PetFusionScreen;
import app.pet5.PetScreen;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.tip.TipPopup;
import app.village7.VillageScene;
import app.village10.VillageUpgrade;
import app.village12.ManorApi;
import battle.PakAnimation;
import battle.ShowChangeEffect;
import game.animation.MoveAnimation;
import game.role.CombatStats;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;

public final class PetScene extends Scene {

    /**
     * View created from layout 34 in open; every node lookup by number goes through it, so nothing
     * here may be called before open.
     */
    public AnimationCursor layout;
    public Pet pet;
    public PageList sceneLoader;
    /**
     * Pets the player can cycle through; entries whose pet is null are placeholders that cyclePet
     * and updateFeedCounter skip.
     */
    public ObjectList petList = null;
    /**
     * 0 selects the basic tab and 1 the details tab; refreshPanels and the per-frame code in draw
     * and updateTree branch on it.
     */
    public int viewMode;
    /**
     * Value of viewMode at the start of the current updateTree, so refreshPanels can tell that a
     * tab button moved the view away from the basic tab.
     */
    public int previousMode;
    public FinishHandler listener;
    public Sprite nameLabel;
    public Sprite backlight;
    /**
     * Frame of the experience bar (bounds of node 21), shifted in open by the panel's centred
     * origin; drawBacklight measures it against node 30.
     */
    public Rect2 position;
    /**
     * Original text of node 64, cached on first use so each refresh substitutes the token into the
     * untouched template rather than into the text produced last time.
     */
    public Text valueTemplate;
    /**
     * Original text of node 20, cached for the same reason as valueTemplate.
     */
    public Text idTemplate;
    /**
     * Colour node 54 had when the layout was loaded; refreshPanels restores it when the cost no
     * longer exceeds the budget.
     */
    public int normalColor;
    /**
     * Feeds applied locally but not yet reported; each flush passes the number to the server and
     * to daily progress, then sets it back to 0.
     */
    public int feedCount;

    public PetScene() {
        // Balanced by popPak in update, so a scene that is never updated leaves this push open.
        game.serverLogic.pushPak();
        this.tag = game.petDetailsForm;
        this.sceneLoader = game.buildRenderInfo();
        this.feedCount = 0;
    }

    // Lays out the experience bar inside its frame, scaled to value / max.
    private void drawBacklight(int value, int max) {
        Rect2 pos = this.position;
        // With max of 0 or below the bar gets zero width, which avoids dividing by max inside the
        // interpolation.
        int barWidth = max > 0 ? Arrays.interpolate(value, 0, 10, max, pos.width) : 0;
        Rect2 bounds = this.layout.boundsFor(30);
        LayoutNode node = (ImageView3) this.layout.nodeAt(21);
        // The bar node is laid out relative to node 30, so the offset of the bar frame from that
        // node's origin is passed on.
        int dx = pos.x - bounds.x;
        int dy = pos.y - bounds.y;
        node.layout(bounds.width, bounds.height, dx, dy, barWidth, pos.height);
    }

    // Moves to the next (step > 0) or previous (step < 0) pet in the list, wrapping around.
    private void cyclePet(int step) {
        if (this.petList == null) {
            return;
        }
        // The flush must happen while this.pet still names the fed pet, because sendPetUpdate
        // reads petId and cooldown from this.pet.
        if (this.feedCount > 0) {
            sendPetUpdate(this.pet.getLevel(), 0, 0, true);
        }
        int size = this.petList.size();
        int index;
        // Labelled block that finds the current pet's index; if the pet is not found, index falls
        // to -1, so a step of 1 lands on 0 and a step of -1 wraps to the last entry.
        search:
        {
            if (this.petList != null) {
                int count = this.petList.size();
                for (index = 0; index < count; ++index) {
                    if (((PetHolder) this.petList.get(index)).pet == this.pet) {
                        break search;
                    }
                }
            }
            index = -1;
        }
        PetHolder holder;
        // Steps at least once and keeps stepping past null pets, wrapping at both ends; for
        // example, with size 4, index 3 and step 1, the index goes to 4 and wraps to 0.
        do {
            index += step;
            if (index < 0) {
                index = size - 1;
            } else if (index >= size) {
                index = 0;
            }
            holder = (PetHolder) this.petList.get(index);
        } while (holder.pet == null);
        // When the walk returns to the same pet, for example when it is the only non-null entry,
        // nothing is rebuilt and only the counter is redrawn.
        if (holder.pet != this.pet) {
            this.pet = holder.pet;
            refreshLabels();
            refreshPanels();
        }
        updateFeedCounter();
    }

    /**
     * Price of clearing the pet's cooldown: the time left until cdEndTime, clamped at 0 once it
     * has passed, is looked up in the feed cost table.
     */
    private int clearCooldownCost() {
        int now = game.mapHolder2.currentTime();
        int remaining = Arrays.max(0, this.pet.cdEndTime - now);
        return game.bookData.costTable.getFeedCost(remaining);
    }

    // Shows "position / total" of the current pet among the non-empty entries.
    private void updateFeedCounter() {
        int size = this.petList.size();
        int index = 0;
        int count = 0;
        // index is 1-based among non-null entries; for holders [A, null, B] with B current, it
        // reads 2/2, and a pet missing from the list shows 0/count.
        for (int i = 0; i < size; ++i) {
            PetHolder holder = (PetHolder) this.petList.get(i);
            if (holder.pet != null) {
                count++;
                if (this.pet == holder.pet) {
                    index = count;
                }
            }
        }
        Text sep = new Text("/");
        ButtonView label = (ButtonView) this.layout.nodeAt(3);
        label.text = Text.fromInt(index);
        label.text = label.text.concatText(sep);
        label.text = label.text.appendInt(count);
    }

    @Override
    public final sprite.Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int id) {
        // Ids below 1000 are layout node bounds; higher ids return null.
        return id < 1000 ? this.layout.boundsFor(id) : null;
    }

    @Override
    public final void update() {
        if (this.feedCount > 0) {
            sendPetUpdate(this.pet.getLevel(), 0, 0, true);
        }
        this.sceneLoader.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (this.listener != null) {
            this.listener.detach(this);
        }
    }

    // Reports the feeds collected so far to the manor service and resets the counter.
    public final void sendPetUpdate(int level, int settleDate, int settleMoney, boolean flag) {
        int now = game.mapHolder2.currentTime();
        ManorApi manor = game.stateMachine.buildingHandler;
        int petId = this.pet.petId;
        // Count of feeds being reported; it is read before the reset at the end, so the request
        // and the daily progress both see the same number.
        int gameStateStart = this.feedCount;
        int cdEnd = this.pet.cdEndTime;
        int cdRed = this.pet.cdIsRed;
        GameState state = GameState.getInstance();
        Text manorTag = new Text("manorcp");
        Text petTag = new Text("pet");
        Text feedTag = new Text("feed");
        ConfigNode config = new ConfigNode();
        Text key = new Text();
        key.setValue("times");
        // One key object is re-pointed for each entry through setValue.
        config.put(key, gameStateStart);
        key.setValue("feedtime");
        config.put(key, now);
        key.setValue("cdEndTime");
        config.put(key, cdEnd);
        key.setValue("cdIsRed");
        config.put(key, cdRed);
        key.setValue("pLevel");
        config.put(key, level);
        key.setValue("id");
        config.put(key, petId);
        if (settleDate > 0) {
            key.setValue("settlementDate");
            config.put(key, settleDate);
        }
        if (settleMoney > 0) {
            key.setValue("settlementMoney");
            config.put(key, settleMoney);
        }
        key.setValue("opdate");
        config.put(key, now);
        state.stateMachine.sendRequest(state.stateMachine.apiHost, manorTag, petTag, feedTag, 1085, config, true, true, flag, null);
        game.missionData.refreshByType170();
        game.dailyTargetData.addProgress(game.dailyTargetData.feedPetTask, this.feedCount);
        // Reset after addProgress, which still needs the count, so the same feeds are never
        // reported twice.
        this.feedCount = 0;
    }

    public final void open(Pet newPet, ObjectList list, FinishHandler handler) {
        this.pet = newPet;
        this.petList = list;
        this.listener = handler;
        // Layout 34 must be loaded before createView can build it.
        this.sceneLoader.load(34, -1);
        this.layout = this.sceneLoader.createView(34);
        this.layout.frameIndex = 0;
        this.layout.refreshSize();
        // Captured before refreshPanels recolours node 54, so it holds the layout's own colour.
        this.normalColor = ((ButtonView) this.layout.nodeAt(54)).color;
        // Each optional button is shown or hidden according to a game feature flag.
        this.layout.nodeAt(27).visible = game.features.feature3;
        this.layout.nodeAt(28).visible = game.features.feature9;
        this.layout.nodeAt(2).visible = game.features.feature1;
        this.layout.nodeAt(31).visible = game.features.feature4;
        this.layout.nodeAt(47).visible = game.features.feature13;
        this.layout.nodeAt(68).visible = game.features.feature22;
        this.layout.nodeAt(22).visible = game.features.feature29;
        this.position = this.layout.boundsFor(21);
        // Labels and panels are filled before the bar frame is shifted below.
        refreshLabels();
        refreshPanels();
        updateFeedCounter();
        // Centres the panel on screen but keeps it at least 28 from the top; for example, screen
        // height 480 and panel height 460 give y = 10, which is raised to 28.
        int x = (this.screenWidth - this.layout.width) / 2;
        int y = (this.screenHeight - this.layout.height) / 2;
        if (y < 28) {
            y = 28;
        }
        this.position.x += x;
        this.position.y += y;
        MoveAnimation anim = new MoveAnimation();
        // Fades the panel in from alpha 0 to 255; closing in updateTree runs the same animation
        // from 255 back to 0.
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        sprite.Sprite.startDrag(this, anim, x, y, this.layout.width, this.layout.height);
    }

    @Override
    public final void addChild(Actor child) {
        sprite.Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(sprite.Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // The layout is drawn at the scene's global position and scaled by the combination of its
        // z-order and alpha, so the fade applies to the layout as well.
        this.layout.offsetX = (short) sprite.Sprite.getGlobalX(this);
        this.layout.offsetY = (short) sprite.Sprite.getGlobalY(this);
        this.layout.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // refreshLabels hides the portrait and backlight and swaps their images; they are placed
        // and shown only once their image has finished loading.
        if (!this.nameLabel.visible && this.nameLabel.image.model.isDone()) {
            Rect2 bounds = this.layout.boundsFor(10);
            GameState.adjustViewDefault(this.nameLabel, bounds, 32);
            this.nameLabel.visible = true;
        }
        if (!this.backlight.visible && this.backlight.image.model.isDone()) {
            Rect2 bounds = this.layout.boundsFor(65);
            // Scales the backlight to fill node 65; a 140 by 70 frame gives scale values of 20000
            // and 10000.
            int scaledX = bounds.width * 10000 / 70;
            int scaledY = bounds.height * 10000 / 70;
            this.backlight.image.scaleW = scaledX;
            this.backlight.image.scaleH = scaledY;
            // The backlight column is chosen by the pet's slot; slot 1 picks column 0.
            int frame = this.pet.template.slot - 1;
            this.backlight.image.setColumn(frame);
            this.backlight.visible = true;
        }
        // Only the basic tab refreshes values every frame: the feed cost, current experience,
        // next-level experience, and a marker shown while a cooldown end time is set.
        switch (this.viewMode) {
            case 0: {
                int level = this.pet.getLevel();
                PetAttributes attrs = game.pets.petIndex.getLevel(level);
                attrs.getFirstStat();
                int secondStat = attrs.getSecondStat();
                int thirdStat = attrs.getThirdStat();
                ((ButtonView) this.layout.nodeAt(19)).text = Text.fromInt(secondStat);
                ((ButtonView) this.layout.nodeAt(17)).text = Text.fromInt(this.pet.getLevelExp());
                ((ButtonView) this.layout.nodeAt(18)).text = Text.fromInt(thirdStat);
                ((AnchoredNode) this.layout.nodeAt(23)).visible = Arrays.greaterThan(this.pet.cdEndTime, 0);
                break;
            }
        }
        this.layout.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        // Saved before the input is handled, so a tab switch in this frame leaves previousMode
        // holding the old tab for refreshPanels.
        this.previousMode = this.viewMode;
        Scene.updateScene(this);
        int action = this.layout.processInput();
        if (this.layout.currentNode().getFocused() != null) {
            app.platform.GameState.disable();
        } else if (action > 0) {
            app.platform.GameState.disable();
        }
        // The cooldown label on the basic tab is updated every frame; time left is clamped at 0,
        // and clearCooldown is called on the pet each frame.
        if (this.viewMode == 0) {
            int now = game.mapHolder2.currentTime();
            int remain = this.pet.cdEndTime - now;
            int shown = remain <= 0 ? 0 : remain;
            this.pet.clearCooldown();
            ButtonView label = (ButtonView) this.layout.nodeAt(25);
            label.text = Text.formatTime(shown);
            if (this.pet.cdIsRed == 1) {
                // ARGB opaque red while the cooldown is over its cap, otherwise opaque black.
                label.color = -65536;
            } else {
                label.color = -16777216;
            }
        }
        // Each action is a layout button id. Cases that return skip Scene.handleInput for this
        // frame; the others fall through to it.
        switch (action) {
            case 1:
                game.playerStats.playSound(0);
                cyclePet(1);
                return;
            case 2: {
                game.playerStats.playSound(0);
                // Pending feeds are reported before leaving for another screen, because this scene
                // may not be the one receiving input until that screen closes.
                if (this.feedCount > 0) {
                    sendPetUpdate(this.pet.getLevel(), 0, 0, true);
                }
                PetUpdateTask popup = new PetUpdateTask();
                popup.bind(this, 5);
                VillageScene village = new VillageScene();
                village.open(popup, this.pet);
                ShowChangeEffect.start(this, village);
                break;
            }
            case 5: {
                game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                // Closing fades the panel out from 255 to 0 and asks the parent to remove this
                // scene with that animation.
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                break;
            }
            case 9:
                game.playerStats.playSound(0);
                cyclePet(-1);
                return;
            case 22: {
                game.playerStats.playSound(0);
                PetUpdateTask popup = new PetUpdateTask();
                popup.bind(this, 7);
                new VillageView().openVillage(popup, this.pet);
                break;
            }
            case 23:
                game.playerStats.playSound(0);
                // Does nothing while no cooldown end time is set. If resource 0 is below the cost,
                // the player only gets a message; otherwise a confirm dialog is bound to tasks 2
                // and 3.
                if (Arrays.greaterThan(this.pet.cdEndTime, 0)) {
                    int cost = clearCooldownCost();
                    if (game.player.resources.getValue(0) < cost) {
                        game.playerStats.playSound(13);
                        Text msg = new Text("\u6ca1\u6709\u8db3\u591f\u7684\u94bb\u77f3\u3002");
                        new MenuPanel().openAt(msg, 1, null);
                        break;
                    }
                    Text title = new Text("\u6e05\u9664\u51b7\u5374\u65f6\u95f4");
                    Text token = game.textTable.tokens.amount;
                    // The dialog text is built from a template by replacing the amount token with
                    // the current cost.
                    Text text = game.textTable.messages.clearCooldownConfirm.replaceAll(token, Text.fromInt(clearCooldownCost()));
                    PetUpdateTask popup = new PetUpdateTask();
                    popup.bind(this, 2);
                    PetUpdateTask popup1 = new PetUpdateTask();
                    popup1.bind(this, 3);
                    new DialogBox().open(title, text, 0, popup, popup1);
                }
                break;
            // Feeding. Checks run in this order, and the first failure plays sound 13 and shows
            // its message: the pet is at the maximum level, the pet's cooldown is over its cap,
            // resource 2 is below the feed cost, or the level this feed would reach is above the
            // farm points.
            case 24: {
                int level = this.pet.getLevel();
                PetAttributes attrs = game.pets.petIndex.getLevel(level);
                int firstStat = attrs.getFirstStat();
                int secondStat = attrs.getSecondStat();
                int thirdStat = attrs.getThirdStat();
                // nextLevel is level + 1 when this feed's experience would reach the threshold;
                // for example, 80 current plus 30 gained against 100 gives level + 1.
                int nextLevel = firstStat + this.pet.getLevelExp() >= thirdStat ? level + 1 : level;
                if (level >= game.config.maxPetLevel) {
                    game.playerStats.playSound(13);
                    Text msg = new Text("\u602a\u517d\u5df2\u7ecf\u6210\u957f\u5230\u7b49\u7ea7\u4e0a\u9650\u3002");
                    new MenuPanel().openAt(msg, 1, null);
                    break;
                }
                int farmPoints = game.getFarmPoints();
                int foodCount = game.player.resources.getValue(2);
                if (this.pet.cdIsRed == 1) {
                    game.playerStats.playSound(13);
                    Text msg = new Text("\u6b63\u5728\u6d88\u5316\uff0c\u8bf7\u7a0d\u540e\u518d\u5582\u3002");
                    new MenuPanel().openAt(msg, 1, null);
                    break;
                }
                if (foodCount < secondStat) {
                    game.playerStats.playSound(13);
                    Text msg = new Text("\u98df\u7269\u4e0d\u8db3\u3002");
                    new MenuPanel().openAt(msg, 1, null);
                    break;
                }
                if (farmPoints < nextLevel) {
                    game.playerStats.playSound(13);
                    Text msg = new Text("\u602a\u517d\u7b49\u7ea7\u4e0d\u80fd\u5927\u4e8e\u4e3b\u89d2\u7b49\u7ea7\u3002");
                    new MenuPanel().openAt(msg, 1, null);
                    break;
                }
                game.playerStats.playSound(0);
                // Once every check passes, the feed is counted before the level-up path, so a
                // level-up report includes this feed.
                ++this.feedCount;
                int level2 = this.pet.getLevel();
                PetAttributes nextAttrs = game.pets.petIndex.getLevel(level2);
                int nextFirst = nextAttrs.getFirstStat();
                int nextSecond = nextAttrs.getSecondStat();
                int nextThird = nextAttrs.getThirdStat();
                // The feed cost is taken from the player by passing its negative to addWood.
                game.addWood(0 - nextSecond);
                int now = game.mapHolder2.currentTime();
                // A cooldown end time of 0 starts the cooldown from now; otherwise the timer is
                // added on top of the existing end time.
                if (this.pet.cdEndTime == 0) {
                    this.pet.cdEndTime = game.bookData.timer + now;
                } else {
                    this.pet.cdEndTime += game.bookData.timer;
                }
                // Past the cap the cooldown is marked red, which blocks further feeding; for
                // example, with now 1000, timer 600 and cap 1000, the end time goes 1600 then
                // 2200, and 2200 is over the limit of 2000.
                int limit = now + game.bookData.cap;
                if (Arrays.greaterThan(this.pet.cdEndTime, limit)) {
                    this.pet.cdIsRed = 1;
                } else {
                    this.pet.cdIsRed = 0;
                }
                // Experience carries over on a level-up; for example, 80 + 30 against a threshold
                // of 100 gives the next level with 10 left.
                int exp = this.pet.getLevelExp() + nextFirst;
                if (exp >= nextThird) {
                    // Level up: settle the bag item of a temporary pet before reporting.
                    int leftover = exp - nextThird;
                    int newLevel = level2 + 1;
                    PetItem item;
                    int itemVal;
                    int itemTime;
                    // A temporary pet whose bag item is found has its idle reward settled and its
                    // slot set to now; these two values go to the server as the settlement money
                    // and date.
                    if (this.pet.isTemp() && (item = (PetItem) game.farmNpcs.findById(this.pet.bagId)) != null) {
                        itemTime = game.mapHolder2.currentTime();
                        itemVal = game.pets.bag.calcIdleReward(item);
                        item.setCapacity(itemVal);
                        item.slot = itemTime;
                    } else {
                        itemVal = 0;
                        itemTime = 0;
                    }
                    this.pet.setLevel(newLevel);
                    int level3 = this.pet.getLevel();
                    this.pet.setLevelExp(leftover);
                    PetAttributes newAttrs = game.pets.petIndex.getLevel(level3);
                    this.pet.setUpLevelExp(newAttrs.getThirdStat());
                    // A level-up is reported at once, with flag false, unlike the batched flushes
                    // elsewhere, and with feedCount already including this feed.
                    sendPetUpdate(newLevel, itemTime, itemVal, false);
                    refreshPanels();
                    refreshLabels();
                    Text effect = new Text("feetLevelup");
                    Rect2 bounds = this.layout.boundsFor(10);
                    // The level-up effect is placed at the centre of the portrait node 10.
                    int px = bounds.x + (bounds.width / 2);
                    int py = bounds.y;
                    int pyCenter = (bounds.height / 2) + py;
                    PakAnimation pak = new PakAnimation();
                    pak.setSource(effect, px, pyCenter);
                    sprite.Sprite.addPending(this, pak);
                    game.playerStats.playSound(3);
                } else {
                    this.pet.setLevelExp(exp);
                }
                int level4 = this.pet.getLevel();
                // The bar is redrawn against the threshold of the pet's level after any level-up.
                drawBacklight(this.pet.getLevelExp(), game.pets.petIndex.getLevel(level4).getThirdStat());
                break;
            }
            case 27: {
                game.playerStats.playSound(0);
                if (this.feedCount > 0) {
                    sendPetUpdate(this.pet.getLevel(), 0, 0, true);
                }
                GemScreen gem = new GemScreen();
                gem.enterHero(this.pet);
                ShowChangeEffect.start(this, gem);
                break;
            }
            case 28:
                game.playerStats.playSound(0);
                if (this.feedCount > 0) {
                    sendPetUpdate(this.pet.getLevel(), 0, 0, true);
                }
                new PetFusionScreen().open(this.pet, this.nameLabel.image);
                break;
            case 29: {
                game.playerStats.playSound(0);
                Rect2 bounds = this.layout.boundsFor(29);
                // The tip is two thirds of the panel's width, anchored to button 29, with its
                // timer set to 90.
                int tipWidth = (this.layout.width * 2) / 3;
                Text petText = PetNameTable.getPetText(this.pet.template.id);
                TipPopup tip = new TipPopup();
                tip.placePopup(petText, bounds.x, bounds.y, bounds.width, bounds.height, 16, tipWidth);
                tip.timer = 90;
                return;
            }
            case 31: {
                game.playerStats.playSound(0);
                if (this.feedCount > 0) {
                    sendPetUpdate(this.pet.getLevel(), 0, 0, true);
                }
                PetScreen screen = new PetScreen();
                screen.enter(this.pet);
                // enter opens no page for a pet whose gift cannot evolve (it says so): this page
                // then stays, as no evolution page would ever close to bring it back.
                if (screen.parent != null) {
                    ShowChangeEffect.start(this, screen);
                }
                break;
            }
            // Tab buttons: refreshPanels rebuilds the panel and, because previousMode still holds
            // the old tab, flushes feeds when leaving the basic tab.
            case 39:
                game.playerStats.playSound(0);
                this.viewMode = 0;
                refreshPanels();
                return;
            case 47:
                game.playerStats.playSound(0);
                this.viewMode = 1;
                refreshPanels();
                return;
            case 60: {
                game.playerStats.playSound(0);
                if (this.feedCount > 0) {
                    sendPetUpdate(this.pet.getLevel(), 0, 0, true);
                }
                PetUpdateTask popup = new PetUpdateTask();
                popup.bind(this, 6);
                VillageUpgrade upgrade = new VillageUpgrade();
                Pet contract = this.pet;
                // When the pet's contract has no next step, only a message is shown and no upgrade
                // view is built.
                if (upgrade.game.contractData.nextContract(contract.petId) == null) {
                    Text msg = new Text("\u5df2\u7ecf\u8fbe\u5230\u6ee1\u7ea7\u3002");
                    new MenuPanel().openAt(msg, 1, null);
                    break;
                }
                // The upgrade view is set up here: layout 122 is loaded, its level and cost labels
                // are kept with their original texts as prefixes, and it is centred with the same
                // 28 minimum top as open before fading in.
                upgrade.world = upgrade.game.buildRenderInfo();
                upgrade.listener = popup;
                upgrade.contract = contract;
                upgrade.world.load(122, -1);
                upgrade.village = upgrade.world.createView(122);
                upgrade.village.refreshSize();
                upgrade.upLevelText = (GameLayer) upgrade.village.nodeAt(3);
                upgrade.soulText = (GameLayer) upgrade.village.nodeAt(4);
                upgrade.levelPrefix = upgrade.upLevelText.text;
                upgrade.costPrefix = upgrade.soulText.text;
                upgrade.updateLabels();
                int x = (upgrade.screenWidth - upgrade.village.width) / 2;
                int y = (upgrade.screenHeight - upgrade.village.height) / 2;
                int y2 = y < 28 ? 28 : y;
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, upgrade, false, 6, 0, 255);
                sprite.Sprite.startDrag(upgrade, anim, x, y2, upgrade.village.width, upgrade.village.height);
                break;
            }
            case 68:
                game.playerStats.playSound(0);
                break;
            default:
                break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(sprite.Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return sprite.Sprite.hasChildren(this);
    }

    public final void refreshLabels() {
        // The portrait and backlight images are replaced and hidden; draw shows them again once
        // their images have loaded.
        this.nameLabel = (Sprite) this.layout.nodeAt(10);
        this.nameLabel.image = game.serverLogic.getPak(this.pet.template.id, null);
        this.nameLabel.visible = false;
        this.backlight = (Sprite) this.layout.nodeAt(65);
        Text petBacklight = new Text("petbacklight");
        this.backlight.image = game.serverLogic.getPak(petBacklight, null);
        this.backlight.visible = false;
        Sprite starNode = (Sprite) this.layout.nodeAt(66);
        // Star, rank and slot images select a column from their value: star level 1, rank 101 and
        // slot 1 each give column 0.
        int starIndex = this.pet.getStarLevel() - 1;
        starNode.image.setColumn(starIndex);
        ButtonView label4 = (ButtonView) this.layout.nodeAt(4);
        int petId = this.pet.template.id;
        label4.text = game.npcNameData.getName(petId);
        label4.color = game.palette.colorForLevel(this.pet.template.slot);
        Sprite node36 = (Sprite) this.layout.nodeAt(36);
        int index36 = this.pet.template.rank - 101;
        node36.image.setColumn(index36);
        Sprite node6 = (Sprite) this.layout.nodeAt(6);
        int index6 = this.pet.template.slot - 1;
        node6.image.setColumn(index6);
        ButtonView label20 = (ButtonView) this.layout.nodeAt(20);
        if (this.idTemplate == null) {
            this.idTemplate = label20.text;
        }
        Text petLevel = Text.fromInt(this.pet.getLevel());
        // The token in game.tokenDollar0 is replaced with the pet's level in the cached template.
        label20.text = this.idTemplate.replaceAll(game.tokenDollar0, petLevel);
        this.layout.nodeAt(49).visible = this.pet.isTemp();
        this.layout.nodeAt(50).visible = this.pet.isFormation();
        ButtonView label59 = (ButtonView) this.layout.nodeAt(59);
        Text extra = new Text();
        // Node 59 shows one or both status markers, separated by a space when both apply, and is
        // hidden when neither applies.
        if (this.pet.succession > 0) {
            extra = extra.concat("\u5df2\u4f20\u627f");
        }
        if (this.pet.inherit > 0) {
            if (extra.length() > 0) {
                extra = extra.concat(" ");
            }
            extra = extra.concat("\u5df2\u7ee7\u627f");
        }
        if (extra.length() > 0) {
            label59.visible = true;
            label59.text = extra;
        } else {
            label59.visible = false;
        }
        // Nodes 60 to 63 follow one feature flag, and the contract text is fetched only when its
        // label is visible.
        this.layout.nodeAt(60).visible = game.features.feature26;
        this.layout.nodeAt(63).visible = game.features.feature26;
        ButtonView label61 = (ButtonView) this.layout.nodeAt(61);
        label61.visible = game.features.feature26;
        if (label61.visible) {
            label61.text = game.contractData.getOwnedData(this.pet.petId);
        }
        this.layout.nodeAt(62).visible = game.features.feature26;
    }

    public final void refreshPanels() {
        // Node 30 switches between sub-screens: the basic tab shows sub-screen 2 and the details
        // tab shows sub-screen 1.
        IndexedNode panel = (IndexedNode) this.layout.nodeAt(30);
        switch (this.viewMode) {
            case 0: {
                panel.nodeIndex = 2;
                Screen screen = panel.getNode();
                int starLevel = this.pet.getStarLevel();
                ((Sprite) screen.findChild(67)).image.setColumn(starLevel - 1);
                CombatStats stats = this.pet.toMessage();
                int hp = stats.getHp();
                ((ButtonView) screen.findChild(37)).text = Text.fromInt(hp);
                ButtonView label64 = (ButtonView) screen.findChild(64);
                if (this.valueTemplate == null) {
                    this.valueTemplate = label64.text;
                }
                // The value text is the pet's power from the bag, put into the cached template and
                // coloured by star level.
                Text value = Text.fromInt(game.pets.bag.getPetPower(this.pet.petId, true));
                label64.text = this.valueTemplate.replaceAll(game.tokenDollar0, value);
                label64.color = game.palette.colorForLevel(starLevel);
                ButtonView label54 = (ButtonView) screen.findChild(54);
                label54.text = Text.fromInt(this.pet.template.count);
                int budget = game.player.resources.getValue(6);
                // The cost in node 54 turns red when it is above resource 6, and otherwise gets
                // back the colour captured in open.
                if (this.pet.template.count <= budget) {
                    label54.color = this.normalColor;
                } else {
                    label54.color = -65536;
                }
                int skillId = stats.mSkillId;
                ((ButtonView) screen.findChild(53)).text = game.npcNameData.getName(skillId);
                int critRate = stats.getAttackBonus();
                ((ButtonView) screen.findChild(35)).text = Text.fromInt(critRate);
                int attack = stats.getHpBonus();
                ((ButtonView) screen.findChild(34)).text = Text.fromInt(attack);
                ((ButtonView) screen.findChild(32)).text = PetNameTable.getPetName(this.pet.template.id);
                int defense = stats.getDefenseBonus();
                ((ButtonView) screen.findChild(33)).text = Text.fromInt(defense);
                ButtonView label48 = (ButtonView) screen.findChild(48);
                int typeId = this.pet.template.id;
                label48.text = game.npcNameData.getName(typeId);
                int level = this.pet.getLevel();
                int upLevelExp = game.pets.petIndex.getLevel(level).getThirdStat();
                // The experience bar is redrawn only for the basic tab.
                drawBacklight(this.pet.getLevelExp(), upLevelExp);
                Sprite node56 = (Sprite) this.layout.nodeAt(56);
                int typeFrame = this.pet.template.rank - 101;
                node56.image.setColumn(typeFrame);
                Sprite node55 = (Sprite) this.layout.nodeAt(55);
                int categoryFrame = this.pet.template.slot - 1;
                node55.image.setColumn(categoryFrame);
                break;
            }
            case 1: {
                panel.nodeIndex = 1;
                Screen screen = panel.getNode();
                CombatStats stats = this.pet.toMessage();
                ButtonView label38 = (ButtonView) screen.findChild(38);
                int typeId = this.pet.template.id;
                label38.text = game.npcNameData.getName(typeId);
                int level = this.pet.getLevel();
                ((ButtonView) screen.findChild(14)).text = Text.fromInt(level);
                int strength = stats.getAttackBonus();
                ((ButtonView) screen.findChild(7)).text = Text.fromInt(strength);
                int agility = stats.getHpBonus();
                ((ButtonView) screen.findChild(13)).text = Text.fromInt(agility);
                int rank = stats.getDefenseBonus();
                ((ButtonView) screen.findChild(12)).text = Text.fromInt(rank);
                int speed = stats.getSpeed();
                ((ButtonView) screen.findChild(8)).text = Text.fromInt(speed);
                int hit = stats.getHitRate();
                ((ButtonView) screen.findChild(26)).text = Text.fromInt(hit);
                int dodge = stats.getDodgeRate();
                ((ButtonView) screen.findChild(16)).text = Text.fromInt(dodge);
                int block = stats.getBlockRate();
                ((ButtonView) screen.findChild(15)).text = Text.fromInt(block);
                int skillId = stats.mSkillId;
                ((ButtonView) screen.findChild(51)).text = game.npcNameData.getName(skillId);
                ((ButtonView) screen.findChild(52)).text = PetNameTable.getPetName(this.pet.template.id);
                int hp = stats.getHp();
                ((ButtonView) screen.findChild(46)).text = Text.fromInt(hp);
                int strengthGrowth = stats.getNormalAttack();
                ((ButtonView) screen.findChild(45)).text = Text.fromInt(strengthGrowth);
                int agilityGrowth = stats.getNormalDefense();
                ((ButtonView) screen.findChild(44)).text = Text.fromInt(agilityGrowth);
                int rankGrowth = stats.getSkillAttack();
                ((ButtonView) screen.findChild(43)).text = Text.fromInt(rankGrowth);
                int hpGrowth = stats.getSkillDefense();
                ((ButtonView) screen.findChild(42)).text = Text.fromInt(hpGrowth);
                int attackGrowth = stats.getSpellAttack();
                ((ButtonView) screen.findChild(41)).text = Text.fromInt(attackGrowth);
                int defenseGrowth = stats.getSpellDefense();
                ((ButtonView) screen.findChild(40)).text = Text.fromInt(defenseGrowth);
                Sprite node57 = (Sprite) this.layout.nodeAt(57);
                int typeFrame = this.pet.template.rank - 101;
                node57.image.setColumn(typeFrame);
                Sprite node58 = (Sprite) this.layout.nodeAt(58);
                int categoryFrame = this.pet.template.slot - 1;
                node58.image.setColumn(categoryFrame);
                break;
            }
        }
        // Leaving the basic tab flushes pending feeds.
        switch (this.previousMode) {
            case 0:
                switch (this.viewMode) {
                    case 1:
                    case 2:
                        if (this.feedCount > 0) {
                            sendPetUpdate(this.pet.getLevel(), 0, 0, true);
                        }
                        return;
                }
        }
    }
}
