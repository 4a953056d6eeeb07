/*
 * Window for attacking a target in the arena. updateTree reads the scene's input result: 7 closes
 * the window, while 6 runs a chain of checks (active flag, rob limit, cooldown, and how often the
 * target was robbed). A failed check plays sound 13 and stops; if all pass, the getuserfight
 * request is sent, which ArenaFightReply answers. draw positions and scales the scene and
 * refreshes the target's avatar image every frame.
 */
package game.arena;

import app.GameState;
import app.config.ConfigNode;

import app.dialog.MenuPanel;
import app.escort.EscortRecord;
import app.layout.AnimationCursor;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.EscortHandler;
import app.village12.ManorApi;
import avatar.cache.AvatarImageEntry;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.Sprite;

/**
 * Window sprite for arena match confirmation/execution.
 */
public final class ArenaAttack extends Sprite {
	public GameState game;
	public PageList ui;
	public EscortRecord target;
	public ImageView2 battle;
	public AnimationCursor scene;

	public ArenaAttack() {
		this.game = (GameState) ArenaAttack.current;
		this.game = GameState.getInstance();
		this.ui = this.game.buildRenderInfo();
	}

	@Override
	public final void updateTree() {
		switch (this.scene.processInput()) {
			case 6:
				// With the active flag set, the press refreshes the manor instead of attacking.
				if (this.game.hasActiveFlag()) {
					this.game.playerStats.playSound(13);
					ManorApi manorApi = this.game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
				} else if (this.game.escortData.robTimes
						>= this.game.escortData.npcRefreshConfig.times) {
					this.game.playerStats.playSound(13);
					Text message = new Text("\u4eca\u5929\u62e6\u622a\u6b21\u6570\u7528\u5b8c\uff0c\u660e\u5929\u518d\u6765\u5427\u3002");
					(new MenuPanel()).openAt(message, 1, null);
				} else {
					int now = this.game.mapHolder2.currentTime();
					// remainingCd is given the current map time, and any positive value blocks the
					// attack.
					if (this.game.escortData.remainingCd(now) > 0) {
						this.game.playerStats.playSound(13);
						Text message = new Text("\u62e6\u622a\u65f6\u95f4\u51b7\u5374\u540e\u624d\u80fd\u62e6\u622a\u3002");
						(new MenuPanel()).openAt(message, 1, null);
					} else if (this.target.robbedTimes
							>= this.game.escortData.npcRefreshConfig.robbedTimes) {
						this.game.playerStats.playSound(13);
						Text message = new Text("\u76ee\u6807\u88ab\u62e6\u622a\u6b21\u6570\u592a\u591a\u4e86\uff0c\u624b\u4e0b\u7559\u60c5\u5427\u3002");
						(new MenuPanel()).openAt(message, 1, null);
					} else {
						this.game.playerStats.playSound(0);
						ArenaFightReply reply = new ArenaFightReply();
						// The reply keeps this window so it can read the target and close the
						// window when the result arrives.
						reply.arena = this;
						EscortHandler escortHandler = this.game.stateMachine.sceneHandler;
						int targetUid = this.target.uid;
						GameState client = GameState.getInstance();
						Text module = new Text("villagecp");
						Text controller = new Text("arena");
						Text action = new Text("getuserfight");
						// The request carries the target uid as oppuId and uses reply code 6607,
						// which is the code ArenaFightReply handles.
						ConfigNode params = new ConfigNode();
						Text key = new Text();
						key.setValue("oppuId");
						params.put(key, targetUid);
						client.stateMachine.sendRequest(client.stateMachine.apiHost, module, controller,
								action, 6607, params, false, true, true, reply);
					}
				}
				break;
			case 7:
				this.game.playerStats.playSound(0);
				this.showMenu();
				break;
			default:
				break;
		}
	}

	@Override
	public final void update() {
		this.ui.clear();
	}

	/**
	 * Starts a MoveAnimation on this sprite and hands it to the parent's removeSprite, so the
	 * window is removed together with that animation.
	 */
	public final void showMenu() {
		MoveAnimation animation = new MoveAnimation();
		MoveAnimation.start(animation, this, true, 6,
				255, 0);
		this.parent.removeSprite(this, animation);
	}

	@Override
	public final void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	@Override
	public final void draw(Painter painter) {
		this.scene.offsetX = (short) Sprite.getGlobalX(this);
		this.scene.offsetY = (short) Sprite.getGlobalY(this);
		this.scene.scale =
				Painter.multiplyColor(this.zOrder, this.alpha);
		// The avatar entry is reloaded on every draw, passing the current image, and its image
		// replaces battle.image.
		AvatarImageEntry entry = this.game.avatarCache
				.loadEntry(this.target.avatar, this.battle.image);
		this.battle.image = entry.getImage();
		this.scene.draw(painter);
	}

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return null;
	}

	@Override
	public final Rect2 getImage(int index) {
		return this.scene.boundsFor(index);
	}
}
