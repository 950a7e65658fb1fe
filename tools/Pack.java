import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Build step: packs the readable sources in a folder (strings.txt, images.txt, tree.txt and the
 * DejaVu font) into the chunked resource files that ResourceImages reads (r.idx, r.000, ...) and
 * the tree file that ResourceTree reads.
 * Usage: java tools/Pack.java SOURCE_DIR OUTPUT_DIR
 */
public class Pack
{
    /**
     * The chunk count is fixed in r.idx, and an id in images.txt at or above it makes the array
     * index throw.
     */
    static final int CHUNKS = 27;
    /**
     * Font.createFont throws when this file is absent, so the build needs this font installed.
     */
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf";
    /**
     * The glyph order follows this string, so changing it moves every glyph rectangle.
     */
    static final String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        + ".,:;!?-+*/=()[]<>\"'#$%&@_|~^{}\\\u00ab\u00bb\u2014\u2116"
        + "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f"
        + "\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f"
        + "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f"
        + "\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";

    public static void main(String[] args) throws Exception
    {
        File source = new File(args[0]);
        File output = new File(args[1]);
        output.mkdirs();

        // A null chunk is written with size 0 and gets no file.
        byte[][] chunks = new byte[CHUNKS][];
        chunks[0] = font();
        chunks[9] = strings(new File(source, "strings.txt"));
        for (String line : lines(new File(source, "images.txt")))
        {
            String[] f = line.split("\\s+");
            // The format is "id width height colours" with comma-separated hex colours. A repeated
            // id, or 0 or 9, overwrites the earlier chunk.
            chunks[Integer.parseInt(f[0])] = image(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3].split(","));
        }

        // r.idx: the largest chunk file, the chunk count, then file number, offset and size of each
        int largest = 0;
        for (byte[] chunk : chunks)
            largest = Math.max(largest, chunk == null ? 0 : chunk.length);
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(index);
        // Sizes are written as 16-bit values, so each chunk must stay below 65536 bytes.
        out.writeShort(largest);
        out.writeShort(CHUNKS);
        for (int i = 0; i < CHUNKS; i++)
        {
            // Each chunk has its own file with the same number and starts at offset 0 there.
            out.writeByte(i);
            out.writeShort(0);
            out.writeShort(chunks[i] == null ? 0 : chunks[i].length);
            if (chunks[i] != null)
            {
                // one resource a chunk file: its length, then its bytes
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(file);
                data.writeShort(chunks[i].length);
                data.write(chunks[i]);
                // For example, chunk 9 goes to r.009.
                Files.write(new File(output, String.format("r.%03d", i)).toPath(), file.toByteArray());
            }
        }
        Files.write(new File(output, "r.idx").toPath(), index.toByteArray());

        ByteArrayOutputStream tree = new ByteArrayOutputStream();
        writeNode(new DataOutputStream(tree), readTree(lines(new File(source, "tree.txt"))));
        Files.write(new File(output, "tree").toPath(), tree.toByteArray());
    }

    /** Non-empty lines that are not comments. */
    static List<String> lines(File file) throws IOException
    {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                result.add(line);
        return result;
    }

    /** Chunk 9: the count, then an id and a string for each "id TAB text" line. */
    static byte[] strings(File file) throws IOException
    {
        List<String> lines = lines(file);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeShort(lines.size());
        for (String line : lines)
        {
            // A line without a tab makes substring throw.
            int tab = line.indexOf('\t');
            out.writeShort(Integer.parseInt(line.substring(0, tab)));
            out.writeUTF(line.substring(tab + 1));
        }
        return buffer.toByteArray();
    }

    /** A placeholder picture: equal frames side by side, one colour each. */
    static byte[] image(int width, int height, String[] colours) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Leftover columns stay black: a width of 128 with 3 colours gives frames of 42 and 2
        // unfilled columns.
        int frame = width / colours.length;
        for (int i = 0; i < colours.length; i++)
        {
            // Each colour is hex RGB such as "ff0000", and there is no alpha on a TYPE_INT_RGB
            // image.
            g.setColor(new Color(Integer.parseInt(colours[i], 16)));
            g.fillRect(i * frame, 0, frame, height);
        }
        return png(image);
    }

    static byte[] png(BufferedImage image) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ImageIO.write(image, "png", buffer);
        return buffer.toByteArray();
    }

    /**
     * Chunk 0, as BitmapFont reads it: the width of an unknown character, the glyph count, the
     * charset, a rectangle (left, top, width, height) for each glyph in one sheet, then the sheet
     * as PNG. Light glyphs on a transparent sheet; the space is left out of the charset.
     */
    static byte[] font() throws Exception
    {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE)).deriveFont(9f);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        // There is no antialiasing or fractional metrics, so the bounds are measured without
        // either.
        FontRenderContext context = new FontRenderContext(null, false, false);
        // Every glyph cell is 10 pixels high, whatever the font's real height.
        int height = 10;
        // Drawing one pixel above the ascent sets each glyph one row higher in its cell.
        int baseline = metrics.getAscent() - 1;

        int[] rects = new int[CHARSET.length() * 4];
        Rectangle[] bounds = new Rectangle[CHARSET.length()];
        int x = 0;
        for (int i = 0; i < CHARSET.length(); i++)
        {
            bounds[i] = font.createGlyphVector(context, CHARSET.substring(i, i + 1)).getPixelBounds(context, 0, 0);
            // The glyphs sit in one row left to right, and top stays 0 from the array's default.
            rects[i * 4] = x;
            // A glyph with no ink still gets a 1-pixel cell, so no rectangle is empty.
            rects[i * 4 + 2] = Math.max(1, bounds[i].width);
            rects[i * 4 + 3] = height;
            x += rects[i * 4 + 2];
        }

        BufferedImage sheet = new BufferedImage(x, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setFont(font);
        // Light grey is drawn on the transparent ARGB sheet.
        g.setColor(new Color(0xF0F0F0));
        for (int i = 0; i < CHARSET.length(); i++)
        {
            // The clip keeps a glyph's overhang out of its neighbour's cell.
            g.setClip(rects[i * 4], 0, rects[i * 4 + 2], height);
            // Shifting by bounds.x puts the left edge of the ink at the left of the cell.
            g.drawString(CHARSET.substring(i, i + 1), rects[i * 4] - bounds[i].x, baseline);
        }
        byte[] image = png(sheet);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // This is the width of an unknown character, 3 pixels, which the font tests rely on.
        out.writeByte(3);
        out.writeShort(CHARSET.length());
        // writeUTF prefixes the byte length, and each Cyrillic letter takes 2 bytes.
        out.writeUTF(CHARSET);
        for (int value : rects)
            out.writeShort(value);
        out.writeShort(image.length);
        out.write(image);
        return buffer.toByteArray();
    }

    static class Node
    {
        String title;
        List<String> entries = new ArrayList<>();
        List<Node> children = new ArrayList<>();
    }

    /**
     * tree.txt: "+ title" starts a node and "- text" adds an entry, each nested under the node
     * above it with less indentation.
     */
    static Node readTree(List<String> lines)
    {
        List<Node> stack = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        Node root = null;
        for (String line : lines)
        {
            // Tabs and spaces each count as one level of indentation.
            int depth = line.length() - line.stripLeading().length();
            // This drops the marker and the character after it, so "+ title" gives "title". A line
            // shorter than 2 characters throws.
            String text = line.trim().substring(2);
            // Nodes at the same or deeper indentation are popped so that the top of the stack is
            // the parent.
            while (!depths.isEmpty() && depths.get(depths.size() - 1) >= depth)
            {
                stack.remove(stack.size() - 1);
                depths.remove(depths.size() - 1);
            }
            // Any line not starting with "+" is taken as an entry.
            if (line.trim().startsWith("+"))
            {
                Node node = new Node();
                node.title = text;
                // Only one top-level node is kept: another "+" at the outermost depth replaces
                // root.
                if (stack.isEmpty())
                    root = node;
                else
                    stack.get(stack.size() - 1).children.add(node);
                stack.add(node);
                depths.add(depth);
            }
            else
                stack.get(stack.size() - 1).entries.add(text);
        }
        // The result is null when there is no "+" line, and writeNode then throws.
        return root;
    }

    /** One node as ResourceTree reads it; an entry's hash is the MD5 of its text. */
    static void writeNode(DataOutputStream out, Node node) throws Exception
    {
        // Every node gets a zero short and an empty string here, whatever the source holds.
        out.writeShort(0);
        out.writeUTF(node.title);
        out.writeUTF("");
        out.writeShort(node.entries.size());
        for (String entry : node.entries)
        {
            out.writeUTF(entry);
            StringBuilder hash = new StringBuilder();
            // The hash is lower-case hex with two digits a byte: "abc" gives
            // 900150983cd24fb0d6963f7d28e17f72.
            for (byte b : MessageDigest.getInstance("MD5").digest(entry.getBytes(StandardCharsets.UTF_8)))
                hash.append(String.format("%02x", b));
            out.writeUTF(hash.toString());
        }
        out.writeShort(node.children.size());
        // Children follow the parent's entries depth-first, so the recursion goes as deep as the
        // tree.
        for (Node child : node.children)
            writeNode(out, child);
    }
}
