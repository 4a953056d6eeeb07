/*
 * Renders one candidate pet as a row of the picker menu that PetActionHandler opens. loadScene
 * builds a prototype from layout 58, and createItem clones its scene for every row. bindData
 * stores the row's entry, and onShown fills stars, type, grade, level and name from that pet and
 * starts loading the icon and backlight. draw reveals each image once its model has finished
 * loading.
 */
package pet.manor;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;
import app.base.BaseState;
import app.pet.scene.PetSlot;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;
import app.dialog.GridItem;

public final class PetDetailScreen extends GridItem {
   public AnimationCursor scene;
   public app.layout.Sprite petIcon;
   public Rect2 tile;
   public PetSlot entry;
   public PageList session;
   public app.layout.Sprite backLight;

   /**
    * Caches node 3 and its bounds as the icon target and node 9 as the backlight, and takes the
    * item size from the scene.
    */
   private void setScene(AnimationCursor view) {
      this.scene = view;
      this.scene.refreshSize();
      this.petIcon = (app.layout.Sprite)this.scene.nodeAt(3);
      this.tile = this.scene.boundsFor(3);
      this.backLight = (app.layout.Sprite)this.scene.nodeAt(9);
      this.screenWidth = this.scene.width;
      this.screenHeight = this.scene.height;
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
      // Only the prototype built by loadScene owns a session; clones made by createItem keep it
      // null.
      if(this.session != null) {
         this.session.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public final void bindData(BaseState data) {
      this.entry = (PetSlot)data;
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
      // Copies this item's global position, size and blended zOrder/alpha into the scene each
      // frame, so the scene follows wherever the grid places the item.
      this.scene.offsetX = (short)Sprite.getGlobalX(this);
      this.scene.offsetY = (short)Sprite.getGlobalY(this);
      this.scene.width = (short)this.screenWidth;
      this.scene.height = (short)this.screenHeight;
      this.scene.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // The icon stays hidden until its image model finishes loading; it is then fitted into the
      // node-3 bounds once.
      if(!this.petIcon.visible && this.petIcon.image.model.isDone()) {
         GameState.adjustViewDefault(this.petIcon, this.tile, 3);
         this.petIcon.visible = true;
      }

      if(!this.backLight.visible && this.backLight.image.model.isDone()) {
         Rect2 bounds = this.scene.boundsFor(9);
         // Scale is the bounds size times 10000 divided by 70; for example, a bound 35 wide gives
         // 5000 and one 140 wide gives 20000.
         int scaleX = bounds.width * 10000 / 70;
         int scaleY = bounds.height * 10000 / 70;
         this.backLight.image.scaleW = scaleX;
         this.backLight.image.scaleH = scaleY;
         // The backlight column is the template slot minus one, so slot 1 picks column 0.
         int action = this.entry.pet.template.slot - 1;
         this.backLight.image.setColumn(action);
         this.backLight.visible = true;
      }

      this.scene.draw(painter);
   }

   @Override
   public final void updateTree() {
      this.scene.processInput();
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
      return this.entry;
   }

   /**
    * Each row gets its own copy of the prototype scene with the same node indices, so setScene can
    * cache the same nodes for it.
    */
   @Override
   public final GridItem createItem() {
      AnimationCursor copy = this.scene.copy();
      PetDetailScreen item = new PetDetailScreen();
      item.setScene(copy);
      return item;
   }

   @Override
   public final void onHidden() {
   }

   @Override
   public final void onShown() {
      // Bounds are read again and both images are set back to hidden, so draw shows the new pet's
      // images only after they load.
      this.tile = this.scene.boundsFor(3);
      this.petIcon.image = this.game.serverLogic.getPak(this.entry.pet.template.id, null);
      this.petIcon.visible = false;
      Text lightName = new Text("petbacklight");
      this.backLight.image = this.game.serverLogic.getPak(lightName, null);
      this.backLight.visible = false;
      app.layout.Sprite stars = (app.layout.Sprite)this.scene.nodeAt(5);
      int starFrame = this.entry.pet.getStarLevel() - 1;
      stars.image.setColumn(starFrame);
      app.layout.Sprite typeIcon = (app.layout.Sprite)this.scene.nodeAt(7);
      // The type column is the template kind minus 101; for example, kind 103 selects column 2.
      int typeFrame = this.entry.pet.template.kind - 101;
      typeIcon.image.setColumn(typeFrame);
      app.layout.Sprite gradeIcon = (app.layout.Sprite)this.scene.nodeAt(2);
      int gradeFrame = this.entry.pet.template.slot - 1;
      gradeIcon.image.setColumn(gradeFrame);
      // Node 8 shows only when isFormation returns true.
      this.scene.nodeAt(8).visible = this.entry.pet.isFormation();
      ((ButtonView)this.scene.nodeAt(11)).text = Text.fromInt(this.entry.pet.getLevel());
      ButtonView nameLabel = (ButtonView)this.scene.nodeAt(4);
      int templateId = this.entry.pet.template.id;
      nameLabel.text = this.game.npcNameData.getName(templateId);
      nameLabel.color = this.game.palette.colorForLevel(this.entry.pet.template.slot);
   }

   /**
    * Must run before createItem or draw, because it sets the scene and the cached nodes they use.
    */
   public final void loadScene() {
      this.session = this.game.buildRenderInfo();
      this.session.load(58, -1);
      this.setScene(this.session.createView(58));
   }
}
