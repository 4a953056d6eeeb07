/*
 * Drives a flying sprite through a small state machine. Each update first applies any requested
 * nextState, resetting stateTime and running that state's entry setup, then runs the current
 * state's per-frame work. nextState starts at 0, so the first update enters state 0, which waits
 * for the sprite model to load and then picks state 1 when flipped or state 5 otherwise. State 1
 * flies in from the right and hands over to state 2, which plays an attack and launches FireBall
 * actors; state 3 then waits and state 4 flies off. State 5 just crosses the screen from a random
 * point. init must run before the first update.
 */
package battle;

import app.GameState;

import app.city.ManorScene;
import app.platform.Conversions;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import app.sprite.Sprite;
import sprite.Scene;

public final class Enemy extends TimedActor {
   public ManorScene stage = (ManorScene) current;
   public int screenWidth = Screen.getCellCount();
   public int screenHeight = Screen.getTileSize();
   public int state;
   public int nextState;
   public int stateTime;
   public Sprite animation = null;
   public Position target;
   public boolean flipped;

   @Override
   public final void update() {
      if (!done) {
         // change to new state
         if (nextState != -1) {
            state = nextState;
            nextState = -1;
            stateTime = 0;
            switch (state) {
               // 0 = init
               case 1:
                  animation.setColumn(2);
                  // start just past the right edge of the screen
                  int w = screenWidth + animation.bounds.width / 2;
                  int x = stage.camera.toWorldX(w);
                  int h = screenHeight / 3 * 1;
                  int y = stage.camera.toWorldY(h);
                  // initial position
                  animation.setCellPosition(x, y);
                  // cross the screen in about 30 frames
                  int vx = 0 - screenWidth / 30;
                  animation.velocityX = (short) Conversions.toFixed(vx);
                  int vy = 0 - 0;
                  animation.velocityY = (short) Conversions.toFixed(vy);
                  break;
               case 2:
                  animation.setColumn(4);
                  break;
               case 3:
                  animation.setColumn(2);
                  break;
               case 4:
                  animation.setColumn(2);
                  break;
               case 5:

                  animation.setColumn(2);
                  // start at a random point right of the screen
                  w = stage.camera.toWorldX(screenWidth);
                  target = new Position();
                  // Start x lies between the screen's right edge in world space and 480 beyond it;
                  // y lies within the visible height, shifted down by 10.
                  target.x = stage.game.random.nextInt(w, w + 480);
                  int top = stage.camera.toWorldY(0);
                  int bottom = stage.camera.toWorldY(screenHeight);
                  target.y = stage.game.random.nextInt(top, bottom);
                  target.y += 10;
                  // initial position
                  animation.setCellPosition(target.x, target.y);
                  // random speed
                  vx = 0 - screenWidth / stage.game.random.nextInt(20, 40);
                  // Speed is the width divided by a random 20 to 40; for example, 480 / 24 gives
                  // -20.
                  animation.velocityX = (short) Conversions.toFixed(vx);
                  animation.velocityY = 0;
                  break;
            }
         }
         // update for current state
         switch (state) {
            case 0: // loading
               if (animation.model.isDone()) {
                  animation.scaleW = 7000;
                  animation.scaleH = animation.scaleW;
                  if (flipped) {
                     nextState = 1;
                  } else {
                     nextState = 5;
                  }
               }
               break;
            // fly horizontal attack
            case 1:
               animation.advanceLooped();
               animation.step();

               int screenX = screenWidth * 2 / 3;
               int screenY = screenHeight;
               int cellX = stage.camera.toScreenX(animation.cellX);
               int cellY = stage.camera.toScreenY(animation.cellZ);
               // Switches to the attack once the sprite's screen x drops below two thirds of the
               // width.
               if (cellX < screenX) {
                  nextState = 2;
               }
               break;
            case 2:
               if (animation.advanceFrame()) {
                  nextState = 3;
               } else {
                  // A FireBall is launched on each update that finds the animation on row 14. It
                  // starts 126 left of and 38 above the sprite, in mode 1, so it ends when its
                  // elapsed count reaches 10.
                  if (animation.row == 14) {
                     int posX = animation.cellX - 126;
                     int posY = animation.cellZ - 38;
                     FireBall fireball = new FireBall();
                     GameState game = GameState.getInstance();
                     fireball.stage = (ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true);
                     fireball.animation = game.serverLogic.getPak(fireball.animName, null);
                     int width = Screen.getCellCount();
                     int height = Screen.getTileSize();
                     fireball.origin = new Position();
                     fireball.origin.x = posX;
                     fireball.origin.y = posY;
                     fireball.destination = new Position();
                     fireball.destination.x = fireball.origin.x - width;
                     fireball.destination.y = fireball.origin.y + height;
                     fireball.elapsed = 0;
                     fireball.startFrame = 0;
                     fireball.duration = 10;
                     fireball.mode = 1;
                     // addChild only queues the fireball; it first updates when the parent next
                     // merges its pending actors.
                     stage.parent.addChild(fireball);
                  }
               }
               break;
            case 3:
               // wait 30 frames
               animation.advanceLooped();
               // stateTime is 0 on entry and rises after each update, so this passes on the 32nd
               // update in state 3.
               if (stateTime > 30) {
                  nextState = 4;
               }
               break;
            // fly until past the left edge of the screen
            case 4:
            case 5:
               animation.advanceLooped();
               animation.step();

               // Uses the sprite's right edge, so the sprite is fully off the left side when done
               // is set.
               screenX = animation.cellX + animation.bounds.x + animation.bounds.width;
               cellX = stage.camera.toScreenX(screenX);
               if (cellX < 0) {
                  done = true;
               }
               break;
         }

         stateTime++;
      }
   }

   @Override
   public final void draw(Painter painter) {
      this.stage.camera.drawSprite(painter, animation);
   }

   public final void init(boolean flipped) {
      GameState game = GameState.getInstance();
      stage = (ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true);
      // The sprite's model loads later; state 0 waits for it before anything moves.
      animation = game.serverLogic.getPak(10436, null);
      this.flipped = flipped;
   }

}
