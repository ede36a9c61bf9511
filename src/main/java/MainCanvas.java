/*
 * Runs the whole game screen. A thread started by the constructor executes run(), which performs
 * one logic tick at most once per 30 ms while this canvas is the current display. paint() draws
 * whatever the shared gameState value selects: the ENABLE_SOUNDS prompt, the intro, the menus,
 * loading, play, scripted popups, typed story text, transitions and the score dialog. Key
 * callbacks only record input in keyFlags and in release flags; run() reads these at the start of
 * each tick and clears the release flags at its end. A level is built in state 104 by initEnemies,
 * placePlayer and allocateLayers, in that order, and drawWorld depth-sorts enemies, pooled
 * sprites, level objects and the player on every frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Most state is static. The public static fields, such as gameState, player and the screen
 * metrics, are reachable from any class, and the key callbacks change static flags that run()
 * reads.
 */
final class MainCanvas extends Canvas implements FrameRenderer, Runnable {
	public static boolean paused = false;
	public static boolean soundsEnabled = true;
	/**
	 * Set from getWidth/getHeight at the start of run() and during the first five paints. centerX
	 * and centerY are their halves and anchor the camera and the menus.
	 */
	public static int screenWidth;
	public static int screenHeight;
	static int centerX;
	private static int screenHeightCopy;
	static int centerY;
	/**
	 * Tile index that counts as the level exit when the player's tile-layer cell holds it. Level
	 * loading sets it to 135 or 165, depending on how the level is built.
	 */
	public static int exitTile = 0;
	/**
	 * Key codes treated as the left and right soft keys. keyPressed and keyReleased compare
	 * against the mirror copies, and openGameScreen passes these originals to the high-score
	 * canvas.
	 */
	private static int leftKeyCode = -6;
	private static int rightKeyCode = -7;
	static int leftKeyBackup = leftKeyCode;
	static int rightKeyBackup = rightKeyCode;
	/**
	 * Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL. It is used only for the wait
	 * message of state 1987.
	 */
	private static Font smallFont = Font.getFont(0, 0, 8);
	/**
	 * World-pixel position of the viewport's top-left corner. Renderers receive the negated values
	 * as their offsets, and centerCamera clamps both values and makes them odd.
	 */
	public static int cameraX = -5;
	public static int cameraY = -5;
	/**
	 * Built by placePlayer when null and reused across levels. Declining to continue, or leaving
	 * the high scores, sets it back to null, so the next load builds a fresh hero.
	 */
	public static Hero player;
	private static Enemy[] enemies;
	public static Strings strings = new Strings();
	public static TextRenderer mainMenu;
	public static TextRenderer menuFont;
	private static TextRenderer labelFont;
	public static ListMenu gameMenu = new ListMenu();
	public static ListMenu soundMenu = new ListMenu();
	public static ListMenu difficultyMenu = new ListMenu();
	public static ListMenu mainMenuPanel = new ListMenu();
	/**
	 * The high-score canvas while it is shown. openGameScreen creates it and exitHighScores drops
	 * it.
	 */
	public HighScoreCanvas dialog = null;
	public String[] texts;
	private static Sprite loaderSprite;
	/**
	 * Stays true until run() finishes its one-time setup. While it is true, paint draws nothing.
	 */
	private boolean initialized = true;
	/**
	 * Screen size parsed from the size spec in run(). While initialized is still true, paint
	 * overwrites screenWidth and screenHeight with it. Until run() replaces the array, it holds
	 * {0, 0}.
	 */
	private int[] pendingSize = new int[2];
	/**
	 * Counts the first five paints. During these, full-screen mode is requested again and the size
	 * re-read, because the canvas size can change after setFullScreenMode.
	 */
	private int paintCount = 0;
	private long lastPaintTime = 0L;
	/**
	 * Band below the loading-screen background, where the LOADING or PRESS_FIVE text and the
	 * spinner are drawn. It is computed once per load, while needsBackground is set.
	 */
	private int floorY = 0;
	private int floorHeight = 0;
	/**
	 * While true, the menu states draw only the splash image. Their list menus appear once it is
	 * false.
	 */
	public static boolean showingMenu = true;
	/**
	 * Set when the state-2 countdown reaches zero, or when the player dies in Spawner state 1 or
	 * 2. drawWorld then grows black bars by fadeSpeed pixels per paint and tracks their size in
	 * fadeOffset.
	 */
	private static boolean fadingOut = false;
	private static int fadeSpeed = 6;
	private static int fadeOffset = 0;
	/**
	 * Logo positions and sizes for the intro. They are recomputed on each paint until the flash
	 * phase starts.
	 */
	private int titleX;
	private int titleY;
	private int titleHeight;
	private int subtitleX;
	private int subtitleY;
	private int subtitleHeight;
	private int subtitleWidth;
	/**
	 * Enables the lightning line across the subtitle's reveal edge. updateIntro sets it every tick
	 * after stage 10; paint clears it as soon as the subtitle is fully revealed.
	 */
	private boolean showBurst = false;
	/**
	 * Glow overlay rebuilt from the subtitle image after stage 23. paint draws a burstWidth-wide
	 * strip of it that moves right by burstStep on each paint.
	 */
	public static Image burstImage;
	private static long lastFrameTime;
	private Thread thread;
	/**
	 * Selects both the update branch in run() and the drawing branch in paint(). It starts at 100,
	 * the ENABLE_SOUNDS prompt.
	 */
	public static int gameState = 100;
	/**
	 * One-shot guard for the level load in state 104. It is cleared before loading, so the load
	 * runs on a single tick even though state 104 stays active for many.
	 */
	public static boolean loadPending = true;
	/**
	 * updateGame sets it when the player dies. State 115 then opens the score dialog once and
	 * clears it.
	 */
	private static boolean gameOverShown = true;
	/**
	 * Number of enemies the loops walk. initEnemies sets it from the spawn plan; a resume
	 * (nextMode 105) takes it from the existing array.
	 */
	private int enemyCount;
	public static int[][] tileMap;
	/**
	 * Three ints per enemy: column, row and type. For Spawner level 0, placePlayer multiplies the
	 * first two by the 20-pixel cell size.
	 */
	public static int[] enemyData;
	/**
	 * Holds the start time while a level loads, then the elapsed milliseconds of that load.
	 */
	private static long loadTime = 0L;
	/**
	 * Intro clock. animTick counts up to 15 ticks, then animStage advances by one. The stage
	 * starts at 2, so the first bolts at stage 3 come after 15 ticks.
	 */
	private int animTick = 0;
	private int animStage = 2;
	private boolean introActive = true;
	private boolean introFlash = false;
	/**
	 * Ticks since the flash phase began. It equals the number of subtitle rows revealed and of
	 * title rows removed.
	 */
	private int boltTimer = 0;
	private int boltSide = 0;
	private int boltColor = 0;
	private int boltLength = 0;
	private int boltFrame = 0;
	private int burstX = 0;
	private int burstY = 0;
	private int burstWidth = 24;
	private int burstStep = 8;
	/**
	 * Random 0 to 4 pixel jitter applied to both logos and the bolts during the reveal.
	 */
	private int shakeX = 0;
	private int shakeY = 0;
	/**
	 * Player tile, re-sampled only while the player's state is 0. The overlay choice and the level
	 * 1 and level 2 triggers read it.
	 */
	private int[] playerCell = new int[2];
	/**
	 * Ensures the level-3 exit script is set up only on the first visit to the exit tile.
	 */
	private static boolean firstEncounter = true;
	/**
	 * While true, the Spawner state 1 and state 2 hint popups (7 and 8) can open. updateGame
	 * clears it right after queuing one.
	 */
	public static boolean hintPending = true;
	private static int minutesLeft = 0;
	/**
	 * Center tile of the slow/freeze zone. {-1, -1} means no zone; initEnemies resets it to that.
	 */
	public static int[] targetCell = new int[2];
	/**
	 * 1 slows and 2 freezes the enemies inside the targetCell zone; any other value does neither.
	 */
	public static int attackMode = 0;
	/**
	 * Index of the enemy whose being alive keeps the slow/freeze zone in effect.
	 */
	public static int targetIndex = 0;
	private boolean playerMoved = true;
	/**
	 * Tile square watched in Spawner state 2. An enemy strictly inside targetX ± targetRadius/2
	 * and targetY ± targetRadius/2 keeps the countdown running; with 10 and 10 that is columns and
	 * rows 6 to 14.
	 */
	private static int targetX = 10;
	private static int targetY = 10;
	private static boolean enemyNearTarget = false;
	private static int targetRadius = 10;
	/**
	 * Countdown length. timeLimitMillis holds what remains, and secondsPart and minutesPart hold
	 * its split for display.
	 */
	private static int timeLimitSeconds = 30;
	private static int timeLimitMillis = 30 * 1000;
	private static int secondsPart = timeLimitSeconds;
	private static int minutesPart = MainCanvas.timeLimitSeconds / 60;
	/**
	 * Time of the previous moveCharacter call. The countdown subtracts the gap since then.
	 */
	private static long lastTickTime = 0;
	/**
	 * Typewriter state for state 110: the current line, how many of its characters show, the
	 * per-character delay in ticks, the three phase flags and the blinking cursor.
	 */
	private static int scrollCharIndex = 0;
	private static int scrollCharTick = 0;
	private static int scrollCharDelay = 4;
	private static int currentLine = 0;
	private static int lineWidth = 0;
	private static int cursorY = 5;
	private static int pauseTicks = 0;
	private static int lineTicks = 0;
	private static boolean lineFinishing = false;
	private static boolean lineScrolling = false;
	private static boolean lineDone = false;
	private static boolean cursorVisible = true;
	private static int blinkTick = 0;
	/**
	 * Scratch arrays for drawWorld's depth sort, sized by allocateLayers. There is one slot per
	 * enemy, pooled sprite and animated tile, plus a last slot for the player.
	 */
	private int layerCount;
	private int[] layerSortKey;
	private int[] layerSortIndex;
	/**
	 * Mode the loading screen leads to. 103 runs the full level load; 105 only re-places the
	 * player in the existing level.
	 */
	private int nextMode;
	/**
	 * When false, state 104 leaves the loading screen once the level is loaded. Returning to the
	 * menus sets it back to true.
	 */
	public static boolean readyToPlay = true;
	private boolean needsBackground = true;
	public static boolean levelLoaded = false;
	/**
	 * Script index that state 106 draws and updates.
	 */
	private static int popupTarget = 0;
	/**
	 * State that closeMessage returns to.
	 */
	public static int messageMode = 0;
	/**
	 * Queued by queueTransition and carried out by run() in state 114. Type 0 starts the next
	 * wave, 1 loads the next level from a file, 2 generates the next level. transitionNext is the
	 * state that follows.
	 */
	private static boolean transitionPending = false;
	private static int transitionType = -1;
	private static int transitionNext = 0;
	private static Vector scrollLines = new Vector();
	private static int lineCount = 0;
	/**
	 * One flag per wrapped line. A true line is drawn whole; the first false one is typed.
	 */
	private static boolean[] lineShown;
	/**
	 * State restorePreviousMode switches to. showScrollText sets it to 103.
	 */
	private static int scrollReturnMode = 0;
	private static int scrollTopY = 0;
	/**
	 * Cursors used while filling the enemy array from per-type counts. spawnWave is the current
	 * type index and spawnCount how many enemies of it are placed so far.
	 */
	private int spawnCount = 0;
	private int spawnWave = 0;
	/**
	 * Player spawn cell in the 40x25 grid. It is kept between loads, so a level that does not
	 * re-roll it reuses the last cell.
	 */
	public static int spawnCellX = 0;
	public static int spawnCellY = 0;
	/**
	 * 9999 matches no game action, so it stands for soft keys and unmapped keys.
	 */
	private static int lastGameAction = 9999;
	/**
	 * Held-input bit set written by the key callbacks. run() turns it into the move and fire
	 * booleans once per tick.
	 */
	private static int keyFlags = 0;
	private static boolean keyHeld = false;
	private static int lastKeyCode = 0;
	private static int leftKeyMirror = leftKeyCode;
	private static int rightKeyMirror = rightKeyCode;
	private static boolean moveLeft;
	private static boolean moveRight;
	private static boolean moveUp;
	private static boolean moveDown;
	private static boolean fireHeld;
	/**
	 * Release flags set by keyReleased, forwarded at once to MenuNavigator, and cleared by run()
	 * at the end of the current tick.
	 */
	public static boolean leftSoftPressed = false;
	public static boolean rightSoftPressed = false;
	private static boolean key1Released = false;
	private static boolean key2Released = false;
	private static boolean key3Released = false;
	private static boolean key4Released = false;
	public static boolean key5Released = false;
	private static boolean key6Released = false;
	private static boolean key7Released = false;
	private static boolean key8Released = false;
	private static boolean key9Released = false;
	private static boolean key0Released = false;
	private static boolean starReleased = false;
	private static boolean hashReleased = false;

	/**
	 * Starts the worker thread immediately. run() completes the setup on its first pass, and until
	 * then paint draws nothing.
	 */
	public MainCanvas() {
		this.thread = new Thread(this);
		thread.start();
	}

	/**
	 * Loads the menu resource group, then builds the fonts, the four list menus and the upgrade
	 * labels from the localized strings. It runs again whenever a game ends, so the CONTINUE entry
	 * reflects whether a save exists at that moment.
	 */
	public static final void initMenus() {
		// load the menu resources
		ResourceLoader.loadGroup(150, -1);
		// hand the window art to MenuFrame
		MenuFrame.setSprites(ResourceLoader.sprites[ResourceLoader.windowSlot],
				ResourceLoader.images[ResourceLoader.buttonDataSlot],
				ResourceLoader.images[ResourceLoader.buttonLeftSlot],
				ResourceLoader.images[ResourceLoader.buttonRightSlot],
				ResourceLoader.images[ResourceLoader.windowSelectSmallSlot], 
				ResourceLoader.sprites[ResourceLoader.windowButtonSlot]);

		// load localized strings
		strings.load();
		// mainMenu uses the small glyph tables with the white font image. menuFont and labelFont
		// share the large glyph tables, with the light and dark images respectively.
		mainMenu = new TextRenderer(
				ResourceLoader.images[ResourceLoader.fontWhiteSlot],
				FontGlyphs.smallGlyphs, FontGlyphs.smallWidths, FontGlyphs.smallOffsets, 0, false);
		menuFont = new TextRenderer(
				ResourceLoader.images[ResourceLoader.fontBlueLightSlot],
				FontGlyphs.largeGlyphs, FontGlyphs.largeWidths, FontGlyphs.largeOffsets, 1, false);
		labelFont = new TextRenderer(
				ResourceLoader.images[ResourceLoader.fontBlueDarkSlot],
				FontGlyphs.largeGlyphs, FontGlyphs.largeWidths, FontGlyphs.largeOffsets, 1, false);

		// initialize list menu
		mainMenuPanel.init(MenuFrame.offsetX, 70, 0, menuFont, labelFont,
				new String[] { strings.get("MAIN_MENU") }, null, 0);
		mainMenuPanel.enableItem(0);
		
		// Entry 0 is CONTINUE, which is disabled below when there is no save under "B".
		gameMenu.init(
				MenuFrame.offsetX,
				MainCanvas.centerY,
				1,
				menuFont,
				labelFont,
				new String[] { strings.get("CONTINUE"),
						strings.get("STORY_MODE"),
						strings.get("SURVIVAL_MODE_MENU"),
						strings.get("TOP_SCORE"), strings.get("OPTIONS"),
						strings.get("QUIT") }, null, 0);
		
		// no saved game: disable CONTINUE
		if (!GameSaver.hasSavedGame("B")){
			gameMenu.disableItem(0);
		}
		
		// The second array holds each entry's current value: the sound player's on/off state, its
		// volume from getVolume(0), and soundsEnabled shown as ON/OFF.
		soundMenu.init(
				MenuFrame.offsetX,
				MainCanvas.centerY,
				0,
				menuFont,
				labelFont,
				new String[] { strings.get("SOUNDS"),
						strings.get("SOUNDS_VOLUME"),
						strings.get("VIBRATIONS") },
				new String[] {
						GameMidlet.soundPlayer.isEnabled() ? strings.get("ON")
								: strings.get("OFF"),
						"" + GameMidlet.soundPlayer.getVolume(0),
						soundsEnabled ? strings.get("ON")
								: strings.get("OFF") },
								1);
		
		difficultyMenu.init(
				MenuFrame.offsetX,
				MainCanvas.centerY,
				0,
				menuFont,
				labelFont,
				new String[] { strings.get("EASY"), strings.get("MEDIUM"),
						strings.get("HARD") }, null, 0);

		// Compound labels join two strings with no separator, for example SPLASH followed by
		// DAMAGE. priceLabel gets a trailing space.
		Upgrades.damageLabel = strings.get("DAMAGE");
		Upgrades.splashDamageLabel = strings.get("SPLASH")
				+ strings.get("DAMAGE");
		Upgrades.rangeLabel = strings.get("RANGE");
		Upgrades.splashRangeLabel = strings.get("SPLASH")
				+ strings.get("RANGE");
		Upgrades.boltDamageLabel = strings.get("BOLT") + strings.get("DAMAGE");
		Upgrades.unconsciousTimeLabel = strings.get("UNCONSCIOUS")
				+ strings.get("TIME");
		Upgrades.chargingTimeLabel = strings.get("CHARGING")
				+ strings.get("TIME");
		Upgrades.boltCountLabel = strings.get("BOLT") + strings.get("COUNT");
		Upgrades.speedLabel = strings.get("SPEED");
		Upgrades.coolingLabel = strings.get("COOLING");
		Upgrades.healthLabel = strings.get("HEALTH");
		Upgrades.armorLabel = strings.get("ARMOR");
		Upgrades.physicalResLabel = strings.get("PHYSICAL_RES");
		Upgrades.acidResLabel = strings.get("ACID_RES");
		Upgrades.mediumGunsLabel = strings.get("MEDIUM_GUNS");
		Upgrades.bigGunsLabel = strings.get("BIG_GUNS");
		Upgrades.priceLabel = strings.get("PRICE") + " ";
	}

	/**
	 * repaint followed by serviceRepaints draws the screen immediately when the canvas becomes
	 * visible, instead of waiting for the next tick.
	 */
	protected final void showNotify() {
		this.repaint();
		this.serviceRepaints();
	}

	protected final void hideNotify() {
		// no action taken when hidden
	}

	public static final long timestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Draws one frame for the current gameState. Besides drawing, it advances a few animations
	 * (the burst strip, the loader frame, the fade bars), and drawWorld switches gameState to 115
	 * when a fade completes.
	 */
	public final void paint(Graphics g) {
		if (this.paintCount < 5) {
			this.setFullScreenMode(true);
			MainCanvas.screenWidth = this.getWidth();
			MainCanvas.screenHeight = this.getHeight();
			MainCanvas.centerX = MainCanvas.screenWidth / 2;
			MainCanvas.screenHeightCopy = MainCanvas.screenHeight;
			MainCanvas.centerY = MainCanvas.screenHeight / 2;
			++this.paintCount;
		}

		// Until run() has finished its setup nothing is drawn; the screen size is forced to
		// pendingSize instead.
		if (this.initialized) {
			if (this.pendingSize[0] != MainCanvas.screenWidth
					|| this.pendingSize[1] != MainCanvas.screenHeight) {
				MainCanvas.screenWidth = this.pendingSize[0];
				MainCanvas.screenHeight = this.pendingSize[1];
			}
			return;
		}

		System.currentTimeMillis();

		switch (MainCanvas.gameState) {
		// YES is drawn at the bottom left and NO at the bottom right, each 5 pixels from the
		// edges.
		case 100:
			clearScreen(g, 0);
			menuFont.drawCenteredText(g, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1,
					strings.get("ENABLE_SOUNDS"));
			menuFont.drawText(g, 5, MainCanvas.screenHeight - (menuFont.getHeight() + 5), strings.get("YES"));
			menuFont.drawText(g, MainCanvas.screenWidth - (menuFont.stringWidth(strings.get("NO")) + 5),
					MainCanvas.screenHeight - (menuFont.getHeight() + 5), strings.get("NO"));
			g.setColor(16711680);
			break;

		case 101: {
			Image title = ResourceLoader.images[ResourceLoader.powLogoSlot];
			Image subtitle = ResourceLoader.images[ResourceLoader.inlogicLogoSlot];
			clearScreen(g, 0);
			if (this.introActive && !this.introFlash) {
				// Shift binds more loosely than minus, so this is (screenWidth - width) >> 1. For
				// example, a 200-pixel logo on a 240-pixel screen gives 20.
				this.titleX = MainCanvas.screenWidth - title.getWidth() >> 1;
				this.titleHeight = title.getHeight();
				this.titleY = MainCanvas.screenHeight - this.titleHeight >> 1;
				this.subtitleX = MainCanvas.screenWidth - subtitle.getWidth() >> 1;
				this.subtitleHeight = subtitle.getHeight();
				this.subtitleWidth = subtitle.getWidth();
				this.subtitleY = MainCanvas.screenHeight - this.subtitleHeight >> 1;
				this.burstX = 0;
				this.burstY = this.subtitleY;
				g.drawImage(title, this.titleX, this.titleY, 0);
			}
			if (this.introActive && this.introFlash) {
				// the title is eaten away from below while the subtitle rises
				if (this.titleHeight - this.boltTimer >= 0) {
					// The title clip is titleHeight - boltTimer tall. Once boltTimer exceeds the
					// title height, the check stops drawing the title entirely.
					g.setClip(this.titleX + this.shakeX, this.titleY + this.shakeY, title.getWidth(),
							this.titleHeight - this.boltTimer);
					g.drawImage(title, this.titleX + this.shakeX, this.titleY + this.shakeY, 0);
				}
				// Once boltTimer reaches the subtitle height, the subtitle is drawn whole and
				// without shake. After stage 23, a burstWidth-wide strip of the glow image is
				// clipped at burstX, and burstX moves 0, 8, 16 and so on across paints.
				if (this.boltTimer >= this.subtitleHeight) {
					this.showBurst = false;
					g.drawImage(subtitle, this.subtitleX, this.subtitleY, 0);
					if (this.animStage > 23 && MainCanvas.burstImage != null) {
						g.setClip(this.burstX + this.subtitleX, this.burstY, this.burstWidth, this.subtitleHeight);
						g.drawImage(MainCanvas.burstImage, this.burstX + this.subtitleX, this.burstY, 0);
						this.burstX += this.burstStep;
					}
				} else {
					// The reveal clip starts at screen center plus half the subtitle height minus
					// boltTimer, which is the centered subtitle's bottom edge, and is boltTimer
					// rows tall.
					g.setClip(this.subtitleX + this.shakeX,
							(MainCanvas.screenHeight >> 1) + (this.subtitleHeight >> 1) - this.boltTimer + this.shakeY,
							this.subtitleWidth, this.boltTimer);
					g.drawImage(subtitle, this.subtitleX + this.shakeX, this.subtitleY + this.shakeY, 0);
				}
				// A 40-pixel band around the reveal edge is clipped, and three bolts are drawn
				// across the subtitle's width, each in one of two colors picked at random.
				if (this.showBurst) {
					g.setClip(this.subtitleX + this.shakeX,
							(MainCanvas.screenHeight >> 1) + (this.subtitleHeight >> 1) - this.boltTimer - 20
									+ this.shakeY,
							this.subtitleX + this.subtitleWidth, 40);
					for (int i = 0; i < 3; i++) {
						Effects.drawLightning(g, 20, 8, this.subtitleX + this.shakeX,
								this.subtitleY + this.subtitleHeight - this.boltTimer + this.shakeY,
								this.subtitleX + this.subtitleWidth + this.shakeX,
								this.subtitleY + this.subtitleHeight - this.boltTimer + this.shakeY,
								RandomUtil.nextInt(2) == 1 ? 10092543 : 6724095);
					}
				}
			}
			// The full clip is restored so that SKIP and the particles are not cut by the last
			// logo clip.
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			menuFont.drawText(g, MainCanvas.screenWidth - (menuFont.stringWidth(strings.get("SKIP")) + 5),
					MainCanvas.screenHeight - (menuFont.getHeight() + 5), strings.get("SKIP"));
			ParticlePool.drawShapes(g);
			break;
		}

		// Main menu: the splash is centered, with gameMenu drawn over it once showingMenu is
		// false.
		case 102:
			MainCanvas.drawCentered(g, ResourceLoader.images[ResourceLoader.splashSlot]);
			if (!MainCanvas.showingMenu) {
				MainCanvas.gameMenu.activate();
				MainCanvas.gameMenu.paint(g, true);
			}
			break;

		// The world and shop are drawn only after LevelGenerator reports a generated level; the
		// HUD messages and HUD are drawn every time.
		case 103:
			if (LevelGenerator.generated) {
				drawWorld(g);
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				ShopPanel.paint(g);
			}
			Hud.paintMessages(g);
			Hud.paint(g);
			break;

		// Loading screen. The background is painted once per load; after that only the text band
		// is redrawn. Each text is first covered by a black box as wide as the other text, so
		// switching between LOADING and PRESS_FIVE leaves no remains.
		case 104:
			if (ResourceLoader.ready) {
				Graphics gg = g;
				if (this.needsBackground) {
					// First-time draw: paint loading screen background
					gg.setColor(0);
					gg.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					Image bg = ResourceLoader.images[0];
					Sprite s = ResourceLoader.sprites[ResourceLoader.loadingScreenPicsSlot];
					int rndFrame = RandomUtil.nextInt(6);
					// A background whose width differs from the screen is centered horizontally
					// and vertically, as if it were 320 pixels tall. For example, a 240-wide image
					// on a 176x220 screen goes to (-32, -50). A randomly chosen loading picture
					// frame sits at (77, 29) inside it.
					if (bg.getWidth() != MainCanvas.screenWidth) {
						gg.drawImage(bg, MainCanvas.screenWidth - bg.getWidth() >> 1,
								(MainCanvas.screenHeight - 320) >> 1, 0);
						s.setFrame(rndFrame);
						s.setPosition(
								(MainCanvas.screenWidth - bg.getWidth() >> 1) + 77,
								((MainCanvas.screenHeight - 320) >> 1) + 29);
						s.paint(gg);
						this.floorY = ((MainCanvas.screenHeight - 320) >> 1) + bg.getHeight();
						this.floorHeight = MainCanvas.screenHeight - this.floorY;
						gg.setColor(0);
						gg.fillRect(0, this.floorY, MainCanvas.screenWidth,
								MainCanvas.screenHeight - this.floorY);
					} else if (MainCanvas.screenHeight <= 320) {
						// A background of screen width on a screen up to 320 high is drawn at the
						// origin. On a taller screen with a same-width background neither branch
						// runs, and floorY keeps its earlier value.
						gg.drawImage(bg, 0, 0, 0);
						s.setFrame(rndFrame);
						s.setPosition(77, 29);
						s.paint(gg);
						this.floorY = ResourceLoader.images[0].getHeight();
						this.floorHeight = MainCanvas.screenHeight - this.floorY;
						gg.setColor(0);
						gg.fillRect(0, this.floorY, MainCanvas.screenWidth,
								MainCanvas.screenHeight - this.floorY);
					}
					this.needsBackground = false;
				}
				if (MainCanvas.levelLoaded) {
					// Level finished, show "Press Five" prompt
					gg.setColor(0);
					// Both texts are right-aligned to (screenWidth - 34) >> 1 and vertically
					// centered in the band. For example, floorY 260, floorHeight 60 and a 12-pixel
					// font give y = 260 + 24 = 284.
					gg.fillRect((MainCanvas.screenWidth - 34 >> 1)
							- MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("LOADING")),
							this.floorY + (this.floorHeight - MainCanvas.menuFont.getHeight() >> 1),
							MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("LOADING")),
							MainCanvas.menuFont.getHeight());
					MainCanvas.menuFont.drawText(gg,
							(MainCanvas.screenWidth - 34 >> 1)
									- MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("PRESS_FIVE")),
							this.floorY + (this.floorHeight - MainCanvas.menuFont.getHeight() >> 1),
							MainCanvas.strings.get("PRESS_FIVE"));
				} else {
					// Spinning loader animation
					gg.setColor(0);
					gg.fillRect((MainCanvas.screenWidth - 34 >> 1)
							- MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("PRESS_FIVE")),
							this.floorY + (this.floorHeight - MainCanvas.menuFont.getHeight() >> 1),
							MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("PRESS_FIVE")),
							MainCanvas.menuFont.getHeight());
					MainCanvas.menuFont.drawText(gg,
							(MainCanvas.screenWidth - 34 >> 1)
									- MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("LOADING")),
							this.floorY + (this.floorHeight - MainCanvas.menuFont.getHeight() >> 1),
							MainCanvas.strings.get("LOADING"));
					// The 34-pixel loader sprite sits 10 pixels from the right edge, centered in
					// the band, and advances one frame per paint.
					MainCanvas.loaderSprite
							.setPosition(MainCanvas.screenWidth - 34 - 10,
									this.floorY + (this.floorHeight - 34 >> 1));
					MainCanvas.loaderSprite.paint(gg);
					MainCanvas.loaderSprite.nextFrame();
				}
			}
			break;

		case 106:
			ScriptPlayer.paint(MainCanvas.popupTarget, g);
			break;

		case 107:
			MessageDialog.paintDialog(g);
			break;

		case 108:
			// The panel and the BACK label are anchored 24 pixels above the bottom bar, with the
			// panel's bottom resting on the label's top.
			mainMenuPanel.setOrigin(MenuFrame.offsetX, MainCanvas.screenHeight - 24
					- MenuFrame.barHeight - mainMenuPanel.getTotalHeight());
			mainMenuPanel.paint(g, false);
			MenuFrame.paintLabel(g, strings.get("BACK"), menuFont,
					MenuFrame.offsetX, MainCanvas.screenHeight - 24
							- MenuFrame.barHeight);
			break;

		case 109:
			drawWorld(g);
			Hud.paint(g);
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			ShopPanel.paint(g);
			break;

		case 110:
			clearScreen(g, 0);
			// Finished lines are drawn whole, line i at scrollTopY + i * (font height + 2). The
			// current line is typed up to scrollCharIndex, and its drawn width places the 5x2
			// cursor.
			for (int i = 0; i < lineCount; i++) {
				if (lineShown[i]) {
					mainMenu
							.drawText(
									g,
									5,
									MainCanvas.scrollTopY + i
											* (mainMenu.getHeight() + 2),
									((scrollLines.elementAt(i).toString())));
				}
			}
			if (!lineShown[currentLine]) {
				lineWidth = mainMenu.drawTypedText(g, 5, MainCanvas.scrollTopY
						+ currentLine * (mainMenu.getHeight() + 2),
						scrollLines.elementAt(currentLine).toString(), 0,
						scrollCharIndex);
			}
			if (cursorVisible) {
				g.setColor(16777215);
				g.fillRect(5 + lineWidth, MainCanvas.scrollTopY + cursorY, 5, 2);
			}
			menuFont.drawText(g, 5, MainCanvas.screenHeight - (MainCanvas.menuFont.getHeight() + 5), ">>");
			// The SKIP x is (screenWidth - width) >> 1, so the label is horizontally centered,
			// while ">>" sits at the left.
			menuFont.drawText(g, MainCanvas.screenWidth - MainCanvas.menuFont.stringWidth(strings.get("SKIP")) >> 1, MainCanvas.screenHeight - (MainCanvas.menuFont.getHeight() + 5), strings.get("SKIP"));
			break;

		case 111:
			MainCanvas.drawCentered(g, ResourceLoader.images[ResourceLoader.splashSlot]);
			if (!MainCanvas.showingMenu) {
				// The menu is anchored so its bottom meets the soft-key bar, and BACK is drawn on
				// the bar.
				MainCanvas.soundMenu.setOrigin(MenuFrame.offsetX,
						MainCanvas.screenHeight - MenuFrame.barHeight - soundMenu.getTotalHeight());
				MainCanvas.soundMenu.activate();
				MainCanvas.soundMenu.paint(g, true);
				MenuFrame.paintLabel(g, strings.get("BACK"), menuFont, MenuFrame.offsetX,
						MainCanvas.screenHeight - MenuFrame.barHeight);
			}
			break;

		case 112:
			MainCanvas.drawCentered(g, ResourceLoader.images[ResourceLoader.splashSlot]);
			if (!MainCanvas.showingMenu) {
				MainCanvas.difficultyMenu.setOrigin(MenuFrame.offsetX,
						MainCanvas.screenHeight - MenuFrame.barHeight
								- MainCanvas.difficultyMenu.getTotalHeight());
				MainCanvas.difficultyMenu.activate();
				MainCanvas.difficultyMenu.paint(g, false);
				MenuFrame.paintLabel(g, MainCanvas.strings.get("BACK"),
						menuFont, MenuFrame.offsetX,
						MainCanvas.screenHeight - MenuFrame.barHeight);
			}
			break;

		case 113:
			MessageDialog.paintDialog(g);
			break;

		case 114:
			g.setColor(0);
			// Transition screen: a black band the loader's height is cleared across the middle,
			// and the spinner is drawn centered in it while run() rebuilds the level.
			g.fillRect(0, MainCanvas.screenHeight - MainCanvas.loaderSprite.getHeight() >> 1,
					MainCanvas.screenWidth, MainCanvas.loaderSprite.getHeight());
			MainCanvas.loaderSprite.setPosition(
					MainCanvas.screenWidth - MainCanvas.loaderSprite.getWidth() >> 1,
					MainCanvas.screenHeight - MainCanvas.loaderSprite.getHeight() >> 1);
			MainCanvas.loaderSprite.paint(g);
			MainCanvas.loaderSprite.nextFrame();
			break;

		// The whole screen is cleared, then the dialog opened by run() is shown and laid out again
		// on every paint.
		case 115:
			g.setColor(0);
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			MessageDialog.show();
			MenuFrame.refreshLayout();
			MessageDialog.paintDialog(g);
			break;

		case 1987:
			g.setColor(0);
			g.setFont(smallFont);
			g.drawString("Please wait.",
					this.getWidth() - smallFont.stringWidth("Please wait.") >> 1,
					this.getHeight() - smallFont.getHeight() >> 1, 0);
			break;

		default:
			break;
		}

		// Not recorded when paint returns early during setup.
		this.lastPaintTime = System.currentTimeMillis();
	}

	/**
	 * An image covering the whole screen is drawn at the origin under a full clip. Smaller ones
	 * are centered; for example, a 200x300 splash on 240x320 lands at (20, 10). An image larger on
	 * only one axis is centered too, with a negative offset on that axis.
	 */
	private static void drawCentered(Graphics g, Image src) {
		if (src.getWidth() >= MainCanvas.screenWidth
				&& src.getHeight() >= MainCanvas.screenHeight) {
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.drawImage(src, 0, 0, 0);
		} else {
			g.drawImage(src, MainCanvas.screenWidth - src.getWidth() >> 1,
					MainCanvas.screenHeight - src.getHeight() >> 1, 0);
		}
	}

	/**
	 * Draws the play area shifted 40 pixels down, with a viewport screenHeight - 64 tall. The
	 * order is: ground tiles, drop effects, decor, level objects, particle sprites and dead
	 * enemies; then the depth-sorted actors, the overlay layer, effects and banners, the countdown
	 * and the fade bars.
	 */
	private final void drawWorld(Graphics g) {
		g.translate(0, 40);

		LevelGenerator.tileLayer.render(
				g, 0, 0,
				MainCanvas.screenWidth,
				MainCanvas.screenHeight - 64,
				-MainCanvas.cameraX, -MainCanvas.cameraY);
		DropEffect.paintEffects(g, -MainCanvas.cameraX, -MainCanvas.cameraY);
		LevelGenerator.decorLayer.render(g, -MainCanvas.cameraX, -MainCanvas.cameraY);

		for (int i = 0; i < LevelGenerator.levelObjects.length; ++i) {
			LevelGenerator.levelObjects[i].paint(g, -MainCanvas.cameraX, -MainCanvas.cameraY);
		}
		ParticlePool.drawSprites(g);

		Graphics gg = g;

		// Dead enemies are drawn first, so the sorted pass draws over them. Every enemy, dead or
		// not, still gets a sort key.
		for (int i = 0; i < this.enemyCount; ++i) {
			if (MainCanvas.enemies[i].dead) {
				MainCanvas.enemies[i].draw(gg, -MainCanvas.cameraX, -MainCanvas.cameraY);
			}
			// Keys are screen-space y values. Sorting ascending draws things higher on screen
			// first, so lower ones overlap them.
			this.layerSortKey[i] = MainCanvas.enemies[i].getScreenY();
			this.layerSortIndex[i] = i;
		}

		// Pooled sprites take the slots from enemyCount onward, keyed by their draw y plus 40.
		for (int i = this.enemyCount; i < this.enemyCount + SpritePool.getSize(); ++i) {
			this.layerSortKey[i] = SpritePool.getDrawY(i - this.enemyCount, -MainCanvas.cameraY) + 40;
			this.layerSortIndex[i] = i;
		}

		// Animated-tile slots follow, indexing levelObjects from 0.
		for (int i = this.enemyCount + SpritePool.getSize(); i < this.enemyCount + SpritePool.getSize() + AnimatedTile.getCount(); ++i) {
			this.layerSortKey[i] = LevelGenerator.levelObjects[i - (this.enemyCount + SpritePool.getSize())].getDepth(-MainCanvas.cameraY);
			this.layerSortIndex[i] = i;
		}

		this.layerSortKey[this.layerCount - 1] = MainCanvas.player.getTileXPos();
		this.layerSortIndex[this.layerCount - 1] = this.layerCount - 1;

		sortByKey(this.layerSortKey, this.layerSortIndex, 0, this.layerCount - 1);

		// Each sorted slot index is mapped back by range: below enemyCount it is an enemy, then a
		// pooled sprite, then a level object, and the last slot is the player.
		for (int i = 0; i < this.layerCount; ++i) {
			if (this.layerSortIndex[i] < this.enemyCount) {
				MainCanvas.enemies[this.layerSortIndex[i]].render(gg, -MainCanvas.cameraX, -MainCanvas.cameraY);
			} else if (this.layerSortIndex[i] < this.enemyCount + SpritePool.getSize()) {
				SpritePool.draw(gg, -MainCanvas.cameraX, -MainCanvas.cameraY, this.layerSortIndex[i] - this.enemyCount);
			} else if (this.layerSortIndex[i] != this.layerCount - 1) {
				LevelGenerator.levelObjects[this.layerSortIndex[i] - (this.enemyCount + SpritePool.getSize())].paint(gg, -MainCanvas.cameraX, -MainCanvas.cameraY);
			} else if (this.layerSortIndex[i] == this.layerCount - 1) {
				// In weapon state 3 the arcade scene is drawn beneath the player; in any other
				// state it is drawn above. Projectiles are drawn last either way.
				if (MainCanvas.player.getWeaponState() != 3) {
					MainCanvas.player.render(gg, -MainCanvas.cameraX, -MainCanvas.cameraY);
					ArcadeScene.render(gg);
					ProjectileManager.paint(gg);
				} else {
					ArcadeScene.render(gg);
					MainCanvas.player.render(gg, -MainCanvas.cameraX, -MainCanvas.cameraY);
					ProjectileManager.paint(gg);
				}
			}
		}

		ParticlePool.drawShapes(g);

		// The checks are crossed: groundLayer is painted when wallLayer is not hidden, and
		// wallLayer when groundLayer is not hidden. With the opposite flags set by updateGame,
		// exactly one of the two is painted.
		if (!LevelGenerator.wallLayer.isHidden()) {
			LevelGenerator.groundLayer.render(g, -MainCanvas.cameraX, -MainCanvas.cameraY);
		}
		if (!LevelGenerator.groundLayer.isHidden()) {
			LevelGenerator.wallLayer.render(g, -MainCanvas.cameraX, -MainCanvas.cameraY);
		}

		Effects.draw(g);
		DropEffect.paintBanner(g);
		Effects.drawBanner(g);

		// In Spawner state 2, the fade starts when both timer parts reach zero. The timer is drawn
		// only while an enemy is inside the target square.
		if (Spawner.state == 2) {
			if (MainCanvas.secondsPart == 0 && MainCanvas.minutesPart == 0) {
				MainCanvas.fadingOut = true;
			}
			if (MainCanvas.enemyNearTarget) {
				MainCanvas.menuFont.drawText(g, 0, MainCanvas.screenHeight
						- 64 - MainCanvas.menuFont.getHeight(), "0" + MainCanvas.minutesPart + " : ");
				// Seconds get a leading zero below 10 and minutes always get one, so 0 minutes 7
				// seconds reads 00 : 07.
				if (MainCanvas.secondsPart / 10 >= 1) {
					MainCanvas.menuFont.drawText(g, MainCanvas.menuFont.stringWidth("0" + MainCanvas.minutesPart + " : "), MainCanvas.screenHeight - 64 - MainCanvas.menuFont.getHeight(), "" + MainCanvas.secondsPart);
				} else {
					MainCanvas.menuFont.drawText(g, MainCanvas.menuFont.stringWidth("0" + MainCanvas.minutesPart + " : "), MainCanvas.screenHeight - 64 - MainCanvas.menuFont.getHeight(), "0" + MainCanvas.secondsPart);
				}
			}
		}

		Graphics fade = g;
		// The bars close in from top and bottom by fadeSpeed per paint until they reach half the
		// viewport. For example, on a 320 screen half of 256 is 128: the bars reach 126 after 22
		// paints, and the next paint resets the fade and switches to state 115.
		if (MainCanvas.fadingOut) {
			if (MainCanvas.fadeOffset >= MainCanvas.screenHeight - 64 >> 1) {
				MainCanvas.fadingOut = false;
				MainCanvas.fadeOffset = 0;
				MainCanvas.gameState = 115;
			} else {
				fade.setColor(0);
				fade.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.fadeOffset);
				fade.fillRect(0, MainCanvas.screenHeight - 64 - MainCanvas.fadeOffset,
						MainCanvas.screenWidth, MainCanvas.fadeOffset);
				MainCanvas.fadeOffset += MainCanvas.fadeSpeed;
			}
		}

		// Removes the 40-pixel shift so that the rest of paint draws in screen coordinates.
		g.translate(0, -40);
	}

	/**
	 * Quicksort on keys over the inclusive range lo..hi, swapping values in step so each index
	 * stays with its key. Ranges of length one or zero return immediately. The i < hi and j > lo
	 * guards keep the scans inside the range. Equal keys may end up in either order.
	 */
	private static void sortByKey(int[] keys, int[] values, int lo, int hi) {
		int i = lo, j = hi;
		if (hi <= lo)
			return;
		// Uses the middle element as pivot. For example, keys {5, 1, 3} pick 1, swap 5 and 1, then
		// sort the range 1..2 into {1, 3, 5}.
		int pivot = keys[(lo + hi) / 2];
		while (i <= j) {
			while (i < hi && keys[i] < pivot)
				i++;
			while (j > lo && keys[j] > pivot)
				j--;
			if (i <= j) {
				int tmp = keys[i];
				keys[i] = keys[j];
				keys[j] = tmp;
				tmp = values[i];
				values[i] = values[j];
				values[j] = tmp;
				i++;
				j--;
			}
		}
		if (lo < j)
			sortByKey(keys, values, lo, j);
		if (i < hi)
			sortByKey(keys, values, i, hi);
	}

	/**
	 * Resets the clip to the full screen and fills it black.
	 */
	public static final void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Worker loop. The first pass does the one-time setup. Later passes run one logic tick
	 * whenever 30 ms have passed and this canvas is current, then request a repaint. The loop ends
	 * once thread no longer refers to the running thread.
	 */
	public final void run() {
		while (this.thread == Thread.currentThread()) {

			if (this.initialized) {
				this.setFullScreenMode(true);
				MainCanvas.screenWidth = this.getWidth();
				MainCanvas.screenHeight = this.getHeight();

				// The size spec is split at the "x", so 240x320 gives {240, 320}. paint forces
				// this size until initialized is cleared below.
				String spec = "240x320";
				int[] size = new int[2];
				int sep = spec.indexOf("x");
				size[0] = Integer.valueOf(spec.substring(0, sep));
				size[1] = Integer.valueOf(spec.substring(sep + 1));
				System.out.println("aaaa: " + size[0] + ", " + size[1]);
				this.pendingSize = size;

				MainCanvas.centerX = MainCanvas.screenWidth / 2;
				MainCanvas.screenHeightCopy = MainCanvas.screenHeight;
				MainCanvas.centerY = MainCanvas.screenHeight / 2;

				// The path-finding board is 40 by 25 cells, the same grid placePlayer searches
				// using 20-pixel cells.
				PathFinder.setBoardSize(40, 25);
				initMenus();
				MenuNavigator.enableButtons(new int[]{0, 1});
				Upgrades.initUnlocks();
				// Builds the loader sprite with 34x34 frames. An exception is printed and setup
				// continues.
				try {
					int spriteSize = 34;
					MainCanvas.loaderSprite = ResourceLoader.createSprite(
							Image.createImage("/preloader.png"), spriteSize,
							spriteSize);
				} catch (Exception ex) {
					String msg = "chyba pri vytvarani preloaderu: " + ex;
					System.out.println(msg);
				}
				MessageDialog.setFont(menuFont);
				this.texts = new String[] {
						strings.get("ENTER_NAME"),
						strings.get("ENTER_PASSWORD"),
						strings.get("OK"),
						strings.get("CLEAR"),
						strings.get("SEND"),
						strings.get("ENTER_PASSWORD"),
						strings.get("VERIFYING"),
						strings.get("CANT_CONNECT"),
						strings.get("WRONG_PASSWORD"),
						strings.get("SENDING"),
						strings.get("BACK"),
						strings.get("SYNC"),
						strings.get("SYNCHRONIZING") };
				// Cleared last, so paint begins drawing only after the menus, fonts and loader
				// exist.
				this.initialized = false;
			}

			// The loop spins with yield between checks rather than sleeping, so the 30 ms gate
			// alone sets the tick rate.
			Thread.yield();
			long now;
			// Ticks run only while this canvas is on the display, so showing the high-score canvas
			// freezes game logic.
			if ((now = System.currentTimeMillis()) - MainCanvas.lastFrameTime >= 30L
					&& Display.getDisplay(GameMidlet.instance).getCurrent() == this) {

				// Held keys are sampled once here, so a whole tick sees one fixed set of
				// directions even if a key event arrives during it.
				MainCanvas.moveLeft = (MainCanvas.keyFlags & 4) != 0;
				MainCanvas.moveRight = (MainCanvas.keyFlags & 0x20) != 0;
				MainCanvas.moveUp = (MainCanvas.keyFlags & 2) != 0;
				MainCanvas.moveDown = (MainCanvas.keyFlags & 0x40) != 0;
				MainCanvas.fireHeld = (MainCanvas.keyFlags & 0x100) != 0;

				switch (MainCanvas.gameState) {
				case 101:
					updateIntro();
					break;

				case 102:
					MenuFrame.refreshLayout();
					break;

				case 103:
					updateGame();
					break;

				// With nextMode 103, a fresh level is built once, guarded by loadPending. With
				// 105, the player is re-placed in the current level.
				case 104:
					if (!ResourceLoader.loaded) {
						switch (this.nextMode) {
						case 103:
							if (MainCanvas.loadPending) {
								MainCanvas.loadPending = false;
								ResourceLoader.loadGroup(0, 3);
								this.initEnemies();
								MainCanvas.loadTime = System.currentTimeMillis();
								MainCanvas.enemyData = new int[Spawner
										.getPickCount() * 3];
								// Level source. Spawner levels 0 to 3 in state 0 load a file with
								// environment index 3 (levels 0 to 2) or 1 (level 3). Later levels
								// and state 1 generate a map from env1 with exit tile 135. State 2
								// generates from the env2 tiles with exit tile 165.
								if (Spawner.state == 0) {
									switch (Spawner.level) {
									case 0:
									case 1:
									case 2:
										ResourceLoader.loadLevelWithEnvironment(
												Spawner.level + ".b", 3);
										break;
									case 3:
										ResourceLoader.loadLevelWithEnvironment("3.b", 1);
										break;
									default:
										MainCanvas.exitTile = 135;
										ResourceLoader
												.loadLevel("env1_bckg.b");
										LevelGenerator.generateLevel(
												ResourceLoader.images[0], 1,
												MainCanvas.tileMap, true);
										break;
									}
								} else if (Spawner.state == 1) {
									MainCanvas.exitTile = 135;
									ResourceLoader.loadLevel("env1_bckg.b");
									LevelGenerator.generateLevel(
											ResourceLoader.images[0], 1,
											MainCanvas.tileMap, true);
								} else if (Spawner.state == 2) {
									ResourceLoader.loadLevel("env2_bckg.b");
									LevelGenerator.generateLevel(
											ResourceLoader.images[ResourceLoader.map2TilesSlot],
											2, MainCanvas.tileMap, true);
									MainCanvas.exitTile = 165;
								}
								System.gc();
								MainCanvas.loadTime = System
										.currentTimeMillis()
										- MainCanvas.loadTime;
								System.gc();
								ShopPanel.init((MainCanvas.screenHeight >> 1) + 46,
										ResourceLoader.images[ResourceLoader.communicatorSlot],
										ResourceLoader.images[ResourceLoader.map3TilesSlot],
										ResourceLoader.images[ResourceLoader.statusBarBottomSlot],
										ResourceLoader.images[ResourceLoader.communicatorDisplaySlot],
										ResourceLoader.images[ResourceLoader.communicatorDataRightSlot],
										ResourceLoader.images[ResourceLoader.gunsSlot],
										ResourceLoader.images[ResourceLoader.lockSlot],
										MainCanvas.menuFont,
										ResourceLoader.sprites[ResourceLoader.windowButtonSlot],
										MainCanvas.screenWidth,
										MainCanvas.screenHeight);
								System.gc();
								// placePlayer fills the array sized by initEnemies, and
								// allocateLayers sizes the sort buffers from that count. Both
								// happen before levelLoaded lets play begin.
								this.placePlayer();
								this.allocateLayers();
								MainCanvas.levelLoaded = true;
								System.gc();
							}
							break;
						case 105:
							if (MainCanvas.loadPending) {
								MainCanvas.loadPending = false;
								ResourceLoader.loadGroup(0, 3);
								// A resume keeps the existing enemies and takes their count from
								// the array.
								this.enemyCount = MainCanvas.enemies.length;
								this.placePlayer();
								ShopPanel.init(MainCanvas.screenHeight >> 1,
										ResourceLoader.images[ResourceLoader.communicatorSlot],
										ResourceLoader.images[ResourceLoader.map3TilesSlot],
										ResourceLoader.images[ResourceLoader.statusBarBottomSlot],
										ResourceLoader.images[ResourceLoader.communicatorDisplaySlot],
										ResourceLoader.images[ResourceLoader.communicatorDataRightSlot],
										ResourceLoader.images[ResourceLoader.gunsSlot],
										ResourceLoader.images[ResourceLoader.lockSlot],
										MainCanvas.menuFont,
										ResourceLoader.sprites[ResourceLoader.windowButtonSlot],
										MainCanvas.screenWidth,
										MainCanvas.screenHeight);
								this.allocateLayers();
							}
							break;
						default:
							break;
						}
					}
					// Leaves loading once the level is loaded and readyToPlay is false. Level 0 in
					// state 0 shows the typed text first, which then returns to state 103.
					if (!MainCanvas.readyToPlay && MainCanvas.levelLoaded
							&& this.nextMode == 103) {
						if (Spawner.state == 0 && Spawner.level == 0) {
							MainCanvas.showScrollText("6.6.2382 \n Nimbux No9L \n Labas",
									103, true);
						} else {
							MainCanvas.gameState = this.nextMode;
						}
					}
					break;

				case 106:
					ScriptPlayer.updateStage(MainCanvas.popupTarget);
					break;

				case 109:
					ShopPanel.update();
					break;

				// The cursor blinks 4 ticks on and 4 off. Each line waits 31 ticks, types one
				// character every scrollCharDelay ticks, pauses 21 ticks, and is then marked
				// shown. Because phases overlap by a tick, a 20-character line takes about 130
				// ticks.
				case 110:
					MainCanvas.blinkTick++;
					if (MainCanvas.blinkTick % 8 < 4) {
						MainCanvas.cursorVisible = true;
					} else {
						MainCanvas.cursorVisible = false;
					}

					if (MainCanvas.lineScrolling) {
						MainCanvas.lineTicks++;
						if (MainCanvas.lineTicks > 30) {
							MainCanvas.lineScrolling = false;
							MainCanvas.lineDone = true;
							MainCanvas.lineFinishing = false;
						}
						MainCanvas.cursorY = MainCanvas.currentLine
								* (MainCanvas.mainMenu.getHeight() + 2)
								+ MainCanvas.mainMenu.getHeight() - 2;
					}

					if (MainCanvas.lineDone) {
						MainCanvas.scrollCharTick++;
						if (MainCanvas.scrollCharTick >= MainCanvas.scrollCharDelay) {
							MainCanvas.scrollCharIndex++;
							MainCanvas.scrollCharTick = 0;
						}
						if (MainCanvas.scrollCharIndex >= (MainCanvas.scrollLines
								.elementAt(MainCanvas.currentLine)
								.toString().length())) {
							MainCanvas.lineScrolling = false;
							MainCanvas.lineDone = false;
							MainCanvas.lineFinishing = true;
						}
					}

					if (MainCanvas.lineFinishing) {
						MainCanvas.pauseTicks++;
						if (MainCanvas.pauseTicks > 20) {
							MainCanvas.lineDone = false;
							MainCanvas.lineFinishing = false;
							MainCanvas.pauseTicks = 0;
							if (MainCanvas.currentLine >= MainCanvas.lineCount) {
								MainCanvas.lineScrolling = false;
							} else {
								MainCanvas.lineScrolling = true;
								MainCanvas.lineTicks = 0;
								MainCanvas.scrollCharTick = 0;
								MainCanvas.scrollCharIndex = 0;
								MainCanvas.lineShown[MainCanvas.currentLine] = true;
								// The index stops at the last line. That line remains current
								// after being marked shown, and paint then draws it whole.
								if (MainCanvas.currentLine < MainCanvas.lineShown.length - 1) {
									MainCanvas.currentLine++;
								}
							}
						}
					}
					break;

				case 111:
					MenuFrame.refreshLayout();
					break;

				case 112:
					MenuFrame.refreshLayout();
					break;

				// Transition work runs on the tick after queueTransition, because the repaint at
				// the end of the queuing tick already draws the loader band.
				case 114:
					if (MainCanvas.transitionPending) {
						switch (MainCanvas.transitionType) {
						case 0:
							Spawner.multiplier++;
							Effects.startBanner(MainCanvas.menuFont,
									MainCanvas.labelFont, 50, MainCanvas.strings.get("WAVE")
											+ " " + Spawner.multiplier,
									MainCanvas.screenWidth);
							// Every third wave regenerates the map, for example waves 3, 6 and 9;
							// other waves keep the current map.
							if (Spawner.multiplier % 3 == 0) {
								LevelGenerator.generateLevel(
										ResourceLoader.images[0], 1,
										MainCanvas.tileMap, true);
							}
							this.initEnemies();
							this.placePlayer();
							this.allocateLayers();
							break;

						// The game is saved under "B" first; then the file named after the new
						// level number is loaded, with environment index 3 for levels 0 to 2 and 1
						// for level 3.
						case 1:
							Spawner.level++;
							int bgIndex = 0;
							GameSaver gs;
							(gs = new GameSaver()).saveGame("B");
							System.gc();
							switch (Spawner.level) {
							case 0:
							case 1:
							case 2:
								bgIndex = 3;
								break;
							case 3:
								bgIndex = 1;
								break;
							default:
								break;
							}
							ResourceLoader.loadLevelWithEnvironment(
									Spawner.level + ".b", bgIndex);
							this.initEnemies();
							this.placePlayer();
							this.allocateLayers();
							break;

						// The game is saved first. Levels 4 to 17 load the env1 background with
						// index 1; any other level uses index 0 and the background already loaded.
						case 2:
							Spawner.level++;
							bgIndex = 0;
							new GameSaver().saveGame("B");
							System.gc();
							switch (Spawner.level) {
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
								bgIndex = 1;
								ResourceLoader.loadLevel("env1_bckg.b");
								break;
							default:
								break;
							}
							MainCanvas.exitTile = 135;
							LevelGenerator.generateLevel(
									ResourceLoader.images[0], bgIndex,
									MainCanvas.tileMap, true);
							this.initEnemies();
							this.placePlayer();
							this.allocateLayers();
							break;

						default:
							break;
						}
						MainCanvas.gameState = MainCanvas.transitionNext;
					}
					break;

				// Opens the score dialog once per death, showing score plus money.
				case 115:
					if (MainCanvas.gameOverShown) {
						MessageDialog.setFont(MainCanvas.menuFont);
						MessageDialog.open(
								MainCanvas.screenWidth - MenuFrame.width >> 1,
								MainCanvas.screenHeight >> 1,
								MainCanvas.strings.get("SCORE")
										+ ": "
										+ (Hud.getTotalScore() + Hud
												.getTotalMoney()),
								null, MainCanvas.strings.get("CONTINUE"),
								null);
						MessageDialog.show();
						MainCanvas.gameOverShown = false;
					}
					break;

				// Wait state: resource group 104 is loaded on one tick, then state 104 begins with
				// ResourceLoader.loaded false, so the level load runs there.
				case 1987:
					if (!ResourceLoader.ready) {
						ResourceLoader.loadGroup(104, -1);
						ResourceLoader.ready = true;
						if (MainCanvas.gameState == 1987 && ResourceLoader.ready) {
							MainCanvas.gameState = 104;
							ResourceLoader.loaded = false;
						}
					}
					break;

				default:
					break;
				}

				// keyReleased has already passed these flags to MenuNavigator. Clearing them here
				// keeps the next tick from acting on them again.
				MainCanvas.leftSoftPressed = false;
				MainCanvas.rightSoftPressed = false;
				MainCanvas.key1Released = false;
				MainCanvas.key2Released = false;
				MainCanvas.key3Released = false;
				MainCanvas.key4Released = false;
				MainCanvas.key5Released = false;
				MainCanvas.key6Released = false;
				MainCanvas.key7Released = false;
				MainCanvas.key8Released = false;
				MainCanvas.key9Released = false;
				MainCanvas.key0Released = false;
				MainCanvas.starReleased = false;
				MainCanvas.hashReleased = false;
				// The repaint is requested after the update so each frame shows the tick's result.
				// lastFrameTime is stamped afterward, so the 30 ms gap is measured from the end of
				// the work.
				this.repaint();
				MainCanvas.lastFrameTime = System.currentTimeMillis();
			}
		}
		System.out.println("run() - out");
	}

	/**
	 * Builds the enemy plan in Spawner state 0 or 1; state 2 uses the plan Spawner already holds.
	 * It then allocates a new, all-null array of the planned size, so placePlayer constructs every
	 * enemy anew.
	 */
	private final void initEnemies() {
		switch (Spawner.state) {
		case 0:
			Spawner.generatePicks();
			break;
		case 1:
			Spawner.generateLevel();
			break;
		default:
			break;
		}
		this.enemyCount = Spawner.getPickCount();
		MainCanvas.enemies = new Enemy[this.enemyCount];
		MainCanvas.targetIndex = 0;
		MainCanvas.targetCell[0] = MainCanvas.targetCell[1] = -1;
		// Three ints per enemy, matching what placePlayer reads for Spawner level 0.
		MainCanvas.enemyData = new int[this.enemyCount * 3];
		Spawner.reset();
	}

	/**
	 * Intro timeline, one call per tick. A stage lasts 15 ticks (at least 450 ms at the 30 ms
	 * gate). Stage 3 spawns a first set of bolts, stage 6 a double set, and stages 8 to 10 a set
	 * every tick. From stage 11 the reveal advances one row per tick.
	 */
	private final void updateIntro() {
		++this.animTick;
		if (this.animTick >= 15) {
			++this.animStage;
			this.animTick = 0;
		}

		if (this.animStage <= 10) {
			// Only the first three ticks of stage 3 spawn bolts. introFlash is set back to false
			// so the title keeps its full, unshaken draw.
			if (this.animStage == 3 && this.animTick < 3) {
				this.spawnBolts();
				this.introActive = true;
				this.introFlash = false;
			}
			if (this.animStage == 6 && this.animTick < 3) {
				for (int i = 0; i < 2; ++i) {
					this.spawnBolts();
				}
			}
			if (this.animStage >= 8) {
				this.spawnBolts();
			}
		} else if (this.animStage > 10) {
			// From stage 11, boltTimer grows by one each tick. Bolts and a 0 to 4 pixel shake
			// continue until it reaches the subtitle height, so a 40-pixel subtitle is revealed in
			// 40 ticks.
			this.introActive = true;
			this.introFlash = true;
			this.showBurst = true;
			++this.boltTimer;
			if (this.boltTimer < this.subtitleHeight) {
				this.spawnBolts();
				this.shakeX = RandomUtil.nextInt(5);
				this.shakeY = RandomUtil.nextInt(5);
			} else if (this.animStage > 23) {
				// After stage 23, the glow image is rebuilt every tick for the strip at the
				// current burstX.
				burstImage = Effects.createGlowImage(
						ResourceLoader.images[ResourceLoader.inlogicLogoSlot],
						50, this.burstX, this.burstWidth);
			}
		}

		ParticlePool.update();
	}

	/**
	 * Spawns two bolt particles at the current reveal line, one just left of the subtitle and one
	 * just right of it. Each picks one of two colors, with length 1 to 3 for the first color and 1
	 * to 2 for the second, and a random frame whose sign selects the ±1 argument.
	 */
	private final void spawnBolts() {
		this.introActive = true;
		this.introFlash = true;
		this.boltFrame = RandomUtil.nextOffset(8);
		this.boltSide = RandomUtil.nextInt(2);
		if (this.boltSide == 0) {
			this.boltColor = 10092543;
			this.boltLength = RandomUtil.nextInt(3) + 1;
		} else if (this.boltSide == 1) {
			this.boltColor = 6724095;
			this.boltLength = RandomUtil.nextInt(2) + 1;
		}
		ParticlePool.spawn(
				this.subtitleX + this.shakeX - this.boltLength,
				(this.subtitleY + this.subtitleHeight - this.boltTimer)
						+ this.shakeY,
				MainCanvas.screenHeight - 70 + 20 + this.shakeY,
				this.boltFrame,
				-(10 + RandomUtil.nextInt(8)),
				this.boltFrame <= 0 ? -1 : 1,
				5, this.boltLength, this.boltColor, 0);
		this.boltFrame = RandomUtil.nextOffset(8);
		this.boltSide = RandomUtil.nextInt(2);
		if (this.boltSide == 0) {
			this.boltColor = 10092543;
			this.boltLength = RandomUtil.nextInt(3) + 1;
		} else if (this.boltSide == 1) {
			this.boltColor = 6724095;
			this.boltLength = RandomUtil.nextInt(2) + 1;
		}
		ParticlePool.spawn(
				this.subtitleX + this.shakeX + this.boltLength
						+ this.subtitleWidth,
				(this.subtitleY + this.subtitleHeight - this.boltTimer)
						+ this.shakeY,
				MainCanvas.screenHeight - 70 + 20 + this.shakeY,
				this.boltFrame,
				-(10 + RandomUtil.nextInt(8)),
				this.boltFrame <= 0 ? -1 : 1,
				5, this.boltLength, this.boltColor, 0);
	}

	/**
	 * One play tick, in this order: death check, clear checks, shop, movement and camera, overlay
	 * choice, actor updates, level triggers, particles, spawning, drops and level objects. While
	 * the shop panel is visible, only the steps up to and including the shop run.
	 */
	private final void updateGame() {
		// On death in Spawner state 0, the player is asked to continue (state 113, answered in
		// keyReleased). In states 1 and 2 the fade starts, which drawWorld turns into state 115.
		// The tick ends here every time.
		if (MainCanvas.player.getLife() <= 0) {
			MainCanvas.gameOverShown = true;
			if (Spawner.state == 0) {
				MessageDialog.open(MainCanvas.screenWidth - MenuFrame.width
						>> 1, MainCanvas.screenHeight >> 1,
						MainCanvas.strings.get("CONTINUE_DEAD"),
						MainCanvas.strings.get("YES"), MainCanvas.strings.get("NO"), null);
				MessageDialog.show();
				MenuFrame.refreshLayout();
				MainCanvas.gameState = 113;
			}
			if (Spawner.state == 1 || Spawner.state == 2) {
				MainCanvas.fadingOut = true;
				MenuNavigator.enableButtons(new int[]{34});
			}
			return;
		}

		// When no enemies remain in Spawner state 1 or 2, the next wave is queued, returning to
		// the current state afterwards.
		if (Enemy.getActiveCount() <= 0
				&& (Spawner.state == 1 || Spawner.state == 2)) {
			queueTransition(MainCanvas.gameState, 0);
			return;
		}

		// Clearing Spawner levels 4 to 16 queues the next generated level. Level 17 ends through
		// its script instead, which leads to state 115.
		if (Enemy.getActiveCount() <= 0 && Spawner.state == 0) {
			switch (Spawner.level) {
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				queueTransition(103, 2);
				break;
			case 17:
				break;
			default:
				break;
			}
		}

		ShopPanel.update();
		if (ShopPanel.isVisible()) {
			return;
		}

		// Movement runs before centerCamera so the camera follows this tick's position.
		this.moveCharacter();
		centerCamera(MainCanvas.player, 0, 0);

		// The overlay choice uses the tile code under the player, sampled only in player state 0.
		// Code 0 hides the ground layer and shows the wall layer; any other code does the reverse.
		if (MainCanvas.player.getState() == 0) {
			this.playerCell = MainCanvas.player.getTilePos();
			if (LevelGenerator.tileCodes[this.playerCell[0]][this.playerCell[1]] == 0) {
				LevelGenerator.groundLayer.setHidden(true);
				LevelGenerator.wallLayer.setHidden(false);
			} else {
				LevelGenerator.groundLayer.setHidden(false);
				LevelGenerator.wallLayer.setHidden(true);
			}
		}

		MainCanvas.player.updateState();
		Hud.advanceLevel();
		ProjectileManager.update(MainCanvas.player);
		ArcadeScene.update(MainCanvas.player, MainCanvas.enemies);
		Effects.update();

		// Level triggers. Reaching the exit tile on levels 0 and 1 queues a file-level transition.
		// Each script opens as a popup until ScriptPlayer marks its stage complete.
		if (Spawner.state == 0) {
			switch (Spawner.level) {
			case 0:
				if (LevelGenerator.tileLayer.getTile(
						0,
						MainCanvas.player.getTilePos()[0],
						MainCanvas.player.getTilePos()[1]) == MainCanvas.exitTile) {
					queueTransition(MainCanvas.gameState, 1);
					return;
				}
				if (!ScriptPlayer.isStageComplete(3)) {
					openPopup(3, 103);
				}
				break;
			case 1:
				if (LevelGenerator.tileLayer.getTile(
						0,
						MainCanvas.player.getTilePos()[0],
						MainCanvas.player.getTilePos()[1]) == MainCanvas.exitTile) {
					queueTransition(MainCanvas.gameState, 1);
					return;
				}
				// Level 1's script fires at tile (11, 13..16), and level 2's at tile (10, 12..15).
				if (!ScriptPlayer.isStageComplete(0)
						&& this.playerCell[0] == 11
						&& (this.playerCell[1] == 13 || this.playerCell[1] == 14
								|| this.playerCell[1] == 15 || this.playerCell[1] == 16)) {
					openPopup(0, 103);
				}
				break;
			case 2:
				if (!ScriptPlayer.isStageComplete(1)
						&& this.playerCell[0] == 10
						&& (this.playerCell[1] == 12 || this.playerCell[1] == 13
								|| this.playerCell[1] == 14 || this.playerCell[1] == 15)) {
					openPopup(1, 103);
				}
				break;
			case 3:
				if (!ScriptPlayer.isStageComplete(2)) {
					openPopup(2, 103);
				}
				// On the first visit to the level 3 exit, script 4 is loaded. The level advances
				// only after that script's stage completes.
				if (LevelGenerator.tileLayer.getTile(
						0,
						MainCanvas.player.getTilePos()[0],
						MainCanvas.player.getTilePos()[1]) == MainCanvas.exitTile) {
					if (MainCanvas.firstEncounter) {
						ScriptPlayer.setUp(LevelGenerator.tileLayer,
								LevelGenerator.decorLayer,
								LevelGenerator.groundLayer,
								LevelGenerator.wallLayer,
								new Actor[] { MainCanvas.player }, 10);
						ScriptPlayer.loadScript(4);
						MainCanvas.firstEncounter = false;
					}
					if (!ScriptPlayer.isStageComplete(4)) {
						openPopup(4, 103);
					} else {
						queueTransition(103, 2);
					}
				}
				break;
			case 4:
				if (!ScriptPlayer.isStageComplete(5)) {
					openPopup(5, 103);
				}
				break;
			case 10:
				if (!ScriptPlayer.isStageComplete(6)) {
					openPopup(6, 103);
				}
				break;
			case 14:
				if (!ScriptPlayer.isStageComplete(9)) {
					openPopup(9, 103);
				}
				break;
			// When no enemies remain on level 17, its closing script runs and leads to state 115
			// instead of back to play.
			case 17:
				if (Enemy.getActiveCount() <= 0 && Spawner.state == 0
						&& !ScriptPlayer.isStageComplete(10)) {
					openPopup(10, 115);
				}
				break;
			default:
				break;
			}
		} else if (Spawner.state == 1) {
			// hintPending is cleared right after the popup is queued, so each hint opens at most
			// once while the flag is set.
			if (!ScriptPlayer.isStageComplete(7) && MainCanvas.hintPending) {
				openPopup(7, 103);
				MainCanvas.hintPending = false;
			}
		} else if (Spawner.state == 2) {
			if (!ScriptPlayer.isStageComplete(8) && MainCanvas.hintPending) {
				openPopup(8, 103);
				MainCanvas.hintPending = false;
			}
		}

		ParticlePool.update();

		// On level 0, Spawner's hole index is first set to enemyCount; every case then calls
		// spawnHole with the enemy array.
		if (Spawner.state == 0) {
			if (Spawner.level == 0) {
				Spawner.setHoleIndex(this.enemyCount);
			}
			Spawner.spawnHole(MainCanvas.enemies, this.enemyCount);
		} else {
			Spawner.spawnHole(MainCanvas.enemies, this.enemyCount);
		}

		DropEffect.update(MainCanvas.player);
		Effects.updateBanner();
		for (int i = 0; i < LevelGenerator.levelObjects.length; ++i) {
			LevelGenerator.levelObjects[i].update();
		}
	}

	/**
	 * Applies the held directions to the hero, then updates the enemies, the slow/freeze zone and
	 * the state-2 countdown.
	 */
	private final void moveCharacter() {
		this.playerMoved = true;

		// diagonal: try the diagonal step, then each axis alone
		if (MainCanvas.moveLeft && MainCanvas.moveUp) {
			// A diagonal first tries a step of heightHalf on both axes, then a horizontal
			// widthHalf step, then a vertical one, then the horizontal step again. It stops at the
			// first move that returns true, and facing is kept. Clearing playerMoved skips the
			// straight moves.
			this.playerMoved = false;
			if (!MainCanvas.player.move(
					MainCanvas.player.getFacing(),
					-MainCanvas.player.heightHalf,
					-MainCanvas.player.heightHalf)) {
				if (!MainCanvas.player.move(
						MainCanvas.player.getFacing(),
						-MainCanvas.player.widthHalf, 0)) {
					if (!MainCanvas.player.move(
							MainCanvas.player.getFacing(), 0,
							-MainCanvas.player.widthHalf)) {
						MainCanvas.player.move(
								MainCanvas.player.getFacing(),
								-MainCanvas.player.widthHalf, 0);
					}
				}
			}
		} else if (MainCanvas.moveRight && MainCanvas.moveUp) {
			this.playerMoved = false;
			if (!MainCanvas.player.move(
					MainCanvas.player.getFacing(),
					MainCanvas.player.heightHalf,
					-MainCanvas.player.heightHalf)) {
				if (!MainCanvas.player.move(
						MainCanvas.player.getFacing(),
						MainCanvas.player.widthHalf, 0)) {
					if (!MainCanvas.player.move(
							MainCanvas.player.getFacing(), 0,
							-MainCanvas.player.widthHalf)) {
						MainCanvas.player.move(
								MainCanvas.player.getFacing(),
								MainCanvas.player.widthHalf, 0);
					}
				}
			}
		} else if (MainCanvas.moveDown && MainCanvas.moveLeft) {
			this.playerMoved = false;
			if (!MainCanvas.player.move(
					MainCanvas.player.getFacing(),
					-MainCanvas.player.heightHalf,
					MainCanvas.player.heightHalf)) {
				if (!MainCanvas.player.move(
						MainCanvas.player.getFacing(),
						-MainCanvas.player.widthHalf, 0)) {
					if (!MainCanvas.player.move(
							MainCanvas.player.getFacing(), 0,
							MainCanvas.player.widthHalf)) {
						MainCanvas.player.move(
								MainCanvas.player.getFacing(),
								-MainCanvas.player.widthHalf, 0);
					}
				}
			}
		} else if (MainCanvas.moveDown && MainCanvas.moveRight) {
			this.playerMoved = false;
			if (!MainCanvas.player.move(
					MainCanvas.player.getFacing(),
					MainCanvas.player.heightHalf,
					MainCanvas.player.heightHalf)) {
				if (!MainCanvas.player.move(
						MainCanvas.player.getFacing(),
						MainCanvas.player.widthHalf, 0)) {
					if (!MainCanvas.player.move(
							MainCanvas.player.getFacing(), 0,
							MainCanvas.player.widthHalf)) {
						MainCanvas.player.move(
								MainCanvas.player.getFacing(),
								MainCanvas.player.widthHalf, 0);
					}
				}
			}
		}

		// Straight moves run only when no diagonal pair was held. Each held axis moves widthHalf
		// and sets facing: 3 left, 2 right, 1 up, 0 down. Up and down can both be held, because
		// keys 2 and 8 do not clear each other.
		if (this.playerMoved) {
			if (MainCanvas.moveLeft) {
				MainCanvas.player.move(3, -MainCanvas.player.widthHalf, 0);
			}
			if (MainCanvas.moveRight) {
				MainCanvas.player.move(2, MainCanvas.player.widthHalf, 0);
			}
			if (MainCanvas.moveUp) {
				MainCanvas.player.move(1, 0, -MainCanvas.player.widthHalf);
			}
			if (MainCanvas.moveDown) {
				MainCanvas.player.move(0, 0, MainCanvas.player.widthHalf);
			}
		}

		// no firing in the first three story levels
		if ((Spawner.state != 0 || Spawner.level != 0 && Spawner.level != 1
				&& Spawner.level != 2) && MainCanvas.fireHeld) {
			MainCanvas.player.updateAttack();
		}

		// Rebuilt every tick. Each enemy's slow and freeze flags are cleared before the checks, so
		// these effects last only while their conditions hold.
		MainCanvas.enemyNearTarget = false;
		for (int i = 0; i < this.enemyCount; ++i) {
			MainCanvas.enemies[i].update(MainCanvas.player);
			MainCanvas.enemies[i].setSlowed(false);
			MainCanvas.enemies[i].setFrozen(false);
			// Only enemies that are active, alive and done appearing count, and the bounds are
			// strict: with targetX 10 and radius 10 that is columns 6 to 14.
			if (MainCanvas.enemies[i].isActive()
					&& MainCanvas.enemies[i].isAlive()
					&& !MainCanvas.enemies[i].isAppearing()
					&& MainCanvas.enemies[i].getTilePos()[0] > MainCanvas.targetX
							- (MainCanvas.targetRadius >> 1)
					&& MainCanvas.enemies[i].getTilePos()[0] < MainCanvas.targetX
							+ (MainCanvas.targetRadius >> 1)
					&& MainCanvas.enemies[i].getTilePos()[1] > MainCanvas.targetY
							- (MainCanvas.targetRadius >> 1)
					&& MainCanvas.enemies[i].getTilePos()[1] < MainCanvas.targetY
							+ (MainCanvas.targetRadius >> 1)) {
				MainCanvas.enemyNearTarget = true;
			}
			// The zone applies only when a target cell is set and the enemy at targetIndex is
			// alive. It covers the 13x13 tiles within 6 of targetCell, bounds inclusive.
			if (MainCanvas.enemies[MainCanvas.targetIndex].isAlive()
					&& MainCanvas.targetCell[0] != -1
					&& MainCanvas.targetCell[1] != -1
					&& MainCanvas.enemies[i].getTilePos()[0] >= MainCanvas.targetCell[0] - 6
					&& MainCanvas.enemies[i].getTilePos()[0] <= MainCanvas.targetCell[0] + 6
					&& MainCanvas.enemies[i].getTilePos()[1] >= MainCanvas.targetCell[1] - 6
					&& MainCanvas.enemies[i].getTilePos()[1] <= MainCanvas.targetCell[1] + 6) {
				if (MainCanvas.attackMode == 1) {
					MainCanvas.enemies[i].setSlowed(true);
				} else if (MainCanvas.attackMode == 2) {
					MainCanvas.enemies[i].setFrozen(true);
				}
			}
		}

		// The countdown runs only while an enemy is in the target square, subtracting the time
		// since lastTickTime. For example, 30000 ms minus 12500 ms leaves 17500, shown as 0
		// minutes 17 seconds. Any tick without such an enemy restores the full 30 s.
		if (Spawner.state == 2) {
			if (MainCanvas.enemyNearTarget) {
				int secondsLeft = (int) ((MainCanvas.timeLimitMillis = (int) (MainCanvas.timeLimitMillis
						- (System.currentTimeMillis() - MainCanvas.lastTickTime))) / 1000L);
				MainCanvas.minutesLeft = secondsLeft / 60;
				MainCanvas.secondsPart = secondsLeft - MainCanvas.minutesLeft * 60;
				MainCanvas.minutesPart = MainCanvas.minutesLeft;
			} else {
				MainCanvas.timeLimitMillis = MainCanvas.timeLimitSeconds * 1000;
				MainCanvas.secondsPart = MainCanvas.timeLimitSeconds;
				MainCanvas.minutesPart = MainCanvas.timeLimitSeconds / 60;
			}
		}

		// Stamped on every call, so the next subtraction covers one tick.
		MainCanvas.lastTickTime = System.currentTimeMillis();
	}

	/**
	 * Must run after the enemy count, sprite pool and animated tiles are settled. For example, 12
	 * enemies, 5 pooled sprites and 3 tiles give 21 slots, with the player in slot 20.
	 */
	private void allocateLayers() {
		this.layerCount = this.enemyCount + 1
				+ SpritePool.getSize() + AnimatedTile.getCount();
		this.layerSortKey = new int[this.layerCount];
		this.layerSortIndex = new int[this.layerCount];
	}

	/**
	 * Prepares a full level load (nextMode 103), shows the wait state 1987 and releases all
	 * resources. run() then loads group 104 and continues in state 104.
	 */
	public final void startLoading(int targetState) {
		this.nextMode = 103;
		this.needsBackground = true;
		MainCanvas.levelLoaded = false;
		MainCanvas.gameState = 1987;
		ResourceLoader.ready = false;
		ResourceLoader.releaseAll();
		this.repaint();
	}

	/**
	 * ScriptPlayer is told which state follows the popup, and state 106 makes run() and paint()
	 * drive that script.
	 */
	private static void openPopup(int script, int nextMode) {
		ScriptPlayer.setNextScene(nextMode);
		MainCanvas.popupTarget = script;
		MainCanvas.gameState = 106;
	}

	/**
	 * Shows a one-button dialog and stores nextMode so closeMessage can return to it.
	 */
	public static final void showMessage(String message, int nextMode) {
		MessageDialog.open(MainCanvas.screenWidth - MenuFrame.width
				>> 1, MainCanvas.screenHeight >> 1, message,
				null, "Ok", null);
		MainCanvas.messageMode = nextMode;
		MainCanvas.gameState = 107;
		MenuNavigator.enableButtons(new int[]{33});
		MessageDialog.show();
	}

	public final static void closeMessage() {
		MessageDialog.hide();
		MainCanvas.gameState = MainCanvas.messageMode;
	}

	public final static void setMode(int id) {
		MainCanvas.gameState = id;
	}

	/**
	 * Only records the request; run() does the work in state 114 on a later tick.
	 */
	public static final void queueTransition(int nextMode, int type) {
		MainCanvas.gameState = 114;
		MainCanvas.transitionPending = true;
		MainCanvas.transitionNext = nextMode;
		MainCanvas.transitionType = type;
	}

	/**
	 * Skips the typewriter: every line is marked shown and the cursor is placed at the end of the
	 * last line.
	 */
	public static final void resetWaveMenu() {
		for (int i = 0; i < MainCanvas.lineShown.length; i++) {
			MainCanvas.lineShown[i] = true;
		}
		MainCanvas.currentLine = MainCanvas.lineShown.length - 1;
		MainCanvas.lineScrolling = false;
		MainCanvas.lineFinishing = true;
		MainCanvas.lineDone = false;
		MainCanvas.lineFinishing = false;
		MainCanvas.pauseTicks = 0;
		MainCanvas.cursorY = MainCanvas.currentLine
				* (MainCanvas.mainMenu.getHeight() + 2)
				+ MainCanvas.mainMenu.getHeight() - 2;
		MainCanvas.lineWidth = MainCanvas.mainMenu
				.stringWidth(MainCanvas.scrollLines
						.lastElement().toString());
	}

	public final static void restorePreviousMode() {
		MainCanvas.gameState = MainCanvas.scrollReturnMode;
	}

	/**
	 * Wraps the text to the screen width minus 10 and removes the first two wrapped entries. The
	 * block is centered vertically; for example, 3 lines of a 12-pixel font on a 320 screen start
	 * at (320 - 36) >> 1 = 142.
	 */
	private static void showScrollText(String text, int nextMode, boolean beginning) {
		MainCanvas.scrollReturnMode = 103;
		MainCanvas.gameState = 110;
		MainCanvas.scrollCharIndex = 0;
		MainCanvas.scrollLines = TextWrapper.wrap(text,
				MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 10, 2,
				MainCanvas.mainMenu);

		for (int i = 0; i < 2; i++) {
			MainCanvas.scrollLines.removeElementAt(0);
		}
		MainCanvas.lineCount = MainCanvas.scrollLines.size();
		MainCanvas.lineShown = new boolean[MainCanvas.lineCount];
		MainCanvas.lineScrolling = true;
		MainCanvas.lineFinishing = false;
		MainCanvas.lineDone = false;
		MainCanvas.lineTicks = 0;
		MainCanvas.pauseTicks = 0;
		MainCanvas.scrollCharTick = 0;
		MainCanvas.blinkTick = 0;
		MainCanvas.scrollTopY = MainCanvas.screenHeight
				- MainCanvas.lineCount * MainCanvas.mainMenu.getHeight() >> 1;
	}

	/**
	 * Places the hero and fills the enemy array, then hands the loaded resources to the
	 * projectiles, scripts, particles, menu frame and HUD. Cells are 20 pixels and positions are
	 * cell centers, so cell (3, 7) becomes (70, 150).
	 */
	private void placePlayer() {
		if (player == null) {
			// Random search of the 40x25 grid for a free cell (collision value 0), starting from
			// the previous spawn cell. It keeps drawing until a free cell turns up.
			while (CollisionMap.getCell(MainCanvas.spawnCellX,
					MainCanvas.spawnCellY) != 0) {
				MainCanvas.spawnCellX = RandomUtil.nextInt(40);
				MainCanvas.spawnCellY = RandomUtil.nextInt(25);
			}
			(MainCanvas.player = new Hero(2,
					MainCanvas.spawnCellX * 20 + 10,
					MainCanvas.spawnCellY * 20 + 10,
					ResourceLoader.sprites[0],
					ResourceLoader.sprites[ResourceLoader.soldierStandShootSlot],
					ResourceLoader.sprites[ResourceLoader.soldierHeadRunSlot],
					ResourceLoader.sprites[ResourceLoader.gunsRunVerticalSlot],
					ResourceLoader.sprites[ResourceLoader.gunsStandRunHorizontalSlot],
					ResourceLoader.sprites[ResourceLoader.gunsStandBackSlot],
					ResourceLoader.sprites[ResourceLoader.gunsStandFrontSlot],
					ResourceLoader.sprites[ResourceLoader.gun1ShotSlot],
					ResourceLoader.sprites[ResourceLoader.gun2ShotSlot],
					ResourceLoader.sprites[ResourceLoader.gun3BlastSlot],
					ResourceLoader.sprites[ResourceLoader.gun4ShotSlot],
					ResourceLoader.sprites[ResourceLoader.gun5ShotSlot],
					ResourceLoader.sprites[ResourceLoader.soldierHeadStandShootSlot],
					ResourceLoader.sprites[ResourceLoader.map1DoorSlot])).move(2, 0, 0);
		} else {
			// An existing hero re-rolls its cell on Spawner levels above 2 and in state 1. Levels
			// 0 to 2 and state 2 reuse the last cell.
			if (Spawner.state == 0) {
				if (Spawner.level > 2) {
					while (CollisionMap
							.getCell(MainCanvas.spawnCellX,
									MainCanvas.spawnCellY) != 0) {
						MainCanvas.spawnCellX = RandomUtil.nextInt(40);
						MainCanvas.spawnCellY = RandomUtil.nextInt(25);
						MainCanvas.player
								.setPosition(2,
										MainCanvas.spawnCellX * 20 + 10,
										MainCanvas.spawnCellY * 20 + 10);
					}
				}
			} else if (Spawner.state == 1) {
				while (CollisionMap.getCell(
						MainCanvas.spawnCellX,
						MainCanvas.spawnCellY) != 0) {
					MainCanvas.spawnCellX = RandomUtil.nextInt(40);
					MainCanvas.spawnCellY = RandomUtil.nextInt(25);
					MainCanvas.player
							.setPosition(2,
									MainCanvas.spawnCellX * 20 + 10,
									MainCanvas.spawnCellY * 20 + 10);
				}
			}
			MainCanvas.player.setPosition(2,
					MainCanvas.spawnCellX * 20 + 10, MainCanvas.spawnCellY
							* 20 + 10);
			MainCanvas.player.move(2, 0, 0);
		}

		WallSensor.setCount(this.enemyCount);
		this.spawnCount = 0;
		this.spawnWave = 0;
		int idx = 0;

		switch (Spawner.state) {
		case 0:
			switch (Spawner.level) {
			// Level 0 creates its enemies from the enemyData triples; respawn is used wherever the
			// array already holds an object.
			case 0:
				for (int i = 0; i < this.enemyCount; i++) {
					if (MainCanvas.enemies[i] == null) {
						MainCanvas.enemies[i] = new Enemy(
								i,
								MainCanvas.enemyData[i * 3] * 20,
								MainCanvas.enemyData[i * 3 + 1] * 20,
								MainCanvas.enemyData[i * 3 + 2], false);
					} else {
						MainCanvas.enemies[i]
								.respawn(
										i,
										MainCanvas.enemyData[i * 3] * 20,
										MainCanvas.enemyData[i * 3 + 1] * 20,
										MainCanvas.enemyData[i * 3 + 2],
										false);
					}
					if (Spawner.level == 0) {
						MainCanvas.enemies[i].placeAt(
								MainCanvas.enemyData[i * 3] * 20,
								MainCanvas.enemyData[i * 3 + 1] * 20);
					}
				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				// Fills by per-type counts. Type index spawnWave receives pickCounts[spawnWave]
				// enemies in turn, zero counts are skipped, and running out of types stops the
				// fill early. For example, pickCounts {2, 0, 1} with 3 enemies gives types 0, 0,
				// 2.
				boolean done = false;
				for (int i = 0; i < this.enemyCount; i++) {
					while (Spawner.pickCounts[this.spawnWave] == 0) {
						this.spawnWave++;
						if (this.spawnWave == Spawner.pickCounts.length) {
							done = true;
							break;
						}
					}
					if (done) {
						break;
					}
					if (MainCanvas.enemies[idx] == null) {
						MainCanvas.enemies[idx] = new Enemy(idx, 0, 0,
								this.spawnWave, false);
					} else {
						MainCanvas.enemies[idx].respawn(idx, 0, 0,
								this.spawnWave, false);
					}
					this.spawnCount++;
					idx++;
					if (this.spawnCount >= Spawner.pickCounts[this.spawnWave]) {
						this.spawnCount = 0;
						this.spawnWave++;
					}
				}
				break;
			default:
				break;
			}
			break;

		// Spawner state 1 fills the same way from typeCounts, then shows the WAVE banner with the
		// current multiplier.
		case 1:
			boolean done = false;
			for (int i = 0; i < this.enemyCount; i++) {
				while (Spawner.typeCounts[this.spawnWave] == 0) {
					this.spawnWave++;
					if (this.spawnWave == Spawner.typeCounts.length) {
						done = true;
						break;
					}
				}
				if (done) {
					break;
				}
				if (MainCanvas.enemies[idx] == null) {
					MainCanvas.enemies[idx] = new Enemy(idx, 0, 0,
							this.spawnWave, false);
				} else {
					MainCanvas.enemies[idx].respawn(idx, 0, 0,
							this.spawnWave, false);
				}
				this.spawnCount++;
				idx++;
				if (this.spawnCount >= Spawner.typeCounts[this.spawnWave]) {
					this.spawnCount = 0;
					this.spawnWave++;
				}
			}
			Effects.startBanner(MainCanvas.menuFont, MainCanvas.labelFont, 50,
					MainCanvas.strings.get("WAVE") + " "
							+ Spawner.multiplier, MainCanvas.screenWidth);
			break;

		// State 2 fills from typeCounts too, using i directly as the slot index.
		case 2:
			for (int i = 0; i < this.enemyCount; i++) {
				while (Spawner.typeCounts[this.spawnWave] == 0) {
					this.spawnWave++;
					if (this.spawnWave == Spawner.typeCounts.length) {
						break;
					}
				}
				if (MainCanvas.enemies[i] == null) {
					MainCanvas.enemies[i] = new Enemy(i, 0, 0,
							this.spawnWave, false);
				} else {
					MainCanvas.enemies[i].respawn(i, 0, 0, this.spawnWave,
							false);
				}
				this.spawnCount++;
				if (this.spawnCount >= Spawner.typeCounts[this.spawnWave]) {
					this.spawnCount = 0;
					this.spawnWave++;
				}
			}
			break;

		default:
			break;
		}

		ProjectileManager.loadSprites(
				ResourceLoader.sprites[ResourceLoader.gun2ShotSlot],
				ResourceLoader.sprites[ResourceLoader.gun3ShotSlot],
				ResourceLoader.sprites[ResourceLoader.alien5SpitVerticalSlot],
				ResourceLoader.sprites[ResourceLoader.alien5SpitHorizontalSlot],
				ResourceLoader.sprites[ResourceLoader.gun2BlastSlot],
				ResourceLoader.sprites[ResourceLoader.gun3BlastSlot],
				MainCanvas.enemies, MainCanvas.player);

		if (!DropEffect.initialized) {
			DropEffect.reset();
		}

		// Scripts are loaded only for new levels; a resume (nextMode 105) keeps the current script
		// state. Each level picks its own script index and setUp argument.
		if (this.nextMode != 105) {
			if (Spawner.state == 0) {
				switch (Spawner.level) {
				case 0:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 11);
					ScriptPlayer.loadScript(3);
					break;
				case 1:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 7);
					ScriptPlayer.loadScript(0);
					break;
				case 2:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 5);
					ScriptPlayer.loadScript(1);
					break;
				case 3:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 19);
					ScriptPlayer.loadScript(2);
					break;
				case 4:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 6);
					ScriptPlayer.loadScript(5);
					break;
				case 10:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 9);
					ScriptPlayer.loadScript(6);
					break;
				case 14:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 7);
					ScriptPlayer.loadScript(9);
					break;
				case 17:
					ScriptPlayer.setUp(LevelGenerator.tileLayer,
							LevelGenerator.decorLayer,
							LevelGenerator.groundLayer,
							LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 6);
					ScriptPlayer.loadScript(10);
					break;
				default:
					break;
				}
			} else if (Spawner.state == 1) {
				ScriptPlayer.setUp(LevelGenerator.tileLayer,
						LevelGenerator.decorLayer,
						LevelGenerator.groundLayer,
						LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 1);
				ScriptPlayer.loadScript(7);
			} else if (Spawner.state == 2) {
				ScriptPlayer.setUp(LevelGenerator.tileLayer,
						LevelGenerator.decorLayer,
						LevelGenerator.groundLayer,
						LevelGenerator.wallLayer, new Actor[] { MainCanvas.player }, 1);
				ScriptPlayer.loadScript(8);
			}
		}

		// Releases the hero and shot sprites from the loader's tables, after the hero and
		// ProjectileManager have received them above.
		ResourceLoader.releaseSprites(new int[] { 0,
				ResourceLoader.soldierStandShootSlot,
				ResourceLoader.soldierHeadRunSlot,
				ResourceLoader.gunsRunVerticalSlot,
				ResourceLoader.gunsStandRunHorizontalSlot,
				ResourceLoader.gunsStandBackSlot,
				ResourceLoader.gunsStandFrontSlot,
				ResourceLoader.gun1ShotSlot,
				ResourceLoader.gun2ShotSlot,
				ResourceLoader.gun2BlastSlot,
				ResourceLoader.gun3BlastSlot,
				ResourceLoader.gun3ShotSlot,
				ResourceLoader.gun4ShotSlot,
				ResourceLoader.gun5ShotSlot,
				ResourceLoader.soldierHeadStandShootSlot });

		if (!ParticlePool.initialized) {
			ParticlePool.init(
					ResourceLoader.sprites[ResourceLoader.alienPiecesSlot],
					ResourceLoader.images[ResourceLoader.particle1Slot],
					ResourceLoader.images[ResourceLoader.particle2Slot]);
		}
		if (!MenuFrame.ready) {
			MenuFrame
					.setSprites(
							ResourceLoader.sprites[ResourceLoader.windowSlot],
							ResourceLoader.images[ResourceLoader.buttonDataSlot],
							ResourceLoader.images[ResourceLoader.buttonLeftSlot],
							ResourceLoader.images[ResourceLoader.buttonRightSlot],
							ResourceLoader.images[ResourceLoader.windowSelectSmallSlot],
							ResourceLoader.sprites[ResourceLoader.windowButtonSlot]);
		}
		// The HUD goes at x 0 when its top bar matches the screen width; otherwise it is centered,
		// so a 176-pixel bar on a 240 screen sits at 32.
		if (ResourceLoader.images[ResourceLoader.statusBarUpSlot]
				.getWidth() == MainCanvas.screenWidth) {
			if (!Hud.active) {
				Hud.init(0, 0,
						ResourceLoader.images[ResourceLoader.statusBarUpSlot],
						ResourceLoader.images[ResourceLoader.statusBarBottomSlot],
						ResourceLoader.images[ResourceLoader.lifeWarningSlot],
						ResourceLoader.images[ResourceLoader.statusBarAmmoSlot],
						ResourceLoader.images[ResourceLoader.statusBarLifeBarSlot],
						ResourceLoader.images[ResourceLoader.statusBarLevelBarSlot],
						ResourceLoader.images[ResourceLoader.statusBarMultiplierSlot],
						MainCanvas.menuFont, MainCanvas.labelFont
				);
				return;
			}
		} else {
			if (!Hud.active) {
				Hud.init(
						MainCanvas.screenWidth
								- ResourceLoader.images[ResourceLoader.statusBarUpSlot]
										.getWidth() >> 1,
						0,
						ResourceLoader.images[ResourceLoader.statusBarUpSlot],
						ResourceLoader.images[ResourceLoader.statusBarBottomSlot],
						ResourceLoader.images[ResourceLoader.lifeWarningSlot],
						ResourceLoader.images[ResourceLoader.statusBarAmmoSlot],
						ResourceLoader.images[ResourceLoader.statusBarLifeBarSlot],
						ResourceLoader.images[ResourceLoader.statusBarLevelBarSlot],
						ResourceLoader.images[ResourceLoader.statusBarMultiplierSlot],
						MainCanvas.menuFont, MainCanvas.labelFont
				);

			}
		}
	}

	/**
	 * Centers the viewport on focus, or on (fx, fy) when focus is null, then clamps it to the
	 * world. For example, world 800, screen 240 and focus x 780 give 660, which is clamped to 560
	 * and made odd as 561. A world narrower than the screen is centered with a negative offset.
	 * The vertical axis uses the viewport height screenHeight - 64 and a +18 bias.
	 */
	public static void centerCamera(Actor focus, int fx, int fy) {
		if (focus != null) {
			MainCanvas.cameraX = focus.getTileX() - MainCanvas.centerX;
		} else {
			MainCanvas.cameraX = fx - MainCanvas.centerX;
		}
		if (MainCanvas.cameraX < 0) {
			MainCanvas.cameraX = 0;
		}
		if (LevelGenerator.screenWidth >= MainCanvas.screenWidth) {
			if (MainCanvas.cameraX + MainCanvas.screenWidth > LevelGenerator.screenWidth)
				MainCanvas.cameraX = LevelGenerator.screenWidth
						- MainCanvas.screenWidth;
		} else {
			MainCanvas.cameraX = LevelGenerator.screenWidth - MainCanvas.screenWidth >> 1;
		}

		if (focus != null) {
			MainCanvas.cameraY = focus.getTileYPos() - MainCanvas.centerY + 18;
		} else {
			MainCanvas.cameraY = fy - MainCanvas.centerY + 18;
		}
		if (MainCanvas.cameraY < 0) {
			MainCanvas.cameraY = 0;
		}
		if (LevelGenerator.screenHeight >= MainCanvas.screenHeight) {
			if (MainCanvas.cameraY + MainCanvas.screenHeight - 64 > LevelGenerator.screenHeight)
				MainCanvas.cameraY = LevelGenerator.screenHeight
						- (MainCanvas.screenHeight - 64);
		} else {
			MainCanvas.cameraY = LevelGenerator.screenHeight
					- (MainCanvas.screenHeight - 64) >> 1;
		}

		// keep the camera on odd coordinates
		if (MainCanvas.cameraX % 2 == 0) {
			++MainCanvas.cameraX;
		}
		if (MainCanvas.cameraY % 2 == 0) {
			++MainCanvas.cameraY;
		}
	}

	/**
	 * Records held keys as bits in keyFlags; release handling is in keyReleased.
	 */
	protected final void keyPressed(int keyCode) {
		keyHeld = true;
		lastKeyCode = keyCode;
		lastGameAction = 9999;
		// Soft keys bypass getGameAction. Other codes are mapped, so arrow and fire keys act like
		// 2, 4, 6, 8 and 5; the literals 1, 2, 5, 6 and 8 match Canvas.UP, LEFT, RIGHT, DOWN and
		// FIRE.
		if (lastKeyCode != leftKeyMirror && lastKeyCode != rightKeyMirror) {
			lastGameAction = this.getGameAction(lastKeyCode);
		}
		int code = keyCode;
		// bits: 2 up, 4 left, 0x20 right, 0x40 down, 0x100 fire, 0x200/0x400 soft keys
		if (keyCode == Canvas.KEY_NUM9) {
			// Diagonal number keys set two direction bits and clear the other two, keeping the
			// fire and soft-key bits. For example, flags 0x104 with key 9 become 0x160.
			keyFlags = (keyFlags | 0x40 | 0x20) & ~6;
		} else if (code == Canvas.KEY_NUM3) {
			keyFlags = (keyFlags | 2 | 0x20) & ~0x44;
		} else if (code == Canvas.KEY_NUM7) {
			keyFlags = (keyFlags | 0x40 | 4) & ~0x22;
		} else if (code == Canvas.KEY_NUM1) {
			keyFlags = (keyFlags | 2 | 4) & ~0x60;
		} else if (code == Canvas.KEY_NUM8 || lastGameAction == 6) {
			keyFlags |= 0x40;
		} else if (code == Canvas.KEY_NUM2 || lastGameAction == 1) {
			keyFlags |= 2;
		} else if (code == Canvas.KEY_NUM4 || lastGameAction == 2) {
			// Left and right clear each other; up and down do not.
			keyFlags = (keyFlags | 4) & ~0x20;
		} else if (code == Canvas.KEY_NUM6 || lastGameAction == 5) {
			keyFlags = (keyFlags | 0x20) & ~4;
		} else if (code == Canvas.KEY_NUM5 || lastGameAction == 8) {
			keyFlags |= 0x100;
		} else if (code == leftKeyMirror) {
			keyFlags |= 0x200;
		} else if (code == rightKeyMirror) {
			keyFlags |= 0x400;
		}
	}

	/**
	 * Clears the bits of the released key, raises its release flag and forwards all 14 flags to
	 * MenuNavigator in the order left soft, right soft, 1 to 9, 0, star, hash.
	 */
	protected final void keyReleased(int keyCode) {
		lastGameAction = 9999;
		if (leftKeyMirror != keyCode && rightKeyMirror != keyCode) {
			lastGameAction = this.getGameAction(keyCode);
		}

		if (keyCode == Canvas.KEY_NUM9) {
			keyFlags &= ~(0x20 | 0x40);
			MainCanvas.key9Released = true;
		} else if (keyCode == Canvas.KEY_NUM3) {
			keyFlags &= ~(0x20 | 2);
			MainCanvas.key3Released = true;
		} else if (keyCode == Canvas.KEY_NUM7) {
			keyFlags &= ~(4 | 0x40);
			MainCanvas.key7Released = true;
		} else if (keyCode == Canvas.KEY_NUM1) {
			keyFlags &= ~(2 | 4);
			MainCanvas.key1Released = true;
		} else if (keyCode == Canvas.KEY_NUM8 || lastGameAction == 6) {
			keyFlags &= ~0x40;
			MainCanvas.key8Released = true;
		} else if (keyCode == Canvas.KEY_NUM2 || lastGameAction == 1) {
			keyFlags &= ~2;
			MainCanvas.key2Released = true;
		} else if (keyCode == Canvas.KEY_NUM4 || lastGameAction == 2) {
			keyFlags &= ~4;
			MainCanvas.key4Released = true;
		} else if (keyCode == Canvas.KEY_NUM6 || lastGameAction == 5) {
			keyFlags &= ~0x20;
			MainCanvas.key6Released = true;
		} else if (keyCode == Canvas.KEY_NUM0) {
			MainCanvas.key0Released = true;
		} else if (keyCode == Canvas.KEY_NUM5 || lastGameAction == 8) {
			keyFlags &= ~0x100;
			MainCanvas.key5Released = true;
		} else if (keyCode == Canvas.KEY_POUND) {
			// In play, # and * also act on the hero directly.
			if (MainCanvas.gameState == 103) {
				player.moveLeft();
			}
			MainCanvas.hashReleased = true;
		} else if (keyCode == Canvas.KEY_STAR) {
			if (MainCanvas.gameState == 103) player.moveRight();
			MainCanvas.starReleased = true;
		} else if (keyCode == leftKeyMirror) {
			// continue after death: restore life and resume
			if (gameState == 113 && Spawner.state == 0) {
				// Returns before MenuNavigator sees the release, so the soft key counts only as
				// the answer to the continue prompt.
				Hud.resetLevel();
				Hud.markDirty();
				MainCanvas.player.setLifeAndSync(Hero.getMaxLife());
				player.resetHitTimer();
				gameState = 103;
				MenuNavigator.showScreen(103);
				keyHeld = false;
				return;
			}
			MainCanvas.leftSoftPressed = true;
		} else if (keyCode == rightKeyMirror) {
			// declined to continue: drop the save and end the game
			if (gameState == 113 && Spawner.state == 0) {
				// Menus are rebuilt so CONTINUE reflects the deleted save, and player is cleared
				// so the next game builds a new hero.
				new GameSaver();
				GameSaver.deleteStore("B");
				System.gc();
				gameState = 113;
				MenuNavigator.enableButtons(new int[]{34});
				MainCanvas.readyToPlay = true;
				System.gc();
				
				gameMenu.activate();
				MainCanvas.initMenus();
				MainCanvas.player=null;
				System.gc();
			}
			rightSoftPressed = true;
		}

		keyHeld = false;
		MenuNavigator.handleRelease(new boolean[] {leftSoftPressed,
				rightSoftPressed, MainCanvas.key1Released, MainCanvas.key2Released,
				MainCanvas.key3Released,
				MainCanvas.key4Released, key5Released, key6Released,
				MainCanvas.key7Released, key8Released,
				MainCanvas.key9Released, key0Released, starReleased,
				hashReleased }, null);
	}
	
	/**
	 * Sizes the menu frame to the screen minus the bar and two rows, then makes a new high-score
	 * canvas current. That pauses run()'s ticks until exitHighScores switches back.
	 */
	final void openGameScreen() {
		MenuFrame.setPosition(MenuFrame.offsetX, 0,
				MainCanvas.screenHeight
						- MenuFrame.barHeight
						- (MenuFrame.rowHeight << 1));
		MenuFrame.refreshLayout();
		int dialogX = MainCanvas.screenWidth
				- ResourceLoader.images[ResourceLoader.windowSelectSmallSlot]
						.getWidth() >> 1;
		this.dialog = new HighScoreCanvas("AlienMassacre", this,
				menuFont, MainCanvas.leftKeyCode, MainCanvas.rightKeyCode, 2,
				dialogX, 20,
				ResourceLoader.images[ResourceLoader.windowSelectSmallSlot]
						.getWidth(), MainCanvas.screenHeight,
				MainCanvas.screenWidth, MainCanvas.screenHeight);
		dialog.keyX = (MainCanvas.screenWidth - MenuFrame.width >> 1) + 10;
		dialog.keyY = 10;
		dialog.keyXcount = (MainCanvas.screenWidth - MenuFrame.width >> 1) - 20;
		dialog.cellColor = 3997963;
		Display.getDisplay(GameMidlet.instance).setCurrent(this.dialog);
		this.dialog.render();
		Thread.yield();
	}

	/**
	 * Returns to the main menu with the menus rebuilt and the hero dropped, then makes this canvas
	 * current again.
	 */
	public final void exitHighScores() {
		MainCanvas.readyToPlay = true;
		initMenus();
		gameMenu.activate();
		MainCanvas.player = null;
		System.gc();
		MenuNavigator.showScreen(102);
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
		this.dialog = null;
		System.gc();
		MainCanvas.gameState = 102;
	}

	/**
	 * Both fields share one position, one row below the top of a vertically centered frame. For
	 * example, rowHeight 20 and a 12-pixel font give fieldH 16 and innerH 68; on a 320 screen the
	 * frame starts at 126 and the fields at 146.
	 */
	public final void drawTextField(Graphics g, int x, int y, int w, int h,
			HighScoreCanvas canvas) {
		int fieldH = MainCanvas.menuFont.getHeight() + 4;
		int innerH = (MenuFrame.rowHeight << 1)
				+ MainCanvas.menuFont.getHeight() + fieldH;
		canvas.setNameTextFieldX(MenuFrame.offsetX + 20);
		canvas.setNameTextY((MainCanvas.screenHeight - innerH >> 1)
				+ MenuFrame.rowHeight);
		canvas.setCodeTextFieldX(MenuFrame.offsetX + 20);
		canvas.setCodeTextFieldY((MainCanvas.screenHeight - innerH >> 1)
				+ MenuFrame.rowHeight);
		ClipState.resetClip(g);
		canvas.setTextRenderer(MainCanvas.menuFont);
		MenuFrame.setPosition(MenuFrame.offsetX,
				MainCanvas.screenHeight - innerH >> 1, innerH
						- (MenuFrame.rowHeight << 1) + 4);
		MenuFrame.refreshLayout();
		MenuFrame.paintFrame(g, false, false, false);
		g.setColor(3997963);
		// The field box is filled 2 pixels inside (x, y) and outlined 1 pixel inside it.
		g.fillRect(x + 2, y + 2, w - 3, h - 3);
		g.setColor(16777215);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(16777215);
	}

	/**
	 * Draws the selection frame image at the row's y when asked, and sets menuFont or labelFont
	 * for the row's text.
	 */
	public final void drawScoreRow(Graphics g, int x, int y,
			boolean useSmallFont, boolean drawFrame, HighScoreCanvas canvas) {
		if (drawFrame) {
			g.drawImage(
					ResourceLoader.images[ResourceLoader.windowSelectSmallSlot], 0,
					y, 0);
		}
		if (useSmallFont) {
			canvas.setTextRenderer(MainCanvas.menuFont);
		} else {
			canvas.setTextRenderer(MainCanvas.labelFont);
		}
	}

	public final void drawLeftSoftKey(Graphics g, String text) {
		MenuFrame.paintLabel(g, text, MainCanvas.menuFont,
				0,
				MainCanvas.screenHeight - MenuFrame.barHeight);
	}

	/**
	 * The right label is right-aligned using its measured width.
	 */
	public final void drawRightSoftKey(Graphics g, String text) {
		MenuFrame.paintLabel(g, text, MainCanvas.menuFont,
				MainCanvas.screenWidth
						- MenuFrame.measureLabel(text,
								MainCanvas.menuFont),
				MainCanvas.screenHeight - MenuFrame.barHeight);
	}

	/**
	 * Clears to black and draws the menu frame with the same size as in openGameScreen.
	 */
	public final void drawBackground(Graphics g) {
		MenuFrame.setPosition(MenuFrame.offsetX, 0,
				MainCanvas.screenHeight
						- MenuFrame.barHeight
						- (MenuFrame.rowHeight << 1));
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth,
				MainCanvas.screenHeight);
		MenuFrame.refreshLayout();
		MenuFrame.paintFrame(g, false, false, false);
		ClipState.resetClip(g);
	}

	/**
	 * YES sits at the left and NO is right-aligned, both on the bottom bar.
	 */
	public static void drawYesNo(Graphics g) {
		MenuFrame.paintLabel(
				g,
				MainCanvas.strings.get("YES"),
				MainCanvas.menuFont,
				0,
				MainCanvas.screenHeight - MenuFrame.barHeight);
		MenuFrame
				.paintLabel(
						g,
						MainCanvas.strings.get("NO"),
						MainCanvas.menuFont,
						MainCanvas.screenWidth
								- MenuFrame.measureLabel(
										MainCanvas.strings.get("NO"),
										MainCanvas.menuFont),
						MainCanvas.screenHeight - MenuFrame.barHeight);
	}
}
