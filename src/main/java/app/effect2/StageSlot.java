/*
 * Draws one grid cell for a bound Hero through an AnimationCursor whose frame index sets the
 * cell's look: frame 1 when empty and frames 2 to 5 for qualities 1 to 4. The grid binds a hero
 * with bindData. On each draw the cell compares its cached level and rank with the hero's
 * getLevelValue and getLevelIndex, and when they differ it rebuilds by calling onHidden and then
 * onShown. onShown fills the avatar, name, color and level labels, and for quality 4 an extra
 * effect node, keeping each node's prior image so onHidden can put it back. The Scene and Sprite
 * helpers handle children and sprites.
 */
package app.effect2;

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

public final class StageSlot extends GridItem {
  /**
   * Bound hero, set only by bindData. Null means the cell is empty.
   */
  public Hero stage;
  /**
   * Level value captured by onShown, or -1 after an onShown with no hero. draw compares it with
   * getLevelValue to detect a change.
   */
  public int level;
  /**
   * Level index captured by onShown and shown on the level label, or -1 when the cell is empty.
   */
  public int rank;
  public PageList view;
  public AnimationCursor frame;
  /**
   * Image that node 2 held before onShown replaced it. onHidden restores it.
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
    // Every draw repositions and resizes the cursor from this item's global position and screen
    // size. The short casts keep only the low 16 bits.
    this.frame.offsetX = (short) Sprite.getGlobalX(this);
    this.frame.offsetY = (short) Sprite.getGlobalY(this);
    this.frame.width = (short) this.screenWidth;
    this.frame.height = (short) this.screenHeight;
    this.frame.scale = Painter.multiplyColor(this.zOrder, this.alpha);
    boolean changed;
    // An empty cell whose level is already -1 is in its settled empty state, so the rebuild checks
    // below are skipped.
    if (this.stage == null && this.level == -1) {
      changed = true;
    } else {
      changed = false;
    }

    if (!changed) {
      if (this.stage != null && this.level == -1) {
        changed = true;
      } else {
        changed = false;
      }

      if (!changed && this.stage == null && this.level != -1) {
        changed = true;
      }

      // For example, a cell captured at level 3 and rank 2 rebuilds once the hero's level value
      // moves to 4. If the hero is unchanged, the cell draws without a rebuild.
      if (!changed && this.stage != null && this.level != this.stage.getLevelValue()) {
        changed = true;
      }

      if (!changed && this.stage != null) {
        int levelIndex = this.stage.getLevelIndex();
        if (this.rank != levelIndex) {
          changed = true;
        } else {
          changed = false;
        }
      }

      if (changed) {
        // onHidden runs first so the node images are back at their defaults before onShown
        // captures them again.
        this.onHidden();
        this.onShown();
      }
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

  /**
   * Starts the cursor on empty frame 1 and sizes this item to that frame, so every cell made by
   * createItem has the empty-frame size.
   */
  public final void setFrame(AnimationCursor frame) {
    this.frame = frame;
    AnimationCursor cursor = this.frame;
    cursor.frameIndex = 1;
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
    // Each new cell gets the result of frame.copy() rather than this cell's cursor, because draw
    // and onShown change the cursor's offsets and frame index.
    AnimationCursor cursor = this.frame.copy();
    StageSlot slot = new StageSlot();
    slot.setFrame(cursor);
    return slot;
  }

  @Override
  public final void onHidden() {
    this.active = false;
    this.mainSprite.image = this.defaultMainImage;
    if (this.effectSprite != null) {
      this.effectSprite.image = this.defaultEffectImage;
    }
  }

  @Override
  public final void onShown() {
    this.active = true;
    // Level and rank are reset to -1 first, so an empty cell ends at -1, the state that draw
    // treats as settled.
    this.level = -1;
    this.rank = -1;
    int quality;
    if (this.stage == null) {
      this.frame.frameIndex = 1;
    } else {
      // the frame shows the quality of the bound item
      quality = this.stage.getConfig().quality;
      // A quality other than 1 to 4 leaves the frame index as it was.
      if (quality == 1) {
        this.frame.frameIndex = 2;
      } else if (quality == 2) {
        this.frame.frameIndex = 3;
      } else if (quality == 3) {
        this.frame.frameIndex = 4;
      } else if (quality == 4) {
        this.frame.frameIndex = 5;
      }
    }

    // The main node is read after the frame index is chosen and before refreshSize. Its current
    // image is kept as the default to restore later.
    this.mainSprite = (app.layout.Sprite) this.frame.nodeAt(2);
    this.defaultMainImage = this.mainSprite.image;
    this.frame.refreshSize();
    // The type label may be absent, so it is null-checked before its text and color are set.
    ButtonView typeLabel = (ButtonView) this.frame.nodeAt(5);
    if (this.stage != null) {
      this.rank = this.stage.getLevelIndex();
      this.level = this.stage.getLevelValue();
      Text icon = this.stage.getAvatarIcon();
      // The captured default is passed to getPak together with the hero's avatar name.
      this.mainSprite.image = this.game.serverLogic.getPak(icon, this.defaultMainImage);
      if (typeLabel != null) {
        typeLabel.text = this.stage.getConfig().getName();
        typeLabel.color = this.stage.getTypeColor();
      }

      ButtonView levelLabel = (ButtonView) this.frame.nodeAt(11);
      levelLabel.text = new Text("Lv.").appendInt(this.rank);
      // Only quality 4 uses the effect node 8. Its image falls back to the effect node's default.
      if (this.stage.getConfig().quality == 4) {
        this.effectSprite = (app.layout.Sprite) (this.frame.nodeAt(8));
        this.defaultEffectImage = this.effectSprite.image;
        Text effectName = new Text("baoshieffect");
        this.effectSprite.image = this.game.serverLogic.getPak(effectName, this.defaultEffectImage);
      }
    } else if (typeLabel != null) {
      this.mainSprite.image = null;
      typeLabel.text = new Text("");
    }
  }
}
