/*
 * Formation editing scene: enter builds a nine-cell player grid from the current formation and a
 * reserve list of owned pets not already in it, shown nine per page in enemyGrid. updateTree then
 * drives a press, move and release drag between the two grids, which rewrites formation through
 * placeAt. Drag progress lives in dragState (0 idle, 1 pressed, 2 dragging) together with
 * activeUnit, selectedUnit, selectedIndex and fromReserve. Button 1 syncs each pet's formation
 * flag, sends the formation if its text changed since enter, and fades the scene out; update tears
 * it down. enter must run first, since it creates battleMap, both grids and units.
 */
package app.battle3;

import app.config.ConfigNode;

import app.base.BaseState;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.formation.Formation;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.pet.Pet;
import app.pet5.PetSortComparator;
import app.GameState;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class BattleScreen extends Scene {
	public PageList root;
	public AnimationCursor battleMap;
	public int playerLevel;
	public Pet dragPet;
	public int dragState;
	public Rect2 enemyRect;
	public ScrollGridView enemyGrid;
	public ScrollGridView playerGrid;
	public PetPage activeUnit;
	public PetUnit selectedUnit;
	public boolean fromReserve;
	public int selectedIndex;
	public Rect2 playerRect;
	public boolean formationLocked;
	public Text formationKey;
	public Formation savedFormation;
	public Formation formation;
	public int pageOffset;
	public ObjectList units;
	public app.sprite.Sprite backdrop;
	public FinishHandler listener;
	public ObjectMap pets;
	public BattleScreen() {
		backdrop = null;
		pets = null;
		units = null;
		// This pushPak is paired with the popPak in update.
		game.serverLogic.pushPak();
		tag = game.buZhenForm;
		root = game.buildRenderInfo();
		dragState = 0;
	}
	private static void showTip(Text tip) {
		MenuPanel mp = new MenuPanel();
		mp.openAt(tip, 1, null);
	}
	private void fillPage(ObjectList lst) {
		// Copies at most nine entries of units starting at pageOffset; with 20 units and
		// pageOffset 18, only indices 18 and 19 are added.
		int limit = pageOffset + 9;
		int count = units.size();
		for (int i = pageOffset; ((i < count) && (i < limit)); ++i) {
			lst.add((Pet) units.get(i));
		}
	}
	// returns true when the pet may not be placed
	private boolean canPlace(Pet cand, Pet old) {
		// The result is inverted: false means the pet is allowed. A locked formation skips both
		// checks. Otherwise the pet's template level must not exceed resource 6, and no other
		// filled slot may hold a pet of the same comparator rank. The slot's current pet, passed
		// as old, is excluded because it is the one being replaced.
		if (formationLocked)
			return false;
		int lvl = game.player.resources.getValue(6);
		if (cand.template.level <= lvl) {
			for (int i = 0; i < 9; ++i) {
				PetPage pp = (PetPage) playerGrid.sprites.get(i);
				if ((null != pp.petData) && (old != pp.petInfo.pet)) {
					if (cand.template.comparator.rank == pp.petInfo.pet.template.comparator.rank) {
						showTip(new Text("相同职业的怪兽不能同时上场"));
						return true;
					}
				}
			}
			return false;
		} else {
			showTip(new Text("您的声望不够，不能让该宠物上阵"));
			return true;
		}
	}
	private void setPrevEnabled(boolean enabled) {
		AnchoredNode leftArrow = (AnchoredNode) battleMap.nodeAt(5);
		leftArrow.visible = enabled;
	}
	private void setNextEnabled(boolean enabled) {
		AnchoredNode rightArrow = (AnchoredNode) battleMap.nodeAt(8);
		rightArrow.visible = enabled;
	}
	private void updatePageLabel() {
		ButtonView pageLabel = (ButtonView) battleMap.nodeAt(37);
		// The page count is size/9 rounded up: 20 units gives 19/9+1 = 3 pages, and pageOffset 9
		// shows 2/3. An empty list still reads 1/1, since -1/9 is 0 in Java.
		int pageCount = (units.size() - 1) / 9 + 1;
		int curPage = pageOffset / 9 + 1;
		Text pageNo = Text.fromInt(curPage);
		pageLabel.text = pageNo.concat("/").appendInt(pageCount);
	}
	@Override
	public final Sprite findChild(Text key, boolean recursive) {
		return Scene.findSprite(this, key, recursive);
	}
	@Override
	public final Rect2 getImage(int id) {
		Rect2 image = null;
		// Ids below 1000 are layout nodes, 1000 to 1999 index reserve grid cells, and 2000 upward
		// index player grid cells; for example, 2004 gives the bounds of player cell 4. An index
		// past the grid's size yields null.
		if (id < 1000) {
			image = battleMap.boundsFor(id);
		} else if ((id >= 1000) && (id < 2000)) {
			int idx = id - 1000;
			if ((enemyGrid != null) && (enemyGrid.sprites.size() > idx)) {
				PetUnit pg = (PetUnit) enemyGrid.sprites.get(idx);
				image = new Rect2();
				image.x = pg.view.offsetX;
				image.y = pg.view.offsetY;
				image.width = pg.view.width;
				image.height = pg.view.height;
			}
		} else {
			int idx = id - 2000;
			if ((playerGrid != null) && (playerGrid.sprites.size() > idx)) {
				PetPage pp = (PetPage) playerGrid.sprites.get(idx);
				image = new Rect2();
				image.x = pp.scene.offsetX;
				image.y = pp.scene.offsetY;
				image.width = pp.scene.width;
				image.height = pp.scene.height;
			}
		}
		return image;
	}
	@Override
	public final void update() {
		// Teardown clears the layout data, drops child sprites, pops the pak pushed in the
		// constructor, and notifies listener, if one is set, with null data.
		root.clear();
		Scene.resetSprites(this);
		game.serverLogic.popPak();
		if (listener != null) {
			listener.detach(null);
		}
	}
	
	/**
	 * Inverse of the cell placement in enter: grid cell 0 maps to formation slot 6, cell 5 to slot
	 * 1 and cell 7 to slot 5. A null pet writes id 0, which enter reads as an empty slot.
	 */
	public final void placeAt(int idx, Pet pet) {
		// convert the grid index to the formation slot
		int slotIdx = idx / 3 + (2 - idx % 3) * 3;
		if (null == pet) {
			formation.set(slotIdx, 0);
		} else {
			formation.set(slotIdx, pet.petId);
		}
	}
	@Override
	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}
	@Override
	public final void addSprite(Sprite section, Actor owner) {
		Scene.addSprite(this, section, owner);
	}
	@Override
	public final void draw(Painter painter) {
		// Positions the layout at the scene's global position and passes the alpha-multiplied
		// color as its scale before drawing.
		int color = Painter.multiplyColor(zOrder, alpha);
		battleMap.offsetX = (short) Sprite.getGlobalX(this);
		battleMap.offsetY = (short) Sprite.getGlobalY(this);
		battleMap.scale = color;
		battleMap.draw(painter);
		// The player grid's bounds are reset to the layout's node-4 rectangle each frame, before
		// the children are drawn.
		Sprite.setBounds(playerGrid, playerRect.x, playerRect.y, playerRect.width, playerRect.height);
		Scene.drawScene(this, painter);
		// While a drag is in progress, the dragged pet's image follows the pointer and is drawn
		// last, so it stays on top.
		if (null != backdrop) {
			int x = app.platform.GameState.getPointerX();
			int y = app.platform.GameState.getPointerY();
			backdrop.draw(painter, x, y);
		}
	}
	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		// Press phase: only player cells in state 2 (holding a pet) can start a drag, and the loop
		// does not stop at a hit, so the last matching cell wins. Reserve cells are tested only if
		// no player cell was hit, bounded by the page's data size.
		if ((dragState == 0) && app.platform.GameState.isDownNow(134217728)) {
			for (int i = 0; i < 9; ++i) {
				PetPage pp = (PetPage) playerGrid.sprites.get(i);
				if (2 == pp.petInfo.state) {
					int x = Sprite.getGlobalX(pp);
					int y = Sprite.getGlobalY(pp);
					if (app.platform.GameState.isStartHit(x, y, pp.screenWidth, pp.screenHeight)) {
						activeUnit = pp;
						selectedIndex = i;
						fromReserve = false;
						dragState = 1;
					}
				}
			}
			if (dragState != 1) {
				int cnt = enemyGrid.dataSource.size();
				for (int i = 0; i < cnt; ++i) {
					PetUnit pu = (PetUnit) enemyGrid.sprites.get(i);
					int x = Sprite.getGlobalX(pu);
					int y = Sprite.getGlobalY(pu);
					if (app.platform.GameState.isStartHit(x, y, pu.screenWidth, pu.screenHeight)) {
						selectedUnit = pu;
						selectedIndex = i;
						fromReserve = true;
						dragState = 1;
					}
				}
			}
		}
		// Pickup happens on the first move. A reserve pet is removed from both the page data and
		// units at pageOffset + selectedIndex (offset 9 and cell 2 give units index 11), unless
		// the formation is locked. A player cell is shown empty by setting state 1, while
		// formation keeps the pet until the drop.
		if ((dragState == 1) && app.platform.GameState.isMoved()) {
			if (fromReserve) {
				backdrop = selectedUnit.sprite.image;
				dragPet = selectedUnit.pet;
				if (!formationLocked) {
					enemyGrid.dataSource.setAt(selectedIndex, (BaseState) null);
					int reserveIdx = pageOffset + selectedIndex;
					units.setAt(reserveIdx, (BaseState) null);
				}
			} else {
				backdrop = activeUnit.petSprite.image;
				activeUnit.petInfo.state = 1;
				activeUnit.bindData(activeUnit.petInfo);
			}
			dragState = 2;
		}
		// Release resets every drag through the block end below, including one that never moved
		// (state 1); only state 2 attempts a drop.
		if (app.platform.GameState.isReleasedNow(134217728)) {
			if (dragState == 2) {
				boolean placed = false;
				// The first slot under the pointer decides the drop. Reserve drops break on any
				// open slot whether or not canPlace allowed them, while closed slots (state 0) are
				// passed over.
				for (int i = 0; i < 9; ++i) {
					PetPage pp = (PetPage) playerGrid.sprites.get(i);
					int x = Sprite.getGlobalX(pp);
					int y = Sprite.getGlobalY(pp);
					if (app.platform.GameState.isPointerHit(x, y, pp.screenWidth, pp.screenHeight)) {
						if (fromReserve) {
							if (2 == pp.petInfo.state) {
								// swap with the pet already in the slot
								if (!canPlace(dragPet, pp.petInfo.pet)) {
									// The displaced pet takes the dragged pet's place in both the
									// page data and units, so the reserve list keeps its length.
									enemyGrid.dataSource.setAt(selectedIndex, pp.petInfo.pet);
									int reserveIdx = pageOffset + selectedIndex;
									units.setAt(reserveIdx, pp.petInfo.pet);
									pp.petInfo.pet = dragPet;
									placeAt(i, pp.petInfo.pet);
									placed = true;
								}
								break;
							} else if (1 == pp.petInfo.state) {
								if (!canPlace(dragPet, null)) {
									//place new unit
									pp.petInfo.state = 2;
									pp.petInfo.pet = dragPet;
									pp.bindData(pp.petInfo);
									placeAt(i, pp.petInfo.pet);
									placed = true;
								}
								break;
							}
						} else {
							//reorder from player grid
							if (i == selectedIndex)
								break;
							// Dropping on another filled slot swaps the two pets and writes both
							// formation slots. Dropping on an empty slot moves the pet and clears
							// the source slot. Dropping on its own slot leaves placed false, so
							// the restore below runs.
							if ((2 == pp.petInfo.state) && (pp != activeUnit)) {
								Pet swap = pp.petInfo.pet;
								pp.petInfo.state = 2;
								pp.petInfo.pet = activeUnit.petInfo.pet;
								placeAt(i, pp.petInfo.pet);
								activeUnit.petInfo.state = 2;
								activeUnit.petInfo.pet = swap;
								placeAt(selectedIndex, activeUnit.petInfo.pet);
								placed = true;
							} else if (1 == pp.petInfo.state) {
								pp.petInfo.state = 2;
								pp.petInfo.pet = activeUnit.petInfo.pet;
								pp.bindData(pp.petInfo);
								activeUnit.petInfo.state = 1;
								activeUnit.petInfo.pet = null;
								placeAt(i, pp.petInfo.pet);
								placeAt(selectedIndex, null);
								placed = true;
							}
							if (placed)
								break;
						}
					}
				}
				// nothing was placed: put the dragged pet back
				if (!placed) {
					// A reserve pet is written back to the page entry and the units entry it was
					// taken from.
					if (fromReserve) {
						//restore 'removed' reserve unit
						enemyGrid.dataSource.setAt(selectedIndex, dragPet);
						int reserveIdx = pageOffset + selectedIndex;
						units.setAt(reserveIdx, dragPet);
					} else {
						// When locked, a player pet dropped outside the node-4 area is removed
						// from the formation. Otherwise the cell is shown filled again, matching
						// the formation it never left.
						if (formationLocked) {
							Rect2 zone = battleMap.boundsFor(4);
							if (!app.platform.GameState.isPointerHit(zone.x, zone.y, zone.width, zone.height))
								placeAt(selectedIndex, null);
						} else {
							activeUnit.petInfo.state = 2;
							activeUnit.bindData(activeUnit.petInfo);
						}
					}
				}
			}
			backdrop = null;
			activeUnit = null;
			dragState = 0;
		}
		// Button numbers 5 and 8 match the arrow nodes toggled by setPrevEnabled and
		// setNextEnabled; 1 confirms and closes.
		int btnPressed = battleMap.processInput();
		switch (btnPressed) {
		case 1:
			game.playerStats.playSound(0);
			{
				if (!formationLocked) {
					//setup submit
					Text fcpact = formation.toText();
					// Flags are cleared for every pet in the formation saved at enter before they
					// are set for the current one, so a pet present in both ends up flagged.
					// Lookups that give null are skipped.
					for (int j = 0; j < 9; j++) {
						int petId = savedFormation.get(j);
						Text petKey = Text.fromInt(petId);
						if (petId >= 0) {
							Pet pet = (Pet) pets.getEntry(petKey);
							if (pet != null) {
								pet.setFormation(false);
							}
						}
					}
					for (int j = 0; j < 9; j++) {
						int petId = formation.get(j);
						Text petKey = Text.fromInt(petId);
						if (petId >= 0) {
							Pet pet = (Pet) pets.getEntry(petKey);
							if (pet != null) {
								pet.setFormation(true);
							}
						}
					}
					// formationKey is the formation text captured at enter; the request carries
					// both the new and old text and is sent only when they differ.
					if (!formationKey.equalsText(fcpact)) {
						// send the changed formation to the server
						Text subMod = new Text("villagecp");
						Text subMeth = new Text("formation");
						Text subMethToSend = new Text("update");
						app.GameState instance = app.GameState.getInstance();
						ConfigNode cfg2 = new ConfigNode();
						cfg2.put(new Text("myformation"), fcpact);
						cfg2.put(new Text("myformationold"), formationKey);
						instance.stateMachine.sendRequest(instance.stateMachine.apiHost, subMod, subMeth, subMethToSend, 2011, cfg2, true, true, true, null);
					}
				}
				// The fade-out and removal run even when the formation is locked.
				MoveAnimation ma2 = new MoveAnimation();
				MoveAnimation.start(ma2, this, true, 6, 0xff, 0);
				parent.removeSprite(this, ma2);
			}
			break;
		case 5:	//PrevPage
			game.playerStats.playSound(0);
			enemyGrid.dataSource.clear();
			// Paging keeps pageOffset a multiple of nine; reaching 0 hides the previous arrow, and
			// the next arrow is shown again.
			pageOffset -= 9;
			fillPage(enemyGrid.dataSource);
			if (pageOffset == 0)
				setPrevEnabled(false);
			setNextEnabled(true);
			updatePageLabel();
			break;
		case 8:	//NextPage
			game.playerStats.playSound(0);
			enemyGrid.dataSource.clear();
			pageOffset += 9;
			fillPage(enemyGrid.dataSource);
			// With 20 units, offset 9 keeps the next arrow (18 < 20) and offset 18 hides it (27 >=
			// 20).
			if (pageOffset + 9 >= units.size())
				setNextEnabled(false);
			setPrevEnabled(true);
			updatePageLabel();
			break;
		}
		Scene.handleInput(this);
	}
	@Override
	public final void removeSprite(Sprite section, Actor owner) {
		Scene.removeSprite(this, section, owner);
	}
	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}
	public final void enter() {
		app.GameState instance = app.GameState.getInstance();
		// The farm points become playerLevel, which decides through Formation.slotIds which of the
		// nine slots are open.
		int pl = game.getFarmPoints();
		Formation fplayer = game.pets.bag.tempBag;
		this.playerLevel = pl;
		formationLocked = false;
		this.formation = fplayer;
		this.pets = game.pets.bag.copyPets();
		listener = null;
		root.load(0x0002e, -1);
		battleMap = root.createView(0x0002e);
		battleMap.refreshSize();
		// Centers the layout on the screen but keeps its top offset at least 28.
		int group3X = (screenWidth - battleMap.width) / 2;
		int group3Y = (screenHeight - battleMap.height) / 2;
		if (group3Y < 28)
			group3Y = 28;

		Formation fcpact = game.pets.bag.tempBag;
		IntList slotIds = Formation.slotIds(instance.getFarmPoints());
		int coltotalloc = 0;

		// count the open slots
		for(int i = 0; i < slotIds.size(); i++){
			if(slotIds.get(i) > 0){
				coltotalloc++;
			}
		}
		// With three or more open slots, the hint on node 0x012 is filled in.
		if(coltotalloc >= 3){
			ButtonView tva = (ButtonView) battleMap.nodeAt(0x012);
			tva.text = new Text("相同职业不能同时上场");
		}
		
		ButtonView tvb = (ButtonView) battleMap.nodeAt(0x011);
		tvb.text = game.npcNameData.getName(3006);


		// Node 4 bounds the player grid and node 6 the reserve grid; playerRect is reused in draw,
		// and node 4 is tested again on a locked drop.
		playerRect = battleMap.boundsFor(4);
		enemyRect = battleMap.boundsFor(6);
		// The player grid is built only once; a later enter reuses it with its earlier slot
		// states.
		if (null == playerGrid) {
			ObjectList mlPets = new ObjectList();
			mlPets.setSize(9);
			Formation form = this.formation;
			IntList grid = Formation.slotIds(playerLevel);
			
			for (int i = 0; i < 9; ++i) {
				SlotState ps = new SlotState();
				// A slot id of 0 marks a closed slot, which gets state 0 and a per-index cost.
				// Open slots are filled (state 2) when the formation holds an id above 0,
				// otherwise empty (state 1).
				if (0 == grid.get(i)) {
					int colSpacing = 0;
					ps.state = 0;	//no slot available
					switch (i) {
					case 0:
						colSpacing = 14;
						break;
					case 1:
						colSpacing = 75;
						break;
					case 2:
						colSpacing = 30;
						break;
					case 3:
						colSpacing = 55;
						break;
					case 4:
						colSpacing = 1;
						break;
					case 5:
						colSpacing = 65;
						break;
					case 6:
						colSpacing = 100;
						break;
					case 7:
						colSpacing = 9;
						break;
					case 8:
						colSpacing = 100;
						break;
					}
					
					ps.cost = colSpacing;
				} else {
					int plid = this.formation.get(i);
					if (0 < plid) {
						Text plKey = Text.fromInt(plid);
						ps.state = 2;
						ps.pet = (Pet) pets.getEntry(plKey);
					} else
						ps.state = 1;
				}
				// place the slots in the grid's column order
				int r = i / 3;
				int c = i % 3;
				// off = 3c + 2 - r, so formation index 6 (r 2, c 0) lands in cell 0 and index 1 in
				// cell 5; placeAt undoes this mapping.
				int off = 2 * (1 + c) + c - r;
				mlPets.setAt(off, ps);
			}
			PetPage pg = new PetPage();
			pg.loader = pg.game.buildRenderInfo();
			pg.loader.load(0x0002e, -1);
			pg.setActivity(pg.loader.createView(0x0002e));
			BattleSlotListener bsl = new BattleSlotListener();
			bsl.mode = 1;
			bsl.screen = this;
			playerGrid = new ScrollGridView();
			ScrollGridView.setUp(playerGrid, false, mlPets, pg, null);
			playerGrid.scrollOffset = 0;
			playerGrid.spacingH = 2;
			playerGrid.spacingV = 2;
		}
		Scene.addSprite(this, playerGrid, null);
		// The reserve list is every copied pet, sorted, minus those whose id is in the formation;
		// the inner loop runs backwards so removals do not skip entries.
		units = this.pets.values();
		PetSortComparator comparator = new PetSortComparator();
		comparator.setSortRules(false, false, false, false, false);
		ListSorter.sort(units, comparator, false);
		for (int i = 0; i < 9; ++i) {
			int petId = fplayer.get(i);
			if (0 < petId) {
				for (int j = units.size() - 1; j >= 0; --j) {
					Pet pet = (Pet) units.get(j);
					if (petId == pet.petId)
						units.remove(pet);
				}
			}
		}
		// buildEnemyGrid needs units and enemyRect, both set above.
		buildEnemyGrid();
		MoveAnimation ma = new MoveAnimation();
		MoveAnimation.start(ma, this, false, 6, 0, 0xff);
		Sprite.startDrag(this, ma, group3X, group3Y, battleMap.width, battleMap.height);
		// The formation text and a slot-by-slot copy are taken after setup, so button 1 can
		// compare against and unflag the starting state.
		formationKey = formation.toText();
		savedFormation = new Formation();
		for(int i = 0; i < 9; i++){
			int petId = formation.get(i);
			savedFormation.set(i, petId);
		}
	}
	public final void buildEnemyGrid() {
		// A fresh grid is created on each call from the page at the current pageOffset. The next
		// arrow shows only with more than nine units, and the previous arrow is always hidden.
		enemyGrid = new ScrollGridView();
		PetUnit pg = new PetUnit();
		app.GameState instance = app.GameState.getInstance();
		pg.root = instance.buildRenderInfo();
		pg.root.load(0x0002e, -1);
		pg.bind(pg.root.createView(0x0002e));
		ObjectList mlPets = new ObjectList();
		fillPage(mlPets);
		ScrollGridView.setUp(enemyGrid, false, mlPets, pg, null);
		Sprite.setBounds(enemyGrid, enemyRect.x, enemyRect.y, enemyRect.width, enemyRect.height);
		Scene.addSprite(this, enemyGrid, null);
		enemyGrid.scrollOffset = 0;
		enemyGrid.spacingH = 1;
		enemyGrid.spacingV = 1;
		if (units.size() > 9)
			setNextEnabled(true);
		else
			setNextEnabled(false);
		setPrevEnabled(false);
		updatePageLabel();
	}
}
