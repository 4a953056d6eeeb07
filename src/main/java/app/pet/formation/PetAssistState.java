/*
 * Renders one assist-pet cell of a fusion grid from a FusionSlot, through an AnimationCursor
 * layout whose child nodes hold the pet image, name, star, group, race, level, backlight and a
 * remaining-time label. bind must run first, because it caches the cursor and the sprites at nodes
 * 3 and 9 that draw, onShown and onHidden dereference. bindData swaps in a slot. On the next draw
 * the cell notices that the pet or state differs from what onShown last recorded, and rebuilds
 * itself through onHidden and then onShown. Only state 0 fills in content; other states draw the
 * bare layout at frame 0.
 */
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
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;

public final class PetAssistState extends GridItem {
   public PageList pages;
   public AnimationCursor cursor;
   public FusionSlot slot;
   public Sprite petSprite;
   public Pet lastPet;
   public int lastMode;
   public Sprite assistBacklight;
   public app.sprite.Sprite savedSprite = null;


   @Override
   public final sprite.Sprite findChild(Text name, boolean deep) {
      return Scene.findSprite(this, name, deep);
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final void update() {
      // pages may be null, and only then is clearing skipped; the scene's sprites are reset either
      // way.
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
      sprite.Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(sprite.Sprite node, Actor actor) {
      Scene.addSprite(this, node, actor);
   }

   @Override
   public final void draw(Painter painter) {
      // Every frame resets to frame 0 and copies this cell's on-screen position and size into the
      // cursor, so the layout is drawn where the grid placed this item; the casts to short keep
      // only the low 16 bits.
      this.cursor.frameIndex = 0;
      int globalX = sprite.Sprite.getGlobalX(this);
      int globalY = sprite.Sprite.getGlobalY(this);
      this.cursor.offsetX = (short)globalX;
      this.cursor.offsetY = (short)globalY;
      this.cursor.width = (short)this.screenWidth;
      this.cursor.height = (short)this.screenHeight;
      this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // A new pet or a changed state since the last onShown rebuilds the cell's images and labels
      // before anything is drawn.
      if(this.slot.pet != this.lastPet) {
         this.onHidden();
         this.onShown();
      } else if(this.slot.state != this.lastMode) {
         this.onHidden();
         this.onShown();
      }

      switch(this.slot.state) {
      case 0:
         // The pet image is fitted into node 3's bounds once, after its model finishes loading;
         // onShown clears loaded so that a newly fetched image is fitted again.
         if(!this.petSprite.loaded && this.petSprite.image.model.isDone()) {
            Rect2 bounds = this.cursor.boundsFor(3);
            GameState.adjustViewDefault(this.petSprite, bounds, 3);
            this.petSprite.loaded = true;
         }

         // A negative remaining time leaves node 1's label as it was; zero or more is formatted as
         // a time.
         int bookIndex = this.game.bookData.getRemainingTime(this.slot.pet);
         if(bookIndex >= 0) {
            ((ButtonView)this.cursor.nodeAt(1)).text = Text.formatTime(bookIndex);
         }

         if(!this.assistBacklight.loaded && this.assistBacklight.image.model.isDone()) {
            // The backlight gets a fixed scale of 8000 on both axes rather than one derived from
            // node bounds, and its column is the template slot minus one, so slot 1 picks column
            // 0.
            this.assistBacklight.image.scaleW = 8000;
            this.assistBacklight.image.scaleH = 8000;
            int column = this.slot.pet.template.slot - 1;
            this.assistBacklight.image.setColumn(column);
            this.assistBacklight.loaded = true;
         }
         break;
      default:
         break;
      }

      this.cursor.draw(painter);
   }

   /**
    * Wires a cursor into this cell: frame 0, size refreshed, bounds set to 64 by 80 at the current
    * offset, then the cell's own size copied from the cursor. savedSprite keeps game.nullDb so
    * that onHidden can put it back on the pet sprite.
    */
   public final void bind(AnimationCursor cursor) {
      this.cursor = cursor;
      this.cursor.frameIndex = 0;
      this.cursor.refreshSize();
      this.cursor.setBounds(this.cursor.offsetX, this.cursor.offsetY, 64, 80);
      this.petSprite = (Sprite)this.cursor.nodeAt(3);
      this.savedSprite = this.game.nullDb;
      this.assistBacklight = (Sprite)this.cursor.nodeAt(9);
      this.screenWidth = this.cursor.width;
      this.screenHeight = this.cursor.height;
   }

   @Override
   public final void updateTree() {
      this.cursor.processInput();
   }

   @Override
   public final void removeSprite(sprite.Sprite node, Actor actor) {
      Scene.removeSprite(this, node, actor);
   }

   @Override
   public final boolean isBusy() {
      return sprite.Sprite.hasChildren(this);
   }

   @Override
   public final BaseState getItemData() {
      return this.slot;
   }

   @Override
   public final GridItem createItem() {
      // Each new item gets its own copy of the cursor, so items never share layout nodes or frame
      // state.
      AnimationCursor copy = this.cursor.copy();
      PetAssistState item = new PetAssistState();
      item.bind(copy);
      return item;
   }

   @Override
   public final void onHidden() {
      this.active = false;
      // The pet sprite goes back to the saved image, so a hidden cell does not keep the previous
      // pet's image.
      this.petSprite.image = this.savedSprite;
   }

   @Override
   public final void onShown() {
      this.active = true;
      // Recording the pet and state here is what lets draw detect the next change.
      this.lastPet = this.slot.pet;
      this.lastMode = this.slot.state;
      switch(this.slot.state) {
      case 0:
         this.cursor.frameIndex = 0;
         ButtonView nameView = (ButtonView)this.cursor.nodeAt(4);
         int templateId = this.slot.pet.template.id;
         nameView.text = this.game.npcNameData.getName(templateId);
         nameView.color = this.game.palette.colorForLevel(this.slot.pet.template.slot);
         Text backlightName = new Text("petbacklight");
         this.assistBacklight.image = this.game.serverLogic.getPak(backlightName, null);
         this.assistBacklight.loaded = false;
         // savedSprite is passed as the second argument here; it is the same object that onHidden
         // restores.
         this.petSprite.image = this.game.serverLogic.getPak(this.slot.pet.template.id, this.savedSprite);
         this.petSprite.loaded = false;
         Sprite starSprite = (Sprite)this.cursor.nodeAt(5);
         // Star level 1 maps to column 0 on node 5. Group 101 maps to column 0 on node 7, and
         // group 103 to column 2. Race uses the template slot minus one on node 2.
         int starColumn = this.slot.pet.getStarLevel() - 1;
         starSprite.image.setColumn(starColumn);
         Sprite groupSprite = (Sprite)this.cursor.nodeAt(7);
         int groupColumn = this.slot.pet.template.group - 101;
         groupSprite.image.setColumn(groupColumn);
         Sprite raceSprite = (Sprite)this.cursor.nodeAt(2);
         int raceColumn = this.slot.pet.template.slot - 1;
         raceSprite.image.setColumn(raceColumn);
         ((ButtonView)this.cursor.nodeAt(11)).text = Text.fromInt(this.slot.pet.getLevel());
         break;
      default:
         break;
      }
   }
}
