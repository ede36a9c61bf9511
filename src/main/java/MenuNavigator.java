/*
 * Turns key presses on 35 logical buttons into menu, shop and game-flow actions. Each button has a
 * key index and a screen rectangle. showScreen picks which buttons are live for a screen id,
 * refreshBounds recomputes rectangles from the current layout, and enableButtons switches on
 * exactly the listed set. handleRelease finds the enabled button whose key is down and runs its
 * action. That action usually changes MainCanvas's mode and calls showScreen or enableButtons,
 * which swaps the live set for the next press. All state is static and shared, so the live set is
 * whatever the last enableButtons call left.
 */
import javax.microedition.lcdui.Display;

public final class MenuNavigator {

   /**
    * Marks which buttons handleRelease may fire. enableButtons rewrites it wholesale, and every
    * entry is false until the first call.
    */
   private static boolean[] enabled = new boolean[35];
   // key index that triggers each button
   private static int[] buttonGroup = new int[35];
   /**
    * Holds x, y, width and height per button, as the full-screen entry 7 shows. Entries never
    * assigned keep the zero rectangle from the array allocation.
    */
   private static int[][] buttonBounds = new int[35][4];
   /**
    * The menu row read from gameMenu or difficultyMenu by the confirm actions; it is kept between
    * calls.
    */
   private static int selectedOption;
   /**
    * The button chosen by the last handleRelease, or -1 when no enabled button's key was down; -1
    * falls to the default case and does nothing.
    */
   private static int pressedIndex;
   /**
    * Reset to false on every release; it guards the blink resets in the confirm actions.
    */
   private static boolean consumed;

   static {
      // Runs once, when the class is first used. MainCanvas's screen size and its three menus,
      // plus the MenuFrame and ShopPanel layout, must be set up by then or the reads here fail.
      buttonGroup[0] = 0;
      // Buttons 0 and 1 split the screen into left and right halves. With centerX 120 they cover x
      // 0 to 119 and x 120 to 239.
      buttonBounds[0] = new int[]{0, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      buttonGroup[1] = 1;
      buttonBounds[1] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      buttonGroup[2] = 1;
      buttonBounds[2] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      buttonGroup[3] = 1;
      // Buttons 3, 4 and 5 are 24-pixel strips along the bottom edge: the right half for 3 and 4,
      // the left half for 5.
      buttonBounds[3] = new int[]{MainCanvas.centerX, MainCanvas.screenHeight - 24, MainCanvas.centerX, 24};
      buttonGroup[4] = 1;
      buttonBounds[4] = new int[]{MainCanvas.centerX, MainCanvas.screenHeight - 24, MainCanvas.centerX, 24};
      buttonGroup[5] = 0;
      buttonBounds[5] = new int[]{0, MainCanvas.screenHeight - 24, MainCanvas.centerX, 24};
      buttonGroup[6] = 0;
      buttonBounds[6] = new int[]{MenuFrame.getLabelX(), MenuFrame.getLabelY(), MenuFrame.getLabelRight(), MenuFrame.getBarHeight()};
      buttonGroup[7] = 6;
      buttonBounds[7] = new int[]{0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight};
      buttonGroup[8] = 9;
      buttonGroup[9] = 3;
      buttonGroup[10] = 6;
      buttonBounds[10] = new int[]{MainCanvas.gameMenu.getOriginX(), MainCanvas.gameMenu.getOriginY(), MenuFrame.width, MainCanvas.gameMenu.getTotalHeight()};
      buttonGroup[11] = 6;
      // Starts 40 pixels down and is 64 shorter than the screen, so it stops 24 pixels above the
      // bottom. On a 320-pixel screen it spans y 40 to 295, leaving the strip used by buttons 3
      // and 5.
      buttonBounds[11] = new int[]{0, 40, MainCanvas.screenWidth, MainCanvas.screenHeight - 64};
      buttonGroup[12] = 13;
      buttonGroup[13] = 5;
      // Buttons 13 and 14 split the shop sheet into left and right halves. Buttons 15, 17 and 16
      // stack below its base as a margin-high row, then a 30-pixel row, then a 16-pixel row.
      buttonBounds[13] = new int[]{ShopPanel.getSlideX(), ShopPanel.getTopY(), ShopPanel.sheetWidth / 2, ShopPanel.getOpenHeight()};
      buttonGroup[14] = 7;
      buttonBounds[14] = new int[]{ShopPanel.getSlideX() + ShopPanel.sheetWidth / 2, ShopPanel.getTopY(), ShopPanel.sheetWidth / 2, ShopPanel.getOpenHeight()};
      buttonGroup[15] = 3;
      buttonBounds[15] = new int[]{ShopPanel.getSlideX(), ShopPanel.getBaseY(), ShopPanel.sheetWidth, ShopPanel.panelMargin};
      buttonGroup[16] = 9;
      buttonBounds[16] = new int[]{ShopPanel.getSlideX(), ShopPanel.getBaseY() + ShopPanel.panelMargin + 30, ShopPanel.sheetWidth, 16};
      buttonGroup[17] = 6;
      buttonBounds[17] = new int[]{ShopPanel.getSlideX(), ShopPanel.getBaseY() + ShopPanel.panelMargin, ShopPanel.sheetWidth, 30};
      buttonGroup[18] = 3;
      buttonGroup[19] = 9;
      buttonGroup[20] = 7;
      buttonGroup[21] = 5;
      buttonGroup[22] = 0;
      buttonBounds[22] = new int[]{0, MainCanvas.screenHeight - MenuFrame.barHeight, MainCanvas.centerX, MenuFrame.barHeight};
      buttonGroup[23] = 3;
      buttonGroup[24] = 9;
      buttonGroup[25] = 6;
      buttonBounds[25] = new int[]{MainCanvas.difficultyMenu.getOriginX(), MainCanvas.difficultyMenu.getOriginY(), MenuFrame.width, MainCanvas.difficultyMenu.getTotalHeight()};
      buttonGroup[26] = 0;
      buttonBounds[26] = new int[]{0, MainCanvas.screenHeight - MenuFrame.barHeight, MainCanvas.centerX, MenuFrame.barHeight};
      buttonGroup[27] = 3;
      buttonGroup[28] = 9;
      buttonGroup[29] = 6;
      buttonBounds[29] = new int[]{MainCanvas.mainMenuPanel.getOriginX(), MainCanvas.mainMenuPanel.getOriginY(), MenuFrame.width, MainCanvas.mainMenuPanel.getTotalHeight()};
      buttonGroup[30] = 6;
      buttonGroup[31] = 0;
      // Buttons 31 and 32 are the left and middle thirds of the screen. A 240-pixel width gives x
      // 0 to 79 and x 80 to 159.
      buttonBounds[31] = new int[]{0, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
      buttonGroup[32] = 6;
      buttonBounds[32] = new int[]{MainCanvas.screenWidth / 3, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
      buttonGroup[33] = 1;
      buttonBounds[33] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      buttonGroup[34] = 1;
      buttonBounds[34] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      // No button counts as pressed until handleRelease runs.
      pressedIndex = -1;
      consumed = false;
   }

   /**
    * Rebuilds, from current MainCanvas, MenuFrame and ShopPanel values, every rectangle the static
    * initializer computes, except entries 0, 1, 2 and 7, which keep their startup values. Each
    * call allocates new arrays, so a rectangle array held from earlier does not change.
    */
   public static final void refreshBounds() {
      buttonBounds[3] = new int[]{MainCanvas.centerX, MainCanvas.screenHeight - 24, MainCanvas.centerX, 24};
      buttonBounds[4] = new int[]{MainCanvas.centerX, MainCanvas.screenHeight - 24, MainCanvas.centerX, 24};
      buttonBounds[5] = new int[]{0, MainCanvas.screenHeight - 24, MainCanvas.centerX, 24};
      buttonBounds[6] = new int[]{MenuFrame.getLabelX(), MenuFrame.getLabelY(), MenuFrame.getLabelRight(), MenuFrame.getBarHeight()};
      buttonBounds[10] = new int[]{MainCanvas.gameMenu.getOriginX(), MainCanvas.gameMenu.getOriginY(), MenuFrame.width, MainCanvas.gameMenu.getTotalHeight()};
      buttonBounds[11] = new int[]{0, 40, MainCanvas.screenWidth, MainCanvas.screenHeight - 64};
      buttonBounds[25] = new int[]{MainCanvas.difficultyMenu.getOriginX(), MainCanvas.difficultyMenu.getOriginY(), MenuFrame.width, MainCanvas.difficultyMenu.getTotalHeight()};
      buttonBounds[26] = new int[]{0, MainCanvas.screenHeight - MenuFrame.barHeight, MainCanvas.centerX, MenuFrame.barHeight};
      buttonBounds[29] = new int[]{MainCanvas.mainMenuPanel.getOriginX(), MainCanvas.mainMenuPanel.getOriginY(), MenuFrame.width, MainCanvas.mainMenuPanel.getTotalHeight()};
      buttonBounds[31] = new int[]{0, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
      buttonBounds[32] = new int[]{MainCanvas.screenWidth / 3, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
      buttonBounds[33] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      buttonBounds[34] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.screenHeight};
      buttonBounds[22] = new int[]{0, MainCanvas.screenHeight - MenuFrame.barHeight, MainCanvas.centerX, MenuFrame.barHeight};
      buttonBounds[13] = new int[]{ShopPanel.getSlideX(), ShopPanel.getTopY(), ShopPanel.sheetWidth / 2, ShopPanel.getOpenHeight()};
      buttonBounds[14] = new int[]{ShopPanel.getSlideX() + ShopPanel.sheetWidth / 2, ShopPanel.getTopY(), ShopPanel.sheetWidth / 2, ShopPanel.getOpenHeight()};
      buttonBounds[15] = new int[]{ShopPanel.getSlideX(), ShopPanel.getBaseY(), ShopPanel.sheetWidth, ShopPanel.panelMargin};
      buttonBounds[16] = new int[]{ShopPanel.getSlideX(), ShopPanel.getBaseY() + ShopPanel.panelMargin + 30, ShopPanel.sheetWidth, 16};
      buttonBounds[17] = new int[]{ShopPanel.getSlideX(), ShopPanel.getBaseY() + ShopPanel.panelMargin, ShopPanel.sheetWidth, 30};
   }

   /**
    * Maps a screen id to the buttons that should be live on it, refreshes the rectangles, then
    * enables exactly that list. For example, 103 enables buttons 3, 5 and 11, whose keys are 1, 0
    * and 6. Those three keys are then the only ones that act until the next switch.
    */
   public static final void showScreen(int screen) {
      int[] buttons = null;
      switch(screen) {
      case 101:
         buttons = new int[]{2};
         break;
      case 102:
         buttons = new int[]{10, 8, 9};
         break;
      case 103:
         buttons = new int[]{3, 5, 11};
         break;
      case 104:
         buttons = new int[]{7};
         break;
      case 108:
         buttons = new int[]{27, 28, 29, 6};
         break;
      case 109:
         buttons = new int[]{4, 12, 13, 14, 15, 16, 17};
         break;
      case 111:
         buttons = new int[]{18, 19, 20, 21, 22};
         break;
      case 112:
         buttons = new int[]{23, 24, 25, 26};
         break;
      case 115:
         // Screen 115 leaves only button 34 live, which hands the display to the score dialog.
         buttons = new int[]{34};
      }

      // Refreshing first means the rectangles of the new screen's buttons match where their menus
      // sit now.
      refreshBounds();
      enableButtons(buttons);
   }

   /**
    * Clears all 35 flags first, so any button not in the list is switched off. Duplicates are
    * harmless, and any index outside 0 to 34 throws ArrayIndexOutOfBoundsException. Unlike
    * showScreen, this method does not recompute rectangles.
    */
   public static final void enableButtons(int[] buttons) {
      for(int i = 0; i < 35; ++i) {
         enabled[i] = false;
      }

      for(int i = 0; i < buttons.length; ++i) {
         enabled[buttons[i]] = true;
      }

   }

   /**
    * Expects keys to hold at least 14 flags, one per key index. It resets the per-release state,
    * picks at most one enabled button, then runs that button's action.
    */
   public static final void handleRelease(boolean[] keys, int[] coords) {
      pressedIndex = -1;
      consumed = false;

      int i;
      int key;
      // The inner break leaves only the key loop, so the scan goes on and a later enabled button
      // on the same key replaces an earlier one. For example, if buttons 5 and 22 were both
      // enabled on key 0, button 22 would win.
      for(i = 0; i < 35; ++i) {
         if(enabled[i]) {
            for(key = 0; key < 14; ++key) {
               if(keys[key] && buttonGroup[i] == key) {
                  pressedIndex = i;
                  break;
               }
            }
         }
      }

      // Index -1, and the buttons without an action, fall to the default case and do nothing.
      switch(pressedIndex) {
      case 0:
         // Pauses, sets the volume to 50 and plays sound 15 once before showing screen 101. Button
         // 1 goes to the same screen but unpauses and leaves sound alone.
         MainCanvas.paused = true;
         MainCanvas.setMode(101);
         GameMidlet.soundPlayer.setVolume(50);
         GameMidlet.soundPlayer.playSound(15, 1);
         showScreen(101);
         break;
      case 1:
         MainCanvas.paused = false;
         MainCanvas.setMode(101);
         showScreen(101);
         break;
      case 2:
         // Leaving screen 101 for the main menu. The logo images, the effect buffer and the burst
         // image are released and collected first. Then sound 15 is stopped and sound 4 starts
         // with a count of -1.
         MainCanvas.setMode(102);
         ResourceLoader.releaseImages(new int[]{ResourceLoader.powLogoSlot, ResourceLoader.inlogicLogoSlot});
         Effects.releaseBuffer();
         MainCanvas.burstImage = null;
         System.gc();
         MainCanvas.gameMenu.activate();
         GameMidlet.soundPlayer.stopSound(15);
         GameMidlet.soundPlayer.playSound(4, -1);
         showScreen(102);
         break;
      case 3:
         // Acts only while the game is in mode 103. Opening the shop switches the live set to the
         // seven buttons of screen 109.
         if(MainCanvas.gameState == 103) {
            GameMidlet.soundPlayer.playSound(12, 1);
            MainCanvas.setMode(109);
            ShopPanel.open();
            showScreen(109);
         }
         break;
      case 4:
         GameMidlet.soundPlayer.playSound(12, 1);
         // Closing the shop returns to mode 103 and resets the player's hit timer before play
         // resumes.
         MainCanvas.setMode(103);
         ShopPanel.close();
         MainCanvas.player.resetHitTimer();
         showScreen(103);
         break;
      case 5:
         if(MainCanvas.gameState == 103) {
            // MenuFrame layout is refreshed before showScreen, because its refreshBounds reads
            // MenuFrame values for button 6's rectangle.
            MenuFrame.refreshLayout();
            MainCanvas.setMode(108);
            MainCanvas.mainMenuPanel.activate();
            showScreen(108);
            GameMidlet.soundPlayer.playSound(17, 1);
         }
         break;
      case 6:
         // Acts only from mode 108. It closes the panel and returns to play the same way button 4
         // does.
         if(MainCanvas.gameState == 108) {
            MainCanvas.setMode(103);
            MainCanvas.mainMenuPanel.deactivate();
            MainCanvas.player.resetHitTimer();
            showScreen(103);
            GameMidlet.soundPlayer.playSound(17, 1);
         }
         break;
      case 7:
         // Does nothing until both the resources and the level are loaded, so a press during
         // loading is ignored and the button stays live. Spawner states 1 and 2 go straight to
         // buttons 3, 5 and 11 without recomputing rectangles. Otherwise, level 0 enables only
         // buttons 31 and 32, and any other level calls showScreen(103), which enables the same
         // three buttons after a refresh.
         if(ResourceLoader.loaded && MainCanvas.levelLoaded) {
            MainCanvas.readyToPlay = false;
            if(Spawner.state != 1 && Spawner.state != 2) {
               if(Spawner.level == 0) {
                  enableButtons(new int[]{31, 32});
               } else {
                  showScreen(103);
               }
            } else {
               enableButtons(new int[]{3, 5, 11});
            }
         }
         break;
      case 8:
         MainCanvas.gameMenu.selectNext();
         GameMidlet.soundPlayer.playSound(17, 1);
         break;
      case 9:
         MainCanvas.gameMenu.selectPrevious();
         GameMidlet.soundPlayer.playSound(17, 1);
         break;
      case 10:
         // Confirms the highlighted main-menu row. A disabled row does nothing. If showingMenu is
         // set, the press only clears it, so the next press is the one that acts.
         refreshBounds();
         MainCanvas.hintPending = true;
         selectedOption = MainCanvas.gameMenu.getSelected();
         if(!MainCanvas.gameMenu.isItemEnabled(selectedOption) || MainCanvas.showingMenu) {
            if(MainCanvas.showingMenu) {
               MainCanvas.showingMenu = false;
            }
            break;
         }

         if(!consumed) {
            MainCanvas.gameMenu.resetBlink();
            MainCanvas.soundMenu.resetBlink();
            MainCanvas.difficultyMenu.resetBlink();
         }

         if(MainCanvas.gameMenu.isItemEnabled(selectedOption)) {
            // Row 0 starts a load into mode 103 and shows screen 104 while it runs, then resets
            // upgrades, weapon stats and the HUD before calling loadGame with "B". Rows 1 and 2 go
            // to difficulty screen 112 with Spawner state 0 or 1, and row 2 also sets the
            // multiplier to 1. Row 4 opens sound settings, screen 111.
            switch(selectedOption) {
            case 0:
               Spawner.state = 0;
               GameMidlet.gameCanvas.startLoading(103);
               MainCanvas.loadPending = true;
               LevelGenerator.generated = false;
               showScreen(104);
               Upgrades.initUnlocks();
               Upgrades.resetLevels();
               WeaponStats.reset();
               Hud.resetGame();
               GameSaver saver;
               (saver = new GameSaver()).loadGame("B");
               System.gc();
               break;
            case 1:
               Spawner.state = 0;
               MainCanvas.setMode(112);
               showScreen(112);
               Upgrades.initUnlocks();
               Upgrades.resetLevels();
               WeaponStats.reset();
               Hud.resetGame();
               break;
            case 2:
               Spawner.state = 1;
               Spawner.multiplier = 1;
               MainCanvas.setMode(112);
               showScreen(112);
               Upgrades.initUnlocks();
               Upgrades.resetLevels();
               WeaponStats.reset();
               Hud.resetGame();
               break;
            case 3:
               GameMidlet.gameCanvas.openGameScreen();
               break;
            case 4:
               MainCanvas.setMode(111);
               showScreen(111);
               break;
            case 5:
               GameMidlet.showEndAd();
            }
         }

         // These blink resets and the confirm sound run for every enabled row, after that row's
         // action.
         MainCanvas.gameMenu.resetBlink();
         MainCanvas.soundMenu.resetBlink();
         MainCanvas.difficultyMenu.resetBlink();
         GameMidlet.soundPlayer.playSound(18, 1);
         break;
      case 11:
         // Unlocks player input, and a weapon state of 3 also clears Hero's boost. The whole step
         // is skipped when there is no player.
         if(MainCanvas.player != null) {
            MainCanvas.player.setInputLocked(false);
            if(MainCanvas.player.getWeaponState() == 3) {
               Hero.clearBoost();
            }
         }
         break;
      case 12:
         ShopPanel.selectItem(0, 0);
         break;
      case 13:
         // Shop items run from 0 to 5. At item 0 the left button does nothing, at item 5 the right
         // button does nothing, and no sound plays for a blocked move.
         if(ShopPanel.getSelectedItem() - 1 >= 0) {
            ShopPanel.selectItem(0, ShopPanel.getSelectedItem() - 1);
            GameMidlet.soundPlayer.playSound(13, 1);
         }
         break;
      case 14:
         if(ShopPanel.getSelectedItem() + 1 < 6) {
            ShopPanel.selectItem(0, ShopPanel.getSelectedItem() + 1);
            GameMidlet.soundPlayer.playSound(13, 1);
         }
         break;
      case 15:
         ShopPanel.selectSlot(ShopPanel.getSelectedIndex() - 1);
         GameMidlet.soundPlayer.playSound(13, 1);
         break;
      case 16:
         ShopPanel.selectSlot(ShopPanel.getSelectedIndex() + 1);
         GameMidlet.soundPlayer.playSound(13, 1);
         break;
      case 17:
         // Buys the selected item and stat using the HUD's total money. The purchase sound plays
         // after the call no matter what Upgrades does.
         Upgrades.buy(ShopPanel.getSelectedItem(), ShopPanel.getStatIndex(), Hud.getTotalMoney());
         GameMidlet.soundPlayer.playSound(14, 1);
         break;
      case 18:
         MainCanvas.soundMenu.selectPrevious();
         GameMidlet.soundPlayer.playSound(17, 1);
         break;
      case 19:
         MainCanvas.soundMenu.selectNext();
         GameMidlet.soundPlayer.playSound(17, 1);
         break;
      case 20: {
         // Right press on the sound menu: row 0 toggles the player's sound, row 1 raises the
         // volume by 25, and row 2 toggles MainCanvas.soundsEnabled. All three displayed values
         // are then rewritten, so the labels follow the new state whichever row changed.
         switch(MainCanvas.soundMenu.getSelected()) {
         case 0:
            if(GameMidlet.soundPlayer.isEnabled()) {
               GameMidlet.soundPlayer.setEnabled(false);
            } else {
               GameMidlet.soundPlayer.setEnabled(true);
            }
            break;
         case 1:
            GameMidlet.soundPlayer.setVolume(GameMidlet.soundPlayer.getVolume(0) + 25);
            break;
         case 2:
            if(MainCanvas.soundsEnabled) {
               MainCanvas.soundsEnabled = false;
            } else {
               MainCanvas.soundsEnabled = true;
            }
            break;
         default:
            break;
         }

         ListMenu menu = MainCanvas.soundMenu;
         String value;
         if(GameMidlet.soundPlayer.isEnabled()) {
            value = MainCanvas.strings.get("ON");
         } else {
            value = MainCanvas.strings.get("OFF");
         }

         menu.values[0] = value;
         menu = MainCanvas.soundMenu;
         // The label shows what getVolume returns after the change, so it reflects whatever value
         // setVolume kept.
         value = (new StringBuffer()).append("").append(GameMidlet.soundPlayer.getVolume(0)).toString();
         menu.values[1] = value;
         menu = MainCanvas.soundMenu;
         if(MainCanvas.soundsEnabled) {
            value = MainCanvas.strings.get("ON");
         } else {
            value = MainCanvas.strings.get("OFF");
         }

         menu.values[2] = value;
         GameMidlet.soundPlayer.playSound(16, 1);
         break;
      }
      case 21: {
         // Left press mirrors button 20, except that row 1 lowers the volume by 25. Rows 0 and 2
         // toggle the same way in both directions.
         switch(MainCanvas.soundMenu.getSelected()) {
         case 0:
            if(GameMidlet.soundPlayer.isEnabled()) {
               GameMidlet.soundPlayer.setEnabled(false);
            } else {
               GameMidlet.soundPlayer.setEnabled(true);
            }
            break;
         case 1:
            GameMidlet.soundPlayer.setVolume(GameMidlet.soundPlayer.getVolume(0) - 25);
            break;
         case 2:
            if(MainCanvas.soundsEnabled) {
               MainCanvas.soundsEnabled = false;
            } else {
               MainCanvas.soundsEnabled = true;
            }
            break;
         default:
            break;
         }

         ListMenu menu = MainCanvas.soundMenu;
         String value;
         if(GameMidlet.soundPlayer.isEnabled()) {
            value = MainCanvas.strings.get("ON");
         } else {
            value = MainCanvas.strings.get("OFF");
         }

         menu.values[0] = value;
         menu = MainCanvas.soundMenu;
         value = (new StringBuffer()).append("").append(GameMidlet.soundPlayer.getVolume(0)).toString();
         menu.values[1] = value;
         menu = MainCanvas.soundMenu;
         if(MainCanvas.soundsEnabled) {
            value = MainCanvas.strings.get("ON");
         } else {
            value = MainCanvas.strings.get("OFF");
         }

         menu.values[2] = value;
         GameMidlet.soundPlayer.playSound(16, 1);
         break;
      }
      case 22:
         // Goes back from sound settings to the main menu screen.
         MainCanvas.setMode(102);
         showScreen(102);
         GameMidlet.soundPlayer.playSound(16, 1);
         break;
      case 23:
         MainCanvas.difficultyMenu.selectPrevious();
         GameMidlet.soundPlayer.playSound(17, 1);
         break;
      case 24:
         MainCanvas.difficultyMenu.selectNext();
         GameMidlet.soundPlayer.playSound(17, 1);
         break;
      case 25:
         // Confirms a difficulty. The menu music, sound 4, stops before the row check, so it stops
         // even on a disabled row. An enabled row sets Spawner.mode to 0, 1 or 2, resets the level
         // to 0 and starts the load into mode 103 while screen 104 shows.
         refreshBounds();
         GameMidlet.soundPlayer.stopSound(4);
         GameMidlet.soundPlayer.playSound(18, 1);
         selectedOption = MainCanvas.difficultyMenu.getSelected();
         if(!consumed) {
            MainCanvas.gameMenu.resetBlink();
            MainCanvas.soundMenu.resetBlink();
            MainCanvas.difficultyMenu.resetBlink();
         }

         if(MainCanvas.difficultyMenu.isItemEnabled(selectedOption)) {
            switch(MainCanvas.difficultyMenu.getSelected()) {
            case 0:
               Spawner.mode = 0;
               break;
            case 1:
               Spawner.mode = 1;
               break;
            case 2:
               Spawner.mode = 2;
            }

            Spawner.level = 0;
            GameMidlet.gameCanvas.startLoading(103);
            MainCanvas.loadPending = true;
            LevelGenerator.generated = false;
            showScreen(104);
         }
      // Case 25 has no break of its own and ends here.
      case 27:
      case 28:
      case 30:
      default:
         break;
      case 26:
         // Goes back from the difficulty screen to the main menu and reactivates it.
         MainCanvas.setMode(102);
         MainCanvas.gameMenu.activate();
         showScreen(102);
         GameMidlet.soundPlayer.playSound(16, 1);
         break;
      case 29:
         // Only row 0 of the pause panel acts. It marks readyToPlay, returns to the main menu and
         // rebuilds the menus.
         switch(MainCanvas.mainMenuPanel.getSelected()) {
         case 0:
            MainCanvas.readyToPlay = true;
            MainCanvas.setMode(102);
            MainCanvas.gameMenu.activate();
            showScreen(102);
            MainCanvas.initMenus();
            GameMidlet.soundPlayer.playSound(18, 1);
         default:
            break;
         }
         break;
      case 31:
         // Button 31 leaves only button 32 live. Button 32 restores the earlier mode and brings
         // back the in-game buttons 3, 5 and 11.
         MainCanvas.resetWaveMenu();
         enableButtons(new int[]{32});
         break;
      case 32:
         MainCanvas.restorePreviousMode();
         enableButtons(new int[]{3, 5, 11});
         break;
      case 33:
         // After a message closes, the live set follows messageMode: 109 restores the shop
         // buttons, and any other value restores the in-game ones.
         MainCanvas.closeMessage();
         if(MainCanvas.messageMode == 109) {
            enableButtons(new int[]{4, 12, 13, 14, 15, 16, 17});
         } else {
            enableButtons(new int[]{3, 5, 11});
         }
         break;
      case 34:
         // Hands the display to the score dialog. Its mode follows Spawner.state 0 or 1; other
         // states leave it unchanged. Editing starts only if the total score can be inserted, then
         // the dialog is shown and rendered and the thread yields.
         GameMidlet.gameCanvas.openGameScreen();
         switch(Spawner.state) {
         case 0:
            GameMidlet.gameCanvas.dialog.setGameMode(0);
            break;
         case 1:
            GameMidlet.gameCanvas.dialog.setGameMode(1);
         }

         if(GameMidlet.gameCanvas.dialog.canInsert(Hud.getTotalScore())) {
            GameMidlet.gameCanvas.dialog.beginEdit(Hud.getTotalScore());
         }

         Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.gameCanvas.dialog);
         GameMidlet.gameCanvas.dialog.render();
         Thread.yield();
      }

   }
}
