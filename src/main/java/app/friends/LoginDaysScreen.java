/*
 * Draws one player row for the friend and nearby lists, using layout 26. Mode 0 shows the friends
 * frame with last-login days, and mode 1 shows the nearby frame with distance. open builds a
 * prototype row; createItem clones its page context for each visible row. bindData sets the player
 * model, and draw refreshes the row labels through onShown when the model's state differs from
 * lastState. A null model shows frame 7.
 */
package app.friends;

import app.GameState;
import avatar.cache.AvatarImageEntry;
import app.base.BaseState;
import app.dialog.GridItem;
import app.geo.MapController2;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.layout.PageList;
import app.layout.TextNode;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class LoginDaysScreen extends GridItem {

	public int mode;
	
	public AnimationCursor pageContext;
	public PlayerEntry pageModel;
	public PageList pageBuilder;

	/**
	 * Only modes 0 and 1 choose a frame; any other mode keeps the context's current frame. The row
	 * size is taken from the frame chosen here.
	 */
	private void initialize(AnimationCursor context, int mode) {
		
		pageContext = context;
		this.mode = mode;
    	switch (mode) {
    	case 0:
    		pageContext.frameIndex = 2;
    		break;
    	case 1:
    		pageContext.frameIndex = 5;
    		break;
    	}
		pageContext.refreshSize();
		screenWidth = pageContext.width;
		screenHeight = pageContext.height;
	}

	public LoginDaysScreen() {
	}

	@Override
	public final Sprite findChild(Text name, boolean thisOnly) {
		return Scene.findSprite(this, name, thisOnly);
	}

	@Override
	public final Rect2 getImage(int s) {
		return null;
	}

	@Override
	public final void update() {
		if (pageBuilder != null) {
			pageBuilder.clear();
		}
		Scene.resetSprites(this);
	}

	@Override
	public final void bindData(BaseState model) {
		if (model != pageModel) {
			// A new model forces draw to refresh the labels, unless the model's own state is
			// Integer.MIN_VALUE.
			lastState = Integer.MIN_VALUE;
		}
		pageModel = (PlayerEntry) model;
	}

	@Override
	public final void addChild(Actor actor) {
		addPending(this, actor);
	}
	
	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	@Override
	public final void draw(Painter painter) {
		pageContext.offsetX = (short) getGlobalX(this);
		pageContext.offsetY = (short) getGlobalY(this);
		pageContext.width = (short) screenWidth;
		pageContext.height = (short) screenHeight;
		pageContext.scale = Painter.multiplyColor(zOrder, alpha);
		if (pageModel != null) {
			if (pageModel.state != lastState) {
				// Labels are rebuilt only when the state changes, but the avatar below is
				// requested every frame.
				onShown();
			}
			// The current image is passed in and the returned entry's image replaces it, so the
			// avatar shows once it is loaded. infoLayer is set by onShown, which runs above on the
			// first draw of a new model.
			AvatarImageEntry entry = game.avatarCache.loadEntry((pageModel.avatarUrl), infoLayer.image);
			infoLayer.image = entry.getImage();
		}
		else if (-1 != lastState) {
			onShown();
		}
		pageContext.draw(painter);
	}

	@Override
	public final void updateTree() {
		pageContext.processInput();
	}

	public final void open(int mode) {
		pageBuilder = game.buildRenderInfo();
		pageBuilder.load(26, -1);
		AnimationCursor context = pageBuilder.createView(26);
		initialize(context, mode);
	}
	
	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}

	@Override
	public final BaseState getItemData() {
		return pageModel;
	}

	@Override
	public final GridItem createItem() {
		// Each row gets its own copy of the page context, because draw writes position and size
		// into it.
		AnimationCursor context = pageContext.copy();
		LoginDaysScreen peer = new LoginDaysScreen();
		peer.initialize(context, mode);
		return peer;
	}

	public ImageView2 infoLayer;
	public int lastState;

	@Override
	public final void onHidden() {
	}
	
	@Override
	public final void onShown() {
		ButtonView nickname = null;
		ButtonView levelLabel = null;
		TextNode valueLabel = null;
		ButtonView descLabel = null;
		
		if (pageModel != null) {
			
			// lastState records the state the labels now show, so draw skips onShown until the
			// state changes.
			lastState = pageModel.state;
			
			switch (mode) {
			case 1:
				pageContext.frameIndex = 5;
				nickname = (ButtonView)pageContext.nodeAt(16);
				infoLayer = (ImageView2)pageContext.nodeAt(17);
				levelLabel = (ButtonView)pageContext.nodeAt(6);
				valueLabel = (TextNode)pageContext.nodeAt(2);
				descLabel = (ButtonView)pageContext.nodeAt(1);
				
				ButtonView distance = (ButtonView) pageContext.nodeAt(3);

				// The distance from the local player to this entry is shown with an "m" suffix.
				int meters = MapController2.calcDistance(
						game.player.location.latitude,
						game.player.location.longitude, 
						pageModel.location.latitude, 
						pageModel.location.longitude);
				distance.text = Text.fromInt(meters).concat("m");
				descLabel.text = pageModel.getLabel();
				break;
				
	    	case 0:
				pageContext.frameIndex = 2;
				nickname = (ButtonView)pageContext.nodeAt(18);
				infoLayer = (ImageView2)pageContext.nodeAt(19);
				levelLabel = (ButtonView)pageContext.nodeAt(5);
				valueLabel = (TextNode)pageContext.nodeAt(4);
				descLabel = (ButtonView)pageContext.nodeAt(7);

				GameState state = GameState.getInstance();
				// days since last login, rounded up
				int diff = state.mapHolder2.currentTime() - pageModel.lastLogin + 86400 - 1;
				diff /= 86400;

				if (diff <= 3) {
					descLabel.text = pageModel.getLabel();
					break;
				}
				Text s = new Text("$0天前登录");
				Text s1 = Text.fromInt(diff);
				// The $0 placeholder in the template is replaced with the day count.
				descLabel.text = s.replaceAll(state.tokenDollar0, s1);
	    		break;
	    	}
			nickname.text = pageModel.title;
			Text s = Text.fromInt(pageModel.resources.getValue(9));
			levelLabel.text = s;
			// The value is clamped to 1..2: 0 or less shows 1, and 3 or more shows 2.
			int lenState = pageModel.sex;
	    	if (lenState <= 0) {
	    		lenState = 1;
	    	}
	    	else if (lenState > 2) {
	    		lenState = 2;
	    	}
	    	s = Text.fromInt(lenState);
	    	valueLabel.setPaddedText(s, '1');
		}
		else {
			lastState = -1;
			pageContext.frameIndex = 7;
		}
	}
	
}
