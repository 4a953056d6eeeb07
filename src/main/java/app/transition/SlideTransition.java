/*
 * Slides the outgoing and incoming scene together across the transition region, one step per
 * update, over length steps. Direction 0 pushes the old scene right while the new one enters from
 * the left, 1 pushes it down with the new one coming from above, 2 pushes it left with the new one
 * coming from the right, and 3 pushes it up with the new one coming from below. Any other
 * direction only counts steps.
 */
package app.transition;

import sprite.Scene;
import app.engine.Transition;
import app.platform.Painter;
import sprite.Sprite;

public final class SlideTransition extends Transition {
public int direction;
public int length;

/**
 * 初始化滑动过渡动画。
 * 分别设置旧场景和新场景的激活状态，并立即执行一次动画步进。
 */
public static void start(SlideTransition transition, Scene from, Scene to) {
  Transition.setScenes(transition, from, to);
  transition.direction = 2;
  // With length 10, eleven updates, including the one start makes, place the scenes at steps 0 to
  // 10.
  transition.length = 10;
  if (from != null) {
  from.interactive = false;
  from.pressed = true;
  from.autoUpdate = false;
  from.active = true; }
  if (to != null) {
  to.interactive = false;
  to.pressed = true;
  to.autoUpdate = true;
  to.active = true; }
  transition.update(); }
/**
 * 更新滑动过渡动画。
 * 逐帧计算出通过线性插值得到的水平/垂直位移值，并更新新旧场景的绘制范围。
 * 当步进超过预设时长后，销毁旧场景，恢复新场景的交互状态，并标记过渡完成。
 */
public final void update() {
  switch (direction) {
  case 0: {
  int offset = step * width / length;
  if (fromScene != null) {
  int x = left + offset;
  Sprite.setBounds(fromScene, x, top, width, height); }
  if (toScene != null) { 
  int startX = left - width; 
  int x = startX + offset;
  Sprite.setBounds(toScene, x, top, width, height); }
   break; }

  case 1: {
  int offset = step * height / length;
  if (fromScene != null) {
  int y = top + offset;
  Sprite.setBounds(fromScene, left, y, width, height); }
  if (toScene != null) {
  int startY = top - height;
  int y = startY + offset;
  Sprite.setBounds(toScene, left, y, width, height); }
  break; }

  case 2: {
  // Example: width 480, length 10 and step 3 give offset 144, so the old scene sits at left - 144
  // and the new one at left + 336; at step 10 the new one reaches left.
  int offset = step * width / length;
  if (fromScene != null) {
  int x = left - offset;
  Sprite.setBounds(fromScene, x, top, width, height); }
  if (toScene != null) {
  int startX = left + width;
  int x = startX - offset;
  Sprite.setBounds(toScene, x, top, width, height); }
  break; }

  case 3: {
  int offset = step * height / length;
  if (fromScene != null) {
  int y = top - offset;
  Sprite.setBounds(fromScene, left, y, width, height); }
  if (toScene != null) {
  int startY = top + height;
  int y = startY - offset;
  Sprite.setBounds(toScene, left, y, width, height); }
  break; } }
  step++;
  // The check follows the increment, so the final position, with the offset equal to the full
  // width or height, is set before the old scene is removed.
  if (step > length) {
    if (fromScene != null) {
      fromScene.parent.removeSprite(fromScene, null);
      fromScene = null; }
    if (toScene != null) {
      toScene.interactive = true;
      toScene.pressed = false; }
  done = true; } }
public final void draw(Painter painter ) { }
}
