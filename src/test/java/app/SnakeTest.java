/*
 * Plays the snake game in section 5 by reading and writing MazeGame's private static fields.
 * moveTimer is set very high to hold the snake still and briefly set to 1 to let it take a step,
 * so each check sees a known position. The cells array is indexed x + y × COLUMNS, which lets
 * tests place an item or a body cell right in front of the head.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class SnakeTest
{
  private static final int COLUMNS = GameCanvas2.layout[38];

  @Before
  public void openTheGame()
  {
    Phone.start();
    Phone.set(MazeGame.class, "moveTimer", 0);
    Phone.goTo(5);
    Phone.press(Phone.FIRE);
    Phone.await("app.MazeGame.runGame");
  }

  private static int get(String name)
  {
    return (Integer) Phone.field(MazeGame.class, name);
  }

  /** Starts a game at the slowest speed, with the snake held still until move() is called. */
  private static void play()
  {
    // Two UPs reach the first speed, since the speed menu stops at index 0, and FIRE starts the
    // round. The large moveTimer then keeps the snake from moving.
    Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
    Phone.set(MazeGame.class, "moveTimer", 1000000);
    assertEquals(1, get("state"));
  }

  private static void move()
  {
    // Lets the game step once within 150 ms, as the tail's single-cell moves below show, then
    // freezes it again.
    Phone.set(MazeGame.class, "moveTimer", 1);
    Phone.sleep(150);
    Phone.set(MazeGame.class, "moveTimer", 1000000);
  }

  private static int ahead()
  {
    // The cell right of the head: with the head at (3, 2) and 16 columns, this is 3 + 1 + 2 × 16 =
    // 36.
    return get("headX") + 1 + get("headY") * COLUMNS;
  }

  private static void leave()
  {
    // HASH opens a prompt whose first option leaves the game for the main menu.
    Phone.press(Phone.HASH);
    Phone.await("app.GameCanvas2.choose");
    Phone.press(Phone.FIRE);
    Phone.backAtMenu();
  }

  @Test
  public void speedMenuPicksTheSpeedAndStarts()
  {
    assertEquals(GameCanvas2.snakeTitle, GameCanvas2.savedCaption);
    assertEquals(GameCanvas2.startLabel, Phone.field(GameCanvas2.class, "leftLabel"));
    assertEquals(GameCanvas2.menuLabel, Phone.field(GameCanvas2.class, "rightLabel"));
    // The speed menu clamps at index 0 and index 2; UP from 2 then selects the middle speed, and
    // the left soft key starts it.
    Phone.press(Phone.UP, Phone.UP, Phone.UP);
    assertEquals(0, get("menuIndex"));
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
    assertEquals(2, get("menuIndex"));
    Phone.press(Phone.UP, Phone.SOFT_LEFT);
    assertEquals(1, get("state"));
    assertEquals(GameCanvas2.pauseLabel, Phone.field(GameCanvas2.class, "leftLabel"));
    int x = get("headX");
    Phone.sleep(300);
    assertTrue(get("headX") > x);
    leave();
  }

  @Test
  public void arrowsTurnTheSnakeButNeverBackOntoItself()
  {
    play();
    assertEquals(7, ((javax.microedition.lcdui.Image) Phone.field(MazeGame.class, "segmentImage")).getHeight());
    // The round starts moving right, so LEFT is refused and direction stays 1; UP is taken as 0.
    Phone.press(Phone.LEFT);
    assertEquals(1, get("direction"));
    Phone.press(Phone.UP);
    assertEquals(0, get("direction"));
    // not moved yet: left would still fold onto the body
    Phone.press(Phone.LEFT);
    assertEquals(0, get("direction"));
    move();
    // After one step up, DOWN would reverse and is refused, while LEFT is taken as 3.
    Phone.press(Phone.DOWN);
    assertEquals(0, get("direction"));
    Phone.press(Phone.LEFT);
    assertEquals(3, get("direction"));
    // a new round starts moving right, whatever the last one moved
    move();
    // STAR, DOWN and FIRE go back to the speed menu, as the pause test shows, so play() can start
    // a new round.
    Phone.press(Phone.STAR, Phone.DOWN, Phone.FIRE);
    play();
    Phone.press(Phone.LEFT);
    assertEquals(1, get("direction"));
    leave();
  }

  @Test
  public void eatingGrowsByOneAndMovingOnKeepsTheLength()
  {
    play();
    // A plain step keeps the length at 2 while the tail moves by one cell.
    int tail = get("tailX");
    move();
    assertEquals(2, get("snakeLength"));
    assertEquals(tail + 1, get("tailX"));
    // Marks itemX and puts the item value 5 ahead of the head. After the step the snake grows to
    // 3, the tail stays put, and a changed itemX shows a new item was placed.
    Phone.set(MazeGame.class, "itemX", -1000);
    ((int[]) Phone.field(MazeGame.class, "cells"))[ahead()] = 5;
    move();
    assertEquals(3, get("snakeLength"));
    assertEquals(tail + 1, get("tailX"));
    assertTrue(get("itemX") != -1000);
    leave();
  }

  @Test
  public void itemIsPlacedOnlyOnAFreeCell() throws Exception
  {
    play();
    int[] cells = (int[]) Phone.field(MazeGame.class, "cells");
    int free = cells.length - 1;
    for (int i = 0; i < cells.length; i++)
      if (cells[i] >= 4)
        cells[i] = i == free ? 4 : 6;
    Method placeItem = MazeGame.class.getDeclaredMethod("placeItem");
    placeItem.setAccessible(true);
    placeItem.invoke(null);
    assertEquals(5, cells[free]);
    // itemX is the cell's column times layout[36], plus layout[34] and layout[40].
    assertEquals(free % COLUMNS * GameCanvas2.layout[36] + GameCanvas2.layout[34] + GameCanvas2.layout[40], get("itemX"));
    leave();
  }

  @Test
  public void hittingTheWallShowsTheLengthThenTheSpeedMenu()
  {
    // At index 2 with no turns, the snake runs into the wall: state 2 shows the length, and FIRE
    // returns to the speed menu in state 0.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    Phone.await("app.GameCanvas2.choose");
    assertEquals(2, get("state"));
    Phone.press(Phone.FIRE);
    Phone.sleep(200);
    assertEquals(0, get("state"));
    leave();
  }

  @Test
  public void hittingItselfEndsTheGame()
  {
    play();
    ((int[]) Phone.field(MazeGame.class, "cells"))[ahead()] = 0;
    move();
    Phone.await("app.GameCanvas2.choose");
    assertEquals(3, get("state"));
    Phone.press(Phone.FIRE);
    leave();
  }

  @Test
  public void pauseMenuContinuesRestartsAndGoesBack()
  {
    play();
    // The pause menu's first option continues the round in state 1.
    Phone.press(Phone.SOFT_LEFT);
    Phone.await("app.GameCanvas2.choose");
    Phone.press(Phone.FIRE);
    assertEquals(1, get("state"));
    Phone.press(Phone.STAR, Phone.DOWN, Phone.FIRE);
    assertEquals(0, get("state"));
    play();
    // back to the main menu: "no" returns to the pause menu, then "yes"
    Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
    assertTrue(Phone.inside("app.GameCanvas2.choose"));
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
    Phone.backAtMenu();
  }

  @Test
  public void hidingTheProgramOpensThePauseMenu()
  {
    play();
    // Making another screen current pauses the canvas, and startApp brings the program back with
    // the pause menu open.
    SB.display.setCurrent(new Form("other"));
    Phone.waitFor(() -> SB.main.paused, "the canvas to be hidden");
    Phone.sleep(300);
    SB.midlet.startApp();
    Phone.await("app.GameCanvas2.choose");
    Phone.press(Phone.FIRE);
    assertEquals(1, get("state"));
    leave();
  }

  @Test
  public void pauseMenuQuitEndsTheProgram()
  {
    play();
    // The fourth pause option and its confirmation end the program, after which SB.display is
    // null.
    Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
    Phone.waitFor(() -> SB.main == null, "the program to end");
    assertNull(SB.display);
  }
}
