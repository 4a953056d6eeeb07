package app.pet.formation;

import app.GameState;
import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.layout.Sprite;
import app.pet.Pet;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.BaseSprite;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Node;
import sprite.Scene;

/**
 * Assist-slot cell for one FusionSlot. Only state 0 fills in content, and the frame is forced to
 * 0.
 */
public final class PetAssistState extends GridItem {
   public PageList pages;
   public AnimationCursor cursor;
   public FusionSlot slot;
   public Sprite petSprite;
   public Pet lastPet;
   public int lastMode;
   public Sprite assistBacklight;
   public BaseSprite savedSprite = null;


   @Override
   public final Node findChild(Text name, boolean deep) {
      return Scene.findChild(this, name, deep);
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final void update() {
      if(this.pages != null) {
         this.pages.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public final void bindData(BaseState data) {
      this.slot = (FusionSlot)data;
   }

   @Override
   public final void addChild(Actor actor) {
      Node.addPending(this, actor);
   }

   @Override
   public final void addSprite(Node node, Actor actor) {
      Scene.addSprite(this, node, actor);
   }

   @Override
   public final void draw(Painter painter) {
      // The frame is reset on every draw, so no state can leave a different frame visible.
      this.cursor.frameIndex = 0;
      int globalX = Node.getGlobalX(this);
      int globalY = Node.getGlobalY(this);
      this.cursor.offsetX = (short)globalX;
      this.cursor.offsetY = (short)globalY;
      this.cursor.width = (short)this.screenWidth;
      this.cursor.height = (short)this.screenHeight;
      this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // Changes are detected here rather than in `updateTree`, so the content is rebuilt before
      // this frame draws.
      if(this.slot.pet != this.lastPet) {
         this.onHidden();
         this.onShown();
      } else if(this.slot.state != this.lastMode) {
         this.onHidden();
         this.onShown();
      }

      switch(this.slot.state) {
      case 0:
         if(!this.petSprite.loaded && this.petSprite.sprite.model.isLoaded()) {
            Rect2 bounds = this.cursor.boundsFor(3);
            GameState.adjustViewDefault(this.petSprite, bounds, 3);
            this.petSprite.loaded = true;
         }

         // A negative index means the pet was not found. Node 1 then keeps whatever text it had
         // before.
         int bookIndex = this.game.bookData.findIndex(this.slot.pet);
         if(bookIndex >= 0) {
            ((ButtonView)this.cursor.nodeAt(1)).text = Text.formatTime(bookIndex);
         }

         if(!this.assistBacklight.loaded && this.assistBacklight.sprite.model.isLoaded()) {
            // The scale is fixed here, unlike the standby cell, which scales its backlight from
            // the node bounds.
            this.assistBacklight.sprite.scaleW = 8000;
            this.assistBacklight.sprite.scaleH = 8000;
            int column = this.slot.pet.template.index - 1;
            this.assistBacklight.sprite.setColumn(column);
            this.assistBacklight.loaded = true;
         }
         break;
      default:
         break;
      }

      this.cursor.draw(painter);
   }

   public final void bind(AnimationCursor cursor) {
      this.cursor = cursor;
      this.cursor.frameIndex = 0;
      this.cursor.refreshSize();
      // The cell is forced to 64 by 80 before the size is captured, so every copy draws at that
      // size.
      this.cursor.setBounds(this.cursor.offsetX, this.cursor.offsetY, 64, 80);
      this.petSprite = (Sprite)this.cursor.nodeAt(3);
      // `savedSprite` is passed to `loadSprite` and restored in `onHidden`.
      this.savedSprite = this.game.nullDb;
      this.assistBacklight = (Sprite)this.cursor.nodeAt(9);
      this.screenWidth = this.cursor.width;
      this.screenHeight = this.cursor.height;
   }

   @Override
   public final void updateTree() {
      this.cursor.render();
   }

   @Override
   public final void removeSprite(Node node, Actor actor) {
      Scene.removeSprite(this, node, actor);
   }

   @Override
   public final boolean isBusy() {
      return Node.hasChildren(this);
   }

   @Override
   public final BaseState getItemData() {
      return this.slot;
   }

   @Override
   public final GridItem createItem() {
      AnimationCursor copy = this.cursor.copy();
      PetAssistState item = new PetAssistState();
      item.bind(copy);
      return item;
   }

   @Override
   public final void onHidden() {
      // Putting back `savedSprite` drops the previous pet's sprite. The loaded flags are reset
      // later, in `onShown`.
      this.active = false;
      this.petSprite.sprite = this.savedSprite;
   }

   @Override
   public final void onShown() {
      this.active = true;
      // `draw` compares against these two fields to decide whether to rebuild.
      this.lastPet = this.slot.pet;
      this.lastMode = this.slot.state;
      switch(this.slot.state) {
      case 0:
         this.cursor.frameIndex = 0;
         ButtonView nameView = (ButtonView)this.cursor.nodeAt(4);
         int templateId = this.slot.pet.template.id;
         nameView.text = this.game.npcNameData.getNpcName(templateId);
         nameView.subText = this.game.playerData.getPlayerName(this.slot.pet.template.index);
         Text backlightName = new Text("petbacklight");
         this.assistBacklight.sprite = this.game.serverLogic.loadSprite(backlightName, null);
         this.assistBacklight.loaded = false;
         this.petSprite.sprite = this.game.serverLogic.loadSprite(this.slot.pet.template.id, this.savedSprite);
         this.petSprite.loaded = false;
         Sprite starSprite = (Sprite)this.cursor.nodeAt(5);
         int starColumn = this.slot.pet.getStarLevel() - 1;
         starSprite.sprite.setColumn(starColumn);
         Sprite groupSprite = (Sprite)this.cursor.nodeAt(7);
         int groupColumn = this.slot.pet.template.group - 101;
         groupSprite.sprite.setColumn(groupColumn);
         Sprite raceSprite = (Sprite)this.cursor.nodeAt(2);
         int raceColumn = this.slot.pet.template.race.raceId - 1;
         raceSprite.sprite.setColumn(raceColumn);
         ((ButtonView)this.cursor.nodeAt(11)).text = Text.fromInt(this.slot.pet.getLevel());
         break;
      default:
         break;
      }
   }
}
