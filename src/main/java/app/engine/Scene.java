/*
 * Base for game scenes that forwards drawing, updating, child bookkeeping and lookup to the static
 * helpers of sprite.Scene and sprite.Sprite, each called with this scene; getImage supplies no
 * image for any slot.
 */
package app.engine;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Sprite;

public class Scene extends sprite.Scene {
/**
 * Set by SceneManager.createScene to the number the scene was created for; otherwise left at its
 * default.
 */
public int kind;
  @Override public Rect2 getImage(int slot) { return null; }

public void draw(Painter painter ) { drawScene(this, painter);}
@Override
public void update() { resetSprites(this); }

@Override 
public void updateTree() { 
updateScene(this);
handleInput(this);
}
@Override 
public void addChild(Actor child) { Sprite.addPending(this, child); }
@Override 
public 
void addSprite(Sprite sprite, Actor actor) { addSprite(this, sprite, actor); }
@Override 
public boolean isBusy() { return Sprite.hasChildren(this); }
@Override 
public Sprite findChild(Text key, boolean deep) { return findSprite(this, key, deep); }
@Override 
public void removeSprite(Sprite sprite, Actor actor) { removeSprite(this, sprite, actor); }
}
