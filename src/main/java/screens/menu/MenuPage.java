/*
 * Menu popup with two handled buttons, 12 and 11. Each plays a sound, performs a UI action (1 or 2
 * respectively) and then closes the page with a move animation. The page extends Sprite rather
 * than Scene, so it draws only its layout, returns no child by name, and forwards getImage to the
 * layout's bounds.
 */
package screens.menu;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;

import app.layout.AnimationCursor;
import app.layout.PageList;

import app.platform.UiAction;

import app.platform.Painter;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class MenuPage extends Sprite {
    // Fields
    public FinishHandler window;
    /**
     * The constructor replaces this initial value with the GameState singleton.
     */
    public GameState game = (GameState) MenuPage.current;
    public PageList session;
    public AnimationCursor view;

    // Methods
    public MenuPage() {
        this.game = GameState.getInstance();
        this.session = game.buildRenderInfo();
    }

    // Get image bounds by index
    @Override
    public Rect2 getImage(int index) {
        // Image bounds come straight from the layout for the given index.
        return this.view.boundsFor(index);
    }

    // Find child by name
    @Override
    public Sprite findChild(Text name, boolean recursive) {
        // No child lookup is done; the result is always null.
        return null;
    }

    // Add child to component
    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    // Draw component
    @Override
    public void draw(Painter painter) {
        // Position the layout at this sprite
        this.view.offsetX = (short)Sprite.getGlobalX(this);
        this.view.offsetY = (short)Sprite.getGlobalY(this);

        this.view.scale = Painter.withAlpha(this.zOrder, this.alpha);

        // Draw the layout
        this.view.draw(painter);
    }

    // Close this page with a move animation
    private void switchSettings() {
        // This closing path is shared by both buttons, after their action has run.
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
    }

    // Handle the pressed layout button
    @Override
    public void updateTree() {
        switch (this.view.processInput()) {
            case 12: {
                this.game.playerStats.playSound(0);
                UiAction action = this.game.stateMachine.action;
                // The UI action runs before the page starts closing.
                action.perform(1);
                this.switchSettings();
                break;
            }

            case 11: {
                this.game.playerStats.playSound(0);
                UiAction action = this.game.stateMachine.action;
                action.perform(2);
                this.switchSettings();
                break;
            }
        }
    }

    // Update component
    @Override
    public void update() {
        // Clear the render list
        this.session.clear();

        // Detach the finish handler
        if (this.window != null) {
            this.window.detach(null);
        }
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
