/*
 * Runs the pop-up that lists the player's roles for the gift bag. The constructor pushes a
 * resource pack, and update pops it again, clears the layout and calls the listener's detach with
 * null. setListener builds the layout and fills a scrollable list from the session's role entries.
 * Picking a role starts the GiftBagHandler flow. The scene opens centred with a move animation,
 * and close runs the reverse animation and removes it from its parent.
 */
package app.server.scene;

import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameSession;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.server.RoleEntry;

public final class ServerSelectScene extends Scene
{
	public FinishHandler	listener;
	public RoleEntry		giftBag;
	public AnimationCursor	scene;
	public PageList			ui;
	public ScrollableList	dialog;
	

	public ServerSelectScene()
	{
		// Pushed here and popped in update, so each scene pushes and pops exactly once if update
		// runs once.
		this.game.serverLogic.pushPak();
		this.ui = this.game.buildRenderInfo();
	}

	@Override
	public final Sprite findChild(Text name, boolean deep)
	{
		return Scene.findSprite(this, name, deep);
	}

	@Override
	public final Rect2 getImage(int index)
	{
		return null;
	}

	@Override
	public final void update()
	{
		ui.clear();
		Scene.resetSprites(this);
		this.game.serverLogic.popPak();
		if (this.listener != null)
		{
			// Notifies the listener with null when the scene is torn down, unlike a list pick,
			// which passes a role.
			this.listener.detach(null);
		}
	}

	@Override
	public final void addChild(Actor actor)
	{
		Sprite.addPending(this, actor);
	}

	public final void setListener(FinishHandler handler)
	{
		this.listener = handler;
		// Must run after construction, since it loads and builds the layout that draw and
		// updateTree use.
		ui.load(2, -1);
		scene = ui.createView(2);
		scene.frameIndex = 4;
		scene.refreshSize();

		((ButtonView) scene.nodeAt(7)).style = this.game.buttonStyle;

		GameSession session = GameSession.getInstance();

		// without any role, offer a placeholder entry for the current server
		if (session.setting.entries.size() == 0)
		{
			RoleEntry entry = new RoleEntry();
			// The placeholder uses the current player's server and uid, so the list always has at
			// least one row to pick.
			entry.serverId = this.game.player.serverId.toInt();
			entry.id = this.game.player.uid;
			entry.name = new Text("未建角色");
			session.setting.entries.add(entry);
		}

		// The list is laid into the bounds of layout node 22.
		Rect2 rect = scene.boundsFor(22);
		GiftBagHandler list = new GiftBagHandler();
		list.init(this, 1);
		ServerSelectPanel item = new ServerSelectPanel();
		item.ui = item.game.buildRenderInfo();
		item.ui.load(2, -1);
		item.init(item.ui.createView(2));
		this.dialog = new ScrollableList();
		// The panel is only a template that the list clones for each entry, and list is the
		// GiftBagHandler in mode 1 that gets the picked role.
		ScrollableList.setup(dialog, false, session.setting.entries, item, list);
		dialog.itemGap = 1;
		dialog.scrollOffset = 0;
		Sprite.setBounds(this.dialog, rect.x, rect.y, rect.width, rect.height);
		Scene.addSprite(this, dialog, null);
		
		// Centres the layout on screen, e.g. a screen 480 wide and a layout 300 wide give x = 90.
		int centerX = (this.screenWidth - this.scene.width) / 2;
		int centerY = (this.screenHeight - this.scene.height) / 2;
		MoveAnimation animation = new MoveAnimation();
		// Starts the opening animation with values 0 to 255; close starts the same animation with
		// the values swapped and the flag set.
		MoveAnimation.start(animation, this, false, 6, 0, 255);
		Sprite.startDrag(this, animation, centerX, centerY, this.scene.width, this.scene.height);
	}

	@Override
	public final void addSprite(Sprite child, Actor actor)
	{
		Scene.addSprite(this, child, actor);
	}

	@Override
	public final void draw(Painter painter)
	{
		this.scene.offsetX = (short) Sprite.getGlobalX(this);
		this.scene.offsetY = (short) Sprite.getGlobalY(this);
		this.scene.scale = Painter.multiplyColor(this.zOrder, this.alpha);
		this.scene.draw(painter);
		// The layout is drawn first, so the list sprites appear on top of it.
		Scene.drawScene(this, painter);
	}

	@Override
	public final void updateTree()
	{
		int result = this.scene.processInput();
		switch (result)
		{
			// Result 30 from the layout plays a sound and closes the scene; any other result is
			// ignored.
			case 30:
				{
					this.game.playerStats.playSound(0);
					this.close();
					break;
				}
		}

		Scene.updateScene(this);
		Scene.handleInput(this);
	}

	@Override
	public final void removeSprite(Sprite child, Actor actor)
	{
		Scene.removeSprite(this, child, actor);
	}

	@Override
	public final boolean isBusy()
	{
		return Sprite.hasChildren(this);
	}

	public final void close()
	{
		MoveAnimation anim = new MoveAnimation();
		MoveAnimation.start(anim, this, true, 6, 255, 0);
		// The parent removes the scene with the closing animation, not at once.
		this.parent.removeSprite(this, anim);
	}
}
