/*
 * Runs the forge panel. open lays out a page from render resource 80, fills a scrollable list from
 * the artifact data's artifacts list, and shows the selected recipe's name, image, level, coin
 * cost and up to four ingredient rows. refreshSelection resets and recomputes hasMaterials and
 * extraCost, and canForge, the forge buttons and ForgeAction all read those two fields, so a
 * refresh must come first. A forge deducts items and coins locally, creates an Artifact in
 * forgeRecord and sends a request whose reply ForgeResultHandler handles. The constructor pushes a
 * resource pack that update pops.
 */
package app.forge;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameState;
import app.artifact.Artifact;
import app.artifact.ForgeRecipe;
import app.artifact.ItemPair;
import app.vip.HeroUnit;
import app.pet.Pet;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.platform.Painter;
import app.village12.FBMoneyHandler;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.artifact2.VillageView;

public final class ForgeScene extends Scene {

  public PageList renderer2;
  public AnimationCursor page2;
  public ScrollableList menu;
  public Rect2 origin;
  /**
   * Called with null from update when set; open clears it to null.
   */
  public FinishHandler closeListener;
  /**
   * Image sprites for the four ingredient rows, layout nodes 13 to 16; iconA to iconD hold those
   * nodes' bounds, used by draw to keep each image centered.
   */
  public app.layout.Sprite slotA;
  public app.layout.Sprite slotB;
  public app.layout.Sprite slotC;
  public app.layout.Sprite slotD;
  public Rect2 iconA;
  public Rect2 iconB;
  public Rect2 iconC;
  public Rect2 iconD;
  /**
   * Artifact built by the latest forge; ForgeResultHandler adds it to the artifact data when the
   * code 7300 reply arrives.
   */
  public Artifact forgeRecord;
  public ForgeRecipe recipe;
  /**
   * True after refreshSelection and cleared by refreshRow as soon as any shown ingredient is
   * short.
   */
  public boolean hasMaterials;
  /**
   * Total missing ingredient units for the selected recipe, summed by refreshRow and priced per
   * unit by the paid forge.
   */
  public int extraCost;

  /**
   * The pushed pack is popped in update; userFlags 0 makes the first updateTree latch step 0.
   */
  public ForgeScene() {
    this.game.serverLogic.pushPak();
    this.renderer2 = this.game.buildRenderInfo();
    this.userFlags = 0;
  }

  /**
   * Fills one ingredient row. It first hides the row's background node, image, name label and
   * quantity label, and leaves them hidden when the recipe has no ingredient at rowIdx. Otherwise
   * it shows them with held over needed. A short ingredient shows its held count, adds its
   * shortfall to extraCost and clears hasMaterials; e.g. need 5 and hold 2 gives "2 / 5" and
   * raises extraCost by 3.
   */
  private void refreshRow(int rowIdx, int nodeIdx, app.layout.Sprite spr,
      int nameIdx, int qtyIdx) {
    int cnt = this.recipe.ingredients.size();
    app.layout.Sprite node = (app.layout.Sprite) this.page2.nodeAt(nodeIdx);
    node.visible = false;
    spr.visible = false;
    ButtonView nameLabel = (ButtonView) this.page2.nodeAt(nameIdx);
    nameLabel.visible = false;
    ButtonView qtyLabel = (ButtonView) this.page2.nodeAt(qtyIdx);
    qtyLabel.visible = false;
    if (cnt <= rowIdx) return;
    node.visible = true;
    spr.visible = true;
    nameLabel.visible = true;
    qtyLabel.visible = true;
    ItemPair reqItem = (ItemPair) this.recipe.ingredients.get(rowIdx);
    nameLabel.text = this.game.npcNameData.getName(reqItem.itemId);
    int available = this.game.vipGiftData.getCount(reqItem.itemId);
    int showQty;
    if (available < reqItem.count) {
      // Remember the shortfall so it can be paid for in diamonds
      this.extraCost = this.extraCost + (reqItem.count - available);
      // Color for a short amount; the panel uses the same pair of values for short and sufficient
      // throughout.
      qtyLabel.color = -59392;
      this.hasMaterials = false;
      showQty = available;
    }
    else {
      qtyLabel.color = -14397440;
      showQty = reqItem.count;
    }
    qtyLabel.text = Text.fromInt(showQty);
    Text sep = new Text(" / ");
    qtyLabel.text = qtyLabel.text.concatText(sep);
    Text needed1 = Text.fromInt(reqItem.count);
    qtyLabel.text = qtyLabel.text.concatText(needed1);
    Text reqKey = Text.fromInt(reqItem.itemId);
    // The ingredient image is fetched from the pack by item id.
    spr.image = this.game.serverLogic.getPak(reqKey, null);
  }

  /**
   * Checks, in this order, player level, coins and free artifact space for the selected recipe. At
   * the first failure it opens a one-button message and returns false. Ingredients are not checked
   * here; the callers handle them.
   */
  private boolean canForge() {
    // Recipe ids index needLevels from offset 121, so recipe 121 reads entry 0; the id must be at
    // least 121 and inside the list's length.
    int i = this.recipe.recipeId - 121;
    int needLv = this.game.artifactsData.needLevels.get(i);
    if (this.game.getFarmPoints() < needLv) {
      MenuPanel box = new MenuPanel();
      Text title = new Text("\u4e3b\u89d2\u7b49\u7ea7\u4e0d\u8db3\u3002");
      box.openAt(title, 1, null);
      return false;
    }
    int coins = this.game.player.resources.getValue(3);
    if (coins < this.recipe.resultCount) {
      MenuPanel box = new MenuPanel();
      Text title = new Text("\u91d1\u5e01\u4e0d\u8db3\u3002");
      box.openAt(title, 1, null);
      return false;
    }
    // Counts entries of forgeRecipes whose ownerPetId is 0; with 12 or more such entries forging
    // is refused.
    int artifactCnt = this.game.artifactsData.forgeRecipes.size();
    int emptySlots = 0;
    for (int i2 = 0; i2 < artifactCnt; i2 = i2 + 1) {
      Artifact ag = (Artifact) this.game.artifactsData.forgeRecipes.get(i2);
      if (ag.ownerPetId == 0) emptySlots = emptySlots + 1;
    }
    if (emptySlots > 11) {
      MenuPanel box = new MenuPanel();
      Text title = new Text("\u7a7a\u95f4\u4e0d\u8db3\u3002");
      box.openAt(title, 1, null);
      return false;
    }
    return true;
  }

  /**
   * Runs a MoveAnimation from 255 to 0 and queues it on the parent with addPending; open runs the
   * reverse, from 0 to 255.
   */
  private void closeWithFade() {
    MoveAnimation fadeOut = new MoveAnimation();
    MoveAnimation.start(fadeOut, this, true, 6, 255, 0);
    this.parent.addPending(this, fadeOut);
  }

  @Override
  public Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  @Override
  public Rect2 getImage(int index) {
    return this.page2.boundsFor(index);
  }

  @Override
  public void update() {
    // Teardown order: clear the render info, reset sprites, pop the pack pushed in the
    // constructor, then notify closeListener if one is set.
    this.renderer2.clear();
    Scene.resetSprites(this);
    game.serverLogic.popPak();
    if (this.closeListener != null) this.closeListener.detach(null);
  }

  @Override
  public void addChild(Actor node) {
    Sprite.addPending(this, node);
  }

  @Override
  public void addSprite(Sprite spriteToAdd, Actor parentActor) {
    Scene.addSprite(this, spriteToAdd, parentActor);
  }

  @Override
  public void draw(Painter g) {
    // Re-centers each visible ingredient image in its stored icon bounds before the page is drawn.
    if (this.slotA.visible) GameState.adjustViewCentered(
        this.slotA, this.iconA, 3);
    if (this.slotB.visible) GameState.adjustViewCentered(
        this.slotB, this.iconB, 3);
    if (this.slotC.visible) GameState.adjustViewCentered(
        this.slotC, this.iconC, 3);
    if (this.slotD.visible) GameState.adjustViewCentered(
        this.slotD, this.iconD, 3);
    // The page is drawn at the scene's global position with a value combined from zOrder and
    // alpha, so the fade animations affect it.
    int scaleVal = Painter.multiplyColor(zOrder, alpha);
    page2.offsetX = (short) Sprite.getGlobalX(this);
    page2.offsetY = (short) Sprite.getGlobalY(this);
    page2.scale = scaleVal;
    page2.draw(g);
    // menu is null until open runs; once set, it is pinned to node 2's bounds every frame.
    if (this.menu != null) {
      Sprite.setBounds(
        this.menu, this.origin.x, this.origin.y,
        this.origin.width, this.origin.height);
    }
    Scene.drawScene(this, g);
  }

  @Override
  public void updateTree() {
    // Each frame: update the children, latch any pending step, read the page's pressed button id,
    // and act on it. Button 1 closes the panel in any step; buttons 17, 3 and 24 act only in step
    // 0.
    Scene.updateScene(this);
    // Apply a pending step once
    if (this.userFlags >= 0) {
      // A userFlags value of -1 means nothing is pending, so the constructor's 0 is copied into
      // userData once and then held there.
      this.userData = this.userFlags;
      this.userFlags = -1;
      int sceneStep = this.userData;
    }
    int btnId = this.page2.processInput();
    switch (btnId) {
      case 1 -> {
        this.game.playerStats.playSound(0);
        this.closeWithFade();
      }
      default -> {
      }
    }
    switch (this.userData) {
      case 0 -> {
        switch (btnId) {
          // Paid forge: after canForge passes, opens a confirmation showing extraCost times the
          // unit price, with a mode-2 ForgeAction passed to the dialog as its handler.
          case 17 -> {
            if (!this.canForge()) {
              this.game.playerStats.playSound(13);
              // break leaves the inner switch, so no dialog opens when a check fails.
              break;
            }
            this.game.playerStats.playSound(0);
            ForgeAction advHandler = new ForgeAction();
            advHandler.setup(this, 2);
            Text unit = Text.fromInt(
                this.extraCost * game.artifactsData.stuffFbPrice);
            Text warn = new Text("\u82b1\u8d39");
            warn = warn.concatText(unit);
            Text hint = new Text(
                "\u94bb\u77f3\u4ee3\u66ff\u4e0d\u8db3\u7684\u6750\u6599\u953b\u9020");
            warn = warn.concatText(hint);
            DialogBox db = new DialogBox();
            Text confirmTitle = new Text("\u7acb\u5373\u953b\u9020");
            db.open(confirmTitle, warn, 6, advHandler, null);
          }
          // Normal forge: needs canForge and every ingredient in full. It then deducts the full
          // counts and coins and sends the same forge request as ForgeAction mode 2, but with Amt
          // as the positive resultCount and Stuff as the full counts.
          case 3 -> {
            if (!this.canForge()) {
              this.game.playerStats.playSound(13);
              break;
            }
            // hasMaterials comes from the last refreshSelection, which covers only the ingredients
            // shown in rows 0 to 3.
            if (!this.hasMaterials) {
              this.game.playerStats.playSound(13);
              MenuPanel box = new MenuPanel();
              Text title = new Text("\u6750\u6599\u4e0d\u8db3\u3002");
              box.openAt(title, 1, null);
              break;
            }
            this.game.playerStats.playSound(0);
            int mCnt = this.recipe.ingredients.size();
            for (int mi = 0; mi < mCnt; mi = mi + 1) {
              ItemPair mItem = (ItemPair) this.recipe.ingredients.get(mi);
              int mRem = 0 - mItem.count;
              this.game.vipGiftData.addItem(mItem.itemId, mRem);
            }
            int mCost = 0 - this.recipe.resultCount;
            this.game.addCoins(mCost);
            this.forgeRecord = new Artifact();
            this.forgeRecord.artifactId = this.recipe.recipeId;
            // The current time becomes the local artifact id, as in ForgeAction.
            this.forgeRecord.myArtifactId = this.game.mapHolder2.currentTime();
            this.game.artifactsData.rollHoleType(
                1, this.forgeRecord);
            ForgeResultHandler forgeDone = new ForgeResultHandler();
            forgeDone.scene = this;
            FBMoneyHandler volunteer = this.game.stateMachine.giftHandler;
            ForgeRecipe freeRec = this.recipe;
            Artifact freeArt = this.forgeRecord;
            GameState mg = GameState.getInstance();
            Text cpPath = new Text("villagecp");
            Text fileKey = new Text("artifacts");
            Text cmdKey = new Text("forge");
            ConfigNode slipNode = new ConfigNode();
            Text slipKey = new Text();
            ConfigNode amtNode = new ConfigNode();
            slipKey.setValue("Amt");
            amtNode.put(slipKey, freeRec.resultCount);
            ConfigNode stuffNode = new ConfigNode();
            int stuffCnt = freeRec.ingredients.size();
            for (int si = 0; si < stuffCnt; si = si + 1) {
              ItemPair siIp = (ItemPair) freeRec.ingredients.get(si);
              Text siKey = Text.fromInt(siIp.itemId);
              stuffNode.put(siKey, siIp.count);
            }
            slipKey.setValue("Stuff");
            amtNode.put(slipKey, stuffNode);
            slipKey.setValue("expense");
            slipNode.put(slipKey, amtNode);
            if (freeArt != null) {
              ConfigNode artNode = new ConfigNode();
              slipKey.setValue("act");
              Text artAct = new Text("new");
              artNode.put(slipKey, artAct);
              slipKey.setValue("artifactsId");
              artNode.put(slipKey, freeArt.artifactId);
              slipKey.setValue("AId");
              artNode.put(slipKey, freeArt.slotA);
              slipKey.setValue("myartifactsId");
              artNode.put(slipKey, freeArt.myArtifactId);
              DataArray artArr = new DataArray();
              artArr.add(artNode);
              slipKey.setValue("artifacts");
              slipNode.put(slipKey, artArr);
            }
            // Code 7300 routes the reply to forgeDone, which adds forgeRecord to the artifact
            // data.
            mg.stateMachine.sendRequest(
                mg.stateMachine.apiHost, cpPath, fileKey, cmdKey,
                7300, slipNode, true, true, true, forgeDone);
            // Refresh so the labels, extraCost and hasMaterials reflect the deducted items.
            this.refreshSelection();
          }
          case 24 -> {
            // Opens the village view with a null handler and a null pet, then fades this panel
            // out.
            this.game.playerStats.playSound(0);
            VillageView nextScreen = new VillageView();
            Pet pet = null;
            nextScreen.openVillage((FinishHandler) null, pet);
            this.closeWithFade();
          }
          default -> {
          }
        }
      }
      default -> {
      }
    }
    Scene.handleInput(this);
  }

  @Override
  public void removeSprite(Sprite targetSprite, Actor targetActor) {
    Scene.removeSprite(this, targetSprite, targetActor);
  }

  @Override
  public boolean isBusy() {
    // Reports busy while any child sprite remains attached.
    return Sprite.hasChildren(this);
  }

  /**
   * Builds the panel: loads resource 80, centers the page on screen, starts the fade-in, and
   * caches ingredient nodes 13 to 16 and their bounds. It then creates the recipe list. A
   * VillageScene on its own view of the same resource and a mode-1 ForgeAction are passed to
   * ScrollableList.setup, and a pick is reported to that ForgeAction, which re-runs
   * refreshSelection.
   */
  public void open() {
    this.closeListener = null;
    this.renderer2.load(80, -1);
    this.page2 = this.renderer2.createView(80);
    this.page2.refreshSize();
    // Centers the page; e.g. a 480-wide screen and a 300-wide page give left 90.
    int left = (this.screenWidth - this.page2.width) / 2;
    int top = (this.screenHeight - this.page2.height) / 2;
    // Never place the panel above y = 28
    int clampedTop = top < 28 ? 28 : top;
    MoveAnimation fadeIn = new MoveAnimation();
    MoveAnimation.start(fadeIn, this, false, 6, 0, 255);
    Sprite.startDrag(this, fadeIn, left, clampedTop,
        this.page2.width, this.page2.height);
    // Node 2's bounds become the list's on-screen rectangle, applied in draw.
    this.origin = this.page2.boundsFor(2);
    this.slotA = (app.layout.Sprite) this.page2.nodeAt(13);
    this.slotB = (app.layout.Sprite) this.page2.nodeAt(14);
    this.slotC = (app.layout.Sprite) this.page2.nodeAt(15);
    this.slotD = (app.layout.Sprite) this.page2.nodeAt(16);
    this.iconA = this.page2.boundsFor(13);
    this.iconB = this.page2.boundsFor(14);
    this.iconC = this.page2.boundsFor(15);
    this.iconD = this.page2.boundsFor(16);
    VillageScene src = new VillageScene();
    src.renderer = src.game.buildRenderInfo();
    src.renderer.load(80, -1);
    src.page = src.renderer.createView(80);
    src.bindCursor(src.page);
    ForgeAction pickHandler = new ForgeAction();
    pickHandler.setup(this, 1);
    this.menu = new ScrollableList();
    ScrollableList sp = this.menu;
    ScrollableList.setup(sp, false, game.artifactsData.artifacts, src, pickHandler);
    this.menu.layoutItems();
    // An empty list gets no index here, and refreshSelection returns early on a negative index.
    if (this.menu.adapter.size() > 0) this.menu.selectedIndex = 0;
    Scene.addSprite(this, this.menu, null);
    this.refreshSelection();
  }

  /**
   * Reloads the display for the selected list entry and must run before canForge or a forge, since
   * it resets hasMaterials to true and extraCost to 0 before the rows recompute them. It returns
   * with nothing changed when no entry is selected. The level and coin labels use one color when
   * the player falls short and another otherwise.
   */
  public void refreshSelection() {
    int focusIdx = this.menu.selectedIndex;
    if (focusIdx < 0) return;
    this.hasMaterials = true;
    this.extraCost = 0;
    this.recipe = (ForgeRecipe) this.menu.adapter.get(focusIdx);
    ButtonView nameLabel = (ButtonView) this.page2.nodeAt(7);
    nameLabel.text = this.game.npcNameData.getName(this.recipe.recipeId);
    app.layout.Sprite descSpr = (app.layout.Sprite) this.page2.nodeAt(23);
    Text key = Text.fromInt(this.recipe.recipeId);
    descSpr.image = this.game.serverLogic.getPak(key, null);
    // Same offset of 121 into needLevels as canForge.
    int ri = this.recipe.recipeId - 121;
    int needLevel = this.game.artifactsData.needLevels.get(ri);
    ButtonView forgeLevelLabel = (ButtonView) this.page2.nodeAt(26);
    forgeLevelLabel.text = new Text("\u953b\u9020\u7b49\u7ea7\uff1a");
    Text lvKey = Text.fromInt(needLevel);
    forgeLevelLabel.text = forgeLevelLabel.text.concatText(lvKey);
    if (this.game.getFarmPoints() < needLevel) forgeLevelLabel.color = -59392;
    else forgeLevelLabel.color = -14397440;
    ButtonView coinLabel = (ButtonView) this.page2.nodeAt(28);
    coinLabel.text = new Text("\u91d1\u5e01\uff1a");
    Text cAmt = Text.fromInt(this.recipe.resultCount);
    coinLabel.text = coinLabel.text.concatText(cAmt);
    int cCount = this.game.player.resources.getValue(3);
    if (cCount < this.recipe.resultCount) coinLabel.color = -59392;
    else coinLabel.color = -14397440;
    // Each row pairs a background node, an image sprite, a name node and a quantity node at fixed
    // layout indices; only ingredients 0 to 3 get a row and add to extraCost.
    this.refreshRow(0, 19, this.slotA, 9, 8);
    this.refreshRow(1, 20, this.slotB, 10, 25);
    this.refreshRow(2, 21, this.slotC, 11, 18);
    this.refreshRow(3, 22, this.slotD, 12, 27);
    AnchoredNode lockNode = (AnchoredNode) this.page2.nodeAt(17);
    lockNode.visible = false;
    // Wallet count 12 is used as an index into vipConfig.entries and must be in range. Node 17
    // shows only when that entry is unlocked and materials are short.
    int lockIdx = this.game.player.resources.getValue(12);
    HeroUnit lockEntry = (HeroUnit) this.game.vipConfig.entries.get(lockIdx);
    if (lockEntry.quickForge && !this.hasMaterials) lockNode.visible = true;
  }
}
