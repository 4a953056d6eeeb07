/*
 * Base class and static helpers for the behaviours attached to objects on the manor map. create
 * picks a subclass from config.kind, calls its init, then places the unit and its sprite at the
 * tile's screen position. Subclasses keep their progress in the fields here and call the static
 * helpers with themselves as the first argument. The helpers toggle stage tasks by type, update
 * progress and the selected ring menu from the timer, and open a one-option menu. They also fade
 * out and delete a finished object while updating quest conditions.
 */
package app.state.walk;

import app.base.BaseState;
import app.city.CityAction;
import app.city.ManorScene;
import app.city.StageTask;
import app.object.MapObject;
import app.object.ObjectManager;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Text;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import e.ao.task.RemoveBarrierTask;
import app.quest2.QuestChain;
import app.sprite.Sprite;
import app.village.ring.RingItem;
import app.village.ring.RingLayout;
import game.scene.ActionFactory;

public class UnitAction
  extends BaseState
{
  /**
   * Map object this unit represents; its config.kind chose the subclass, and its ripeTime drives
   * the timers.
   */
  public MapObject data;
  
  /**
   * ScriptedAction.update acts on this flag and clears it on every call.
   */
  public boolean active;
  
  public int order;
  
  public int progress;
  
  public int counter;
  
  public int state;
  
  /**
   * A value of -1 means no transition is pending; subclasses move it into state on their next
   * update.
   */
  public int nextState;
  
  /**
   * Screen position from ManorScene.tileToScreen, assigned by create after init has run.
   */
  public int originX;
  
  public int originY;
  
  public int param;
  
  public int extra;
  
  public boolean moving;
  
  /**
   * Taken from the inherited static current when the object is constructed; ScriptedAction.init
   * overwrites it with the scene it is given.
   */
  public ManorScene battle = (ManorScene)UnitAction.current;
  
  public ObjectList entries = null;
  
  /**
   * Stage tasks searched by type in setTaskActive; null until a subclass's init allocates the
   * list.
   */
  public ObjectList tasks = null;
  
  public Sprite sprite = null;
  
  public Sprite animation = null;
  
  public UnitAction linked = (UnitAction)UnitAction.current;
  

  /**
   * Acts only while this unit is selected. It titles the open menu with the object's name and
   * writes the remaining time onto option 10, the option that ensureBattle's menu contains.
   */
  public static void showCursor(UnitAction self, int remaining)
  {
    if (self.battle.isSelected(self)) {
      Text name = self.battle.game.npcNameData.getName(self.data.config.index);
      self.battle.buildMenu.setBuildingName(name);
      RingItem item = self.battle.buildMenu.findItemById(10);
      if (item != null) {
        item.setLabel(Text.formatTime(remaining));
      }
    }
  }
  
  /**
   * Acts on only the first task of the given type. Turning on calls canAct and sets priority -1,
   * and turning off calls update; with no matching type nothing changes.
   */
  public static void setTaskActive(UnitAction self, int type, boolean active) {
    int count = self.tasks.size();
    for (int i = 0; i < count; i++) {
      StageTask task = (StageTask)self.tasks.get(i);
      if (task.type == type) {
        if (active) {
          task.canAct();
          task.priority = -1;
        } else {
          task.update();
        }
        break;
      }
    }
  }
  

  /**
   * Returns true once the current stage is over, after requesting the end state; a stage with no
   * positive duration counts as over at once. Example: with a stage duration of 300, ripeTime 1000
   * and current time 900, remaining is 100 and the numerator is 200. The menu shows 100 and the
   * method returns false; at time 1000 it returns true.
   */
  public static boolean tickMove(UnitAction self)
  {
    int completed = self.battle.game.mapHolder2.currentTime();
    boolean done = true;
    int stage = self.data.getStage();
    int progTime = self.data.getStageFor(stage);
    if (progTime > 0) {
      int remaining = self.data.ripeTime - completed;
      int numer = progTime - remaining;
      self.progress = Arrays.interpolate(numer, 0, 0, progTime, 100);
      showCursor(self, remaining);
      if (completed < self.data.ripeTime) {
        done = false;
      }
    }
    if (done) {
      if (self.battle.isSelected(self)) {
        self.battle.hideMenu();
      }
      self.requestEnd();
    }
    return done;
  }
  
  /**
   * Kinds 0 to 4 map to DismantleTask, UpgradeTask, BuildOrder, ScriptedAction and WalkBehavior,
   * and any other kind returns null. init runs before the origin is assigned.
   */
  public static UnitAction create(ManorScene battle, MapObject data) {
    UnitAction unit = null;
    switch (data.config.kind) {
    case 0: 
      unit = new DismantleTask();
      break;
    case 1: 
      unit = new UpgradeTask();
      break;
    case 2: 
      unit = new BuildOrder();
      break;
    case 4: 
      unit = new WalkBehavior();
      break;
    case 3: 
      unit = new ScriptedAction();
    }
    
    if (unit != null) {
      unit.init(battle, data);
      Position pos = ManorScene.tileToScreen(data.x, data.y);
      unit.originX = pos.x;
      unit.originY = pos.y;
      unit.sprite.setCellPosition(unit.originX, unit.originY);
    }
    return unit;
  }
  
  public Sprite createSprite(MapObject obj) {
    return null;
  }
  
  public void init(ManorScene scene, MapObject obj)
  {
  }
  
  public boolean canAct()
  {
    return false;
  }
  
  public void update()
  {
  }
  
  public void initTasks()
  {
  }
  
  public void decideNext()
  {
  }
  
  // Fades the sprite out; once invisible, updates quests and removes the object.
  public static void applyResult(UnitAction self)
  {
    // loopCount carries the sprite's alpha, read and written through Painter.
    int alpha = Painter.getAlpha(self.sprite.loopCount);
    
    // At zero alpha the removal work runs; otherwise the alpha fades by 20 per call. For example,
    // 100 goes to 80, 60, 40, 20 and 0, and the next call removes the object.
    if (alpha == 0) {
      if (self.animation != null) {
        self.animation.visible = false;
      }
      self.battle.game.missionData.refreshByType40();
      // Kind 1 refreshes type 130 missions. Kind 0 offers config.index to every condition of index
      // 210 in missions, views and dialog chains.
      if (self.data.config.kind == 1) {
        self.battle.game.missionData.refreshByType130();

      }
      else if (self.data.config.kind == 0) {
        QuestManager qm = self.battle.game.missionData;
        int objectId = self.data.config.index;
        
        // A mission is marked completed when one of its conditions reports removing this id; view
        // conditions are updated without any flag.
        for (int i = qm.tasks.size() - 1; i >= 0; i--) {
          Mission mission = (Mission)qm.tasks.get(i);
          int count = mission.conditions.size();
          for (int j = 0; j < count; j++) {
            ConditionParser c = (ConditionParser)mission.conditions.get(j);
            if ((c.index == 210) && 
              (((RemoveBarrierTask)c).removeOne(objectId))) mission.completed = true; }
        }
        for (int i = qm.viewList.size() - 1; i >= 0; i--) {
          ActionFactory view = (ActionFactory)qm.viewList.get(i);
          int count = view.sprites.size();
          for (int j = 0; j < count; j++) {
            ConditionParser c = (ConditionParser)view.sprites.get(j);
            if (c.index == 210) { ((RemoveBarrierTask)c).removeOne(objectId);
            }
          }
        }
        
        for (int i = qm.dialogList.size() - 1; i >= 0; i--) {
          QuestChain dsc = (QuestChain)qm.dialogList.get(i);
          int count = dsc.steps.size();
          boolean updated = false;
          for (int j = 0; j < count; j++) {
            ConditionParser c = (ConditionParser)dsc.steps.get(j);
            if ((c.index == 210) && 
              (((RemoveBarrierTask)c).removeOne(objectId))) updated = true;
          }
          // A chain reports progress at most once per call, even if several of its steps changed.
          if (updated) {
            dsc.reportProgress(true);
          }
        }
      }
      self.battle.clearTiles(self);
      ObjectManager manager = self.battle.manorView;
      int id = self.data.objectId;
      // Removes only the first object, scanning from the end, whose objectId matches, then
      // returns.
      for (int i = manager.objects.size() - 1; i >= 0; i--) {
        MapObject obj = (MapObject)manager.objects.get(i);
        if (obj.objectId == id) {
          manager.objects.remove(obj);
          return;
        }
      }
    }
    else
    {
      alpha -= 20;
      alpha = Arrays.max(0, alpha);
      self.sprite.loopCount = Painter.withAlpha(self.sprite.loopCount, alpha);
    }
  }
  
  public boolean isDone() {
    return true;
  }
  
  public Text getTarget() {
    return null;
  }
  
  public void requestRetreat()
  {
  }
  
  public void requestEnd()
  {
  }
  
  public boolean isWaiting() {
    return false;
  }
  
  public boolean isMoving() {
    return false;
  }
  
  public boolean isFinishing() {
    return false;
  }
  
  /**
   * Builds a ring menu only if none is open: the single option 10, an empty title, and placement
   * at the unit's screen position. showCursor later fills in the title and option 10's time.
   */
  public static void ensureBattle(UnitAction self) {
    if (self.battle.buildMenu == null) {
      ObjectList options = new ObjectList();
      IntHolder option = new IntHolder();
      option.value = 10;
      options.add(option);
      
      CityAction cancelAction = new CityAction();
      cancelAction.configure(self.battle, 9);
      
      CityAction action = new CityAction();
      action.configure(self.battle, 13);
      
      self.battle.buildMenu = new RingLayout();
      int tx = self.battle.camera.toScreenX(self.originX);
      int ty = self.battle.camera.toScreenY(self.originY);
      
      Text nameText = new Text();
      Text order = new Text();
      self.battle.buildMenu.build(nameText, 
        order, options, tx, ty, action, cancelAction, true, true);
      

      self.battle.ready = false;
    }
  }
  
  /**
   * Appends the tasks of types 6, 5 and 11 in that order, each handed this unit through its
   * tickMove.
   */
  public static void addTasks(UnitAction self) {
    StageTask tw = StageTask.create(6);
    tw.tickMove(self);
    self.tasks.add(tw);
    
    StageTask rs = StageTask.create(5);
    rs.tickMove(self);
    self.tasks.add(rs);
    
    tw = StageTask.create(11);
    tw.tickMove(self);
    self.tasks.add(tw);
  }
}
