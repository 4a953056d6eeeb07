/*
 * Drives one treasure-map board turn as a chain of callbacks. Each ActionHandler carries an action
 * code, and detach branches on it to run one step. The steps are a dice roll (42), moving the
 * marker cell by cell (1, 2, 3, 43 via startMoveSelection and performMove), resolving the landing
 * tile (2, 45), starting stage battles through useSkill (6, 13, 14) and recording their results
 * (15–17), and reward, shop and effect steps. Most steps create the next handler with its code set
 * and attach it as the finishHandler or listener of a visual effect. The detach argument has a
 * different type per case: IntHolder, MoveRequest, MapCell, SelectItem, Position or RewardByType.
 * All steps read and change the shared GameState singleton, chiefly treasureData.currentMap and
 * its marker.
 */
package game.battle.action;

import app.ActionDispatcher;
import app.GameState;
import app.ordered.ListSorter;
import app.ordered.ValueComparator;
import app.battle.action.BaseAction;
import app.battle.action.BuffAction;
import app.battle.action.SkipAction;
import app.battle.action.WaitAction;
import app.battle.action.ToggleFlagAction;
import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle6.RoomLoot;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.effect3.DiceRollEffect;
import app.effect3.FadeEffect;
import app.effect3.ItemFlyEffect;
import app.effect3.MenuEffect;
import app.effect3.MoveEffect;
import app.effect3.ReturnEffect;
import app.effect3.SlideEffect;
import app.effect3.StarBurstEffect;
import app.effect3.TimedEffect;
import app.layout.AnchoredNode;
import app.layout.Sprite;
import app.layout.TextNode;
import app.map.state.MapController2;
import app.map.state.ResourceType;
import app.map.state.RewardByType;
import app.map.state.SpawnEntry;
import app.map.state.TileRef;
import app.map2.MapCell;
import app.map2.TreasureManager;
import app.platform.AppUtil;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.IntHolder;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.battle.move.MoveRequest;
import app.tooltip.Tooltip;
import app.ui.select.SelectButton;
import app.ui.select.SelectDialog;
import app.ui.select.SelectItem;
import app.ui.select.SelectPanel;
import app.village12.ExpendSender;
import app.village12.ManorApi;
import battle.action.reward.RewardInfo;
import game.animation.MoveAnimation;
import game.role.CombatStats;
import game.role.UnitStats;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import game.stage.Reward;
import sprite.FinishHandler;
import sprite.Scene;

/**
 * A new handler is built for each chained step instead of reusing one, because each handler
 * carries the single action code of the step it starts.
 */
public final class ActionHandler extends FinishHandler {

	/**
	 * Selects the case in detach. Codes with no case, such as 0, 9, 12 or 46, reach the default
	 * branch and are only logged.
	 */
	public int action;

	/**
	 * Looks up the treasure-map sub-screen under saveBase each time it is called, so every step
	 * works on the scene instance that is current when it runs.
	 */
	private static StageScreen getScene() {
		GameState g = GameState.getInstance();
		return (StageScreen) Scene.findSprite(g.saveBase, g.subScreenTreasureMap, false);
	}

	// Collects the open neighbour tiles; with more than one choice the direction menu is shown.
	private static void startMoveSelection(int skills) {
		MapController2 c = GameState.getInstance().treasureData.currentMap;

		ObjectList moves = new ObjectList();
		// The insertion order fixes the direction code: index 0 is (tier, extra+1), 1 is (tier+1,
		// extra), 2 is (tier, extra-1), 3 is (tier-1, extra). The index is stored as
		// TileRef.direction, assigned to marker.id on a move, and shown as the n, e, s, w arrows
		// below.
		ObjectList v4 = new ObjectList();
		Position p;
		p = new Position();
		p.x = c.marker.action.tier;
		p.y = c.marker.action.extra + 1;
		v4.add(p);
		p = new Position();
		p.x = c.marker.action.tier + 1;
		p.y = c.marker.action.extra;
		v4.add(p);
		p = new Position();
		p.x = c.marker.action.tier;
		p.y = c.marker.action.extra - 1;
		v4.add(p);
		p = new Position();
		p.x = c.marker.action.tier - 1;
		p.y = c.marker.action.extra;
		v4.add(p);
		for (int i = 0, count = v4.size(); i < count; ++i) {
			p = (Position) v4.get(i);
			BaseAction tile = c.getTile(p.x, p.y);
			// A neighbour qualifies when the tile exists and has a nonzero roadType. The direction
			// returned by turnDirection for the marker's current heading is always excluded.
			if (tile != null && tile.roadType != 0 && i != MapController2.turnDirection(c.marker.id)) {
				TileRef m = new TileRef();
				m.direction = i;
				m.cell = tile;
				moves.add(m);
			}
		}
		// When no neighbour qualifies, the tile from moveTo for the current heading is used, so
		// the single-choice path below still has an entry to take.
		if (moves.size() == 0) {
			moves.add(c.moveTo(c.marker.id));
		}
		// With two or more candidates, the menu is shown and the method returns without moving.
		// With exactly one, performMove runs at once.
		if (moves.size() > 1) {
			StageScreen scene = getScene();

			ActionHandler onComplete = new ActionHandler();
			// Case 43 runs after the player picks. It reads the IntHolder value it receives as the
			// remaining step count.
			onComplete.action = 43;

			MenuEffect menu = new MenuEffect();
			GameState g = GameState.getInstance();
			menu.owner = scene;
			menu.finishHandler = onComplete;
			menu.choice = skills;
			// Case 43 clears this pause again once a direction has been chosen.
			scene.paused = true;
			Text text = new Text("点击箭头选择前进方向，还能前进$0步。");
			Text temp = Text.fromInt(skills);
			// Fills the $0 placeholder with the remaining step count. For example, 3 steps left
			// puts 3 into the prompt, which becomes the map title.
			text = text.replaceAll(g.tokenDollar0, temp);
			scene.game.treasureData.currentMap.title = text;
			menu.menu = scene.sceneRoot.createView(117);
			menu.menu.frameIndex = 17;
			menu.menu.refreshSize();
			Text button = new Text("tmSelectDirect");
			menu.button0 = (Sprite) menu.menu.nodeAt(44);
			menu.button0.image = scene.game.serverLogic.getPak(button, null);
			menu.button0.visible = false;
			menu.button1 = (Sprite) menu.menu.nodeAt(71);
			menu.button1.image = scene.game.serverLogic.getPak(button, null);
			menu.button1.visible = false;
			menu.button2 = (Sprite) menu.menu.nodeAt(73);
			menu.button2.image = scene.game.serverLogic.getPak(button, null);
			menu.button2.visible = false;
			menu.button3 = (Sprite) menu.menu.nodeAt(72);
			menu.button3.image = scene.game.serverLogic.getPak(button, null);
			menu.button3.visible = false;
			// All four arrows start hidden, and the loop reveals only those found in moves. The
			// node indices are not in compass order: north is node 8, east 10, south 11 and west
			// 9.
			AnchoredNode e;
			AnchoredNode s;
			AnchoredNode w;
			AnchoredNode n;
			n = (AnchoredNode) menu.menu.nodeAt(8);
			n.visible = false;
			e = (AnchoredNode) menu.menu.nodeAt(10);
			e.visible = false;
			s = (AnchoredNode) menu.menu.nodeAt(11);
			s.visible = false;
			w = (AnchoredNode) menu.menu.nodeAt(9);
			w.visible = false;
			for (int i = 0, count = moves.size(); i < count; ++i) {
				TileRef m = (TileRef) moves.get(i);
				switch (m.direction) {
				case 0:
					n.visible = true;
					break;

				case 1:
					e.visible = true;
					break;

				case 2:
					s.visible = true;
					break;

				case 3:
					w.visible = true;
					break;
				}
			}
			// The menu is queued on mapView, whereas the move effects in this class are queued on
			// the scene itself.
			sprite.Sprite.addPending(scene.mapView, menu);
			return;
		}
		performMove((TileRef) moves.get(0), skills);
	}

	/**
	 * Animates the marker from its current pixel position to the screen position of the target
	 * cell. On finishing, action 2 resolves the landing with the remaining count, and the
	 * listener, action 36, recentres the view.
	 */
	private static void performMove(TileRef m, int skills) {
		StageScreen scene = getScene();

		ActionHandler completion = new ActionHandler();
		completion.action = 2;

		ActionHandler onComplete = new ActionHandler();
		onComplete.action = 36;

		ReturnEffect move = new ReturnEffect();
		move.owner = scene;
		move.finishHandler = completion;
		move.listener = onComplete;
		move.count = skills;
		move.target = m;

		MapController2 c = GameState.getInstance().treasureData.currentMap;

		// In auto mode the animation length is 1 instead of 4, so automatic runs step faster.
		if (c.autoMode) {
			move.length = 1;
		} else {
			move.length = 4;
		}
		move.tick = 0;
		move.from = new Position();
		move.from.x = scene.game.treasureData.currentMap.marker.x;
		move.from.y = scene.game.treasureData.currentMap.marker.y;
		move.to = scene.mapView.positionOf(m.cell.tier, m.cell.extra);

		// The heading is updated before the animation plays, so the next startMoveSelection
		// excludes the turnDirection of this new heading.
		scene.game.treasureData.currentMap.marker.id = m.direction;
		sprite.Sprite.addPending(scene, move);
	}

	// Kind 3 picks a random normal stage, 2 the last hard stage after sorting and 25 a random hard stage.
	private static void useSkill(int skills) {
		StageScreen scene;
		MoveRequest req;
		ActionHandler onComplete;
		RoomLoot pack;
		PathNode a;
		DungeonStage stage;
		PathNode b;

		GameState g = GameState.getInstance();
		MapController2 c = g.treasureData.currentMap;

		// The returned cell supplies two things: the base power, taken from its first item, and
		// its flags, which become the cell index in the reward call.
		MapCell at = g.treasureData.findReward(c.map.chapter, skills);

		Text text = Text.fromInt(c.map.extra);
		// Stage tables are keyed by the map's extra value converted to text.
		MapInfo info = (MapInfo) g.dungeonEnemies.items.getEntry(text);

		ObjectList list = null;
		int index = 0;
		switch (skills) {
		case 3:
			list = info.normalStages.keys();
			int count = info.normalStages.size();
			index = g.random.nextInt(0, count);
			break;
		case 2:
			list = info.hardStages.keys();
			// Hard-stage keys are sorted before indexing. Kind 2 then takes the last key, so with
			// 4 hard stages it uses index 3.
			ListSorter.sort(list, new ValueComparator(), false);
			index = info.hardStages.size() - 1;
			break;
		case 25:
			list = info.hardStages.keys();
			ListSorter.sort(list, new ValueComparator(), false);
			int count2 = info.hardStages.size() - 1;
			index = g.random.nextInt(0, count2);
			break;
		default:
			break;
		}
		Text key = (Text) list.get(index);
		stage = info.getStage(key.toInt());
		a = c.path;
		// The path node gets a fresh buff list holding the map's current rewards, replacing
		// whatever list it had.
		a.buffs = new ObjectList();
		a.buffs.addAll(c.rewards.items);
		int spawnCount = c.spawns.items.size();
		ObjectList slots = PathNode.getInstance().getUnits();
		int slotCount = slots.size();
		IntList indexes = new IntList();
		indexes.setSize(slotCount);
		// For each non-null slot, the current value of the spawn entry whose id equals the slot
		// index is recorded; when several match, the last one wins. Null slots get -1. For
		// example, slot 2 with a spawn entry of id 2 and current 150 records 150.
		for (int i = 0; i < slotCount; ++i) {
			CombatStats stats = (CombatStats) slots.get(i);
			if (stats != null) {
				for (int j = 0; j < spawnCount; ++j) {
					SpawnEntry e = (SpawnEntry) c.spawns.get(j);
					if (i == e.id) {
						indexes.setValue(i, e.current);
					}
				}
			} else {
				indexes.setValue(i, -1);
			}
		}
		ObjectList units = a.getUnits();
		int unitCount = indexes.size();
		// Each recorded value is written to mBonusHp of the unit at the same index in the path
		// node, skipping null units.
		for (int i = 0; i < unitCount; ++i) {
			int slot = indexes.get(i);
			UnitStats unit = (UnitStats) units.get(i);
			if (unit != null) {
				unit.mBonusHp = slot;
			}
		}
		b = PathNode.fromStage(stage);
		// The PathResult becomes the request's battleState; its reachable flag decides both the
		// reward below and whether auto mode continues.
		PathResult path = BattleUtil.findPath(a, b);
		Reward r = stage.reward;
		pack = new RoomLoot();
		pack.roll(r);
		req = new MoveRequest();
		req.valid = true;
		req.battleState = path;
		ResourceType type = (ResourceType) at.items.get(0);
		req.power = type.amount;
		int power = req.power;
		Text text2 = Text.fromInt(2);
		RewardByType reward = (RewardByType) c.rewards.getByKey(text2);
		// The map reward keyed 2 adds a share of the power in units of 1/10000, with integer
		// division. For example, power 500 with amount 2000 gives 2000*500/10000 + 500 = 600.
		req.power = reward != null ? reward.amount * power / 10000 + power : power;
		// The tile coordinates are recorded so cases 15 to 17 can find the tile again after the
		// battle, independent of where the marker is then.
		req.tileX = g.treasureData.currentMap.marker.action.tier;
		req.tileY = g.treasureData.currentMap.marker.action.extra;
		req.members = b.getUnits();
		req.mode = g.treasureData.currentMap.autoMode;
		onComplete = new ActionHandler();
		// Each kind maps to the case that marks a tile of the same gridType: kind 3 goes to case
		// 15 (gridType 3), kind 2 to case 17 (gridType 2), kind 25 to case 16 (gridType 25).
		switch (skills) {
		case 3:
			onComplete.action = 15;
			break;
		case 2:
			onComplete.action = 17;
			break;
		case 25:
			onComplete.action = 16;
			break;
		default:
			break;
		}
		// The reward is sent only for a reachable result. With an active flag, the manor is
		// refreshed instead. Otherwise tryLevelUp runs before the reward call, and the city is
		// refreshed only on a level-up.
		if (req.battleState.reachable) {
			int cellIndex = at.flags;
			int gained = req.power;
			GameState g2 = GameState.getInstance();
			if (g2.hasActiveFlag()) {
				ManorApi.refreshManorByDay();
			} else {
				boolean leveledUp = g2.tryLevelUp(gained);
				ManorApi.getTreasureReward(cellIndex, 0, 0, 0, gained, 0, 0, 0, 0, 0, null, false);
				if (leveledUp) {
					g2.refreshCity();
				}
			}
		}
		// In auto mode no battle screen opens: the result handler runs directly with the request.
		// An unreachable result switches auto mode off, so the next turn waits for the player.
		if (g.treasureData.currentMap.autoMode) {
			onComplete.detach(req);
			if (!req.battleState.reachable) {
				g.treasureData.currentMap.autoMode = false;
			}
		} else {
			BattleUtil.startBattle(req, onComplete);
			scene = getScene();
			scene.keepSave = true;
			scene.active = true;
		}
	}

	/**
	 * The loop repeats only through the continue in case 7, which swaps in a handler for action 8
	 * with a null state. Every other case breaks out of the switch and reaches the return. Breaks
	 * inside if blocks in some cases also leave the switch early.
	 */
	@Override
	public final void detach(BaseState current) {
		ActionHandler handler = this;
		BaseState state = current;

		while (true) {
			GameState g = GameState.getInstance();
			switch (handler.action) {
			case 1:
			{
				// The value is the dice result carried by the IntHolder that case 42 builds, used
				// as the number of steps to walk.
				int skills = ((IntHolder) state).value;
				startMoveSelection(skills);
			}
			break;

			case 2:
			{
				IntHolder event = (IntHolder) state;
				// A positive value means steps remain. A blocking tile stops the walk and is
				// resolved there; any other tile continues the walk. A value of zero or less means
				// the walk has ended, so the tile is resolved. In both resolutions, state is
				// incremented even when the tile is not enabled, and then the map is saved.
				if (event.value > 0) {
					if (g.treasureData.currentMap.marker.action.isBlocking()) {
						if (g.treasureData.currentMap.marker.action.isEnabled()) {
							g.treasureData.currentMap.marker.action.execute();
						}
						++g.treasureData.currentMap.marker.action.state;
						g.treasureData.currentMap.saveState();
					} else {
						startMoveSelection(event.value);
					}
				} else {
					if (g.treasureData.currentMap.marker.action.isEnabled()) {
						g.treasureData.currentMap.marker.action.execute();
					}
					++g.treasureData.currentMap.marker.action.state;
					g.treasureData.currentMap.saveState();
				}
			}
			break;

			case 3:
			{
				IntHolder holder = (IntHolder) state;
				// Runs after the direction menu's camera pan. The target comes from moveTo applied
				// to the turnDirection of the current heading, and the holder value is the
				// remaining step count.
				performMove(g.treasureData.currentMap.moveTo(MapController2.turnDirection(g.treasureData.currentMap.marker.id)), holder.value);
			}
			break;

			case 4:
			{
				IntHolder holder = (IntHolder) state;
				int cell = holder.value;
				StageScreen scene = getScene();
				ActionHandler onComplete = new ActionHandler();
				onComplete.action = 42;
				Position end = new Position();
				end.x = g.treasureData.currentMap.marker.x;
				end.y = g.treasureData.currentMap.marker.y;
				MoveEffect move = new MoveEffect();
				// The holder value is passed on to the camera pan. Case 42 then runs next; there a
				// negative IntHolder value means a random roll. Owned item 601 is removed after
				// the effect is queued.
				move.start(onComplete, scene.mapView, scene.mapView.camera, 10, end.x, end.y, cell);
				sprite.Sprite.addPending(scene, move);
				g.treasureData.removeOwned(601);
			}
			break;

			case 5:
			{
				StageScreen scene = getScene();
				// When a flag-state counter exists, one use is consumed, and it is removed with
				// the overlay reset when it reaches zero. Without it, a sliding text appears near
				// the marker and defeat is checked. The map is saved in both branches.
				RewardByType e = g.treasureData.currentMap.getFlagState();
				if (e != null) {
					--e.amount;
					if (e.amount <= 0) {
						g.treasureData.currentMap.rewards.remove(e);
						scene.resetOverlay();
					}
				} else {
					SlideEffect f = new SlideEffect();
					GameState g2 = GameState.getInstance();
					f.finishHandler = null;
					f.duration = 10;
					f.owner = (StageScreen) Scene.findSprite(g2.saveBase, g2.subScreenTreasureMap, false);
					f.sprite = f.owner.sceneRoot.createView(117);
					Text amount = Text.fromInt(Arrays.round(10));
					Text prefix = new Text("<=:");
					f.sprite.frameIndex = 32;
					f.target = (TextNode) f.sprite.nodeAt(16);
					Text text = prefix.concatText(amount).concat(";");
					f.target.text = text;
					f.sprite.refreshSize();
					f.offsetX = 0;
					f.endY = f.owner.mapView.camera.toScreenY(f.owner.game.treasureData.currentMap.marker.y);
					f.endY -= 30;
					// The text is placed relative to the marker's screen y. For a marker at screen
					// y 300, endY is 270 and offsetY is 190.
					f.offsetY = f.endY - 80;
					f.exitDuration = 15;
					f.endX = 4000;
					f.offsetX = 10000;
					f.stop = 5;
					sprite.Sprite.addPending(scene, f);
					if (g.treasureData.currentMap.checkDefeat()) {
						MapView.redraw();
					}
				}
				g.treasureData.currentMap.saveState();
			}
			break;

			// Cases 6, 13 and 14 start stage battles of kinds 3, 25 and 2 through useSkill.
			case 6:
				useSkill(3);
				break;

			case 7:
				// Continues the loop as action 8 rather than calling detach recursively. Cases 37
				// and 39 end here once their effects finish.
				handler = new ActionHandler();
				handler.action = 8;
				state = null;
				continue;

			case 8:
			{
				// one star effect per spawn
				StageScreen scene = getScene();
				int spawnCount = g.treasureData.currentMap.spawns.items.size();
				for (int i = 0; i < spawnCount; ++i) {
					StarBurstEffect pb = new StarBurstEffect();
					pb.finishHandler = null;
					pb.count = i;
					pb.game = GameState.getInstance();
					// Stars are spaced 90 pixels apart from x 40 and each moves 50 to the right:
					// spawn 0 goes from 40 to 90, spawn 1 from 130 to 180. With a null
					// finishHandler, nothing chains after them.
					pb.startX = i * 90 + 40;
					pb.startY = 30;
					pb.endX = pb.startX + 50;
					pb.endY = pb.startY;
					pb.steps = 0;
					pb.owner = (StageScreen) Scene.findSprite(pb.game.saveBase, pb.game.subScreenTreasureMap, false);
					Text text = new Text("tmeffect_bigstar");
					pb.sprite = pb.owner.game.serverLogic.getPak(text, null);
					pb.phase = 10;
					pb.nextPhase = 0;
					pb.update();
					sprite.Sprite.addPending(scene, pb);
				}
			}
			break;

			case 10:
			{
				// flies the buff icon from the cursor to its slot in the buff bar
				StageScreen scene = getScene();
				ActionHandler onComplete = new ActionHandler();
				onComplete.action = 11;
				RewardByType buff = g.treasureData.currentMap.pendingReward;
				Position end = new Position();
				int count = scene.game.treasureData.currentMap.rewards.items.size();
				int slot = 0;
				// The slot is the number of rewards before the first one whose kind matches. If
				// none matches, it equals the reward count, one past the last entry.
				for (int i = 0; i < count && ((RewardByType) scene.game.treasureData.currentMap.rewards.get(i)).kind != buff.kind; i++) {
					slot++;
				}
				Rect2 bar = scene.worldLayer.boundsFor(2);
				end.y = bar.y + bar.height / 2;
				int left = bar.x + slot * bar.height;
				// Each slot is as wide as the bar is high. For a bar at x 100 with height 40 and
				// slot 2, left is 180 and the target x is 200.
				end.x = bar.height / 2 + left;
				int startX = scene.mapView.camera.toScreenX(g.treasureData.currentMap.marker.x);
				int startY = scene.mapView.camera.toScreenY(g.treasureData.currentMap.marker.y);
				ItemFlyEffect fly = new ItemFlyEffect();
				int itemId = g.treasureData.currentMap.pendingReward.kind;
				int endX = end.x;
				int endY = end.y;
				fly.finishHandler = onComplete;
				fly.bounces = 0;
				fly.hits = itemId;
				fly.mouseX = endX;
				fly.mouseY = endY;
				GameState g2 = GameState.getInstance();
				fly.owner = (StageScreen) Scene.findSprite(g2.saveBase, g2.subScreenTreasureMap, false);
				Text text = new Text("tmeffect_bufficon");
				fly.sprite = fly.owner.game.serverLogic.getPak(text, null);
				// The icon starts on the marker; ItemFlyEffect flies it from there to (mouseX, mouseY).
				fly.sprite.setCellPosition(startX, startY);
				fly.gravity = Conversions.toFixed(-3);
				fly.timer = 0;
				fly.update();
				sprite.Sprite.addPending(scene, fly);
			}
			break;

			case 11:
			{
				StageScreen scene = getScene();
				// pendingReward is cleared last because case 10 reads it while the icon flies.
				g.treasureData.currentMap.updateFlag();
				scene.resetOverlay();
				g.treasureData.currentMap.pendingReward = null;
			}
			break;

			case 13:
				useSkill(25);
				break;

			case 14:
				useSkill(2);
				break;

			case 15:
			{
				// The state is the MoveRequest from useSkill, whether it came from the battle or
				// from the direct call in auto mode. The tile is found from the recorded
				// coordinates, not the marker's current tile.
				MoveRequest req = (MoveRequest) state;
				BaseAction a = g.treasureData.currentMap.getTile(req.tileX, req.tileY);
				if (a.gridType == 3) {
					((WaitAction) a).blocked = true;
				}
				g.treasureData.currentMap.battleAction = req;
			}
			break;

			case 16:
			{
				MoveRequest req = (MoveRequest) state;
				BaseAction a = g.treasureData.currentMap.getTile(req.tileX, req.tileY);
				if (a.gridType == 25) {
					((ToggleFlagAction) a).disabled = true;
				}
				g.treasureData.currentMap.battleAction = req;
			}
			break;

			case 17:
			{
				MoveRequest req = (MoveRequest) state;
				BaseAction d = g.treasureData.currentMap.getTile(req.tileX, req.tileY);
				if (d.gridType == 2) {
					((SkipAction) d).blocked = true;
				}
				g.treasureData.currentMap.battleAction = req;
			}
			break;

			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			{
				// The state is the MapCell being opened. In auto mode, one random item is only
				// described in a message and no reward call is made; the break leaves the switch.
				MapCell hand = (MapCell) state;
				// while moving automatically a random reward is only announced
				if (g.treasureData.currentMap.autoMode) {
					int count = hand.items.items.size();
					int which = g.random.nextInt(count);
					ResourceType entry = (ResourceType) hand.items.get(which);
					SelectItem item = new SelectItem();
					item.owner = entry;
					item.cellIndex = hand.type;
					item.displayName = entry.getDisplayName();
					item.index = hand.flags;
					if (entry.isPlain()) {
						item.level = entry.amount;
					} else {
						item.level = -1;
					}
					Text message = TreasureManager.format(item);
					new MenuPanel().openAt(message, 1, null);
					break;
				}
				SelectDialog dialog = new SelectDialog();
				ActionHandler onPick = new ActionHandler();
				onPick.action = 34;
				dialog.callback = onPick;
				dialog.cell = hand;
				dialog.layouts.load(117, -1);
				dialog.panel = dialog.layouts.createView(117);
				dialog.panel.frameIndex = 35;
				dialog.panel.refreshSize();
				Rect2 inset = dialog.panel.boundsFor(20);
				int count = hand.items.items.size();
				ObjectList pool = new ObjectList();
				for (int i = 0; i < count; ++i) {
					ResourceType entry = (ResourceType) hand.items.get(i);
					SelectItem item = new SelectItem();
					item.owner = entry;
					item.cellIndex = hand.type;
					item.displayName = entry.getDisplayName();
					item.index = hand.flags;
					// Plain entries show their amount as the level; all others use -1.
					if (entry.isPlain()) {
						item.level = entry.amount;
					} else {
						item.level = -1;
					}
					pool.add(item);
				}
				// five entries are drawn at random from the pool
				ObjectList order = new ObjectList();
				// Five items are drawn without replacement, each removed from the pool once taken,
				// so the list holds no duplicates. The pool needs at least five entries. The order
				// field records the draw position, 0 to 4.
				for (int ex = 0; ex < 5; ++ex) {
					int poolSize = pool.size();
					int idx = dialog.game.random.nextInt(0, poolSize);
					SelectItem item = (SelectItem) pool.get(idx);
					item.order = ex;
					order.add(item);
					pool.removeAt(idx);
				}
				SelectButton button = new SelectButton();
				// The two buttons are initialised with kinds 1 and 2 on the same dialog.
				button.init(dialog, 1);
				SelectButton closeBtn = new SelectButton();
				closeBtn.init(dialog, 2);
				SelectPanel panel = new SelectPanel();
				panel.menu = panel.game.buildRenderInfo();
				panel.menu.load(117, -1);
				panel.addButtons(panel.menu.createView(117), button, closeBtn);
				dialog.list = new ScrollableList();
				ScrollableList.setup(dialog.list, true, order, panel, null);
				dialog.list.scrollOffset = 0;
				dialog.list.selectedIndex = 0;
				sprite.Sprite.setBounds(dialog.list, inset.x, inset.y, inset.width, inset.height);
				Scene.addSprite(dialog, dialog.list, null);
				MoveAnimation effect = new MoveAnimation();
				MoveAnimation.start(effect, dialog, false, 6, 0, 255);
				// Centres the panel. For a screen width of 800 and a panel width of 600, x is 100;
				// y is worked out the same way.
				int x = (dialog.screenWidth - dialog.panel.width) / 2;
				int y = (dialog.screenHeight - dialog.panel.height) / 2;
				sprite.Sprite.startDrag(dialog, effect, x, y, dialog.panel.width, dialog.panel.height);
			}
			break;

			// The reward picked in a box cell's choice (cases 18-33) is granted and reported
			// through applyReward, and its notice opens.
			case 34:
			{
				SelectItem item = (SelectItem) state;
				ResourceType entry = (ResourceType) item.owner;
				RewardInfo reward = new RewardInfo();
				if (entry.isPlain()) {
					// Only plain entries give the reward an id from their key. The type comes from
					// the cell's type and the source from its flags, both copied into the item in
					// cases 18 to 33.
					reward.id = entry.key.toInt();
				}
				reward.type = item.cellIndex;
				reward.amount = entry.amount;
				reward.source = item.index;
				Text message = TreasureManager.applyReward(reward);
				// A null message from applyReward opens no notice.
				if (message != null) {
					new MenuPanel().openAt(message, 1, null);
				}
			}
			break;

			case 35:
			{
				ActionDispatcher dispatcher = new ActionDispatcher();
				dispatcher.setType(3);
				g.pendingAction = dispatcher;
				TreasureManager.clearSavedCode();
				// Queues a dispatcher of type 3 and clears the saved code before creating scene 4.
				g.saveBase.createScene(4, 1, true);
			}
			break;

			case 36:
			{
				// centres the view on the cursor
				StageScreen scene = getScene();
				// The view is shifted so the marker lands at the midpoint. For example, with a
				// cell count of 960 and marker x 700, dx is -220.
				int dx = Screen.getCellCount() / 2 - g.treasureData.currentMap.marker.x;
				int dy = Screen.getTileSize() / 2 - g.treasureData.currentMap.marker.y;
				scene.mapView.setFixedXY(dx, dy);
			}
			break;

			case 37:
			{
				StageScreen scene = getScene();
				ActionHandler onComplete = new ActionHandler();
				onComplete.action = 7;
				TimedEffect g1 = new TimedEffect();
				int px2 = Screen.getCellCount() / 2;
				int py2 = Screen.getTileSize() / 2;
				Text text = new Text("tmeffect_qianxihp");
				// The effect plays at the screen midpoint for 56 and then runs action 7, which
				// leads to the star effects of case 8. Owned item 602 is removed after it is
				// queued.
				g1.start(onComplete, g.serverLogic.getPak(text, null), px2, py2, 56);
				sprite.Sprite.addPending(scene, g1);
				g.treasureData.removeOwned(602);
			}
			break;

			case 38:
			{
				getScene();
				int cost = g.treasureData.getItem602Count();
				// The purchase goes ahead only when the cost is no more than the diamonds, and the
				// cost is subtracted through addFarmPoints. The owned count is read before
				// addTreasureCount, so the expense text carries the count from before the
				// purchase. The break skips the shortfall branch.
				if (cost <= g.getDiamonds()) {
					int c = -cost;
					g.addFarmPoints(c);
					int owned = g.treasureData.getOwnedCount(602);
					Text text = new Text("buyBlood:").appendInt(602).concat(",").appendInt(owned);
					g.treasureData.addTreasureCount(602, true);
					ExpendSender.sendExpend(null, 0, cost, text);
					g.treasureData.currentMap.saveState();
					StageScreen.showNotice();
					break;
				}
				g.playerStats.playSound(13);
				Text text2 = new Text("钻石不足。");
				new MenuPanel().openAt(text2, 1, null);
			}
			break;

			case 39:
			{
				StageScreen scene = getScene();
				// Marks the marker's own tile the same way cases 15 to 17 mark the battle tile,
				// chosen by its gridType.
				if (g.treasureData.currentMap.marker.action.gridType == 3) {
					((WaitAction) g.treasureData.currentMap.marker.action).blocked = true;
				} else if (g.treasureData.currentMap.marker.action.gridType == 25) {
					((ToggleFlagAction) g.treasureData.currentMap.marker.action).disabled = true;
				} else if (g.treasureData.currentMap.marker.action.gridType == 2) {
					((SkipAction) g.treasureData.currentMap.marker.action).blocked = true;
				}
				ActionHandler onComplete = new ActionHandler();
				onComplete.action = 7;

				TimedEffect make = new TimedEffect();
				int px2 = Screen.getCellCount() / 2;
				int py2 = Screen.getTileSize() / 2;
				Text text = new Text("tmeffect_fuhuo");
				make.start(onComplete, g.serverLogic.getPak(text, null), px2, py2, 56);
				sprite.Sprite.addPending(scene, make);
				g.treasureData.removeOwned(603);
			}
			break;

			case 40:
			{
				getScene();
				int cost = g.treasureData.getItem603Count();
				if (cost <= g.getDiamonds()) {
					int c = -cost;
					g.addFarmPoints(c);
					int owned = g.treasureData.getOwnedCount(603);
					Text text = new Text("buyRevive:").appendInt(603).concat(",").appendInt(owned);
					g.treasureData.addTreasureCount(603, true);
					ExpendSender.sendExpend(null, 0, cost, text);
					g.treasureData.currentMap.saveState();
					ActionHandler handler2 = new ActionHandler();
					handler2.action = 39;
					// Runs case 39 directly with a new handler; case 39 does not read its state,
					// so null is passed.
					handler2.detach(null);
					Text text2 = new Text("所有濒死怪兽复活并恢复体力到全满");
					new MenuPanel().openAt(text2, 1, null);
					break;
				}
				g.playerStats.playSound(13);
				Text text2 = new Text("钻石不足。");
				new MenuPanel().openAt(text2, 1, null);
			}
			break;

			case 41:
			{
				RewardByType buff = (RewardByType) state;
				StageScreen roleBase = getScene();
				app.dialog.GridItem view = (app.dialog.GridItem) roleBase.promptDialog.sprites.get(roleBase.promptDialog.selectedIndex);
				Rect2 r = new Rect2();
				// The tooltip is anchored on the grid item selected in the prompt dialog, with
				// each coordinate narrowed to short.
				r.x = (short) sprite.Sprite.getGlobalX(view);
				r.y = (short) sprite.Sprite.getGlobalY(view);
				r.width = (short) view.screenWidth;
				r.height = (short) view.screenHeight;
				Text text = BuffAction.describeEffect(buff.kind, buff.amount);
				Tooltip tip = new Tooltip();
				tip.show(text, r.x, r.y, 0, r.height, 32, 200);
				tip.duration = 90;
			}
			break;

			case 42:
			{
				// rolls the dice; a negative value asks for a random roll
				IntHolder holder = (IntHolder) state;
				StageScreen scene = getScene();
				ActionHandler onComplete = new ActionHandler();
				onComplete.action = 1;
				DiceRollEffect dice = new DiceRollEffect();
				int value = holder.value;
				// The centre point is used only when the die is drawn; in auto mode the effect is
				// marked skipped and no sprite is loaded.
				int x = scene.centerPoint.x;
				int y = scene.centerPoint.y;
				dice.owner = scene;
				dice.finishHandler = onComplete;
				if (value < 0) {
					dice.value = scene.game.random.nextInRange(1, 6);
				} else {
					dice.value = value;
				}
				// This holder becomes the state of case 1, so the rolled value is the number of
				// steps walked.
				IntHolder result = new IntHolder();
				result.value = dice.value;
				dice.finishTarget = result;
				GameState g2 = GameState.getInstance();
				if (g2.treasureData.currentMap.autoMode) {
					dice.skipped = true;
				} else {
					Text text = new Text("shaizi");
					dice.sprite = g2.serverLogic.getPak(text, null);
					dice.sprite.setPosition(x, y, 0);
					dice.stopped = false;
					dice.speed = Conversions.toFixed(-3);
					dice.centerX = Screen.getCellCount();
					dice.centerX /= 2;
					dice.centerY = Screen.getTileSize();
					dice.centerY /= 2;
					dice.update();
				}
				sprite.Sprite.addPending(scene, dice);
			}
			break;

			case 43:
			{
				IntHolder handler2 = (IntHolder) state;
				int skills = handler2.value;
				ActionHandler onComplete = new ActionHandler();
				onComplete.action = 3;
				StageScreen scene = getScene();
				MoveEffect move = new MoveEffect();
				move.start(onComplete, scene.mapView, scene.mapView.camera, 6, scene.game.treasureData.currentMap.marker.x, scene.game.treasureData.currentMap.marker.y, skills);
				sprite.Sprite.addPending(scene, move);
				// Releases the pause set in startMoveSelection once the pan toward the chosen
				// direction is queued.
				scene.paused = false;
			}
			break;

			case 44:
			{
				Position pos = (Position) state;
				StageScreen scene = getScene();
				// A heading of -1 clears the last direction, and the marker's tile is replaced by
				// the tile at the given coordinates before the camera moves there.
				scene.game.treasureData.currentMap.marker.id = -1;

				scene.game.treasureData.currentMap.marker.action = scene.game.treasureData.currentMap.getTile(pos.x, pos.y);
				ActionHandler handler2 = new ActionHandler();
				handler2.action = 45;
				Position sp = scene.mapView.positionOf(pos.x, pos.y);
				MoveEffect move = new MoveEffect();
				move.start(handler2, scene.mapView, scene.mapView.camera, 10, sp.x, sp.y, -1);
				sprite.Sprite.addPending(scene, move);
				FadeEffect fe = new FadeEffect();
				// The fade runs alongside the camera move. Case 45 then resolves the new tile.
				fe.start(0, 255);
				sprite.Sprite.addPending(scene, fe);
			}
			break;

			case 45:
			{
				StageScreen scene = getScene();
				// Resolves the tile the same way as the end of a walk in case 2: execute it if
				// enabled, always increment its state, then save.
				if (scene.game.treasureData.currentMap.marker.action.isEnabled()) {
					scene.game.treasureData.currentMap.marker.action.execute();
				}
				++scene.game.treasureData.currentMap.marker.action.state;
				scene.game.treasureData.currentMap.saveState();
			}
			break;

			case 47:
			{
				StageScreen roleBase = getScene();
				// Auto mode is switched on only when the current VIP entry has tmRush set;
				// otherwise a message opens.
				if (roleBase.game.vipConfig.getCurrentEntry().tmRush) {
					roleBase.mapView.map.autoMode = true;
					break;
				}
				Text message = new Text("VIP等级不够。");
				new MenuPanel().openAt(message, 1, null);
			}
			break;

			default:
				// Logs the unmatched code and does nothing else.
				AppUtil.logDebug(new Text("未识别的回调类型").appendInt(handler.action));
				break;
			}
			return;
		}
	}
}
