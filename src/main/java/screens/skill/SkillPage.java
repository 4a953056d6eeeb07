/*
 * Skill popup that draws its layout and closes with a move animation when button 3 is pressed. Its
 * label and text fields are used by SkillTip, which writes the label from the text template when a
 * ranking response arrives. The render list is built in the constructor and cleared in update.
 */
package screens.skill;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;

import app.platform.Painter;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.Sprite;

public final class SkillPage extends Sprite {
    // Fields
    public ButtonView label;
    public Text text;
    /**
     * The constructor replaces this initial value with the GameState singleton.
     */
    public GameState game = (GameState) SkillPage.current;
    public PageList session;
    public AnimationCursor view;

    // Methods
    public SkillPage() {
        this.game = GameState.getInstance();
        this.session = game.buildRenderInfo();
    }

    // Get image bounds by index
    @Override
    public Rect2 getImage(int index) {
        // Image bounds are forwarded to the layout.
        return this.view.boundsFor(index);
    }

    // Find child by name
    @Override
    public Sprite findChild(Text name, boolean recursive) {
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

    // Handle the pressed layout button
    @Override
    public void updateTree() {
        // Only button 3 is handled; other results are ignored.
        switch (this.view.processInput()) {
            case 3:
                this.game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                // The animation is passed to the parent as the callback of this removal.
                this.parent.removeSprite(this, anim);
                break;
        }
    }

    // Update component
    @Override
    public void update() {
        // Clear the render list
        this.session.clear();
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
