/*
 * A grid cell that shows one gift offer. init takes a layout cursor, createItem clones the cell
 * for each entry, and bindData supplies the PetGiftData. onShown fills the cell from that data,
 * draw picks a frame from canClaim and selection, and updateTree rebuilds the cell when canClaim
 * has changed since the last onShown.
 */
package app.pet.gift;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetGiftScene extends GridItem {
   public PageList view;
   public AnimationCursor scene;
   public app.layout.Sprite petSprite;
   public boolean lastFlag;
   public PetGiftData data;
   /**
    * The level label's raw text with its $0 token, kept the first time so later fills still have
    * the token to replace; clones share it.
    */
   private Text levelTemplate;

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
      if (view != null) {
         view.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public final void bindData(BaseState state) {
      data = (PetGiftData)state;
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
      cursor.offsetX = (short)Sprite.getGlobalX(this);
      cursor = scene;
      cursor.offsetY = (short)Sprite.getGlobalY(this);
      cursor = scene;
      // The cell's size, copied from the layout in init, is set on the cursor every frame.
      cursor.width = (short)screenWidth;
      cursor = scene;
      cursor.height = (short)screenHeight;
      cursor = scene;
      cursor.scale = Painter.multiplyColor(zOrder, alpha);
      // fit the pet sprite into its slot once its image data is there
      if (!petSprite.loaded && petSprite.image.model.isDone()) {
         // Runs once per image load, because onShown clears loaded whenever it assigns a new
         // image.
         Rect2 area = scene.boundsFor(10);
         GameState.adjustViewCentered(petSprite, area, 3);
         petSprite.loaded = true;
      }

      // Frames: 10 claimable, 11 claimable and selected, 12 claimed, 13 claimed and selected.
      if (data.canClaim) {
         if (selected) {
            scene.frameIndex = 11;
         } else {
            scene.frameIndex = 10;
         }
      } else if (selected) {
         scene.frameIndex = 13;
      } else {
         scene.frameIndex = 12;
      }

      cursor = scene;
      cursor.draw(painter);
   }

   /**
    * Must be called before draw, onShown or createItem, which all read scene.
    */
   public final void init(AnimationCursor source) {
      scene = source;
      scene.frameIndex = 10;
      petSprite = (app.layout.Sprite)source.nodeAt(10);
      scene.refreshSize();
      screenWidth = scene.width;
      screenHeight = scene.height;
   }

   @Override
   public final void updateTree() {
      scene.processInput();
      // A claim made elsewhere flips canClaim; onShown then records lastFlag again, so this fires
      // once per change.
      if (lastFlag != data.canClaim) {
         active = false;
         this.onShown();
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
      return data;
   }

   @Override
   public final GridItem createItem() {
      // Each clone starts from a copy of this cell's cursor and shares the cached level template.
      AnimationCursor copy = scene.copy();
      PetGiftScene item = new PetGiftScene();
      item.init(copy);
      item.levelTemplate = levelTemplate;
      return item;
   }

   @Override
   public final void onHidden() {
      active = false;
   }

   @Override
   public final void onShown() {
      // updateTree compares canClaim against the value recorded here.
      lastFlag = data.canClaim;
      active = true;
      scene.frameIndex = 9;
      IndexedNode badge = (IndexedNode)scene.nodeAt(2);
      PetGiftData gift = data;
      int spriteId;
      // Pets use their id for the image and name; monsters use their config index.
      if (gift.hasPet()) {
         spriteId = gift.petInfo.id;
      } else {
         spriteId = gift.monsterInfo.index;
      }

      petSprite.image = game.serverLogic.getPak(spriteId, null);
      petSprite.loaded = false;
      ButtonView nameLabel = (ButtonView)scene.nodeAt(7);
      nameLabel.text = game.npcNameData.getName(spriteId);
      if (data.hasPet()) {
         // The badge index is 8 for pets and 7 for monsters.
         badge.nodeIndex = 8;
         nameLabel.color = game.palette.colorForLevel(data.petInfo.slot);
         ((ButtonView)scene.nodeAt(20)).text = Text.fromInt(1);
         app.layout.Sprite rankNode = (app.layout.Sprite)scene.nodeAt(36);
         // Rank values start at 101 and grades at 1, so both map to zero-based columns.
         rankNode.image.setColumn(data.petInfo.rank - 101);
         app.layout.Sprite gradeNode = (app.layout.Sprite)scene.nodeAt(6);
         gradeNode.image.setColumn(data.petInfo.comparator.rank - 1);
      } else {
         badge.nodeIndex = 7;
         Text level = Text.fromInt(data.monsterInfo.level);
         ButtonView levelLabel = (ButtonView)scene.nodeAt(8);
         // The label text is replaced below, so only the first call sees the template.
         if (levelTemplate == null) {
            levelTemplate = levelLabel.text;
         }
         levelLabel.text = levelTemplate.replaceAll(game.tokenDollar0, level);
      }
   }
}
