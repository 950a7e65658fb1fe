/*
 * Shows six icons in a two-row, three-column grid with a selector frame the player moves between
 * them, and returns the chosen index, or 6 on quitting. initLayout must run first: it loads the
 * images and computes each icon's home slot and an off-screen target, and animateIn interpolates
 * between these to slide the icons in or out. runMenu runs a per-frame loop that reads keys,
 * slides the selector over three steps, advances each icon's frame animation and paints through
 * drawMenu. A matching left/right key sequence shows the debug log through MessageScreen and then
 * restores the menu's bars and caption.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.DebugLog;

public final class MenuCarousel
{
  public static GameCanvas2 canvas;
  public static Graphics graphics;
  private static Image[] icons;
  private static Image selectorImage;
  private static int itemWidth;
  private static int itemHeight;
  private static int selectorWidth;
  private static int selectorHeight;
  private static int selectorOffsetX;
  private static int selectorOffsetY;
  /**
   * Kept between calls, so the menu reopens on the last chosen icon; runMenu sets it to 6 on quit.
   */
  private static int selectedIndex = 0;
  /**
   * Per-icon animation counter in half-frames: the frame shown is itemAnim / 2 of that icon's
   * strip.
   */
  private static int[] itemAnim;
  private static int[] homeX;
  private static int[] homeY;
  private static int[] drawX;
  private static int[] drawY;
  private static int animStep;
  private static int[] targetX;
  private static int[] targetY;
  /**
   * Icon the selector is moving toward; it equals selectedIndex when the selector is at rest.
   */
  private static int cursorIndex;
  /**
   * 0 at rest, then 1 and 2 while the selector slides from selectedIndex to cursorIndex; reaching
   * 3 commits the move.
   */
  private static int moveStep;
  /**
   * Number of steps of CheatCode.sequence matched so far.
   */
  private static int cheatProgress;

  public static final void initLayout()
  {
    cheatProgress = 0;
    // Image 10 is the selector and images 11 to 16 are icon strips. Each strip holds layout[12]
    // frames side by side, so itemWidth is the width of one frame.
    selectorImage = GameCanvas2.resources.getImage(10);
    selectorWidth = selectorImage.getWidth();
    selectorHeight = selectorImage.getHeight();

    icons = new Image[6];
    for (int i = 0; i < 6; i++) {
      icons[i] = GameCanvas2.resources.getImage(i + 11);
    }

    itemWidth = icons[0].getWidth() / GameCanvas2.layout[12];
    itemHeight = icons[0].getHeight();
    selectorOffsetX = ((itemWidth - selectorWidth) / 2);
    selectorOffsetY = ((itemHeight - selectorHeight) / 2);
    homeX = new int[6];
    homeY = new int[6];

    // Three columns with four equal gaps across 128 pixels: icons 32 wide give a gap of 8 and
    // columns at 8, 48 and 88.
    int gapX = (128 - itemWidth * 3) / 4;
    homeX[0] = (homeX[3] = gapX);
    homeX[1] = (homeX[4] = (gapX << 1) + itemWidth);
    homeX[2] = (homeX[5] = gapX + (gapX << 1) + (itemWidth << 1));

    // Two rows with three equal gaps inside the area that starts at layout[0] and is layout[1]
    // high. With top 16, height 96 and icons 32 high, the gap is 10 and the rows sit at 26 and 68.
    int gapY = (GameCanvas2.layout[1] - (itemHeight << 1)) / 3;
    int rowTop = GameCanvas2.layout[0] + gapY;

    homeY[0] = (homeY[1] = homeY[2] = rowTop);
    int rowBottom = GameCanvas2.layout[0] + (gapY << 1) + itemHeight;
    homeY[3] = (homeY[4] = homeY[5] = rowBottom);

    itemAnim = new int[6];
    for (int i = 0; i < 6; i++) {
      itemAnim[i] = 0;
    }

    targetX = new int[6];
    targetY = new int[6];
    drawX = new int[6];
    drawY = new int[6];

    // Outward step for each icon. Columns move left, not at all, or right by half an icon width;
    // the top row moves up and the bottom row down. The middle icons move vertically one and a
    // half times as far, which is how they leave the area.
    int[] dxs = new int[6];
    int[] dys = new int[6];
    int halfW = itemWidth / 2;
    int halfH = itemHeight / 2;

    dxs[0] = (dxs[3] = -halfW);
    dxs[1] = (dxs[4] = 0);
    dxs[2] = (dxs[5] = halfW);
    dys[0] = (dys[2] = -halfH);
    dys[1] = -(halfH * 3 / 2);
    dys[5] = (dys[3] = halfH);
    dys[4] = (halfH * 3 / 2);

    // Targets start at home, so each icon ends a whole number of steps out along its own vector,
    // and all icons take the same number of steps.
    for (int i = 0; i < 6; i++) {
      targetX[i] = homeX[i];
      targetY[i] = homeY[i];
    }

    // push the icons outwards until none of them is visible any more
    int settled;
    do
    {
      settled = 1;
      for (int i = 0; i < 6; i++) {
        targetX[i] += dxs[i];
        targetY[i] += dys[i];

        // An icon still overlaps the area while it intersects both the 128-pixel width and the
        // band from layout[0]; one such icon keeps the loop going for all of them.
        if ((targetX[i] < 128) && (targetX[i] + itemWidth > 0) && (targetY[i] < GameCanvas2.layout[0] + GameCanvas2.layout[1]) && (GameCanvas2.layout[0] < targetY[i] + itemHeight))
        {
          settled = 0;
        }
      }

    }while (settled == 0);
  }

  private static void animateIn(boolean reverse, int mode)
  {
    // Mode 0 slides every icon left by up to four fifths of the screen over 5 steps. Any other
    // mode moves each icon between home and its target over 8 steps.
    int frames = 8;

    if (mode == 0) frames = 5;
    // animStep changes before each drawn frame. A forward run draws steps 1 to frames - 1; a
    // reverse run draws frames - 2 down to 0 and ends with the icons at home.
    animStep = (reverse ? frames - 1 : 0);
    int stepDir = reverse ? -1 : 1;

    while (true) {
      canvas.waitFrame();
      GameCanvas2.renderFrame();
      animStep += stepDir;
      int i;
      if (mode == 0) {
        for (i = 0; i < 6; i++) {
          drawX[i] = (homeX[i] - animStep * 128 / 5);
          drawY[i] = homeY[i];
        }

      }
      else
      {
        for (i = 0; i < 6; i++) {
          // Step 4 of 8 draws an icon halfway between its home and its target.
          drawX[i] = (homeX[i] + (targetX[i] - homeX[i]) * animStep / 8);
          drawY[i] = (homeY[i] + (targetY[i] - homeY[i]) * animStep / 8);
        }
      }

      if (canvas.isShown()) {
        drawMenu();
      }
      canvas.endFrame();

      if ((animStep <= 0) || (animStep >= frames - 1))
        return;
    }
  }

  private static void drawMenu() {
    canvas.beginPaint();
    graphics.setClip(0, GameCanvas2.layout[0], 128, GameCanvas2.layout[1]);
    // The selector is centred on the icon's cell and moves a third of the way toward cursorIndex
    // for each moveStep.
    int baseX = selectorOffsetX + drawX[selectedIndex] + (drawX[cursorIndex] - drawX[selectedIndex]) * moveStep / 3;
    int baseY = selectorOffsetY + drawY[selectedIndex] + (drawY[cursorIndex] - drawY[selectedIndex]) * moveStep / 3;
    graphics.drawImage(selectorImage, baseX, baseY, 0);
    int clipTop = GameCanvas2.layout[0];
    int clipHeight = GameCanvas2.layout[1];
    for (int i = 0; i < 6; i++) {
      int ix = drawX[i];
      int iy = drawY[i];
      int cw = itemWidth;
      int ch = itemHeight;

      // Icons wholly outside the area are skipped. The rest get a clip that is the intersection of
      // their cell and the area, computed by hand because setClip replaces the clip rather than
      // narrowing it.
      if ((ix >= 128) || (0 >= ix + cw) || (iy >= clipTop + clipHeight) || (clipTop >= iy + ch))
      {
        continue;
      }
      if (ix < 0) {
        cw -= 0 - ix;
        ix = 0;
      }
      if (ix + cw > 128)
        cw = 128 - ix;
      if (iy < clipTop) {
        ch -= clipTop - iy;
        iy = clipTop;
      }
      if (iy + ch > clipTop + clipHeight)
        ch = clipTop + clipHeight - iy;
      graphics.setClip(ix, iy, cw, ch);
      // Shifting the strip left by the frame number times itemWidth puts that frame under the
      // clip.
      graphics.drawImage(icons[i], drawX[i] - itemWidth * (itemAnim[i] / 2), drawY[i], 0);
    }

    canvas.endPaint();
    canvas.flushGraphics();
  }

  public static final int runMenu() {
    // The cursor starts on the stored selection, so no slide is pending when the menu opens.
    cursorIndex = selectedIndex;
    GameCanvas2.setCaption(CheatCode.sectionNames[cursorIndex]);
    canvas.startFrameTimer();
    boolean quit = false;
    // Any non-zero mode brings the icons in from their off-screen targets; 5 is not 0, so the
    // 8-step path is used.
    animateIn(true, 5);
    GameCanvas2.setBar(GameCanvas2.carouselIn, true);
    GameCanvas2.setBar(GameCanvas2.carouselOut, false);
    GameCanvas2.setMode(0);

    int lastKeys = 0;
    boolean done = false;
    do { canvas.waitFrame();
      int move = 0;
      int keyStates;
      // Keys act only when their bits change. If several directions are held, the later check
      // wins, so down overrides up, left and right.
      if ((keyStates = canvas.getKeyStates()) != lastKeys) {
        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
          move = 1;
        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
          move = 2;
        if ((keyStates & GameCanvas.UP_PRESSED) != 0)
          move = 3;
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
          move = 4;
        if ((keyStates & 8448 + 65536) != 0)
          done = true;
        if (((keyStates & 16384 + 131072) != 0) && 
          (canvas.choose(GameCanvas2.quitPrompt, GameCanvas2.promptOptions, 0) == 0))
        {
          canvas.paused = false;
          done = true;
          quit = true;
        }
        // left/right key sequence that opens the debug log
        if (keyStates != 0) {
          // Only left and right count toward the sequence. A matching press advances it, a
          // non-matching left or right leaves it as it is, and any other key press starts it over.
          int cheatDir = -1;
          if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
            cheatDir = 0;
          else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
            cheatDir = 1;
          if (cheatDir != -1) {
            if (CheatCode.sequence[cheatProgress] == cheatDir) {
              cheatProgress += 1;
              // A full match resets the progress and joins the log lines with CR LF into one text
              // for the message screen.
              if (cheatProgress >= CheatCode.sequenceLength) {
                cheatProgress = 0;

                String[] lines = DebugLog.readDebugLog();
                try
                {
                  String str = "";
                  for (int i = 0; i < lines.length; i++)
                    str = str.concat(lines[i]).concat("\r\n");
                  MessageScreen.showText(str);
                  // The log leaves its own bars and mode 1; the menu's come back.
                  GameCanvas2.setCaption(CheatCode.sectionNames[cursorIndex]);
                  GameCanvas2.setBar(GameCanvas2.carouselIn, true);
                  GameCanvas2.setBar(GameCanvas2.carouselOut, false);
                  GameCanvas2.setMode(0);
                  canvas.paused = false;
                  canvas.startFrameTimer();
                  canvas.waitFrame();
                }
                catch (Exception e)
                {
                }
              }
            }
          } else {
            cheatProgress = 0;
          }
        }
        lastKeys = keyStates;
      }

      // A loop used as a block so that break can leave it early. While the selector is sliding,
      // key moves are dropped until moveStep reaches 3 and the selection is committed.
      do
      {
        if (moveStep > 0) {
          moveStep += 1;
          if (moveStep < 3) break;
          selectedIndex = cursorIndex;
          moveStep = 0;
        }

        // Left and right step through 0 to 5 and wrap. Up and down jump by three, which swaps rows
        // within a column: index 1 moved up gives -2 + 6 = 4.
        if ((move == 1) && (--cursorIndex < 0)) cursorIndex += 6;
        if (move == 2) cursorIndex = ((cursorIndex + 1) % 6);
        if ((move == 3) && ((cursorIndex -= 3) < 0)) cursorIndex += 6;
        if (move == 4) cursorIndex = ((cursorIndex + 3) % 6);
        if (selectedIndex == cursorIndex) break;
        GameCanvas2.setCaption(CheatCode.sectionNames[cursorIndex]);
        // A real change starts the three-step slide and updates the caption straight away.
        moveStep = 1;
        break;
      }while (true);

      for (int i = 0; i < 6; i++) {
        if (i == selectedIndex) {
          // The selected icon's counter climbs by layout[14] per frame toward (layout[12] - 1) *
          // 2, the last frame, or jumps there when layout[14] is not positive. The other icons
          // fall by layout[15] toward 0, or reset at once.
          if (GameCanvas2.layout[14] > 0) {
            if (itemAnim[i] < GameCanvas2.layout[12] - 1 << 1)
              itemAnim[i] += GameCanvas2.layout[14];
          }
          else itemAnim[i] = (GameCanvas2.layout[12] - 1 << 1);
        }
        else if (GameCanvas2.layout[15] > 0) {
          if (itemAnim[i] > 0)
            itemAnim[i] -= GameCanvas2.layout[15];
        } else {
          itemAnim[i] = 0;
        }
      }
      GameCanvas2.renderFrame();
      if (canvas.isShown())
        drawMenu();
      canvas.endFrame();
    }
    while (!done);
    GameCanvas2.setCaption(null);
    GameCanvas2.setMode(1);
    // Quitting returns 6, one past the last icon, and that value stays stored as the selection.
    if (quit) selectedIndex = 6;
    int chosen = selectedIndex;
    // Icons 0 and 2 and quitting skip the exit animation; the other choices slide the icons
    // outward.
    if ((!quit) && (chosen != 0) && (chosen != 2)) {
      animateIn(false, chosen);
    }
    return selectedIndex;
  }
}
