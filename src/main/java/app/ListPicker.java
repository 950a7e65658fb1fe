/*
 * Shows one text entry at a time in a full-screen viewer, with modal key handling. pick counts the
 * non-null entries and opens the first through selectItem, which wraps the text and sets an "n /
 * total" caption. It then loops once per frame: up/down scroll the wrapped lines, left/right slide
 * the page out, step to the neighbouring non-null entry and slide the new page in, and the confirm
 * or cancel keys end the loop. All state is static and shared between calls. context and graphics
 * must be assigned, and loadImages must run, before pick. Screen width and height are taken as 128
 * pixels throughout.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Modal full-screen viewer that shows one text entry at a time, scrolls its lines
 * with up/down and switches between entries with left/right. {@link #selectedValue}
 * receives the value paired with the chosen entry.
 */
public final class ListPicker
{
    /**
     * Every drawing and frame-timing call goes through this field and graphics.
     */
    public static GameCanvas2 context;
    public static Graphics graphics;

    /**
     * Filled at the end of pick from values at the final selected index, even when the user
     * cancels.
     */
    public static String selectedValue;

    private static String[] names;

    /**
     * Text returned by pick. The cancel keys overwrite it with an empty string.
     */
    private static String result;
    private static String current;

    private static int lineCount;

    private static int availableHeight;
    private static int visibleRows;

    /**
     * scrollOffset is the first wrapped line drawn. drawOffset is the horizontal shift applied
     * during slides and is 0 at rest.
     */
    private static int scrollOffset;
    private static int drawOffset;

    private static int totalCount;
    private static int selected;
    private static int selectedNumber;

    /**
     * Also drives the side arrows. When true, stepAnimation pulls the arrows in and then bounces
     * them; when false, it pushes them off-screen. In the key loop it also allows left/right.
     */
    private static boolean scrolling;
    private static int step;
    private static Image[] arrows;
    private static int[] arrowX;
    private static int frame;
    private static int visibleCount;

    /**
     * Two mirrored 12-frame pixel waves, so the two arrows bounce in opposite directions.
     */
    private static int[][] bounceOffsets = new int[][] {
        {0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1},
        {0, -1, -2, -3, -2, -1, 0, 1, 2, 3, 2, 1}
    };

    /**
     * Places both arrows at their resting x and then pushes them apart until the right one is
     * off-screen. Afterwards step is one more than the number of passes, which lets stepAnimation
     * retrace the same distances. Example: if arrowX[1] starts at 100, the passes add 1+2+...+7 =
     * 28 to reach 128, leaving step = 8. stepAnimation then subtracts 7, 6, ..., 0, totalling 28,
     * and the arrow lands back on 100.
     */
    public static final void loadImages()
    {
        arrows = new Image[2];
        arrows[0] = GameCanvas2.resources.getImage(17);
        arrows[1] = GameCanvas2.resources.getImage(18);

        arrowX = new int[2];
        arrowX[0] = GameCanvas2.layout[29];
        arrowX[1] = 128 - GameCanvas2.layout[29] - arrows[1].getWidth();

        step = 1;
        scrolling = false;

        while (arrowX[1] < 128)
        {
            arrowX[0] -= step;
            arrowX[1] += step;
            step++;
        }

        // The text area is the 128-pixel height minus the top margin layout[0], one pixel and
        // layout[5]. Dividing by the row height layout[13] gives the number of whole lines that
        // fit.
        availableHeight = 128 - GameCanvas2.layout[0] - 1 - GameCanvas2.layout[5];
        visibleRows = availableHeight / GameCanvas2.layout[13];
    }

    /**
     * Returns false for a null slot so that moveSelection tries the next one. selected is still
     * updated, so the next try continues from that slot. Setting scrolling to true starts the
     * arrows sliding back in.
     */
    private static boolean selectItem(int index)
    {
        selected = index;
        scrollOffset = 0;
        lineCount = 0;
        scrolling = false;

        if (names[index] == null)
        {
            return false;
        }

        current = names[index];

        // The wrap width leaves a layout[27] margin on each side. The font keeps the wrapped
        // lines, so lineCount is read from it afterwards and drawLine later fetches the lines by
        // index.
        GameCanvas2.font.wrapText(current, -1, -1, 128 - (GameCanvas2.layout[27] << 1), true);

        result = names[index];

        System.gc();

        scrolling = true;

        lineCount = GameCanvas2.font.lineCount;
        visibleCount = (lineCount < visibleRows) ? lineCount : visibleRows;

        // Recomputes the 1-based position among non-null entries. Example: for entries {a, null,
        // c} with index 2, the caption reads "2 / 2".
        int counter = 0;

        for (int i = 0; i < names.length; i++)
        {
            if (names[i] != null)
            {
                counter++;
                if (i == index)
                {
                    selectedNumber = counter;
                }
            }
        }

        GameCanvas2.setCaption(String.valueOf(selectedNumber).concat(" / ").concat(String.valueOf(totalCount)));

        System.gc();

        return true;
    }

    private static void moveSelection(boolean forward)
    {
        // The attempt count is capped at the array length, so an all-null array ends the loop
        // instead of spinning. Indices wrap, so stepping back from 0 lands on the last slot.
        int tries = names.length;
        while (tries-- != 0)
        {
            int index;
            if (forward)
            {
                index = selected + 1;
            }
            else
            {
                index = selected - 1;
            }

            if (index < 0)
            {
                index = names.length - 1;
            }
            else if (index > (names.length - 1))
            {
                index = 0;
            }

            if (selectItem(index))
            {
                break;
            }
        }
    }

    /**
     * Runs once per frame. While scrolling, step counts down toward 0 and the arrows move inward;
     * once step reaches 0, only the bounce frame advances. Otherwise the arrows speed outward
     * until off-screen.
     */
    private static void stepAnimation()
    {
        if (scrolling)
        {
            if (step > 0)
            {
                step--;
                arrowX[0] += step;
                arrowX[1] -= step;
                frame = 0;
            }
            else
            {
                frame = (frame + 1) % bounceOffsets[0].length;
            }
        }
        else if (arrowX[1] < 128)
        {
            arrowX[0] -= step;
            arrowX[1] += step;
            step++;
            frame = 0;
        }
    }

    private static void drawFrame()
    {
        try
        {
            context.beginPaint();

            // Draws at most visibleCount lines, starting at wrapped line scrollOffset and shifted
            // sideways by drawOffset.
            int y = GameCanvas2.layout[0];
            for (int row = 0; row < visibleCount; row++)
            {
                GameCanvas2.font.drawLine(graphics, (GameCanvas2.layout[27] + drawOffset), y, row + scrollOffset);
                y += GameCanvas2.layout[13];
            }

            // The clip is widened to the whole screen so the arrows at y layout[28] are not cut
            // off.
            graphics.setClip(0, 0, 128, 128);

            for (int i = 0; i < 2; i++)
            {
                graphics.drawImage(arrows[i], arrowX[i] + bounceOffsets[i][frame], GameCanvas2.layout[28], 0);
            }

            context.endPaint();
        }
        catch (Exception e)
        {
        }

        context.flushGraphics();
    }

    private static void slide(boolean in, boolean leftward)
    {
        context.startFrameTimer();

        for (int i = 0; i < 6; i++)
        {
            context.waitFrame();

            // Integer division gives distances 0, 25, 51, 76, 102, 128. Sliding in ends at offset
            // 0 and sliding out ends a full screen away. leftward picks the side: for example,
            // sliding in leftward runs -128 to 0, entering from the left.
            int distance = i * 128 / 5;
            if (in)
            {
                if (leftward)
                {
                    drawOffset = distance - 128;
                }
                else
                {
                    drawOffset = -distance + 128;
                }
            }
            else if (leftward)
            {
                drawOffset = -distance;
            }
            else
            {
                drawOffset = distance;
            }

            GameCanvas2.renderFrame();

            stepAnimation();

            if (context.isShown())
            {
                drawFrame();
            }

            context.endFrame();
        }
    }

    /**
     * Runs the picker modally and returns the chosen entry's text, or an empty
     * string if cancelled; {@link #selectedValue} receives the paired value entry.
     */
    public static final String pick(String[] items, String[] values, int initialSelection)
    {
        names = items;

        totalCount = 0;

        for (int i = 0; i < names.length; i++)
        {
            if (names[i] != null)
            {
                totalCount++;
                if (i == initialSelection)
                {
                    selectedNumber = totalCount;
                }
            }
        }

        // If initialSelection points at a null slot, selectItem returns false and nothing is
        // wrapped.
        selectItem(initialSelection);

        slide(true, false);

        // With a single entry, left/right are disabled and the arrows, which selectItem began
        // bringing in, slide back out.
        scrolling = totalCount > 1;

        boolean done = false;

        int oldKeys = 0;
        int keys;

        context.startFrameTimer();

        do
        {
            context.waitFrame();

            // Keys act only when the key state changes, so holding a key triggers one action. Only
            // the first matching branch runs.
            if ((keys = context.getKeyStates()) != oldKeys)
            {
                if ((keys & GameCanvas.UP_PRESSED) != 0 && scrollOffset > 0)
                {
                    scrollOffset--;
                }
                else if ((keys & GameCanvas.DOWN_PRESSED) != 0 && (scrollOffset + visibleRows) < lineCount)
                {
                    scrollOffset++;
                }
                else if ((keys & GameCanvas.LEFT_PRESSED) != 0 && scrolling)
                {
                    // scrolling is cleared first so the arrows retreat during the change;
                    // selectItem sets it again. Left slides the page out to the right and brings
                    // the previous entry in from the left. Right does the mirror image.
                    scrolling = false;
                    slide(false, false);
                    moveSelection(false);
                    slide(true, true);
                }
                else if ((keys & GameCanvas.RIGHT_PRESSED) != 0 && scrolling)
                {
                    scrolling = false;
                    slide(false, true);
                    moveSelection(true);
                    slide(true, false);
                }
                else if ((keys & GameCanvas.FIRE_PRESSED) != 0)
                {
                    done = true;
                }
                else if ((keys & (8192 | 65536)) != 0)
                {
                    done = true;
                }
                else if ((keys & (16384 | 131072)) != 0)
                {
                    result = "";
                    done = true;
                }

                oldKeys = keys;
            }

            GameCanvas2.renderFrame();

            stepAnimation();

            if (context.isShown())
            {
                drawFrame();
            }

            context.endFrame();
        }
        while (!done);

        scrolling = false;

        // A confirmed choice leaves to the left and a cancel leaves to the right.
        if (result.length() > 0)
        {
            slide(false, true);
        }
        else
        {
            slide(false, false);
        }

        current = null;
        System.gc();

        // values must be at least as long as items, since it is indexed by the final selection.
        selectedValue = values[selected];

        return result;
    }
}
