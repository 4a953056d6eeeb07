/*
 * Moves a fireball sprite and ends it with an explosion. Updates do nothing until the sprite model
 * has loaded; then the sprite is placed at origin with a fixed velocity and stepped once per
 * update. Mode 0 ends when the sprite passes the middle of the screen, and modes 1 and 2 end when
 * elapsed reaches duration. On ending, it sets the camera's effect fields and inserts a
 * DelayedEffect, built from the same animName, at the sprite's last position.
 */
package battle;

import app.GameState;

import app.city.ManorScene;
import app.platform.Conversions;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import app.platform.Text;
import app.sprite.Sprite;
import sprite.Scene;

public final class FireBall extends TimedActor {
   public Text animName = new Text("dragonFireBall");
   public ManorScene stage = (ManorScene) current;
   public int mode;
   public Sprite animation = null;
   public boolean started = false;

   public Position origin, destination;

   @Override
   public final void update() {
      if (!done) {
         // start to animate only when graphics is loaded.
         if (started) {
            animation.step();

            switch (mode) {
               // mode 0 : done once it has passed the middle of the screen.
               case 0:
                  int x = stage.camera.toScreenX(animation.cellX);
                  if (x < Screen.getCellCount() / 2) {
                     done = true;
                  }
                  break;
               // modes 1 and 2 : done after the set number of frames.
               case 1:
               case 2:
                  // elapsed only counts moving updates, so a duration of 10 ends on the 11th.
                  if (elapsed == duration) {
                     done = true;
                  }
                  break;
            }

            if (done) {
               // explode fire ball!
               stage.camera.effectPhase = 2;
               stage.camera.effectType = 5;
               stage.camera.effectParam = 6;
               stage.camera.effectCount = stage.camera.effectParam;
               DelayedEffect fx = new DelayedEffect();
               int posX = animation.cellX;
               int posY = animation.cellZ;
               GameState game = GameState.getInstance();
               fx.stage = (ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true);
               fx.delay = 1;
               fx.animation = game.serverLogic.getPak(animName, null);
               fx.animation.setCellPosition(posX, posY);
               fx.started = false;
               // Inserted straight into the children list instead of the pending list.
               // Scene.drawScene draws actors from index 0 upward, so this one is drawn first.
               stage.parent.children.insert(0, fx);
            }

            elapsed++;
         } else if (animation.model.isDone()) {
            started = true;
            animation.setCellPosition(origin.x, origin.y);
            // Every fireball gets the same velocity: the cosine and sine of
            // Conversions.toFixed(132), each scaled by 30.
            int angle = Conversions.toFixed(132);
            animation.velocityX = (short) Conversions.cos(angle);
            animation.velocityX *= 30;
            animation.velocityY = (short) Conversions.sin(angle);
            animation.velocityY *= 30;
         }
      }
   }

   @Override
   public final void draw(Painter painter) {
      this.stage.camera.drawSprite(painter, animation);
   }
}
