package app.object;

import app.GameState;

import app.base.BaseState;
import app.platform.Arrays;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.Text;

public final class ObjectConfig extends BaseState {
	public byte kind;
	public Text keyBuf;
	public Text valueBuf;
	public Text nameBuf;
	public Text tagBuf;
	public Text textBuf;
	public int index;
	public byte quality;
	public byte level;
	public int growTime;
	public int value;
	public int requiredLevel;
	public boolean farmable;
	public int sellPrice;
	public int harvestYield;
	public int price;
	public int count;
	public int cost;
	public IntPair point;
	public int exp;
	public boolean unlocked;
	public ObjectList stages;

	public ObjectConfig() {
		this.stages = null;
		this.stages = new ObjectList();
		this.index = 0;
		this.keyBuf = new Text();
		this.valueBuf = new Text();
		this.nameBuf = new Text();
		this.tagBuf = new Text();
		this.textBuf = new Text();
	}

	/**
	 * Fills the template from a row of a building seed table (SeedFiles firstEntry..fifthEntry):
	 * Id (index), Kind (0-4, MapObject.create), Name, Price (gold, sellPrice), FBPrice (diamonds,
	 * harvestYield), Level (requiredLevel), BuildTime (growTime), Exp (price: experience when
	 * placed finished), StartLevel (exp: the stage a new one starts at, 0 = to be built), Size
	 * ("w*h" footprint, point), Stage (the kind-1 stages, TileConfig rows split by ';'), Value,
	 * Bonus (level: a decoration's influence), Race (cost), MaxLevel (count), Sale (farmable,
	 * default 1) and Lock (unlocked unless 1).
	 */
	public final void load(app.config.ConfigNode row) {
		Text key = new Text("Id");
		this.index = row.getInt(key);
		this.keyBuf = Text.fromInt(this.index);
		key.setValue("Kind");
		this.kind = (byte) row.getInt(key);
		key.setValue("Name");
		this.nameBuf = row.getText(key);
		key.setValue("Price");
		this.sellPrice = row.getInt(key);
		key.setValue("FBPrice");
		this.harvestYield = row.getInt(key);
		key.setValue("Level");
		this.requiredLevel = row.getInt(key);
		key.setValue("BuildTime");
		this.growTime = row.getInt(key);
		key.setValue("Exp");
		this.price = row.getInt(key);
		key.setValue("StartLevel");
		this.exp = row.getInt(key);
		key.setValue("Value");
		this.value = row.getInt(key);
		key.setValue("Bonus");
		this.level = (byte) row.getInt(key);
		key.setValue("Race");
		this.cost = row.getInt(key);
		key.setValue("MaxLevel");
		this.count = row.getInt(key);
		key.setValue("Sale");
		this.farmable = !row.has(key) || row.getInt(key) != 0;
		key.setValue("Lock");
		this.unlocked = row.getInt(key) != 1;
		this.point = new IntPair();
		this.point.first = 1;
		this.point.second = 1;
		key.setValue("Size");
		if (row.has(key)) {
			ObjectList size = row.getText(key).split('*');
			this.point.first = ((Text) size.get(0)).toInt();
			this.point.second = ((Text) size.get(1)).toInt();
		}
		this.stages.clear();
		key.setValue("Stage");
		if (row.has(key)) {
			ObjectList rows = row.getText(key).split(';');
			for (int i = 0; i < rows.size(); i++) {
				TileConfig stage = new TileConfig();
				stage.parse((Text) rows.get(i));
				this.stages.add(stage);
			}
		}
	}

	/**
	 * Clamps the position into the stage list. With 3 stages, 7 gives stage 2 and -1 gives stage
	 * 0. An empty list gives null.
	 */
	public final TileConfig getStageAt(int position) {
		int count = this.stages.size();

		if (count > 0) {
			int clamped = Arrays.clamp(position, 0, count - 1);
			return (TileConfig) this.stages.get(clamped);
		}

		return null;
	}

	public final boolean isLocked() {
		GameState client = GameState.getInstance();

		// Locked only while farm points are strictly below requiredLevel; equal points unlock.
		if (client.getFarmPoints() < (this.requiredLevel)) {
			return true;
		}

		return false;
	}
}
