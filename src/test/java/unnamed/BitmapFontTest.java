/*
 * Exercises BitmapFont measuring, wrapping and ellipsized drawing against the font in chunk 0 of
 * the "r" resources, with one loaded instance shared by every test. Each wrapText call overwrites
 * the line table that lineCount and the getLine methods read, so each test wraps before it checks
 * lines.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;

public class BitmapFontTest
{
  private static BitmapFont font;

  @BeforeClass
  public static void loadTheFont()
  {
    Phone.start();
    font = BitmapFont.load(new ResourceImages("r"), 0);
    // Runs once for the class, so the wrap tests below all reuse this font and the lines allocated
    // for it.
    font.allocateLines(50);
  }

  private static int width(String text)
  {
    // Offsets of -1 and -1 measure the whole text.
    return font.measureWidth(text, -1, -1);
  }

  @Test
  public void spacingFallsOnlyBetweenGlyphs()
  {
    assertEquals(width("A") + font.spacing + width("B"), width("AB"));
    // Three glyphs carry two spacings, so ABC is the three glyph widths plus twice the spacing.
    assertEquals(width("A") + font.spacing + width("B") + width("C") + font.spacing, width("ABC"));
  }

  @Test
  public void unknownCharactersSeparateAndATrailingOneIsHidden()
  {
    // A space is unknown to this font: between glyphs it adds 3 pixels to the width of AB, and at
    // the end of the text it adds nothing.
    assertEquals(width("AB") + 3, width("A B"));
    assertEquals(width("A"), width("A "));
  }

  @Test
  public void offsetsPickAPartAndABadOffsetStartsOver()
  {
    // Start 1 with count 0 runs to the end, giving BC, while count 1 takes only B.
    assertEquals(width("BC"), font.measureWidth("ABC", 1, 0));
    assertEquals(width("B"), font.measureWidth("ABC", 1, 1));
    // Offset 7 lies past the end of the three-character text, so the whole text is measured.
    assertEquals(width("ABC"), font.measureWidth("ABC", 7, -1));
  }

  @Test
  public void wrappedLinesStayWithinTheWidth()
  {
    font.wrapText("Съешь же ещё этих мягких французских булок, да выпей чаю", -1, -1, 60, false);
    assertTrue(font.lineCount > 2);
    for (int line = 0; line < font.lineCount; line++)
      assertTrue(font.getLineWidth(line) <= 60);
  }

  @Test
  public void bridgingMovesAWordThatFollowsAnUnknownCharacter()
  {
    // a line fits when its glyphs and one spacing for each stay within the width
    int limit = width("AAAA BB") + font.spacing;
    font.wrapText("AAAA BBBB", -1, -1, limit, true);
    assertEquals(2, font.lineCount);
    assertEquals(5, font.getLineStart(1));
    font.wrapText("AAAA BBBB", -1, -1, limit, false);
    assertEquals(7, font.getLineStart(1));
  }

  @Test
  public void carriageReturnBreaksTheLine()
  {
    font.wrapText("AB\rCD", -1, -1, 128, true);
    assertEquals(2, font.lineCount);
    assertEquals(2, font.getLineStart(1));
    assertEquals(2, font.getLineLength(0));
  }

  @Test
  public void lineBoundsAreChecked()
  {
    font.wrapText("AB", -1, -1, 128, true);
    // A line number past the count, or a negative one, gives -1.
    assertEquals(-1, font.getLineStart(1));
    assertEquals(-1, font.getLineLength(-1));
    assertEquals(2, font.getLineLength(0));
    // the end is stored even when the text ends with an unknown character
    font.wrapText("AB ", -1, -1, 128, true);
    assertEquals(3, font.getLineLength(0));
  }

  @Test
  public void onlyATextThatDoesNotFitIsEllipsized()
  {
    int width = width("AB");
    // At exactly the width of AB, drawing with or without the ellipsis gives the same pixels; ABC
    // overflows that width, so the pixels differ.
    assertArrayEquals(drawn("AB", width, false), drawn("AB", width, true));
    assertFalse(Arrays.equals(drawn("ABC", width, false), drawn("ABC", width, true)));
  }

  private static int[] drawn(String text, int width, boolean ellipsis)
  {
    // Renders into a fresh image of the given width and 20 rows and returns its pixels, so two
    // calls can be compared pixel by pixel.
    Image image = Image.createImage(width, 20);
    font.drawWrapped(image.getGraphics(), 0, 0, 0, 0, width, 20, text, -1, -1, ellipsis);
    int[] pixels = new int[width * 20];
    image.getRGB(pixels, 0, width, 0, 0, width, 20);
    return pixels;
  }
}
