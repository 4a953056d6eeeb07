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
import sprite.Window;

/**
 * Window sprite for arena match confirmation/execution.
 */
public final class ArenaAttack extends Window {
	public GameState game;
	public PageList ui;
	public EscortRecord target;
	public ImageView2 battle;
	public AnimationCursor scene;

	public ArenaAttack() {
		this.game = (GameState) ArenaAttack.NONE;
		this.game = GameState.getInstance();
		this.ui = this.game.buildRenderInfo();
	}

	@Override
	public final void canAct() {
		switch (this.scene.render()) {
			case 6:
				if (this.game.hasActiveFlag()) {
					this.game.playerStats.record(13);
					ManorApi manorApi = this.game.stateMachine.manorApi;
					ManorApi.refreshManorByDay();
				} else if (this.game.escortData.reputation
						>= this.game.escortData.uid.reputation) {
					this.game.playerStats.record(13);
					Text message = new Text("\u4eca\u5929\u62e6\u622a\u6b21\u6570\u7528\u5b8c\uff0c\u660e\u5929\u518d\u6765\u5427\u3002");
					(new MenuPanel()).openAt(message, 1, null);
				} else {
					int now = this.game.mapHolder2.now();
					if (this.game.escortData.remainingTime(now) > 0) {
						this.game.playerStats.record(13);
						Text message = new Text("\u62e6\u622a\u65f6\u95f4\u51b7\u5374\u540e\u624d\u80fd\u62e6\u622a\u3002");
						(new MenuPanel()).openAt(message, 1, null);
					} else if (this.target.robbedTimes
							>= this.game.escortData.uid.limit) {
						this.game.playerStats.record(13);
						Text message = new Text("\u76ee\u6807\u88ab\u62e6\u622a\u6b21\u6570\u592a\u591a\u4e86\uff0c\u624b\u4e0b\u7559\u60c5\u5427\u3002");
						(new MenuPanel()).openAt(message, 1, null);
					} else {
						this.game.playerStats.record(0);
						ArenaFightReply reply = new ArenaFightReply();
						reply.arena = this;
						EscortHandler escortHandler = this.game.stateMachine.escortHandler;
						int targetUid = this.target.uid;
						GameState client = GameState.getInstance();
						Text module = new Text("villagecp");
						Text controller = new Text("arena");
						Text action = new Text("getuserfight");
						ConfigNode params = new ConfigNode();
						Text key = new Text();
						key.setValue("oppuId");
						params.put(key, targetUid);
						client.stateMachine.startRequest(client.stateMachine.requestUrl, module, controller,
								action, 6607, params, false, true, true, reply);
					}
				}
				break;
			case 7:
				this.game.playerStats.record(0);
				this.showMenu();
				break;
			default:
				break;
		}
	}

	@Override
	public final void clear() {
		this.ui.clear();
	}

	public final void showMenu() {
		MoveAnimation animation = new MoveAnimation();
		MoveAnimation.start(animation, this, true, 6,
				255, 0);
		this.parent.attach(this, animation);
	}

	@Override
	public final void addChild(Actor actor) {
		Window.addPending(this, actor);
	}

	@Override
	public final void draw(Painter painter) {
		this.scene.offsetX = (short) Window.getGlobalX(this);
		this.scene.offsetY = (short) Window.getGlobalY(this);
		this.scene.scale =
				Painter.multiplyColor(this.zOrder, this.alpha);
		AvatarImageEntry entry = this.game.avatarCache
				.get(this.target.avatar, this.battle.avatarId);
		this.battle.avatarId = entry.getImage();
		this.scene.draw(painter);
	}

	@Override
	public final boolean isBusy() {
		return Window.hasChildren(this);
	}

	@Override
	public final Window findChild(Text name, boolean recursive) {
		return null;
	}

	@Override
	public final Rect2 getImage(int index) {
		return this.scene.boundsFor(index);
	}
}
