/*
 * Checks that after Phone.start the saved caption is the first section name and the font, string
 * table and tree are loaded.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
  @Test
  public void programStartsIntoTheMainMenu()
  {
    Phone.start();
    assertEquals(CheatCode.sectionNames[0], GameCanvas2.savedCaption);
    assertNotNull(GameCanvas2.font);
    assertEquals("OK", GameCanvas2.stringTable.lookup(40));
    assertNotNull(GameCanvas2.rootTree.children);
  }
}
