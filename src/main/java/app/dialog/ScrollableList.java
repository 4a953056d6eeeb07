/*
 * Scrolling strip of equal-length items bound to an adapter, with dragging, momentum, snap-back
 * and tap selection. Every item takes the template's length along the scroll axis, so content
 * length is computed from the count instead of being measured. Each updateTree syncs item sprites
 * to the adapter in layoutItems, computes contentSize, then applies input to scrollOffset and
 * positions items in relayout. relayout calls onShown or onHidden as items cross the viewport
 * edges. Offsets and velocities are in hundredths of a pixel, and with vertical set the items run
 * along x, otherwise along y.
 */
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

public final class ScrollableList extends Scene {
    public ObjectList adapter;
    public boolean vertical;
    public int selectedIndex;
    public int itemGap;
    public int scrollbarColor;
    /**
     * Length of every item along the scroll axis, taken from the template's width or height in
     * setup; it is set only when a template is given.
     */
    public int itemSize;
    public FinishHandler selectionListener;
    /**
     * True when the current press started inside the list; drags, flicks and holds are acted on
     * only while it holds.
     */
    public boolean flinging;
    // kept in hundredths of a pixel
    public int scrollOffset;
    /**
     * Content length along the scroll axis in whole pixels, recomputed from the item count each
     * update.
     */
    public int contentSize;
    /**
     * Per-update scrollOffset change in hundredths of a pixel, set from drags and decayed while
     * coasting.
     */
    public int velocity;
    /**
     * Scrollbar alpha: 128 while moving, then lowered by 8 per draw, which gives a 16-draw fade.
     */
    public int fadeAlpha;
    /**
     * Starting at -2 against selectedIndex -1 forces the first updateTree to run setSelectedIndex.
     */
    public int lastSelected;
    public int scrollbarWidth;
    public GridItem itemFactory;

    /**
     * Reads screenWidth or screenHeight, so the list's size should be set first. The offset ends
     * up one viewport length out, times 100, whether or not a template is given, and later updates
     * pull it back toward 0.
     */
    public static void setup(ScrollableList scroll, boolean vertical, ObjectList adapter, GridItem template, FinishHandler callback) {
        scroll.vertical = vertical;
        scroll.adapter = adapter;
        if (template != null) {
            scroll.itemFactory = template;
            template.locked = true;
            if (scroll.vertical) {
                scroll.itemSize = template.screenWidth;
                scroll.scrollOffset = scroll.screenWidth * 100;
            } else {
                scroll.itemSize = template.screenHeight;
                scroll.scrollOffset = scroll.screenHeight * 100;
            }
        }
        if (scroll.vertical) {
            scroll.scrollOffset = scroll.screenWidth * 100;
        } else {
            scroll.scrollOffset = scroll.screenHeight * 100;
        }
        scroll.selectionListener = callback;
    }

    public ScrollableList() {
        selectedIndex = -1;
        lastSelected = -2;
        itemGap = 0;
        scrollbarWidth = 4;
        fadeAlpha = 0;
        scrollbarColor = 0;
    }

    /**
     * Selects the first item whose rect contains the current pointer, but only when the press
     * started inside the list. On a hit, input is disabled and the index is stored. The listener,
     * if any, gets a sound and the item's data.
     */
    private void selectItemAtCenter() {
        GridItem item;
        int startX = Sprite.toLocalX(this, GameState.getStartX());
        int startY = Sprite.toLocalY(this, GameState.getStartY());
        if (Rect2.contains(0, 0, screenWidth, screenHeight, startX, startY)) {
            int pointerX = Sprite.toLocalX(this, GameState.getPointerX());
            int pointerY = Sprite.toLocalY(this, GameState.getPointerY());
            int count = sprites.size();
            int i = 0;
            while (true) {
                if (i >= count) {
                    return;
                }
                item = (GridItem) sprites.get(i);
                if (Rect2.contains(item.posX, item.posY, item.screenWidth, item.screenHeight, pointerX, pointerY)) {
                    break;
                }
                i++;
            }
            GameState.disable();
            selectedIndex = i;
            if (selectionListener != null) {
                game.playerStats.playSound(0);
                BaseState data = item.getItemData();
                selectionListener.detach(data);
            }
        }
    }

    @Override
    public Sprite findChild(Text key2, boolean recursive) {
        return Scene.findSprite(this, key2, recursive);
    }

    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    @Override
    public void update() {
        if (itemFactory != null) {
            itemFactory.update();
        }
        Scene.resetSprites(this);
    }

    @Override
    public void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public void addSprite(Sprite sprite, Actor effect) {
        Scene.addSprite(this, sprite, effect);
    }

    /**
     * The clip is saved, narrowed to the list's global rect for the scene and scrollbar, and
     * restored afterwards.
     */
    @Override
    public void draw(Painter painter) {
        painter.saveClip();
        int globalX = Sprite.getGlobalX(this);
        int globalY = Sprite.getGlobalY(this);
        painter.intersectClip(globalX, globalY, screenWidth, screenHeight);
        Scene.drawScene(this, painter);
        if (scrollbarWidth > 0) {
            int axisLength = vertical ? screenWidth : screenHeight;
            if (contentSize > axisLength) {
                if (velocity != 0) {
                    fadeAlpha = 128;
                } else {
                    fadeAlpha -= 8;
                    if (fadeAlpha < 0) {
                        fadeAlpha = 0;
                    }
                }
                if (fadeAlpha > 0) {
                    // A 200 px view over 800 px of content gives a bar 200 × 200 / 800 = 50 long.
                    int barLength = (axisLength * axisLength) / contentSize;
                    int maxScroll = axisLength - contentSize;
                    // The pixel offset runs from 0 down to the negative maxScroll. Arrays.clamp
                    // takes that range and the free track length to place the bar.
                    int barPos = scrollOffset / 100;
                    barPos = Arrays.clamp(barPos, 0, 0, maxScroll, axisLength - barLength);
                    int barColor = Painter.withAlpha(scrollbarColor, fadeAlpha);
                    // With vertical set the bar sits on the bottom edge, otherwise on the right
                    // edge.
                    if (vertical) {
                        painter.fillColorRect(globalX + barPos, (globalY + screenHeight) - scrollbarWidth, barLength, scrollbarWidth, barColor);
                    } else {
                        painter.fillColorRect((globalX + screenWidth) - scrollbarWidth, globalY + barPos, scrollbarWidth, barLength, barColor);
                    }
                }
            }
        }
        painter.restoreClip();
    }

    /**
     * Items are synced before the scene updates them, and contentSize is current before input
     * decides whether scrolling applies.
     */
    @Override
    public void updateTree() {
        layoutItems();
        Scene.updateScene(this);
        computeContentSize();
        Scene.handleInput(this);
        int axisLength = vertical ? screenWidth : screenHeight;
        // Each new press decides from its start point whether this list owns the gesture.
        if (GameState.isDownNow(134217728)) {
            flinging = GameState.isStartHit(Sprite.getGlobalX(this), Sprite.getGlobalY(this), screenWidth, screenHeight);
        }
        // Fitting content is pulled back to offset 0, and a flick on a press that began here
        // selects the item under the pointer.
        if (contentSize <= axisLength) {
            scrollOffset = Arrays.approach(scrollOffset, 0, 20, Integer.MAX_VALUE, 1);
            relayout();
            if (GameState.isFlicked() && flinging) {
                selectItemAtCenter();
            }
        } else {
            boolean decelerate = true;
            if (flinging) {
                if (GameState.isMoved()) {
                    Sprite.toLocalX(this, GameState.getStartX());
                    Sprite.toLocalY(this, GameState.getStartY());
                    int delta = vertical ? GameState.getDeltaX() : GameState.getDeltaY();
                    delta *= 100;
                    scrollOffset += delta;
                    // A change of direction or a faster drag replaces velocity, and a slower drag
                    // is averaged in: 600 and 200 give 400.
                    if (delta != 0) {
                        if (delta > 0 && velocity <= 0) {
                            velocity = delta;
                        } else if (delta < 0 && velocity >= 0) {
                            velocity = delta;
                        } else if (Arrays.abs(delta) > Arrays.abs(velocity)) {
                            velocity = delta;
                        } else {
                            velocity = (velocity + delta) / 2;
                        }
                    } else {
                        velocity = 0;
                    }
                    relayout();
                    GameState.disable();
                    decelerate = false;
                } else if (GameState.isFlicked()) {
                    if (velocity == 0) {
                        relayout();
                        selectItemAtCenter();
                        decelerate = false;
                    } else {
                        velocity = 0;
                        decelerate = false;
                    }
                } else if (GameState.wasDown(134217728)) {
                    relayout();
                    decelerate = false;
                }
            }
            int maxScroll;
            if (decelerate) {
                // Past the start: capped at one viewport (200 px gives 20000), then pulled toward
                // 0 with momentum dropped.
                if (scrollOffset > 0) {
                    maxScroll = axisLength * 100;
                    if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }
                    scrollOffset = Arrays.approach(scrollOffset, 0, 20, Integer.MAX_VALUE, 1);
                    decelerate = false;
                } else {
                    // Past the end: for 200 px over 800 px, maxScroll is (200 - 800) × 100 =
                    // -60000, and the offset is pulled toward it.
                    maxScroll = (axisLength - contentSize) * 100;
                    if (scrollOffset < maxScroll) {
                        scrollOffset = Arrays.approach(scrollOffset, maxScroll, 20, Integer.MAX_VALUE, 1);
                        decelerate = false;
                    }
                }
                if (decelerate) {
                    // Momentum keeps 90% each update, for example 1000, 900, 810, and stops once
                    // it is 25 hundredths or less.
                    velocity = velocity * 90 / 100;
                    if (Arrays.abs(velocity) <= 25) {
                        velocity = 0;
                    }
                    scrollOffset += velocity;
                } else {
                    velocity = 0;
                }
                relayout();
            }
        }
        // Pushes any selectedIndex change made this update, or by outside code, out to the items.
        if (lastSelected != selectedIndex) {
            setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Records the index as pushed and sets each item's selected flag from
     * Arrays.indexMatches(index, i).
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        lastSelected = selectedIndex;
        int count = sprites.size();
        for (int i = 0; i < count; i++) {
            GridItem item = (GridItem) sprites.get(i);
            item.selected = Arrays.indexMatches(selectedIndex, i);
        }
    }

    @Override
    public void removeSprite(Sprite sprite, Actor effect) {
        Scene.removeSprite(this, sprite, effect);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Syncs sprites to the adapter by position. Surplus items past the adapter's size get update()
     * when needsCleanup is set, and the list is resized. Null slots get a new item from
     * itemFactory, so a template must exist when the adapter grows. Items whose data differs by
     * reference are rebound, and a rebound selected item or a selectedIndex past the new size
     * resets the selection to -1.
     */
    public void layoutItems() {
        if (adapter != null) {
            int count = sprites.size();
            int removed = adapter.size();
            if (count != removed) {
                for (int i = removed; i < count; i++) {
                    GridItem stale = (GridItem) sprites.get(i);
                    if (stale.needsCleanup) {
                        stale.update();
                    }
                }
                sprites.setSize(removed);
            }
            for (int i = 0; i < removed; i++) {
                BaseState data = adapter.get(i);
                GridItem item = (GridItem) sprites.get(i);
                if (item == null) {
                    GridItem fresh = itemFactory.createItem();
                    fresh.locked = true;
                    fresh.active = false;
                    fresh.parent = this;
                    fresh.parentX = posX + parentX;
                    fresh.parentY = posY + parentY;
                    fresh.bindData(data);
                    sprites.setAt(i, fresh);
                } else if (data != item.getItemData()) {
                    item.bindData(data);
                    if (item.selected) {
                        item.selected = false;
                        selectedIndex = -1;
                    }
                }
            }
            if (selectedIndex >= removed) {
                selectedIndex = -1;
            }
        }
    }

    /**
     * Five items of 30 with a gap of 2 give 5 × 32 - 2 = 158. With no items the result is
     * -itemGap, which, with a nonnegative gap, puts an empty list in updateTree's fitting branch.
     */
    public void computeContentSize() {
        int count = adapter != null ? adapter.size() : sprites.size();
        contentSize = (count * (itemSize + itemGap)) - itemGap;
    }

    /**
     * Sizes the list along the scroll axis to fit all items exactly, so contentSize then equals
     * the axis length and no scrolling occurs.
     */
    public void resizeToContent() {
        layoutItems();
        computeContentSize();
        if (vertical) {
            screenWidth = contentSize;
        } else {
            screenHeight = contentSize;
        }
    }

    /**
     * Places items at fixed strides of itemSize + itemGap from the pixel offset, forces each
     * item's length to itemSize and its cross size to the list's, and fires onShown or onHidden
     * only when visibility changes. With itemSize 30, gap 2 and an offset of -4500 (45 px), item 3
     * lands at 3 × 32 - 45 = 51.
     */
    public void relayout() {
        int count = sprites.size();
        int itemStride = itemSize + itemGap;
        int cursorX;
        int i;
        GridItem item;
        if (vertical) {
            cursorX = 0;
            for (i = 0; i < count; i++) {
                item = (GridItem) sprites.get(i);
                item.posX = cursorX + (scrollOffset / 100);
                item.screenWidth = itemSize;
                if (item.posX < screenWidth) {
                    if ((item.posX + item.screenWidth) <= 0) {
                        if (item.active) {
                            item.onHidden();
                            item.active = false;
                        }
                    } else if (!item.active) {
                        item.onShown();
                        item.active = true;
                    }
                } else if (item.active) {
                    item.onHidden();
                    item.active = false;
                }
                item.posY = 0;
                item.screenHeight = screenHeight;
                cursorX += itemStride;
            }
            return;
        }
        int cursorY = 0;
        for (i = 0; i < count; i++) {
            item = (GridItem) sprites.get(i);
            item.screenHeight = itemSize;
            item.posY = cursorY + (scrollOffset / 100);
            // An item is visible when its span overlaps 0 up to the list's height, so one ending
            // exactly at 0 counts as hidden.
            if (item.posY < screenHeight) {
                if ((item.posY + item.screenHeight) <= 0) {
                    if (item.active) {
                        item.onHidden();
                        item.active = false;
                    }
                } else if (!item.active) {
                    item.onShown();
                    item.active = true;
                }
            } else if (item.active) {
                item.onHidden();
                item.active = false;
            }
            item.posX = 0;
            item.screenWidth = screenWidth;
            cursorY += itemStride;
        }
    }
}
