/*
 * Replays a recorded battle on screen from the result tree in config.battleState.path. The first
 * updateTree call builds a BattleScene: sprites, unit placement from the foreground's frame boxes,
 * one WaveData per recorded turn, and the HUD layout. After that, each frame steps the battle and
 * draw paints it. Flow runs as a small phase machine: callers and BattleAction handlers post a
 * request in userFlags, updateTree moves it into userData once, and userData (0 start, 1 playback,
 * 2 finished, 3 result) selects the per-frame work. exitBattle ends the scene after notifying
 * listener.
 */
package app.battle2;

import app.data.DataArray;

import app.base.BaseState;
import app.battle2.data.DataNode;
import app.battle4.BattleResultPage;
import app.battle4.BattleScreenBase;
import app.battle4.BattleTextState;
import app.battle4.BeastInfoPage;
import app.battle5.BattleActor;
import app.battle5.BattleCommand;
import app.battle5.BattleScene;
import app.battle5.BattleUnit;
import app.battle5.WaveData;
import app.config.ConfigNode;
import app.engine.Scene;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.ImageView2;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.IntList;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Sound;
import app.platform.Text;
import app.sprite.Box;
import app.sprite.Sprite;
import app.sprite.TileMap;
import app.stats.PlayerStats;
import app.vip.HeroUnit;
import avatar.cache.AvatarImageEntry;
import sprite.Actor;
import sprite.FinishHandler;

public final class TopPopup extends Scene {
    /**
     * Player stats value captured at setup and passed back to playerStats.play when update runs.
     */
    public int sceneId;
    /**
     * Render info from the game; it loads layout 56 for the HUD and is cleared in update.
     */
    public PageList stage;
    /**
     * Guards the one-time build at the top of updateTree.
     */
    public boolean initialized;
    // Player avatar
    public ImageView2 topLabel;
    // Enemy avatar
    public ImageView2 subLabel;
    /**
     * HUD node 1, shown only during playback when autoPlay is on, and hidden again by input value
     * 1 in phase 1.
     */
    public AnchoredNode dialog;
    /**
     * Must be set through setConfig before the first updateTree. Its layer picks the casts: 0
     * means BattleResultPage and BattleTextState, 1 means BeastInfoPage.
     */
    public BattleScreenBase config;
    /**
     * May be null; exitBattle calls its detach with config before deciding whether to restore the
     * previous scene.
     */
    public FinishHandler listener;
    /**
     * Built in the first updateTree; draw and every phase read it, so draw relies on updateTree
     * having run first.
     */
    public BattleScene battle;
    /**
     * Seat value of the keyPlayer side, shown in the left HUD block; firstAttackEnemy holds the
     * keyEnemy side's value for the right block.
     */
    public int firstAttackPlayer;
    public int firstAttackEnemy;
    /**
     * Layout 56 view covering the whole screen; its numbered child nodes are the labels, avatars
     * and dialog.
     */
    public AnimationCursor hud;
    /**
     * True only when config.canSkip is set and the current VIP entry allows skipFight; it then
     * shows the dialog during playback.
     */
    public boolean autoPlay;

    /**
     * Stores the battle config and completion listener; call this before the scene's first
     * updateTree.
     */
    public final void setConfig(BattleScreenBase config, FinishHandler listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public final void addChild(Actor node) {
        sprite.Sprite.addPending(this, node);
    }

    /**
     * Undoes setup side effects: hands sceneId back to playerStats.play, unlocks mission features,
     * clears the stage, resets sprites, and pops the pak pushed during updateTree's setup.
     */
    @Override
    public final void update() {
        game.playerStats.play(this.sceneId);
        game.missionData.unlockFeature();
        this.stage.clear();
        sprite.Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    /**
     * Supplies no images; always returns null.
     */
    @Override
    public final Rect2 getImage(int key) {
        Rect2 sp = null;
        return sp;
    }

    @Override
    public final sprite.Sprite findChild(Text text, boolean create) {
        return sprite.Scene.findSprite(this, text, create);
    }

    @Override
    public final void addSprite(sprite.Sprite node, Actor tag) {
        sprite.Scene.addSprite(this, node, tag);
    }

    @Override
    public final void removeSprite(sprite.Sprite node, Actor ref) {
        sprite.Scene.removeSprite(this, node, ref);
    }

    /**
     * Reports busy while the sprite helper sees child nodes.
     */
    @Override
    public final boolean isBusy() {
        return sprite.Sprite.hasChildren(this);
    }

    /**
     * Paint order sets what covers what: black fill, then the battle layer with background and
     * placed sprites, then enemy units before hero units, then scene sprites, and the HUD last so
     * it stays on top. The HUD follows this scene's global position and takes its scale from
     * zOrder and alpha combined by multiplyColor.
     */
    @Override
    public final void draw(Painter g) {
        BattleScene scene = this.battle;
        g.fillScreen(0xFF000000);
        scene.layer.render(g);
        int eCount2 = scene.enemies.size();
        int hCount2 = scene.heroes.size();
        int i;
        for (i = 0; i < eCount2; i++) {
            BattleActor unit = (BattleActor) scene.enemies.get(i);
            if (unit != null) {
                unit.render(g);
            }

        }

        for (i = 0; i < hCount2; i++) {
            BattleActor unit = (BattleActor) scene.heroes.get(i);
            if (unit != null) {
                unit.render(g);
            }

        }

        sprite.Scene.drawScene(this, g);
        int scaleR = Painter.multiplyColor(this.zOrder, this.alpha);

        this.hud.offsetX = (short) sprite.Sprite.getGlobalX(this);
        this.hud.offsetY = (short) sprite.Sprite.getGlobalY(this);
        this.hud.scale = scaleR;
        this.hud.draw(g);
        // For result pages the avatars are re-read from the cache every frame, passing the current
        // image, so each label takes whatever image its entry yields. A null name leaves that
        // label unchanged.
        if (this.config.layer == 0) {
            BattleResultPage rp = (BattleResultPage) this.config;
            AvatarImageEntry img;
            if (rp.playerAvatarName != null) {
                img = this.game.avatarCache.loadEntry(rp.playerAvatarName, this.topLabel.image);
                this.topLabel.image = img.getImage();
            }

            if (rp.enemyAvatarName != null) {
                img = this.game.avatarCache.loadEntry(rp.enemyAvatarName, this.subLabel.image);
                this.subLabel.image = img.getImage();
            }
        }

    }

    /**
     * Setup runs once, guarded by initialized. The rest runs every frame: scene update, HUD input,
     * the phase machine, and handleInput last.
     */
    @Override
    public final void updateTree() {
        if (!this.initialized) {
            LoadingScreen.start();
            this.initialized = true;
            this.comboEnabled = true;
            this.game.serverLogic.pushPak();
            this.tag = this.game.fightForm;
            this.stage = this.game.buildRenderInfo();
            this.sceneId = this.game.playerStats.current;
            PlayerStats playerStats = this.game.playerStats;
            Sound.stopSound();
            this.battle = new BattleScene();
            // A config with only a title gets a tile-map background built from it and stored back
            // in config, so a replay reuses it.
            if (this.config.background == null && this.config.title != null) {
                TileMap ts = new TileMap();
                ts.loadByName(this.config.title);
                this.config.background = Sprite.create(ts);
            }

            BattleScene scene = this.battle;
            ConfigNode data = this.config.battleState.path;
            Sprite bg = this.config.background;
            // Preloads three named pak groups into the scene cache before any sprite is created.
            scene.cache = new ObjectMap();
            Text key = new Text();
            key.setValue("yingzi");
            TileMap ts = scene.getPakGroup(key);
            scene.cache.putEntry(key, ts);
            key.setValue("zhuangtai1");
            ts = scene.getPakGroup(key);
            scene.cache.putEntry(key, ts);
            key.setValue("zhuangtai2");
            ts = scene.getPakGroup(key);
            scene.cache.putEntry(key, ts);
            scene.fgSprite = scene.createSprite(new Text("fightbg"));
            scene.effects = new ObjectList();
            scene.nextRound = 0;
            // Default backdrop, used only when config had neither a background nor a title.
            Text bgName = new Text("jingjichang");
            if (bg == null) {
                scene.bgSprite = scene.createSprite(bgName);
            } else {
                scene.bgSprite = bg;
            }

            scene.bgSprite.anchorY = 0;
            scene.effectGroup = scene.getPakGroup(new Text("fighteffectnormal"));
            // Four draw layers are created: 0 for enemies, 1 for heroes, 3 for the background. The
            // loop uses state as the layer count, so state must be set before it runs.
            scene.layer = new app.sprite.Scene();
            scene.layer.reversed = true;
            scene.layer.lowLayer = 0;
            scene.layer.highLayer = 4;
            scene.layer.forward = false;
            scene.layer.state = 4;

            for(int i = 0; i < scene.layer.state; ++i) {
                ObjectList ref = new ObjectList();
                scene.layer.layers.add((BaseState) ref);
            }

            ObjectList frames = scene.fgSprite.frames;
            // The last frame box of the foreground gives the arena size. Example: a box height of
            // 800 gives a layer height of 720; on a 1280x720 screen, width becomes 1280*720/720 =
            // 1280, keeping the screen's aspect ratio.
            Box box = (Box) frames.get(frames.size() - 1);
            // Layout is scaled to 90%
            scene.layer.height = box.height * 9000 / 10000;
            scene.layer.width = scene.screenWidth * scene.layer.height / scene.screenHeight;
            scene.layer.ensureBuilder();
            scene.layer.builder.setScale(scene.screenHeight, scene.layer.height);
            scene.layer.builder.setSize(scene.layer.width, scene.layer.height);
            // Horizontal margin that centres the scaled layer. When scaleX equals scaleY it is
            // (screenWidth - width) / 2, for example (1280 - 1000) / 2 = 140.
            int vMargin = (scene.screenWidth - scene.layer.width * scene.layer.builder.scaleX / scene.layer.builder.scaleY) / 2;
            scene.layer.builder.setBase(vMargin, 0);
            scene.layer.addToLayer(3, scene.bgSprite);
            int x = scene.layer.width / 2;
            int y = scene.layer.height / 2;
            // The background uses the same 9000 factor as the 90% layout and is centred on the
            // layer like the foreground.
            scene.bgSprite.scaleW = 9000;
            scene.bgSprite.scaleH = 9000;
            scene.bgSprite.setCellPosition(x, y);
            scene.fgSprite.setCellPosition(x, y);
            scene.enemies = new ObjectList();
            scene.heroes = new ObjectList();
            // The side under keyPlayer fills scene.enemies and the side under keyEnemy fills
            // scene.heroes, each loaded with its own readHeroIds flag.
            ConfigNode units = data.getNode(DataNode.keySides());
            key = DataNode.keyPlayer();
            Text childKey = DataNode.keyEnemy();
            IntList ints = BattleScene.readHeroIds(true, data);
            BattleScene.loadUnits(units, key, scene.enemies, ints);
            ints = BattleScene.readHeroIds(false, data);
            BattleScene.loadUnits(units, childKey, scene.heroes, ints);
            ObjectList boxes = scene.fgSprite.frames;
            int eCount = scene.enemies.size();
            // Unit i of the first list stands on frame box i, so slot order holds even with null
            // entries. Positions are scaled by 90% and offset by the foreground cell: box.x 200
            // with cellX 40 gives x = 40 + 180 = 220, and y adds cellZ the same way.
            for(int i = 0; i < eCount; ++i) {
                BattleActor unit = (BattleActor) scene.enemies.get(i);
                if (unit != null) {
                    Sprite sp = scene.createSprite(Text.fromInt(unit.stats.configId));
                    box = (Box) boxes.get(i);
                    x = scene.fgSprite.cellX + box.x * 9000 / 10000;
                    y = box.y * 9000 / 10000 + scene.fgSprite.cellZ;
                    sp.setCellPosition(x, y);
                    sp.setDirection(2);
                    scene.layer.addToLayer(0, sp);
                    unit.sprite = sp;
                    unit.attach(scene, scene.cursor);
                    unit.direction = 0;
                }
            }

            int hCount = scene.heroes.size();
            // Heroes use boxes 9 + i, so the foreground needs at least 9 + hCount frames. They
            // skip setDirection and get direction 1.
            for(int i = 0; i < hCount; ++i) {
                BattleActor unit = (BattleActor) scene.heroes.get(i);
                if (unit != null) {
                    Sprite sp = scene.createSprite(Text.fromInt(unit.stats.configId));
                    // Second side's positions follow the first nine
                    box = (Box) boxes.get(i + 9);
                    x = scene.fgSprite.cellX + box.x * 9000 / 10000;
                    y = box.y * 9000 / 10000 + scene.fgSprite.cellZ;
                    sp.setCellPosition(x, y);
                    scene.layer.addToLayer(1, sp);
                    unit.sprite = sp;
                    unit.attach(scene, scene.cursor);
                    unit.direction = 1;
                }
            }

            // scene.paused receives the recorded win flag, read under the same keys findPath uses.
            ConfigNode node = data.getNode(DataNode.resultKey());
            scene.paused = node.getBoolean(DataNode.winKey());
            // Each recorded turn becomes a WaveData: group holds the turn's actor state and units
            // holds its list of BattleCommand records. Every field is copied only when its key is
            // present, so absent keys leave the defaults.
            scene.waves = new ObjectList();
            DataArray patternArr = data.getArray(DataNode.keyTurns());
            int pCount = patternArr.size();
            for(int i = 0; i < pCount; ++i) {
                ConfigNode pattern = patternArr.get(i);
                WaveData round = new WaveData();
                ConfigNode stats = pattern.getNode(DataNode.keyActorState());
                round.group = new BattleUnit();
                BattleUnit dbgs = round.group;
                Text vtype = DataNode.keyTurnKey();
                if (stats.has(vtype)) {
                    Text vnode = stats.getText(vtype);
                    // Turn key "A" maps to atk 0; any other value maps to 1.
                    if (vnode.equalsText(new Text("A"))) {
                        dbgs.atk = 0;
                    } else {
                        dbgs.atk = 1;
                    }
                }

                vtype = DataNode.keyMorale();
                if (stats.has(vtype)) {
                    dbgs.row = stats.getInt(vtype);
                }

                vtype = DataNode.keyPosition();
                if (stats.has(vtype)) {
                    dbgs.cooldown = stats.getInt(vtype);
                }

                vtype = DataNode.keyJueZhao();
                if (stats.has(vtype)) {
                    dbgs.hitCount = stats.getInt(vtype);
                }

                // These two keys also set isDead and isActing, so those flags record only that the
                // key was present.
                vtype = DataNode.keyHpLoss();
                if (stats.has(vtype)) {
                    dbgs.slot = stats.getInt(vtype);
                    dbgs.isDead = true;
                }

                vtype = DataNode.keyCurrentHp();
                if (stats.has(vtype)) {
                    dbgs.isActing = true;
                    dbgs.ticks = stats.getInt(vtype);
                }

                // debuffId starts at 1 once a buff-state node exists. The six numbered buff keys
                // are checked in order, and each present one overwrites buffId and debuffId, so
                // the last present key wins. With the first and third present, buffId holds the
                // third's value and debuffId is 3.
                vtype = DataNode.keyBuffStates();
                if (stats.has(vtype)) {
                    dbgs.debuffId = 1;
                    ConfigNode anode = stats.getNode(vtype);
                    vtype = DataNode.skillKey();
                    if (anode.has(vtype)) {
                        dbgs.skillId = anode.getInt(vtype);
                    }

                    vtype = DataNode.hpKey();
                    if (anode.has(vtype)) {
                        dbgs.hpLeft = anode.getInt(vtype);
                    }

                    vtype = DataNode.rageKey();
                    if (anode.has(vtype)) {
                        dbgs.rage = anode.getInt(vtype);
                    }

                    vtype = DataNode.targetKey();
                    if (anode.has(vtype)) {
                        dbgs.targetId = anode.getInt(vtype);
                    }

                    vtype = new Text("YinShen");
                    if (anode.has(vtype)) {
                        dbgs.actionId = anode.getInt(vtype);
                    }

                    vtype = DataNode.firstBuffKey();
                    if (anode.has(vtype)) {
                        dbgs.buffId = anode.getInt(vtype);
                        dbgs.debuffId = 1;
                    }

                    vtype = DataNode.secondBuffKey();
                    if (anode.has(vtype)) {
                        dbgs.buffId = anode.getInt(vtype);
                        dbgs.debuffId = 2;
                    }

                    vtype = DataNode.thirdBuffKey();
                    if (anode.has(vtype)) {
                        dbgs.buffId = anode.getInt(vtype);
                        dbgs.debuffId = 3;
                    }

                    vtype = DataNode.fourthBuffKey();
                    if (anode.has(vtype)) {
                        dbgs.buffId = anode.getInt(vtype);
                        dbgs.debuffId = 4;
                    }

                    vtype = DataNode.fifthBuffKey();
                    if (anode.has(vtype)) {
                        dbgs.buffId = anode.getInt(vtype);
                        dbgs.debuffId = 5;
                    }

                    vtype = DataNode.sixthBuffKey();
                    if (anode.has(vtype)) {
                        dbgs.buffId = anode.getInt(vtype);
                        dbgs.debuffId = 6;
                    }
                }

                // The command list is optional; without it, units stays an empty list.
                DataArray commands = pattern.getArray(DataNode.keyAttackList());
                round.units = new ObjectList();
                if (commands != null) {
                    int cCount = commands.size();

                    for(int j = 0; j < cCount; ++j) {
                        ConfigNode cnode = commands.get(j);
                        BattleCommand unit = new BattleCommand();
                        vtype = DataNode.keyTurnKey();
                        if (cnode.has(vtype)) {
                            Text vnode = cnode.getText(vtype);
                            // side is 0 when the turn key matches keyPlayer's text and 1 for any
                            // other value.
                            if (vnode.equalsText(DataNode.keyPlayer())) {
                                unit.side = 0;
                            } else {
                                unit.side = 1;
                            }
                        }

                        vtype = DataNode.keyMorale();
                        if (cnode.has(vtype)) {
                            unit.power = cnode.getInt(vtype);
                        }

                        vtype = DataNode.keyPosition();
                        if (cnode.has(vtype)) {
                            unit.slot = cnode.getInt(vtype);
                        }

                        vtype = DataNode.keyCurrentHp();
                        if (cnode.has(vtype)) {
                            unit.hp = cnode.getInt(vtype);
                        }

                        vtype = DataNode.keyDodged();
                        if (cnode.has(vtype)) {
                            unit.dodged = cnode.getInt(vtype);
                        }

                        vtype = DataNode.keyCritFlag();
                        if (cnode.has(vtype)) {
                            unit.critical = cnode.getInt(vtype);
                        }

                        vtype = DataNode.keyCounterFlag();
                        if (cnode.has(vtype)) {
                            unit.blocked = cnode.getInt(vtype);
                        }

                        // A counter-damage node marks countered and reads counterHp from that
                        // node's current-hp key.
                        vtype = DataNode.keyCounterDamage();
                        if (cnode.has(vtype)) {
                            unit.countered = 1;
                            ConfigNode eff = cnode.getNode(vtype);
                            unit.counterHp = eff.getInt(DataNode.keyCurrentHp());
                        }

                        vtype = DataNode.keyBuffStates();
                        if (cnode.has(vtype)) {
                            ConfigNode anode = cnode.getNode(vtype);
                            vtype = DataNode.skillKey();
                            if (anode.has(vtype)) {
                                unit.asleep = anode.getInt(vtype);
                            }

                            vtype = DataNode.hpKey();
                            if (anode.has(vtype)) {
                                unit.stunned = anode.getInt(vtype);
                            }

                            vtype = DataNode.rageKey();
                            if (anode.has(vtype)) {
                                unit.poisoned = anode.getInt(vtype);
                            }

                            vtype = new Text("YueShi");
                            if (anode.has(vtype)) {
                                unit.attackDown = anode.getInt(vtype);
                            }

                            vtype = new Text("FangYu");
                            if (anode.has(vtype)) {
                                unit.defenseUp = anode.getInt(vtype);
                            }

                            vtype = new Text("JiangFangYu");
                            if (anode.has(vtype)) {
                                unit.defenseDown = anode.getInt(vtype);
                            }

                            vtype = new Text("GongJi");
                            if (anode.has(vtype)) {
                                unit.attackUp = anode.getInt(vtype);
                            }

                            // As with the group buffs, the last present of the four numbered keys
                            // sets armorLeft and armorLevel.
                            vtype = DataNode.firstBuffKey();
                            if (anode.has(vtype)) {
                                unit.armorLeft = anode.getInt(vtype);
                                unit.armorLevel = 1;
                            }

                            vtype = DataNode.secondBuffKey();
                            if (anode.has(vtype)) {
                                unit.armorLeft = anode.getInt(vtype);
                                unit.armorLevel = 2;
                            }

                            vtype = DataNode.thirdBuffKey();
                            if (anode.has(vtype)) {
                                unit.armorLeft = anode.getInt(vtype);
                                unit.armorLevel = 3;
                            }

                            vtype = DataNode.fourthBuffKey();
                            if (anode.has(vtype)) {
                                unit.armorLeft = anode.getInt(vtype);
                                unit.armorLevel = 4;
                            }

                            DataNode.fifthBuffKey();
                        }

                        round.units.add(unit);
                    }
                }

                scene.waves.add(round);
            }

            // Each side's seat value, read under the sides node, is kept for the HUD's
            // first-attack labels.
            childKey = DataNode.keySides();
            ConfigNode player = this.config.battleState.path;
            Text asFirst = DataNode.keySeat();
            key = DataNode.keyPlayer();
            Text asSecond = DataNode.keyEnemy();
            ConfigNode child = player.getNode(childKey);
            ConfigNode enemy = child.getNode(key);
            ConfigNode peer = child.getNode(asSecond);
            this.firstAttackPlayer = enemy.getInt(asFirst);
            this.firstAttackEnemy = peer.getInt(asFirst);
            // Loads layout 56 into the stage and stretches its view over the whole screen.
            this.stage.load(56, -1);
            this.hud = this.stage.createView(56);
            int rw = Screen.getWidth();
            int rh = Screen.getHeight();
            this.hud.setBounds(0, 0, rw, rh);
            // Children of the battle HUD layout
            ImageDrawNode im = (ImageDrawNode) this.hud.nodeAt(2);
            this.topLabel = (ImageView2) this.hud.nodeAt(4);
            ButtonView levelLabel = (ButtonView) this.hud.nodeAt(5);
            ButtonView levelValue = (ButtonView) this.hud.nodeAt(6);
            ButtonView attackLabel = (ButtonView) this.hud.nodeAt(7);
            TransformedNode rect = (TransformedNode) this.hud.nodeAt(3);
            this.subLabel = (ImageView2) this.hud.nodeAt(8);
            ButtonView nameLabel = (ButtonView) this.hud.nodeAt(9);
            ButtonView valueLabel = (ButtonView) this.hud.nodeAt(10);
            ButtonView attackValue = (ButtonView) this.hud.nodeAt(11);
            // Layer 0 configs fill the two info blocks: name, level and player seat on the left;
            // extraText, count and enemy seat on the right. Other layers hide every info node.
            if (this.config.layer == 0) {
                BattleTextState gobj = (BattleTextState) this.config;
                levelLabel.text = gobj.name;
                levelValue.text = new Text("Lv：");
                levelValue.text = levelValue.text.appendInt(gobj.level);
                attackLabel.text = new Text("先攻： ");
                attackLabel.text = attackLabel.text.appendInt(this.firstAttackPlayer);
                nameLabel.text = gobj.extraText;
                valueLabel.text = new Text("Lv：");
                valueLabel.text = valueLabel.text.appendInt(gobj.count);
                attackValue.text = new Text("先攻： ");
                attackValue.text = attackValue.text.appendInt(this.firstAttackEnemy);
            } else {
                im.visible = false;
                this.topLabel.visible = false;
                levelLabel.visible = false;
                levelValue.visible = false;
                attackLabel.visible = false;
                rect.visible = false;
                this.subLabel.visible = false;
                nameLabel.visible = false;
                valueLabel.visible = false;
                attackValue.visible = false;
            }

            // autoPlay needs both the config's canSkip and the VIP entry's skipFight.
            HeroUnit gr = this.game.vipConfig.getCurrentEntry();
            this.autoPlay = this.config.canSkip;
            if (!gr.skipFight) {
                this.autoPlay = false;
            }

            this.dialog = (AnchoredNode) this.hud.nodeAt(1);
            this.dialog.visible = false;
            LoadingScreen.setProgress(100);
        }

        // The per-frame part starts here.
        sprite.Scene.updateScene(this);
        // r is the HUD's input result; only phase 1 reads it, and value 1 triggers the unit reset
        // below.
        int r = this.hud.processInput();
        // userFlags is a one-shot request: it is moved into userData and set to -1, so each
        // phase's entry work runs once while userData keeps selecting the per-frame work below.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                // Start: for layer 1 configs the battle waits behind the task page, whose
                // BattleAction code 1 clears waiting and requests playback. Otherwise playback is
                // requested for the next frame.
                case 0:
                    this.battle.updateBattle();
                    if (this.config.layer == 1) {
                        BeastInfoPage bobj = (BeastInfoPage) this.config;
                        BattleAction hand = new BattleAction();
                        hand.configure(1, this);
                        this.battle.waiting = true;
                        this.game.missionData.showTaskPage(bobj.rewardCount, false, hand);
                    } else {
                        this.userFlags = 1;
                    }
                    break;
                case 1:
                    // Entering playback shows the dialog if autoPlay is on.
                    if (this.autoPlay) {
                        this.dialog = (AnchoredNode) this.hud.nodeAt(1);
                        this.dialog.visible = true;
                    }

                    this.game.playerStats.play(5);
                    break;
                // Finished: a layer 1 config whose battle was won shows the task page, with
                // BattleAction code 2 requesting the result phase when it finishes. Otherwise the
                // result phase is requested directly.
                case 2:
                    if (this.config.layer == 1) {
                        BeastInfoPage bobj = (BeastInfoPage) this.config;
                        if (bobj.battleState.reachable) {
                            BattleAction hand = new BattleAction();
                            hand.configure(2, this);
                            this.game.missionData.showTaskPage(bobj.rewardCount, true, hand);
                        } else {
                            this.userFlags = 3;
                        }
                    } else {
                        this.userFlags = 3;
                    }
                    break;
                case 3:
                    // Result: a visible config gets two handlers through onBattleStep, code 0 to
                    // exit and code 3 to replay, while a hidden one exits at once. The win flag
                    // then picks sound 47 or 48.
                    if (this.config.visible) {
                        BattleAction hand = new BattleAction();
                        hand.configure(0, this);
                        BattleAction act = new BattleAction();
                        act.configure(3, this);
                        this.config.onBattleStep(hand, act);
                    } else {
                        this.exitBattle();
                    }

                    if (this.config.battleState.reachable) {
                        this.game.playerStats.playSound(47);
                    } else {
                        this.game.playerStats.playSound(48);
                    }
            }
        }

        // Every phase steps the battle each frame; phase 1 also watches for the end of the battle
        // and for HUD input.
        switch (this.userData) {
            case 0:
                this.battle.updateBattle();
                break;
            case 1:
                this.battle.updateBattle();
                // Requests the finished phase for the next frame.
                if (this.battle.finished) {
                    this.userFlags = 2;
                }

                // Both branches return after handleInput, so phase 1 never falls into case 2 and
                // skips the shared call at the end.
                switch (r) {
                    // Hides the dialog and restarts every unit, then resets the round counter and
                    // finished flag. Each unit's travelled is set to its fury, and units with zero
                    // fury get stateCode 9 when state is 9, or 8 otherwise. The scene ends in
                    // state 3 with remainingRounds 30.
                    case 1:
                        this.game.playerStats.playSound(0);
                        if (this.autoPlay) {
                            this.dialog = (AnchoredNode) this.hud.nodeAt(1);
                            this.dialog.visible = false;
                        }

                        BattleScene scene2 = this.battle;
                        scene2.state = 3;
                        int eCount3 = scene2.enemies.size();
                        int i;
                        BattleActor unit2;
                        for (i = 0; i < eCount3; ++i) {
                            unit2 = (BattleActor) scene2.enemies.get(i);
                            if (unit2 != null) {
                                unit2.restart();
                            }
                        }

                        int hCount3 = scene2.heroes.size();

                        for (i = 0; i < hCount3; ++i) {
                            unit2 = (BattleActor) scene2.heroes.get(i);
                            if (unit2 != null) {
                                unit2.restart();
                            }
                        }

                        scene2.nextRound = 0;
                        scene2.finished = false;
                        scene2.state = 1;

                        for (i = 0; i < eCount3; ++i) {
                            unit2 = (BattleActor) scene2.enemies.get(i);
                            if (unit2 != null) {
                                // Example: fury 0 with state 9 gives stateCode 9, and fury 0 with
                                // state 5 gives 8. Fury 40 sets travelled to 40 and leaves
                                // stateCode as it was.
                                unit2.travelled = unit2.stats.fury;
                                if (unit2.stats.fury == 0) {
                                    if (unit2.state != 9) {
                                        unit2.stateCode = 8;
                                    } else {
                                        unit2.stateCode = 9;
                                    }
                                }
                            }
                        }

                        for (i = 0; i < hCount3; ++i) {
                            unit2 = (BattleActor) scene2.heroes.get(i);
                            if (unit2 != null) {
                                unit2.travelled = unit2.stats.fury;
                                if (unit2.stats.fury == 0) {
                                    if (unit2.state != 9) {
                                        unit2.stateCode = 8;
                                    } else {
                                        unit2.stateCode = 9;
                                    }
                                }
                            }
                        }

                        scene2.state = 3;
                        scene2.remainingRounds = 30;
                        sprite.Scene.handleInput(this);
                        return;
                    default:
                        sprite.Scene.handleInput(this);
                        return;
                }
            case 2:
                this.battle.updateBattle();
                break;
            case 3:
                this.battle.updateBattle();
        }

        sprite.Scene.handleInput(this);
    }

    public final void exitBattle() {
        // The history size is taken before notifying the listener. Example: with 3 scenes in
        // history, if detach opens another scene so the count is 4, restoreScene is skipped and
        // the new scene stays.
        int old = this.game.saveBase.history.size();
        if (this.listener != null) {
            this.listener.detach(this.config);
        }

        // Leave the scene only if the listener didn't change the state stack
        if (old == this.game.saveBase.history.size()) {
            this.game.saveBase.restoreScene();
        }

    }
}
