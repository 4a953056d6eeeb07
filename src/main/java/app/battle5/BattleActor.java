/*
 * Drives one combatant in battle as a per-tick state machine. update() advances the actor's local
 * effects, the floating hp number, and the status and aura sprites. Unless paused, it then runs
 * updateState(), and render() draws the name, hp and power panel over the sprite. Callers and
 * other actors start a state by writing stateCode, which updateState() applies on its next run:
 * the new state's entry work runs once, then its per-tick work. Steps within a state use subState
 * the same way. An attacker reaches targets through partner, opponent or teammates and sets their
 * stateCode when its blow lands, and the finished flags read by isFinished() tell when the
 * exchange is over.
 */
package app.battle5;

import app.platform.Arrays;

import app.GameState;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.pet.PetNameTable;
import app.pet.PetSortEntry;
import app.platform.Conversions;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.sprite.Box;
import app.sprite.Sprite;
import app.sprite.TileMap;

/**
 * All state is held in public fields that other actors write directly, notably stateCode, hurt and
 * travelLimit.
 */
public final class BattleActor extends BaseState {
    /**
     * Shake parameters for the hit reaction of state 3, reloaded by resetSway(); the countdown
     * runs from the period down to zero, one step per tick.
     */
    public int swayAmplitude;
    public int swayPeriod;
    public int swayCountdown;
    /**
     * Cell position the state-3 shake oscillates around, taken when a hit begins.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Skill name drawn by render() while a skill (state 5) runs; clearing it at the end of the
     * skill stops the drawing. iconOffsetX is its left screen edge.
     */
    public Text skillText;
    public int iconOffsetX;
    /**
     * Knockback motion for state 4, kept in 1/64 cell units.
     */
    public HeroConfig projectile;
    /**
     * Floating hp-change number; update() moves and fades it and drops it when its alpha runs out,
     * render() draws it.
     */
    public DamageText hitBounce;
    /**
     * Hp this actor is left with after being counterattacked, written by the opponent in its state
     * 3 and used instead of command.hp while hurt is set.
     */
    public int travelLimit;
    /**
     * Set when this actor's part of the current exchange is done; isFinished() combines it with
     * the partner's or teammates' flags.
     */
    public boolean finished;
    /**
     * Must be true for isFinished() to report done, and for releaseBurst() to drop the effect
     * sprite on buffId 0.
     */
    public boolean active;
    public PetSortEntry battleConfig;
    public AnimationCursor animation;
    /**
     * Panel nodes 2 and 3; attach() hides them so render() can draw their images clipped to the hp
     * and power fractions.
     */
    public ImageDrawNode healthBarFront;
    public ImageDrawNode healthBarBack;
    /**
     * True only during the attack-animation step; update() clears it each tick before the state
     * machine runs, and while it is set the overlays follow the center of the sprite's bounds.
     */
    public boolean attacking;
    /**
     * Destination of the four-step walk done by advanceStep().
     */
    public int startX;
    public int startY;
    /**
     * Tile maps loaded when a skill starts: the burst shown on each target and the optional hit
     * overlay; both fields are cleared once used.
     */
    public TileMap burstSprite;
    public TileMap hitSprite;
    /**
     * True while a delayed start waits out the info.group.isDead countdown; the state machine does
     * not run during it.
     */
    public boolean paused;
    /**
     * Tick countdown for steps; -1 in the attack step means the impact frame has not been reached
     * yet.
     */
    public int timer;
    /**
     * Extra countdown used before the approach (10 ticks) and before the walk home (2 ticks).
     */
    public int phase;
    /**
     * State running now. stateCode holds a requested state, or -1 when none is pending; subState
     * (requested step, -1 when none) and nextSubState (step in progress) follow the same pattern
     * inside a state.
     */
    public int state;
    public int nextSubState;
    public int subState;
    public int spriteCount;
    /**
     * Current hp: the numerator of the hp bar, set from each hit; a value at or below zero sends
     * the actor into the fade state.
     */
    public int travelled;
    /**
     * Power gauge; 100 fills the bar, and at 100 or more update() shows a status sprite.
     */
    public int power;
    // Max hp, shown after the hp on the bar and in the info popup.
    public int index;
    /**
     * 0 gives facing sign +1 and any other value -1; it also decides whether overlays are
     * mirrored.
     */
    public int direction;
    /**
     * info.group describes this actor's own move; command describes how an incoming hit resolves
     * against it: hp after the hit, block, dodge, counter and status flags.
     */
    public WaveData info;
    public BattleCommand command;
    /**
     * Per-tick movement for advanceStep() or for the straight lunges; stepCounter counts the
     * advanceStep() moves still to make.
     */
    public int stepDistance;
    public int stepY;
    public int stepCounter;
    /**
     * Last hp change, shown as the floating number; zero shows none.
     */
    public int moveDelta;
    public int swayDirection;
    public BattleScene scene = (BattleScene) current;
    public Sprite sprite = null;
    public ObjectList teammates = null;
    public BattleActor partner = (BattleActor) current;
    public BattleActor opponent = (BattleActor) current;
    public Sprite effectSprite = null;
    /**
     * Short-lived sprites owned by this actor: advanced and removed in update() and drawn by
     * render(), not by the scene layer.
     */
    public ObjectList effects = null;
    /**
     * Aura, status and shadow sprites live in the scene layer and are removed from it whenever
     * their field is cleared.
     */
    public Sprite auraSprite = null;
    public Sprite statusSprite = null;
    public Sprite shadowSprite = null;
    public GameState soundBank = (GameState) current;
    /**
     * Starts at 1 so the first updateState() enters idle.
     */
    public int stateCode = 1;
    /**
     * Home position, -1 until attach() records it; enter(), restart() and the walks back all
     * return here.
     */
    public int savedX = -1;
    public int savedY = -1;
    public UnitConfig stats;
    /**
     * Panel and fade opacity from 0 to 255; state 8 lowers it by 15 a tick.
     */
    public int alpha;
    /**
     * Marks the pending hit as a counterattack, so state 3 takes hp from travelLimit and skips the
     * command's effects; only the constructor and reset() set it false.
     */
    public boolean hurt;
    /**
     * Holder for the stun, sleep and poison overlays and the delayed-start frame counter; its
     * owner is this actor.
     */
    public SpriteHolder sprites;

    /**
     * Replaces the field defaults for soundBank and sets the holder's back reference, which the
     * paused countdown in update() uses to reach this actor.
     */
    public BattleActor() {
        this.effects = new ObjectList();
        this.stats = new UnitConfig();
        this.alpha = 255;
        this.hurt = false;
        this.soundBank = GameState.getInstance();
        this.sprites = new SpriteHolder();
        this.sprites.owner = this;
    }

    /**
     * Loads a tile map named by appending ".pak" to name, so "jiafang" becomes "jiafang.pak".
     */
    private TileMap loadEffect(Text name) {
        TileMap group = new TileMap();
        Text suffix = new Text();
        suffix = suffix.concat(".pak");
        group.loadByName(name.concatText(suffix));
        return group;
    }

    /**
     * Arms a six-tick shake of amplitude 10 that starts toward direction; state 3 then counts
     * swayCountdown down to 0.
     */
    private void resetSway(int direction) {
        this.swayDirection = direction;
        this.swayAmplitude = 10;
        this.swayPeriod = 6;
        this.swayCountdown = this.swayPeriod;
    }

    /**
     * Returns a fixed x one frame width in front of the target: facing +1 puts it that far to the
     * target's left, facing -1 to its right.
     */
    private int computeStartX(boolean useOpponent) {
        int facing = this.getFacingSign();
        int offset = Conversions.toFixed(((Box) this.sprite.frames.get(0)).width * (-facing));
        return (useOpponent ? this.opponent : this.partner).sprite.fixedX + offset;
    }

    /**
     * Makes one step per call while stepCounter is positive and returns false. The call after the
     * last step snaps to startX/startY and returns true, which absorbs the remainder lost in the
     * division by 4: for a 10-unit gap each step is 2, four steps cover 8 and the snap adds the
     * last 2.
     */
    private boolean advanceStep() {
        if (this.stepCounter > 0) {
            this.stepCounter--;
            this.sprite.moveBy(this.stepDistance, this.stepY);
            return false;
        }
        this.sprite.setFixedXY(this.startX, this.startY);
        return true;
    }

    /**
     * Drops overlays according to info.group. actionId 0 sets loopCount back to -1, every bit set,
     * so the alpha masking of state 8 starts from full opacity. targetId 0 removes the effect
     * sprite. buffId 0 on an active actor removes it and restores the normal scale of 10000.
     */
    private void releaseBurst() {
        if (this.info.group != null) {
            if (this.info.group.actionId == 0) {
                this.sprite.loopCount = -1;
            }
            if (this.info.group.targetId == 0 && this.effectSprite != null) {
                this.scene.layer.remove(this.effectSprite);
                this.effectSprite = null;
            }
        }
        if (this.effectSprite != null && this.info.group.buffId == 0 && this.active) {
            this.scene.layer.remove(this.effectSprite);
            this.effectSprite = null;
            this.sprite.scaleW = 10000;
            this.sprite.scaleH = 10000;
        }
    }

    /**
     * Screen y of the sprite's cellZ raised by 60/320 of a tile, so a 32-pixel tile puts it 6
     * pixels higher; the panel's bottom is placed here.
     */
    private int getBaseY() {
        return scene.layer.builder.toScreenY(sprite.cellZ) - Screen.getTileSize() * 60 / 320;
    }

    private int getScreenX() {
        return scene.layer.builder.toScreenX(sprite.cellX);
    }

    private int getScreenY() {
        return scene.layer.builder.toScreenY(sprite.cellZ);
    }

    private int getFacingSign() {
        return direction == 0 ? 1 : -1;
    }

    /**
     * Plays sound 45, adds a column-2 effect just above the actor to the local effects list, and
     * adds a "gedang" sprite to the scene's effect list and layer, mirrored when direction is 0.
     */
    private void showGuardEffect() {
        soundBank.playerStats.playSound(45);
        Sprite fx = Sprite.create(scene.effectGroup);
        fx.setColumn(2);
        fx.setCellPosition(getScreenX() + getFacingSign(), getScreenY() - 30);
        effects.add(fx);
        Text name = new Text();
        name = name.concat("gedang");
        Sprite tag = scene.createSpriteFrom(name);
        tag.setCellPosition(sprite.cellX, sprite.cellZ);
        scene.effects.add(tag);
        scene.layer.insert(tag);
        if (direction == 0) {
            tag.setDirection(2);
        }
    }

    /**
     * Keeps the effect sprite on the actor, one fixed unit further down in y; update() calls this
     * every tick so the effect follows the actor.
     */
    private void placeEffectAbove() {
        effectSprite.setFixedXY(sprite.fixedX, sprite.fixedY + 1);
    }

    /**
     * Creates the "yingzi" shadow only when none exists; later calls keep the same sprite, whose
     * size and position update() refreshes each tick.
     */
    private void ensureShadow() {
        if (shadowSprite == null) {
            Text name = new Text();
            name = name.concat("yingzi");
            shadowSprite = scene.createSprite(name);
            scene.layer.insert(shadowSprite);
            shadowSprite.setCellPosition(sprite.cellX, sprite.cellZ);
        }
    }

    /**
     * Clears the links to other actors and the turn data; sprites, state and position are left as
     * they are.
     */
    public final void reset() {
        hurt = false;
        partner = null;
        opponent = null;
        teammates = null;
        info = null;
        command = null;
        finished = false;
        active = false;
    }

    /**
     * Binds the actor to a scene and a private copy of the panel template, places the panel over
     * the sprite, records the home position and makes sure a shadow exists.
     */
    public final void attach(BattleScene scene, AnimationCursor template) {
        this.scene = scene;
        this.animation = template.copy();
        this.animation.frameIndex = 0;
        this.animation.refreshSize();
        int baseX = scene.layer.builder.toScreenX(this.sprite.cellX);
        int baseY = getBaseY();
        // Centers the panel on the sprite's screen x with its bottom on the base y; render()
        // repeats this every frame to follow movement.
        this.animation.offsetX = (short) (baseX - this.animation.width / 2);
        this.animation.offsetY = (short) (baseY - this.animation.height);
        final ButtonView btn = (ButtonView) this.animation.nodeAt(5);
        // The label shows the name looked up for battleConfig.id, since that assignment comes
        // last.
        btn.text = this.stats.unitName;
        btn.text = app.pet.PetNameTable.getPetName(this.battleConfig.id);
        this.healthBarFront = (ImageDrawNode) this.animation.nodeAt(2);
        this.healthBarBack = (ImageDrawNode) this.animation.nodeAt(3);
        // Hidden so the panel's own draw does not paint full bars; render() draws these images
        // itself, clipped.
        this.healthBarFront.visible = false;
        this.healthBarBack.visible = false;
        // Records the home position that enter(), restart() and the return walks go back to.
        this.savedX = this.sprite.fixedX;
        this.savedY = this.sprite.fixedY;
        ensureShadow();
        if (this.battleConfig.kind == 2 && this.sprite.tag != 30) {
            this.sprite.setFixedPosition(this.sprite.fixedX, this.sprite.fixedY, 1920);
        }
    }

    /**
     * Prepares the actor for a fresh battle: reapplies stats, requests idle, clears overlays,
     * restores full opacity, scale and visibility, and moves the sprite home. It relies on
     * attach() having set savedX/savedY.
     */
    public final void enter() {
        this.stats.applyTo(this);
        this.stateCode = 1;
        this.alpha = 255;
        this.sprite.loopCount = -1;
        this.sprites.releaseSprites();
        if (this.effectSprite != null) {
            this.scene.layer.remove(this.effectSprite);
            this.effectSprite = null;
        }
        if (this.auraSprite != null) {
            this.scene.layer.remove(this.auraSprite);
            this.auraSprite = null;
        }
        this.sprite.scaleW = 10000;
        this.sprite.scaleH = 10000;
        this.sprite.visible = true;
        this.finished = false;
        ensureShadow();
        this.sprite.setFixedXY(this.savedX, this.savedY);
    }

    /**
     * Like enter(), but leaves stats, visibility, loopCount and the shadow as they are.
     */
    public final void restart() {
        this.stateCode = 1;
        this.alpha = 255;
        this.sprites.releaseSprites();
        if (this.effectSprite != null) {
            this.scene.layer.remove(this.effectSprite);
            this.effectSprite = null;
        }
        if (this.auraSprite != null) {
            this.scene.layer.remove(this.auraSprite);
            this.auraSprite = null;
        }
        this.sprite.scaleW = 10000;
        this.sprite.scaleH = 10000;
        this.finished = false;
        this.sprite.setFixedXY(this.savedX, this.savedY);
    }

    /**
     * True only when this actor is finished and active and, if it has a partner, the partner is
     * finished too. Without a partner, every teammate must be finished, and an empty teammate list
     * counts as done. Teammates are not checked when a partner is set.
     */
    public final boolean isFinished() {
        if (!this.finished || !this.active) {
            return false;
        }
        if (this.partner != null) {
            if (!this.partner.finished) {
                return false;
            }
        } else if (this.teammates != null) {
            boolean all = true;
            int count = this.teammates.size();
            for (int i = 0; i < count; i++) {
                all &= ((BattleActor) this.teammates.get(i)).finished;
            }
            return all;
        }
        return true;
    }

    /**
     * Repositions the panel over the sprite, tints it with alpha, paints the hp and power bars by
     * clipping their images, then draws the skill text, the local effects and the damage number.
     */
    public final void render(final Painter g) {
        // State 9 is the removed state, so the panel is skipped; effects and the damage number are
        // still drawn.
        switch (this.state) {
            case 9:
                break;
            default:
                int baseX = this.scene.layer.builder.toScreenX(this.sprite.cellX);
                int baseY = getBaseY();
                this.animation.offsetX = (short) (baseX - this.animation.width / 2);
                this.animation.offsetY = (short) (baseY - this.animation.height);
                int a = this.alpha;
                // Alpha in the top byte over white: alpha 128 gives 0x80FFFFFF, and the same value
                // tints the panel and both bars.
                int alphaColor = (a << 24) | 0xFFFFFF;
                alphaColor &= ~0;
                this.animation.scale = alphaColor;
                this.animation.draw(g);
                Rect2 rect = this.animation.boundsFor(2);
                // Hp fill width: rect.width 100, travelled 30 and index 120 give 25 pixels. index
                // must be non-zero.
                int hpW = rect.width * this.travelled / this.index;
                if (this.travelled > 0) {
                    g.saveClip();
                    // Clipping to the fill width and then drawing the whole image centered in the
                    // bar reveals only its left part.
                    g.intersectClip(rect.x, rect.y, hpW, rect.height);
                    g.drawPictureOriented(this.healthBarFront.image, rect.x + rect.width / 2, rect.y + rect.height / 2, 0, 10000, 10000, alphaColor);
                    g.restoreClip();
                }
                Rect2 barRect = this.animation.boundsFor(3);
                g.saveClip();
                // Power fill: power 50 on a 100-pixel bar shows 50 pixels; unlike the hp bar, this
                // one is drawn even at 0.
                int barW = barRect.width * this.power / 100;
                g.intersectClip(barRect.x, barRect.y, barW, barRect.height);
                g.drawPictureOriented(this.healthBarBack.image, barRect.x + barRect.width / 2, barRect.y + barRect.height / 2, 0, 10000, 10000, alphaColor);
                g.restoreClip();
                if (this.skillText != null) {
                    Painter.setTextSize(16);
                    g.drawText(this.skillText, this.iconOffsetX, baseY, -65536, -1, 0x1EF);
                }
                break;
        }
        // Local effects are drawn in reverse list order.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            ((Sprite) this.effects.get(i)).draw(g, 0, 0);
        }
        // The damage number is tinted with its own alpha, which update() fades.
        if (this.hitBounce != null) {
            final DamageText b = this.hitBounce;
            int a2 = b.alpha;
            final int rgb = 0xFFFFFF;
            int alphaFinal = (a2 << 24) | rgb;
            b.sprite.scale = alphaFinal & ~0;
            b.sprite.draw(g);
        }
    }

    /**
     * One tick of the state machine. The first switch applies a pending stateCode, resets subState
     * to 0 and runs the new state's entry work once. The second switch runs the current state's
     * per-tick work in the same call. The states are 1 idle, 2 approach and attack the partner, 3
     * take a hit, 4 knockback, 5 skill on teammates, 6 guard, 7 counterattack the opponent, 8
     * fade, 9 removed, and 10 attack in place.
     */
    private void updateState() {
        boolean frameChanged = false;
        // A pending state code starts a new state.
        if (this.stateCode >= 0) {
            this.state = this.stateCode;
            this.stateCode = -1;
            this.subState = 0;
            switch (this.state) {
                case 1: {
                    this.sprite.setColumn(0);
                    break;
                }
                // Entry for the approach attack: phase 10 gives a 10-tick wait in step 0 before
                // the walk toward the partner.
                case 2: {
                    this.releaseBurst();
                    this.sprite.setColumn(0);
                    this.subState = 0;
                    this.phase = 10;
                    break;
                }
                // Entry for taking a hit: computes the hp change, applies it to travelled, arms
                // the shake around the current cell and shows the number.
                case 3: {
                    // armorLeft 0 drops the effect sprite together with the enlarged scale that
                    // came with it.
                    if (this.command != null && this.command.armorLeft == 0) {
                        this.scene.layer.remove(this.effectSprite);
                        this.effectSprite = null;
                        this.sprite.scaleW = 10000;
                        this.sprite.scaleH = 10000;
                    }
                    this.sprite.setColumn(0);
                    // A counter hit takes its hp from the travelLimit set by the opponent; the
                    // command's flags and effects are skipped.
                    if (this.hurt) {
                        this.moveDelta = this.travelLimit - this.travelled;
                    } else {
                        final SpriteHolder t = this.sprites;
                        final BattleCommand cmd = this.command;
                        // At most one status overlay is set per hit, stun before sleep before
                        // poison; each replaces any earlier sprite in its slot of the holder.
                        if (cmd.stunned == 1) {
                            if (t.shadowSprite != null) {
                                t.owner.scene.layer.remove(t.shadowSprite);
                            }
                            t.shadowSprite = t.loadSprite(new Text("xuanyun"));
                        } else if (cmd.asleep == 1) {
                            if (t.bodySprite != null) {
                                t.owner.scene.layer.remove(t.bodySprite);
                            }
                            t.bodySprite = t.loadSprite(new Text("shuimian"));
                        } else if (cmd.poisoned == 1) {
                            if (t.weaponSprite != null) {
                                t.owner.scene.layer.remove(t.weaponSprite);
                            }
                            t.weaponSprite = t.loadSprite(new Text("zhongdu"));
                        }
                        // A negative power in the command leaves the gauge unchanged.
                        if (this.command.power >= 0) {
                            this.power = this.command.power;
                        }
                        // command.hp is the hp after the hit, so travelled ends equal to it:
                        // travelled 80 and hp 65 give moveDelta -15.
                        this.moveDelta = this.command.hp - this.travelled;
                        boolean blocked = this.command.isBlocked();
                        boolean critical = this.command.critical != 0;
                        boolean dodged = this.command.isDodged();
                        // Block wins over critical, and critical over dodge; only a dodge cancels
                        // the hp change.
                        if (blocked) {
                            this.showGuardEffect();
                        } else if (critical) {
                            Sprite fx = Sprite.create(this.scene.effectGroup);
                            fx.setCellPosition(this.getScreenX() + this.getFacingSign(), this.getScreenY() - 60);
                            this.effects.add(fx);
                        } else if (dodged) {
                            this.moveDelta = 0;
                        }
                    }
                    this.travelled += this.moveDelta;
                    // The shake starts opposite the facing sign.
                    this.resetSway(this.direction == 0 ? -1 : 1);
                    this.anchorX = this.sprite.cellX;
                    this.anchorY = this.sprite.cellZ;
                    int screenX = this.getScreenX();
                    int screenY = this.getBaseY();
                    // Both signs build the number the same way, with a random value from 0 to 500
                    // passed to show(); a zero change shows no number.
                    int angle = Conversions.random(0, 500);
                    if (this.moveDelta < 0) {
                        this.hitBounce = new DamageText();
                        this.hitBounce.show(this.moveDelta, screenX, screenY, angle, this.animation);
                        break;
                    }
                    if (this.moveDelta > 0) {
                        this.hitBounce = new DamageText();
                        this.hitBounce.show(this.moveDelta, screenX, screenY, angle, this.animation);
                    }
                    break;
                }
                // Knockback entry: motion runs in 1/64 units from the current cell. For atk other
                // than 0, velocity starts at -1600 and gains 512 a tick, so the offset goes -25,
                // -42, -51, -52, -45, -30, -7 cells and passes the start on the eighth tick, which
                // ends the move.
                case 4: {
                    if (this.command.power >= 0) {
                        this.power = this.command.power;
                    }
                    this.anchorX = this.sprite.cellX;
                    this.anchorY = this.sprite.cellZ;
                    this.projectile = new HeroConfig();
                    final int dir = (this.info.group.atk == 0) ? -1 : 1;
                    final int vyTarget = -25;
                    // Parses as (dir * -25) << 6, that is dir * -1600.
                    final int vyDesired = dir * vyTarget << 6;
                    final int vx = dir * 512;
                    final HeroConfig p2 = this.projectile;
                    final int anchor = p2.targetX = this.sprite.cellX;
                    p2.velocity = vyDesired;
                    p2.acceleration = vx;
                    // direction records the sign of the first velocity, so the per-tick check
                    // knows from which side the return crossing comes.
                    p2.direction = -1;
                    if (vyDesired > 0) {
                        p2.direction = 1;
                    }
                    p2.position = anchor << 6;
                    this.soundBank.playerStats.playSound(46);
                    final Sprite disc = Sprite.create(this.scene.effectGroup);
                    disc.setColumn(1);
                    disc.setCellPosition(this.getScreenX() + this.getFacingSign() * -30, this.getScreenY() - 40);
                    this.effects.add(disc);
                    break;
                }
                // Skill entry: the skill name comes from hitCount and is placed 15 pixels to the
                // side given by atk. Tile maps are loaded for the burst and, when debuffId is 1 to
                // 4, for the "bati" overlay numbered by debuffId.
                case 5: {
                    this.sprite.setColumn(0);
                    this.releaseBurst();
                    this.skillText = PetNameTable.getPetName(this.info.group.hitCount);
                    final int dir = (this.info.group.atk == 0) ? 1 : -1;
                    this.iconOffsetX = this.scene.layer.builder.toScreenX(this.sprite.cellX) + dir * 15;
                    // On the left side the text is shifted by its own width, so it ends 15 pixels
                    // left of the sprite.
                    if (dir < 0) {
                        int textWidth = Painter.measureText(this.skillText);
                        this.iconOffsetX -= textWidth;
                    }
                    if (this.info.group.debuffId > 0 && this.info.group.debuffId <= 4) {
                        Text nameWrap = new Text();
                        nameWrap = nameWrap.concat("bati");
                        Text suffixed = nameWrap.appendInt(this.info.group.debuffId);
                        this.hitSprite = BattleScene.createPakGroup(suffixed);
                    }
                    Text burstName = Text.fromInt(this.info.group.hitCount);
                    this.burstSprite = BattleScene.createPakGroup(burstName);
                    break;
                }
                // Guard has entry work only; the actor then stays in state 6 with no per-tick work
                // until a new stateCode arrives.
                case 6: {
                    if (this.command.power >= 0) {
                        this.power = this.command.power;
                    }
                    this.showGuardEffect();
                    break;
                }
                // Attack in place: entry jumps straight to step 2, so there is no walk to the
                // partner and no walk back.
                case 10: {
                    this.releaseBurst();
                    this.sprite.setColumn(0);
                    this.subState = 2;
                    this.phase = 10;
                    break;
                }
                default:
                    break;
            }
        }
        // Set when the knockback reaches its start cell.
        boolean dirty = false;
        switch (this.state) {
            case 1: {
                this.sprite.advanceLooped();
                break;
            }
            case 2: {
                // Step-change pattern: a non-negative subState is moved into nextSubState and
                // replaced by -1, its entry work runs once, and the per-tick switch below then
                // runs that step in the same tick.
                if (this.subState >= 0) {
                    this.nextSubState = this.subState;
                    this.subState = -1;
                    switch (this.nextSubState) {
                        case 1: {
                            // The walk target is one frame width in front of the partner and one
                            // unit lower in y, reached in four steps of a quarter of the gap each.
                            this.startX = this.computeStartX(false);
                            this.startY = this.partner.sprite.fixedY + 1;
                            this.stepDistance = (this.startX - this.sprite.fixedX) / 4;
                            this.stepY = (this.startY - this.sprite.fixedY) / 4;
                            this.stepCounter = 4;
                            break;
                        }
                        case 2: {
                            this.timer = 3;
                            break;
                        }
                        // Walk home after a 2-tick pause.
                        case 5: {
                            this.phase = 2;
                            this.startX = this.savedX;
                            this.startY = this.savedY;
                            this.stepDistance = (this.startX - this.sprite.fixedX) / 4;
                            this.stepY = (this.startY - this.sprite.fixedY) / 4;
                            this.stepCounter = 4;
                            break;
                        }
                        // Attack animation: column 4, with timer -1 until the impact frame.
                        case 6: {
                            this.sprite.setColumn(4);
                            this.timer = -1;
                            break;
                        }
                        default:
                            break;
                    }
                }
                switch (this.nextSubState) {
                    case 0: {
                        if (this.phase > 0) {
                            --this.phase;
                            break;
                        }
                        this.subState = 1;
                        break;
                    }
                    case 1: {
                        if (this.advanceStep()) {
                            this.subState = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.timer > 0) {
                            --this.timer;
                            break;
                        }
                        this.subState = 6;
                        break;
                    }
                    case 5: {
                        if (this.phase > 0) {
                            --this.phase;
                            break;
                        }
                        if (this.advanceStep()) {
                            // If the partner will counter, finished stays false here; this actor
                            // finishes later, when it takes the counter hit in state 3.
                            if (!this.partner.command.isCountered()) {
                                this.finished = true;
                            }
                            this.stateCode = 1;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        this.attacking = true;
                        // With timer -1, frames advance until row 14. Timer 6 then holds the
                        // impact frame for 6 ticks, and at 0 frames run again until advanceFrame()
                        // returns true, the same signal update() uses to drop finished effects,
                        // which ends the step.
                        if (this.timer == -1) {
                            frameChanged = this.sprite.advanceFrame();
                            // Frame 14 is the moment the blow lands.
                            if (this.sprite.row == 14) {
                                if (this.info.group.row >= 0) {
                                    this.power = this.info.group.row;
                                }
                                // Blocked and plain hits send the partner to state 3 and a dodge
                                // sends it to state 4; only the plain hit also plays the
                                // normal-attack effect. The isCountered() result is not used here.
                                boolean dead = this.partner.command.isBlocked();
                                this.partner.command.isCountered();
                                boolean critHit = this.partner.command.isDodged();
                                if (dead) {
                                    this.partner.stateCode = 3;
                                } else if (critHit) {
                                    this.partner.stateCode = 4;
                                } else {
                                    this.partner.stateCode = 3;
                                    this.scene.playNormalAttack(this.partner);
                                }
                                this.timer = 6;
                            }
                        } else if (this.timer == 0) {
                            frameChanged = this.sprite.advanceFrame();
                        } else {
                            --this.timer;
                        }
                        if (frameChanged) {
                            this.attacking = false;
                            this.subState = 5;
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 3: {
                // Shakes around the anchor cell, flipping direction each tick. After 6 ticks, hp
                // at or below 0 starts the fade; otherwise the actor goes idle, or into a
                // counterattack when the command says so.
                int sway = Arrays.shakeOffset(this.swayAmplitude, this.swayDirection, this.swayPeriod, this.swayCountdown);
                --this.swayCountdown;
                this.swayDirection *= -1;
                this.sprite.setCellPosition(this.anchorX + sway, this.anchorY);
                if (this.swayCountdown <= 0) {
                    if (this.travelled <= 0) {
                        this.finished = true;
                        this.stateCode = 8;
                        break;
                    }
                    // A counter hit always ends in idle, so it is never countered back.
                    if (this.hurt) {
                        this.finished = true;
                        this.stateCode = 1;
                        break;
                    }
                    if (this.command.power >= 0) {
                        this.power = this.command.power;
                    }
                    if (this.command.isCountered()) {
                        this.stateCode = 7;
                        // Hands the opponent the hp it will have after the counter; the opponent
                        // reads it as travelLimit once hurt is set.
                        this.opponent.travelLimit = this.command.counterHp;
                        break;
                    }
                    this.finished = true;
                    this.stateCode = 1;
                    break;
                } else {
                    break;
                }
            }
            case 4: {
                // Position gains velocity, then velocity gains acceleration.
                final HeroConfig p = this.projectile;
                p.position += p.velocity;
                p.velocity += p.acceleration;
                int cellX = p.position >> 6;
                // The move ends when the cell crosses back over targetX; the position is clamped
                // there.
                if (p.direction > 0) {
                    if (cellX <= p.targetX) {
                        cellX = p.targetX;
                        p.position = cellX << 6;
                        dirty = true;
                    }
                } else if (p.direction < 0 && cellX >= p.targetX) {
                    cellX = p.targetX;
                    p.position = cellX << 6;
                    dirty = true;
                }
                cellX = (this.projectile.position >> 6);
                this.sprite.setCellPosition(cellX, this.sprite.cellZ);
                if (dirty) {
                    this.finished = true;
                    this.stateCode = 1;
                    break;
                }
                break;
            }
            case 5: {
                if (this.subState >= 0) {
                    this.nextSubState = this.subState;
                    this.subState = -1;
                    switch (this.nextSubState) {
                        case 0: {
                            // Step 0 waits 10 ticks, then waits until the burst map reports done.
                            this.timer = 10;
                            break;
                        }
                        case 1: {
                            // Lunge of 384 units a tick for 5 ticks toward the side given by atk;
                            // step 2 moves back by the same 1920.
                            this.stepDistance = ((this.info.group.atk == 0) ? 1 : -1) * 6 << 6;
                            this.timer = 5;
                            break;
                        }
                        case 2: {
                            this.stepDistance = ((this.info.group.atk == 0) ? -1 : 1) * 6 << 6;
                            this.timer = 5;
                            break;
                        }
                        case 3: {
                            this.timer = 8;
                            break;
                        }
                        default:
                            break;
                    }
                }
                switch (this.nextSubState) {
                    case 0: {
                        if (this.timer > 0) {
                            --this.timer;
                            break;
                        }
                        if (this.burstSprite.isDone()) {
                            this.subState = 1;
                            // buffId 1 with debuffId 1 to 4 adds the aura and a hidden effect
                            // sprite built from hitSprite; update() shows the effect when the
                            // aura's animation ends. The actor is scaled to 13000, against the
                            // normal 10000 restored elsewhere.
                            if (this.info.group.buffId == 1 && this.info.group.debuffId <= 4) {
                                if (this.info.group.debuffId > 0 && this.info.group.debuffId <= 4) {
                                    if (this.auraSprite != null) {
                                        this.scene.layer.remove(this.auraSprite);
                                        this.auraSprite = null;
                                    }
                                    this.auraSprite = BattleScene.createScaledSprite(this.hitSprite);
                                    this.auraSprite.setCellPosition(this.sprite.cellX, this.sprite.cellZ);
                                    if (this.direction == 1) {
                                        this.auraSprite.setDirection(2);
                                    }
                                    this.scene.layer.insert(this.auraSprite);
                                }
                                if (this.effectSprite != null) {
                                    this.scene.layer.remove(this.effectSprite);
                                }
                                this.effectSprite = BattleScene.createScaledSprite(this.hitSprite);
                                this.effectSprite.setColumn(1);
                                this.effectSprite.visible = false;
                                this.scene.layer.insert(this.effectSprite);
                                this.placeEffectAbove();
                                this.sprite.scaleW = 13000;
                                this.sprite.scaleH = 13000;
                            }
                            this.hitSprite = null;
                        }
                        break;
                    }
                    case 1: {
                        if (this.timer > 0) {
                            this.sprite.moveBy(this.stepDistance, 0);
                            --this.timer;
                            break;
                        }
                        // Plays sound 44 and drops one burst sprite on every teammate; the scene's
                        // effect list owns these sprites.
                        int n = this.teammates.size();
                        this.soundBank.playerStats.playSound(44);
                        for (int i = 0; i < n; ++i) {
                            BattleActor player = (BattleActor) this.teammates.get(i);
                            Sprite block = BattleScene.createScaledSprite(this.burstSprite);
                            block.setFixedXY(player.sprite.fixedX, player.sprite.fixedY + 1);
                            if (this.direction == 1) {
                                block.setDirection(2);
                            }
                            this.scene.layer.insert(block);
                            this.scene.effects.add(block);
                        }
                        this.burstSprite = null;
                        this.subState = 2;
                        break;
                    }
                    case 2: {
                        if (this.timer > 0) {
                            this.sprite.moveBy(this.stepDistance, 0);
                            --this.timer;
                            break;
                        }
                        this.subState = 3;
                        break;
                    }
                    case 3: {
                        if (this.timer > 0) {
                            --this.timer;
                            break;
                        }
                        // targetId 1 hits no one: the actor shows the "jueduifangyu" overlay,
                        // mirrored when direction is 0, and ends.
                        if (this.info.group.targetId == 1) {
                            this.finished = true;
                            this.stateCode = 1;
                            if (this.effectSprite != null) {
                                this.scene.layer.remove(this.effectSprite);
                            }
                            Text blockName = new Text("jueduifangyu");
                            this.effectSprite = this.scene.createSpriteFrom(blockName);
                            this.scene.layer.insert(this.effectSprite);
                            this.placeEffectAbove();
                            if (this.direction == 0) {
                                this.effectSprite.setDirection(2);
                            }
                        } else if (this.info.group.actionId != 1) {
                            int n = this.teammates.size();
                            boolean pityEffectCheck = false;
                            boolean attackEffectCheck = false;
                            TileMap bufSprite = null;
                            for (int i = 0; i < n; ++i) {
                                BattleActor player = (BattleActor) this.teammates.get(i);
                                player.stateCode = 3;
                                boolean dead = player.command.isDodged();
                                boolean buffed = player.command.isCountered();
                                // The buff map is chosen from the first teammate that has a flag,
                                // checked in the order attackDown, defenseUp, defenseDown,
                                // attackUp. It is then shown on that teammate and on every later
                                // one that does not dodge.
                                if (bufSprite == null) {
                                    if (player.command.attackDown == 1) {
                                        bufSprite = this.loadEffect(new Text("jianggong"));
                                    } else if (player.command.defenseUp == 1) {
                                        bufSprite = this.loadEffect(new Text("jiafang"));
                                    } else if (player.command.defenseDown == 1) {
                                        bufSprite = this.loadEffect(new Text("jiangfang"));
                                    } else if (player.command.attackUp == 1) {
                                        bufSprite = this.loadEffect(new Text("jiagong"));
                                    }
                                }
                                if (dead) {
                                    player.stateCode = 4;
                                } else if (bufSprite != null) {
                                    Sprite buf = BattleScene.createScaledSprite(bufSprite);
                                    buf.setFixedXY(player.sprite.fixedX, player.sprite.fixedY + 1);
                                    if (this.direction == 1) {
                                        buf.setDirection(2);
                                    }
                                    this.scene.layer.insert(buf);
                                    this.scene.effects.add(buf);
                                }
                                if (buffed) {
                                    pityEffectCheck = true;
                                }
                                if (player == this) {
                                    attackEffectCheck = true;
                                }
                            }
                            // finished stays unset when any teammate will counter. If this actor
                            // is itself a target, it keeps the hit state set in the loop and
                            // finishes from there instead of going idle.
                            if (!pityEffectCheck) {
                                this.finished = true;
                            }
                            if (attackEffectCheck) {
                                this.finished = false;
                            } else {
                                this.stateCode = 1;
                            }
                            // isActing also sets this actor's own hp to group.ticks and shows the
                            // difference.
                            if (this.info.group.isActing) {
                                this.moveDelta = this.info.group.ticks - this.travelled;
                                this.travelled += this.moveDelta;
                                int x = this.scene.layer.builder.toScreenX(this.sprite.cellX);
                                int y = this.getBaseY();
                                int as = Conversions.random(0, 500);
                                if (this.moveDelta < 0) {
                                    this.hitBounce = new DamageText();
                                    this.hitBounce.show(this.moveDelta, x, y, as, this.animation);
                                } else if (this.moveDelta > 0) {
                                    this.hitBounce = new DamageText();
                                    this.hitBounce.show(this.moveDelta, x, y, as, this.animation);
                                }
                            }
                        } else {
                            this.finished = true;
                            this.stateCode = 1;
                            this.sprite.loopCount = 1442840575;
                        }
                        // Sets the gauge from group.row and removes the skill text, so render()
                        // stops drawing it.
                        this.power = this.info.group.row;
                        this.skillText = null;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Counterattack on the opponent: wait for it to be idle, wait 13 ticks, walk in front
            // of it, pause 3 ticks, attack, pause 2 ticks and walk home. The strike marks the
            // opponent hurt, so its state 3 uses the travelLimit this actor handed over.
            case 7: {
                if (this.subState >= 0) {
                    this.nextSubState = this.subState;
                    this.subState = -1;
                    switch (this.nextSubState) {
                        case 1: {
                            this.timer = 13;
                            this.sprite.setColumn(0);
                            this.startX = this.computeStartX(true);
                            this.startY = this.opponent.sprite.fixedY + 1;
                            this.stepDistance = (this.startX - this.sprite.fixedX) / 4;
                            this.stepY = (this.startY - this.sprite.fixedY) / 4;
                            this.stepCounter = 4;
                            Sprite fx = Sprite.create(this.scene.effectGroup);
                            fx.setColumn(3);
                            fx.setCellPosition(this.getScreenX() + this.getFacingSign(), this.getScreenY() - 50);
                            this.effects.add(fx);
                            break;
                        }
                        case 2: {
                            this.timer = 3;
                            break;
                        }
                        // Steps 3 and 4 are a 4-tick lunge of 384 a tick and the move back, with
                        // the opponent struck at the turn.
                        case 3: {
                            this.stepDistance = ((this.direction == 0) ? 1 : -1) * 6 << 6;
                            this.timer = 4;
                            break;
                        }
                        case 4: {
                            this.stepDistance = ((this.direction == 0) ? -1 : 1) * 6 << 6;
                            this.timer = 4;
                            break;
                        }
                        case 5: {
                            this.phase = 2;
                            this.startX = this.savedX;
                            this.startY = this.savedY;
                            this.stepDistance = (this.startX - this.sprite.fixedX) / 4;
                            this.stepY = (this.startY - this.sprite.fixedY) / 4;
                            this.stepCounter = 4;
                            break;
                        }
                        case 6: {
                            this.sprite.setColumn(4);
                            this.timer = -1;
                            break;
                        }
                        default:
                            break;
                    }
                }
                switch (this.nextSubState) {
                    case 0: {
                        // Starts only once the opponent has returned to idle.
                        if (this.opponent.state == 1) {
                            this.subState = 1;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.timer > 0) {
                            --this.timer;
                            break;
                        }
                        if (this.advanceStep()) {
                            this.subState = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.timer > 0) {
                            --this.timer;
                            break;
                        }
                        this.subState = 6;
                        break;
                    }
                    case 3: {
                        if (this.timer > 0) {
                            this.sprite.moveBy(this.stepDistance, 0);
                            --this.timer;
                            break;
                        }
                        this.subState = 4;
                        this.opponent.stateCode = 3;
                        this.opponent.hurt = true;
                        break;
                    }
                    case 4: {
                        if (this.timer > 0) {
                            this.sprite.moveBy(this.stepDistance, 0);
                            --this.timer;
                            break;
                        }
                        this.subState = 5;
                        break;
                    }
                    case 5: {
                        if (this.phase > 0) {
                            --this.phase;
                            break;
                        }
                        if (this.advanceStep()) {
                            this.stateCode = 1;
                            this.finished = true;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        this.attacking = true;
                        if (this.timer == -1) {
                            frameChanged = this.sprite.advanceFrame();
                            if (this.sprite.row == 14) {
                                this.opponent.stateCode = 3;
                                this.opponent.hurt = true;
                                this.timer = 6;
                                this.scene.playNormalAttack(this.opponent);
                            }
                        } else if (this.timer == 0) {
                            frameChanged = this.sprite.advanceFrame();
                        } else {
                            --this.timer;
                        }
                        if (frameChanged) {
                            this.subState = 5;
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Fade: alpha drops 15 a tick, so from 255 it takes 17 ticks to reach 0, and the next
            // tick requests state 9.
            case 8: {
                if (this.alpha > 0) {
                    this.alpha -= 15;
                    if (this.alpha < 0) {
                        this.alpha = 0;
                    }
                    // The new alpha over white is ANDed into loopCount, so alpha 240 with
                    // loopCount -1 gives 0xF0FFFFFF. The result is copied to every overlay so they
                    // fade together.
                    int newL = ((this.alpha << 24) | 0xFFFFFF) & this.sprite.loopCount;
                    this.sprite.loopCount = newL;
                    if (this.effectSprite != null) {
                        this.effectSprite.loopCount = newL;
                    }
                    final SpriteHolder t = this.sprites;
                    if (t.shadowSprite != null) {
                        t.shadowSprite.loopCount = newL;
                    }
                    if (t.bodySprite != null) {
                        t.bodySprite.loopCount = newL;
                    }
                    if (t.weaponSprite != null) {
                        t.weaponSprite.loopCount = newL;
                    }
                    if (this.shadowSprite != null) {
                        this.shadowSprite.loopCount = newL;
                    }
                    if (this.statusSprite != null) {
                        this.statusSprite.loopCount = newL;
                    }
                    break;
                }
                this.stateCode = 9;
                break;
            }
            // Removed: zeroes hp and power, hides the sprite and takes its overlays out of the
            // layer. This runs every tick, and the cleared fields make later runs skip the
            // removals.
            case 9: {
                this.power = 0;
                this.travelled = 0;
                this.sprite.visible = false;
                if (this.effectSprite != null) {
                    this.scene.layer.remove(this.effectSprite);
                    this.effectSprite = null;
                }
                this.sprites.releaseSprites();
                if (this.shadowSprite != null) {
                    this.scene.layer.remove(this.shadowSprite);
                    this.shadowSprite = null;
                }
                if (this.statusSprite != null) {
                    this.scene.layer.remove(this.statusSprite);
                    this.statusSprite = null;
                }
                break;
            }
            case 10: {
                if (this.subState >= 0) {
                    this.nextSubState = this.subState;
                    this.subState = -1;
                    switch (this.nextSubState) {
                        case 2: {
                            this.timer = 3;
                            break;
                        }
                        case 6: {
                            this.sprite.setColumn(4);
                            this.timer = -1;
                            break;
                        }
                        default:
                            break;
                    }
                }
                switch (this.nextSubState) {
                    case 0: {
                        if (this.phase > 0) {
                            --this.phase;
                            break;
                        }
                        this.subState = 2;
                        break;
                    }
                    case 2: {
                        if (this.timer > 0) {
                            --this.timer;
                            break;
                        }
                        this.subState = 6;
                        break;
                    }
                    case 6: {
                        this.attacking = true;
                        if (this.timer == -1) {
                            frameChanged = this.sprite.advanceFrame();
                            if (this.sprite.row == 14) {
                                if (this.info.group.row >= 0) {
                                    this.power = this.info.group.row;
                                }
                                if (this.partner.command.isDodged()) {
                                    this.partner.stateCode = 4;
                                } else {
                                    this.partner.stateCode = 3;
                                    this.scene.playNormalAttack(this.partner);
                                    this.soundBank.playerStats.playSound(43);
                                }
                                this.timer = 6;
                            }
                        } else if (this.timer == 0) {
                            frameChanged = this.sprite.advanceFrame();
                        } else {
                            --this.timer;
                        }
                        if (frameChanged) {
                            this.stateCode = 1;
                            this.finished = true;
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * One frame for this actor: clears attacking, advances local effects, matches the status
     * sprite to power, and advances the aura and the damage number. It then handles a delayed
     * start, runs the state machine, and places the overlays and shadow relative to the sprite.
     */
    public final void update() {
        this.attacking = false;
        // Iterates in reverse so removing index i does not skip the next effect.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            Sprite sp = (Sprite) this.effects.get(i);
            if (sp.advanceFrame()) {
                this.effects.removeAt(i);
            }
        }
        // The status sprite exists only while power is at least 100; stats.range 5 picks the
        // second variant.
        if (this.power >= 100) {
            if (this.statusSprite == null) {
                Text name = new Text();
                if (this.stats.range == 5) {
                    name = name.concat("zhuangtai2");
                } else {
                    name = name.concat("zhuangtai1");
                }
                this.statusSprite = this.scene.createSpriteFrom(name);
                this.scene.layer.insert(this.statusSprite);
                this.statusSprite.setFixedXY(this.sprite.fixedX, this.sprite.fixedY + 1);
            }
        } else if (this.statusSprite != null) {
            this.scene.layer.remove(this.statusSprite);
            this.statusSprite = null;
        }
        // When the aura's animation ends, it is removed and the hidden effect sprite created with
        // it in state 5 is shown.
        if (this.auraSprite != null && this.auraSprite.advanceFrame()) {
            this.scene.layer.remove(this.auraSprite);
            this.auraSprite = null;
            this.effectSprite.visible = true;
        }
        if (this.hitBounce != null) {
            boolean dead = false;
            DamageText b = this.hitBounce;
            // In phase 0, offsetY (in 1/64 pixels) moves screenY, and value is added to offsetY
            // each tick until offsetY is zero or has the opposite sign of lifeTime. Phase 1 holds
            // for 10 ticks, counted in fontSize, then fades 15 alpha a tick, 17 ticks from 255,
            // and the number is dropped.
            switch (b.elapsed) {
                case 0: {
                    b.screenY += b.offsetY >> 6;
                    b.offsetY += b.value;
                    if (b.offsetY * b.lifeTime <= 0) {
                        b.offsetY = 0;
                        b.elapsed = 1;
                        b.fontSize = 10;
                        b.alpha = 255;
                    }
                    b.sprite.offsetY = (short) b.screenY;
                    break;
                }
                case 1: {
                    if (b.fontSize > 0) {
                        b.fontSize--;
                        b.sprite.offsetY = (short) b.screenY;
                        break;
                    }
                    b.alpha -= 15;
                    if (b.alpha <= 0) {
                        dead = true;
                        break;
                    }
                    b.sprite.offsetY = (short) b.screenY;
                    break;
                }
                default: {
                    b.sprite.offsetY = (short) b.screenY;
                    break;
                }
            }
            if (dead) {
                this.hitBounce = null;
            }
        }
        // Attack, burst and skip states may first wait for a delayed effect.
        if (!this.paused && this.stateCode >= 0) {
            // When info.group.isDead is set, the start is paused for a 20-tick countdown;
            // otherwise it goes ahead at once. An actor with neither partner nor teammates is sent
            // idle and finished instead.
            boolean skipping = this.stateCode == 10 || this.stateCode == 2 || this.stateCode == 5;
            if (skipping) {
                final SpriteHolder t = this.sprites;
                boolean z;
                if (this.info.group.isDead) {
                    t.frame = 20;
                    z = true;
                } else {
                    z = false;
                }
                this.paused = z;
                this.releaseBurst();
                if (!this.paused) {
                    this.sprites.releaseUnused(this.info.group);
                    if (this.partner == null && this.teammates == null) {
                        this.stateCode = 1;
                        this.finished = true;
                    }
                }
            }
        }
        // While paused, updateState() is not called, so the pending stateCode waits; the holder's
        // owner here is this actor.
        if (this.paused) {
            final SpriteHolder t = this.sprites;
            boolean z = false;
            if (this.info.group.isDead) {
                t.owner.sprite.advanceLooped();
                t.frame--;
                // Seven ticks into the 20-tick countdown, hp changes to group.slot, with the same
                // sway setup and floating number as entry into state 3, but the state itself does
                // not change.
                if (t.frame == 13) {
                    final BattleActor d = t.owner;
                    d.sprite.setColumn(0);
                    d.moveDelta = d.info.group.slot - d.travelled;
                    d.travelled += d.moveDelta;
                    d.resetSway((d.direction == 0) ? -1 : 1);
                    d.anchorX = d.sprite.cellX;
                    d.anchorY = d.sprite.cellZ;
                    int x = d.scene.layer.builder.toScreenX(d.sprite.cellX);
                    int y = d.getBaseY();
                    int as = Conversions.random(0, 500);
                    if (d.moveDelta < 0) {
                        d.hitBounce = new DamageText();
                        d.hitBounce.show(d.moveDelta, x, y, as, d.animation);
                    } else if (d.moveDelta > 0) {
                        d.hitBounce = new DamageText();
                        d.hitBounce.show(d.moveDelta, x, y, as, d.animation);
                    }
                }
                // The pause ends when the counter reaches 0, and the pending start then runs in
                // this same tick. An actor with no one to act on fades instead when its hp is at
                // or below 0, and otherwise goes idle.
                if (t.frame != 0) {
                    z = true;
                }
            }
            this.paused = z;
            if (!this.paused) {
                this.sprites.releaseUnused(this.info.group);
                if (this.partner == null && this.teammates == null) {
                    if (this.travelled <= 0) {
                        this.stateCode = 8;
                        this.finished = true;
                    } else {
                        this.stateCode = 1;
                        this.finished = true;
                    }
                }
                this.updateState();
            }
        } else {
            this.updateState();
        }
        // Horizontal center of the sprite's bounds in cell units.
        int bx = this.sprite.cellX + this.sprite.bounds.x + this.sprite.bounds.width / 2;
        // During the attack animation, overlays track that center rather than the sprite's cell x;
        // the effect sprite keeps its own z.
        if (this.attacking) {
            this.sprites.setLayer(bx);
            if (this.effectSprite != null) {
                this.placeEffectAbove();
                this.effectSprite.setCellPosition(bx, this.effectSprite.cellZ);
                this.effectSprite.advanceLooped();
            }
            if (this.statusSprite != null) {
                this.statusSprite.advanceLooped();
                this.statusSprite.setCellPosition(bx, this.sprite.cellZ + 1);
            }
        } else {
            this.sprites.setLayer(-1);
            if (this.effectSprite != null) {
                this.placeEffectAbove();
                this.effectSprite.advanceLooped();
            }
            if (this.statusSprite != null) {
                this.statusSprite.advanceLooped();
                this.statusSprite.setCellPosition(this.sprite.cellX, this.sprite.cellZ + 1);
            }
        }
        if (this.shadowSprite != null) {
            // Matches the shadow's scale to the sprite's scaled width: a sprite 60 wide at 13000
            // over a 40-wide shadow gives 19500.
            this.shadowSprite.scaleW = this.sprite.bounds.width * this.sprite.scaleW / this.shadowSprite.bounds.width;
            this.shadowSprite.setCellPosition(bx, this.sprite.cellZ);
        }
    }
}
