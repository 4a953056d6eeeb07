/*
 * Handles the finish callback for two forge-panel actions, chosen by an integer mode. Mode 1 only
 * refreshes the scene's recipe display after a list pick. Mode 2 forges and pays for missing
 * materials. ForgeScene creates it, calls setup with itself and the mode, and hands it to a list
 * or dialog that later calls detach. In mode 2 it reads the scene's recipe and extraCost, spends
 * resources and items, stores a new Artifact in the scene's forgeRecord, and sends a forge request
 * whose reply goes to a ForgeResultHandler bound to the same scene.
 */
package app.forge;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.GameState;
import app.artifact.Artifact;
import app.artifact.ItemPair;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.village12.FBMoneyHandler;
import sprite.FinishHandler;

public final class ForgeAction extends FinishHandler {
  /**
   * Mode stored by setup: 1 refreshes the selection and 2 forges with the shortfall paid; any
   * other value makes detach do nothing.
   */
  public int action;
  public ForgeScene scene;

  /**
   * Starts from the static current scene; setup overwrites it with the scene passed in, and detach
   * uses whichever was stored last.
   */
  public ForgeAction() {
    this.scene = ((ForgeScene) ForgeAction.current);
  }

  @Override
  public void detach(BaseState data) {
    switch (this.action) {
      case 1 -> {
        this.scene.refreshSelection();
      }
      case 2 -> {
        // Shortfall units counted by the scene's last refreshSelection, times the per-unit price;
        // e.g. 2 missing units at price 10 need 20.
        int neededDiamond = this.scene.extraCost
            * this.scene.game.artifactsData.stuffFbPrice;
        int availDiamond = this.scene.game.player.resources.getValue(0);
        // Returns before any deduction when resource 0 is below the cost, so items, coins and the
        // scene stay unchanged.
        if (availDiamond < neededDiamond) {
          MenuPanel box = new MenuPanel();
          Text title = new Text("\u94bb\u77f3\u4e0d\u8db3");
          box.openAt(title, 1, null);
          return;
        }
        this.scene.game.addFarmPoints(0 - neededDiamond);
        ConfigNode stuffNode = new ConfigNode();
        int matCnt = this.scene.recipe.ingredients.size();
        // Takes each ingredient but never more than is held, so a short item is removed down to
        // zero and the amount actually taken is what goes into Stuff; e.g. need 5 and hold 3
        // records and removes 3.
        for (int mi = 0; mi < matCnt; mi = mi + 1) {
          ItemPair mIp = (ItemPair) this.scene.recipe.ingredients.get(mi);
          int mHad = this.scene.game.vipGiftData.getCount(mIp.itemId);
          int mNeed = mIp.count;
          if (mHad < mNeed) {
            mNeed = mHad;
          }
          Text mIdKey = Text.fromInt(mIp.itemId);
          stuffNode.put(mIdKey, mNeed);
          this.scene.game.vipGiftData.addItem(mIp.itemId, 0 - mNeed);
        }
        // The coin cost is the recipe's resultCount, applied as a negative amount and sent as Amt
        // in that negative form.
        int mCost = 0 - this.scene.recipe.resultCount;
        this.scene.game.addCoins(mCost);
        this.scene.forgeRecord = new Artifact();
        this.scene.forgeRecord.artifactId = this.scene.recipe.recipeId;
        // The current time from mapHolder2 serves as the local id of the new artifact.
        this.scene.forgeRecord.myArtifactId
            = this.scene.game.mapHolder2.currentTime();
        this.scene.game.artifactsData.rollHoleType(1, this.scene.forgeRecord);
        Artifact freeArt = this.scene.forgeRecord;
        ConfigNode amtNode = new ConfigNode();
        Text amtKey = new Text();
        ForgeResultHandler forgeDone = new ForgeResultHandler();
        forgeDone.scene = this.scene;
        amtKey.setValue("FBAmt");
        amtNode.put(amtKey, neededDiamond);
        amtKey.setValue("Amt");
        amtNode.put(amtKey, mCost);
        amtKey.setValue("Stuff");
        amtNode.put(amtKey, stuffNode);
        // Request body: expense holds FBAmt, Amt and Stuff, and artifacts holds a one-element
        // array describing the new artifact.
        ConfigNode slipNode = new ConfigNode();
        amtKey.setValue("expense");
        slipNode.put(amtKey, amtNode);
        GameState mg = GameState.getInstance();
        FBMoneyHandler volunteer = this.scene.game.stateMachine.giftHandler;
        if (freeArt != null) {
          ConfigNode artNode = new ConfigNode();
          amtKey.setValue("act");
          Text artAct = new Text("new");
          artNode.put(amtKey, artAct);
          amtKey.setValue("artifactsId");
          artNode.put(amtKey, freeArt.artifactId);
          amtKey.setValue("AId");
          artNode.put(amtKey, freeArt.slotA);
          amtKey.setValue("myartifactsId");
          artNode.put(amtKey, freeArt.myArtifactId);
          DataArray artArr = new DataArray();
          artArr.add(artNode);
          amtKey.setValue("artifacts");
          slipNode.put(amtKey, artArr);
        }
        Text cpPath = new Text("villagecp");
        Text fileKey = new Text("artifacts");
        Text cmdKey = new Text("forge");
        // Request code 7300 is the code ForgeResultHandler matches on to add forgeRecord and show
        // the result.
        mg.stateMachine.sendRequest(
            mg.stateMachine.apiHost, cpPath, fileKey, cmdKey,
            7300, slipNode, true, true, true, forgeDone);
        // Refreshes right after sending, without waiting for the reply, so the labels and
        // extraCost reflect the deducted items.
        this.scene.refreshSelection();
      }
      default -> {
      }
    }
  }

  public void setup(ForgeScene cb, int mode) {
    this.scene = cb;
    this.action = mode;
  }
}
