/*
 * Builds the task list from a data array. loadTasks clears the old tasks and then turns each
 * node's id, reward, desc and dateline fields into a TaskEntry, splitting reward on '|'.
 */
package app.task2;

import app.config.ConfigNode;

import app.base.BaseState;
import app.platform.ObjectList;
import app.data.DataArray;
import app.platform.Text;

public final class TaskList extends BaseState {
   public ObjectList tasks = null;
   public boolean hasTasks;

   public TaskList() {
      this.tasks = new ObjectList();
   }

   public final boolean loadTasks(DataArray array) {
      boolean loaded = true;
      int count = 0;
      this.hasTasks = false;
      this.tasks.clear();
      if(array != null) {
         count = array.size();
      } else {
         loaded = false;
      }

      // A null array returns false. An empty array returns true but leaves hasTasks false, so
      // callers can tell missing data apart from an empty list.
      if(loaded && count > 0) {
         for(int index = 0; index < count; ++index) {
            ConfigNode node = array.get(index);
            TaskEntry entry = new TaskEntry();
            Text key = new Text("id");
            entry.id = node.getInt(key);
            key.setValue("reward");
            entry.rewards = node.getText(key).split('|');
            key.setValue("desc");
            entry.description = node.getText(key);
            key.setValue("dateline");
            entry.dateline = node.getInt(key);
            this.tasks.add(entry);
         }

         this.hasTasks = true;
      }

      return loaded;
   }
}
