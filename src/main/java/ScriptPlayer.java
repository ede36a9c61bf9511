/*
 * Plays scripted cutscenes for numbered stages. setUp sizes the step table and takes the layers
 * and actors, loadScript fills each step with ops, and the game loop then calls updateStage and
 * paint each frame. A step holds one or more ops that run side by side, and currentStep moves on
 * only after every op in it has reported finished. When currentStep reaches the stage's entry in
 * stepLengths, updateStage switches to the scene stored by setNextScene. updateStage starts ops
 * and decides when they finish, while paint advances the bar and noise animations for the op
 * handled last and draws the map, hero, bars, dialog, typed text, banner and highlight. All state
 * is static and shared, and setUp must run before loadScript because addStep writes into the
 * vectors setUp creates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScriptPlayer 
{
  /**
   * Indexed by stage, like stepLengths: updateStage sets the flag to true on every frame the
   * stage's script runs and to false once the script has ended.
   */
  private static boolean[] stepDone = new boolean[11];
  /**
   * Each value must be one more than the highest step index loadScript uses for that stage,
   * because updateStage and isStageComplete treat reaching it as the end of the cutscene; for
   * stage 1, steps 0 to 4 give 5.
   */
  private static int[] stepLengths = {7, 5, 19, 11, 10, 6, 9, 1, 1, 7, 6};    // Number of steps in each script

  private static TileLayer background = new TileLayer();
  private static SpriteLayer mapLayer;
  private static SpriteLayer openHint;
  private static SpriteLayer blockedHint;

  /**
   * The pending slot starts true and is set to false when the op finishes. setUp sets the array
   * length, so every step index that loadScript uses must be below the stepCount given there.
   */
  private static Vector[] scriptSteps;      // Each step contains multiple ops with 5 fields each: [target, op, pending, args, extra]
  private static Actor[] actors;

  private static int cameraX = 0;
  private static int cameraY = 0;
  private static int nextScene;             // Scene to navigate to when script ends
  /**
   * Scratch values for op 0's finish test: the tile taken from the op's extra slot and the actor's
   * current tile.
   */
  private static int[] targetTile = new int[2];
  private static int entryIndex = 0;
  private static int[] actorTile = new int[2];
  private static int blinkTick = 0;         // Highlight blink animation counter
  private static boolean showHighlight = false;
  private static int currentStep = 0;
  private static Object currentTarget;
  /**
   * Op of the last entry updateStage handled this frame. paint reads it to grow bars or run the
   * noise, so when a step holds several ops only the last one added gets its animation.
   */
  private static int currentOp;
  private static Object currentArgs = new Object();
  /**
   * Number of ops in the current step, which is the step vector's size divided by five.
   */
  private static int stepCount = 0;
  /**
   * Count of ops in the current step whose pending flag is false, rebuilt each time an op
   * finishes.
   */
  private static int doneCount = 0;
  /**
   * Guards so ShopPanel.open and ShopPanel.close each run once; addStep re-arms both, so loading
   * any script resets them.
   */
  private static boolean shopOpenPending = true;
  private static boolean shopClosePending = true;
  private static int barHeight = 0;         // Cinematic bar height (0 = fully retracted)
  /**
   * Op 8 recomputes this as one fifth of the screen height, so on a 320-pixel screen the bars
   * count as fully in at 64.
   */
  private static int barLimit = 40;         // Target bar height for current resolution
  private static int panX = 0;              // Shake offset X
  private static int panY = 0;              // Shake offset Y
  private static boolean panning = false;   // True while the shake is in progress
  /**
   * Each shaking frame lowers it by 2, and reaching 0 ends one cycle and refills it from the op's
   * amplitude.
   */
  private static int panSteps = -1;         // Current shake amplitude (-1 = not started)
  private static int panRepeats = 0;        // Number of shake cycles to complete
  private static int savedX = 0;            // Hero screenX before shaking
  private static int savedY = 0;            // Hero screenY before shaking
  /**
   * Set to 1 when a shake cycle ends. While it is non-zero the shake is paused, and it counts up
   * to 20 before shaking resumes.
   */
  private static int pauseTicks = 0;        // Pause counter between shake cycles
  /**
   * paint advances it while op 13 is the current op, and op 13 finishes once it reaches waitLimit.
   */
  private static int waitTicks = 0;         // Wait operation duration counter
  private static boolean waiting = false;
  /**
   * paint also advances it during op 13, and noise is drawn only on frames where
   * RandomUtil.nextInt(30) returns more than it.
   */
  private static int waitCounter = 0;
  /**
   * Length, in painted frames, of the static noise that op 13 shows.
   */
  private static int waitLimit = 18;
  private static int pixelSize = 2;         // Static noise pixel size for wait overlay
  /**
   * Wrapped lines for op 14. Op 14 wraps new text only while this vector is empty, and setUp and
   * stage 3 of loadScript replace it with an empty one.
   */
  private static Vector textLines = new Vector();
  /**
   * Number of lines left after wrapping; it sets the length of lineRevealed and the height used
   * for centring.
   */
  private static int lineCount = 0;
  private static boolean[] lineRevealed;    // Per-line: true when fully typed
  private static int charsShown = 0;        // Characters revealed so far in current line
  private static int charTick = 0;
  private static int charsPerTick = 4;      // Typing speed: frames per revealed character
  private static int focusLine = 0;         // Currently revealing line index
  private static int cursorX = 0;           // Text cursor X position for blink animation
  private static int cursorY = 5;           // Text cursor Y position
  private static int holdTicks = 0;         // Hold timer after line is fully revealed
  private static int phaseTicks = 0;        // Delay counter before typing starts
  private static boolean holdingLine = false;   // True while displaying a completed line
  private static boolean typing = false;    // True while waiting before the line is revealed
  private static boolean revealing = false;  // True while characters are being revealed
  private static boolean cursorVisible = true;
  private static int cursorTick = 0;        // Cursor blink counter
  private static boolean textShown = false; // True while text panel is visible
  private static int textTop = 0;           // Vertical center offset for text block
  private static int[] highlightRect = new int[4];   // [x, y, width, height] of current highlight
  private static boolean slideActive = false;        // True while the banner is shown
  /**
   * Set back to true whenever any op finishes, so the next dialog op opens its own message instead
   * of reusing the old one.
   */
  private static boolean promptPending = true;       // True until the dialog of the current op is opened

  /**
   * Rewinds currentStep to 0, stores the layers and actors that paint draws, clears textLines and
   * focusLine, and creates stepCount empty step vectors. The parameter hides the field of the same
   * name. Animation state such as barHeight, the shake fields and the noise counters is left as it
   * was.
   */
  public static final void setUp(TileLayer bgTile, SpriteLayer map, SpriteLayer open,
                                 SpriteLayer blocked, Actor[] actorList, int stepCount) {
    currentStep = 0;
    background = bgTile;
    mapLayer = map;
    openHint = open;
    blockedHint = blocked;
    actors = actorList;
    textLines = new Vector();
    focusLine = 0;
    scriptSteps = new Vector[stepCount];
    for (int i = 0; i < stepCount; i++) {
      scriptSteps[i] = new Vector();
    }
  }

  /**
   * addStep calls that share an index put their ops in one step, and those ops run together every
   * frame. In stage 3, for example, step 1 shows a dialog, a banner and a highlight, which all
   * close on the same key. Op numbers are the cases in updateStage: 0 walk, 7 dialog with
   * [speaker, text], 8 and 9 bars in and out, 11 shake with [amplitude, cycles], 12 close with
   * bars, 13 static, 14 typed text, 16 highlight, 17 banner.
   */
  public static final void loadScript(int scriptIndex) {   // Build script steps for the given stage
    switch (scriptIndex) {
      case 0: {
        addStep(0, null, 8, null, null);
        addStep(1, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_10")}, null);
        addStep(2, null, 11, new int[]{0x1E, 2}, null);
        addStep(3, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_11")}, null);
        addStep(4, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_12")}, null);
        addStep(5, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_13")}, null);
        addStep(6, null, 9, null, null);
        break;
      }
      case 1: {
        addStep(0, null, 8, null, null);
        addStep(1, actors[0], 0, new int[]{13, 13, 12, 13, 11, 13}, new int[]{13, 13});   // Walk path, ends on tile (13, 13)
        actors[0].resetWaypoints(3);
        addStep(2, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_14")}, null);
        // Step 3 holds static noise on its own. Step 4 runs noise and the screen-closing bars
        // together, and because op 12 is added last, it is the op paint animates.
        addStep(3, null, 13, null, null);
        addStep(4, null, 13, null, null);
        addStep(4, null, 12, null, null);
        break;
      }
      case 2: {
        addStep(0, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_15")}, null);
        addStep(1, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_16")}, null);
        addStep(2, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_17")}, null);
        addStep(3, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_18")}, null);
        addStep(4, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_19")}, null);
        addStep(5, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_20")}, null);
        addStep(6, null, 7, new String[]{"soldier", "..."}, null);
        addStep(7, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_21")}, null);
        addStep(8, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_22")}, null);
        addStep(9, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_23")}, null);
        addStep(0xA, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_24")}, null);
        // Op 14 shows this text full screen. paint also blacks out the whole screen for stage 2
        // while currentStep is below 12, so steps 0 to 11 play over black.
        addStep(0xB, null, 14, new String[]{MainCanvas.strings.get("MOV_25")}, null);
        addStep(0xC, null, 8, null, null);
        addStep(0xD, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_26")}, null);
        addStep(0xE, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_27")}, null);
        addStep(0xF, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_28")}, null);
        addStep(0x10, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_29")}, null);
        addStep(0x11, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_30")}, null);
        addStep(0x12, null, 9, null, null);
        break;
      }
      case 3: {
        textLines = new Vector();
        addStep(0, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_1")}, null);
        addStep(1, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_2")}, null);
        // The banner op shares step 1 with the dialog, so one right soft key press dismisses both.
        addStep(1, null, 17, null, null);
        addStep(1, null, 16, new int[]{0, 40, DropEffect.barSprite.getWidth(), DropEffect.barSprite.getHeight()}, null);
        addStep(2, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_3")}, null);
        // Highlight rectangles are [x, y, width, height]. Adding (screenWidth - 240) >> 1 shifts x
        // by half of any extra width, for example by 40 on a 320-wide screen.
        addStep(2, null, 16, new int[]{23 + ((MainCanvas.screenWidth - 240) >> 1), 1, 0xB5, 7}, null);
        addStep(3, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_4")}, null);
        addStep(3, null, 16, new int[]{3 + ((MainCanvas.screenWidth - 240) >> 1), 13, 0x65, 15}, null);
        addStep(4, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_5")}, null);
        addStep(4, null, 16, new int[]{109 + ((MainCanvas.screenWidth - 240) >> 1), 11, 0x73, 18}, null);
        addStep(5, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_6")}, null);
        addStep(6, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_7")}, null);
        addStep(7, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_8")}, null);
        addStep(8, null, 8, null, null);
        addStep(9, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_9")}, null);
        addStep(0xA, null, 9, null, null);
        break;
      }
      case 4: {
        addStep(0, null, 8, null, null);
        addStep(1, null, 7, new String[]{"null", MainCanvas.strings.get("MOV_31")}, null);
        addStep(2, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_32")}, null);
        addStep(3, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_33")}, null);
        addStep(4, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_34")}, null);
        addStep(5, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_35")}, null);
        addStep(6, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_36")}, null);
        addStep(7, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_37")}, null);
        addStep(8, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_38")}, null);
        addStep(9, null, 9, null, null);
        break;
      }
      case 5: {
        addStep(0, null, 8, null, null);
        addStep(1, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_39")}, null);
        addStep(2, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_40")}, null);
        addStep(3, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_41")}, null);
        addStep(4, null, 7, new String[]{"commander", MainCanvas.strings.get("MOV_42")}, null);
        addStep(5, null, 9, null, null);
        break;
      }
      case 6: {
        addStep(0, null, 8, null, null);
        addStep(1, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_43")}, null);
        addStep(2, null, 7, new String[]{"commander", "..."}, null);
        addStep(3, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_44")}, null);
        addStep(4, null, 7, new String[]{"commander", "..."}, null);
        addStep(5, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_45")}, null);
        addStep(6, null, 7, new String[]{"commander", "..."}, null);
        addStep(7, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_46")}, null);
        addStep(8, null, 9, null, null);
        break;
      }
      case 7: {      // Survival mode briefing
        addStep(0, null, 7, new String[]{"null", MainCanvas.strings.get("SURVIVAL_MODE")}, null);
        break;
      }
      case 8: {      // Defence mode briefing
        addStep(0, null, 7, new String[]{"null", MainCanvas.strings.get("DEFENCE_MODE")}, null);
        break;
      }
      case 9: {
        addStep(0, null, 8, null, null);
        addStep(1, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_47")}, null);
        addStep(2, null, 7, new String[]{"commander", "..."}, null);
        addStep(3, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_48")}, null);
        addStep(4, null, 7, new String[]{"commander", "..."}, null);
        addStep(5, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_49")}, null);
        addStep(6, null, 9, null, null);
        break;
      }
      case 10: {
        addStep(0, null, 8, null, null);
        addStep(1, null, 11, new int[]{0x1E, 2}, null);
        addStep(2, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_50")}, null);
        addStep(3, null, 7, new String[]{"soldier", MainCanvas.strings.get("MOV_51")}, null);
        addStep(4, null, 12, null, null);
        addStep(5, null, 14, new String[]{MainCanvas.strings.get("TO_BE_CONTINUED")}, null);
        break;
      }
    }
  }

  /**
   * updateStage passes this value to MenuNavigator.showScreen and MainCanvas.setMode once the
   * stage's steps are used up, so it must be set before the script ends.
   */
  public static final void setNextScene(int scene)
  {
    nextScene = scene;
  }

  /**
   * Appends one op to the step at index as five elements, with the pending flag starting true.
   * Within a step, order decides which op paint animates, since paint reads the op handled last.
   */
  private static final void addStep(int index, Object target, int op, Object args, int[] extra)
  {
    scriptSteps[index].addElement(target);       // Each op occupies five slots: target, op, pending, args, extra
    scriptSteps[index].addElement(new Integer(op));
    scriptSteps[index].addElement(new Boolean(true));
    scriptSteps[index].addElement(args);
    scriptSteps[index].addElement(extra);
    shopOpenPending = true;
    shopClosePending = true;
  }

  private static void layoutText()   // Reveal every text line at once and place the cursor after the last one
  {
    for (int i = 0; i < lineRevealed.length; i++)
      lineRevealed[i] = true;
    focusLine = lineRevealed.length - 1;
    typing = false;
    holdingLine = true;
    revealing = false;
    holdingLine = false;
    holdTicks = 0;
    // Uses the same cursor formula as op 14's delay phase: each line is the font height plus 2
    // tall, and the cursor sits 2 pixels above the bottom of the focus line. With a 12-pixel font
    // and focusLine 3 this gives 14 * 3 + 12 - 2 = 52.
    cursorY = (MainCanvas.mainMenu.getHeight() + 2) * focusLine
              + MainCanvas.mainMenu.getHeight() - 2;
    cursorX = MainCanvas.mainMenu.stringWidth(textLines.lastElement().toString());
  }

  /**
   * Same test updateStage uses to leave the stage: true once currentStep has gone past the last
   * step index for that stage.
   */
  public static final boolean isStageComplete(int stage)
  {
    return currentStep >= stepLengths[stage];  // All scripted steps executed
  }

  public static final void paint(int stage, Graphics g)    // Render the cutscene: map, objects, actors, effects, bars, dialog, text
  {
    // The caller's clip is saved here and restored at the end, so the many setClip calls below do
    // not leak out.
    ClipState.saveClip(g);
    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);   // Reset clip to full screen for background
    int shade;
    // Stages 0 to 10 all share one drawing path, and any other stage number draws nothing.
    switch (stage) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    {
      // The map area is drawn 40 pixels lower, and this translation is undone before the shop
      // panel and the HUD are drawn.
      g.translate(0, 40);
      if (!panning)   // Center on Hero
        centerCamera(ScriptPlayer.actors[0], 0, 0);
      else   // Shake around the Hero
        centerCamera(null, ScriptPlayer.actors[0].getTileX() - panX,
                     ScriptPlayer.actors[0].getTileYPos() - panY);
      // The open hint is shown when the level's tile code under the hero is 0, and the blocked
      // hint for any other code.
      if (LevelGenerator.tileCodes[ScriptPlayer.actors[0].getTilePos()[0]][ScriptPlayer.actors[0].getTilePos()[1]] == 0) {
        ScriptPlayer.openHint.setVisible(true);
        ScriptPlayer.blockedHint.setVisible(false);
      }
      else {
        ScriptPlayer.openHint.setVisible(false);
        ScriptPlayer.blockedHint.setVisible(true);
      }
      // Layers are drawn with the camera negated, so a larger cameraX scrolls the map to the left.
      // The map view is screenHeight - 0x40 tall, and the clip below keeps objects inside it.
      ScriptPlayer.background.render(g, 0, 0, MainCanvas.screenWidth,
                                MainCanvas.screenHeight - 0x40, -cameraX, -cameraY);
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 0x40);
      ScriptPlayer.mapLayer.paint(g, -cameraX, -cameraY);
      for (int i = 0; i < LevelGenerator.levelObjects.length; i++)
        LevelGenerator.levelObjects[i].paint(g, -cameraX, -cameraY);

      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 0x40);
      ScriptPlayer.openHint.paint(g, -cameraX, -cameraY);
      ScriptPlayer.blockedHint.paint(g, -cameraX, -cameraY);
      ((Hero)ScriptPlayer.actors[0]).updateState();
      if (!panning) //Show Hero
        ScriptPlayer.actors[0].render(g, -cameraX, -cameraY);
      else   // Draw the Hero with the shake offset
      {
        ((Hero)ScriptPlayer.actors[0]).screenX = savedX + panX;
        ((Hero)ScriptPlayer.actors[0]).screenY = savedY + panY;
        ScriptPlayer.actors[0].render(g, -cameraX, -cameraY);
      }
      for (int i = 0; i < SpritePool.getSize(); i++)
        SpritePool.draw(g, -cameraX, -cameraY, i);
      // Bar and noise animations advance here, once per painted frame, for whichever op
      // updateStage handled last; updateStage only checks whether the target has been reached. On
      // screens taller than 400 the bars move twice as fast.
      switch (currentOp) {
      default:
        break;
      case 8:   // Bars slide in
        if (MainCanvas.screenHeight > 400)
          barHeight += 4;
        else
          barHeight += 2;
        break;
      case 9:   // Bars slide out
        if (MainCanvas.screenHeight > 400)
          barHeight -= 4;
        else
          barHeight -= 2;
        break;
      case 12:   // Bars close the screen
        if (MainCanvas.screenHeight > 400)
          barHeight += 8;
        else
          barHeight += 4;
        break;
      case 13:   // Static noise
        waitTicks++;
        waitCounter++;
        if (waitTicks >= waitLimit)
          waiting = false;
        else
          waiting = true;
        break;
      }

      // Noise covers the map area in pixelSize squares. A random subset of cells is filled each
      // frame, each one white or black at random, and whole frames are skipped when waitCounter is
      // not below the random bound.
      if (waiting && waitCounter < RandomUtil.nextInt(30)) //Show noise texture
      {

        for (int i = 0; i < MainCanvas.screenWidth; i += pixelSize) {
          for (int j = 0; j < MainCanvas.screenHeight - 0x40; j += pixelSize)
            if (RandomUtil.nextInt(10) >= 6) {
              shade = RandomUtil.nextInt(2);
              if (shade == 0)
                g.setColor(0xffffff);
              else
                g.setColor(0);
              g.fillRect(i, j, pixelSize, pixelSize);
            }
          }
        }
      g.translate(0, -40);
      ShopPanel.paint(g);
      Hud.paint(g);
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

      g.setColor(0);
      // The two bars grow inward from the top and bottom edges, each barHeight tall.
      g.fillRect(0, 0, MainCanvas.screenWidth, barHeight);
      g.fillRect(0, MainCanvas.screenHeight - barHeight,
                 MainCanvas.screenWidth, barHeight);
      // For stage 2 the screen stays black under the dialog until currentStep reaches 12.
      if (stage == 2 && currentStep < 12)
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      // The dialog is drawn after the bars and blackout so it stays visible over them.
      MessageDialog.paintDialog(g);
      if (textShown) {         // Paints Text pop-up
        MainCanvas.clearScreen(g, 0);
        // Revealed lines are drawn whole, each line height plus 2 below the one before. Until the
        // focus line is marked revealed, it is drawn with only charsShown characters, and
        // drawTypedText's return value becomes the cursor's x.
        for (int i = 0; i < lineCount; i++)
          if (lineRevealed[i])
            MainCanvas.mainMenu.drawText(g, 0x05, textTop + i * (MainCanvas.mainMenu.getHeight() + 2),textLines.elementAt(i).toString());
        if (!lineRevealed[focusLine])
          cursorX = MainCanvas.mainMenu.drawTypedText(g, 0x05, textTop + focusLine * (MainCanvas.mainMenu.getHeight() + 2),textLines.elementAt(focusLine).toString(), 0,
                                                                         charsShown);
        MainCanvas.menuFont.drawText(g, 5, MainCanvas.screenHeight - (MainCanvas.menuFont.getHeight() + 5), ">>");
        // By operator precedence the x is (screenWidth - label width) >> 1, which centres the skip
        // label.
        MainCanvas.menuFont.drawText(g, MainCanvas.screenWidth - MainCanvas.menuFont.stringWidth(MainCanvas.strings.get("SKIP")) >> 1, MainCanvas.screenHeight - (MainCanvas.menuFont.getHeight() + 5),MainCanvas.strings.get("SKIP"));
        if (cursorVisible) {
          g.setColor(0xffffff);
          // The cursor is a 5 by 2 bar, offset by the same 5-pixel left margin the text uses.
          g.fillRect(5 + cursorX, textTop + cursorY, 5, 2);
        }
      }
      ClipState.resetClip(g);
      // The banner and the highlight are drawn after the clip reset, so they can cover areas
      // outside the map view.
      if (slideActive)
        DropEffect.paintBanner(g);
      if (showHighlight)
      {
        g.setColor(0xff0000);
        // blinkTick runs from 0 to 24, so the box is drawn for 6 frames and then hidden for 6.
        if (blinkTick % 12 < 6)
          g.drawRect(highlightRect[0], highlightRect[1],
                     highlightRect[2], highlightRect[3]);
        Hud.markDirty();
      }

      break;}
    }
    ClipState.restoreClip(g);
  }

  public static void updateStage(int nextMode)   // Execute one frame of the scripted cutscene; dispatches ops via switch
  {
    // The stage is finished: its flag is cleared and control passes to the scene set by
    // setNextScene, and no op runs this frame.
    if (currentStep >= stepLengths[nextMode]) {
      stepDone[nextMode] = false;
      MenuNavigator.showScreen(nextScene);
      MainCanvas.setMode(nextScene);
      return;
    }
    stepDone[nextMode] = true;
    // Every op in the step runs on every frame, including ops that have already finished; the
    // pending flag only feeds the completion count below.
    stepCount = scriptSteps[currentStep].size() / 5;
    for (int i = 0; i < stepCount; i++) {
      currentTarget = scriptSteps[currentStep].elementAt(i * 5);
      currentOp = ((Integer)scriptSteps[currentStep].elementAt(i * 5 + 1)).intValue();
      currentArgs = scriptSteps[currentStep].elementAt(i * 5 + 3);
      switch (currentOp) {
      case 0: // Walk a path
        ((Actor)currentTarget).setPath((int[])currentArgs);
        break;
      case 1:
        ((Actor)currentTarget).remove(true);
        break;
      // ShopPanel.open runs once per loaded script, but ShopPanel.update runs on every frame of
      // the op.
      case 4: // Open the shop panel
        if (shopOpenPending)
        {
          ShopPanel.open();
          shopOpenPending = false;
        }
        ShopPanel.update();
        break;
      case 5: // Close the shop panel
        if (shopClosePending)
        {
          ShopPanel.close();
          shopClosePending = false;
        }
        ShopPanel.update();
        break;
      case 7: // Dialog: [speaker, text]
        // The dialog is opened only on the op's first frame, and later frames just call show. The
        // x centres a box of MenuFrame.width: with screenWidth 240 and width 200, (240 - 200) >> 1
        // = 20.
        if (promptPending)
        {
          MessageDialog.setCentered(true);
          MessageDialog.setFont(MainCanvas.menuFont);
          // "commander" and "soldier" each pick a portrait. Any other speaker, including the
          // "null" strings used in loadScript, opens the dialog with no image.
          if (((String[])currentArgs)[0].equals("commander")) {
            MessageDialog.open(MainCanvas.screenWidth - MenuFrame.width >> 1, 60, ((String[])currentArgs)[1], null, "Next", ResourceLoader.images[ResourceLoader.communicatorCommanderSlot]);
          } else if (((String[])currentArgs)[0].equals("soldier")) {
            MessageDialog.open(MainCanvas.screenWidth - MenuFrame.width >> 1, 60, ((String[])currentArgs)[1], null, "Next", ResourceLoader.images[ResourceLoader.communicatorSoldierSlot]);
          } else {
            MessageDialog.open(MainCanvas.screenWidth - MenuFrame.width >> 1, 60, ((String[])currentArgs)[1], null, "Next", null);
          }
          // If the dialog's bottom would pass the bottom of the screen, resetPosition(0) moves it.
          if (MenuFrame.y + MessageDialog.getTotalHeight() + MenuFrame.barHeight > MainCanvas.screenHeight) {
            MessageDialog.resetPosition(0);
          }
          promptPending = false;
        }
        MessageDialog.show();
        break;

      case 10:
        ShopPanel.update();
        break;

      case 11: // Shake: [amplitude, cycles]
        int[] parameters = (int[])currentArgs;
        // A panSteps of -1 marks the first frame: the amplitude and cycle count are loaded, and
        // the hero's screen position is saved so paint can draw the hero offset from it.
        if (panSteps == -1)
        {
          panSteps = parameters[0];
          panRepeats = parameters[1];
          panning = true;
          pauseTicks = 0;
          savedX = ((Hero)actors[0]).screenX;
          savedY = ((Hero)actors[0]).screenY;
        }
        if (panning) {
          // With [0x1E, 2], the amplitude drops 30, 28 and so on by 2 each frame. Reaching 0 ends
          // a cycle: the count goes down, the amplitude goes back to 30, and a pause starts.
          panX = RandomUtil.nextOffset(panSteps);   // Shake effect
          panY = RandomUtil.nextOffset(panSteps);
          panSteps -= 2;
          if (panSteps <= 0)
          {
            panRepeats--;
            panSteps = parameters[0];
            pauseTicks++;
          }
        }
        // The pause stops shaking and counts pauseTicks up from 2 to 20, which is about 18 frames,
        // before shaking resumes.
        if (pauseTicks != 0) {   
          pauseTicks++;
          panning = false;
        }
        if (pauseTicks >= 20) {
          panning = true;
          pauseTicks = 0;
        }
        break;

      case 14: // Full-screen typed text
        // Text is wrapped once, on the first frame that finds textLines empty. The first two
        // wrapped entries are removed before the lines are counted.
        if (textLines.size() == 0) {
          charsShown = 0;
          textLines = TextWrapper.wrap(((String[])currentArgs)[0], MainCanvas.screenWidth - 10,
                                                     MainCanvas.screenHeight - 10, 2,
                                                     MainCanvas.mainMenu);
          for (int k = 0; k < 2; k++)
            textLines.removeElementAt(0);
          lineRevealed = new boolean[lineCount = textLines.size()];
          typing = true;
          holdingLine = false;
          revealing = false;
          phaseTicks = 0;
          holdTicks = 0;
          charTick = 0;
          cursorTick = 0;
          // By precedence this is (screenHeight - lineCount * fontHeight) >> 1: a 320-pixel screen
          // with 10 lines of 14 pixels gives a textTop of 90.
          textTop = MainCanvas.screenHeight - lineCount
                     * MainCanvas.mainMenu.getHeight() >> 1;
        }
        cursorTick++;
        // The cursor is visible for 4 frames and hidden for 4.
        if (cursorTick % 8 < 4)
          cursorVisible = true;
        else
          cursorVisible = false;
        // typing is the delay before a line appears: once phaseTicks passes 30, revealing starts
        // on that same frame.
        if (typing) {
          phaseTicks++;
          if (phaseTicks > 30)
          {
            typing = false;
            revealing = true;
            holdingLine = false;
          }
          cursorY = (MainCanvas.mainMenu.getHeight() + 2) * focusLine + MainCanvas.mainMenu.getHeight() - 2;
        }
        if (revealing) {
          charTick++;
          // One more character appears every charsPerTick frames, so a 20-character line takes 80
          // frames after the delay.
          if (charTick >= charsPerTick)
          {
            charsShown++;
            charTick = 0;
          }
          if (charsShown >= textLines.elementAt(focusLine).toString().length()) {
            typing = false;
            revealing = false;
            holdingLine = true;
          }
        }
        // A completed line is held for 21 frames, then marked revealed, and focus moves on. On the
        // last line focusLine stays where it is, so the cycle repeats with nothing new to type.
        if (holdingLine) {
          holdTicks++;
          if (holdTicks > 20) {
            revealing = false;
            holdingLine = false;
            holdTicks = 0;
            if (focusLine >= lineCount) {
              typing = false;
            } else {
              typing = true;
              phaseTicks = 0;
              charTick = 0;
              charsShown = 0;
              lineRevealed[focusLine] = true;
              if (focusLine < lineRevealed.length - 1)  // Continue with the next line
                focusLine++;
            }
          }
        }
        textShown = true;
        break;

      case 16: //Highlight: [x, y, width, height]
        highlightRect = (int[])currentArgs;
        showHighlight = true;
        blinkTick++;
        if (blinkTick > 24)
          blinkTick = 0;
        break;

      // The banner is held at scroll (0, 40) on every frame. Dismissing it below moves it off to
      // the left by its sprite's width.
      case 17: //Banner
        slideActive = true;
        DropEffect.holding = true;
        DropEffect.scrollX = 0;
        DropEffect.scrollY = 40;
        break;
      }
      // Any op other than 13 or 12 clears the noise counters. Exempting 12 lets it share a step
      // with 13 without resetting the wait.
      if (currentOp != 13 && currentOp != 12) {
        waitTicks = 0;
        waitCounter = 0;
        waiting = false;
      }
      int finished;   // Non-zero when the op has finished
      switch (currentOp) {
      default:
        finished = 0;
        break;

      case 0: // Done when the actor stands on the target tile
        // indexOf finds the first element equal to the actor, and +4 reaches that op's extra slot,
        // which holds the target tile given in loadScript.
        entryIndex = scriptSteps[currentStep].indexOf(currentTarget);
        targetTile = (int[])scriptSteps[currentStep].elementAt(entryIndex + 4);
        actorTile = ((Actor)currentTarget).getTilePos();
        finished = targetTile[0] != actorTile[0] || targetTile[1] != actorTile[1] ? 0 : 1;
        break;

      case 1:
        finished = 1;
        break;

      case 4:
        finished = ShopPanel.isVisibleNotOpening() ? 1 : 0;
        break;

      case 5:
        finished = ShopPanel.isHidden() ? 1 : 0;
        break;

      case 10:
        if (MainCanvas.key5Released) {
          finished = 1;
          GameMidlet.soundPlayer.playSound(14, 1);
        } else {
          finished = 0;
        }
        break;

      case 11:
        // The shake ends once the cycles are used up and the amplitude has fallen to 2 or below.
        // The camera is recentred on the hero, and panSteps goes back to -1 so a later shake
        // starts fresh.
        if (panSteps <= 2 && panRepeats <= 0) {
          panX = 0;
          panY = 0;
          centerCamera(actors[0], 0, 0);
          panSteps = -1;
          panning = false;
          finished = 1;
        } else {
          finished = 0;
        }
        break;

      case 12:
        // By precedence the limit is (screenHeight + 10) >> 1. On a 320-pixel screen each bar must
        // reach 165, so the two overlap and cover the whole screen, and barHeight is then set back
        // to 0.
        if (barHeight >= MainCanvas.screenHeight + 10 >> 1)
        {
          if (Spawner.level == 2)
            MainCanvas.queueTransition(103, 1);
          barHeight = 0;
          finished = 1;
        } else {
          finished = 0;
        }
        break;

      case 13:
        if (waitTicks >= waitLimit)   
        {
          waitTicks = 0;
          waitCounter = 0;
          waiting = false;
          finished = 1;
        } else {
          finished = 0;
        }
        break;

      case 14:
        // The left soft key shows all the text at once but keeps the op running; key 5 shows all
        // the text, hides the panel and finishes.
        if (MainCanvas.leftSoftPressed) {  // Reveal the whole text
          layoutText();
          finished = 0;
        } else
        if (MainCanvas.key5Released) {  // Reveal the whole text and finish
          layoutText();
          textShown = false;
          finished = 1;
        } else {
          finished = 0;
        }
        break;

      case 15:
        if (MainCanvas.leftSoftPressed) {
          GameMidlet.soundPlayer.playSound(14, 1);
          finished = 1;
        } else {
          finished = 0;
        }
        break;

      case 8:
        // For a 320-pixel screen the limit is 64. Growing by 2 per painted frame, the bars reach
        // it after 32 frames.
        barLimit = MainCanvas.screenHeight / 5;
        finished = barHeight >= barLimit ? 1 : 0;
        break;

      case 9:
        if (barHeight <= 0)
        {
          barHeight = 0;
          finished = 1;
        } else {
          finished = 0;
        }
        break;

      case 7:
      case 16:
      case 17:
        // Dialog, highlight and banner ops all end on the right soft key, and each one clears all
        // three, so when they are grouped in one step they close together.
        if (MainCanvas.rightSoftPressed) 
        {
          GameMidlet.soundPlayer.playSound(14, 1);
          showHighlight = false;
          slideActive = false;
          DropEffect.holding = false;
          DropEffect.scrollX = -DropEffect.barSprite.getWidth();
          DropEffect.scrollY = 0;
          MessageDialog.hide();
          finished = 1;
        } else {
          finished = 0;
        }
        break;
      }
      // Marks this op done and recounts the whole step. The script moves to the next step only
      // when every op's flag is false, and any finished op re-arms promptPending.
      if (finished != 0) {
        promptPending = true;
        scriptSteps[currentStep].setElementAt(new Boolean(false),
                                              i * 5 + 2);
        doneCount = 0;
        for (int j = 0; j < stepCount; j++)
          if (!((Boolean)scriptSteps[currentStep].elementAt(j * 5 + 2)).booleanValue())
            doneCount++;

        if (doneCount == stepCount)
          currentStep++;
      }
    }

  }

  /**
   * Computes the view's top-left corner from the actor's position, or from x and y when actor is
   * null. It keeps the view inside the level and centres a level that is smaller than the view.
   */
  private static final void centerCamera(Actor actor, int x, int y)   
  {
    if (actor != null)
    {
      cameraX = actor.getTileX() - MainCanvas.centerX;
    }
    else
      cameraX = x - MainCanvas.centerX;
    if (cameraX < 0)
      cameraX = 0;
    if (LevelGenerator.screenWidth >= MainCanvas.screenWidth) {
      if (cameraX + MainCanvas.screenWidth > LevelGenerator.screenWidth)
        cameraX = LevelGenerator.screenWidth - MainCanvas.screenWidth;
    } else
    {
      // A level narrower than the screen is centred: a 200-wide level on a 240 screen gives (200 -
      // 240) >> 1 = -20, which replaces the earlier clamp to 0.
      cameraX = LevelGenerator.screenWidth - MainCanvas.screenWidth >> 1;
    }
    if (actor != null) {
      // The view's vertical centre is placed 18 pixels above the target, and the view height is
      // screenHeight - 0x40, matching the clip paint uses.
      cameraY = actor.getTileYPos() - MainCanvas.centerY + 18;
    }
    else {
      cameraY = y - MainCanvas.centerY + 18;
    }
    if (cameraY < 0)
      cameraY = 0;
    if (LevelGenerator.screenHeight >= MainCanvas.screenHeight)
    {
      if (cameraY + MainCanvas.screenHeight - 0x40 > LevelGenerator.screenHeight)
        cameraY = LevelGenerator.screenHeight - (MainCanvas.screenHeight - 0x40);
    }
    else   // Map smaller than the view: center it
    {
      cameraY = LevelGenerator.screenHeight - (MainCanvas.screenHeight - 0x40) >> 1;
    }
    // Both coordinates end up odd, because even values gain 1. For example, a hero at x 100 with
    // centerX 120 gives -20, clamped to 0, then 1. A value of -20 becomes -19, while -21 % 2 is -1
    // in Java, so odd negative values stay as they are.
    if (cameraX % 2 == 0)
      cameraX += 1;
    if (cameraY % 2 == 0)
      cameraY += 1;
  }
}
