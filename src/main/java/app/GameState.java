package app;

import app.platform.IndexSearcher;
import app.village.TextTable;

import app.account.SdkConfig;
import app.account.login.SdkFacade;
import app.activity2.ActivityManager;
import app.artifact.ArtifactManager;
import app.base.BaseState;
import app.battle6.SpiritUpgrade;
import app.config.ConfigNode;
import app.contract.ContractStore;
import app.cooldown.CooldownState;
import app.data.DataArray;
import app.crop.CropList;
import app.engine.SceneManager;
import app.engine.UiEngine;
import app.fruit.FruitBoard;
import app.entry.PlayerHolder;
import app.exchange.ExchangeConfig;
import app.game.data.dungeon.DungeonTable;
import app.hero.NationBook;
import app.escort.EscortData;
import app.feature.FeatureFlags;
import app.furnace.FurnaceConfig;
import app.land.LandModel;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.map2.TreasureManager;
import app.map3.GameSave;
import app.melledor.MelleDorStore;
import app.mine.MineConfig;
import app.notice2.NoticeScreen;
import app.object.ObjectManager;
import app.pet.PetManager;
import app.pet.PetNameTable;
import app.pet4.CatchPool;
import app.player.PlayerEntry;
import app.platform.Arrays;
import app.platform.DateTime;
import app.platform.IntList;
import app.platform.Metrics;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.SpriteCache;
import app.platform.Text;
import app.protocol.ResponseRouter;
import app.quest.QuestManager;
import app.recharge.RechargeCalendar;
import app.rechargeday.RechargeDay;
import app.reward.RewardCalendar;
import app.shop.ShopCatalog;
import app.shop2.PriceStore;
import app.sprite.SpriteManager;
import app.social.FriendStore;
import app.stats.FormulaConfig;
import app.task2.TaskList;
import app.stats.PlayerStats;
import app.travel.TravelData;
import app.upgrade.UpgradeState;
import avatar.cache.AvatarImageCache;
import app.tech.TechTree;
import app.vip.VipConfig;
import game.village3.CaiShenData;
import meditation.MeditationConfig;
import npc.refresh.NpcRefreshConfig;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * The game singleton: the scene manager, the request router, the server clock, the player's
 * values and the data tables every screen reads. getInstance creates it on first use.
 */
public final class GameState extends BaseState {
    /**
     * The singleton lives in slot 0 of the metrics store, so clearing that slot (a forced
     * re-login) drops it and the next call builds a fresh one. The instance is stored before its
     * members are built, so a member whose constructor asks for the singleton gets this (partly
     * built) object instead of starting a second one.
     */
    public static GameState getInstance() {
        ObjectList store = Metrics.getStore();
        // Slot 0 holds the game state and slot 1 the game session.
        if (store.size() < 2) {
            store.setSize(2);
        }
        GameState game = (GameState) store.get(0);
        if (game == null) {
            game = new GameState();
            store.setAt(0, game);
            game.init();
        }
        return game;
    }

    // ---- scenes and layers ----
    /** The scene layer: createScene switches the current scene (kinds 0-17). */
    public SceneManager saveBase;
    /** The popup layer above the scene: menus, dialogs and ring menus are added here. */
    public Scene mapState;
    /** The root drawn each frame; it holds saveBase and mapState. */
    public UiEngine uiEngine;
    /** Tile maps and sprites by name, cached in scopes that scenes push and pop. */
    public PakLoader serverLogic;

    // ---- network, feedback, clock ----
    public ResponseRouter stateMachine;
    public PlayerStats playerStats;
    /** Server time for this frame; processMessages rebuilds it from calendar and mapHolder. */
    public DateTime mapHolder2;
    /** Server time as last reported by the server (null until the first report). */
    public DateTime calendar;
    /** Local time at which calendar was reported. */
    public DateTime mapHolder;
    /** Server time in seconds as last reported (1000 and 1109 responses). */
    public int pendingCount;
    public IndexSearcher random;
    /** Hours added to server seconds before they are cut into days (the device's zone). */
    public int timeZoneOffset = DateTime.getTimezoneOffsetHours();

    // ---- queues read by MainState ----
    /** Tasks run by processMessages. */
    public ObjectList emptyText;
    /** SessionInfo events waiting for processMessages. */
    public ObjectList emptyText2;
    public ObjectList sensitiveWords;
    /** Sprites a scene adds during its update; created and dropped by sprite.Scene. */
    public ObjectList nullBuf;
    public ObjectList nullBuf2;
    public boolean pendingFlag;

    // ---- session state ----
    public int stateIndex;
    public int stateCode;
    /** 2 once the player is in the game (set when the manor loads); 0 drops back to login. */
    public int zoneOffset;
    public Text errorMessage;
    public BaseState nullBase;
    public int networkFlag;
    public int manorRefreshState;
    /** Server seconds before which the village HUD sends no heartbeat (2502). */
    public int nextHeartbeat;
    /** Server seconds at which the current game day ends; quests and the manor refresh then. */
    public int expireTime;
    public int appId;
    public int coinCount;
    public int battleFlag;
    /**
     * The world's zoom as a fraction (ManorScene.setViewScale: maxLevelSetting / maxSpaceSetting of
     * the full size), kept when the world closes; the first visit shows it at full size.
     */
    public int maxLevelSetting = 100;
    public int maxSpaceSetting = 100;
    public int startY;
    public SdkFacade accountState;
    /** The SDK's login result (MainState event 99), null after a logout. */
    public SdkConfig sdkConfig;

    // ---- the player ----
    /** The logged-in player: loaded from "userBase" (login, 15) and kept with its values. */
    public PlayerEntry player;
    /** Experience needed to leave each level, by level; filled from the level seed. */
    public IntList levelExp;

    // ---- data tables ----
    /** Names by id (NPCs, items, pets ...). */
    public StringTable npcNameData;
    public ArtifactManager artifactsData;
    public FruitBoard fruitBoard;
    public TreasureManager treasureData;
    public GameSave magicSpaceData;
    public QuestManager missionData;
    public EscortData escortData;
    public ObjectManager farmNpcs;
    public ActivityManager dailyTargetData;
    public Inventory vipGiftData;
    public WorshipState worship;
    public FeatureFlags features;
    public VipConfig vipConfig;
    public ShopCatalog loginRewardData;
    /** The pay point picked in the recharge dialog's pay list (app.shop4.ShopPurchaseScene). */
    public app.shop4.PayStore store = new app.shop4.PayStore();
    public ContractStore contractData;
    public SpiritUpgrade dungeonData;
    public PetManager pets;
    public FriendStore arenaData;
    public MineConfig mineData2;
    public FurnaceConfig furnaceData;
    public LandModel plotManager;
    public MeditationConfig meditation;
    public RewardCalendar shoppingSeedData;
    public TechTree techData;
    public SaveKeys seedVersion;
    public MoreSaveData moreGames;
    /** The hunter's cooldown and NPC states (hunter/getmyhunt, 4500). */
    public CooldownState huntData;
    /** Clear-cooldown prices, space price ranges, building limits and the daily refresh. */
    public UpgradeState bookData;
    public SaveSlot saveSlot;
    /**
     * Run once when the world (app.city.LevelScene, kind 4) next steps unpaused: it reopens the
     * screen the player came from (the arena after its fight, the treasure map list after a map).
     */
    public FinishHandler pendingAction;
    /** A gift bag waiting to be offered after login (server select); null when none. */
    public BaseState pendingData;
    /** Login flow: 1 enters the first role's server at once, 2 once the player is in the game. */
    public int flowStage;
    /** Text and quality colours. */
    public ColorPalette palette;
    /** Pet fragments owned per pet and the fragment exchanges (the "petFragment" seed). */
    public MelleDorStore petFragmentData;
    /** Training prices and names by train id 191-195 (the "Train" seed). */
    public PriceTable trainPrices;
    /** Pet inheritance costs and losses (the "Succession" seed). */
    public SuccessionData successionData;
    /** Names of the seed cache and save files. */
    public SeedFiles buildingList;
    /** Downloaded avatar pictures by url. */
    public AvatarImageCache avatarCache;
    /** The default face shown until an avatar is loaded. */
    public AvatarImage defaultAvatar;
    /** The options menu switches. */
    public GameOptions options;
    /** Fight resources and the arena. */
    public WorldState residenceData;
    /** Radar and travel of the geo map (village13). */
    public TravelData residenceInfoData;
    public NoticeScreen noticeScreen;
    /** The caravan trade: settings, profits and the visiting invites (attrBonuses, 5506). */
    public app.player.PlayerStats tradeData;
    /** The visited friend's manor (player null while at home). */
    public PlayerHolder playerHolder;
    public CropList farmBuildings;
    /** The magic space (job 76): its config (the "MagicSpace" seed) and state ("myMagicSpace"). */
    public NpcRefreshConfig magicSpace;
    /** The God of Wealth (job 59): the "CaiShen" seed and the draws used today. */
    public CaiShenData caiShenData;
    /** Dungeon stages, areas and enemies (the "Dungeon" seed). */
    public DungeonTable dungeonEnemies;
    /** The radar's catchable pets (catch/search 1500, synccd 1501). */
    public CatchPool catchPool;
    /** The reputation exchange (job 81; the "Yellow" seed). */
    public ExchangeConfig yellowData;
    /** The recharge calendar of the red packet activity (village4). */
    public RechargeCalendar redPacketData;
    /** Nearby players (user/friend/nearest), newest first. */
    public ItemList nearbyPlayers;
    /** Nations by key (the "Nation" seed) with their flags. */
    public NationBook bookRoot;
    /** Pet gift evolution formulas by colour (the "GiftColor" seed). */
    public FormulaConfig formulaConfig;
    /** Life skill price steps (num, FBPrice; the "LifeSkill" seed) and the daily entries. */
    public PriceStore lifeSkillData;
    /**
     * The placeholder sprite handed to getPak: drawn in place of a pak while it loads. Its map
     * never loads, so nothing is drawn until the pak is there.
     */
    public app.sprite.Sprite nullDb;
    /** Where the island view was left, kept while the game runs (null until first left). */
    public Position savedPosition;
    /** The fate gems (命格): gem configs, exp by quality and the gem bag (a LotteryDraw). */
    public CollectionBook mingGeData;
    /** The reward tasks waiting to be claimed (reward 8600 "myReward"; village5). */
    public TaskList myRewards;
    /** Set by the heartbeat (2502) when a reward is waiting. */
    public RewardNotice rewardNotice;
    /** What an unused slot holds (app.startup.Bootstrap's six slots): no entry, so null. */
    public BaseState defaultEntry;
    /** While set, the geo map (village MapScene) opens paused and does not follow the position. */
    public boolean saveFlag;
    /** Pet name ids and texts by pet id (PetNameTable.getPetName / getPetText). */
    public PetNameTable petNames;
    /** The fixed texts of the manor, pet and shop screens. */
    public TextTable textTable = new TextTable();
    /** The gem lucky-draw window (VillageEvent, the village HUD). */
    public ActivityData gemMachineData2 = new ActivityData();
    /** The level rush (job 82, the village HUD's entry 27): its rules text (the "LevelRush" seed). */
    public app.activity3.ActivityRules levelRush = new app.activity3.ActivityRules();
    /** The pet shop's adoption cooldown (village.pet VillageScene, job 52). */
    public village.pet.TradeCooldown petTradeCooldown = new village.pet.TradeCooldown();
    /** The player's level rush rank (activities/getMyLevelRushRank 8500, job 82). */
    public app.village12.LevelRushRank levelRushRank = new app.village12.LevelRushRank();
    /** The manor island's closed tiles; ManorScene reads the resource on first use. */
    public app.city.IslandForbiddenZones mapData;
    /** The life skills (skill rows and the player's stage/level in each; app.city CityAction's crafting list). */
    public app.skill.SkillTable lifeSkills = new app.skill.SkillTable();
    /** The role's game password as kept on the device (the profile screen's password page, 103). */
    public AccountStore accountStore = new AccountStore();
    /** Diamond prices for a shortfall (app.stats.UpgradeCost; the "UpgradePrice" seed). */
    public PriceConfig priceConfig = new PriceConfig();
    /** The labels new gem cards take in turn (LotteryDraw.nextMessage). */
    public MessageHolder messageHolder = new MessageHolder();
    /** The day's lottery pool (app.scene3 VillageScene; the "DayLottery" seed). */
    public DayLottery dayLotteryData = new DayLottery();
    /** The accepted login syncs (SyncResponseHandler, 12/14). */
    public SyncState syncState = new SyncState();
    /** The timed activities' windows (the manor reply's "activityTime"). */
    public ActivityTimes timeWindows = new ActivityTimes();
    /** Game rules from the seed: the mana regeneration ("ManaRegen"). */
    public GameSettings settings = new GameSettings();
    /** Held while a play scene (game.scene2) is being built. */
    public SceneLock sceneLock = new SceneLock();
    /** The player's village name (game.village VillageScene; null until named). */
    public VillageInfo villageInfo = new VillageInfo();
    /** The village HUD's timed task, mail and goods store (the manor reply's myTimedTask, myMail, myGoods). */
    public TimedTask taskData = new TimedTask();
    public MailBox mailData = new MailBox();
    public GoodsStore goodsData = new GoodsStore();
    /** Pet charm (game.role.Equipment) stats by colour: the "GiftLevel" seed rows (Color, pLevel, HP, PG, JG, FG ...). */
    public app.stats.StatTable giftLevelStats = new app.stats.StatTable();
    /** Layout arithmetic for the manor's walk tasks. */
    public ScreenLayout layout = new ScreenLayout();
    /** Scans done per hunting zone (app.hunt HuntScene). */
    public HuntZones zoneList = new HuntZones();
    /** Crop ids planted at least once since the game started (registerBuildType). */
    private IntList plantedTypes = new IntList();
    /** The player's relations to other players (friend list and friend requests). */
    public SocialState social = new SocialState();
    /** Text style of the login screen's server label (app.server.scene.ServerSelectScene). */
    public app.layout.ButtonStyle buttonStyle = new app.layout.ButtonStyle();
    /** Residence travel stage state for the building ring (BuildOrder). */
    public StageData stageData = new StageData();
    /** Switch the manor's walking units wait on (WalkBehavior). */
    public StateHolder stateHolder = new StateHolder();
    /** Limits from the seed tables (maxPetLevel). */
    public GameConfig config = new GameConfig();
    /** Fills "$0" of layout texts (BadgeView, VillageView). */
    public TextFormatter textFormatter = new TextFormatter();
    /** The carnival exchange's stock (HUD entry 8). */
    public ExchangeStock stock = new ExchangeStock();
    /** The bounty of the current bounty window (HUD entry 26). */
    public Bounty bounty = new Bounty();
    /** The land plot on offer (HUD entry 25). */
    public LandConfig landConfig = new LandConfig();
    /** Player titles by title key (the village HUD's title label). */
    public logic.title.TitleTable titles = new logic.title.TitleTable();
    /** Background colour (ARGB) a scene starts with (app.action.VillageScene). */
    public int defaultBackground = 0xff000000;
    /** Theme colour (ARGB) a screen starts with (app.gem.ui.GemScreen). */
    public int defaultTheme = 0xffffffff;

    // ---- shared layout resources for buildRenderInfo ----
    public ObjectMap languageStrings;
    /** The shared sprite table (spriteload.cfg, spritenames.txt): the pages' fonts and sprites. */
    public SpriteManager cacheDb;

    // ---- sprite tags: each names one screen so it can be found with findSprite/findView ----
    public Text farmWorldView = new Text("farmWorldView");
    public Text farmSubScreen = new Text("farmSubScreen");
    public Text menuView = new Text("menuView");
    public Text menuViewUserHome = new Text("menuViewUserHome");
    public Text menuButtonGroupHView = new Text("menuButtonGroupHView");
    public Text popMenu = new Text("popMenu");
    public Text messageBox = new Text("messageBox");
    public Text infoBox = new Text("infoBox");
    public Text mingGeForm = new Text("mingGeForm");
    public Text lieMingForm = new Text("lieMingForm");
    public Text mlieForm = new Text("mlieForm");
    public Text petDetailsForm = new Text("petDetailsForm");
    public Text petListForm = new Text("petListForm");
    public Text buildingListForm = new Text("buildingListForm");
    public Text huntingForm = new Text("huntingForm");
    public Text huntingPetInfoBox = new Text("huntingPetInfoBox");
    public Text trainForm = new Text("trainForm");
    public Text battleView = new Text("battleView");
    public Text mineWorld = new Text("mineWorld");
    public Text magicScreen = new Text("magicScreen");
    public Text subScreenTreasureMap = new Text("subScreenTreasureMap");
    public Text subScreenMagicJower = new Text("subScreenMagicJower");
    public Text subscreenFuBenArea = new Text("subscreenFuBenArea");
    public Text subscreenFuBenMap = new Text("subscreenFuBenMap");
    public Text tianFuForm = new Text("tianFuForm");
    public Text buZhenForm = new Text("buZhenForm");
    public Text tradeForm = new Text("tradeForm");
    public Text radarForm = new Text("radarForm");
    public Text techForm = new Text("techForm");
    public Text habitatForm = new Text("habitatForm");
    public Text selectorForm = new Text("selectorForm");
    public Text cropListForm = new Text("cropListForm");
    public Text fightForm = new Text("fightForm");
    public Text userListView = new Text("userListView");
    public Text mapView = new Text("mapView");
    public Text petStrengthenForm = new Text("petStrengthenForm");
    public Text petTag = new Text("petTag");
    public Text defaultTag = new Text("defaultTag");
    public Text plunderForm = new Text("plunderForm");
    public Text taskForm = new Text("taskForm");
    public Text detailTag = new Text("detailTag");
    public Text listTag = new Text("listTag");

    // ---- placeholders in message templates ----
    public Text tokenDollar0 = new Text("$0");
    public Text tokenDollar1 = new Text("$1");
    public Text tokenDollar2 = new Text("$2");
    public Text tokenDollar3 = new Text("$3");
    public Text tokenDollar4 = new Text("$4");
    public Text tokenDollar5 = new Text("$5");
    public Text tokenDollar6 = new Text("$6");
    public Text tokenDollar7 = new Text("$7");
    public Text tokenDollar8 = new Text("$8");
    /** Stands for the player's name in quest and dialogue texts. */
    public Text tokenUser = new Text("$user");

    // ---- features the menu shows once unlocked (set from features by syncUnlockFlags) ----
    public boolean unlockShop;
    public boolean unlockArena;
    public boolean unlockHunt;
    public boolean unlockFusion;
    public boolean unlockFarm;
    public boolean unlockTrade;
    public boolean unlockPet;
    public boolean unlockTreasure;
    public boolean unlockVillage;
    public boolean unlockPetHome;
    public boolean unlockMagic;
    public boolean unlockFight;
    public boolean unlockTemple;
    public boolean unlockWorship;
    public boolean unlockAssist;

    private GameState() {
    }

    private void init() {
        // Plain holders first, then the router and the scene layers, then the data tables, whose
        // constructors may read the holders through getInstance().
        emptyText = new ObjectList();
        emptyText2 = new ObjectList();
        sensitiveWords = new ObjectList();
        random = new IndexSearcher();
        mapHolder2 = new DateTime();
        player = new PlayerEntry();
        levelExp = new IntList();
        languageStrings = new ObjectMap();
        playerStats = new PlayerStats();
        serverLogic = new PakLoader();
        npcNameData = new StringTable();
        buildingList = new SeedFiles();
        saveSlot = new SaveSlot();
        successionData = new SuccessionData();
        trainPrices = new PriceTable();
        palette = new ColorPalette();
        defaultAvatar = new AvatarImage();
        options = new GameOptions();
        huntData = new CooldownState();
        // The hunter's four NPCs (hunter/getmyhunt's NPCStatus); their rules come with the seed.
        huntData.npcStatus = new app.platform.KeyedIntArray();
        huntData.npcStatus.setSize(4);
        seedVersion = new SaveKeys();
        moreGames = new MoreSaveData();
        petFragmentData = new MelleDorStore();
        stateMachine = new ResponseRouter();
        saveBase = new SceneManager();
        // The popup layer is the root overlay: it also runs the notice popup, the loading overlay
        // while requests are under way and the new-day checks (daily target, quest rewards).
        mapState = new app.village14.VillageView();
        uiEngine = new UiEngine(saveBase, mapState);
        accountState = SdkFacade.getInstance();
        artifactsData = new ArtifactManager();
        fruitBoard = new FruitBoard();
        treasureData = new TreasureManager();
        magicSpaceData = new GameSave();
        missionData = new QuestManager();
        escortData = new EscortData();
        farmNpcs = new ObjectManager();
        dailyTargetData = new ActivityManager();
        vipGiftData = new Inventory();
        worship = new WorshipState();
        features = new FeatureFlags();
        vipConfig = new VipConfig();
        loginRewardData = new ShopCatalog();
        contractData = new ContractStore();
        dungeonData = new SpiritUpgrade();
        pets = new PetManager();
        arenaData = new FriendStore();
        mineData2 = new MineConfig();
        furnaceData = new FurnaceConfig();
        plotManager = new LandModel();
        meditation = new MeditationConfig();
        shoppingSeedData = new RewardCalendar();
        techData = new TechTree();
        bookData = new UpgradeState();
        avatarCache = new AvatarImageCache();
        residenceData = new WorldState();
        residenceInfoData = new TravelData();
        tradeData = new app.player.PlayerStats();
        playerHolder = new PlayerHolder();
        farmBuildings = new CropList();
        cacheDb = new SpriteManager();
        cacheDb.loader = new SpriteCache();
        magicSpace = new NpcRefreshConfig();
        caiShenData = new CaiShenData();
        dungeonEnemies = new DungeonTable();
        catchPool = new CatchPool();
        yellowData = new ExchangeConfig();
        redPacketData = new RechargeCalendar();
        nearbyPlayers = new ItemList();
        bookRoot = new NationBook();
        formulaConfig = new FormulaConfig();
        lifeSkillData = new PriceStore();
        app.sprite.TileMap blank = new app.sprite.TileMap();
        blank.done = false;
        nullDb = app.sprite.Sprite.create(blank);
        rewardNotice = new RewardNotice();
        mingGeData = new CollectionBook();
        myRewards = new TaskList();
        petNames = new PetNameTable();
    }

    /**
     * A fresh page list for a screen's layouts: its own image slots, the shared sprite table and
     * language strings.
     */
    public final PageList buildRenderInfo() {
        PageList pages = new PageList();
        pages.images = new SpriteCache();
        pages.fonts = cacheDb;
        pages.strings = languageStrings;
        return pages;
    }

    // ---- the player's values (player.resources, by the indices in PlayerEntry) ----
    private void addValue(int index, int amount) {
        player.resources.addToValue(index, amount);
    }

    /** Diamonds. */
    public final void addFarmPoints(int amount) {
        addValue(PlayerEntry.DIAMONDS, amount);
    }

    public final void addDiamonds(int amount) {
        addValue(PlayerEntry.DIAMONDS, amount);
    }

    public final int getDiamonds() {
        return player.resources.getValue(PlayerEntry.DIAMONDS);
    }

    /** Gold. */
    public final void addCoins(int amount) {
        addValue(PlayerEntry.GOLD, amount);
    }

    public final int getGold() {
        return player.resources.getValue(PlayerEntry.GOLD);
    }

    /** Reputation. */
    public final void addGold(int amount) {
        addValue(PlayerEntry.REPUTATION, amount);
    }

    public final int getReputation() {
        return player.resources.getValue(PlayerEntry.REPUTATION);
    }

    /** Food. */
    public final void addWood(int amount) {
        addValue(PlayerEntry.FOOD, amount);
    }

    /** Magic crystal, paired with getGems (clear-cooldown and exchange costs). */
    public final void addGems(int amount) {
        addValue(PlayerEntry.MAGIC_CRYSTAL, amount);
    }

    /** Magic crystal. */
    public final void addReputation(int amount) {
        addValue(PlayerEntry.MAGIC_CRYSTAL, amount);
    }

    public final int getGems() {
        return player.resources.getValue(PlayerEntry.MAGIC_CRYSTAL);
    }

    /** Strength. */
    public final void addFood(int amount) {
        addValue(PlayerEntry.STRENGTH, amount);
    }

    /** Soul. */
    public final void addStone(int amount) {
        addValue(PlayerEntry.SOUL, amount);
    }

    /** Monster balls. */
    public final void addMana(int amount) {
        addValue(PlayerEntry.MONSTER_BALLS, amount);
    }

    /** The player's level. */
    public final int getFarmPoints() {
        return player.resources.getValue(PlayerEntry.LEVEL);
    }

    public final int getLevel() {
        return player.resources.getValue(PlayerEntry.LEVEL);
    }

    /** Experience. */
    public final void addLevelPoints(int amount) {
        addValue(PlayerEntry.EXP, amount);
    }

    /**
     * Adds experience and raises the level while the experience reaches the next level's need in
     * levelExp (index = level). Returns whether the level rose, so callers refresh the city.
     */
    public final boolean tryLevelUp(int exp) {
        addValue(PlayerEntry.EXP, exp);
        boolean raised = false;
        int level = getLevel();
        while (level < levelExp.size() && levelExp.get(level) > 0
                && player.resources.getValue(PlayerEntry.EXP) >= levelExp.get(level)) {
            level++;
            raised = true;
        }
        if (raised) {
            player.resources.setValue(PlayerEntry.LEVEL, level);
            player.level = level;
        }
        return raised;
    }

    /**
     * Sets the menu's feature switches from the feature flags (features, numbered as
     * FeatureFlags.getKey): run whenever a feature is unlocked.
     */
    public final void syncUnlockFlags() {
        FeatureFlags f = features;
        unlockPetHome = f.feature1;   // train (village7 training)
        unlockHunt = f.feature2;      // hunt
        unlockPet = f.feature3;       // gift (pet5 talent page)
        unlockTemple = f.feature5;    // darkportal (dungeon, kind 6)
        unlockTrade = f.feature6;     // trade
        unlockArena = f.feature8;     // arena
        unlockFusion = f.feature9;    // fusion
        unlockFarm = f.feature10;     // gemhunt (gem screen)
        unlockShop = f.feature11;     // goldtrade (village11)
        unlockVillage = f.feature15;  // tech
        unlockAssist = f.feature20;   // escort (kind 8)
        unlockWorship = f.feature21;  // worship
        unlockFight = f.feature23;    // furnace (trial tower)
        unlockMagic = f.feature24;    // magicspace
        unlockTreasure = f.feature25; // treasure
    }

    /**
     * Notes that a crop of this id was planted (app.city CityAction); true only the first time
     * since the game started.
     */
    public final boolean registerBuildType(int cropId) {
        for (int i = 0; i < plantedTypes.size(); i++) {
            if (plantedTypes.get(i) == cropId) {
                return false;
            }
        }
        plantedTypes.add(cropId);
        return true;
    }

    /**
     * A ripe crop was harvested on the own manor (app.state.walk ScriptedAction): its product goes
     * to the bag, as many as the crop yields (the crop template whose product this is; 1 when no
     * template names it).
     */
    public final void collectProduct(int productId) {
        int amount = 1;
        ObjectList crops = farmBuildings == null ? null : farmBuildings.cropItems;
        if (crops != null) {
            for (int i = 0; i < crops.size(); i++) {
                app.village.VillageState crop = (app.village.VillageState) crops.get(i);
                if (crop.rank == productId && crop.slot > 0) {
                    amount = crop.slot;
                    break;
                }
            }
        }
        vipGiftData.addItem(productId, amount);
    }

    /**
     * A building of this config was just built (app.state.walk ScriptedAction): true when its
     * config is still locked, so the building list must be refreshed (refreshCity) to unlock it.
     */
    public final boolean checkUnlock(int configId) {
        app.object.ObjectConfig config = farmNpcs.findConfig(configId);
        return config != null && !config.unlocked;
    }

    /** After the first planting of a crop type: quest steps of type 40 (place/build) report progress. */
    public final void onNewBuildType() {
        missionData.refreshByType40();
    }

    /** After a level rise: the manor's building list unlocks what the new level allows. */
    public final void refreshCity() {
        farmNpcs.refreshUnlocks();
    }

    /**
     * True while a new day has begun on the player's own manor: the next request makes
     * ManorApi.refreshManorByDay reload it (see ResponseRouter.sendRequest).
     */
    public final boolean hasActiveFlag() {
        return this.zoneOffset == 2 && this.networkFlag == 1;
    }

    /**
     * Closes every popup: all sprites of the popup layer are removed at its next update, and the
     * layer's actors are dropped.
     */
    public final void clearLists() {
        ObjectList popups = mapState.sprites;
        for (int i = popups.size() - 1; i >= 0; i--) {
            Scene.removeSprite(mapState, (Sprite) popups.get(i), null);
        }
        // A popup's fade that outlived it would remove it from a parent it no longer has.
        mapState.children.clear();
        mapState.pendingChildren.clear();
    }

    /** Sets expireTime to the end of the game day that pendingCount (server time) falls in. */
    public final void computeExpireTime() {
        this.expireTime = (dayOfTime(this.pendingCount) + 1) * 86400 - this.timeZoneOffset * 3600;
    }

    /**
     * Applies a manor/index reply (1000, and the day refresh 1109): the player's "userBase", the
     * player's state of the tables ("myMagicSpace", "myDailyTarget", ...), and the end of the
     * current game day.
     */
    public final void applyServerData(ConfigNode data) {
        if (data == null) {
            return;
        }
        Text key = new Text("userBase");
        if (data.has(key)) {
            this.player.load(data.getNode(key));
        }
        // The player's own state of each table, under "my" and the table's seed name.
        // The player's own pets (PetManager.loadOwned).
        key.setValue("mypet");
        if (data.has(key)) {
            pets.loadOwned(data.getArray(key));
        }
        // The pet shop's last adoption, which the wait counts from, as VillageScene sets it at one.
        key.setValue("lastPetTrade");
        if (data.has(key)) {
            petTradeCooldown.time = data.getInt(key);
        }
        // The free strength gift's last receive, as VillageScreen sets it at one: its next gift
        // time counts from it (DailyRefresh).
        key.setValue("myExtraMana");
        if (data.has(key)) {
            player.manaDate = data.getNode(key).getInt(new Text("manaDate"));
        }
        // The player's own buildings (the world's grid, ManorScene mode 0 places farmNpcs.objects).
        key.setValue("mybuildings");
        if (data.has(key)) {
            app.data.DataArray rows = data.getArray(key);
            farmNpcs.objects.clear();
            Text templateKey = new Text("b");
            for (int i = 0; i < rows.size(); i++) {
                if (farmNpcs.findConfig(rows.get(i).getInt(templateKey)) != null) {
                    app.object.MapObject building = app.object.MapObject.fromSave(rows.get(i));
                    farmNpcs.objects.add(building);
                    // A pet it lists is marked placed there, as pet.manor.SettlementListener marks
                    // one placed by taps (the pickers leave it out, PetStorage's repeat cut counts
                    // it); here, not in PetItem.load, which a friend's manor's buildings run too.
                    if (building instanceof app.farm.PetItem) {
                        IntList working = ((app.farm.PetItem) building).livePets;
                        for (int j = 0; j < working.size(); j++) {
                            app.pet.Pet pet = pets.bag.getPet(working.get(j));
                            if (pet != null) {
                                pet.bagId = building.objectId;
                                pet.setTemp(true);
                            }
                        }
                    }
                }
            }
        }
        // The player's pet fragments by exchange id (psId: count), app.melledor.MelleDorStore.
        key.setValue("myFragment");
        if (data.has(key)) {
            ConfigNode fragments = data.getNode(key);
            ObjectList ids = fragments.keys();
            for (int i = 0; i < ids.size(); i++) {
                Text id = (Text) ids.get(i);
                petFragmentData.setSlotValue(id.toInt(), fragments.getInt(id));
            }
        }
        // The player's worship statue (level, exp, today's worships, friends worshipped).
        key.setValue("myWorship");
        if (data.has(key)) {
            worship.loadState(data.getNode(key));
        }
        // The recharge calendar (app.recharge.RechargeCalendar: amt, days, file = the days'
        // claimed flags), named after its villagecp/bonus/receive call.
        // The player's home and trips on the geo map (lat, lng, travelDateline, moveDateline) and
        // the radar's level and cooldown (radarLevel, cdEndTime, cdIsRed).
        key.setValue("myResidence");
        if (data.has(key)) {
            residenceInfoData.travel.parseLocation(data.getNode(key));
        }
        key.setValue("myCatch");
        if (data.has(key)) {
            residenceInfoData.radar.parseCooldown(data.getNode(key));
            residenceInfoData.radar.level = data.getNode(key).getInt(new Text("radarLevel"));
        }
        key.setValue("myBonus");
        if (data.has(key)) {
            redPacketData.loadConfig(data.getNode(key));
        }
        // The mine (app.mine.MineConfig): the day's digs and resets, the board as last dug
        // ("file", encrypted), kept by villagecp/mine mine (7601) and resetMap (7600).
        key.setValue("myMine");
        if (data.has(key)) {
            mineData2.updateFrom(data.getNode(key));
        }
        key.setValue("myMagicSpace");
        if (data.has(key)) {
            magicSpace.restoreState(data.getNode(key));
        }
        key.setValue("myLifeSkill");
        if (data.has(key)) {
            lifeSkills.loadSkillProgress(data.getArray(key));
        }
        // Today's trial door and floor and the doors opened so far (app/fight2, "myFurnace").
        key.setValue("myFurnace");
        if (data.has(key)) {
            furnaceData.parseLimits(data.getNode(key));
        }
        key.setValue("myVipReward");
        if (data.has(key)) {
            vipConfig.loadVipRewards(data.getNode(key));
        }
        // The day the player last claimed the login reward (villagecp/user/loginReward 6504):
        // today's row shows claimed when it was today, as LoginRewardPage marks it at a press.
        key.setValue("loginRewardDay");
        RechargeDay signDay = lifeSkillData.findTodayEntry();
        if (signDay != null && data.has(key) && data.getInt(key) == dayOfTime(mapHolder2.currentTime())) {
            signDay.claimed = true;
        }
        key.setValue("myContract");
        if (data.has(key)) {
            contractData.loadOwned(data.getArray(key));
        }
        key.setValue("myBreed");
        if (data.has(key)) {
            plotManager.loadCells(data.getNode(key));
        }
        key.setValue("myTech");
        if (data.has(key)) {
            techData.loadTechLevels(data.getArray(key));
        }
        // The day's meditation: times meditated and changed, and the six slots ("file").
        key.setValue("myMeditation");
        if (data.has(key)) {
            meditation.loadState(data.getNode(key));
        }
        key.setValue("myTreasure");
        if (data.has(key)) {
            treasureData.loadProgress(data.getNode(key));
        }
        key.setValue("myArtifacts");
        if (data.has(key)) {
            artifactsData.loadArtifacts(data.getArray(key));
        }
        // The player's stuff bag (materials by id: count; villagecp/stuff keeps it).
        key.setValue("myStuff");
        if (data.has(key)) {
            ConfigNode stuff = data.getNode(key);
            vipGiftData.pending.clear();
            ObjectList ids = stuff.keys();
            for (int i = 0; i < ids.size(); i++) {
                Text id = (Text) ids.get(i);
                vipGiftData.addItem(id.toInt(), stuff.getInt(id));
            }
        }
        key.setValue("myTimedTask");
        if (data.has(key)) {
            taskData.load(data.getNode(key));
        }
        key.setValue("myMail");
        if (data.has(key)) {
            mailData.load(data.getNode(key));
        }
        key.setValue("myGoods");
        if (data.has(key)) {
            goodsData.load(data.getNode(key));
        }
        // The carnival exchange stock ({"stock": [item ids]}) and the current bounty ({"done"}).
        key.setValue("myStock");
        if (data.has(key)) {
            stock.load(data.getNode(key));
        }
        key.setValue("myBounty");
        if (data.has(key)) {
            bounty.load(data.getNode(key));
        }
        // The gem lucky draw as the server keeps it (createDateline, drawTimes, gems): its window
        // runs from the first draw (app.talvarel.VillageEvent, the HUD's entry 28).
        key.setValue("myGemMachine");
        if (data.has(key)) {
            gemMachineData2.loadState(data.getNode(key));
        }
        key.setValue("activityTime");
        if (data.has(key)) {
            timeWindows.load(data.getNode(key));
        }
        // The missions: accepted ("myMission"), finished ("myFinishMission") and waiting, built
        // from the seed's rows (app.quest.QuestManager.loadMissions).
        missionData.loadMissions(data);
        // The formation the player last saved (villagecp/formation/update 2011: nine my-pet ids)
        // and the stars of the dungeon stages won (dungeon/updatedun 2007), over the stages the
        // missions just opened.
        key.setValue("myFormation");
        if (data.has(key)) {
            pets.bag.tempBag.parse(data.getText(key));
        }
        key.setValue("myDungeon");
        if (data.has(key)) {
            dungeonData.loadStars(data.getNode(key));
        }
        // The player's escort and robberies, as escort/getMyEscort (6609) sends them: the own
        // escort, the day's escorts and robberies and the last robbery's time (robDateline).
        key.setValue("myEscort");
        if (data.has(key)) {
            escortData.loadState(data.getNode(key));
        }
        // Today's arena challenges (the server's arena keeps them): the daily target "arena".
        key.setValue("arenaTimes");
        if (data.has(key)) {
            residenceData.cityInfo.load(data.getInt(key));
        }
        // The day's targets last: the targets the tables count (worship, trial, escort) read them.
        key.setValue("myDailyTarget");
        if (data.has(key)) {
            dailyTargetData.loadProgress(data.getNode(key));
        }
        // The locally kept game password (account.sav), once the game is entered.
        accountStore.load();
        computeExpireTime();
    }

    /**
     * Hands each seed table of the seed reply (1006) to the table that reads it. Tables the reply
     * does not carry keep what they hold.
     */
    public final void applySeedData(ConfigNode data) {
        if (data == null) {
            return;
        }
        ResourceNames names = new ResourceNames();
        if (data.has(names.npcName)) {
            loadNames(data.getNode(names.npcName));
        }
        if (data.has(names.treasureName)) {
            treasureData.loadConfig(data.getNode(names.treasureName));
        }
        if (data.has(names.magicJowerName)) {
            magicSpaceData.loadConfig(data.getNode(names.magicJowerName));
        }
        if (data.has(names.artifactsName)) {
            artifactsData.loadConfig(data.getNode(names.artifactsName));
        }
        if (data.has(names.meditationName)) {
            meditation.parseConfig(data.getNode(names.meditationName));
        }
        if (data.has(names.vipLevelName)) {
            vipConfig.loadVipEntries(data.getArray(names.vipLevelName));
        }
        if (data.has(names.vipPrivilegeName)) {
            vipConfig.loadVipDetails(data.getArray(names.vipPrivilegeName));
        }
        if (data.has(names.mineName)) {
            mineData2.loadFrom(data.getNode(names.mineName));
        }
        if (data.has(names.breedName)) {
            plotManager.loadConfig(data.getNode(names.breedName));
        }
        // The building templates (app.object.ConfigTable groups 0-4, tables named by SeedFiles
        // firstEntry..fifthEntry: custombuild, habitats, buildings, farms, ornamental).
        for (int group = 0; group < farmNpcs.configs.defaults.size(); group++) {
            Text table = (Text) farmNpcs.configs.defaults.get(group);
            if (data.has(table)) {
                farmNpcs.configs.load(group, data.getArray(table));
            }
        }
        // Clear-cooldown prices and the pet settings (app.upgrade.UpgradeState).
        Text speedUpKey = new Text("SpeedUp");
        if (data.has(speedUpKey)) {
            bookData.loadCosts(data.getNode(speedUpKey));
        }
        if (data.has(names.petTradeName)) {
            petTradeCooldown.load(data.getNode(names.petTradeName), bookData.formula);
        }
        Text petSettingKey = new Text("PetSetting");
        if (data.has(petSettingKey)) {
            bookData.loadPetSettings(data.getNode(petSettingKey));
        }
        if (data.has(names.contractName)) {
            contractData.loadContracts(data.getArray(names.contractName));
        }
        if (data.has(names.escortName)) {
            escortData.loadNpcConfig(data.getNode(names.escortName));
        }
        if (data.has(names.techName)) {
            techData.loadTechs(data.getArray(names.techName));
        }
        if (data.has(names.dailyTargetName)) {
            dailyTargetData.loadTasks(data.getNode(names.dailyTargetName));
        }
        if (data.has(names.fruitName)) {
            fruitBoard.parseFruitConfig(data.getNode(names.fruitName));
        }
        if (data.has(names.worshipName)) {
            worship.loadWorship(data.getNode(names.worshipName));
        }
        if (data.has(names.petFragmentName)) {
            petFragmentData.loadExchanges(data.getArray(names.petFragmentName));
        }
        if (data.has(names.trainName)) {
            trainPrices.loadPrices(data.getArray(names.trainName));
        }
        if (data.has(names.successionName)) {
            successionData.load(data.getNode(names.successionName));
        }
        if (data.has(names.magicSpaceName)) {
            magicSpace.parseConfig(data.getNode(names.magicSpaceName));
        }
        if (data.has(names.caiShenName)) {
            caiShenData.loadConfig(data.getNode(names.caiShenName));
        }
        if (data.has(names.levelRushName)) {
            levelRush.loadDescription(data.getNode(names.levelRushName));
        }
        Text upgradePriceKey = new Text("UpgradePrice");
        if (data.has(upgradePriceKey)) {
            priceConfig.load(data.getNode(upgradePriceKey));
        }
        Text manaRegenKey = new Text("ManaRegen");
        if (data.has(manaRegenKey)) {
            settings.manaRegen.load(data.getNode(manaRegenKey));
        }
        if (data.has(names.giftLevelName)) {
            giftLevelStats.loadStats(data.getArray(names.giftLevelName));
        }
        Text dayLotteryKey = new Text("DayLottery");
        if (data.has(dayLotteryKey)) {
            dayLotteryData.load(data.getArray(dayLotteryKey));
        }
        // The missions (seed "Mission"), built with the player's state in applyServerData.
        if (data.has(names.missionName)) {
            missionData.missionRows = data.getArray(names.missionName);
        }
        if (data.has(names.yellowName)) {
            // The HUD offers the exchange (entry 8) once the seed carries its step and rate.
            features.stockEnabled = yellowData.parseExchange(data.getNode(names.yellowName));
        }
        if (data.has(names.petHunterName)) {
            huntData.loadConfig(data.getNode(names.petHunterName));
        }
        // The gold trade's formula (app.vip.VipConfig.computeCost: level squared times
        // multiplier, plus base), seed "GoldTrade" {base, multiplier}.
        Text goldTradeKey = new Text("GoldTrade");
        if (data.has(goldTradeKey)) {
            vipConfig.base = data.getNode(goldTradeKey).getInt(new Text("base"));
            vipConfig.multiplier = data.getNode(goldTradeKey).getInt(new Text("multiplier"));
        }
        // The geo map's trips and moves (Travel/Move by the km) and the radar's rules (levels,
        // cooldown step and limit, catch experience, star weights).
        if (data.has(names.residenceName)) {
            residenceInfoData.travel.parseTravelTimes(data.getNode(names.residenceName));
        }
        if (data.has(names.petCatchName)) {
            residenceInfoData.radar.rule.parseRadarConfig(data.getNode(names.petCatchName));
        }
        if (data.has(names.nationName)) {
            bookRoot.load(data.getNode(names.nationName));
        }
        if (data.has(names.giftColorName)) {
            formulaConfig.loadFormulas(data.getNode(names.giftColorName));
        }
        if (data.has(names.lifeSkillName)) {
            lifeSkillData.parseEntries(data.getArray(names.lifeSkillName));
        }
        if (data.has(names.signName)) {
            lifeSkillData.loadSignDays(data.getArray(names.signName));
        }
        // The stuff bag's slot prices (app/shop3 SlotClickHandler, BuyKnapsackAction).
        if (data.has(names.stuffKnapsackName)) {
            vipGiftData.loadKnapsackPrices(data.getNode(names.stuffKnapsackName));
        }
        // The stuff templates (materials of the gift evolution and the forge: the market's tip
        // and sale price).
        if (data.has(names.giftStuffName)) {
            vipGiftData.loadStuff(data.getArray(names.giftStuffName));
        }
        // The red packet rebate's settings (seed "Shopping", named after its villagecp/shopping
        // calls): rate, settlement end, description and whether it was claimed.
        if (data.has(names.shoppingName)) {
            shoppingSeedData.loadConfig(data.getNode(names.shoppingName));
        }
        // The life skills (seed "Skill"); the cursors start at each skill's first level until the
        // player's own rows ("myLifeSkill", applyServerData) move them.
        if (data.has(names.skillName)) {
            lifeSkills.loadSkills(data.getArray(names.skillName));
            lifeSkills.loadSkillProgress(null);
        }
        if (data.has(names.gemName)) {
            mingGeData.loadConfig(data.getNode(names.gemName));
        }
        // The gem lucky draw's config (app.talvarel.VillageEvent).
        if (data.has(names.gemMachineSeedName)) {
            gemMachineData2.loadConfig(data.getNode(names.gemMachineSeedName));
        }
        Text petKey = new Text("pet");
        if (data.has(petKey)) {
            pets.petIndex.loadTemplates(data.getArray(petKey), petNames);
        }
        Text petLevelKey = new Text("petLevel");
        if (data.has(petLevelKey)) {
            pets.petIndex.loadLevels(data.getArray(petLevelKey));
            // The level table covers levels 1 to its size: a pet can go no higher.
            config.maxPetLevel = pets.petIndex.levels.size();
        }
        // The pets' production figures (growth per level, percent per star, the repeat cut).
        if (data.has(names.petMoneyName)) {
            pets.petIndex.loadIncome(data.getNode(names.petMoneyName));
        }
        // The trial doors: after the pet templates, which their enemies' names are read through.
        if (data.has(names.furnaceName)) {
            furnaceData.parseConfig(data.getNode(names.furnaceName));
        }
        // The dungeon, likewise after the pet templates (its enemies' names).
        if (data.has(names.dungeonName)) {
            dungeonEnemies.load(data.getNode(names.dungeonName));
        }
        // The free strength gift ("ExtraMana" {income, limit, time: [day offsets]}): its times
        // feed bookData.dailyChecker, which needs them before the world asks it anything.
        Text extraManaKey = new Text("ExtraMana");
        if (data.has(extraManaKey)) {
            bookData.current.load(data.getNode(extraManaKey));
        }
        // The price of an extra arena challenge ("ArenaBuy" {FBPrice}).
        Text arenaBuyKey = new Text("ArenaBuy");
        if (data.has(arenaBuyKey)) {
            bookData.challengePrice.load(data.getNode(arenaBuyKey));
        }
        // The trial badge's reward text ("TrialReward" {Text}).
        Text trialRewardKey = new Text("TrialReward");
        if (data.has(trialRewardKey)) {
            settings.loadRewardPattern(data.getNode(trialRewardKey));
        }
        // The land plot on offer ("LandPrice" {Price}).
        Text landPriceKey = new Text("LandPrice");
        if (data.has(landPriceKey)) {
            landConfig.load(data.getNode(landPriceKey));
        }
        Text cropsKey = new Text("crops");
        if (data.has(cropsKey)) {
            farmBuildings.loadCrops(data.getArray(cropsKey));
        }
        if (data.has(names.userUpLevelName)) {
            DataArray levels = data.getArray(names.userUpLevelName);
            Text expKey = new Text("exp");
            levelExp.clear();
            int count = levels.size();
            for (int i = 0; i < count; i++) {
                levelExp.add(levels.get(i).getInt(expKey));
            }
        }
    }

    /** Fills npcNameData from the "NPC" seed: an object of id to name. */
    private void loadNames(ConfigNode node) {
        if (node == null) {
            return;
        }
        ObjectList ids = node.keys();
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            Text id = (Text) ids.get(i);
            npcNameData.names.putEntry(id, node.getText(id));
        }
    }

    /**
     * A quest or dialogue text with the player's name token filled in: with the name when
     * withName is set and a name is given, else the token is dropped. Language keys
     * ("$LANGUAGE$...") are looked up in the shared language strings first.
     */
    public final Text replaceUserTokens(Text text, boolean withName, Text name) {
        if (text == null) {
            return new Text();
        }
        Text result = text;
        Text prefix = new Text("$LANGUAGE$");
        if (text.startsWith(prefix)) {
            Text id = text.substringFrom(prefix.length());
            if (languageStrings.hasKey(id)) {
                result = (Text) languageStrings.getEntry(id);
            }
        }
        Text value = withName && name != null ? name : new Text();
        return result.replaceAll(tokenUser, value);
    }

    /** Seconds of server time cut into whole local days. */
    public final int dayOfTime(int seconds) {
        return (seconds + timeZoneOffset * 3600) / 86400;
    }

    // ---- helpers ----
    public static boolean isEmptyText(Text text) {
        return text == null || text.length() <= 0;
    }

    /**
     * Anchors a layout node's picture in bounds: anchor bits as Arrays.alignX/alignY read them
     * (1 centre horizontally, 8 right, 2 centre vertically, 32 bottom; 3 centres, 32 alone is
     * bottom-centre). The node keeps
     * the anchor in alignFlags and its sprite is moved to the anchor point.
     */
    public static void adjustViewDefault(LayoutNode node, Rect2 bounds, int anchor) {
        alignSprite(node, bounds, anchor);
    }

    public static void adjustViewCentered(LayoutNode node, Rect2 bounds, int anchor) {
        alignSprite(node, bounds, anchor);
    }

    /** As alignSprite, then moved up by offset (a figure standing on the bottom edge). */
    public static void adjustViewOffset(LayoutNode node, Rect2 bounds, int anchor, int offset) {
        if (bounds == null) {
            return;
        }
        alignSprite(node, new Rect2(bounds.x, bounds.y - offset, bounds.width, bounds.height), anchor);
    }

    public static void alignSprite(LayoutNode node, Rect2 bounds, int anchor) {
        if (node == null || bounds == null) {
            return;
        }
        node.alignFlags = (byte) anchor;
        if (node instanceof app.layout.Sprite) {
            app.sprite.Sprite image = ((app.layout.Sprite) node).image;
            if (image != null) {
                // Without a horizontal bit the picture is centred across (32 is bottom-centre).
                int across = (anchor & 9) == 0 ? anchor | 1 : anchor;
                image.setCellPosition(Arrays.alignX(0, bounds.x, bounds.width, across),
                        Arrays.alignY(0, bounds.y, bounds.height, anchor));
            }
        }
    }

    /**
     * Server seconds as "yyyy-MM-dd HH:mm" in the device's time zone, as the day labels read
     * them (f.ak.shop.ShoppingLogScreen.formatDate).
     */
    public static Text formatTime(int seconds) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(DateTime.local());
        return new Text(format.format(new java.util.Date(seconds * 1000L)));
    }

    /** An amount with ten-thousands written as 万 once it reaches 100000. */
    public static Text formatAmount(int amount) {
        if (amount >= 100000) {
            return Text.fromInt(amount / 10000).concat("万");
        }
        return Text.fromInt(amount);
    }
}
