/*
 * Runs a snake game on a grid of cells: a three-option speed menu first, then play where the snake
 * moves one cell every few frames, grows on the item and ends when it hits a wall or itself.
 * runGame loads images and layout from GameCanvas2, then loops once per frame to read keys, update
 * state (0 menu, 1 playing, 2 wall hit, 3 self hit), step the snake and paint. The snake exists
 * only in the cells array: each body cell points toward the next segment, so the body can be
 * followed from tail to head. resetBoard and placeItem rewrite that shared array and the head,
 * tail and item fields between rounds.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.GameScreen;

public final class MazeGame
{
  /**
   * Step vectors indexed by direction code: 0 up (y minus one), 1 right, 2 down, 3 left. The same
   * codes are stored in cells and pick the head's sprite frame.
   */
  private static int[] dirX = { 0, 1, 0, -1 };
  private static int[] dirY = { -1, 0, 1, 0 };
  public static GameCanvas2 canvas;
  public static Graphics graphics;
  private static Image background;
  private static Image segmentImage;
  private static Image logo;
  private static int spriteWidth;
  private static int spriteHeight;
  private static boolean finished;
  private static boolean quit;
  private static int offsetX;
  private static int offsetY;
  /**
   * Row-major grid of layout[38] columns by layout[39] rows; a cell's index is x + y * layout[38].
   */
  private static int[] cells;
  private static int headX;
  private static int headY;
  private static int tailX;
  private static int tailY;
  private static int boardX;
  private static int boardY;
  private static int cellW;
  private static int cellH;
  /**
   * 0 speed menu, 1 playing, 2 hit the wall, 3 hit the snake's own body; states 2 and 3 show a
   * message and return to 0.
   */
  private static int state;
  private static int snakeLength;
  private static int direction;
  private static int itemX;
  private static int itemY;
  /**
   * Frames left before the next step; it drops by one on each playing frame and is refilled from
   * speedDelays.
   */
  private static int moveTimer;
  /**
   * Frames between steps for each menu option, chosen by menuIndex; option 2 moves every second
   * frame.
   */
  private static int[] speedDelays = { 8, 5, 2 };
  private static int menuX;
  private static int menuY;
  private static int[] optionX;
  private static int[] optionY;
  private static int[] optionWidth;
  /**
   * Direction of the last step actually taken. Turns are checked against it, not against the
   * pending direction, so two quick turns between steps cannot reverse the snake onto its own
   * neck.
   */
  private static int lastDirection;
  private static int menuIndex = 0;
  /**
   * Key bits seen on the previous menu frame, so a held key moves the menu cursor only once.
   */
  private static int lastKeys;

  // cell values: 0-3 direction to the next segment, 4 empty, 5 item
  private static void resetBoard()
  {
    // Every cell becomes empty first, which also removes the previous item.
    for (int i = 0; i < cells.length; i++)
      cells[i] = 4;
    // Starts a two-cell snake facing right in the middle of the grid: on a 16 by 12 grid the head
    // is at (8, 6) and the tail at (7, 6). Both cells hold 1, so the tail's cell points to the
    // head.
    headX = (GameCanvas2.layout[38] / 2);
    headY = (GameCanvas2.layout[39] / 2);
    tailX = (headX - 1);
    tailY = headY;
    snakeLength = 2;
    direction = 1;
    lastDirection = direction;
    cells[(headX + headY * GameCanvas2.layout[38])] = direction;
    cells[(headX - 1 + headY * GameCanvas2.layout[38])] = direction;
    // Called last because it needs the snake already in cells, so the item never lands on it.
    placeItem();
  }

  private static void placeItem()
  {
    // Picks the free cell whose zero-based position, counting free cells from cell 0 and wrapping
    // around, equals target. With three free cells and target 7, two full passes count 0 to 5; the
    // third pass counts 6 at the first free cell and places the item on the second.
    int target = canvas.randomInt(cells.length);
    int count = 0;
    int index = 0;
    int free = 0;
    // -1000 marks no item. It stays there when the grid has no free cell, and drawing skips the
    // item in that case.
    itemX = -1000;
    itemY = -1000;
    do {
      if (cells[index] == 4) {
        free++;
        if (count > target - 1) {
          cells[index] = 5;
          // Pixel position of the cell's top-left corner, the same formula used to draw snake
          // segments.
          itemX = (index % GameCanvas2.layout[38] * cellW + boardX + offsetX);
          itemY = (index / GameCanvas2.layout[38] * cellH + boardY + offsetY);
          break;
        }
        count++;
      }
      index++;
      // After a full pass, count keeps running so the choice wraps around. free is reset on each
      // pass, and a pass that finds no free cell means the grid is full.
      if (index >= cells.length) {
        if (free < 1)
          break;
        index = 0;
        free = 0;
      }
    } while ((itemX == -1000) || (itemY == -1000));
  }

  public static final boolean runGame() {
    quit = false;
    background = GameCanvas2.resources.getImage(24);
    segmentImage = GameCanvas2.resources.getImage(26);
    logo = GameCanvas2.resources.getImage(25);
    // segmentImage is a horizontal strip of seven equal frames: 0 to 3 are the head by direction,
    // 4 the item, 5 body, 6 the menu arrow, as the drawing offsets below select.
    spriteWidth = (segmentImage.getWidth() / 7);
    spriteHeight = segmentImage.getHeight();
    // Layout entries 34 to 41 give the board's screen position, the cell size, the grid size and
    // the sprite offset within a cell.
    offsetX = GameCanvas2.layout[40];
    offsetY = GameCanvas2.layout[41];
    boardX = GameCanvas2.layout[34];
    boardY = GameCanvas2.layout[35];
    cellW = GameCanvas2.layout[36];
    cellH = GameCanvas2.layout[37];
    // Splits the height left after the logo and three text rows into six equal gaps: one above the
    // logo, two below it and one after each option. A 120-pixel background, 40-pixel logo and
    // 12-pixel font give (120 - 40 - 36) / 6 = 7.
    int rowGap = (background.getHeight() - logo.getHeight() - GameCanvas2.font.getMaxHeight() * 3) / 6;
    menuX = (boardX + (background.getWidth() - logo.getWidth()) / 2);
    menuY = (boardY + rowGap);

    int nextY = menuY + (rowGap << 1) + logo.getHeight();
    optionX = new int[3];
    optionY = new int[3];
    optionWidth = new int[3];
    for (int i = 0; i < 3; i++) {
      // Each label is centred across the background by its measured width, which is kept for
      // placing the arrows.
      optionWidth[i] = GameCanvas2.font.measureWidth(GameCanvas2.optionLabels[i], -1, -1);
      optionX[i] = (boardX + (background.getWidth() - optionWidth[i]) / 2);
      optionY[i] = nextY;
      nextY += rowGap + GameCanvas2.font.getMaxHeight();
    }

    // Allocated on each run and released at the end of runGame, so resetBoard cannot run before
    // this.
    cells = new int[GameCanvas2.layout[38] * GameCanvas2.layout[39]];
    GameCanvas2.setCaption(GameCanvas2.snakeTitle);
    GameCanvas2.setBar(GameCanvas2.startLabel, true);
    GameCanvas2.setBar(GameCanvas2.menuLabel, false);
    GameCanvas2.setMode(0);
    resetBoard();
    state = 0;
    finished = false;
    canvas.startFrameTimer();

    do {
      canvas.waitFrame();
      GameCanvas2.renderFrame();
      int keyStates = canvas.getKeyStates();

      if (state == 1) {
        // Only one turn is taken per frame, checked in the order up, down, left, right. Any turn
        // back along lastDirection is ignored.
        if (((keyStates & GameCanvas.UP_PRESSED) != 0) && (lastDirection != 2))
          direction = 0;
        else if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && (lastDirection != 0))
          direction = 2;
        else if (((keyStates & GameCanvas.LEFT_PRESSED) != 0) && (lastDirection != 1))
          direction = 3;
        else if (((keyStates & GameCanvas.RIGHT_PRESSED) != 0) && (lastDirection != 3)) {
          direction = 1;
        }
        // Either these key bits or a paused flag set on the canvas opens the pause menu.
        if (((keyStates & 8192 + 65536) != 0) || (canvas.paused))
        {
          // While the canvas stays paused the loop sleeps in 10 ms steps, so the menu appears only
          // after the canvas is resumed.
          do
          {
            try
            {
              Thread.sleep(10L);
            }
            catch (Throwable t) {
            }
          }
          while (canvas.paused);
          canvas.paused = false;

          int result;
          // Choice 1 returns to the speed menu, 2 and 3 ask for confirmation, and anything else
          // resumes play. A declined confirmation sets -1, so the pause menu is asked again.
          do
          {
            if ((result = canvas.choose(GameCanvas2.pauseTitle, GameCanvas2.pauseOptions, 0)) == 1) {
              resetBoard();
              state = 0;
              GameCanvas2.setBar(GameCanvas2.startLabel, true);
            }
            else if (result == 2) {
              if (canvas.choose(GameCanvas2.leaveGamePrompt, GameCanvas2.promptOptions, 1) == 0) {
                finished = true;
              }
              else
                result = -1;
            }
            else if (result == 3) {
              if (canvas.choose(GameCanvas2.quitPrompt, GameCanvas2.promptOptions, 0) == 0) {
                finished = true;
                quit = true;
              }
              else
                result = -1;
            }
          }
          while (result == -1);
          // Frame timing is restarted after the blocking dialogs, as at the start of runGame.
          canvas.startFrameTimer();
        }
      }
      else if (state == 0) {
        // Menu keys act only when the key bits change, so holding a key moves the cursor by one.
        if (keyStates != lastKeys) {
          if (((keyStates & GameCanvas.UP_PRESSED) != 0) && (menuIndex > 0))
            menuIndex -= 1;
          else if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && (menuIndex < 2))
            menuIndex += 1;
          else if ((keyStates & 8448 + 65536) != 0) {
            // Starting resets the board again and clears any pause flag raised while the menu was
            // showing.
            GameCanvas2.setBar(GameCanvas2.pauseLabel, true);
            resetBoard();
            state = 1;
            canvas.paused = false;
            // The start key may still be held, and would open the pause menu at once.
            canvas.waitKeysReleased(false);
          }
          lastKeys = keyStates;
        }
      }
      // These key bits ask to leave the game in any state; the prompt's default choice is 1, and
      // only an answer of 0 ends the loop.
      if (((keyStates & 16384 + 131072) != 0) && 
        (canvas.choose(GameCanvas2.leaveGamePrompt, GameCanvas2.promptOptions, 1) == 0))
      {
        finished = true;
      }

      if (state == 1) {
        // With menuIndex 1 the timer is refilled with 5, so the snake steps once every five
        // frames.
        moveTimer--;
        if (moveTimer < 1) {
          lastDirection = direction;
          // The old head cell gets the direction being taken before the head moves, so following
          // directions from the tail still reaches the new head.
          cells[(headX + headY * GameCanvas2.layout[38])] = direction;
          headX += dirX[direction];
          headY += dirY[direction];

          // Leaving the grid ends the round with state 2 while the head is left outside it; the
          // board is reset before anything is drawn again.
          if ((headX > -1) && (headX < GameCanvas2.layout[38]) && (headY > -1) && (headY < GameCanvas2.layout[39]))
          {
            // Any code from 0 to 3 is a body cell. The tail has not moved yet, so stepping into
            // the tail's cell also counts as a hit.
            if (cells[(headX + headY * GameCanvas2.layout[38])] <= 3) {
              state = 3;
            }
            else {
              // The item check must read the cell before it is overwritten with the new head's
              // direction.
              boolean ate = cells[(headX + headY * GameCanvas2.layout[38])] == 5;
              cells[(headX + headY * GameCanvas2.layout[38])] = direction;

              if (!ate) {
                // The tail's direction is read before its cell is cleared, then the tail follows
                // it one cell. On eating, the tail stays put, so the snake grows by one.
                int tailDir = cells[(tailX + tailY * GameCanvas2.layout[38])];
                cells[(tailX + tailY * GameCanvas2.layout[38])] = 4;
                tailX += dirX[tailDir];
                tailY += dirY[tailDir];
              }
              else {
                snakeLength += 1;
                placeItem();
              }
            }
          }
          else
            state = 2;
          // Added rather than assigned, so the timer is refilled after each step.
          moveTimer += speedDelays[menuIndex];
        }
      }
      // Only menu and play frames are painted; in states 2 and 3 the last painted frame stays
      // under the message.
      if ((canvas.isShown()) && ((state == 1) || (state == 0))) {
        canvas.beginPaint();
        // The clip is reset to the full 128 by 128 screen, since the sprite code below narrows it
        // each time.
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(background, boardX, boardY, 0);

        if (state == 1) {
          if ((itemX != -1000) && (itemY != -1000)) {
            graphics.setClip(itemX, itemY, spriteWidth, spriteHeight);
            // Each sprite is drawn by clipping to one frame's cell and shifting the strip left by
            // the frame number times the frame width; frame 4 is the item.
            graphics.drawImage(segmentImage, itemX - (spriteWidth << 2), itemY, 0);
          }

          // Walks from the tail along each cell's direction until it reaches the head, drawing
          // frame 5 for every body cell. This needs the chain from tail to head to be unbroken.
          int tx = tailX; for (int ty = tailY; (tx != headX) || (ty != headY); ) {
            int dir = cells[(tx + ty * GameCanvas2.layout[38])];
            int px = tx * cellW + boardX + offsetX;
            int py = ty * cellH + boardY + offsetY;
            tx += dirX[dir];
            ty += dirY[dir];
            graphics.setClip(px, py, spriteWidth, spriteHeight);
            graphics.drawImage(segmentImage, px - spriteWidth * 5, py, 0);
          }
          int hx = headX * cellW + boardX + offsetX;
          int hy = headY * cellH + boardY + offsetY;
          graphics.setClip(hx, hy, spriteWidth, spriteHeight);
          // The head uses frame 0 to 3, matching its direction.
          graphics.drawImage(segmentImage, hx - spriteWidth * direction, hy, 0);
        }
        if (state == 0) {
          int rowHeight = GameCanvas2.font.getMaxHeight();
          graphics.setClip(0, 0, 128, 128);
          graphics.drawImage(logo, menuX, menuY, 0);
          for (int i = 0; i < 3; i++) {
            GameCanvas2.font.drawText(graphics, optionX[i], optionY[i], GameCanvas2.optionLabels[i], -1, -1);

            if (i == menuIndex) {
              // Arrows use frame 6. The left one leaves a one-sprite gap before the label, the
              // right one starts one sprite after it, and both are centred on the text row.
              int leftX = optionX[i] - (spriteWidth << 1);
              int arrowY = optionY[i] + (rowHeight - spriteHeight) / 2;
              graphics.setClip(leftX, arrowY, spriteWidth, spriteHeight);
              graphics.drawImage(segmentImage, leftX - spriteWidth * 6, arrowY, 0);

              int rightX = optionX[i] + optionWidth[i] + spriteWidth;
              graphics.setClip(rightX, arrowY, spriteWidth, spriteHeight);
              graphics.drawImage(segmentImage, rightX - spriteWidth * 6, arrowY, 0);
            }
          }
        }
        canvas.endPaint();
        canvas.flushGraphics();
      }
      canvas.endFrame();
      // A finished round shows its message, then returns to the speed menu with a new board.
      if ((state != 1) && (state != 0)) {
        String message = null;
        // State 3 (self collision) uses biteMessage and state 2 (wall) uses wallMessage, each with
        // the length filled in.
        if (state == 3)
          message = GameScreen.replaceAll(GameCanvas2.biteMessage, "$LEN", Integer.toString(snakeLength));
        if (state == 2)
          message = GameScreen.replaceAll(GameCanvas2.wallMessage, "$LEN", Integer.toString(snakeLength));
        canvas.choose(message, GameCanvas2.okLabel, 0);
        resetBoard();
        state = 0;
        GameCanvas2.setBar(GameCanvas2.startLabel, true);
      }
    } while (!finished);

    // The large arrays and images are released between games, while menuIndex is kept, so the
    // speed choice carries over to the next run.
    cells = null;
    segmentImage = null;
    background = null;
    logo = null;
    optionX = null;
    optionY = null;
    System.gc();
    GameCanvas2.setMode(1);
    // True only when the quit prompt was confirmed; leaving through the other prompts returns
    // false.
    return quit;
  }
  static
  {
    menuIndex = 0;
  }
}
