package app.dialog;

import app.platform.Arrays;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.base.BaseState;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * Displays a scrolling grid of item objects.
 */
public final class ScrollGridView extends Scene {

  /**
   * If true, then the list will scroll horizontally.
   * If false, then the list will scroll vertically.
   */
  public boolean horizontal;
  
  /** Horizontal spacing between each item. */
  public int spacingH = 4;
  /** Vertical spacing between each item. */
  public int spacingV = 4;
  
  /** Scroll offset, scaled by 100. */
  public int scrollOffset = 0;
  /** Current scroll velocity. */
  public int velocity = 0;
  
  /**
   * FinishHandler that will be called with the item object when an item is selected.
   */
  public FinishHandler selectListener;

  /** The width of each item. */
  public int itemWidth = 0;
  /** The height of each item. */
  public int itemHeight = 0;
  /** The height or width of the content. */
  public int contentLength;

  //
  // Scrollbar
  //
  
  /** The width of the scroll bar or 0 to not draw it. */
  public int scrollbarThickness = 4;

  /** The RGB color of the scroll bar. */
  public int scrollbarColor = 0;

  /** The alpha setting of the scroll bar. */
  public int scrollbarAlpha = 0;

  /**
   * The template is never shown. It supplies the item size and creates every child through
   * createItem.
   */
  public GridItem itemTemplate;

  /** The array of object items to display. */
  public ObjectList dataSource = null;

  /** The index of the current picked item or -1 if none. */
  public int selectedIndex = -1;
  
  /** The selected index last applied to the items. */
  public int lastSelectedIndex = -1;

  /** True if the current gesture started inside the grid. */
  public boolean gestureActive;

  /** Items per row of a vertical grid; 0 fits as many as the width allows. */
  public int columns;

  /** False keeps the grid still: drags and flings do not scroll it. */
  public boolean scrollable = true;
  
  /**
   * @param self the grid to set up
   * @param horizontal true to scroll horizontally
   * @param items the data objects to display
   * @param templateItem item whose size is used for every item and which creates new items
   * @param selectListener called with the data object of a selected item
   */
  public static void setUp(
      ScrollGridView self, boolean horizontal, ObjectList items,
      GridItem templateItem, FinishHandler selectListener) {
    // scrollOffset below uses this grid's size at call time, so size the grid first. The item size
    // is copied once, so later resizing of the template is not picked up.
    self.horizontal = horizontal;
    self.dataSource = items;
    self.itemTemplate = templateItem; 
    templateItem.locked = true;
    
    // Start scrolled one view length past the start.
    if (self.horizontal) {
      // For example, a 320 px wide grid starts at 32000. updateTree then eases this back toward 0,
      // so the content slides in.
      self.scrollOffset = self.screenWidth * 100;
    } else {
      self.scrollOffset = self.screenHeight * 100;
    }
    
    self.itemWidth = templateItem.screenWidth;
    self.itemHeight = templateItem.screenHeight;
    self.selectListener = selectListener;
  }
  
  /**
   * Selects the child under the pointer, but only if the gesture started inside the grid. The
   * index of that child becomes selectedIndex; it matches the dataSource index because children
   * are kept in dataSource order.
   */
  private void dispatchSelection() {
    int startX = Sprite.toLocalX(this, GameState.getStartX());
    int startY = Sprite.toLocalY(this, GameState.getStartY());
    
    // If the startHit was not in the grid, do nothing.
    if (!Rect2.contains(
        0, 0, screenWidth, screenHeight, startX, startY)) {
      return;
    }
    
    int x = Sprite.toLocalX(this, GameState.getPointerX());
    int y = Sprite.toLocalY(this, GameState.getPointerY());

    // Search for child that has x,y hit.
    for (int i = 0, b = sprites.size(); i < b; ++i) {
      GridItem child = (GridItem) sprites.get(i);

      if (Rect2.contains(
          child.posX, child.posY, child.screenWidth, child.screenHeight, x, y)) {

        // Stop tracking gesture now.
        GameState.disable();
        
        // Mark as selected.
        selectedIndex = i;
        
        if (selectListener != null) {
          // The sound and listener need selectListener, but the item is marked selected either
          // way.
          game.playerStats.playSound(0);
          BaseState itemData = child.getItemData();
          selectListener.detach(itemData);
        }         
        return;
      }
    }
    // If hit nothing, do nothing.
  }
  
  /**
   * In horizontal mode, columns fill top to bottom with numRows items each. Columns step right by
   * itemWidth + spacingH, and scrollOffset shifts every X. Vertical mode mirrors this with rows.
   */
  private void layoutItems() {
    int numChildren = sprites.size();
    if (horizontal) {
      // For example, height 100, itemHeight 20 and spacingV 4 give (100 - 4) / 24 = 4 rows. A
      // height under one item plus spacing gives 0, and then every item starts its own column.
      int numRows = (screenHeight - spacingV) / (itemHeight + spacingV);

      // This centers the block: with the numbers above, (100 - 96 + 4) / 2 = 4, leaving 4 px above
      // the top row and 4 px below the last.
      int startY = (screenHeight - (numRows * (itemHeight + spacingV)) + spacingV) / 2;
      
      int offsetY = startY;

      // First picked item is always on left.
      int offsetX = spacingH;
      
      int incrementX = itemWidth + spacingH;
      int incrementY = itemHeight + spacingV;
      
      int numInRow = 0;

      for (int i = 0; i < numChildren; ++i) {
        GridItem item = (GridItem) sprites.get(i);

        item.posY = offsetY + (numInRow * incrementY);
        item.screenHeight = itemHeight;
        
        // Set X of item.
        item.posX = (scrollOffset / 100) + offsetX;
        item.screenWidth = itemWidth;

        numInRow++;
        
        // Advance to next column.
        if (numInRow >= numRows) {
          numInRow = 0;

          // Accumulate next column offset.
          offsetX += incrementX;
        }

        // Hide any items that are offscreen.
        if (item.posX < screenWidth &&
            (item.posX + item.screenWidth) > 0 &&
            item.posY < screenHeight &&
            (item.posY + item.screenHeight) > 0) {
          // onShown and onHidden fire only on a visibility change. New items start inactive, so
          // their first visible layout calls onShown.
          if (!item.active) {
            item.onShown();
            item.active = true;
          }
        } else {
          if (item.active) {
            item.onHidden();
            item.active = false;
          }
        }
      }
    } else {
      // Same as numRows above, but across the width.
      int numColumns = (screenWidth - spacingH) / (itemWidth + spacingH);
      // A set column count wins over what the width would fit.
      if (columns > 0) {
        numColumns = columns;
      }

      int startX = (screenWidth - (numColumns * (itemWidth + spacingH)) + spacingH) / 2;

      int offsetX = startX;

      // First picked item is always on top.
      int offsetY = spacingV;

      int incrementX = itemWidth + spacingH;
      int incrementY = itemHeight + spacingV;
      
      int numInRow = 0;

      for (int i = 0; i < numChildren; ++i) {
        GridItem item = (GridItem) sprites.get(i);

        // Set X of item.
      item.posX = offsetX + (numInRow * incrementX);
      item.screenWidth = itemWidth;
      
      // Set Y of item.
      item.posY = (scrollOffset / 100) + offsetY;
      item.screenHeight = itemHeight;

        numInRow++;
        
        // Advance to next row.
        if (numInRow >= numColumns) {
          numInRow = 0;

          // Accumulate next row offset.
          offsetY += incrementY;
        }

        // hide any items that are offscreen
        if (item.posY < screenHeight &&
            (item.posY + item.screenHeight) > 0 &&
            item.posX < screenWidth &&
            (item.posX + item.screenWidth) > 0) {
          if (!item.active) {
            item.onShown();
            item.active = true;
          }
        } else {
          if (item.active) {
            item.onHidden();
            item.active = false;
          }
        }
      }
    }
  }
  
  @Override
  public void removeSprite(Sprite sprite, Actor actor) {
    Scene.removeSprite(this, sprite, actor);
  }

  /**
   * The template is not in sprites, so it has to be updated here separately.
   */
  @Override
  public void update() {
    if (itemTemplate != null) {
      itemTemplate.update();
    }
    Scene.resetSprites(this);
  }

  /**
   * The order matters: children are synced to dataSource first, then the scene updates,
   * contentLength is measured, and input, scrolling and selection marking follow. Children are
   * reused by index.
   */
  @Override
  public void updateTree() {
    if (dataSource != null) {
      int childCount = sprites.size();
  
      // Destroy children if there is more than len.
      int numItems = dataSource.size();
  
      if (childCount != numItems) {
        // Destroy any scene that might be cleaned.
        for (int i = numItems; i < childCount; ++i) {
          GridItem child = (GridItem) sprites.get(i);
  
          if (child.needsCleanup) {
            // Children past the new size get one last update if they need cleanup, before setSize
            // drops them.
            child.update();
          }
        }
        sprites.setSize(numItems);
      }
  
      // Create any missing items.
      for (int i = 0; i < numItems; ++i) {
        BaseState itemData = dataSource.get(i);
        GridItem child = (GridItem) sprites.get(i);
  
        if (child == null) {
          child = itemTemplate.createItem();
  
          child.locked = true;
          child.active = false;
          child.parent = this;
          // parentX and parentY are set only when the child is created.
          child.parentX = posX + parentX;
          child.parentY = posY + parentY;
  
          child.bindData(itemData);
          sprites.setAt(i, child);
        } else if (itemData != child.getItemData()) {
          child.bindData(itemData);

          // Rebinding a slot to different data clears its selection.
          if (child.selected) {
            child.selected = false;
            selectedIndex = -1;
          }
        }
      }
      // If the list shrank past the selection, the selection is cleared.
      if (selectedIndex >= numItems) {
        selectedIndex = -1;
      }
    }

    updateScene(this);
    
    //
    // Compute height of contents by how many rows fit per column.
    //
    if (horizontal) {
      // Contents is the width of the needed columns.
      int numRows = (screenHeight - spacingV) / (itemHeight + spacingV);
      // With no full row, layoutItems puts every item in its own column.
      if (numRows < 1) {
        numRows = 1;
      }
      int numItems = dataSource != null ? dataSource.size() : sprites.size();
      int rowsNeeded = (numItems + numRows - 1) / numRows;

      contentLength = (rowsNeeded * (itemWidth + spacingH)) + spacingH;
    } else {
      // Contents is the height of the needed rows.
      int numColumns = (screenWidth - spacingH) / (itemWidth + spacingH);
      // A set column count wins over what the width would fit.
      if (columns > 0) {
        numColumns = columns;
      }
      // With no full column, layoutItems puts every item in its own row.
      if (numColumns < 1) {
        numColumns = 1;
      }
      int numItems = dataSource != null ? dataSource.size() : sprites.size();
      int columnsNeeded = (numItems + numColumns - 1) / numColumns;
      
      contentLength = (columnsNeeded * (itemHeight + spacingV)) + spacingV;      
    }
    
    handleInput(this);

    // Get length of scrollable region.
    int lengthOfView = horizontal ? screenWidth : screenHeight;
    // A grid that does not scroll treats its content as fitting the view.
    if (!scrollable && contentLength > lengthOfView) {
      contentLength = lengthOfView;
    }
    
    // gestureActive is latched when the pointer goes down and stays until the next press. It is
    // true only if that press started inside the grid.
    if (GameState.isDownNow(134217728)) {
      gestureActive = GameState.isStartHit(
          Sprite.getGlobalX(this), Sprite.getGlobalY(this), screenWidth, screenHeight);
    }

    // If the content is longer than the view, then handle gestures and scrolling.
    if (contentLength > lengthOfView) {

      // Assume we will scroll if something else isn't actively being done.
      boolean shouldScroll = true;
      
      //
      // Process gestures.
      //
      if (gestureActive) {
        // Handle drag.
        if (GameState.isMoved()) {          
          Sprite.toLocalX(this, GameState.getStartX());
          Sprite.toLocalY(this, GameState.getStartY());
          
          int delta = horizontal ? GameState.getDeltaX() : GameState.getDeltaY();

          // The delta is scaled by 100 to match scrollOffset units.
          int moveX = delta * 100;

          scrollOffset += moveX;
          if (moveX != 0) {
            // If moving opposite direction of flick, then just use current move direction.
            if ((moveX > 0 && velocity <= 0)) {
              velocity = moveX;
            } else if (moveX < 0 && velocity >= 0) {
              velocity = moveX;
            } else {
              if (Arrays.abs(moveX) > Arrays.abs(velocity)) {
                velocity = moveX;
              } else {
                // If moving same direction as last flick, then average as smoothed velocity.
                velocity = (velocity + moveX) / 2;
              }
            }
          } else {
            velocity = 0;
          }
  
          // Update item positions.
          layoutItems();
  
          // Handle event.
          GameState.disable();
          shouldScroll = false;
        } else if (GameState.isFlicked()) {
          // If we do not have any velocity, then handle as a single click.
          if (velocity == 0) {
            // Update item positions.
            layoutItems();
  
            // Click on item.
            dispatchSelection();
            // A flick with no velocity counts as a tap.
            shouldScroll = false;
          } else {
            // Cancel current flick.
            velocity = 0;
            shouldScroll = false;
          }
        } else if (GameState.wasDown(134217728)) {
          // Update item positions.
          layoutItems();

          shouldScroll = false;
        }
      }
      
      if (shouldScroll) {
        // Is the top of the content too far down?
        if (scrollOffset > 0) {
          // Overscroll is capped at one view length before easing back.
          if (scrollOffset > lengthOfView * 100) {
            scrollOffset = lengthOfView * 100;
          }
          // Draw back to the top.
          scrollOffset = Arrays.approach(scrollOffset, 0, 20, Integer.MAX_VALUE, 1);
          shouldScroll = false;
        } else {
          // maxOffset is negative: a 300 view with 500 content gives -20000, so the settled offset
          // stays within [-20000, 0].
          int maxOffset = (lengthOfView - contentLength) * 100;
          if (scrollOffset < maxOffset) {
            // Draw back to the bottom.
            scrollOffset = Arrays.approach(scrollOffset, maxOffset, 20, Integer.MAX_VALUE, 1);
            shouldScroll = false;
          }
        }
        if (shouldScroll) {
          // Apply velocity.
          velocity = (velocity * 90) / 100;
          
          if (Arrays.abs(velocity) <= 25) {
            velocity = 0;
          }
          scrollOffset += velocity;
        } else {
          velocity = 0;
        }
  
        layoutItems();
      }
    } else {
      // When the content fits, it never drags; it just eases back to 0. A flick that started
      // inside the grid still selects.
      scrollOffset = Arrays.approach(scrollOffset, 0, 20, Integer.MAX_VALUE, 1);
      
      layoutItems();
      
      if (GameState.isFlicked() && gestureActive) {
        dispatchSelection();
      }
    }

    // Items are re-marked only when the selection changes, so each item's selected flag is written
    // once per change.
    if (lastSelectedIndex != selectedIndex) {
      // Apply selection immediately.
      selectedIndex = selectedIndex;
      lastSelectedIndex = selectedIndex;
      
      // Mark selection.
      int numItems = sprites.size();
      for (int i = 0; i < numItems; ++i) {
        GridItem item = (GridItem) sprites.get(i);
        
        item.selected = Arrays.indexMatches(selectedIndex, i);
      }
    }
  }

  @Override
  public void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public void addChild(Actor actor) {
    Sprite.addPending(this, actor);
  }

  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  @Override
  public Sprite findChild(Text name, boolean recurse) {
    return Scene.findSprite(this, name, recurse);
  }

  @Override
  public void draw(Painter painter) {
    // Children are clipped to the grid's rectangle. Every saveClip here is matched by the
    // restoreClip at the end.
    painter.saveClip();
    
    int globalX = Sprite.getGlobalX(this);
    int globalY = Sprite.getGlobalY(this);
    painter.intersectClip(globalX, globalY, screenWidth, screenHeight);
    
    // Draw all children.
    drawScene(this, painter);

    // If scrollbar is not disabled, then draw scrollbar.
    if (scrollbarThickness > 0) {
      int lengthOfView = horizontal ? screenWidth : screenHeight;

      if (contentLength > lengthOfView) {
        // If velocity is not zero, then show scroller.
        if (velocity != 0) {
          // The bar shows at 0x80 alpha while moving, then fades by 8 per frame, reaching 0 in 16
          // frames.
          scrollbarAlpha = 0x80;
        } else {
          scrollbarAlpha -= 8;
          if (scrollbarAlpha < 0) {
            scrollbarAlpha = 0;
          }
        }
        if (scrollbarAlpha > 0) {
          // Compute length of scrollbar.
          int scrollbarLength = (lengthOfView * lengthOfView) / contentLength;
          
          int excessLength = lengthOfView - contentLength;
          
          int scrollOffseted = Arrays.clamp(scrollOffset / 100, 0, 0, excessLength, lengthOfView - scrollbarLength);
  
          int color = Painter.withAlpha(scrollbarColor, scrollbarAlpha);
  
          if (horizontal) {
            painter.fillColorRect(globalX + scrollOffseted, globalY + screenHeight - scrollbarThickness,
                scrollbarLength, scrollbarThickness, color);
          } else {
            painter.fillColorRect(globalX + screenWidth - scrollbarThickness, globalY + scrollOffseted,
                scrollbarThickness, scrollbarLength, color);
          }
        }
      }
    }

    painter.restoreClip();
  }
  
  @Override
  public Rect2 getImage(int imageIndex) {
    return null;
  }
}
