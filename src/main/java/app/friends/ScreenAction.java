/*
 * Handles callbacks from the friends screen, bound by configure to a FriendsScreen and an action
 * code. Code 0 is a tab change and refreshes the list view. Code 1 is a row choice: a player row
 * opens an action menu above the row, and the trailing null row closes the screen and opens a
 * centered user list. Code 2 opens the device location settings.
 */
package app.friends;

import app.base.BaseState;
import app.dialog.ScrollableList;
import f.friend.FriendListItem;
import f.friend.FriendMenuHandler;
import f.friend.FriendMenuScreen;
import app.geo.LocationHelper;
import app.invite.UserListListener;
import app.invite.UserListScene;
import app.invite.UserSourceEntry;
import app.layout.AnimationCursor;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Rect2;
import app.player.PlayerEntry;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ScreenAction extends FinishHandler {

	public FriendsScreen owner = (FriendsScreen)null;
	public int action;

	@Override
	public final void detach(BaseState result) {
		switch (action) {
		case 0: // tab changed
			owner.updateListView();
			break;

		case 1: // list row chosen
			if (result != null) { // show the action menu above the chosen player
				PlayerEntry entry = (PlayerEntry) result;
				ScrollableList p = (ScrollableList) owner.currentView;
				// The menu is positioned from the row sprite at the list's selected index, which
				// belongs to the row that was chosen.
				Sprite parent = (Sprite) p.sprites.get(p.selectedIndex);

				int dragX = Sprite.toGlobalX(parent, 0);
				int dragY = Sprite.toGlobalY(parent, 0);
				FriendMenuScreen item = new FriendMenuScreen();
				dragX += parent.screenWidth / 2;
				item.menu = entry;
				item.stage.load(27, -1);
				item.view = item.stage.createView(27);
				item.view.refreshSize();
				Rect2 clip = item.view.boundsFor(4);
				ObjectList strings = new ObjectList();

				// The first entry removes the player when flag is set and adds the player as a
				// friend otherwise; the other three entries are always present.
				if (entry.flag) {
					strings.add(item.deleteLabel);
				} else {
					strings.add(item.addFriendLabel);
				}
				strings.add(item.visitLabel);
				strings.add(item.challengeLabel);
				strings.add(item.messageLabel);
				FriendMenuHandler menuHandler = new FriendMenuHandler();
				menuHandler.init(item, 0);
				FriendListItem listItem = new FriendListItem();
				listItem.stage = listItem.game.buildRenderInfo();
				listItem.stage.load(27, -1);
				listItem.setView(listItem.stage.createView(27));
				ScrollableList menuList = new ScrollableList();
				ScrollableList.setup(menuList, false, strings, listItem, menuHandler);
				menuList.itemGap = 0;
				menuList.resizeToContent();
				menuList.scrollOffset = 0;
				menuList.posX = clip.x;
				menuList.posY = clip.y;
				menuList.screenWidth = clip.width;
				AnimationCursor view = item.view;
				// The popup grows by the amount the menu exceeds region 4. For example, a 40-pixel
				// region and a 100-pixel menu add 60.
				view.height = (short) (view.height + (menuList.screenHeight - clip.height));
				Scene.addSprite(item, menuList, null);

				MoveAnimation anim = new MoveAnimation();
				MoveAnimation.start(anim, item, false, 6, 0, 255);
				// The popup is centered on the row horizontally, with its bottom edge at the row's
				// top. It is clamped so it never goes above y 0.
				dragX -= item.view.width / 2;
				dragY -= item.view.height;
				if (dragY < 0) {
					dragY = 0;
				}
				Sprite.startDrag(item, anim, dragX, dragY, item.view.width, item.view.height);
			} else {
				// empty row: close and open the user list
				owner.refreshOverlay();
		    	UserListScene l = new UserListScene();
		    	l.handler = null;
		    	l.layer.load(110, -1);
		    	l.view = l.layer.createView(110);
		    	l.view.refreshSize();
		    	l.anchor = l.view.boundsFor(6);
		    	ObjectList strings = new ObjectList();
		    	// The user list is fed two IntHolder rows, holding 0 and 1.
		    	IntHolder i = new IntHolder();
		    	i.value = 0;
		    	strings.add(i);
		    	i = new IntHolder();
		    	i.value = 1;
		    	strings.add(i);
		    	UserSourceEntry sourceEntry = new UserSourceEntry();
		    	sourceEntry.layer = sourceEntry.game.buildRenderInfo();
		    	sourceEntry.layer.load(110, -1);
		    	sourceEntry.attach(sourceEntry.layer.createView(110));
		    	UserListListener listener = new UserListListener();
		    	listener.scene = l;
		    	listener.mode = 0;
		    	l.source = new ScrollableList();
		    	ScrollableList.setup(l.source, false, strings, sourceEntry, listener);
		    	l.source.selectedIndex = 0;
		        Scene.addSprite(l, l.source, null);
		    	Rect2 clip = l.view.boundsFor(2);
		    	Sprite.setBounds(l.source, clip.x, clip.y, clip.width, clip.height);
		    	l.showList();
		        // The list is centered on the screen, with its top clamped to at least 28. For
		        // example, a height of 480 and a view of 440 give 20, which becomes 28.
		        int dragX = (l.screenWidth - l.view.width) / 2;
		        int dragY = (l.screenHeight - l.view.height) / 2;
		        if (dragY < 28) {
		        	dragY = 28;
		        }
		    	MoveAnimation anim = new MoveAnimation();
		        MoveAnimation.start(anim, l, false, 6, 0, 255);
		        Sprite.startDrag(l, anim, dragX, dragY, l.view.width, l.view.height);
			}
			break;
			
		case 2: // confirm enabling position service
			LocationHelper.openLocationSettings();
			break;
		}
	}

	public final void configure(FriendsScreen owner, int action) {
		this.owner = owner;
		this.action = action;
	}
}
