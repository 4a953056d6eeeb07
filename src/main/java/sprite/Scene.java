package sprite;

import app.GameState;

import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;

/**
 * Container {@link Sprite} that holds and manages a collection of child
 * sprites. The active sprite list is a copy of the sprite list made at
 * the end of each update, so sprites added during an update are not
 * drawn or given input until the following frame.
 */
public class Scene extends Sprite {
   // Reference to the game state singleton
   public GameState game = (GameState) current;
   // All attached sprites belonging to this scene
   public ObjectList sprites = null;
   // Copy of sprites list made at the end of each update;
   // used by draw() and input handling
   public ObjectList activeSprites = null;

   /**
    * Creates an empty scene with empty sprite and active sprite lists.
    */
   public Scene() {
      // Overwrites the value taken from current in the field initializer, so game is always the
      // singleton.
      game = GameState.getInstance();
      sprites = new ObjectList();
      activeSprites = new ObjectList();
   }

   /**
    * Finds the first sprite whose tag matches, optionally searching
    * each sprite's own children as well.
    *
    * @param name       tag text to match
    * @param recursive  true to search descendants recursively
    * @return first matching sprite, or null if none is found
    */
   @Override
   public Sprite findChild(Text name, boolean recursive) {
      // Returns the first match in list order. A sprite's own tag is tested before its subtree, so
      // a direct match at one index wins over anything nested under it.
      Sprite sprite = null;
      ObjectList list = this.sprites;
      int i = 0;
      int n = list.size();

      // return the first sprite whose tag matches; optionally search
      // each sprite's own children too
      while (i < n) {
         Sprite s = (Sprite) list.get(i);
         if (s.tag.equalsText(name)) {
            sprite = s;
            break;
         }

         if (recursive) {
            // Base Sprite.findChild returns null, so deeper matches come only from sprites that
            // override it, such as Scene.
            Sprite z = s.findChild(name, true);
            if (z != null) {
               sprite = z;
               break;
            }
         }
         i++;
      }
      return sprite;
   }

   /**
    * Returns null; a scene has no image of its own.
    *
    * @param frame  index to query
    * @return always null
    */
   @Override
   public Rect2 getImage(int frame) {
      return null;
   }

   /**
    * Detaches every sprite from this scene and updates those that
    * ask for an update after removal.
    */
   @Override
   public void update() {
      // Sprites stay in the sprites list and removing is not set. Only their parent link is
      // cleared.
      resetSprites(this);
   }

   /**
    * Adds a child actor to the pending list.
    *
    * @param actor actor to attach to this scene
    */
   @Override
   public void addChild(Actor actor) {
      addPending(this, actor);
   }

   /**
    * Attaches a sprite to the scene.
    * Optionally attaches an actor to this scene as well.
    *
    * @param sprite       the sprite to add
    * @param actor        actor to attach, or {@code null} to skip attachment
    */
   public void addSprite(Sprite sprite, Actor actor) {
      addSprite(this, sprite, actor);
   }

   /**
    * Renders this scene each frame, using the active sprite list.
    */
   @Override
   public void draw(Painter painter) {
      drawScene(this, painter);
   }

   /**
    * Per-frame update for this scene and all its children.
    * Updates attached actors, removes sprites marked for removal,
    * refreshes the active sprite list, then updates the sprites and
    * routes input to them.
    */
   @Override
   public void updateTree() {
      // Actors and removals run first and refresh activeSprites. handleInput then works on that
      // fresh copy, and sprites added during it wait a frame.
      updateScene(this);
      handleInput(this);
   }

   /**
    * Detaches a sprite from the scene. If an actor is given it is
    * attached to the scene instead; otherwise the sprite is marked
    * for removal.
    *
    * @param sprite       the sprite to remove
    * @param actor        actor to attach, or {@code null}
    */
   public void removeSprite(Sprite sprite, Actor actor) {
      removeSprite(this, sprite, actor);
   }

   /**
    * Returns true while this scene has pending or active actors.
    */
   @Override
   public boolean isBusy() {
      return hasChildren(this);
   }

   /**
    * Finds the first sprite with the given tag in the scene's sprite
    * list, optionally searching each sprite's children as well.
    *
    * @param scene   scene whose sprite list is searched
    * @param tag     tag text to match
    * @param deep    true to search descendants
    * @return matching sprite, or null if none is found
    */
   public static Sprite findSprite(Scene scene, Text tag, boolean deep) {
      // Uses the same order as findChild: each sprite's own tag is tested before its subtree.
      ObjectList sprites = scene.sprites;
      int n = sprites.size();
      for (int i = 0; i < n; i++) {
         Sprite s = (Sprite) sprites.get(i);
         // tag matches; we are done
         if (s.tag.equalsText(tag))
            return s;
         // recursively search child subtrees if requested
         Sprite match = deep ? s.findChild(tag, true) : null;
         if (match != null)
            return match;
      }
      return null;
   }

   /**
    * Finds a sprite with the given tag anywhere below the scene and
    * returns its image rectangle.
    *
    * @param scene   scene root of the search
    * @param tag     tag text to match
    * @param frame   index passed to the sprite's getImage()
    * @return the sprite's image rectangle, or null if not found
    */
   public static Rect2 findView(Scene scene, Text tag, int frame) {
      // find sprite deeply
      Sprite s = findSprite(scene, tag, true);
      // did the sprite exist; if so return image frame
      return (s != null) ? s.getImage(frame) : null;
   }

   /**
    * Draws the active sprites of the scene, passing down the scene's
    * absolute position and tint, then draws the scene's actors.
    *
    * @param scene   scene to draw
    * @param painter the {@link Painter} to draw onto
    */
   public static void drawScene(Scene scene, Painter painter) {
      GameState game = scene.game;
      // This is the scene's absolute position. Each drawn child receives it as its parent offset.
      int x = scene.posX + scene.parentX;
      int y = scene.posY + scene.parentY;
      int z = scene.zOrder;
      int alpha = scene.alpha;
      // Combines the tint this scene inherited with its own alpha. Children get the result as
      // their zOrder.
      int color = Painter.multiplyColor(z, alpha);
      ObjectList sprites = scene.activeSprites;
      int n = sprites.size();
      for (int i = 0; i < n; i++) {
         Sprite sprite = (Sprite) sprites.get(i);
         if (sprite.active) {
            if (game.nullBuf2 != null) {
               // while this list is set, only sprites in it are drawn;
               // reaching its first entry clears the list
               if (game.nullBuf2.indexOf(sprite) >= 0) {
                  // Clearing happens on reaching index 0. Later sprites in this loop are then
                  // drawn normally.
                  if ((Sprite) game.nullBuf2.get(0) == sprite)
                     game.nullBuf2 = null;
               } else
                  continue;
            }
            if (sprite.comboEnabled) {
               int cellCount = Screen.getCellCount();
               if (sprite.screenWidth == cellCount) {
                  int tileSize = Screen.getTileSize();
                  if (sprite.screenHeight == tileSize) {
                     if (Painter.getAlpha(sprite.alpha) == 0xFF) {
                        // getGlobalX uses the parentX left by the previous draw or by addSprite,
                        // because it is refreshed only further down in this loop.
                        if (Sprite.getGlobalX(sprite) == 0 && Sprite.getGlobalY(sprite) == 0) {
                           // an opaque, screen-sized sprite at the origin: record the
                           // sprite, this scene and all its ancestors in the game state
                           game.nullBuf = new ObjectList();
                           // Slots 0 and 1 hold the sprite and this scene. Ancestors follow from
                           // nearest to root.
                           game.nullBuf.setSize(2);
                           game.nullBuf.setAt(0, sprite);
                           game.nullBuf.setAt(1, scene);
                           Scene parent = scene.parent;
                           // Stops at the first scene whose parent is null.
                           while (parent != null) {
                              game.nullBuf.add(parent);
                              parent = parent.parent;
                           }
                           game.pendingFlag = true;
                        }
                     }
                  }
               }
            }
            // Offset and tint are written just before draw, so the sprite draws with this frame's
            // values.
            sprite.parentX = x;
            sprite.parentY = y;
            // pass the parent tint down
            sprite.zOrder = color;
            sprite.draw(painter);
         }
      }
      // Only running actors are drawn; pending ones are not drawn until merged.
      ObjectList actors = scene.children;
      n = actors.size();
      for (int i = 0; i < n; i++) {
         Actor actor = (Actor) actors.get(i);
         actor.draw(painter);
      }
   }

   /**
    * Clears the parent of every sprite in the scene and updates those
    * that ask for an update after removal.
    *
    * @param scene the scene whose sprites are reset
    */
   public static void resetSprites(Scene scene) {
      // Every sprite is visited, including those already marked for removal.
      ObjectList sprites = scene.sprites;
      int n = sprites.size();
      for (int i = 0; i < n; i++) {
         Sprite sprite = (Sprite) sprites.get(i);
         sprite.parent = null;
         if (sprite.needsCleanup)
            sprite.update();
      }
   }

   /**
    * Attaches a sprite to this scene. If an actor is supplied, it
    * is added to the scene's pending actors.
    *
    * @param scene  scene to add to
    * @param sprite sprite to add
    * @param actor  actor to attach, or {@code null}
    */
   public static void addSprite(Scene scene, Sprite sprite, Actor actor) {
      // Nothing checks for duplicates. Adding the same sprite twice lists it twice, so it is
      // updated and drawn twice.
      if (actor != null)
         // add actor to pending actors list
         scene.pendingChildren.add(actor);
      // clear any pending removal
      sprite.removing = false;
      // set this scene as the sprite's parent
      sprite.parent = scene;
      // the sprite's parent offset is this scene's absolute position
      sprite.parentX = scene.posX + scene.parentX;
      // The offset is set now, so global coordinates are correct before the first draw.
      sprite.parentY = scene.posY + scene.parentY;
      // add sprite to this scene's list
      scene.sprites.add(sprite);
   }

   /**
    * Updates the scene's actors, removes sprites marked for removal,
    * then copies the sprite list into the active sprite list.
    *
    * @param scene the scene to advance
    */
   public static void updateScene(Scene scene) {
      // let base handle attached actors
      Sprite.updateChildren(scene);

      ObjectList sprites = scene.sprites;
      // count down so remove-at is safe from tail
      int i = sprites.size();
      while (--i >= 0) {
         Sprite sprite = (Sprite) sprites.get(i);
         // Removal happens before the active copy, so a removed sprite is neither drawn nor given
         // input this frame.
         if (sprite.removing) {
            // detach the sprite from this scene
            sprite.parent = null;
            sprites.removeAt(i);
            // give the sprite one more update if it asks for it
            if (sprite.needsCleanup)
               sprite.update();
         }
      }
      // tie active list to current sprite list
      ObjectList active = scene.activeSprites;
      // A copy is taken, not a shared reference. Changes to sprites after this point reach
      // activeSprites only at the next updateScene.
      active.clear();
      active.addAll(scene.sprites);
   }

   /**
    * Detaches a sprite from the scene. If an actor is supplied, it
    * is added to the scene's pending actors; otherwise the sprite is
    * marked for removal at the next update.
    *
    * @param scene  scene to remove from
    * @param sprite sprite to detach
    * @param actor  actor to attach, or {@code null}
    */
   public static void removeSprite(Scene scene, Sprite sprite, Actor actor) {
      // With a non-null actor the sprite is not marked and stays in the scene; only the actor is
      // queued.
      if (actor != null)
         // add actor to pending actors list
         scene.pendingChildren.add(actor);
      else
         // removed at the end of the next update
         sprite.removing = true;
   }

   /**
    * Updates the active sprites and routes pointer input to them.
    * Iterates the active sprite list in reverse (topmost first).
    *
    * @param scene the scene to process input for
    */
   public static void handleInput(Scene scene) {
      // go backwards so the topmost (last drawn) sprite is handled first
      ObjectList sprites = scene.activeSprites;
      // The input-enabled state carries over from one sprite to the next lower one. Once a sprite
      // turns it off, every sprite below sees it off.
      int n = sprites.size();
      while (--n >= 0) {
         Sprite s = (Sprite) sprites.get(n);
         if (s.active) {
            // This is the input state before this sprite's update.
            boolean save = app.platform.GameState.isEnabled();
            if (s.autoUpdate) {
               // This can only narrow input. If input was already off, it stays off during the
               // update.
               if (save)
                  app.platform.GameState.setEnabled(s.interactive);
               s.updateTree();
               // An interactive sprite's update is not undone, so a nested handleInput that took
               // the input keeps it off for the sprites below.
               if (!s.interactive)
                  // restore input after updating a non-interactive sprite
                  app.platform.GameState.setEnabled(save);
            }
            // Locked and non-interactive sprites never take input.
            if (app.platform.GameState.isEnabled() && !s.locked && s.interactive) {
               // 134217728 is the press flag
               boolean alive = app.platform.GameState.isAnyActive(134217728);
               // A press that was released this frame still counts, so the release is routed to
               // the same sprite.
               if (!alive) {
                  if (app.platform.GameState.isReleasedNow(134217728))
                     alive = true;
               }
               if (alive) {
                  int gsx = app.platform.GameState.getStartX();
                  int gsy = app.platform.GameState.getStartY();
                  // the pointer must lie inside both this scene and the sprite
                  int lx = toLocalX(scene, gsx);
                  int ly = toLocalY(scene, gsy);
                  if (Rect2.contains(0, 0, scene.screenWidth, scene.screenHeight, lx, ly)) {
                     lx = toLocalX(s, gsx);
                     ly = toLocalY(s, gsy);
                     if (Rect2.contains(0, 0, s.screenWidth, s.screenHeight, lx, ly))
                        // the sprite takes the input; sprites below it get none
                        app.platform.GameState.disable();
                  }
               }
            }
         }
         // a dragged sprite keeps input from the sprites below it
         if (s.dragging)
            app.platform.GameState.setEnabled(false);
      }
   }
}
