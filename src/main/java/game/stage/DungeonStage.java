/*
 * Holds one dungeon stage read from a config node. load reads the scalar fields, the '|'-separated
 * Enemys list and the reward block, and buildEnemyParty later turns the enemies into a
 * nine-position formation. Enemies are stored under the 1-based text keys "1", "2", ... in list
 * order, while enemySlots maps each board position to that same number, so both are filled
 * together in one loop. buildEnemyParty gives an empty party of nine nulls unless load has run
 * first.
 */
package game.stage;

import app.base.BaseState;
import game.logic.buff.BuffRules;
import app.battle2.util.SlotMap;
import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import game.role.EnemyStats;

public final class DungeonStage extends BaseState {

	public Text areaId;
	public Text dunId;
	public Text name;
	public int dunLevel;
	public int exp;
	public int heroId;
	public int nameId;
	public Text dialog;

	public ObjectMap enemies = null;
	public SlotMap enemySlots; // pos -> slot

	public Reward reward;

	public boolean hidden;

	public DungeonStage() {
		enemies = new ObjectMap();
		enemySlots = new SlotMap(); // create pos slots
	}

	/**
	 * For example, Enemys "a,4|b,0" gives enemies {"1": a, "2": b} and slots {4→1, 0→2}, so
	 * party[4] is a, party[0] is b and the other seven stay null. Positions outside 0..8 are never
	 * read back.
	 */
	public final ObjectList buildEnemyParty() { // allocate party[9] filled from enemySlots

		ObjectList party = new ObjectList();// allocate
		party.setSize(9);

		for (int pos = 0; pos < 9; ++pos) { // for each pos
											// key = pos in [0..8]
			int slot = enemySlots.get(pos); // find slot mapped to pos; 0 = absent

			if (slot > 0) {
				party.setAt(pos, BuffRules.lookup(enemies, slot)); // place unit at pos
			}
		}

		return party; // 9 entries, null gaps allowed
	}

	public final void load(ConfigNode config, ObjectMap reader) {
		// AreaId
		// 所属地图ID
		Text key = new Text();

		key.setValue("AreaId");
		areaId = config.getText(key);

		// DunId
		// 副本ID
		key.setValue("DunId");
		dunId = config.getText(key);

		// Name
		// 名称

		key.setValue("Name");
		name = config.getText(key);

		// DunLevel
		// 难度等级
		key.setValue("DunLevel");
		dunLevel = config.getInt(key);

		// Exp
		// 完成后获得的经验
		key.setValue("Exp");
		exp = config.getInt(key);

		// 名士
		key.setValue("HeroId");
		heroId = config.getInt(key);

		// 名士
		key.setValue("NameId");
		nameId = config.getInt(key);

		// Dialog
		// 一场战役前的对话
		key.setValue("Dialog");
		dialog = config.getText(key);

		// Enemys
		// 一场战役的所有敌人信息
		// Asset_ID,Pos|Asset_ID,Pos|....
		key.setValue("Enemys");
		// Each entry needs two comma parts, an asset name and a board position.
		ObjectList enemy_array = config.getText(key).split('|');

		int enemy_count = enemy_array.size();
		for (int enemy_index = 0; enemy_index < enemy_count; enemy_index++) {
			ObjectList unit_data = ((Text) enemy_array.get(enemy_index)).split(',');

			Text unit_name = (Text) unit_data.get(0);
			int unit_slot = ((Text) unit_data.get(1)).toInt();

			// The reader map must already hold every asset name that the Enemys list references.
			EnemyStats stats = (EnemyStats) reader.getEntry(unit_name);

			Text pos = Text.fromInt((enemy_index + 1));

			enemies.putEntry(pos, stats);
			// slot -> 1-based enemy number, 0 means not occupied
			enemySlots.put(unit_slot, (enemy_index + 1));
		}

		// Reward
		// 战后奖励
		reward = new Reward();
		// Money
		// 银币奖励
		key.setValue("Money");
		// reward.exp below reads the same "Exp" key as the stage's exp, so the two always match.
		reward.money = config.getInt(key);

		// Reputation
		key.setValue("Reputation");
		reward.reputation = config.getInt(key);

		// Exp
		key.setValue("Exp");
		reward.exp = config.getInt(key);

		// DiamonRate
		// 出现钻石机率
		key.setValue("DiamonRate");
		reward.diamondRate = config.getInt(key);

		// YueLi
		key.setValue("YueLi");
		reward.yueLi = config.getInt(key);

		// 掉落道具
		// 掉落道具ID,数量下限,数量上限,掉落机率|.....

		key.setValue("Drops");
		Text drop = config.getText(key);

		// A missing Drops value ends load here with reward.drops empty. Nothing else follows, so
		// no other field is skipped.
		if (BuffRules.isEmpty(drop)) {
			return;
		}

		ObjectList drop_array = drop.split('|');

		int drop_count = drop_array.size();
		for (int drop_index = 0; drop_index < drop_count; drop_index++) {
			Text drop_item = (Text) drop_array.get(drop_index);

			// Empty pieces, such as one left by a trailing '|', are skipped.
			if (BuffRules.isEmpty(drop_item)) {
				continue;
			}

			ObjectList drop_data = drop_item.split(',');

			DropItem drop_struct = new DropItem();
			// Parts are read in the order item, min, max, rate, so "101,1,3,50" gives item 101,
			// one to three items, rate 50.
			drop_struct.itemId = ((Text) drop_data.get(0)).toInt();
			drop_struct.minCount = ((Text) drop_data.get(1)).toInt();
			drop_struct.maxCount = ((Text) drop_data.get(2)).toInt();
			drop_struct.dropRate = ((Text) drop_data.get(3)).toInt();

			reward.drops.add(drop_struct);
		}
	}
}
