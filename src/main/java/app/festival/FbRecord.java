/*
 * Holds one record filled by loadRecord and formats it into a message. buildMessage puts uName and
 * fbReward into a fixed template by replacing the two tokens that GameState supplies.
 */
package app.festival;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.platform.Text;

public final class FbRecord extends BaseState {

    public final Text buildMessage() {
        GameState gs = GameState.getInstance();
        Text fmt = new Text("恭喜`c0000ff$0`C迎财神得$1钻石。");
        fmt = fmt.replaceAll(gs.tokenDollar0, this.uName);
        Text rewardStr = Text.fromInt(this.fbReward);
        fmt = fmt.replaceAll(gs.tokenDollar1, rewardStr);
        return fmt;
	}

    /**
     * obj must be non-null; one key Text is reused for all five reads.
     */
    public final void loadRecord(ConfigNode obj) {
        Text key = new Text("uId");
        this.uId = obj.getInt(key);
        key.setValue("uName");
        this.uName = obj.getText(key);
        key.setValue("FBExpend");
        this.fbExpend = obj.getInt(key);
        key.setValue("FBReward");
        this.fbReward = obj.getInt(key);
        key.setValue("dateline");
        this.dateline = obj.getInt(key);
	}

    public int uId;
    public Text uName;
    public int fbExpend;
    public int fbReward;
    public int dateline;
}
