/*
 * Builds a two-tab battle screen and swaps the list below the tabs to match the selected tab. The
 * constructor tags the scene and pushes a pak that update pops, and setupBattle builds the tabs
 * and the first list before centering and fading the scene in. Each tab's list is built on first
 * selection and cached, with activeUnit holding the one currently added. Event 30 from the layout,
 * or a call to showResult, fades the scene out and removes it from its parent.
 */
package app.battle;

import app.dialog.ListDialog;
import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class BattleScene extends Scene {
   public PageList context;
   public AnimationCursor sprite;
   public Rect2 layout;
   public int width;
   public PlainList battleView;
   public ScrollableList attackerUnit;
   public ScrollableList defenderUnit;
   public ScrollableList activeUnit;
   public PlayerEntry battleData;
   public FinishHandler overlay;

   public BattleScene() {
      // FightUnitView finds this scene through the UI engine by this tag.
      this.tag = game.plunderForm;
      // Paired with popPak in update, so the scene must be torn down through update.
      this.game.serverLogic.pushPak();
      this.context = this.game.buildRenderInfo();
   }

   @Override
   public final Sprite findChild(Text name, boolean recursive) {
      return findSprite(this, name, recursive);
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final void addChild(Actor actor) {
      addPending(this, actor);
   }

   @Override
   public final void draw(Painter painter) {
      AnimationCursor view = this.sprite;
      // Offsets are short, so global positions outside -32768 to 32767 wrap.
      short position = (short)getGlobalX(this);
      view.offsetX = position;
      AnimationCursor current = this.sprite;
      position = (short)getGlobalY(this);
      current.offsetY = position;
      this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      this.sprite.draw(painter);
      drawScene(this, painter);
   }

   @Override
   public final void update() {
      // Undoes the setup: clears the render context, resets child sprites, pops the pak pushed in
      // the constructor and notifies overlay if one is set.
      this.context.clear();
      resetSprites(this);
      this.game.serverLogic.popPak();
      if(this.overlay != null) {
         this.overlay.detach(null);
      }

   }

   @Override
   public final void updateTree() {
      // Event 30 from the layout closes the scene.
      switch(this.sprite.processInput()) {
      // Plays sound 0 and closes the scene; with no break, updateScene and handleInput still run
      // on this frame.
      case 30:
         this.game.playerStats.playSound(0);
         this.showResult();
      default:
         updateScene(this);
         handleInput(this);
      }
   }

   @Override
   public final boolean isBusy() {
      return hasChildren(this);
   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      removeSprite(this, child, actor);
   }

   @Override
   public final void addSprite(Sprite child, Actor actor) {
      addSprite(this, child, actor);
   }

   /**
    * Must run before spawnUnits, which reads battleView.selectedIndex and places each list inside
    * layout, set here from bounds 22 of the view.
    */
   public final void setupBattle() {
      this.overlay = null;
      this.context.load(136, -1);
      AnimationCursor view = this.context.createView(136);
      this.sprite = view;
      view.frameIndex = 0;
      view.refreshSize();
      this.layout = this.sprite.boundsFor(22);
      Rect2 tabBounds = this.sprite.boundsFor(20);
      BattleSceneListener listener = new BattleSceneListener();
      // Mode 3 makes a tab change call spawnUnits.
      listener.configure(this, 3);
      ObjectList tabs = new ObjectList();
      // Tab order matters: index 0 shows the FightUnitView list and index 1 the PreviewUnitView
      // list.
      Text label = new Text("挑战");
      tabs.add(label);
      label = new Text("战报");
      tabs.add(label);
      ListDialog dialog = new ListDialog();
      dialog.load();
      this.battleView = new PlainList();
      PlainList.setup(this.battleView, true, tabs, dialog, listener);
      this.battleView.scrollbarWidth = 0;
      this.battleView.itemGap = 1;
      PlainList list = this.battleView;
      // The tabs sit at bounds 20; their width comes from resizeToContent and is saved in width,
      // while their height is forced to that box's height.
      int coordinate = tabBounds.x;
      list.posX = coordinate;
      list = this.battleView;
      coordinate = tabBounds.y;
      list.posY = coordinate;
      this.battleView.resizeToContent();
      PlainList resized = this.battleView;
      this.width = resized.screenWidth;
      this.battleView.screenHeight = tabBounds.height;
      this.battleView.offset = 0;
      // Starting on tab 0 makes the spawnUnits call below add the attacker list.
      this.battleView.selectedIndex = 0;
      addSprite(this, this.battleView, (Actor)null);
      this.spawnUnits();
      // Centers the scene; e.g. screen width 480 and view width 300 give x = (480 - 300) / 2 = 90.
      int x = (this.screenWidth - this.sprite.width) / 2;
      int y = (this.screenHeight - this.sprite.height) / 2;
      MoveAnimation animation = new MoveAnimation();
      // Runs from 0 to 255 here, the reverse of showResult's 255 to 0.
      MoveAnimation.start(animation, this, false, 6, 0, 255);
      startDrag(this, animation, x, y, this.sprite.width, this.sprite.height);
   }

   // Removes the current list unless it is the requested one; returns whether the requested list must be shown.
   private boolean replaceActive(Sprite requested) {
      boolean replace = true;
      if(this.activeUnit != null) {
         if(this.activeUnit != requested) {
            removeSprite(this, this.activeUnit, (Actor)null);
            this.activeUnit = null;
         } else {
            replace = false;
         }
      }

      return replace;
   }

   public final void spawnUnits() {
      switch(this.battleView.selectedIndex) {
      case 0:
         if(this.replaceActive(this.attackerUnit)) {
            // Built once; later selections reuse and re-add the same list object.
            if(this.attackerUnit == null) {
               BattleSceneListener listener = new BattleSceneListener();
               listener.configure(this, 1);
               FightUnitView itemView = new FightUnitView();
               itemView.context = itemView.game.buildRenderInfo();
               itemView.context.load(136, -1);
               itemView.setSprite(itemView.context.createView(136));
               this.attackerUnit = new ScrollableList();
               // Both tabs list the same friends items, differing only in row view and listener
               // mode.
               ScrollableList.setup(this.attackerUnit, false, app.GameSession.getInstance().resources.friends.items, itemView, listener);
               this.attackerUnit.itemGap = 1;
               this.attackerUnit.scrollOffset = 0;
               ScrollableList list = this.attackerUnit;
               Rect2 bounds = this.layout;
               int x = bounds.x;
               int y = this.layout.y;
               int w = this.layout.width;
               int h = this.layout.height;
               setBounds(list, x, y, w, h);
            }

            this.activeUnit = this.attackerUnit;
            addSprite(this, this.activeUnit, (Actor)null);
         }
         break;
      case 1:
         if(this.replaceActive(this.defenderUnit)) {
            if(this.defenderUnit == null) {
               BattleSceneListener listener = new BattleSceneListener();
               listener.configure(this, 2);
               PreviewUnitView itemView = new PreviewUnitView();
               itemView.context = itemView.game.buildRenderInfo();
               itemView.context.load(136, -1);
               itemView.setSprite(itemView.context.createView(136));
               this.defenderUnit = new ScrollableList();
               ScrollableList.setup(this.defenderUnit, false, app.GameSession.getInstance().resources.friends.items, itemView, listener);
               this.defenderUnit.itemGap = 1;
               this.defenderUnit.scrollOffset = 0;
               ScrollableList list = this.defenderUnit;
               Rect2 bounds = this.layout;
               int x = bounds.x;
               int y = this.layout.y;
               int w = this.layout.width;
               int h = this.layout.height;
               setBounds(list, x, y, w, h);
            }

            this.activeUnit = this.defenderUnit;
            addSprite(this, this.activeUnit, (Actor)null);
         }
      }

   }

   /**
    * Closing path used by event 30, ServerMessageHandler and setIndex 20: fades from 255 to 0 and
    * asks the parent to remove this scene with that animation.
    */
   public final void showResult() {
      MoveAnimation animation = new MoveAnimation();
      MoveAnimation.start(animation, this, true, 6, 255, 0);
      this.parent.removeSprite(this, animation);
   }
}
