/*
 * Shows the conversation with one friend as a dialog that holds a scrolling message list. open
 * builds the list from the conversation's pending messages with a ChatItem template, registers two
 * ChatTab callbacks through loadAvatar and slides the dialog in. updateTree runs a mode machine:
 * userFlags holds a requested mode, which the next frame moves into userData before resetting
 * userFlags to -1. Mode 0 handles the dialog buttons and polls the server for new messages; mode 1
 * waits for the text input result in game.stateIndex and sends it. update tears down the loader
 * and sprites and notifies the handler given to open.
 */
package app.profile.load;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.dialog.PlainList;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.input.TextInput;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.config.ConfigNode;
import app.social.friends.FriendCallback;
import app.social.friends.FriendEntry;
import app.social.friends.VisitRequest;
import app.village12.PrivateMessageApi;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ChatScreen extends Scene {
  public PlainList chatView;
  public FriendEntry conversation;
  public FinishHandler host;
  public AnimationCursor canvas;
  public PageList loader = game.buildRenderInfo();
  public Rect2 bounds;

  public int nextRefresh;

  /**
   * userFlags 0 makes the first updateTree enter mode 0; userData -1 matches no mode until then.
   */
  public ChatScreen() {
    userFlags = 0;
    userData = -1;
  }

  @Override
  public final Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  @Override
  public final Rect2 getImage(int index) {
    return null;
  }

  @Override
  public final void update() {
    loader.clear();
    Scene.resetSprites(this);
    if (host != null) {
      // host is set only by open, so a screen that was never opened skips this call.
      host.detach(null);
    }
  }

  @Override
  public final void addChild(Actor actor) {
    Sprite.addPending(this, actor);
  }

  /**
   * friendId selects the conversation with that player in the chat index (created and moved to
   * the front when needed). Node 6 of layout 60 gives the area for the message list.
   */
  public final void open(FinishHandler handler, int friendId) {
    host = handler;
    conversation = game.arenaData.friendIndex.getOrCreate(friendId);
    loader.load(60, -1);
    canvas = loader.createView(60);
    canvas.refreshSize();
    bounds = canvas.boundsFor(6);
    ObjectList messages = conversation.pendingSort.pending;

    // Messages may take up to two thirds of the list width
    ChatItem template = new ChatItem();
    // Example: a list 300 wide gives each bubble at most 200.
    int maxWidth = bounds.width * 2 / 3;
    template.loader = template.game.buildRenderInfo();
    template.loader.load(60, -1);
    template.bindItem(template.loader.createView(60), maxWidth);

    chatView = new PlainList();

    PlainList.setup(chatView, false, messages, template, null);
    chatView.offset = 0;
    chatView.itemGap = 8;
    Sprite.setBounds(chatView, bounds.x, bounds.y, bounds.width, bounds.height);
    chatView.clampOffset();
    Scene.addSprite(this, chatView, null);

    refreshHeader();
    showPanels();
    // Centres the dialog: a screen 800 wide and a canvas 500 wide give offsetX 150.
    int offsetX = (screenWidth - canvas.width) / 2;
    int offsetY = (screenHeight - canvas.height) / 2;

    // Keep the dialog at least 28 pixels below the top
    if (offsetY < 28) offsetY = 28;

    MoveAnimation animation = new MoveAnimation();
    // The animation runs from 0 to 255, the reverse of the 255 to 0 run used when button 1 closes
    // the dialog.
    MoveAnimation.start(animation, this, false, 6, 0, 255);
    Sprite.startDrag(this, animation, offsetX, offsetY, canvas.width, canvas.height);
  }

  @Override
  public final void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public final void draw(Painter ctx) {
    int color = Painter.multiplyColor(zOrder, alpha);
    canvas.offsetX = (short) Sprite.getGlobalX(this);
    canvas.offsetY = (short) Sprite.getGlobalY(this);
    canvas.scale = color;
    canvas.draw(ctx);

    Rect2 listBounds = canvas.boundsFor(6);
    // The list keeps the position taken in open but follows node 6's current size each frame.
    Sprite.setBounds(chatView, bounds.x, bounds.y, listBounds.width, listBounds.height);
    Scene.drawScene(this, ctx);
  }

  @Override
  public final void updateTree() {
    Scene.updateScene(this);
    // Example: button 3 sets userFlags to 1, so the next frame switches userData to 1 and resets
    // userFlags to -1.
    if (userFlags >= 0) {
      userData = userFlags;
      userFlags = -1;
    }
    switch (userData) {
      case 0:
        int id = canvas.processInput();
        switch (id) {
          case 0:
            break;

          case 1:
            game.playerStats.playSound(0);
            MoveAnimation animation = new MoveAnimation();
            MoveAnimation.start(animation, this, true, 6, 255, 0);
            // Button 1 plays a sound and removes the screen from its parent with the 255 to 0
            // animation.
            parent.removeSprite(this, animation);
            break;

          case 2:
            break;

          case 3:
            // Opens an empty text input and switches to mode 1 to wait for its result.
            TextInput.open(0, false, new Text(""));
            userFlags = 1;
            break;
        }
        // Poll for new messages again 10 time units after a request
        if (app.platform.GameState.isInputEnabled()) {
          int now = game.mapHolder2.currentTime();
          if (nextRefresh < now) {
            FriendEntry friend = conversation;
            boolean request;
            // Without the friend's avatar nothing is sent and nextRefresh stays as it is, so the
            // check runs again on the next frame.
            if (friend.avatar == null) {
              request = false;
            } else {
              PrivateMessageApi messageApi = GameState.getInstance().stateMachine.pmHandler;
              int fromUid = friend.friendId;
              GameState state = GameState.getInstance();
              Text module = new Text("villagecp");
              Text action = new Text("pm");
              Text operation = new Text("newpm");
              ConfigNode params = new ConfigNode();
              params.put(new Text("fromuid"), fromUid);
              // Request code 3523 goes out with only fromuid as a parameter and no callback
              // object.
              state.stateMachine.sendRequest(state.stateMachine.apiHost, module, action, operation, 3523, params, false, true, false, null);
              request = true;
            }
            if (request) {
              nextRefresh = now + 10;
            }
          }
        }
        break;

      case 1:
        switch (game.stateIndex) {
          case 8:
            // Resetting stateIndex to -1 stops the same result from being handled again on a later
            // frame.
            game.stateIndex = -1;
            Text input = (Text) game.nullBase;
            // Empty input sends nothing but still returns to mode 0, as a cancel (state 9) does.
            if (input.length() > 0) {
              FriendEntry friend = conversation;
              GameState state = GameState.getInstance();
              FriendCallback callback = new FriendCallback();
              callback.owner = friend;
              callback.mode = 0;

              VisitRequest message = new VisitRequest();
              message.sendVisit(state.player.uid, friend.friendId, input, 0, callback);
              // The new message is added to the conversation locally right after sendVisit.
              friend.addAndSort(message);
            }
            userFlags = 0;
            break;

          case 9:
            game.stateIndex = -1;
            userFlags = 0;
            break;
        }
        break;
    }

    // Re-clamp the scroll offset when items were added while scrolled to the end
    boolean rePrefetch;
    int size;
    PlainList list = this.chatView;
    if (list.vertical) {
      size = list.screenWidth;
    } else {
      size = list.screenHeight;
    }
    // Example: a visible size of 300 and content of 500 give -20000, so an offset of -20000 or
    // less counts as being at the end.
    size = (size - list.contentSize) * 100;
    rePrefetch = list.offset <= size;

    size = this.chatView.sprites.size();
    Scene.handleInput(this);
    // The offset is clamped again only when the list was at the end and handleInput changed the
    // item count, so a reader scrolled back stays in place.
    if (rePrefetch && this.chatView.sprites.size() != size) {
      this.chatView.clampOffset();
    }
  }

  @Override
  public final void removeSprite(Sprite sprite, Actor actor) {
    Scene.removeSprite(this, sprite, actor);
  }

  @Override
  public final boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  public final void showPanels() {
    ChatTab headerTab = new ChatTab();
    headerTab.bind(this, 0);
    ChatTab panelTab = new ChatTab();
    panelTab.bind(this, 1);
    conversation.loadAvatar(headerTab, panelTab);
  }

  public final void refreshHeader() {
    ButtonView title = (ButtonView) canvas.nodeAt(2);
    FriendEntry friend = conversation;
    // A placeholder title is shown until the avatar arrives; until then node 3 (write a message)
    // stays disabled, since sending needs the friend's server id from the avatar.
    title.text = (friend.avatar == null) ? new Text("Loading...") : friend.avatar.name;

    AnchoredNode loadingNode = (AnchoredNode) canvas.nodeAt(3);
    // alternateMode is true exactly when the avatar is present.
    loadingNode.alternateMode = Arrays.differs(conversation.avatar, null);
  }
}
