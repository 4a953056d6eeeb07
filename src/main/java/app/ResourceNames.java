/*
 * Gathers the file and seed names the game uses as Text fields: three .pak package file names,
 * then the names of seeds such as the gem, dungeon, pet and shop data.
 */
package app;

import app.platform.Text;


public final class ResourceNames {
    public Text iconPackName = new Text("tmicon420.pak");
    public Text effectPackName = new Text("tmeffect_star.pak");
    public Text cvPackName = new Text("cv.pak");
    public Text allSeedName = new Text("AllSeed");
    /**
     * CollectionBook.loadConfig reads its MingGe and MingGeExp rows from the seed named Gem.
     */
    public Text gemName = new Text("Gem");
    public Text dungeonName = new Text("Dungeon");
    public Text cropsName = new Text("crops");
    public Text petHunterName = new Text("PetHunter");
    public Text nationName = new Text("Nation");
    public Text missionName = new Text("Mission");
    public Text npcName = new Text("NPC");
    public Text petFamilyName = new Text("petfamily");
    public Text petLevelName = new Text("petLevel");
    public Text petName = new Text("pet");
    public Text roadblockName = new Text("roadblock");
    public Text habitatsName = new Text("habitats");
    public Text buildingsName = new Text("buildings");
    public Text farmsName = new Text("farms");
    public Text ornamentalName = new Text("ornamental");
    public Text customBuildName = new Text("custombuild");
    public Text identifyName = new Text("Identify");
    public Text giftName = new Text("Gift");
    /**
     * Inventory.loadStuff takes the GiftStuff rows: giftStuffId, Desc, Color and Price.
     */
    public Text giftStuffName = new Text("GiftStuff");
    /**
     * Inventory.loadKnapsackPrices reads FreeNum, FBPrice, MinFBPrice and MaxFBPrice from this
     * seed.
     */
    public Text stuffKnapsackName = new Text("StuffKnapsack");
    public Text skillName = new Text("Skill");
    public Text userUpLevelName = new Text("UserUpLevel");
    public Text vipLevelName = new Text("VipLevel");
    public Text vipPrivilegeName = new Text("VipPrivilege");
    public Text techName = new Text("Tech");
    public Text arenaAwardName = new Text("ArenaAward");
    public Text trainName = new Text("Train");
    public Text monBallName = new Text("MonBall");
    public Text dailyTargetName = new Text("DailyTarget");
    public Text escortName = new Text("escort");
    public Text diceName = new Text("Dice");
    public Text successionName = new Text("Succession");
    public Text worshipName = new Text("Worship");
    public Text giftLevelName = new Text("GiftLevel");
    public Text giftColorName = new Text("GiftColor");
    public Text magicSpaceName = new Text("MagicSpace");
    public Text furnaceName = new Text("Furnace");
    public Text treasureName = new Text("Treasure");
    public Text artifactsName = new Text("Artifacts");
    public Text meditationName = new Text("Meditation");
    public Text lifeSkillName = new Text("LifeSkill");
    public Text mineName = new Text("Mine");
    public Text breedName = new Text("Breed");
    public Text contractName = new Text("Contract");
    public Text diamondMachineName = new Text("DiamondMachine");
    public Text fruitName = new Text("Fruit");
    public Text residenceName = new Text("Residence");
    public Text petCatchName = new Text("PetCatch");
    public Text petTradeName = new Text("PetTrade");
    public Text petMoneyName = new Text("PetMoney");
    public Text petFragmentName = new Text("petFragment");
    public Text yellowName = new Text("Yellow");
    public Text caiShenName = new Text("CaiShen");
    public Text gemMachineSeedName = new Text("GemMachineSeed");
    public Text signName = new Text("Sign");
    public Text levelRushName = new Text("LevelRush");
    public Text plunderName = new Text("Plunder");
    public Text magicJowerName = new Text("MagicJower");
    public Text shoppingName = new Text("Shopping");
}
