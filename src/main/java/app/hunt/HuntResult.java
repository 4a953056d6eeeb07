/*
 * Holds the totals of one automatic hunt: balls used, money spent and the ordered HuntTurn scans.
 * caughtMonsters flattens the caught Monsters into a new list, in turn order and then in each
 * turn's monster order.
 */
package app.hunt;

import app.platform.ObjectList;
import app.base.BaseState;

public final class HuntResult extends BaseState {

	public int ballsUsed;

	public int moneySpent;

	public ObjectList turns = null;

	public HuntResult() {
		this.turns = new ObjectList();
	}

	public ObjectList caughtMonsters() {
		ObjectList caught = new ObjectList();
		int turnCount = this.turns.size();
		for (int i = 0; i < turnCount; i++) {
			HuntTurn turn = (HuntTurn) this.turns.get(i);
			ObjectList caughtInTurn = new ObjectList();
			int monsterCount = turn.monsters.size();
			for (int j = 0; j < monsterCount; j++) {
				Monster monster = (Monster) turn.monsters.get(j);
				if (monster.caught) {
					caughtInTurn.add(monster);
				}
			}
			caught.addAll(caughtInTurn);
		}
		return caught;
	}

}
