/*
 * Runs a batch pass over the manor. init snapshots qualifying behaviors from host.overlays and
 * qualifying tile actions from host.tileRows, and update then works through both queues one step
 * at a time. Once both queues are empty it waits for the state machine's pending request count to
 * reach zero. It then re-enables daily-target auto submission, submits what was held, and lowers
 * the request count it raised in init. init must run before update, which dereferences both lists.
 */
package game.stage.task;

import app.object.MapObject;
import app.platform.ObjectList;
import app.platform.Painter;
import app.farm.PetItem;
import sprite.Actor;
import app.city.ManorScene;
import app.state.village.AcceptTradeBehavior;
import app.state.village.Behavior;
import app.state.village.VillageBehavior;
import app.state.walk.UnitAction;

public final class ObjectiveWatchTask extends Actor {
	public ManorScene host = null;
	public int mode;
	public int pendingMode;
	public int timer;
	public ObjectList unitsList = null;
	public ObjectList itemsList = null;

	public final void init(ManorScene host) {
		this.host = host;
		// Daily-target progress is held back during the run and reported in one batch only
		// when the task ends.
		host.game.dailyTargetData.autoSubmit = false;
		int count = host.overlays.size();
		this.unitsList = new ObjectList();

		// Type 1 behaviors qualify with pivotX 0, and type 2 with pivotX 1 or 3; the same tests
		// are made again when each entry is processed.
		for (int index = 0; index < count; ++index) {
			Behavior behavior = (Behavior) host.overlays.get(index);
			boolean include = false;
			switch (behavior.type) {
			case 1:
				if (((AcceptTradeBehavior) behavior).sprite.pivotX == 0) {
					include = true;
				}
				break;
			case 2:
				switch (((VillageBehavior) behavior).sprite.pivotX) {
				case 1:
				case 3:
					include = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			if (include) {
				this.unitsList.add(behavior);
			}
		}

		this.itemsList = new ObjectList();

		// Rows and columns are walked from the last index down, so itemsList is in reverse grid
		// order and the last row's last qualifying tile is handled first.
		for (int row = host.tileRows.size() - 1; row >= 0; --row) {
			ObjectList tiles = (ObjectList) host.tileRows.get(row);

			for (int column = tiles.size() - 1; column >= 0; --column) {
				UnitAction action = (UnitAction) tiles.get(column);
				if (action != null && action.data != null) {
					switch (action.data.config.kind) {
					case 1:
						PetItem pet = (PetItem) action.data;
						if (MapObject.getProgress(pet) > 20) {
							this.itemsList.add(action);
						}
						break;
					case 3:
						if (action.state == 8) {
							this.itemsList.add(action);
						}
						break;
					default:
						break;
					}
				}
			}
		}

		// This increment is matched by decrementRequestCount when mode 1 finishes.
		host.game.stateMachine.incrementRequestCount();
		this.pendingMode = 0;
		// This update switches into mode 0 and resets timer to 0, so no entry is processed until
		// the next update.
		this.update();
	}

	@Override
	public final void update() {
		if (!this.done) {
			// timer is incremented before a mode switch resets it, so the first update in a mode
			// sees 0. In mode 0, entries are therefore handled when timer is 1, 4, 7 and so on.
			++this.timer;
			if (this.pendingMode >= 0) {
				this.mode = this.pendingMode;
				this.pendingMode = -1;
				this.timer = 0;
			}

			switch (this.mode) {
			case 0:
				// handle one queued unit and one queued item every third tick
				if (this.timer % 3 == 1) {
					int unitCount = this.unitsList.size();
					int itemCount = this.itemsList.size();
					// When both queues are empty, only the switch to mode 1 is queued; it takes
					// effect on the next update.
					if (unitCount == 0 && itemCount == 0) {
						this.pendingMode = 1;
						break;
					}

					if (unitCount > 0) {
						Behavior behavior = (Behavior) this.unitsList.get(0);
						switch (behavior.type) {
						case 1:
							AcceptTradeBehavior trade = (AcceptTradeBehavior) behavior;
							// Conditions are checked again because the sprite or item may have
							// changed since init. An entry that no longer qualifies is still
							// removed, unchanged.
							if (trade.sprite.pivotX == 0) {
								trade.sprite.pivotY = 1;
							}
							break;
						case 2:
							VillageBehavior village = (VillageBehavior) behavior;
							switch (village.sprite.pivotX) {
							case 1:
							case 3:
								village.sprite.pivotY = 2;
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}

						this.unitsList.removeAt(0);
					}

					if (itemCount > 0) {
						UnitAction action = (UnitAction) this.itemsList.get(0);
						switch (action.data.config.kind) {
						case 1:
							PetItem pet = (PetItem) action.data;
							if (MapObject.getProgress(pet) > 20) {
								this.host.harvestBuilding(action);
							}
							break;
						case 3:
							if (action.state == 8) {
								action.active = true;
							}
							break;
						default:
							break;
						}

						this.itemsList.removeAt(0);
					}
				}
				break;
			case 1:
				// Finishing waits for the pending request count to drop to zero or below. Auto
				// submission is turned back on before submitPending, so later progress is no
				// longer held back.
				if (this.host.game.stateMachine.getPendingRequestCount() <= 0) {
					this.done = true;
					this.host.game.dailyTargetData.autoSubmit = true;
					this.host.game.dailyTargetData.submitPending();
					this.host.game.stateMachine.decrementRequestCount();
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public final void draw(Painter painter) {
	}
}
