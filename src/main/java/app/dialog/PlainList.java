/*
 * Scrolling strip of items bound to an adapter list, with dragging, momentum, snap-back and tap
 * selection. Each updateTree first syncs item sprites to the adapter, then sums item lengths, then
 * reads input to move the offset. It lays the items out from that offset and calls onShown or
 * onHidden as items enter or leave the viewport. Offsets and velocities are held in hundredths of
 * a pixel and divided by 100 only at layout and draw time. With vertical set, items run along x
 * using their widths; otherwise they run along y, and each item is stretched to the list's other
 * dimension.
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

public final class PlainList extends Scene {
    public ObjectList adapter;
    public boolean vertical;
    public int selectedIndex;
    public int itemGap;
    public int scrollbarColor;
    public FinishHandler listener;
    /**
     * True when the current press started inside the list; drags, flicks and holds are acted on
     * only while it holds.
     */
    public boolean flinging;
    // kept in hundredths of a pixel
    public int offset;
    /**
     * Summed item lengths plus gaps along the scroll axis, in whole pixels, rebuilt by
     * layoutStacked every update.
     */
    public int contentSize;
    /**
     * Per-update offset change in hundredths of a pixel, set from drags and decayed while
     * coasting.
     */
    public int velocity;
    /**
     * Scrollbar alpha: 128 while velocity is nonzero, then lowered by 8 per draw, so the bar fades
     * out over 16 draws.
     */
    public int fadeAlpha;
    /**
     * Selection last pushed to the items; starting at -2 against selectedIndex -1 forces the first
     * updateTree to run setSelectedIndex.
     */
    public int lastSelected;
    public int scrollbarWidth;
    /**
     * Template that supplies new items in syncItems and is updated together with the list.
     */
    public GridItem itemFactory;

    /**
     * Reads screenWidth or screenHeight, so the list's size should be set first. The offset starts
     * one full viewport length along the scroll axis, times 100, so items begin that far out and
     * are pulled back toward 0 on later updates.
     */
    public static void setup(PlainList list, boolean vertical, ObjectList adapter, GridItem template, FinishHandler callback) {
        list.vertical = vertical;
        list.adapter = adapter;
        if (template != null) {
            list.itemFactory = template;
            template.locked = true;
        }
        if (list.vertical) {
            list.offset = list.screenWidth * 100;
        } else {
            list.offset = list.screenHeight * 100;
        }
        list.listener = callback;
    }

    public PlainList() {
        itemGap = 0;
        selectedIndex = -1;
        lastSelected = -2;
        scrollbarWidth = 4;
        fadeAlpha = 0;
        scrollbarColor = 0;
    }

    /**
     * Selects the item under the current pointer, but only when the press started inside the list.
     * The first item whose rect contains the pointer wins, and no hit leaves the selection alone.
     * On a hit, input is disabled and selectedIndex is set. If a listener exists, a sound plays
     * and the listener receives the item's data.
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
            if (listener != null) {
                game.playerStats.playSound(0);
                BaseState data = item.getItemData();
                listener.detach(data);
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
     * Clips to the list's global rect while the scene draws and restores the clip last, so drawing
     * after this one is not clipped. The scrollbar appears only when content overflows.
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
                    // Bar length is the visible fraction of the track: a 200 px view over 800 px
                    // of content gives 200 × 200 / 800 = 50.
                    int barLength = (axisLength * axisLength) / contentSize;
                    int maxScroll = axisLength - contentSize;
                    // The offset becomes pixels. Its range runs from 0 down to maxScroll, which is
                    // negative when content overflows (-600 in the example above). Arrays.clamp
                    // takes that range together with the free track length to place the bar.
                    int barPos = offset / 100;
                    barPos = Arrays.clamp(barPos, 0, 0, maxScroll, axisLength - barLength);
                    int barColor = Painter.withAlpha(scrollbarColor, fadeAlpha);
                    // With vertical set, the bar runs along the bottom edge; otherwise it runs
                    // along the right edge.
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
     * Order matters: items are synced before layoutStacked reads them by index, and contentSize is
     * current before the input step decides whether scrolling applies.
     */
    @Override
    public void updateTree() {
        syncItems();
        Scene.updateScene(this);
        layoutStacked();
        Scene.handleInput(this);
        int axisLength = vertical ? screenWidth : screenHeight;
        // Each new press decides from its start point whether this list owns the gesture.
        if (GameState.isDownNow(134217728)) {
            flinging = GameState.isStartHit(Sprite.getGlobalX(this), Sprite.getGlobalY(this), screenWidth, screenHeight);
        }
        // Content that fits never scrolls. The offset is pulled toward 0, and a flick on a press
        // that began here selects the item under the pointer.
        if (contentSize <= axisLength) {
            offset = Arrays.approach(offset, 0, 20, Integer.MAX_VALUE, 1);
            layoutItems();
            if (GameState.isFlicked() && flinging) {
                selectItemAtCenter();
            }
        } else {
            boolean decelerate = true;
            if (flinging) {
                if (GameState.isMoved()) {
                    Sprite.toLocalX(this, GameState.getStartX());
                    Sprite.toLocalY(this, GameState.getStartY());
                    // Drag delta along the scroll axis, scaled to hundredths.
                    int delta = vertical ? GameState.getDeltaX() : GameState.getDeltaY();
                    delta *= 100;
                    offset += delta;
                    if (delta != 0) {
                        // A change of direction replaces velocity outright, and a faster drag in
                        // the same direction replaces it too. A slower drag is averaged in:
                        // velocity 600 and delta 200 give 400.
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
                    layoutItems();
                    GameState.disable();
                    decelerate = false;
                } else if (GameState.isFlicked()) {
                    if (velocity == 0) {
                        layoutItems();
                        selectItemAtCenter();
                        decelerate = false;
                    } else {
                        velocity = 0;
                        decelerate = false;
                    }
                } else if (GameState.wasDown(134217728)) {
                    layoutItems();
                    decelerate = false;
                }
            }
            int maxScroll;
            // Coasting runs only when no gesture was consumed this update.
            if (decelerate) {
                // Past the start (positive offset): the offset is capped at one viewport, so 200
                // px gives 20000. It is then pulled back toward 0 and momentum is dropped.
                if (offset > 0) {
                    maxScroll = axisLength * 100;
                    if (offset > maxScroll) {
                        offset = maxScroll;
                    }
                    offset = Arrays.approach(offset, 0, 20, Integer.MAX_VALUE, 1);
                    decelerate = false;
                } else {
                    // Past the end: maxScroll is the most negative offset allowed, e.g. (200 -
                    // 800) × 100 = -60000, and the offset is pulled toward it.
                    maxScroll = (axisLength - contentSize) * 100;
                    if (offset < maxScroll) {
                        offset = Arrays.approach(offset, maxScroll, 20, Integer.MAX_VALUE, 1);
                        decelerate = false;
                    }
                }
                if (decelerate) {
                    // Momentum keeps 90% each update and stops at 25 hundredths or less: 1000
                    // becomes 900, then 810, and so on.
                    velocity = velocity * 90 / 100;
                    if (Arrays.abs(velocity) <= 25) {
                        velocity = 0;
                    }
                    offset += velocity;
                } else {
                    velocity = 0;
                }
                layoutItems();
            }
        }
        // Pushes a selectedIndex changed by syncItems, selectItemAtCenter or outside code out to
        // the items.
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
     * Makes the sprite list mirror the adapter by position. Surplus items past the adapter's size
     * get update() when needsCleanup is set, and then the list is resized. Null slots get a new
     * item from itemFactory, which therefore must exist when the adapter grows. Items whose data
     * object differs by reference are rebound. A rebound selected item, or a selectedIndex past
     * the new size, resets the selection to -1. Without an adapter nothing changes.
     */
    public void syncItems() {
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
     * Stretches each item across the list's other dimension and sums lengths along the scroll axis
     * with one gap between neighbours: three 40 px items with a 4 px gap give 3 × 44 - 4 = 128.
     * With no items, contentSize stays 0. The count comes from the adapter when present, so
     * sprites must already be synced to it.
     */
    private void layoutStacked() {
        Sprite item;
        int count = adapter != null ? adapter.size() : sprites.size();
        contentSize = 0;
        if (count <= 0) {
            return;
        }
        int i;
        if (vertical) {
            for (i = 0; i < count; i++) {
                item = (Sprite) sprites.get(i);
                item.posY = 0;
                item.screenHeight = screenHeight;
                contentSize += item.screenWidth + itemGap;
            }
        } else {
            for (i = 0; i < count; i++) {
                item = (Sprite) sprites.get(i);
                item.posX = 0;
                item.screenWidth = screenWidth;
                contentSize += item.screenHeight + itemGap;
            }
        }
        contentSize -= itemGap;
    }

    /**
     * Sizes the list along the scroll axis to fit all items exactly. Afterwards contentSize equals
     * the axis length, so updateTree treats the content as fitting.
     */
    public void resizeToContent() {
        syncItems();
        layoutStacked();
        if (vertical) {
            screenWidth = contentSize;
        } else {
            screenHeight = contentSize;
        }
    }

    /**
     * Jumps to the end of overflowing content: a 200 px view over 500 px gives (200 - 500) × 100 =
     * -30000, so the last item sits at the far edge. Content that fits leaves the offset
     * unchanged.
     */
    public void clampOffset() {
        syncItems();
        layoutStacked();
        if (vertical) {
            if (screenWidth < contentSize) {
                offset = (screenWidth - contentSize) * 100;
            }
        } else if (screenHeight < contentSize) {
            offset = (screenHeight - contentSize) * 100;
        }
    }

    /**
     * Places items back to back from the pixel offset, using each item's own length plus the gap.
     * onShown or onHidden fires only when an item crosses into or out of the viewport, and active
     * records the last state. An item is visible when its span overlaps 0 up to the list's length,
     * so an item ending exactly at 0 is hidden.
     */
    private void layoutItems() {
        int cursorX;
        int i;
        GridItem item;
        int count = sprites.size();
        if (vertical) {
            cursorX = 0;
            for (i = 0; i < count; i++) {
                item = (GridItem) sprites.get(i);
                item.posX = cursorX + (offset / 100);
                cursorX += item.screenWidth + itemGap;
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
            }
            return;
        }
        int cursorY = 0;
        for (i = 0; i < count; i++) {
            item = (GridItem) sprites.get(i);
            item.posY = cursorY + (offset / 100);
            cursorY += item.screenHeight + itemGap;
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
        }
    }
}
