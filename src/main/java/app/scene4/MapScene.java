/*
 * Startup scene that, on its first step, loads page 9 of the game's render info into a full-screen
 * view and stops sound, then acts on one-shot requests posted in userFlags. Request 0 shows frame
 * 5, queries RetryWorker and posts request 1. Request 1 shows frame 0 and initialises the SDK,
 * after which every step asks game.saveBase for scene kind 1 with no transition and a cleared
 * history.
 */
package app.scene4;

import app.platform.GameConfig;

import app.account.SdkManager;
import app.engine.Scene;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.notice2.NoticeScreen;
import app.platform.Painter;
import app.resource.ResourceLoader;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Sprite;

public final class MapScene extends Scene {
  public boolean started;
  public AnimationCursor view;
  public PageList layer;

  public MapScene() {
  game.noticeScreen = new NoticeScreen();
  game.noticeScreen.load();
  }
  @Override public final Rect2 getImage(int slot) { return null; }

  @Override
  public final void update() {
    // layer is only created by the first updateTree, so update must not run before it.
    layer.clear();
    sprite.Scene.resetSprites(this);
    ResourceLoader.reset();
  }
/**
 * 绘制当前界面
 */
  @Override public final void draw(Painter painter) {
  if (started) {
  TransformedNode anim = (TransformedNode)view.nodeAt(3);
  if (anim != null) { int h = anim.image.getHeight();
  // Scales node 3 from the screen height and the image height, which must not be zero:
  // screenHeight 480 and h 240 give 480 * 10000 / 240 = 20000 for both offsets.
  anim.offsetX = screenHeight * 10000 / h;
  anim.offsetY = anim.offsetX; }
  view.draw(painter);
  }
  }
/**
 * 更新界面状态与游戏逻辑
 */
  @Override
  public final void updateTree() {
  if (!started) {
  started = true;
  ResourceLoader.notifyIfPending();
  layer = game.buildRenderInfo();
  layer.load(9, -1);
  view = layer.createView(9);
  view.setBounds(0, 0, screenWidth, screenHeight);
  GameConfig cfg = GameConfig.getInstance();
  app.platform.Sound.stopSound(); }
  // userFlags is consumed once: it is copied into userData and reset to -1, so the inner switch
  // runs once per request while userData keeps driving the switch below on every step.
  if (userFlags != -1) { userData = userFlags; userFlags = -1;
  switch (userData) {
  case 0: view.frameIndex = 5;
  app.net.RetryWorker.isAvailable();
  userFlags = 1; break;
  case 1: view.frameIndex = 0;
  SdkManager sdk = SdkManager.getInstance();
  app.account.SdkManager.initSdk();
  break; } }
  switch (userData) {
  case 1:
  SdkManager sdk = SdkManager.getInstance();
  app.account.SdkManager.isSupported();
  game.saveBase.createScene(1, 0, true);
  break; } }

  @Override public final void addChild(Actor child) { Sprite.addPending(this, child); }
  @Override public final void addSprite(Sprite sprite, Actor childActor) { Scene.addSprite(this, sprite, childActor); }
  @Override public final
  void removeSprite(Sprite sprite, Actor childActor) { Scene.removeSprite(this, sprite, childActor); }
  @Override public final boolean isBusy() { return Sprite.hasChildren(this); }
  @Override public final Sprite findChild(Text spriteName, boolean fuzzy) { return Scene.findSprite(this, spriteName, fuzzy); }
}
