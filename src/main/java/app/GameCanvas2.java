package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.DebugLog;
import unnamed.GameScreen;
import unnamed.MenuList;
import unnamed.ResourceImages;
import unnamed.StringTable;

/**
 * The canvas and game thread: loads the resources, draws the title and soft-key bars, shows the
 * pop-up choices and the send form, and runs the main menu loop.
 */
public class GameCanvas2 extends GameScreen implements Runnable, CommandListener
{
  /**
   * The layout values in use: layout[0] is the title bar's height, layout[1] the content area's
   * height below it, layout[5] the soft-key bar's height, and layout[13] a list row's height.
   */
  public static int[] layout = CheatCode.layout;
  public static ResourceImages resources;
  public static BitmapFont font;
  public static StringTable stringTable;
  public static ResourceTree rootTree;
  public static Image cursorImage;
  public static Image topImage;
  public static Image bottomImage;
  public static String savedCaption;
  public static String phoneNumber;

  public static String snakeTitle;
  public static String startLabel;
  public static String menuLabel;
  public static String pauseLabel;
  public static String closeLabel;
  public static String carouselIn;
  public static String carouselOut;
  public static String leftBar;
  public static String rightBar;
  public static String pauseTitle;
  public static String[] pauseOptions;
  public static String leaveGamePrompt;
  public static String quitPrompt;
  public static String[] promptOptions;
  public static String[] okLabel;
  public static String biteMessage;
  public static String wallMessage;
  public static String waitText;
  public static String successText;
  public static String errorText;
  public static String[] optionLabels;

  private static String leftLabel;
  private static String rightLabel;
  /**
   * Starts at 1, so renderFrame draws nothing until a screen calls setMode(0).
   */
  private static int mode = 1;
  private static int section;
  // Chosen once, the first time a text is sent; -1 until then.
  private static int country = -1;
  // Top of the area that beginPaint clears: the title bar's bottom, or a pop-up's top while one runs.
  private static int clearTop = layout[0];

  public static final void setCaption(String caption)
  {
    savedCaption = caption;
  }

  public static final void setBar(String label, boolean left)
  {
    if (left)
      leftLabel = label;
    else
      rightLabel = label;
  }

  public static final void setMode(int newMode)
  {
    mode = newMode;
  }

  // Draws the title bar and the soft-key bar while mode is 0.
  public static final void renderFrame()
  {
    if (mode != 0)
      return;

    Graphics g = SB.main.graphics;
    // The screen is taken as a fixed 128 by 128 and the soft-key bar fills its last layout[5]
    // rows; with layout[5] = 14, barTop is 114.
    int barTop = 128 - layout[5];
    g.setClip(0, 0, 128, 128);
    g.setColor(CheatCode.colors[1]);
    g.fillRect(0, 0, 128, layout[0]);
    g.fillRect(0, barTop, 128, layout[5]);
    g.setColor(CheatCode.colors[0]);
    // The dividers sit on the title bar's last row and the soft-key bar's first row, inside the
    // filled areas.
    g.drawLine(0, layout[0] - 1, 127, layout[0] - 1);
    g.drawLine(0, barTop, 127, barTop);

    // Centres one line of text in the bar; with layout[0] = 16 and a font height of 10, textY is
    // 3.
    int textY = (layout[0] - font.getMaxHeight()) / 2;
    font.drawWrapped(g, (128 - font.measureWidth(savedCaption, -1, -1)) / 2, textY, 0, textY, 128, layout[0], savedCaption, -1, -1, true);
    textY = barTop + (layout[5] - font.getMaxHeight()) / 2;
    font.drawText(g, 2, textY, leftLabel, -1, -1);
    // The right label ends at x 126, the same 2 px margin the left label keeps at x 2.
    font.drawText(g, 126 - font.measureWidth(rightLabel, -1, -1), textY, rightLabel, -1, -1);
    // The font calls can narrow the clip, so it is opened to the whole screen again for whoever
    // draws next.
    g.setClip(0, 0, 128, 128);
  }

  // Clears the content area between the two bars, and the title bar under a pop-up.
  public final void beginPaint()
  {
    // Clears down to layout[0] + layout[1], the content area's bottom. The soft-key bar is never
    // cleared here, and a pop-up's clearTop of 5 also takes in the title bar.
    graphics.setClip(0, clearTop, 128, layout[0] + layout[1] - clearTop);
    graphics.setColor(0);
    graphics.fillRect(0, clearTop, 128, layout[0] + layout[1] - clearTop);
  }

  public final void endPaint()
  {
    // Opens the clip again so that renderFrame can draw on the bars.
    graphics.setClip(0, 0, 128, 128);
  }

  // A tap on the soft-key bar acts as the left or right soft key.
  public static final int keyForPointer(int x, int y)
  {
    // A tap above the soft-key bar maps to no key.
    if (y < 128 - layout[5])
      return 0;

    // The left half of the bar stands for the left soft key and the right half for the right one.
    return x < 64 ? 0x2000 : 0x4000;
  }

  /**
   * Pop-up choice: returns the index of the chosen option, or -1 on cancel. Without options the
   * text becomes the caption at once and selected is returned.
   */
  public final int choose(String text, String[] options, int selected)
  {
    if (options == null)
    {
      setCaption(text);
      renderFrame();
      flushGraphics();
      return selected;
    }

    // The pop-up ends 5 px above the content area's bottom and lays its rows out layout[13] apart.
    MenuList menu = new MenuList(font, cursorImage, topImage, bottomImage, options.length, text, 0, 0, 0, layout[0] + layout[1] - 5, layout[13]);
    // Each action's id is its option index as a string, which menu.message gives back and parseInt
    // turns into the index again.
    for (int i = 0; i < options.length; i++)
      menu.addAction(Integer.toString(i), options[i]);

    // Only a result of 2 counts as a pick; every other result is treated as a cancel.
    int chosen = runPopup(menu) == 2 ? Integer.parseInt(menu.message) : -1;
    menu.dispose();
    return chosen;
  }

  /**
   * Sends a text to a phone number through the current section's portal page. Returns the reply
   * page, or null on cancel or failure.
   */
  public final String request(String command, String value)
  {
    if (country < 0)
    {
      // Text is only sent once a country is chosen; a cancelled chooser returns null before the
      // form is shown.
      country = ScrollMenu.choose(60, CheatCode.countryNames);
      // The chooser leaves mode 1; the catalogue's bars, which it shares, are drawn again.
      setMode(0);
      if (country < 0)
        return null;
    }

    // Room for three items: the text, the number and the send action.
    MenuList form = new MenuList(font, cursorImage, topImage, bottomImage, 3, null, 0, 0, 0, layout[0] + layout[1] - 5, layout[13]);
    form.addTextField("text", stringTable.lookup(61), 3, command, 160, 1, true);
    form.addOption("to", stringTable.lookup(62), phoneNumber, true);
    form.addAction("send", stringTable.lookup(63));
    // Every result other than 2 is a cancel. The form is disposed on this path too, and nothing is
    // sent.
    if (runPopup(form) != 2)
    {
      form.dispose();
      return null;
    }
    String text = form.findItem("text").getValue();
    // The number is kept so that the next form starts with it filled in.
    phoneNumber = form.findItem("to").getValue();
    form.dispose();

    // section is set by run before TreeView.run and selects the portal URL; country selects the
    // code. Only the text travels in the POST body.
    String url = CheatCode.urls[section] + "?to=" + phoneNumber + "&c=" + CheatCode.codes[country] + "&id=" + value;
    HttpConnection connection = null;
    try
    {
      connection = (HttpConnection) Connector.open(url);
      connection.setRequestMethod(HttpConnection.POST);
      OutputStream out = connection.openOutputStream();
      out.write(text.getBytes("UTF-8"));
      out.close();
      // A status other than 200 is thrown so that it is logged like every other failure, e.g.
      // "HTTP 400".
      if (connection.getResponseCode() != HttpConnection.HTTP_OK)
        throw new Exception("HTTP " + connection.getResponseCode());

      InputStream in = connection.openInputStream();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      // The whole reply is buffered before decoding, so a UTF-8 character split across reads is
      // not broken.
      for (int b; (b = in.read()) != -1; )
        reply.write(b);
      in.close();
      return new String(reply.toByteArray(), "UTF-8");
    }
    catch (Exception e)
    {
      // Every failure is logged with its URL and returns null, which the caller cannot tell apart
      // from a cancel.
      DebugLog.writeDebugLog(url + " " + e);
      return null;
    }
    finally
    {
      // The connection is closed on every path; an error from close is dropped so that it cannot
      // replace the result.
      if (connection != null) try { connection.close(); } catch (Exception ignored) {}
    }
  }

  // A pop-up is drawn from y 5, over the title bar, which beginPaint clears while it runs.
  private int runPopup(MenuList menu)
  {
    // Lets beginPaint clear the title bar under the pop-up for as long as it runs; afterwards only
    // the content area is cleared again.
    clearTop = 5;
    int result = menu.runMenu();
    clearTop = layout[0];
    return result;
  }

  /**
   * Reads count strings with consecutive ids starting at firstId.
   */
  private static String[] strings(int firstId, int count)
  {
    String[] result = new String[count];
    for (int i = 0; i < count; i++)
      result[i] = stringTable.lookup(firstId + i);
    return result;
  }

  public void run()
  {
    initScreen();

    resources = new ResourceImages("r");
    font = BitmapFont.load(resources, 0);
    // One line per wrapped row of the debug log, plus the closing entry.
    font.allocateLines(2000);
    stringTable = StringTable.load(resources, 9);
    rootTree = ResourceTree.load("/tree");
    cursorImage = resources.getImage(1);
    topImage = resources.getImage(2);
    bottomImage = resources.getImage(3);

    // The table ids are fixed, and related strings such as the pause options and the prompt
    // answers lie in runs of consecutive ids.
    snakeTitle = stringTable.lookup(1);
    startLabel = stringTable.lookup(2);
    menuLabel = stringTable.lookup(3);
    pauseLabel = stringTable.lookup(4);
    closeLabel = stringTable.lookup(5);
    carouselIn = stringTable.lookup(6);
    carouselOut = stringTable.lookup(7);
    leftBar = stringTable.lookup(8);
    rightBar = stringTable.lookup(9);
    pauseTitle = stringTable.lookup(10);
    pauseOptions = strings(11, 4);
    leaveGamePrompt = stringTable.lookup(15);
    quitPrompt = stringTable.lookup(16);
    promptOptions = strings(17, 2);
    okLabel = strings(19, 1);
    biteMessage = stringTable.lookup(50);
    wallMessage = stringTable.lookup(51);
    waitText = stringTable.lookup(52);
    successText = stringTable.lookup(53);
    errorText = stringTable.lookup(54);
    optionLabels = strings(55, 3);

    // The canvas and its graphics are handed to every screen before any of them runs.
    MazeGame.canvas = MessageScreen.canvas = MenuCarousel.canvas = ListPicker.context = TreeView.context = this;
    MazeGame.graphics = MessageScreen.graphics = MenuCarousel.graphics = ListPicker.graphics = TreeView.graphics = graphics;
    TreeView.moreIcon = resources.getImage(19);
    TreeView.nodeIcon = resources.getImage(20);
    TreeView.leafIcon = resources.getImage(21);
    // The number of whole rows that fit in the content area.
    TreeView.rowCount = layout[1] / layout[13];
    TreeView.iconX = layout[25];
    TreeView.textX = layout[26];
    // The text fills what is left of the 128 px after textX, less a right margin as wide as iconX.
    TreeView.textWidth = 128 - layout[26] - layout[25];

    MenuCarousel.initLayout();
    ListPicker.loadImages();

    int chosen;
    // A result of 6 leaves the loop and ends the program.
    while ((chosen = MenuCarousel.runMenu()) != 6)
    {
      // An "@" URL marks the game rather than a catalogue section; the game returning true ends
      // the program.
      if (CheatCode.urls[chosen].equals("@"))
      {
        if (MazeGame.runGame())
          break;
      }
      else
      {
        // Remembered for request, which uses it to choose the portal URL.
        section = chosen;
        TreeView.run();
      }
    }
    SB.midlet.destroyApp(true);
  }

  // The canvas adds no commands of its own.
  public void commandAction(Command command, Displayable displayable)
  {
  }
}
