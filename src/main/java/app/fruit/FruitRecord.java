/*
 * Holds one result entry (id, set and game numbers, user id and name, fruitId, reward amount,
 * dateline) read from a config node. FruitBoard builds its records and history lists by calling
 * parseRecord once per array entry.
 */
package app.fruit;

import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;

public final class FruitRecord extends BaseState {

    public int recordId;
    public int gameNo;
    public int setNo;
    public int uId;
    public Text uName;
    public int fruitId;
    public int rewardNum;
    public int dateline;

    public final void parseRecord(ConfigNode config) {
        Text key = new Text("id");
        this.recordId = config.getInt(key);
        key.setValue("setNo");
        this.setNo = config.getInt(key);
        key.setValue("gameNo");
        this.gameNo = config.getInt(key);
        key.setValue("uId");
        this.uId = config.getInt(key);
        key.setValue("uName");
        this.uName = config.getText(key);
        key.setValue("fruitId");
        this.fruitId = config.getInt(key);
        key.setValue("rewardNum");
        this.rewardNum = config.getInt(key);
        key.setValue("dateline");
        this.dateline = config.getInt(key);
    }

}
