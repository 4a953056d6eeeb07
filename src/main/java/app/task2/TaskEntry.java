/*
 * A task with an id, description, dateline value and a list of reward strings. resourceTypeOf maps
 * a reward type name, ignoring case, to the numeric code that RewardDispatcher switches on.
 */
package app.task2;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

public final class TaskEntry extends BaseState {
   public int id;
   /**
    * Reward strings in "type:value" form; RewardDispatcher removes them from the front as it shows
    * them.
    */
   public ObjectList rewards = null;
   public Text description;
   public int dateline;

   public TaskEntry() {
      this.rewards = new ObjectList();
   }

   /**
    * Compares the lowercased name with eleven fixed names in turn and returns the code of the
    * first match, 0 to 10, or -1 when none matches; e.g. "Gold" becomes "gold" and returns 1.
    */
   public static int resourceTypeOf(Text name) {
      name = name.toLowerCase();
      // One candidate Text is reused, with its value swapped before each comparison; all
      // candidates are lowercase, so only the name needs converting.
      Text candidate = new Text("diamond");
      if(name.equalsText(candidate)) {
         return 0;
      } else {
         candidate.setValue("gold");
         if(name.equalsText(candidate)) {
            return 1;
         } else {
            candidate.setValue("reputation");
            if(name.equalsText(candidate)) {
               return 2;
            } else {
               candidate.setValue("food");
               if(name.equalsText(candidate)) {
                  return 3;
               } else {
                  candidate.setValue("yueli");
                  if(name.equalsText(candidate)) {
                     return 4;
                  } else {
                     candidate.setValue("mana");
                     if(name.equalsText(candidate)) {
                        return 5;
                     } else {
                        candidate.setValue("soul");
                        if(name.equalsText(candidate)) {
                           return 6;
                        } else {
                           candidate.setValue("monball");
                           if(name.equalsText(candidate)) {
                              return 7;
                           } else {
                              candidate.setValue("gem");
                              if(name.equalsText(candidate)) {
                                 return 8;
                              } else {
                                 candidate.setValue("pet");
                                 if(name.equalsText(candidate)) {
                                    return 9;
                                 } else {
                                    candidate.setValue("vipexp");
                                    return name.equalsText(candidate)?10:-1;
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
