/*
 * Keeps up to 100 particles in parallel arrays indexed by slot, moves them toward a target height
 * and draws them relative to the camera. spawn fills slots in ring order, and update ages and
 * moves every active slot once per call. drawShapes paints kinds 0 to 2 and drawSprites paints
 * kind 3, in separate passes. init must run first, since drawSprites uses the sprite it stores.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ParticlePool {

   public static boolean initialized = false;

   private static boolean[] active = new boolean[100];
   private static int[] posX = new int[100];
   private static int[] posY = new int[100];
   private static int[] targetY = new int[100];
   private static int[] velX = new int[100];
   private static int[] velY = new int[100];
   private static int[] accX = new int[100];
   private static int[] accY = new int[100];
   private static int[] color = new int[100];
   private static int[] size = new int[100];
   private static int[] life = new int[100];
   private static int[] kind = new int[100];
   private static int[] frame = new int[100];
   private static Sprite sprite;
   /**
    * The next slot spawn tries, wrapping from 99 back to 0.
    */
   private static int cursor = 0;
   private static Image particleImage1;
   private static Image particleImage2;
   /**
    * Scratch value shared by both draw passes and recomputed for each particle.
    */
   private static int halfSize = 0;

   /**
    * Replaces the active array, freeing every slot. The other per-slot arrays keep their old
    * values until spawn overwrites them.
    */
   static final void init(Sprite sprite, Image particleImage1, Image particleImage2) {
      initialized = true;
      active = new boolean[100];
      ParticlePool.sprite = sprite;
      cursor = 0;
      ParticlePool.particleImage1 = particleImage1;
      ParticlePool.particleImage2 = particleImage2;
   }

   static final void spawn(int posX, int posY, int targetY, int initialVelX, int initialVelY, int accX, int accY, int size, int color, int kind) {
      // A busy slot is never overwritten: the request is dropped, but the cursor still advances.
      // With all 100 slots live, every spawn is lost.
      if(!active[cursor]) {
         active[cursor] = true;
         ParticlePool.posX[cursor] = posX;
         ParticlePool.posY[cursor] = posY;
         ParticlePool.targetY[cursor] = targetY;
         velX[cursor] = initialVelX;
         velY[cursor] = initialVelY;
         ParticlePool.accX[cursor] = accX;
         ParticlePool.accY[cursor] = accY;
         ParticlePool.size[cursor] = size;
         ParticlePool.color[cursor] = color;
         ParticlePool.kind[cursor] = kind;
         if(kind == 0 || kind == 1 || kind == 2) {
            frame[cursor] = 0;
            // Kinds 0 to 2 last 40 updates; sprite particles last 350.
            life[cursor] = 40;
         } else if(kind == 3) {
            // sprite particles get a jittered start and a random frame
            ParticlePool.posY[cursor] += RandomUtil.nextOffset(10);
            ParticlePool.targetY[cursor] += RandomUtil.nextOffset(10);
            frame[cursor] = RandomUtil.nextInt(6);
            life[cursor] = 350;
         }
      }

      ++cursor;
      if(cursor >= 100) {
         cursor = 0;
      }

   }

   static final void update() {
      for(int i = 0; i < 100; ++i) {
         if(active[i]) {
            // A slot is freed on the update after its life reaches 0, so a 40-tick particle is
            // released on the 41st call.
            if(life[i] <= 0) {
               active[i] = false;
            } else {
               --life[i];
               if(posY[i] < targetY[i]) {
                  // Velocities are in tenths of a pixel and truncate. A velY of 25 moves 2 pixels,
                  // and any speed under 10 moves nothing until acceleration builds it up.
                  // Acceleration is applied after the move.
                  posX[i] += velX[i] / 10;
                  posY[i] += velY[i] / 10;
                  velX[i] += accX[i];
                  velY[i] += accY[i];
               } else {
                  // Once at or past its target height, the particle snaps to it and stops moving
                  // on both axes. A particle spawned at or below targetY never moves.
                  posY[i] = targetY[i];
               }
            }
         }
      }

   }

   static final void drawShapes(Graphics graphics) {
      for(int i = 0; i < 100; ++i) {
         if(active[i]) {
            halfSize = size[i] >> 1;
            if(kind[i] != 3) {
               if(kind[i] == 0) {
                  graphics.setColor(color[i]);
                  // Kind 0 is a filled square centred on its position.
                  graphics.fillRect(posX[i] - halfSize - MainCanvas.cameraX, posY[i] - halfSize - MainCanvas.cameraY, size[i], size[i]);
               } else if(kind[i] == 1) {
                  // Image kinds are drawn with a fixed offset of 4 rather than the particle size,
                  // and an anchor of 0.
                  halfSize = 4;
                  graphics.drawImage(particleImage1, posX[i] + halfSize - MainCanvas.cameraX, posY[i] + halfSize - MainCanvas.cameraY, 0);
               } else if(kind[i] == 2) {
                  halfSize = 4;
                  graphics.drawImage(particleImage2, posX[i] + halfSize - MainCanvas.cameraX, posY[i] + halfSize - MainCanvas.cameraY, 0);
               }
            }
         }
      }

   }

   static final void drawSprites(Graphics graphics) {
      for(int i = 0; i < 100; ++i) {
         if(active[i]) {
            halfSize = size[i] >> 1;
            if(kind[i] == 3) {
               // Sprite particles are offset by half their size and show the frame chosen at
               // spawn.
               sprite.setPosition(posX[i] + halfSize - MainCanvas.cameraX, posY[i] + halfSize - MainCanvas.cameraY);
               sprite.setFrame(frame[i]);
               sprite.paint(graphics);
            }
         }
      }

   }
}
