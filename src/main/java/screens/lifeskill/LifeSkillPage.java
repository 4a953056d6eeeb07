/*
 * Shows a page whose label reports the player's resource value 8, and closes the page with a move
 * animation when layout button 1 is pressed. The constructor pushes a server-logic pack and builds
 * the render list. update pops that pack, clears the list, resets sprites and detaches the finish
 * handler, so construction and update bracket the page's life. draw rewrites the label every frame
 * from the text template, then draws the layout and then the child scene on top of it.
 */
package screens.lifeskill;

import app.platform.Rect2;
import app.platform.Text;

import app.layout.ButtonView;
import app.layout.AnimationCursor;
import app.layout.PageList;

import app.platform.Painter;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class LifeSkillPage extends Scene {
    // Fields
    public FinishHandler window;
    public PageList session;
    public AnimationCursor view;
    public ButtonView label;
    public Text text;
    

    // Methods
    public LifeSkillPage() {
        game.serverLogic.pushPak();
        // The render list is built here and cleared in update.
        this.session = game.buildRenderInfo();
    }

    // Find child by name
    @Override
    public Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    // Get image bounds by index
    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    // Add child to component
    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    // Remove child with callback
    @Override
    public void removeSprite(Sprite sprite, Actor callback) {
        Scene.removeSprite(this, sprite, callback);
    }

    // Draw component
    @Override
    public void draw(Painter painter) {
        // Position the layout at this sprite
        this.view.offsetX = (short)Sprite.getGlobalX(this);
        this.view.offsetY = (short)Sprite.getGlobalY(this);

        this.view.scale = Painter.withAlpha(this.zOrder, this.alpha);

        // The value is read fresh on every frame, so the label follows any change to resource 8
        // while the page is open.
        Text count = Text.fromInt(game.player.resources.getValue(8));
        // text holds the $0 template and this method never overwrites it, so replaceAll finds the
        // token again on every frame.
        this.label.text = this.text.replaceAll(game.tokenDollar0, count);
        // Draw the layout
        this.view.draw(painter);

        Scene.drawScene(this, painter);
    }

    // Handle the pressed layout button
    @Override
    public void updateTree() {
        Scene.updateScene(this);
        // Input is polled after the scene update; only button 1 is handled, and any other result
        // falls through to handleInput.
        switch (this.view.processInput()) {
            case 1:
                game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                // The animation is passed to the parent as the callback of this removal.
                this.parent.removeSprite(this, anim);
                break;
        }

        Scene.handleInput(this);
    }

    // Add sprite with callback
    @Override
    public void addSprite(Sprite sprite, Actor callback) {
        Scene.addSprite(this, sprite, callback);
    }

    // Update component
    @Override
    public void update() {
        // Clear the render list
        this.session.clear();
        
        Scene.resetSprites(this);
        // Pairs with the pushPak call in the constructor.
        game.serverLogic.popPak();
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
