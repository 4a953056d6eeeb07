/*
 * Draws one gem cell for a bound Hero through an AnimationCursor, using frame 9 when empty and
 * frames 10 to 13 for qualities 1 to 4. Each draw compares the cached level and rank with the
 * hero's getLevelValue and getLevelIndex, and on a difference it rebuilds by calling onHidden and
 * then onShown. An empty cell is rebuilt on every draw. onShown sets the avatar and the level
 * label, plus an effect image at node 15 for quality 4, and keeps each node's prior image for
 * onHidden to restore. The Scene and Sprite helpers handle children and sprites.
 */
package app.gem.ui;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.base.BaseState;
import game.role.Hero;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;
import app.dialog.GridItem;

public final class StageSlotScene extends GridItem {
  public Hero stage;
  /**
   * Level value captured by onShown, or -1 when the cell is empty.
   */
  public int level;
  /**
   * Level index captured by onShown and shown on the level label, or -1 when the cell is empty.
   */
  public int rank;
  public PageList view;
  public AnimationCursor frame;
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
    this.stage = (Hero) data;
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
    // refresh starts true and is cleared only when a filled cell's level value and level index
    // both match the cache.
    boolean refresh = true;
    boolean changed;
    if (this.stage == null && this.level == -1) {
      changed = true;
    } else {
      changed = false;
    }

    // an empty slot that was never filled is rebuilt as well
    if (!changed) {
      if (this.stage != null && this.level == -1) {
        changed = true;
      } else {
        changed = false;
      }

      if (!changed && this.stage == null && this.level != -1) {
        changed = true;
      }

      if (!changed && this.level != this.stage.getLevelValue()) {
        changed = true;
      }

      // At this point changed is false and a hero is bound, so the level index alone decides.
      // Every other path copies changed into refresh.
      if (!changed && this.stage != null) {
        int levelIndex = this.stage.getLevelIndex();
        if (this.rank == levelIndex) {
          refresh = changed;
        }
      } else {
        refresh = changed;
      }
    }

    if (refresh) {
      this.onHidden();
      this.onShown();
    }

    // Only a replaced avatar image gets the 5000 scale. The default image is drawn unchanged.
    if (this.stage != null && this.mainSprite.image != this.defaultMainImage) {
      this.frame.boundsFor(2);
      this.mainSprite.image.scaleW = 5000;
      this.mainSprite.image.scaleH = 5000;
    }

    if (this.stage != null && this.effectSprite != null) {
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
    // The item is sized by the empty frame 9.
    cursor.frameIndex = 9;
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
    return this.stage;
  }

  @Override
  public final GridItem createItem() {
    AnimationCursor cursor = this.frame.copy();
    StageSlotScene slot = new StageSlotScene();
    slot.setFrame(cursor);
    return slot;
  }

  @Override
  public final void onHidden() {
    this.active = false;
    // Restores the images captured by onShown, so the next capture reads the defaults again.
    this.mainSprite.image = this.defaultMainImage;
    if (this.effectSprite != null) {
      this.effectSprite.image = this.defaultEffectImage;
    }
  }

  @Override
  public final void onShown() {
    this.active = true;
    this.level = -1;
    this.rank = -1;
    // effectSprite is cleared so that, for a hero that is not quality 4, draw and onHidden skip
    // the effect node.
    this.effectSprite = null;
    int quality;
    if (this.stage == null) {
      this.frame.frameIndex = 9;
    } else {
      quality = this.stage.getConfig().quality;
      if (quality == 1) {
        this.frame.frameIndex = 10;
      } else if (quality == 2) {
        this.frame.frameIndex = 11;
      } else if (quality == 3) {
        this.frame.frameIndex = 12;
      } else if (quality == 4) {
        this.frame.frameIndex = 13;
      }
    }

    // Node 2 is read after the frame index is chosen, and its current image is kept as the
    // default.
    this.mainSprite = (app.layout.Sprite) (this.frame.nodeAt(2));
    this.defaultMainImage = this.mainSprite.image;
    this.frame.refreshSize();
    if (this.stage != null) {
      this.rank = this.stage.getLevelIndex();
      this.level = this.stage.getLevelValue();
      Text icon = this.stage.getAvatarIcon();
      this.mainSprite.image = app.GameState.getInstance().serverLogic.getPak(icon, this.defaultMainImage);
      ButtonView levelLabel = (ButtonView) (this.frame.nodeAt(3));
      levelLabel.text = new Text("Lv.").appendInt(this.rank);
      // Only quality 4 loads the effect image at node 15, passing that node's current image to
      // getPak as the default.
      if (this.stage.getConfig().quality == 4) {
        this.effectSprite = (app.layout.Sprite) (this.frame.nodeAt(15));
        this.defaultEffectImage = this.effectSprite.image;
        Text effectName = new Text("baoshieffect");
        this.effectSprite.image = app.GameState.getInstance().serverLogic.getPak(effectName, this.defaultEffectImage);
      }
    } else {
      // An empty cell shows node 2 with no image.
      this.mainSprite.image = null;
    }
  }
}
