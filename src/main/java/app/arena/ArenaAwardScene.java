/*
 * Shows the arena award panel. When the panel's input reports result 3, it grants the reward for
 * the stored award rank, updates every rank goal, reports the collection to the server and fades
 * itself out. The constructor takes the shared GameState and a render-info list, and update clears
 * that list and detaches any dialog handler. The steps in updateTree run in a fixed order: credit
 * the balances, check the rank conditions in the three quest lists, send the request, then clear
 * awardRank. Reversing that order would check and report a rank of 0.
 */
package app.arena;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.fight.ArenaData;
import app.fight.ArenaRewards;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import game.scene.ActionFactory;
import app.quest2.QuestChain;
import e.ao.task.RankGoal;
import app.village12.ArenaDungeonSender;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.PageList;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class ArenaAwardScene extends Sprite {
    public GameState game = (GameState) current;
    public AnimationCursor view;
    public PageList village;
    public FinishHandler dialog;

    public ArenaAwardScene() {
        // Replaces the value taken from current in the field initializer with the singleton
        // instance.
        game = GameState.getInstance();
        village = game.buildRenderInfo();
    }

    @Override
    public final Rect2 getImage(int index) {
        // Delegates to view, which the constructor never sets, so view must be assigned before
        // bounds are asked for.
        return view.boundsFor(index);
    }

    @Override
    public final Sprite findChild(Text targetName, boolean recursive) {
        return null;
    }

    @Override
    public final void addChild(Actor elem) {
        addPending(this, elem);
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    @Override
    public final void update() {
        village.clear();
        if (dialog != null) {
            dialog.detach(null);
        }
    }

    @Override
    public final void draw(Painter g) {
        // Global coordinates are narrowed to short, so values outside the short range wrap around.
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        // The zOrder and alpha pair is combined into one value and passed as the view's scale on
        // every draw.
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(g);
    }

    @Override
    public final void updateTree() {
        // processInput returns a result code; only 3 is handled here, and any other value leaves
        // the panel open with nothing granted.
        switch (view.processInput()) {
            case 3:
                game.playerStats.playSound(0);
                // The award is the one of the rank in the last period (awardRank).
                ArenaData fight = game.residenceData.arenaData;
                // Both amounts come from the same ArenaRewards entry for awardRank and are read
                // before awardRank is cleared at the end of this case.
                int win = ArenaRewards.forRank(fight.awardRank).gold;
                int lose = ArenaRewards.forRank(fight.awardRank).prestige;
                // The prestige goes in as reputation and the gold as coins. The same two
                // values are sent below as addReputation and addAmt, so change both places
                // together.
                game.addGold(lose);
                game.addCoins(win);
                game.missionData.refreshByType220();

                QuestManager manager = game.missionData;
                // Captured once so that all three loops and the request below use the rank as it
                // was before the reset.
                int rankTarget = fight.awardRank;
                // Walks the tasks backward; a RankGoal that reports improvement for this rank
                // marks its whole mission completed, even if the mission's other conditions are
                // unmet.
                for (int i = manager.tasks.size() - 1; i >= 0; i--) {
                    Mission mission = (Mission) manager.tasks.get(i);
                    int count = mission.conditions.size();
                    for (int j = 0; j < count; j++) {
                        ConditionParser cond = (ConditionParser) mission.conditions.get(j);
                        // Because && short-circuits, the cast to RankGoal happens only for
                        // conditions whose index is 20.
                        if (cond.index == 20 && ((RankGoal) cond).improveRank(rankTarget)) {
                            mission.completed = true;
                        }
                    }
                }

                // Goals in viewList are updated too, but the result is ignored, so nothing there
                // is marked complete.
                for (int i = manager.viewList.size() - 1; i >= 0; i--) {
                    ActionFactory panel = (ActionFactory) manager.viewList.get(i);
                    int count = panel.sprites.size();
                    for (int j = 0; j < count; j++) {
                        ConditionParser cond = (ConditionParser) panel.sprites.get(j);
                        if (cond.index == 20) {
                            ((RankGoal) cond).improveRank(rankTarget);
                        }
                    }
                }

                // For chains, progress is reported once per chain: two index-20 steps that both
                // return true still give a single reportProgress(true) call.
                for (int i = manager.dialogList.size() - 1; i >= 0; i--) {
                    QuestChain conditionChain2 = (QuestChain) manager.dialogList.get(i);
                    int count = conditionChain2.steps.size();
                    boolean anyCompleted = false;
                    for (int j = 0; j < count; j++) {
                        ConditionParser cond = (ConditionParser) conditionChain2.steps.get(j);
                        if (cond.index == 20 && ((RankGoal) cond).improveRank(rankTarget)) {
                            anyCompleted = true;
                        }
                    }
                    if (anyCompleted) {
                        conditionChain2.reportProgress(true);
                    }
                }

                ArenaDungeonSender sender = game.stateMachine.roomHandler;
                GameState gs = GameState.getInstance();
                Text module = new Text("villagecp");
                Text service = new Text("arena");
                Text action = new Text("awardarena");
                ConfigNode params = new ConfigNode();
                // One key object is renamed between puts to build the addAmt, addReputation and
                // awardRanking entries.
                Text key = new Text("addAmt");
                params.put(key, win);
                key.setValue("addReputation");
                params.put(key, lose);
                key.setValue("awardRanking");
                params.put(key, rankTarget);
                // opdate carries mapHolder2's current time at the moment the award is collected.
                params.put(new Text("opdate"), gs.mapHolder2.currentTime());
                gs.stateMachine.sendRequest(gs.stateMachine.apiHost, module, service, action, 2009, params,
                        true, true, true, null);
                // Collected: no award is left to show until the next period.
                fight.awardRank = 0;

                // The values run from 255 to 0, the reverse of the opening animations used
                // elsewhere. The panel is handed to removeSprite together with this animation.
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
        }
    }
}
