/*
 * Handles server replies for the arena screen, dispatching on the response code. A fight-compute
 * reply (2014) rebuilds both teams, decides the outcome with BattleUtil.findPath, builds a result
 * page, credits rewards, sets a cooldown and sends an outcome report with code 2005 through a
 * fresh handler that carries the page in result. That report's reply (2005) then plays the fight
 * back, closes the screen and advances arena-type quest conditions. Other codes reset the
 * cooldown, count a purchased challenge, or load and play a stored replay. All branches work on
 * the ArenaScreen held in scene.
 */
package app.fight;

import app.ActionDispatcher;
import app.GameState;
import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle4.BattleResultPage;
import app.battle4.BattleScreenBase;
import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.platform.ObjectList;
import app.platform.Text;
import app.player.PlayerEntry;
import app.protocol.Callback;
import app.protocol.Response;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import e.ao.task.ContestGoal;
import app.quest2.QuestChain;
import app.village12.ArenaDungeonSender;
import game.replydata.DataResponse;
import game.role.UnitStats;
import game.scene.ActionFactory;

public final class FightResultHandler extends Callback {

    /**
     * Taken from Callback.current when the handler is built; the 2014 branch overwrites it on the
     * handler it creates.
     */
    public ArenaScreen scene = (ArenaScreen) Callback.current;

    /**
     * When true, a successful 2004 reply at once challenges the screen's pending opponent.
     */
    public boolean autoFight;

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response ls) {
        // Every reply handled here is cast to DataResponse; any other Response subclass throws
        // ClassCastException at this line.
        DataResponse response = (DataResponse) ls;
        switch (response.code) {
        case 2002:
            scene.addChild(response);
            break;
        case 2004:
            ArenaScreen arenaScene = scene;
            boolean mode = autoFight;
            // A non-negative type counts as success; a negative one shows response.message in a
            // dialog instead.
            if (response.type >= 0) {
                // Success sets the cooldown end to the current time, so no cooldown remains.
                arenaScene.arenaData.cooldownEnd = arenaScene.game.mapHolder2.currentTime();
                if (mode) {
                    arenaScene.challenge(
                            arenaScene.pendingOpponent
                    );
                }
            } else {
                new DialogBox().open(
                        new Text(""),
                        response.message, 3, null
                );
            }
            // Set on both success and failure.
            arenaScene.userFlags = 1;
            break;
        case 2005:
            // A negative type ends the branch with no playback and no quest progress.
            if (ls.type < 0) {
                break;
            }
            // Type 10001 shows the fixed message above and stops before playback or quest
            // progress.
            if (ls.type == 10001) {
                // 竞技场名次变化，挑战无效，请重新挑战
                MenuPanel menuPanel = new MenuPanel();
                Text text = new Text();
                text.setValue("\u7ade\u6280\u573a\u540d\u6b21\u53d8\u5316\uff0c\u6311\u6218\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u6311\u6218");
                menuPanel.openAt(text, 2, null);
                scene.addChild(response);
                break;
            }
            // The result page was built when the fight was computed (2014) and kept on this
            // handler; the outcome being accepted, the fight is played back (kind 9).
            BattleScreenBase battleScreenBase = (BattleScreenBase) this.result;
            // In this class, result is set only by the 2014 branch, so this cast relies on the
            // handler having been created there.
            BattleUtil.startBattle(battleScreenBase, null);
            scene.close();
            ActionDispatcher dispatcher = new ActionDispatcher();
            dispatcher.setType(0);
            GameState gs = GameState.getInstance();
            gs.pendingAction = dispatcher;
            scene.addChild(response);
            QuestManager missionData
                    = scene.game.missionData;
            // The win flag is the reachable value that the 2014 branch copied from findPath into
            // the page's battle state.
            boolean won = battleScreenBase.battleState.reachable;
            // Three lists are scanned from the end; in each, only conditions with index 10 are
            // cast to ContestGoal and advanced with the win flag. A task is marked completed as
            // soon as any of its contest goals reports an advance.
            for (int j = missionData.tasks.size() - 1; j >= 0; --j) {
                Mission mission
                        = (Mission) missionData.tasks.get(j);
                int length = mission.conditions.size();
                for (int k = 0; k < length; ++k) {
                    ConditionParser conditionParser
                            = (ConditionParser) mission.conditions
                            .get(k);
                    if (conditionParser.index != 10) {
                        continue;
                    }
                    ContestGoal quest = (ContestGoal) conditionParser;
                    if (quest.advanceIfAllowed(won)) {
                        mission.completed = true;
                    }
                }
            }
            // Here the advance result is ignored, but the goals still move.
            for (int j = missionData.viewList.size() - 1; j >= 0; --j) {
                ActionFactory dailyMission
                        = (ActionFactory) missionData.viewList.get(j);
                int length = dailyMission.sprites.size();
                for (int k = 0; k < length; ++k) {
                    ConditionParser conditionParser
                            = (ConditionParser) dailyMission.sprites
                            .get(k);
                    if (conditionParser.index != 10) {
                        continue;
                    }
                    ContestGoal quest
                            = (ContestGoal) conditionParser;
                    quest.advanceIfAllowed(won);
                }
            }
            // A chain reports progress at most once, after all its steps are checked, and only if
            // at least one advanced.
            for (int j = missionData.dialogList.size() - 1; j >= 0; --j) {
                QuestChain dailyMissionAdditional
                        = (QuestChain) missionData.dialogList.get(j);
                boolean advanced = false;
                int length = dailyMissionAdditional.steps.size();
                for (int k = 0; k < length; ++k) {
                    ConditionParser conditionParser
                            = (ConditionParser) dailyMissionAdditional.steps
                            .get(k);
                    if (conditionParser.index != 10) {
                        continue;
                    }
                    ContestGoal quest
                            = (ContestGoal) conditionParser;
                    if (quest.advanceIfAllowed(won)) {
                        advanced = true;
                    }
                }
                if (advanced) {
                    dailyMissionAdditional.reportProgress(true);
                }
            }
            // After the quests, the residence counter is bumped and the arena daily target gains
            // 1, win or lose.
            gs.residenceData.cityInfo.add();
            gs.dailyTargetData.addProgress(
                    gs.dailyTargetData.arenaTask, 1
            );
            break;
        case 2012:
            ArenaScreen arenaScene2 = scene;
            if (response.type >= 0) {
                // A successful purchase adds one challenge and one to the purchase count, then
                // refreshes the displayed count.
                arenaScene2.arenaData.challengesLeft++;
                arenaScene2.arenaData.buyCount++;
                arenaScene2.updateChallengeCount();
            }
            break;
        case 2013:
            ArenaScreen arenaScene3 = scene;
            ConfigNode cfgNode2 = response.data2;
            FightStatus record = arenaScene3.selectedRecord;
            Text strKey = new Text();
            strKey.setValue("file");
            // stored battle record: decode, transform back and rebuild the text
            Text fileContent
                    = Text.fromUtf8(Encryptor.transform(Encryptor.decode(
                            cfgNode2.getText(strKey))));
            // The parsed payload replaces any earlier one on the selected record, and that same
            // record is handed to playReplay.
            record.payload = new ConfigNode();
            record.payload.parse(fileContent);
            arenaScene3.playReplay(arenaScene3.selectedRecord);
            break;
        case 2014:
            ArenaScreen arenaScene4 = scene;
            ConfigNode node
                    = response.data2;
            Text fightKey = new Text();
            fightKey.setValue("UserFight");
            // 'UserFight' holds the opponent's team, stored on the selected opponent; 'myFight'
            // holds the player's team, kept only locally for path finding and the force sum.
            ConfigNode oppCfg = node.getNode(fightKey);
            FightData fightData = arenaScene4.selectedOpponent;
            fightData.opponentTeam = new PathNode();
            fightData.opponentTeam.load(oppCfg);
            fightKey.setValue("myFight");
            ConfigNode cfgNodeLocal
                    = node.getNode(fightKey);
            PathNode pathNodeLocal = new PathNode();
            pathNodeLocal.load(cfgNodeLocal);
            FightData pk2 = arenaScene4.selectedOpponent;
            // findPath takes the player's team first and the opponent's second; its reachable flag
            // is the win result used throughout this branch.
            PathResult pathData
                    = BattleUtil.findPath(
                    pathNodeLocal, pk2.opponentTeam);
            boolean bl
                    = pathData.reachable;
            BattleResultPage battleResultPage
                    = new BattleResultPage();
            // The page's level field gets game.getFarmPoints(), and count gets the opponent's
            // level.
            battleResultPage.name
                    = arenaScene4.game.player.name;
            battleResultPage.level
                    = arenaScene4.game.getFarmPoints();
            battleResultPage.extraText = pk2.oppName;
            battleResultPage.count
                    = pk2.oppLevel;
            battleResultPage.battleState.reachable = bl;
            int myRank2
                    = arenaScene4.arenaData.rank;
            // FightResult.forResult picks the reward record from the win flag; its reputation and
            // gold fields are both credited locally and reported to the server.
            FightResult fightOutcome2
                    = FightResult.forResult(bl);
            battleResultPage.enemyInfo = fightOutcome2;
            battleResultPage.battleState.path
                    = pathData.path;
            battleResultPage.playerAvatarName
                    = arenaScene4.game.player.avatarUrl;
            battleResultPage.enemyAvatarName = pk2.oppAvatar;
            battleResultPage.won = true;
            // The new handler gets this page as result and this screen as scene, so the 2005 reply
            // can play back this very fight.
            FightResultHandler arenaDungeonHandler = new FightResultHandler();
            arenaDungeonHandler.scene = arenaScene4;
            arenaDungeonHandler.result = battleResultPage;
            // The cooldown ends 600 after the current time; with a current time of 1000 the end is
            // 1600, which is sent as cdEndTime.
            int now
                    = arenaScene4.game.mapHolder2.currentTime();
            arenaScene4.arenaData.cooldownEnd
                    = now + 600;
            Text endTime
                    = Text.fromInt(arenaScene4.arenaData.cooldownEnd);
            Text data
                    = Text.fromInt(arenaScene4.game.mapHolder2.currentTime());
            // The path text is transformed, then encoded, before going into the 'file' field.
            Text btlContent
                    = Encryptor.encode(Encryptor.transform(pathData.path.toText()));
            PlayerEntry data2 = arenaScene4.game.player;
            // Fight force sums, over each non-null unit of the player's team: primary bonus times
            // 8 plus primary attack, plus HP bonus times 8 divided by 3 (integer, multiply first),
            // plus skill attack. For a unit whose id is not 5, with attack bonus 10, normal attack
            // 50, HP bonus 10 and skill attack 20: 80+50=130, 80/3=26, total 130+26+20=176.
            ObjectList teamUnits = pathNodeLocal.getUnits();
            int num2 = teamUnits.size();
            int power2 = 0;
            for (int i = 0; i < num2; ++i) {
                UnitStats battleRole2
                        = (UnitStats) teamUnits.get(i);
                if (battleRole2 == null) continue;
                int totalPower2;
                // Class 5 fights with spells.
                if (battleRole2.getId()
                        == 5) {
                    totalPower2 = battleRole2.getDefenseBonus() * 8 + battleRole2.getSpellAttack();
                } else {
                    totalPower2 = battleRole2.getAttackBonus() * 8 + battleRole2.getNormalAttack();
                }
                totalPower2
                        = totalPower2 + battleRole2.getHpBonus() * 8 / 3;
                power2 = battleRole2.getSkillAttack()
                        + totalPower2 + power2;
            }
            // The sum overwrites the player's stored fightForce, which is then read back into the
            // request.
            data2.fightForce = power2;
            // Rewards are credited before the request is sent and whatever its reply: reputation
            // through addGold, gold through addCoins.
            arenaScene4.game.addGold(
                    battleResultPage.enemyInfo.reputation);
            arenaScene4.game.addCoins(
                    battleResultPage.enemyInfo.gold);
            // status is 1 on a win and 2 on a loss.
            int status = bl ? 1 : 2;
            ArenaDungeonSender arenaDungeonSender = arenaScene4.game.stateMachine.roomHandler;
            int myRank1 = arenaScene4.arenaData.rank;
            int oppId = pk2.oppId;
            int oppRanking = pk2.oppRanking;
            int coins2
                    = fightOutcome2.gold;
            int repSelf
                    = fightOutcome2.reputation;
            Text oppName = pk2.oppName;
            Text oppAvatar = pk2.oppAvatar;
            int fightForce = arenaScene4.game.player.fightForce;
            int oppLevel = pk2.oppLevel;
            GameState gameState2 = GameState.getInstance();
            Text strMod2 = new Text("villagecp");
            Text strCmd2 = new Text("arena");
            Text strAction2 = new Text("updateoutcome");
            // Body keys are fixed strings; cdIsRed is always 1, and opdate carries the current
            // time read a second time.
            ConfigNode requestData2 = new ConfigNode();
            Text strKeyA = new Text("myRanking");
            requestData2.put(strKeyA, myRank1);
            Text strKeyB = new Text("oppuId");
            requestData2.put(strKeyB, oppId);
            Text strKeyC = new Text("oppRanking");
            requestData2.put(strKeyC, oppRanking);
            Text strKeyD = new Text("file");
            requestData2.put(strKeyD, btlContent);
            Text strKeyE = new Text("addAmt");
            requestData2.put(strKeyE, coins2);
            Text strKeyF = new Text("addReputation");
            requestData2.put(strKeyF, repSelf);
            Text strKeyG = new Text("status");
            requestData2.put(strKeyG, status);
            Text strKeyH = new Text("cdEndTime");
            requestData2.put(strKeyH, endTime);
            Text strKeyI = new Text("cdIsRed");
            requestData2.put(strKeyI, 1);
            Text strKeyJ = new Text("oppName");
            requestData2.put(strKeyJ, oppName);
            Text strKeyK = new Text("oppAvatar");
            requestData2.put(strKeyK, oppAvatar);
            Text strKeyL = new Text("opdate");
            requestData2.put(strKeyL, data);
            Text strKeyM = new Text("fightForce");
            requestData2.put(strKeyM, fightForce);
            Text strKeyN = new Text("oppLevel");
            requestData2.put(strKeyN, oppLevel);
            // Sent as villagecp/arena/updateoutcome with code 2005, so the reply comes back
            // through the new handler to the 2005 branch above.
            gameState2.stateMachine.sendRequest(
                    gameState2.stateMachine.apiHost,
                    strMod2, strCmd2, strAction2, 2005,
                    requestData2, true, true, true,
                    arenaDungeonHandler
            );
            break;
        }
    }
}
