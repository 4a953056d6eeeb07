/*
 * Turns a resource's text key into a display name: keys matched by one of the nine named checks
 * get a fixed label, and any other key is read as a number and resolved through the game's NPC
 * name data. Each check builds its literal anew and compares it with key, so key must be set
 * before any of them runs. isPlain holds exactly when all nine checks fail, which is when
 * getDisplayName takes the numeric lookup branch.
 */
package app.map.state;

import app.GameState;
import app.base.BaseState;
import app.platform.Text;

/** A resource key with an amount; named resources or an id looked up by name. */
public final class ResourceType extends BaseState {
   public Text key;
   public int amount;

   /**
    * The checks run in a fixed order and stop at the first match; the literals all differ, so at
    * most one can match. Example: key "food" fails the seven checks before it and gets the food
    * label.
    */
   public final Text getDisplayName() {
       Text str = null;
       if (isGold()) {
           str = new Text("金币");
       } else if (isExp()) {
           str = new Text("经验");
       } else if (isMagic()) {
           str = new Text("魔晶");
       } else if (isReputation()) {
           str = new Text("声望");
       } else if (isStrength()) {
           str = new Text("体力");
       } else if (isSoul()) {
           str = new Text("灵识");
       } else if (isFood()) {
           str = new Text("食物");
       } else if (isDiamond()) {
           str = new Text("钻石");
       } else if (isMonball()) {
           str = new Text("怪兽球");
       } else {
           // Fallback for unnamed keys: a key of "161" is parsed to 161 and that id's name is
           // returned, so a non-numeric unknown key reaches this parse too.
           int npcId = key.toInt();
           GameState game = GameState.getInstance();
           str = game.npcNameData.getName(npcId);
       }
       return str;
   }

   /** True if key is something other than a known named resource
    *  (gold/exp/magic/reputation/strength/soul/food/diamond/monball). */
   public final boolean isPlain() {
       return !isGold()
               && !isExp()
               && !isMagic()
               && !isReputation()
               && !isStrength()
               && !isSoul()
               && !isFood()
               && !isDiamond()
               && !isMonball();
   }

   public final boolean isGold() {
       Text name = new Text("gold");
       return this.key.equalsText(name);
   }

   public final boolean isExp() {
       Text name = new Text("exp");
       return this.key.equalsText(name);
   }

   public final boolean isMagic() {
       // The matched literal is "yueli", not "magic"; a key spelled "magic" fails here and falls
       // through to the numeric lookup.
       Text name = new Text("yueli");
       return this.key.equalsText(name);
   }

   public final boolean isReputation() {
       Text name = new Text("reputation");
       return this.key.equalsText(name);
   }

   public final boolean isStrength() {
       // The matched literal is "mana"; a key spelled "strength" is not recognised and goes to the
       // numeric lookup.
       Text name = new Text("mana");
       return this.key.equalsText(name);
   }

   public final boolean isSoul() {
       Text name = new Text("soul");
       return this.key.equalsText(name);
   }

   public final boolean isFood() {
       Text name = new Text("food");
       return this.key.equalsText(name);
   }

   public final boolean isDiamond() {
       Text name = new Text("diamond");
       return this.key.equalsText(name);
   }

   public final boolean isMonball() {
       Text name = new Text("monball");
       return this.key.equalsText(name);
   }
}
