/*
 * Runs three player weapon effects as one static state machine: begin records a shot, update
 * resolves hits against the enemy array once per tick, and render draws the result on screen by
 * subtracting MainCanvas.cameraX and cameraY. Kind 0 is an instant beam that is trimmed at the
 * first blocking map cell or the nearest enemy in its line, and it flashes for one render. Kind 1
 * fires groups of three parallel bolts that each advance stepSize pixels per tick. Kind 2 grows a
 * charge ellipse, then damages every enemy in its band and dissolves its beam in random segments.
 * Directions 0 to 3 mean +y, −y, +x and −x, and map cells are 20 pixels square. The shared fields
 * pending, mode, direction, cursorX/cursorY and range carry a shot from begin through update to
 * render, so update has to run before render each frame for a hit and its drawing to match.
 */
import javax.microedition.lcdui.Graphics;

public final class ArcadeScene {
    public static int maxSpeed = 60;
    /**
     * Number of charge steps for a kind-2 shot. update advances one step on every second call, so
     * at 10 the charge lasts about twenty update calls.
     */
    private static int maxStep = 10;
    /**
     * Pixels added to a bolt's travel distance on each tick once its delay has passed.
     */
    private static int stepSize = 8;
    public static boolean paused = false;
    public static boolean finished = false;
    public static int score = 0;
    public static int level = 0;
    public static int stage = 0;
    public static int cellSize = 8;
    private static int cursorX;
    private static int cursorY;
    private static int direction;
    private static int mode;
    /**
     * True while a shot still has to be resolved or drawn. For kind 0 it lasts from begin until
     * render has drawn the flash. For kind 2 it lasts from the last charge step until update has
     * dealt the damage.
     */
    private static boolean pending = false;
    /**
     * Map cell of the firing point, computed as x / 20 and y / 20. The enemy band filters compare
     * enemy tile positions against it.
     */
    private static int[] cellPos = new int[2];
    /**
     * Reach in pixels along the firing direction. begin loads it from weapon stat 4. Kind 0 then
     * cuts it at a wall or at the nearest enemy, kind 1 retires a bolt that has travelled this
     * far, and kind 2 draws its solid beam this long.
     */
    private static int range;
    /**
     * Copied from enemies.length at the start of each update and used as the bound of every enemy
     * loop.
     */
    private static int objectCount = 0;
    private static int targetIndex = 0;
    /**
     * Holds −1 until the first qualifying enemy is seen, then the index of the closest one along
     * the kind-0 beam.
     */
    private static int nearestIndex = 0;
    private static boolean blocked = false;
    /**
     * Row or column at which the kind-0 wall scan stops, computed from the range value that is
     * current at the time of the scan.
     */
    private static int endCell = 0;
    public static int[] spawnTableA = new int[]{
            3, 5, 2,
            6, 5, 3,
            3, 7, 3,
            7, 7, 3,
            3, 9, 2,
            6, 9, 4
    };
    public static int[] spawnTableB = new int[]{
            20, 5, 3,
            24, 5, 2,
            19, 7, 3,
            23, 7, 3,
            19, 9, 4,
            24, 9, 2
    };
    public static int[] spawnTableC = new int[]{
            5, 12, 4,
            7, 11, 4,
            9, 12, 5,
            8, 18, 1,
            6, 18, 1,
            5, 17, 1
    };
    /**
     * Bolt launch points with two ints per bolt: x at 2i and y at 2i + 1. begin sets them and they
     * do not change while the bolt flies.
     */
    private static int[] positions = new int[42];
    /**
     * Per-bolt pair. Index 2i holds the drawn length, picked by nextInRange(5, 15) when the bolt
     * starts, and 2i + 1 holds the distance travelled from the launch point.
     */
    private static int[] offsets = new int[42];
    /**
     * 21 bolt slots, seen as seven groups of three. nextIndex is only changed by begin, which
     * starts at 0 and fills three slots per call, so each group sits at 3k, 3k + 1 and 3k + 2. The
     * middle bolt's neighbours at I − 1 and I + 1 are therefore inside the array and inside the
     * same group.
     */
    private static boolean[] active = new boolean[21];
    /**
     * Set on the first tick a bolt is seen active, which is when its length is rolled. deactivate
     * clears it together with active.
     */
    private static boolean[] started = new boolean[21];
    private static int nextIndex = 0;
    /**
     * Position of a bolt inside its group, from 0 to 2. It picks a 0, 2 or 4 pixel sideways offset
     * when the bolt is drawn, and only variant 1 is tested against enemies.
     */
    private static int[] variant = new int[21];
    /**
     * Ticks a bolt waits before moving. The side bolts get nextInt(6) and the middle bolt gets −5,
     * so the middle bolt moves from its first tick.
     */
    private static int[] delay = new int[21];
    private static int[] timer = new int[21];
    private static int[] heading = new int[21];
    /**
     * Reset before each bolt's collision check. Only a middle bolt that reaches an enemy sets it,
     * so the neighbour shutdown in update runs for that bolt alone.
     */
    private static boolean hit = false;
    /**
     * Cycles through 0, 1 and 2 (active.length / 7) as bolts start.
     */
    private static int burstIndex = 0;
    /**
     * Total length in pixels that a kind-2 beam is split into when it dissolves. begin reloads it
     * from the same stat as range, so the segments normally end at the beam tip.
     */
    private static int segmentLimit = 80;
    /**
     * Number of update calls per phase step of a visible beam. Phase 0 draws it five lines wide,
     * phase 1 draws it three lines wide, and phase 2 onward dissolves it.
     */
    private static int frameInterval = 5;
    /**
     * Index of the most recent kind-2 shot. It starts at −1 so the first begin uses entry 0, and
     * it wraps to 0 after entry 14.
     */
    private static int slot = -1;
    /**
     * Axes of the two open arcs drawn at a beam's origin, set by begin to 10 by 16 and 8 by 12.
     * Each render subtracts the current phase from all four, and the arcs are hidden once sizeC
     * goes negative.
     */
    private static int[] sizeA = new int[15];
    private static int[] sizeB = new int[15];
    private static int[] sizeC = new int[15];
    private static int[] sizeD = new int[15];
    /**
     * Origin in world pixels of each kind-2 shot, set by begin.
     */
    private static int[][] coords = new int[15][2];
    private static int[] type = new int[15];
    private static int[] facing = new int[15];
    private static boolean[] wasHit = new boolean[15];
    /**
     * Charge step counter, from 0 up to maxStep.
     */
    private static int[] step = new int[15];
    /**
     * Counts update calls for a charging entry. A charge step happens when it reaches 2 and resets
     * it to 0, and the increment after the switch then makes it 1, so steps come every second
     * call.
     */
    private static int[] tickCount = new int[15];
    private static boolean[] segmentsBuilt = new boolean[15];
    /**
     * Running total of segment lengths while a beam's segments are built. It ends at segmentLimit,
     * or at range if the total matches range first.
     */
    private static int[] segmentTotal = new int[15];
    /**
     * Up to 12 segment lengths per beam. The matching segmentCenters hold each segment's midpoint
     * in pixels from the origin along facing, and hitCounts counts renders since a segment last
     * shrank.
     */
    private static int[][] segmentLengths = new int[15][12];
    private static int[][] segmentCenters = new int[15][12];
    private static int[][] hitCounts = new int[15][12];
    /**
     * True while an entry is charging. begin sets it, and update clears it when step reaches
     * maxStep.
     */
    private static boolean[] alive = new boolean[15];
    /**
     * Advanced by update every frameInterval calls while the beam is visible. It selects the
     * beam's look and sets how fast the origin arcs shrink.
     */
    private static int[] phase = new int[15];
    private static int[] frameCount = new int[15];
    /**
     * Width and height of the charge ellipse. update grows them, and render draws the ellipse only
     * while both are positive.
     */
    private static int[][] drawSize = new int[15][2];
    /**
     * True from the tick the charged beam fires until every one of its segments has shrunk away.
     */
    private static boolean[] visible = new boolean[15];
    /**
     * Per-render scratch value: it stays true only if no segment of the beam was drawn in that
     * render.
     */
    private static boolean[] done = new boolean[15];
    private static int[] age = new int[15];
    /**
     * Scratch value shared by the two line helpers. It holds half the requested length, rounded
     * down.
     */
    private static int halfWidth;
    /**
     * Particle colours that spawnParticles picks from at random.
     */
    private static int colorOrange = 0xFF7020;
    private static int colorYellow = 0xFFBA44;
    private static int colorPale = 0xFFFF79;
    /**
     * Scratch values for spawnParticles. Each one is overwritten for every particle group.
     */
    private static int burstCount = 0;
    private static int burstColor = 0;
    private static int burstSpeed = 0;
    private static int burstType;

    public ArcadeScene() {
    }

    /**
     * Starts a shot of the given kind at world pixel (x, y) facing dir. Every kind first loads
     * range from stat 4 of weapon entry getEntry(0, kind) and records the firing cell. Kind 0 only
     * arms pending for the next update and render. Kind 1 also queues a group of three bolts. Kind
     * 2 claims the next charge slot with pending off, so the charge runs before any damage. Any
     * other kind sets only range and cellPos.
     */
    public static final void begin(int x, int y, int dir, int kind) {
        range = WeaponStats.getStat(WeaponStats.getEntry(0, kind), 4);
        // Cells are 20 pixels square, so x = 47 gives column 2 and y = 87 gives row 4.
        cellPos[0] = x / 20;
        cellPos[1] = y / 20;
        switch (kind) {
            case 0:
                pending = true;
                mode = kind;
                direction = dir;
                cursorX = x;
                cursorY = y;
                break;
            case 1:
                pending = true;
                mode = kind;
                direction = dir;
                cursorX = x;
                cursorY = y;
                // three parallel bolts; the middle one starts early and is the one that collides
                byte burst = 3;
                for (int i = 0; i < burst; i++) {
                    active[nextIndex] = true;
                    timer[nextIndex] = 0;
                    heading[nextIndex] = dir;
                    positions[nextIndex << 1] = x;
                    positions[1 + (nextIndex << 1)] = y;
                    // Side bolts wait nextInt(6) ticks before moving, so they trail the middle one
                    // by varying amounts.
                    delay[nextIndex] = RandomUtil.nextInt(6);
                    // burst − 2 is 1, the middle of the three.
                    if (i == burst - 2) {
                        delay[nextIndex] = -5;
                    }
            
                    variant[nextIndex] = i;
                    nextIndex++;
                    // Wraps after slot 20. Groups of three fill 0 to 20 exactly, so the wrap falls
                    // between groups.
                    if (nextIndex >= active.length) nextIndex = 0;
                }
                break;
            case 2:
                // segmentLimit comes from the same stat as range, so the dissolving segments and
                // the solid beam have the same length.
                segmentLimit = WeaponStats.getStat(WeaponStats.getEntry(0, kind), 4);
                // pending stays false during the charge. update sets it when the last charge step
                // completes.
                pending = false;
                mode = kind;
                direction = dir;
                cursorX = x;
                cursorY = y;
                // Pre-increment from −1 makes the first shot use entry 0. A sixteenth shot reuses
                // entry 0 and overwrites its state.
                if (++slot >= alive.length) slot = 0;
                alive[slot] = true;
                visible[slot] = false;
                type[slot] = kind;
                step[slot] = 0;
                coords[slot][0] = x;
                coords[slot][1] = y;
                facing[slot] = dir;
                segmentTotal[slot] = 0;
                wasHit[slot] = false;
                segmentsBuilt[slot] = false;
                frameCount[slot] = 0;
                phase[slot] = 0;
                drawSize[slot][0] = 0;
                drawSize[slot][1] = 0;
                // Starting axes of the origin arcs. render shrinks them by phase on every call.
                sizeA[slot] = 10;
                sizeB[slot] = 16;
                sizeC[slot] = 8;
                sizeD[slot] = 12;
        }
    }

    /**
     * Plots a broken dotted line from (x1, y1) to (x2, y2) in screen pixels with a fixed-point
     * DDA, one step per pixel along the longer axis. The colour goes from white to pale yellow,
     * yellow and orange at each quarter of the steps. The start pixel is plotted before the loop
     * in whatever colour g already holds.
     */
    private static void drawSparkLine(
            Graphics g,
            int maxI,
            int minI,
            int x1,
            int y1,
            int x2,
            int y2
    ) {
        int deltaX = x2 - x1;
        int deltaY = y2 - y1;
        // steps is the larger of the two axis distances, so the longer axis advances exactly one
        // pixel per step and the shorter one advances by a fraction.
        int steps = Math.abs(deltaX) > Math.abs(deltaY) ? Math.abs(deltaX) : Math.abs(deltaY);

        // residue and burst together shape the dot pattern of gaps and runs of plotted pixels, as
        // traced in the loop.
        int residue = RandomUtil.nextInt(20);
        int burst = 0;

        // per-step increments in 8.8 fixed point
        int stepX;
        int stepY;
        // A zero-length line has no steps, so the division is skipped and only the start pixel is
        // plotted.
        if (steps != 0) {
            // (deltaX << 16) / (steps << 8) equals deltaX · 256 / steps. For a vertical 40-pixel
            // line, stepY = (40 · 65536) / (40 · 256) = 256, exactly one pixel per step, and stepX
            // is 0.
            stepX = (deltaX << 8) << 8;
            stepX /= (steps << 8);

            stepY = (deltaY << 8) << 8;
            stepY /= (steps << 8);
        } else {
            stepX = 0;
            stepY = 0;
        }

        // Positions are kept shifted left by 8, and each plotted pixel truncates them back with >>
        // 8.
        int x = x1 << 8;
        int y = y1 << 8;

        g.drawLine(x1, y1, x1, y1);

        int i = 1;
        while (i <= steps) {
            // Colour marks are at multiples of steps >> 2. With steps = 40 they fall at 10, 20 and
            // 30. With fewer than 4 steps the mark is 0, no step matches it, and the line stays
            // white.
            if (i == 1) g.setColor(0xFFFFFF);

            if (i == steps >> 2) g.setColor(0xFFFF79);

            if (i == 2 * (steps >> 2)) g.setColor(0xFFBA44);

            if (i == 3 * (steps >> 2)) g.setColor(0xFF7020);

            x += stepX;
            y += stepY;

            // While residue is positive, burst stays 0, no pixel is drawn, and the else branch
            // below rerolls residue on that same step. A gap therefore ends only when residue is
            // already zero at the start of a step. burst is then rerolled on every step and pixels
            // keep being plotted until it comes back zero, which starts a new gap.
            if (residue > 0) {
                residue--;
            } else {
                burst = RandomUtil.nextInt(10);
            }

            if (burst > 0) {
                burst--;
                g.drawLine(x >> 8, y >> 8, x >> 8, y >> 8);
            } else {
                residue = RandomUtil.nextInt(20);
            }

            i++;
        }
    }

    /**
     * Advances every live effect by one tick against the enemy array. A pending shot is resolved
     * by mode. Kind 0 finds its wall and nearest enemy and hits that enemy. Kind 1 moves each
     * started bolt and tests the middle bolt of each group. Kind 2 damages every enemy in its
     * band. The method then steps each charging entry and each visible beam. player is used only
     * for charge steps, and the kind-0 wall test reads MainCanvas.player instead.
     */
    public static final void update(Hero player, Enemy[] enemies) {
        objectCount = enemies.length;

        if (pending)
            switch (mode) {
                case 0:
                    Enemy[] enemiesA = enemies;
                    switch (direction) {
                        case 0:
                            Enemy[] enemiesB;
                            // Reset on every call so that a hit from an earlier call is not
                            // carried over.
                            blocked = false;
                            nearestIndex = -1;
                            // The scan runs from the firing row to the row that holds the current
                            // beam end.
                            endCell = (cursorY + range) / 20;
                            enemiesB = enemiesA;
                            int gap;
                            // A blocking cell gap rows ahead trims the beam to that cell's near
                            // edge. For example, with cursorY = 47 and range = 100, endCell is 7
                            // and rows 2 to 6 are scanned. A blocking row 4 gives gap 2 and range
                            // = 40 − 7 = 33, so the beam ends at y = 80, the top of row 4. The
                            // trim is skipped when the cell above the player's tile reads 1.
                            if ((gap = scanDistance(0, cellPos[0], cursorY / 20, cellPos[0], endCell)) != -1 && CollisionMap.getCell(MainCanvas.player.getTilePos()[0], MainCanvas.player.getTilePos()[1] - 1) != 1)
                                range = gap * 20 - cursorY % 20;
                            int index = 0;
                            while (index < objectCount) {
                                // An enemy qualifies when all of these hold: it is active, its
                                // tile is at or below the firing row, its column is within one of
                                // the firing column, getTileX ± getHalfWidth covers cursorX, and
                                // getTileYPos lies between cursorY and the already-trimmed beam
                                // end. Enemies behind a wall are therefore skipped.
                                if (enemiesB[index].isActive() && enemiesB[index].getTilePos()[1] >= cellPos[1] && enemiesB[index].getTilePos()[0] >= cellPos[0] - 1 && enemiesB[index].getTilePos()[0] <= cellPos[0] + 1 && enemiesB[index].getTileX() + enemiesB[index].getHalfWidth() >= cursorX && enemiesB[index].getTileX() - enemiesB[index].getHalfWidth() <= cursorX && enemiesB[index].getTileYPos() <= cursorY + range && enemiesB[index].getTileYPos() >= cursorY) {
                                    blocked = true;
                                    if (nearestIndex == -1) nearestIndex = index;
                                    // Keeps the qualifying enemy with the smallest getTileYPos,
                                    // which is the first one the +y beam meets.
                                    if (enemiesB[index].getTileYPos() < enemiesB[nearestIndex].getTileYPos())
                                        nearestIndex = index;
                                }
                                index++;
                            }
                            if (blocked) {
                                // The beam is cut at that enemy's getDrawY, and only that enemy
                                // takes getStat(0, 1) and getStat(0, 2). render clears pending
                                // after drawing, so this hit repeats on every update that runs
                                // before the next render.
                                range = enemiesB[nearestIndex].getDrawY() - cursorY;
                                enemiesB[nearestIndex].takeDamage(
                                        WeaponStats.getStat(0, 1),
                                        WeaponStats.getStat(0, 2),
                                        direction
                                );
                            }
                            break;
                        // Mirror of direction 0 toward −y: the enemy must be at or above the
                        // firing row, and the nearest one has the largest getTileYPos.
                        case 1:
                            Enemy[] enemies1 = enemiesA;

                            blocked = false;
                            nearestIndex = -1;
                            // Java division truncates toward zero, so a beam end above y = 0 gives
                            // endCell 0 and the scan covers rows down to 1.
                            endCell = (cursorY - range) / 20;

                            // For example, cursorY = 87 (row 4, 7 pixels in) with a blocking row 2
                            // gives gap 2 and range = 7 + 20 = 27, so the beam ends at y = 60,
                            // just below row 2.
                            if ((gap = scanDistance(1, cellPos[0], cursorY / 20, cellPos[0], endCell)) != -1 && CollisionMap.getCell(MainCanvas.player.getTilePos()[0], MainCanvas.player.getTilePos()[1] - 1) != 1)
                                range = cursorY % 20 + (gap - 1) * 20;


                            for (index = 0; index < objectCount; index++) {
                                if (enemies1[index].isActive() && enemies1[index].getTilePos()[1] <= cellPos[1] && enemies1[index].getTilePos()[0] >= cellPos[0] - 1 && enemies1[index].getTilePos()[0] <= cellPos[0] + 1 && enemies1[index].getTileX() + enemies1[index].getHalfWidth() >= cursorX && enemies1[index].getTileX() - enemies1[index].getHalfWidth() <= cursorX && enemies1[index].getTileYPos() >= cursorY - range && enemies1[index].getTileYPos() <= cursorY) {
                                    blocked = true;

                                    if (nearestIndex == -1)
                                        nearestIndex = index;

                                    if (enemies1[index].getTileYPos() > enemies1[nearestIndex].getTileYPos())
                                        nearestIndex = index;
                                }
                            }

                            if (blocked) {
                                // Distance from the firing point up to the enemy's getDrawY
                                // becomes the new beam length.
                                range = cursorY - enemies1[nearestIndex].getDrawY();

                                enemies1[nearestIndex].takeDamage(
                                        WeaponStats.getStat(0, 1),
                                        WeaponStats.getStat(0, 2),
                                        direction
                                );
                            }


                            break;
                        // Horizontal version toward +x. The enemy's row must be within one of the
                        // firing row, its vertical extent from getTileYPos − getHeight to
                        // getTileYPos must cover cursorY, and its getTileX must lie inside the
                        // beam.
                        case 2:
                            Enemy[] enemies2 = enemiesA;

                            blocked = false;
                            nearestIndex = -1;

                            endCell = (cursorX + range) / 20;

                            // Same trim as direction 0 on columns. cursorX = 47 with a blocking
                            // column 4 gives range 33, so the beam ends at x = 80.
                            if ((gap = scanDistance(2, cursorX / 20, cellPos[1], endCell, cellPos[1])) != -1 && CollisionMap.getCell(MainCanvas.player.getTilePos()[0], MainCanvas.player.getTilePos()[1] - 1) != 1)
                                range = gap * 20 - cursorX % 20;


                            for (index = 0; index < objectCount; index++) {
                                if (enemies2[index].isActive() && enemies2[index].getTilePos()[0] >= cellPos[0] && enemies2[index].getTilePos()[1] >= cellPos[1] - 1 && enemies2[index].getTilePos()[1] <= cellPos[1] + 1 && enemies2[index].getTileYPos() >= cursorY && enemies2[index].getTileYPos() - enemies2[index].getHeight() <= cursorY && enemies2[index].getTileX() <= cursorX + range && enemies2[index].getTileX() >= cursorX) {
                                    blocked = true;

                                    if (nearestIndex == -1)
                                        nearestIndex = index;

                                    // The smallest getTileX is the nearest enemy, and the beam is
                                    // then cut at its getPosX.
                                    if (enemies2[index].getTileX() < enemies2[nearestIndex].getTileX())
                                        nearestIndex = index;
                                }
                            }

                            if (blocked) {
                                range = enemies2[nearestIndex].getPosX() - cursorX;

                                enemies2[nearestIndex].takeDamage(
                                        WeaponStats.getStat(0, 1),
                                        WeaponStats.getStat(0, 2),
                                        direction
                                );
                            }


                            break;
                        // Mirror of direction 2 toward −x, trimmed like direction 1. The nearest
                        // enemy is the one with the largest getTileX.
                        case 3:
                            Enemy[] enemies3 = enemiesA;

                            blocked = false;
                            nearestIndex = -1;

                            endCell = (cursorX - range) / 20;

                            if ((gap = scanDistance(3, cursorX / 20, cellPos[1], endCell, cellPos[1])) != -1 && CollisionMap.getCell(MainCanvas.player.getTilePos()[0], MainCanvas.player.getTilePos()[1] - 1) != 1)
                                range = cursorX % 20 + (gap - 1) * 20;


                            for (index = 0; index < objectCount; index++) {
                                if (enemies3[index].isActive() && enemies3[index].getTilePos()[0] <= cellPos[0] && enemies3[index].getTilePos()[1] >= cellPos[1] - 1 && enemies3[index].getTilePos()[1] <= cellPos[1] + 1 && enemies3[index].getTileYPos() >= cursorY && enemies3[index].getTileYPos() - enemies3[index].getHeight() <= cursorY && enemies3[index].getTileX() >= cursorX - range && enemies3[index].getTileX() <= cursorX) {
                                    blocked = true;

                                    if (nearestIndex == -1)
                                        nearestIndex = index;

                                    if (enemies3[index].getTileX() > enemies3[nearestIndex].getTileX())
                                        nearestIndex = index;
                                }
                            }

                            if (blocked) {
                                range = cursorX - enemies3[nearestIndex].getPosX();
                                enemies3[nearestIndex].takeDamage(
                                        WeaponStats.getStat(0, 1),
                                        WeaponStats.getStat(0, 2),
                                        direction
                                );
                            }
                    }
                    break;
                case 1:
                    Enemy[] enemiesC = enemies;

                    // Walks all 21 bolt slots. A slot that is active but not yet started gets its
                    // length here on its first tick.
                    for (int i = 0; i < active.length; i++) {
                        if (active[i]) {
                            if (!started[i]) {
                                // Length is picked by nextInRange(5, 15), and travel starts at
                                // zero.
                                offsets[i << 1] = RandomUtil.nextInRange(5, 15);
                                offsets[1 + (i << 1)] = 0;
                                started[i] = true;
                                burstIndex++;
                                if (burstIndex >= (active.length / 7))
                                    burstIndex = 0;
                            }

                            if (started[i]) {
                                timer[i]++;
                                // timer counts ticks since the bolt started. The middle bolt
                                // (delay −5) moves on its first tick, and a side bolt moves once
                                // timer reaches its random delay.
                                if (timer[i] >= delay[i]) {
                                    // Each move adds stepSize. At range 100 the thirteenth move
                                    // reaches 104 and the bolt is retired below.
                                    offsets[1 + (i << 1)] += stepSize;

                                    hit = false;
                                    targetIndex = 0;

                                    if (variant[i] == 1) {// only the middle bolt collides with enemies
                                        int I = i;
                                        Enemy[] enemies0 = enemiesC;
                                        // Uses the same band filters as kind 0 but without the
                                        // range test. The first enemy in array order whose near
                                        // edge the bolt tip (launch point plus travel) has reached
                                        // or passed is taken, which may not be the nearest one.
                                        switch (heading[I]) {
                                            case 0:
                                                for (int index = 0; index < objectCount; index++) {
                                                    if (enemies0[index].isActive() && enemies0[index].getTilePos()[1] >= cellPos[1] && enemies0[index].getTilePos()[0] >= cellPos[0] - 1 && enemies0[index].getTilePos()[0] <= cellPos[0] + 1 && enemies0[index].getTileX() + enemies0[index].getHalfWidth() >= positions[I << 1] && enemies0[index].getTileX() - enemies0[index].getHalfWidth() <= positions[I << 1]) {
                                                        if (positions[1 + (I << 1)] + offsets[1 + (I << 1)] >= enemies0[index].getTileYPos()) {
                                                            hit = true;

                                                            targetIndex = index;
                                                            break;
                                                        } else {
                                                            hit = false;
                                                        }
                                                    }
                                                }
                                                if (hit) {
                                                    // On impact the travel slot takes the enemy's
                                                    // coordinate and the length becomes zero. The bolt
                                                    // is then shut down, and the enemy takes stats 1 and
                                                    // 2 of weapon entry 3 pushed along the bolt's
                                                    // heading.
                                                    offsets[1 + (I << 1)] = enemies0[targetIndex].getTileYPos();
                                                    offsets[I << 1] = offsets[1 + (I << 1)] - enemies0[targetIndex].getTileYPos();

                                                    deactivate(I);

                                                    enemies0[targetIndex].takeDamage(
                                                            WeaponStats.getStat(3, 1),
                                                            WeaponStats.getStat(3, 2),
                                                            heading[I]
                                                    );
                                                }

                                                break;
                                            case 1:
                                                for (int index = 0; index < objectCount; index++) {
                                                    if (enemies0[index].isActive() && enemies0[index].getTilePos()[1] <= cellPos[1] && enemies0[index].getTilePos()[0] >= cellPos[0] - 1 && enemies0[index].getTilePos()[0] <= cellPos[0] + 1 && enemies0[index].getTileX() + enemies0[index].getHalfWidth() >= positions[I << 1] && enemies0[index].getTileX() - enemies0[index].getHalfWidth() <= positions[I << 1]) {
                                                        if (positions[1 + (I << 1)] - offsets[1 + (I << 1)] <= enemies0[index].getTileYPos()) {
                                                            hit = true;

                                                            targetIndex = index;
                                                            break;
                                                        } else {
                                                            hit = false;
                                                        }
                                                    }
                                                }
                                                if (hit) {
                                                    // Same impact handling toward −y, using getTileYPos
                                                    // as the stop coordinate.
                                                    offsets[1 + (I << 1)] = enemies0[targetIndex].getTileYPos();
                                                    offsets[I << 1] = enemies0[targetIndex].getTileYPos() - offsets[1 + (I << 1)];

                                                    deactivate(I);

                                                    enemies0[targetIndex].takeDamage(
                                                            WeaponStats.getStat(3, 1),
                                                            WeaponStats.getStat(3, 2),
                                                            heading[I]
                                                    );
                                                }

                                                break;
                                            case 2:
                                                for (int index = 0; index < objectCount; index++) {
                                                    if (enemies0[index].isActive() && enemies0[index].getTilePos()[0] >= cellPos[0] && enemies0[index].getTilePos()[1] >= cellPos[1] - 1 && enemies0[index].getTilePos()[1] <= cellPos[1] + 1 && enemies0[index].getTileYPos() >= positions[1 + (I << 1)] && enemies0[index].getTileYPos() - enemies0[index].getHeight() <= positions[1 + (I << 1)]) {
                                                        if (positions[I << 1] + offsets[1 + (I << 1)] >= enemies0[index].getTileX()) {
                                                            hit = true;
                                                            targetIndex = index;
                                                            break;
                                                        } else {
                                                            hit = false;
                                                        }
                                                    }
                                                }
                                                if (hit) {
                                                    // Horizontal headings use getTileX as the stop
                                                    // coordinate.
                                                    offsets[1 + (I << 1)] = enemies0[targetIndex].getTileX();
                                                    offsets[I << 1] = enemies0[targetIndex].getTileX() - offsets[(I << 1) + 1];

                                                    deactivate(I);
                                                    enemies0[targetIndex].takeDamage(
                                                            WeaponStats.getStat(3, 1),
                                                            WeaponStats.getStat(3, 2),
                                                            heading[I]
                                                    );
                                                }

                                                break;
                                            case 3:
                                                for (int index = 0; index < objectCount; index++) {
                                                    if (enemies0[index].isActive() && enemies0[index].getTilePos()[0] <= cellPos[0] && enemies0[index].getTilePos()[1] >= cellPos[1] - 1 && enemies0[index].getTilePos()[1] <= cellPos[1] + 1 && enemies0[index].getTileYPos() >= positions[1 + (I << 1)] && enemies0[index].getTileYPos() - enemies0[index].getHeight() <= positions[1 + (I << 1)]) {
                                                        if (positions[I << 1] - offsets[1 + (I << 1)] <= enemies0[index].getTileX()) {
                                                            hit = true;
                                                            targetIndex = index;
                                                            break;
                                                        } else {
                                                            hit = false;
                                                        }
                                                    }
                                                }
                                                if (hit) {
                                                    offsets[1 + (I << 1)] = enemies0[targetIndex].getTileX();
                                                    offsets[I << 1] = offsets[(I << 1) + 1] - enemies0[targetIndex].getTileX();

                                                    deactivate(I);

                                                    enemies0[targetIndex].takeDamage(
                                                            WeaponStats.getStat(3, 1),
                                                            WeaponStats.getStat(3, 2),
                                                            heading[I]
                                                    );
                                                }
                                                break;
                                        }
                                    }

                                    // Only a middle bolt that struck an enemy can reach this
                                    // point. Its side bolts at I − 1 and I + 1, which are inside
                                    // the same group, are stopped at the same enemy coordinate
                                    // with zero length, so the whole group ends together.
                                    if (hit) {

                                        int I = i;
                                        Enemy[] enemies0 = enemiesC;
                                        switch (heading[I]) {
                                            case 0:
                                            case 1:
                                                offsets[1 + ((I - 1) << 1)] = enemies0[targetIndex].getTileYPos();
                                                offsets[1 + ((I + 1) << 1)] = enemies0[targetIndex].getTileYPos();
                                                break;
                                            case 2:
                                            case 3:
                                                offsets[1 + ((I - 1) << 1)] = enemies0[targetIndex].getTileX();
                                                offsets[1 + ((I + 1) << 1)] = enemies0[targetIndex].getTileX();
                                                break;
                                        }

                                        deactivate(I + 1);
                                        deactivate(I - 1);

                                        offsets[0 + ((I - 1) << 1)] = 0;
                                        offsets[0 + ((I + 1) << 1)] = 0;
                                    }

                                    // Retires a bolt once its travel slot is at or beyond range.
                                    // This covers normal flight, and also repeats the shutdown
                                    // after an impact when the stored coordinate is that large.
                                    if (offsets[1 + (i << 1)] >= range)
                                        deactivate(i);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // Fires the charged beam after the last charge step has set pending. Every
                    // active enemy in the band ahead of the firing cell takes stats 1 and 2 of
                    // weapon entry 4. There is no distance or wall limit on this damage.
                    Enemy[] enemiesD = enemies;

                    switch (direction) {
                        case 0:
                            for (int index = 0; index < objectCount; index++) {
                                // Direction 0 band: at or below the firing row, within one column,
                                // with a horizontal extent covering cursorX. The other directions
                                // apply the matching test on their own axis.
                                if (enemiesD[index].isActive() && enemiesD[index].getTilePos()[1] >= cellPos[1] && enemiesD[index].getTilePos()[0] >= cellPos[0] - 1 && enemiesD[index].getTilePos()[0] <= cellPos[0] + 1 && enemiesD[index].getTileX() + enemiesD[index].getHalfWidth() >= cursorX && enemiesD[index].getTileX() - enemiesD[index].getHalfWidth() <= cursorX) {
                                    enemiesD[index].takeDamage(
                                            WeaponStats.getStat(4, 1),
                                            WeaponStats.getStat(4, 2),
                                            direction
                                    );
                                }
                            }
                            break;
                        case 1:
                            for (int index = 0; index < objectCount; index++) {
                                if (enemiesD[index].isActive() && enemiesD[index].getTilePos()[1] <= cellPos[1] && enemiesD[index].getTilePos()[0] >= cellPos[0] - 1 && enemiesD[index].getTilePos()[0] <= cellPos[0] + 1 && enemiesD[index].getTileX() + enemiesD[index].getHalfWidth() >= cursorX && enemiesD[index].getTileX() - enemiesD[index].getHalfWidth() <= cursorX) {
                                    enemiesD[index].takeDamage(
                                            WeaponStats.getStat(4, 1),
                                            WeaponStats.getStat(4, 2),
                                            direction
                                    );
                                }
                            }
                            break;
                        case 2:
                            for (int index = 0; index < objectCount; index++) {
                                if (enemiesD[index].isActive() && enemiesD[index].getTilePos()[0] >= cellPos[0] && enemiesD[index].getTilePos()[1] >= cellPos[1] - 1 && enemiesD[index].getTilePos()[1] <= cellPos[1] + 1 && enemiesD[index].getTileYPos() >= cursorY && enemiesD[index].getTileYPos() - enemiesD[index].getHeight() <= cursorY) {
                                    enemiesD[index].takeDamage(
                                            WeaponStats.getStat(4, 1),
                                            WeaponStats.getStat(4, 2),
                                            direction
                                    );
                                }
                            }
                            break;
                        case 3:
                            for (int index = 0; index < objectCount; index++) {
                                if (enemiesD[index].isActive() && enemiesD[index].getTilePos()[0] <= cellPos[0] && enemiesD[index].getTilePos()[1] >= cellPos[1] - 1 && enemiesD[index].getTilePos()[1] <= cellPos[1] + 1 && enemiesD[index].getTileYPos() >= cursorY && enemiesD[index].getTileYPos() - enemiesD[index].getHeight() <= cursorY) {
                                    enemiesD[index].takeDamage(
                                            WeaponStats.getStat(4, 1),
                                            WeaponStats.getStat(4, 2),
                                            direction
                                    );
                                }
                            }
                            break;
                    }
                    // Marks the most recent charge entry visible. The loop below then reaches it
                    // in this same call and builds its segments. Clearing pending here makes the
                    // damage happen once.
                    visible[slot] = true;
                    pending = false;
                    break;
            }

        Hero hero1 = player;
        for (int i = 0; i < alive.length; i++) {
            if (alive[i]) {
                switch (type[i]) {
                    case 2:
                        int I = i;
                        Hero hero = hero1;
                        // The HUD bar gets step + 2 out of maxStep on every call, before the step
                        // is advanced.
                        Hud.setMoneyBar(step[I] + 2, maxStep);

                        if (tickCount[I] >= 2) {
                            // Input is locked on each charge step and unlocked only when the
                            // charge completes.
                            hero.setInputLocked(true);
                            step[I]++;
                            tickCount[I] = 0;

                            // (3 · maxStep) >> 2 is 7 for maxStep 10. Steps 1 to 6 grow the
                            // ellipse to 6 × 6. Steps 7 to 9 widen it while its height falls to 4,
                            // 2 and 0, so render stops drawing it at step 9, before the shot fires
                            // at step 10.
                            if (step[I] < (3 * maxStep) >> 2) {
                                drawSize[I][0]++;
                                drawSize[I][1]++;
                            } else {
                                drawSize[I][0]++;
                                drawSize[I][1] -= 2;
                            }

                            // At maxStep the entry stops charging and sets pending, so while mode
                            // is still 2 the kind-2 branch above fires on the next update. The
                            // player is released to idle and the HUD bar is cleared.
                            if (step[I] >= maxStep) {
                                step[I] = 0;
                                pending = true;
                                alive[I] = false;
                                hero.setInputLocked(false);
                                hero.setIdleState();
                                Hud.clearMoneyBar();
                            }
                        }
                        break;
                }
                // Counted for every alive entry, after its charge step, which is what makes steps
                // come on every second call.
                tickCount[i]++;
            }

            if (visible[i]) {
                switch (type[i]) {
                    case 2:
                        // Every frameInterval calls the phase advances: 0 and 1 show the solid
                        // beam, and 2 onward dissolves it.
                        frameCount[i]++;
                        if (frameCount[i] >= frameInterval) {
                            phase[i]++;
                            frameCount[i] = 0;
                        }

                        if (!segmentsBuilt[i]) {
                            // split the beam into random segments until the total reaches the limit
                            int I = i;
                            int segCapacity = 12;
                            int build = 0;
                            while (build < 12) {
                                // Each length is nextInt(segmentLimit >> 2), and each centre is
                                // the running total minus half the length, so the segments lie end
                                // to end from the origin.
                                segmentLengths[I][build] = RandomUtil.nextInt(segmentLimit >> 2);
                                segmentTotal[I] += segmentLengths[I][build];
                                segmentCenters[I][build] = segmentTotal[I] - (segmentLengths[I][build] >> 1);
                                hitCounts[I][build] = 0;

                                // Building stops early if the running total equals range exactly.
                                if (segmentTotal[I] == range) {
                                    break;
                                }

                                // When the total passes segmentLimit, or the twelfth slot is
                                // reached, the last length is replaced so the total lands exactly
                                // on segmentLimit. For example, with segmentLimit 80, lengths 15,
                                // 19, 18, 17 and 14 give totals 15, 34, 52, 69 and 83, so the
                                // fifth length becomes 80 − 69 = 11 with centre 75.
                                if (build == segCapacity - 1 || segmentTotal[I] > segmentLimit) {
                                    segmentTotal[I] -= segmentLengths[I][build];
                                    segmentLengths[I][build] = segmentLimit - segmentTotal[I];
                                    segmentTotal[I] += segmentLengths[I][build];
                                    segmentCenters[I][build] = segmentTotal[I] - (segmentLengths[I][build] >> 1);
                                    break;
                                }

                                build++;
                            }

                            segmentsBuilt[i] = true;
                            // This break leaves the switch, so age is counted on the build pass.
                            // On later passes the continue below skips age.
                            break;
                        }
                        continue;
                }
                age[i]++;
            }
        }
    }

    // Counts free cells from the start in the given direction; returns the index of the first solid cell or -1.
    private static int scanDistance(int direction, int startX, int startY, int endX, int endY) {
        // The scan stops on any cell value other than 0 or 3 and returns how many cells from the
        // start that cell is. The start cell is tested first and the end cell is not tested, so a
        // start of row 2 with an end of 7 checks rows 2 to 6. A result of 0 means the firing cell
        // itself stops the beam.
        switch (direction) {
            case 0: {
                int distance = endY - startY;

                int i = 0;

                while (i < distance) {
                    if (CollisionMap.getCell(startX, startY + i) != 0
                            && CollisionMap.getCell(startX, startY + i) != 3) return i;
                    i++;
                }
                break;
            }
            case 1: {
                // Direction 1 counts down from startY. If the end is at or past the start there
                // are no iterations, and the result is −1.
                int i = startY - endY;
                int distance = 0;

                while (distance < i) {
                    if (CollisionMap.getCell(startX, startY - distance) != 0
                            && CollisionMap.getCell(startX, startY - distance) != 3) return distance;
                    distance++;
                }
                break;
            }
            case 2: {
                int i = endX - startX;
                int distance = 0;

                while (distance < i) {
                    if (CollisionMap.getCell(startX + distance, startY) != 0
                            && CollisionMap.getCell(startX + distance, startY) != 3) return distance;
                    distance++;
                }
                break;
            }
            case 3: {
                int i = startX - endX;
                int distance = 0;

                while (distance < i) {
                    if (CollisionMap.getCell(startX - distance, startY) != 0
                            && CollisionMap.getCell(startX - distance, startY) != 3) return distance;
                    distance++;
                }
                break;
            }
        }
        return -1;
    }

    /**
     * Clearing started as well makes a slot reused by a later begin roll a fresh length on its
     * first tick.
     */
    private static final void deactivate(int id) {
        active[id] = false;
        started[id] = false;
    }

    /**
     * Draws a horizontal line centred on x. The half width is rounded down, so the line covers 2 ·
     * (width >> 1) + 1 pixels: widths 10 and 11 both span x − 5 to x + 5, and width 1 draws a
     * single pixel.
     */
    private static void drawHorizontalLine(Graphics g, int x, int y, int width) {
        halfWidth = width >> 1;
        g.drawLine(x - halfWidth, y, x + halfWidth, y);
    }

    /**
     * Vertical counterpart, centred on y. It uses the same halfWidth scratch field.
     */
    private static void drawVerticalLine(Graphics g, int x, int y, int height) {
        halfWidth = height >> 1;
        g.drawLine(x, y - halfWidth, x, y + halfWidth);
    }

    /**
     * Emits three particle groups at world point (x, y) through ParticlePool.spawn. One burstSpeed
     * from nextOffset(8) is shared by all three groups, and its sign argument is −1 when
     * burstSpeed is zero or below and 1 otherwise. Each group picks its own colour from
     * nextInt(3): orange with a count of nextInt(3) + 1, or yellow or pale with nextInt(2) + 1.
     */
    private static final void spawnParticles(int x, int y) {
        burstSpeed = RandomUtil.nextOffset(8);

        for (int i = 0; i < 3; i++) {
            burstType = RandomUtil.nextInt(3);
            if (burstType == 0) {
                burstColor = colorOrange;
                burstCount = RandomUtil.nextInt(3) + 1;
            } else if (burstType == 1) {
                burstColor = colorYellow;
                burstCount = RandomUtil.nextInt(2) + 1;
            } else if (burstType == 2) {
                burstColor = colorPale;
                burstCount = RandomUtil.nextInt(2) + 1;
            }
            // Besides the shared speed, each group passes y + 15 and its own −(10 + nextInt(8)).
            ParticlePool.spawn(
                    x,
                    y,
                    y + 15,
                    burstSpeed,
                    -(10 + RandomUtil.nextInt(8)),
                    burstSpeed <= 0 ? -1 : 1,
                    5,
                    burstCount,
                    burstColor,
                    0
            );
        }
    }


    /**
     * Draws the effects in screen space: charge ellipses first, then visible beams with their
     * origin arcs, then the pending kind-0 spark or the kind-1 bolts. It also changes state: it
     * shrinks dissolving segments and the arc sizes, hides a beam once all its segments are gone,
     * and clears pending after a kind-0 flash.
     */
    public static final void render(Graphics g) {
        for (int i = 0; i < alive.length; i++) {
            if (alive[i]) {
                int I = i;
                Graphics G = g;
                switch (type[I]) {
                    case 2:
                        // A filled red ellipse centred on the shot origin, with a darker red
                        // outline. fillArc and drawArc take the top-left corner, which is why half
                        // the size is subtracted.
                        G.setColor(0xFF0000);
                        if (drawSize[I][0] > 0 && drawSize[I][1] > 0) {
                            G.fillArc(
                                    coords[I][0] - MainCanvas.cameraX - (drawSize[I][0] >> 1),
                                    coords[I][1] - MainCanvas.cameraY - (drawSize[I][1] >> 1),
                                    drawSize[I][0],
                                    drawSize[I][1],
                                    0,
                                    360
                            );
                        }

                        G.setColor(0xCC0000);
                        if (drawSize[I][0] > 0 && drawSize[I][1] > 0) {
                            G.drawArc(
                                    coords[I][0] - MainCanvas.cameraX - (drawSize[I][0] >> 1),
                                    coords[I][1] - MainCanvas.cameraY - (drawSize[I][1] >> 1),
                                    drawSize[I][0],
                                    drawSize[I][1],
                                    0,
                                    360
                            );
                        }
                        break;
                }
            }
        }

        for (int i = 0; i < visible.length; i++) {
            if (visible[i]) {
                int I = i;
                Graphics G = g;
                switch (type[I]) {
                    case 2:
                        if (phase[I] < 2) {
                            switch (facing[I]) {
                                case 0:
                                case 1:
                                    // Phase 0 draws five parallel lines one pixel apart: the outer
                                    // pair in 0xFFAA22, the next pair in 0xFF7722 and red in the
                                    // centre. Phase 1 drops the outer pair. The lines run range
                                    // pixels from coords[slot], the origin of the most recent
                                    // shot.
                                    if (phase[I] == 0) {
                                        for (int w = -2; w <= 2; w++) {
                                            if (w == -2 || w == 2) G.setColor(0xFFAA22);
                                            if (w == -1 || w == 1) G.setColor(0xFF7722);
                                            if (w == 0) G.setColor(0xFF0000);

                                            G.drawLine(
                                                    coords[slot][0] + w - MainCanvas.cameraX,
                                                    coords[slot][1] - MainCanvas.cameraY,
                                                    coords[slot][0] + w - MainCanvas.cameraX,
                                                    coords[slot][1] + (facing[I] == 0 ? range : -range) - MainCanvas.cameraY
                                            );
                                        }
                                    } else if (phase[I] == 1) {
                                        for (int w = -1; w <= 1; w++) {
                                            if (w == -1 || w == 1) G.setColor(0xFF7722);
                                            if (w == 0) G.setColor(0xFF0000);

                                            G.drawLine(
                                                    coords[slot][0] + w - MainCanvas.cameraX,
                                                    coords[slot][1] - MainCanvas.cameraY,
                                                    coords[slot][0] + w - MainCanvas.cameraX,
                                                    coords[slot][1] + (facing[I] == 0 ? range : -range) - MainCanvas.cameraY
                                            );
                                        }
                                    }
                                    break;
                                case 2:
                                case 3:
                                    // Horizontal facings draw the same bands offset in y, running
                                    // toward +x for facing 2 and toward −x for facing 3.
                                    if (phase[I] == 0) {
                                        for (int w = -2; w <= 2; w++) {
                                            if (w == -2 || w == 2) G.setColor(0xFFAA22);
                                            if (w == -1 || w == 1) G.setColor(0xFF7722);
                                            if (w == 0) G.setColor(0xFF0000);
                                            G.drawLine(
                                                    coords[slot][0] - MainCanvas.cameraX,
                                                    coords[slot][1] + w - MainCanvas.cameraY,
                                                    coords[slot][0] - MainCanvas.cameraX + (facing[I] == 2 ? range : -range),
                                                    coords[slot][1] + w - MainCanvas.cameraY
                                            );
                                        }
                                    } else if (phase[I] == 1) {
                                        for (int w = -1; w <= 1; w++) {
                                            if (w == -1 || w == 1) G.setColor(0xFF7722);
                                            if (w == 0) G.setColor(0xFF0000);

                                            G.drawLine(
                                                    coords[slot][0] - MainCanvas.cameraX,
                                                    coords[slot][1] + w - MainCanvas.cameraY,
                                                    coords[slot][0] - MainCanvas.cameraX + (facing[I] == 2 ? range : -range),
                                                    coords[slot][1] + w - MainCanvas.cameraY
                                            );
                                        }
                                    }
                                default:
                                    break;
                            }
                        } else {
                            // shrink the segments every few frames until all are gone
                            done[I] = true;
                            G.setColor(0xFF0000);
                            int idx = 0;
                            while (idx < 12) {
                                // hitCounts counts renders since the last shrink. A segment is
                                // drawn for three renders, then loses 3 pixels on the fourth and
                                // the count restarts. An 11-pixel segment goes 11, 8, 5, 2 and is
                                // no longer drawn from the thirteenth render.
                                if (hitCounts[I][idx] > 2) {
                                    segmentLengths[I][idx] -= 3;
                                    hitCounts[I][idx] = 0;
                                }
                                if (segmentLengths[I][idx] > 0) {
                                    // Each segment is centred at its stored offset from the
                                    // origin. Facings 1 and 3 subtract the offset so the segments
                                    // run back along −y or −x.
                                    switch (facing[I]) {
                                        case 0:
                                            drawVerticalLine(G,
                                                    coords[I][0] - MainCanvas.cameraX,
                                                    coords[I][1] + segmentCenters[I][idx] - MainCanvas.cameraY,
                                                    segmentLengths[I][idx]
                                            );
                                            break;
                                        case 1:
                                            drawVerticalLine(G,
                                                    coords[I][0] - MainCanvas.cameraX,
                                                    coords[I][1] - segmentCenters[I][idx] - MainCanvas.cameraY,
                                                    segmentLengths[I][idx]
                                            );
                                            break;
                                        case 2:
                                            drawHorizontalLine(G,
                                                    coords[I][0] + segmentCenters[I][idx] - MainCanvas.cameraX,
                                                    coords[I][1] - MainCanvas.cameraY,
                                                    segmentLengths[I][idx]
                                            );
                                            break;
                                        case 3:
                                            drawHorizontalLine(G,
                                                    coords[I][0] - segmentCenters[I][idx] - MainCanvas.cameraX,
                                                    coords[I][1] - MainCanvas.cameraY,
                                                    segmentLengths[I][idx]);
                                            break;
                                    }

                                    hitCounts[I][idx]++;
                                    // Any segment still longer than zero keeps the beam visible
                                    // for another render.
                                    if (segmentLengths[I][idx] > 0) done[I] = false;
                                }
                                idx++;
                            }
                            // Once no segment is left, the entry is switched off, and the update
                            // phase and the origin arcs stop with it.
                            if (done[I]) {
                                visible[I] = false;
                            }
                        }

                        // The arc sizes shrink by the current phase on every render: not at all in
                        // phase 0, and faster with each later phase. sizeC starts at 8, so if
                        // phase stayed 1, eight renders would bring it to 0 and the ninth would
                        // hide both arcs.
                        sizeA[I] -= phase[I];
                        sizeB[I] -= phase[I];
                        sizeC[I] -= phase[I];
                        sizeD[I] -= phase[I];

                        if (sizeC[I] >= 0) {
                            g.setColor(0xFF0000);
                            // Two open arcs, the smaller one 3 pixels further out along facing.
                            // Angles are in degrees counterclockwise from 3 o'clock. Start 250
                            // with sweep −320 leaves a 40° opening around 270°, straight down on
                            // screen, for both vertical facings. Facing 2 leaves 35° around
                            // 187.5°, and facing 3 leaves 40° around 0°. The width and height are
                            // swapped for the horizontal facings.
                            switch (facing[I]) {
                                case 0:
                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX - (sizeB[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY + 5 - (sizeA[I] >> 1),
                                            sizeB[I],
                                            sizeA[I],
                                            250,
                                            -320
                                    );

                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX - (sizeD[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY + 8 - (sizeC[I] >> 1),
                                            sizeD[I],
                                            sizeC[I],
                                            250,
                                            -320
                                    );
                                    break;
                                case 1:
                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX - (sizeB[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY - 5 - (sizeA[I] >> 1),
                                            sizeB[I],
                                            sizeA[I],
                                            250,
                                            -320
                                    );

                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX - (sizeD[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY - 8 - (sizeC[I] >> 1),
                                            sizeD[I],
                                            sizeC[I],
                                            250,
                                            -320
                                    );
                                    break;
                                case 2:
                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX + 6 - (sizeA[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY - (sizeB[I] >> 1),
                                            sizeA[I],
                                            sizeB[I],
                                            170,
                                            -325
                                    );

                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX + 9 - (sizeC[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY - (sizeD[I] >> 1),
                                            sizeC[I],
                                            sizeD[I],
                                            170,
                                            -325
                                    );
                                    break;
                                case 3:
                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX - 5 - (sizeA[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY - (sizeB[I] >> 1),
                                            sizeA[I],
                                            sizeB[I],
                                            20,
                                            320
                                    );

                                    g.drawArc(
                                            coords[slot][0] - MainCanvas.cameraX - 8 - (sizeC[I] >> 1),
                                            coords[slot][1] - MainCanvas.cameraY - (sizeD[I] >> 1),
                                            sizeC[I],
                                            sizeD[I],
                                            20,
                                            320
                                    );
                                    break;
                            }
                        }
                    default:
                        break;
                }
            }
        }

        // A pending kind-0 shot is drawn once here and then cleared. Kind-1 bolts are drawn on
        // every render while pending holds.
        if (pending) {
            switch (mode) {
                case 0:
                    switch (direction) {
                        case 0:
                            // The spark runs from the firing point to the beam end as trimmed by
                            // update, and particles are thrown from the end point in world
                            // coordinates.
                            drawSparkLine(
                                    g,
                                    10,
                                    20,
                                    cursorX - MainCanvas.cameraX,
                                    cursorY - MainCanvas.cameraY,
                                    cursorX - MainCanvas.cameraX,
                                    cursorY + range - MainCanvas.cameraY
                            );
                            spawnParticles(cursorX, cursorY + range);
                            break;
                        case 1:
                            drawSparkLine(
                                    g,
                                    10,
                                    20,
                                    cursorX - MainCanvas.cameraX,
                                    cursorY - MainCanvas.cameraY,
                                    cursorX - MainCanvas.cameraX,
                                    cursorY - range - MainCanvas.cameraY
                            );
                            spawnParticles(cursorX, cursorY - range);
                            break;
                        case 2:
                            drawSparkLine(
                                    g,
                                    10,
                                    20,
                                    cursorX - MainCanvas.cameraX,
                                    cursorY - MainCanvas.cameraY,
                                    cursorX + range - MainCanvas.cameraX,
                                    cursorY - MainCanvas.cameraY
                            );
                            spawnParticles(cursorX + range, cursorY);
                            break;
                        case 3:
                            drawSparkLine(
                                    g,
                                    10,
                                    20,
                                    cursorX - MainCanvas.cameraX,
                                    cursorY - MainCanvas.cameraY,
                                    cursorX - range - MainCanvas.cameraX,
                                    cursorY - MainCanvas.cameraY
                            );
                            spawnParticles(cursorX - range, cursorY);
                            break;
                    }
                    // Clearing pending here limits a kind-0 beam to a single rendered flash and
                    // stops its damage on later updates.
                    pending = false;
                    break;
                case 1:
                    g.setColor(0xFF0000);

                    // Each started bolt is drawn as a red line from its tip (launch point plus
                    // travel along its heading) back by its length. Variants 0, 1 and 2 sit 0, 2
                    // and 4 pixels to the side, which gives three parallel lines per group.
                    for (int idx = 0; idx < active.length; idx++) {
                        if (active[idx]) {
                            if (started[idx]) {
                                switch (heading[idx]) {
                                    case 0:
                                        if (variant[idx] == 0)
                                            g.drawLine(
                                                    positions[idx << 1] - MainCanvas.cameraX,
                                                    positions[1 + (idx << 1)] + offsets[1 + (idx << 1)] - MainCanvas.cameraY,
                                                    positions[idx << 1] - MainCanvas.cameraX,
                                                    positions[1 + (idx << 1)] + offsets[1 + (idx << 1)] - offsets[idx << 1] - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 1)
                                            g.drawLine(
                                                    positions[idx << 1] + 2 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + offsets[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] + 2 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + offsets[(idx << 1) + 1] - offsets[idx << 1] - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 2)
                                            g.drawLine(
                                                    positions[idx << 1] + 4 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + offsets[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] + 4 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + offsets[(idx << 1) + 1] - offsets[idx << 1] - MainCanvas.cameraY
                                            );
                                        break;
                                    case 1:
                                        if (variant[idx] == 0)
                                            g.drawLine(
                                                    positions[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - offsets[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - offsets[(idx << 1) + 1] + offsets[idx << 1] - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 1)
                                            g.drawLine(
                                                    positions[idx << 1] + 2 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - offsets[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] + 2 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - offsets[(idx << 1) + 1] + offsets[idx << 1] - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 2)
                                            g.drawLine(
                                                    positions[idx << 1] + 4 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - offsets[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] + 4 - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - offsets[(idx << 1) + 1] + offsets[idx << 1] - MainCanvas.cameraY
                                            );
                                        break;
                                    // Horizontal headings draw the same lines with the sideways
                                    // offset applied to y instead of x.
                                    case 2:
                                        if (variant[idx] == 0)
                                            g.drawLine(
                                                    positions[idx << 1] + offsets[(idx << 1) + 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] + offsets[(idx << 1) + 1] - offsets[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 1)
                                            g.drawLine(
                                                    positions[idx << 1] + offsets[(idx << 1) + 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 2 - MainCanvas.cameraY,
                                                    positions[idx << 1] + offsets[(idx << 1) + 1] - offsets[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 2 - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 2)
                                            g.drawLine(
                                                    positions[idx << 1] + offsets[(idx << 1) + 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 4 - MainCanvas.cameraY,
                                                    positions[idx << 1] + offsets[(idx << 1) + 1] - offsets[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 4 - MainCanvas.cameraY
                                            );
                                        break;
                                    case 3:
                                        if (variant[idx] == 0)
                                            g.drawLine(
                                                    positions[idx << 1] - offsets[(idx << 1) + 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - MainCanvas.cameraY,
                                                    positions[idx << 1] - offsets[(idx << 1) + 1] + offsets[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 1)
                                            g.drawLine(
                                                    positions[idx << 1] - offsets[(idx << 1) + 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 2 - MainCanvas.cameraY,
                                                    positions[idx << 1] - offsets[(idx << 1) + 1] + offsets[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 2 - MainCanvas.cameraY
                                            );
                                        else if (variant[idx] == 2)
                                            g.drawLine(
                                                    positions[idx << 1] - offsets[(idx << 1) + 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 4 - MainCanvas.cameraY,
                                                    positions[idx << 1] - offsets[(idx << 1) + 1] + offsets[idx << 1] - MainCanvas.cameraX,
                                                    positions[(idx << 1) + 1] + 4 - MainCanvas.cameraY
                                            );
                                        break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
    public static int scrollY;
    public static int scrollX;
}
