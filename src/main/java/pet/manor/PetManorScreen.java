/*
 * Lists a manor building's pet slots in petPanel, shows the settlement level and sends requests to
 * move pets. A slot tap reaches PetActionHandler, which edits the slot list and calls assignPet.
 * assignPet sends request 1069 with a SettlementListener and updates the settlement locally at
 * once; the listener later updates the pet and the level text. Map buttons 1 and 4 record a mode
 * and close the screen, and update then runs primaryAction or secondaryAction for that mode. The
 * pushPak in the constructor is matched by popPak in update.
 */
package pet.manor;

import app.platform.Arrays;

import app.platform.Flags;

import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameState;
import app.farm.PetItem;
import app.pet.Pet;
import app.state.walk.UnitAction;
import app.platform.IntList;
import app.platform.Painter;
import app.config.ConfigNode;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.village12.ManorApi;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;

public final class PetManorScreen extends Scene {

   public ScrollGridView petPanel;
   public AnimationCursor mapLayer;
   public FinishHandler primaryAction;
   public FinishHandler secondaryAction;
   public GameLayer infoPanel;
   public Text levelText;
   public Pet selectedPet;
   public boolean petAssigned;
   public PetItem settlement;
   public int currentLevel;
   public int mode;
   public UnitAction uiController = null;
   public app.layout.Sprite petSprite;
   public Rect2 view;
   public PageList session;

   public PetManorScreen() {
      this.game.serverLogic.pushPak();
      this.tag = this.game.habitatForm;
      this.session = this.game.buildRenderInfo();
   }

   private void openDialog() {
      MoveAnimation move = new MoveAnimation();
      // Starts a move animation on this screen and removes the screen from its parent through that
      // animation.
      MoveAnimation.start(move, this, true, 6, 255, 0);
      this.parent.removeSprite(this, move);
   }

   @Override
   public final Sprite findChild(Text name, boolean recursive) {
      return Scene.findSprite(this, name, recursive);
   }

   /**
    * Indices below 1000 address map layer nodes, and from 1000 up they address panel slot items;
    * for example, 1002 gives slot 2's on-screen rectangle, and an index past the last item gives
    * null.
    */
   @Override
   public final Rect2 getImage(int index) {
      Rect2 bounds;
      if(index < 1000) {
         bounds = this.mapLayer.boundsFor(index);
      } else {
         int slotIndex = index - 1000;
         if(slotIndex < this.petPanel.sprites.size()) {
            Sprite item = (Sprite)this.petPanel.sprites.get(slotIndex);
            bounds = new Rect2();
            bounds.x = Sprite.toGlobalX(item, 0);
            bounds.y = Sprite.toGlobalY(item, 0);
            bounds.width = item.screenWidth;
            bounds.height = item.screenHeight;
            PetSlot slot = (PetSlot)this.petPanel.dataSource.get(slotIndex);
            // For a locked slot that holds a pet, the width ends at node 16's x, measured from the
            // item scene's offset.
            if(Arrays.isTrue(slot.locked) && slot.pet != null) {
               PetScreen petScreen = (PetScreen)item;
               bounds.width = petScreen.scene.boundsFor(16).x - petScreen.scene.offsetX;
            }
         } else {
            bounds = null;
         }
      }

      return bounds;
   }

   @Override
   public final void update() {
      // Clears render data, resets sprites and pops the pak before handing control to the mode's
      // action.
      this.session.clear();
      Scene.resetSprites(this);
      this.game.serverLogic.popPak();
      switch(this.mode) {
      // Mode 1 comes from map button 1, and mode 4 from button 4 once the settlement status allows
      // it; both pass uiController.
      case 1:
         if(this.primaryAction != null) {
            this.primaryAction.detach(this.uiController);
         }
         break;
      case 4:
         if(this.secondaryAction != null) {
            this.secondaryAction.detach(this.uiController);
         }
         break;
      default:
         break;
      }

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
      this.mapLayer.offsetX = (short)Sprite.getGlobalX(this);
      this.mapLayer.offsetY = (short)Sprite.getGlobalY(this);
      this.mapLayer.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // Reveals petSprite once its image has loaded; it picks column 1 when the model has more
      // than one cell mask and centers the sprite in view.
      if(!this.petSprite.visible && this.petSprite.image.model.isDone()) {
         if(this.petSprite.image.model.cellMasks.size() > 1) {
            this.petSprite.image.setColumn(1);
         }

         GameState.adjustViewCentered(this.petSprite, this.view, 3);
         this.petSprite.visible = true;
      }

      this.mapLayer.draw(painter);
      Scene.drawScene(this, painter);
   }

   @Override
   public final void updateTree() {
      Scene.updateScene(this);
      int pressed = this.mapLayer.processInput();
      switch(pressed) {
      case 1:
         this.game.playerStats.playSound(0);
         this.mode = pressed;
         this.openDialog();
         break;
      case 4:
         // Results -4, -3 and -2 each play sound 13 and show a shortage notice, 1 selects mode 4
         // and closes the screen, and any other value is ignored.
         switch(this.settlement.checkStatus()) {
         case -4: {
            this.game.playerStats.playSound(13);
            Text message = new Text("钻石不够!");
            new MenuPanel().openAt(message, 1, null);
            break;
         }
         case -3: {
            this.game.playerStats.playSound(13);
            Text message = new Text("金币不够!");
            new MenuPanel().openAt(message, 1, null);
            break;
         }
         case -2: {
            this.game.playerStats.playSound(13);
            Text message = new Text("主角等级不够!");
            new MenuPanel().openAt(message, 1, null);
            break;
         }
         case 1:
            this.game.playerStats.playSound(0);
            this.mode = 4;
            this.openDialog();
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      // Child sprites handle input after the map layer's buttons have been checked.
      Scene.handleInput(this);
   }

   public final void updateLevelDisplay(int level) {
      Text color;
      Text value;
      // Compares with currentLevel, which this method leaves unchanged. For example, with
      // currentLevel 3, level 5 gives "3->5" in the first color, level 2 gives "3->2" in the
      // second, and level 3 gives just "3".
      if(level > this.currentLevel) {
         color = new Text("`c00b208");
         value = Text.fromInt(this.currentLevel).concat("->").appendInt(level);
      } else if(level < this.currentLevel) {
         color = new Text("`cff0000");
         value = Text.fromInt(this.currentLevel).concat("->").appendInt(level);
      } else {
         color = new Text("`c473713");
         value = Text.fromInt(level);
      }

      // $1 in levelText is replaced by the value first, then $0 by the color code.
      Text text = this.levelText.replaceAll(this.game.tokenDollar1, value).replaceAll(this.game.tokenDollar0, color);
      this.infoPanel.text = text;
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
    * Requires selectedPet to be set, with petAssigned telling whether it is being added or
    * removed.
    */
   public final void assignPet() {
      SettlementListener listener = new SettlementListener();
      Pet pet = this.selectedPet;
      listener.screen = this;
      listener.pet = pet;
      int date = this.game.mapHolder2.currentTime();
      // The idle reward is computed before the settlement's capacity and livePets change below.
      int money = this.game.pets.bag.calcIdleReward(this.settlement);
      Text addIds;
      // Exactly one of addids and removeids carries the pet id; the other is put as null.
      if(this.petAssigned) {
         addIds = Text.fromInt(this.selectedPet.petId);
      } else {
         addIds = null;
      }

      Text removeIds;
      if(!this.petAssigned) {
         removeIds = Text.fromInt(this.selectedPet.petId);
      } else {
         removeIds = null;
      }

      ManorApi manorApi = this.game.stateMachine.buildingHandler;
      int buildingId = this.settlement.objectId;
      GameState state = GameState.getInstance();
      Text module = new Text("manorcp");
      Text target = new Text("pet");
      Text action = new Text("movetobuild");
      ConfigNode params = new ConfigNode();
      Text key = new Text();
      key.setValue("addids");
      params.put(key, addIds);
      key.setValue("removeids");
      params.put(key, removeIds);
      key.setValue("settlementDate");
      params.put(key, date);
      key.setValue("settlementMoney");
      params.put(key, money);
      key.setValue("mybId");
      params.put(key, buildingId);
      // Request code 1069 is the one SettlementListener's response switch handles.
      state.stateMachine.sendRequest(state.stateMachine.apiHost, module, target, action, 1069, params, true, true, true, listener);
      // The settlement is updated locally right after sending, without waiting for the reply:
      // capacity becomes the idle reward, slot the current time and livePets the panel's ids.
      this.settlement.setCapacity(money);
      this.settlement.slot = date;
      this.settlement.livePets.clear();
      this.settlement.livePets = this.collectPetIds();
      this.uiController.entries = null;
   }

   /**
    * Returns the ids of pets in unlocked, occupied slots in panel order; a panel with no such slot
    * gives an empty list.
    */
   public final IntList collectPetIds() {
      IntList ids = new IntList();
      int count = this.petPanel.dataSource.size();

      for(int i = 0; i < count; ++i) {
         PetSlot slot = (PetSlot)this.petPanel.dataSource.get(i);
         if(!slot.locked && slot.pet != null) {
            ids.add(slot.pet.petId);
         }
      }

      return ids;
   }
}
