/*
 * Shows one pet at a time from petList and lets the player browse, adopt and expand the bag. A
 * requested state goes into userFlags; updateTree copies it into userData once and resets
 * userFlags to -1. Buttons are read only while userData is 0; in states 1 and 2 the page waits for
 * a server reply or a dialog. Dialog callbacks and server listeners move the page on by writing
 * userFlags, editing petList or calling the refresh methods and showMessageDialog. The
 * constructor's pushPak is paired with popPak in update, which also hands pendingEvents to
 * listener.
 */
package app.pet3;

import app.GameState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.layout.Screen;
import app.layout.Sprite;
import app.pet.Pet;
import app.pet.PetHolder;
import app.pet.PetManager;
import app.pet.PetNameTable;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.tip.TipPopup;
import app.upgrade.UpgradeRange;
import game.animation.MoveAnimation;
import game.role.CombatStats;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;

public final class PetHomePage extends Scene {

	public AnimationCursor layout;
	/**
	 * Ids of pets claimed on this page, passed to listener in update.
	 */
	public IntList pendingEvents;
	public PageList game2;
	public Pet currentPet;
	/**
	 * Holders may carry a null pet; browsing and counting skip those.
	 */
	public ObjectList petList = null;
	/**
	 * Remaining time of the current pet, recomputed on each frame in state 0.
	 */
	public int remainingCount;
	public int highlightColor;
	/**
	 * Popup prepared by button 29 and shown on a later updateTree.
	 */
	public TipPopup progressView;
	public Sprite petNameView;
	/**
	 * Original text of node 20 with its $0 token, kept so each refresh replaces into the template
	 * and not into text already replaced.
	 */
	public Text statTemplate;
	public Sprite backlightView;
	/**
	 * Same role as statTemplate, for node 22 of the stats page.
	 */
	public Text powerTemplate;
	public FinishHandler listener;

	public PetHomePage() {
		game.serverLogic.pushPak();
		this.game2 = game.buildRenderInfo();
		this.pendingEvents = new IntList();
	}

	@Override
	public final void draw(Painter painter) {
		// Keeps the layout at the scene's current global position, with opacity derived from
		// zOrder and alpha.
		this.layout.offsetX = (short) sprite.Sprite.getGlobalX(this);
		this.layout.offsetY = (short) sprite.Sprite.getGlobalY(this);
		this.layout.scale = Painter.multiplyColor(this.zOrder, this.alpha);

		// refreshPetInfo hides both sprites after swapping their images; each is placed and shown
		// on the first frame its image model reports done.
		if (!petNameView.visible && petNameView.image.model.isDone()) {
			Rect2 dst = this.layout.boundsFor(10);
			GameState.alignSprite(petNameView, dst, 32);
			petNameView.visible = true;
		}
		if (!backlightView.visible && backlightView.image.model.isDone()) {
			Sprite spr = this.backlightView;
			Rect2 dst = this.layout.boundsFor(65);
			// scale the backlight image to the bounds of node 65
			int x = dst.width * 10000 / 70;
			// Bounds of 140 by 70 give scaleW 20000 and scaleH 10000.
			int y = dst.height * 10000 / 70;
			spr.image.scaleW = x;
			spr.image.scaleH = y;
			// template.count is one-based here, so count 1 picks column 0.
			int source = currentPet.template.count - 1;
			spr.image.setColumn(source);
			spr.visible = true;
		}
		if (this.remainingCount >= 0) {
			((ButtonView) this.layout.nodeAt(25)).text = Text
					.formatTime(this.remainingCount);
		}

		this.layout.draw(painter);
		Scene.drawScene(this, painter);
	}

	@Override
	public final void update() {
		// Clears the render info, resets sprites and pops the pack pushed in the constructor
		// before notifying listener.
		this.game2.clear();
		Scene.resetSprites(this);
		game.serverLogic.popPak();
		if (this.listener != null) {
			this.listener.detach(this.pendingEvents);
		}
	}

	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		// After button 29 prepares the popup, it waits for this input check, is shown once and is
		// then dropped.
		if (this.progressView != null
				&& app.platform.GameState.isDownNow(134217728)) {
			this.progressView.showPopup();
			this.progressView = null;
		}

		// apply the pending state, if any
		if (this.userFlags != -1) {
			// Only the request is consumed; userData keeps the state, so a dialog or reply must
			// write userFlags again to bring the page back to 0.
			this.userData = this.userFlags;
			this.userFlags = -1;
			switch (this.userData) {
			case 1: {
				// The expansion value from findRange is deducted before the purchase request, and
				// its reply goes to PetEventListener.
				int cost = 0 - game.bookData.rangeList.findRange().value;
				game.addFarmPoints(cost);
				PetEventListener listener = new PetEventListener();
				listener.owner = this;
				game.stateMachine.buildingHandler.buyPetKnapsack(listener);
				break;
			}

			case 2: {
				// Confirming runs action 3 (pay and claim); cancelling runs action 4 (back to
				// state 0).
				PetActionCallback confirm = new PetActionCallback();
				confirm.configure(this, 3);
				PetActionCallback cancel = new PetActionCallback();
				cancel.configure(this, 4);
				DialogBox msg = new DialogBox();
				Text s_title = new Text("领养怪兽");
				Text s_secTitle = new Text("领养怪兽花费$0个钻石。");
				Text s_num = Text.fromInt(game.bookData.cost);
				msg.open(s_title, s_secTitle.replaceAll(
						game.tokenDollar0, s_num), 6, confirm, cancel);
				break;
			}

			default:
				break;
			}
		}

		// Only state 0 reads buttons; every state still reaches Scene.handleInput through the
		// default branch.
		switch (this.userData) {
		case 0: {
			int btn = this.layout.processInput();
			// Input is disabled when a layout node has focus or when a button was pressed this
			// frame.
			if (this.layout.currentNode().getFocused() != null) {
				app.platform.GameState.disable();
			} else if (btn > 0) {
				app.platform.GameState.disable();
			}

			switch (btn) {
			case 1:
				game.playerStats.playSound(0);
				switchPet(1);
				break;

			case 2: {
				PetManager mgr = game.pets;
				GameState state = GameState.getInstance();
				// Free slots are capacity (resource 10) minus pets in the bag: capacity 10 with 8
				// pets leaves 2 and goes to the adoption check, while 10 with 10 goes to
				// expansion.
				int petCount = mgr.bag.getPetCount();
				int max = state.player.resources.getValue(10);
				if (max - petCount > 0) {
					int money = game.player.resources.getValue(0);
					// Enough of resource 0 requests state 2, which opens the adoption dialog on
					// the next frame; otherwise a prompt is shown and the state stays 0.
					if (money >= game.bookData.cost) {
						this.userFlags = 2;
						break;
					}
					game.playerStats.playSound(13);
					Text s_prompt = new Text("钻石不足。");
					MenuPanel menu = new MenuPanel();
					menu.openAt(s_prompt, 1, null);
					break;
				}

				// With the bag full, expanding requires the diamonds to reach the upgrade
				// value. Otherwise the page reports lack of space. Confirming (action 2) sets
				// state 1, which buys the expansion.
				UpgradeRange range = game.bookData.rangeList.findRange();
				int count = game.getDiamonds();
				if (count < range.value) {
					game.playerStats.playSound(13);
					Text s_text = new Text("怪兽空间不足。");
					MenuPanel menu = new MenuPanel();
					menu.openAt(s_text, 1, null);
					break;
				}

				Text s_level = Text.fromInt(range.value);
				Text s_title = game.textTable.labels.confirmTitle;
				Text s_text = game.textTable.messages.expandBagPrompt.replaceAll(
						game.textTable.labels.placeholder, s_level);
				PetActionCallback confirm = new PetActionCallback();
				confirm.configure(this, 2);
				DialogBox msg = new DialogBox();
				msg.open(s_title, s_text, 0, confirm, null);
				break;
			}
			case 9:
				game.playerStats.playSound(0);
				switchPet(-1);
				break;

			case 28:
				this.showMessageDialog();
				break;
			case 29: {
				game.playerStats.playSound(0);
				Rect2 bounds = this.layout.boundsFor(29);
				// The popup is at most two thirds of the layout width; a width of 480 gives 320.
				int maxWidth = this.layout.width * 2 / 3;
				Pet pet = this.currentPet;
				Text s_petName = PetNameTable.getPetName(pet.template.id);
				this.progressView = new TipPopup();
				this.progressView.placePopup(s_petName, bounds.x,
						bounds.y, bounds.width, bounds.height, 16, maxWidth);
				// Returning here skips the remaining-time check and Scene.handleInput for this
				// frame.
				return;
			}
			default:
				break;
			}

			this.remainingCount = game.bookData.getRemainingTime(this.currentPet);
			// A remaining time of zero or less closes the page.
			if (this.remainingCount <= 0) {
				this.showMessageDialog();
			}
		}
		// falls through

		default:
			Scene.handleInput(this);
			break;
		}
	}

	/**
	 * Moves currentPet by dir around petList with wrap-around, skipping holders without a pet. If
	 * currentPet is not found, the search starts from -1, so dir 1 lands on index 0 and dir -1 on
	 * the last index. With three holders, current at 0 and dir -1, the result is index 2. Details
	 * are reloaded only when the pet changes, but the count label is always rewritten.
	 */
	private void switchPet(int dir) {
		if (petList == null) {
			return;
		}
		int count = petList.size();
		int currentIndex = -1;
		if (petList != null) {
			for (int i = 0, size = petList.size(); i < size; i++) {
				PetHolder holder = (PetHolder) petList.get(i);
				if (holder.pet == currentPet) {
					currentIndex = i;
					break;
				}
			}
		}

		PetHolder next = null;
		do {
			currentIndex += dir;
			if (currentIndex < 0) {
				currentIndex = count - 1;
			} else if (currentIndex >= count) {
				currentIndex = 0;
			}

			next = (PetHolder) petList.get(currentIndex);
		} while (next.pet == null);

		if (next.pet != currentPet) {
			currentPet = next.pet;
			this.refreshPetInfo();
			this.refreshStats();
		}

		this.updateCountLabel();
	}

	@Override
	public final Rect2 getImage(int frameIndex) {
		return null;
	}

	@Override
	public final sprite.Sprite findChild(Text path, boolean deep) {
		sprite.Sprite result = Scene.findSprite(this, path, deep);
		return result;
	}

	@Override
	public final void addChild(Actor actor) {
		sprite.Sprite.addPending(this, actor);
	}

	@Override
	public final void addSprite(sprite.Sprite spr, Actor actor) {
		Scene.addSprite(this, spr, actor);
	}

	@Override
	public final void removeSprite(sprite.Sprite spr, Actor actor) {
		Scene.removeSprite(this, spr, actor);
	}

	@Override
	public final boolean isBusy() {
		boolean hasSprites = sprite.Sprite.hasChildren(this);
		return hasSprites;
	}

	/**
	 * Writes position/total into node 3, counting only holders with a pet; position is one-based
	 * among them and 0 when currentPet is absent, so holders A, null, B with B current give 2/2.
	 */
	public final void updateCountLabel() {
		int size = petList.size();
		int currentIdx = 0;
		int total = 0;
		for (int i = 0; i < size; i++) {
			PetHolder holder = (PetHolder) petList.get(i);
			if (holder.pet == null) {
				continue;
			}
			total++;
			if (this.currentPet == holder.pet) {
				currentIdx = total;
			}
		}

		Text s_slash = new Text("/");
		ButtonView indexView = (ButtonView) this.layout.nodeAt(3);
		indexView.text = Text.fromInt(currentIdx);
		indexView.text = indexView.text.concatText(s_slash);
		indexView.text = indexView.text.appendInt(total);
	}

	/**
	 * Closes the page: it starts a move animation on it, has the parent remove it with that
	 * animation, and passes the page itself to listener.
	 */
	public final void showMessageDialog() {
		final MoveAnimation moveAnim = new MoveAnimation();
		MoveAnimation.start(moveAnim, this, true, 6, 255, 0);
		this.parent.removeSprite(this, moveAnim);
		if (this.listener != null) {
			this.listener.detach(this);
		}
	}

	/**
	 * Reloads images and labels for currentPet; the name and backlight sprites stay hidden until
	 * draw sees their images loaded.
	 */
	public final void refreshPetInfo() {
		this.petNameView = (Sprite) this.layout.nodeAt(10);
		this.petNameView.image = game.serverLogic.getPak(this.currentPet.template.id, null);
		this.petNameView.visible = false;
		// Star level and slot are one-based and become columns by subtracting one; rank is offset
		// by 101, so rank 101 picks column 0.
		int grade = this.currentPet.getStarLevel();
		((Sprite) this.layout.nodeAt(66)).image.setColumn(grade - 1);
		this.backlightView = (Sprite) this.layout.nodeAt(65);
		Text s_backlight = new Text("petbacklight");
		this.backlightView.image = game.serverLogic.getPak(s_backlight, null);
		this.backlightView.visible = false;

		ButtonView nameLabel = (ButtonView) this.layout.nodeAt(4);
		int templateId = this.currentPet.template.id;
		Text s_name = game.npcNameData.getName(templateId);
		nameLabel.text = s_name;
		int color = game.palette.colorForLevel(this.currentPet.template.count);
		nameLabel.color = color;

		Sprite starSpr = (Sprite) this.layout.nodeAt(36);
		int starFrame = this.currentPet.template.rank - 101;
		starSpr.image.setColumn(starFrame);
		starSpr = (Sprite) this.layout.nodeAt(7);
		starFrame = this.currentPet.template.slot - 1;
		starSpr.image.setColumn(starFrame);
		ButtonView countLabel = (ButtonView) this.layout.nodeAt(20);
		Text s_power;
		if (statTemplate == null) {
			statTemplate = countLabel.text;
		}
		int level = this.currentPet.getLevel();
		Text s_pLevel = Text.fromInt(level);
		s_power = this.statTemplate.replaceAll(game.tokenDollar0, s_pLevel);
		countLabel.text = s_power;

		// Node 6 shows the pets in the bag over capacity (resource 10), for example 8/10.
		Text s_slash = new Text("/");
		int n_pCount = game.pets.bag.getPetCount();
		ButtonView pCountView = (ButtonView) this.layout.nodeAt(6);
		pCountView.text = Text.fromInt(n_pCount);
		pCountView.text = pCountView.text.concatText(s_slash);
		int maxMana = game.player.resources.getValue(10);
		pCountView.text = pCountView.text.appendInt(maxMana);
	}

	/**
	 * Fills stats page 1 of node 30 from the current pet's CombatStats and template, reusing
	 * powerTemplate the way refreshPetInfo reuses statTemplate.
	 */
	public final void refreshStats() {
		IndexedNode pageNode = (IndexedNode) this.layout.nodeAt(30);
		pageNode.nodeIndex = 1;
		Screen page = pageNode.getNode();
		CombatStats cMsg = this.currentPet.toMessage();
		int hp = cMsg.getHp();
		ButtonView hpLabel = (ButtonView) page.findChild(37);
		hpLabel.text = Text.fromInt(hp);
		int starLevel = this.currentPet.getStarLevel();
		((Sprite) this.layout.nodeAt(67)).image.setColumn(starLevel - 1);

		ButtonView power = (ButtonView) page.findChild(22);
		if (powerTemplate == null) {
			powerTemplate = power.text;
		}
		int n_pPower = game.pets.bag.getPetPower(this.currentPet.petId, true);
		Text s_pPower = Text.fromInt(n_pPower);
		power.text = this.powerTemplate.replaceAll(
				game.tokenDollar0, s_pPower);
		int color = game.palette.colorForLevel(starLevel);
		power.color = color;
		ButtonView addBtn = (ButtonView) page.findChild(54);
		int playerLevel = game.player.resources.getValue(6);
		// The node 54 button takes highlightColor when the pet's template level does not exceed
		// the player level (resource 6), and the fixed other color otherwise.
		if (this.currentPet.template.level <= playerLevel) {
			addBtn.color = this.highlightColor;
		} else {
			addBtn.color = -65536;
		}
		int critRate = cMsg.getAttackBonus();
		ButtonView critView = (ButtonView) page.findChild(35);
		critView.text = Text.fromInt(critRate);
		int slotE = cMsg.getHpBonus();
		ButtonView slotEView = (ButtonView) page.findChild(34);
		slotEView.text = Text.fromInt(slotE);
		ButtonView petText = (ButtonView) page.findChild(32);
		petText.text = PetNameTable.getPetText(this.currentPet.template.id);
		int atkBonus = cMsg.getDefenseBonus();
		ButtonView atkBonusView = (ButtonView) page.findChild(33);
		atkBonusView.text = Text.fromInt(atkBonus);
		int speed = cMsg.getData().rank;
		ButtonView unitText = (ButtonView) page.findChild(53);
		unitText.text = game.npcNameData.getName(speed);
		ButtonView levelText = (ButtonView) page.findChild(48);
		int catLevel = this.currentPet.template.rank;
		levelText.text = game.npcNameData.getName(catLevel);
		Sprite starSpr = (Sprite) this.layout.nodeAt(56);
		// Same rank and slot column mapping as in refreshPetInfo, here on nodes 56 and 55.
		int baseLevel = this.currentPet.template.rank - 101;
		starSpr.image.setColumn(baseLevel);
		Sprite gradeSpr = (Sprite) this.layout.nodeAt(55);
		int petGrade = this.currentPet.template.slot - 1;
		gradeSpr.image.setColumn(petGrade);
	}
}
