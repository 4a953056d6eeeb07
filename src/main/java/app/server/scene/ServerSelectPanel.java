/*
 * Renders one role row in the scene's scrollable gift-bag list. The list uses one template panel
 * and calls createItem to clone it, giving each row its own copy of the layout frame. bindData
 * stores the row's role, which getItemData returns when the row is picked. onShown writes a server
 * label into the frame, and draw places the frame at the panel's on-screen position.
 */
package app.server.scene;

import app.platform.Rect2;
import app.platform.Text;

import app.GameSession;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.base.BaseState;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;
import app.server.RoleEntry;
import app.server.ServerInfo;
import app.server.ServerSelectState;

public final class ServerSelectPanel extends GridItem
{
	public PageList			ui;
	public AnimationCursor frame;
	public RoleEntry		gift;

	public ServerSelectPanel()
	{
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
		// ui is only set on the template panel; cloned rows have none, hence the null check.
		if (this.ui != null)
		{
			this.ui.clear();
		}

		Scene.resetSprites(this);
	}

	@Override
	public final void bindData(BaseState item)
	{
		this.gift = ((RoleEntry) item);
	}

	@Override
	public final void addChild(Actor actor)
	{
		Sprite.addPending(this, actor);
	}

	@Override
	public final void addSprite(Sprite child, Actor actor)
	{
		Scene.addSprite(this, child, actor);
	}

	@Override
	public final void draw(Painter painter)
	{
		// The frame is repositioned on every draw, so it follows the panel when the list scrolls.
		this.frame.offsetX = (short) Sprite.getGlobalX(this);
		this.frame.offsetY = (short) Sprite.getGlobalY(this);
		this.frame.width = (short) this.screenWidth;
		this.frame.height = (short) this.screenHeight;
		// Opacity is derived from zOrder and alpha on every draw, so a fade on the panel also
		// applies to the frame.
		this.frame.scale = Painter.multiplyColor(this.zOrder, this.alpha);
		this.frame.draw(painter);
	}

	public final void init(AnimationCursor frame)
	{
		this.frame = frame;
		// Frame 13 is the row layout; refreshSize must run before its width and height are read.
		this.frame.frameIndex = 13;
		this.frame.refreshSize();
		// the panel takes the size of its layout
		screenWidth = this.frame.width;
		screenHeight = this.frame.height;
	}

	@Override
	public final void updateTree()
	{
		this.frame.processInput();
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

	@Override
	public final BaseState getItemData()
	{
		return this.gift;
	}

	@Override
	public final GridItem createItem()
	{
		// Each row gets its own copy of the frame, because draw and onShown change the frame's
		// position and text.
		AnimationCursor copy = this.frame.copy();
		ServerSelectPanel panel = new ServerSelectPanel();
		panel.init(copy);

		return panel;
	}

	@Override
	public final void onHidden()
	{
	}

	@Override
	public final void onShown()
	{
		GameSession session = GameSession.getInstance();
		Text key = Text.fromInt(this.gift.serverId);
		// The server is looked up by the role's serverId in text form, the same key the gift
		// dialog uses.
		ServerInfo server = (ServerInfo) session.setting.lastVisit.getByKey(key);
		Text label = ServerSelectState.buildServerLabel(server, this.gift, false);
		((ButtonView) this.frame.nodeAt(13)).text = label;
	}
}
