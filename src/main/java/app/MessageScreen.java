/*
 * Shows a wrapped text in a scrollable page. The text slides in, the up and down keys scroll it
 * with auto-repeat, bobbing images mark lines hidden above or below, and exit keys slide it out
 * again. showText sets the layout from GameCanvas2 and has the shared font wrap the text. drawText
 * then paints the font's lines from scrollPos on, offset by slideOffset during the slides. The
 * static fields are shared by these methods and are released when showText returns.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MessageScreen
{
  /**
   * Twelve-frame cycle of vertical offsets for the scroll markers. The top marker adds the offset
   * and the bottom one subtracts it, so they bob in opposite directions.
   */
  private static int[] waveOffsets = { 0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1 };
  public static GameCanvas2 canvas;
  public static Graphics graphics;
  private static String text;
  private static int scrollPos;
  private static int lineCount;
  private static int visibleLines;
  private static int textTop;
  private static int textHeight;
  private static int lineHeight;
  private static int textWidth;
  private static int slideOffset;
  private static int frame;
  private static int imageWidth;
  private static int imageHeight;
  private static Image topImage;
  private static Image bottomImage;

  /**
   * Runs six frames moving the text horizontally across the 128-pixel screen: in from 128 to 0
   * when in is set, out from 0 to 128 otherwise.
   */
  private static void slide(boolean in, boolean fast)
  {
    canvas.startFrameTimer();
    for (int i = 0; i < 6; i++) {
      canvas.waitFrame();
      if (in)
        slideOffset = (-(i * 128 / 5) + 128);
      else {
        slideOffset =  (i * 128 / 5);
      }
      GameCanvas2.renderFrame();
      if (canvas.isShown()) {
        drawText();
      }
      canvas.endFrame();
    }
  }

  private static void drawText()
  {
    try {
      canvas.beginPaint();
      // No more lines are drawn than fit, and fewer when the text is short; each drawn line is
      // line scrollPos + i of the font's wrapped text.
      int drawCount = lineCount < visibleLines ? lineCount : visibleLines;
      int y = textTop;
      int x = GameCanvas2.layout[16];
      for (int i = 0; i < drawCount; i++) {
        GameCanvas2.font.drawLine(graphics, x + slideOffset, y, i + scrollPos);
        y += lineHeight;
      }

      // The top marker shows only when lines are hidden above and the bottom one only when lines
      // are hidden below; both are inset by layout[33] from the right edge.
      if (scrollPos > 0) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(topImage, 128 - GameCanvas2.layout[33] - imageWidth, textTop + GameCanvas2.layout[33] + waveOffsets[frame], 0);
      }

      if (scrollPos + visibleLines < lineCount) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(bottomImage, 128 - GameCanvas2.layout[33] - imageWidth, textTop + textHeight - imageHeight - GameCanvas2.layout[33] - waveOffsets[frame], 0);
      }

      canvas.endPaint();
    }
    catch (Exception e)
    {
    }
    // Runs even when painting threw.
    canvas.flushGraphics();
  }

  public static final void showText(String newText) {
    frame = 0;
    textTop = GameCanvas2.layout[0];
    // The text area runs from layout[0] down to 1 + layout[5] pixels above the bottom. A 100-pixel
    // area with 12-pixel lines shows 8 lines.
    textHeight = 128 - textTop - 1 - GameCanvas2.layout[5];
    textWidth = 128 - (GameCanvas2.layout[16] << 1);
    lineHeight = GameCanvas2.font.getMaxHeight();
    visibleLines = textHeight / lineHeight;
    topImage = GameCanvas2.topImage;
    bottomImage = GameCanvas2.bottomImage;
    imageWidth = topImage.getWidth();
    imageHeight = topImage.getHeight();
    text = newText;
    // The font keeps the wrapped lines, which drawText reads back by index, and reports how many
    // there are in lineCount.
    GameCanvas2.font.wrapText(text, -1, -1, textWidth, true);
    lineCount = GameCanvas2.font.lineCount;
    scrollPos = 0;

    GameCanvas2.setBar(GameCanvas2.closeLabel, true);
    GameCanvas2.setBar(GameCanvas2.closeLabel, false);
    GameCanvas2.setMode(0);
    GameCanvas2.setCaption(GameCanvas2.stringTable.lookup(104));
    slide(true, false);
    canvas.startFrameTimer();

    int exit = 0;
    int lastKeys = 0;
    int repeatTimer = 0;
    int repeatCount = 0;
    do {
      canvas.waitFrame();
      int keyStates = canvas.getKeyStates();
      if (repeatTimer > 0) {
        repeatTimer--;
      }
      // scroll on a new key press, then repeat while the key is held
      if ((keyStates != lastKeys) || (repeatTimer == 0)) {
        if (((keyStates & GameCanvas.UP_PRESSED) != 0) && (scrollPos > 0))
          scrollPos--;
        else if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && (scrollPos + visibleLines < lineCount))
          scrollPos++;
        else if ((keyStates & 24832 + 65536 + 131072) != 0)
          exit = 1;
        if (keyStates != lastKeys) {
          lastKeys = keyStates;
          repeatCount = 1;
        }
        else {
          repeatCount++;
        }
        // A new press acts at once and then waits 10 frames; a held key repeats every 2 frames
        // after that.
        if (repeatCount == 1)
          repeatTimer = 10;
        else
          repeatTimer = 2;
      }
      GameCanvas2.renderFrame();
      frame = ((frame + 1) % waveOffsets.length);
      if (canvas.isShown()) {
        drawText();
      }
      canvas.endFrame();
    }while (exit == 0);

    GameCanvas2.setCaption(null);
    GameCanvas2.setMode(1);
    slide(false, false);
    text = null;
    topImage = null;
    bottomImage = null;
    System.gc();
  }
}
