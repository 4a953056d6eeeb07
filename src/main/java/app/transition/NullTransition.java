/*
 * A transition that moves and draws nothing; createScene marks it done as soon as it is made.
 */
package app.transition;

import app.engine.Transition;
import app.platform.Painter;

public final class NullTransition extends Transition {

  @Override public final void update() {}

  @Override public final void draw(Painter painter) {}
}
