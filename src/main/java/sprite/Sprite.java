package sprite;

import app.GameState;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;

/**
 * Base display object. A {@code Sprite} is drawn at a position within
 * its parent {@link Scene}. It tracks its position, size, tint color,
 * alpha and input state, and owns a list of attached actors.
 */
public class Sprite extends BaseState {
   // True when this sprite does not take pointer input
   public boolean locked;
   // Current state of the subclass's state machine
   public int userData;
   // State requested for the next update; -1 when none. Both start at 0, so a subclass that
   // moves userFlags into userData at the start of its update enters state 0 first.
   public int userFlags;
   // Scene that owns this sprite
   public Scene parent = (Scene) current;
   // Actors attached but not yet running
   public ObjectList pendingChildren = null;
   // Actors currently updating each frame
   public ObjectList children = null;
   // Label used to find this sprite in a scene
   public Text tag;
   // Position relative to parent
   public int posX;
   public int posY;
   // Size in pixels, used for hit detection
   public int screenWidth;
   public int screenHeight;
   // Absolute position of the parent; set by the parent when drawing
   public int parentX;
   public int parentY;
   // Tint color passed down by the parent when drawing; -1 by default
   public int zOrder;
   // True while this sprite is being dragged; keeps input from sprites below it
   public boolean dragging;
   // True when this sprite must be removed from its scene
   public boolean removing;
   // True when this sprite takes part in update and draw each frame
   public boolean active;
   // True when this sprite responds to pointer input
   public boolean interactive;
   // True while the pointer is held down on this sprite
   public boolean pressed;
   // True when the parent scene calls updateTree() on this sprite
   public boolean autoUpdate;
   public boolean paused;
   // True when this sprite gets one more update() after being detached
   public boolean needsCleanup;
   // When set, an opaque screen-sized sprite at the origin records itself
   // and its ancestors in the game state while being drawn
   public boolean comboEnabled;
   // Color whose alpha is combined into the tint; -1 means fully opaque white
   public int alpha;

   /**
    * Creates a screen-sized sprite at the origin with empty actor lists.
    */
   public Sprite() {
      // Both lists exist from construction, so updateChildren and hasChildren read them without
      // null checks.
      pendingChildren = new ObjectList();
      children = new ObjectList();
      tag = new Text();
      posX = 0;
      posY = 0;
      // The default size is the screen size. drawScene's full-screen test compares against these
      // same two Screen values.
      screenWidth = Screen.getCellCount();
      screenHeight = Screen.getTileSize();
      parentX = 0;
      parentY = 0;
      // -1 is all bits set (0xFFFFFFFF). drawScene overwrites zOrder with the parent's combined
      // color before each draw.
      zOrder = -1;
      dragging = false;
      removing = false;
      active = true;
      interactive = true;
      pressed = false;
      autoUpdate = true;
      paused = false;
      // Defaults to true, so a sprite removed from a scene gets one more update() unless this is
      // cleared.
      needsCleanup = true;
      comboEnabled = false;
      alpha = -1;
   }

   /**
    * Finds the first child with the given tag.
    * The base class has no children and returns null.
    *
    * @param name       tag text to match
    * @param recursive  true to search descendants recursively
    * @return matching child, or null if none is found
    */
   public Sprite findChild(Text name, boolean recursive) {
      return null;
   }

   /**
    * Returns the image rectangle at the given index.
    * The base class returns null.
    *
    * @param frame  index to query
    * @return image rectangle, or null if unsupported
    */
   public Rect2 getImage(int frame) {
      return null;
   }

   /**
    * Called each frame; empty in the base class.
    */
   public void update() {
   }

   /**
    * Attaches a child {@link Actor} to this sprite.
    *
    * @param child  actor to attach
    */
   public void addChild(Actor child) {
      // Queued as pending rather than added to children, so the loop in updateChildren is not
      // changed under it. The actor first runs on the next updateChildren.
      addPending(this, child);
   }

   /**
    * Draws this sprite each frame.
    * Subclasses render their graphics here; the base method is empty.
    */
   public void draw(Painter painter) {
   }

   /**
    * Per-frame update of this sprite's attached actors.
    */
   public void updateTree() {
      // Runs actor updates only. The sprite's own update() is not called from here.
      updateChildren(this);
   }

   /**
    * Returns true while this sprite has pending or active actors.
    *
    * @return true if any actor is still attached
    */
   public boolean isBusy() {
      // A pending actor counts as busy even before its first update.
      return hasChildren(this);
   }

   /**
    * Returns the absolute X coordinate of the sprite,
    * computed as {@code posX + parentX}.
    *
    * @param sprite  the sprite to query
    * @return absolute X position
    */
   public static int getGlobalX(Sprite sprite) {
      // For example, posX 10 with parentX 100 gives 110. parentX is only as current as the last
      // addSprite or drawScene that set it.
      return sprite.posX + sprite.parentX;
   }

   /**
    * Returns the absolute Y coordinate of the sprite,
    * computed as {@code posY + parentY}.
    *
    * @param sprite  the sprite to query
    * @return absolute Y position
    */
   public static int getGlobalY(Sprite sprite) {
      return sprite.posY + sprite.parentY;
   }

   /**
    * Converts an absolute X coordinate to sprite-local space.
    *
    * @param sprite  the sprite to convert relative to
    * @param worldX  absolute X to convert
    * @return local X coordinate
    */
   public static int toLocalX(Sprite sprite, int worldX) {
      // This is the inverse of toGlobalX. For example, posX 10, parentX 100 and worldX 130 give
      // 20.
      return worldX - (sprite.posX + sprite.parentX);
   }

   /**
    * Converts an absolute Y coordinate to sprite-local space.
    *
    * @param sprite  the sprite to convert relative to
    * @param worldY  absolute Y to convert
    * @return local Y coordinate
    */
   public static int toLocalY(Sprite sprite, int worldY) {
      return worldY - (sprite.posY + sprite.parentY);
   }

   /**
    * Converts a sprite-local X coordinate to absolute space.
    *
    * @param sprite  the sprite to convert relative to
    * @param localX  local X to convert
    * @return absolute X coordinate
    */
   public static int toGlobalX(Sprite sprite, int localX) {
      // local + position + parent position → absolute screen X
      return localX + sprite.posX + sprite.parentX;
   }

   /**
    * Converts a sprite-local Y coordinate to absolute space.
    *
    * @param sprite  the sprite to convert relative to
    * @param localY  local Y to convert
    * @return absolute Y coordinate
    */
   public static int toGlobalY(Sprite sprite, int localY) {
      // local + position + parent position → absolute screen Y
      return localY + sprite.posY + sprite.parentY;
   }

   /**
    * Updates a sprite's attached actors. Finished actors
    * ({@code done == true}) are removed and their finish handlers
    * notified, pending actors are merged into the active list, then
    * each actor's {@code update()} is called in reverse order.
    *
    * @param sprite the sprite whose actors should be updated
    */
   public static void updateChildren(Sprite sprite) {
      // Finished actors are removed first, then pending ones are merged, then all are updated. An
      // actor added since the last pass therefore runs in this same pass.
      ObjectList list = sprite.children;
      // Iterate backwards so removals during iteration are safe
      int i = list.size();
      while (--i >= 0) {
         Actor child = (Actor) list.get(i);
         // Child is finished — notify its finish handler and remove
         if (child.done) {
            // Notify handler that child has finished
            if (child.finishHandler != null)
               child.finishHandler.detach(child.finishTarget);
            // Remove from active children list
            list.removeAt(i);
         }
      }
      // Merge any pending (newly added) children into the active list
      ObjectList pending = sprite.pendingChildren;
      // Merging after the removal pass means an added actor whose done is already true still gets
      // one update, and is removed only on the next pass.
      list.addAll(pending);
      // The pending list is cleared after the copy. Actors added during the update loop below wait
      // in it until the next pass.
      pending.clear();
      // Update all children in reverse order
      i = list.size();
      // Newest actors update first. The bound comes from this list's size, so actors queued as
      // pending during the loop are not reached.
      while (--i >= 0)
         ((Actor) list.get(i)).update();
   }

   /**
    * Sets the sprite's position and size.
    *
    * @param sprite        the sprite to configure
    * @param posX          horizontal position
    * @param posY          vertical position
    * @param screenWidth   width in pixels
    * @param screenHeight  height in pixels
    */
   public static void setBounds(Sprite sprite, int posX, int posY, int screenWidth,
         int screenHeight) {
      // Values are stored as given, without any range or sign check.
      sprite.posX = posX;
      sprite.posY = posY;
      sprite.screenWidth = screenWidth;
      sprite.screenHeight = screenHeight;
   }

   /**
    * Returns true if the sprite has pending or active actors.
    *
    * @param sprite  the sprite to query
    * @return true if any actors are attached
    */
   public static boolean hasChildren(Sprite sprite) {
      ObjectList pending = sprite.pendingChildren;
      ObjectList children = sprite.children;
      return children.size() > 0 || pending.size() > 0;
   }

   /**
    * Adds an actor to the pending list. It becomes active when
    * {@link #updateChildren(Sprite)} next merges the pending list.
    *
    * @param sprite  the sprite to attach the actor to
    * @param actor   the actor to add
    */
   public static void addPending(Sprite sprite, Actor actor) {
      // Add to pending list; promoted to active children on the next update
      sprite.pendingChildren.add(actor);
   }

   /**
    * Prepares a sprite for a drag operation. Sets the drag flag,
    * position and size, then adds the sprite to the game's map scene.
    *
    * @param sprite       the sprite to start dragging
    * @param actor        actor to attach to the scene, or
    *                     {@code null} to skip attachment
    * @param posX         initial X position
    * @param posY         initial Y position
    * @param screenWidth  width in pixels
    * @param screenHeight height in pixels
    */
   public static void startDrag(Sprite sprite, Actor actor, int posX, int posY,
         int screenWidth, int screenHeight) {
      // The game singleton's map scene receives the sprite.
      GameState game = GameState.getInstance();
      // Set initial drag position prior to actor update
      sprite.dragging = true;
      // dragging is set here and never cleared in this method. While it is true, handleInput turns
      // input off for every sprite below this one.
      sprite.posX = posX;
      sprite.posY = posY;
      sprite.screenWidth = screenWidth;
      sprite.screenHeight = screenHeight;
      // Add sprite to the game's map scene
      game.mapState.addSprite(sprite, actor);
   }
}
