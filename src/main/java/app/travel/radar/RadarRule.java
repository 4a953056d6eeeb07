/*
 * Holds radar config: a list of level rules, time limits, the four exp formula constants and a
 * list of star rates. parseRadarConfig reads each part only when its key is present, so missing
 * sections keep earlier values. getRule maps a 1-based level onto rules. computeLevelExp combines
 * the exp constants with the player's farm points from GameState.
 */
package app.travel.radar;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.GameState;
import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;

public final class RadarRule extends BaseState {

    public ObjectList rules = null;
    public int timeMax;
    public int time;
    public int expA;
    public int expB;
    public int expC;
    public int expD;
    public IntList starRates;

    public RadarRule() {
        this.rules = new ObjectList();
        this.starRates = new IntList();
    }

    // farmPoints^A * B / C + D
    public final int computeLevelExp() {
        GameState state = GameState.getInstance();
        int points = state.getFarmPoints();
        int power = 1;
        int index = 0;
        while(index < this.expA) {
            power = power * points;
            ++index;
        }

        return power * this.expB / this.expC + this.expD;
    }

    // levels are 1-based
    public final RadarLevel getRule(int level) {
        // Example: level 1 reads rules[0], and a level past the list size returns null.
        int index = level - 1;
        if(index >= this.rules.size()) {
            return null;
        }

        return ((RadarLevel)this.rules.get(index));
    }

    public final void parseRadarConfig(ConfigNode config) {
        Text key = new Text("RadarRule");
        if(config.has(key)) {
            DataArray ruleArray = config.getArray(key);
            if(ruleArray != null) {
                // The list is cleared only when a RadarRule array is present, so a config without
                // one keeps the earlier rules.
                this.rules.clear();
                int count = ruleArray.size();
                int index = 0;
                while(index < count) {
                    ConfigNode ruleNode = ruleArray.get(index);
                    RadarLevel radarLevel = new RadarLevel();
                    Text field = new Text();
                    field.setValue("radarLevel");
                    if(ruleNode.has(field)) {
                        radarLevel.radarLevel = ruleNode.getInt(field);
                    }

                    field.setValue("userLevel");
                    if(ruleNode.has(field)) {
                        radarLevel.userLevel = ruleNode.getInt(field);
                    }

                    field.setValue("FBPrice");
                    if(ruleNode.has(field)) {
                        radarLevel.fbPrice = ruleNode.getInt(field);
                    }

                    field.setValue("pLevelMin");
                    if(ruleNode.has(field)) {
                        radarLevel.pLevelMin = ruleNode.getInt(field);
                    }

                    field.setValue("pLevelMax");
                    if(ruleNode.has(field)) {
                        radarLevel.pLevelMax = ruleNode.getInt(field);
                    }

                    // Rules are stored in array order, so getRule's level-to-index mapping follows
                    // array position, not radarLevel values.
                    this.rules.add(radarLevel);
                    ++index;
                }
            }
        }

        key.setValue("TimeMax");
        if(config.has(key)) {
            this.timeMax = config.getInt(key);
        }

        key.setValue("Time");
        if(config.has(key)) {
            this.time = config.getInt(key);
        }

        key.setValue("Exp");
        if(config.has(key)) {
            ConfigNode expNode = config.getNode(key);
            key.setValue("A");
            this.expA = expNode.getInt(key);
            key.setValue("B");
            this.expB = expNode.getInt(key);
            key.setValue("C");
            this.expC = expNode.getInt(key);
            key.setValue("D");
            this.expD = expNode.getInt(key);
        }

        key.setValue("StarRate");
        if(config.has(key)) {
            // StarRate is a '|'-separated list, so "10|20|70" appends 10, 20 and 70; starRates is
            // not cleared here, so repeated calls append again.
            ObjectList parts = config.getText(key).split('|');
            int count = parts.size();
            int index = 0;
            while(index < count) {
                int rate = ((Text)parts.get(index)).toInt();
                this.starRates.add(rate);
                ++index;
            }
        }
    }

}
