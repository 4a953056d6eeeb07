/*
 * Root scene that holds the current game scene as a child and switches between scenes. createScene
 * builds the scene for a kind number, pushes the kind being left onto history and hands the old
 * and new scene to a transition that swaps, fades or slides them. restoreScene pops history to
 * return to the previous kind with a fade. If the current scene is still waiting to fade in,
 * createScene points that running fade at the new scene instead of starting another transition.
 */
package app.engine;

import app.battle2.TopPopup;
import app.battle6.DungeonScene;
import app.battle6.FightScreen;
import app.battle8.EditorScreen;
import app.city.LevelScene;
import game.manor.startup.LoginScene;
import app.mine2.MineScene2;
import app.pet.ui.PetListScreen;
import app.platform.IntList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceLoader;
import app.scene4.MapScene;
import app.scene4.TitleScene;
import app.server.ServerSelectState;
import app.session.BattleScreen;
import app.state.login.LoginState;
import app.transition.FadeTransition;
import app.transition.NullTransition;
import app.transition.SlideTransition;
import app.village13.VillageScene;
import game.battle.action.StageScreen;
import game.escort.EscortScene;
import game.manor.BootScene;
import game.manor.ManorScene;
import sprite.Actor;
import sprite.Sprite;

public final class SceneManager extends sprite.Scene {
public ScenePool pool;
public SceneQueue queue;
public IntList history;
/** Kind of the current scene, -1 before the first createScene. */
public int currentKind = -1;

public SceneManager() { pool = new ScenePool(); queue = new SceneQueue(); history = new IntList(); }
/**
 * Kinds 0-17 map to scene classes; any other kind throws.
 * Modes: 0 none, 1 fade, 2-5 slide in directions 2, 0, 3 and 1.
 */
public final sprite.Scene createScene(int kind, int transitionMode, boolean clearHistory) {
// This reset and the history clearing below run before the kind is checked, so an unknown kind
// still clears history before it throws.
ResourceLoader.reset();
if (clearHistory) { history.clear(); }
sprite.Scene prev = null;
// The current scene is the last child (the one opened last): while a transition runs, the first
// is the scene being taken away, which that transition already removes.
if (sprites.size() > 0) prev = (sprite.Scene)sprites.get(sprites.size() - 1); 
ScenePool pool = this.pool;
sprite.Scene scene;
switch(kind) {
case 0: scene = new LoginState(); break;
case 1: scene = new TitleScene(); break;
case 2: scene = new BootScene(); break;
case 3: scene = new ManorScene(); break;
case 4: scene = new LevelScene(); break;
case 5: scene = new VillageScene(); break;
case 6: scene = new DungeonScene(); break;
case 7: scene = new FightScreen(); break;
case 8: scene = new EscortScene(); break;
case 9: scene = new TopPopup(); break;
case 10: scene = new StageScreen(); break;
case 11: scene = new PetListScreen(); break;
case 12: scene = new MineScene2(); break;
case 13: scene = new ServerSelectState(); break;
case 14: scene = new LoginScene(); break;
case 15: scene = new BattleScreen(); break;
case 16: scene = new MapScene(); break;
case 17: scene = new EditorScreen(); break;
default: scene = null; break;
} 
if (scene == null) { throw new IllegalArgumentException("unknown scene kind " + kind); }
if (scene instanceof Scene) { ((Scene) scene).kind = kind; }
// The first scene pushes nothing, so -1 never enters history. Example: opening kind 1 and then
// kind 2 leaves history [1] and currentKind 2.
if (prev != null) { history.add(currentKind); }
currentKind = kind;
// The tap that opened the scene goes no further this step (active again after the next update).
app.platform.GameState.disable();
// A scene still waiting for its fade-in (never updated: nothing to release) gives way at once: the
// running fade brings in the new scene instead and takes away only the scene it was taking away.
Transition arriving = prev != null && !prev.active ? arrivingBy(prev) : null;
if (arriving != null) {
  prev.needsCleanup = false;
  removeSprite(this, prev, null);
  // The new scene takes the flags a fade gives its incoming scene, so the fade's phase 1 switches
  // it on; it is added with no actor of its own.
  arriving.toScene = scene;
  scene.interactive = false;
  scene.pressed = true;
  scene.autoUpdate = false;
  scene.active = false;
  addSprite(this, scene, null);
  return scene; }
SceneQueue queue = this.queue;
Transition tran = null;
// A mode outside 0-5 leaves tran null: the old scene is removed at once, the new one is added
// without a transition, and its flags stay as constructed.
switch(transitionMode) {
case 0: Transition temp = new NullTransition();
  Transition.setScenes(temp, prev, scene);
    if (prev != null) {
      prev.interactive = false;
      prev.pressed = false;
      prev.autoUpdate = false;
      prev.active = true;
      prev.removing = true; }
    if (scene != null) {
      scene.interactive = true;
      scene.pressed = false;
      scene.autoUpdate = true;
      scene.active = true; }
      // Marked done at once, so the swap needs no animation steps; the old scene is only flagged
      // as removing.
      temp.done = true;
      tran = temp;
    break;
case 1: FadeTransition temp2 = new FadeTransition();
  Transition.setScenes(temp2, prev, scene);
    // Each fade phase lasts 15 steps. With no previous scene the fade starts at phase 1 and only
    // brings the new scene in; otherwise phase 0 darkens the old one first.
    temp2.duration = 15;
    if (prev == null) { temp2.nextPhase = 1; }
    else { temp2.nextPhase = 0;
      prev.interactive = false;
      prev.pressed = true;
      prev.autoUpdate = false;
      prev.active = true; }
    if (scene != null) {
      scene.interactive = false;
      scene.pressed = true;
      scene.autoUpdate = false;
      scene.active = false; }
    temp2.update();
    tran = temp2;
    break;
case 2: SlideTransition temp3 = new SlideTransition();
  // start has already positioned both scenes once, with its default direction 2 at step 0; the
  // direction assigned next governs every later update.
  SlideTransition.start(temp3, prev, scene);
temp3.direction = 2;
    tran = temp3;
break;
case 3: SlideTransition temp4 = new SlideTransition();
  SlideTransition.start(temp4, prev, scene);
temp4.direction = 0;
    tran = temp4;
break;
case 4: SlideTransition temp5 = new SlideTransition();
  SlideTransition.start(temp5, prev, scene);
temp5.direction = 3;
    tran = temp5;
break;
case 5: SlideTransition temp6 = new SlideTransition();
  SlideTransition.start(temp6, prev, scene);
temp6.direction = 1;
    tran = temp6;
break;
} 
if (tran == null) { removeSprite(this, prev, null); }
addSprite(this, scene, tran);
return scene;
}
/** The running (or just queued) transition that brings the scene in, or null. */
private Transition arrivingBy(sprite.Scene scene) {
// One index walks children and then pendingChildren: with 2 children and 1 pending, i = 2 reads
// pendingChildren.get(0). Finished transitions are skipped.
for (int i = 0; i < children.size() + pendingChildren.size(); i++) {
  Object actor = i < children.size() ? children.get(i) : pendingChildren.get(i - children.size());
  if (actor instanceof Transition && !((Transition) actor).done && ((Transition) actor).toScene == scene) {
    return (Transition) actor; } }
return null; }
@Override public final Rect2 getImage(int slot) { return null; }
public final void draw(Painter painter ) { drawScene(this, painter);}
@Override
public final void update() { resetSprites(this); }

@Override 
public final void updateTree() { 
updateScene(this);
handleInput(this);
}
@Override 
public final void addChild(Actor child) { Sprite.addPending(this, child); }
@Override 
public final 
void addSprite(Sprite sprite, Actor actor) { addSprite(this, sprite, actor); }
@Override 
public final boolean isBusy() { return Sprite.hasChildren(this); }
@Override 
public final Sprite findChild(Text key, boolean deep) { return findSprite(this, key, deep); }
@Override 
public final void removeSprite(Sprite sprite, Actor actor) { removeSprite(this, sprite, actor); }
public final sprite.Scene restoreScene() {
// Needs a non-empty history; with none, idx is -1. Example: history [1, 2] with kind 5 showing
// pops 2, createScene pushes 5 giving [1, 5], and the removal below leaves [1] with currentKind 2.
int idx = history.size() - 1;
int kind = history.get(idx);
history.removeAt(idx);
sprite.Scene scene = createScene(kind, 1, false);
// 移除 createScene 刚记录的当前场景
history.removeAt(idx);
return scene; }
}
