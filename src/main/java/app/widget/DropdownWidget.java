/*
 * A slider that picks an integer between start and end: arrow events step it, dragging the thumb
 * sets it from the pointer, and the value is clamped and reported to listener only when it
 * changes. init must run first, since it builds the view from layout 54 and takes node 9 as the
 * thumb; updateTree then places the thumb along track node 6.
 */
package app.widget;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.Painter;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class DropdownWidget extends Sprite {
    public GameState assets = (GameState) DropdownWidget.current;
    public AnimationCursor screen;
    public PageList renderer;
    /**
     * Current value, kept within start to end by updateTree.
     */
    public int value;
    public FinishHandler listener;
    public int start;
    public int end;
    public AnchoredNode dataset;

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect2 getImage(int i) {
        return null;
    }

    @Override
    public final void update() {
        this.renderer.clear();
    }

    public final void init(int start, int end, int value, FinishHandler listener) {
        this.start = start;
        this.end = end;
        this.value = value;
        this.listener = listener;
        // assets is replaced with GameState.getInstance, whatever current held.
        this.assets = GameState.getInstance();
        this.renderer = this.assets.buildRenderInfo();
        this.renderer.load(54, -1);
        this.screen = this.renderer.createView(54);
        this.dataset = (AnchoredNode) this.screen.nodeAt(9);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        int x = Sprite.getGlobalX(this);
        int y = Sprite.getGlobalY(this);
        this.screen.setBounds(x, y, this.screenWidth, this.screenHeight);
        this.screen.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.screen.draw(painter);
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        int next = this.value;
        // Events 7 and 8 step the value down and up.
        switch (this.screen.processInput()) {
            case 7: {
                --next;
                break;
            }
            case 8: {
                ++next;
                break;
            }
        }
        // Track (6) and thumb (9) bounds are read after input, so both the drag and the layout use
        // the same positions.
        Rect2 track = this.screen.boundsFor(6);
        Rect2 thumb = this.screen.boundsFor(9);
        // Dragging the thumb maps the pointer position onto the value range.
        if (this.screen.currentNode().getFocused() == this.dataset) {
            int pointerX = app.platform.GameState.getPointerX();
            int low = this.start * 100;
            int trackEnd = track.x + track.width - 1;
            int high = this.end * 100;
            // The range is scaled by 100 and 50 is added before dividing, so the result rounds to
            // the nearest value: 549 gives 5, 550 gives 6.
            next = (Arrays.interpolate(pointerX, track.x, low, trackEnd, high) + 50) / 100;
        }
        // Clamping also undoes a step past an end, so stepping down at start leaves the value
        // unchanged and sends no event.
        next = Arrays.clamp(next, this.start, this.end);
        if (this.value != next) {
            this.value = next;
            if (this.listener != null) {
                // The listener receives the new value in an IntHolder via detach.
                IntHolder holder = new IntHolder();
                holder.value = this.value;
                this.listener.detach(holder);
            }
        }
        LayoutNode node = this.dataset;
        // With start equal to end there is no range to interpolate over, so the thumb is centred
        // on the track's left edge.
        if (this.start == this.end) {
            int x = track.x - thumb.width / 2 - this.screen.offsetX;
            int y = track.y - (thumb.height - track.height) / 2 - this.screen.offsetY;
            node.layout(this.screen.width, this.screen.height, x, y, thumb.width, thumb.height);
        } else {
            int left = track.x - thumb.width / 2;
            // The thumb's centre travels from the track's left edge to its last pixel; e.g.
            // track.x 100, width 200 and thumb width 20 give x from 90 to 289.
            int right = track.x + track.width - thumb.width / 2 - 1;
            int x = Arrays.interpolate(this.value, this.start, left, this.end, right) - this.screen.offsetX;
            // y centres the thumb vertically on the track; positions are made relative to the
            // view's offsets.
            int y = track.y - (thumb.height - track.height) / 2 - this.screen.offsetY;
            node.layout(this.screen.width, this.screen.height, x, y, thumb.width, thumb.height);
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
