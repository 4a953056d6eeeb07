/*
 * Turns one quest condition string into a goal object whose concrete type is picked by a keyword.
 * fromText splits the text at ':'. When a parameter follows, the lowercased keyword is matched
 * against a fixed chain of names, and the parameter, usually split again on '|', fills that goal's
 * fields, with defaults for pieces that are left out. Text with no colon becomes one of three
 * parameterless goals or, failing those, a task-completed goal whose id is the text read as a
 * number. Every goal built is assigned to a ConditionParser variable, so each goal class is a
 * subtype of it, and the base methods at the end give it empty state handling and a true
 * isSatisfied.
 */
package app.quest;

import app.config.ConfigNode;

import app.base.BaseState;
import app.feature.FeatureFlags;
import app.platform.AppUtil;
import app.platform.ObjectList;
import app.platform.Text;
import e.ao.task.BuildingLevelGoal;
import e.ao.task.CaveTask;
import e.ao.task.ChallengeRoundTask;
import e.ao.task.ChallengeTask;
import e.ao.task.CodexTask;
import e.ao.task.CollectTask;
import e.ao.task.ContestGoal;
import e.ao.task.CultivationGoal;
import e.ao.task.DailyLoginTask;
import e.ao.task.FeatureActivatedGoal;
import e.ao.task.FlagGoal;
import e.ao.task.FormationSlotsGoal;
import e.ao.task.FriendTask;
import e.ao.task.GemQualityTask;
import e.ao.task.GemTask;
import e.ao.task.InviteFriendGoal;
import e.ao.task.KillTask;
import e.ao.task.MagicCrystalGoal;
import e.ao.task.MembershipTask;
import e.ao.task.MonsterCountTask;
import e.ao.task.MonsterTask;
import e.ao.task.NeverSatisfiedGoal;
import e.ao.task.PlayGameTask;
import e.ao.task.PlayerLevelGoal;
import e.ao.task.RankGoal;
import e.ao.task.RemoveBarrierTask;
import e.ao.task.ReputationGoal;
import e.ao.task.ShardTask;
import e.ao.task.ShareGoal;
import e.ao.task.StartTradeGoal;
import e.ao.task.StepGoal;
import e.ao.task.TaskAcceptedGoal;
import e.ao.task.TaskCompletedGoal;
import e.ao.task.ThunderLevelTask;
import e.ao.task.TradeAcceptedGoal;
import e.ao.task.TradeProfitGoal;
import e.ao.task.TradeRequestGoal;
import e.ao.task.UploadAvatarGoal;
import e.ao.task.VipLevelGoal;

/**
 * 任务条件基类，fromText 将条件描述解析为对应的条件实例。
 */
public class ConditionParser extends BaseState {

    public int value;

    /**
     * The condition type code each goal sets in its constructor (10 arena, 40 building, 50 dungeon
     * steps, 160 kills, ...); callers switch on it before casting to the goal class.
     */
    public int index;

    /**
     * Parses a condition such as "building:12|2|3" or "1205". Every branch ends by creating a
     * fresh goal object, so the result is never null. Keyed text with an unknown keyword yields a
     * NeverSatisfiedGoal and a debug line. Numeric pieces go through Text.toInt, so how a
     * malformed number behaves is decided by that method. Only the "dungeon" branch returns early;
     * all other branches store their goal in tsg and reach the single return at the end.
     */
    public static ConditionParser fromText(Text text) {
        ConditionParser tsg;

        // The colon separates the keyword from its parameter. Only the first two pieces are read
        // below, so a third piece is not used. Text whose split gives a single piece takes the
        // parameterless path instead.
        ObjectList fields = text.split(':');
        int fc = fields.size();

        // For example "building:12" gives key "building" and info "12", while "1205" gives one
        // piece and goes to the else branch.
        if (fc > 1) {
            // 带参数的条件，格式为 "键:参数"
            Text key = ((Text) fields.get(0)).toLowerCase();
            Text info = (Text) fields.get(1);

            // One Text is rewritten with setValue before each comparison, so the keywords are
            // tested one after another in this fixed order and the first match decides the goal
            // type. A new keyword needs its own else branch somewhere in this chain, ahead of the
            // NeverSatisfiedGoal fallback at its end.
            Text comp = new Text("accepttrade");
            if (key.equalsText(comp)) {
                // 接受交易
                TradeRequestGoal target = new TradeRequestGoal();
                // The whole parameter is one number, so "accepttrade:3" stores 3 in target, with
                // no '|' form accepted.
                target.target = info.toInt();
                tsg = target;
            } else {
                comp.setValue("arena");
                if (key.equalsText(comp)) {
                    // 竞技场
                    ContestGoal target = new ContestGoal();
                    // The format is "count" or "count|flag". "arena:5" gives target 5 with won
                    // true, "arena:5|2" also keeps won true, and "arena:5|0" gives target 5 with
                    // won false.
                    fields = info.split('|');
                    int len = fields.size();
                    target.target = ((Text) fields.get(0)).toInt();
                    target.won = true;
                    if (len > 1) {
                        int val = ((Text) fields.get(1)).toInt();
                        // Only a second piece equal to 0 clears won. Any other value, not only 1,
                        // leaves the default of true in place.
                        if (val == 0) {
                            target.won = false;
                        }
                    }
                    tsg = target;
                } else {
                    comp.setValue("arenaranking");
                    if (key.equalsText(comp)) {
                        // 竞技场排名
                        RankGoal target = new RankGoal();
                        // A single number stored as rank, with no '|' splitting, so
                        // "arenaranking:10" sets rank 10.
                        target.rank = info.toInt();
                        tsg = target;
                    } else {
                        comp.setValue("building");
                        if (key.equalsText(comp)) {
                            // 建筑
                            BuildingLevelGoal target = new BuildingLevelGoal();
                            // Three shapes are accepted. A lone number is the building id, with
                            // target and level both 1, so "building:12" gives id 12, count 1,
                            // level 1. With pipes the order is id|count|level, and a missing level
                            // stays 1, so "building:12|2" gives 12, 2, 1.
                            fields = info.split('|');
                            int len = fields.size();
                            if (len <= 1) {
                                target.buildingId = info.toInt();
                                target.target = 1;
                                target.level = 1;
                            } else {
                                Text a0 = (Text) fields.get(0);
                                // Only the id piece is checked for being empty. An empty id stores
                                // -1, so "building:|3|5" gives id -1, count 3, level 5, while the
                                // count and level pieces always go through toInt.
                                if (a0.length() > 0) {
                                    target.buildingId = a0.toInt();
                                } else {
                                    target.buildingId = -1;
                                }
                                target.target = ((Text) fields.get(1)).toInt();
                                target.level = 1;
                                if (len > 2) {
                                    target.level = ((Text) fields.get(2)).toInt();
                                }
                            }
                            tsg = target;
                        } else {
                            comp.setValue("dungeon");
                            if (key.equalsText(comp)) {
                                // 地下城
                                StepGoal target = new StepGoal();
                                // Unlike every other branch, entries here are separated by ',' and
                                // each entry is "step" or "step|flag". Every step number is
                                // appended to steps in the order given.
                                ObjectList array = info.split(',');
                                int len = array.size();
                                for (int i = 0; i < len; ++i) {
                                    ObjectList two = ((Text) array.get(i)).split('|');
                                    int step = ((Text) two.get(0)).toInt();
                                    // finished is overwritten on each pass, so after the loop it
                                    // reflects only the last entry. "dungeon:3|1,5|0" leaves steps
                                    // [3, 5] and finished false, while "dungeon:3|0,7" ends with
                                    // finished true because the last entry has no flag piece. Any
                                    // nonzero flag counts as true.
                                    target.finished = two.size() < 2 || (((Text) two.get(1)).toInt() != 0);
                                    target.steps.add(step);
                                }
                                // Returning here skips the tsg assignment. The caller gets the
                                // same object it would get by falling through to the final return.
                                return target;
                            } else {
                                comp.setValue("fragment");
                                if (key.equalsText(comp)) {
                                    // 碎片
                                    ShardTask target = new ShardTask();
                                    fields = info.split('|');
                                    // A lone value means something different here than in
                                    // "building": it is the count, and the kind is -1.
                                    // "fragment:20" gives kind -1 and target 20, "fragment:4|20"
                                    // gives kind 4 and target 20, and "fragment:|20" gives kind -1
                                    // and target 20.
                                    if (fields.size() <= 1) {
                                        target.shardKind = -1;
                                        target.target = info.toInt();
                                    } else {
                                        Text a0 = (Text) fields.get(0);
                                        if (a0.length() > 0) {
                                            target.shardKind = a0.toInt();
                                        } else {
                                            target.shardKind = -1;
                                        }
                                        target.target = ((Text) fields.get(1)).toInt();
                                    }
                                    tsg = target;
                                } else {
                                    comp.setValue("friend");
                                    if (key.equalsText(comp)) {
                                        // 交友
                                        FriendTask target = new FriendTask();
                                        // The whole parameter is the target count, as in the other
                                        // single-number branches.
                                        target.target = info.toInt();
                                        tsg = target;
                                    } else {
                                        comp.setValue("gem");
                                        if (key.equalsText(comp)) {
                                            // 宝石
                                            GemTask target = new GemTask();
                                            fields = info.split('|');
                                            int len = fields.size();
                                            // Follows the same count-first rule as "fragment",
                                            // plus an optional third piece. A lone value is the
                                            // count with kind -1 and minLevel 1, so "gem:6" gives
                                            // -1, 6, 1. "gem:2|6|3" gives kind 2, count 6,
                                            // minLevel 3, and "gem:2|6" keeps minLevel at 1.
                                            if (len <= 1) {
                                                target.gemKind = -1;
                                                target.target = info.toInt();
                                                target.minLevel = 1;
                                            } else {
                                                Text a0 = (Text) fields.get(0);
                                                if (a0.length() <= 0) {
                                                    target.gemKind = -1;
                                                } else {
                                                    target.gemKind = a0.toInt();
                                                }
                                                target.target = ((Text) fields.get(1)).toInt();
                                                target.minLevel = 1;
                                                if (len > 2) {
                                                    target.minLevel = ((Text) fields.get(2)).toInt();
                                                }
                                            }
                                            tsg = target;
                                        } else {
                                            comp.setValue("gemquality");
                                            if (key.equalsText(comp)) {
                                                // 宝石品质
                                                GemQualityTask target = new GemQualityTask();
                                                fields = info.split('|');
                                                // A lone value is the quality, with a required count
                                                // of 1. "gemquality:4" gives quality 4 and target 1,
                                                // and "gemquality:4|3" gives quality 4 and target 3.
                                                // The first piece has no empty check here, so it
                                                // always goes through toInt.
                                                if (fields.size() <= 1) {
                                                    target.quality = info.toInt();
                                                    target.target = 1;
                                                } else {
                                                    target.quality = ((Text) fields.get(0)).toInt();
                                                    target.target = ((Text) fields.get(1)).toInt();
                                                }
                                                tsg = target;
                                            } else {
                                                comp.setValue("giftstuff");
                                                if (key.equalsText(comp)) {
                                                    CollectTask target = new CollectTask();
                                                    fields = info.split('|');
                                                    // Takes only the form "kind|count". The second piece
                                                    // is read without checking the piece count, so the
                                                    // parameter must contain a '|'.
                                                    target.resourceKind = ((Text) fields.get(0)).toInt();
                                                    target.target = ((Text) fields.get(1)).toInt();
                                                    tsg = target;
                                                } else {
                                                    comp.setValue("habitat");
                                                    if (key.equalsText(comp)) {
                                                        // 栖息地
                                                        CaveTask target = new CaveTask();
                                                        fields = info.split('|');
                                                        int len = fields.size();
                                                        // Parsed exactly like "gem", with caveKind in place
                                                        // of gemKind. "habitat:|2|4" gives caveKind -1,
                                                        // count 2, minLevel 4, and "habitat:8" gives -1, 8,
                                                        // 1.
                                                        if (len <= 1) {
                                                            target.caveKind = -1;
                                                            target.target = info.toInt();
                                                            target.minLevel = 1;
                                                        } else {
                                                            Text a0 = (Text) fields.get(0);
                                                            if (a0.length() <= 0) {
                                                                target.caveKind = -1;
                                                            } else {
                                                                target.caveKind = a0.toInt();
                                                            }
                                                            target.target = ((Text) fields.get(1)).toInt();
                                                            target.minLevel = 1;
                                                            if (len > 2) {
                                                                target.minLevel = ((Text) fields.get(2)).toInt();
                                                            }
                                                        }
                                                        tsg = target;
                                                    } else {
                                                        comp.setValue("login");
                                                        if (key.equalsText(comp)) {
                                                            // 登录
                                                            DailyLoginTask target = new DailyLoginTask();
                                                            // The number becomes maxDays rather than target.
                                                            target.maxDays = info.toInt();
                                                            // checkIn is invoked once here, after maxDays is set
                                                            // and before the goal is handed back, so every login
                                                            // goal built by this parser has already had it
                                                            // called.
                                                            target.checkIn();
                                                            tsg = target;
                                                        } else {
                                                            comp.setValue("monster");
                                                            if (key.equalsText(comp)) {
                                                                // 怪物
                                                                KillTask target = new KillTask();
                                                                fields = info.split('|');
                                                                int len = fields.size();
                                                                // Each of the three pieces, kind2|subKind|target, is
                                                                // optional and defaults to 0, and they are read by
                                                                // position. "monster:4|2|10" gives 4, 2, 10, while
                                                                // "monster:4" gives kind2 4, subKind 0, target 0.
                                                                // The len > 0 guard covers a split that yields no
                                                                // pieces.
                                                                target.kind2 = 0;
                                                                if (len > 0) {
                                                                    target.kind2 = ((Text) fields.get(0)).toInt();
                                                                }
                                                                target.subKind = 0;
                                                                if (len > 1) {
                                                                    target.subKind = ((Text) fields.get(1)).toInt();
                                                                }
                                                                target.target = 0;
                                                                if (len > 2) {
                                                                    target.target = ((Text) fields.get(2)).toInt();
                                                                }
                                                                tsg = target;
                                                            } else {
                                                                comp.setValue("pet");
                                                                if (key.equalsText(comp)) {
                                                                    // 宠物
                                                                    MonsterTask target = new MonsterTask();
                                                                    fields = info.split('|');
                                                                    int len = fields.size();
                                                                    // Same layout as "gem", with grade as the optional
                                                                    // third piece defaulting to 1. "pet:7" gives
                                                                    // monsterKind -1, target 7, grade 1, and
                                                                    // "pet:15|2|3" gives 15, 2, 3.
                                                                    if (len <= 1) {
                                                                        target.monsterKind = -1;
                                                                        target.target = info.toInt();
                                                                        target.grade = 1;
                                                                    } else {
                                                                        Text a0 = (Text) fields.get(0);
                                                                        if (a0.length() <= 0) {
                                                                            target.monsterKind = -1;
                                                                        } else {
                                                                            target.monsterKind = a0.toInt();
                                                                        }
                                                                        // In the pipe form the second piece is always the
                                                                        // count, whatever the first piece holds.
                                                                        target.target = ((Text) fields.get(1)).toInt();
                                                                        target.grade = 1;
                                                                        if (len > 2) {
                                                                            target.grade = ((Text) fields.get(2)).toInt();
                                                                        }
                                                                    }
                                                                    tsg = target;
                                                                } else {
                                                                    comp.setValue("petfamily");
                                                                    if (key.equalsText(comp)) {
                                                                        // 宠物家族
                                                                        MonsterCountTask target = new MonsterCountTask();
                                                                        fields = info.split('|');
                                                                        // Requires "kind|count". Both pieces are read
                                                                        // without a size check, and unlike "pet" an empty
                                                                        // kind piece is not turned into -1.
                                                                        target.monsterKind = ((Text) fields.get(0)).toInt();
                                                                        target.target = ((Text) fields.get(1)).toInt();
                                                                        tsg = target;
                                                                    } else {
                                                                        comp.setValue("petonce");
                                                                        if (key.equalsText(comp)) {
                                                                            // The whole parameter becomes target, and no pipe
                                                                            // form is accepted.
                                                                            CodexTask target = new CodexTask();
                                                                            target.target = info.toInt();
                                                                            tsg = target;
                                                                        } else {
                                                                            comp.setValue("play");
                                                                            if (key.equalsText(comp)) {
                                                                                PlayGameTask target = new PlayGameTask();
                                                                                // Here the number goes into maxCount, not target.
                                                                                target.maxCount = info.toInt();
                                                                                tsg = target;
                                                                            } else {
                                                                                comp.setValue("radar");
                                                                                if (key.equalsText(comp)) {
                                                                                    // 雷达等级
                                                                                    ThunderLevelTask target = new ThunderLevelTask();
                                                                                    target.target = info.toInt();
                                                                                    tsg = target;
                                                                                } else {
                                                                                    comp.setValue("formation");
                                                                                    if (key.equalsText(comp)) {
                                                                                        // 阵型
                                                                                        FormationSlotsGoal target = new FormationSlotsGoal();
                                                                                        target.target = info.toInt();
                                                                                        tsg = target;
                                                                                    } else {
                                                                                        comp.setValue("clear");
                                                                                        if (key.equalsText(comp)) {
                                                                                            // 清除
                                                                                            RemoveBarrierTask target = new RemoveBarrierTask();
                                                                                            fields = info.split('|');
                                                                                            // Same rules as "fragment", with barrierKind in
                                                                                            // place of shardKind. "clear:9" gives barrierKind -1
                                                                                            // and target 9, and "clear:2|9" gives 2 and 9.
                                                                                            if (fields.size() <= 1) {
                                                                                                target.barrierKind = -1;
                                                                                                target.target = info.toInt();
                                                                                            } else {
                                                                                                Text a0 = (Text) fields.get(0);
                                                                                                if (a0.length() <= 0) {
                                                                                                    target.barrierKind = -1;
                                                                                                } else {
                                                                                                    target.barrierKind = a0.toInt();
                                                                                                }
                                                                                                target.target = ((Text) fields.get(1)).toInt();
                                                                                            }
                                                                                            tsg = target;
                                                                                        } else {
                                                                                            comp.setValue("reputation");
                                                                                            if (key.equalsText(comp)) {
                                                                                                // 声望
                                                                                                ReputationGoal target = new ReputationGoal();
                                                                                                // Like the sms, sns, trade, tradebeacc, tradebonus
                                                                                                // and crystal branches that follow, the whole
                                                                                                // parameter is one number stored in target.
                                                                                                target.target = info.toInt();
                                                                                                tsg = target;
                                                                                            } else {
                                                                                                comp.setValue("sms");
                                                                                                if (key.equalsText(comp)) {
                                                                                                    // 短信
                                                                                                    InviteFriendGoal target = new InviteFriendGoal();
                                                                                                    target.target = info.toInt();
                                                                                                    tsg = target;
                                                                                                } else {
                                                                                                    comp.setValue("sns");
                                                                                                    if (key.equalsText(comp)) {
                                                                                                        // 分享
                                                                                                        ShareGoal target = new ShareGoal();
                                                                                                        target.target = info.toInt();
                                                                                                        tsg = target;
                                                                                                    } else {
                                                                                                        comp.setValue("accepttask");
                                                                                                        if (key.equalsText(comp)) {
                                                                                                            // 接任务
                                                                                                            TaskAcceptedGoal target = new TaskAcceptedGoal();
                                                                                                            // The number is stored as taskId rather than target.
                                                                                                            // That is the same field name the parameterless
                                                                                                            // fallback fills on TaskCompletedGoal.
                                                                                                            target.taskId = info.toInt();
                                                                                                            tsg = target;
                                                                                                        } else {
                                                                                                            comp.setValue("trade");
                                                                                                            if (key.equalsText(comp)) {
                                                                                                                // 交易
                                                                                                                StartTradeGoal target = new StartTradeGoal();
                                                                                                                target.target = info.toInt();
                                                                                                                tsg = target;
                                                                                                            } else {
                                                                                                                comp.setValue("tradebeacc");
                                                                                                                if (key.equalsText(comp)) {
                                                                                                                    // 交易被接受
                                                                                                                    TradeAcceptedGoal target = new TradeAcceptedGoal();
                                                                                                                    target.target = info.toInt();
                                                                                                                    tsg = target;
                                                                                                                } else {
                                                                                                                    comp.setValue("tradebonus");
                                                                                                                    if (key.equalsText(comp)) {
                                                                                                                        // 交易奖励
                                                                                                                        TradeProfitGoal target = new TradeProfitGoal();
                                                                                                                        target.target = info.toInt();
                                                                                                                        tsg = target;
                                                                                                                    } else {
                                                                                                                        comp.setValue("train");
                                                                                                                        if (key.equalsText(comp)) {
                                                                                                                            // 训练
                                                                                                                            CultivationGoal target = new CultivationGoal();
                                                                                                                            fields = info.split('|');
                                                                                                                            // Differs from the other kind|count forms in two
                                                                                                                            // ways: a lone value is the type with count 1, and
                                                                                                                            // an empty type piece stores 0, not -1. "train:3"
                                                                                                                            // gives type 3 and target 1, "train:|5" gives type 0
                                                                                                                            // and target 5, and "train:3|5" gives 3 and 5.
                                                                                                                            if (fields.size() <= 1) {
                                                                                                                                target.type = info.toInt();
                                                                                                                                target.target = 1;
                                                                                                                            } else {
                                                                                                                                Text a0 = (Text) fields.get(0);
                                                                                                                                if (a0.length() <= 0) {
                                                                                                                                    target.type = 0;
                                                                                                                                } else {
                                                                                                                                    target.type = a0.toInt();
                                                                                                                                }
                                                                                                                                target.target = ((Text) fields.get(1)).toInt();
                                                                                                                            }
                                                                                                                            tsg = target;
                                                                                                                        } else {
                                                                                                                            comp.setValue("lv");
                                                                                                                            if (key.equalsText(comp)) {
                                                                                                                                // 等级
                                                                                                                                PlayerLevelGoal target = new PlayerLevelGoal();
                                                                                                                                // "lv" and "vip" both store their single number in
                                                                                                                                // level.
                                                                                                                                target.level = info.toInt();
                                                                                                                                tsg = target;
                                                                                                                            } else {
                                                                                                                                comp.setValue("crystal");
                                                                                                                                if (key.equalsText(comp)) {
                                                                                                                                    // 水晶
                                                                                                                                    MagicCrystalGoal target = new MagicCrystalGoal();
                                                                                                                                    target.target = info.toInt();
                                                                                                                                    tsg = target;
                                                                                                                                } else {
                                                                                                                                    comp.setValue("enable");
                                                                                                                                    if (key.equalsText(comp)) {
                                                                                                                                        // 激活
                                                                                                                                        FeatureActivatedGoal target = new FeatureActivatedGoal();
                                                                                                                                        // The feature name is lowercased before lookup, so
                                                                                                                                        // "enable:Shop" and "enable:shop" resolve to the
                                                                                                                                        // same flag through FeatureFlags.indexOfName.
                                                                                                                                        Text key2 = info.toLowerCase();
                                                                                                                                        target.flag = FeatureFlags.indexOfName(key2);
                                                                                                                                        // A result of 0 or less is logged together with the
                                                                                                                                        // lowercased name, but the goal is still returned
                                                                                                                                        // carrying that flag value, so parsing goes on.
                                                                                                                                        if (target.flag <= 0) {
                                                                                                                                            AppUtil.logDebug(new Text("未识别激活条件 ").concatText(key2));
                                                                                                                                        }
                                                                                                                                        tsg = target;
                                                                                                                                    } else {
                                                                                                                                        comp.setValue("petgift");
                                                                                                                                        if (key.equalsText(comp)) {
                                                                                                                                            ChallengeTask target = new ChallengeTask();
                                                                                                                                            fields = info.split('|');
                                                                                                                                            // Needs three pieces, read as
                                                                                                                                            // roundsNeeded|heroesNeeded|minScore with no count
                                                                                                                                            // check, so "petgift:3|2|500" gives 3, 2, 500. The
                                                                                                                                            // "petgiftcolor" branch below reads the same layout
                                                                                                                                            // into ChallengeRoundTask.
                                                                                                                                            target.roundsNeeded = ((Text) fields.get(0)).toInt();
                                                                                                                                            target.heroesNeeded = ((Text) fields.get(1)).toInt();
                                                                                                                                            target.minScore = ((Text) fields.get(2)).toInt();
                                                                                                                                            tsg = target;
                                                                                                                                        } else {
                                                                                                                                            comp.setValue("petgiftcolor");
                                                                                                                                            if (key.equalsText(comp)) {
                                                                                                                                                ChallengeRoundTask target = new ChallengeRoundTask();
                                                                                                                                                fields = info.split('|');
                                                                                                                                                target.roundsNeeded = ((Text) fields.get(0)).toInt();
                                                                                                                                                target.heroesNeeded = ((Text) fields.get(1)).toInt();
                                                                                                                                                target.minScore = ((Text) fields.get(2)).toInt();
                                                                                                                                                tsg = target;
                                                                                                                                            } else {
                                                                                                                                                comp.setValue("vip");
                                                                                                                                                if (key.equalsText(comp)) {
                                                                                                                                                    // 会员
                                                                                                                                                    VipLevelGoal target = new VipLevelGoal();
                                                                                                                                                    target.level = info.toInt();
                                                                                                                                                    tsg = target;
                                                                                                                                                } else {
                                                                                                                                                    // Reached only when the keyword matched none of the
                                                                                                                                                    // names above. Returning a goal object instead of
                                                                                                                                                    // null keeps the caller from needing a null check.
                                                                                                                                                    tsg = new NeverSatisfiedGoal();
                                                                                                                                                    // The debug line appends the whole original text,
                                                                                                                                                    // parameter included, not just the lowercased key.
                                                                                                                                                    AppUtil.logDebug(new Text("未识别条件 ").concatText(text));
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 无参条件
            Text key = text.toLowerCase();

            // The whole lowercased string is the key, so "Avatar" selects the avatar goal. The
            // "avatar", "handfere" and "rename" goals get no fields set here.
            Text comp = new Text("avatar");
            if (key.equalsText(comp)) {
                // 头像
                UploadAvatarGoal target = new UploadAvatarGoal();
                tsg = target;
            } else {
                comp.setValue("handfere");
                if (key.equalsText(comp)) {
                    MembershipTask target = new MembershipTask();
                    tsg = target;
                } else {
                    comp.setValue("rename");
                    if (key.equalsText(comp)) {
                        // 改名
                        FlagGoal target = new FlagGoal();
                        tsg = target;
                    } else {
                        // 其余的无参条件按任务编号解析
                        TaskCompletedGoal target = new TaskCompletedGoal();
                        tsg = target;
                        // tsg already refers to target, so setting taskId after the assignment
                        // still changes the object that is returned.
                        target.taskId = key.toInt();
                    }
                }
            }
        }

        // Every branch except "dungeon" reaches this return, and each of them has assigned tsg.
        return tsg;
    }

    /**
     * The base goal reads nothing from the node. A goal type that keeps progress needs its own
     * readState to restore it.
     */
    public void readState(ConfigNode node) {}

    // 基类默认视为已满足
    public boolean isSatisfied() {
        return true;
    }

    /**
     * The base returns null, so code that saves goals must accept a null node from goals that keep
     * no state.
     */
    public ConfigNode writeState() {
        return null;
    }

    /**
     * The base has no description and returns null, so callers that show this text must handle a
     * null value.
     */
    public Text getDescription() {
        return null;
    }

}
