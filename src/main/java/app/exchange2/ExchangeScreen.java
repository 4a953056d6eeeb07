/*
 * Shows a centred exchange page where the player picks how many units of minAmount to trade from
 * the YELLOW_DIAMONDS balance, then confirms. setUpExchangePage must run first: it loads layout
 * 128, keeps the label templates and builds the dropdown, whose ExchangeLevelSetter writes level.
 * draw re-renders the balance, cost and bonus text from level on every frame. updateTree either
 * closes the page or, if the cost fits the balance, sends the exchange request;
 * ExchangeResultHandler uses the reply to re-clamp the dropdown.
 */
package app.exchange2;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.dialog.MenuPanel;
import app.widget.DropdownWidget;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.player.PlayerEntry;
import app.village12.MoneyHandler;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ExchangeScreen extends Scene {
   public AnimationCursor scene;
   public FinishHandler listener;
   public DropdownWidget grid = (DropdownWidget)current;
   /**
    * Number of minAmount units chosen; the cost is level * minAmount.
    */
   public int level;
   public ButtonView titleLabel;
   public Text titleText;
   public ButtonView valueLabel;
   public Text valueText;
   public PageList resources = game.buildRenderInfo();

   @Override
   public final Sprite findChild(Text name, boolean deep) {
      return Scene.findSprite(this, name, deep);
   }

   @Override
   public final Rect2 getImage(int id) {
      return null;
   }

   /**
    * Tears the page down: clears the loaded resources and sprites, then notifies listener, if set,
    * passing null.
    */
   @Override
   public final void update() {
      this.resources.clear();
      Scene.resetSprites(this);
      if(this.listener != null) {
         this.listener.detach(null);
      }

   }

   @Override
   public final void addChild(Actor actor) {
      Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(Sprite sprite, Actor actor) {
      Scene.addSprite(this, sprite, actor);
   }

   @Override
   public final void draw(Painter painter) {
      this.scene.offsetX = (short)Sprite.getGlobalX(this);
      this.scene.offsetY = (short)Sprite.getGlobalY(this);
      this.scene.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      Text value = Text.fromInt(game.player.resources.getValue(PlayerEntry.YELLOW_DIAMONDS));
      this.titleLabel.text = this.titleText.replaceAll(game.tokenDollar0, value);
      // cost of the chosen amount and the share given back on top
      int cost = this.level * game.yellowData.minAmount;
      value = Text.fromInt(cost);
      Text costText = this.valueText.replaceAll(game.tokenDollar0, value);
      // The bonus is cost * rate / 100 with integer division, e.g. cost 30 and rate 15 give 450 /
      // 100 = 4.
      value = Text.fromInt(cost * game.yellowData.rate / 100);
      this.valueLabel.text = costText.replaceAll(game.tokenDollar1, value);
      this.scene.draw(painter);
      Scene.drawScene(this, painter);
   }

   @Override
   public final void updateTree() {
      Scene.updateScene(this);
      // Result 1 closes the page with a 255-to-0 fade; result 6 confirms the exchange.
      switch(this.scene.processInput()) {
      case 1:
         game.playerStats.playSound(0);
         MoveAnimation animation = new MoveAnimation();
         MoveAnimation.start(animation, this, true, 6, 255, 0);
         parent.removeSprite(this, animation);
         break;
      case 6:
         int reputation = game.player.resources.getValue(PlayerEntry.YELLOW_DIAMONDS);
         int cost = this.level * game.yellowData.minAmount;
         // The balance is checked here, so an unaffordable amount gets sound 13 and a message
         // instead of a request.
         if(cost <= reputation) {
            game.playerStats.playSound(0);
            ExchangeResultHandler handler = new ExchangeResultHandler();
            handler.screen = this;
            MoneyHandler moneyHandler = game.stateMachine.moneyHandler;
            GameState state = GameState.getInstance();
            Text module = new Text("villagecp");
            Text currency = new Text("yellow");
            Text action = new Text("exchangeFB");
            ConfigNode params = new ConfigNode();
            // The cost goes under key yellow. Code 8200 is what ExchangeResultHandler matches, and
            // the handler keeps this screen so it can adjust it.
            params.put(new Text("yellow"), cost);
            state.stateMachine.sendRequest(state.stateMachine.apiHost, module, currency, action, 8200, params, true, true, true, handler);
         } else {
            game.playerStats.playSound(13);
            Text message = new Text("\u9ec4\u94bb\u4e0d\u591f\u3002");
            (new MenuPanel()).openAt(message, 1, null);
         }
      }

      Scene.handleInput(this);
   }

   @Override
   public final void removeSprite(Sprite sprite, Actor actor) {
      Scene.removeSprite(this, sprite, actor);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   public final void setUpExchangePage() {
      this.listener = null;
      this.resources.load(128, -1);
      this.scene = this.resources.createView(128);
      this.scene.refreshSize();
      this.titleLabel = (ButtonView)this.scene.nodeAt(5);
      // The original label texts are kept as templates because draw overwrites the label text
      // every frame and needs the $0 and $1 tokens intact.
      this.titleText = this.titleLabel.text;
      this.valueLabel = (ButtonView)this.scene.nodeAt(7);
      this.valueText = this.valueLabel.text;
      Rect2 gridBounds = this.scene.boundsFor(4);
      ExchangeLevelSetter setter = new ExchangeLevelSetter();
      setter.owner = this;
      setter.mode = 0;
      this.grid = new DropdownWidget();
      int reputation = game.player.resources.getValue(PlayerEntry.YELLOW_DIAMONDS);
      if(reputation >= game.yellowData.minAmount) {
         // Example: a balance of 250 and minAmount 100 start at level 2 with range 1..2. Below 100
         // the range is 1..1, and confirming then fails the balance check.
         this.level = reputation / game.yellowData.minAmount;
         this.grid.init(1, this.level, this.level, setter);
      } else {
         this.level = 1;
         this.grid.init(this.level, this.level, this.level, setter);
      }

      Sprite.setBounds(this.grid, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
      Scene.addSprite(this, this.grid, null);
      int left = (screenWidth - this.scene.width) / 2;
      int top = (screenHeight - this.scene.height) / 2;
      // The page is centred on screen, but its top edge is never placed above 28.
      top = top < 28?28:top;
      MoveAnimation animation = new MoveAnimation();
      // Fades in from 0 to 255, the reverse of the close animation.
      MoveAnimation.start(animation, this, false, 6, 0, 255);
      Sprite.startDrag(this, animation, left, top, this.scene.width, this.scene.height);
   }
}
