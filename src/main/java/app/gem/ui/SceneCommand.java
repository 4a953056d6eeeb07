/*
 * Runs one follow-up action on a GemScreen when a finish callback reaches detach, with mode
 * choosing the action. Mode 0 shows a gem tooltip at the selected socket, and mode 3 starts a move
 * animation. Modes 1, 2, 4 and 5 close the dialog and clear the screen's drag fields. Before that,
 * mode 1 applies a gem upgrade and mode 4 returns a dragged gem's cost to the bag's exp. configure
 * sets mode and owner before detach runs.
 */
package app.gem.ui;

import game.animation.MoveAnimation;
import app.platform.IntList;
import app.platform.Rect2;
import app.base.BaseState;
import game.logic.buff.BuffRules;
import app.stage.lottery.LotteryDraw;
import game.role.HeroConfig;
import game.role.Hero;
import sprite.FinishHandler;
import sprite.Sprite;

public final class SceneCommand extends FinishHandler {
  public int mode;
  /**
   * Starts as current cast to GemScreen. configure replaces it.
   */
  public GemScreen owner = (GemScreen) current;

  public final void configure(int mode, GemScreen owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void detach(BaseState state) {
    switch(this.mode) {
      case 0: {
        Hero gem = (Hero) state;
        GemScreen screen = this.owner;
        if (gem != null) {
          // The tooltip is anchored to the global rectangle of the socket sprite at the board's
          // selected index.
          Sprite anchor = (Sprite) screen.socketBoard.sprites.get(screen.socketBoard.selectedIndex);
          int globalX = Sprite.toGlobalX(anchor, 0);
          int globalY = Sprite.toGlobalY(anchor, 0);
          Rect2 bounds = new Rect2();
          bounds.x = globalX;
          bounds.y = globalY;
          bounds.width = anchor.screenWidth;
          bounds.height = anchor.screenHeight;
          GemScreen.showGemTooltip(gem, bounds);
        }
        break;
      }
      case 1: {
        GemScreen screen = this.owner;
        screen.dialog = null;
        screen.lastX = 0;
        screen.lastY = 0;
        Hero gem = screen.sourceGem;
        int cost = screen.upgradeCost;
        HeroConfig config = gem.getConfig();
        IntList thresholds = gem.client.mingGeData.findEntry(config.quality);
        // The last threshold is the cap for the gem's quality. A gem at or past it receives no
        // exp.
        int maxValue = thresholds.get(thresholds.size() - 1);
        if (gem.getLevelValue() < maxValue) {
          gem.addExp(cost);
          int count = thresholds.size();
          int levelValue = gem.getLevelValue();

          // raise the level past every threshold that has been reached
          for(int index = 1; index < count && levelValue >= thresholds.get(index); ++index) {
            gem.setLevel(index + 1);
          }
        }

        // The upgrade cost is deducted from the bag's exp pool.
        int remaining = screen.gemBag.getExpValues() - screen.upgradeCost;
        screen.gemBag.setExpValues(remaining);
        screen.refreshCapacity();
        screen.queueRefresh();
        screen.hoverButton.enabled = true;
        screen.dragShadow = null;
        screen.dragImage = null;
        screen.dragGem = null;
        screen.sourceGem = null;
        screen.mergeTarget = null;
        screen.onBoardSlot = false;
        break;
      }
      case 2: {
        GemScreen screen = this.owner;
        screen.dialog = null;
        screen.hoverButton.enabled = true;
        screen.lastX = 0;
        screen.lastY = 0;
        screen.dragImage = null;
        screen.dragGem = null;
        screen.dragShadow = null;
        screen.sourceGem = null;
        screen.mergeTarget = null;
        screen.onBoardSlot = false;
        break;
      }
      case 3: {
        MoveAnimation animation = new MoveAnimation();
        MoveAnimation.start(animation, this.owner, false, 6, 0, 255);
        // The animation is added to the owner's parent so it runs as a child there.
        this.owner.parent.addChild(animation);
        break;
      }
      case 4: {
        GemScreen screen = this.owner;
        screen.dialog = null;
        screen.lastX = 0;
        screen.lastY = 0;
        int total = screen.dragGem.getCost();
        LotteryDraw bag = screen.gemBag;
        // The dragged gem's cost is added to exp entry 0 of the bag; for example, a cost of 50 on
        // a pool of 200 leaves 250.
        total += bag.expValues.getValue(0);
        bag.expValues.setValue(0, total);
        // A gem dragged from the hero is removed from the hero's gem list and its slot record is
        // emptied. Otherwise its cell in the secondary grid is cleared.
        if (screen.onPlayerSlot) {
          BuffRules.removeByInt(screen.hero.gems, screen.selectedIndex);
          screen.dragSlot.data.stage = null;
          screen.hoverButton.enabled = true;
          if (screen.hoverSlotButton != null) {
            screen.hoverSlotButton.enabled = true;
          }
        } else {
          bag.secondaryGrid.setAt(screen.selectedIndex, (BaseState)null);
        }

        screen.refreshCapacity();
        screen.queueRefresh();
        screen.dragShadow = null;
        screen.dragImage = null;
        screen.dragGem = null;
        screen.stoneImage.image.setColumn(1);
        screen.stoneImage.visible = false;
        break;
      }
      case 5: {
        // Like mode 2, but it also re-enables the slot hover button and leaves onBoardSlot
        // unchanged.
        GemScreen screen = this.owner;
        screen.dialog = null;
        screen.lastX = 0;
        screen.lastY = 0;
        screen.hoverButton.enabled = true;
        if (screen.hoverSlotButton != null) {
          screen.hoverSlotButton.enabled = true;
        }

        screen.dragImage = null;
        screen.dragGem = null;
        screen.dragShadow = null;
        screen.sourceGem = null;
        screen.mergeTarget = null;
        break;
      }
      default:
    }
  }
}
