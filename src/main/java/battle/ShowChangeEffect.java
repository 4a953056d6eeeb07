package battle;

import app.GameState;

import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.Sprite;

/**
 * Holds pointer input while switching between two sprites, running a
 * {@link MoveAnimation} on the first sprite at the start and at the end.
 */
public final class ShowChangeEffect extends Actor {
   public int state;
   public int nextState;
   public Sprite firstSprite = (Sprite) current;
   /**
    * Both sprite fields are replaced in start before first use.
    */
   public Sprite secondSprite = (Sprite) current;

   /**
    * Creates a show changer tagged "Effect_ShowChanger".
    */
   public ShowChangeEffect() {
      super();
      // State 2 uses this tag to find the newest effect of this kind.
      tag = new Text("Effect_ShowChanger");
   }

   /**
    * Starts a show-change effect and attaches it to the game's UI scene.
    *
    * @param primary   sprite the animations run on
    * @param secondary sprite whose pressed state is also watched
    */
   public static void start(Sprite primary, Sprite secondary) {
      ShowChangeEffect effect = new ShowChangeEffect();
      effect.firstSprite = primary;
      effect.secondSprite = secondary;
      effect.state = -1;
      effect.nextState = 1;
      // Runs state 1's entry at once, so the animation starts and input is off before the effect
      // is attached.
      effect.update();
      GameState game = GameState.getInstance();
      // The effect is queued as pending. Its next update comes from the UI scene's next
      // updateChildren, already in state 1.
      Sprite.addPending(game.uiEngine, effect);
   }

   /**
    * Advances the state machine. State 1 starts an animation on the
    * first sprite and holds input until neither sprite is pressed.
    * State 2 waits until the second sprite is pressed and this is the
    * newest show-change effect in the UI scene. State 3 starts the
    * reverse animation and holds input until the first sprite is no
    * longer pressed, then marks the effect done.
    */
   @Override
   public final void update() {
      if (!done) {
         if (nextState >= 0) {
            state = nextState;
            nextState = -1;
            switch (state) {
               case 1: {
                   // animate the first sprite from 255 to 0
                   GameState game = GameState.getInstance();
                   MoveAnimation animation = new MoveAnimation();
                   MoveAnimation.start(animation, firstSprite, false, 6, 255, 0);
                   game.mapState.addChild(animation);
                   break;
               }
               case 3: {
                   // animate the first sprite from 0 to 255
                   GameState game = GameState.getInstance();
                   MoveAnimation animation = new MoveAnimation();
                   MoveAnimation.start(animation, firstSprite, false, 6, 0, 255);
                   game.mapState.addChild(animation);
                   break;
               }
            }
         }
         switch (state) {
            case 1:
               // Input is turned off on every update while in this state, until both sprites are
               // released.
               app.platform.GameState.disable();
               if (firstSprite.pressed || secondSprite.pressed)
                  break;
               nextState = 2;
               break;
            case 2:
               // go on only if this is the newest effect with this tag
               if (secondSprite.pressed) {
                  GameState game = GameState.getInstance();
                  ObjectList children = game.uiEngine.children;
                  // The scan runs from the newest running actor. The first one with the same tag
                  // decides, so older effects wait, and pending ones are not counted.
                  int i = children.size() - 1;
                  while (i >= 0) {
                     Actor child = (Actor) children.get(i);
                     if (child.tag.equalsText(tag)) {
                        if (child == this)
                           nextState = 3;
                        break;
                     }
                     i--;
                  }
               }
               break;
            case 3:
               app.platform.GameState.disable();
               // No finish handler is set, so the effect is simply removed on the next pass.
               if (!firstSprite.pressed)
                  done = true;
               break;
         }
      }
   }

   @Override
   public final void draw(Painter painter) {
   }
}
