/*
 * Renders one manor slot of PetManorScreen's panel using one of three scene frames: 7 when locked,
 * 6 when empty, and 11 when occupied, with the pet's icon, backlight, stars and name. draw
 * compares the bound slot with the pet and locked flag cached by onShown and rebuilds the view
 * when either has changed, so slot edits made by PetActionHandler appear on the next frame. Button
 * 16 passes the slot to the listener given to init, and button 11 shows a warning about duplicate
 * pets.
 */
package pet.manor;

import app.platform.Arrays;

import app.platform.Flags;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;
import app.pet.Pet;
import app.base.BaseState;
import app.platform.Painter;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.LayoutNode;
import app.layout.PageList;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.dialog.GridItem;
import app.dialog.MenuPanel;

public final class PetScreen extends GridItem {

   public ButtonView countLabel;
   public AnimationCursor scene;
   public AnchoredNode statusBar;
   public LayoutNode efficiencyLabel;
   /**
    * Holds the slot's locked flag as it was at the last onShown.
    */
   public boolean hasPet;
   public PetSlot selected2;
   public FinishHandler listener;
   public PageList session;
   public Pet pet;
   public app.layout.Sprite petIcon;
   public app.layout.Sprite backLight;
   /**
    * updateTree fills in $0 with the alive count, $1 with the pet name and $2 with the penalty
    * percent.
    */
   public Text warningText = new Text("怪兽岛上有$0只$1，降低了生产效率$2%。");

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
      if(this.session != null) {
         this.session.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public final void bindData(BaseState data) {
      this.selected2 = (PetSlot)data;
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
      this.scene.offsetX = (short)Sprite.getGlobalX(this);
      this.scene.offsetY = (short)Sprite.getGlobalY(this);
      this.scene.width = (short)this.screenWidth;
      this.scene.height = (short)this.screenHeight;
      this.scene.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // Resyncing first means pet equals selected2.pet for everything below.
      if(this.selected2.pet != this.pet) {
         this.onShown();
      } else if(this.hasPet != this.selected2.locked) {
         this.onShown();
      }

      // Only unlocked, occupied slots refresh the level, the cdIsRed label and the icon each
      // frame.
      if(this.selected2.pet != null && !Arrays.isTrue(this.hasPet)) {
         int level = this.pet.getLevel();
         this.countLabel.text = Text.fromInt(level);
         this.efficiencyLabel.visible = Arrays.indexMatches(this.pet.cdIsRed, 1);
         if(!this.petIcon.visible && this.petIcon.image.model.isDone()) {
            this.petIcon.visible = true;
            Rect2 bounds = this.scene.boundsFor(9);
            GameState.adjustViewDefault(this.petIcon, bounds, 3);
         }

         // statusBar shows while more than one alive pet shares this template id.
         if(this.game.pets.bag.countAliveByTemplate(this.selected2.pet.template.id) > 1) {
            this.statusBar.visible = true;
         } else {
            this.statusBar.visible = false;
         }
      }

      if(this.selected2.pet != null && !this.backLight.visible && this.backLight.image.model.isDone()) {
         Rect2 bounds = this.scene.boundsFor(19);
         // Node-19 bounds times 10000 divided by 70; for example, a bound 70 wide gives 10000.
         int scaleX = bounds.width * 10000 / 70;
         int scaleY = bounds.height * 10000 / 70;
         this.backLight.image.scaleW = scaleX;
         this.backLight.image.scaleH = scaleY;
         int action = this.selected2.pet.template.slot - 1;
         this.backLight.image.setColumn(action);
         this.backLight.visible = true;
      }

      this.scene.draw(painter);
   }

   /**
    * Must run before draw or updateTree, which use the nodes cached here; createItem calls it for
    * every copy.
    */
   public final void init(AnimationCursor view, FinishHandler listener) {
      this.listener = listener;
      this.scene = view;
      this.scene.frameIndex = 11;
      this.scene.refreshSize();
      this.petIcon = (app.layout.Sprite)this.scene.nodeAt(9);
      this.backLight = (app.layout.Sprite)this.scene.nodeAt(19);
      this.countLabel = (ButtonView)this.scene.nodeAt(15);
      this.efficiencyLabel = this.scene.nodeAt(12);
      this.statusBar = (AnchoredNode)this.scene.nodeAt(11);
      this.screenWidth = this.scene.width;
      this.screenHeight = this.scene.height;
   }

   @Override
   public final void updateTree() {
      switch(this.scene.processInput()) {
      case 11: {
         app.platform.GameState.disable();
         int count = this.game.pets.bag.countAliveByTemplate(this.selected2.pet.template.id);
         Text countText = Text.fromInt(count);
         Text text = this.warningText.replaceAll(this.game.tokenDollar0, countText);
         Text name = this.game.npcNameData.getName(this.selected2.pet.template.id);
         text = text.replaceAll(this.game.tokenDollar1, name);
         // The penalty is (count - 1) times petIndex.maxSize; for example, 3 alive with maxSize 5
         // gives 10.
         Text penalty = Text.fromInt((count - 1) * this.game.pets.petIndex.maxSize);
         text = text.replaceAll(this.game.tokenDollar2, penalty);
         new MenuPanel().openAt(text, 2, null);
         break;
      }
      case 16:
         app.platform.GameState.disable();
         // The listener is shared by every copy made by createItem; without one, the tap does
         // nothing.
         if(this.listener != null) {
            this.listener.detach(this.selected2);
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      Scene.removeSprite(this, child, actor);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   @Override
   public final BaseState getItemData() {
      return this.selected2;
   }

   @Override
   public final GridItem createItem() {
      AnimationCursor copy = this.scene.copy();
      PetScreen item = new PetScreen();
      item.init(copy, this.listener);
      return item;
   }

   @Override
   public final void onHidden() {
   }

   @Override
   public final void onShown() {
      // pet and hasPet are cached so that draw can detect later changes to the slot.
      this.pet = this.selected2.pet;
      this.hasPet = this.selected2.locked;
      if(this.hasPet) {
         this.scene.frameIndex = 7;
      } else if(this.pet == null) {
         this.scene.frameIndex = 6;
      } else {
         this.scene.frameIndex = 11;
         // Both images are set back to hidden and reloaded, and draw reveals each once loaded.
         Text lightName = new Text("petbacklight");
         this.backLight.image = this.game.serverLogic.getPak(lightName, null);
         this.backLight.visible = false;
         this.petIcon.image = this.game.serverLogic.getPak(this.selected2.pet.template.id, null);
         this.petIcon.visible = false;
         app.layout.Sprite stars = (app.layout.Sprite)this.scene.nodeAt(18);
         int starFrame = this.selected2.pet.getStarLevel() - 1;
         stars.image.setColumn(starFrame);
         ButtonView nameLabel = (ButtonView)this.scene.nodeAt(14);
         nameLabel.text = this.game.npcNameData.getName(this.pet.template.id);
         nameLabel.color = this.game.palette.colorForLevel(this.pet.template.slot);
      }

   }
}
