/*
 * Drives one shared GameScreen through key mapping, taps, text replacement and random numbers. The
 * keys helper presses a key, samples getKeyStates, then releases it, so each check starts from an
 * empty key state; that relies on a release clearing every key, as releasingAnyKeyClearsAll
 * checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;

public class GameScreenTest
{
  private static GameScreen screen;

  @BeforeClass
  public static void makeAScreen()
  {
    Phone.start();
    screen = new GameScreen();
  }

  private static int keys(int keyCode)
  {
    screen.keyPressed(keyCode);
    int keys = screen.getKeyStates();
    screen.keyReleased(keyCode);
    return keys;
  }

  @Test
  public void keysMapToGameBits()
  {
    // Each pair is a key code and the game bits it must produce; 49 produces none.
    int[][] map = {
      {-1, 0x2}, {50, 0x2}, {-2, 0x40}, {56, 0x40}, {-3, 0x4}, {52, 0x4}, {-4, 0x20}, {54, 0x20},
      {-5, 256}, {53, 256}, {-6, 0x2000}, {-7, 0x4000}, {42, 0x10000}, {35, 0x20000}, {49, 0}};
    for (int[] key : map)
      assertEquals("key " + key[0], key[1], keys(key[0]));
  }

  @Test
  public void releasingAnyKeyClearsAll()
  {
    screen.keyPressed(-1);
    screen.keyPressed(-3);
    assertEquals(0x6, screen.getKeyStates());
    screen.keyReleased(-3);
    // Releasing only -3 drops the bit for -1 as well, so 0x6 falls to 0.
    assertEquals(0, screen.getKeyStates());
  }

  @Test
  public void aTapIsConsumedOnce()
  {
    screen.pointerPressed(10, 20);
    // A press is reported once, then false until the next press, while pointerY keeps the pressed
    // y.
    assertTrue(screen.consumePointer());
    assertFalse(screen.consumePointer());
    assertEquals(20, screen.pointerY);
  }

  @Test(timeout = 5000)
  public void replaceAllReplacesEveryOccurrence()
  {
    assertEquals("a5b5", GameScreen.replaceAll("a$LENb$LEN", "$LEN", "5"));
    // The replacement holds the search text itself, so the scan has to go on after it; a scan that
    // went back over it would not end, which the timeout catches.
    assertEquals("a$LEN!b", GameScreen.replaceAll("a$LENb", "$LEN", "$LEN!"));
    assertEquals("ab", GameScreen.replaceAll("ab", "", "5"));
    assertEquals("ab", GameScreen.replaceAll("ab", "$LEN", "5"));
    assertNull(GameScreen.replaceAll(null, "$LEN", "5"));
  }

  @Test
  public void randomIntStaysInRange()
  {
    for (int i = 0; i < 1000; i++)
    {
      int value = screen.randomInt(5);
      assertTrue(value >= 0 && value < 5);
    }
    // A bound of 0 gives 0.
    assertEquals(0, screen.randomInt(0));
  }
}
