/*
 * Shows a nine-row high-score table for each game mode, takes name and code entry through
 * multi-tap number keys or an on-screen letter grid, keeps each mode's table in its own record
 * store, and exchanges scores with an HTTP score service. An int state selects the screen: 0 name
 * entry, 1 name plus code entry, 2 table, 3/5/8 animated waiting dialogs, 4/6/7 message dialogs, 9
 * a yes/no prompt. changeState sets the dialog text and starts or drops the thread whose run loop
 * redraws and animates, render draws whatever the current state needs, and keyPressed and the
 * pointer handlers move between states. Every entry lives in parallel arrays indexed
 * [hsType][row]; insertScore shifts them together, and loadHS and saveHS serialize them in one
 * fixed field order. Requests are built as comma-separated commands, encoded by xorEncode and
 * toHex, appended to serviceURL and fetched with download.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScoreCanvas extends GameCanvas implements Runnable {

  /**
   * Static record of the last orientation render saw; nothing is drawn in landscape, and crossing
   * between orientations calls hideNotify or showNotify.
   */
  private static boolean landscape = false;
  private Graphics g = null;
  /**
   * The loop in run continues only while this field refers to the running thread, so clearing or
   * replacing it ends the old loop at its next check.
   */
  private Thread thread = null;
  private TextRenderer textRenderer = null;
  /**
   * Text of the dialog drawn in states 3 to 9; each of those states sets it in changeState before
   * render needs it.
   */
  private String dlgText = null;
  private FrameRenderer frameRenderer = null;
  private StringBuffer nameText = new StringBuffer();
  private StringBuffer codeText = new StringBuffer();
  private boolean showCursor = false;
  /**
   * Characters cycled by the last multi-tap key; charOffsetIndex selects the one currently shown.
   */
  private String animatedChars = null;
  /**
   * Prefix of the key sent to the score service; buildRSKey adds the mode number to it.
   */
  private String keyCode = null;
  /**
   * 0 while the name field takes input, 1 while the code field does.
   */
  private int activeTextField = 0;
  /**
   * Selected game mode and the first index of every score array; loadHS and saveHS also use it to
   * pick the record store.
   */
  public int hsType = 0;
  /**
   * Cursor position, equal to the length of the active field; typeChar stops it at 8.
   */
  private int activeCharIndex = 0;
  /**
   * Selected row, 0 to 8; insertScore points it at the row it just wrote.
   */
  public int activeLine = 0;
  private int charOffsetIndex = 0;
  private int hsCount = 0;
  /**
   * Stored as absolute values and compared with Math.abs(key), so negative device key codes match
   * as well.
   */
  private int keyFire = 0;
  private int keyRight = 0;
  /**
   * Layout of the two text fields; the setters below keep each label position and its box position
   * in step.
   */
  private int textFieldHeight = 0;
  private int nameTextFieldY = 0;
  private int nameTextX = 0;
  private int nameTextY = 0;
  private int nameTextFieldX = 0;
  private int nameTextFieldWidth = 0;
  private int codeTextFieldY = 0;
  private int codeTextX = 0;
  private int codeTextY = 0;
  private int codeTextFieldX = 0;
  private int codeTextFieldWidth = 0;
  /**
   * fgW and fgH restore the full clip after the table is drawn; animOffset shifts the waiting
   * stripes and wraps at twice cellSpace.
   */
  private int state = 0, fgW = 0, fgH = 0, animOffset = 0;
  /**
   * Clip rectangle of the waiting-stripe bar near the bottom of the screen.
   */
  public int keyX = 0;
  public int keyY = 0;
  public int keyXcount = 0;
  public int cellColor = 0xFFFFFF;
  /**
   * Width in whole steps of five; for example a 240 pixel canvas gives 240/50*5 = 20.
   */
  private int cellSpace = 0;
  private int playOffsetX = 0;
  private int playOffsetY = 0;
  private int playWidth = 0;
  private int playHeight = 0;
  // index into the text table of the left soft key label shown in the score table
  private int leftSoftKeyText = 0;
  /**
   * On-screen keyboard in QWERTY order: indices 0-9 are the top row, 10-18 the second, 19-25 the
   * third and 26 is the space key; pointerPressed computes these indices.
   */
  private String letters[] = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K",
                              "L", "Z", "X", "C", "V", "B", "N", "M", " "};
  /**
   * cellW and cellX size and place the letter grid; keyPressed holds the grid index touched but
   * not yet released, with -99 meaning none.
   */
  private int cellW, cellH, keyH, cellX, keyPressed = -99;
  /**
   * Time of the last handled key in milliseconds; a repeat of the same key within 500 ms cycles
   * the last letter instead of adding one.
   */
  private long lastKeyPress = 0;
  /**
   * Per mode and row: server id or -1, displayed rank or -1 when hidden, filled flag, local flag,
   * name, code and score; rows are kept in descending score order.
   */
  private int[][] hsIDs = null;
  private int[][] hsRank = null;
  private boolean[][] hsFilled = null;
  private boolean[][] hsLocal = null;
  private String[][] hsName = null;
  private String[][] hsCode = null;
  private int[][] hsScore = null;
  /**
   * Last name used on this device, stored along with each mode's table and offered when a new
   * score is entered.
   */
  private static String localName = "";
  // indices into the game's text table
  private static int TXT_NAME = 0,
                     TXT_CODE = 1,
                     TXT_OK = 2,
                     TXT_DELETE = 3,
                     TXT_SUBMIT = 4,
                     TXT_NO_CODE = 5,
                     TXT_WAIT = 6,
                     TXT_MESSAGE = 7,
                     TXT_WRONG_CODE = 8,
                     TXT_VERIFYING = 9,
                     TXT_BACK = 10,
                     TXT_UPDATE = 11,
                     TXT_CONNECTING = 12;
  /**
   * Default service address, replaced in the constructor when the Score-Service-URL application
   * property is set.
   */
  private static String serviceURL = "http://www.highscores.example/scoreservice.php?a=";
  /**
   * Prefixes that mark a successful or failed reply from the service.
   */
  private static String OK = "ss:OK", ERROR = "ss:ER";
  /**
   * Record id of each mode's stored table, or -1 until loadHS finds one or saveHS adds one.
   */
  private int[] hsRSItag = null;
    /**
     * Counts sizeChanged calls; the second call is skipped.
     */
    static int vservDisplaybleSet;

  /**
   * Counts filled rows in the current mode's table.
   */
  private int getFilledInScores() {
    int c = 0;
    for (int i = 8; i >= 0; i--) {
      if (hsFilled[hsType][i]) c++;
    }
    return c;
  }

  /**
   * Non-positive scores never qualify. Otherwise the score is refused only when it does not beat
   * row 8 and three or more rows are filled. Example: row 8 holds 500, score 450 with three filled
   * rows gives false; with two filled rows it gives true, and insertScore then drops an unfilled
   * row to make room.
   */
  public final boolean canInsert(int score) {
    return !(hsScore[hsType][8] >= score && getFilledInScores() >= 3) && score > 0;
  }

  /**
   * Starts in the table state with defaults for each mode: row j gets rank j+1, name PLAYER, score
   * 400+(9-j)*100 (1300 down to 500), no server id, unfilled and local; loadHS then replaces them
   * with stored data. Grid example: screenW 240 gives cellW (240-20)/10 = 22, cellH 132 and cellX
   * (240-220)/2 = 10. Any exception ends construction silently, leaving later fields at their
   * defaults.
   */
  public HighScoreCanvas(String keyCode, FrameRenderer frameRenderer, TextRenderer textRenderer, int fireCode, int rightCode, int softRightCode, int ffgX, int ffgY, int ffgW, int ffgH, int screenW, int screenH) {
      super(false);
      setFullScreenMode(true);
    try {

      this.keyCode = keyCode;
      this.frameRenderer = frameRenderer;
      String url = GameMidlet.instance.getAppProperty("Score-Service-URL");
      if (url != null) serviceURL = url;
      this.textRenderer = textRenderer;
      state = 2;

      hsCount = 2;
      playOffsetX = ffgX;
      playOffsetY = 20;
      playWidth = ffgW;
      playHeight = ffgH;
      fgW = screenW;
      fgH = screenH;

      cellW = (screenW - 20) / 10;
      cellH = cellW * 6;
      cellX = (screenW - (cellW * 10)) >> 1;

      leftSoftKeyText = TXT_BACK;

      keyFire = Math.abs(fireCode);
      keyRight = Math.abs(rightCode);

      animatedChars = "";

      cellSpace = getWidth() / 50 * 5;

      hsRSItag = new int[hsCount];

      hsIDs = new int[hsCount][9];
      hsRank = new int[hsCount][9];
      hsFilled = new boolean[hsCount][9];
      hsLocal = new boolean[hsCount][9];
      hsName = new String[hsCount][9];
      hsCode = new String[hsCount][9];
      hsScore = new int[hsCount][9];


      for (int i = 0; i < hsCount; i++) {
        hsRSItag[i] = -1;
        for (int j = 0; j < 9; j++) {
          hsIDs[i][j] = -1;
          hsRank[i][j] = j + 1;
          hsName[i][j] = "PLAYER";
          hsCode[i][j] = "";
          hsScore[i][j] = 400 + (9 - j) * 100;
          hsFilled[i][j] = false;
          hsLocal[i][j] = true;
        }
      }

      // Loads mode 0 first; with hsCount 2 the loop body runs once and loads mode 1, and hsType is
      // set back to 0 afterwards.
      loadHS();
      for (int i = 1; i < hsCount; i++) {
          hsType = 1;
          loadHS();
      }

      hsType = 0;


      textFieldHeight = textRenderer.getHeight() + 10 ;

      setNameTextFieldX(10);
      setNameTextY(0);

      setCodeTextFieldX(10);
      setCodeTextFieldY(nameTextY + textFieldHeight);

      // When both fields end above the bottom of the play area, the spare height is split in
      // thirds. Example: font height 10 puts the code box bottom at 60; with ffgH 200 and
      // playOffsetY 20, len is (220-60)/3 = 53, so the name label sits at 53 and the code label at
      // 53*2+20+10 = 136.
      if (codeTextY + textFieldHeight < ffgH + playOffsetY) {
        int len = ((ffgH + playOffsetY) - (codeTextY + textFieldHeight))/3;
        setNameTextY(len);
        setCodeTextFieldY(len*2+textFieldHeight+textRenderer.getHeight());
      }

      // Both boxes span three quarters of the screen width.
      nameTextFieldWidth = screenW - (screenW >> 2);
      codeTextFieldWidth = screenW - (screenW >> 2);

      // The stripe bar sits two cells plus two pixels above the bottom edge and is inset by one
      // cell at each side.
      keyX = cellSpace + 2;
      keyY = screenH - (cellSpace << 1) - 2;
      keyXcount = screenW - (cellSpace << 1) - 4;

    } catch (Exception ex) {}
  }

protected final void sizeChangedMainApp(int w, int h) {
   render();
}

  /**
   * Starts name entry only for a qualifying score. The new row is inserted as filled and non-local
   * with the remembered name, insertScore sets activeLine to it, and the edit buffers start from
   * that row with the cursor at the end of the name.
   */
  public final void beginEdit(int score) {
    if (canInsert(score)) {
      changeState(0);
      insertScore(-1, localName, "", score, true, false);
      setEditTexts(hsName[hsType][activeLine], hsCode[hsType][activeLine], 0);
      leftSoftKeyText = TXT_OK;
    }
  }

  /**
   * Draws only in portrait, and each call ends with flushGraphics. A change in orientation is
   * routed through hideNotify or showNotify, so the animation thread stops in landscape and
   * restarts when portrait returns.
   */
  public final void render() {
    g = getGraphics();
    Graphics ggs = g;
    if (getWidth() > getHeight()) {
      if (!landscape) hideNotify();
      landscape = true;
    } else {
      if (landscape) showNotify();
      landscape = false;
    }
    if (!landscape) {
      boolean firstWriteable;
      Graphics gs;
      switch (state) {
        case 0:
        case 1:
          frameRenderer.drawBackground(ggs);
          firstWriteable = activeTextField == 0;

          gs = ggs;
          gs.setColor(GameMidlet.submenuColor);
          frameRenderer.drawTextField(gs, this.nameTextFieldX, this.nameTextY, this.nameTextFieldWidth, this.textFieldHeight, this);
          this.drawText(gs, GameMidlet.gameCanvas.texts[TXT_NAME], this.nameTextX, this.nameTextFieldY);
          this.drawText(gs, this.nameText.toString(), this.nameTextFieldX + 5, this.nameTextY + 5);

          if (firstWriteable && this.showCursor) {
            int cursorX = this.nameTextFieldX + 5 + this.textRenderer.stringWidth(this.nameText.toString());
            gs.drawLine(cursorX, this.nameTextY + 5, cursorX, this.nameTextY + 5 + this.textRenderer.getHeight());
          }

          if (state == 1) {
            boolean codeWriteable = activeTextField == 1;

            gs = ggs;
            gs.setColor(GameMidlet.submenuColor);

            frameRenderer.drawTextField(gs, this.codeTextFieldX, this.codeTextY, this.codeTextFieldWidth, this.textFieldHeight, this);
            this.drawText(gs, GameMidlet.gameCanvas.texts[TXT_CODE], this.codeTextX, this.codeTextFieldY);
            this.drawText(gs, this.codeText.toString(), this.codeTextFieldX + 5, this.codeTextY + 5);

            if (codeWriteable && this.showCursor) {
              int cursorX = this.codeTextFieldX + 5 + this.textRenderer.stringWidth(this.codeText.toString());
              gs.drawLine(cursorX, this.codeTextY + 5, cursorX, this.codeTextY + 5 + this.textRenderer.getHeight());
            }
          }

          frameRenderer.drawLeftSoftKey(ggs, GameMidlet.gameCanvas.texts[TXT_OK]);
          // The right soft key reads Back on an empty field and Delete otherwise, matching
          // keyPressed, where that key leaves an empty field and deletes a letter from a non-empty
          // one.
          frameRenderer.drawRightSoftKey(ggs, GameMidlet.gameCanvas.texts[activeCharIndex == 0 ? TXT_BACK : TXT_DELETE]);
          break;

        case 2: {
          frameRenderer.drawBackground(ggs);

          gs = ggs;
          // nameX leaves room for a rank of up to three digits before each name.
          int rowHeight = 14 + this.textRenderer.getHeight();
          int nameX = 7 + this.textRenderer.stringWidth("999") + 3;
          int scrollY = 0;
          // Scrolls only when the selected row would end below the play area. Example: rowHeight
          // 24 and activeLine 8 end at 216; with playHeight 180, scrollY is -36 and the table
          // moves up by 36 pixels.
          if (rowHeight * (activeLine + 1) > playHeight) {
            scrollY += (playHeight - rowHeight * (activeLine + 1));
          }

          if (scrollY > 0) {
            System.out.println("sipkaaa");
          }

          // The clip starts at -scrollY in translated coordinates, which keeps the visible window
          // on the play area on screen while the content is shifted.
          gs.translate(this.playOffsetX, this.playOffsetY + scrollY);
          gs.setClip(0, -scrollY, this.playWidth, this.playHeight);

          // set once the list has been cut short with a "..." row
          boolean truncated = false;
          boolean selectedHidden = false;
          int scoreRight = this.playWidth - 7 - 3;

          for (int row = 0; row < 9; ++row) {
            int rowY = rowHeight * row;

            // && binds tighter than ||, so a row is drawn in full when a "..." row has already
            // been drawn, when it is the last row, or when the next row's rank is known and
            // follows directly. A row whose successor is unranked or jumps in rank becomes a
            // single "..." row, and every row after it is drawn in full.
            if (truncated || row >= 8
                || hsRank[hsType][row + 1] != -1 && hsRank[hsType][row + 1] <= hsRank[hsType][row] + 1) {

              this.frameRenderer.drawScoreRow(gs, 0, rowHeight * row, this.hsFilled[hsType][row], row == this.activeLine, this);

              String scoreStr = String.valueOf(this.hsScore[hsType][row]);
              int scoreWidth = this.textRenderer.stringWidth(scoreStr);

              // Rows with rank -1 show no number.
              if (this.hsRank[hsType][row] != -1) {
                String rankStr = String.valueOf(this.hsRank[hsType][row]);
                this.drawText(gs, rankStr, nameX - 3 - this.textRenderer.stringWidth(rankStr), rowY + 7);
              }

              String nameStr = this.hsName[hsType][row];
              int maxNameLength = scoreRight - scoreWidth - nameX;
              int length = nameStr.length();
              String name;

              // shorten the name with "..." until it fits in front of the score
              int cut = 0;
              // Tries the whole name first, then drops one character per step and appends "..."
              // until the text is narrower than the space before the score. If no length fits, the
              // first three characters (or fewer for a short name) are shown.
              while (true) {
                if (cut >= length) {
                  name = nameStr.substring(0, length < 3 ? length : 3);
                  break;
                }
                String candidate = nameStr.substring(0, length - cut);
                if (cut > 0) {
                  candidate = candidate.concat("...");
                }
                if (textRenderer.stringWidth(candidate) < maxNameLength) {
                  name = candidate;
                  break;
                }
                cut++;
              }

              this.drawText(gs, name, nameX, rowY + 7);
              this.drawText(gs, scoreStr, scoreRight - scoreWidth, rowY + 7);
            } else {
              this.frameRenderer.drawScoreRow(gs, 0, rowY, false, row == this.activeLine, this);
              this.drawText(gs, "...", nameX, rowY + 7);

              truncated = true;
              // Records whether the selected row is the collapsed one; the right soft key then
              // offers Update instead of Submit.
              selectedHidden = row == this.activeLine;
            }
          }

          // Undoes the translation and restores the full-screen clip so the soft keys are drawn in
          // screen coordinates.
          gs.translate(-this.playOffsetX, -this.playOffsetY - scrollY);
          gs.setClip(0, 0, this.fgW, this.fgH);
          frameRenderer.drawLeftSoftKey(gs, GameMidlet.gameCanvas.texts[this.leftSoftKeyText]);
          frameRenderer.drawRightSoftKey(gs, GameMidlet.gameCanvas.texts[
                         !this.hsLocal[hsType][this.activeLine] && !selectedHidden ? TXT_SUBMIT : TXT_UPDATE]);
          break;
        }

        case 3:
        case 5:
        case 8:
          frameRenderer.drawBackground(ggs);
          this.showDialog(ggs);

          gs = ggs;
          // Draws every other cell of the stripe inside the clipped bar, shifted by animOffset;
          // run advances the offset by one pixel every 100 ms and wraps it at two cells, so the
          // pattern repeats without a jump.
          gs.setClip(this.keyX, this.keyY, this.keyXcount, this.cellSpace);

          firstWriteable = true;
          gs.setColor(this.cellColor);

          for (int i = 0; i <= this.fgW / this.cellSpace; ++i) {
            if (firstWriteable) {
              gs.fillRect(this.cellSpace * i + this.animOffset, this.keyY, this.cellSpace, this.cellSpace);
            }

            firstWriteable = !firstWriteable;
          }

          break;

        case 4:
        case 6:
        case 7:
          this.frameRenderer.drawBackground(ggs);
          this.showDialog(ggs);
          // These dialogs only acknowledge; keyPressed handles the right key in states 4, 6 and 7.
          this.frameRenderer.drawRightSoftKey(ggs, GameMidlet.gameCanvas.texts[TXT_OK]);
          break;

        case 9:
          this.frameRenderer.drawBackground(ggs);
          this.showDialog(ggs);
          MainCanvas.drawYesNo(ggs);
          break;

        default:
          break;
      }


    }

    flushGraphics();
  }

  public final void setTextRenderer(TextRenderer tr) {
    this.textRenderer = tr;
  }

  /**
   * Opens the shared message dialog with dlgText at half the screen height, then lays it out and
   * paints it each frame; dlgText must be non-null because toString is called on it.
   */
  private void showDialog(Graphics gs) {
    String str = new StringBuffer().append("dlgText: ").append(dlgText.toString()).toString();
    MessageDialog.open(MenuFrame.offsetX, MainCanvas.screenHeight >> 1, this.dlgText, null, null, null);
    MessageDialog.show();
    MenuFrame.refreshLayout();
    MessageDialog.paintDialog(gs);
  }



  private void drawText(Graphics gs, String n, int x, int y) {
    this.textRenderer.drawText(gs, x, y, n);
  }

  /**
   * y is the label line; the input box starts one font height lower at nameTextY, and render draws
   * the box there.
   */
  public final void setNameTextY(int y) {
    nameTextFieldY = y;
    nameTextY = nameTextFieldY + textRenderer.getHeight();
  }

  /**
   * The label is drawn five pixels to the right of the box's left edge.
   */
  public final void setNameTextFieldX(int x) {
    nameTextFieldX = x;
    nameTextX = nameTextFieldX + 5;
  }

  public final void setCodeTextFieldY(int y) {
    codeTextFieldY = y;
    codeTextY = codeTextFieldY + textRenderer.getHeight();
  }

  public final void setCodeTextFieldX(int x) {
    codeTextFieldX = x;
    codeTextX = codeTextFieldX + 5;
  }

  /**
   * Handles keys by state. In entry states the number keys act as multi-tap, and other keys move
   * between fields, delete, confirm or go back. In the table they move the selection, switch mode,
   * exit or start a submit or update. In dialogs only the right or fire key acts.
   */
  protected final void keyPressed(int key) {
    int keyAction;

    switch (state) {
      case 0:
      case 1: {
        boolean charKey = true;
        String previousChars = animatedChars;

        // multi-tap letters of the pressed number key
        switch (key) {
          // Key codes 48 to 57 are the digit keys 0 to 9; each maps to the letters it cycles
          // through.
          case 48:
            animatedChars = "0000";
            break;
          case 49:
            animatedChars = "1111";
            break;
          case 50:
            animatedChars = "ABC22";
            break;
          case 51:
            animatedChars = "DEF33";
            break;
          case 52:
            animatedChars = "GHI44";
            break;
          case 53:
            animatedChars = "JKL55";
            break;
          case 54:
            animatedChars = "MNO66";
            break;
          case 55:
            animatedChars = "PQRS7";
            break;
          case 56:
            animatedChars = "TUV88";
            break;
          case 57:
            animatedChars = "WXYZ9";
            break;
          default:
            charKey = false;
            lastKeyPress = 0;
            break;
        }

        // A different key than last time clears the timer, so its first press adds a new character
        // instead of changing the previous one.
        if (!previousChars.equals(animatedChars)) {
          lastKeyPress = 0;
        }


        // Outside the 500 ms window a digit adds a new character. Another key is taken as a
        // command: fire and right are matched by code, and the rest by game action.
        if (lastKeyPress + 500 < System.currentTimeMillis()) {
          if (charKey) {
            typeChar(activeTextField, true);
          } else {
            keyAction = 9999;
            if (!(Math.abs(key) == keyFire || Math.abs(key) == keyRight)) {
              keyAction = getGameAction(key);
            }
            // Right on an empty field gives up entry and returns to the table; on a non-empty
            // field it deletes the character before the cursor.
            if (activeCharIndex == 0 && Math.abs(key) == keyRight) {
              changeState(2);
              render();
            } else if (activeCharIndex == 0 && keyAction == 2 || Math.abs(key) == keyRight) {
              switch (activeTextField) {
                case 0:
                  if (activeCharIndex > 0) {
                    activeCharIndex--;
                    nameText.deleteCharAt(activeCharIndex);
                  }
                  break;
                case 1:
                  if (activeCharIndex > 0) {
                    activeCharIndex--;
                    codeText.deleteCharAt(activeCharIndex);
                  }
                  break;
              }

            } else if (keyAction == 6) {
              if (state == 1 && activeTextField == 0) {
                setEditTexts(nameText.toString(), codeText.toString(), 1);
              }

            } else if (keyAction == 1) {
              if (state == 1 && activeTextField == 1) {
                setEditTexts(nameText.toString(), codeText.toString(), 0);
              }

            } else if (Math.abs(key) == keyFire) {
              if (state == 1) {
                System.out.println("tralala");
                localName = hsName[hsType][activeLine];
                startSyncTask();
              } else {
                state = -1;
                hsName[hsType][activeLine] = nameText.toString();
                localName = hsName[hsType][activeLine];
                saveHS();
                changeState(2);
                render();
              }
            }
          }
        } else {
          // Within the window the same key cycles the last character: pressing 2 three times
          // quickly gives A, then B, then C, and after the last entry of the cycle the offset
          // returns to 0.
          try {
            charOffsetIndex++;
            if (charOffsetIndex == animatedChars.length()) {
              charOffsetIndex = 0;
            }
            typeChar(activeTextField, false);
          } catch (Exception ex) {
            System.out.println("chyba else");
          }
        }

        render();

        // Set after handling any key; because non-digit keys first reset it to 0, the next digit
        // always starts a new character.
        lastKeyPress = System.currentTimeMillis();
        return;
      }
      case 2: {

        keyAction = 9999;
        if (!(Math.abs(key) == keyFire || Math.abs(key) == keyRight)) {
          keyAction = getGameAction(key);
        }

        // Right submits a non-local row, unless that row is the last ranked one with an unranked
        // row after it; every other row goes to the connect prompt in state 9.
        if (Math.abs(key) == keyRight) {
          boolean lastRanked = false;
          if (activeLine < 8 && hsRank[hsType][activeLine] != -1 && hsRank[hsType][activeLine + 1] == -1)
            lastRanked = true;
          if (!hsLocal[hsType][activeLine] && !lastRanked) {
            String str;
            // With no stored code, the code is taken from other filled rows with the same name,
            // but only if all their non-empty codes are equal; otherwise state 4 reports that a
            // code is missing.
            if (hsCode[hsType][activeLine].equals("")) {
              // reuse the code of other entries with the same name if they all agree
              str = hsName[hsType][activeLine];
              String newCode = null;
              for (int i = 0; i < 9; i++) {
                if (hsFilled[hsType][i] && hsName[hsType][i].equals(str) && !hsCode[hsType][i].equals("")) {
                  if (newCode != null) {
                    if (!newCode.equals(hsCode[hsType][i])) {
                      newCode = null;
                      break;
                    }
                  }
                  newCode = hsCode[hsType][i];
                }
              }
              if (newCode != null && !newCode.equals("")) {
                hsCode[hsType][activeLine] = newCode;

              } else {
                changeState(4);
                render();
                return;
              }
            }

            nameText = new StringBuffer(hsName[hsType][activeLine]);
            codeText = new StringBuffer(hsCode[hsType][activeLine]);
            startSyncTask();

            return;
          }
          changeState(9);
          render();
          return;
        }
        // Fire leaves the table through the frame renderer.
        if (Math.abs(key) == keyFire) {
          System.out.println("BEHEHEHEHEHEHEHE");
          GameMidlet.initialized = true;
          frameRenderer.exitHighScores();
          return;
        }
        // Down or digit 8 moves the selection down, and up or digit 2 moves it up, within rows 0
        // to 8.
        if (keyAction == 6 || key == 56) {
          if (activeLine < 8) {
            activeLine++;
            render();
          }
          return;
        }
        if (keyAction == 1 || key == 50) {
          if (activeLine > 0) {
            activeLine--;
            render();
          }
          return;
        }
        // Game actions 2 (left) and 5 (right) switch to the previous or next mode, within 0 to
        // hsCount-1.
        if (keyAction == 2) {
          if (hsType > 0) {
            hsType--;
            render();
          }
          return;
        }
        if (keyAction == 5 && hsType < hsCount - 1) {
          hsType++;
          render();
        }
        return;
      }

      // From the missing-code message, right opens state 1 with the cursor in the code field.
      case 4:
        if (Math.abs(key) == keyRight) {
          changeState(1);
          setEditTexts(hsName[hsType][activeLine], hsCode[hsType][activeLine], 1);
          render();
          return;
        }
        break;

      case 6:
        if (Math.abs(key) == keyRight) {
          changeState(2);
          render();
          return;
        }
        break;
      // From the wrong-code message, right returns to the missing-code message, which leads back
      // to code entry.
      case 7:
        if (Math.abs(key) == keyRight) {
          changeState(4);
          render();
        }
        break;
      // At the connect prompt, right returns to the table and fire shows the connecting dialog and
      // starts an HSSaver in the background.
      case 9:
        if (Math.abs(key) == keyRight) {
          changeState(2);
          render();
          return;
        } else if (Math.abs(key) == keyFire) {
          changeState(8);
          HSSaver th = new HSSaver(this);
          th.start();
          return;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Replaces both buffers, makes the given field active, puts the cursor at its end and restarts
   * the multi-tap cycle.
   */
  private void setEditTexts(String name, String code, int field) {
    nameText = new StringBuffer(name);
    codeText = new StringBuffer(code);
    activeTextField = field;
    charOffsetIndex = 0;
    if (activeTextField == 0) {
      activeCharIndex = nameText.length();
    } else {
      activeCharIndex = codeText.length();
    }
  }

  private void startSyncTask(){
        SyncHandler sh = new SyncHandler(this);
        sh.start();
  }

  /**
   * A new character is appended only while the field holds fewer than 8. At the limit the call
   * overwrites the last character with the current multi-tap letter instead. An overwrite always
   * replaces the character just before the cursor.
   */
  private void typeChar(int targetField, boolean typeNewChar) {
    if (typeNewChar) {
      if (activeCharIndex < 8) {
        activeCharIndex++;
        charOffsetIndex = 0;
      } else
        typeNewChar = false;
    }
    switch (targetField) {
      case 0:
        if (typeNewChar) {
          nameText.append(animatedChars.charAt(charOffsetIndex));
        } else {
                try{
          nameText.setCharAt(activeCharIndex - 1, animatedChars.charAt(charOffsetIndex));
           } catch (Exception e) {
            System.out.println("prepisujeme znak");
            System.out.println("activeCharIndex: " + activeCharIndex);
            System.out.println("charOffsetIndex: " + charOffsetIndex);
        }
        }
        break;
      case 1:
        if (typeNewChar) {
          codeText.append(animatedChars.charAt(charOffsetIndex));
        } else {
          codeText.setCharAt(activeCharIndex - 1, animatedChars.charAt(charOffsetIndex));
        }
        break;
    }
  }

/**
 * Each pass yields and redraws. States 0 and 1 toggle the cursor every 500 ms, and states 3, 5 and
 * 8 advance the stripes every 100 ms. changeState clears thread for every other state, so the loop
 * ends at its next check.
 */
public final void run() {
    while (thread == Thread.currentThread()) {
        Thread.yield();
        render();
        switch (state) {
            case 0:
            case 1:
                showCursor = !showCursor;

                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {
                }
                continue;
            case 3:
            case 5:
            case 8:
                animOffset++;
                if (animOffset == cellSpace << 1) {
                    animOffset = 0;
                }

                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
                continue;
            default:
                continue;
        }
    }
}

  /**
   * Leaving the screen clears the midlet's initialized flag and, except in state 3, clears thread
   * so the run loop stops.
   */
  protected final void hideNotify() {
    GameMidlet.initialized = false;
    if (state == 3) return;
    thread = null;
  }

  /**
   * Coming back re-enters the current state, which starts a new animation thread where that state
   * needs one; state 3 keeps its running thread.
   */
  protected final void showNotify() {
    if (state == 3) return;
    changeState(state);
  }

  /**
   * Out-of-range modes are ignored.
   */
  public final void setGameMode(int type) {
    if (type < 0 || type >= hsCount) return;
    hsType = type;
  }

  /**
   * States 0, 1, 3, 5 and 8 get a new animation thread, and an older loop stops because thread no
   * longer refers to it. Every other state clears thread. State 9 uses a fixed English prompt,
   * while the others read from the text table.
   */
  private void changeState(int newState) {
    state = newState;
    switch (state) {
      case 0:
      case 1:
        thread = new Thread(this);
        thread.start();
        return;
      case 3:
        dlgText = GameMidlet.gameCanvas.texts[TXT_WAIT];
        thread = new Thread(this);
        thread.start();
        return;
      case 4:
        dlgText = GameMidlet.gameCanvas.texts[TXT_NO_CODE];
        break;
      case 5:
        dlgText = GameMidlet.gameCanvas.texts[TXT_VERIFYING];
        thread = new Thread(this);
        thread.start();
        return;
      case 6:
        dlgText = GameMidlet.gameCanvas.texts[TXT_MESSAGE];
        break;
      case 7:
        dlgText = GameMidlet.gameCanvas.texts[TXT_WRONG_CODE];
        break;
      case 8:
        dlgText = GameMidlet.gameCanvas.texts[TXT_CONNECTING];
        thread = new Thread(this);
        thread.start();
        return;
      case 9:
        dlgText = "Connect to internet?";
        break;
      default:
        break;
    }
    thread = null;
  }

  /**
   * Sends "add,name,code,key,score" for the given row. Returns -1 when there is no reply or the
   * reply starts with the error prefix, and 1 for any other reply that is not OK. An OK reply
   * returns 0, and the number after the prefix is stored as the server id of row activeLine; a
   * number that fails to parse is ignored.
   */
  private int uploadScore(int nameIndex) {
    String plaintext = download(
        new StringBuffer().append(serviceURL).
        append(
        toHex(xorEncode(
        new StringBuffer().
        append("add,").
        append(hsName[hsType][nameIndex]).
        append(",").
        append(hsCode[hsType][nameIndex]).
        append(",").
        append(buildRSKey()).
        append(",").
        append(String.valueOf(hsScore[hsType][nameIndex])).toString().
        toCharArray()))).
        toString(), true);

    if (plaintext == null ||
        plaintext.startsWith(ERROR)) return -1;

    if (plaintext.startsWith(OK)) {
      try {
        hsIDs[hsType][activeLine] = Integer.parseInt(plaintext.substring(OK.length()));
      } catch (Exception ex) {}
      return 0;
    }

    return 1;
  }

/**
 * Returns the first row of the current mode holding the given server id, or -1.
 */
private int findRecord(int rsID) {
    for (int i = 0; i < 9; i++) {
        if (hsIDs[hsType][i] == rsID) {
            return i;
        }
    }
    return -1;
}

  /**
   * Adds an entry in score order and re-ranks the table. When the entry needs room (a filled entry
   * with fewer than 3 filled rows, or an unfilled one with at most 3), the lowest unfilled row is
   * removed first. Those bounds leave at least one unfilled row in nine, so the search below stops
   * at a valid index.
   */
  private void insertScore(int rkID, String name, String code, int score, boolean filled, boolean local) {
    int toInsert = findInsertIndex(score);
    int filledIn = getFilledInScores();
    if ((filled && filledIn < 3) || (!filled && filledIn <= 3)) {
      // drop the lowest unfilled entry to make room
      int j = 8;
      while (hsFilled[hsType][j]) j--;


      // Moves the rows after the removed one up one place and clears their ranks. Example: with j
      // = 5, rows 6 to 8 move to 5 to 7, and row 8's score becomes 0 so any positive score finds a
      // place.
      for (int i = j; i < 8; i++) {
        hsIDs[hsType][i] = hsIDs[hsType][i + 1];
        hsRank[hsType][i] = -1;
        hsName[hsType][i] = hsName[hsType][i + 1];
        hsCode[hsType][i] = hsCode[hsType][i + 1];
        hsScore[hsType][i] = hsScore[hsType][i + 1];
        hsFilled[hsType][i] = hsFilled[hsType][i + 1];
        hsLocal[hsType][i] = hsLocal[hsType][i + 1];
      }

      hsScore[hsType][8] = 0;

      toInsert = findInsertIndex(score);
    }
    if (toInsert != -1) {

      // Moves rows from the insert index down one place; the old row 8 is lost.
      for (int i = 7; i >= toInsert; i--) {
        hsIDs[hsType][i + 1] = hsIDs[hsType][i];
        hsRank[hsType][i + 1] = hsRank[hsType][i];
        hsName[hsType][i + 1] = hsName[hsType][i];
        hsCode[hsType][i + 1] = hsCode[hsType][i];
        hsScore[hsType][i + 1] = hsScore[hsType][i];
        hsFilled[hsType][i + 1] = hsFilled[hsType][i];
        hsLocal[hsType][i + 1] = hsLocal[hsType][i];
      }

      hsIDs[hsType][toInsert] = rkID;
      hsRank[hsType][toInsert] = toInsert + 1;
      hsName[hsType][toInsert] = name;
      hsCode[hsType][toInsert] = code;
      hsScore[hsType][toInsert] = score;
      hsFilled[hsType][toInsert] = filled;
      hsLocal[hsType][toInsert] = local;
      activeLine = toInsert;

      boolean unfilledSeen = false;


      // Re-ranks from the bottom up: filled rows among 6 to 8 with no unfilled row below them get
      // -1, and all other rows get index+1. Example: rows 6 to 8 all filled gives -1 for all
      // three; with row 8 unfilled, rows 6 and 7 get ranks 7 and 8.
      for (int i = 8; i >= 0; i--) {
        if (i >= 6 && !unfilledSeen && hsFilled[hsType][i]) {
          hsRank[hsType][i] = -1;
        } else {
          hsRank[hsType][i] = i + 1;
        }

        if (!hsFilled[hsType][i]) unfilledSeen = true;
      }


    }
  }

  /**
   * Changes the array in place and returns it. The first character is XORed with the array length,
   * and each later one with the original character before it. Example: "ab" has length 2, so 'a'
   * (0x61) becomes 0x63 and 'b' (0x62) becomes 0x62^0x61 = 0x03.
   */
  private static char[] xorEncode(char[] plaintext) {
    char lastChar = (char) plaintext.length;
    for (int i = 0; i < plaintext.length; i++) {
      char key = lastChar;
      lastChar = plaintext[i];
      plaintext[i] ^= key;
    }
    return plaintext;
  }

  /**
   * Prefixes "0x" and writes two uppercase hex digits from the low eight bits of each character,
   * dropping any higher bits. Example: 0x63 and 0x03 give "0x6303".
   */
  private static String toHex(char[] src) {
    String ciphertext = "0x";
    for (int i = 0; i < src.length; i++) {
      byte b1;
      if ((b1 = (byte) ((src[i] >> 4) & 0x0F)) < 10) {
        ciphertext = new StringBuffer().append(ciphertext).append((char) (0x30 + b1)).toString();
      } else {
        ciphertext = new StringBuffer().append(ciphertext).append((char) (('A') + (b1 - 10))).toString();
      }
      byte b2;
      if ((b2 = (byte) (src[i] & 0x0F)) < 10) {
        ciphertext = new StringBuffer().append(ciphertext).append((char) (0x30 + b2)).toString();
      } else {
        ciphertext = new StringBuffer().append(ciphertext).append((char) (('A') + (b2 - 10))).toString();
      }
    }
    return ciphertext;
  }

  /**
   * Mode 0 uses keyCode unchanged; mode 1 appends "2".
   */
  private String buildRSKey() {
    return new StringBuffer().append(keyCode).append(hsType > 0 ? String.valueOf(hsType + 1) : "").toString();
  }

  /**
   * Returns the first row with a strictly lower score, so a tie goes below the existing entry;
   * returns -1 when no row is lower.
   */
  private int findInsertIndex(int targetEntry) {
    for (int i = 0; i < 9; i++) {
      if (targetEntry > hsScore[hsType][i]) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Empty parts between adjacent separators are kept, a trailing empty part after a final
   * separator is dropped, and an empty string gives an empty Vector. Example: "a,,b," gives "a",
   * "", "b".
   */
  private static Vector splitString(String str, char whatToSplit) {
    Vector parts = new Vector();
    char[] chars = str.toCharArray();

    int start = 0;

    for (int i = 0; i < chars.length; ++i) {
      if (chars[i] == whatToSplit) {
        String part = new String(chars, start, i - start);
        start = i + 1;
        parts.addElement(part);
      }
    }

    if (start < chars.length) {
      parts.addElement(new String(chars, start, chars.length - start));
    }

    return parts;
  }


  // without fullResponse only the first 5 characters (the status) are kept
  private static String download(String url, boolean fullResponse) {
    HttpConnection connection = null;
    InputStream stream = null;
    StringBuffer buffer = new StringBuffer();

    try {
      if ((connection = (HttpConnection)Connector.open(url)) == null) {
        new Exception();
      }

      connection.setRequestMethod("GET");
      stream = connection.openInputStream();

      int read = 0;

      while ((read = stream.read()) != -1) {
        if (buffer.length() >= 5 && !fullResponse) {
          continue;
        }
        buffer.append((char)read);
      }

    Thread.yield();


    } catch (Exception ex) {
      return null;
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }

        if (connection != null) {
          connection.close();
        }
      } catch (IOException ex) {}
    }

    return buffer.toString();
  }

  /**
   * Opens the store "HS" plus the mode without creating it and reads its first enumerated record.
   * It remembers that record's id, then reads nine rows in saveHS's field order followed by
   * localName. Any failure, such as a missing store, saves the in-memory table instead, which
   * creates the store on first run.
   */
  private void loadHS() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(
          new StringBuffer().
          append("HS").
          append(hsType).toString(), false);
      RecordEnumeration re = rs.
                             enumerateRecords(null, null,
                                              false);
      hsRSItag[hsType] = re.nextRecordId();
      byte[] data = rs.getRecord(hsRSItag[hsType]);
      DataInputStream dis = new DataInputStream(
          new ByteArrayInputStream(data));
      for (int i = 0; i < 9; i++) {
        hsIDs[hsType][i] = dis.readInt();
        hsRank[hsType][i] = dis.readInt();
        hsName[hsType][i] = dis.readUTF();
        hsCode[hsType][i] = dis.readUTF();
        hsScore[hsType][i] = dis.readInt();
        hsFilled[hsType][i] = dis.readBoolean();
        hsLocal[hsType][i] = dis.readBoolean();
      }
      localName = dis.readUTF();
      rs.closeRecordStore();
    } catch (Exception e) {
      saveHS();
    } finally {
      try {
        rs.closeRecordStore();
      } catch (Throwable ex1) {}
    }
  }

  /**
   * Writes nine rows and then localName, in the order loadHS reads them. The first save adds a
   * record and remembers its id; later saves overwrite that record. Exceptions are ignored.
   */
  public final void saveHS() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(
          new StringBuffer().
          append("HS").
          append(hsType).toString(), true);
      ByteArrayOutputStream baos = new
                                   ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(
          baos);
      for (int i = 0; i < 9; i++) {
        dos.writeInt(hsIDs[hsType][i]);
        dos.writeInt(hsRank[hsType][i]);
        dos.writeUTF(hsName[hsType][i]);
        dos.writeUTF(hsCode[hsType][i]);
        dos.writeInt(hsScore[hsType][i]);
        dos.writeBoolean(hsFilled[hsType][i]);
        dos.writeBoolean(hsLocal[hsType][i]);
      }
      dos.writeUTF(localName);
      if (hsRSItag[hsType] == -1) {
        hsRSItag[hsType] = rs.addRecord(baos.
                                        toByteArray(), 0,
                                        baos.
                                        toByteArray().
                                        length);
      } else {
        rs.setRecord(hsRSItag[hsType], baos.
                     toByteArray(), 0,
                     baos.toByteArray().
                     length);
      }
      rs.closeRecordStore();
    } catch (Exception e) {} finally {
      try {
        rs.closeRecordStore();
      } catch (Throwable ex1) {}
    }
  }

  /**
   * On release, the pending on-screen letter becomes a one-letter multi-tap cycle and is typed as
   * a new character, and the pending index is cleared.
   */
  protected final void pointerReleased(int x, int y) {
    if (this.keyPressed!=-99){
        animatedChars = letters[keyPressed];
        charOffsetIndex = 0;
        this.typeChar(activeTextField, true);
        keyPressed = -99;
    }
  }

  /**
   * Taps in the soft-key bar become the left or right soft key by screen half. In states 0, 1 and
   * 4 the band from screenHeight-cellH to screenHeight-cellW holds grid rows of height cellW. Row
   * 0 holds ten letters from cellX, and row 1 holds nine letters shifted half a cell. Row 2 holds
   * seven letters shifted one and a half cells, and row 3 is a space key seven cells wide.
   * Example: cellW 22, cellX 10, screen height 320 puts row 0 at y 188 to 209, and x 60 gives
   * index (60-10)/22 = 2, "E".
   */
  protected final void pointerPressed(int x, int y) {
      if(y>MainCanvas.screenHeight-MenuFrame.barHeight){
                  if(x<MainCanvas.centerX) keyPressed(MainCanvas.leftKeyBackup);
                  if(x>MainCanvas.centerX) keyPressed(MainCanvas.rightKeyBackup);
      }
    switch (state) {
      case 1:
        if ((y > MainCanvas.screenHeight - cellH) && (y < (MainCanvas.screenHeight - cellW))) {
          keyH = (y - (MainCanvas.screenHeight - cellH)) / cellW;
        } else   {
          break;
        }
          if ((keyH == 0) && (x > cellX) && (x < (cellX + (10 * cellW)))) {
            keyPressed = (x - cellX) / cellW;
            break;
          }
          if ((keyH == 1) && (x > cellX + (cellW >> 1)) && (x < (cellX + (cellW >> 1) + (9 * cellW)))) {
            keyPressed = ((x - (cellX + (cellW >> 1))) / cellW) + 10;
            break;
          }
          if ((keyH == 2) && (x > cellX + cellW + (cellW >> 1)) && (x < (cellX + cellW + (cellW >> 1) + (7 * cellW)))) {
            keyPressed = ((x - cellX - cellW - (cellW >> 1)) / cellW) + 19;
            break;
          }
          if ((keyH == 3) && (x > (cellX + (cellW << 1) + (cellW >> 1))) && (x < ((cellX + (cellW << 1) + (cellW >> 1) + (7 * cellW))))) {
            keyPressed = 26;
            break;
          }
        break;
      case 0:
        if ((y > MainCanvas.screenHeight - cellH) && (y < (MainCanvas.screenHeight - cellW))) {
          keyH = (y - (MainCanvas.screenHeight - cellH)) / cellW;
        } else   {
          break;
        }
          if ((keyH == 0) && (x > cellX) && (x < (cellX + (10 * cellW)))) {
            keyPressed = (x - cellX) / cellW;
            break;
          }
          if ((keyH == 1) && (x > cellX + (cellW >> 1)) && (x < (cellX + (cellW >> 1) + (9 * cellW)))) {
            keyPressed = ((x - (cellX + (cellW >> 1))) / cellW) + 10;
            break;
          }
          if ((keyH == 2) && (x > cellX + cellW + (cellW >> 1)) && (x < (cellX + cellW + (cellW >> 1) + (7 * cellW)))) {
            keyPressed = ((x - cellX - cellW - (cellW >> 1)) / cellW) + 19;
            break;
          }
          if ((keyH == 3) && (x > (cellX + (cellW << 1) + (cellW >> 1))) && (x < ((cellX + (cellW << 1) + (cellW >> 1) + (7 * cellW))))) {
            keyPressed = 26;
            break;
          }
        break;
      case 2:
        // In the table, taps in the mode bar at startLevel switch mode. Taps in the upper half of
        // the list height act as digit 2 (up), and taps in the lower half as digit 8 (down).
        if ((y > GameMidlet.startLevel) && (y < GameMidlet.startLevel + MenuFrame.barHeight)) {
          if ((x > MainCanvas.centerX) && (x < MainCanvas.screenWidth >> 1)) {
            if (hsType > 0) {
              hsType--;
              render();
            }
          }
          if ((x > MainCanvas.screenWidth >> 1) && (x < MainCanvas.screenWidth - MainCanvas.centerX)) {
            if (hsType < hsCount - 1) {
              hsType++;
              render();
            }
          }
        } if ((y > 0) && (y < 0 + ((MainCanvas.screenHeight - GameMidlet.startLevel - MenuFrame.barHeight) >> 1))) {
                  keyPressed(50);
                }
              if ((y > 0 + ((MainCanvas.screenHeight - GameMidlet.startLevel - MenuFrame.barHeight) >> 1)) && (y < 0 + (MainCanvas.screenHeight - GameMidlet.startLevel - MenuFrame.barHeight))) {
                                  keyPressed(56);

                  break;
                }

        break;

      case 4:
          if ((y > MainCanvas.screenHeight - cellH) && (y < (MainCanvas.screenHeight - cellW))) {
          keyH = (y - (MainCanvas.screenHeight - cellH)) / cellW;
        } else   {
          break;
        }
          if ((keyH == 0) && (x > cellX) && (x < (cellX + (10 * cellW)))) {
            keyPressed = (x - cellX) / cellW;
            break;
          }
          if ((keyH == 1) && (x > cellX + (cellW >> 1)) && (x < (cellX + (cellW >> 1) + (9 * cellW)))) {
            keyPressed = ((x - (cellX + (cellW >> 1))) / cellW) + 10;
            break;
          }
          if ((keyH == 2) && (x > cellX + cellW + (cellW >> 1)) && (x < (cellX + cellW + (cellW >> 1) + (7 * cellW)))) {
            keyPressed = ((x - cellX - cellW - (cellW >> 1)) / cellW) + 19;
            break;
          }
          if ((keyH == 3) && (x > (cellX + (cellW << 1) + (cellW >> 1))) && (x < ((cellX + (cellW << 1) + (cellW >> 1) + (7 * cellW))))) {
            keyPressed = 26;
          }
        break;
      default:
        break;
    }
  }

  /**
   * Sends "synchronize,,,key" and returns -1 if nothing comes back, otherwise 1. An OK reply holds
   * '|'-separated "id,name,score" items. Only the first 9-filled items are kept, and each one
   * whose id is not yet in the table is inserted as unfilled and local. A non-numeric id or score
   * throws out of this method.
   */
  static int synchronizeScores(HighScoreCanvas hs) {
    HighScoreCanvas parent = hs;
    String plaintext = download(new StringBuffer()
                                        .append(serviceURL)
                                        .append(toHex(
                                                xorEncode(
                                                new StringBuffer()
                                                .append("synchronize")
                                                .append(",")
                                                .append(",")
                                                .append(",")
                                                .append(parent.buildRSKey())
                                                .toString().toCharArray())))
                                        .toString(),
                                        true);

    if (plaintext == null) return -1;
    Vector scoresReq;
    if (plaintext.startsWith(OK)
        && (scoresReq = splitString(plaintext.substring(OK.length()), '|')).size() != 0) {
      int filled = parent.getFilledInScores();
      while (scoresReq.size() > 9 - filled) {
        scoresReq.removeElementAt(scoresReq.size() - 1);
      }
      for (int i = 0; i < scoresReq.size(); i++) {
        Vector vec = splitString((String) scoresReq.elementAt(i), ',');
        int id = Integer.parseInt((String) vec.elementAt(0));
        String name = (String) vec.elementAt(1);
        int score = Integer.parseInt((String) vec.elementAt(2));

        if (parent.findRecord(id) == -1){
            parent.insertScore(id, name, "", score, false, true);
        }
      }
      boolean ne = false;
      plaintext = serviceURL;
      String s = "getpos";
      Vector newHSids = new Vector();
      // Collects rows with a server id but no rank, bottom row first. newHSids keeps their row
      // indices in the same order as the ids in the "getpos" request.
      for (int i = 8; i >= 0; i--) {
        // entries without a known rank ask the server for their position
        if (parent.hsRank[parent.hsType][i] == -1 && parent.hsIDs[parent.hsType][i] != -1) {
          s = s.concat("," + parent.hsIDs[parent.hsType][i]);
          newHSids.addElement(new Integer(i));
          ne = true;
        }
      }

      if (ne) {
        plaintext = download(plaintext + toHex(xorEncode(s.toCharArray())), true);
        if (plaintext != null) {
          // The reply after the OK prefix is a comma-separated list of positions, matched to rows
          // by order; only positive positions replace a rank.
          plaintext = plaintext.substring(OK.length());
          Vector positions = splitString(plaintext, ',');
          for (int i = 0; i < positions.size(); i++) {
            int rank;
            if (i < newHSids.size() && (rank = Integer.parseInt((String) positions.elementAt(i))) > 0) {
              parent.hsRank[parent.hsType][((Integer) newHSids.elementAt(i)).intValue()] = rank;
            }
          }
        }
      }
    }
    return 1;
  }

  /**
   * Package-level wrappers expose private methods and state to other classes; the buffers and
   * arrays they return are the live fields, so changes made through them change this table.
   */
  static void changeState(HighScoreCanvas hs, int newState) {
    hs.changeState(newState);
  }

  static StringBuffer getNameText(HighScoreCanvas hs) {
    return hs.nameText;
  }

  static StringBuffer getCodeText(HighScoreCanvas hs) {
    return hs.codeText;
  }

  /**
   * Asks the service whether the code belongs to the name; only the five-character status is read.
   * Returns 0 for exactly the OK prefix, -1 for no reply and 1 otherwise.
   */
  static int checkCode(HighScoreCanvas hs, String name, String code) {
      String n = name;
      String c = code;
      String s = download(new StringBuffer().append(serviceURL).append(toHex(xorEncode(new StringBuffer().append("valid,").append(n).append(",").append(c).toString().toCharArray()))).toString(),false);
      if (s == null) return -1;
      if (s.toString().equals(OK)) {
          return 0;
      }
            return 1;
  }

  static String[][] getNames(HighScoreCanvas hs) {
    return hs.hsName;
  }

  static String[][] getCodes(HighScoreCanvas hs) {
    return hs.hsCode;
  }

  static int uploadScore(HighScoreCanvas hs, int nameIndex) {
    return hs.uploadScore(nameIndex);
  }

  static boolean[][] getLocalFlags(HighScoreCanvas hs) {
    return hs.hsLocal;
  }

/**
 * Redraws on every size change except the one that brings the counter to exactly 2.
 */
protected final void sizeChanged(int w, int h) {
    vservDisplaybleSet++;
    if (vservDisplaybleSet == 2) {
      return;
    }
      sizeChangedMainApp(w, h);
  }


}
