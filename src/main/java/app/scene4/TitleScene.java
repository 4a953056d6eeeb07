/*
 * Title scene that first makes sure the save at game.saveSlot.path holds the int 1, deleting and
 * rewriting it otherwise, then on its first step loads page 9 of the render info into a
 * full-screen view. Its constructor posts request 3, so its first step asks game.saveBase for
 * scene kind 2 with no transition and a cleared history. Under request 0 it shows frame 4 and
 * polls the view each step for a sound choice.
 */
package app.scene4;

import app.platform.GameConfig;

import app.engine.Scene;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.notice2.NoticeScreen;
import app.platform.Painter;
import app.resource.ResourceLoader;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;
import sprite.Actor;
import sprite.Sprite;

public final class TitleScene extends Scene {
  public boolean started;
  public AnimationCursor view;
  public PageList layer;

  public TitleScene() {
  game.noticeScreen = new NoticeScreen();
  game.noticeScreen.load();
  boolean needInit = true;
  if (ResourceFile.exists(game.saveSlot.path)) {
  ResourceFile file = new ResourceFile();
  file.mode = 2;
  file.loadResource(game.saveSlot.path);
  // A file whose first int is anything but 1 is deleted and then rewritten below; a file holding 1
  // is kept as it is.
  if (file.readInt() != 1) {
  ResourceFile.delete(game.saveSlot.path); } else
  { needInit = false; } }
  if (needInit) {
  // Cached entries matched by the .sav text are dropped before the new file holding the single int
  // 1 is saved.
  ResourceFile.clearCache(new Text(".sav"));
  ResourceFile file = new ResourceFile();
  file.mode = 2;
  file.writeInt(1);
  file.save(game.saveSlot.path); }
  userFlags = 3;
  }
  @Override public final Rect2 getImage(int slot) { return null; }

  @Override
  public final void update() {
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
  // Same scaling as in MapScene: screenHeight 480 and an image height of 240 give 20000; the image
  // height must be nonzero.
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
  if (userFlags != -1) { userData = userFlags; userFlags = -1;
  switch (userData) {
  case 0: view.frameIndex = 4; break;
  case 3: game.saveBase.createScene(2, 0, true); break; } }
  switch (userData) {
  // Action 16 turns sound on and 17 turns it off; either one posts request 3, so the next step
  // opens kind 2. Any other action leaves the scene waiting.
  case 0: int action = view.processInput();
  if (action == 16) {
  game.playerStats.setSoundEnabled(true);
  userFlags = 3; }
  else if (action == 17) {
  game.playerStats.setSoundEnabled(false);
  userFlags = 3; } break; } }

  @Override public final void addChild(Actor child) { Sprite.addPending(this, child); }
  @Override public final void addSprite(Sprite sprite, Actor childActor) { Scene.addSprite(this, sprite, childActor); }
  @Override public final
  void removeSprite(Sprite sprite, Actor childActor) { Scene.removeSprite(this, sprite, childActor); }
  @Override public final boolean isBusy() { return Sprite.hasChildren(this); }
  @Override public final Sprite findChild(Text spriteName, boolean fuzzy) { return Scene.findSprite(this, spriteName, fuzzy); }
}
