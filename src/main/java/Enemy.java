/*
 * Simulates and draws one enemy: it rolls an elite level, loads per-type stats and sprites, then
 * runs a state machine driven by nine flags. update(Hero) uses the hero's position, line of sight
 * and elapsed-time counters to pick one of nine behaviours, then moves, attacks, heals or wanders.
 * render draws the sprite for that behaviour, and it also runs the spawn animation and the wind-up
 * that leads into a charge. Position is held three ways: fixed point with four fractional bits in
 * posX/posY, whole pixels in tileX/tileY, and 20-pixel cells in tilePos. Movement goes through
 * moveTo, which recomputes all three from posX/posY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * respawn reinitialises an existing instance in place of a new construction. placeAt and appear
 * are the two ways to bring an instance from hidden to active.
 */
public final class Enemy implements Actor {
   /**
    * Number of draw calls each death-animation frame stays on screen before deathFrame advances.
    */
   private static int frameInterval = 4;
   /**
    * Shared count across all enemies: incremented by the constructor and by respawn, reset when
    * index 0 is set up, and decremented once when update finds an enemy dead.
    */
   private static int activeCount = 0;
   /**
    * Behaviour number 0 to 8, recomputed on each live update from the nine flags further down; -1
    * when the flags match no listed combination.
    */
   private int state;
   private int speed;
   private int hitWidth;
   private int hitHeight;
   private int type;
   private int level;
   /**
    * Attack reach in pixels. An attack starts when the hero is within range horizontally and
    * within half of range vertically.
    */
   private int range;
   /**
    * Milliseconds stepTimer must reach before the attack animation advances. The -1 default stays
    * for any type whose configure method does not set it.
    */
   private int cooldown = -1;
   /**
    * The -1 defaults mark attacks a type does not configure. For example, type 2 only sets
    * rangedDamage.
    */
   private int damage = -1;
   private int skillDamage = -1;
   private int rangedDamage = -1;
   /**
    * Attack animation script. Entry 0 shows the walk sprite's standing frame and entries 1 to 3
    * pick an attack-sprite frame; frameIdx moves one entry every five subFrame steps.
    */
   private int[] animFrames;
   /**
    * Attack-sprite frames per direction, so the frame for direction d and script value v is d *
    * frameStride + v - 1.
    */
   private int frameStride;
   /**
    * Pixel shifts for the attack sprite, indexed by direction. Vertical for directions 0 and 1,
    * horizontal for 2 and 3.
    */
   private int[] offsets = new int[4];
   /**
    * Health restored on each 700 ms tick of state 7. Set to 90 per spawn and doubled for levels 1
    * and 2.
    */
   private int healAmount = -1;
   /**
    * Fixed-point position, pixels times 16. Movement steps add to these, so sub-pixel speeds
    * accumulate.
    */
   private int posX;
   private int posY;
   /**
    * posX and posY shifted down by four: whole-pixel map coordinates of the feet point. Distances,
    * drawing and cell lookups use these.
    */
   private int tileX;
   private int tileY;
   /**
    * Cycles 0 to 15, and its value divided by four picks one of four walk-sequence entries per
    * direction.
    */
   private int animTick;
   private int frameIndex;
   /**
    * Set by setFacing: 0 for positive y, 1 for negative y, 2 for positive x, 3 for negative x.
    */
   private int direction;
   /**
    * tileX/tileY plus the current view shift, as written by updateScreenPos.
    */
   private int screenX;
   private int screenY;
   private Sprite mainSprite;
   private Sprite attackSprite;
   private Sprite appearSprite;
   private Sprite deathSprite;
   /**
    * Half the walk sprite's size, used by the getters and the stun lightning.
    */
   private int halfWidth;
   private int halfHeight;
   private int spawnHalfWidth;
   /**
    * Walk-sprite width; its half centres the sprite horizontally on tileX. boundOffset is a
    * quarter of the height, and both size the box passed to WallSensor.
    */
   private int boundWidth;
   private int boundHalfWidth;
   private int boundOffset;
   private int spriteWidth;
   private int spriteHeight;
   /**
    * The nine flags below encode state. Every writer sets all nine at once, so exactly one of the
    * combinations listed in update is meant to be live.
    */
   private boolean attackReady = false;
   private boolean pausedFlag = false;
   private boolean moving = false;
   private boolean alertFlag = false;
   private boolean guardFlag = false;
   private boolean hitFlag = false;
   private boolean summonFlag = false;
   private boolean rageFlag = false;
   private boolean stunFlag = false;
   private boolean idleFlag = false;
   /**
    * Fixed-point step for the current move, unit vector times speed.
    */
   private int stepX;
   private int stepY;
   private int maxDelta;
   private int deltaX;
   private int deltaY;
   private int absDeltaX;
   private int absDeltaY;
   private int health;
   private int maxHealth;
   /**
    * Cell index: tileX/tileY divided by 20. getTilePos hands out this array itself, so callers see
    * later moves.
    */
   private int[] tilePos = new int[2];
   /**
    * True when the hero has been noticed this update, either by the sight box plus line of sight
    * or by a pending hit.
    */
   private boolean touching = false;
   /**
    * Milliseconds state 8 has idled without a path; wandering starts at 2000.
    */
   private int waitTime = 0;
   /**
    * Milliseconds since types 1 and 4 last rolled a special action; a roll happens every 4000.
    */
   private int actionTimer = 0;
   private int index = 0;
   private WallSensor wallSensor = new WallSensor();
   private int offsetX = 0;
   private int offsetY = 0;
   /**
    * Set when health drops to zero or below in takeDamage; construction and respawn clear it.
    */
   public boolean dead;
   private int rolled = 0;
   /**
    * appearing runs the spawn animation in render; active enables update and normal drawing.
    * placeAt and the end of the spawn animation move from the first to the second.
    */
   private boolean appearing = false;
   private boolean active = false;
   /**
    * Size of PathFinder's shared path buffer when this enemy is built. path keeps a private copy
    * of the latest search so followPath reads this enemy's own route.
    */
   private int pathLength = PathFinder.path.length;
   private int[] path = new int[this.pathLength];
   /**
    * Set from outside; each live update turns them into resistance values (20 when slowed, 50 when
    * frozen).
    */
   private boolean slowed = false;
   private boolean frozen = false;
   /**
    * Counts moveTo calls; every seventh call runs the door-mark scan.
    */
   private int moveCounter = 0;
   private boolean moved = false;
   private int spareA = 0;
   private int spareB = 0;
   private int spareC = 0;
   private int spareD = 0;
   /**
    * Stun timing in milliseconds; update adds real elapsed time to stunElapsed and clears the stun
    * once it reaches stunDuration.
    */
   private boolean stunned = false;
   private int stunElapsed = 0;
   private int stunDuration = 0;
   /**
    * Once set, moveTo refuses to move and the guarded state setters leave the flags alone.
    */
   private boolean removed = false;
   /**
    * Percent taken off physical (type 0) and acid (type 1) damage in takeDamage.
    */
   private int physicalResistance = 0;
   private int acidResistance = 0;
   /**
    * Damage after resistance; also sets knockback distance as lastDamage / 32 pixels.
    */
   private int lastDamage = 0;
   /**
    * Flee direction chosen in takeDamage as the opposite of the current direction and used by
    * state 1.
    */
   private int facing = 0;
   /**
    * Health sign before the current hit, so the kill reward is paid only on the hit that crosses
    * zero.
    */
   private boolean wasAlive = true;
   /**
    * Set by takeDamage so the next update treats the hero as seen, even outside the sight box.
    */
   private boolean hitPending = false;
   /**
    * Cell for a possible item drop; re-rolled while the walls map marks it 35.
    */
   private int targetTileX = 0;
   private int targetTileY = 0;
   private static int effectSize = 0;
   /**
    * Last move vector after wall steering, in fixed point. moveTo's slide logic, setFacing and
    * state 6's hit test read it.
    */
   private int pushX;
   private int pushY;
   private int pushStep = 0;
   /**
    * Four blocked-side flags from WallSensor. Index 0 is checked against positive y moves, 1
    * against negative y, 2 against positive x, 3 against negative x.
    */
   private boolean[] wallFlags = new boolean[4];
   /**
    * Alternates 1 and 0 so wall sensing runs on every other steering call.
    */
   private int tickParity = 0;
   private int unitX;
   private int unitY;
   private int[] step = new int[2];
   /**
    * Number of waypoint pairs left, counted back from the end of the path array.
    */
   private int waypointIndex = 0;
   private int waypointX;
   private int waypointY;
   private long lastTick = 0L;
   /**
    * State 8 wander controls: pick a new random cell, and run a fresh path search for it.
    */
   private boolean needNewTarget = true;
   private int[] randomTarget = new int[2];
   /**
    * In state 8, true while still heading to the cell where the hero was last seen.
    */
   private boolean hasPath = false;
   private boolean needPath = true;
   private boolean attackPending = false;
   private int randX = 0;
   private int randY = 0;
   /**
    * Hero's cell indices used by the sight-box test.
    */
   private int playerTileX;
   private int playerTileY;
   /**
    * Attack animation position: subFrame 0 to 4 within script entry frameIdx. stepTimer is the
    * cooldown timer in milliseconds.
    */
   private int subFrame = 0;
   private int frameIdx = 0;
   private int stepTimer = 0;
   /**
    * lastPlayerPos holds the hero's cell and playerPos the hero's pixel position, both refreshed
    * by updatePlayerPos.
    */
   private int[] lastPlayerPos = new int[2];
   private int[] playerPos = new int[2];
   private long lastRefresh = 0L;
   private int randomChoice = 0;
   private int moveTimer = 0;
   private long lastUpdate = 0L;
   /**
    * Sign of pushX/pushY as plus or minus one, zero counted as negative; used to test whether a
    * charge has reached the hero's cell.
    */
   private int[] pushDir = new int[2];
   /**
    * State 7 timers: healTimer paces each 700 ms heal and healTotal ends healing at 4000 ms.
    */
   private int healTimer = 0;
   private int healTotal = 0;
   /**
    * Death animation frame and the draw calls spent on it.
    */
   private int deathFrame = 0;
   private int frameCounter = 0;
   private int effectRand = 0;
   /**
    * Pixel origin of the spawn cell (cell times 20) used during and at the end of the spawn
    * animation.
    */
   private int spawnX = 0;
   private int spawnY = 0;
   private boolean appearSide = true;
   /**
    * Milliseconds of shaking in state 5; at 700 the charge starts.
    */
   private int explodeTimer = 0;
   /**
    * Time of the last drawn active frame. Both the state 5 wind-up and the attack cooldown in
    * update measure from it.
    */
   private long lastPaint = 0L;
   /**
    * Ring of ten x/y pixel pairs recorded during a charge; render draws an afterimage at each pair
    * not holding the value resetTrail writes.
    */
   private int[] trail = new int[20];
   private int trailIndex = 0;
   /**
    * Recomputed by render; while true, wall sensing is skipped and the active sprite is not drawn.
    */
   private boolean offscreen = false;
   private int arcAngle = 0;
   /**
    * appearTick counts render calls, and every sixth call moves appearFrame on by one.
    */
   private int appearTick = 0;
   private int appearFrame = 0;

   /**
    * x and y are pixel coordinates. The flag parameter is not read.
    */
   Enemy(int index, int x, int y, int type, boolean flag) {
      this.index = index;
      this.type = type;
      this.dead = false;
      this.active = false;
      // Two independent rolls, each succeeding only when RandomUtil returns the one listed value;
      // the level 2 roll runs second, so it replaces a level 1 result.
      this.rolled = RandomUtil.nextInt(40);
      if(this.rolled == 20) {
         this.level = 1;
      }

      this.rolled = RandomUtil.nextInt(90);
      if(this.rolled == 45) {
         this.level = 2;
      }

      // Set before configuring so every type starts from the same base heal.
      this.healAmount = 90;
      // Types outside 0 to 4 configure nothing and leave mainSprite unset, which the
      // frame-sequence call below needs.
      switch(type) {
      case 0:
         this.configureType0();
         break;
      case 1:
         this.configureType1();
         break;
      case 2:
         this.configureType2();
         break;
      case 3:
         this.configureType3();
         break;
      case 4:
         this.configureType4();
      }

      // Difficulty scaling with integer division. For type 0 in mode 1, cooldown 1000 becomes 1000
      // - 333 = 667 and damage 70 becomes 70 + 11 = 81.
      switch(Spawner.mode) {
      case 1:
         this.cooldown -= this.cooldown / 3;
         this.damage += this.damage / 6;
         this.rangedDamage += this.rangedDamage / 6;
         ++this.speed;
         this.physicalResistance = 5;
         this.acidResistance = 5;
         break;
      case 2:
         this.cooldown -= this.cooldown / 2;
         this.damage += this.damage / 4;
         this.rangedDamage += this.rangedDamage / 4;
         ++this.speed;
         this.physicalResistance = 12;
         this.acidResistance = 12;
      }

      // Four sequence entries per direction over three raw frames, with the first frame repeated
      // between the other two, so setFrame(direction * 4 + n) walks a direction's cycle.
      int[] walkSequence = new int[]{0, 1, 0, 2, 3, 4, 3, 5, 6, 7, 6, 8, 9, 10, 9, 11};
      this.mainSprite.setFrameSequence(walkSequence);
      this.spriteWidth = this.mainSprite.getWidth();
      this.spriteHeight = this.mainSprite.getHeight();
      int width = this.spriteWidth;
      int height = this.spriteHeight;
      // The WallSensor box is the full sprite width wide and a quarter of its height deep,
      // measured from the feet.
      this.boundWidth = width;
      this.boundHalfWidth = this.boundWidth >> 1;
      this.boundOffset = height >> 2;
      // The shift converts pixels to fixed point. setTilePosition then routes through moveTo,
      // which also counts a move and steps the walk animation.
      this.posX = x << 4;
      this.posY = y << 4;
      this.tileX = this.posX >> 4;
      this.tileY = this.posY >> 4;
      this.setTilePosition(0, x, y);
      this.halfWidth = this.spriteWidth >> 1;
      this.halfHeight = this.spriteHeight >> 1;
      // Type 4 has no appear sprite, so its spawn placement offset is 0.
      this.spawnHalfWidth = this.appearSprite == null ? 0 : this.appearSprite.getWidth() >> 1;
      // The negative camera position acts as the view shift until draw or render supplies one.
      this.updateScreenPos(-MainCanvas.cameraX, -MainCanvas.cameraY);
      this.tilePos[0] = this.tileX / 20;
      this.tilePos[1] = this.tileY / 20;
      this.advanceAnim();
      this.setAnimFrame(this.direction);
      // Starts in the walk flag combination; the first live update moves it to the chase, attack
      // or search flags.
      this.setWalkState();
      resetTrail(this.trail);
      // Assigns the per-type base speed: 4 for type 0, 8 for type 1 and 5 otherwise.
      this.applySpeed();
      // Elite scaling. For example, type 0 in mode 0 at level 2 gets 900 health, 140 damage and a
      // 180 heal.
      if(this.level == 1) {
         this.health *= 3;
         this.maxHealth *= 3;
         this.healAmount <<= 1;
      } else if(this.level == 2) {
         this.health *= 3;
         this.maxHealth *= 3;
         this.damage <<= 1;
         this.skillDamage <<= 1;
         this.rangedDamage <<= 1;
         this.healAmount <<= 1;
      }

      // Index 0 marks the start of a new batch, so the count restarts at one.
      if(index == 0 && activeCount != 0) {
         activeCount = 0;
      }

      ++activeCount;
   }

   /**
    * Same setup as the constructor, with its own difficulty ratios and a single level roll. Sizes,
    * bounds and the walk frame sequence keep their constructed values, while the appear and death
    * animations are rewound to frame 0.
    */
   public final void respawn(int index, int x, int y, int type, boolean flag) {
      this.index = index;
      this.type = type;
      this.dead = false;
      this.dead = false;
      this.active = false;
      this.appearFrame = 0;
      this.deathFrame = 0;
      this.stunned = false;
      // Cleared first so a previous elite roll does not carry into the new spawn.
      this.level = 0;
      this.rolled = RandomUtil.nextInt(40);
      if(this.rolled == 20) {
         this.level = 1;
      }

      this.healAmount = 90;
      switch(type) {
      case 0:
         this.configureType0();
         break;
      case 1:
         this.configureType1();
         break;
      case 2:
         this.configureType2();
         break;
      case 3:
         this.configureType3();
         break;
      case 4:
         this.configureType4();
      }

      // Ratios for a respawn. For example, type 1 in mode 1 gets cooldown 1200 - 240 = 960 and
      // damage 90 + 11 = 101.
      switch(Spawner.mode) {
      case 1:
         this.cooldown -= this.cooldown / 5;
         this.damage += this.damage / 8;
         this.rangedDamage += this.rangedDamage / 8;
         ++this.speed;
         this.physicalResistance = 5;
         this.acidResistance = 5;
         break;
      case 2:
         this.cooldown -= this.cooldown / 2;
         this.damage += this.damage / 5;
         this.rangedDamage += this.rangedDamage / 5;
         ++this.speed;
         this.physicalResistance = 10;
         this.acidResistance = 10;
      }

      // Sets position directly in place of setTilePosition, so no move is counted and the slide
      // logic is not consulted.
      this.posX = x << 4;
      this.posY = y << 4;
      this.tileX = this.posX >> 4;
      this.tileY = this.posY >> 4;
      this.updateScreenPos(-MainCanvas.cameraX, -MainCanvas.cameraY);
      this.tilePos[0] = this.tileX / 20;
      this.tilePos[1] = this.tileY / 20;
      this.advanceAnim();
      this.setAnimFrame(this.direction);
      this.setWalkState();
      resetTrail(this.trail);
      this.applySpeed();
      if(this.level == 1) {
         this.health *= 3;
         this.maxHealth *= 3;
         this.healAmount <<= 1;
      } else if(this.level == 2) {
         this.health *= 3;
         this.maxHealth *= 3;
         this.damage <<= 1;
         this.skillDamage <<= 1;
         this.rangedDamage <<= 1;
         this.healAmount <<= 1;
      }

      if(index == 0 && activeCount != 0) {
         activeCount = 0;
      }

      ++activeCount;
   }

   /**
    * Keeps the shift in offsetX/offsetY so placeAt can reuse the most recent view offset.
    */
   private void updateScreenPos(int shiftX, int shiftY) {
      this.screenX = this.tileX + shiftX;
      this.screenY = this.tileY + shiftY;
      this.offsetX = shiftX;
      this.offsetY = shiftY;
   }

   /**
    * Type 4: the widest sight box, melee, skill and ranged damage, two attack frames per
    * direction, and no appear sprite. Health is fixed per Spawner.mode.
    */
   private final void configureType4() {
      this.hitWidth = 15;
      this.hitHeight = 10;
      this.range = 58;
      this.cooldown = 1500;
      this.damage = 270;
      this.skillDamage = 170;
      this.rangedDamage = 220;
      this.animFrames = new int[]{0, 1, 2, 1, 0};
      this.mainSprite = ResourceLoader.sprites[ResourceLoader.alien5WalkSlot];
      this.attackSprite = ResourceLoader.sprites[ResourceLoader.alien5AttackSlot];
      this.appearSprite = null;
      this.deathSprite = ResourceLoader.sprites[ResourceLoader.deathHugeSlot];
      this.frameStride = 2;
      switch(Spawner.mode) {
      case 0:
         this.health = 50000;
         this.maxHealth = 50000;
         break;
      case 1:
         this.health = 58333;
         this.maxHealth = 58333;
         break;
      case 2:
         this.health = 66666;
         this.maxHealth = 66666;
      }

      this.offsets[0] = 2;
      this.offsets[1] = -5;
      this.offsets[2] = 5;
      this.offsets[3] = -7;
   }

   /**
    * Type 3: melee only, with four attack-sprite frames per direction in the script and a large
    * death sprite. takeDamage never sends this type fleeing.
    */
   private final void configureType3() {
      this.hitWidth = 9;
      this.hitHeight = 4;
      this.range = 31;
      this.cooldown = 1800;
      this.damage = 170;
      this.animFrames = new int[]{0, 1, 2, 3, 0};
      this.mainSprite = ResourceLoader.sprites[ResourceLoader.alien4WalkSlot];
      this.attackSprite = ResourceLoader.sprites[ResourceLoader.alien4AttackSlot];
      this.appearSprite = ResourceLoader.sprites[ResourceLoader.alien4AppearSlot];
      this.deathSprite = ResourceLoader.sprites[ResourceLoader.deathHugeSlot];
      this.frameStride = 3;
      switch(Spawner.mode) {
      case 0:
         this.health = 2000;
         this.maxHealth = 2000;
         break;
      case 1:
         this.health = 2400;
         this.maxHealth = 2400;
         break;
      case 2:
         this.health = 3000;
         this.maxHealth = 3000;
      }

      this.offsets[0] = 0;
      this.offsets[1] = -5;
      this.offsets[2] = 3;
      this.offsets[3] = -6;
   }

   /**
    * Type 2: the longest range (100 pixels) and ranged damage only; update makes it shoot in place
    * of the melee swing.
    */
   private final void configureType2() {
      this.hitWidth = 10;
      this.hitHeight = 7;
      this.range = 100;
      this.cooldown = 1500;
      this.rangedDamage = 110;
      this.animFrames = new int[]{0, 1, 0, 2, 2, 3, 0};
      this.mainSprite = ResourceLoader.sprites[ResourceLoader.alien3WalkSlot];
      this.attackSprite = ResourceLoader.sprites[ResourceLoader.alien3AttackSlot];
      this.appearSprite = ResourceLoader.sprites[ResourceLoader.alien3AppearSlot];
      this.deathSprite = ResourceLoader.sprites[ResourceLoader.deathSmallSlot];
      this.frameStride = 3;
      switch(Spawner.mode) {
      case 0:
         this.health = 1000;
         this.maxHealth = 1000;
         break;
      case 1:
         this.health = 1200;
         this.maxHealth = 1200;
         break;
      case 2:
         this.health = 1500;
         this.maxHealth = 1500;
      }

      // Also reapplied on each live update when the enemy is neither slowed nor frozen.
      this.acidResistance = 20;
      this.offsets[0] = -4;
      this.offsets[1] = -5;
      this.offsets[2] = -1;
      this.offsets[3] = -2;
   }

   /**
    * Type 1: fast (speed 8), with a skill damage that state 6 deals at the end of a charge.
    */
   private final void configureType1() {
      this.hitWidth = 9;
      this.hitHeight = 6;
      this.range = 29;
      this.cooldown = 1200;
      this.damage = 90;
      this.skillDamage = 170;
      this.animFrames = new int[]{0, 1, 2, 3, 0};
      this.mainSprite = ResourceLoader.sprites[ResourceLoader.alien2WalkSlot];
      this.attackSprite = ResourceLoader.sprites[ResourceLoader.alien2AttackSlot];
      this.appearSprite = ResourceLoader.sprites[ResourceLoader.alien2AppearSlot];
      this.deathSprite = ResourceLoader.sprites[ResourceLoader.deathSmallSlot];
      this.frameStride = 3;
      switch(Spawner.mode) {
      case 0:
         this.health = 900;
         this.maxHealth = 900;
         break;
      case 1:
         this.health = 1080;
         this.maxHealth = 1080;
         break;
      case 2:
         this.health = 1350;
         this.maxHealth = 1350;
      }

      this.offsets[0] = 4;
      this.offsets[1] = -2;
      this.offsets[2] = 3;
      this.offsets[3] = -6;
   }

   /**
    * Type 0: the weakest and slowest type, with the shortest range (20 pixels).
    */
   private final void configureType0() {
      this.hitWidth = 9;
      this.hitHeight = 4;
      this.range = 20;
      this.cooldown = 1000;
      this.damage = 70;
      this.animFrames = new int[]{0, 1, 2, 3, 0};
      this.mainSprite = ResourceLoader.sprites[ResourceLoader.alien1WalkSlot];
      this.attackSprite = ResourceLoader.sprites[ResourceLoader.alien1AttackSlot];
      this.appearSprite = ResourceLoader.sprites[ResourceLoader.alien1AppearSlot];
      this.deathSprite = ResourceLoader.sprites[ResourceLoader.deathSmallSlot];
      this.frameStride = 3;
      switch(Spawner.mode) {
      case 0:
         this.health = 300;
         this.maxHealth = 300;
         break;
      case 1:
         this.health = 360;
         this.maxHealth = 360;
         break;
      case 2:
         this.health = 450;
         this.maxHealth = 450;
      }

      this.offsets[0] = -2;
      this.offsets[1] = -5;
      this.offsets[2] = 1;
      this.offsets[3] = -5;
   }

   public final void setSlowed(boolean slowed) {
      this.slowed = slowed;
   }

   public final void setFrozen(boolean frozen) {
      this.frozen = frozen;
   }

   /**
    * Speed is in fixed-point units per move: a full step on the major axis is 4 * speed sixteenths
    * of a pixel. Speed 4 therefore moves one pixel per update, and type 1 moves two.
    */
   private void applySpeed() {
      switch(this.type) {
      case 0:
         this.speed = 4;
         return;
      case 1:
         this.speed = 8;
         return;
      case 2:
         this.speed = 5;
         return;
      case 3:
         this.speed = 5;
         return;
      case 4:
         this.speed = 5;
      default:
      }
   }

   /**
    * Same table as applySpeed, but returned; used to restore speed after a charge and to compute
    * the charge speed.
    */
   private int speedForType() {
      switch(this.type) {
      case 0:
         return 4;
      case 1:
         return 8;
      case 2:
         return 5;
      case 3:
         return 5;
      case 4:
         return 5;
      default:
         return -1;
      }
   }

   public final int getTileYPos() {
      return this.tileY;
   }

   public final int getTileX() {
      return this.tileX;
   }

   /**
    * Returns the same pixel x as getTileX.
    */
   public final int getPosX() {
      return this.tileX;
   }

   /**
    * tileY is the feet point, so this is the vertical centre of the sprite.
    */
   public final int getDrawY() {
      return this.tileY - this.halfHeight;
   }

   public final int getHalfWidth() {
      return this.halfWidth;
   }

   public final int getHalfHeight() {
      return this.halfHeight;
   }

   /**
    * Rebuilt from the halved value, so an odd sprite height comes back one pixel short (25 gives
    * 24).
    */
   public final int getHeight() {
      return this.halfHeight << 1;
   }

   /**
    * Central position update: either accepts the requested fixed-point position or slides along a
    * wall, then recomputes pixel and cell coordinates. It returns false only when the enemy has
    * been removed.
    */
   private boolean moveTo(int direction, int newPosX, int newPosY) {
      if(this.removed) {
         return false;
      } else {
         this.direction = direction;
         // When a wall blocks the push direction, slide along it instead of taking the requested position
         if((this.state == 0 || this.state == 1 || this.state == 8) && this.pushX > 0 && CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) == 1) {
            // In chase, flee and search states (0, 1, 8), a wall cell next to the push side turns
            // the move sideways by 4 * speed along the other axis, following the sign of the cross
            // component.
            if(this.pushY < 0) {
               this.posY -= 4 * this.speed;
               direction = 1;
            } else if(this.pushY > 0) {
               this.posY += 4 * this.speed;
               direction = 0;
            } else if(this.pushY == 0 && this.tileX % 20 < 10) {
               this.posX += 4 * this.speed;
               direction = 2;
            }
         } else if((this.state == 0 || this.state == 1 || this.state == 8) && this.pushX <= 0 && CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) == 1) {
            if(this.pushY < 0) {
               this.posY -= 4 * this.speed;
               direction = 1;
            } else if(this.pushY > 0) {
               this.posY += 4 * this.speed;
               direction = 0;
            } else if(this.pushY == 0 && this.tileX % 20 > 10) {
               this.posX -= 4 * this.speed;
               direction = 3;
            }
         } else if((this.state == 0 || this.state == 1 || this.state == 8) && this.pushY > 0 && CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) == 1) {
            if(this.pushX > 0) {
               this.posX += 4 * this.speed;
               direction = 2;
            } else if(this.pushX < 0) {
               this.posX -= 4 * this.speed;
               direction = 3;
            } else if(this.pushX == 0 && this.tileY % 20 > 10) {
               this.posY -= 4 * this.speed;
               direction = 1;
            }
         } else if((this.state == 0 || this.state == 1 || this.state == 8) && this.pushY <= 0 && CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) == 1) {
            if(this.pushX > 0) {
               this.posX += 4 * this.speed;
               direction = 2;
            } else if(this.pushX < 0) {
               this.posX -= 4 * this.speed;
               direction = 3;
            } else if(this.pushX == 0 && this.tileY % 20 < 10) {
               this.posY += 4 * this.speed;
               direction = 0;
            }
         } else {
            this.posX = newPosX;
            this.posY = newPosY;
         }

         // Recomputed from posX/posY so tileX/tileY and tilePos always agree with the fixed-point
         // position.
         this.tileX = this.posX >> 4;
         this.tileY = this.posY >> 4;
         this.tilePos[0] = this.tileX / 20;
         this.tilePos[1] = this.tileY / 20;
         this.moved = false;
         // Door marks are scanned on every seventh move rather than on each one.
         ++this.moveCounter;
         if(this.moveCounter >= 7) {
            this.moveCounter = 0;
            // Keeps the row reads from tilePos[1] - 2 to tilePos[1] + 1 and the column tilePos[0]
            // - 1 away from the map's low edge and below row 25.
            if(this.tilePos[0] - 1 > 0 && this.tilePos[1] - 2 > 0 && this.tilePos[1] + 1 < 25) {
               // Scans two columns (the current one and the one to its left) by four rows around
               // the enemy; each cell marked 47 in doorMarks is passed to SpritePool.markHit.
               if(LevelGenerator.doorMarks[this.tilePos[0]][this.tilePos[1] - 2] == 47) {
                  SpritePool.markHit(this.tilePos[0], this.tilePos[1] - 2);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0] - 1][this.tilePos[1] - 2] == 47) {
                  SpritePool.markHit(this.tilePos[0] - 1, this.tilePos[1] - 2);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0]][this.tilePos[1] - 1] == 47) {
                  SpritePool.markHit(this.tilePos[0], this.tilePos[1] - 1);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0] - 1][this.tilePos[1] - 1] == 47) {
                  SpritePool.markHit(this.tilePos[0] - 1, this.tilePos[1] - 1);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0]][this.tilePos[1]] == 47) {
                  SpritePool.markHit(this.tilePos[0], this.tilePos[1]);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0] - 1][this.tilePos[1]] == 47) {
                  SpritePool.markHit(this.tilePos[0] - 1, this.tilePos[1]);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0]][this.tilePos[1] + 1] == 47) {
                  SpritePool.markHit(this.tilePos[0], this.tilePos[1] + 1);
               }

               if(LevelGenerator.doorMarks[this.tilePos[0] - 1][this.tilePos[1] + 1] == 47) {
                  SpritePool.markHit(this.tilePos[0] - 1, this.tilePos[1] + 1);
               }
            }

            // Runs on every seventh move even when the bounds guard above skipped the scan.
            SpritePool.releaseBlocksAwayFrom(this.tilePos[0], this.tilePos[1]);
         }

         // Each accepted move also steps the walk animation and shows the frame for the requested
         // direction.
         this.advanceAnim();
         this.setAnimFrame(this.direction);
         return true;
      }
   }

   /**
    * A new stun always restarts the timer with the new duration, whether or not one is running.
    */
   public final void stun(int duration) {
      if(!this.stunned) {
         this.stunned = true;
         this.stunElapsed = 0;
         this.stunDuration = duration;
      } else {
         this.stunDuration = duration;
         this.stunElapsed = 0;
      }
   }

   /**
    * Chase combination (state 0): update then steers straight at the hero.
    */
   private void setAttackState() {
      if(!this.removed) {
         this.attackReady = true;
         this.pausedFlag = false;
         this.moving = false;
         this.alertFlag = false;
         this.guardFlag = false;
         this.hitFlag = false;
         this.summonFlag = false;
         this.rageFlag = false;
         this.stunFlag = false;
      }
   }

   /**
    * Walk combination (state 2), set at spawn; unlike the other setters it ignores removed.
    */
   private void setWalkState() {
      this.attackReady = false;
      this.pausedFlag = false;
      this.moving = true;
      this.alertFlag = false;
      this.guardFlag = false;
      this.hitFlag = false;
      this.summonFlag = false;
      this.rageFlag = false;
      this.stunFlag = false;
   }

   /**
    * The flag parameter is not read.
    */
   public final void remove(boolean flag) {
      this.removed = true;
   }

   /**
    * Ranged combination (state 3); only types 2 and 4 accept it, and other types keep their
    * current flags.
    */
   private void setChaseState() {
      if(!this.removed) {
         if(this.type == 2 || this.type == 4) {
            this.attackReady = false;
            this.pausedFlag = false;
            this.moving = true;
            this.alertFlag = true;
            this.guardFlag = false;
            this.hitFlag = false;
            this.summonFlag = false;
            this.rageFlag = false;
            this.stunFlag = false;
         }
      }
   }

   /**
    * Search combination (state 8): stand, wait, follow the last seen cell or wander.
    */
   private void setStunState() {
      if(!this.removed) {
         this.attackReady = false;
         this.pausedFlag = false;
         this.moving = false;
         this.alertFlag = false;
         this.guardFlag = false;
         this.hitFlag = false;
         this.summonFlag = false;
         this.rageFlag = false;
         this.stunFlag = true;
      }
   }

   /**
    * Applies a hit of type 0 (physical), 1 (acid) or 2 (ignores resistance and causes no knockback
    * or particles). It may grant the kill reward, may switch to fleeing, then knocks the enemy
    * back by lastDamage / 32 pixels.
    */
   public final void takeDamage(int amount, int damageType, int knockDirection) {
      this.hitPending = true;
      // Records whether this hit is the one that crosses zero health.
      if(this.health > 0) {
         this.wasAlive = true;
      } else {
         this.wasAlive = false;
      }

      switch(damageType) {
      case 0:
         // For example, 200 physical damage with 12 resistance gives 200 * 88 / 100 = 176.
         this.lastDamage = amount * (100 - this.physicalResistance) / 100;
         this.health -= this.lastDamage;
         break;
      case 1:
         this.lastDamage = amount * (100 - this.acidResistance) / 100;
         this.health -= this.lastDamage;
         break;
      case 2:
         // Type 2 damage leaves lastDamage from the previous hit.
         this.health -= amount;
      }

      if(this.health <= 0) {
         this.dead = true;
         // Reward, sound and drop run only on the killing hit; later hits on a dead enemy skip
         // them.
         if(this.wasAlive) {
            GameMidlet.soundPlayer.playSound(7, 1);
            int points = 0;
            int bonus = 0;
            // Base points and bonus by elite level: 100/130, 250/250 and 500/350.
            switch(this.level) {
            case 0:
               points = 100;
               bonus = 130;
               break;
            case 1:
               points = 250;
               bonus = 250;
               break;
            case 2:
               points = 500;
               bonus = 350;
            }

            // Points are scaled by Spawner.state. For example, 100 points becomes 100 + 66 = 166
            // in state 1 and 100 + 200 = 300 in state 2.
            switch(Spawner.state) {
            case 1:
               points += points * 2 / 3;
               break;
            case 2:
               points += points << 1;
            }

            Hud.addReward(points, bonus);

            // Pick a free cell for a possible drop
            while(LevelGenerator.walls[this.targetTileX][this.targetTileY] == 35) {
               this.targetTileX = RandomUtil.nextInRange(2, 38);
               this.targetTileY = RandomUtil.nextInRange(4, 21);
            }

            // The drop lands at the centre of the chosen cell; its kind is picked between 0 and 1,
            // with 15000 passed as its last argument.
            if(RandomUtil.nextInt(10) == 1) {
               DropEffect.spawnDrop(this.targetTileX * 20 + 10, this.targetTileY * 20 + 10, RandomUtil.nextInt(2) == 1?1:0, 15000);
            }
         }
      }

      // At half health or less, any type but 3 may switch to fleeing (state 1) when
      // RandomUtil.nextInt(5) returns 2; an enemy already fleeing is not re-rolled.
      if(this.type != 3 && this.health <= this.maxHealth >> 1 && !this.pausedFlag && RandomUtil.nextInt(5) == 2) {
         this.moveTimer = 0;
         // facing is set to the opposite of the current direction so the enemy runs away from
         // where it was heading.
         if(this.direction == 0) {
            this.facing = 1;
         }

         if(this.direction == 1) {
            this.facing = 0;
         }

         if(this.direction == 3) {
            this.facing = 2;
         }

         if(this.direction == 2) {
            this.facing = 3;
         }

         if(!this.removed) {
            this.attackReady = true;
            this.pausedFlag = true;
            this.moving = false;
            this.alertFlag = false;
            this.guardFlag = false;
            this.hitFlag = false;
            this.summonFlag = false;
            this.rageFlag = false;
            this.stunFlag = false;
         }
      }

      // Knockback moves by lastDamage / 32 pixels in the given direction (0 to 3 straight, 4 to 7
      // diagonal), but only when the neighbouring cell on that side is not a wall. For example,
      // 176 damage moves 5 pixels.
      if(damageType != 2) {
         switch(knockDirection) {
         case 0:
            if(CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1) {
               this.setTilePosition(this.direction, this.tileX, this.tileY + (this.lastDamage >> 5));
            }
            break;
         case 1:
            if(CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1) {
               this.setTilePosition(this.direction, this.tileX, this.tileY - (this.lastDamage >> 5));
            }
            break;
         case 2:
            if(CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1) {
               this.setTilePosition(this.direction, this.tileX + (this.lastDamage >> 5), this.tileY);
            }
            break;
         case 3:
            if(CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1) {
               this.setTilePosition(this.direction, this.tileX - (this.lastDamage >> 5), this.tileY);
            }
            break;
         case 4:
            // A diagonal push needs both neighbouring cells on its sides to be free.
            if(CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1 && CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1) {
               this.setTilePosition(this.direction, this.tileX - (this.lastDamage >> 5), this.tileY - (this.lastDamage >> 5));
            }
            break;
         case 5:
            if(CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1 && CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1) {
               this.setTilePosition(this.direction, this.tileX + (this.lastDamage >> 5), this.tileY - (this.lastDamage >> 5));
            }
            break;
         case 6:
            if(CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1 && CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1) {
               this.setTilePosition(this.direction, this.tileX - (this.lastDamage >> 5), this.tileY + (this.lastDamage >> 5));
            }
            break;
         case 7:
            if(CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1 && CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1) {
               this.setTilePosition(this.direction, this.tileX + (this.lastDamage >> 5), this.tileY + (this.lastDamage >> 5));
            }
         }
      }

      // Four small particles spray from the sprite centre, sideways by a random offset; the two
      // possible kinds are chosen at random.
      if(damageType != 2) {
         effectSize = RandomUtil.nextOffset(8);

         for(int i = 0; i < 4; ++i) {
            ParticlePool.spawn(this.tileX, this.getDrawY(), this.getDrawY() + 15 + RandomUtil.nextInt(5), effectSize, -(10 + RandomUtil.nextInt(8)), effectSize <= 0?-1:1, 5, 0, 0, RandomUtil.nextInt(2) == 0?1:2);
         }
      }

   }

   public final boolean isAlive() {
      return this.health > 0?true:false;
   }

   /**
    * Picks the sequence entry direction * 4 + animTick / 4. For example, direction 2 with animTick
    * 9 gives entry 10.
    */
   private final void setAnimFrame(int direction) {
      this.frameIndex = (direction << 2) + (this.animTick >> 2);
      this.mainSprite.setFrame(this.frameIndex);
   }

   /**
    * Wraps after 15 so the quotient above stays within 0 to 3.
    */
   private final void advanceAnim() {
      if(this.animTick < 15) {
         ++this.animTick;
      } else {
         this.animTick = 0;
      }

   }

   public final int[] getTilePos() {
      return this.tilePos;
   }

   public final int getScreenY() {
      return this.screenY;
   }

   /**
    * Takes pixel coordinates and converts them to fixed point; the move still passes through
    * moveTo's wall slide.
    */
   private void setTilePosition(int direction, int x, int y) {
      this.moveTo(direction, x << 4, y << 4);
   }

   /**
    * Moves by a fixed-point vector, first turning it along a wall when WallSensor reports the
    * move's side as blocked. Stunned enemies do not move and get false back.
    */
   private boolean moveWithSteering(int direction, int moveX, int moveY) {
      if(this.stunned) {
         return false;
      } else {
         ++this.tickParity;
         if(this.tickParity >= 2) {
            this.tickParity = 0;
         }

         // Wall sensing runs every other tick and only while on screen
         if(!this.offscreen && !this.summonFlag && this.tickParity != 0) {
            // The sensed box is centred on tileX and starts five pixels below the feet minus a
            // quarter of the sprite's height. While charging (summonFlag) sensing is skipped.
            WallSensor.sense(this.index, this.tileX - this.boundHalfWidth, this.tileY + 5 - this.boundOffset, this.boundHalfWidth, this.boundOffset);
            this.wallFlags = this.wallSensor.wallFlags(this.index);
            if(this.wallFlags[0] || this.wallFlags[1] || this.wallFlags[2] || this.wallFlags[3]) {
               // A sidestep uses 4 * speed, the same size as a full major-axis step.
               this.pushStep = this.speed << 2;
               // Blocked while moving in positive y: step sideways toward the target's x side when
               // it is open, otherwise the other way. When deltaX is zero neither branch applies
               // and the move is kept.
               if(this.wallFlags[0] && moveY > 0) {
                  if(this.deltaX > 0 && !this.wallFlags[2] || this.deltaX < 0 && this.wallFlags[3]) {
                     moveX = this.pushStep;
                     moveY = 0;
                     direction = 2;
                  } else if(this.deltaX > 0 && this.wallFlags[2] || this.deltaX < 0 && !this.wallFlags[3]) {
                     moveX = -this.pushStep;
                     moveY = 0;
                     direction = 3;
                  }
               }

               if(this.wallFlags[1] && moveY < 0) {
                  if(this.deltaX > 0 && !this.wallFlags[2] || this.deltaX < 0 && this.wallFlags[3]) {
                     moveX = this.pushStep;
                     moveY = 0;
                     direction = 2;
                  } else if(this.deltaX > 0 && this.wallFlags[2] || this.deltaX < 0 && !this.wallFlags[3]) {
                     moveX = -this.pushStep;
                     moveY = 0;
                     direction = 3;
                  }
               }

               // The two x checks run after the y checks and can replace the sidestep the y checks
               // chose.
               if(this.wallFlags[3] && moveX < 0) {
                  if(this.deltaY > 0 && !this.wallFlags[0] || this.deltaY < 0 && this.wallFlags[1]) {
                     moveX = 0;
                     moveY = this.pushStep;
                     direction = 0;
                  } else if(this.deltaY > 0 && this.wallFlags[0] || this.deltaY < 0 && !this.wallFlags[1]) {
                     moveX = 0;
                     moveY = -this.pushStep;
                     direction = 1;
                  }
               }

               if(this.wallFlags[2] && moveX > 0) {
                  if(this.deltaY > 0 && !this.wallFlags[0] || this.deltaY < 0 && this.wallFlags[1]) {
                     moveX = 0;
                     moveY = this.pushStep;
                     direction = 0;
                  } else if(this.deltaY > 0 && this.wallFlags[0] || this.deltaY < 0 && !this.wallFlags[1]) {
                     moveX = 0;
                     moveY = -this.pushStep;
                     direction = 1;
                  }
               }
            }
         }

         // The final vector is stored so moveTo's slide logic and later facing use the steered
         // direction.
         this.pushX = moveX;
         this.pushY = moveY;
         return this.moveTo(direction, this.posX + moveX, this.posY + moveY);
      }
   }

   /**
    * Delta is in pixels from this enemy's feet point to the target.
    */
   private final void computeDelta(int targetX, int targetY) {
      this.deltaX = targetX - this.tileX;
      this.deltaY = targetY - this.tileY;
      this.absDeltaX = Math.abs(this.deltaX);
      this.absDeltaY = Math.abs(this.deltaY);
   }

   /**
    * Moves one step toward a pixel target. The step is a unit vector scaled by speed, after wall
    * steering.
    */
   private final void moveToward(int targetX, int targetY) {
      this.computeDelta(targetX, targetY);
      if(Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
         this.maxDelta = Math.abs(this.deltaX);
      } else {
         this.maxDelta = Math.abs(this.deltaY);
      }

      if(this.maxDelta != 0) {
         // Works out to about 4 * delta / maxDelta. For example, deltaX 30 and deltaY -10 give
         // unitX 16 >> 2 = 4 and unitY -5 >> 2 = -2. At speed 4 the step is (16, -8), one pixel in
         // x and half a pixel in y.
         this.unitX = (this.deltaX << 4 << 4) / (this.maxDelta << 4) >> 2;
         this.unitY = (this.deltaY << 4 << 4) / (this.maxDelta << 4) >> 2;
      } else {
         this.unitX = 0;
         this.unitY = 0;
      }

      this.step = new int[]{this.unitX * this.speed, this.unitY * this.speed};
      this.stepX = this.step[0];
      this.stepY = this.step[1];
      // Facing follows the previous move's vector, so it trails the current step by one update.
      this.setFacing(this.pushX, this.pushY);
      this.moveWithSteering(this.direction, this.stepX, this.stepY);
   }

   /**
    * The argument is ignored; the route restarts three pairs from the end of the array.
    */
   public final void resetWaypoints(int value) {
      this.waypointIndex = 3;
   }

   private final void followPath(int[] waypoints) {
      // Waypoints are stored as x/y pairs counted back from the end of the array
      if(this.waypointIndex - 1 >= 0) {
         // Pair k is read from index pathLength - 2k. For example, with pathLength 40 and
         // waypointIndex 3, x is element 34 and y element 35.
         this.waypointX = waypoints[this.pathLength - (this.waypointIndex << 1)];
         this.waypointY = waypoints[this.pathLength - (this.waypointIndex << 1) + 1];
      }

      this.moveToward(this.waypointX * 20 + 10, this.waypointY * 20 + 10);
      // A waypoint counts as reached when the enemy is in its cell and within 8 pixels of the cell
      // centre on both axes.
      if(this.tilePos[0] == this.waypointX && this.tilePos[1] == this.waypointY && this.absDeltaX <= 8 && this.absDeltaY <= 8) {
         if(this.waypointIndex - 1 > 0) {
            --this.waypointIndex;
         } else if(MainCanvas.gameState != 105) {
            this.hasPath = false;
         }
      }

   }

   /**
    * Takes one step along the given waypoints; waypointIndex must already be set for them.
    */
   public final void setPath(int[] waypoints) {
      this.followPath(waypoints);
   }

   private final void updatePlayerPos(Hero hero) {
      this.playerPos[0] = hero.getTileX();
      this.playerPos[1] = hero.getTileYPos();
      this.lastPlayerPos[0] = hero.getTilePos()[0];
      this.lastPlayerPos[1] = hero.getTilePos()[1];
   }

   public final boolean isActive() {
      return this.active;
   }

   public final boolean isAppearing() {
      return this.appearing;
   }

   /**
    * Per-frame logic; skips enemies still appearing or inactive. It updates the stun timer,
    * decides whether the hero is noticed, sets the flags for the next behaviour, derives state and
    * runs that behaviour once.
    */
   public final void update(Hero hero) {
      if(!this.appearing) {
         if(this.active) {
            // Each live elite writes its cell, level and index into MainCanvas's shared fields, so
            // the elite updated last wins.
            if(this.level == 1 || this.level == 2) {
               int cellX = this.tilePos[0];
               int cellY = this.tilePos[1];
               int mode = this.level;
               int targetIndex = this.index;
               MainCanvas.targetCell[0] = cellX;
               MainCanvas.targetCell[1] = cellY;
               MainCanvas.attackMode = mode;
               MainCanvas.targetIndex = targetIndex;
            }

            // Elapsed time comes from lastUpdate, which is set at the end of every update of an
            // active enemy, stunned or not.
            if(this.stunned) {
               if(this.lastUpdate != 0L) {
                  this.stunElapsed += (int)(System.currentTimeMillis() - this.lastUpdate);
               }

               if(this.stunElapsed >= this.stunDuration) {
                  this.stunned = false;
                  this.stunElapsed = 0;
               }
            }

            if(this.isAlive() && !this.stunned) {
               this.computeDelta(hero.getTileX(), hero.getTileYPos());
               // A hit makes the enemy notice the hero for this update, wherever the hero stands.
               if(this.hitPending) {
                  this.touching = true;
                  this.hitPending = false;
               } else {
                  // The player is noticed inside a box in front of the enemy with a clear line of sight
                  this.playerTileX = hero.getTilePos()[0];
                  this.playerTileY = hero.getTilePos()[1];
                  switch(this.direction) {
                  case 0:
                     // Cell box test. For type 0 (hitWidth 9, hitHeight 4) facing 0, the hero's x
                     // must be within 4 cells either side and y from 5 cells behind to 4 ahead;
                     // the other directions mirror or rotate this box.
                     if(this.playerTileX >= this.tilePos[0] - (this.hitWidth >> 1) && this.playerTileX <= this.tilePos[0] + (this.hitWidth >> 1) && this.playerTileY <= this.tilePos[1] + (this.hitWidth - (this.hitWidth - this.hitHeight)) && this.playerTileY >= this.tilePos[1] - (this.hitWidth - this.hitHeight)) {
                        this.touching = true;
                     } else {
                        this.touching = false;
                     }
                     break;
                  case 1:
                     if(this.playerTileX >= this.tilePos[0] - (this.hitWidth >> 1) && this.playerTileX <= this.tilePos[0] + (this.hitWidth >> 1) && this.playerTileY >= this.tilePos[1] - (this.hitWidth - (this.hitWidth - this.hitHeight)) && this.playerTileY <= this.tilePos[1] + (this.hitWidth - this.hitHeight)) {
                        this.touching = true;
                     } else {
                        this.touching = false;
                     }
                     break;
                  case 2:
                     if(this.playerTileY >= this.tilePos[1] - (this.hitWidth >> 1) && this.playerTileY <= this.tilePos[1] + (this.hitWidth >> 1) && this.playerTileX <= this.tilePos[0] + (this.hitWidth - (this.hitWidth - this.hitHeight)) && this.playerTileX >= this.tilePos[0] - (this.hitWidth - this.hitHeight)) {
                        this.touching = true;
                     } else {
                        this.touching = false;
                     }
                     break;
                  case 3:
                     if(this.playerTileY >= this.tilePos[1] - (this.hitWidth >> 1) && this.playerTileY <= this.tilePos[1] + (this.hitWidth >> 1) && this.playerTileX >= this.tilePos[0] - (this.hitWidth - (this.hitWidth - this.hitHeight)) && this.playerTileX <= this.tilePos[0] + (this.hitWidth - this.hitHeight)) {
                        this.touching = true;
                     } else {
                        this.touching = false;
                     }
                  }

                  // The box alone is not enough; a clear straight line of cells to the hero is
                  // required too.
                  if(this.touching && hasLineOfSight(this.tilePos[0], this.tilePos[1], hero.getTilePos()[0], hero.getTilePos()[1])) {
                     this.touching = true;
                  } else {
                     this.touching = false;
                  }
               }

               // An unnoticed hero sends the enemy to search (state 8), unless it is winding up,
               // charging, fleeing or healing.
               if(!this.touching && this.state != 5 && this.state != 6 && !this.pausedFlag && !this.rageFlag) {
                  this.setStunState();
               } else {
                  // A noticed hero restarts the chase, except during attacks, wind-up, charge,
                  // flee or heal.
                  if(this.state != 5 && this.state != 6 && this.state != 4 && this.state != 3 && !this.pausedFlag && !this.rageFlag) {
                     this.setAttackState();
                  }

                  // Types 1 and 4 roll every 4000 ms. A 1 starts the wind-up (state 5); for type
                  // 4, a 2 or 3 switches to ranged (state 3).
                  if(this.type == 1 || this.type == 4) {
                     if(this.lastRefresh != 0L) {
                        this.actionTimer += (int)(System.currentTimeMillis() - this.lastRefresh);
                     }

                     if(this.actionTimer >= 4000) {
                        this.randomChoice = RandomUtil.nextInt(5);
                        if(this.randomChoice == 1) {
                           if(!this.removed && (this.type == 1 || this.type == 4)) {
                              this.attackReady = false;
                              this.pausedFlag = false;
                              this.moving = true;
                              this.alertFlag = false;
                              this.guardFlag = false;
                              this.hitFlag = true;
                              this.summonFlag = false;
                              this.rageFlag = false;
                              this.stunFlag = false;
                           }
                        }

                        if(this.type == 4 && (this.randomChoice == 2 || this.randomChoice == 3)) {
                           this.setChaseState();
                        }

                        this.actionTimer = 0;
                     }

                     this.lastRefresh = System.currentTimeMillis();
                  }

                  // Seeing the hero cancels any wander target, so a later search picks a fresh
                  // one.
                  this.needNewTarget = true;
                  // In reach, type 2 switches to shooting (state 3) and every other type to melee
                  // (state 4). These later flags replace the chase flags set above in the same
                  // update.
                  if(this.absDeltaX <= this.range && this.absDeltaY <= this.range >> 1 && this.state != 5 && this.state != 6 && !this.pausedFlag && !this.rageFlag) {
                     if(this.type != 2) {
                        if(!this.removed) {
                           this.attackReady = false;
                           this.pausedFlag = false;
                           this.moving = true;
                           this.alertFlag = false;
                           this.guardFlag = true;
                           this.hitFlag = false;
                           this.summonFlag = false;
                           this.rageFlag = false;
                           this.stunFlag = false;
                        }
                     } else {
                        this.setChaseState();
                     }
                  }
               }

               // Derive the state number from the flag combination
               this.state = this.attackReady && !this.pausedFlag && !this.moving && !this.alertFlag && !this.guardFlag && !this.hitFlag && !this.summonFlag && !this.rageFlag && !this.stunFlag?0:(!this.attackReady && !this.pausedFlag && this.moving && !this.alertFlag && !this.guardFlag && !this.hitFlag && !this.summonFlag && !this.rageFlag && !this.stunFlag?2:(!this.attackReady && !this.pausedFlag && this.moving && this.alertFlag && !this.guardFlag && !this.hitFlag && !this.summonFlag && !this.rageFlag && !this.stunFlag?3:(!this.attackReady && !this.pausedFlag && this.moving && !this.alertFlag && this.guardFlag && !this.hitFlag && !this.summonFlag && !this.rageFlag && !this.stunFlag?4:(this.attackReady && this.pausedFlag && !this.moving && !this.alertFlag && !this.guardFlag && !this.hitFlag && !this.summonFlag && !this.rageFlag && !this.stunFlag?1:(!this.attackReady && !this.pausedFlag && this.moving && !this.alertFlag && !this.guardFlag && this.hitFlag && !this.summonFlag && !this.rageFlag && !this.stunFlag?5:(this.attackReady && !this.pausedFlag && !this.moving && !this.alertFlag && !this.guardFlag && !this.hitFlag && this.summonFlag && !this.rageFlag && !this.stunFlag?6:(!this.attackReady && !this.pausedFlag && this.moving && !this.alertFlag && !this.guardFlag && !this.hitFlag && !this.summonFlag && this.rageFlag && !this.stunFlag?7:(!this.attackReady && !this.pausedFlag && !this.moving && !this.alertFlag && !this.guardFlag && !this.hitFlag && !this.summonFlag && !this.rageFlag && this.stunFlag?8:-1))))))));
               // Resistances are rewritten on each live update, so whatever the constructor or
               // respawn set is replaced by these values.
               if(this.slowed) {
                  this.physicalResistance = 20;
                  this.acidResistance = 20;
               } else {
                  if(this.frozen) {
                     this.physicalResistance = 50;
                     this.acidResistance = 50;
                  } else {
                     this.physicalResistance = 0;
                     this.acidResistance = 0;
                     if(this.type == 2) {
                        this.acidResistance = 20;
                     }
                  }
               }

               switch(this.state) {
               case 3:
               case 4:
                  // The cooldown is counted against the last drawn frame. Once stepTimer reaches
                  // cooldown it stays there, and the animation advances on every update until the
                  // script ends.
                  this.stepTimer += (int)(System.currentTimeMillis() - this.lastPaint);
                  if(this.stepTimer >= this.cooldown) {
                     ++this.subFrame;
                     if(this.subFrame >= 5) {
                        ++this.frameIdx;
                        this.subFrame = 0;
                     }

                     // This wrap runs before the reads below so frameIdx stays a valid index;
                     // ending the script returns to chase.
                     if(this.frameIdx >= this.animFrames.length) {
                        this.frameIdx = 0;
                        this.stepTimer = 0;
                        this.setAttackState();
                     }

                     // The melee hit lands once per swing, on the subFrame 2 pass of the entry
                     // valued 2. This check allows the full range on y, not half.
                     if(this.state == 4 && this.animFrames[this.frameIdx] == 2 && this.subFrame == 2 && this.absDeltaX <= this.range && this.absDeltaY <= this.range) {
                        hero.applyDamage(this.damage, 0);
                     }

                     // Shots fire only for type 2, on the first pass of the entry valued 3. The
                     // spawn point is raised 10 pixels for vertical directions and shifted
                     // sideways and raised 20 for horizontal ones.
                     if(this.state == 3 && this.animFrames[this.frameIdx] == 3 && this.subFrame == 0) {
                        int shooterType = this.type;
                        int shotDirection = this.direction;
                        if(shooterType == 2) {
                           switch(shotDirection) {
                           case 0:
                              ProjectileManager.spawnShot(shotDirection, this.tileX, this.tileY - 10, 2, hero.getWorldX(), hero.getScreenYOffset());
                              break;
                           case 1:
                              ProjectileManager.spawnShot(shotDirection, this.tileX, this.tileY - 10, 2, hero.getWorldX(), hero.getScreenYOffset());
                              break;
                           case 2:
                              ProjectileManager.spawnShot(shotDirection, this.tileX + 10, this.tileY - 20, 2, hero.getWorldX(), hero.getScreenYOffset());
                              break;
                           case 3:
                              ProjectileManager.spawnShot(shotDirection, this.tileX - 7, this.tileY - 20, 2, hero.getWorldX(), hero.getScreenYOffset());
                           }
                        }
                     }
                  }
                  break;
               case 6:
                  // The charge heads for the hero's pixel position as last recorded, not the live
                  // position.
                  this.moveToward(this.playerPos[0], this.playerPos[1]);
                  // Wraps the ten-pair afterimage ring.
                  if(this.trailIndex >= 10) {
                     this.trailIndex = 0;
                  }

                  this.trail[this.trailIndex << 1] = this.tileX;
                  this.trail[(this.trailIndex << 1) + 1] = this.tileY;
                  ++this.trailIndex;
                  if(this.pushX > 0) {
                     if(this.pushY > 0) {
                        this.pushDir[0] = 1;
                        this.pushDir[1] = 1;
                     } else {
                        this.pushDir[0] = 1;
                        this.pushDir[1] = -1;
                     }
                  } else if(this.pushY > 0) {
                     this.pushDir[0] = -1;
                     this.pushDir[1] = 1;
                  } else {
                     this.pushDir[0] = -1;
                     this.pushDir[1] = -1;
                  }

                  // The charge ends when the enemy's cell is the hero's last cell, or one cell
                  // past it in the push direction on x, y or both.
                  if(this.lastPlayerPos[0] == this.tilePos[0] && this.lastPlayerPos[1] == this.tilePos[1] || this.lastPlayerPos[0] + this.pushDir[0] == this.tilePos[0] && this.lastPlayerPos[1] + this.pushDir[1] == this.tilePos[1] || this.lastPlayerPos[0] == this.tilePos[0] && this.lastPlayerPos[1] + this.pushDir[1] == this.tilePos[1] || this.lastPlayerPos[0] + this.pushDir[0] == this.tilePos[0] && this.lastPlayerPos[1] == this.tilePos[1]) {
                     this.applySpeed();
                     this.absDeltaX = Math.abs(hero.getTileX() - this.tileX);
                     this.absDeltaY = Math.abs(hero.getTileYPos() - this.tileY);
                     // Damage and knockback apply only if the hero is still within 10 pixels on
                     // both axes when the charge ends.
                     if(this.absDeltaY < 10 && this.absDeltaX < 10) {
                        hero.setKnockback(this.pushX, this.pushY);
                        hero.startHit(1500);
                        hero.applyDamage(this.skillDamage, 0);
                     }

                     // After a charge the enemy drops to search with no remembered path and a
                     // fresh idle timer.
                     this.setStunState();
                     this.waitTime = 0;
                     this.hasPath = false;
                     this.actionTimer = 0;
                     resetTrail(this.trail);
                  }
                  break;
               case 7:
                  // Healing uses the same lastUpdate clock as the stun timer.
                  if(this.state == 7 && this.lastUpdate != 0L) {
                     this.healTotal += (int)(System.currentTimeMillis() - this.lastUpdate);
                     this.healTimer += (int)(System.currentTimeMillis() - this.lastUpdate);
                     if(this.healTimer >= 700) {
                        this.health += this.healAmount;
                        Effects.add(ResourceLoader.images[ResourceLoader.lifeWarningSlot], this.tileX, this.tileY - this.spriteHeight);
                        // When health passes the cap, it is clamped and the enemy returns to
                        // chase. For example, 140/300 with heal 90 goes to 230, then 320, which is
                        // clamped to 300.
                        if(this.health > this.maxHealth) {
                           this.health = this.maxHealth;
                           this.healTimer = 0;
                           this.healTotal = 0;
                           this.setAttackState();
                        }

                        this.healTimer = 0;
                     }

                     // Healing stops after 4000 ms even if health is still below the cap.
                     if(this.healTotal >= 4000) {
                        this.healTotal = 0;
                        this.healTimer = 0;
                        this.setAttackState();
                     }
                  }
                  break;
               case 8:
                  // While the hero is still noticed, its position is refreshed; otherwise the last
                  // sighting is kept.
                  if(this.touching) {
                     this.updatePlayerPos(hero);
                  }

                  // First walks to the cell where the hero was last seen, straight in pixel steps
                  // with wall steering rather than by path search.
                  if(this.hasPath) {
                     this.moveToward(this.lastPlayerPos[0] * 20 + 10, this.lastPlayerPos[1] * 20 + 10);
                     if(this.tilePos[0] == this.lastPlayerPos[0] && this.tilePos[1] == this.lastPlayerPos[1]) {
                        this.hasPath = false;
                     }
                  } else {
                     // attackPending makes render show the standing frame while waiting.
                     if(this.lastTick != 0L && this.waitTime < 2000) {
                        this.waitTime += (int)(System.currentTimeMillis() - this.lastTick);
                        this.attackPending = true;
                     }

                     // After waiting, wander to a random free cell nearby
                     if(this.waitTime >= 2000) {
                        if(this.needNewTarget) {
                           this.randX = RandomUtil.nextOffset(5);
                           this.randY = RandomUtil.nextOffset(5);

                           // Re-rolls until the offset cell is not a wall. The two rolls just
                           // before the loop are overwritten by the loop's first pass.
                           do {
                              this.randX = RandomUtil.nextOffset(5);
                              this.randY = RandomUtil.nextOffset(5);
                           } while(CollisionMap.getCell(this.tilePos[0] - this.randX, this.tilePos[1] - this.randY) == 1);

                           this.randomTarget = new int[]{this.tilePos[0] - this.randX, this.tilePos[1] - this.randY};
                           this.needNewTarget = false;
                           this.needPath = true;
                        }

                        // A straight line is walked directly; otherwise PathFinder is run once per
                        // target and its shared result copied into this enemy's own buffer.
                        if(hasLineOfSight(this.tilePos[0], this.tilePos[1], this.randomTarget[0], this.randomTarget[1])) {
                           this.moveToward(this.randomTarget[0] * 20 + 10, this.randomTarget[1] * 20 + 10);
                        } else {
                           if(this.needPath) {
                              PathFinder.clearPath();
                              PathFinder.findPath(this.tilePos[0], this.tilePos[1], this.randomTarget[0], this.randomTarget[1]);

                              for(int i = 0; i < this.path.length; ++i) {
                                 this.path[i] = PathFinder.path[i];
                              }

                              this.needPath = false;
                              // Waypoint pairs are then consumed from the end of the copied array
                              // back toward the start.
                              this.waypointIndex = PathFinder.pathLength;
                           }

                           this.followPath(this.path);
                        }

                        // Arrival restarts the 2000 ms wait and asks for a new target and path.
                        if(this.tilePos[0] == this.randomTarget[0] && this.tilePos[1] == this.randomTarget[1]) {
                           this.waitTime = 0;
                           this.needNewTarget = true;
                           this.needPath = true;
                        }
                     }

                     this.lastTick = System.currentTimeMillis();
                  }
                  break;
               // Chase: one direct step at the hero. It also records the hero's position for a
               // later search and arms the attack timer.
               case 0:
                  this.moveToward(hero.getTileX(), hero.getTileYPos());
                  this.updatePlayerPos(hero);
                  this.explodeTimer = 0;
                  this.hasPath = true;
                  this.subFrame = 0;
                  this.frameIdx = 0;
                  // Pre-filling stepTimer with the cooldown lets the next attack animation start
                  // on its first update.
                  this.stepTimer = this.cooldown;
                  break;
               case 1:
                  // Flee: steps 4 * speed in the chosen facing each update, steered along walls;
                  // after 3000 ms it switches to healing (state 7).
                  if(this.lastUpdate != 0L) {
                     this.moveTimer += (int)(System.currentTimeMillis() - this.lastUpdate);
                  }

                  switch(this.facing) {
                  case 0:
                     this.moveWithSteering(this.facing, 0, 4 * this.speed);
                     break;
                  case 1:
                     this.moveWithSteering(this.facing, 0, -(4 * this.speed));
                     break;
                  case 2:
                     this.moveWithSteering(this.facing, 4 * this.speed, 0);
                     break;
                  case 3:
                     this.moveWithSteering(this.facing, -(4 * this.speed), 0);
                  }

                  if(this.moveTimer >= 3000) {
                     if(!this.removed) {
                        this.attackReady = false;
                        this.pausedFlag = false;
                        this.moving = true;
                        this.alertFlag = false;
                        this.guardFlag = false;
                        this.hitFlag = false;
                        this.summonFlag = false;
                        this.rageFlag = true;
                        this.stunFlag = false;
                     }

                     this.moveTimer = 0;
                  }
                  break;
               case 2:
                  // The walk state only shows the standing frame; the next update's checks pick a
                  // real behaviour.
                  this.attackPending = true;
               }

               // The eightfold charge speed applies only while state 6 lasts; otherwise the base
               // speed is restored every update.
               if(this.state != 6) {
                  int normalSpeed = this.speedForType();
                  this.speed = normalSpeed;
               }

               this.lastUpdate = System.currentTimeMillis();
            } else {
               // Reached when dead or stunned. A dead enemy still stunned stays active until the
               // stun timer above runs out; then it is deactivated and the count drops once.
               this.lastUpdate = System.currentTimeMillis();
               if(!this.stunned) {
                  --activeCount;
                  this.active = false;
               }

            }
         }
      }
   }

   public static final int getActiveCount() {
      return activeCount;
   }

   /**
    * Fills every slot with the marker value that render skips when drawing afterimages.
    */
   private static void resetTrail(int[] values) {
      for(int i = 0; i < values.length; ++i) {
         values[i] = -8455;
      }

   }

   /**
    * The larger component wins. A tie, including 0/0, falls to the y branch, and a zero dy gives
    * direction 1.
    */
   private final void setFacing(int dx, int dy) {
      if(Math.abs(dx) > Math.abs(dy)) {
         if(dx > 0) {
            this.direction = 2;
         } else {
            this.direction = 3;
         }
      } else if(dy > 0) {
         this.direction = 0;
      } else {
         this.direction = 1;
      }

   }

   /**
    * Checks the straight line between two cells. Returns false at the first cell whose collision
    * value is 1, including the start cell, and true when both ends coincide.
    */
   private static boolean hasLineOfSight(int fromX, int fromY, int toX, int toY) {
      int dx = toX - fromX;
      int dy = toY - fromY;
      if(dy == 0 && dx == 0) {
         return true;
      } else {
         int steps;
         if(Math.abs(dx) > Math.abs(dy)) {
            steps = Math.abs(dx);
         } else {
            steps = Math.abs(dy);
         }

         // Walk the line in 8.8 fixed point and stop at the first blocked cell
         int incX = (dx << 8 << 8) / (steps << 8);
         int incY = (dy << 8 << 8) / (steps << 8);
         int curX = fromX << 8;
         int curY = fromY << 8;
         if(CollisionMap.getCell(fromX, fromY) == 1) {
            return false;
         } else {
            // Exactly steps more samples are taken, so the last one lands on the target cell.
            for(steps = steps - 1; steps >= 0; --steps) {
               curX += incX;
               curY += incY;
               if(CollisionMap.getCell(curX >> 8, curY >> 8) == 1) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /**
    * Death animation. Frame 4 of the death sprite is always painted as a base layer, with the
    * current frame on top while deathFrame is below 5. Each frame lasts frameInterval calls.
    */
   public final void draw(Graphics g, int viewX, int viewY) {
      this.updateScreenPos(viewX, viewY);
      // A one-time burst of three particles fires on the first call after deathFrame reaches 1.
      if(this.deathFrame == 1 && this.frameCounter == 1) {
         for(int i = 0; i < 3; ++i) {
            this.effectRand = RandomUtil.nextOffset(15);
            ParticlePool.spawn(this.tileX, this.getDrawY(), this.getDrawY() + 15, this.effectRand, -(30 + RandomUtil.nextInt(12)), this.effectRand < 0?-4:4, 20, 0, 0, 3);
         }
      }

      // From frame 5 on, only the final frame is painted.
      if(this.deathFrame >= 5) {
         this.deathSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight);
         this.deathSprite.setFrame(4);
         this.deathSprite.paint(g);
      } else {
         this.deathSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight);
         this.deathSprite.setFrame(4);
         this.deathSprite.paint(g);
         this.deathSprite.setFrame(this.deathFrame);
         this.deathSprite.paint(g);
         ++this.frameCounter;
         if(this.frameCounter >= frameInterval) {
            ++this.deathFrame;
            this.frameCounter = 0;
         }

      }
   }

   /**
    * Starts the spawn animation at a cell. One side uses frames 0 to 2; the other uses frames 3 to
    * 5 and is drawn 10 pixels further up and left. Per-type offsets exist only for types 0 to 3.
    */
   public final void appear(boolean fromFront, int cellX, int cellY) {
      this.appearSide = fromFront;
      this.appearing = true;
      this.spawnX = cellX * 20;
      this.spawnY = cellY * 20;
      // The offsets place the appear sprite relative to the spawn cell's pixel origin, in screen
      // space via the camera.
      if(this.appearSide) {
         switch(this.type) {
         case 0:
            (this.appearSprite).setPosition(this.spawnX + 10 - MainCanvas.cameraX, this.spawnY + 16 - MainCanvas.cameraY);
            break;
         case 1:
            (this.appearSprite).setPosition(this.spawnX + 10 - MainCanvas.cameraX, this.spawnY + 13 - MainCanvas.cameraY);
            break;
         case 2:
            (this.appearSprite).setPosition(this.spawnX + 10 - MainCanvas.cameraX, this.spawnY + 14 - MainCanvas.cameraY);
            break;
         case 3:
            (this.appearSprite).setPosition(this.spawnX + 8 - MainCanvas.cameraX, this.spawnY + 13 - MainCanvas.cameraY);
         }
      } else {
         switch(this.type) {
         case 0:
            (this.appearSprite).setPosition(this.spawnX + 10 - MainCanvas.cameraX, this.spawnY + 16 - MainCanvas.cameraY);
            break;
         case 1:
            (this.appearSprite).setPosition(this.spawnX + 10 - MainCanvas.cameraX, this.spawnY + 13 - MainCanvas.cameraY);
            break;
         case 2:
            (this.appearSprite).setPosition(this.spawnX + 10 - MainCanvas.cameraX, this.spawnY + 14 - MainCanvas.cameraY);
            break;
         case 3:
            (this.appearSprite).setPosition(this.spawnX + 8 - MainCanvas.cameraX, this.spawnY + 13 - MainCanvas.cameraY);
         }

         (this.appearSprite).setPosition((this.appearSprite).getX() - 10, (this.appearSprite).getY() - 10);
      }

      // The second side uses the three frames after the first side's
      if(this.appearSide) {
         this.appearSprite.setFrame(this.appearFrame);
      } else {
         this.appearSprite.setFrame(this.appearFrame + 3);
      }

   }

   /**
    * Draws an appearing or active enemy. For appearing enemies it also advances the spawn
    * animation; for active ones it also runs the wind-up timer that starts a charge.
    */
   public final void render(Graphics g, int viewX, int viewY) {
      // Off screen means the feet point lies beyond the screen by more than half the sprite width
      // horizontally or the sprite height vertically.
      this.offscreen = this.screenX < 0 - this.boundHalfWidth || this.screenX > MainCanvas.screenWidth + this.boundHalfWidth || this.screenY < 0 - this.spriteHeight || this.screenY > MainCanvas.screenHeight + this.spriteHeight;
      ClipState.saveClip(g);
      if(this.appearing) {
         ++this.appearTick;
         // The first side also shifts the sprite a few pixels per frame so it appears to rise out
         // of the cell.
         if(this.appearSide) {
            switch(this.type) {
            case 0:
               if(this.appearFrame == 0 || this.appearFrame == 1) {
                  (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + (this.appearFrame == 0?17:19) + viewY);
               } else {
                  (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + 20 + viewY);
               }
               break;
            case 1:
               if(this.appearFrame == 0 || this.appearFrame == 1) {
                  (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + (this.appearFrame == 0?14:16) + viewY);
               } else {
                  (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + 18 + viewY);
               }
               break;
            case 2:
               if(this.appearFrame == 0 || this.appearFrame == 1) {
                  (this.appearSprite).setPosition(this.spawnX + (this.appearFrame == 0?10:9) + viewX, this.spawnY + (this.appearFrame == 0?15:16) + viewY);
               } else {
                  (this.appearSprite).setPosition(this.spawnX + 9 + viewX, this.spawnY + 17 + viewY);
               }
               break;
            case 3:
               if(this.appearFrame == 0) {
                  (this.appearSprite).setPosition(this.spawnX + 8 + viewX, this.spawnY + 15 + viewY);
               } else if(this.appearFrame == 1) {
                  (this.appearSprite).setPosition(this.spawnX + 7 + viewX, this.spawnY + 16 + viewY);
               } else {
                  (this.appearSprite).setPosition(this.spawnX + 7 + viewX, this.spawnY + 17 + viewY);
               }
            }
         } else {
            switch(this.type) {
            case 0:
               (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + 16 + viewY);
               break;
            case 1:
               (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + 13 + viewY);
               break;
            case 2:
               (this.appearSprite).setPosition(this.spawnX + 10 + viewX, this.spawnY + 14 + viewY);
               break;
            case 3:
               (this.appearSprite).setPosition(this.spawnX + 8 + viewX, this.spawnY + 13 + viewY);
            }

            (this.appearSprite).setPosition((this.appearSprite).getX() - 10, (this.appearSprite).getY() - 10);
         }

         // Every six render calls move one frame on. The fourth step, once appearFrame has reached
         // 3, ends the animation, so the spawn takes about 24 calls.
         if(this.appearTick >= 6) {
            // Spawn animation finished: place the enemy and start it idling
            if(this.appearFrame >= 3) {
               this.appearFrame = 2;
               this.appearing = false;
               this.active = true;
               this.direction = 0;
               if(this.appearSide) {
                  switch(this.type) {
                  case 0:
                     // Shift binds looser than addition, so the whole pixel sum becomes fixed
                     // point. For example, spawnX 60 with half-width 8 gives (60 + 10 + 8) << 4 =
                     // 1248, which is pixel 78.
                     this.posX = this.spawnX + 10 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + this.spriteHeight + 21 << 4;
                     break;
                  case 1:
                     this.posX = this.spawnX + 10 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + this.spriteHeight + 19 << 4;
                     break;
                  case 2:
                     this.posX = this.spawnX + 9 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + this.spriteHeight + 18 << 4;
                     break;
                  case 3:
                     this.posX = this.spawnX + 7 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + this.spriteHeight + 14 << 4;
                  }
               } else {
                  switch(this.type) {
                  case 0:
                     this.posX = this.spawnX + 10 + this.spawnHalfWidth << 4;
                     // The other side places the feet half a sprite height lower than the cell
                     // origin plus offset, instead of a full height.
                     this.posY = this.spawnY + (this.spriteHeight >> 1) + 21 << 4;
                     break;
                  case 1:
                     this.posX = this.spawnX + 10 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + (this.spriteHeight >> 1) + 19 << 4;
                     break;
                  case 2:
                     this.posX = this.spawnX + 9 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + (this.spriteHeight >> 1) + 18 << 4;
                     break;
                  case 3:
                     this.posX = this.spawnX + 7 + this.spawnHalfWidth << 4;
                     this.posY = this.spawnY + (this.spriteHeight >> 1) + 14 << 4;
                  }
               }

               this.tileX = this.posX >> 4;
               this.tileY = this.posY >> 4;
               this.tilePos[0] = this.tileX / 20;
               this.tilePos[1] = this.tileY / 20;
               this.updateScreenPos(viewX, viewY);
               // A freshly spawned enemy starts in search (state 8) rather than chase.
               this.setStunState();
            }

            // The finished animation is held on its last frame (2 or 5) for this call.
            if(this.appearSide) {
               this.appearSprite.setFrame(this.appearFrame);
            } else {
               this.appearSprite.setFrame(this.appearFrame + 3);
            }

            ++this.appearFrame;
            this.appearTick = 0;
         }

         // Paints only when the sprite overlaps the screen and starts above the bottom 64 pixels.
         if((this.appearSprite).getX() + (this.appearSprite).getWidth() > 0 && (this.appearSprite).getX() < MainCanvas.screenWidth && (this.appearSprite).getY() + (this.appearSprite).getHeight() > 0 && (this.appearSprite).getY() < MainCanvas.screenHeight - 64) {
            this.appearSprite.paint(g);
         }
      } else if(this.active) {
         this.updateScreenPos(viewX, viewY);
         // Only live, on-screen enemies are drawn here.
         if(!this.offscreen && this.isAlive()) {
            // Waiting states request the first frame of the direction's walk cycle in place of the
            // animated one.
            if(this.attackPending) {
               this.mainSprite.setFrame(this.direction << 2);
            } else {
               this.setAnimFrame(this.direction);
            }

            // Rotating rings mark slowed or frozen enemies and elite levels
            if(this.level != 1 && this.level != 2) {
               boolean shielded = this.slowed || this.frozen;
               if(shielded) {
                  this.arcAngle += 4;
                  if(this.arcAngle >= 360) {
                     this.arcAngle = 0;
                  }

                  g.setColor(16777215);
                  g.drawArc(this.screenX - 10 - 4, this.screenY - 6, 20, 12, this.arcAngle, 270);
                  g.drawArc(this.screenX - 14 - 4, this.screenY - 10, 28, 20, -this.arcAngle, 270);
               }
            } else {
               // Elites always show rings: two counter-rotating 270-degree arcs, plus a third
               // larger one for level 2, in a level-specific colour. The angle advances 4 degrees
               // per call.
               this.arcAngle += 4;
               if(this.arcAngle >= 360) {
                  this.arcAngle = 0;
               }

               if(this.level == 2) {
                  g.setColor(16768273);
               } else if(this.level == 1) {
                  g.setColor(3394815);
               }

               if(this.level == 2) {
                  g.drawArc(this.screenX - 18 - 4, this.screenY - 14, 36, 28, this.arcAngle, 270);
               }

               g.drawArc(this.screenX - 10 - 4, this.screenY - 6, 20, 12, this.arcAngle, 270);
               g.drawArc(this.screenX - 14 - 4, this.screenY - 10, 28, 20, -this.arcAngle, 270);
            }

            switch(this.state) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 8:
               // A charging enemy also paints the sprite at each recorded trail position as
               // afterimages.
               if(this.state == 6) {
                  for(int i = 0; i < 10; ++i) {
                     if(this.trail[i << 1] != -8455) {
                        this.mainSprite.setPosition(this.trail[i << 1] - this.boundHalfWidth + viewX, this.trail[(i << 1) + 1] - this.spriteHeight + viewY);
                        this.mainSprite.paint(g);
                     }
                  }
               }

               this.mainSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight);
               this.mainSprite.paint(g);
               break;
            case 3:
            case 4:
               // During attacks the enemy faces the hero using update's delta, not its movement.
               this.setFacing(this.deltaX, this.deltaY);
               this.mainSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight);
               switch(this.animFrames[this.frameIdx]) {
               case 0:
                  this.mainSprite.setFrame(this.direction << 2);
                  this.mainSprite.paint(g);
                  break;
               case 1:
               case 2:
               case 3:
                  // Script values 1 to 3 select attack frames. For example, type 2 facing 2 on
                  // value 3 uses frame 2 * 3 + 2 = 8.
                  this.attackSprite.setFrame(this.direction * this.frameStride + (this.animFrames[this.frameIdx] - 1));
                  switch(this.direction) {
                  case 0:
                  case 1:
                     this.attackSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight + this.offsets[this.direction]);
                     break;
                  case 2:
                  case 3:
                     // Horizontal attack frames are also raised 4 pixels for types 3 and 4, 3
                     // pixels for types 0 and 2, and not at all for type 1.
                     if(this.type == 1) {
                        this.attackSprite.setPosition(this.screenX - this.boundHalfWidth + this.offsets[this.direction], this.screenY - this.spriteHeight);
                     } else if(this.type != 2 && this.type != 0) {
                        this.attackSprite.setPosition(this.screenX - this.boundHalfWidth + this.offsets[this.direction], this.screenY - this.spriteHeight - 4);
                     } else {
                        this.attackSprite.setPosition(this.screenX - this.boundHalfWidth + this.offsets[this.direction], this.screenY - this.spriteHeight - 3);
                     }
                  }

                  this.attackSprite.paint(g);
               }
               break;
            case 5:
               this.setFacing(this.pushX, this.pushY);
               this.mainSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight);
               // The wind-up timer advances only while this branch draws, so the charge starts
               // only while the enemy is on screen and alive.
               if(this.lastPaint != 0L) {
                  this.explodeTimer += (int)(System.currentTimeMillis() - this.lastPaint);
               }

               // Shake in place before charging
               this.mainSprite.setPosition(this.screenX - this.boundHalfWidth - RandomUtil.nextOffset(3), this.screenY - this.spriteHeight - RandomUtil.nextOffset(3));
               // After 700 ms the charge (state 6) starts, for types 1 and 4 only.
               if(this.explodeTimer >= 700) {
                  this.explodeTimer = 0;
                  // Charge speed is eight times the base. For example, type 1 reaches 64, moving
                  // 16 pixels per update on the major axis.
                  int chargeSpeed = this.speedForType() << 3;
                  this.speed = chargeSpeed;
                  if(!this.removed && (this.type == 1 || this.type == 4)) {
                     this.attackReady = true;
                     this.pausedFlag = false;
                     this.moving = false;
                     this.alertFlag = false;
                     this.guardFlag = false;
                     this.hitFlag = false;
                     this.summonFlag = true;
                     this.rageFlag = false;
                     this.stunFlag = false;
                  }
               }

               this.attackPending = true;
               this.mainSprite.paint(g);
               break;
            case 7:
               this.setAnimFrame(this.direction);
               this.mainSprite.setPosition(this.screenX - this.boundHalfWidth, this.screenY - this.spriteHeight);
               this.mainSprite.paint(g);
            }

            // Two-colour lightning is drawn across the sprite at random heights while stunned.
            if(this.stunned) {
               Effects.drawLightning(g, 10, 4, this.screenX - this.halfWidth, this.screenY - RandomUtil.nextInt(this.spriteHeight), this.screenX + this.halfWidth, this.screenY - RandomUtil.nextInt(this.spriteHeight), RandomUtil.nextInt(2) == 1?10092543:6724095);
            }

            // Cleared after each drawn frame so the standing pose must be requested again each
            // update; lastPaint feeds the cooldown and wind-up timers.
            this.attackPending = false;
            this.lastPaint = System.currentTimeMillis();
            ClipState.restoreClip(g);
         }
      }

   }

   /**
    * Skips the spawn animation. It puts the enemy straight at pixel (x, y), in search state, using
    * the view shift last passed to updateScreenPos.
    */
   public final void placeAt(int x, int y) {
      this.appearFrame = 2;
      this.appearing = false;
      this.active = true;
      this.direction = 0;
      this.posX = x << 4;
      this.posY = y << 4;
      this.tileX = this.posX >> 4;
      this.tileY = this.posY >> 4;
      this.tilePos[0] = this.tileX / 20;
      this.tilePos[1] = this.tileY / 20;
      this.updateScreenPos(this.offsetX, this.offsetY);
      this.setStunState();
   }
}
