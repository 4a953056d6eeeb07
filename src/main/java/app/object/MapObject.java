/*
 * Represents a placed map object tied to an ObjectConfig template, with its id, grid position,
 * land id, confirmation flag and ripe time. create picks a subclass from the template's kind.
 * fromSave builds an object from a node's b id and hands the node to that object's load. loadFrom
 * copies fields from a node that may use short or long keys. The base stage, level and load
 * methods return zero or do nothing here.
 */
package app.object;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.farm.BasicItem;
import app.farm.CropItem;
import app.farm.DecorItem;
import app.farm.EmptyItem;
import app.farm.PetItem;
import app.platform.Arrays;
import app.platform.IntPair;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.Text;

public class MapObject extends BaseState {
	public ObjectConfig config;
	public boolean enabled;
	public KeyedIntArray actions;
	public int objectId;
	public int x;
	public int y;
	public int landId;
	public boolean confirmed;
	public int ripeTime;

	public MapObject() {
		this.actions = new KeyedIntArray();
		this.actions.setSize(1);
		this.enabled = true;
	}

	public static int getProgress(MapObject obj) {
		if (obj.config.kind == 1) {
			// The cast matches create, which builds a PetItem for kind 1; other kinds report 0.
			return ((PetItem) obj).getState();
		}

		return 0;
	}

	public static MapObject create(ObjectConfig config) {
		MapObject obj = null;

		switch (config.kind) {
		case 0:
			obj = new EmptyItem();
			break;
		case 1:
			obj = new PetItem();
			break;
		case 2:
			obj = new BasicItem();
			break;
		case 3:
			obj = new CropItem();
			break;
		case 4:
			obj = new DecorItem();
			break;
		}

		// Kinds outside 0 to 4 leave obj null, so this assignment throws NullPointerException.
		obj.config = config;
		return obj;
	}

	// Each value is read from its short key and then from its long key
	public static void loadFrom(MapObject obj, ConfigNode node) {
		if (node != null) {
			GameState client = GameState.getInstance();
			Text key = new Text();
			key.setValue("a");

			if (node.has(key)) {
				obj.objectId = node.getInt(key);
			}

			// Each key of a pair is checked on its own, so when both are present the long key's
			// value, read second, is the one kept.
			key.setValue("mybId");

			if (node.has(key)) {
				obj.objectId = node.getInt(key);
			}

			key.setValue("b");

			if (node.has(key)) {
				int configId = node.getInt(key);
				obj.config = client.farmNpcs.configs.findConfig(configId);
			}

			key.setValue("bId");

			if (node.has(key)) {
				int configId = node.getInt(key);
				obj.config = client.farmNpcs.configs.findConfig(configId);
			}

			key.setValue("c");

			if (node.has(key)) {
				// Coordinates come as "x,y" and each part is cast to byte, so an x of 200 becomes
				// -56.
				Text coords = node.getText(key);
				coords.trim();
				ObjectList parts = coords.split(',');
				Text xPart = (Text) parts.get(0);
				Text yPart = (Text) parts.get(1);
				obj.x = (byte) xPart.toInt();
				obj.y = (byte) yPart.toInt();
			}

			key.setValue("coordinate");

			if (node.has(key)) {
				Text coords = node.getText(key);
				coords.trim();
				ObjectList parts = coords.split(',');
				Text xPart = (Text) parts.get(0);
				Text yPart = (Text) parts.get(1);
				obj.x = (byte) xPart.toInt();
				obj.y = (byte) yPart.toInt();
			}

			key.setValue("n");

			if (node.has(key)) {
				obj.landId = node.getInt(key);
			}

			key.setValue("landId");

			if (node.has(key)) {
				obj.landId = node.getInt(key);
			}

			key.setValue("o");

			if (node.has(key)) {
				obj.confirmed = Arrays.hasBit(node.getInt(key), 1);
			}

			key.setValue("isConfirm");

			if (node.has(key)) {
				obj.confirmed = Arrays.hasBit(node.getInt(key), 1);
			}

			key.setValue("k");

			if (node.has(key)) {
				obj.ripeTime = node.getInt(key);
			}

			key.setValue("cropRipeTime");

			if (node.has(key)) {
				obj.ripeTime = node.getInt(key);
			}

			key.setValue("m");

			if (node.has(key)) {
				// The level is narrowed to byte before setLevel, which does nothing in this class.
				obj.setLevel((byte) node.getInt(key));
			}

			key.setValue("level");

			if (node.has(key)) {
				obj.setLevel((byte) node.getInt(key));
			}
		}
	}

	public int getStage() {
		return 0;
	}

	public void load(ConfigNode node) {
	}

	public void setLevel(int level) {
	}

	public static MapObject fromSave(ConfigNode node) {
		// Only the short b key is read here, unlike loadFrom, which also accepts bId.
		int configId = node.getInt(new Text("b"));
		MapObject result = create(GameState.getInstance().farmNpcs.configs.findConfig(configId));
		result.load(node);
		return result;
	}

	public int getStageFor(int index) {
		return 0;
	}

	public IntPair getPoint(int index) {
		// The index argument is ignored; every index gets the template's size pair.
		return this.config.point;
	}

	public static boolean isCrop(MapObject obj) {
		// True for kind 1, the same kind that create builds as PetItem.
		return obj.config.kind == 1;
	}
}
