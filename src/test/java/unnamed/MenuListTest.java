/*
 * Builds a fresh four-item MenuList from GameCanvas2's font and images before each test, then
 * checks item lookup, capacity and key handling. The private layoutItems and handleKeys are called
 * by reflection and private fields are read through Phone.field, so renaming those members breaks
 * these tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

import app.GameCanvas2;
import app.Phone;

public class MenuListTest
{
  private MenuList menu;

  @Before
  public void makeAMenu()
  {
    Phone.start();
    // The 4 caps the item count: a fifth addAction returns -1.
    menu = new MenuList(GameCanvas2.font, GameCanvas2.cursorImage, GameCanvas2.topImage, GameCanvas2.bottomImage, 4, "title", 0, 0, 0, 106, 10);
  }

  /** Lays the menu out and handles keys as runMenu does, without its loop. */
  private void keys(int keys) throws Exception
  {
    Method layout = MenuList.class.getDeclaredMethod("layoutItems");
    layout.setAccessible(true);
    layout.invoke(menu);
    Method handle = MenuList.class.getDeclaredMethod("handleKeys", int.class);
    handle.setAccessible(true);
    handle.invoke(menu, keys);
  }

  private Object get(String name)
  {
    return Phone.field(menu, name);
  }

  @Test
  public void findsItemsByKey()
  {
    menu.addLabel("label");
    menu.addAction("go", "Go");
    assertEquals("Go", menu.findItem("go").getCaption());
    assertNull(menu.findItem("stop"));
  }

  @Test
  public void aFullMenuTakesNoMoreItems()
  {
    for (int i = 0; i < 4; i++)
      assertEquals(i, menu.addAction("a" + i, "A"));
    assertEquals(-1, menu.addAction("a4", "A"));
  }

  @Test
  public void anActionEndsTheMenuWithItsKeyAndCancelWithThree() throws Exception
  {
    menu.addAction("go", "Go");
    // Key bit 256 on the selected action sets result 2 and puts the action's key in message;
    // 0x4000 then sets result 3.
    keys(256);
    assertEquals(2, get("result"));
    assertEquals("go", menu.message);
    keys(0x4000);
    assertEquals(3, get("result"));
  }

  @Test
  public void upAndDownSkipLabels() throws Exception
  {
    menu.addAction("first", "First");
    menu.addLabel("label");
    menu.addLink("link", "A note");
    menu.addAction("last", "Last");
    // Down from the first action passes over the label and the link to index 3; up from there
    // passes back over both to index 0.
    keys(0x40);
    assertEquals(3, get("selectedIndex"));
    keys(0x2);
    assertEquals(0, get("selectedIndex"));
  }
}
