/*
 * Runs one battle scene frame by frame. Each updateBattle call ticks the effect sprites, applies
 * any queued state switch, runs a small state machine (0 = start delay, 1 = wave play, 3 = waiting
 * for deaths, 2 = finished), then updates every unit. State changes are queued in pendingState, so
 * they take effect at the start of the next frame. Static helpers build hero id lists and
 * BattleActor lists from config nodes, and the sprite helpers load ".pak" tile maps and spawn
 * effect sprites that updateBattle removes once their animation ends. The enemies, heroes, waves,
 * effects and cache fields start null and must be set before updateBattle or getPakGroup runs.
 */
package app.battle5;

import app.data.DataArray;

import app.GameState;
import app.base.BaseState;
import app.battle2.data.DataNode;
import app.config.ConfigNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.pet.PetSortEntry;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.sprite.Scene;
import app.sprite.Sprite;
import app.sprite.TileMap;
import app.tip.TipPopup;

public final class BattleScene extends BaseState {

	/**
	 * Builds an 80 by 60 box around the sprite's screen point, reaching 50 above and 10 below it
	 * (point 200,300 gives x 160..240, y 250..310), and returns the platform's isStartHit answer
	 * for that box.
	 */
	private boolean isOnScreen(Sprite sprite) {

		Rect2 rect = new Rect2();

		int x = layer.builder.toScreenX(sprite.cellX);
		int y = layer.builder.toScreenY(sprite.cellZ);

		rect.x = x - 40;
		rect.width = 80;

		rect.y = y - 50;
		rect.height = 60;

		return (app.platform.GameState.isStartHit(rect.x, rect.y, rect.width, rect.height));
	}

	// shows a popup with the unit's name, level, family, class, hp, momentum and skill
	private void drawInfo(BattleActor unit) {
		Sprite sprite = unit.sprite;
		unit.stats.getBaseStats();

		int x = layer.builder.toScreenX(sprite.cellX);
		int y = layer.builder.toScreenY(sprite.cellZ);

		// The text follows a fixed order: unitName, stats.attack after " Lv.", the names that
		// npcNameData gives for the family id and stats.range, travelled over index (the values
		// applyTo copied from stats.skillId and stats.maxHp), power over a fixed 100, and the name
		// for stats.defense.
		Text info = new Text().concat("`cffffff").concatText(unit.stats.unitName).concat(" Lv.")
				.appendInt(unit.stats.attack).concat("\n\u5bb6\u65cf\uff1a")
				.concatText(game.npcNameData.getName(unit.battleConfig.comparator.pFamilyId)).concat("\n\u804c\u4e1a\uff1a")
				.concatText(game.npcNameData.getName(unit.stats.range)).concat("\n\u751f\u547d\uff1a")
				.appendInt(unit.travelled).concat("/").appendInt(unit.index).concat("\n\u6c14\u52bf\uff1a")
				.appendInt(unit.power).concat("/").appendInt(100).concat("\n\u7edd\u6280\uff1a")
				.concatText(game.npcNameData.getName(unit.stats.defense));

		TipPopup tip = new TipPopup();
		int scale = sprite.bounds.height;
		// The popup is raised by half the sprite's drawn height, which is scaleH times
		// bounds.height, adjusted by the builder's scaleX/scaleY ratio and divided by 10000. With
		// scaleH 10000, height 80 and both scales 100, the steps are 80,000,000 / 100 / 10000 / 2
		// = 40.
		tip.placePopup(info, x,
				y - sprite.scaleH * scale * layer.builder.scaleX / layer.builder.scaleY / 10000 / 2, 1, 1, 8,
				Screen.getCellCount() / 2);
		tip.timer = 90;
	}

	/**
	 * Counts down once per frame while in state 3. The battle can only finish once it reaches zero
	 * or below.
	 */
	public int remainingRounds;
	public Scene layer;
	/**
	 * Index into waves of the wave being played. nextRound is -1 when no switch is queued. Because
	 * it starts at 0, the first frame in state 1 loads wave 0.
	 */
	public int round;
	public int nextRound;
	/**
	 * State 0 waits out delayTimer, 1 plays waves, 3 waits for deaths and 2 marks the battle
	 * finished. A pendingState of -1 means nothing is queued. Its default of 0 sends the first
	 * frame into state 0 unless it is set otherwise.
	 */
	public int state;
	public int pendingState;
	public WaveData wave;
	public BattleUnit currentGroup;
	public BattleActor currentUnit;
	/**
	 * True when the current wave's acting unit is taken from enemies rather than heroes.
	 */
	public boolean isEnemyTurn;
	public int delayTimer;
	public TileMap effectGroup;
	public boolean finished;
	public boolean paused;
	/**
	 * While true, state 0 holds even after delayTimer runs out.
	 */
	public boolean waiting;

	public Sprite bgSprite = null;
	public Sprite fgSprite = null;
	/**
	 * Slot lists indexed by position. Entries may be null, and every loop below skips null slots.
	 */
	public ObjectList enemies = null;
	public ObjectList heroes = null;
	public ObjectList waves = null;
	public ObjectList effects = null;
	/**
	 * Looked up by getPakGroup under the bare sprite name, without the ".pak" suffix.
	 */
	public ObjectMap cache = null;

	public GameState game = (GameState) BattleScene.current;
	public int screenWidth = Screen.getCellCount();
	public int screenHeight = Screen.getTileSize();
	public PageList gameSession;
	public AnimationCursor cursor;

	/**
	 * The same id 55 goes to load and then createView, so the cursor is built only after the
	 * render info has loaded.
	 */
	public BattleScene() {
		game = GameState.getInstance();
		gameSession = game.buildRenderInfo();
		gameSession.load(55, -1);
		cursor = gameSession.createView(55);
	}

	/**
	 * Reads the node under keyDataState, then the array under keyPlayer when is_battle is true or
	 * under keyEnemy otherwise. Each entry gives its keyCurrentHp value, and a null entry gives -1
	 * so positions stay aligned; entries [7, null, 3] become [7, -1, 3].
	 */
	public static IntList readHeroIds(boolean is_battle, ConfigNode playerInst) {
		IntList heroIds = new IntList();

		Text key;
		ConfigNode node;

		key = DataNode.keyDataState();
		node = (ConfigNode) playerInst.getNode(key);

		key = DataNode.keyPlayer();
		Text backup_team_key = DataNode.keyEnemy();
		Text id_key = DataNode.keyCurrentHp();

		DataArray array = node.getArray(is_battle ? key : backup_team_key);

		for (int i = 0, count = array.size(); i < count; i++) {
			ConfigNode hero_node = (ConfigNode) (array.get(i));
			if (hero_node != null) {
				heroIds.add(hero_node.getInt(id_key));
			} else {
				heroIds.add(-1);
			}
		}

		return heroIds;
	}

	/**
	 * Appends one BattleActor per entry of opponent[matchtag][keyUnits], or null for a null entry,
	 * so list index equals config slot. playerProfile is read at that same index and needs at
	 * least as many entries.
	 */
	public static void loadUnits(ConfigNode opponent, Text matchtag, ObjectList units, IntList playerProfile) {
		Text key = null;

		ConfigNode tag = opponent.getNode(matchtag);

		key = DataNode.keyUnits();
		DataArray unit_array = tag.getArray(key);

		for (int unit_index = 0, unit_count = unit_array.size(); unit_index < unit_count; unit_index++) {
			ConfigNode unit_node = unit_array.get(unit_index);

			if (unit_node == null) {
				units.add((BaseState) null);
				continue;
			}

			BattleActor unit = new BattleActor();
			unit.stats.fury = playerProfile.get(unit_index);
			unit.stats.unitName = unit_node.getText(DataNode.keyImagePath());
			unit.stats.attack = unit_node.getInt(DataNode.keyLevel());
			unit.stats.configId = unit_node.getInt(DataNode.keyResId());
			unit.stats.speed = unit_node.getInt(DataNode.keyMorale());

			key = DataNode.keyCurrentHp();
			// For each optional key, a missing key leaves the field holding whatever stats already
			// had.
			if (unit_node.has(key)) {
				unit.stats.skillId = unit_node.getInt(key);
			}

			// health
			key = DataNode.keyMaxHp();
			if (unit_node.has(key)) {
				unit.stats.maxHp = unit_node.getInt(key);
			}

			key = DataNode.keyJueZhao();
			if (unit_node.has(key)) {
				unit.stats.defense = unit_node.getInt(key);
			}

			// range property
			key = DataNode.keyTypeId();
			if (unit_node.has(key)) {
				unit.stats.range = unit_node.getInt(key);
			} else {
				// Without a type id, range falls back to the rank of the pet entry found for
				// configId, which is why configId must be set above first.
				unit.stats.range = unit.stats.getBaseStats().comparator.rank;
			}

			// Must run after all stats fields are filled, because it copies speed, maxHp and
			// skillId into the actor's power, index and travelled.
			unit.stats.applyTo(unit);

			unit.battleConfig = unit.stats.getBaseStats();

			units.add(unit);
		}
	}

	// Advances the battle by one frame.
	public final void updateBattle() {
		BattleActor unit;

		// Set once an info popup is shown this frame. Every on-screen enemy gets a popup, but
		// heroes are checked only while no popup has been shown.
		boolean has_animations = false;
		// Walks backwards so that removeAt does not shift entries still to be visited. A sprite
		// whose advanceFrame returns true leaves both the list and the layer.
		for (int effect_index = effects.size() - 1; effect_index >= 0; effect_index--) {

			Sprite ms = (Sprite) effects.get(effect_index);
			if (ms.advanceFrame()) {
				effects.removeAt(effect_index);
				layer.remove(ms);
			}
		}

		// Entering state 2 sets finished, and entering state 0 starts a 30-frame delay before the
		// switch to state 1.
		if (pendingState >= 0) {
			state = pendingState;
			pendingState = -1;
			switch (state) {
			case 2:
				finished = true;
				break;

			case 0:
				delayTimer = 30;
				break;
			}
		}

		switch (state) {
		case 0:
			if (delayTimer > 0) {
				delayTimer--;
			} else {
				if (waiting == false) {
					pendingState = 1;
				}
			}
			break;
		case 1: {

			for (int enemy_index = 0, enemy_count = enemies.size(); enemy_index < enemy_count; enemy_index++) {
				unit = (BattleActor) (enemies.get(enemy_index));
				if (unit != null) {
					Sprite uspr = unit.sprite;
					if ((uspr != null) && (uspr.visible != false)) {
						if (isOnScreen(uspr)) {

							drawInfo(unit);
							has_animations = true;
						}
					}
				}
			}

			for (int hero_index = 0, hero_count = heroes.size(); hero_index < hero_count; hero_index++) {
				unit = (BattleActor) (heroes.get(hero_index));
				if (unit != null) {
					Sprite hero_sprite = unit.sprite;

					if ((hero_sprite != null) && (hero_sprite.visible != false)) {
						if (has_animations == false) {
							if (isOnScreen(hero_sprite)) {
								drawInfo(unit);
								has_animations = true;
							}
						}
					}
				}
			}

			// Becomes true when a non-null enemy reports isFinished, or, if none does, a non-null
			// hero. The assignment inside the condition performs the test, and a null slot leaves
			// the flag unchanged.
			boolean has_waiting = false;
			for (int enemy_index = 0, enemy_count = enemies.size(); enemy_index < enemy_count; enemy_index++) {
				unit = (BattleActor) (enemies.get(enemy_index));

				if ((unit == null) || (has_waiting = unit.isFinished())) {
					if (has_waiting == true) {
						break;
					}
				}
			}

			if (has_waiting == false) {
				for (int hero_index = 0, hero_count = heroes.size(); hero_index < hero_count; hero_index++) {
					unit = (BattleActor) (heroes.get(hero_index));
					if ((unit == null) || (has_waiting = unit.isFinished())) {
						if (has_waiting == true) {
							break;
						}
					}
				}
			}

			// Any finished unit queues the next wave. With round 2, nextRound becomes 3.
			if (has_waiting != false) {
				nextRound = round + 1;
			}

			if (nextRound >= 0) {

				// Every unit is reset before the next wave's roles are assigned.
				for (int enemy_index = 0, enemy_count = enemies.size(); enemy_index < enemy_count; enemy_index++) {
					unit = (BattleActor) (enemies.get(enemy_index));

					if (unit != null) {
						unit.reset();
					}
				}

				for (int hero_index = 0, hero_count = heroes.size(); hero_index < hero_count; hero_index++) {
					unit = (BattleActor) (heroes.get(hero_index));

					if (unit != null) {
						unit.reset();
					}
				}

				round = nextRound;
				nextRound = -1;

				// With waves left, the break below leaves the switch while staying in state 1.
				// Once round passes the last wave, control falls to pendingState 3.
				if (round < waves.size()) {
					wave = (WaveData) (waves.get(round));
					currentGroup = wave.group;

					// atk 0 takes the acting unit from enemies, any other value from heroes, and
					// cooldown is its index there. For example, atk 0 with cooldown 2 gives
					// enemies.get(2).
					if (currentGroup.atk == ((int) 0)) {
						isEnemyTurn = true;

					} else {
						isEnemyTurn = false;
					}

					if (isEnemyTurn != false) {
						currentUnit = (BattleActor) (enemies.get(currentGroup.cooldown));
					} else

					{
						currentUnit = (BattleActor) (heroes.get(currentGroup.cooldown));
					}

					currentUnit.finished = (false);

					// Associated units are gathered in wave.units order, and each one receives its
					// own command.
					ObjectList associates = new ObjectList();
					for (int group_index = 0, group_count = wave.units.size(); group_index < group_count; group_index++) {
						BattleCommand battle_group = (BattleCommand) (wave.units.get(group_index));

						// slot indexes the enemy list when side is 0, and the hero list otherwise.
						BattleActor sub_unit;

						if (battle_group.side == 0) {
							sub_unit = ((BattleActor) (enemies.get(battle_group.slot)));
						} else {
							sub_unit = ((BattleActor) (heroes.get(battle_group.slot)));
						}

						associates.add(sub_unit);
						sub_unit.command = battle_group;
					}

					currentUnit.info = wave;
					currentUnit.active = true;

					// With hitCount at its -1 default, only the first associate becomes the
					// partner, and the actor enters stateCode 10 for a base rank of 5 or 2
					// otherwise. Any other hitCount gives stateCode 5 with every associate as a
					// teammate pointing back through opponent.
					if (currentGroup.hitCount == -1) {
						PetSortEntry unit_config = currentUnit.stats.getBaseStats();

						// With no associates, partner keeps its previous value.
						if (associates.size() > 0) {
							currentUnit.partner = ((BattleActor) (associates.get(0)));
							currentUnit.partner.info = wave;
							currentUnit.partner.opponent = currentUnit;
						}

						if (unit_config.comparator.rank == 5) {
							currentUnit.stateCode = 10;
						} else {
							currentUnit.stateCode = 2;
						}

					} else {
						currentUnit.stateCode = 5;
						currentUnit.teammates = new ObjectList();

						for (int unit_index = 0, unit_size = associates.size(); unit_index < unit_size; unit_index++) {
							unit = ((BattleActor) (associates.get(unit_index)));
							currentUnit.teammates.add(unit);
							unit.info = wave;
							unit.opponent = currentUnit;
						}
					}

					break;
				}
				pendingState = 3;
			}
			break;

		}
		case 3: {
			// waits until every unit at zero hp has reached state 9
			boolean deaths_settled = true;

			for (int hero_index = 0, hero_count = heroes.size(); hero_index < hero_count; hero_index++) {
				unit = (BattleActor) (heroes.get(hero_index));

				// A unit whose travelled is zero or less blocks the finish until its state reaches
				// 9. The break stops each scan at the first such unit.
				if ((unit != null) && ((unit.travelled <= 0) && (unit.state != 9))) {
					deaths_settled = false;
					break;
				}
			}

			for (int enemy_index = 0, enemy_count = enemies.size(); enemy_index < enemy_count; enemy_index++) {
				unit = (BattleActor) (enemies.get(enemy_index));

				if ((unit != null) && ((unit.travelled <= 0) && (unit.state != 9))) {
					deaths_settled = false;
					break;
				}
			}

			// The countdown runs even while deaths are unsettled. A value of 5 means at least five
			// state-3 frames pass before state 2 can be queued.
			remainingRounds--;
			if ((deaths_settled != false) && (remainingRounds <= 0)) {
				pendingState = 2;
			}
			break;
		}
		}

		// Runs every frame in every state, including after the battle finishes.
		int enemy_count = enemies.size();
		int hero_count = heroes.size();

		for (int enemy_index = 0; enemy_index < enemy_count; enemy_index++) {
			unit = (BattleActor) (enemies.get(enemy_index));
			if (unit != null) {
				unit.update();
			}
		}
		for (int hero_index = 0; hero_index < hero_count; hero_index++) {
			unit = (BattleActor) (heroes.get(hero_index));
			if (unit != null) {
				unit.update();
			}
		}
	}

	/**
	 * Unlike createSpriteFrom, this applies no scaling.
	 */
	public final Sprite createSprite(Text sprite_name) {
		Sprite sprite = Sprite.create(getPakGroup(sprite_name));
		return sprite;
	}

	public final Sprite createSpriteFrom(Text original_name) {
		TileMap group = getPakGroup(original_name);

		return createScaledSprite(group);
	}

	/**
	 * Scales both axes by 3/2 with integer division, so 100 becomes 150 and 33 becomes 49.
	 */
	public static Sprite createScaledSprite(TileMap group) {

		Sprite sprite = (Sprite.create(group));

		sprite.scaleW = (sprite.scaleW * 150) / 100;
		sprite.scaleH = (sprite.scaleH * 150) / 100;

		return sprite;
	}

	/**
	 * The ".pak" name is used only for loading, while the cache is checked with the bare name. On
	 * a cache hit, the shared cached group is returned instead of the new one.
	 */
	public final TileMap getPakGroup(Text sprite_name) {
		TileMap group = new TileMap();

		Text file_name = sprite_name;

		Text pak_suffix = new Text();
		pak_suffix.setValue(".pak");
		file_name = file_name.concatText(pak_suffix);

		// reuse a cached group when present
		if (cache.hasKey(sprite_name)) {
			group = (TileMap) cache.getEntry(sprite_name);
		} else {
			group.loadByName(file_name);
		}
		return group;
	}

	/**
	 * Static and uncached. It starts loading with startLoad and returns the group straight away.
	 */
	public static TileMap createPakGroup(Text sprite_name) {
		TileMap group = new TileMap();

		Text file_name = sprite_name;

		Text pak_suffix = new Text();
		pak_suffix.setValue(".pak");
		file_name = file_name.concatText(pak_suffix);

		group.startLoad(file_name, null);

		return group;
	}

	/**
	 * Plays sound 42 and places the effect at the unit's fixed position. Because the effect is
	 * added to effects, updateBattle removes it when its animation ends.
	 */
	public final void playNormalAttack(BattleActor unit) {

		game.playerStats.playSound(42);

		Text sprite_name = new Text();
		sprite_name.setValue("putonggongji");
		Sprite hit_sprite = createSpriteFrom(sprite_name);

		// A unit with direction 0 gets the effect sprite's direction set to 2.
		if (unit.direction == 0) {
			hit_sprite.setDirection(2);
		}

		// The effect sits 2 below the unit's fixed y.
		int screen_y = (unit.sprite.fixedY + 2);

		hit_sprite.setFixedXY(unit.sprite.fixedX, screen_y);

		effects.add(hit_sprite);
		layer.insert(hit_sprite);
	}
}
