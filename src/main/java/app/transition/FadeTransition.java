/*
 * Fades to black over duration steps, removes the outgoing scene, then fades back in while the
 * incoming scene updates, enabling its input only at the end.
 */
package app.transition;

import app.engine.Transition;
import app.platform.Painter;

public final class FadeTransition extends Transition{
public int duration;
public final void draw(Painter painter ) {
// duration must be above zero; with duration 15 and step 5 the alpha is 85.
int alpha = step * 255 / duration;
switch(phase) {
case 0:
  int dark = Painter.withAlpha(0, alpha);
  painter.fillColorRect(left, top, width, height, dark);
  break;
case 1:
  int bright = Painter.withAlpha(0, 255 - alpha);
    painter.fillColorRect(left, top, width, height, bright);
    break;
} }
public final void update() {
  // A phase placed in nextPhase starts on the following update and resets step, so phase 0
  // finishes on one update and phase 1 begins on the next.
  if (nextPhase >= 0) {
  phase = nextPhase; nextPhase = -1;
  switch (phase) {
  case 0: break;
  case 1:
  if (toScene != null) {
    toScene.interactive = false;
    toScene.pressed = true;
    toScene.autoUpdate = true;
    toScene.active = true; }
  break; }
  step = 0; }

  switch(phase) {
  case 0:
  if (step >= duration) {
    if (fromScene != null) {
      fromScene.parent.removeSprite(fromScene, null);
      fromScene = null; }
    nextPhase = 1; }
  else step++;
  break;
  case 1:
  step++;
  if (step >= duration) {
    if (toScene != null) {
      toScene.interactive = true;
      toScene.pressed = false; }
    done = true; } break; } }
}
