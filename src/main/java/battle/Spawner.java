/*
 * Spawns a timed barrage. tick counts updates from 0, and every 4th tick inserts one mode 2
 * FireBall at a random point in a screen-sized area right of and above the view. Once tick passes
 * 30, every 12th tick adds an Enemy set up with init(false), so the first enemy comes at tick 36.
 */
package battle;

import app.GameState;

import app.city.ManorScene;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import sprite.Scene;

public final class Spawner extends TimedActor {
   public int tick;

   @Override
   public final void update() {
      if (!done) {
         GameState game = GameState.getInstance();
         // spawn a fireball every 4 ticks
         if (tick % 4 == 0) {
            int i = 0;
            // The loop runs once, so each spawn tick adds one fireball.
            while (i <= 0) {
               FireBall fireball = new FireBall();
               GameState inst = GameState.getInstance();
               fireball.stage = (ManorScene) Scene.findSprite(inst.saveBase, inst.farmWorldView, true);
               fireball.animation = inst.serverLogic.getPak(fireball.animName, null);
               int screenWidth = Screen.getCellCount();
               int screenHeight = Screen.getTileSize();
               // left is the world x of the screen's right edge, and top is the world y one screen
               // height above the top. Random offsets within one screen size are added to each.
               int left = fireball.stage.camera.toWorldX(screenWidth);
               int top = fireball.stage.camera.toWorldY(0 - screenHeight);
               fireball.origin = new Position();
               fireball.origin.x = inst.random.nextInt(0, screenWidth);
               fireball.origin.x = left + fireball.origin.x;
               fireball.origin.y = inst.random.nextInt(0, screenHeight);
               fireball.origin.y = top + fireball.origin.y;
               // initial position
               fireball.animation.setCellPosition(fireball.origin.x, fireball.origin.y);
               fireball.destination = new Position();
               fireball.destination.x = fireball.origin.x - screenWidth;
               fireball.destination.y = screenHeight + fireball.origin.y;
               fireball.elapsed = 0;
               fireball.startFrame = 0;
               // Mode 2 ends the fireball after a random 30 to 40 moving updates.
               fireball.duration = inst.random.nextInt(30, 40);
               fireball.mode = 2;
               ManorScene stage = (ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true);
               // Inserted directly into the children list, not the pending list that addChild
               // uses.
               stage.parent.children.insert(0, fireball);
               i++;
            }
         }

         if (tick > 30) {

            game = GameState.getInstance();
            // after 30 ticks, spawn a monster every 12 ticks
            if (tick % 12 == 0) {
               int i = 0;
               while (i <= 0) {
                  Enemy dragon = new Enemy();
                  dragon.init(false);
                  ManorScene stage = (ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true);
                  stage.parent.addChild(dragon);
                  i++;
               }
            }
         }
         tick++;
      }
   }

   @Override
   public final void draw(Painter painter) {
   }
}
