/*
 * Drives a map object of kind 3, whose data is a CropItem, through a numbered state machine.
 * decideNext reads harvested, crop and ripeTime to pick the next state. update enters states, runs
 * the work for each state on every frame, and reacts when the active flag is set. A visible
 * animation in column 2 collects the product and clears the crop, and in column 4 it confirms
 * placement; otherwise a ring menu opens whose options depend on the state. init must run before
 * update, because it creates the task list that state entry and exit toggle.
 */
package app.state.walk;

import app.GameState;
import app.city.CityAction;
import app.city.ManorScene;
import app.city.StageTask;
import app.farm.CropItem;
import app.object.MapObject;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Text;
import app.sprite.Sprite;
import app.sprite.TileMap;
import app.village.VillageState;
import app.village.ring.RingItem;
import app.village.ring.RingLayout;
import app.village12.ManorApi;

public final class ScriptedAction
  extends UnitAction
{
  /**
   * Frames spent in the current state: reset to 0 on each state entry and incremented at the end
   * of update, except when entering state 6 returns early.
   */
  public int tick;
  
  /**
   * Crop sprite loaded from the pak numbered by crop.minLevel on entering state 8 or 9. It is set
   * to column 1 while ripe and column 0 while growing, and cleared on entering state 7 so that a
   * later crop loads its own pak.
   */
  public Sprite effect = null;
  
  /**
   * Loads the object's sprite from the pak indexed by config.index and also prepares the hidden
   * animation from battle.createEffect(1) at the current origin; update later reads that
   * animation's column to choose what an action does.
   */
  public Sprite createSprite(MapObject obj) {
    GameState game = GameState.getInstance();
    Sprite sprite = game.serverLogic.getPak(obj.config.index, game.nullDb);
    moving = false;
    
    battle.panel.load(1, -1);
    animation = battle.createEffect(1);
    animation.setPosition(originX, originY, 0);
    animation.visible = false;
    
    return sprite;
  }
  
  /**
   * Allocates tasks before initTasks fills it, because setTaskActive walks that list. Setting
   * nextState to 0 makes the first update enter state 0, which calls decideNext.
   */
  public void init(ManorScene scene, MapObject obj)
  {
    battle = scene;
    data = obj;
    tasks = new ObjectList();
    sprite = createSprite(obj);
    
    initTasks();
    nextState = 0;
  }
  
  /**
   * The active flag is acted on only while the scene is in mode 0 and not busy, and never in
   * states 4 or 11 through 15.
   */
  public boolean canAct() {
    if ((battle.mode == 0) && (battle.isNotBusy())) {
      switch (state) {
      case 4: 
      case 11: 
      case 12: 
      case 13: 
      case 14: 
      case 15: 
        break;
      default: 
        return true;
      }
    }
    return false;
  }
  
  public void update() {
    CropItem member = (CropItem)data;
    if (active) {
      if (canAct()) {
        // The column of a visible animation selects the action: 2 collects the ripe product and 4
        // confirms a newly placed object. Both are skipped while isMoved reports true.
        if ((animation != null) && (animation.visible)) {
          battle.refreshTile(this);
          if (!app.platform.GameState.isMoved()) {
            switch (animation.column) {
            case 2: 
              if (battle.mode == 0) {
                int productId = member.crop.rank;
                battle.game.collectProduct(productId);
                member.harvested = true;
                // coinCount takes the harvested crop's minLevel before crop is cleared; state 7's
                // menu uses it to decide whether to add option 12 and looks that id up in
                // farmBuildings.
                battle.game.coinCount = member.crop.minLevel;
                member.crop = null;
                // The decideNext call below also yields 7, because harvested is now true and crop
                // is null.
                nextState = 7;
                ManorApi.sendManorOp(4, member.objectId, 0);
                battle.game.dailyTargetData.addProgress(battle.game.dailyTargetData.collGoodsTask, 1);
                battle.spawnWorkers(1, productId, originX, originY, 0, battle, 6);
                battle.game.playerStats.playSound(8);
                decideNext();
              }
              break;
            
            case 4: 
              if (battle.mode == 0) {
                data.setLevel(1);
                member.harvested = true;
                data.confirmed = true;
                // Runs after harvested is set, so decideNext picks 7 when there is no crop, or 8
                // or 9 by ripeTime when there is one.
                decideNext();
                int itemId = data.config.index;
                battle.spawnWorkers(2, itemId, originX, originY, 0, battle, 6);
                boolean unlocked = battle.game.checkUnlock(itemId);
                ManorApi.createLayoutConfirm(data);
                battle.game.missionData.refreshByType40();
                if (unlocked) {
                  battle.game.refreshCity();
                }
                battle.game.playerStats.playSound(3);
              }
              break;
            }
          }
        }
        
        // If nothing above scheduled a transition, the active flag opens a ring menu for the
        // current state. Each branch skips building while buildMenu already exists.
        if (nextState < 0) {
          member = (CropItem)data;
          switch (state) {
          case 6: 
            UnitAction.ensureBattle(this);
            break;
          case 7: 
            // Post-harvest menu: options 8 and 11 are always present, with 12 placed between them
            // only when coinCount is positive. For example, coinCount 0 gives [8, 11] and
            // coinCount 5 gives [8, 12, 11].
            if (battle.buildMenu == null) {
              ObjectList options = new ObjectList();
              IntHolder option = new IntHolder();
              option.value = 8;
              options.add(option);
              
              if (battle.game.coinCount > 0)
              {
                IntHolder gemOption = new IntHolder();
                gemOption.value = 12;
                options.add(gemOption);
              }
              
              IntHolder extraOption = new IntHolder();
              extraOption.value = 11;
              options.add(extraOption);
              
              CityAction cancelAction = new CityAction();
              cancelAction.configure(battle, 9);
              
              CityAction action = new CityAction();
              action.configure(battle, 13);
              
              battle.buildMenu = new RingLayout();
              int tx = battle.camera.toScreenX(originX);
              int ty = battle.camera.toScreenY(originY);
              int seedId = member.config.index;
              Text nameText = battle.game.npcNameData.getName(seedId);
              
              Text order = new Text();
              battle.buildMenu.build(nameText, 
                order, options, tx, ty, action, cancelAction, true, true);
              

              battle.ready = false;
              

              // Option 12 is relabelled with the name for the minLevel of the farm building whose
              // id is coinCount. Its icon pak starts loading here, and state 7's per-frame step
              // picks the frame once the load is done.
              if (battle.game.coinCount > 0) {
                VillageState config = battle.game.farmBuildings.findById(battle.game.coinCount);
                
                RingItem item = battle.buildMenu.findItemById(12);
                int buildingId = config.minLevel;
                Text iconName = battle.game.npcNameData.getName(buildingId);
                item.setLabel(iconName);
                
                Text pakName = Text.fromInt(config.minLevel).concat(".pak");
                TileMap tm = new TileMap();
                tm.startLoad(pakName, battle.game.nullDb);
                
                app.layout.Sprite spr = (app.layout.Sprite)item.scene.nodeAt(9);
                if (spr != null) {
                  spr.visible = true;
                  spr.image = Sprite.create(tm);
                }
              }
            }
            break;
          
          case 9: 
            // Growing menu: options 8 and 10, titled by the name for crop.minLevel. State 9's
            // per-frame step keeps the radar name updated with the remaining time.
            if (battle.buildMenu == null) {
              ObjectList options = new ObjectList();
              IntHolder option = new IntHolder();
              option.value = 8;
              options.add(option);
              
              IntHolder extraOption = new IntHolder();
              extraOption.value = 10;
              options.add(extraOption);
              
              CityAction cancelAction = new CityAction();
              cancelAction.configure(battle, 9);
              
              CityAction action = new CityAction();
              action.configure(battle, 13);
              
              battle.buildMenu = new RingLayout();
              int tx = battle.camera.toScreenX(originX);
              int ty = battle.camera.toScreenY(originY);
              int seedId = member.crop.minLevel;
              Text nameText = battle.game.npcNameData.getName(seedId);
              
              Text order = new Text();
              battle.buildMenu.build(nameText, 
                order, options, tx, ty, action, cancelAction, true, true);
              
              battle.ready = false;
            }
            break;
          }
        }
      }
      // The flag is consumed on every update, whether or not it led to an action.
      active = false;
    }
    // Repeats until no transition is pending, so one update can chain several states. For example,
    // 0 calls decideNext, which picks 9; if the crop is already ripe, 9 sets 8, and 8 is entered
    // in the same frame.
    do {
      if (nextState != -1) {
        // Exit actions for the old state: leaving 6 turns off task 5 and falls through to also
        // turn off task 11, which leaving 1, 4 or 19 turns off alone.
        switch (state) {
        case 6: 
          UnitAction.setTaskActive(this, 5, false);
        case 1: 
        case 4: 
        case 19: 
          UnitAction.setTaskActive(this, 11, false);
          break;
        }
        
        // A value of -1 marks no pending transition, and tick restarts for the new state.
        state = nextState;
        nextState = -1;
        tick = 0;
        switch (state) {
        case 0: 
          decideNext();
          break;
        case 1: 
          animation.visible = false;
          UnitAction.setTaskActive(this, 11, true);
          break;
        case 4: 
          UnitAction.setTaskActive(this, 11, true);
          break;
        case 6: 
          animation.visible = false;
          // If tickMove already finds the stage complete, it has requested state 18. update then
          // returns without the per-frame step or the tick increment, and 18 is entered on the
          // next update. Otherwise task 5 is turned on.
          if (!UnitAction.tickMove(this)) {
            UnitAction.setTaskActive(this, 5, true);
            break;
          }
          return;
        case 7: 
          animation.visible = true;
          animation.setFrame(1, 0);
          effect = null;
          break;
        case 8: 
          UnitAction.setTaskActive(this, 0, true);
          animation.visible = true;
          animation.setFrame(2, 0);
          // Reuses an effect already loaded for this crop and only switches it to the ripe column.
          if (effect != null) {
            effect.setColumn(1);
            break;
          }
          effect = battle.game.serverLogic.getPak(member.crop.minLevel, battle.game.nullDb);
          break;
        case 9: 
          UnitAction.setTaskActive(this, 0, true);
          animation.visible = false;
          if (effect != null) {
            effect.setColumn(0);
            break;
          }
          effect = battle.game.serverLogic.getPak(member.crop.minLevel, battle.game.nullDb);
          break;
        case 17: 
          animation.visible = false;
          UnitAction.setTaskActive(this, 0, false);
          break;
        case 18: 
          animation.visible = true;
          animation.setFrame(4, 0);
          break;
        case 19: 
          UnitAction.setTaskActive(this, 11, true);
          break;
        }
      }
      // Per-frame work for the current state; any nextState it sets keeps the loop going.
      switch (state) {
      case 1: 
        // State 1 waits until the object has a positive objectId, then returns to 0 so that
        // decideNext reassesses.
        if (member.objectId > 0) {
          nextState = 0;
        }
        break;
      case 6: 
        UnitAction.tickMove(this);
        break;
      case 7: 
        // While the post-harvest menu is selected, option 12's icon is set to its last frame once
        // its tile map has loaded. For example, 4 cell masks give column 3.
        if ((battle.isSelected(this)) && 
          (battle.game.coinCount > 0)) {
          RingItem buildingItem = battle.buildMenu.findItemById(12);
          if (buildingItem != null) {
            app.layout.Sprite spr = 
              (app.layout.Sprite)buildingItem.scene.nodeAt(9);
            if ((spr != null) && 
              (spr.image.model.isDone())) {
              int effectCount = spr.image.model.cellMasks.size();
              
              int frame = effectCount - 1;
              spr.image.setColumn(frame);
            }
          }
        }
        break;
      case 8: 
        if ((effect != null) && (effect.column != 1)) {
          effect.setColumn(1);
        }
        break;
      case 9: 
        {
          if ((effect != null) && (effect.column != 0)) {
            effect.setColumn(0);
          }
          // Growth progress: with count 600, ripeTime 1000 and current time 700, remaining is 300
          // and the elapsed value 600 - 300 = 300 is passed to Arrays.interpolate with the range 0
          // to 600 and 100.
          int total = member.crop.count;
          int filled = battle.game.mapHolder2.currentTime();
          int remaining = member.ripeTime - filled;
          
          progress = Arrays.interpolate(total - remaining, 0, 0, total, 100);
          if (battle.isSelected(this)) {
            Text buildingName = Text.formatTime(remaining);
            battle.buildMenu.setRadarName(buildingName);
          }
          
          // Once the current time reaches ripeTime, the open menu is hidden and the loop continues
          // straight into state 8.
          if (filled >= member.ripeTime) {
            if (battle.isSelected(this)) {
              battle.hideMenu();
            }
            nextState = 8;
          }
          break;
        }
      case 17: 
        UnitAction.applyResult(this);
        break;
      }
    } while (nextState >= 0);
    tick += 1;
  }
  
  /**
   * Adds the type 0 task, which states 8, 9 and 17 toggle, followed by the tasks of types 6, 5 and
   * 11 from addTasks.
   */
  public void initTasks()
  {
    StageTask tw = StageTask.create(0);
    tw.tickMove(this);
    tasks.add(tw);
    
    UnitAction.addTasks(this);
  }
  
  /**
   * Chooses the next state from harvested, crop and ripeTime. Harvested with no crop gives 7. Not
   * harvested with no crop gives 6 when objectId is non-negative, else 1. With a crop, the result
   * is 8 once the current time has reached ripeTime, else 9. A harvested object with a crop also
   * sets its animation column to 1 or 0 by the same ripeness test.
   */
  public void decideNext() {
    CropItem member = (CropItem)data;
    // planted is true exactly when there is no crop.
    boolean planted = member.crop == null;
    boolean growing = true;
    int current = battle.game.mapHolder2.currentTime();
    if (member.harvested) {
      if (!planted) {
        if (current >= member.ripeTime) {
          animation.setColumn(1);
        } else {
          animation.setColumn(0);
        }
      }
      if (planted) {
        growing = false;
        nextState = 7;
      }
    }
    else if (planted) {
      growing = false;
      if (member.objectId >= 0) {
        nextState = 6;
      } else {
        nextState = 1;
      }
    }
    else {
      growing = true;
    }
    
    if (growing) {
      if (current >= member.ripeTime) {
        nextState = 8;
      } else {
        nextState = 9;
      }
    }
    
    // Mode 1 hides the animation here, though entering state 7, 8 or 18 afterwards shows it again.
    if (battle.mode == 1) {
      animation.visible = false;
    }
  }
  
  public boolean isDone() {
    return true;
  }
  
  public Text getTarget() {
    return null;
  }
  
  /**
   * State 17 fades the sprite out through applyResult, which finally removes the object.
   */
  public void requestRetreat() {
    nextState = 17;
  }
  
  /**
   * State 18 shows animation frame 4 and has no per-frame step.
   */
  public void requestEnd() {
    nextState = 18;
  }
  
  public boolean isWaiting() {
    return state == 1;
  }
  
  public boolean isMoving() {
    return state == 6;
  }
  
  public boolean isFinishing() {
    return state == 18;
  }
}
