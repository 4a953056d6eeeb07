/*
 * Runs the refine screen for one artifact: it previews the next grade, charges materials, rolls
 * the outcome and reports it to the server. updateLabels reads the level configuration for the
 * artifact's current grade and fills the name, slot attributes, costs, success rate and failure
 * warning. It also caches each cost and owned amount in fields, and refine tests those cached
 * fields, not live totals, so labels must be current before refining. updateTree maps each id
 * returned by root.processInput to an action: refine, change target level, resolve, toggle
 * auto-refine, open the stone info panel, unlock a slot, or close. Server replies go to a
 * RefineMessageHandler that holds this screen.
 */
package app.artifact2;

import app.config.ConfigNode;

import app.GameState;
import app.artifact.Artifact;
import app.artifact.ArtifactLevel;
import app.artifact.ItemPair;
import app.base.BaseState;
import app.data.DataArray;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.refine.RefineStoneScreen;
import app.village12.FBMoneyHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.Sprite;

public final class ForgeScreen extends Sprite {
    /**
     * The target level selector. The buttons keep it between 1 and 15, and updateLabels lifts it
     * above the current grade unless auto-refine is on.
     */
    public int level;

    public Artifact artifact;

    public GameState game = GameState.getInstance();

    public PageList stage;

    /**
     * goldCost, crystalCost and stoneCost are the costs of refining from the current grade, and
     * gold, crystal and stone are the amounts owned. updateLabels sets all six, and refine only
     * reads them.
     */
    public int goldCost;

    public int crystalCost;

    public int stoneCost;

    public int gold;

    public int crystal;

    public int stone;

    /**
     * Toggled by input 21 and shown through autoButton's secondaryMode. Every failed refine
     * precondition clears it.
     */
    public boolean autoRefine;

    public boolean succeeded;

    /**
     * Set to 1 when a failed roll lands on a level whose punish is negative. The request then
     * deletes the artifact instead of updating it.
     */
    public int vanish;

    public AnimationCursor root;

    public VillageView village;

    public ButtonView levelView;

    public AnchoredNode autoButton;

    public ForgeScreen() {
        this.game = GameState.getInstance();
        // The render info from buildRenderInfo is cleared on every update.
        this.stage = this.game.buildRenderInfo();
        this.level = 1;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.root.boundsFor(index);
    }

    @Override
    public final void update() {
        this.stage.clear();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // Only the auto toggle and the level number are redrawn here, so they update without a
        // call to updateLabels.
        this.autoButton.secondaryMode = this.autoRefine;
        this.levelView.text = Text.fromInt(this.level);
        this.root.offsetX = (short) Sprite.getGlobalX(this);
        this.root.offsetY = (short) Sprite.getGlobalY(this);
        this.root.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.root.draw(painter);
    }

    @Override
    public final void updateTree() {
        // Any id not listed falls through to the default case and is ignored.
        switch (this.root.processInput()) {
            case 3:
                this.refine();
                return;
            case 11:
                if (this.level < 15) {
                    ++this.level;
                }

                return;
            case 12:
                // Lowering never goes below 1, and a result at or under the current grade snaps
                // back to grade + 1, capped at 15. For example, at grade 4 with level 5, the level
                // drops to 4 and resets to 5.
                if (this.level > 1) {
                    --this.level;
                    int grade = this.artifact.getGrade();
                    if (this.level <= grade) {
                        grade++;
                        this.level = grade;
                        if (this.level > 15) {
                            this.level = 15;
                        }
                    }
                }

                return;
            case 17: {
                // The artifact is stored on the village as selectedArtifact for the dialog
                // handler. The message is the name plus any grade and, when the resolve count is
                // positive, the item 900 reward, such as "+2，获得<name>x3".
                VillageView owner = this.village;
                Artifact forgeArtifact = this.artifact;
                owner.selectedArtifact = forgeArtifact;
                ResolveArtifactAction dialogHandler = new ResolveArtifactAction();
                dialogHandler.owner = owner;
                dialogHandler.actionId = 0;

                GameState ownerGame = owner.game;
                Text resultText = (new Text("分解神器 ")).concatText(ownerGame.npcNameData.getName(forgeArtifact.artifactId));
                int grade = forgeArtifact.getGrade();
                if (grade > 0) {
                    resultText = resultText.concatText(new Text(" + ")).concatText(Text.fromInt(grade));
                }

                ArtifactLevel artifactLevel = ownerGame.artifactsData.getLevelConfig(grade);
                Text message = artifactLevel.resolve > 0
                        ? resultText.concatText(new Text("，获得")).concatText(ownerGame.npcNameData.getName(900))
                                .concatText(new Text("x")).concatText(Text.fromInt(artifactLevel.resolve))
                        : resultText;
                (new DialogBox()).open(new Text("分解"), message, 6, dialogHandler, null);

                // The screen removes itself as soon as the dialog opens, so the resolve answer is
                // handled only through the village.
                this.game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                return;
            }
            case 21:
                // Flips auto-refine; draw shows the new state on the next frame.
                if (this.autoRefine) {
                    this.autoRefine = false;
                } else {
                    this.autoRefine = true;
                }

                return;
            case 33: {
                this.game.playerStats.playSound(0);
                // A ForgeTask in mode 1 only calls updateLabels from detach, so the info panel
                // receives it as its panel task.
                ForgeTask task = new ForgeTask();
                task.bind(this, 1);
                RefineStoneScreen infoPanel = new RefineStoneScreen();
                infoPanel.panel = task;
                // View 82 is created from resource 82 after that resource is loaded. The layout
                // and costText come from its node 3.
                infoPanel.resources.load(82, -1);
                infoPanel.scene = infoPanel.resources.createView(82);
                infoPanel.scene.refreshSize();
                infoPanel.layout = (ButtonView) infoPanel.scene.nodeAt(3);
                infoPanel.costText = infoPanel.layout.text;

                // Left column (nodes 6, 8, 10) shares the template of node 6.
                ButtonView firstLeftView = (ButtonView) infoPanel.scene.nodeAt(6);
                Text leftTemplate = firstLeftView.text;
                Text firstLeftValue = Text.fromInt(infoPanel.game.artifactsData.num0);
                firstLeftView.text = leftTemplate.replaceAll(infoPanel.game.tokenDollar0, firstLeftValue);
                ButtonView secondLeftView = (ButtonView) infoPanel.scene.nodeAt(8);
                Text secondLeftValue = Text.fromInt(infoPanel.game.artifactsData.num1);
                secondLeftView.text = leftTemplate.replaceAll(infoPanel.game.tokenDollar0, secondLeftValue);
                ButtonView thirdLeftView = (ButtonView) infoPanel.scene.nodeAt(10);
                Text thirdLeftValue = Text.fromInt(infoPanel.game.artifactsData.num2);
                thirdLeftView.text = leftTemplate.replaceAll(infoPanel.game.tokenDollar0, thirdLeftValue);

                // Right column (nodes 7, 9, 11) shares the template of node 7.
                ButtonView firstRightView = (ButtonView) infoPanel.scene.nodeAt(7);
                Text rightTemplate = firstRightView.text;
                Text firstRightValue = Text.fromInt(infoPanel.game.artifactsData.fbPrice0);
                firstRightView.text = rightTemplate.replaceAll(infoPanel.game.tokenDollar0, firstRightValue);
                ButtonView secondRightView = (ButtonView) infoPanel.scene.nodeAt(9);
                Text secondRightValue = Text.fromInt(infoPanel.game.artifactsData.fbPrice1);
                secondRightView.text = rightTemplate.replaceAll(infoPanel.game.tokenDollar0, secondRightValue);
                ButtonView thirdRightView = (ButtonView) infoPanel.scene.nodeAt(11);
                Text thirdRightValue = Text.fromInt(infoPanel.game.artifactsData.fbPrice2);
                thirdRightView.text = rightTemplate.replaceAll(infoPanel.game.tokenDollar0, thirdRightValue);

                // The panel is centred but never placed above y = 28. For example, a screen height
                // of 300 and a scene height of 260 give centerY 20, which becomes y 28.
                int x = (infoPanel.screenWidth - infoPanel.scene.width) / 2;
                int centerY = (infoPanel.screenHeight - infoPanel.scene.height) / 2;
                int y = centerY < 28 ? 28 : centerY;
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, infoPanel, false, 6, 0, 255);
                Sprite.startDrag(infoPanel, anim, x, y, infoPanel.scene.width, infoPanel.scene.height);
                return;
            }
            case 34:
            case 35: {
                // Inputs 34 and 35 open the same confirmation. ForgeTask mode 0 then picks which
                // empty slot to unlock.
                ForgeTask task = new ForgeTask();
                task.bind(this, 0);
                Text message = (new Text("花费")).concatText(Text.fromInt(this.game.artifactsData.unlockFbPrice)).concatText(new Text("钻石激活属性"));
                (new DialogBox()).open(new Text("激活"), message, 6, task, null);
                return;
            }
            case 76: {
                // Closing also refreshes the village labels, so they show any changes made while
                // the screen was open.
                this.game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                this.village.refreshLabels();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void updateLabels() {
        // Gold and crystal are read from player resources 3 and 7 and cached for refine.
        this.gold = this.game.player.resources.getValue(3);
        this.crystal = this.game.player.resources.getValue(7);
        int grade = this.artifact.getGrade();
        // Without auto-refine the target level is lifted to grade + 1, capped at 15. Grade 15
        // gives 16, which becomes 15.
        if (!this.autoRefine && this.level <= grade) {
            this.level = grade + 1;
            if (this.level > 15) {
                this.level = 15;
            }
        }

        // The config for the current grade, not the target level, supplies the costs, chance and
        // punish shown below.
        ArtifactLevel levelInfo = this.game.artifactsData.getLevelConfig(grade);
        ButtonView nameView = (ButtonView) this.root.nodeAt(4);
        nameView.text = this.game.npcNameData.getName(this.artifact.artifactId);
        // At grade 3 the name reads "<name>+3 → +4". At grade 15 there is no arrow.
        if (grade > 0) {
            Text plus = new Text("+");
            nameView.text = nameView.text.concatText(plus);
            Text gradeText = Text.fromInt(grade);
            nameView.text = nameView.text.concatText(gradeText);
        }

        if (grade < 15) {
            Text nextText = (new Text(" → +")).appendInt(grade + 1);
            nameView.text = nameView.text.concatText(nextText);
        }

        nameView.color = this.game.artifactsData.getColor(grade);
        ButtonView slotAView = (ButtonView) this.root.nodeAt(38);
        // Slot A always shows its value at the current grade and, below grade 15, " → " and the
        // value at the next grade.
        slotAView.text = this.game.artifactsData.getAttrText(this.artifact.slotA, grade);
        slotAView.color = nameView.color;
        int nextGrade = grade + 1;
        if (grade < 15) {
            int nextValue = this.game.artifactsData.getAttrValue(this.artifact.slotA, nextGrade);
            Text nextText = (new Text(" → ")).appendInt(nextValue);
            slotAView.text = slotAView.text.concatText(nextText);
        }

        AnchoredNode slotBButton = (AnchoredNode) this.root.nodeAt(35);
        ButtonView slotBView = (ButtonView) this.root.nodeAt(36);
        // Slots B and C show the not-activated label until their id is non-zero. A non-zero id
        // hides that slot's unlock button (35 for B, 34 for C) and shows its attribute line.
        slotBView.text = new Text("未激活");
        if (this.artifact.slotB != 0) {
            slotBButton.visible = false;
            slotBView.text = this.game.artifactsData.getAttrText(this.artifact.slotB, grade);
            slotBView.color = nameView.color;
            if (grade < 15) {
                int nextValue = this.game.artifactsData.getAttrValue(this.artifact.slotB, nextGrade);
                Text nextText = (new Text(" → ")).appendInt(nextValue);
                slotBView.text = slotBView.text.concatText(nextText);
            }
        }

        AnchoredNode slotCButton = (AnchoredNode) this.root.nodeAt(34);
        ButtonView slotCView = (ButtonView) this.root.nodeAt(37);
        slotCView.text = new Text("未激活");
        if (this.artifact.slotC != 0) {
            slotCButton.visible = false;
            slotCView.text = this.game.artifactsData.getAttrText(this.artifact.slotC, grade);
            slotCView.color = nameView.color;
            if (grade < 15) {
                int nextValue = this.game.artifactsData.getAttrValue(this.artifact.slotC, nextGrade);
                Text nextText = (new Text(" → ")).appendInt(nextValue);
                slotCView.text = slotCView.text.concatText(nextText);
            }
        }

        // Costs are shown green when affordable, orange otherwise.
        this.stoneCost = ((ItemPair) levelInfo.stuffs.get(0)).count;
        // The stone cost is the first stuffs entry, and the owned count is item 900 in
        // vipGiftData. The label reads "name：cost / owned".
        this.stone = this.game.vipGiftData.getCount(900);
        ButtonView stoneView = (ButtonView) this.root.nodeAt(24);
        stoneView.text = this.game.npcNameData.getName(900);
        Text colon = new Text("：");
        stoneView.text = stoneView.text.concatText(colon);
        stoneView.text = stoneView.text.appendInt(this.stoneCost);
        Text stoneSlash = new Text(" / ");
        stoneView.text = stoneView.text.concatText(stoneSlash);
        stoneView.text = stoneView.text.appendInt(this.stone);
        if (this.stone >= this.stoneCost) {
            stoneView.color = -14397440;
        } else {
            stoneView.color = -59392;
        }

        // The gold cost is levelInfo.gold, shown as "cost / owned".
        this.goldCost = levelInfo.gold;
        ButtonView goldView = (ButtonView) this.root.nodeAt(32);
        goldView.text = new Text("金　币：");
        goldView.text = goldView.text.appendInt(this.goldCost);
        Text goldSlash = new Text(" / ");
        goldView.text = goldView.text.concatText(goldSlash);
        goldView.text = goldView.text.appendInt(this.gold);
        if (this.gold >= this.goldCost) {
            goldView.color = -14397440;
        } else {
            goldView.color = -59392;
        }

        // The crystal cost is the config's yueLi, compared with the owned amount read from
        // resource 7.
        this.crystalCost = levelInfo.yueLi;
        ButtonView crystalView = (ButtonView) this.root.nodeAt(31);
        crystalView.text = new Text("魔　晶：");
        crystalView.text = crystalView.text.appendInt(this.crystalCost);
        Text crystalSlash = new Text(" / ");
        crystalView.text = crystalView.text.concatText(crystalSlash);
        crystalView.text = crystalView.text.appendInt(this.crystal);
        if (this.crystal >= this.crystalCost) {
            crystalView.color = -14397440;
        } else {
            crystalView.color = -59392;
        }

        Text percent = new Text("%");
        ButtonView rateView = (ButtonView) this.root.nodeAt(23);
        rateView.text = new Text("精炼成功率 ");
        rateView.text = rateView.text.appendInt(levelInfo.chances);
        rateView.text = rateView.text.concatText(percent);
        ButtonView warningView = (ButtonView) this.root.nodeAt(22);
        warningView.text = new Text("注意：失败神器");
        warningView.visible = true;
        // A negative punish means a failure destroys the artifact. Otherwise punish is the level a
        // failure drops to, and the warning is hidden when that equals the current grade, since
        // nothing is lost.
        if (levelInfo.punish < 0) {
            Text vanishText = new Text("将消失");
            warningView.text = warningView.text.concatText(vanishText);
        } else {
            Text downgradeText = new Text("将降级");
            warningView.text = warningView.text.concatText(downgradeText);
            if (levelInfo.punish == grade) {
                warningView.visible = false;
            }
        }

        // At the top grade, node 3 is hidden and the warning is replaced.
        if (grade == 15) {
            this.root.nodeAt(3).visible = false;
            warningView.text = new Text("神器已强化至顶级");
        }

    }

    public final void refine() {
        int grade = this.artifact.getGrade();
        ArtifactLevel levelInfo = this.game.artifactsData.getLevelConfig(grade);
        // Checks run in order, and the first failure shows its message, stops auto-refine and
        // spends nothing.
        if (levelInfo.chances == 0) {
            (new MenuPanel()).openAt(new Text("无法继续精炼"), 1, null);
            this.autoRefine = false;
        } else if (this.stone < this.stoneCost) {
            (new MenuPanel()).openAt(new Text("材料不足"), 1, null);
            this.autoRefine = false;
        } else if (this.gold < this.goldCost) {
            (new MenuPanel()).openAt(new Text("金币不足"), 1, null);
            this.autoRefine = false;
        } else if (this.crystal < this.crystalCost) {
            (new MenuPanel()).openAt(new Text("魔晶不足"), 1, null);
            this.autoRefine = false;
        } else {
            // Gold, crystal and item 900 are deducted locally before the server request is sent.
            int goldChange = 0 - this.goldCost;
            this.game.addCoins(goldChange);
            int crystalChange = 0 - this.crystalCost;
            this.game.addReputation(crystalChange);
            int stoneChange = 0 - this.stoneCost;
            this.game.vipGiftData.addItem(900, stoneChange);
            this.vanish = 0;
            int newLevel;
            // A roll from random.nextInt(0, 100) below chances succeeds and gives grade + 1. A
            // failure keeps the grade when punish is negative (the artifact is deleted), or else
            // falls to punish.
            if (this.game.random.nextInt(0, 100) < levelInfo.chances) {
                this.succeeded = true;
                newLevel = grade + 1;
            } else {
                if (levelInfo.punish < 0) {
                    this.vanish = 1;
                    newLevel = grade;
                } else {
                    newLevel = levelInfo.punish;
                }

                this.succeeded = false;
            }

            // The expense repeats the costs of the current grade's config: Amt, YueLi, and a Stuff
            // map from item id to count. A single artifact entry carries the action, both ids and
            // the new level.
            RefineMessageHandler handler = new RefineMessageHandler();
            handler.owner = this;
            FBMoneyHandler moneyHandler = this.game.stateMachine.giftHandler;
            Artifact refined = this.artifact;
            int removed = this.vanish;
            GameState state = GameState.getInstance();
            Text module = new Text("villagecp");
            Text section = new Text("artifacts");
            Text action = new Text("upLevel");
            ConfigNode request = new ConfigNode();
            Text key = new Text();
            ArtifactLevel cost = state.artifactsData.getLevelConfig(grade);
            ConfigNode expense = new ConfigNode();
            key.setValue("Amt");
            expense.put(key, cost.gold);
            key.setValue("YueLi");
            expense.put(key, cost.yueLi);
            ConfigNode stuff = new ConfigNode();
            ItemPair material = (ItemPair) cost.stuffs.get(0);
            stuff.put(Text.fromInt(material.itemId), material.count);
            key.setValue("Stuff");
            expense.put(key, stuff);
            key.setValue("expense");
            request.put(key, expense);
            DataArray artifacts = new DataArray();
            ConfigNode entry = new ConfigNode();
            key.setValue("act");
            Text update = new Text("update");
            // The action is "del" when the artifact vanishes and "update" in every other case.
            entry.put(key, removed == 1 ? new Text("del") : update);
            key.setValue("artifactsId");
            entry.put(key, refined.artifactId);
            key.setValue("myartifactsId");
            entry.put(key, refined.myArtifactId);
            key.setValue("artifactsLevel");
            entry.put(key, newLevel);
            artifacts.add(entry);
            key.setValue("artifacts");
            request.put(key, artifacts);
            // getGrade still returns the grade before refining, because refine never changes the
            // artifact. The refund is therefore that grade's resolve count of item 900.
            if (removed == 1) {
                ConfigNode income = new ConfigNode();
                ConfigNode refund = new ConfigNode();
                int currentGrade = refined.getGrade();
                refund.put(new Text("900"), state.artifactsData.getLevelConfig(currentGrade).resolve);
                key.setValue("Stuff");
                income.put(key, refund);
                key.setValue("income");
                request.put(key, income);
            }

            // The request goes out under code 7303, with the handler holding this screen to
            // process the reply.
            state.stateMachine.sendRequest(state.stateMachine.apiHost, module, section, action, 7303, request, true, true, true, handler);
        }
    }

}
