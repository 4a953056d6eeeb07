/*
 * Grid cell for one life skill: bindData attaches a SkillCursor, draw fills the name, level and
 * cost labels from it, and updateTree handles button 8 to learn or upgrade the skill. A cell is
 * set up through bindCursor, which takes its label nodes from the layout; createItem clones the
 * layout so each new cell owns its own copy. An upgrade checks a level requirement and resource 8,
 * charges the cost through addStone, and advances the cursor's entry and stage indexes in place.
 * It then sends a create or update request carrying the new indexes.
 */
package screens.lifeskill;

import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import app.GameState;

import app.base.BaseState;


import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;

import app.platform.IntList;
import app.platform.Painter;

import app.skill.SkillCursor;

import app.village12.ReservedF;

import app.dialog.GridItem;
import app.dialog.MenuPanel;

import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class LifeSkillView extends GridItem {
    // Fields
    public SkillCursor skillInfo;
    public PageList session;
    public AnimationCursor view;
    public ButtonView text;
    public Text labelStyle;
    public ButtonView levelLabel;
    public ButtonView costLabel;
    public AnchoredNode statusLabel;

    public LifeSkillView() {}

    // Find child by name
    @Override
    public Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    // Get image bounds by index
    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    // Bind the skill data
    @Override
    public void bindData(BaseState data) {
        // The cast expects the grid to supply a SkillCursor; any other state type throws
        // ClassCastException.
        this.skillInfo = (SkillCursor)data;
    }

    // Add child to component
    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    // Draw component
    @Override
    public void draw(Painter painter) {
        // Position the layout at this sprite
        this.view.offsetX = (short)Sprite.getGlobalX(this);
        this.view.offsetY = (short)Sprite.getGlobalY(this);
        // Width and height are restored each frame from the size captured in bindCursor.
        this.view.width = (short)this.screenWidth;
        this.view.height = (short)this.screenHeight;
        this.view.scale = Painter.withAlpha(this.zOrder, this.alpha);

        this.text.text = (game.npcNameData.getName(this.skillInfo.entry.skillId));
        ButtonView label = this.levelLabel;
        SkillCursor cursor = this.skillInfo;
        int entryIndex = cursor.entryIndex;
        // The level text joins two name lookups with a space: one keyed by entryIndex plus 50200,
        // one by stageIndex plus 50211. For example, entryIndex 1 and stageIndex 3 look up ids
        // 50201 and 50214.
        Text prefix = GameState.getInstance().npcNameData.getName(entryIndex + 50200).concat(" ");
        int stageIndex = cursor.stageIndex;
        label.text = prefix.concatText(GameState.getInstance().npcNameData.getName(stageIndex + 50211));
        // While hasNext is true, currentLevel is shown as the cost through the $0 template;
        // otherwise the cost label and status node are hidden.
        if (this.skillInfo.hasNext()) {
            int cost = this.skillInfo.currentLevel();
            Text costText = Text.fromInt(cost);
            this.costLabel.text = (this.labelStyle.replaceAll(game.tokenDollar0, costText));
            this.costLabel.visible = (true);
            this.statusLabel.visible = (true);
        } else {
            this.costLabel.visible = (false);
            this.statusLabel.visible = (false);
        }
        // Draw the layout
        this.view.draw(painter);
    }

    // Bind animation cursor
    public void bindCursor(AnimationCursor cursor) {
        this.view = cursor;
        // frameIndex is set before refreshSize so the measured size belongs to frame 5.
        this.view.frameIndex = 5;
        this.view.refreshSize();
        // The node indexes follow the layout's node order; the casts fail if that order changes.
        this.statusLabel = (AnchoredNode)this.view.nodeAt(8);
        this.text = (ButtonView)this.view.nodeAt(4);
        this.levelLabel = (ButtonView)this.view.nodeAt(5);
        this.costLabel = (ButtonView)this.view.nodeAt(7);
        // The template is captured once, before draw overwrites costLabel.text, so every later
        // replaceAll still finds $0.
        this.labelStyle = (this.costLabel.text);
        this.screenWidth = this.view.width;
        this.screenHeight = this.view.height;
    }

    // Remove child with callback
    @Override
    public void removeSprite(Sprite sprite, Actor callback) {
        Scene.removeSprite(this, sprite, callback);
    }

    // Add sprite with callback
    @Override
    public void addSprite(Sprite sprite, Actor callback) {
        Scene.addSprite(this, sprite, callback);
    }

    // Handle the pressed layout button: learn or upgrade the skill
    @Override
    public void updateTree() {
        switch (this.view.processInput()) {
            case 8:
                int stone = game.getFarmPoints();
                int needStone;
                // Requirement gate: the skill's entry.level must not exceed game.getFarmPoints().
                // On failure the code plays sound 13 and shows a message with the required level.
                if (this.skillInfo.entry.level <= stone) {
                    // With no next level, the press only plays sound 13 and shows no message.
                    if (this.skillInfo.hasNext()) {
                        needStone = this.skillInfo.currentLevel();
                        // The cost from currentLevel is compared against resource 8; a shortfall
                        // opens a message panel instead.
                        if (game.player.resources.getValue(8) >= needStone) {
                            game.playerStats.playSound(0);
                            // The cost is deducted by passing its negation.
                            game.addStone(0 - needStone);
                            boolean flag = false;
                            // The flag is taken before the advance. Only a cursor still at entry
                            // 0, stage 0 sends the create request (7500); every other upgrade
                            // sends update (7501).
                            if (this.skillInfo.entryIndex == 0 && this.skillInfo.stageIndex == 0) {
                                flag = true;
                            }

                            // Advance to the next level, moving on to the next stage when this one is full
                            SkillCursor cursor = this.skillInfo;
                            // The stage list for the current entry bounds stageIndex. With a stage
                            // of size 3, stageIndex 2 becomes 3, which reaches the size, so
                            // stageIndex resets to 0 and entryIndex moves on by one.
                            IntList stage = (IntList) cursor.entry.stages.get(cursor.entryIndex);
                            ++cursor.stageIndex;
                            int stageSize = stage.size();
                            if (cursor.stageIndex >= stageSize) {
                                cursor.stageIndex = 0;
                                ++cursor.entryIndex;
                            }

                            if (flag) {
                                ReservedF lifeSkill = game.stateMachine.reservedF;
                                int skillId = this.skillInfo.entry.skillId;
                                // These values are read after the advance, so the request reports
                                // the new position, and soul carries the cost just charged.
                                int skillStage = this.skillInfo.entryIndex;
                                int skillLevel = this.skillInfo.stageIndex;
                                GameState instance = GameState.getInstance();
                                Text module = new Text("villagecp");
                                Text method = new Text("lifeskill");
                                Text varName = new Text("create");
                                ConfigNode params = new ConfigNode();
                                params.put(new Text("skillId"), skillId);
                                params.put(new Text("skillStage"), skillStage);
                                params.put(new Text("skillLevel"), skillLevel);
                                params.put(new Text("soul"), needStone);
                                int requestId = 7500;
                                boolean enabled = true;
                                instance.stateMachine.sendRequest(instance.stateMachine.apiHost, module, method, varName, requestId, params, enabled, enabled, enabled, null);
                            } else {
                                ReservedF lifeSkill = game.stateMachine.reservedF;
                                int skillId = this.skillInfo.entry.skillId;
                                int skillStage = this.skillInfo.entryIndex;
                                int skillLevel = this.skillInfo.stageIndex;
                                GameState instance = GameState.getInstance();
                                Text module = new Text("villagecp");
                                Text method = new Text("lifeskill");
                                Text varName = new Text("update");
                                ConfigNode params = new ConfigNode();
                                params.put(new Text("skillId"), skillId);
                                params.put(new Text("skillStage"), skillStage);
                                params.put(new Text("skillLevel"), skillLevel);
                                params.put(new Text("soul"), needStone);
                                int requestId = 7501;
                                boolean enabled = true;
                                instance.stateMachine.sendRequest(instance.stateMachine.apiHost, module, method, varName, requestId, params, enabled, enabled, enabled, null);
                            }
                        } else {
                            // Shown when resource 8 is below the cost.
                            Text message = new Text("灵识不够。");
                            game.playerStats.playSound(13);
                            (new MenuPanel()).openAt(message, 1, null);
                        }
                    } else {
                        game.playerStats.playSound(13);
                    }
                } else {
                    game.playerStats.playSound(13);
                    Text template = new Text("主角等级需要达到$0。");
                    Text levelText = Text.fromInt(this.skillInfo.entry.level);
                    // The message template's $0 is replaced with the required entry.level.
                    Text message = template.replaceAll(game.tokenDollar0, levelText);
                    (new MenuPanel()).openAt(message, 1, null);
                }
        }
    }

    // Update component
    @Override
    public void update() {
        // No constructor here assigns session, hence the null guard.
        if (this.session != null) {
            this.session.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public BaseState getItemData() {
        return this.skillInfo;
    }

    @Override
    public GridItem createItem() {
        // The layout is copied so cells do not share offsets or label nodes. The new item's
        // skillInfo stays null until bindData supplies it.
        AnimationCursor cursorCopy = this.view.copy();
        LifeSkillView item = new LifeSkillView();
        item.bindCursor(cursorCopy);
        return item;
    }
}
