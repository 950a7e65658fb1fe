/*
 * Browses a ResourceTree as a modal menu. Row 0 is "[...]", which goes to the parent or exits at
 * the root. The next childCount rows open child nodes, and the remaining rows are the node's
 * entries. run handles keys once per frame, and enterNode slides the old node out and the new one
 * in through slide and drawTree. Choosing an entry opens ListPicker with the node's names and
 * hashes. A confirmed pick is sent through context.request, and a non-empty reply is checked with
 * unnamed.Checksum.verify against GameCanvas2.phoneNumber. Success ends run; a failure shows its
 * code. context and graphics must be set before run.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Hierarchical menu browser bound to a {@link ResourceTree}. Renders a row for the
 * parent, one per child node and one per entry, each with its icon, animates the
 * transitions between nodes and hands entries to {@link ListPicker}.
 */
public final class TreeView
{
    private static ResourceTree currentNode;

    private static int cursor;
    private static int scrollX;

    public static GameCanvas2 context;
    public static Graphics graphics;

    static Image nodeIcon;
    static Image leafIcon;
    static Image moreIcon;

    static int rowCount;
    static int textX;
    static int textWidth;
    static int iconX;

    /**
     * Makes {@code tree} the current node, shows its title as the caption and moves
     * the cursor to the first row. A {@code null} node leaves the previous caption untouched.
     */
    private static void setTree(ResourceTree tree)
    {
        currentNode = tree;

        try
        {
            GameCanvas2.setCaption(currentNode.title);
        }
        catch (Exception e)
        {
        }

        cursor = 0;
    }

    private static void drawTree()
    {
        try
        {
            context.beginPaint();

            int clipY = GameCanvas2.layout[0];
            int clipHeight = GameCanvas2.layout[1];
            int rowHeight = GameCanvas2.layout[13];

            // The window keeps the cursor near the middle and is clamped at both ends. totalRows
            // includes the "[...]" row.
            int halfRows = rowCount / 2;
            int totalRows = 1 + currentNode.childCount + currentNode.entryCount;

            int firstRow;
            if (((firstRow = cursor - halfRows) + rowCount) > totalRows)
            {
                firstRow = totalRows - rowCount + 1;
            }

            if (firstRow < 0)
            {
                firstRow = 0;
            }

            int y = GameCanvas2.layout[0];
            int row = 0;

            // The "[...]" row is drawn only when the window starts at the top.
            if (row >= firstRow)
            {
                graphics.setClip(0, clipY, 128, clipHeight);
                if (scrollX == 0)
                {
                    if (row == cursor)
                    {
                        graphics.drawImage(GameCanvas2.cursorImage, scrollX + iconX, y, 0);
                    }
                }
                graphics.drawImage(moreIcon, scrollX + iconX, y, 0);
                GameCanvas2.font.drawText(graphics, scrollX + textX, y, "[...]", -1, -1);
                y += rowHeight;
            }
            row++;

            if (currentNode.childCount > 0)
            {
                for (int i = 0; i < currentNode.childCount; i++)
                {
                    if (row >= firstRow)
                    {
                        graphics.setClip(0, clipY, 128, clipHeight);
                        if (scrollX == 0)
                        {
                            if (row == cursor)
                            {
                                graphics.drawImage(GameCanvas2.cursorImage, scrollX + iconX, y, 0);
                            }
                        }

                        graphics.drawImage(nodeIcon, scrollX + iconX, y, 0);

                        GameCanvas2.font.drawWrapped(graphics, scrollX + textX, y, scrollX + textX, y, textWidth, rowHeight, currentNode.children[i].title, -1, -1, false);

                        y += rowHeight;
                    }

                    row++;

                    // Stops once the next row would reach the bottom of the clip area.
                    if ((y + rowHeight) >= (clipY + clipHeight))
                    {
                        break;
                    }
                }
            }

            int entries;
            // The entry count is read from entryCopy rather than entryCount.
            if ((entries = currentNode.entryCopy) > 0)
            {
                if (y < (clipY + clipHeight))
                {
                    for (int i = 0; i < entries; i++)
                    {
                        if (row >= firstRow)
                        {
                            graphics.setClip(0, clipY, 128, clipHeight);
                            if (scrollX == 0)
                            {
                                if (row == cursor)
                                {
                                    graphics.drawImage(GameCanvas2.cursorImage, scrollX + iconX, y, 0);
                                }
                            }

                            graphics.drawImage(leafIcon, scrollX + iconX, y, 0);

                            GameCanvas2.font.drawWrapped(graphics, scrollX + textX, y, scrollX + textX, y, textWidth, rowHeight, currentNode.names[i], -1, -1, true);

                            y += rowHeight;
                        }

                        row++;

                        if ((y + rowHeight) >= (clipY + clipHeight))
                        {
                            break;
                        }
                    }
                }
            }

            context.endPaint();
        }
        catch (Exception e)
        {
        }

        context.flushGraphics();
    }

    /**
     * Same six-step motion as ListPicker.slide: offsets 0, 25, 51, 76, 102, 128, with leftward
     * picking the side.
     */
    private static void slide(boolean in, boolean leftward)
    {
        context.startFrameTimer();

        for (int i = 0; i < 6; i++)
        {
            context.waitFrame();

            int step = i * 128 / 5;
            if (in)
            {
                if (leftward)
                {
                    scrollX = step - 128;
                }
                else
                {
                    scrollX = -step + 128;
                }
            }
            else if (leftward)
            {
                scrollX = -step;
            }
            else
            {
                scrollX = step;
            }

            GameCanvas2.renderFrame();

            if (context.isShown())
            {
                drawTree();
            }

            context.endFrame();
        }
    }

    /**
     * The old node leaves on the side opposite the one the new node enters from. Going up
     * (leftward true), the old node slides right and the parent comes in from the left. Entering a
     * child does the mirror image.
     */
    private static void enterNode(ResourceTree node, boolean leftward)
    {
        slide(false, !leftward);

        currentNode = null;
        setTree(node);

        slide(true, leftward);
    }

    /**
     * Drives the tree UI modally. Returns when the user leaves the root node or when
     * a chosen entry, sent via {@link GameCanvas2#request}, is verified successfully.
     */
    public static final void run()
    {
        setTree(GameCanvas2.rootTree);
        GameCanvas2.setBar(GameCanvas2.leftBar, true);
        GameCanvas2.setBar(GameCanvas2.rightBar, false);
        GameCanvas2.setMode(0);

        slide(true, false);

        boolean done = false;
        boolean exit = false;
        int keys;
        int previousKeys = 0;

        context.startFrameTimer();

        do
        {
            context.waitFrame();

            if ((keys = context.getKeyStates()) != previousKeys)
            {
                // Fire and the two extra confirm bits act on the row under the cursor.
                if ((keys & (GameCanvas.FIRE_PRESSED | 8192 | 65536)) != 0)
                {
                    if (cursor == 0)
                    {
                        if (currentNode.parent == null)
                        {
                            exit = done = true;
                        }
                        else
                        {
                            enterNode(currentNode.parent, true);
                        }
                    }
                    else if (cursor < currentNode.childCount + 1)
                    {
                        // Child rows start at 1, so the child index is cursor-1.
                        enterNode(currentNode.children[cursor - 1], false);
                    }
                    else
                    {
                        slide(false, true);

                        // Saved because ListPicker replaces the caption with its own "n / total"
                        // text.
                        String previousCaption = GameCanvas2.savedCaption;

                        String command;
                        String html;
                        String number;

                        // The entry index is cursor-1-childCount; for example, childCount 2 and
                        // cursor 4 give entry 1. Because hashes are passed as values,
                        // ListPicker.selectedValue ends up holding the chosen entry's hash.
                        if ((command = ListPicker.pick(currentNode.names, currentNode.hashes, cursor - 1 - currentNode.childCount)).length() > 0)
                        {
                            // Verification runs only with a non-empty reply and a non-empty number.
                            // Any other outcome returns to the list without a notice.
                            if ((html = context.request(command, ListPicker.selectedValue)) != null && html.length() > 0)
                            {
                                if ((number = GameCanvas2.phoneNumber) != null && number.length() > 0)
                                {
                                    // Shows the wait text before the verification runs.
                                    context.choose(GameCanvas2.waitText, null, -1);

                                    int code = unnamed.Checksum.verify(html, number);
                                    if (code == 0)
                                    {
                                        context.choose(GameCanvas2.successText, GameCanvas2.okLabel, 0);
                                        done = true;
                                    }
                                    else
                                    {
                                        // A non-zero code is appended to the error text in
                                        // brackets, for example " (3)".
                                        context.choose(GameCanvas2.errorText.concat(" (").concat(Integer.toString(code)).concat(")"), GameCanvas2.okLabel, 0);
                                    }
                                }
                            }
                        }

                        // After a success the list stays slid out, since run is about to return.
                        if (!done)
                        {
                            GameCanvas2.setCaption(previousCaption);

                            slide(true, true);
                        }
                    }
                }

                // The cancel bits go up one level, or exit at the root.
                if ((keys & (16384 | 131072)) != 0)
                {
                    if (currentNode.parent == null)
                    {
                        exit = done = true;
                    }
                    else
                    {
                        enterNode(currentNode.parent, true);
                    }
                }

                // Down stops at the last entry row, childCount+entryCount. Left jumps straight to
                // the "[...]" row.
                if ((keys & GameCanvas.UP_PRESSED) != 0 && cursor > 0)
                {
                    cursor--;
                }
                else if (((keys & GameCanvas.DOWN_PRESSED) != 0) && (cursor < (currentNode.childCount + 1 + currentNode.entryCount - 1)))
                {
                    cursor++;
                }
                else if ((keys & GameCanvas.LEFT_PRESSED) != 0)
                {
                    cursor = 0;
                }

                previousKeys = keys;
            }

            // Once done is set, no further frame is drawn.
            if (!done)
            {
                GameCanvas2.renderFrame();

                if (context.isShown())
                {
                    drawTree();
                }

                context.endFrame();
            }
        }
        while (!done);

        GameCanvas2.setCaption(null);
        GameCanvas2.setMode(1);

        // Only leaving from the root slides the tree out here, because after a success it has
        // already slid out before the picker opened.
        if (exit)
        {
            slide(false, false);
        }
    }
}
