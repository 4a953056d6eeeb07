package app.village;

import app.GameState;
import app.base.BaseState;
import app.platform.Text;

/**
 * The fixed texts the manor, pet and shop screens show (GameState.textTable): notices, dialog
 * titles and templates, grouped as the screens read them. A template marks its value with a
 * token ($0), which the caller replaces. produceOps are the op names of manorcp/produce (1081),
 * one per ManorApi op code.
 */
public final class TextTable extends BaseState {

    /** Notices of the building ring menu (CityAction). */
    public static final class Texts {
        /** A building's gold price is more than the player's gold. */
        public Text coinShortage = new Text("金币不足。");
        /** A building's diamond price is more than the player's diamonds. */
        public Text gemShortage = new Text("钻石不足。");
        /** Title and question of the dismantle confirmation. */
        public Text title = new Text("拆除建筑");
        public Text body = new Text("确定要拆除这个建筑吗？");
    }

    /** Why a building cannot be placed (CityAction failCode 1 and 2). */
    public static final class Errors {
        /** This building already stands as many times as it may. */
        public Text unknownText = new Text("这种建筑的数量已经达到上限。");
        /** Buildings of this type already fill their limit. */
        public Text occupiedText = new Text("这类建筑的数量已经达到上限。");
    }

    /** Status line of a pet building's info panel (CityAction). */
    public static final class BuildStates {
        public Text workingText = new Text("升级中");
        public Text idleText = new Text("没有怪兽在工作");
        public Text restText = new Text("生产中");
    }

    public static final class Labels {
        /** Why a pet building cannot be dismantled: pets still live in it (UpgradeTask). */
        public Text idleText = new Text("建筑里还有怪兽，不能拆除。");
        /** Title of a confirmation dialog. */
        public Text confirmTitle = new Text("提示");
        /** The token expandBagPrompt carries. */
        public Text placeholder = new Text("$0");
    }

    /** Tokens that templates carry. */
    public static final class Tokens {
        public Text amount = new Text("$0");
        public Text countToken = new Text("$0");
    }

    public static final class Messages {
        /** Confirms paying diamonds ($0) to clear a pet's cooldown (PetScene). */
        public Text clearCooldownConfirm = new Text("是否花费$0钻石清除冷却时间？");
        /** Reports how many invitations ($0) are waiting (MainState). */
        public Text inviteTemplate = new Text("您有$0个新的邀请。");
        /** Confirms paying diamonds ($0) for one more pet bag slot (PetHomePage). */
        public Text expandBagPrompt = new Text("是否花费$0钻石扩充一个怪兽空间？");
    }

    public static final class Templates {
        /** Confirms enlarging the monster space, open from level $0 (PetAction). */
        public Text expandSpace = new Text("扩大怪兽空间需要$0钻石，是否扩大？");
    }

    /** Fills a template's token with a value. */
    public static final class Formatter {
        public Text token = new Text("$0");

        public Text format(Text template, Text value) {
            return template.replaceAll(this.token, value);
        }
    }

    public static final class Formats {
        /** Fills the monster-space templates (PetAction). */
        public Formatter residenceInfoData = new Formatter();
    }

    /** Op names of manorcp/produce, by ManorApi.sendManorOp's op code. */
    public static final class ProduceOps {
        /** op 0: start production in a building. */
        public Text primaryOp = new Text("start");
        /** op 1: stop production. */
        public Text secondaryOp = new Text("stop");
        /** op 2: settle (collect) a pet building's income; sent with settlementDate and settlementMoney. */
        public Text settleOp = new Text("settle");
        /** op 3: choose what a building makes; sent with cId. */
        public Text selectOp = new Text("select");
        /** op 4: speed production up. */
        public Text extraOp = new Text("speedup");
        /** op 5: confirm an operation; sent with confirm 1. */
        public Text confirmOp = new Text("confirm");
    }

    /** A one-line notice. */
    public static final class Notice {
        public Text message;

        public Notice(String message) {
            this.message = new Text(message);
        }
    }

    /** Prefixes shown before a value, keyed by name; an unknown name has an empty prefix. */
    public static final class Prefixes {
        public Text get(String name) {
            return new Text();
        }
    }

    /** Labels of a pet building's influence marker (TargetLabel). */
    public static final class Table {
        public Prefixes entries = new Prefixes();
    }

    public Texts texts = new Texts();
    public Errors errors = new Errors();
    public BuildStates buildStates = new BuildStates();
    public Labels labels = new Labels();
    public Tokens tokens = new Tokens();
    public Messages messages = new Messages();
    public Templates templates = new Templates();
    public Formats formats = new Formats();
    public ProduceOps produceOps = new ProduceOps();
    /** Not enough diamonds to clear the pet shop's cooldown (ConfirmHandler). */
    public Notice pages = new Notice("钻石不足，无法清除冷却时间。");
    /** Not enough diamonds to clear the treasure map's cooldown (TreasureClickHandler). */
    public Notice entries = new Notice("钻石不足，无法清除冷却时间。");
    public Table table = new Table();

    /** Name of a building by its config index, from the name table (StringTable). */
    public Text getName(int nameId) {
        return GameState.getInstance().npcNameData.getName(nameId);
    }
}
