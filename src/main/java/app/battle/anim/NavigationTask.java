/*
 * Runs a longer guided sequence. It centres the farm world on object 3009 and waits for the popup
 * menu over that object, then drives the lieMingForm and mingGeForm screens through numbered
 * steps, setting autoMode, guided and phase on them as it goes. mode picks the branch: 0 ends once
 * both primaryGrid slots are filled, 1 ends once they are emptied again, 2 jumps straight to the
 * mingGeForm steps, and any other value runs through all of them. For steps 5, 8, 10, 11 and 13,
 * pickTarget also records a source and a destination rectangle, and draw sweeps an arrow between
 * their centres. Every other step draws a centred highlight.
 */
package app.battle.anim;

import app.GameState;

import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.city.ManorScene;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.gem.ui.GemScreen;
import ui.fate.hunt.LieMingScreen;
import game.role.Hero;

public final class NavigationTask extends Sprite {
    /**
     * Handler that update() forwards to.
     */
    public FinishHandler sprite;
    /**
     * Branch selector read in steps 3, 4, 5 and 10; the constructor leaves it at 0.
     */
    public int mode;
    /**
     * Source rectangle of the arrow sweep. In steps 8 and 11 it also serves as the fallback
     * rectangle while a sweep runs.
     */
    public Rect2 target;
    /**
     * Rectangle whose centre the arrow moves toward.
     */
    public Rect2 destination;
    public int stepX;
    public int stepY;
    /**
     * Frames since the last step change, reset whenever a requested step is applied.
     */
    public int counter;
    public GameState client = (GameState) NavigationTask.current;
    /**
     * -1 means no sweep is running. Otherwise it holds the frames left in the current sweep,
     * counted down in draw.
     */
    public int status;
    /**
     * Frames per sweep. It is also the divisor in computeSteps, so it must not be 0.
     */
    public int time;

    /**
     * Starts with step 0 requested and no sweep running.
     */
    public NavigationTask() {
        locked = true;
        client = GameState.getInstance();
        userFlags = 0;
        status = -1;
        time = 30;
    }

    /**
     * Applies the same gating as the other guide tasks: null while a request is pending, while the
     * task is being removed, or while the map state or save base is busy. Several cases also set
     * target and destination and start a sweep. Because both draw and updateTree call this method,
     * those fields are refreshed every frame.
     */
    private Rect2 pickTarget() {
        Rect2 rect = null;
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !Sprite.hasChildren(client.saveBase)) {
            switch (userData) {
                case 1:
                    {
                        MapObject npc = client.farmNpcs.findById(3009);
                        if (npc != null) {
                            rect = Scene.findView(client.saveBase, client.farmWorldView, npc.objectId);
                            break;
                        }
                    }
                // Reached for steps with no case of their own (0 and 7), and by fall-through from
                // case 1 when object 3009 is missing.
                default:
                    rect = null;
                    break;
                case 2:
                    rect = Scene.findView(client.mapState, client.popMenu, 18);
                    break;
                case 3:
                    rect = Scene.findView(client.mapState, client.lieMingForm, 200);
                    break;
                case 4:
                    rect = Scene.findView(client.mapState, client.lieMingForm, 200);
                    break;
                // Steps 5 and 10 refresh target and destination on every call, from lieMingForm
                // view 1000 or 1001 toward view 9. They start a sweep only when status is -1.
                case 5:
                    rect = Scene.findView(client.mapState, client.lieMingForm, 1000);
                    target = rect;
                    destination = Scene.findView(client.mapState, client.lieMingForm, 9);
                    if (status == -1) {
                        status = time;
                        computeSteps();
                    }
                    break;
                case 6:
                    rect = Scene.findView(client.mapState, client.messageBox, 3);
                    break;
                case 7:
                    rect = Scene.findView(client.mapState, client.lieMingForm, 6);
                    break;
                // Picks the first non-empty secondaryGrid slot, but only while no sweep is
                // running; its view id is the slot index plus 1000. Once a sweep runs, the loop
                // matches nothing and rect falls back to the target already chosen, which keeps
                // the arrow anchored. Example: slots [null, gem] give view 1001.
                case 8:
                    {
                        boolean found = false;
                        GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                        findItem: {
                            if (screen != null) {
                                int count = screen.gemBag.secondaryGrid.size();
                                for (int index = 0; index < count; index++) {
                                    if ((Hero) screen.gemBag.secondaryGrid.get(index) != null && status == -1) {
                                        rect = target = Scene.findView(client.mapState, client.mingGeForm, index + 1000);
                                        destination = Scene.findView(client.mapState, client.mingGeForm, 2000);
                                        found = true;
                                        break findItem;
                                    }
                                }
                            }
                            rect = null;
                        }
                        if (rect == null) {
                            rect = target;
                        }
                        if (found && status == -1) {
                            status = time;
                            computeSteps();
                        }
                        break;
                    }
                case 9:
                    rect = Scene.findView(client.mapState, client.mingGeForm, 1);
                    break;
                case 10:
                    rect = Scene.findView(client.mapState, client.lieMingForm, 1001);
                    target = rect;
                    destination = Scene.findView(client.mapState, client.lieMingForm, 9);
                    if (status == -1) {
                        status = time;
                        computeSteps();
                    }
                    break;
                // Works like step 8, except the destination is mingGeForm view 16 instead of 2000.
                case 11:
                    {
                        boolean found;
                        GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                        findItem: {
                            if (screen != null) {
                                int count = screen.gemBag.secondaryGrid.size();
                                for (int index = 0; index < count; index++) {
                                    if ((Hero) screen.gemBag.secondaryGrid.get(index) != null && status == -1) {
                                        rect = target = Scene.findView(client.mapState, client.mingGeForm, index + 1000);
                                        destination = Scene.findView(client.mapState, client.mingGeForm, 16);
                                        found = true;
                                        break findItem;
                                    }
                                }
                            }
                            found = false;
                            rect = null;
                        }
                        if (rect == null) {
                            rect = target;
                        }
                        if (found && status == -1) {
                            status = time;
                            computeSteps();
                        }
                        break;
                    }
                case 12:
                    rect = Scene.findView(client.mapState, client.messageBox, 3);
                    break;
                // Step 13 sweeps from mingGeForm view 17 to view 2000.
                case 13:
                    rect = Scene.findView(client.mapState, client.mingGeForm, 17);
                    target = rect;
                    destination = Scene.findView(client.mapState, client.mingGeForm, 2000);
                    if (status == -1) {
                        status = time;
                        computeSteps();
                    }
                    break;
                case 14:
                    rect = Scene.findView(client.mapState, client.messageBox, 3);
                    break;
            }
        }
        return rect;
    }

    // per-frame movement from target centre to destination centre, in 1/64 pixel units
    private void computeSteps() {
        // status is reset to time before the division, so every call starts a fresh sweep. Both
        // target and destination must be set before the call.
        status = time;
        // Example: a target at x 90 with width 20 has centre 100, and a destination at x 290 with
        // width 20 has centre 300. (300 - 100) << 6 is 12800, and 12800 / 30 gives stepX 426.
        // Integer division drops the remainder, so the end point can fall slightly short of the
        // exact centre.
        stepX = (destination.x + destination.width / 2 - target.x - target.width / 2 << 6) / status;
        stepY = (destination.y + destination.height / 2 - target.y - target.height / 2 << 6) / status;
    }

    @Override
    public final Sprite findChild(Text key, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (sprite != null) {
            sprite.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // pickTarget runs first, so target, destination and status are current before the arrow is
        // placed.
        Rect2 rect = pickTarget();
        switch (userData) {
            case 5:
            case 8:
            case 10:
            case 11:
            case 13:
                if (target != null && destination != null) {
                    // Elapsed frames are time - status. With centre 100, stepX 426 and status 0,
                    // the sum is 6400 + 30 * 426 = 19180, and 19180 >> 6 gives arrowX 299.
                    int arrowX = (target.x + target.width / 2 << 6) + (time - status) * stepX >> 6;
                    int arrowY = (target.y + target.height / 2 << 6) + (time - status) * stepY >> 6;
                    // status counts down to 0 and is then reset to time, so the sweep repeats. A
                    // status of -1 is left as it is.
                    if (status > 0) {
                        status--;
                    } else if (status == 0) {
                        status = time;
                    }
                    int color = Painter.multiplyColor(zOrder, alpha);
                    // The multiplied colour is passed through renderer.loopCount. Frame 4 is
                    // drawn, and the renderer is then set back to frame 0.
                    client.missionData.renderer.loopCount = color;
                    client.missionData.renderer.setFrame(4, 0);
                    client.missionData.renderer.draw(painter, arrowX, arrowY);
                    client.missionData.renderer.setFrame(0, 0);
                    break;
                }
            // Arrow steps that lack either rectangle fall through to the plain centred highlight.
            default:
                if (rect != null) {
                    int color = Painter.multiplyColor(zOrder, alpha);
                    client.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, color);
                }
                break;
        }
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        // A non-negative userFlags becomes the current step, userFlags drops to -1 and counter
        // restarts, so a request takes effect on the next frame.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            counter = 0;
            switch (userData) {
                // Entering step 0 centres the world view on object 3009, or removes the task if
                // the object is missing.
                case 0:
                    {
                        MapObject npc = client.farmNpcs.findById(3009);
                        if (npc != null) {
                            ((ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true)).centerOn(npc.x, npc.y);
                            break;
                        }
                        parent.removeSprite(this, null);
                        break;
                    }
                default:
                    break;
            }
        }
        switch (userData) {
            case 0:
                // Step 0 waits until counter exceeds 2, then holds while the map state still has
                // sprites. clearLists is called once, at counter 30. When the map state is empty
                // the task requests step 1.
                if (counter > 2) {
                    if (client.mapState.sprites.size() > 0) {
                        if (counter == 30) {
                            client.clearLists();
                        }
                        break;
                    }
                    userFlags = 1;
                }
                break;
            case 1:
                {
                    // The centre point of the popup is hit-tested against the land. Config index
                    // 3009 requests step 2; any other tile, or no tile, requests step 0, which
                    // centres the view again.
                    Sprite popup = client.mapState.findChild(client.popMenu, true);
                    if (popup != null) {
                        ManorScene scene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                        int centerX = popup.posX + popup.screenWidth / 2;
                        int posY = popup.posY;
                        MapObject land = scene.getLandAt(centerX, popup.screenHeight / 2 + posY);
                        if (land == null) {
                            userFlags = 0;
                            break;
                        }
                        if (land.config.index == 3009) {
                            userFlags = 2;
                            break;
                        }
                        userFlags = 0;
                    }
                    break;
                }
            // Step 2 moves to 3 once lieMingForm is present.
            case 2:
                if (client.mapState.findChild(client.lieMingForm, true) != null) {
                    userFlags = 3;
                }
                break;
            case 3:
                {
                    // Step 3 routes by mode: 2 goes to 7 and 1 goes to 5. Otherwise it sets
                    // autoMode and waits for primaryGrid slot 0 or slot 1 to be filled, then moves
                    // to 4.
                    LieMingScreen screen = (LieMingScreen) client.mapState.findChild(client.lieMingForm, true);
                    if (mode == 2) {
                        userFlags = 7;
                        break;
                    }
                    if (mode == 1) {
                        userFlags = 5;
                        break;
                    }
                    screen.autoMode = true;
                    if (screen.gemState.primaryGrid.get(0) != null || screen.gemState.primaryGrid.get(1) != null) {
                        userFlags = 4;
                    }
                    break;
                }
            case 4:
                {
                    // Step 4 waits until both slots are filled. Mode 0 then ends the task, and any
                    // other mode moves to 5 with status -1 so a new sweep can start.
                    LieMingScreen screen = (LieMingScreen) client.mapState.findChild(client.lieMingForm, true);
                    screen.autoMode = true;
                    if (screen.gemState.primaryGrid.get(0) != null && screen.gemState.primaryGrid.get(1) != null) {
                        if (mode == 0) {
                            parent.removeSprite(this, null);
                            break;
                        }
                        userFlags = 5;
                        status = -1;
                    }
                    break;
                }
            case 5:
                {
                    // Step 5 keeps autoMode on and moves to 10 once slot 0 is empty; mode 2 jumps
                    // to 7.
                    LieMingScreen screen = (LieMingScreen) client.mapState.findChild(client.lieMingForm, true);
                    screen.autoMode = true;
                    if (mode == 2) {
                        userFlags = 7;
                        break;
                    }
                    if ((Hero) screen.gemState.primaryGrid.get(0) == null) {
                        userFlags = 10;
                        status = -1;
                    }
                    break;
                }
            case 7:
                {
                    // Step 7 waits for mingGeForm, then marks it guided, sets phase 1 and clears
                    // status before step 8.
                    GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                    if (screen != null) {
                        screen.guided = true;
                        status = -1;
                        userFlags = 8;
                        screen.phase = 1;
                    }
                    break;
                }
            case 8:
                {
                    // Step 8 moves to 11 with phase 0 as soon as the screen has pending heroes or
                    // secondaryGrid slot 0 is empty.
                    GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                    if (screen.pendingHeroes.size() > 0) {
                        userFlags = 11;
                        screen.phase = 0;
                        status = -1;
                        break;
                    }
                    if ((Hero) screen.gemBag.secondaryGrid.get(0) == null) {
                        userFlags = 11;
                        screen.phase = 0;
                        status = -1;
                    }
                    break;
                }
            case 9:
                // Step 9 ends the task once mingGeForm is gone.
                if ((GemScreen) client.mapState.findChild(client.mingGeForm, true) == null) {
                    parent.removeSprite(this, null);
                }
                break;
            case 10:
                {
                    // Step 10 waits for slot 1 to be empty. Mode 1 then ends the task, and any
                    // other mode continues at 7; mode 2 goes to 7 right away.
                    LieMingScreen screen = (LieMingScreen) client.mapState.findChild(client.lieMingForm, true);
                    screen.autoMode = true;
                    if (mode == 2) {
                        userFlags = 7;
                        break;
                    }
                    if ((Hero) screen.gemState.primaryGrid.get(1) == null) {
                        if (mode == 1) {
                            parent.removeSprite(this, null);
                            break;
                        }
                        userFlags = 7;
                    }
                    break;
                }
            case 11:
                {
                    // Step 11 goes to 12 while a dialog is open. Otherwise it scans every
                    // secondaryGrid slot and moves to 13 with phase 2 only when all of them are
                    // empty; an empty grid counts as all empty.
                    GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                    if (screen.dialog != null) {
                        userFlags = 12;
                        break;
                    }
                    boolean allEmpty = true;
                    int count = screen.gemBag.secondaryGrid.size();
                    for (int index = 0; index < count; index++) {
                        allEmpty = (Hero) screen.gemBag.secondaryGrid.get(index) != null ? false : allEmpty;
                    }
                    if (allEmpty) {
                        userFlags = 13;
                        status = -1;
                        screen.phase = 2;
                    }
                    break;
                }
            case 12:
                {
                    // Step 12 moves to 13 with phase 2 once getExpValues is positive.
                    GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                    if (screen.gemBag.getExpValues() > 0) {
                        userFlags = 13;
                        status = -1;
                        screen.phase = 2;
                    }
                    break;
                }
            case 13:
                {
                    // Both checks run. If a dialog is open and getExpValues is 0, the later
                    // assignment wins and the step becomes 9.
                    GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                    if (screen.dialog != null) {
                        userFlags = 14;
                    }
                    if (screen.gemBag.getExpValues() == 0) {
                        userFlags = 9;
                        screen.phase = 0;
                    }
                    break;
                }
            case 14:
                {
                    // Step 14 returns to 9 with phase 0 once the dialog has closed.
                    GemScreen screen = (GemScreen) client.mapState.findChild(client.mingGeForm, true);
                    if (screen.dialog == null) {
                        userFlags = 9;
                        screen.phase = 0;
                    }
                    break;
                }
            default:
                break;
        }
        // counter is incremented after the step logic, so the frame that applies a change sees 0.
        counter++;
        Rect2 rect = pickTarget();
        // disable() is called when there is no target rectangle, or when isMoved() is false and
        // the rectangle is covered by neither isPointerHit nor isHit.
        if (rect == null || !app.platform.GameState.isMoved() && !app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) && !app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height)) {
            app.platform.GameState.disable();
        }
    }

    /**
     * Busy only while the task itself has children.
     */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
