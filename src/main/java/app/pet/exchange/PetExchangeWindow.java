/*
 * Shows one pet exchange offer and carries out the trade. setupExchange fills layout 127 from the
 * exchange record and pet data, then fades the window in. updateTree reads button presses, checks
 * fragments and bag space, and may open a DialogBox whose ExchangeConfirmAction calls back into
 * consumeAndExchange. consumeAndExchange spends fragments or currency, sends the exchange request
 * and closes the window, and update pops the pak pushed in the constructor and notifies the
 * listener.
 */
package app.pet.exchange;

import app.config.ConfigNode;

import app.ColorPalette;
import app.GameState;
import app.base.BaseState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.pet.PetSortEntry;
import app.melledor.PetExchangeRecord;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.upgrade.UpgradeRange;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class PetExchangeWindow extends Scene {
   public PageList view;
   public AnimationCursor scene;
   /**
    * Index of the exchange record this window shows; it is read again on every exchange press.
    */
   public int petIndex;
   /**
    * Notified with null once update tears the window down.
    */
   public FinishHandler listener;

   public PetExchangeWindow() {
      // Pushed here and popped in update, so each window pairs one push with one pop.
      game.serverLogic.pushPak();
      view = game.buildRenderInfo();
   }

   /**
    * Closes the window: a fade from 255 to 0 over 6 steps is passed to the parent together with
    * the removal request.
    */
   private void refreshScene() {
      MoveAnimation anim = new MoveAnimation();
      MoveAnimation.start(anim, this, true, 6, 255, 0);
      this.parent.removeSprite(this, anim);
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
      // Teardown order: the view is cleared, children are reset, the pak is popped, then the
      // listener is told. The listener gets null, not this window.
      view.clear();
      Scene.resetSprites(this);
      game.serverLogic.popPak();
      if (listener != null) {
         listener.detach((BaseState)null);
      }
   }

   /**
    * Must run before the first draw or updateTree, since both dereference scene. Layout 127 is
    * loaded into view, and the node ids used below refer to it.
    */
   public final void setupExchange(int index, FinishHandler handler) {
      petIndex = index;
      listener = handler;
      view.load(127, -1);
      scene = view.createView(127);
      scene.frameIndex = 0;
      scene.refreshSize();
      PetExchangeRecord record = game.petFragmentData.getExchange(index);
      // The exchange record names the pet it yields by exchangePId; that pet's sort entry supplies
      // the image, name and stats.
      PetSortEntry entry = game.pets.petIndex.getPet(record.exchangePId);
      ((app.layout.Sprite)scene.nodeAt(51)).image = game.serverLogic.getPak(entry.id, null);
      GameLayer nameLayer = (GameLayer)scene.nodeAt(52);
      Text rankColor = ColorPalette.colorForRank(entry.slot);
      nameLayer.text = game.npcNameData.formatName(entry.id, rankColor);
      // Grade and rank drive both the name lookups and the image columns below.
      int grade = entry.comparator.rank;
      int rank = entry.rank;

      // grade, rank, power and level line
      GameLayer infoLayer = (GameLayer)scene.nodeAt(57);
      Text info = infoLayer.text;
      Text gradeName = game.npcNameData.getName(grade);
      info = info.replaceAll(game.tokenDollar0, gradeName);
      Text rankName = game.npcNameData.getName(rank);
      info = info.replaceAll(game.tokenDollar1, rankName);
      // Power is computed at the record's star level, not the pet's current one, and is wrapped
      // between `c plus a star-level color and `C.
      int power = game.pets.bag.calcPowerFor(entry, 1, record.starLevel);
      Text starPrefix = new Text("`c");
      Text starText = starPrefix.concatText(ColorPalette.colorForRank(record.starLevel))
              .appendInt(power)
              .concat("`C");
      info = info.replaceAll(game.tokenDollar2, starText);
      Text levelText = Text.fromInt(entry.level);
      infoLayer.text = info.replaceAll(game.tokenDollar3, levelText);

      // attribute line
      GameLayer statLayer = (GameLayer)scene.nodeAt(58);
      Text stats = statLayer.text;
      stats = stats.replaceAll(game.tokenDollar0, Text.fromInt(entry.comparator.baseCritRate));
      stats = stats.replaceAll(game.tokenDollar1, Text.fromInt(entry.comparator.baseSlotF));
      stats = stats.replaceAll(game.tokenDollar2, Text.fromInt(entry.comparator.baseHp));
      stats = stats.replaceAll(game.tokenDollar3, Text.fromInt(entry.comparator.baseSlotE));
      Text skillName = game.npcNameData.getName(entry.comparator.jueZhaoId);
      statLayer.text = stats.replaceAll(game.tokenDollar4, skillName);

      // stretch the back light over its layout rectangle (scale in 1/10000)
      app.layout.Sprite lightEffect = (app.layout.Sprite)scene.nodeAt(50);
      Text lightName = new Text("petbacklight");
      game.serverLogic.getPak(lightName);
      lightEffect.image = game.serverLogic.getPak(lightName, null);
      Rect2 lightRect = scene.boundsFor(50);
      // Scale is in 1/10000: a rect 400 wide over an image 200 wide gives 400 * 10000 / 200 =
      // 20000, which is twice the size.
      lightEffect.image.scaleW = lightRect.width * 10000 / lightEffect.image.bounds.width;
      lightEffect.image.scaleH = lightRect.height * 10000 / lightEffect.image.bounds.height;
      // Columns are zero-based, while slot, grade and star level start at 1 and rank starts at
      // 101, so rank 101 picks column 0.
      lightEffect.image.setColumn(entry.slot - 1);
      ((app.layout.Sprite)scene.nodeAt(54)).image.setColumn(grade - 1);
      ((app.layout.Sprite)scene.nodeAt(55)).image.setColumn(rank - 101);
      app.layout.Sprite starNode = (app.layout.Sprite)scene.nodeAt(56);
      starNode.image.setColumn(record.starLevel - 1);
      ((ImageDrawNode)scene.nodeAt(53)).visible = game.pets.isOwned(entry.id);

      ButtonView countLabel = (ButtonView)scene.nodeAt(43);
      Text count = countLabel.text;
      // Fills $0 with the fragments held and $1 with the fragments needed, for example 18 and 30.
      count = count.replaceAll(game.tokenDollar0, Text.fromInt(game.petFragmentData.getSlotValue(index)));
      countLabel.text = count.replaceAll(game.tokenDollar1, Text.fromInt(record.exchangeNum));

      int owned = game.petFragmentData.getSlotValue(petIndex);
      PetExchangeRecord current = game.petFragmentData.getExchange(petIndex);
      ButtonView exchangeButton = (ButtonView)scene.nodeAt(60);
      // The plain label is used when the fragments suffice or when buyType 0 forbids buying the
      // shortfall; otherwise the label offers an immediate paid exchange.
      if (owned >= current.exchangeNum) {
         exchangeButton.text = new Text("兑换");
      } else if (current.buyType == 0) {
         exchangeButton.text = new Text("兑换");
      } else {
         exchangeButton.text = new Text("立即兑换");
      }

      // Centers the panel but keeps its top at least 28 down: screen height 320 and panel height
      // 280 give y = 20, which is raised to 28.
      int x = (screenWidth - scene.width) / 2;
      int y = (screenHeight - scene.height) / 2;
      if (y < 28) {
         y = 28;
      }
      scene.offsetX = (short)x;
      scene.offsetY = (short)y;
      MoveAnimation anim = new MoveAnimation();
      // A fade from 0 to 255, passed to startDrag with the panel's position and size.
      MoveAnimation.start(anim, this, false, 6, 0, 255);
      Sprite.startDrag(this, anim, x, y, scene.width, scene.height);
   }

   @Override
   public final void addChild(Actor actor) {
      Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(Sprite child, Actor actor) {
      Scene.addSprite(this, child, actor);
   }

   @Override
   public final void draw(Painter painter) {
      AnimationCursor cursor = scene;
      // The cursor is moved to this sprite's global position and alpha on every frame, so moves of
      // the window or its parent show in the layout; children draw after it through drawScene.
      cursor.offsetX = (short)Sprite.getGlobalX(this);
      cursor = scene;
      cursor.offsetY = (short)Sprite.getGlobalY(this);
      cursor = scene;
      cursor.scale = Painter.multiplyColor(zOrder, alpha);
      cursor = scene;
      cursor.draw(painter);
      Scene.drawScene(this, painter);
   }

   @Override
   public final void updateTree() {
      Scene.updateScene(this);
      // processInput returns the id of the pressed node: 59 closes the window, 60 tries the
      // exchange, and anything else falls through to handleInput.
      int action = scene.processInput();
      switch (action) {
         case 59:
            game.playerStats.playSound(0);
            this.refreshScene();
            break;
         case 60:
            PetExchangeRecord section = game.petFragmentData.getExchange(this.petIndex);
            int count = game.petFragmentData.getSlotValue(this.petIndex);
            int cannotExchange = 0;
            // Only buyType 0 blocks a short exchange; other buy types can pay for the missing
            // fragments.
            if (count < section.exchangeNum && section.buyType == 0) {
               cannotExchange = 1;
            }

            if (cannotExchange != 0) {
               game.playerStats.playSound(13);
               MenuPanel panel = new MenuPanel();
               Text message = new Text("怪兽碎片不够，不能兑换。");
               panel.openAt(message, 1, (FinishHandler)null);
            } else if (game.pets.bag.isFull()) {
               game.playerStats.playSound(13);
               UpgradeRange upgrade = game.bookData.rangeList.findRange();
               Text title = new Text("提示");
               Text message = new Text("怪兽空间没有空位，是否消耗$0钻石解锁空位？");
               Text price = Text.fromInt(upgrade.value);
               message = message.replaceAll(game.tokenDollar0, price);
               ExchangeConfirmAction confirm = new ExchangeConfirmAction();
               confirm.bind(this, 1);
               (new DialogBox()).open(title, message, 6, confirm, (FinishHandler)null);
            } else if (count >= section.exchangeNum) {
               game.playerStats.playSound(0);
               this.consumeAndExchange();
            } else {
               game.playerStats.playSound(13);
               // Only the missing fragments are charged: need 30, hold 18, psPrice 5 gives (30 -
               // 18) * 5 = 60.
               int cost = (section.exchangeNum - count) * section.psPrice;
               Text title = new Text("提示");
               Text message = new Text("怪兽碎片不够，是否再消耗$0$1立即兑换？");
               Text currency;
               // buyType 1 and 2 name the currency shown in $1; consumeAndExchange charges the
               // matching balance.
               switch (section.buyType) {
                  case 1:
                     currency = new Text("钻石");
                     break;
                  case 2:
                     currency = new Text("黄钻");
                     break;
                  default:
                     currency = null;
                     break;
               }

               message = message.replaceAll(game.tokenDollar1, currency);
               Text price = Text.fromInt(cost);
               message = message.replaceAll(game.tokenDollar0, price);
               ExchangeConfirmAction confirm = new ExchangeConfirmAction();
               // Code 2 makes the confirm run consumeAndExchange, which checks the balance again.
               confirm.bind(this, 2);
               (new DialogBox()).open(title, message, 6, confirm, (FinishHandler)null);
            }
            break;
         default:
            break;
      }

      // Runs after the switch on every frame, including a frame where the window has just started
      // closing.
      Scene.handleInput(this);
   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      Scene.removeSprite(this, child, actor);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   /**
    * Spends resources locally, then reports the trade. With enough fragments it subtracts
    * exchangeNum and sends isConfirm 0. Otherwise it charges the shortfall in the buyType
    * currency, sets the fragment count to zero and sends isConfirm 1. A short balance shows a
    * message and returns before anything changes, which leaves the window open.
    */
   public final void consumeAndExchange() {
      PetExchangeRecord section = game.petFragmentData.getExchange(this.petIndex);
      int count = game.petFragmentData.getSlotValue(this.petIndex);
      int confirmed;
      if (count >= section.exchangeNum) {
         // Holding 35 with an exchangeNum of 30 leaves 5.
         game.petFragmentData.setSlotValue(this.petIndex, game.petFragmentData.getSlotValue(this.petIndex) + (0 - section.exchangeNum));
         confirmed = 0;
      } else {
         // For example, hold 18, need 30, psPrice 5: buyType 1 costs 60 diamonds, and then the 18
         // held are removed as well.
         int cost = section.psPrice * (section.exchangeNum - count);
         switch (section.buyType) {
            case 1:
               if (game.getDiamonds() < cost) {
                  MenuPanel panel = new MenuPanel();
                  Text message = new Text("钻石不够。");
                  panel.openAt(message, 1, (FinishHandler)null);
                  return;
               }

               game.addDiamonds(0 - cost);
               break;
            case 2:
               if (game.player.resources.getValue(app.player.PlayerEntry.YELLOW_DIAMONDS) < cost) {
                  MenuPanel panel = new MenuPanel();
                  Text message = new Text("黄钻不够。");
                  panel.openAt(message, 1, (FinishHandler)null);
                  return;
               }

               game.player.resources.addToValue(app.player.PlayerEntry.YELLOW_DIAMONDS, 0 - cost);
               break;
            default:
               break;
         }

         // All held fragments are used up, since the shortfall was bought.
         game.petFragmentData.setSlotValue(this.petIndex, game.petFragmentData.getSlotValue(this.petIndex) + (0 - count));
         confirmed = 1;
      }

      int id = this.petIndex;
      GameState state = GameState.getInstance();
      Text module = new Text("villagecp");
      Text page = new Text("petfragment");
      Text command = new Text("exchange");
      ConfigNode params = new ConfigNode();
      Text key = new Text("psId");
      // psId carries the exchange index, not the pet id.
      params.put(key, id);
      key.setValue("isConfirm");
      if (confirmed != 0) {
         params.put(key, 1);
      } else {
         params.put(key, 0);
      }

      key.setValue("isNew");
      PetExchangeRecord record = state.petFragmentData.getExchange(id);
      // isNew is 1 when the resulting pet is not owned yet; this reads local state before the
      // server replies.
      if (state.pets.isOwned(record.exchangePId)) {
         params.put(key, 0);
      } else {
         params.put(key, 1);
      }

      state.stateMachine.sendRequest(state.stateMachine.apiHost, module, page, command, 8100, params, true, true, true, (app.protocol.Callback)null);
      // The window closes right after sending, whatever the request's outcome.
      this.refreshScene();
   }
}
