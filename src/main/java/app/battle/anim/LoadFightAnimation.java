/*
 * Starts a battle from a packed config, then waits for the farm view to return before removing
 * itself. On entering state 0, updateTree reads the first entry of data/fightanimate.pak as UTF-8
 * text and parses it into a ConfigNode. It then hands that config to BattleUtil.startBattle inside
 * a hidden, unskippable BeastInfoPage. From the fourth tick on, the task removes itself as soon as
 * a ManorScene is found under farmWorldView.
 */
package app.battle.anim;

import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle4.BeastInfoPage;
import app.city.ManorScene;
import app.config.ConfigNode;
import app.fight.FightResult;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.resource.ResourcePack;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class LoadFightAnimation
extends Sprite {
    public GameState world = (GameState) current;
    public int stepTicks;
    /**
     * When set, update() notifies it through detach(null).
     */
    public FinishHandler owner;

    /**
     * Only state 0 has a region: anchored at the origin, with width from Screen.getCellCount() and
     * height from Screen.getTileSize(). The result is null while a state change is pending, while
     * the sprite is being removed, while mapState is busy or while saveBase has children.
     */
    private Rect2 buildStep() {
        Rect2 rect = null;
        if (this.userFlags < 0 && !this.removing && !this.world.mapState.isBusy() && !Sprite.hasChildren(this.world.saveBase)) {
            switch (this.userData) {
                case 0: {
                    rect = new Rect2();
                    rect.x = 0;
                    rect.y = 0;
                    rect.width = Screen.getCellCount();
                    rect.height = Screen.getTileSize();
                }
            }
        }
        return rect;
    }

    public LoadFightAnimation() {
        this.locked = true;
        this.world = GameState.getInstance();
        this.userFlags = 0;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void update() {
        if (this.owner != null) {
            this.owner.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        this.buildStep();
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        // The load and battle start sit in the entry block, so they run once per commit of state 0
        // rather than every tick.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            this.stepTicks = 0;
            switch (this.userData) {
                case 0: {
                    Text path = new Text("data/fightanimate.pak");
                    ResourcePack pack = new ResourcePack();
                    pack.load(path);
                    Text configText = Text.fromUtf8(pack.getEntry(0).data);
                    ConfigNode config = new ConfigNode();
                    config.parse(configText);
                    FightResult petInfo = new FightResult();
                    BeastInfoPage page = new BeastInfoPage();
                    page.petInfo = petInfo;
                    page.visible = false;
                    PathResult pathResult = new PathResult();
                    // The parsed config is passed as the path of a reachable PathResult, which
                    // becomes the page's battleState.
                    pathResult.reachable = true;
                    pathResult.path = config;
                    page.canSkip = false;
                    page.veto = false;
                    page.battleState = pathResult;
                    BattleUtil.startBattle(page, null);
                }
            }
        }
        switch (this.userData) {
            case 0: {
                // Waits past the first three ticks, then ends once a ManorScene is present under
                // farmWorldView in saveBase.
                if (this.stepTicks <= 2 || (ManorScene) Scene.findSprite(this.world.saveBase, this.world.farmWorldView, true) == null) break;
                this.parent.removeSprite(this, null);
            }
        }
        ++this.stepTicks;
        Rect2 rect = this.buildStep();
        // disable() is called unless the pointer is still and inside the rectangle.
        if (rect != null && !app.platform.GameState.isMoved()) {
            if (!(app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) || app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height))) {
                app.platform.GameState.disable();
            }
        } else {
            app.platform.GameState.disable();
        }
    }
}
