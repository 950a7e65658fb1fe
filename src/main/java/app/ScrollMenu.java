/*
 * Shows a modal, centred list of options and returns the chosen index. choose measures each label
 * and centres it, slides the list in from the right, then loops once per frame. Up/down move with
 * key repeat, the confirm keys end with the selection and the cancel keys end with -1. A selected
 * label wider than the screen gets marquee scrolling (mode 0), driven by scrollOffset and
 * scrollStep in the loop and applied in render. On exit the caption and bar mode are restored, the
 * list slides out and the static references are cleared.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Modal centered option chooser with scrolling long entries.
 */
public final class ScrollMenu
{
    private static int slideX;
    private static int arrowHeight;
    private static int listHeight;
    private static int topY;

    private static int selected;
    private static int itemTotal;
    private static int baseIndex = 0;

    private static int[] labelX;
    private static int[] labelWidths;
    private static int arrowWidth;

    private static String[] labels;

    private static GameCanvas2 context;
    private static Graphics graphics;

    private static int visibleRows;
    private static int waveIndex;
    private static Image upArrow;
    private static Image downArrow;
    private static int[] waveOffsets = {0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1};
    private static int scrollMax;
    private static int scrollOffset;
    private static int scrollStep;
    /**
     * Mode 0 marks the selected label as a marquee; defaultMode 1 draws it still.
     */
    private static int defaultMode = 1;
    private static int mode = defaultMode;

    /**
     * The list always enters and leaves on the right side: in runs x 128 down to 0 and out runs 0
     * up to 128, in steps of 0, 25, 51, 76, 102, 128.
     */
    private static void slide(boolean in, boolean leftward)
    {
        context.startFrameTimer();

        for (int i = 0; i < 6; i++)
        {
            context.waitFrame();

            if (in)
            {
                slideX = -(i * 128 / 5) + 128;
            }
            else
            {
                slideX = (i * 128 / 5);
            }

            GameCanvas2.renderFrame();

            if (context.isShown())
            {
                render();
            }

            context.endFrame();
        }
    }

    private static void render()
    {
        try
        {
            context.beginPaint();

            int clipY = GameCanvas2.layout[0];
            int clipHeight = listHeight;
            int rowHeight = GameCanvas2.layout[13];
            int y = GameCanvas2.layout[0];

            // The window is centred on the selection and clamped at both ends. Example: with 10
            // items and 4 rows, selected 9 gives 9-2=7; since 7+4 exceeds 10 it becomes 6, showing
            // items 6 to 9. Selected 1 gives -1, which is clamped to 0.
            int rowStart;
            if (((rowStart = selected - visibleRows / 2) + visibleRows) > itemTotal)
            {
                rowStart = itemTotal - visibleRows;
            }

            if (rowStart < 0)
            {
                rowStart = 0;
            }

            if (itemTotal > 0)
            {
                int count = visibleRows < itemTotal ? visibleRows : itemTotal;
                for (int row = 0; row < count; row++)
                {
                    graphics.setClip(0, clipY, 128, clipHeight);
                    // The cursor is drawn only at rest, not while the list slides.
                    if (slideX == 0)
                    {
                        if ((rowStart + row) == selected)
                        {
                            graphics.drawImage(GameCanvas2.cursorImage, slideX, y, 0);
                        }
                    }

                    int labelX = ScrollMenu.labelX[rowStart + row];
                    if (mode == 0)
                    {
                        if ((rowStart + row) == selected)
                        {
                            // Only the selected row is shifted, by the current marquee offset.
                            labelX -= scrollOffset;
                        }
                    }

                    GameCanvas2.font.drawWrapped(graphics, slideX + labelX, y, slideX + labelX, y, labelWidths[rowStart + row], rowHeight, labels[rowStart + row], -1, -1, false);

                    y += rowHeight;
                }
            }

            // Arrows appear only when the list overflows, and each only when rows are hidden in
            // its direction. The down arrow subtracts the wave offset, so the two arrows bounce in
            // opposite phase.
            if (itemTotal > visibleRows)
            {
                if (rowStart > 0)
                {
                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(upArrow, 128 - GameCanvas2.layout[33] - arrowWidth, topY + GameCanvas2.layout[33] + waveOffsets[waveIndex], 0);
                }

                if ((rowStart + visibleRows) < itemTotal)
                {
                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(downArrow, 128 - GameCanvas2.layout[33] - arrowWidth, topY + listHeight - arrowHeight - GameCanvas2.layout[33] - waveOffsets[waveIndex], 0);
                }
            }

            context.endPaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        context.flushGraphics();
    }

    /**
     * A selected label wider than 128 switches to marquee mode, with scrollMax equal to the
     * overflow. Any exception falls back to defaultMode.
     */
    private static void resetScroll()
    {
        mode = defaultMode;
        try
        {
            if (labelWidths[selected] > 128)
            {
                mode = 0;
                scrollStep = 1;
                scrollMax = labelWidths[selected] - 128;
                scrollOffset = 0;
            }
        }
        catch (Exception e)
        {
            mode = defaultMode;
        }
    }

    /**
     * Runs the chooser modally. Returns the index of the selected option, or
     * {@code -1} if cancelled.
     */
    public static final int choose(int labelIndex, String[] options)
    {
        context = SB.main;
        graphics = context.graphics;

        if (options == null || options.length < 1)
        {
            return -1;
        }

        // A single option is returned as 0 without showing anything.
        if (options.length < 2)
        {
            return 0;
        }

        labels = options;
        itemTotal = options.length;

        selected = 0;
        mode = defaultMode;

        labelX = new int[itemTotal];
        labelWidths = new int[itemTotal];

        for (int i = 0; i < itemTotal; i++)
        {
            labelWidths[i] = GameCanvas2.font.measureWidth(labels[i], -1, -1);
            // Example: a label 100 wide starts at (128-100)/2 = 14. A label 140 wide gives -6,
            // which is clamped to 0 and then scrolled as a marquee.
            labelX[i] = (128 - labelWidths[i]) / 2;
            if (labelX[i] < 0)
            {
                labelX[i] = 0;
            }
        }
        resetScroll();

        waveIndex = 0;

        topY = GameCanvas2.layout[0];
        // Same height formula as the other list views: screen height minus the top margin, one
        // pixel and layout[5].
        listHeight = 128 - topY - 1 - GameCanvas2.layout[5];
        visibleRows = listHeight / GameCanvas2.layout[13];

        upArrow = GameCanvas2.topImage;
        downArrow = GameCanvas2.bottomImage;

        arrowWidth = upArrow.getWidth();
        arrowHeight = upArrow.getHeight();

        // This bar, mode and caption state is undone after the loop by setCaption(null) and
        // setMode(1).
        GameCanvas2.setBar(GameCanvas2.leftBar, true);
        GameCanvas2.setBar(GameCanvas2.rightBar, false);
        GameCanvas2.setMode(0);
        GameCanvas2.setCaption(GameCanvas2.stringTable.lookup(labelIndex));

        slide(true, false);

        boolean done = false;
        int previousKeys = 0;
        int holdCount = 0;
        int repeatDelay = 0;
        int keys;

        context.startFrameTimer();

        do
        {
            context.waitFrame();

            keys = context.getKeyStates();

            // Key repeat: an action runs on any change of key state, or when the delay runs out.
            // The first repeat waits 10 frames and later repeats come every 2 frames. Example:
            // holding down moves once, again 10 frames later, then every 2 frames.
            if (repeatDelay > 0)
            {
                repeatDelay--;
            }

            if (keys != previousKeys || repeatDelay == 0)
            {
                if ((keys & GameCanvas.UP_PRESSED) != 0 && selected > 0)
                {
                    selected--;
                    resetScroll();
                }
                else if ((keys & GameCanvas.DOWN_PRESSED) != 0 && selected < itemTotal - 1)
                {
                    selected++;
                    resetScroll();
                }
                else if ((keys & (GameCanvas.FIRE_PRESSED | 8192 | 16384 | 65536 | 131072)) != 0)
                {
                    // The cancel bits replace the selection with -1. Fire and the other confirm
                    // bits keep it.
                    if ((keys & (16384 | 131072)) != 0)
                    {
                        selected = -1;
                    }

                    done = true;
                }

                if (keys != previousKeys)
                {
                    previousKeys = keys;
                    holdCount = 1;
                }
                else
                {
                    holdCount++;
                }

                if (holdCount == 1)
                {
                    repeatDelay = 10;
                }
                else
                {
                    repeatDelay = 2;
                }
            }

            // The step reverses when the next offset would pass -30 or scrollMax+30, leaving a
            // 30-pixel pause margin at each end. Example: with scrollMax 20, the offset climbs
            // from 0 to 50 and then falls to -30 before rising again.
            if (mode == 0)
            {
                if ((scrollOffset + scrollStep) < -30 || (scrollOffset + scrollStep) > (scrollMax + 30))
                {
                    scrollStep = -scrollStep;
                }

                scrollOffset += scrollStep;
            }

            GameCanvas2.renderFrame();

            waveIndex = (waveIndex + 1) % waveOffsets.length;

            if (context.isShown())
            {
                render();
            }

            context.endFrame();
        }
        while (!done);

        GameCanvas2.setCaption(null);
        GameCanvas2.setMode(1);

        slide(false, false);

        // References are dropped so the garbage collector can reclaim them. context is fetched
        // again on the next call.
        labels = null;
        labelX = null;
        labelWidths = null;
        upArrow = null;
        downArrow = null;
        context = null;
        graphics = null;

        return selected;
    }
}
