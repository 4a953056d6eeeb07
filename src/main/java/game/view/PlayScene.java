/*
 * Scene for a player's page. `draw` fills the counters from the player entry, then draws the
 * renderer layout followed by the child sprites. `updateTree` processes input and acts on the
 * action code the renderer returns, calling `GameState.disable()` when that code is positive or a
 * node has focus. Actions run only while the scene has no child sprites. They open other scenes, a
 * friend panel, a chat or an add-friend dialog, or pick a random challenger. Every update while
 * `transition` is active also tracks the online status of the held player and rebuilds the
 * transition list and its bounds when that status changes.
 */
package game.view;

import app.GameSession;
import app.player.PlayerEntry;
import app.dialog.ScrollableList;
import app.friends.FriendsScreen;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.profile.load.ChatScreen;
import app.social.invite.AddFriendDialog;
import game.village.VillageScene;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import sprite.SpriteActor;

public final class PlayScene extends Scene
{
    public PlayScene()
    {
        this.locked = true;

        // `timer` is cleared on every `update`.
        this.timer = game.buildRenderInfo();

        this.tag = game.defaultTag;
    }

    @Override
    public final Sprite findChild(Text tag, boolean recursive_search)
    {
        return Scene.findSprite(this, tag, recursive_search);
    }

    @Override
    public final Rect2 getImage(int image)
    {
        return this.renderer.boundsFor(image);
    }

    @Override
    public final boolean isBusy()
    {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void update()
    {
        this.timer.clear();

        // `subScene` is created only by action 14, so it may be null here.
        if (this.subScene != null)
        {
            this.subScene.update();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor actor)
    {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor)
    {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor)
    {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter)
    {
        this.renderer.offsetX = (short)Sprite.getGlobalX(this);
        this.renderer.offsetY = (short)Sprite.getGlobalY(this);
        this.renderer.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        // Resource index 9 is shown in the life counter; action 16 compares the same index against
        // the level limit.
        int level = this.player.resources.getValue(9);

        this.lifeCounter.text = Text.fromInt(level);
        this.speedCounter.text = this.player.name;

        // Exactly one of pointer and progress bar is visible, chosen by `player.flag`.
        this.pointer.visible = this.player.flag;
        this.progressBar.visible = Arrays.invert(this.player.flag);

        this.renderer.draw(painter);

        // Child sprites are drawn after the layout.
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree()
    {
        int action;
        boolean overlay_open;
        int i, len, x, y, width, height;
        PlayerEntry challenger;

        Scene.updateScene(this);

        // `updateScene` runs before the renderer's input is read.
        action = this.renderer.processInput();

        // A positive action code, or any focused node, counts as an open overlay.
        overlay_open = (action > 0);

        if ((overlay_open == false) && (this.renderer.currentNode().getFocused() != null))
        {
            overlay_open = true;
        }

        if (overlay_open)
        {
            GameState.disable();
        }

        Scene.handleInput(this);

        // Action codes are ignored while any child sprite is present, such as the friend screen
        // added by action 14.
        if (! Sprite.hasChildren(this))
        {
            switch (action)
            {
                case 6:
                {
                    game.playerStats.playSound(0);

                    game.playerHolder.reset();

                    game.saveBase.createScene(5, 1, false);

                    // Only this action sets `saveFlag`; action 13 differs by passing true to
                    // `createScene` instead.
                    game.saveFlag = true;

                    break;
                }
                case 13:
                {
                    game.playerStats.playSound(0);

                    game.playerHolder.reset();

                    game.saveBase.createScene(4, 1, true);

                    break;
                }
                case 14:
                {
                    game.playerStats.playSound(0);

                    // If the friend screen is already attached, only its entries are reset and
                    // nothing is added again.
                    if ((this.subScene != null) && (this.subScene.parent != null))
                    {
                        this.subScene.setEntries((ObjectList)null);

                        break;
                    }

                    if ((this.subScene != null) && (this.subScene.parent != null))
                    {
                        this.subScene.refreshOverlay();
                    }

                    if (this.subScene == null)
                    {
                        // Built once and reused on later presses, with `needsCleanup` turned off.
                        this.subScene = new FriendsScreen();

                        this.subScene.setupFriendList();

                        this.subScene.needsCleanup = false;
                    }

                    this.subScene.setEntries((ObjectList)null);

                    if (this.subScene.parent == null)
                    {
                        // Overlay placement takes x from the viewport's y plus height and y from
                        // its x, as written. Example: viewport x 10, y 100, height 300 and
                        // screenHeight 120 give x = 100 + 300 − 120 = 280, y = 10 − 2 = 8, height
                        // 120.
                        x = this.viewport.y + this.viewport.height;

                        width = this.subScene.screenHeight;

                        x -= width;

                        y = this.viewport.x;

                        y -= 2;

                        height = this.subScene.screenHeight;

                        SpriteActor overlay = this.subScene.buildOverlay(x, y, height);

                        Scene.addSprite(this, this.subScene, overlay);
                    }

                    break;
                }
                case 9:
                {
                    // No sound plays for this action.
                    VillageScene scene = new VillageScene();
                    scene.showPanel();
                    break;
                }
                case 16:
                {
                    game.playerStats.playSound(0);

                    GameSession session = GameSession.getInstance();

                    // The value of config 3022 is the bound; a candidate's resource 9 must be
                    // strictly above it.
                    int limit = game.farmNpcs.findConfig(3022).value;

                    // candidates: other players above the level limit who are not friends
                    ObjectList list = new ObjectList();
                    PlayerEntry selection = null;
                    len = session.resources.friends.items.size();
                    for (i = 0; i < len; i++)
                    {
                        PlayerEntry candidate = (PlayerEntry)session.resources.friends.get(i);
                        if ((this.player.uid == candidate.uid)
                            || (! (candidate.resources.getValue(9) > limit))
                            || (game.social.isFriend(candidate.uid)))
                            continue;

                        list.add(candidate);
                    }

                    // no candidate: fall back to any random player other than ourselves
                    if (list.size() <= 0)
                    {
                        len = session.resources.friends.items.size();
                        // Every entry whose id differs from ours is eligible; if there is none, no
                        // opponent is chosen.
                        for (i = 0; i < len; i++)
                        {
                            selection = (PlayerEntry)session.resources.friends.get(i);
                            if (this.player.uid != selection.uid)
                            {
                                list.add(selection);
                            }
                        }
                    }

                    len = list.size();
                    if (len <= 0)
                    {
                        break;
                    }
                    // `len` is at least 1 here; the index comes from `game.random.nextInt(0,
                    // len)`.
                    challenger = (PlayerEntry)list.get(game.random.nextInt(0, len));
                    // The challenger is stored in `playerHolder` before the scene is created.
                    game.playerHolder.player = challenger;
                    game.saveBase.createScene(4, 1, false);
                    break;
                }
                case 15:
                {
                    game.playerStats.playSound(0);

                    ChatScreen popup = new ChatScreen();

                    // Opened with no finish handler, for the current player's uid.
                    popup.open((FinishHandler)null, this.player.uid);

                    break;
                }
                case 21:
                {
                    GameSession session = GameSession.getInstance();

                    // When the friend list is full, sound 13 plays and no dialog opens.
                    if (session.resources.isFriendListFull())
                    {
                        game.playerStats.playSound(13);

                        break;
                    }

                    game.playerStats.playSound(0);

                    new AddFriendDialog();
                    AddFriendDialog.openAddFriendDialog(this.player);

                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        if (this.transition.active)
        {
            boolean changed = false;

            // Nothing is tracked until `playerHolder` has a player.
            if ((game.playerHolder != null) && (game.playerHolder.player != null))
            {
                boolean is_online = false;

                switch (game.social.statusOf(game.playerHolder.player.uid))
                {
                    // Status -5 counts as online and forces a rebuild on every update that returns
                    // it, even if `pressed2` is unchanged. Status 0 is online; any other status is
                    // offline.
                    case -5:
                    {
                        changed = true;
                        is_online = true;

                        break;
                    }
                    case 0:
                    {
                        is_online = true;

                        break;
                    }
                }

                // `pressed2` holds the last seen online state.
                if (is_online != this.pressed2)
                {
                    this.pressed2 = is_online;

                    changed = true;
                }
            }

            if (changed)
            {
                ObjectList list_2 = new ObjectList();

                // Online gives one `SceneState` with mode 0 and id from `game.social.count()`;
                // offline gives an empty list.
                if (this.pressed2)
                {
                    SceneState scenestate =  new SceneState();

                    scenestate.mode = 0;
                    scenestate.id = game.social.count();
                    list_2.add(scenestate);
                }

                this.transition.adapter = list_2;
                this.transition.computeContentSize();

                Rect2 bounds = this.renderer.boundsFor(22);

                width = bounds.width;
                x = this.transition.contentSize;

                // Width is capped at the content size and the list is right-aligned in layout rect
                // 22. For bounds x 200, width 150 and content 90: width 90, x = 200 + 150 − 90 =
                // 260. Content 400 keeps width 150 at x 200.
                width = (width > x) ? x : width;
                x = bounds.x + bounds.width;
                x -= width;

                Sprite.setBounds(this.transition, x, bounds.y, width, bounds.height);
            }
        }
    }

    public AnimationCursor renderer;

    public PlayerEntry player;

    public FriendsScreen subScene;

    public ImageView2 panel;

    public ButtonView lifeCounter;
    public ButtonView speedCounter;
    public ButtonView scoreCounter;

    public AnchoredNode progressBar;
    public AnchoredNode pointer;

    public ScrollableList transition;

    public boolean pressed2;

    /**
     * Used only to place the friend overlay.
     */
    public Rect2 viewport;

    public PageList timer;
}
