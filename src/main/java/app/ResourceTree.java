package app;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Tree of menu nodes loaded from a resource. Each node holds a title, a list of
 * named entries with their hashes, and its child nodes.
 */
public final class ResourceTree
{
    /**
     * Each load reads into the shared itemCount, so it is reset here. It then holds the sum of
     * entries over every node in this tree.
     */
    public ResourceTree parent;
    public ResourceTree[] children;
    public String[] names;
    public String[] hashes;
    public String title;
    public int entryCount;
    public int entryCopy;
    public int childCount;

    public static int itemCount = 0;

    private static int visitIndex = 0;
    private static int targetIndex;
    private static String foundName = "";
    public static String hash = "";
    private static int maxChildren = 0;
    private static int loadCount;

    private ResourceTree(ResourceTree parent)
    {
        this.parent = parent;
    }

    /**
     * Builds and returns the tree stored under {@code resourceName}, or {@code null}
     * if it cannot be read.
     */
    public static ResourceTree load(String resourceName)
    {
        ResourceTree root = new ResourceTree(null);
        itemCount = 0;

        try
        {
            loadCount = 0;
            // A missing resource makes getResourceAsStream return null. The first read then
            // throws, and the catch below returns null as it does for any read error.
            DataInputStream stream = new DataInputStream(root.getClass().getResourceAsStream(resourceName));
            root.readNode(stream);
            stream.close();
        }
        catch (Exception e)
        {
            root = null;
        }

        System.gc();

        return root;
    }

    /**
     * Per-node stream layout, read in this order: an unsigned short (skipped), the title, an
     * unused string, the entry count, that many name/hash pairs, the child count, then each child
     * node in full. Children nest depth-first, so the reads must follow the writer's order
     * exactly.
     */
    private void readNode(DataInputStream in) throws IOException
    {
        loadCount++;
        in.readUnsignedShort();
        title = in.readUTF();
        // read but not kept
        in.readUTF();

        entryCount = in.readUnsignedShort();
        // TreeView draws entry rows from entryCopy but moves its cursor by entryCount, so the two
        // must stay equal.
        entryCopy = entryCount;
        if (entryCount > 0)
        {
            itemCount += entryCount;
            names = new String[entryCount];
            hashes = new String[entryCount];

            for (int i = 0; i < entryCount; i++)
            {
                names[i] = in.readUTF();
                hashes[i] = in.readUTF();
            }
        }

        childCount = in.readUnsignedShort();
        if (childCount > 0)
        {
            children = new ResourceTree[childCount];
            for (int i = 0; i < childCount; i++)
            {
                children[i] = new ResourceTree(this);
                children[i].readNode(in);
            }
        }

        if (maxChildren < (childCount + entryCount))
        {
            maxChildren = childCount + entryCount;
        }
    }

    private void search()
    {
        if (entryCount > 0)
        {
            for (int i = 0; i < entryCount; i++)
            {
                // Positions count from 1. They run through a node's own entries before its
                // children's, depth-first.
                visitIndex++;
                if (visitIndex == targetIndex)
                {
                    foundName = names[i];
                    hash = hashes[i];
                    System.err.println("nth_md5 = " + hash);
                    break;
                }
            }
        }

        if ((foundName == null) && (childCount > 0))
        {
            for (int i = 0; i < childCount; i++)
            {
                children[i].search();
                if (foundName != null)
                {
                    break;
                }
            }
        }
    }

    /**
     * Looks up an entry by its depth-first position (wrapped by the total entry
     * count), stores its hash in {@link #hash} and returns its name.
     */
    public final String nameAt(int n)
    {
        // Throws ArithmeticException when the tree holds no entries (itemCount 0). A negative n
        // stays negative after %; a multiple of itemCount is the last position.
        n = n % itemCount;
        targetIndex = (n == 0) ? itemCount : n;
        visitIndex = 0;
        foundName = null;
        hash = null;
        search();
        return foundName;
    }
}
