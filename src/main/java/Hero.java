/*
 * Hero models the player's soldier as world pixels, a facing, a weapon, life and gun heat. Static
 * fields hold the upgrade values that every Hero shares. move() and setPath() change the position
 * and set a per-frame moved flag. updateState() turns that flag into the walk animation and also
 * runs the stun knock-back, gun cooling and the death check. updateAttack() fires through
 * ArcadeScene or ProjectileManager and adds heat. Changes to life and heat are pushed to the Hud
 * bars, and render() draws the layers bottom-anchored at the feet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The soldier. World position: x is the body centre, y the feet; the cell is {x/20, y/20}.
 * Facing: 0 down, 1 up, 2 right, 3 left. State: 0 normal, 1 hit-stun, 2 dead.
 * Weapon w (0-4) is also the stat row of WeaponStats and the shop category.
 */
final class Hero implements Actor {
    /**
     * Sound id for each weapon index 0-4, looked up by updateAttack; it needs five entries to
     * match the weapon cycle in switchWeapon.
     */
    private static final int[] shotSounds = {8, 10, 20, 9, 21};
    /** Weapon-0 COOLING upgrade. */
    static int speedBonus;
    /** Weapon-3 COOLING upgrade. */
    static int damageBonus;
    /**
     * Shared cap on life: setLifeAndSync clamps to it, and the level bar is drawn against it.
     */
    private static int maxLife = 2000;
    /**
     * Each stage takes a flat 10 off every hit, after the resistance percent is applied.
     */
    private static int attackStage;
    /**
     * Percent taken off type-0 hits: damage is multiplied by (100 - percent) / 100, so 25 leaves
     * 75%.
     */
    private static int lifeLossPercent;
    /**
     * The same reduction for type-1 hits.
     */
    private static int armorPercent;
    /** Weapon-3 shots fired while FIRE is held. */
    private static int boost;

    /** Straight step in px per frame. */
    public int widthHalf = 3;
    /** Diagonal step per axis. */
    public int heightHalf = 2;
    /**
     * Screen position worked out by the last render call: world position plus the view offset.
     */
    public int screenX;
    public int screenY;

    /**
     * World pixels: x is the body centre and y the feet line.
     */
    private int x;
    private int y;
    private int facing;
    private int state;
    private int weapon;
    /**
     * Kept between 0 and maxLife; applyDamage stops it at 0.
     */
    private int life;
    /**
     * A single array updated in place by updateCell, so a caller holding the result of getTilePos
     * sees later moves.
     */
    private final int[] tilePos = new int[2];
    private final Sprite bodyRun;
    private final Sprite bodyStand;
    private final Sprite headRun;
    private final Sprite headStand;
    private final Sprite gunVert;
    private final Sprite gunHoriz;
    private final Sprite gunBack;
    private final Sprite gunFront;
    private final Sprite[] shots;
    /**
     * Set by move and setPath during a frame; updateState copies it into walking and clears it, so
     * movement has to happen before updateState in the frame.
     */
    private boolean moved;
    private boolean walking;
    /**
     * Walk frame 0-3 within the row for the current facing.
     */
    private int step;
    private int stepTicks;
    /**
     * Blocks move, updateAttack and switchWeapon, but not setPath, so scripted walks still run
     * while input is locked.
     */
    private boolean locked;
    private boolean arrowVisible = true;
    private boolean removed;
    /**
     * Knock-back per frame in 1/16 px: 48 moves 3 px a frame while stunned. Magnitudes under 16
     * give no movement, because the division truncates.
     */
    private int knockX;
    private int knockY;
    private long stunEnd;
    /**
     * The muzzle flash is drawn until this time.
     */
    private long shotEnd;
    private long lastShot;
    /**
     * Time of the last updateState; resetHitTimer measures the pause from it.
     */
    private long lastTick;
    /**
     * Gun heat 0-100; only weapons 0 and 3 raise it.
     */
    private int heat;
    /**
     * Set when heat reaches 100 and cleared only once heat falls back to 0.
     */
    private boolean overheated;
    /**
     * 1-based index of the waypoint pair that setPath is heading to.
     */
    private int pathCounter;

    /**
     * Places the hero and starts it at full maxLife; setLifeAndSync also updates the Hud level
     * bar.
     */
    Hero(int dir, int x, int y, Sprite bodyRun, Sprite bodyStand, Sprite headRun, Sprite gunVert, Sprite gunHoriz,
            Sprite gunBack, Sprite gunFront, Sprite shot0, Sprite shot1, Sprite shot2, Sprite shot3, Sprite shot4,
            Sprite headStand, Sprite unused) {
        this.bodyRun = bodyRun;
        this.bodyStand = bodyStand;
        this.headRun = headRun;
        this.headStand = headStand;
        this.gunVert = gunVert;
        this.gunHoriz = gunHoriz;
        this.gunBack = gunBack;
        this.gunFront = gunFront;
        // The order must match the weapon index, because render picks shots[weapon].
        this.shots = new Sprite[]{shot0, shot1, shot2, shot3, shot4};
        setPosition(dir, x, y);
        setLifeAndSync(maxLife);
    }

    private boolean blocked(int nx, int ny) {
        // Tests a 12x6 strip just above the feet, centred on x: at (100, 200) it covers x 94-106
        // and y 194-200.
        return CollisionMap.isBlocked(nx - 6, ny - 6, 12, 6);
    }

    private void updateCell() {
        // The cell is pixels / 20: (105, 219) gives (5, 10).
        tilePos[0] = x / 20;
        tilePos[1] = y / 20;
    }

    /** Turns to dir and steps by (dx, dy) unless a wall is in the way; move(dir, 0, 0) only turns. */
    boolean move(int dir, int dx, int dy) {
        // While locked, stunned or dead, the facing is not changed either.
        if (locked || state != 0) {
            return false;
        }
        // The facing is set before the wall test, so a blocked step still turns the soldier.
        facing = dir;
        // No step or a wall: moved stays unset, so the walk animation stops this frame.
        if (dx == 0 && dy == 0 || blocked(x + dx, y + dy)) {
            return false;
        }
        x += dx;
        y += dy;
        updateCell();
        moved = true;
        return true;
    }

    /**
     * Teleports without a wall test and leaves the walk flag alone.
     */
    void setPosition(int dir, int x, int y) {
        facing = dir;
        this.x = x;
        this.y = y;
        updateCell();
    }

    int getFacing() {
        return facing;
    }

    int getState() {
        return state;
    }

    /** Per frame, also in cut-scenes: stun and knock-back, cooling, walk animation, death. */
    void updateState() {
        long now = System.currentTimeMillis();
        // Recorded before anything else, so resetHitTimer can later shift the timers by the length
        // of a pause.
        lastTick = now;
        // While stunned the hero slides by the knock-back unless that would hit a wall; the stun
        // ends once stunEnd has passed.
        if (state == 1) {
            if (now >= stunEnd) {
                state = 0;
            } else if (!blocked(x + knockX / 16, y + knockY / 16)) {
                x += knockX / 16;
                y += knockY / 16;
                updateCell();
            }
        }
        if (heat > 0) {
            // Cooling depends on the weapon held now: weapon 3 loses 1 + damageBonus / 5 per frame
            // (damageBonus 10 gives 3), every other weapon loses 1 + speedBonus.
            heat -= weapon == 3 ? 1 + damageBonus / 5 : 1 + speedBonus;
            if (heat <= 0) {
                heat = 0;
                overheated = false;
                Hud.clearScoreBar();
            } else {
                Hud.setScoreBar(heat, 100);
            }
        }
        walking = moved;
        moved = false;
        // The step advances every third walking frame, and & 3 wraps it 3 back to 0.
        if (walking && ++stepTicks >= 3) {
            stepTicks = 0;
            step = (step + 1) & 3;
        }
        // Runs after the stun handling, so death overrides a stun in the same frame.
        if (life <= 0) {
            state = 2;
        }
    }

    /** Fires the current weapon while FIRE is held, at its interval, unless locked or overheated. */
    void updateAttack() {
        long now = System.currentTimeMillis();
        // WeaponStats stat 3 is the minimum number of ms between shots.
        if (locked || overheated || now - lastShot < WeaponStats.getStat(weapon, 3)) {
            return;
        }
        lastShot = now;
        shotEnd = now + 100;
        // The muzzle point is 10 px ahead in the facing direction and 18 px above the feet: facing
        // right at (100, 200) gives (110, 182).
        int mx = x + 10 * dirX();
        int my = y - 18 + 10 * dirY();
        // Weapons 0, 3 and 4 start ArcadeScene kinds 0, 1 and 2; weapons 1 and 2 spawn shots of
        // kind 0 and 1.
        switch (weapon) {
            case 0:
                ArcadeScene.begin(mx, my, facing, 0);
                break;
            case 1:
                ProjectileManager.spawnShot(facing, mx, my, 0, 0, 0);
                break;
            case 2:
                ProjectileManager.spawnShot(facing, mx, my, 1, 0, 0);
                break;
            case 3:
                ArcadeScene.begin(mx, my, facing, 1);
                ++boost;
                break;
            default:
                ArcadeScene.begin(mx, my, facing, 2);
        }
        GameMidlet.soundPlayer.playSound(shotSounds[weapon], 1);
        // Each shot of weapon 0 or 3 adds WeaponStats stat 0 to the heat. At 100 the gun locks
        // until it has fully cooled, and sound 19 plays.
        if (weapon == 0 || weapon == 3) {
            heat += WeaponStats.getStat(weapon, 0);
            if (heat >= 100) {
                heat = 100;
                overheated = true;
                GameMidlet.soundPlayer.playSound(19, 1);
            }
            Hud.setScoreBar(heat, 100);
        }
    }

    int getWeaponState() {
        return weapon;
    }

    /** The previous unlocked weapon. */
    void moveLeft() {
        switchWeapon(4);
    }

    /** The next unlocked weapon. */
    void moveRight() {
        switchWeapon(1);
    }

    /**
     * A step of 1 goes to the next weapon and 4 acts as -1 modulo 5: weapon 0 with 4 gives 4. If
     * the current weapon is unlocked, the loop ends at the latest when it comes back to it after
     * five steps.
     */
    private void switchWeapon(int by) {
        if (locked) {
            return;
        }
        do {
            weapon = (weapon + by) % 5;
        } while (!Upgrades.isUnlocked(weapon));
        // Makes the Hud redraw the weapon display.
        Hud.markDirty();
    }

    static void clearBoost() {
        boost = 0;
    }

    void setInputLocked(boolean locked) {
        this.locked = locked;
    }

    void setIdleState() {
        // Drops the soldier back to his standing frame.
        moved = false;
        walking = false;
        step = 0;
    }

    void setArrowVisible(boolean visible) {
        arrowVisible = visible;
    }

    /** Type 0 (physical) is reduced by lifeLossPercent, type 1 (acid) by armorPercent; armour takes 10 a stage. */
    void applyDamage(int a, int type) {
        if (state == 2) {
            return;
        }
        // With a = 200, type 0, lifeLossPercent 25 and attackStage 2: 200 * 75 / 100 - 20 = 130.
        // The next line still takes at least 1 even when the reduction goes past the damage.
        a = a * (100 - (type == 0 ? lifeLossPercent : armorPercent)) / 100 - 10 * attackStage;
        life = Math.max(0, life - Math.max(1, a));
        Hud.setLevelBar(life, maxLife);
    }

    void setKnockback(int px, int py) {
        knockX = px;
        knockY = py;
    }

    void startHit(int ms) {
        // A new hit restarts the stun from now; a dead hero is never stunned.
        if (state != 2) {
            state = 1;
            stunEnd = System.currentTimeMillis() + ms;
        }
    }

    /** Play resumes: the time spent in menus does not count; a stun is left, and death once life is back. */
    void resetHitTimer() {
        // Moves every timer forward by the pause, so stun, muzzle flash and fire interval resume
        // where they stopped.
        long paused = System.currentTimeMillis() - lastTick;
        stunEnd += paused;
        shotEnd += paused;
        lastShot += paused;
        lastTick += paused;
        // With life above 0 the state returns to 0, ending a stun or a death; at 0 life the state
        // is kept.
        state = life > 0 ? 0 : state;
    }

    int getLife() {
        return life;
    }

    void setLifeAndSync(int v) {
        // Only an upper clamp; a negative value is stored as it is.
        life = Math.min(v, maxLife);
        Hud.setLevelBar(life, maxLife);
    }

    static int getMaxLife() {
        return maxLife;
    }

    static void setLife(int v) {
        // Changes the shared cap and refills the current player to the new maximum.
        maxLife = v;
        if (MainCanvas.player != null) {
            MainCanvas.player.setLifeAndSync(v);
        }
    }

    static int getAttackStage() {
        return attackStage;
    }

    static void setAttackStage(int v) {
        attackStage = v;
    }

    static int getLifeLossPercent() {
        return lifeLossPercent;
    }

    static void setLifeLossPercent(int v) {
        lifeLossPercent = v;
    }

    static int getArmorPercent() {
        return armorPercent;
    }

    static void setArmorPercent(int v) {
        armorPercent = v;
    }

    public int[] getTilePos() {
        return tilePos;
    }

    /**
     * Returns the world x in pixels, not a cell; the cell is in getTilePos.
     */
    public int getTileX() {
        return x;
    }

    public int getTileYPos() {
        return y;
    }

    int getWorldX() {
        return x;
    }

    int getScreenYOffset() {
        return y - getHalfHeight();
    }

    int getHalfWidth() {
        return 8;
    }

    int getHalfHeight() {
        return 16;
    }

    int getFrameHeight() {
        return bodyStand.getHeight();
    }

    /** Depth-sort key. */
    int getTileXPos() {
        // The feet line relative to the camera, so heroes lower on screen sort later.
        return y - MainCanvas.cameraY;
    }

    public void render(Graphics g, int vx, int vy) {
        screenX = x + vx;
        screenY = y + vy;
        // While stunned the sprite is skipped in alternate 100 ms slices, which makes it blink.
        if (state == 1 && (System.currentTimeMillis() / 100 & 1) == 0) {
            return;
        }
        Sprite body = walking ? bodyRun : bodyStand;
        // The run sheet has four frames per facing: facing 2 at step 3 is frame 11. The stand
        // sheet has one frame per facing.
        body.setFrame(walking ? facing * 4 + step : facing);
        int top = paintAt(g, body, screenX, screenY);
        Sprite head = walking ? headRun : headStand;
        head.setFrame(facing);
        // The head's bottom sits 4 px below the body's top, so the two overlap.
        paintAt(g, head, screenX, top + 4);
        // Facing sideways uses the horizontal gun; otherwise walking uses the vertical one, and
        // standing uses the front gun facing down and the back gun facing up.
        Sprite gun = facing >= 2 ? gunHoriz : walking ? gunVert : facing == 0 ? gunFront : gunBack;
        // Facings 0 and 2 give frame 0, and 1 and 3 give frame 1.
        gun.setFrame(gun.getRawFrameCount() > 1 ? facing & 1 : 0);
        paintAt(g, gun, screenX + 6 * dirX(), screenY - 8);
        if (System.currentTimeMillis() < shotEnd) {
            shots[weapon].setFrame(facing % shots[weapon].getRawFrameCount());
            paintAt(g, shots[weapon], screenX + 16 * dirX(), screenY - 14 + 12 * dirY());
        }
        // The arrow tip is 4 px ahead along the facing, with its base 2 px behind and 3 px to each
        // side: facing right gives (ax+4, ay), (ax-2, ay+3) and (ax-2, ay-3).
        if (arrowVisible) {
            int fx = dirX(), fy = dirY();
            int ax = screenX + 14 * fx, ay = screenY - 16 + 22 * fy;
            g.setColor(0xFFFF00);
            g.fillTriangle(ax + 4 * fx, ay + 4 * fy, ax - 2 * fx - 3 * fy, ay - 2 * fy + 3 * fx,
                    ax - 2 * fx + 3 * fy, ay - 2 * fy - 3 * fx);
        }
    }

    private int dirX() {
        return facing == 2 ? 1 : facing == 3 ? -1 : 0;
    }

    private int dirY() {
        return facing == 0 ? 1 : facing == 1 ? -1 : 0;
    }

    /** Paints s with its bottom centre at (cx, bottom) and returns its top. */
    private static int paintAt(Graphics g, Sprite s, int cx, int bottom) {
        s.setPosition(cx - s.getWidth() / 2, bottom - s.getHeight());
        s.paint(g);
        return bottom - s.getHeight();
    }

    /** Walks one frame toward the centre of cell pair (counter-1) of wp, ignoring the input lock. */
    public void setPath(int[] wp) {
        // wp holds {col, row} pairs; pathCounter must be between 1 and wp.length / 2. The target
        // is the cell centre, col * 20 + 10.
        int i = (pathCounter - 1) * 2;
        int tx = wp[i] * 20 + 10;
        int ty = wp[i + 1] * 20 + 10;
        // Both axes are clamped to widthHalf and no wall test is made.
        int dx = Math.max(-widthHalf, Math.min(widthHalf, tx - x));
        int dy = Math.max(-widthHalf, Math.min(widthHalf, ty - y));
        if (dx != 0 || dy != 0) {
            // A horizontal step decides the facing before a vertical one.
            facing = dx > 0 ? 2 : dx < 0 ? 3 : dy > 0 ? 0 : 1;
            x += dx;
            y += dy;
            updateCell();
            moved = true;
        } else if (pathCounter > 1) {
            --pathCounter;
        }
    }

    public void resetWaypoints(int n) {
        // n is a pair count; walking starts at the last pair.
        pathCounter = n;
    }

    public void remove(boolean f) {
        removed = f;
    }
}
