/*
 * Shows a screen with a tab strip that switches between a friends list, a nearby-players list and
 * an optional third list, each a scrollable list of player rows. setupFriendList builds the page
 * from layout 25 and the tab strip, and must run before draw or updateTree, because both use
 * pageContext and friendList. Tab changes come back through a ScreenAction with action 0 into
 * updateListView. That method builds each list on first use and swaps it in as currentView.
 * updateTree handles input each frame, keeps the tab strip and the current list sized to their
 * layout regions, asks the server for nearby players when the position changes, and closes the
 * screen on quit or fling. setEntries adds or removes the third tab.
 */
package app.friends;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import app.base.BaseState;
import app.device.DeviceInfo;
import app.dialog.DialogBox;
import app.dialog.ListDialog;
import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.geo.GeoCoordinate;
import app.geo.LocationHelper;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.player.PlayerEntry;
import app.village12.UserInfoApi;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import sprite.SpriteActor;

public final class FriendsScreen extends Scene {

	public FriendsScreen() {
		dragging = true;
		// The scene and its tab strip are built later, by setupFriendList; the constructor only
		// prepares the page builder and the entries list that rebuildEntries refills.
		tag = game.userListView;
		layout = game.buildRenderInfo();
		entries = new ObjectList();
	}

	@Override
	public final Sprite findChild(Text name, boolean thisOnly) {
		return findSprite(this, name, thisOnly);
	}

	@Override
	public final Rect2 getImage(int s) {
		return null;
	}

	@Override
	public final void update() {
		// Each of the three lists exists only after its tab has been opened once, so any of them
		// may still be null here.
		if (friendsList != null) {
			friendsList.update();
		}
		if (nearbyList != null) {
			nearbyList.update();
		}
		if (teamList != null) {
			teamList.update();
		}
		layout.clear();

		resetSprites(this);
		if (inputHandler != null) {
			inputHandler.detach(null);
		}
	}

	@Override
	public final void addChild(Actor actor) {
		addPending(this, actor);
	}
	
	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		addSprite(this, sprite, actor);
	}

	@Override
	public final void draw(Painter painter) {
		// The page is drawn at the scene's global position, and its scale comes from zOrder and
		// alpha, before the child sprites are drawn over it.
		pageContext.offsetX = (short) getGlobalX(this);
		pageContext.offsetY = (short) getGlobalY(this);
		pageContext.scale = Painter.multiplyColor(zOrder, alpha);
		pageContext.draw(painter);
		drawScene(this, painter);
	}

	@Override
	public final void updateTree() {
		updateScene(this);
		
		// processInput returns a command code; a positive code or a focused node means the page
		// took this input, so the platform input is disabled for the rest of the frame.
		int command = pageContext.processInput();

		boolean animating = command > 0;
		if (!animating) {
			animating = pageContext.currentNode().getFocused() != null;
		}
		if (animating) {
			app.platform.GameState.disable();
		}

		switch (command) {
		case 1:
			// quit
			game.playerStats.playSound(0);
			// Command 1 plays sound 0 and starts the closing animation; other codes only affect
			// the input disabling above.
			refreshOverlay();
			break;
		}

		pageContext.width = (short) screenWidth;
		pageContext.height = (short) screenHeight;

		Rect2 clip = pageContext.boundsFor(20);
		// initialCount is the natural width of the tab strip, measured at setup and whenever the
		// tabs change. The strip is narrowed to region 20 when that is smaller, and restored otherwise.
		friendList.screenWidth = Math.min(clip.width, initialCount);
		if (currentView != null) {
			clip = pageContext.boundsFor(9);
			// The current list is kept at the origin of region 9, saved at setup, but takes the
			// current size of that region.
			setBounds(currentView, playerInfo.x, playerInfo.y, clip.width, clip.height);
		}
		
		// request nearby players whenever the position has changed
		if (game.stateCode == 2) {
			// A request is sent on the first frame in state 2, when lastLocation is created, and
			// after that only when latitude or longitude differs from the last sent value.
			boolean dirty = false;
			if (lastLocation == null) {
				lastLocation = new GeoCoordinate();
				dirty = true;
			}
			
			if (!dirty) {
				dirty = lastLocation.longitude != game.player.location.longitude;
			}
			if (!dirty) {
				dirty = lastLocation.latitude != game.player.location.latitude;
			}
			if (dirty) {
				// The stored position is updated even when the player is hidden, so hiding
				// suppresses the request rather than delaying it.
				lastLocation.longitude = game.player.location.longitude;
				lastLocation.latitude = game.player.location.latitude;
				if (!game.player.hidden) {
					UserInfoApi api = game.stateMachine.matchHandler;
					
					GameState state = GameState.getInstance();
					ConfigNode args = new ConfigNode();
					Text s1 = new Text("latlng");
					// The argument is formatted as latitude, then a comma, then longitude, so
					// latitude 3 and longitude 4 give "3,4".
					Text s2 = Text.fromInt(state.player.location.latitude).concat(",")
							.appendInt(state.player.location.longitude);
					args.put(s1, s2);
					s1 = new Text("user");
					s2 = new Text("friend");
					Text s3 = new Text("nearestNoMap");
					state.stateMachine.sendRequest(state.stateMachine.apiHost, s1, s2, s3,
							560, args, false, true, true, null);
				}
			}
		}
		
		handleInput(this);

		// close on fling
		if (app.platform.GameState.isFlicked()) {
			// A fling closes the screen only while the tab strip holds two or fewer sprites.
			if (friendList.sprites.size() <= 2) {
				refreshOverlay();
				app.platform.GameState.disable();
			}
		}
	}

	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		removeSprite(this, sprite, actor);
	}

	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}
	
	/**
	 * Backing data for the friends list: sorted friend entries followed by one null row.
	 */
	public ObjectList entries = null;
	public ScrollableList teamList;
	public ScrollableList nearbyList;
	public ScrollableList friendsList;
	public PlainList friendList;
	/**
	 * The list currently attached to this scene, or null before the first tab is shown.
	 */
	public Sprite currentView = null;
	public AnimationCursor pageContext;
	public FinishHandler inputHandler;
	public Rect2 playerInfo;
	/**
	 * The natural width of the tab strip, measured again each time a tab is added or removed.
	 */
	public int initialCount;
	/**
	 * The last position sent in a nearby request; null until the first frame in state 2.
	 */
	public GeoCoordinate lastLocation;
	public PageList layout;

	public final void setupFriendList() {
		inputHandler = null;
		// Layout 25 must be loaded before createView(25) is called on it.
		layout.load(25, -1);
		pageContext = layout.createView(25);
		pageContext.frameIndex = 0;
		pageContext.refreshSize();

		// The screen height follows the page, so updateTree can copy it back into pageContext each
		// frame.
		screenHeight = pageContext.height;
		playerInfo = pageContext.boundsFor(9);
		Rect2 clip = pageContext.boundsFor(20);

		{
			ScreenAction action = new ScreenAction();
			action.configure(this, 0);
			ObjectList strings = new ObjectList();
			strings.add(new Text("好友"));
			strings.add(new Text("周围"));
			ListDialog handler = new ListDialog();
			handler.load();
			friendList = new PlainList();
			// The strip is added to the scene before setup so it is drawn and updated as a child.
			addSprite(this, friendList, null);
			PlainList.setup(friendList, true, strings, handler, action);
			friendList.itemGap = 1;
			friendList.posX = clip.x;
			friendList.posY = clip.y;
			friendList.resizeToContent();
			// The width is read after resizeToContent, so it is the width the two tab labels need.
			initialCount = friendList.screenWidth;
			friendList.screenHeight = clip.height;
			friendList.offset = 0;
			friendList.selectedIndex = 0;
			// Selection index 0 is set first, so the friends list is attached as the initial view.
			updateListView();
		}
	}
	
	/**
	 * Builds a resize animation that moves this scene from y equal to the tile size to the given
	 * y, at x 1 with a fixed width and height.
	 */
	public final SpriteActor buildOverlay(int y, int width, int height) {
		ResizeAnimation anim = new ResizeAnimation();
		int clipSize = Screen.getTileSize();
		ResizeAnimation.start(
				anim, this, false, 
				6, 
				1, clipSize, width, height, // from
				1, y, width, height); // to
		return anim;
	}

	/**
	 * Animates the scene from its current position down to y equal to the tile size, then removes
	 * it from its parent through that animation.
	 */
	public final void refreshOverlay() {
		ResizeAnimation anim = new ResizeAnimation();
		int clipSize = Screen.getTileSize();
		ResizeAnimation.start(
				anim, this, true, 
				6, 
				posX, posY, screenWidth, screenHeight,
				posX, clipSize, screenWidth, screenHeight);
		parent.removeSprite(this, anim);
	}


	public final void updateListView() {

		switch (friendList.selectedIndex) {
		case 1: // nearby players
			// detachView returns true when the chosen list must be attached, either because
			// nothing was shown or because another list was removed. It returns false when this
			// list is already current.
			if (detachView(nearbyList)) {
				if (nearbyList == null) {
					// At most 50 recent nearby players are taken, and only when the list is first
					// created; later visits reuse the same list.
					ObjectList nearbyData = game.nearbyPlayers.takeRecent(50);
					ScreenAction action = new ScreenAction();
					action.configure(this, 1);
					LoginDaysScreen item = new LoginDaysScreen();
					item.open(1);
					nearbyList = new ScrollableList();
					nearbyList.needsCleanup = false;
					ScrollableList.setup(nearbyList, true, nearbyData, item, action);
					nearbyList.itemGap = 2;
				}
				currentView = nearbyList;
				addSprite(this, currentView, null);
				// The list is shown anyway, and the prompt is opened on every switch to this tab
				// while location is not ready or the state code is not 2. Its confirm action is 2,
				// which opens the location settings.
				if (!LocationHelper.isLocationReady() || 
						game.stateCode != 2) {
					DialogBox dlg = new DialogBox();
					Text t = new Text("提示");
					DeviceInfo.checkRooted();
					ScreenAction action = new ScreenAction();
					action.configure(this, 2);
					Text s = new Text("打开位置服务功能并重启游戏才能查询周围的玩家。|现在是否打开？");
					dlg.open(t, s, 6, action, null);
				}
			}
			break;

		case 2: // temporary list
			// Starts with an empty list; setEntries later replaces its adapter with the supplied
			// data.
			if (detachView(teamList)) {
				if (teamList == null) {
					ObjectList teamUsers = new ObjectList();
					ScreenAction action = new ScreenAction();
					action.configure(this, 1);
			    	LoginDaysScreen item = new LoginDaysScreen();
			    	item.open(1);
					teamList = new ScrollableList();
					teamList.needsCleanup = false;
					ScrollableList.setup(teamList, true, teamUsers, item, action);
					teamList.itemGap = 2;
				}
				currentView = teamList;
				addSprite(this, currentView, null);
			}
			break;

		case 0: // friends
			if (detachView(friendsList)) {
				if (friendsList == null) {
					ScreenAction action = new ScreenAction();
					action.configure(this, 1);
			    	LoginDaysScreen item = new LoginDaysScreen();
			    	item.open(0);
					friendsList = new ScrollableList();
					friendsList.needsCleanup = false;
					ScrollableList.setup(friendsList, true, entries, item, action);
					friendsList.itemGap = 2;
					// rebuildEntries refills the same entries object that was passed to setup
					// here.
					rebuildEntries();
				}
				currentView = friendsList;
				addSprite(this, currentView, null);
			}
			break;
		}
	}

	private boolean detachView(Sprite s) {
		if (currentView != null) {
			if (currentView != s) {
				// The old view is removed from the scene before the caller adds the new one, so
				// only one list is attached at a time.
				removeSprite(this, currentView, null);
				currentView = null;
				return true;
			}
			return false;
		}
		return true;
	}

	public final void rebuildEntries() {
		GameSession session = GameSession.getInstance();
		entries.clear();
		// The list is cleared first, so calling this again does not duplicate friends.
		entries.addAll(session.resources.friends.items);
		{
    		EntryComparator comparator = new EntryComparator();
    		// Entries are ordered by EntryComparator, which compares resource value 9.
    		ListSorter.sort(entries, comparator, true);
    	}
    	{
    		boolean addEmptyRow;
    		int count = entries.size();
    		// An empty list gets a single null row. A non-empty list gets one only if its last
    		// element is not already null. For example, 3 friends become 4 rows, the last one
    		// null.
    		if (count <= 0) {
    			addEmptyRow = true;
    		}
    		else {
    			PlayerEntry last = (PlayerEntry) entries.get(count - 1);
	    		if (last != null) {
					addEmptyRow = true;
				}
				else {
					addEmptyRow = false;
				}
			}

			// keep one empty row at the end
			if (addEmptyRow) {
				// Choosing this null row makes ScreenAction open the user list instead of the
				// player menu.
				entries.add((BaseState) null);
			}
		}
	}

	public final void setEntries(ObjectList list) {
		int count = friendList.adapter.size();

		// A null list removes the third tab. If it was selected, the selection goes back to the
		// friends tab before the strip shrinks to 2 labels and is measured again.
		if (list == null) {
			if (friendList.selectedIndex >= 2) {
				friendList.selectedIndex = 0;
			}
			if (count > 2) {
				friendList.adapter.setSize(2);
				friendList.resizeToContent();
				initialCount = friendList.screenWidth;
			}
		}
		else {
			// The third label is added only when the strip has two, so repeated calls do not add
			// it twice.
			if (count <= 2) {
				Text s = new Text("临时");
				friendList.adapter.add(s);
				friendList.resizeToContent();
				initialCount = friendList.screenWidth;
			}
			friendList.selectedIndex = 2;
		}
		// updateListView must run before the adapter is assigned, because it creates teamList the
		// first time tab 2 is shown.
		updateListView();
		if (list != null) {
			teamList.adapter = list;
		}
	}
}
