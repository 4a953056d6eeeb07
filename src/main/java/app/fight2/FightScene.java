/*
 * Shows one training door: its floors in a scrolling list, the current floor's hero and reward,
 * and a confirm input that sends the challenge to the server. startFight decides what to build.
 * With doorId 0 it creates a RewardScene listing the doors to choose from. Otherwise it loads the
 * layout, fills the floor list and text, and sets fightStarted. While fightStarted is set, draw
 * keeps the list scrolled to the current floor and input is handled; confirming clears the flag
 * and passes the reply to FightResultListener.
 */
package app.fight2;

import app.dialog.ScrollableList;
import app.furnace.FurnaceConfig;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.ArenaDungeonSender;
import game.animation.MoveAnimation;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import game.stage.Reward;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FightScene extends Scene {
    public PageList resources;
    public AnimationCursor cursor;
    public FinishHandler callback;
    public ButtonView avatar;
    public GameLayer hud;
    public Text label;
    public AnchoredNode panel;
    public ScrollableList battleMap;
    public Rect2 backdrop;
    /**
     * Set by startFight on the door view and cleared when a challenge is sent. It gates both the
     * auto-scroll in draw and handleInput in updateTree.
     */
    public boolean fightStarted;

    @Override
    public final Rect2 getImage(int id) {
	return null;
    }

    @Override
    public final void update() {
	this.resources.clear();
	resetSprites(this);
	// popPak pairs with the pushPak in startFight's door branch.
	game.serverLogic.popPak();
	if (this.callback != null)
	{
	    this.callback.detach(null);
	}
    }

    @Override
    public final void updateTree() {
	updateScene(this);
	switch (this.cursor.processInput())
	{
	    case 1:
		game.playerStats.playSound(0);
		showMenu();
		break;

	    case 2: //confirm
		// When hasActiveFlag is set, the challenge is not sent and the manor is refreshed instead,
		// as ChallengeHandler also does.
		if (game.hasActiveFlag())
		{
		    game.playerStats.playSound(13);
		    game.stateMachine.buildingHandler.refreshManorByDay();
		}
		else
		{
		    game.playerStats.playSound(0);
		    // Cleared before sending, so auto-scroll and input stop while the reply is pending.
		    fightStarted = false;
		    FightResultListener fightResultListener = new FightResultListener();
		    fightResultListener.scene = this;
		    
		    ArenaDungeonSender.sendGetUserFight(fightResultListener, -1, null);
		}
		break;
	}
	if (fightStarted)
	{
	    handleInput(this);
	}
    }
    @Override
    public final void draw(Painter g) {
	cursor.offsetX = (short)Sprite.getGlobalX(this);
	cursor.offsetY = (short)Sprite.getGlobalY(this);
	cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
	cursor.draw(g);
	if (fightStarted)
	{
	    //scroll to the current floor
	    int n = battleMap.adapter.size();
	    int cur_y = 0;
	    // Scans from the last index down and stops at the first stage whose dunId is at least
	    // floorId. If none matches, cur_y stays 0 and the list shows its top.
	    for (int i = n - 1; i >= 0; i--)
	    {
		DungeonStage stage = (DungeonStage) battleMap.adapter.get(i);
		if (stage.dunId.toInt() >= game.furnaceData.floorId)
		{
		    // This offset puts item i mid-view, times 100. For example, screenHeight 200, itemSize
		    // 40 and i 3 give (100 - 20 - 120) * 100 = -4000.
		    cur_y = (battleMap.screenHeight/2 - battleMap.itemSize/2 - i * battleMap.itemSize ) * 100;
		    break;
		}
	    }	    
	    
	    // Clamped to the range [(screenHeight - contentSize) * 100, 0] so the list never scrolls
	    // past either end.
	    if (cur_y > 0)
	    {
		cur_y = 0;
	    }
	    else if (cur_y < (battleMap.screenHeight - battleMap.contentSize) * 100)
	    {
		cur_y = (battleMap.screenHeight - battleMap.contentSize) * 100;
	    }
	    battleMap.scrollOffset = cur_y;
	    // Reset on every frame while fightStarted is set, so the list stays pinned and any user
	    // scrolling is overridden.
	    battleMap.velocity = 0;
	    battleMap.relayout();
	    
	}
	drawScene(this, g);
    }
    public final void startFight() {
	// doorId 0 means no door has been chosen yet, so the door list goes into a separate
	// RewardScene and this scene's own fields stay unset.
	if (game.furnaceData.doorId == 0)
	{
	    RewardScene scene = new RewardScene();
	    scene.callback = null;
	    scene.resources.load(113, -1);
	    scene.cursor = scene.resources.createView(113);
	    scene.cursor.frameIndex = 1;
	    scene.cursor.refreshSize();
	    Rect2 rect = scene.cursor.boundsFor(15);
	    ObjectList orig = scene.game.furnaceData.furnaceDoors.values();	
	    ObjectList  stages = new ObjectList ();
	    stages.addAll(orig);
	    // The doors are sorted by areaId, and then the values list is cleared and refilled with
	    // only the doors to show.
	    ListSorter.sort(stages, new LevelComparator(), false);
	    orig.clear();
	    int cnt = stages.size();

	    int cur_n = -1;
	    int hero_lvl = scene.game.getLevel();
	    
	    // Finds the highest index of a door that is both unlocked (areaId <= doorIdMax) and within
	    // the hero's level. The door after it is also listed, clamped to the last door.
	    for (int i = cnt - 1; i >= 0; i--)
	    {
		MapInfo stage = (MapInfo) stages.get(i);
		if (stage.areaId.toInt() <= scene.game.furnaceData.doorIdMax && hero_lvl >= stage.level)
		{
		    if (cur_n < i)
		    {
			cur_n = i;
		    }
		}
	    }
	    
	    cur_n ++;
	
	    if (cur_n >= cnt)
		cur_n = cnt - 1;
	    
	    // Copied in reverse, so the highest door comes first. For example, 5 doors with the first
	    // three open give cur_n 3 and the order 3, 2, 1, 0. With none open, cur_n becomes 0 and
	    // only the first door is listed.
	    for (int i = cur_n; i >= 0; i--)
	    {
		MapInfo stage = (MapInfo) stages.get(i);
		orig.add(stage);
	    }
	    
	    ChallengeHandler handler = new ChallengeHandler();
	    handler.init(scene, 0);	
	    ProgressView creator = new ProgressView();
	    creator.layout = creator.game.buildRenderInfo();
	    creator.layout.load(113, -1);
	    creator.setView(creator.layout.createView(113));


	    scene.battleMap = new ScrollableList();
	    ScrollableList.setup(scene.battleMap,false, orig,creator,handler);       
	    scene.battleMap.scrollOffset = 0x0;
	    scene.battleMap.itemGap = 0x0;
	    scene.battleMap.scrollbarWidth = 0x0;
	    Sprite.setBounds(scene.battleMap, rect.x, rect.y, rect.width, rect.height);
	    addSprite (scene, scene.battleMap, null);
	    
	    
	    // center on screen
	    int x1 = (scene.screenWidth - scene.cursor.width) / 2;
	    int y1 = (scene.screenHeight - scene.cursor.height) / 2;
	    if (y1 < 28)
	    {
		y1 = 28;
	    }
	    
	    MoveAnimation move = new MoveAnimation();
	    // Animates from 0 to 255, the reverse of showMenu's 255 to 0.
	    MoveAnimation.start(move, scene, false, 0x6, 0, 255);

	   
	    
	    
	    Sprite.startDrag(scene,move, x1, y1, scene.cursor.width, scene.cursor.height);
	    
	    
	    
	}
	else
	{
	    game.serverLogic.pushPak();
	    this.resources = game.buildRenderInfo();

	    this.fightStarted = true;

	    this.callback = null;
	    this.resources.load(113, -1);
	    this.cursor = this.resources.createView(113);

	    this.cursor.refreshSize();
	    this.avatar = (ButtonView) this.cursor.nodeAt(3);
	    this.hud = (GameLayer) this.cursor.nodeAt(5);
	    // label keeps the layout's original hud text as a template with $0, $1 and $2 tokens,
	    // because hud.text is overwritten below.
	    label = hud.text;
	    this.panel = (AnchoredNode) this.cursor.nodeAt(2);
	    ((ButtonView) cursor.nodeAt(13)).text = game.npcNameData.getName(3018);

	    backdrop = cursor.boundsFor(7);	    
	    Rect2 rect = cursor.boundsFor(7);	    
	    ObjectList items = new ObjectList();
	
	    BadgeView creator = new BadgeView();
	    creator.layout = creator.game.buildRenderInfo();
	    creator.layout.load(113, -1);
	    creator.setView(creator.layout.createView(113));

	    battleMap = new ScrollableList();
	    ScrollableList.setup(battleMap,false, items,creator,null);        
	    battleMap.scrollOffset = 0x0;
	    battleMap.itemGap = 0x0;
	    battleMap.scrollbarWidth = 0x0;
	    Sprite.setBounds(battleMap, rect.x, rect.y, rect.width, rect.height);
	    addSprite (this, battleMap, null);
	    
	    // center on screen
	    int x1 = (screenWidth - cursor.width) / 2;
	    int y1 = (screenHeight - cursor.height) / 2;
	    if (y1 < 28)
	    {
		y1 = 28;
	    }
	    
	    MoveAnimation move = new MoveAnimation();
	    MoveAnimation.start(move, this, false, 0x6, 0, 255);
	    Sprite.startDrag(this,move, x1, y1, cursor.width, cursor.height);
	    

	    // A negative doorId is set by FightResultListener when the door's last floor is won.
	    if (game.furnaceData.doorId < 0) {
		// today's door has already been cleared
		int furId = 0 - game.furnaceData.doorId;

		MapInfo dun = (MapInfo) game.furnaceData.furnaceDoors.getEntry(Text.fromInt(furId));


		ObjectList stages = dun.stagesById.values();
		ListSorter.sort(stages, new PowerComparator(), true);

		battleMap.adapter = stages;

		battleMap.layoutItems();
		battleMap.computeContentSize();

		avatar.text = game.npcNameData.getName(furId);

		Text text = new Text("每日只能进入一道历练门进行历练。||$0已经通关，今日不能挑战了。"); 

		hud.text = text.replaceAll(game.tokenDollar0, avatar.text);
		panel.enabled = false;
	    } else {
		// door in progress
		FurnaceConfig furnaceAll = game.furnaceData;

		MapInfo dun = furnaceAll.furnaceDoors.hasKey(Text.fromInt( furnaceAll.doorId))?(MapInfo)furnaceAll.furnaceDoors.getEntry(Text.fromInt( furnaceAll.doorId)):null;

		ObjectList stages = dun.stagesById.values();
		ListSorter.sort(stages, new PowerComparator(), true);

		battleMap.adapter = stages;

		battleMap.layoutItems();
		battleMap.computeContentSize();

		avatar.text = game.npcNameData.getName(game.furnaceData.doorId);

		DungeonStage stage = game.furnaceData.findFurnace();
		if (stage == null) {
		    Text text = new Text("$0已经通关。"); 	    
		    hud.text = text.replaceAll(game.tokenDollar0, avatar.text);
		    panel.enabled = false;
		} else {

		    // Reduces to floorId % 100, the floor number within the door, so floor 305 shows as 5.
		    int floorId = 1 + game.furnaceData.floorId % 100 - 1;
		    
		    Text _floor = label.replaceAll(game.tokenDollar0, Text.fromInt(floorId)); 

		    Text text2 = game.npcNameData.getName(stage.heroId);

		    Text text = _floor.replaceAll(game.tokenDollar1, text2); 


		    Reward reward = stage.reward;

		    text2 = new Text();
		    Text sep = new Text("|        ");


		    // Only positive amounts are listed, each preceded by the separator. A reward with just
		    // exp and money therefore yields two entries.
		    if (reward.diamondRate > 0)
			text2 = text2.concatText(sep).appendInt(reward.diamondRate).concat("钻石");

		    if (reward.exp > 0)
			text2 = text2.concatText(sep).appendInt(reward.exp).concat("经验");

		    if (reward.money > 0)
			text2 = text2.concatText(sep).appendInt(reward.money).concat("金币");

		    if (reward.reputation > 0)
			text2 = text2.concatText(sep).appendInt(reward.reputation).concat("声望");
		    if (reward.yueLi > 0)
			text2 = text2.concatText(sep).appendInt(reward.yueLi).concat("魔晶");	

		    text = text.replaceAll(game.tokenDollar2, text2); 


		    hud.text = text;
		    panel.enabled = true;
		}
	    }
	}
    }
    public final void showMenu(){
	MoveAnimation move = new MoveAnimation();
	MoveAnimation.start(move, this, true, 0x6, 255, 0);
	this.parent.removeSprite(this, move);	
    }

    @Override
    public final Sprite findChild(Text name, boolean alterable_only) {
	return Scene.findSprite(this, name, alterable_only);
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
    public final void removeSprite(Sprite sprite, Actor deleteActor) {
	Scene.removeSprite(this, sprite, deleteActor);
    }
    @Override
    public final boolean isBusy() {
	return Sprite.hasChildren(this);
    }    
}
