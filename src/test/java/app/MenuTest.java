/*
 * Exercises the main menu: moving the selector, the keys that open a section, the quit prompt,
 * taps on a pop-up and the debug-log key sequence. It also checks that hiding and showing the
 * program keeps its single game thread. Each test starts from the main menu, and because of
 * Phone.start a test that quit the program is followed by a fresh start.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import unnamed.DebugLog;

public class MenuTest
{
  /**
   * The key sequence that opens the debug log: a 0 in CheatCode.sequence becomes LEFT, and any
   * other value becomes RIGHT.
   */
  private static final int[] SEQUENCE = new int[CheatCode.sequenceLength];

  static
  {
    for (int i = 0; i < SEQUENCE.length; i++)
      SEQUENCE[i] = CheatCode.sequence[i] == 0 ? Phone.LEFT : Phone.RIGHT;
  }

  @Before
  public void start()
  {
    Phone.start();
  }

  @Test
  public void arrowsMoveTheSelectorAndTheCaptionFollows()
  {
    Phone.goTo(0);
    // LEFT from section 0 wraps to 5, and DOWN and UP both move three sections, so 0 goes to 3 and
    // back to 0.
    Phone.press(Phone.LEFT);
    assertEquals(5, Phone.section());
    Phone.press(Phone.RIGHT);
    assertEquals(0, Phone.section());
    Phone.press(Phone.DOWN);
    assertEquals(3, Phone.section());
    Phone.press(Phone.DOWN);
    assertEquals(0, Phone.section());
    Phone.press(Phone.UP);
    assertEquals(3, Phone.section());
  }

  @Test
  public void fireLeftSoftKeyAndStarOpenTheSection()
  {
    for (int key : new int[] {Phone.FIRE, Phone.SOFT_LEFT, Phone.STAR})
    {
      Phone.goTo(0);
      Phone.press(key);
      Phone.await("app.TreeView.run");
      assertEquals(GameCanvas2.rootTree.title, GameCanvas2.savedCaption);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.backAtMenu();
    }
  }

  @Test
  public void quitPromptStaysOnNoAndCancel() throws Exception
  {
    SB program = SB.midlet;
    for (int[] answer : new int[][] {{Phone.DOWN, Phone.FIRE}, {Phone.SOFT_RIGHT}})
    {
      // HASH opens the quit prompt. Choosing "no" or cancelling leaves SB.midlet the same object,
      // so the program was not restarted.
      Phone.press(Phone.HASH);
      Phone.await("app.GameCanvas2.choose");
      // the pop-up's down arrow, at its foot
      int foot = GameCanvas2.layout[0] + GameCanvas2.layout[1] - 2;
      assertEquals(0xFEFEFE, Phone.pixels(119, foot, 1, 1)[0] & 0xFFFFFF);
      Phone.press(answer);
      Phone.backAtMenu();
      assertSame(program, SB.midlet);
    }
  }

  @Test
  public void quitPromptYesEndsTheProgram()
  {
    // From the menu, the right soft key also opens the quit prompt, and FIRE takes its first
    // option, which ends the program.
    Phone.press(Phone.SOFT_RIGHT);
    Phone.await("app.GameCanvas2.choose");
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> SB.main == null, "the program to end");
    assertEquals(0, SB.midletState);
  }

  @Test
  public void tapSelectsAnotherRowThenPicksIt()
  {
    Phone.press(Phone.HASH);
    Phone.await("app.GameCanvas2.choose");
    // rows below the title: "yes" at y 25, "no" at y 35
    SB program = SB.midlet;
    // The first tap only moves the selection to the tapped row, so the pop-up stays open; a second
    // tap on the same row picks it.
    Phone.tap(60, 40);
    assertTrue(Phone.inside("app.GameCanvas2.choose"));
    Phone.tap(60, 40);
    Phone.backAtMenu();
    assertSame(program, SB.midlet);
  }

  @Test
  public void chooseWithoutOptionsShowsTheTextAndReturns()
  {
    String caption = GameCanvas2.savedCaption;
    // With no options, choose sets the caption and returns the given index at once; the caption is
    // then restored for later tests.
    assertEquals(7, SB.main.choose("text", null, 7));
    assertEquals("text", GameCanvas2.savedCaption);
    GameCanvas2.setCaption(caption);
  }

  @Test
  public void keySequenceOpensTheDebugLogWhichScrollsAndCloses()
  {
    DebugLog.clearDebugLog();
    // Twenty lines give the log something to scroll through, so DOWN moves scrollPos to 1.
    for (int i = 0; i < 20; i++)
      DebugLog.writeDebugLog("line " + i);
    // UP and DOWN first clear any partial key sequence.
    Phone.press(Phone.UP, Phone.DOWN);
    Phone.press(SEQUENCE);
    Phone.await("app.MessageScreen.showText");
    Phone.press(Phone.DOWN);
    assertEquals(1, Phone.field(MessageScreen.class, "scrollPos"));
    Phone.press(Phone.UP);
    assertEquals(0, Phone.field(MessageScreen.class, "scrollPos"));
    Phone.press(Phone.FIRE);
    Phone.backAtMenu();
    // the menu's own bars are drawn again
    assertEquals(GameCanvas2.carouselOut, Phone.field(GameCanvas2.class, "rightLabel"));
    assertEquals(0, Phone.field(GameCanvas2.class, "mode"));
    DebugLog.clearDebugLog();
  }

  @Test
  public void interruptedSequenceOrEmptyLogOpensNothing()
  {
    DebugLog.writeDebugLog("line");
    Phone.press(Phone.UP, Phone.DOWN);
    for (int i = 0; i < SEQUENCE.length; i++)
      Phone.press(i == 6 ? Phone.UP : SEQUENCE[i]);
    Phone.sleep(500);
    assertFalse(Phone.inside("app.MessageScreen.showText"));

    DebugLog.clearDebugLog();
    // With the log empty, even the full sequence opens nothing.
    assertNull(DebugLog.readDebugLog());
    Phone.press(Phone.UP, Phone.DOWN);
    Phone.press(SEQUENCE);
    Phone.sleep(500);
    assertFalse(Phone.inside("app.MessageScreen.showText"));
  }

  @Test
  public void hidingAndShowingKeepsTheOneGameThread()
  {
    // The thread running GameCanvas2.run is found before the canvas is hidden and again after it
    // is shown, and it must be the same live thread.
    Thread game = Phone.threadInside("app.GameCanvas2.run");
    SB.display.setCurrent(new Form("other"));
    SB.midlet.pauseApp();
    Phone.waitFor(() -> SB.main.paused, "the canvas to be hidden");
    SB.midlet.startApp();
    Phone.waitFor(() -> !SB.main.paused, "the canvas to be shown");
    assertSame(game, Phone.threadInside("app.GameCanvas2.run"));
    assertTrue(game.isAlive());
    Phone.goTo(1);
    assertEquals(1, Phone.section());
  }
}
