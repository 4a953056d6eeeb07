/*
 * Full-screen map overlay that draws a layout view with a text panel centered on screen. The
 * constructor builds the view and takes bounds 1 as the panel size and node 2 as the HUD.
 * updateTree counts frames, keeping the HUD hidden and ignoring flicks at first, then lets a flick
 * fade the scene out and remove it from its parent. update releases tileMap once and notifies
 * loader if it is set.
 */
package app.map4;

import app.GameState;
import app.base.BaseState;
import app.text.Canvas2;
import app.layout.AnimationCursor;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class MapScene extends Sprite {
   public GameState context = (GameState)current;
   public FinishHandler loader;
   public PageList tileMap;
   public AnimationCursor sprite;
   public Rect2 cursor;
   public LayoutNode hud;
   public Canvas2 panel;
   public int frameCount;

   public MapScene() {
      this.context = GameState.getInstance();
      this.tileMap = this.context.buildRenderInfo();
      this.tileMap.load(96, -1);
      AnimationCursor view = this.tileMap.createView(96);
      this.sprite = view;
      // The view spans the whole screen, matching the centering done in draw.
      view.setBounds(0, 0, this.screenWidth, this.screenHeight);
      AnimationCursor current = this.sprite;
      Rect2 bounds = current.boundsFor(1);
      this.cursor = bounds;
      LayoutNode node = current.nodeAt(2);
      this.hud = node;
      Canvas2 newPanel = new Canvas2();
      this.panel = newPanel;
      newPanel.setStyle(20, -1, 0, 0, 3, 16);
      this.panel.setSize(this.cursor.width, this.cursor.height);
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final Sprite findChild(Text name, boolean recursive) {
      return null;
   }

   @Override
   public final void addChild(Actor actor) {
      addPending(this, actor);
   }

   @Override
   public final void draw(Painter painter) {
      // Computed once so the view and the panel share the same tint.
      int color = Painter.multiplyColor(this.zOrder, this.alpha);
      AnimationCursor view = this.sprite;
      short position = (short)getGlobalX(this);
      view.offsetX = position;
      AnimationCursor current = this.sprite;
      position = (short)getGlobalY(this);
      current.offsetY = position;
      this.sprite.scale = color;
      this.sprite.draw(painter);
      Canvas2 canvas = this.panel;
      canvas.tint = color;
      Canvas2 target = this.panel;
      // Centers the panel; e.g. a 480 by 320 screen with a 200 by 100 panel draws it at (140,
      // 110).
      int x = (this.screenWidth - this.panel.width) / 2;
      int y = (this.screenHeight - this.panel.height) / 2;
      target.draw(painter, x, y);
   }

   @Override
   public final void update() {
      if (this.tileMap != null) {
         this.tileMap.clear();
         // Nulled after clearing so a second update leaves it alone.
         this.tileMap = null;
      }

      if (this.loader != null) {
         this.loader.detach((BaseState)null);
      }

   }

   @Override
   public final void updateTree() {
      // After 30 frames a flick closes the map; until then the HUD stays hidden.
      if(this.frameCount > 30) {
         if(app.platform.GameState.isFlicked()) {
            MoveAnimation animation = new MoveAnimation();
            MoveAnimation.start(animation, this, true, 6, 255, 0);
            this.parent.removeSprite(this, animation);
         }

         LayoutNode node = this.hud;
         // After the delay, the HUD shows only while input is enabled.
         node.visible = app.platform.GameState.isInputEnabled();
      } else {
         this.hud.visible = false;
      }

      ++this.frameCount;
   }

   @Override
   public final boolean isBusy() {
      return hasChildren(this);
   }
}
