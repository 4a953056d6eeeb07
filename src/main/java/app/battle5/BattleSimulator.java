/*
 * Simulates a complete turn-based fight between two sides of up to nine slotted units and returns
 * a nested record of everything that happened. setup must run first: it builds units from stat
 * lists and talent overrides, binds each unit to its side, loads the card table from the global
 * game state and chooses who moves first. runBattle then alternates sides one unit at a time,
 * ticking the actor's buffs, applying any self buff from its card, picking targets and resolving
 * for each target a dodge roll, buff infliction, a block roll, a critical roll and then healing or
 * damage. The card table, keyed by each unit's jueZhaoId, drives skill formulas, targeting shapes
 * and buff contents, while the shared random field supplies the per-mille and percent rolls.
 */
package app.battle5;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.GameState;

import app.base.BaseState;
import app.battle2.Talent;
import game.role.UnitStats;
import app.battle2.state.BattleSide;
import app.battle2.state.BattleUnit;
import app.battle2.state.Buff;
import game.logic.buff.BuffRules;
import app.battle2.data.DataNode;
import app.battle2.state.Effect;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.IndexSearcher;
import app.platform.IntList;
import app.platform.ObjectList;

public final class BattleSimulator extends BaseState {
	/**
	 * Set by setup. Every player unit has this as its side, and it is the active side whenever
	 * playerTurn is true.
	 */
	public BattleSide playerSide;
	public BattleSide enemySide;
	/**
	 * Selects the active side. runBattle flips it after every unit's turn, and may override it at
	 * the start of a turn when the chosen side has no unit left to act.
	 */
	public boolean playerTurn;
	/**
	 * Shared source for the dodge, block, critical, buff-rate and ally-target rolls. The random
	 * floor in calculateDamage draws through Conversions.random instead.
	 */
	public IndexSearcher random;
	/**
	 * Copied onto playerSide.seat in setup and written into that side's serialized entry.
	 */
	public int playerSeat;
	public int enemySeat;
	/**
	 * Card configuration, looked up by a unit's jueZhaoId converted to text. It supplies skill
	 * formulas, targeting, buffs, healing and drain. It is assigned in setup, so setup must run
	 * before runBattle.
	 */
	public ConfigNode cardTable;
	/**
	 * Sum of the starting current hp of the player units added by setup. It is only ever added to
	 * here, so calling setup again keeps accumulating.
	 */
	public int totalHp;
	/**
	 * The side that moves first. It is also the side restored when neither side can act and both
	 * cursors restart.
	 */
	public boolean startWithPlayer;

	/**
	 * Defaults to the player moving first. The same default applies whenever a new round restarts
	 * the cursors.
	 */
	public BattleSimulator() {
		startWithPlayer = true;
		playerTurn = true;
		random = new IndexSearcher();
	}

	/**
	 * Returns a percent multiplier for a unit's card output. A fixed-damage entry wins outright.
	 * Otherwise the statusA value picks 40 for statusB or statusC, 60 for statusD or statusE, and
	 * 100 for any other value.
	 */
	private int getHitChance(BattleUnit unit) {
		int chance = 40;
		Text unitKey = Text.fromInt(unit.jueZhaoId);
		ConfigNode unitCfg = cardTable.getNode(unitKey);
		Text fixedKey = DataNode.keyFixedDamage();
		Text statusKeyA = DataNode.keyStatusA();
		Text statusKeyB = DataNode.keyStatusB();
		Text statusKeyC = DataNode.keyStatusC();
		Text statusKeyD = DataNode.keyStatusD();
		Text statusKeyE = DataNode.keyStatusE();
		// With a fixed-damage entry, that value itself is the percentage. For example, 150 makes
		// the output 1.5 times the base, and 50 halves it.
		if (unitCfg.has(fixedKey)) {
			chance = unitCfg.getInt(fixedKey);
		} else {
			Text status = unitCfg.getText(statusKeyA);
			if (status.equalsText(statusKeyB) || status.equalsText(statusKeyC)) {
				chance = 40;
			} else if (status.equalsText(statusKeyD)) {
				chance = 60;
			} else if (status.equalsText(statusKeyE)) {
				chance = 60;
			} else {
				chance = 100;
			}
		}
		return chance;
	}

	/**
	 * Computes the hp one hit removes. halve carries the block result, isSkill selects the card
	 * formula over the plain one, and applyBonus carries the critical result. The steps run in a
	 * fixed order: immunity, base formula, halving, level gap, family counter, and finally a
	 * random floor.
	 */
	private int calculateDamage(BattleUnit attacker, BattleUnit defender,
			boolean halve, boolean isSkill, boolean applyBonus) {
		// Any defender buff tagged with the immune key short-circuits everything. The hit deals
		// exactly 1, with no halving, level adjustment or floor applied.
		int buffCount = defender.buffs.size();
		int damage;
		for (int bi = 0; bi < buffCount; bi++) {
			Buff buff = (Buff) defender.buffs.get(bi);
			Text immuneKey = DataNode.keyImmune();
			if (buff.tag != null && buff.tag.equalsText(immuneKey)) {
				damage = 1;
				return damage;
			}
		}
		int raw;
		if (isSkill) {
			int levelScale = getLevelScale(attacker);
			ConfigNode attackerCfg = getCardConfig(attacker);
			Text typeKey = new Text("Type");
			// Cards without a Type entry count as type 2. Type 1 floors attack at 1 before
			// subtracting defence, so its base can still be zero or negative. Any type other than
			// 1 or 2 gives a base of 0 and relies on the final floor.
			int typeValue = attackerCfg.has(typeKey) ? attackerCfg.getInt(typeKey) : 2;
			int attackerAttack = attacker.getAttack();
			int defenderDefense = defender.getDefense();
			int accuracy = attacker.getAccuracy();
			int defenderEvasion = defender.getEvasion();
			int morale = attacker.getMorale();
			int defenderMorale = defender.getEndurance();
			int base;
			switch (typeValue) {
			case 1:
				base = Arrays.max(1, attackerAttack) - defenderDefense;
				break;
			case 2:
				if (attacker.attackMode == 1) {
					// Accuracy is scaled by the morale-based level scale. Example: morale 150
					// gives scale 200, so accuracy 50 becomes 100; adding attack 80 and
					// subtracting defence 30 and evasion 10 gives a base of 140.
					base = Arrays.max(1, accuracy * levelScale / 100 + attackerAttack - defenderDefense - defenderEvasion);
				} else {
					base = Arrays.max(1, accuracy * levelScale / 100 + morale - defenderMorale - defenderEvasion);
				}
				break;
			default:
				base = 0;
				break;
			}
			// The card percentage scales the base. For example, base 140 with a statusD card (60
			// percent) gives 84.
			raw = base * getHitChance(attacker) / 100;
			// getEvasionRate returns at least 150, so a critical raises the result by at least
			// half.
			if (applyBonus) {
				raw = raw * getEvasionRate(attacker) / 100;
			}
		} else {
			int attackerAttack = attacker.getAttack();
			int defenderDefense = defender.getDefense();
			int morale = attacker.getMorale();
			int defenderMorale = defender.getEndurance();
			// For plain attacks, attackMode 1 uses attack minus defence; other modes use morale
			// minus endurance. Each result is floored at 1.
			if (attacker.attackMode == 1) {
				raw = Arrays.max(1, attackerAttack - defenderDefense);
			} else {
				raw = Arrays.max(1, morale - defenderMorale);
			}
			if (applyBonus) {
				raw = raw * getEvasionRate(attacker) / 100;
			}
		}
		// A blocked hit loses half, rounding down: 41 becomes 20.
		if (halve) {
			raw = raw / 2;
		}
		// Only a level gap beyond 2 counts, and each extra level shifts damage by 2 percent. Level
		// 10 against level 5 gives (5 - 2) * 2 = 6 percent, so 100 becomes 106; the reverse
		// matchup turns 100 into 94.
		int levelGap = attacker.level - defender.level;
		int reverseGap = defender.level - attacker.level;
		if (levelGap > 2) {
			raw += (attacker.level - defender.level - 2) * raw * 2 / 100;
		} else if (reverseGap > 2) {
			raw -= (defender.level - attacker.level - 2) * raw * 2 / 100;
		}
		// Counter pairs, each worth 20 percent more damage: 101 on 102, 102 on 101, 103 on 105,
		// 104 on 103, 105 on 107, 106 on 104, and 107 on 106. Every other pairing, including the
		// same family, gets no bonus.
		int counterFlag = 0;
		switch (attacker.familyId) {
		case 101:
			if (defender.familyId == 102) counterFlag = 1;
			break;
		case 102:
			if (defender.familyId == 101) counterFlag = 1;
			break;
		case 103:
			if (defender.familyId == 105) counterFlag = 1;
			break;
		case 104:
			if (defender.familyId == 103) counterFlag = 1;
			break;
		case 105:
			if (defender.familyId == 107) counterFlag = 1;
			break;
		case 106:
			if (defender.familyId == 104) counterFlag = 1;
			break;
		case 107:
			if (defender.familyId == 106) counterFlag = 1;
			break;
		}
		int boosted = counterFlag != 0 ? raw * 120 / 100 : raw;
		// The result is whichever is larger: the boosted value, or a floor built from a random
		// draw bounded by 1 and 200, combined with the attacker's level through the Conversions
		// helpers, plus 5. Zero or negative formulas therefore still land the floor.
		int randomPart = Conversions.random(1, 200);
		damage = Arrays.max(boosted,
				Conversions.toInt(Conversions.applyBonus(
						Conversions.levelToValue(attacker.level),
						randomPart)) + 5);
		return damage;
	}

	/**
	 * Heal amount for a card with a fixed-damage entry. Level-scaled accuracy plus morale, floored
	 * at 1, is scaled by getHitChance, which for such cards is the fixed value; a critical then
	 * multiplies by getEvasionRate. Example: morale 100 (scale 100) and accuracy 40 give 140, and
	 * a fixed value of 50 turns that into 70.
	 */
	private int calculateRecovery(BattleUnit unit, boolean applyBonus) {
		int recovery = 1;
		int levelScale = getLevelScale(unit);
		int morale = unit.getMorale();
		int amount = Arrays.max(1, levelScale * unit.getAccuracy() / 100 + morale)
				* getHitChance(unit) / 100;
		if (applyBonus) {
			amount = amount * getEvasionRate(unit) / 100;
		}
		// If integer rounding leaves zero or less, 1 is returned, so a heal always restores at
		// least 1 hp.
		return amount > 0 ? amount : recovery;
	}

	/**
	 * Converts up to nine stat entries into battle units in a nine-slot list. Slots past the
	 * source size, or holding null, stay null, which keeps positions intact for grid targeting.
	 * Source entries beyond the ninth are ignored.
	 */
	private static ObjectList buildUnits(ObjectList source, ObjectList overrides) {
		ObjectList units = new ObjectList();
		units.setSize(9);
		for (int slot = 0; slot < 9; slot++) {
			if (slot < source.size()) {
				UnitStats stats = (UnitStats) source.get(slot);
				if (stats != null) {
					BattleUnit unit = new BattleUnit();
					// Every unit built in this call receives the same overrides list object as its
					// talents.
					if (overrides != null) {
						unit.talents = overrides;
					}
					unit.resId = stats.mBaseLevel;
					unit.imagePath = stats.getImagePath();
					unit.typeId = stats.getId();
					unit.level = stats.mLevel;
					// Bonus hp is forced to at least 1 and written back into the stats object
					// before becoming current hp, so no unit starts at 0 hp.
					stats.mBonusHp = Arrays.max(1, stats.mBonusHp);
					unit.currentHp = stats.mBonusHp;
					unit.baseHp = stats.getHp();
					// Type 5 units get attackMode 2, which uses the morale-based formulas and is
					// never blocked. All other types get attackMode 1.
					if (unit.typeId == 5) {
						unit.attackMode = 2;
					} else {
						unit.attackMode = 1;
					}
					unit.jueZhaoId = stats.mSkillId;
					unit.normalAtk = stats.getNormalAttack();
					unit.normalDef = stats.getNormalDefense();
					unit.skillAtk = stats.getSkillAttack();
					unit.skillDef = stats.getSkillDefense();
					unit.spellAtk = stats.getSpellAttack();
					unit.spellDef = stats.getSpellDefense();
					unit.hitRate = stats.getCritRate();
					unit.slotH = stats.getHitRate();
					unit.breakRate = stats.getBreakRate();
					unit.killRate = stats.getKillRate();
					unit.killRateAlt = stats.getCritKillRate();
					unit.dodgeRate = stats.getDodgeRate();
					unit.blockRate = stats.getBlockRate();
					unit.morale = stats.getMorale();
					unit.familyId = stats.mTypeId;
					// Each talent adds its type-3 reward per ten thousand to both current and base
					// hp, and adds its type-10 reward to morale. The hp increases compound: two
					// rewards of 1000 turn 1000 hp into 1100 and then 1210.
					int talentCount = unit.talents.size();
					for (int ti = 0; ti < talentCount; ti++) {
						Talent talent = (Talent) unit.talents.get(ti);
						int rate = talent.rewardOfType3();
						unit.currentHp = unit.currentHp * rate / 10000
								+ unit.currentHp;
						unit.baseHp = rate * unit.baseHp / 10000 + unit.baseHp;
						unit.morale = talent.rewardOfType10() + unit.morale;
					}
					units.setAt(slot, unit);
				}
			}
		}
		return units;
	}

	/**
	 * Resolves a counterattack. The countering unit deals half of a plain, unblocked, non-critical
	 * hit, with a minimum of 1. The record holds only the struck unit's new hp, which may stay
	 * negative until buildSideStates clamps it.
	 */
	private ConfigNode buildAttackResult(BattleUnit attacker,
			BattleUnit target) {
		int loss = Arrays.max(1, calculateDamage(attacker, target, false, false, false) / 2);
		target.currentHp -= loss;
		ConfigNode result = new ConfigNode();
		result.put(DataNode.keyCurrentHp(), target.currentHp);
		return result;
	}

	/**
	 * Snapshot of a side's line-up: one entry per slot, with null kept for empty slots so indexes
	 * match positions, plus the seat. runBattle takes it before any turn, so the hp and morale
	 * shown are starting values.
	 */
	private static ConfigNode serializeSide(BattleSide side) {
		ConfigNode result = new ConfigNode();
		DataArray units = new DataArray();
		result.put(DataNode.keyUnits(), units);
		int unitCount = side.units.size();
		for (int slot = 0; slot < unitCount; slot++) {
			BattleUnit unit = (BattleUnit) side.units.get(slot);
			if (unit == null) {
				units.add((ConfigNode) null);
			} else {
				ConfigNode unitNode = new ConfigNode();
				Text resIdKey = DataNode.keyResId();
				Text imageKey = DataNode.keyImagePath();
				Text levelKey = DataNode.keyLevel();
				Text currentHpKey = DataNode.keyCurrentHp();
				Text maxHpKey = DataNode.keyMaxHp();
				Text moraleKey = DataNode.keyMorale();
				Text jueZhaoKey = DataNode.keyJueZhao();
				Text typeKey = DataNode.keyTypeId();
				unitNode.put(resIdKey, unit.resId);
				unitNode.put(imageKey, unit.imagePath);
				unitNode.put(levelKey, unit.level);
				unitNode.put(maxHpKey, unit.getMaxHp());
				unitNode.put(currentHpKey, unit.currentHp);
				unitNode.put(moraleKey, unit.morale);
				unitNode.put(jueZhaoKey, unit.jueZhaoId);
				unitNode.put(typeKey, unit.typeId);
				units.add(unitNode);
			}
		}
		result.put(DataNode.keySeat(), side.seat);
		return result;
	}

	/**
	 * Completes the acting unit's record with its card id if it has one, plus the active side's
	 * key and the actor's slot.
	 */
	private void writeUnitState(ConfigNode state, BattleUnit unit, int morale) {
		Text moraleKey = DataNode.keyMorale();
		Text jueZhaoKey = DataNode.keyJueZhao();
		Text turnKey = DataNode.keyTurnKey();
		Text positionKey = DataNode.keyPosition();
		Text turnValue = getTurnKey();
		BattleSide active = getActiveSide();
		if (unit.hasJueZhao()) {
			state.put(jueZhaoKey, unit.jueZhaoId);
		}
		state.put(turnKey, turnValue);
		state.put(positionKey, active.slotOf(unit));
		// Morale is written back to the unit and reported only when it actually changes.
		if (unit.morale != morale) {
			unit.morale = morale;
			state.put(moraleKey, unit.morale);
		}
	}

	/**
	 * Returns the percent applied on critical hits. It sums killRate, type-17 talent rewards, and
	 * ten times each type-20 effect amount, floors that at 0, then adds 1500 and divides by 10.
	 * killRate 500 gives 200, doubling damage; a bonus of 0 gives 150.
	 */
	private static int getEvasionRate(BattleUnit unit) {
		int bonus = unit.killRate;
		int talentCount = unit.talents.size();
		for (int ti = 0; ti < talentCount; ti++) {
			bonus += ((Talent) unit.talents.get(ti)).rewardOfType17();
		}
		int buffCount = unit.buffs.size();
		for (int bi = 0; bi < buffCount; bi++) {
			Buff buff = (Buff) unit.buffs.get(bi);
			int effectCount = buff.effects.size();
			for (int ei = 0; ei < effectCount; ei++) {
				Effect effect = (Effect) buff.effects.get(ei);
				bonus = effect.type == 20 ? effect.amount * 10 + bonus : bonus;
			}
		}
		return (Arrays.max(0, bonus) + 1500) / 10;
	}

	private BattleSide getActiveSide() {
		return playerTurn ? playerSide : enemySide;
	}

	/**
	 * Decides whether a blocked hit lets the struck unit counter. The sides must differ, the
	 * struck unit must still be alive, the attacker must not be type 2, and an attacker with a
	 * card also needs its statusA value to equal the enemy key.
	 */
	private boolean canTarget(BattleUnit attacker, BattleUnit target) {
		boolean result = false;
		if (attacker.side != target.side && target.currentHp > 0
				&& attacker.typeId != 2) {
			if (attacker.hasJueZhao()) {
				Text statusKey = DataNode.keyStatusA();
				Text status = getCardConfig(attacker).getText(statusKey);
				if (!DataNode.keyEnemy().equalsText(status)) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Percent scale derived from morale: each point above 100 adds 2 percent. Morale 100 gives
	 * 100, 150 gives 200, and 50 gives 0; below 50 the scale turns negative.
	 */
	private static int getLevelScale(BattleUnit unit) {
		return (unit.morale - 100) * 2 + 100;
	}

	private BattleSide getInactiveSide() {
		return playerTurn ? enemySide : playerSide;
	}

	/**
	 * Side key written into records for whichever side is currently active.
	 */
	private Text getTurnKey() {
		Text enemyKey = DataNode.keyEnemy();
		return playerTurn ? DataNode.keyPlayer() : enemyKey;
	}

	/**
	 * Card entry for a unit, looked up by its jueZhaoId converted to text.
	 */
	private ConfigNode getCardConfig(BattleUnit unit) {
		Text unitKey = Text.fromInt(unit.jueZhaoId);
		return cardTable.getNode(unitKey);
	}

	// Current hp of every unit on both sides, clamped at zero.
	private ConfigNode buildSideStates() {
		Text playerKey = DataNode.keyPlayer();
		Text enemyKey = DataNode.keyEnemy();
		Text currentHpKey = DataNode.keyCurrentHp();
		ConfigNode result = new ConfigNode();
		DataArray playerStates = new DataArray();
		int playerCount = playerSide.units.size();
		for (int slot = 0; slot < playerCount; slot++) {
			BattleUnit unit = (BattleUnit) playerSide.units.get(slot);
			if (unit != null) {
				ConfigNode unitNode = new ConfigNode();
				// Clamping writes back to the unit as well, so units killed with overkill end at 0
				// hp instead of a negative value.
				unit.currentHp = Arrays.max(0, unit.currentHp);
				unitNode.put(currentHpKey, unit.currentHp);
				playerStates.add(unitNode);
			} else {
				playerStates.add((ConfigNode) null);
			}
		}
		result.put(playerKey, playerStates);
		DataArray enemyStates = new DataArray();
		int enemyCount = enemySide.units.size();
		for (int slot = 0; slot < enemyCount; slot++) {
			BattleUnit unit = (BattleUnit) enemySide.units.get(slot);
			if (unit != null) {
				ConfigNode unitNode = new ConfigNode();
				unit.currentHp = Arrays.max(0, unit.currentHp);
				unitNode.put(currentHpKey, unit.currentHp);
				enemyStates.add(unitNode);
			} else {
				enemyStates.add((ConfigNode) null);
			}
		}
		result.put(enemyKey, enemyStates);
		return result;
	}

	/**
	 * True when a unit's card carries the hasJueZhao-key entry. Such actors skip the block and
	 * critical rolls and, unless their card heals, deal no damage.
	 */
	private boolean isDisabled(BattleUnit unit) {
		return unit.hasJueZhao()
				&& getCardConfig(unit).has(DataNode.keyHasJueZhao());
	}

	/**
	 * Runs the battle to completion. It returns a node holding the starting sides, the list of
	 * turn records, a result node with the win flag, and the final hp of every unit. Each loop
	 * pass is one unit's turn, and a turn record is kept only if something was written into it.
	 */
	public final ConfigNode runBattle() {
		ConfigNode result = new ConfigNode();
		ConfigNode sides = new ConfigNode();
		DataArray turns = new DataArray();
		ConfigNode extras = new ConfigNode();
		Text sideKeysKey = DataNode.keySides();
		Text turnsKey = DataNode.keyTurns();
		Text logKey = DataNode.resultKey();
		Text playerKey = DataNode.keyPlayer();
		Text enemyKey = DataNode.keyEnemy();
		// Serialized before any turn runs, so the sides entry shows the starting line-up.
		ConfigNode serializedPlayer = serializeSide(playerSide);
		ConfigNode serializedEnemy = serializeSide(enemySide);
		result.put(sideKeysKey, sides);
		result.put(turnsKey, turns);
		result.put(logKey, extras);
		sides.put(playerKey, serializedPlayer);
		sides.put(enemyKey, serializedEnemy);
		boolean playerHasUnits = playerSide.hasUnits();
		boolean enemyHasUnits = enemySide.hasUnits();
		boolean playerHasUnitsNext;
		boolean enemyHasUnitsNext;
		// A turn runs while both sides have a living unit.
		for (int looping = playerHasUnits ? (enemyHasUnits ? 1 : 0) : 0; looping != 0;
				looping = playerHasUnitsNext ? (enemyHasUnitsNext ? 1 : 0) : 0) {
			// If the side whose turn it is cannot act, play passes to the other side. If neither
			// side can act, both cursors restart at slot 0 and startWithPlayer picks the side,
			// which begins a new round.
			boolean playerCanAct = playerSide.canAct();
			boolean enemyCanAct = enemySide.canAct();
			if (playerTurn) {
				if (!playerCanAct) {
					if (enemyCanAct) {
						playerTurn = false;
					} else {
						playerTurn = startWithPlayer;
						playerSide.cursor = 0;
						enemySide.cursor = 0;
					}
				}
			} else if (!enemyCanAct) {
				if (playerCanAct) {
					playerTurn = true;
				} else {
					playerTurn = startWithPlayer;
					playerSide.cursor = 0;
					enemySide.cursor = 0;
				}
			}
			ConfigNode roundResult = new ConfigNode();
			ConfigNode buffStates = new ConfigNode();
			BattleSide activeSide = getActiveSide();
			getInactiveSide();
			int count = activeSide.units.size();
			int cursor = activeSide.cursor;
			BattleUnit actor;
			// Advances the active side's cursor past empty and dead slots. It stops one past the
			// chosen unit, so this side's next turn resumes from the following slot.
			while (true) {
				if (cursor >= count) {
					actor = null;
					break;
				}
				actor = (BattleUnit) activeSide.units.get(cursor);
				if (actor != null && actor.currentHp > 0) {
					activeSide.cursor++;
					break;
				}
				activeSide.cursor++;
				cursor++;
			}
			ConfigNode unitChanges = new ConfigNode();
			// Buffs tick from the end of the list so that removing one by index does not skip the
			// next. A buff is dropped once remaining goes below 0, so remaining 2 means its type-4
			// hp loss applies on two of the unit's turns. That loss is amount percent of base hp:
			// amount 10 on base 500 removes 50.
			for (int bi = actor.buffs.size() - 1; bi >= 0; bi--) {
				Buff buff = (Buff) actor.buffs.get(bi);
				buff.remaining--;
				if (buff.remaining < 0) {
					if (!BuffRules.isEmpty(buff.tag)) {
						buffStates.put(buff.tag, 0);
					}
					actor.removeBuff(bi);
				} else {
					int effectCount = buff.effects.size();
					for (int ei = 0; ei < effectCount; ei++) {
						Effect effect = (Effect) buff.effects.get(ei);
						if (effect.type == 4) {
							Text hpLossKey = DataNode.keyHpLoss();
							int hp = actor.currentHp;
							int maxHp = actor.baseHp;
							actor.currentHp = hp - effect.amount * maxHp / 100;
							unitChanges.put(hpLossKey, actor.currentHp);
						}
					}
				}
			}
			// A unit killed by its own ticking effects takes no action. Its hp loss is still
			// reported through the actor record.
			if (actor.currentHp > 0) {
				// effect types 1 and 2 keep the unit from acting this turn
				int hasBlockingEffect = 0;
				int buffCount = actor.buffs.size();
				for (int bi = 0; bi < buffCount; bi++) {
					Buff buff = (Buff) actor.buffs.get(bi);
					int effectCount = buff.effects.size();
					for (int ei = 0; ei < effectCount; ei++) {
						Effect effect = (Effect) buff.effects.get(ei);
						if (effect.type == 1) {
							hasBlockingEffect = 1;
							break;
						}
						if (effect.type == 2) {
							hasBlockingEffect = 1;
							break;
						}
					}
				}
				// Self-buff step for units with a card. If the card has BuffA, any buff this card
				// gave the actor earlier is removed first, so a recast replaces rather than
				// stacks. A new buff is then built from the EffectA entries.
				if (hasBlockingEffect == 0) {
					if (actor.hasJueZhao()) {
						Text unitKey = Text.fromInt(actor.jueZhaoId);
						ConfigNode unitCfg = cardTable.getNode(unitKey);
						Text buffAKey = new Text("BuffA");
						for (int bi = actor.buffs.size() - 1; bi >= 0; bi--) {
							Buff buff = (Buff) actor.buffs.get(bi);
							if (buff.sourceId == actor.jueZhaoId
									&& unitCfg.has(buffAKey)) {
								if (!BuffRules.isEmpty(buff.tag)
										&& buff.tag.equalsText(buffAKey)) {
									buffStates.put(buff.tag, 0);
								}
								actor.removeBuff(bi);
							}
						}
						Text effectAKey = new Text("EffectA");
						if (unitCfg.has(effectAKey)) {
							Buff newBuff = new Buff();
							newBuff.sourceId = actor.jueZhaoId;
							Text durationAKey = new Text("DurationA");
							// Without a DurationA entry, the buff keeps the remaining value a new
							// Buff starts with.
							if (unitCfg.has(durationAKey)) {
								newBuff.remaining = unitCfg.getInt(durationAKey);
							}
							if (unitCfg.has(buffAKey)) {
								newBuff.tag = unitCfg.getText(buffAKey);
								buffStates.put(newBuff.tag, 1);
							}
							ConfigNode effectCfg = unitCfg
									.getNode(effectAKey);
							ObjectList effectList = new ObjectList();
							ObjectList effectNames = effectCfg.keys();
							int nameCount = effectNames.size();
							Text puTongGongJiKey = DataNode.keyBuffAtkA();
							Text faShuGongJiKey = DataNode.keyBuffAtkB();
							Text jueJiKey = DataNode.keyBuffAtkC();
							Text fangYuKey = DataNode.keyBuffAtkD();
							Text hitBonusKey = DataNode.keyBuffHitBonus();
							Text critKey = DataNode.keyCritFlag();
							Text damageKey = DataNode.keyDamage();
							Text mingZhongKey = new Text("MingZhong");
							Text counterKey = DataNode.keyCounterFlag();
							Text immuneKey = DataNode.keyImmune();
							Text dodgedKey = DataNode.keyDodged();
							// Each known EffectA key becomes one effect. The four attack and
							// defence flag keys map to types 5, 7, 6 and 8 with amount 100. The
							// hit-bonus key maps to type 13, with its value stored in extra. The
							// crit, damage, MingZhong, counter and dodged keys map to types 17,
							// 21, 18, 23 and 22, with the value in amount. The immune key maps to
							// type 24, and unknown keys are ignored.
							for (int ni = 0; ni < nameCount; ni++) {
								Text nameText = (Text) effectNames.get(ni);
								if (nameText.equalsText(puTongGongJiKey)) {
									Effect effect = new Effect();
									effect.type = 5;
									effect.amount = 100;
									effectList.add(effect);
								} else if (nameText.equalsText(faShuGongJiKey)) {
									Effect effect = new Effect();
									effect.type = 7;
									effect.amount = 100;
									effectList.add(effect);
								} else if (nameText.equalsText(jueJiKey)) {
									Effect effect = new Effect();
									effect.type = 6;
									effect.amount = 100;
									effectList.add(effect);
								} else if (nameText.equalsText(fangYuKey)) {
									Effect effect = new Effect();
									effect.type = 8;
									effect.amount = 100;
									effectList.add(effect);
								} else if (nameText.equalsText(hitBonusKey)) {
									Effect effect = new Effect();
									effect.type = 13;
									effect.extra = effectCfg
											.getInt(nameText);
									effectList.add(effect);
								} else if (nameText.equalsText(critKey)) {
									Effect effect = new Effect();
									effect.type = 17;
									effect.amount = effectCfg
											.getInt(nameText);
									effectList.add(effect);
								} else if (nameText.equalsText(damageKey)) {
									Effect effect = new Effect();
									effect.type = 21;
									effect.amount = effectCfg
											.getInt(nameText);
									effectList.add(effect);
								} else if (nameText.equalsText(mingZhongKey)) {
									Effect effect = new Effect();
									effect.type = 18;
									effect.amount = effectCfg
											.getInt(nameText);
									effectList.add(effect);
								} else if (nameText.equalsText(counterKey)) {
									Effect effect = new Effect();
									effect.type = 23;
									effect.amount = effectCfg
											.getInt(nameText);
									effectList.add(effect);
								} else if (nameText.equalsText(immuneKey)) {
									Effect effect = new Effect();
									effect.type = 24;
									effectList.add(effect);
								} else if (nameText.equalsText(dodgedKey)) {
									Effect effect = new Effect();
									effect.type = 22;
									effect.amount = effectCfg
											.getInt(nameText);
									effectList.add(effect);
								}
							}
							newBuff.effects = effectList;
							actor.addBuff(newBuff);
						}
					}
					int maxPower = 0;
					DataArray actionResults = new DataArray();
					Text attackListKey = DataNode.keyAttackList();
					ObjectList targets = new ObjectList();
					// effect type 3 makes the unit strike one of its own side
					int turnFlag = 0;
					int buffEffectCount = actor.buffs.size();
					for (int bi = 0; bi < buffEffectCount; bi++) {
						Buff buff = (Buff) actor.buffs.get(bi);
						int effectCount = buff.effects.size();
						for (int ei = 0; ei < effectCount; ei++) {
							if (((Effect) buff.effects.get(ei)).type == 3) {
								turnFlag = 1;
								break;
							}
						}
					}
					// These are fetched again because playerTurn may have been changed at the top
					// of this turn.
					BattleSide mine = getActiveSide();
					BattleSide theirs = getInactiveSide();
					// Effect type 3 picks a random living ally other than the actor. If the actor
					// is alone, there is no target.
					if (turnFlag != 0) {
						// The actor is removed from the candidate list before the random pick, so
						// the roll's bound is the count of remaining allies.
						ObjectList ownUnits = mine.getUnits();
						int ownCount = ownUnits.size();
						for (int ui = 0; ui < ownCount; ui++) {
							if ((BattleUnit) ownUnits.get(ui) == actor) {
								ownUnits.removeAt(ui);
								break;
							}
						}
						int remaining = ownUnits.size();
						if (remaining > 0) {
							targets.add((BattleUnit) ownUnits
									.get(random.nextInt(remaining)));
						}
					} else if (actor.morale < 100) {
						targets.add(theirs.unitAt(mine.indexOf(actor)));
					} else {
						Text unitKey2 = Text.fromInt(actor.jueZhaoId);
						Text statusKey = DataNode.keyStatusA();
						Text statusValue = cardTable.getNode(unitKey2)
								.getText(statusKey);
						if (statusValue != null) {
							Text keyPlayerStatus = DataNode.keyPlayer();
							Text keyEnemyStatus = DataNode.keyStatusB();
							Text keyStatusC = DataNode.keyStatusC();
							Text keyStatusD = DataNode.keyStatusD();
							Text keyStatusE = DataNode.keyStatusE();
							Text bBackKey = new Text("BBack");
							// The player key targets the actor itself; statusB targets every unit
							// from theirs.getUnits; statusC every unit from mine.getUnits; statusD
							// a column and statusE a row of the opposing grid; BBack uses a
							// back-first scan. Any other value targets the single facing unit, and
							// a null value adds no target.
							boolean isSelf = statusValue.equalsText(keyPlayerStatus);
							boolean isAlly = statusValue.equalsText(keyEnemyStatus);
							boolean isRow = statusValue.equalsText(keyStatusC);
							boolean isColumn = statusValue.equalsText(keyStatusD);
							boolean isDiagonal = statusValue.equalsText(keyStatusE);
							if (isSelf) {
								targets.add(actor);
							} else if (isAlly) {
								targets.addAll(theirs.getUnits());
							} else if (isRow) {
								targets.addAll(mine.getUnits());
							} else if (isColumn) {
								// The grid is 3 by 3, and slot % 3 gives the column. The index of
								// the facing opposing unit is compared directly against that
								// remainder. Every living unit in matching slots is hit: index 1
								// hits slots 1, 4 and 7. All nine slots are read, which relies on
								// buildUnits sizing each list to nine.
								int columnIndex = theirs
										.indexOf(theirs
												.unitAt(mine.indexOf(actor)));
								ObjectList column = new ObjectList();
								for (int si = 0; si < 9; si++) {
									BattleUnit slotUnit = (BattleUnit) theirs.units
											.get(si);
									if (si % 3 == columnIndex && slotUnit != null
											&& slotUnit.currentHp > 0) {
										column.add(slotUnit);
									}
								}
								targets.addAll(column);
							} else if (isDiagonal) {
								// Finds the facing unit's slot by identity, falling back to 0 if
								// it is absent. Every living unit in that slot's row, slot / 3, is
								// hit: slot 5 gives row 1, which covers slots 3 to 5.
								BattleUnit picked = theirs
										.unitAt(mine.indexOf(actor));
								int pickedIndex = theirs.units.size();
								int si = 0;
								while (true) {
									if (si >= pickedIndex) {
										si = 0;
										break;
									}
									if ((BattleUnit) theirs.units.get(si) == picked) {
										break;
									}
									si++;
								}
								int rowIndex = si / 3;
								ObjectList row = new ObjectList();
								for (int sj = 0; sj < 9; sj++) {
									BattleUnit slotUnit = (BattleUnit) theirs.units
											.get(sj);
									if (sj / 3 == rowIndex && slotUnit != null
											&& slotUnit.currentHp > 0) {
										row.add(slotUnit);
									}
								}
								targets.addAll(row);
							} else if (statusValue.equalsText(bBackKey)) {
								// Scans the opposing grid in a fixed order and takes the first
								// living unit. From actor slot 0 the order is 6, 3, 0, then 7, 4,
								// 1, then 8, 5, 2. Slot 1 starts with 7, 4, 1, then 6, 3, 0. Any
								// other slot starts with 8, 5, 2.
								int slotIndex = mine.indexOf(actor);
								IntList order = new IntList();
								if (slotIndex == 0) {
									order.add(6);
									order.add(3);
									order.add(0);
									order.add(7);
									order.add(4);
									order.add(1);
									order.add(8);
									order.add(5);
									order.add(2);
								} else if (slotIndex == 1) {
									order.add(7);
									order.add(4);
									order.add(1);
									order.add(6);
									order.add(3);
									order.add(0);
									order.add(8);
									order.add(5);
									order.add(2);
								} else {
									order.add(8);
									order.add(5);
									order.add(2);
									order.add(7);
									order.add(4);
									order.add(1);
									order.add(6);
									order.add(3);
									order.add(0);
								}
								int oi = 0;
								BattleUnit backTarget;
								while (true) {
									if (oi >= 9) {
										backTarget = null;
										break;
									}
									int slotChoice = order.get(oi);
									backTarget = (BattleUnit) theirs.units
											.get(slotChoice);
									if (backTarget != null
											&& backTarget.currentHp > 0) {
										break;
									}
									oi++;
								}
								targets.add(backTarget);
							} else {
								targets.add(theirs
										.unitAt(mine.indexOf(actor)));
							}
						}
					}
					// Targets are resolved one at a time: dodge roll, and then, unless dodged, the
					// card's buff on the target, the block roll, the morale gain, the critical
					// roll, and finally healing or damage. maxPower tracks the largest morale gain
					// the actor earns across all its targets.
					int targetCount = targets.size();
					for (int ti = 0; ti < targetCount; ti++) {
						BattleUnit target = (BattleUnit) targets.get(ti);
						ConfigNode resultNode = new ConfigNode();
						Text unitKey3 = Text.fromInt(actor.jueZhaoId);
						Text statusKey3 = DataNode.keyStatusA();
						Text statusValue3 = cardTable.getNode(unitKey3)
								.getText(statusKey3);
						DataNode.keyEnemy().equalsText(statusValue3);
						int kind = actor.typeId;
						Text sideKey = DataNode.keyTurnKey();
						Text slotKey = DataNode.keyPosition();
						int targetSlot = target.side.slotOf(target);
						// Records which side and slot this result applies to.
						resultNode.put(sideKey, target.side.key);
						resultNode.put(slotKey, targetSlot);
						Text keyDodgeOut = DataNode.keyDodged();
						Text keyMoraleOut = DataNode.keyMorale();
						DataNode.keyHasJueZhao();
						Text keyFixed = DataNode.keyFixedDamage();
						Text keyHpNow = DataNode.keyCurrentHp();
						Text keyCritOut = DataNode.keyCritFlag();
						Text keyCounterOut = DataNode.keyCounterFlag();
						Text keyCounterDamage = DataNode.keyCounterDamage();
						// dodge roll, only against the other side
						boolean dodged;
						if (actor.side != target.side) {
							// Dodge chance is in per mille. The target's side is dodgeRate plus
							// type-12 talent rewards, ten per point of type-22 effects and 200 per
							// type-7 effect, floored at 0. The actor's slotH plus type-16 talents
							// and ten per point of type-18 effects is subtracted, and the result
							// is capped at 850. Example: 300 against 100 gives 200, a 20 percent
							// chance.
							int hitPower = target.dodgeRate;
							int talentCount = target.talents.size();
							for (int tj = 0; tj < talentCount; tj++) {
								hitPower += ((Talent) target.talents
										.get(tj)).rewardOfType12();
							}
							int buffCountT = target.buffs.size();
							for (int tj = 0; tj < buffCountT; tj++) {
								Buff buff = (Buff) target.buffs.get(tj);
								int effectCountT = buff.effects.size();
								for (int tk = 0; tk < effectCountT; tk++) {
									Effect effect = (Effect) buff.effects
											.get(tk);
									if (effect.type == 22) {
										hitPower += effect.amount * 10;
									}
									if (effect.type == 7) {
										hitPower += 200;
									}
								}
							}
							int hitValue = Arrays.max(0, hitPower);
							int evadeValue = actor.slotH;
							int evadeCount = actor.talents.size();
							for (int tj = 0; tj < evadeCount; tj++) {
								evadeValue += ((Talent) actor.talents
										.get(tj)).rewardOfType16();
							}
							int buffCountA = actor.buffs.size();
							for (int tj = 0; tj < buffCountA; tj++) {
								Buff buff = (Buff) actor.buffs.get(tj);
								int effectCountA = buff.effects.size();
								for (int tk = 0; tk < effectCountA; tk++) {
									Effect effect = (Effect) buff.effects
											.get(tk);
									evadeValue = effect.type == 18
											? effect.amount * 10 + evadeValue
											: evadeValue;
								}
							}
							int chance = Arrays
									.min(hitValue
											- Arrays.max(0, evadeValue),
											850);
							if (random.nextInt(1000) < chance) {
								dodged = true;
							} else {
								dodged = false;
							}
						} else {
							dodged = false;
						}
						int resultTurn;
						// A dodge ends processing for this target. Type-1 targets gain 15 morale,
						// that morale is reported, and the actor earns 0 morale from this target.
						if (dodged) {
							resultNode.put(keyDodgeOut, 1);
							if (target.typeId == 1) {
								target.morale += 15;
							}
							resultNode.put(keyMoraleOut, target.morale);
							resultTurn = 0;
						} else {
							// Card buff step on the target. Unless the card has OverlayB, buffs
							// this card placed earlier are removed whenever the card defines
							// BuffB, so a new cast replaces them.
							if (actor.hasJueZhao()) {
								ConfigNode targetCfg = new ConfigNode();
								Text unitKey4 = Text.fromInt(actor.jueZhaoId);
								ConfigNode cfg4 = cardTable.getNode(unitKey4);
								Text overlayBKey = new Text("OverlayB");
								Text buffBKey = new Text("BuffB");
								if (!cfg4.has(overlayBKey)) {
									for (int bi2 = target.buffs.size()
											- 1; bi2 >= 0; bi2--) {
										Buff buff = (Buff) target.buffs
												.get(bi2);
										if (buff.sourceId == actor.jueZhaoId
												&& cfg4.has(buffBKey)) {
											if (!BuffRules
													.isEmpty(buff.tag)
													&& buff.tag
															.equalsText(buffBKey)) {
												targetCfg.put(buff.tag, 0);
											}
											target.removeBuff(bi2);
										}
									}
								}
								// RateB is the infliction chance in percent; when it is absent or
								// exactly 100, the buff always lands. Otherwise the accuracy lead
								// over the target's evasion, expressed as a percent of accuracy,
								// is added. Example: rate 50, accuracy 80 and evasion 20 give 50 +
								// 60 * 100 / 80 = 125.
								Text rateBKey = new Text("RateB");
								boolean hasRate = cfg4.has(rateBKey);
								int rate = 100;
								if (hasRate) {
									rate = cfg4.getInt(rateBKey);
								}
								int rollOk;
								if (rate == 100) {
									rollOk = 1;
								} else {
									int accuracy2 = actor.getAccuracy();
									int rateAdjust = rate + Arrays
											.max(0, accuracy2
													- target.getEvasion())
											* 100 / accuracy2;
									rollOk = random.nextInt(100) <= rateAdjust
											? 1 : 0;
								}
								if (rollOk != 0) {
									Text effectBKey = new Text("EffectB");
									if (cfg4.has(effectBKey)) {
										Buff newBuffB = new Buff();
										newBuffB.sourceId = actor.jueZhaoId;
										Text durationBKey = new Text("DurationB");
										if (cfg4.has(durationBKey)) {
											newBuffB.remaining = cfg4
													.getInt(durationBKey);
										}
										if (cfg4.has(buffBKey)) {
											newBuffB.tag = cfg4
													.getText(buffBKey);
											targetCfg.put(newBuffB.tag, 1);
										}
										ConfigNode effectCfgB = cfg4
												.getNode(effectBKey);
										ObjectList effectListB = new ObjectList();
										ObjectList effectNamesB = effectCfgB
												.keys();
										int nameCountB = effectNamesB.size();
										Text clearKey = new Text("Clear");
										Text moraleKeyB = DataNode.keyMorale();
										Text kongZhiKey = new Text("KongZhi");
										Text stunKey = DataNode.keyStunFlag();
										Text silenceKey = DataNode
												.keySilenceFlag();
										Text blockKey = DataNode
												.keyBlockFlag();
										Text puTongGongJiKeyB = new Text(
												"PuTongGongJi");
										Text faShuGongJiKeyB = new Text(
												"FaShuGongJi");
										Text hitBonusKeyB = DataNode
												.keyBuffHitBonus();
										Text puTongGongJiRKey = new Text(
												"PuTongGongJiR");
										Text faShuGongJiRKey = new Text(
												"FaShuGongJiR");
										Text jueJiGongJiRKey = new Text(
												"JueJiGongJiR");
										Text puTongFangYuKey = new Text(
												"PuTongFangYu");
										Text faShuFangYuKey = new Text(
												"FaShuFangYu");
										Text jueJiFangYuKey = new Text(
												"JueJiFangYu");
										Text puTongFangYuRKey = new Text(
												"PuTongFangYuR");
										Text faShuFangYuRKey = new Text(
												"FaShuFangYuR");
										Text jueJiFangYuRKey = new Text(
												"JueJiFangYuR");
										// Each EffectB key is handled on its own. Clear removes
										// target buffs whose tags are listed, the morale key
										// changes target morale immediately, and the remaining
										// known keys become effects of the new buff. Unknown keys
										// are skipped.
										for (int ni = 0; ni < nameCountB; ni++) {
											Text nameB = (Text) effectNamesB
													.get(ni);
											boolean isClear = nameB
													.equalsText(clearKey);
											boolean isMorale = nameB
													.equalsText(moraleKeyB);
											boolean isKongZhi = nameB
													.equalsText(kongZhiKey);
											boolean isStun = nameB
													.equalsText(stunKey);
											boolean isSilence = nameB
													.equalsText(silenceKey);
											boolean isPuTongGj = nameB
													.equalsText(puTongGongJiKeyB);
											boolean isFaShuGj = nameB
													.equalsText(faShuGongJiKeyB);
											boolean isHitBonus = nameB
													.equalsText(hitBonusKeyB);
											boolean isPuTongGjR = nameB
													.equalsText(puTongGongJiRKey);
											boolean isFaShuGjR = nameB
													.equalsText(faShuGongJiRKey);
											boolean isJueJiGjR = nameB
													.equalsText(jueJiGongJiRKey);
											boolean isPuTongFy = nameB
													.equalsText(puTongFangYuKey);
											boolean isFaShuFy = nameB
													.equalsText(faShuFangYuKey);
											boolean isJueJiFy = nameB
													.equalsText(jueJiFangYuKey);
											boolean isPuTongFyR = nameB
													.equalsText(puTongFangYuRKey);
											boolean isFaShuFyR = nameB
													.equalsText(faShuFangYuRKey);
											boolean isJueJiFyR = nameB
													.equalsText(jueJiFangYuRKey);
											boolean isBlock = nameB
													.equalsText(blockKey);
											// Clear reads an array of tag names. Matching target
											// buffs are removed from the end of the list and
											// reported as 0 in the target's buff states.
											if (isClear) {
												DataArray clearArray = effectCfgB
														.getArray(nameB);
												int clearCount = clearArray
														.size();
												if (clearCount > 0) {
													ObjectList clearNames = new ObjectList();
													for (int ci = 0; ci < clearCount; ci++) {
														clearNames.add(clearArray
																.get(ci));
													}
													for (int ci = target.buffs
															.size()
															- 1; ci >= 0; ci--) {
														Buff buffC = (Buff) target.buffs
																.get(ci);
														int nameTotal = clearNames
																.size();
														int nj = 0;
														int matched;
														while (true) {
															if (nj >= nameTotal) {
																matched = 0;
																break;
															}
															Text clearName = (Text) clearNames
																	.get(nj);
															if (buffC.tag != null
																	&& clearName
																			.equalsText(buffC.tag)) {
																matched = 1;
																break;
															}
															nj++;
														}
														if (matched != 0) {
															targetCfg.put(buffC.tag,
																	0);
															target.removeBuff(ci);
														}
													}
												}
											} else {
												Effect effectNew;
												// KongZhi gives type 3, which on the target's own
												// turn makes it strike a random unit of its own
												// side.
												if (isKongZhi) {
													effectNew = new Effect();
													effectNew.type = 3;
												} else {
													if (isMorale) {
														// values up to 100 are added, larger ones scale in per mille
														int valueC = effectCfgB
																.getInt(nameB);
														if (Arrays.abs(valueC) <= 100) {
															// Small values add directly, floored at 0: -30 on
															// morale 20 gives 0, not -10.
															int newFace = Arrays
																	.max(0,
																			valueC
																					+ target.morale);
															if (newFace != target.morale) {
																target.morale = newFace;
																resultNode
																		.put(moraleKeyB,
																				target.morale);
															}
															continue;
														}
														// Large values become a per-mille factor: 1200
														// becomes 2200, so morale 100 becomes 220, and -500
														// becomes 500, which halves morale.
														int curMorale = target.morale;
														valueC += 1000;
														int newFace2 = Arrays
																.max(0,
																		valueC
																				* curMorale
																				/ 1000);
														if (newFace2 != target.morale) {
															target.morale = newFace2;
															resultNode
																	.put(moraleKeyB,
																			target.morale);
														}
														continue;
													}
													// Stun and silence become types 1 and 2, which stop
													// the holder from acting. The block-flag key becomes
													// type 4, an hp loss of amount percent of base hp on
													// each tick.
													if (isStun) {
														effectNew = new Effect();
														effectNew.type = 1;
													} else if (isSilence) {
														effectNew = new Effect();
														effectNew.type = 2;
													} else if (isBlock) {
														effectNew = new Effect();
														effectNew.type = 4;
														effectNew.amount = effectCfgB
																.getInt(nameB);
													} else if (isPuTongGj) {
														effectNew = new Effect();
														effectNew.type = 11;
														effectNew.extra = effectCfgB
																.getInt(nameB);
													} else if (isFaShuGj) {
														effectNew = new Effect();
														effectNew.type = 15;
														effectNew.extra = effectCfgB
																.getInt(nameB);
													} else if (isHitBonus) {
														effectNew = new Effect();
														effectNew.type = 13;
														effectNew.extra = effectCfgB
																.getInt(nameB);
													} else {
														// The R variants scale with the caster instead:
														// extra is the value as a percent of accuracy plus
														// attack under attackMode 1, or of accuracy plus
														// morale otherwise. Example: value 20 with accuracy
														// 50 and attack 150 gives extra 40. The R variants
														// map to the same types as their flat counterparts.
														if (isPuTongGjR) {
															Effect effect4 = new Effect();
															effect4.type = 11;
															int accuracyB = actor
																	.getAccuracy();
															int attackB = actor
																	.getAttack();
															int moraleB = actor
																	.getMorale();
															int valueB = effectCfgB
																	.getInt(nameB);
															if (actor.attackMode == 1) {
																effect4.extra = valueB
																		* (accuracyB + attackB)
																		/ 100;
															} else {
																effect4.extra = valueB
																		* (accuracyB + moraleB)
																		/ 100;
															}
															effectListB
																	.add(effect4);
															continue;
														}
														if (isFaShuGjR) {
															Effect effect4 = new Effect();
															effect4.type = 15;
															int accuracyB = actor
																	.getAccuracy();
															int attackB = actor
																	.getAttack();
															int moraleB = actor
																	.getMorale();
															int valueB = effectCfgB
																	.getInt(nameB);
															if (actor.attackMode == 1) {
																effect4.extra = valueB
																		* (accuracyB + attackB)
																		/ 100;
															} else {
																effect4.extra = valueB
																		* (accuracyB + moraleB)
																		/ 100;
															}
															effectListB
																	.add(effect4);
															continue;
														}
														if (isJueJiGjR) {
															Effect effect4 = new Effect();
															effect4.type = 13;
															int accuracyB = actor
																	.getAccuracy();
															int attackB = actor
																	.getAttack();
															int moraleB = actor
																	.getMorale();
															int valueB = effectCfgB
																	.getInt(nameB);
															if (actor.attackMode == 1) {
																effect4.extra = valueB
																		* (accuracyB + attackB)
																		/ 100;
															} else {
																effect4.extra = valueB
																		* (accuracyB + moraleB)
																		/ 100;
															}
															effectListB
																	.add(effect4);
															continue;
														}
														if (isPuTongFy) {
															effectNew = new Effect();
															effectNew.type = 12;
															effectNew.extra = effectCfgB
																	.getInt(nameB);
														} else if (isFaShuFy) {
															effectNew = new Effect();
															effectNew.type = 16;
															effectNew.extra = effectCfgB
																	.getInt(nameB);
														} else if (isJueJiFy) {
															effectNew = new Effect();
															effectNew.type = 14;
															effectNew.extra = effectCfgB
																	.getInt(nameB);
														} else {
															if (isPuTongFyR) {
																Effect effect4 = new Effect();
																effect4.type = 12;
																int accuracyB = actor
																		.getAccuracy();
																int attackB = actor
																		.getAttack();
																int moraleB = actor
																		.getMorale();
																int valueB = effectCfgB
																		.getInt(nameB);
																if (actor.attackMode == 1) {
																	effect4.extra = valueB
																			* (accuracyB + attackB)
																			/ 100;
																} else {
																	effect4.extra = valueB
																			* (accuracyB + moraleB)
																			/ 100;
																}
																effectListB
																		.add(effect4);
																continue;
															}
															if (isFaShuFyR) {
																Effect effect4 = new Effect();
																effect4.type = 16;
																int accuracyB = actor
																		.getAccuracy();
																int attackB = actor
																		.getAttack();
																int moraleB = actor
																		.getMorale();
																int valueB = effectCfgB
																		.getInt(nameB);
																if (actor.attackMode == 1) {
																	effect4.extra = valueB
																			* (accuracyB + attackB)
																			/ 100;
																} else {
																	effect4.extra = valueB
																			* (accuracyB + moraleB)
																			/ 100;
																}
																effectListB
																		.add(effect4);
																continue;
															}
															if (!isJueJiFyR) {
																continue;
															}
															effectNew = new Effect();
															effectNew.type = 14;
															int accuracyB = actor
																	.getAccuracy();
															int attackB = actor
																	.getAttack();
															int moraleB = actor
																	.getMorale();
															int valueB = effectCfgB
																	.getInt(nameB);
															if (actor.attackMode == 1) {
																effectNew.extra = valueB
																		* (accuracyB + attackB)
																		/ 100;
															} else {
																effectNew.extra = valueB
																		* (accuracyB + moraleB)
																		/ 100;
															}
														}
													}
												}
												effectListB.add(effectNew);
											}
										}
										newBuffB.effects = effectListB;
										target.addBuff(newBuffB);
									}
								}
								// Target buff changes are reported only when something was
								// actually added or removed.
								if (targetCfg.size() > 0) {
									resultNode.put(
											DataNode.keyBuffStates(),
											targetCfg);
								}
							}
							Text unitKey5 = Text.fromInt(actor.jueZhaoId);
							ConfigNode cfg5 = cardTable.getNode(unitKey5);
							// block roll: halves the damage and may let the target counter
							boolean isHit;
							if (actor.attackMode != 2
									&& actor.side != target.side
									&& !isDisabled(actor)) {
								// Block chance is in per mille. The target's side is blockRate
								// plus type-13 talents, ten per point of type-23 effects, 500 per
								// type-5 effect and 300 per type-8 effect, floored at 0. The
								// actor's breakRate plus type-14 talents and ten per point of
								// type-19 effects is subtracted, and the result is capped at 850.
								int accuracyBase = target.blockRate;
								int talentCountH = target.talents.size();
								for (int tj = 0; tj < talentCountH; tj++) {
									accuracyBase += ((Talent) target.talents
											.get(tj)).rewardOfType13();
								}
								int buffCountH = target.buffs.size();
								for (int tj = 0; tj < buffCountH; tj++) {
									Buff buff = (Buff) target.buffs.get(tj);
									int effectCountH = buff.effects.size();
									for (int tk = 0; tk < effectCountH; tk++) {
										Effect effect = (Effect) buff.effects
												.get(tk);
										if (effect.type == 23) {
											accuracyBase += effect.amount * 10;
										}
										if (effect.type == 5) {
											accuracyBase += 500;
										}
										if (effect.type == 8) {
											accuracyBase += 300;
										}
									}
								}
								int hitBase = Arrays.max(0, accuracyBase);
								int evadeRate2 = actor.breakRate;
								int countS = actor.talents.size();
								for (int tj = 0; tj < countS; tj++) {
									evadeRate2 += ((Talent) actor.talents
											.get(tj)).rewardOfType14();
								}
								int buffCountS = actor.buffs.size();
								for (int tj = 0; tj < buffCountS; tj++) {
									Buff buff = (Buff) actor.buffs.get(tj);
									int effectCountS = buff.effects.size();
									for (int tk = 0; tk < effectCountS; tk++) {
										Effect effect = (Effect) buff.effects
												.get(tk);
										evadeRate2 = effect.type == 19
												? effect.amount * 10
														+ evadeRate2
												: evadeRate2;
									}
								}
								int chance2 = Arrays.min(
										hitBase - Arrays.max(0, evadeRate2), 850);
								if (random.nextInt(1000) < chance2) {
									isHit = true;
								} else {
									isHit = false;
								}
							} else {
								// attackMode 2 attackers, same-side strikes and disabled actors
								// are never blocked.
								isHit = false;
							}
							// A target struck by a plain attacker gains 25 morale, reported in its
							// record; card users grant no morale.
							if (!actor.hasJueZhao()) {
								target.morale += 25;
								resultNode.put(keyMoraleOut, target.morale);
							}
							// critical roll, skipped when the hit was blocked
							boolean critical = false;
							if (!isHit) {
								if (!isDisabled(actor)
										&& actor.side != target.side) {
									// Critical chance is in per mille: hitRate plus type-11
									// talents, ten per point of type-17 effects and 300 per type-6
									// effect, floored at 0, minus the target's guard, capped at
									// 850. Same-side strikes never roll a critical.
									int uStat = actor.hitRate;
									int talentCountC = actor.talents.size();
									for (int tj = 0; tj < talentCountC; tj++) {
										uStat += ((Talent) actor.talents
												.get(tj)).rewardOfType11();
									}
									int buffCountC = actor.buffs.size();
									for (int tj = 0; tj < buffCountC; tj++) {
										Buff buff = (Buff) actor.buffs.get(tj);
										int effectCountC = buff.effects.size();
										for (int tk = 0; tk < effectCountC; tk++) {
											Effect effect = (Effect) buff.effects
													.get(tk);
											if (effect.type == 17) {
												uStat += effect.amount * 10;
											}
											if (effect.type == 6) {
												uStat += 300;
											}
										}
									}
									int critCheck = Arrays
											.min(Arrays.max(0, uStat)
													- target.getGuard(), 850);
									if (random.nextInt(1000) < critCheck) {
										critical = true;
									} else {
										critical = false;
									}
								} else {
									critical = false;
								}
							}
							// A card with a fixed-damage entry heals the target instead of
							// damaging it, capped at the target's max hp, and a critical enlarges
							// the heal. Otherwise, a non-disabled actor deals damage, using the
							// skill formula when it has a card.
							int healFlag = actor.hasJueZhao()
									&& cfg5.has(keyFixed)
									? 1 : 0;
							boolean disabledNow = isDisabled(actor);
							if (healFlag != 0) {
								target.currentHp = calculateRecovery(actor,
										critical) + target.currentHp;
								int maxOut = target.getMaxHp();
								if (target.currentHp > maxOut) {
									target.currentHp = maxOut;
								}
								resultNode.put(keyHpNow, target.currentHp);
							} else if (!disabledNow) {
								boolean hasJz = actor.hasJueZhao();
								int damageOut = calculateDamage(actor, target,
										isHit, hasJz, critical);
								target.currentHp -= damageOut;
								Text xiXueKey = new Text("XiXue");
								// XiXue drains: the actor regains that percent of the damage it
								// dealt, capped at its max hp, and its new hp goes into its own
								// record. Example: 80 damage with XiXue 25 heals 20.
								if (hasJz && cfg5.has(xiXueKey)) {
									actor.currentHp = damageOut
											* cfg5.getInt(
													xiXueKey) / 100
											+ actor.currentHp;
									int maxSelf = actor.getMaxHp();
									actor.currentHp = Arrays.min(
											actor.currentHp, maxSelf);
									unitChanges.put(keyHpNow,
											actor.currentHp);
								}
								resultNode.put(keyHpNow, target.currentHp);
							}
							// Sets the morale the actor earns from this target: 25, or 50 on a
							// critical by a type-2 actor.
							if (critical) {
								resultNode.put(keyCritOut, 1);
								if (actor.typeId == 2) {
									resultTurn = 50;
								} else {
									resultTurn = 25;
								}
							} else {
								resultTurn = 25;
							}
							// A block is reported with the counter flag. Type-3 targets gain 10
							// morale, and when canTarget allows it, the target strikes back
							// immediately.
							if (isHit) {
								resultNode.put(keyCounterOut, 1);
								if (target.typeId == 3) {
									target.morale += 10;
									resultNode.put(keyMoraleOut,
											target.morale);
								}
								if (canTarget(actor, target)) {
									resultNode.put(keyCounterDamage,
											buildAttackResult(target, actor));
								}
							}
						}
						actionResults.add(resultNode);
						// Keeps the highest gain across all targets, so hitting three units still
						// earns 25 (or 50), not 75.
						if (resultTurn <= maxPower) {
							resultTurn = maxPower;
						}
						maxPower = resultTurn;
					}
					if (actionResults.size() > 0) {
						roundResult.put(attackListKey, actionResults);
					}
					int nextMorale;
					// A card user's morale resets to the card's morale entry, or 0 without one.
					// Other units add the best gain: morale 90 after a landed plain hit becomes
					// 115, enough for card targeting on their next turn.
					if (actor.hasJueZhao()) {
						ConfigNode cfgJ = getCardConfig(actor);
						Text moraleKeyJ = DataNode.keyMorale();
						nextMorale = 0;
						if (cfgJ.has(moraleKeyJ)) {
							nextMorale = cfgJ.getInt(moraleKeyJ);
						}
					} else {
						nextMorale = actor.morale + maxPower;
					}
					writeUnitState(unitChanges, actor, nextMorale);
				}
			}
			// Units held by type 1 or 2 effects, or killed by ticking effects, skip the action but
			// still report buff expiries and hp loss here.
			if (buffStates.size() > 0) {
				unitChanges.put(DataNode.keyBuffStates(), buffStates);
			}
			if (unitChanges.size() > 0) {
				Text turnKeyOut = DataNode.keyTurnKey();
				// When writeUnitState did not run, the side key and slot are added here so that
				// every actor record identifies its unit.
				if (!unitChanges.has(turnKeyOut)) {
					Text positionKeyOut = DataNode.keyPosition();
					Text turnValueOut = getTurnKey();
					BattleSide activeOut = getActiveSide();
					unitChanges.put(turnKeyOut, turnValueOut);
					unitChanges.put(positionKeyOut, activeOut.slotOf(actor));
				}
				roundResult.put(DataNode.keyActorState(), unitChanges);
			}
			// Sides alternate after every unit's turn. The check at the start of the next turn
			// redirects play if that side has no unit left to act.
			if (playerTurn) {
				playerTurn = false;
			} else {
				playerTurn = true;
			}
			// Turns that produced nothing are left out of the list.
			if (roundResult.size() > 0) {
				turns.add(roundResult);
			}
			// Checked after each turn, so the loop ends as soon as either side has no living unit
			// left.
			playerHasUnitsNext = playerSide.hasUnits();
			enemyHasUnitsNext = enemySide.hasUnits();
		}
		// The player wins when the enemy side has no living unit left.
		extras.put(DataNode.winKey(), !enemySide.hasUnits());
		// Final hp for every slot on both sides, clamped at 0.
		result.put(DataNode.keyDataState(), buildSideStates());
		return result;
	}

	/**
	 * Prepares a battle and must run before runBattle. It builds both nine-slot sides, reads the
	 * card table, links each unit to its side, adds the player units' hp to totalHp, copies both
	 * seats and resets playerTurn. Overrides, when non-null, become every unit's talent list on
	 * that side.
	 */
	public final void setup(ObjectList playerUnits, ObjectList enemyUnits,
			ObjectList playerOverrides, ObjectList enemyOverrides) {
		int index = 0;
		ObjectList playerList = buildUnits(playerUnits, playerOverrides);
		ObjectList enemyList = buildUnits(enemyUnits, enemyOverrides);
		// The card table comes from the shared GameState instance; runBattle reads it for every
		// card lookup.
		cardTable = GameState.getInstance().residenceData.map.config;
		playerSide = new BattleSide();
		playerSide.key = DataNode.keyPlayer();
		int playerCount = playerList.size();
		for (int slot = 0; slot < playerCount; slot++) {
			BattleUnit unit = (BattleUnit) playerList.get(slot);
			if (unit != null) {
				// Each unit needs its side for the same-side checks, counters and slot lookups in
				// runBattle.
				unit.side = playerSide;
				int totalBefore = this.totalHp;
				this.totalHp = unit.currentHp + totalBefore;
			}
		}
		playerSide.units = playerList;
		enemySide = new BattleSide();
		enemySide.key = DataNode.keyEnemy();
		int enemyCount = enemyList.size();
		for (; index < enemyCount; index++) {
			BattleUnit unit = (BattleUnit) enemyList.get(index);
			if (unit != null) {
				unit.side = enemySide;
			}
		}
		enemySide.units = enemyList;
		playerSide.seat = playerSeat;
		enemySide.seat = enemySeat;
		playerTurn = startWithPlayer;
	}
}
