/*
 * Panel that holds one of two child views inside a framed view: a scrollable list of recent nearby
 * players with no friend record in the session, or a friend search screen. showList chooses one by
 * the source selector's index, uses swapCurrent to take the previous child out, and builds each
 * child only the first time it is picked, re-attaching it on later picks. Every updateTree places
 * the current child at the anchor with the size of the frame's slot 6. When the frame reports
 * input code 1, the panel removes itself. update updates the search screen, clears the render
 * layer and the sprites, then calls handler with no state.
 */
package app.invite;

import app.GameSession;
import app.player.PlayerEntry;
import app.dialog.ScrollableList;
import app.friend.search.FriendListScreen;
import app.friend.search.FriendSearchScreen;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class UserListScene extends Scene
{
    /**
     * Its selectedIndex drives showList: 0 shows the nearby list, 1 the search screen, and any
     * other value shows nothing new.
     */
    public ScrollableList source;
    public AnimationCursor view;
    public FriendSearchScreen searchList;
    public ScrollableList nearbyList;
    /**
     * Child now attached; null until the first successful showList. updateTree lays it out every
     * frame.
     */
    public Sprite current;
    public FinishHandler handler;
    /**
     * Supplies the top-left for both child views, so it must be set before showList runs or while
     * a child is current.
     */
    public Rect2 anchor;
    public PageList layer;

    public UserListScene()
    {
        current = null;
        layer = game.buildRenderInfo();
    }

    /**
     * Returns true when the caller should attach sprite1: either nothing is current, or a
     * different child is current and has just been removed and cleared. Returns false only when
     * sprite1 is already current, so picking the same source twice does nothing.
     */
    private boolean swapCurrent(Sprite sprite1)
    {
        boolean flag = true;
        if(current != null)
            if(current != sprite1)
            {
                Scene.removeSprite(this, current, null);
                current = null;
            } else
            {
                flag = false;
            }
        return flag;
    }

    @Override
    public final Sprite findChild(Text text, boolean flag)
    {
        return Scene.findSprite(this, text, flag);
    }

    @Override
    public final Rect2 getImage(int i)
    {
        return null;
    }

    @Override
    public final void update()
    {
        if(searchList != null)
            searchList.update();
        // The search screen is updated before the layer and the scene's sprites are reset, and
        // handler is called last with a null state.
        layer.clear();
        Scene.resetSprites(this);
        if(handler != null)
            handler.detach(null);
    }

    @Override
    public final void addChild(Actor actor)
    {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite1, Actor actor)
    {
        Scene.addSprite(this, sprite1, actor);
    }

    @Override
    public final void draw(Painter painter)
    {
        view.offsetX = (short)Sprite.getGlobalX(this);
        view.offsetY = (short)Sprite.getGlobalY(this);
        // zOrder and alpha are combined into one value that becomes the frame's scale each frame.
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree()
    {
        Scene.updateScene(this);
        // Input code 1 from the frame plays sound 0 and hands the parent a MoveAnimation that runs
        // from 255 to 0 over 6 while it removes this scene; other codes are ignored here.
        switch(view.processInput())
        {
        case 1: // '\001'
            game.playerStats.playSound(0);
            MoveAnimation moveanimation = new MoveAnimation();
            MoveAnimation.start(moveanimation, this, true, 6, 255, 0);
            parent.removeSprite(this, moveanimation);
            break;
        }
        // The child's bounds are reapplied every frame, position from anchor and size from slot 6,
        // so it follows any change in the frame's layout.
        if(current != null)
        {
            Rect2 rect2 = view.boundsFor(6);
            Sprite.setBounds(current, anchor.x, anchor.y, rect2.width, rect2.height);
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite1, Actor actor)
    {
        Scene.removeSprite(this, sprite1, actor);
    }

    @Override
    public final boolean isBusy()
    {
        return Sprite.hasChildren(this);
    }

    public final void showList()
    {
        switch(source.selectedIndex)
        {
        case 0: // '\0'
            // The nearby list is filled only when it is first built; later picks re-attach the
            // same instance, so its entries stay as they were at that first build.
            if(swapCurrent(nearbyList))
            {
                if(nearbyList == null)
                {
                    // players that are not known to the session yet
                    ObjectList objectlist = new ObjectList();
                    GameSession gamesession = GameSession.getInstance();
                    // Every entry from takeRecent(-1) is checked, and only those whose uid has no
                    // friend record in the session resources are kept.
                    ObjectList objectlist1 = game.nearbyPlayers.takeRecent(-1);
                    int i = objectlist1.size();
                    for(int j = 0; j < i; j++)
                    {
                        PlayerEntry playerentry = (PlayerEntry)objectlist1.get(j);
                        if(gamesession.resources.findFriend(playerentry.uid) == null)
                            objectlist.add(playerentry);
                    }

                    nearbyList = new ScrollableList();
                    nearbyList.needsCleanup = false;
                    Scene.addSprite(this, nearbyList, null);
                    nearbyList.itemGap = 2;
                    Rect2 rect2 = view.boundsFor(6);
                    Sprite.setBounds(nearbyList, anchor.x, anchor.y, rect2.width, rect2.height);
                    // A FriendListScreen whose task has already been started goes into setup
                    // together with the filtered entries.
                    FriendListScreen friendlistscreen = new FriendListScreen();
                    friendlistscreen.startTask();
                    ScrollableList.setup(nearbyList, false, objectlist, friendlistscreen, null);
                } else
                {
                    Scene.addSprite(this, nearbyList, null);
                }
                current = nearbyList;
            }
            break;

        case 1: // '\001'
            if(swapCurrent(searchList))
            {
                if(searchList == null)
                {
                    // The search screen is added, sized from slot 6 and then initialized, and only
                    // on first use; later picks attach the same screen again.
                    searchList = new FriendSearchScreen();
                    Scene.addSprite(this, searchList, null);
                    Rect2 rect3 = view.boundsFor(6);
                    Sprite.setBounds(searchList, anchor.x, anchor.y, rect3.width, rect3.height);
                    searchList.needsCleanup = false;
                    searchList.initialize();
                } else
                {
                    Scene.addSprite(this, searchList, null);
                }
                current = searchList;
            }
            break;
        }
    }
}
