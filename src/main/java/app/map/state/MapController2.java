package app.map.state;

import app.GameState;
import app.base.BaseState;
import app.battle.action.BaseAction;
import app.map2.GridMap;
import app.ordered.KeyedList;
import app.battle2.path.PathNode;
import app.platform.ObjectList;
import app.platform.Position;
import app.platform.Text;
import app.resource.ResourceFile;
import app.sprite.TileMap;
import app.battle.move.MoveRequest;

/**
 * Adventure grid controller. Owns the map grid, the player's marker on it,
 * spawns and rewards, and saves that state.
 */
public final class MapController2 extends BaseState {
   public GridMap map;
   public Marker marker;
   public TileMap styleTiles;
   public TileMap gridTiles;
   public RewardByType pendingReward;
   public int cursorX;
   public int cursorY;
   public Text styleName;
   public boolean autoMode;
   public PathNode path;
   public ObjectList cells = null;
   public KeyedList spawns = null;
   public KeyedList rewards = null;
   public MoveRequest battleAction;
   public Text title;

   public MapController2() {
      // spawns and cells are not allocated here and must be set before the methods that iterate
      // them.
      rewards = new KeyedList();
      battleAction = null;
      title = null;
   }

   /**
    * Returns the opposite direction: 0 and 2 swap, 1 and 3 swap, and any other value is returned
    * unchanged.
    */
   public static int turnDirection(int dir) {
      switch(dir) {
      // flip
      case 0:
         return 2;
      case 1:
         return 3;
      case 2:
         return 0;
      case 3:
         return 1;
      default:
         return dir;
      }
   }

   public final int countByType(int type) {
      int count = 0;
      int rows = this.cells.size();
      for(int i = 0; i < rows; i++) {
         ObjectList row = (ObjectList)this.cells.get(i);
         int cols = row.size();
         for(int j = 0; j < cols; j++) {
            BaseAction block = (BaseAction)row.get(j);
            // Only visited tiles are counted, even when their type matches.
            if (block.roadType != 0 && block.gridType == type) {
               count++;
            }
         }
      }
      return count;
   }

   public final BaseAction getTile(int rawX, int rawY) {
      if (rawX < 0 || rawY < 0) {
         return null;
      } else if (rawX < this.cells.size() && rawY < this.cells.size()) {
         ObjectList column = (ObjectList)this.cells.get(rawY);
         BaseAction block = (BaseAction)column.get(rawX);
         return block;
      } else {
         return null;
      }
   }

   /**
    * Serialize the map state — spawns, chapter, item counts, rewards,
    * non-empty cells, marker position and auto flag — into a
    * ResourceFile, unless saving is locked.
    */
   public final void saveState() {
       GameState game = GameState.getInstance();
       // While saving is locked, nothing is written and the existing record stays as it is.
       if (game.treasureData.roadLocked) {
           return;
       }
       ResourceFile f = new ResourceFile();
       f.mode = 2;
       // File version
       int version = 11;
       // Field order below is the file layout, so readers must use the same order and the same
       // version 11.
       f.writeShort(version);
       // Current time
       int time = game.dayOfTime(game.mapHolder2.currentTime());
       f.writeInt(time);
       // Spawn list
       int nbMonsters = this.spawns.items.size();
       // Counts and ids written with writeByte keep only the low 8 bits.
       f.writeByte(nbMonsters);
       for (int i = 0; i < nbMonsters; ++i) {
           SpawnEntry spawn = (SpawnEntry)this.spawns.get(i);
           f.writeByte(spawn.id);
           f.writeInt(spawn.rank);
           f.writeInt(spawn.current);
       }
       // Chapter id
       f.writeShort(this.map.chapter);
       // Counts of items 603, 602 and 601
       byte healingBean = (byte)game.treasureData.getOwnedCount(603);
       f.writeByte(healingBean);
       byte sweetSalt = (byte)game.treasureData.getOwnedCount(602);
       f.writeByte(sweetSalt);
       byte worldFlag = (byte)game.treasureData.getOwnedCount(601);
       f.writeByte(worldFlag);
       // Rewards list
       int nbRewards = this.rewards.items.size();
       f.writeByte(nbRewards);
       for (int i = 0; i < nbRewards; ++i) {
           RewardByType reward = (RewardByType)this.rewards.get(i);
           f.writeByte(reward.kind);
           f.writeInt(reward.amount);
       }
       // Cells with a non-zero type
       ObjectList pathListFilled = new ObjectList();
       int pathListSize = this.cells.size();
       for (int i = 0; i < pathListSize; ++i) {
           ObjectList line = (ObjectList) this.cells.get(i);
           int lineSize = line.size();
           for (int j = 0; j < lineSize; ++j) {
               BaseAction action = (BaseAction) line.get(j);
               if (action.gridType != 0) {
                   pathListFilled.add(action);
               }
           }
       }
       pathListSize = pathListFilled.size();
       f.writeShort(pathListSize);
       for (int i = 0; i < pathListSize; ++i) {
           BaseAction action = (BaseAction)pathListFilled.get(i);
           if (action.isEnabled()) {
               f.writeByte(action.gridType);
           } else {
               // An inactive cell is stored with its type negated, so the sign carries the active
               // flag.
               byte myByte = (byte) (0 - action.gridType);
               f.writeByte(myByte);
           }
           // The cell id is stored relative to the chapter: chapter 3, cellId 305 is written as 5.
           int actionId = action.rewardId - 100 * this.map.chapter;
           f.writeByte(actionId);
       }
       // Player position
       f.writeByte(this.marker.id);
       f.writeByte(this.marker.action.tier);
       f.writeByte(this.marker.action.extra);
       // Automatic grid traversal
       if (this.autoMode) {
           f.writeByte(1);
       } else {
           f.writeByte(0);
       }
       // The record id comes from game.buildingList, not from this controller.
       f.save(game.buildingList.recordId);
   }

   public final TileRef moveTo(int direction) {
      Position pos = null;

      // The direction is flipped before use; after flipping, 0 is y+1, 1 is x+1, 2 is y-1 and 3 is
      // x-1. Input must be 0 to 3.
      direction = turnDirection(direction);

      switch(direction) {
      case 0:
         pos = new Position();
         pos.x = marker.action.tier;
         pos.y = marker.action.extra + 1;
         break;
      case 1:
         pos = new Position();
         pos.x = marker.action.tier + 1;
         pos.y = marker.action.extra;
         break;
      case 2:
         pos = new Position();
         pos.x = marker.action.tier;
         pos.y = marker.action.extra - 1;
         break;
      case 3:
         pos = new Position();
         pos.x = marker.action.tier - 1;
         pos.y = marker.action.extra;
         break;
      }

      BaseAction action = getTile(pos.x, pos.y);

      TileRef wrapper = new TileRef();
      wrapper.direction = direction;
      // cell is null when the target falls outside the grid, as decided by getTile.
      wrapper.cell = action;
      return wrapper;

   }

   public final void loadResources() {
      Text gridFile = new Text("tmgrid.pak");
      this.gridTiles = new TileMap();
      this.gridTiles.loadByName(gridFile);

      // tmstyle_N.pak picked by the map's styleId.
      styleName = new Text("tmstyle_");
      // Example: styleId 4 loads "tmstyle_4.pak".
      styleName = styleName.appendInt(this.map.styleId);
      styleName = styleName.concat(".pak");
      this.styleTiles = new TileMap();
      this.styleTiles.loadByName(this.styleName);
   }

   /**
    * Reduce every spawn's current value by 10% of its max, never below 1.
    * Returns true only if no spawn is left above zero.
    */
   public final boolean checkDefeat() {
      boolean defeat = true;

      int nbMonsters = this.spawns.items.size();
      for (int i = 0; i < nbMonsters; ++i) {
          SpawnEntry spawn = (SpawnEntry)this.spawns.get(i);
          // The loss is 10% of max, truncated: max 25 loses 2.
          int life_loss = spawn.max * 10 / 100;
          spawn.current = spawn.current - life_loss;
          if (spawn.current <= 0) {
              // After this clamp every spawn has current of at least 1, so the result is true only
              // when spawns is empty.
              spawn.current = 1;
          }
          // Check
          if (spawn.current > 0) {
              defeat = false;
          }
      }
      return defeat;
   }

   /**
    * Apply a bonus to a raw amount. Looks up the RewardByType record keyed
    * "0"; its amount is in units of 1/10000. If absent, no bonus.
    */
   public final int applyBonus(int raw_amount) {
       Text key = Text.fromInt(0);
       RewardByType reward = (RewardByType)this.rewards.getByKey(key);

       // Check reward
       if (reward != null) {
           // Example: raw 500 with amount 1500 gives 500 + 75 = 575. The raw*amount product is
           // plain int arithmetic.
           raw_amount += raw_amount * reward.amount / 10000;
       }

       return raw_amount;
   }

   /** Find the first tile of type 1, or the tile at (0, 0) if none. */
   public final BaseAction findStartTile() {
       BaseAction startTile = null;
       int size = this.cells.size();
       for (int i = 0; i < size; ++i) {
           ObjectList line = (ObjectList)this.cells.get(i);
           int len = line.size();
           for (int j = 0; j < len; ++j) {
              startTile = (BaseAction)line.get(j);
              // Check if action is start
               if (startTile.gridType == 1) {
                   // Return action
                   return startTile;
               }
           }
       }
       // No type-1 tile falls back to (0, 0), which getTile returns as null when cells is empty.
       return this.getTile(0, 0);
   }

   /** Return the count of visited tiles. */
   public final int countOccupied() {
      int nbElemsInCells = this.cells.size();
      int n = 0;
      for(int i = 0; i < nbElemsInCells; i++) {
         ObjectList line = (ObjectList)this.cells.get(i);
         int len = line.size();
         for(int j = 0; j < len; j++) {
            BaseAction action = (BaseAction)line.get(j);
           if (action.roadType != 0) {
               n++;
            }
         }
      }
      return n;
   }

   /**
    * Merge pendingReward into the rewards list. If a record of the same
    * kind already exists, update its amount; otherwise add.
    */
   public final void updateFlag() {
       int listSize = this.rewards.items.size();
       // Searches from the end, and only the first same-kind record found from the end is updated.
       for (int i = listSize; --i >= 0; ) {
           RewardByType reward = (RewardByType)this.rewards.get(i);
           if (reward.kind == this.pendingReward.kind) {
               reward.kind = this.pendingReward.kind;
               reward.amount = this.pendingReward.amount;
               return;
           }
       }
       Text key = Text.fromInt(this.pendingReward.kind);
       // A new record is keyed by its kind as text, the same key that applyBonus and getFlagState
       // look up.
       this.rewards.add(this.pendingReward, key);
   }

   /** Reward record stored under key 1, or null if none. */
   public final RewardByType getFlagState() {
          Text key = Text.fromInt(1);
          RewardByType reward = (RewardByType)this.rewards.getByKey(key);
          return reward;
   }

   /** Return the row count of the grid times the map width. */
   public final int getTotalTiles() {
   // Rows are taken from cells, but columns come from map.width.
   return this.cells.size() * this.map.width;
   }
}
