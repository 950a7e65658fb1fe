/*
 * Opens the "r" resources once and checks string lookup, chunk reads and image loading, including
 * what out-of-range input gives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;

public class ResourcesTest
{
  private static ResourceImages resources;

  @BeforeClass
  public static void openTheResources()
  {
    Phone.start();
    resources = new ResourceImages("r");
  }

  @Test
  public void stringTableFindsKnownIdsOnly()
  {
    // Chunk 9 holds the string table, and an id missing from it gives null.
    StringTable strings = StringTable.load(resources, 9);
    assertEquals("OK", strings.lookup(40));
    assertNull(strings.lookup(9999));
    // a chunk that holds no table
    assertNull(StringTable.load(resources, 1));
  }

  @Test
  public void chunksReadInRangeOnly()
  {
    assertNotNull(resources.readChunk(9));
    // Indices -1 and 27 are out of range and read as null.
    assertNull(resources.readChunk(-1));
    assertNull(resources.readChunk(27));
  }

  @Test
  public void imagesLoadOrFallBackToOnePixel()
  {
    Image cursor = resources.getImage(1);
    assertEquals(128, cursor.getWidth());
    assertEquals(10, cursor.getHeight());
    // Where an image cannot be loaded, as for chunk 4 or index 99, a 1-pixel image comes back
    // instead of null.
    assertEquals(1, resources.getImage(4).getWidth());
    assertEquals(1, resources.getImage(99).getHeight());
  }
}
