/*
 * Renders one standby-pet cell of the formation grid from a FusionSlot, through an AnimationCursor
 * layout. bind caches the cursor and its pet, backlight and level nodes. Before processing input,
 * updateTree compares the slot's pet and state with what onShown last recorded and rebuilds the
 * cell when either has changed. onShown picks the layout frame from the state and, for states 0
 * and 2, loads the pet and backlight images and fills in name, star, group, race and the temp and
 * formation markers. draw fits newly loaded images once and rewrites the level label on every
 * frame.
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

public final class PetStandbyState extends GridItem {
   public PageList pages;
   public AnimationCursor cursor;
   public FusionSlot slot;
   public Sprite petSprite;
   public Sprite backlightSprite;
   public Pet lastPet;
   public int lastMode;
   public ButtonView iconSprite;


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
      // The cursor is moved to this cell's global position and size on every frame, so the copied
      // layout draws where the grid placed the item.
      int globalX = sprite.Sprite.getGlobalX(this);
      int globalY = sprite.Sprite.getGlobalY(this);
      this.cursor.offsetX = (short)globalX;
      this.cursor.offsetY = (short)globalY;
      this.cursor.width = (short)this.screenWidth;
      this.cursor.height = (short)this.screenHeight;
      this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      switch(this.slot.state) {
      case 0:
      case 2:
         // States 0 and 2 carry a pet; state 1 draws only its frame.
         if(!this.petSprite.loaded && this.petSprite.image.model.isDone()) {
            Rect2 bounds = this.cursor.boundsFor(3);
            GameState.adjustViewDefault(this.petSprite, bounds, 3);
            this.petSprite.loaded = true;
         }

         if(!this.backlightSprite.loaded && this.backlightSprite.image.model.isDone()) {
            Rect2 bounds = this.cursor.boundsFor(31);
            // scale the backlight to fill a 70-pixel base image
            int scaleW = bounds.width * 10000 / 70;
            int scaleH = bounds.height * 10000 / 70;
            this.backlightSprite.image.scaleW = scaleW;
            this.backlightSprite.image.scaleH = scaleH;
            int column = this.slot.pet.template.slot - 1;
            this.backlightSprite.image.setColumn(column);
            this.backlightSprite.loaded = true;
         }

         // The level label is rewritten on every draw, so a level change shows without a rebuild.
         int level = this.slot.pet.getLevel();
         this.iconSprite.text = Text.fromInt(level);
         break;
      default:
         break;
      }

      this.cursor.draw(painter);
   }

   /**
    * Frame 14 is set before refreshSize so the cached size belongs to the state-0 layout.
    * petSprite.loaded is cleared so that the first draw fits the image.
    */
   public final void bind(AnimationCursor cursor) {
      this.cursor = cursor;
      this.cursor.frameIndex = 14;
      this.cursor.refreshSize();
      this.petSprite = (Sprite)this.cursor.nodeAt(3);
      this.petSprite.loaded = false;
      this.backlightSprite = (Sprite)this.cursor.nodeAt(31);
      this.iconSprite = (ButtonView)this.cursor.nodeAt(11);
      this.screenWidth = this.cursor.width;
      this.screenHeight = this.cursor.height;
   }

   @Override
   public final void updateTree() {
      // Change detection runs here, ahead of input handling, so a rebound slot is rebuilt before
      // its next draw.
      if(this.slot.pet != this.lastPet) {
         this.onHidden();
         this.onShown();
      } else if(this.slot.state != this.lastMode) {
         this.onHidden();
         this.onShown();
      }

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
      AnimationCursor copy = this.cursor.copy();
      PetStandbyState item = new PetStandbyState();
      item.bind(copy);
      return item;
   }

   @Override
   public final void onHidden() {
      // Only the pet sprite's fit flag is cleared; its image stays until onShown replaces it.
      this.petSprite.loaded = false;
   }

   @Override
   public final void onShown() {
      this.lastPet = this.slot.pet;
      this.lastMode = this.slot.state;
      // State 0 uses frame 14, state 1 frame 9 and state 2 frame 10; any other state keeps the
      // current frame.
      switch(this.slot.state) {
      case 0:
         this.cursor.frameIndex = 14;
         break;
      case 1:
         this.cursor.frameIndex = 9;
         break;
      case 2:
         this.cursor.frameIndex = 10;
         break;
      default:
         break;
      }

      switch(this.slot.state) {
      case 0:
      case 2:
         Text backlightName = new Text("petbacklight");
         this.backlightSprite.image = this.game.serverLogic.getPak(backlightName, null);
         this.backlightSprite.loaded = false;
         // Both images are fetched afresh with null as the second argument and marked unloaded, so
         // that draw fits them once their models finish.
         this.petSprite.image = this.game.serverLogic.getPak(this.slot.pet.template.id, null);
         this.petSprite.loaded = false;
         ButtonView nameView = (ButtonView)this.cursor.nodeAt(4);
         int templateId = this.slot.pet.template.id;
         nameView.text = this.game.npcNameData.getName(templateId);
         nameView.color = this.game.palette.colorForLevel(this.slot.pet.template.slot);
         Sprite starSprite = (Sprite)this.cursor.nodeAt(30);
         // Star level 1 gives column 0 on node 30, and group 101 gives column 0 on node 7. Race
         // uses the slot minus one on node 6.
         int starColumn = this.slot.pet.getStarLevel() - 1;
         starSprite.image.setColumn(starColumn);
         Sprite groupSprite = (Sprite)this.cursor.nodeAt(7);
         int groupColumn = this.slot.pet.template.group - 101;
         groupSprite.image.setColumn(groupColumn);
         Sprite raceSprite = (Sprite)this.cursor.nodeAt(6);
         int raceColumn = this.slot.pet.template.slot - 1;
         raceSprite.image.setColumn(raceColumn);
         // Node 9 is shown only for a temp pet, and node 8 only for a pet in the formation.
         this.cursor.nodeAt(9).visible = this.slot.pet.isTemp();
         this.cursor.nodeAt(8).visible = this.slot.pet.isFormation();
         break;
      default:
         break;
      }
   }
}
