/*
 * Draws one battle gem slot from a SceneSlotData record through an AnimationCursor. It uses frame
 * 8 for a locked slot, frame 3 for an open empty slot and frames 4 to 7 for gem qualities 1 to 4.
 * Each draw compares the cached active flag and level values with the record, and when they differ
 * it rebuilds by calling onHidden and then onShown. onShown picks the frame, fills the labels and
 * loads the gem avatar, plus an effect image for quality 4. The node images seen the first time
 * are kept as defaults. The Scene and Sprite helpers handle children and sprites.
 */
package app.gem.ui;

import app.platform.Arrays;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.base.BaseState;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;
import app.dialog.GridItem;

public final class BattleSlotScene extends GridItem {
  public SceneSlotData data;
  /**
   * Gem level value captured by onShown, or -1 when the slot was locked or empty at that time.
   */
  public int level;
  /**
   * The value of data.active seen by the last onShown. A change forces a rebuild.
   */
  public boolean lastActive;
  /**
   * Also holds the gem's getLevelValue from onShown, and is compared on each draw alongside level.
   */
  public int lastRank;
  public PageList view;
  public AnimationCursor frame;
  /**
   * Default image for node 2, captured on the first showing with a gem.
   */
  public app.sprite.Sprite defaultMainImage = null;
  public app.sprite.Sprite defaultEffectImage = null;
  public app.layout.Sprite mainSprite;
  public app.layout.Sprite effectSprite;

  @Override
  public final Sprite findChild(Text name, boolean deep) {
    return Scene.findSprite(this, name, deep);
  }

  @Override
  public final Rect2 getImage(int index) {
    return null;
  }

  @Override
  public final void update() {
    if (this.view != null) {
      this.view.clear();
    }

    Scene.resetSprites(this);
  }

  @Override
  public final void bindData(BaseState data) {
    this.data = (SceneSlotData) data;
  }

  @Override
  public final void addChild(Actor child) {
    Sprite.addPending(this, child);
  }

  @Override
  public final void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public final void draw(Painter painter) {
    this.frame.offsetX = (short) Sprite.getGlobalX(this);
    this.frame.offsetY = (short) Sprite.getGlobalY(this);
    this.frame.width = (short) this.screenWidth;
    this.frame.height = (short) this.screenHeight;
    this.frame.scale = Painter.multiplyColor(this.zOrder, this.alpha);
    boolean changed = false;
    // Locking or unlocking the slot always causes a rebuild, before any of the gem checks.
    if (this.lastActive != this.data.active) {
      this.onHidden();
      this.onShown();
    } else if (!(this.data.stage == null && this.level == -1)) {
      if (this.data.stage != null && this.level == -1) {
        changed = true;
      }

      if (!changed && this.data.stage == null && this.level != -1) {
        changed = true;
      }

      if (!changed && this.level != this.data.stage.getLevelValue()) {
        changed = true;
      }

      if (!changed) {
        int levelValue = this.data.stage.getLevelValue();
        if (this.lastRank != levelValue) {
          changed = true;
        }
      }

      if (changed) {
        this.onHidden();
        this.onShown();
      }
    }

    // mainSprite is null after onHidden and for a locked slot, so it is checked before a loaded
    // avatar is scaled.
    if (this.data != null && this.mainSprite != null && this.mainSprite.image != this.defaultMainImage && this.mainSprite.image != null) {
      this.frame.boundsFor(2);
      this.mainSprite.image.scaleW = 5000;
      this.mainSprite.image.scaleH = 5000;
    }

    if (this.data != null && this.effectSprite != null) {
      if (this.effectSprite.image != this.defaultEffectImage && this.effectSprite.image != null) {
        this.frame.boundsFor(2);
        this.effectSprite.image.scaleW = 5000;
        this.effectSprite.image.scaleH = 5000;
      }
    }

    this.frame.draw(painter);
  }

  public final void setFrame(AnimationCursor frame) {
    this.frame = frame;
    AnimationCursor cursor = this.frame;
    // The item is sized by the empty-slot frame 3.
    cursor.frameIndex = 3;
    cursor.refreshSize();
    this.screenWidth = this.frame.width;
    this.screenHeight = this.frame.height;
  }

  @Override
  public final void updateTree() {
    Scene.updateScene(this);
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

  @Override
  public final BaseState getItemData() {
    return this.data;
  }

  @Override
  public final GridItem createItem() {
    // Each new slot gets the result of frame.copy(), because draw and onShown change the cursor's
    // offsets and frame index.
    AnimationCursor cursor = this.frame.copy();
    BattleSlotScene slot = new BattleSlotScene();
    slot.setFrame(cursor);
    return slot;
  }

  @Override
  public final void onHidden() {
    this.active = false;
    // Only the reference is dropped. The node images stay as they are, and the next onShown
    // reassigns them.
    this.mainSprite = null;
  }

  @Override
  public final void onShown() {
    this.active = true;
    this.level = -1;
    this.lastActive = this.data.active;
    // All cached values are cleared before the branches, so a locked slot keeps level -1 and null
    // sprites.
    this.mainSprite = null;
    this.lastRank = -1;
    this.effectSprite = null;
    // A locked slot shows frame 8 with the level that opens it.
    if (Arrays.invert(this.data.active)) {
      this.frame.frameIndex = 8;
    } else if (this.data.stage == null) {
      this.frame.frameIndex = 3;
    } else {
      int quality = this.data.stage.getConfig().quality;
      if (quality == 1) {
        this.frame.frameIndex = 4;
      } else if (quality == 2) {
        this.frame.frameIndex = 5;
      } else if (quality == 3) {
        this.frame.frameIndex = 6;
      } else if (quality == 4) {
        this.frame.frameIndex = 7;
      }
    }

    this.frame.refreshSize();
    // For a locked slot, the label at node 5 shows the slot index after Lv.; for example,
    // slotIndex 20 gives Lv.20.
    if (Arrays.invert(this.data.active)) {
      ButtonView levelLabel = (ButtonView) (this.frame.nodeAt(5));
      levelLabel.text = new Text("Lv.").appendInt(this.data.slotIndex);
    } else if (this.data.stage != null) {
      this.mainSprite = (app.layout.Sprite) (this.frame.nodeAt(2));
      if (this.data.stage.getConfig().quality == 4) {
        // The effect's fallback is the effect node's own default, kept from its first showing.
        this.effectSprite = (app.layout.Sprite) (this.frame.nodeAt(14));
        // The node's image becomes the default only once, so later showings reuse that first image
        // even after getPak has replaced it.
        if (this.defaultEffectImage == null) {
          this.defaultEffectImage = this.effectSprite.image;
        }
        Text effectName = new Text("baoshieffect");
        this.effectSprite.image = app.GameState.getInstance().serverLogic.getPak(effectName, this.defaultEffectImage);
      }

      if (this.defaultMainImage == null) {
        this.defaultMainImage = this.mainSprite.image;
      }
      this.level = this.data.stage.getLevelValue();
      this.lastRank = this.data.stage.getLevelValue();
      Text icon = this.data.stage.getAvatarIcon();
      this.mainSprite.image = app.GameState.getInstance().serverLogic.getPak(icon, this.defaultMainImage);
      ButtonView levelLabel = (ButtonView) (this.frame.nodeAt(3));
      // The label shows getLevelIndex, while level and lastRank hold getLevelValue.
      levelLabel.text = new Text("Lv.").appendInt(this.data.stage.getLevelIndex());
      ButtonView typeLabel = (ButtonView) (this.frame.nodeAt(12));
      typeLabel.text = this.data.stage.getConfig().getName();
      typeLabel.color = this.data.stage.getTypeColor();
    } else {
      // An open empty slot shows node 2 with no image.
      this.mainSprite = (app.layout.Sprite) (this.frame.nodeAt(2));
      this.mainSprite.image = null;
    }
  }
}
