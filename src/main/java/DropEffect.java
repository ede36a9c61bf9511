/*
 * Runs two timed pickup drops and a banner that slides in from the left edge. Slot 0 restores life
 * and slot 1 grants a reward. reset must run first, because it loads the drop and banner sprites
 * the other methods use. spawnDrop places a drop and starts the banner sliding in. update, called
 * once per frame with the hero, counts each drop's lifetime in wall-clock milliseconds and expires
 * old drops. It also applies the effect when the hero overlaps an armed drop, and steps the banner
 * slide. paintEffects and paintBanner only read this shared static state, except for the ring and
 * blink counters they advance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class DropEffect {
	private static int[] elapsed = new int[2];
	private static int[] slotCounter = new int[2];
	private static int[] durations = new int[2];
	private static boolean[] healActive = new boolean[2];
	private static boolean[] slotActive = new boolean[2];
	private static boolean[] spriteVisible = new boolean[2];
	private static boolean[] collected = new boolean[2];
	private static boolean[] armed = new boolean[2];
	private static int[] xs = new int[2];
	private static int[] ys = new int[2];
	private static int[] animTicks = new int[2];
	private static int[] flashTicks = new int[2];
	private static boolean[] flashing = new boolean[2];
	private static int healBase;
	private static int rangeX;
	private static int rangeY;
	private static Sprite pickupSprite;
	public static Sprite barSprite;
	public static boolean initialized = false;
	private static long lastTime = 0L;
	private static int dx;
	private static int dy;
	private static boolean rising = false;
	private static boolean falling = false;
	public static boolean holding = false;
	public static int scrollX = 0;
	public static int scrollY = 0;
	private static boolean blinkOn = false;
	private static int holdFrames = 0;
	private static int holdCounter = 0;

	public static void reset() {
		initialized = true;
		pickupSprite = ResourceLoader.sprites[ResourceLoader.bonusSlot];
		barSprite = ResourceLoader.sprites[ResourceLoader.diodeSlot];
		// The banner starts fully hidden just past the left edge, so the slide-in has its whole
		// width to cover.
		scrollX = -barSprite.getWidth();
		int idx = 0;
		while (idx < healActive.length) {
			healActive[idx] = false;
			collected[idx] = false;
			elapsed[idx] = 0;
			slotActive[idx] = false;
			spriteVisible[idx] = false;
			slotCounter[idx] = 0;
			armed[idx] = false;
			++idx;
		}

	}

	public static final void spawnDrop(int x, int y, int slot, int extra) {
		// A slot whose sprite is still on screen keeps its current drop, and the new spawn is
		// ignored.
		if (!collected[slot] && !spriteVisible[slot]) {
			rangeX = 13;
			rangeY = 19;
			xs[slot] = x;
			ys[slot] = y;
			slotActive[slot] = true;
			// The lifetime is in milliseconds, the same unit update adds to elapsed.
			durations[slot] = 15000;
			armed[slot] = true;
			spriteVisible[slot] = true;
			rising = true;
			falling = false;
			holding = false;
		}
	}

	static final void update(Hero hero) {
		int i;
		for (i = 0; i < 2; ++i) {
			if (slotActive[i]) {
				// lastTime is 0 until the first update finishes, so that first frame adds no time;
				// after that each call adds the real interval since the previous call.
				if (lastTime != 0L) {
					elapsed[i] = (int) ((long) elapsed[i] + (System.currentTimeMillis() - lastTime));
				}
				// On expiry the slot is cleared without any effect, and the banner starts sliding
				// back out.
				if (elapsed[i] >= durations[i]) {
					healActive[i] = false;
					collected[i] = false;
					elapsed[i] = 0;
					slotActive[i] = false;
					spriteVisible[i] = false;
					armed[i] = false;
					rising = false;
					falling = true;
					holding = false;
				}
			}
		}

		Hero hero1 = hero;

		for (i = 0; i < 2; ++i) {
			if (armed[i]) {
				Hero hero2 = hero1;
				int index = i;
				dx = xs[index] - hero2.getTileX();
				dy = ys[index] - hero2.getTileYPos();
				// The drop counts as touched when dx lies strictly between -13 and the hero's half
				// width and dy between -19 and its frame height. For example, a drop at x 100 with
				// the hero at 95 gives dx 5.
				if (dx < hero2.getHalfWidth() && dx > -rangeX && dy < hero2.getFrameHeight() && dy > -rangeY) {
					healActive[index] = true;
					// The life at pickup time is the base that both heal branches add to.
					healBase = hero2.getLife();
					rising = false;
					falling = true;
					holding = false;
				}
			}

			if (healActive[i]) {
				// slot 0 restores life, slot 1 grants a reward
				switch (i) {
					case 0: {
						Hero hero2 = hero1;
						int index = i;
						// Below three quarters of max life the hero gains a flat 350; otherwise
						// life is set to exactly max. With max 1000: life 600 becomes 950, and
						// life 800 becomes 1000.
						if (hero2.getLife() < 3 * Hero.getMaxLife() >> 2) {
							hero2.setLifeAndSync(healBase + 350);
							Hud.setLevelBar(healBase + 350, Hero.getMaxLife());
						} else {
							hero2.setLifeAndSync(healBase + (Hero.getMaxLife() - healBase));
							Hud.setLevelBar(healBase + (Hero.getMaxLife() - healBase), Hero.getMaxLife());
						}

						// The message always shows +350, even when the second branch gave a
						// different amount.
						Hud.tmpBuffer = new StringBuffer(TextWrapper.capacityFor(350));
						Hud.tmpBuffer.insert(0, MainCanvas.strings.get("HEALTH"));
						Hud.tmpBuffer.append(" +");
						Hud.tmpBuffer.append(350);
						Hud.addMessage(Hud.tmpBuffer);
						deactivate(index);
						break;
					}
					case 1: {
						int index = i;
						Hud.addReward(0, 300);
						deactivate(index);
						break;
					}
				}
			}
		}

		if (rising || falling || holding) {
			// dx and dy come from the last armed check, so a farther hero blinks the banner more
			// slowly. For example, dx 40 and dy 24 give 64 >> 5 = 2.
			holdFrames = Math.abs(dx) + Math.abs(dy) >> 5;
			if (rising) {
				// The banner slides 2 px per frame until x reaches 0, then switches to holding.
				scrollX += 2;
				if (scrollX >= 0) {
					scrollX = 0;
					holding = true;
					rising = false;
					falling = false;
				}
			} else if (holding) {
				// blinkOn is true for one frame out of every holdFrames frames; with holdFrames 0
				// it is true on every frame.
				if (++holdCounter >= holdFrames) {
					blinkOn = true;
					holdCounter = 0;
				} else {
					blinkOn = false;
				}
			} else if (falling) {
				scrollX -= 2;
				if (scrollX <= -barSprite.getWidth()) {
					scrollX = -barSprite.getWidth();
					holding = false;
					rising = false;
					falling = false;
				}
			}
		}

		// The time is taken after all the work, so the next call measures a whole frame.
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Sets flashing so paintEffects draws the collection rings; collected is left as it is.
	 */
	private static final void deactivate(int idx) {
		flashing[idx] = true;
		healActive[idx] = false;
		elapsed[idx] = 0;
		slotActive[idx] = false;
		spriteVisible[idx] = false;
		armed[idx] = false;
	}

	public static final void paintEffects(Graphics graphics, int offsetX, int offsetY) {
		int yOffset = offsetY;
		int xOffset = offsetX;
		Graphics graphics1 = graphics;

		for (int slot = 0; slot < 2; ++slot) {
			if (flashing[slot]) {
				// Ticks advance per paint call. Ring one grows for ticks 1–7 and ring two for
				// ticks 4–7; each is offset by half its growth so it stays centred. The flash ends
				// after tick 21.
				flashTicks[slot]++;
				switch (slot) {
					case 0:
						graphics1.setColor(15597568);
						break;
					case 1:
						graphics1.setColor(65467);
				}

				if (flashTicks[slot] < 8) {
					graphics1.drawArc(xs[slot] + 6 + xOffset - (flashTicks[slot] * 6 >> 1),
							ys[slot] + 6 + yOffset - (flashTicks[slot] * 6 >> 1), 15 + flashTicks[slot] * 6,
							flashTicks[slot] * 6, 0, 360);
				}

				if (flashTicks[slot] < 8 && flashTicks[slot] > 3) {
					graphics1.drawArc(xs[slot] + 6 + xOffset - ((flashTicks[slot] - 3) * 6 >> 1),
							ys[slot] + 6 + yOffset - ((flashTicks[slot] - 3) * 6 >> 1), 15 + (flashTicks[slot] - 3) * 6,
							(flashTicks[slot] - 3) * 6, 0, 360);
				}

				if (flashTicks[slot] > 20) {
					flashing[slot] = false;
					flashTicks[slot] = 0;
				}
			}
		}

		int spriteY = offsetY;
		int spriteX = offsetX;
		Graphics graphics2 = graphics;

		for (int slot = 0; slot < 2; ++slot) {
			if (spriteVisible[slot]) {
				pickupSprite.setFrame(slot);
				++animTicks[slot];
				// blink while the drop is about to expire
				if ((elapsed[slot] <= 11000 || elapsed[slot] >= 13000 || animTicks[slot] % 20 <= 10)
						&& (elapsed[slot] <= 13000 || animTicks[slot] % 10 <= 5)) {
					pickupSprite.setPosition(xs[slot] + spriteX, ys[slot] + spriteY);
					pickupSprite.paint(graphics2);
				}
			}
		}

	}

	public static final void paintBanner(Graphics graphics) {
		if (rising || falling || holding) {
			if (rising || falling) {
				barSprite.setPosition(scrollX, scrollY);
				barSprite.setFrame(0);
				barSprite.paint(graphics);
			}

			if (holding) {
				barSprite.setPosition(scrollX, scrollY);
				// While holding, frame 1 appears only on the frames when update set blinkOn.
				if (!blinkOn) {
					barSprite.setFrame(0);
				} else {
					barSprite.setFrame(1);
				}

				barSprite.paint(graphics);
			}

		}
	}
}
