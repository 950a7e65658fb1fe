package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple bitmap font with variable-width characters,
 * read from a packed resource chunk.
 */
public final class BitmapFont {

	// *************************************************
	// Implementation
	// *************************************************

	/**
	 * Minimum character width.
	 */
	private int minWidth;

	/**
	 * Width of an unknown character.
	 */
	private int unknownCharWidth;

	/**
	 * Maximum font height.
	 */
	private int maxHeight;

	/**
	 * Characters are separated by this many pixels.
	 */
	public int spacing = 1;

	/** Array of glyph rectangles. For each: left, top, width, height */
	private int[] glyphRects;

	/** Font's glyphs are included in this sheet image */
	private Image sheet;

	/** Number of unique glyphs */
	private int glyphCount;

	/** All supported characters */
	private String charset;

	// *************************************************

	/** Array of text line character offsets */
	private int[] lineStarts;

	/** Active soft-wrapped text */
	private String text;

	/** Number of lines of text */
	public int lineCount;

	/** Starting offset inside the text */
	private int textStart;

	/** Number of characters of text */
	private int textLength;

	/** Width of the "..." text */
	private int ellipsisWidth;

	// *************************************************
	// Implementation
	// *************************************************

	/**
	 * Constructor, fonts are created by loading.
	 */
	protected BitmapFont()
	{
	}

	/**
	 * Read font data from the given stream.
	 */
	private static BitmapFont readFont(DataInputStream u)
	{
		// create font object
		BitmapFont fn = new BitmapFont();
		try {
			// width of unknown characters
			fn.unknownCharWidth = u.readUnsignedByte();
			// number of characters
			fn.glyphCount = u.readUnsignedShort();
			// store available characters
			fn.charset = u.readUTF();
			// must match
			if (fn.charset.length() != fn.glyphCount)
			{
				// Any read failure or count mismatch jumps to the catch below, so a bad chunk
				// yields a null font rather than an exception.
				throw new Throwable();
			}

			// build array of glyph rectangles
			fn.glyphRects = new int[fn.glyphCount << 2];
			fn.maxHeight = 0;
			// Starts high so the first width read replaces it; widths are unsigned shorts and may
			// exceed this start value.
			fn.minWidth = 255;

			// load each glyph rectangle
			int idx = 0, sheetSize, slotCount = fn.glyphCount << 2;
			for (; idx < slotCount; idx++)
			{
				// read subimage data
				fn.glyphRects[idx] = u.readUnsignedShort();
				// calculate metrics
				if (idx%4 == 0x02 && fn.minWidth > fn.glyphRects[idx]) fn.minWidth = fn.glyphRects[idx];
				if (idx%4 == 0x03 && fn.maxHeight < fn.glyphRects[idx]) fn.maxHeight = fn.glyphRects[idx];
			}

			// create single image containing font glyphs
			byte[] data = new byte[sheetSize = u.readUnsignedShort()];
			// load data into buffer
			if (u.read(data) != sheetSize) throw new Throwable();
			// The sheet is built from the bytes that follow the rectangles, so the read order here
			// must match the resource layout.
			fn.sheet = Image.createImage(data,0,sheetSize);

			// ellipsis size
			fn.ellipsisWidth = fn.measureWidth("...",-1,-1);
		}
		catch (Throwable t)
		{
			fn = null;
		}

		// all done
		return fn;
	}

	/**
	 * Load bitmap font from a resource chunk.
	 */
	public static final BitmapFont load(ResourceImages res, int resIndex)
	{
		// Null when reading fails; callers must check before use.
		BitmapFont font;

		// create data stream
		DataInputStream u = new DataInputStream(
			new ByteArrayInputStream(
				res.readChunk(resIndex)));

		// try loading
		font = readFont(u);

		// trigger garbage collection
		System.gc();
		// return the newly loaded font object
		return font;
	}

	/**
	 * Create reusable line-arrays.
	 */
	public final void allocateLines(int maxLines)
	{
		// wrapText writes one entry past the last line start, so maxLines must exceed the largest
		// expected line count by one.
		this.lineStarts = new int[maxLines];
		this.lineCount = 0;
		this.text = null;
	}

	/**
	 * Get maximum glyph height.
	 * @return maximum char image height
	 */
	public final int getMaxHeight()
	{
		return this.maxHeight;
	}

	/**
	 * Width in pixels of a wrapped line, 0 for an invalid line.
	 */
	public final int getLineWidth(int line)
	{
		if (line < 0 || line >= this.lineCount)
			return 0;

		// Line length comes from the next line's start, so this relies on wrapText having stored
		// the closing entry.
		return measureWidth(this.text,getLineStart(line),getLineLength(line));
	}

	/**
	 * Calculate block indicated dimensions.
	 * Text is interpreted to be perfectly clean
	 * of <b>display-related</b> styling and/or syntax.
	 * @param str string to measure
	 * @param blockOffset offset modifier for the text
	 * @param blockMaxLength maximum length until which to measure
	 * @return length in pixels of the given text
	 */
	public final int measureWidth(
		String str, int blockOffset, int blockMaxLength)
	{
		if (str == null || str.length() < 1)
			return 0;

		// number of characters to draw
		int strLength = str.length();
		// An out-of-range offset restarts from 0 and a length of zero or less means the rest of
		// the string; "abc",1,0 measures "bc".
		if (blockOffset<0 || blockOffset >= strLength)
			blockOffset = 0;
		if (blockMaxLength < 1)
			blockMaxLength = 0;
		if (blockMaxLength <= 0 ||
			blockOffset + blockMaxLength >= strLength)
		{
			// the rest of the string
			blockMaxLength = strLength - blockOffset;
		}

		// (1) line length
		int i = 0, lineLength = 0;
		int codeNumber;
		char codeChar;
		// number of non-newline characters
		int lineCharCount = 0;
		boolean includesUnknown = false;
		// measure each character
		for (i = 0; i < blockMaxLength; i++)
		{
			// character index
			codeChar = str.charAt(blockOffset+i);
			if (codeChar == '\r')
			{
				// Carriage returns and newlines get negative codes apart from -1, so they add no
				// width and are not counted as unknown.
				codeNumber = -13;
			}
			else if (codeChar == '\n')
			{
				codeNumber = -10;
			}
			else
			{
				codeNumber = charset.indexOf(codeChar);
			}
			// code
			if (codeNumber > -1)
			{
				// add character's width
				lineLength += glyphRects[(codeNumber<<2)+2];
				// increase length
				lineCharCount++;
				// looks valid
				includesUnknown = false;
			}
			else if (codeNumber == -1)
			{
				// unknown character
				lineLength += unknownCharWidth;
				// this is indeed unknown
				includesUnknown = true;
			}
		}
		// add spacing between line's characters
		// if not single-character line
		if (lineCharCount > 1)
		{
			// Spacing falls only between glyphs: three glyphs of width 5 with spacing 1 give 15 +
			// 2 = 17.
			lineLength += (lineCharCount-1)*spacing;
		}
		// always hide last invalid character
		if (includesUnknown) lineLength -= unknownCharWidth;
		// return total width
		return lineLength;
	}

	/**
	 * Wraps the whole text to fit in the given width.
	 * @param block text to wrap, null clears the wrapped text
	 * @param blockOffset unused
	 * @param blockMaxLength unused
	 * @param maxLineWidth maximum width of a single line
	 * @param bridgeWords tells program to keep words whole on lines
	 */
	public final void wrapText(String block,int blockOffset,int blockMaxLength,int maxLineWidth,boolean bridgeWords)
	{
		// Cleared first so an empty block leaves no stale lines behind.
		this.text = null;
		this.lineCount = 0;
		if (block == null || block.length() < 1)
			return;

		this.text = block;
		// number of characters to draw
		int blockLength = block.length();

		// always wraps the whole text
		this.textStart = 0;
		this.textLength = blockLength;

		// (1) line length
		int lineLength = 0;
		int codeNumber,textOffset = 0;
		char codeChar;
		// number of non-newline characters
		int lineCharCount = 0;
		// word-wrap breakers
		boolean includesUnknown = false;
		// Counts glyphs that follow an unknown character; word bridging only applies once it is
		// above zero.
		int wordLength = 0;
		// first line's starting point
		this.lineStarts[this.lineCount] = this.textStart;
		this.lineCount++;
		// now wrap text to line buffers
		do {
			// character index
			codeChar = text.charAt(this.textStart+textOffset);
			if (codeChar == '\r')
			{
				codeNumber = -13;
			}
			else if (codeChar == '\n')
			{
				codeNumber = -10;
			}
			else
			{
				codeNumber = charset.indexOf(codeChar);
			}

			// code
			if (codeNumber == -13)
			{
				// ignore and wrap
				this.lineStarts[this.lineCount] = this.textStart+textOffset;
				// Only '\r' starts a new line; '\n' is skipped without wrapping or adding width.
				this.lineCount++;
				lineLength = 0;
				lineCharCount = 0;
			}
			else if (codeNumber == -1)
			{
				// unknown character
				lineCharCount = 0;
				// Unlike glyphs, unknown characters wrap on reaching the width exactly, not only
				// on exceeding it.
				if (lineLength+this.unknownCharWidth >= maxLineWidth)
				{
					// wrap
					this.lineStarts[this.lineCount] = this.textStart+textOffset;
					this.lineCount++;
					// reset line size
					lineLength = 0;
				}
				lineLength += this.unknownCharWidth;
				// this is indeed unknown
				includesUnknown = true;
			}
			else if (codeNumber > -1)
			{
				// Spacing is counted before the glyph here, so a line fits when its widths plus
				// one spacing per glyph stay within maxLineWidth.
				if (lineLength+this.spacing+this.glyphRects[(codeNumber<<2)+2] > maxLineWidth)
				{
					if (bridgeWords && wordLength > 0)
					{
						// move the unfinished word to the next line, and measure from its first glyph
						textOffset -= lineCharCount;
						codeNumber = charset.indexOf(text.charAt(this.textStart+textOffset));
					}
					// wrap
					lineCharCount = 0;
					this.lineStarts[this.lineCount] = this.textStart+textOffset;
					this.lineCount++;
					// reset line size
					lineLength = 0;
					wordLength = 0;
				}
				// add character's width with spacing
				lineLength += this.glyphRects[(codeNumber<<2)+2] + this.spacing;
				// increase length
				lineCharCount++;
				// looks valid
				if (includesUnknown)
				{
					// increase continuous word length
					wordLength++;
					// clear invalid chars space
					includesUnknown = false;
				}
			}

			textOffset++;
		} while (textOffset < this.textLength);

		// handle last line properly: stores the end offset so getLineLength can compute the last
		// line, even one that ends with an unknown character; the line count itself is not raised.
		this.lineStarts[this.lineCount] = this.textStart+this.textLength;
	}

	/**
	 * Retrieve a line's length.
	 */
	public final int getLineLength(int lineIndex)
	{
		// Returns -1 for an invalid index, which measureWidth and drawText then treat as the rest
		// of the string.
		if (lineIndex <= -1 || lineIndex >= this.lineCount)
		{
			return -1;
		}
		return this.lineStarts[lineIndex+1]-this.lineStarts[lineIndex];
	}

	/**
	 * Retrieve a line's start.
	 */
	public final int getLineStart(int lineIndex)
	{
		if (lineIndex <= -1 || lineIndex >= this.lineCount)
		{
			return -1;
		}
		return this.lineStarts[lineIndex];
	}

	/**
	 * Draw indicated wrapped line.
	 */
	public final void drawLine(Graphics g,int x,int y,int lineIndex)
	{
		if (lineIndex < 0 || lineIndex >= this.lineCount)
			return;

		// draw text
		drawText(g,x,y,this.text,
			getLineStart(lineIndex),
			getLineLength(lineIndex));
	}

	/**
	 * Draw indicated block.
	 * Text is interpreted to be perfectly clean
	 * of <b>display-related</b> styling and/or syntax.
	 */
	public final void drawText(Graphics g, int x, int y,
		String str, int blockOffset, int blockMaxLength)
	{
		if (str == null || str.length() < 1)
			return;
		if (g == null)
			return;

		// number of characters to draw
		int strLength = str.length();
		if (blockOffset<0 || blockOffset >= strLength)
			blockOffset = 0;
		if (blockMaxLength < 1)
			blockMaxLength = 0;
		if (blockMaxLength <= 0 ||
			blockOffset + blockMaxLength >= strLength)
		{
			// the rest of the string
			blockMaxLength = strLength - blockOffset;
		}

		// now draw
		int i = 0, drawX = x, drawY = y;
		int codeNumber;
		char codeChar;
		// draw each character
		for (i = 0; i < blockMaxLength; i++)
		{
			// character index
			codeChar = str.charAt(blockOffset+i);
			if (codeChar == '\r')
			{
				codeNumber = -13;
			}
			else if (codeChar == '\n')
			{
				codeNumber = -10;
			}
			else
			{
				codeNumber = charset.indexOf(codeChar);
			}

			// draw
			if (codeNumber < 0)
			{
				// unknown character
				// (draw nothing)
				drawX += codeNumber == -1 ? unknownCharWidth : 0;
				continue;
			}
			// Converts a glyph number into the index of its first rectangle slot.
			codeNumber = codeNumber<<2;

			// clip to indicated glyph's rect
			g.setClip(drawX,drawY,
				this.glyphRects[codeNumber+2],
				this.glyphRects[codeNumber+3]);

			// clipped anchor
			g.drawImage(this.sheet,
				drawX - this.glyphRects[codeNumber],
				drawY - this.glyphRects[codeNumber+1],
				0);

			// offset between characters
			drawX += this.glyphRects[codeNumber+2] + this.spacing;
		}
	}

	/**
	 * Draw the whole text inside the given clipping area,
	 * optionally ending it with "..." when it doesn't fit.
	 * Text is interpreted to be perfectly clean
	 * of <b>display-related</b> styling and/or syntax.
	 */
	public final void drawWrapped(Graphics g, int x, int y,
		int clipX, int clipY, int clipWidth, int clipHeight,
		String str, int blockOffset, int blockMaxLength, boolean addEllipsis)
	{
		if (str == null || str.length() < 1)
			return;
		if (g == null)
			return;

		// number of characters to draw
		int strLength = str.length();

		// now draw
		int i = 0, drawX = x, drawY = y, ellipsis = -1;
		int codeNumber;
		char codeChar;
		// draw each character
		for (i = 0; i < strLength; i++)
		{
			// character index
			codeChar = addEllipsis && ellipsis != -1 ? '.' :
				str.charAt(i);
			if (codeChar == '\r')
			{
				codeNumber = -13;
			}
			else if (codeChar == '\n')
			{
				codeNumber = -10;
			}
			else
			{
				codeNumber = charset.indexOf(codeChar);
			}

			// draw
			if (codeNumber < 0)
			{
				// unknown character takes its width
				// (draw nothing)
				if (codeNumber == -1)
					drawX += this.unknownCharWidth;
			}
			else
			{
				codeNumber = codeNumber<<2;

				int glyphX = drawX;
				int glyphY = drawY;
				int glyphWidth = this.glyphRects[codeNumber+2];
				int glyphHeight = this.glyphRects[codeNumber+3];

				if (addEllipsis && ellipsis == -1)
				{
					// Ellipsis starts when the glyph would reach the area reserved for "..." at
					// the right clip edge, unless the rest of the text fits.
					if (glyphX + glyphWidth >= clipX + clipWidth - this.ellipsisWidth
						&& drawX + measureWidth(str, i, 0) > clipX + clipWidth)
					{
						// ellipsize
						ellipsis++;

						// Relies on the charset containing '.'; otherwise the index is -1 and the
						// rectangle lookup fails.
						codeNumber = charset.indexOf(".");
						codeNumber = codeNumber<<2;
						glyphWidth = this.glyphRects[codeNumber+2];
						glyphHeight = this.glyphRects[codeNumber+3];
					}
				}

				// Skips drawing when the glyph rectangle does not overlap the clip area at all.
				if (!(
					glyphX >= clipX + clipWidth ||
					clipX >= glyphX + glyphWidth ||
					glyphY >= clipY + clipHeight ||
					clipY >= glyphY + glyphHeight))
				{
					// limit to inside clipping
					if (glyphX < clipX)
					{
						glyphWidth -= clipX - glyphX;
						glyphX = clipX;
					}
					if (glyphX + glyphWidth > clipX + clipWidth)
					{
						glyphWidth = clipX + clipWidth - glyphX;
					}
					if (glyphY < clipY)
					{
						glyphHeight -= clipY - glyphY;
						glyphY = clipY;
					}
					if (glyphY + glyphHeight > clipY + clipHeight)
					{
						glyphHeight = clipY + clipHeight - glyphY;
					}
					g.setClip(glyphX, glyphY,
						glyphWidth, glyphHeight);

					// clipped anchor
					g.drawImage(this.sheet,
						drawX - this.glyphRects[codeNumber],
						drawY - this.glyphRects[codeNumber+1],
						0);
				}

				// offset between characters
				drawX += this.glyphRects[codeNumber+2] + this.spacing;

				// limited by screen clipping
				if (drawX > clipX + clipWidth) return;
			}

			// see if ellipsizing
			if (ellipsis > -1) ellipsis++;
			// The counter starts at 0 and rises once per character, so at most three dots are
			// drawn before stopping.
			if (ellipsis >= 3) break;
		}
	}

}
