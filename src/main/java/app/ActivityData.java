/*
 * Keeps one activity's settings and the player's progress in it: the constructor fills defaults,
 * loadConfig overwrites the settings from a config node and loadState the saved progress. dayOf
 * turns seconds into local day numbers, and remainingDays uses it to count how many of the
 * activity's days are left, reading the current time from GameState.
 */
package app;

import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;
import app.platform.DateTime;
import app.platform.IntList;
import app.platform.ObjectList;
import game.logic.buff.BuffRules;

public final class ActivityData extends BaseState {
    public int level;
    public IntList gems = new IntList();
    public int times;
    public int drawTimes;
    public int day;
    public int fbPrice;
    public int levelEnd;
    public int createDateline;
    public boolean hasGems;
    public Text description;

    /**
     * Adds 140301 to 140304, then 140401 to 140406, so gems starts with ten ids; the other
     * defaults are set only once the list is full.
     */
    public ActivityData() {
        // Default gem ids: four from the 1403xx range, then six from 1404xx.
        int remaining = 10;
        int gemId = 140301;

        while (true) {
            this.gems.add(gemId);
            --remaining;
            if (remaining == 6) {
                int nextId = 140401;

                while (true) {
                    // With remaining at 6 on entry, the loop ends at 140406 when remaining reaches
                    // 0, before this bound is reached.
                    if (nextId >= 140412) {
                        break;
                    }
                    this.gems.add(nextId);
                    --remaining;
                    if (remaining == 0) {
                        break;
                    }
                    ++nextId;
                }

                this.times = 20;
                this.drawTimes = 0;
                this.createDateline = DateTime.currentSeconds();
                this.day = 259200;
                this.hasGems = true;
                return;
            }

            ++gemId;
        }
    }

    /**
     * Adds timeZoneOffset hours to time and divides by 86400 seconds; e.g. offset 8 and time 57600
     * give (28800 + 57600) / 86400 = 1.
     */
    public static int dayOf(int time) {
        GameState state = GameState.getInstance();
        return (state.timeZoneOffset * 3600 + time) / 86400;
    }

    /**
     * Subtracts the local days since createDateline, with state.pendingCount as now, from day;
     * e.g. day 3, start day 100 and today 101 give 2. Nothing clamps the result, so it can go
     * below zero.
     */
    public final int remainingDays() {
        GameState state = GameState.getInstance();
        int startDay = dayOf(this.createDateline);
        int today = dayOf(state.pendingCount);
        return this.day - (today - startDay);
    }

    public final void loadConfig(ConfigNode node) {
        if (node != null) {
            Text field = new Text();
            field.setValue("Level");
            this.level = node.getInt(field);
            field.setValue("FBPrice");
            this.fbPrice = node.getInt(field);
            field.setValue("Day");
            this.day = node.getInt(field);
            field.setValue("Times");
            this.times = node.getInt(field);
            field.setValue("Desc");
            this.description = node.getText(field);
            field.setValue("Gems");
            Text gemText = node.getText(field);
            ObjectList parts = gemText.split('|');
            // The constructor's default ids are dropped, so gems holds only the configured ids.
            this.gems = new IntList();
            int count = parts.size();

            // Each entry is "id:..."; only the id before ':' is kept.
            for (int i = 0; i < count; ++i) {
                Text part = (Text) parts.get(i);
                // 58 is the character code of ':'.
                int colon = part.indexOfChar(58);
                part = part.substring(0, colon);
                int id = part.toInt();
                this.gems.add(id);
            }

            field.setValue("LevelEnd");
            this.levelEnd = node.getInt(field);
        }
    }

    public final void loadState(ConfigNode node) {
        if (node != null) {
            Text field = new Text();
            field.setValue("createDateline");
            this.createDateline = node.getInt(field);
            field.setValue("drawTimes");
            this.drawTimes = node.getInt(field);
            field.setValue("gems");
            // hasGems takes whatever BuffRules.parseFlag reports for the saved gems text.
            if (BuffRules.parseFlag(node.getText(field))) {
                this.hasGems = true;
            } else {
                this.hasGems = false;
            }

        }
    }
}
