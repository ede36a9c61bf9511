import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// This class is responsible for keeping and updating it's own
// projectiles. It receives requests for spawning projectiles and
// shoots them with the appropriate parameters
public final class ProjectileManager {
	// ==================================================
	// CLASS FIELDS
	// ==================================================
	public static int         blasterHalfWidth;  // Half size of the gun 3 sprite
	public static int         blasterHalfHeight;
	private static  int       gun2HalfWidth;
	private static  int       gun2HalfHeight;
	private static  int       blast2HalfWidth;
	private static  int       blast2HalfHeight;
	private static  int       blast3HalfWidth;
	private static  int       blast3HalfHeight;
	private static  int       alienVHalfWidth;
	private static  int       alienVHalfHeight;
	private static  int       alienHHalfWidth;
	private static  int       alienHHalfHeight;
	/**
	 * This is the storm wind-up length in updates. It is copied into startDelay at spawn, so
	 * changing it affects only later shots.
	 */
	public static int         fireDelay     = 70; // How many frames to wait before the weapon is fired
	public static int         shotSlots     = 3;    // How many 'secondary' shots we can handle for chain weapons (lightning)
	/**
	 * This is in tiles on each side of the shot's cell, so the square is 2 * hitMargin + 1 tiles
	 * wide.
	 */
	public static int         hitMargin     = 4;   // In tiles, how close an enemy has to be to the bullet to take damage
	public static int         hitEffect     = 70;
	private static  int       nextSlot      = 0;    // Slot to be used for next shot on request

	// Projectile fields
	private static int[]      kind            = new int[50]; // 0 = normal, 1 = storm, 2 = alien
	private static Sprite[]   sprites         = new Sprite[6];
	private static int[]      posX            = new int[50]; // World coordinates
	private static int[]      posY            = new int[50];
	private static int[]      direction       = new int[50]; // 0=down, 1=up, 2=right, 3=left
	private static int[]      speed           = new int[50]; //  pixels per frame
	private static int[]      frameTick       = new int[50]; // How many ticks have passed since creation (to know when to poof out)
	private static int[]      lifetime        = new int[50];
	private static boolean[]  active          = new boolean[50];
	private static int[]      animTick        = new int[50]; // Counter for how many ticks before the next anim frame
	private static int[]      animFrame       = new int[50]; // Current frame of animation
	private static int[]      delayTimer      = new int[50]; // Ticks from last shot to next projectile spawn
	private static int[]      startDelay      = new int[50]; // Ticks to wait from last shot to next projectile spawn
	private static int[][]    cell            = new int[50][2]; // Grid coordinates
	private static int[]      originX         = new int[50]; // World coordinates
	private static int[]      originY         = new int[50];
	private static boolean[]  needsInit       = new boolean[50];
	private static boolean[]  explodeActive   = new boolean[50]; // Keeps track of which explosion is active

	// Who to test collision against
	private static Enemy[] enemies;
	private static int     enemyCount;
	private static Hero    player;

	private static boolean trailVisible      = false; // Set while a shot is still winding up
	private static boolean hitFound          = false;

	/**
	 * This is shared by all slots and enemies, and is only ever set in the storm burst.
	 */
	private static int pendingDir = 0;

	// Used in calculations
	private static int[]        dirX    = new int[50];
	private static int[]        dirY    = new int[50];
	private static int[]        maxDist = new int[50];
	private static int[]        absDx   = new int[50]; // How far away is the bullet from the enemy
	private static int[]        absDy   = new int[50]; // How far away is the bullet from the enemy
	private static int[]        dx      = new int[50];
	private static int[]        dy      = new int[50];
	private static int[][]      vel     = new int[50][2];

	// Chains for secondary shots
	private static  int[]   chainPos      = new int[shotSlots << 1]; // X, Y pairs
	private static  int[]   chainDist     = new int[shotSlots]; // Distances from main projectile
	private static  int[]   chainTarget   = new int[shotSlots]; // Which enemy is this shot attached to
	private static  boolean[] chainActive = new boolean[shotSlots];
	private static  int     chainIndex    = 0;
	public static 	int 		 zapDuration  = 1500;
	public static 	int 		 zapLevel     = 1;

	// Arcs (lightning splits)
	private static int[]    arcAngle  = new int[15];  // 0 to 360
	private static int[]    arcLength = new int[15];
	private static int[]    arcStep   = new int[15];
	private static int[]    arcTick   = new int[15];
	private static boolean[]  arcInit = new boolean[15];
	private static int[]    arcStart = new int[2];
	private static int[]    arcEnd   = new int[2];	
	private static int      arcSpread  = 50; // Degrees around the direction opposite to the shot
	private static int      arcLimit   = 310;

	// Explosions
	private static int[] explodeFrame = new int[50];
	private static int[] explodeTick  = new int[50];

	

///////////////////////////////////////
// CLASS METHODS
///////////////////////////////////////

	// ==================================================
	// SETUP CLASS
	// ==================================================
	public static final void loadSprites(Sprite sprite_gun_2, Sprite sprite_gun_3, Sprite sprite_alien_V, 
				Sprite sprite_alien_H, Sprite sprite_gun_2_blast, Sprite sprite_gun_3_blast,
				Enemy[] enemies_, Hero player_) {
		// Blasters
		if (sprite_gun_2 != null)  sprites[0] = sprite_gun_2;
		if (sprite_gun_3 != null)  sprites[1] = sprite_gun_3;
		
		// Alien
		if (sprite_alien_H != null) sprites[3] = sprite_alien_H;
		if (sprite_alien_V != null) sprites[2] = sprite_alien_V;

		// Blasts
		if (sprite_gun_2_blast != null) sprites[4] = sprite_gun_2_blast;
		if (sprite_gun_3_blast != null) sprites[5] = sprite_gun_3_blast;
		

		// Calculate half sizes
		blast2HalfWidth  = sprites[4].getWidth()  >> 1;
		blast2HalfHeight = sprites[4].getHeight() >> 1;

		blast3HalfWidth  = sprites[5].getWidth()  >> 1;
		blast3HalfHeight = sprites[5].getHeight() >> 1;

		gun2HalfWidth  = sprites[0].getWidth()  >> 1;
		gun2HalfHeight = sprites[0].getHeight() >> 1;

		blasterHalfWidth  = sprites[1].getWidth()  >> 1;
		blasterHalfHeight = sprites[1].getHeight() >> 1;

		alienVHalfWidth   = sprites[2].getWidth()  >> 1;
		alienVHalfHeight  = sprites[2].getHeight() >> 1;

		alienHHalfWidth   = sprites[3].getWidth()  >> 1;
		alienHHalfHeight  = sprites[3].getHeight() >> 1;

		enemies = enemies_;
		player  = player_;
		// The enemy count is fixed when the array is loaded. Enemies added to another array later
		// are not tested.
		enemyCount = enemies.length;
	}

	// ==================================================
	// SHOOT PROJECTILES
	// Shoots a new projectile from a given location. 'posX' and 'posY'
	// are world coordinates of where this projectile will start from
	// kind: 0 normal, 1 storm, 2 alien
	// ==================================================
	public static final void spawnShot(int direction_, int posX_, int posY_, int kind_, int originX_, int originY_) {
		// Assign parameters to slot
		ProjectileManager.kind[nextSlot]      = kind_; // ... Inserted projectile kind into array
		ProjectileManager.posX[nextSlot]      = posX_; // ... Inserted x position into array
		ProjectileManager.posY[nextSlot]      = posY_; // ... Inserted y position into array

		ProjectileManager.direction[nextSlot] = direction_; // ... Inserted direction into array
	  ProjectileManager.originX[nextSlot]   = originX_;
	  ProjectileManager.originY[nextSlot]   = originY_;
		ProjectileManager.needsInit[nextSlot] = true;
		ProjectileManager.explodeFrame[nextSlot] = 0;

		ProjectileManager.frameTick[nextSlot] = 0;
		ProjectileManager.active[nextSlot]    = true;     // ... Activate this slot

		// Init some values just in case
		ProjectileManager.animTick[nextSlot]  = 0;        // ... Restart counter for ticks

		// Start counter for delays
		ProjectileManager.delayTimer[nextSlot] = 1;
		switch (kind_) {
			case 1: // Init arcs for zap
				// The arc tables are shared by all slots. Spawning any storm shot restarts the
				// trail of any other storm shot still winding up.
				ProjectileManager.arcStart = new int[2];
				ProjectileManager.arcEnd   = new int[2];

				for (int i = 0; i < 15; i++) {
					ProjectileManager.arcInit[i] = false;
					ProjectileManager.arcTick[i]  = 0;
					ProjectileManager.arcLength[i] = 0;
					ProjectileManager.arcAngle[i]  = 0;
					ProjectileManager.arcStep[i]   = 0;
				}
			break;
		}

		setCell(nextSlot, posX_, posY_);

		if (kind_ == 1) {
			// A new Storm shot was created. Reset trajectory memory
		 	for (int j = 0; j < ProjectileManager.shotSlots; ProjectileManager.chainActive[j++] = false);
		}

		switch (kind_) {
			case 0:
				// A normal shot was just fired (rapid succession)
				ProjectileManager.speed[nextSlot]     = 4;
				// The lifetime is counted in moving updates. frameTick does not advance during the
				// wind-up.
				ProjectileManager.lifetime[nextSlot]  = WeaponStats.getStat(WeaponStats.getEntry(1, kind_), 4);
				ProjectileManager.startDelay[nextSlot] = 0;
				break;
			case 1:
				// A new storm shot is being created. Set lifetime for this one
				ProjectileManager.speed[nextSlot]     = 1;
				ProjectileManager.lifetime[nextSlot]  = WeaponStats.getStat(WeaponStats.getEntry(1, kind_), 4);
				ProjectileManager.startDelay[nextSlot] = ProjectileManager.fireDelay;
				break;
			case 2:
				// New alien shot. Set speed
				ProjectileManager.speed[nextSlot]     = 6;
				ProjectileManager.lifetime[nextSlot]  = 60;
				ProjectileManager.startDelay[nextSlot] = 0;
				break;
		}

		// Increment the counter for next shot
		if (++ProjectileManager.nextSlot >= 50) {
			ProjectileManager.nextSlot = 0;
		}
	}

	// ==================================================
	// SET CELL
	// ==================================================
	private static final void setCell(int slot, int worldX, int worldY) {
		// Cells are 20 pixels. For example, x = 45 maps to cell 2. Integer division truncates
		// toward zero, so x = -5 and x = 5 both map to cell 0.
		ProjectileManager.cell[slot][0] = worldX / 20;
		ProjectileManager.cell[slot][1] = worldY / 20;
	}

	// ==================================================
	// UPDATE PROJECTILES
	// Updates all active projectiles with the current
	// velocity and gets rid of them when their lifetime is over
	// ==================================================
	public static final void update(Actor actor) {
		for (int i = 0; i < 50; i++) {
			// Is this projectile slot being used?
			if (ProjectileManager.active[i]) {
				if (ProjectileManager.kind[i] != 2) {
					// trailVisible is one flag shared by all slots. It is cleared for every active
					// non-alien slot and set by a winding-up one, so whichever non-alien slot
					// comes last in slot order decides what paint sees.
					trailVisible = false;
				}
				// =============================================
				// Start delay
				// =============================================
				if (ProjectileManager.delayTimer[i] >= 1)  {
					// Increment timer
					ProjectileManager.delayTimer[i]++;

					if (ProjectileManager.delayTimer[i] == ProjectileManager.startDelay[i] && ProjectileManager.kind[i] == 1) {
						// Re-enable Hero control in case we were shooting lightning
						Hud.clearMoneyBar();
						((Hero)actor).setIdleState();
						((Hero)actor).setArrowVisible(true);
						((Hero)actor).setInputLocked(false);
					}

					// Delay running. Should I hide and wait or do I shoot?
					if (ProjectileManager.delayTimer[i] < ProjectileManager.startDelay[i]) {
						trailVisible = true; // Wind-up effect
						Hud.setMoneyBar(ProjectileManager.delayTimer[i], ProjectileManager.startDelay[i]);

						if(ProjectileManager.kind[i] == 1) {
							// Lightning shot. Lock controls and lie still!
							((Hero)actor).setIdleState();
							((Hero)actor).setArrowVisible(false);
							((Hero)actor).setInputLocked(true);
						}

						continue; // Still waiting
					}
				}


				// =============================================
				// Is normal?
				// =============================================

				// Update position of this projectile
				if (ProjectileManager.kind[i] != 2) {
					switch (ProjectileManager.direction[i]) {
						case 0: // Down
							ProjectileManager.posY[i] += ProjectileManager.speed[i];
							break;
						case 1: // Up
							ProjectileManager.posY[i] -= ProjectileManager.speed[i];
							break;
						case 2: // Right
							ProjectileManager.posX[i] += ProjectileManager.speed[i];
							break;
						case 3: // Left
							ProjectileManager.posX[i] -= ProjectileManager.speed[i];
							break;
					}

					// Check for wall collision at the new tile
					ProjectileManager.hitFound = false;
					// The cell is refreshed after the move, so the wall test looks at the tile the
					// shot just entered.
					setCell(i, ProjectileManager.posX[i], ProjectileManager.posY[i]);
					switch (ProjectileManager.direction[i]) {
						case 0: // Down
						case 1: // Up
						case 2: // Right
						case 3: // Left 
							// A collision cell value of 1 ends the shot. markHit only flags the
							// slot, so the rest of this pass (enemy test, animation, lifetime)
							// still runs for it.
							if (CollisionMap.getCell(ProjectileManager.cell[i][0], ProjectileManager.cell[i][1]) == 1) {
								ProjectileManager.hitFound = true;
								markHit(i);
							}
							break;
					}

					// Storm shots deal no contact damage. They hurt through chains in paint and
					// through the burst when their lifetime ends.
					if (ProjectileManager.kind[i] != 1) {
						// Not a lightning shot. Check for enemy collision
						for (int j = 0; j < enemyCount; j++) {
							// Test against each enemy on screen
							// Is this enemy still alive or visible?
							if (enemies[j].isAlive() && enemies[j].isActive() && !enemies[j].isAppearing()) {
								computeDelta(ProjectileManager.posX[i], ProjectileManager.posY[i], enemies[j].getPosX(), enemies[j].getDrawY(), i);

								// How much of a difference between the enemy and this projectile?
								if (ProjectileManager.absDx[i] < (enemies[j].getHalfWidth() + ProjectileManager.alienVHalfWidth)) {
									// Horizontally, the enemy is close to projectile. What about vertically?
									if (ProjectileManager.absDy[i] < (enemies[j].getHalfHeight() + ProjectileManager.alienVHalfHeight)) {
										// The enemy is damaged by projectile center
										switch (ProjectileManager.kind[i]) {
											case 0:  // Non-zap shot. Regular shooting
									 			ProjectileManager.hitFound = true;
												enemies[j].takeDamage(WeaponStats.getStat(1, 1), WeaponStats.getStat(1, 2), ProjectileManager.direction[i]); // Apply damage
												// Spawn an explosion of the right kind
												markHit(i); 
												break;
										}
										// This leaves the enemy loop, so a shot damages at most
										// one enemy by contact per update.
										break; // Prevent more than 1 projectile collision
									}
								}
							}
						}

						// hitFound is also set by a wall hit, so the splash below runs for wall
						// impacts as well as enemy impacts.
						if (ProjectileManager.hitFound) {
							// Only do this for non-lightning projectiles
							for (int j = 0; j < enemyCount; j++) {
								// Check if any enemy is close enough to the projectile to be hit
								if (enemies[j].isActive() && enemies[j].isAlive()) {
									// The splash covers a square of hitMargin tiles on each side
									// (9x9 tiles at 4). The enemy hit directly also takes splash
									// damage if it lies inside.
									if (enemies[j].getTilePos()[0] >= cell[i][0] - ProjectileManager.hitMargin && enemies[j].getTilePos()[0] <= cell[i][0] + ProjectileManager.hitMargin) {
										if (enemies[j].getTilePos()[1] >= cell[i][1] - ProjectileManager.hitMargin && enemies[j].getTilePos()[1] <= cell[i][1] + ProjectileManager.hitMargin) {										
											// Where is the enemy relative to the projectile?
											computeDelta(ProjectileManager.posX[i], ProjectileManager.posY[i], enemies[j].getPosX(), enemies[j].getDrawY(), i);

											// dx/dy are enemy minus shot, and a tolerance of 1
											// pixel counts as aligned. Codes 0..3 follow the
											// direction table, and 4..7 are the diagonals. An
											// enemy within 1 pixel on both axes takes no splash
											// damage.
											if (dx[i] < -1 && dy[i] < -1)	{
												// From left up corner
												enemies[j].takeDamage(hitEffect, 1, 4);
											} else if (dx[i] > 1 && dy[i] > 1) {
												// From down right corner
												enemies[j].takeDamage(hitEffect, 1, 7);
											} else if (dx[i] < -1 && dy[i] > 1) {
												// From left down corner
												enemies[j].takeDamage(hitEffect, 1, 6);
											} else if (dx[i] > 1 && dy[i] < -1) {
												// From right up corner
												enemies[j].takeDamage(hitEffect, 1, 5);
											}
											else if (dx[i] > 1) {
												// To the right of the enemy
												enemies[j].takeDamage(hitEffect, 1, 2); // Only from right			
											} else if (dx[i] < -1) {
												enemies[j].takeDamage(hitEffect, 1, 3);	// Only from left
											} else if (dy[i] > 1) {
												enemies[j].takeDamage(hitEffect, 1, 0); // Only from down
											} else if (dy[i] < -1) {	
												enemies[j].takeDamage(hitEffect, 1, 1);	// Only from up	
											}
										} // Hit vertically enough
									} // Hit horizontally enough
								} // Enemy was active and alive										
							}	// Enemy loop
						} // Was a hit found?
					} // Not zap shot
				} else {
					// This was a shot from an alien. Fly straight at where the Hero was when it was first shot
					if (ProjectileManager.needsInit[i] == true) {
						// Indicate the start direction of this alien shot
						computeDelta(ProjectileManager.posX[i], ProjectileManager.posY[i], ProjectileManager.originX[i], ProjectileManager.originY[i], i);
						// This is the larger of |dx| and |dy| (Chebyshev distance). Normalising by
						// it puts the dominant axis at magnitude 4.
						ProjectileManager.maxDist[i]  = ProjectileManager.absDx[i] > ProjectileManager.absDy[i] ? ProjectileManager.absDx[i] : ProjectileManager.absDy[i]; // Distance at the most visible axis

						// maxDist is 0 when the shot spawns exactly on its target point. The
						// direction is then left at zero to avoid dividing by zero, and the shot
						// stays put until its lifetime of 60 runs out.
						if (ProjectileManager.maxDist[i] != 0) {
								// Fixed-point unit step. (dx << 8) / (maxDist << 4) equals dx * 16
								// / maxDist, and the final >> 2 brings that down to dx * 4 /
								// maxDist, so the dominant axis always gets ±4. For example, dx =
								// 30, dy = -10 gives maxDist = 30, dirX = 7680 / 480 >> 2 = 4 and
								// dirY = -2560 / 480 = -5, then -5 >> 2 = -2. The division
								// truncates toward zero but the shift floors, so negative
								// components round away from zero.
								ProjectileManager.dirX[i] = ((ProjectileManager.dx[i] << 4 << 4) / (ProjectileManager.maxDist[i] << 4)) >> 2;
								ProjectileManager.dirY[i] = ((ProjectileManager.dy[i] << 4 << 4) / (ProjectileManager.maxDist[i] << 4)) >> 2;
						} else {
									ProjectileManager.dirX[i] = 0;
									ProjectileManager.dirY[i] = 0;
						}

						// Set velocity
						ProjectileManager.vel[i] = new int[] { ProjectileManager.dirX[i] * (speed[i] >> 2), ProjectileManager.dirY[i] * (speed[i] >> 2)};														
						// The velocity is computed only once per spawn. The shot keeps flying at
						// the point captured in originX/Y and does not follow the Hero.
						needsInit[i] = false;
					}

					// Check for shot against Hero
					computeDelta(ProjectileManager.posX[i], ProjectileManager.posY[i], player.getWorldX(), player.getScreenYOffset(), i);	
					// Move along the velocity
					ProjectileManager.posX[i] += ProjectileManager.vel[i][0]; 
					ProjectileManager.posY[i] += ProjectileManager.vel[i][1];
				}
				
				ProjectileManager.animTick[i]++; // Animation loop

				// Should I hit Hero?
				switch(ProjectileManager.kind[i]) {
					case 2:
						// Alien and normal shots advance a frame every 10 updates, and storm shots
						// every 3.
						if (ProjectileManager.animTick[i] >= 10) {
							ProjectileManager.animFrame[i]++;
							ProjectileManager.animTick[i] = 0;
						}  // Alien animation

						// =============================================
						// HURT HERO WITH THIS PROJECTILE?
						// =============================================
						switch (ProjectileManager.direction[i]) {
							case 0: //Down
							case 1: //Up
								if (absDx[i] < (player.getHalfWidth() + ProjectileManager.alienVHalfWidth)) {
									// Horizontally, the hero is close to projectile. What about vertically?
									if (absDy[i] < (player.getHalfHeight() + ProjectileManager.alienVHalfHeight)) {
										// The hero is hit by projectile center
										player.applyDamage(110, 1);
										// The slot is freed without markHit, so a shot that hits
										// the Hero starts no explosion.
										ProjectileManager.active[i] = false;
									}
								}
							break;

							case 2: //Right
							case 3: //Left
								if (absDx[i] < (player.getHalfWidth() + ProjectileManager.alienHHalfWidth)) {
									// Horizontally, the hero is close to projectile. What about vertically?
									if (absDy[i] < (player.getHalfHeight() + ProjectileManager.alienHHalfHeight)) {
										// The hero is hit by projectile center
										player.applyDamage(110, 1);
										ProjectileManager.active[i] = false;
									}
								}
							break;
						}
						break;

					case 1: if (ProjectileManager.animTick[i] >= 3) {
										ProjectileManager.animFrame[i]++;
										ProjectileManager.animTick[i] = 0;
									}
									break;

					case 0: if (ProjectileManager.animTick[i] >= 10) {
										ProjectileManager.animFrame[i]++;
										ProjectileManager.animTick[i] = 0;
									}
									break;
				}

				// Check for changes in frame
				switch(ProjectileManager.kind[i]) {
					// Kind 2 falls through to the kind 0 rule: two frames, 0 and 1. Storm shots
					// cycle four frames.
					case 2:
					case 0: if (ProjectileManager.animFrame[i] >= 2) ProjectileManager.animFrame[i] = 0; break;
					case 1: if (ProjectileManager.animFrame[i] >= 4) ProjectileManager.animFrame[i] = 0; break;
				}

				// Increment lifetime of this shot
				ProjectileManager.frameTick[i]++;

				// Has this projectile outlived its lifetime?
				if (ProjectileManager.frameTick[i] >= ProjectileManager.lifetime[i]) {
					// This shot reached the end of its life. Deactivate this slot and create an explosion
					// Only do this for zap shots
					if (ProjectileManager.kind[i] == 1) {
						// Find out which individual enemies are on screen that should be damaged. Also clear chain
						for (int j = 0; j < enemyCount; j++) {
							// Check if any enemy is close enough to the projectile to be hit
							if (enemies[j].isActive() && enemies[j].isAlive()) {
								if (enemies[j].getTilePos()[0] >= cell[i][0] - 2 && enemies[j].getTilePos()[0] <= cell[i][0] + 2) {
									if (enemies[j].getTilePos()[1] >= cell[i][1] - 2 && enemies[j].getTilePos()[1] <= cell[i][1] + 2) {
										// Where is the enemy relative to the projectile?
										computeDelta(ProjectileManager.posX[i], ProjectileManager.posY[i], enemies[j].getPosX(), enemies[j].getDrawY(), i);

										// pendingDir is not reset for each enemy. An enemy within
										// 1 pixel on both axes receives the code left by the
										// previous enemy, or 0 at first.
										if (dx[i] < -1)	{
											// To the left of enemy
											// Check up and down
											if (dy[i] < -1) pendingDir = 4;
											else if (dy[i] > 1) pendingDir = 6;
											else pendingDir = 3; // Only from left
										} else if (dx[i] > 1) {
											// To the right of the enemy
											// Check up and down
											if (dy[i] < -1) pendingDir = 5;
											else if (dy[i] > 1) pendingDir = 7;
											else pendingDir = 2; // Only from right			
										} else if (dy[i] > 1) {
											pendingDir = 0; // Only from down
										} else if (dy[i] < -1) {
											pendingDir = 1;	// Only from up	
										}
										enemies[j].takeDamage(WeaponStats.getStat(2, 1), WeaponStats.getStat(2, 2), pendingDir);

									}
								}
							}						
						}
					}

					// Release all chains and park their points far away
					for (int j = 0; j < ProjectileManager.shotSlots; j++) {
						ProjectileManager.chainActive[j] = false;
						ProjectileManager.chainPos[j << 1] = 5000;  // ... chain X
						ProjectileManager.chainPos[(j << 1) + 1] = 5000;  // ... chain Y
					}

					markHit(i);

					// Reset the delay counter
					ProjectileManager.delayTimer[i] = 0;
				}

			}
		}
	}  // Function

	// Deactivates the projectile and starts its explosion
	private static final void markHit(int slot) {
		// Inactivate projectile
		ProjectileManager.active[slot]        = false;
		ProjectileManager.explodeActive[slot] = true;
	}

	// Computes the difference between two points (used for delta in calculations)
	private static final void computeDelta(int dx_, int dy_, int dx__, int dy__, int slot) {
		ProjectileManager.dx[slot] = dx__ - dx_;
		ProjectileManager.dy[slot] = dy__ - dy_;
		ProjectileManager.absDx[slot] = Math.abs(ProjectileManager.dx[slot]);
		ProjectileManager.absDy[slot] = Math.abs(ProjectileManager.dy[slot]);
	}

	// ==================================================
	// RESET CHAIN
	// ==================================================
	public static final void resetChains() {
		// The chain arrays are sized from shotSlots. Call this after changing shotSlots, or
		// indexing will go past the old length.
		ProjectileManager.chainPos       = new int[ProjectileManager.shotSlots << 1]; // X, Y pairs
		ProjectileManager.chainDist      = new int[ProjectileManager.shotSlots]; // Distances from main projectile
		ProjectileManager.chainTarget    = new int[ProjectileManager.shotSlots]; // Which enemy is this shot attached to
		ProjectileManager.chainActive    = new boolean[ProjectileManager.shotSlots];		
	}

	// ==================================================
	// PAINT PROJECTILES
	// Paints every active projectile, its zap chains and
	// wind-up trails, and any running explosion.
	public static final void paint(Graphics g) {
		for (int i = 0; i < 50; i++) {
			// Is this projectile slot being used?
			if (active[i]) {
				// Is this worth drawing?
				if (ProjectileManager.delayTimer[i] >= ProjectileManager.startDelay[i]) {
					switch (ProjectileManager.kind[i]) {
						case 1: // =========================
								// ================== Is zap shot?
								// =========================
							// Find out which individual enemies are on screen that should be damaged. Also check for visibility and death
							for (int j = 0; j < enemyCount; j++) {
								// Check if any enemy is close enough to the projectile to set as a target
								boolean chained = false;
								// An enemy already held by an active chain is never picked again,
								// so one enemy gets at most one chain.
								for (int k = 0; k < shotSlots; k++) {
									chained |= chainActive[k] && chainTarget[k] == j;
								}
								if (enemies[j].isAlive() && enemies[j].isActive() && !chained) {
									// Only the slot at chainIndex is filled. If that slot is busy,
									// the enemy is skipped rather than placed in another free
									// slot.
									if (!chainActive[ProjectileManager.chainIndex]) {
										if (enemies[j].getTilePos()[0] >= cell[i][0] - 3
											&& enemies[j].getTilePos()[0] <= cell[i][0] + 3
											&& enemies[j].getTilePos()[1] >= cell[i][1] - 3
											&& enemies[j].getTilePos()[1] <= cell[i][1] + 3) {
											// Mark this exact enemy as a unique target for the chain
											chainTarget[ProjectileManager.chainIndex] = j;
											chainActive[ProjectileManager.chainIndex] = true;
											// Set this position as one of the chain points
											ProjectileManager.chainPos[ProjectileManager.chainIndex << 1] = enemies[j].getTileX();
											ProjectileManager.chainPos[(ProjectileManager.chainIndex << 1) + 1] = enemies[j].getTileYPos();
											// Advance to the next available chain
											ProjectileManager.chainIndex++;

											// Make sure we don't go over the chain limit
											if (ProjectileManager.chainIndex >= shotSlots)	{
												ProjectileManager.chainIndex = 0;
												break; // Stop looking for targets!
											}
										}
									}
								} // Alive | Active check
							} // Enemy loop

							for (int j = 0; j < ProjectileManager.shotSlots; j++) {
								// Manage current chain
								switch (direction[i]) {
									case 0:  // DOWN
									case 1:  // UP
										if (!chainActive[j]) {
											ProjectileManager.chainDist[j] = Math.abs(ProjectileManager.chainPos[(j << 1) + 1] - ProjectileManager.posY[i]);
										} else {
											// This chain has an active target. Keep 'following' the enemy
											ProjectileManager.chainDist[j] = Math.abs(ProjectileManager.posY[i] - enemies[chainTarget[j]].getTileYPos());
										}
									break;

									case 2:  // RIGHT
									case 3:  // LEFT
										if (!chainActive[j]) {
											ProjectileManager.chainDist[j] = Math.abs(ProjectileManager.chainPos[j << 1] - ProjectileManager.posX[i]);
										} else {
											// This chain has an active target. Keep 'following' the enemy
											ProjectileManager.chainDist[j] = Math.abs(ProjectileManager.posX[i] - enemies[chainTarget[j]].getTileX());
										}
									break;
								}

								// Past 60 on that axis the chain lets go, and its end jumps to a
								// random offset around the shot.
								if (ProjectileManager.chainDist[j] > 60) {
									// Release from chain and reposition back! Also deactivate chain
									ProjectileManager.chainPos[j << 1] = ProjectileManager.posX[i] + RandomUtil.nextOffset(30);
									ProjectileManager.chainPos[(j << 1) + 1] = ProjectileManager.posY[i] + RandomUtil.nextOffset(30);
									ProjectileManager.chainActive[j] = false;
								}

								// Paint zap chain here!
									Effects.drawLightning(g, 10, 4, posX[i] - MainCanvas.cameraX, posY[i] - MainCanvas.cameraY,
										(ProjectileManager.chainPos[j << 1] - MainCanvas.cameraX),
										(ProjectileManager.chainPos[(j << 1) + 1] - MainCanvas.cameraY),
									  RandomUtil.nextInt(2) == 1 ? 0x99FFFF : 0x6699FF); // Nice air-like style

								// If this chain is active, then apply the damage to the target.
								// Use a damage level that is low, but only every 4th tick
								if (ProjectileManager.chainActive[j]) {
									// It has a chain that is active
									enemies[chainTarget[j]].stun(ProjectileManager.zapDuration);
									// Chain damage is applied from paint, so its rate depends on
									// paint calls. The stun is refreshed every paint, while damage
									// lands only when frameTick is a multiple of 4.
									if ((frameTick[i] % 4) == 0) enemies[chainTarget[j]].takeDamage(ProjectileManager.zapLevel, 2, direction[i]);
								}
								// This enemy is already dead or not available? DISCONNECT IF NOT AVAILABLE
								if (!enemies[chainTarget[j]].isActive() || !enemies[chainTarget[j]].isAlive())	{
									ProjectileManager.chainActive[j] = false;
									ProjectileManager.chainDist[j]   = 120;

								}
							}

						break;
						default: // =========================
										 // ================== Is regular shot
										 // =========================
							break;
						}

					switch (ProjectileManager.kind[i]) {
						// Alien (special case)
						case 2: switch (ProjectileManager.direction[i]) {
									// =================
									// ================ down
									// =================
									case 0: ProjectileManager.sprites[2].setPosition(ProjectileManager.posX[i] - ProjectileManager.alienVHalfWidth - MainCanvas.cameraX, ProjectileManager.posY[i] - ProjectileManager.alienVHalfHeight - MainCanvas.cameraY);
													ProjectileManager.sprites[2].setFrame(0 + ProjectileManager.animFrame[i]);
													ProjectileManager.sprites[2].paint(g);
									break;

									// =================
									// ================ up
									// =================
									case 1: ProjectileManager.sprites[2].setPosition((ProjectileManager.posX[i] - ProjectileManager.alienVHalfWidth - MainCanvas.cameraX), ProjectileManager.posY[i] - ProjectileManager.alienVHalfHeight - MainCanvas.cameraY);
													ProjectileManager.sprites[2].setFrame(2 + ProjectileManager.animFrame[i]);
													ProjectileManager.sprites[2].paint(g);
									break;

									// =================
									// ================ right
									// =================
									case 2: ProjectileManager.sprites[3].setPosition((ProjectileManager.posX[i] - ProjectileManager.alienHHalfWidth - MainCanvas.cameraX), ProjectileManager.posY[i] - ProjectileManager.alienHHalfHeight - MainCanvas.cameraY);
													ProjectileManager.sprites[3].setFrame(0 + ProjectileManager.animFrame[i]);
													ProjectileManager.sprites[3].paint(g);
									break;

									// =================
									// ================ left
									// =================
									case 3: ProjectileManager.sprites[3].setPosition((ProjectileManager.posX[i] - ProjectileManager.alienHHalfWidth - MainCanvas.cameraX), ProjectileManager.posY[i] - ProjectileManager.alienHHalfHeight - MainCanvas.cameraY);
													ProjectileManager.sprites[3].setFrame(2 + ProjectileManager.animFrame[i]);
													ProjectileManager.sprites[3].paint(g);
									break;
											
								} break; // of alien case
						// Large projectile
						case 1: {
									// For every shot, 5 sparks should float around
									for (int j = 0; j < 5; j++) {
										Effects.drawLightning(g, 10, 10, 
												(ProjectileManager.posX[i] - MainCanvas.cameraX - RandomUtil.nextOffset(6)), 
													(ProjectileManager.posY[i] - MainCanvas.cameraY - RandomUtil.nextOffset(6)), 
													(ProjectileManager.posX[i] - MainCanvas.cameraX - RandomUtil.nextOffset(6)), 
													(ProjectileManager.posY[i] - MainCanvas.cameraY - RandomUtil.nextOffset(6)),
													RandomUtil.nextInt(2) == 1 ? 0x99FFFF : 0xFFFFFF);
									}
									g.fillTriangle((ProjectileManager.posX[i] - MainCanvas.cameraX - RandomUtil.nextOffset(6)), 
										(ProjectileManager.posY[i] - MainCanvas.cameraY - RandomUtil.nextOffset(6)), 
										(ProjectileManager.posX[i] - MainCanvas.cameraX - RandomUtil.nextOffset(6)), 
										(ProjectileManager.posY[i] - MainCanvas.cameraY - RandomUtil.nextOffset(6)), 
										(ProjectileManager.posX[i] - MainCanvas.cameraX - RandomUtil.nextOffset(6)), 
										(ProjectileManager.posY[i] - MainCanvas.cameraY - RandomUtil.nextOffset(6))); // Sparkling zap ball

								} break;

						// Normal shot
						case 0: {
								ProjectileManager.sprites[0].setPosition((ProjectileManager.posX[i] - ProjectileManager.gun2HalfWidth - MainCanvas.cameraX), 
									ProjectileManager.posY[i] - ProjectileManager.gun2HalfHeight - MainCanvas.cameraY);

								switch (ProjectileManager.direction[i]) {
									// =================
									// ================ down && up
									// =================
									case 0:
									case 1:
													ProjectileManager.sprites[0].setFrame(1 + ProjectileManager.animFrame[i]);
									break;

									// =================
									// ================ right && left
									// =================
									case 2: 
									case 3:
													ProjectileManager.sprites[0].setFrame(5  + ProjectileManager.animFrame[i]);
									break;
											
								}
								ProjectileManager.sprites[0].paint(g);

								} break; // of normal case
						}
				}
			}

			// =========================
			// ================= Wind-up trail while a shot is charging
			// =========================

			if (active[i] && trailVisible) {

				switch (ProjectileManager.kind[i]) {
					case 1:

						// Each of the 15 arcs gets a random angle, length (10..49 or 10..50, as
						// nextInRange defines it) and step once, then shrinks toward the shot
						// until it is reinitialised.
						for (int j = 0; j < 15; j++) {
							// Give this arc a random angle, length and step
							if (!ProjectileManager.arcInit[j]) {
								ProjectileManager.arcAngle[j]  = RandomUtil.nextInRange(0, 360);

								switch (direction[i])	{
									case 0: // DOWN 270 degrees
										// Angles within arcSpread of 270 are mirrored around to
										// 90. For example, 250 becomes 90 - 20 = 70 and 300
										// becomes 120.
										if (ProjectileManager.arcAngle[j] < (270 + ProjectileManager.arcSpread) && ProjectileManager.arcAngle[j] > (270 - ProjectileManager.arcSpread)) {
											// Inside the spread for this orientation. Mirror it to the other side
											if (ProjectileManager.arcAngle[j] <= 270) ProjectileManager.arcAngle[j] = 90 - (270 - ProjectileManager.arcAngle[j]);
											else ProjectileManager.arcAngle[j] = 90 + (ProjectileManager.arcAngle[j] - 270);
										} 

										break;
									case 1:  // UP 90 degrees
										// Angles within arcSpread of 90 are mirrored toward 270.
										// For example, 60 becomes 300 and 120 becomes 240.
										if (ProjectileManager.arcAngle[j] < (90 + ProjectileManager.arcSpread) && ProjectileManager.arcAngle[j] > (90 - ProjectileManager.arcSpread)) {
											// Inside the spread for this orientation. Mirror it to the other side
											if (ProjectileManager.arcAngle[j] <= 90) ProjectileManager.arcAngle[j] = 270 + (90 - ProjectileManager.arcAngle[j]);
											else ProjectileManager.arcAngle[j] = 270 - (ProjectileManager.arcAngle[j] - 90); 										
										}

										break;
									case 2: // RIGHT 180 degrees
										// Angles within arcSpread of 180 are reflected. For
										// example, 150 becomes 30 and 200 becomes 340.
										if (ProjectileManager.arcAngle[j] < (180 + ProjectileManager.arcSpread) && ProjectileManager.arcAngle[j] > (180 - ProjectileManager.arcSpread)) {
											// Inside the spread for this orientation. Mirror it to the other side
											if (ProjectileManager.arcAngle[j] <= 180) ProjectileManager.arcAngle[j] = 180 - ProjectileManager.arcAngle[j];
											else ProjectileManager.arcAngle[j] = 180 + (360 - ProjectileManager.arcAngle[j]); 									
										}
										break;
									case 3: // LEFT
										// The window around 0 wraps, so it is tested with two
										// bounds: below arcSpread and above arcLimit (360 - 50 =
										// 310). For example, 20 becomes 160 and 330 becomes 210.
										if (ProjectileManager.arcAngle[j] < (ProjectileManager.arcSpread)) ProjectileManager.arcAngle[j] = 180 - ProjectileManager.arcAngle[j];
										if (ProjectileManager.arcAngle[j] > (ProjectileManager.arcLimit)) ProjectileManager.arcAngle[j] = 180 + (360 - ProjectileManager.arcAngle[j]);
										break;
								}
								ProjectileManager.arcLength[j] = RandomUtil.nextInRange(10, 50);
								ProjectileManager.arcStep[j]   = RandomUtil.nextInRange(2, 7);
								ProjectileManager.arcInit[j] = true;
							}

							// Increment the arc tick to do a sub-tick
							ProjectileManager.arcTick[j]++;

							// Time to adjust new values?
							if (ProjectileManager.arcTick[j] > 1) {
								ProjectileManager.arcLength[j] -= 6; // Pull the arc closer in
								ProjectileManager.arcTick[j]   = 0;
							}

							// Draw segment. Collapse ends that went past the center
							ProjectileManager.arcStart = Geometry.pointAt(ProjectileManager.posX[i], ProjectileManager.posY[i], ProjectileManager.arcAngle[j],
								ProjectileManager.arcLength[j]);
							ProjectileManager.arcEnd   = Geometry.pointAt(ProjectileManager.posX[i], ProjectileManager.posY[i], ProjectileManager.arcAngle[j],
								(ProjectileManager.arcLength[j] - ProjectileManager.arcStep[j]));
							// Ends that pass the centre are pinned to the shot position instead of
							// flipping to the far side.
							if (ProjectileManager.arcLength[j] <= 0)                                         { ProjectileManager.arcStart[0] = ProjectileManager.posX[i]; ProjectileManager.arcStart[1] = ProjectileManager.posY[i]; }
							if ((ProjectileManager.arcLength[j] - ProjectileManager.arcStep[j]) <= 0) { ProjectileManager.arcEnd[0] = ProjectileManager.posX[i];   ProjectileManager.arcEnd[1]   = ProjectileManager.posY[i]; }

							// Arc collapsed to the center during the first half of the wind-up: restart it
							if (ProjectileManager.arcStart[0] == ProjectileManager.posX[i] && ProjectileManager.arcStart[1] == ProjectileManager.posY[i] 
								&& ProjectileManager.delayTimer[i] < ProjectileManager.startDelay[i] >> 1) {
									ProjectileManager.arcInit[j] = false; // Reinit this particular arc
									ProjectileManager.arcTick[j]  = 0;
							} 

							g.setColor(RandomUtil.nextInt(2) == 1 ? 0x99FFFF : 0x6699FF); 
							switch (direction[i]) {
								// =================
								// ================ down
								// =================
								case 0: 		g.drawLine(ProjectileManager.arcStart[0] - MainCanvas.cameraX, 
									(ProjectileManager.arcStart[1] - ProjectileManager.blasterHalfHeight - MainCanvas.cameraY), 
									(ProjectileManager.arcEnd[0] - MainCanvas.cameraX), (ProjectileManager.arcEnd[1] - ProjectileManager.blasterHalfHeight - MainCanvas.cameraY));
										break;

								// =================
								// ================ UP
								// =================
								case 1: 		g.drawLine(ProjectileManager.arcStart[0] - MainCanvas.cameraX, 
									(ProjectileManager.arcStart[1] + ProjectileManager.blasterHalfHeight - MainCanvas.cameraY), 
									(ProjectileManager.arcEnd[0] - MainCanvas.cameraX), ProjectileManager.arcEnd[1] + ProjectileManager.blasterHalfHeight - MainCanvas.cameraY);
									break;

								// =================
								// ================ RIGHT
								// =================
								case 2: g.drawLine((ProjectileManager.arcStart[0] - ProjectileManager.blasterHalfWidth - MainCanvas.cameraX), ProjectileManager.arcStart[1] - MainCanvas.cameraY, 
								(ProjectileManager.arcEnd[0] - ProjectileManager.blasterHalfWidth - MainCanvas.cameraX), (ProjectileManager.arcEnd[1] - MainCanvas.cameraY));
										break;

								// =================
								// ================ LEFT
								// =================
								case 3: g.drawLine((ProjectileManager.arcStart[0] + ProjectileManager.blasterHalfWidth - MainCanvas.cameraX), ProjectileManager.arcStart[1] - MainCanvas.cameraY, 
								(ProjectileManager.arcEnd[0] + ProjectileManager.blasterHalfWidth - MainCanvas.cameraX), (ProjectileManager.arcEnd[1] - MainCanvas.cameraY));
									break;
							}				
						}

						break;
					}
			}

			// =========================
			// ================= Draw explosion animation
			// =========================
			if (explodeActive[i]) {
				// Alien shots have no explosion sprite. Their explosion flag still counts down
				// here without drawing anything.
				switch (ProjectileManager.kind[i]) {
					case 0: // Normal shot explosion
						ProjectileManager.sprites[4].setFrame(ProjectileManager.explodeFrame[i]);
						ProjectileManager.sprites[4].setPosition(ProjectileManager.posX[i]  - ProjectileManager.blast2HalfWidth - MainCanvas.cameraX, 
							ProjectileManager.posY[i]  - ProjectileManager.blast2HalfHeight - MainCanvas.cameraY);
						ProjectileManager.sprites[4].paint(g);
					break;

					case 1: // Lightning explosion
						ProjectileManager.sprites[5].setFrame(ProjectileManager.explodeFrame[i]);
						ProjectileManager.sprites[5].setPosition(ProjectileManager.posX[i]  - ProjectileManager.blast3HalfWidth - MainCanvas.cameraX, 
							ProjectileManager.posY[i]  - ProjectileManager.blast3HalfHeight - MainCanvas.cameraY);
						ProjectileManager.sprites[5].paint(g);
					break;					
				}

				// Manage the explosion frame
				ProjectileManager.explodeTick[i]++;
				// The explosion advances a frame every 2 paints and ends after frame 3, about 8
				// paints. It is driven by paint calls, not by update.
				if (ProjectileManager.explodeTick[i] >= 2) {
					ProjectileManager.explodeFrame[i]++;
					ProjectileManager.explodeTick[i] = 0;
				}

				// Delete explosion if frame is past the last
				if (ProjectileManager.explodeFrame[i] >= 4) ProjectileManager.explodeActive[i] = false;				
			} // Explosion active
		} // Shot loop	
	} // Projectile paint function

}
