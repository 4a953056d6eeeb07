/*
 * Runs the gem-wheel draw screen: it lays the activity's gems out on a circle, lets the player ask
 * the server for a draw, and spins the wheel until it stops on the gem the server returned. draw
 * builds the wheel lazily once the layout image has loaded. updateTree drives a state machine kept
 * in userData and entered through the pending value in userFlags: 0 waits for loading, 1 handles
 * taps and tips, 2 spins. GemDrawHandler writes timer, endTime, step, currentSpot and userFlags to
 * start the spin.
 */
package app.talvarel;

import app.config.ConfigNode;

import app.ActivityData;
import app.GameState;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.TileMap;
import app.tip.TipPopup;
import app.village12.ItemFactory;
import game.animation.MoveAnimation;
import game.role.Hero;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageEvent extends Scene {

    public ActivityData activity;
    public AnimationCursor root;
    public VillageSpot currentSpot;
    public app.sprite.Sprite villageEffect;
    public app.sprite.Sprite centerEffect;
    public ObjectList spots;
    public Rect2 bounds;
    /**
     * Wheel position in the same units as spot angles; it is copied into villageEffect.elapsed on
     * each spin tick.
     */
    public int timer;
    /**
     * Timer value at which the spin stops; GemDrawHandler sets it.
     */
    public int endTime;
    /**
     * Current per-tick advance of timer while spinning.
     */
    public int step;
    public FinishHandler listener;
    public PageList view;
    public app.layout.Sprite data;
    /**
     * Original label texts that still contain game.tokenDollar0; refreshLabels caches them on
     * first use.
     */
    public Text remainLabel;
    public Text countLabel;
    public Text gemLabel;

    public VillageEvent() {
        this.villageEffect = null;
        this.centerEffect = null;
        this.spots = null;
        // Paired with the popPak call in update.
        game.serverLogic.pushPak();
        this.view = game.buildRenderInfo();
        this.activity = game.gemMachineData2;
        this.spots = new ObjectList();
    }

    private static void showMessage(Text message) {
        new MenuPanel().openAt(message, 1, null);
    }

    /**
     * Removes this scene from its parent, passing a MoveAnimation started on it.
     */
    private void showEffect() {
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
    }

    @Override
    public final Sprite findChild(Text nameText, boolean recursive) {
        return Scene.findSprite(this, nameText, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.root.boundsFor(index);
    }

    /**
     * Clears the render info and child sprites, pops the pak pushed in the constructor and
     * notifies the listener with null.
     */
    @Override
    public final void update() {
        this.view.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (this.listener != null) {
            this.listener.detach(null);
        }
    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
        Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final void draw(Painter g) {
        // Combined colour/opacity value, used as the root scale and as loopCount on every effect
        // drawn this frame.
        int scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.root.offsetX = (short) Sprite.getGlobalX(this);
        this.root.offsetY = (short) Sprite.getGlobalY(this);
        this.root.scale = scale;
        this.root.draw(g);
        // The wheel is built only after the layout image model has finished loading; until then
        // only the root layout and children are drawn.
        if (this.data.image.model.isDone()) {
            if (this.villageEffect == null) {
                // bounds is taken once, from layout region 5, on the first ready frame, and is
                // reused for the wheel, the spots and the centre effect.
                this.bounds = this.root.boundsFor(5);
            }

            // Scales are in 1/10000 units. With bounds 300 wide and an image 600 wide, factor is
            // 3000000/600 = 5000, which is half size.
            int factor = this.bounds.width * 10000 / this.data.image.bounds.width;
            this.data.image.scaleW = factor;
            this.data.image.scaleH = factor;

            // Runs once, because villageEffect is non-null afterwards, so gems are shuffled and
            // spots are created only on the first ready frame.
            if (this.villageEffect == null) {
                this.villageEffect = app.sprite.Sprite.create(this.data.image.model);
                this.villageEffect.setColumn(1);
                this.villageEffect.scaleW = this.data.image.scaleW;
                this.villageEffect.scaleH = this.data.image.scaleH;

                IntList ids = this.activity.gems;
                IntList keys = new IntList();
                int gemCount = ids.size();
                int idx = 0;

                while (idx < gemCount) {
                    keys.add(idx);
                    ++idx;
                }

                // shuffle the gem ids
                IntList colors = new IntList();
                int remaining = keys.size();

                // Each pass picks a random remaining position, takes the gem id at that position
                // and removes the position, so every id appears exactly once in colors, in random
                // order.
                while (remaining > 0) {
                    int random = game.random.nextInt(remaining);
                    colors.add(ids.get(keys.get(random)));
                    keys.removeAt(random);
                    remaining = keys.size();
                }

                // place the gems on a circle around the centre of the bounds
                int gemCountCopy = colors.size();
                // The first gem sits half a sector in. With 6 gems angleStep starts at 300000, and
                // the spots end up at 300000, 900000, up to 3300000.
                int angleStep = 3600000 / gemCountCopy / 2;
                idx = 0;

                while (idx < gemCountCopy) {
                    int id = colors.get(idx);
                    VillageSpot spot = new VillageSpot();
                    int x = this.bounds.x + this.bounds.width / 2;
                    int y = this.bounds.y + this.bounds.height / 2;
                    int cosAngle = Arrays.cos(angleStep);
                    int dx = x + cosAngle * 65 / 10000;
                    int sinAngle = Arrays.sin(angleStep);
                    int dy = y + sinAngle * 65 / 10000;
                    spot.angle = angleStep;
                    spot.sprite = new Hero();
                    spot.sprite.setResIdAndReset(id);
                    TileMap tileMap = new TileMap();
                    tileMap.loadByName(Text.fromInt(id).concat(".pak"));
                    spot.effect = app.sprite.Sprite.create(tileMap);
                    // In the same 1/10000 units, 4500 draws each gem at 45% size.
                    spot.effect.scaleW = 4500;
                    spot.effect.scaleH = 4500;
                    // Only gems whose config quality is 4 get the extra looping subEffect, which
                    // is drawn behind the gem.
                    if (spot.sprite.getConfig().quality == 4) {
                        Text effectName = new Text("baoshieffect");
                        TileMap subTileMap = new TileMap();
                        subTileMap.loadByName(effectName.concat(".pak"));
                        spot.subEffect = app.sprite.Sprite.create(subTileMap);
                        spot.subEffect.scaleW = 4500;
                        spot.subEffect.scaleH = 4500;
                    }

                    spot.x = dx;
                    spot.y = dy;
                    this.spots.add(spot);
                    // Each following gem is one 1/gemCount sector further on.
                    angleStep += 3600000 / gemCountCopy;
                    ++idx;
                }

                // Starting wheel position before any draw; GemDrawHandler later reduces timer
                // modulo 3600000 before measuring the distance to endTime.
                this.timer = -900000;
                this.villageEffect.elapsed = this.timer;
            }

            // The centre effect uses column 2 of the same model as the wheel, which uses column 1.
            if (this.centerEffect == null) {
                this.centerEffect = app.sprite.Sprite.create(this.data.image.model);
                this.centerEffect.setColumn(2);
            }
        }

        if (this.villageEffect != null) {
            this.villageEffect.loopCount = scale;
            this.villageEffect.drawAt(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        }

        int i = 0;
        int count = this.spots.size();

        while (i < count) {
            VillageSpot spot = (VillageSpot) this.spots.get(i);
            if (spot.subEffect != null) {
                spot.subEffect.advanceLooped();
                spot.subEffect.loopCount = scale;
                spot.subEffect.draw(g, spot.x, spot.y);
            }

            spot.effect.loopCount = scale;
            spot.effect.draw(g, spot.x, spot.y);
            ++i;
        }

        // Drawn 30 pixels above the wheel centre, and only while hasGems is true.
        if (this.centerEffect != null && this.activity.hasGems) {
            int x = this.bounds.x + this.bounds.width / 2;
            int y = this.bounds.y + this.bounds.height / 2 - 30;
            this.centerEffect.loopCount = scale;
            this.centerEffect.draw(g, x, y);
        }

        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        int value;
        // userFlags holds a requested state, or -1 when there is none. It moves into userData at
        // the start of a tick, so a state set anywhere takes effect on the next updateTree.
        // Entering state 0 raises the request count, which state 0 lowers again once loading ends.
        if (this.userFlags >= 0) {
            value = this.userFlags;
            this.userFlags = -1;
            this.userData = value;
            switch (this.userData) {
                case 0:
                    game.stateMachine.incrementRequestCount();
                    break;
            }
        }

        // A result of 1 closes the screen through showEffect in states 0 and 1; a result of 2
        // starts a draw in state 1.
        value = this.root.processInput();
        switch (this.userData) {
            case 0:
                switch (value) {
                    case 1:
                        game.playerStats.playSound(0);
                        this.showEffect();
                        break;
                }

                // Leaves the loading state once the layout image model is ready, balancing the
                // increment made on entry.
                if (this.data.image.model.isDone()) {
                    this.userFlags = 1;
                    game.stateMachine.decrementRequestCount();
                }
                break;
            case 1:
                // show a tip for the gem under the pointer
                boolean hit = false;
                int i = 0;

                int count;
                for (count = this.spots.size(); i < count; ++i) {
                    VillageSpot spot = (VillageSpot) this.spots.get(i);
                    // Tips appear only on a flick, and the first spot hit shows a popup and ends
                    // the search. For example, an effect 100 wide at scaleW 4500 covers 45 pixels,
                    // from spot.x - 22 to spot.x + 23.
                    if (app.platform.GameState.isFlicked()) {
                        int pointerX = app.platform.GameState.getPointerX();
                        int pointerY = app.platform.GameState.getPointerY();
                        int width = spot.effect.bounds.width * spot.effect.scaleW / 10000;
                        int height = spot.effect.bounds.height * spot.effect.scaleH / 10000;
                        int left = spot.x - width / 2;
                        int top = spot.y - height / 2;
                        if (Rect2.contains(left, top, width, height, pointerX, pointerY)) {
                            Text tipText = spot.sprite.getDescription();
                            TipPopup popup = new TipPopup();
                            popup.placePopup(tipText, left, top, width, height, 16, 600);
                            popup.timer = 90;
                            hit = true;
                        }
                    }

                    if (hit) {
                        break;
                    }
                }

                switch (value) {
                    case 1:
                        game.playerStats.playSound(0);
                        this.showEffect();
                        break;
                    // Checks run in order, and only the first failing one shows a message: expired
                    // activity, no draws left, then too few diamonds. The request is sent only
                    // when isSecondaryFull is false; otherwise the full-bag message is shown.
                    case 2:
                        boolean bagFull = game.mingGeData.collection.isSecondaryFull();
                        int level = game.getDiamonds();
                        int remaining = this.activity.times - this.activity.drawTimes;
                        if (this.activity.remainingDays() <= 0) {
                            showMessage(new Text("活动已过期。"));
                            break;
                        } else if (remaining <= 0) {
                            showMessage(new Text("今日次数已用完。"));
                            break;
                        } else if (level < this.activity.fbPrice) {
                            showMessage(new Text("钻石不足。"));
                            break;
                        } else if (!bagFull) {
                            game.playerStats.playSound(0);
                            GemDrawHandler handler = new GemDrawHandler();
                            handler.owner = this;
                            // The price is taken off through addFarmPoints before the request is
                            // sent, not when the reply arrives.
                            int cost = this.activity.fbPrice * -1;
                            game.addFarmPoints(cost);
                            ItemFactory factory = game.stateMachine.itemFactory;
                            GameState state = GameState.getInstance();
                            int opCode = 8400;
                            Text module = new Text("villagecp");
                            Text category = new Text("gem");
                            Text action = new Text("luckyDraw");
                            ConfigNode params = new ConfigNode();
                            params.put(new Text("opdate"), state.mapHolder2.currentTime());
                            // The reply reaches handler.setResponse with code 8400, which starts
                            // the spin; opdate carries the current time from mapHolder2.
                            state.stateMachine.sendRequest(state.stateMachine.apiHost, module, category, action, opCode, params, true, true, true, handler);
                        } else {
                            showMessage(new Text("宝石背包已满。"));
                        }
                        break;
                }
                break;
            // Spin state: timer grows by step and step drops by 2000 each tick, so the wheel slows
            // until elapsed reaches endTime.
            case 2:
                this.timer += this.step;
                this.step -= 2000;
                this.villageEffect.elapsed = this.timer;
                if (this.villageEffect.elapsed >= this.endTime) {
                    // Returns to state 1 on the next tick, then announces the prize with the gem's
                    // colour prefix and name.
                    this.userFlags = 1;
                    showMessage(new Text("恭喜您获得了").concatText(this.currentSpot.sprite.getColorPrefix()).concatText(this.currentSpot.sprite.getConfig().getName()));
                } else if (this.step <= 0) {
                    this.step += 2000;
                }
                break;
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor animation) {
        Scene.removeSprite(this, sprite, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void refreshLabels() {
        // Each label's original text, still holding the game.tokenDollar0 placeholder, is kept in
        // a field on the first call. Later calls substitute into that template, because the filled
        // text no longer holds the placeholder. Nodes 9, 8 and 32 receive the days left, the draws
        // left and the price.
        GameLayer remainLayer = (GameLayer) this.root.nodeAt(9);
        Text days = Text.fromInt(this.activity.remainingDays());
        if (this.remainLabel == null) {
            this.remainLabel = remainLayer.text;
        }

        remainLayer.text = this.remainLabel.replaceAll(game.tokenDollar0, days);
        ButtonView times = (ButtonView) this.root.nodeAt(8);
        Text remainTimes = Text.fromInt(this.activity.times - this.activity.drawTimes);
        if (this.countLabel == null) {
            this.countLabel = times.text;
        }

        times.text = this.countLabel.replaceAll(game.tokenDollar0, remainTimes);
        ButtonView fortune = (ButtonView) this.root.nodeAt(32);
        Text cost = Text.fromInt(this.activity.fbPrice);
        if (this.gemLabel == null) {
            this.gemLabel = fortune.text;
        }

        fortune.text = this.gemLabel.replaceAll(game.tokenDollar0, cost);
        ((GameLayer) this.root.nodeAt(10)).text = this.activity.description;
    }
}
