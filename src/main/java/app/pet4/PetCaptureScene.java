/*
 * Runs a radar capture screen. Each update advances a sweep angle on timerSprite; a task in
 * monsterList is revealed when the sweep reaches its scanDelay, and it is placed by angle and
 * distance inside frame node 12. Tapping a revealed task fills the canvas panel with its details
 * and fades it in. The canvas then returns an escape, a mana catch (6) or a rate-based catch (7);
 * a catch sends a request whose CaptureResultHandler reply adds tasks and rebuilds itemList.
 * Resolving a task removes it and fades the canvas out. Once monsterList is empty, a fade ends in
 * ReturnToMapAction.
 */
package app.pet4;

import app.dialog.MenuPanel;
import app.hunt.Monster;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.pet.ui.PetEntry;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village.ui.MapScene;
import app.village8.VillageScreen;
import app.village12.CatchHandler;
import battle.ColorFade;
import battle.PositionTween;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * Radar scene in which monsters appear and can be caught.
 */
public final class PetCaptureScene extends Scene {
    /**
     * Holds ScanTask entries; the index of an entry plus 1000 is its id in getImage.
     */
    public ObjectList monsterList = null;
    /**
     * Holds PetEntry items rebuilt by refreshPets, one per catch-pool pet.
     */
    public ObjectList itemList = null;
    public PageList mapLayer;
    public AnimationCursor frame;
    public AnimationCursor canvas;
    public FinishHandler exitHandler;
    public AnchoredNode targetCursor;
    public ButtonView nameInfo;
    public AnchoredNode ballSprite;
    public app.layout.Sprite timerSprite;
    public ImageDrawNode petDetail;
    public GameLayer nameLabel;
    public app.layout.Sprite indexSprite;
    public app.layout.Sprite iconSprite;
    public ButtonView levelInfo;
    public GameLayer captureLabel;
    public app.layout.Sprite petSprite;
    public ButtonView backlightInfo;
    public int sceneId;
    /**
     * Template whose tokenDollar0 to tokenDollar4 placeholders are filled for the selected
     * monster.
     */
    public Text petNameText;
    /**
     * Task shown in the canvas panel; null when none is selected, which is what allows a new tap.
     */
    public ScanTask captured;

    @Override
    public final Sprite findChild(Text text, boolean recursive) {
        return Scene.findSprite(this, text, recursive);
    }

    @Override
    public final Rect2 getImage(int imageId) {
        Rect2 result;
        // Ids below 1000 are frame nodes, with canvas nodes as a fallback only while the canvas
        // takes input (scale -1). Ids from 1000 up index monsterList, so 1002 is the third task.
        if (imageId < 1000) {
            result = frame.boundsFor(imageId);
            if (result == null && canvas.scale == -1) {
                result = canvas.boundsFor(imageId);
            }
        } else {
            imageId -= 1000;
            if (imageId < monsterList.size()) {
                ScanTask task = (ScanTask) monsterList.get(imageId);
                if (task.found) {
                    Rect2 bounds = new Rect2();
                    // The box is 40×40 and centred on the task's point, using cellZ as the screen
                    // y; an unfound or out-of-range task yields null.
                    bounds.x = task.point.cellX - 20;
                    bounds.y = task.point.cellZ - 20;
                    bounds.width = 40;
                    bounds.height = 40;
                    return bounds;
                }
            }
            result = null;
        }
        return result;
    }

    @Override
    public final void update() {
        this.game.playerStats.play(this.sceneId);
        // Adds one unit of progress to the daily catch-pet task each time update runs.
        this.game.dailyTargetData.addProgress(this.game.dailyTargetData.catchPetTask, 1);
        this.mapLayer.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.exitHandler != null) {
            this.exitHandler.detach(null);
        }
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
    public final void draw(Painter painter) {
        int color = Painter.multiplyColor(this.zOrder, this.alpha);
        this.frame.offsetX = (short) Sprite.getGlobalX(this);
        this.frame.offsetY = (short) Sprite.getGlobalY(this);
        this.frame.scale = color;
        this.frame.draw(painter);
        // Resource 5 is the mana spent by catch code 6. At zero the label shows "+" instead of a
        // number.
        int mana = this.game.player.resources.getValue(5);
        if (mana > 0) {
            this.nameInfo.text = Text.fromInt(mana);
        } else {
            this.nameInfo.text = new Text("+");
        }
        int monsterCount = this.monsterList.size();
        // Only revealed tasks are drawn, and each draw also steps their looping animation.
        for (int i = 0; i < monsterCount; i++) {
            ScanTask task = (ScanTask) this.monsterList.get(i);
            if (task.found) {
                task.point.draw(painter, 0, 0);
                task.point.advanceLooped();
            }
        }
        // A canvas scale of 16777215 marks the panel as hidden, so it is neither drawn nor given
        // input.
        if (this.canvas.scale != 16777215) {
            this.canvas.draw(painter);
        }
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // The canvas reports its outcome through processInput only while its scale is -1. Codes 1,
        // 6 and 7 each end with showCaptureResult, except code 6 with no mana.
        if (this.canvas.scale == -1) {
            switch (this.canvas.processInput()) {
                case 1:
                    // Monster escaped
                    this.game.playerStats.playSound(23);
                    MenuPanel menuPanel = new MenuPanel();
                    menuPanel.openAt(new Text("怪兽逃跑了"), 1, null);
                    showCaptureResult(false);
                    break;
                case 6: // Catch result based on available mana
                    // A mana catch always succeeds when mana is positive and costs one mana. It
                    // sends 1 as the request's second argument, where the rate-based catch sends
                    // 0.
                    if (this.game.player.resources.getValue(5) > 0) {
                        this.game.playerStats.playSound(17);
                        this.game.addMana(-1);
                        ObjectList petList = new ObjectList();
                        Monster pet = new Monster();
                        pet.monsterId = this.captured.pointInfo.id;
                        pet.stars = this.captured.scanIndex;
                        pet.distance = this.captured.scanLevel;
                        petList.add(pet);
                        int residenceId = this.game.residenceInfoData.radar.rule.computeLevelExp();
                        // tryLevelUp runs before the request is sent, and a true result refreshes
                        // the city afterwards.
                        boolean result = this.game.tryLevelUp(residenceId);
                        CaptureResultHandler capHandler = new CaptureResultHandler();
                        capHandler.scene = this;
                        CatchHandler catchHandler = this.game.stateMachine.rankHandler;
                        CatchHandler.sendCatchRequest(capHandler, 1, 0, residenceId, petList);
                        if (result) {
                            game.refreshCity();
                        }
                        // Success is shown right away; the server reply arrives later through
                        // CaptureResultHandler.
                        showCaptureSuccess();
                    } else {
                        this.game.playerStats.playSound(0);
                        // With no mana, the catch opens the village screen instead and leaves the
                        // panel and selection as they are.
                        new VillageScreen().openVillage();
                    }
                    break;
                case 7: // Catch result based on capture rate
                    // scanRange works as a percentage: with scanRange 30, any draw below 30
                    // succeeds.
                    if (this.game.random.nextInt(0, 100) < this.captured.scanRange) {
                        this.game.playerStats.playSound(17);
                        ObjectList petList = new ObjectList();
                        Monster pet = new Monster();
                        pet.monsterId = this.captured.pointInfo.id;
                        pet.stars = this.captured.scanIndex;
                        pet.distance = this.captured.scanLevel;
                        petList.add(pet);
                        int residenceId = this.game.residenceInfoData.radar.rule.computeLevelExp();
                        boolean result = this.game.tryLevelUp(residenceId);
                        CaptureResultHandler hand2 = new CaptureResultHandler();
                        hand2.scene = this;
                        CatchHandler catchHandler = this.game.stateMachine.rankHandler;
                        CatchHandler.sendCatchRequest(hand2, 0, 0, residenceId, petList);
                        if (result) {
                            game.refreshCity();
                        }
                        showCaptureSuccess();
                    } else {
                        this.game.playerStats.playSound(23);
                        MenuPanel failPanel = new MenuPanel();
                        failPanel.openAt(new Text("捕捉失败"), 1, null);
                        this.showCaptureResult(false);
                    }
                    break;
            }
        } else if (this.canvas.scale == 16777215) {
            this.frame.processInput();
        }
        // The sweep stops while the timer image's loopCount is 16777215.
        if (this.timerSprite.image.loopCount != 16777215) {
            // Radar sweep; a monster shows up when the sweep reaches its angle
            this.timerSprite.image.elapsed += 50000;
            if (this.timerSprite.image.elapsed >= 3600000) {
                this.timerSprite.image.elapsed -= 3600000;
            }
            int count = this.monsterList.size();
            if (count > 0) {
                Rect2 radarArea = this.frame.boundsFor(12);
                for (int i = 0; i < count; i++) {
                    ScanTask task = (ScanTask) this.monsterList.get(i);
                    if (task.scanDelay == this.timerSprite.image.elapsed) {
                        this.game.playerStats.playSound(15);
                        if (!task.found) {
                            task.found = true;
                            // The usable radius is half the radar height minus the sprite height.
                            // For a radar 200 high and a sprite 40 high, that is 80, and scanAngle
                            // (0 to 1000) is mapped onto 0 to 80.
                            int spriteH = (radarArea.height - task.point.bounds.height) / 2;
                            int dist = Arrays.interpolate(task.scanAngle, 0, 0, 1000, spriteH);
                            int posX = Arrays.cos(task.scanDelay);
                            int posY = Arrays.sin(task.scanDelay);
                            // cos and sin are scaled by 10000, hence the division. With cos 10000
                            // and dist 80, the point lands 80 pixels right of the radar centre.
                            int cx = (radarArea.x + radarArea.width / 2) + posX * dist / 10000;
                            int cy = (radarArea.y + radarArea.height / 2) + posY * dist / 10000;
                            task.point.setCellPosition(cx, cy);
                        }
                        // The column is reset on every sweep pass, even for tasks already
                        // revealed, so their animation restarts each time the sweep crosses them.
                        task.point.setColumn(0);
                    }
                }
                // Taps are checked only when nothing is selected and the canvas is hidden. The hit
                // box matches the 40×40 box from getImage.
                if (this.captured == null && this.canvas.scale == 16777215) {
                    for (int i = 0; i < count; i++) {
                        ScanTask task = (ScanTask) this.monsterList.get(i);
                        if (task.found && GameState.isPointerHit(task.point.cellX - 20, task.point.cellZ - 20, 40, 40)) {
                            this.captured = task;
                            this.canvas.scale = 16777215;
                            app.layout.Sprite spriteABG = (app.layout.Sprite) this.canvas.nodeAt(16);
                            // Rank and scanIndex are 1-based, so rank 1 selects star column 0.
                            int starIdx = task.pointInfo.rank - 1;
                            spriteABG.image.setColumn(starIdx);
                            Text monsterName = this.game.npcNameData.formatName(task.pointInfo.id, game.palette.colorForRank(task.pointInfo.rank));
                            this.nameLabel.text = monsterName;
                            app.layout.Sprite spriteFrm = (app.layout.Sprite) this.canvas.nodeAt(5);
                            int levelIdx = task.scanIndex - 1;
                            spriteFrm.image.setColumn(levelIdx);
                            this.levelInfo.text = Text.fromInt(task.scanLevel);
                            int nameStrId = task.pointInfo.comparator.pFamilyId;
                            int tipStrId = task.pointInfo.kind;
                            // The placeholders are filled in order: family name, kind name, power
                            // coloured by scanIndex, then scanAngle and scanRange.
                            Text petName = this.petNameText.replaceAll(this.game.tokenDollar0,
                                    this.game.npcNameData.getName(nameStrId));
                            petName = petName.replaceAll(this.game.tokenDollar1,
                                    this.game.npcNameData.getName(tipStrId));
                            int expMod = this.game.pets.bag.calcPowerFor(task.pointInfo,
                                    task.scanLevel, task.scanIndex);
                            Text expStr = new Text("`c")
                                    .concatText(game.palette.colorForRank(task.scanIndex))
                                    .appendInt(expMod)
                                    .concat("`C");
                            petName = petName.replaceAll(this.game.tokenDollar2, expStr);
                            expStr = Text.fromInt(task.scanAngle);
                            petName = petName.replaceAll(this.game.tokenDollar3, expStr);
                            expStr = Text.fromInt(task.scanRange);
                            petName = petName.replaceAll(this.game.tokenDollar4, expStr);
                            this.captureLabel.text = petName;
                            this.indexSprite.image.setColumn(nameStrId - 1);
                            // Kind ids start at 101, so kind 101 selects icon column 0.
                            this.iconSprite.image.setColumn(tipStrId - 101);
                            Text petID = Text.fromInt(task.pointInfo.id);
                            if (this.game.pets.isOwned(task.pointInfo.id)) {
                                // The extra detail node is shown only for pets the player does not
                                // own yet.
                                this.petDetail.visible = false;
                            } else {
                                this.petDetail.visible = true;
                            }
                            this.petSprite.image = this.game.serverLogic.getPak(task.pointInfo.id, null);
                            this.petSprite.visible = true;
                            // Centres the panel on the scene. The tween keeps this position and
                            // runs its last pair from 0 to 255 over 15 steps, the reverse of the
                            // 12-step 255-to-0 tween in showCaptureResult.
                            this.canvas.offsetX = (short) ((this.screenWidth - this.canvas.width) / 2);
                            this.canvas.offsetY = (short) ((this.screenHeight - this.canvas.height) / 2);
                            PositionTween posTween = new PositionTween();
                            posTween.setup(this.canvas, 15,
                                    this.canvas.offsetX, this.canvas.offsetX,
                                    this.canvas.offsetY, this.canvas.offsetY,
                                    0, 255);
                            Sprite.addPending(this, posTween);
                            // Only the first task under the pointer is selected.
                            break;
                        }
                    }
                }
            }
        }
        Scene.handleInput(this);
    }

    private void showCaptureSuccess() {
        MenuPanel menuPanel = new MenuPanel();
        menuPanel.openAt(new Text("捕捉成功"), 1, null);
        showCaptureResult(true);
    }

    private void showCaptureResult(boolean showBall) {
        // Removing the task and clearing captured lets the radar accept a new tap once the canvas
        // is hidden again.
        this.monsterList.remove(this.captured);
        this.captured = null;
        PositionTween posTween = new PositionTween();
        posTween.setup(this.canvas, 12, this.canvas.offsetX, this.canvas.offsetX,
                this.canvas.offsetY, this.canvas.offsetY, 255, 0);
        Sprite.addPending(this, posTween);
        if (showBall) {
            MapScene mapScene = (MapScene) Scene.findSprite(this.game.saveBase, this.game.mapView, true);
            Rect2 mapBoundsMap = mapScene.background.boundsFor(15);
            Rect2 boundsCanvas13 = this.canvas.boundsFor(13);
            MoveTween moveTween = new MoveTween();
            int startX = boundsCanvas13.x + boundsCanvas13.width / 2;
            int endX = mapBoundsMap.x + mapBoundsMap.width / 2;
            int startY = boundsCanvas13.y + boundsCanvas13.height / 2;
            int endY = mapBoundsMap.y + mapBoundsMap.height / 2;
            moveTween.target = this.petSprite;
            moveTween.elapsed = 0;
            moveTween.startFrame = 0;
            moveTween.duration = 10;
            moveTween.startA = Conversions.toFixed(startX);
            moveTween.endA = Conversions.toFixed(endX);
            moveTween.startB = Conversions.toFixed(startY);
            moveTween.endB = Conversions.toFixed(endY);
            moveTween.startC = Conversions.toFixed(0);
            moveTween.endC = Conversions.toFixed(0);
            moveTween.startD = 255;
            moveTween.endD = 255;
            moveTween.startE = 255;
            moveTween.endE = 255;
            moveTween.startF = 255;
            moveTween.endF = 255;
            moveTween.startG = 255;
            moveTween.endG = 255;
            moveTween.startH = 0;
            moveTween.endH = 0;
            moveTween.startI = 10000;
            moveTween.endI = 2000;
            moveTween.startJ = 10000;
            moveTween.endJ = 2000;
            Sprite.addPending(this, moveTween);
        } else {
            // On escape or failure, the empty-list check runs here. On success it runs later, from
            // refreshPets when the reply comes in.
            this.showEmptyNotice();
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    private void showEmptyNotice() {
        // With no tasks left, the timer image fades from 255 to 0, and the fade's finish handler
        // removes the scene.
        if (this.monsterList.size() <= 0) {
            ReturnToMapAction action = new ReturnToMapAction();
            action.scene = this;
            action.mode = 0;
            ColorFade fade = new ColorFade();
            fade.setup(this.timerSprite.image, 255, 0);
            fade.finishHandler = action;
            Sprite.addPending(this, fade);
        }
    }

    public final void refreshPets() {
        // Each entry's unlocked flag is the owned state, which PetBacklightScene uses to choose
        // between its locked and unlocked frames.
        this.itemList.clear();
        int count = this.game.catchPool.ids.size();
        for (int i = 0; i < count; i++) {
            int petId = this.game.catchPool.ids.get(i);
            PetEntry petDisplay = new PetEntry();
            petDisplay.petInfo = this.game.pets.petIndex.getPet(petId);
            petDisplay.unlocked = this.game.pets.isOwned(petId);
            this.itemList.add(petDisplay);
        }
        this.showEmptyNotice();
    }

    public final int getRemainingCount() {
        int used = this.game.mapHolder2.currentTime();
        int remaining = this.game.residenceInfoData.radar.cdEndTime - used;
        // The remaining time is the radar's cdEndTime minus the current time, floored at zero: end
        // 500 and now 620 give 0.
        return remaining < 0 ? 0 : remaining;
    }
}
