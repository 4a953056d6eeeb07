/*
 * Base for actors that hand over between two scenes: it holds the covered region, the outgoing and
 * incoming scene, a phase pair and a step counter, while its own draw and update do nothing.
 */
package app.engine;

import app.platform.Painter;
import app.platform.Screen;
import sprite.Actor;

public class Transition extends Actor {
public int phase;
public int nextPhase;
public int left = 0;
public int top = 0;
public int width = Screen.getCellCount();
public int height = Screen.getTileSize();
public sprite.Scene fromScene = (sprite.Scene)current;
public sprite.Scene toScene = (sprite.Scene)current;
public int step = 0;

public static void setScenes(Transition transition, sprite.Scene from, sprite.Scene to) {
transition.fromScene = from;
transition.toScene = to; }

public void draw(Painter painter) {} 
public void update() {} }
