/*
 * Drives the catalogue sections on the emulated phone against a portal process started from
 * stubs/Portal.java, whose outbox file the tests read back to see what a send delivered. Each test
 * begins in the first section's tree view, and static program state such as the chosen country and
 * the caption carries over between tests in the same JVM. So tests reset the fields they depend on
 * by reflection. They use GameCanvas2.savedCaption to tell which screen or entry is shown, and
 * they compare the outbox before and after a test to prove that nothing was sent.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DebugLog;
import unnamed.Localizer;

public class CatalogueTest
{
  /**
   * Passed to the portal as its outbox; deleted before the portal starts so a run begins with no
   * file, and outbox() reads "" until something is written.
   */
  private static final File OUTBOX = new File("target/outbox-test.txt");
  private static Process portal;

  @BeforeClass
  public static void startThePortal() throws Exception
  {
    OUTBOX.delete();
    portal = new ProcessBuilder("java", "stubs/Portal.java", "80", OUTBOX.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // Polls until a TCP connect to port 80 succeeds, the same port passed to the portal;
    // Phone.waitFor throws an AssertionError after ten seconds.
    Phone.waitFor(() -> {
      try (Socket socket = new Socket("127.0.0.1", 80))
      {
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
    }, "the portal");
  }

  @AfterClass
  public static void stopThePortal()
  {
    portal.destroy();
  }

  @Before
  public void openTheCatalogue()
  {
    // Phone.start backs out of any screen a failed test left open. The first section is selected,
    // and the test waits until the game thread is inside TreeView.run and its screen has slid in.
    Phone.start();
    Phone.goTo(0);
    Phone.press(Phone.FIRE);
    Phone.await("app.TreeView.run");
  }

  private static void leave()
  {
    // Presses the right soft key at most four times, once per level, while the tree view is still
    // running, then waits for the main menu.
    for (int i = 0; i < 4 && Phone.inside("app.TreeView.run"); i++)
      step(Phone.SOFT_RIGHT);
    Phone.backAtMenu();
  }

  /** Keys, then time for the list to slide. */
  private static void step(int... keys)
  {
    Phone.press(keys);
    Phone.sleep(700);
  }

  /** Opens entry n of the first category in the picker. */
  private static void openEntry(int n)
  {
    // DOWN and FIRE enter the first category. The loop then presses DOWN n + 2 times: for
    // openEntry(3) that is five presses, and the picker's caption reads "4 / count".
    Phone.press(Phone.DOWN, Phone.FIRE);
    Phone.sleep(700);
    for (int i = 0; i <= n + 1; i++)
      Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.await("app.ListPicker.pick");
  }

  /** Takes the entry, picks the first country if none is chosen yet, and waits for the form. */
  private static void openForm()
  {
    step(Phone.FIRE);
    // The country chooser appears only while GameCanvas2's country is still -1; FIRE takes the
    // first country.
    if (Phone.inside("app.ScrollMenu.choose"))
      Phone.press(Phone.FIRE);
    Phone.await("unnamed.MenuList.runMenu");
  }

  /** Types into the input dialog and presses its OK; true when the dialog took the text. */
  private static boolean answer(String text)
  {
    // The input dialog is a Localizer whose first item is the TextField. OK is triggered through
    // its private okCommand, and an Alert still current after 300 ms means the text was refused.
    Phone.waitFor(() -> SB.display.getCurrent() instanceof Localizer, "the input dialog");
    Localizer dialog = (Localizer) SB.display.getCurrent();
    ((TextField) dialog.get(0)).setString(text);
    dialog.commandAction((Command) Phone.field(dialog, "okCommand"), dialog);
    Phone.sleep(300);
    if (!(SB.display.getCurrent() instanceof Alert))
      return true;
    // Dismisses the Alert so the dialog is current again for the next answer.
    dialog.commandAction(Alert.DISMISS_COMMAND, SB.display.getCurrent());
    Phone.sleep(200);
    return false;
  }

  private static void fillAndSend(String number)
  {
    // Follows the form's item order in GameCanvas2.request: the text field, then the number, then
    // the send action, each reached by DOWN and opened by FIRE.
    Phone.press(Phone.FIRE);
    answer("Проверка связи");
    Phone.press(Phone.DOWN, Phone.FIRE);
    answer(number);
    Phone.press(Phone.DOWN, Phone.FIRE);
  }

  private static String outbox() throws Exception
  {
    // An absent file reads as "", so before-and-after comparisons also hold when no test has sent
    // anything yet.
    return OUTBOX.exists() ? new String(Files.readAllBytes(OUTBOX.toPath()), StandardCharsets.UTF_8) : "";
  }

  @Test
  public void browseNodesUpAndOut()
  {
    ResourceTree root = GameCanvas2.rootTree;
    assertEquals(root.title, GameCanvas2.savedCaption);
    // Each level down sets the caption to that node's title, and the right soft key goes one level
    // up.
    step(Phone.DOWN, Phone.FIRE);
    assertEquals(root.children[0].title, GameCanvas2.savedCaption);
    step(Phone.DOWN, Phone.FIRE);
    assertEquals(root.children[0].children[0].title, GameCanvas2.savedCaption);
    step(Phone.SOFT_RIGHT);
    assertEquals(root.children[0].title, GameCanvas2.savedCaption);
    step(Phone.DOWN, Phone.LEFT, Phone.FIRE);
    assertEquals(root.title, GameCanvas2.savedCaption);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.backAtMenu();
  }

  @Test
  public void pickerScrollsSwitchesAndCancels() throws Exception
  {
    String before = outbox();
    openEntry(3);
    int count = GameCanvas2.rootTree.children[0].entryCount;
    // The caption shows the 1-based position of the selected entry, then the entry count.
    assertEquals("4 / " + count, GameCanvas2.savedCaption);
    // the picker's text, left of its arrows
    int[] top = Phone.pixels(12, 31, 100, 60);
    Phone.press(Phone.DOWN);
    Phone.waitFor(() -> Phone.field(ListPicker.class, "scrollOffset").equals(1), "a line down");
    assertFalse(Arrays.equals(top, Phone.pixels(12, 31, 100, 60)));
    Phone.press(Phone.UP);
    Phone.waitFor(() -> Phone.field(ListPicker.class, "scrollOffset").equals(0), "a line up");
    assertTrue(Arrays.equals(top, Phone.pixels(12, 31, 100, 60)));
    step(Phone.RIGHT);
    assertEquals("1 / " + count, GameCanvas2.savedCaption);
    step(Phone.LEFT);
    assertEquals("4 / " + count, GameCanvas2.savedCaption);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(() -> !Phone.inside("app.ListPicker.pick"), "the list");
    Phone.sleep(500);
    assertEquals(GameCanvas2.rootTree.children[0].title, GameCanvas2.savedCaption);
    // An unchanged outbox proves the cancelled picker sent nothing.
    assertEquals(before, outbox());
    leave();
  }

  @Test
  public void sendDeliversTheTextAndTheReplyIsVerified() throws Exception
  {
    // Resets the static country so request asks for it again, whatever an earlier test chose.
    Phone.set(GameCanvas2.class, "country", -1);
    openEntry(0);
    Phone.press(Phone.FIRE);
    Phone.await("app.ScrollMenu.choose");
    // DOWN then FIRE takes the second country, index 1, which is the code the outbox line is
    // checked for.
    Phone.press(Phone.DOWN, Phone.FIRE);
    Phone.await("unnamed.MenuList.runMenu");
    // the catalogue's bars are drawn again after the chooser
    assertEquals(0, Phone.field(GameCanvas2.class, "mode"));
    fillAndSend("79161234567");
    // The reply is shown in a choose pop-up, and FIRE dismisses it.
    Phone.await("app.GameCanvas2.choose");
    Phone.press(Phone.FIRE);
    Phone.backAtMenu();
    String entry = GameCanvas2.rootTree.children[0].names[0];
    // The portal's record holds the number, the country code, the entry's hash as the id and the
    // typed text. The entry's own name is not sent.
    assertTrue(outbox().contains("to=79161234567 c=" + CheatCode.codes[1] + " id=" + GameCanvas2.rootTree.children[0].hashes[0] + " text=Проверка связи"));
    assertFalse(outbox().contains(entry));
  }

  @Test
  public void cancellingTheCountryOrTheFormSendsNothing() throws Exception
  {
    String before = outbox();
    Phone.set(GameCanvas2.class, "country", -1);
    openEntry(0);
    Phone.press(Phone.FIRE);
    Phone.await("app.ScrollMenu.choose");
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(() -> !Phone.inside("app.ScrollMenu.choose"), "the list");
    // A cancelled chooser leaves country at -1, so openForm below meets the chooser again and
    // picks the first country.
    assertEquals(-1, Phone.field(GameCanvas2.class, "country"));
    Phone.sleep(500);
    Phone.press(Phone.FIRE);
    Phone.await("app.ListPicker.pick");
    openForm();
    // Cancelling the form makes runPopup return something other than 2, so request returns null
    // before any connection is opened.
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(() -> !Phone.inside("unnamed.MenuList.runMenu"), "the list");
    assertTrue(Phone.inside("app.TreeView.run"));
    assertEquals(before, outbox());
    leave();
  }

  @Test
  public void inputDialogsCheckTheLengthAndAFailedSendIsLogged() throws Exception
  {
    // Starts from an empty log so the HTTP error is the first entry read below.
    DebugLog.clearDebugLog();
    openEntry(0);
    openForm();
    Phone.press(Phone.FIRE);
    // An empty text and the number "12" are refused with an Alert, while "Привет" and an empty
    // number are taken.
    assertFalse(answer(""));
    assertTrue(answer("Привет"));
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertFalse(answer("12"));
    assertTrue(answer(""));
    // No key is left held down after the dialogs.
    assertEquals(0, SB.main.getKeyStates());
    // an empty number: the portal answers an error, which goes to the debug log
    Phone.press(Phone.DOWN, Phone.FIRE);
    Phone.waitFor(() -> DebugLog.readDebugLog() != null, "the debug log");
    // request logs the url followed by the exception, whose message is "HTTP " plus the status
    // when the reply is not 200.
    assertTrue(DebugLog.readDebugLog()[0].contains("HTTP 400"));
    Phone.waitFor(() -> !Phone.inside("unnamed.MenuList.runMenu"), "the list");
    // The failed send returns null, and the form closes back to the tree view.
    assertTrue(Phone.inside("app.TreeView.run"));
    DebugLog.clearDebugLog();
    leave();
  }

  @Test
  public void aReplyWithoutTheCodeShowsTheErrorAndStays() throws Exception
  {
    openEntry(0);
    openForm();
    // "#" ends the address, so the portal hashes another number
    fillAndSend("12#34");
    Phone.await("app.GameCanvas2.choose");
    // the pop-up's row between its title and its first option holds nothing of the title bar
    assertTrue(Arrays.stream(Phone.pixels(5, 20, 118, 1)).allMatch(pixel -> (pixel & 0xFFFFFF) == 0));
    Phone.press(Phone.FIRE);
    Phone.sleep(500);
    assertTrue(Phone.inside("app.TreeView.run"));
    // The error pop-up closes back to the category, with its title as the caption again.
    assertEquals(GameCanvas2.rootTree.children[0].title, GameCanvas2.savedCaption);
    leave();
  }

  @Test
  public void pickerSkipsEmptySlots() throws Exception
  {
    // Leaves the tree view so the picker's static fields can be set without a running picker using
    // them.
    step(Phone.SOFT_RIGHT);
    String caption = GameCanvas2.savedCaption;
    Phone.set(ListPicker.class, "names", new String[] {"a", null, "b"});
    Phone.set(ListPicker.class, "selected", 0);
    Phone.set(ListPicker.class, "totalCount", 2);
    Method move = ListPicker.class.getDeclaredMethod("moveSelection", boolean.class);
    move.setAccessible(true);
    // From slot 0 the move skips the null slot 1 and lands on 2. The caption "2 / 2" counts only
    // the two named entries, and the next move wraps back to 0.
    move.invoke(null, true);
    assertEquals(2, Phone.field(ListPicker.class, "selected"));
    assertEquals("2 / 2", GameCanvas2.savedCaption);
    move.invoke(null, true);
    assertEquals(0, Phone.field(ListPicker.class, "selected"));
    // Restores the caption so later tests still read the screen they expect.
    GameCanvas2.setCaption(caption);
  }

  @Test
  public void chooserScrollsOnlyALabelWiderThanTheScreen() throws Exception
  {
    Method reset = ScrollMenu.class.getDeclaredMethod("resetScroll");
    reset.setAccessible(true);
    Phone.set(ScrollMenu.class, "selected", 0);
    Phone.set(ScrollMenu.class, "labelWidths", new int[] {200});
    // A 200-pixel label on the 128-pixel screen gets scrollMax 200 − 128 = 72, while a 100-pixel
    // label fits and is not scrolled.
    reset.invoke(null);
    assertEquals(0, Phone.field(ScrollMenu.class, "mode"));
    assertEquals(72, Phone.field(ScrollMenu.class, "scrollMax"));
    Phone.set(ScrollMenu.class, "labelWidths", new int[] {100});
    reset.invoke(null);
    assertEquals(1, Phone.field(ScrollMenu.class, "mode"));
    // Clears the widths so the chooser does not keep them for later tests.
    Phone.set(ScrollMenu.class, "labelWidths", null);
    leave();
  }
}
