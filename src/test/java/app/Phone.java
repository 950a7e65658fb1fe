package app;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Test harness: starts the program in this JVM on MicroEmulator's headless phone (again after a
 * test has quit it), sends it keys and taps as the phone would, and tells where its game thread
 * is.
 */
public final class Phone
{
  /**
   * The negative codes are the emulator's arrow, fire and soft keys; 42 and 35 are the character
   * codes of '*' and '#'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, HASH = 35;

  /**
   * Starts the program, if it is not running, and waits for the main menu; a test that failed
   * elsewhere is backed out of first.
   */
  public static synchronized void start()
  {
    // Up to eight tries: fire answers a pop-up, and the right soft key backs out of any other
    // screen.
    for (int tries = 0; tries < 8 && SB.main != null && !atMenu(); tries++)
    {
      press(inside("app.GameCanvas2.choose") ? FIRE : SOFT_RIGHT);
      sleep(700);
    }
    if (SB.main == null)
    {
      // A phone starts a quit program in a new VM; here the classes stay, so the menu's quit
      // index is put back as a new VM would have it.
      set(MenuCarousel.class, "selectedIndex", 0);
      // Uses the system class loader so that the tests and the program share the same static
      // fields; the record store is kept in memory.
      Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "app.SB"});
    }
    waitFor(Phone::atMenu, "the main menu");
    sleep(300);
  }

  /** Waits for the program to come back to the main menu by itself. */
  static void backAtMenu()
  {
    waitFor(Phone::atMenu, "the main menu");
    sleep(300);
  }

  private static boolean atMenu()
  {
    // The pop-up and the log screen run inside the menu loop, so being in runMenu alone does not
    // mean the menu is showing.
    return inside("app.MenuCarousel.runMenu") && !inside("app.GameCanvas2.choose") && !inside("app.MessageScreen.showText");
  }

  /** Presses and releases a key, then lets the program run a few frames. */
  static void press(int... keyCodes)
  {
    for (int keyCode : keyCodes)
    {
      SB.main.keyPressed(keyCode);
      // Each press and release is held 150 ms so that the game loop sees the key state change.
      sleep(150);
      SB.main.keyReleased(keyCode);
      sleep(150);
    }
  }

  static void tap(int x, int y)
  {
    SB.main.pointerPressed(x, y);
    sleep(200);
  }

  /** The main menu's section, from its caption. */
  static int section()
  {
    // Gives -1 when the caption is not a section name.
    return Arrays.asList(CheatCode.sectionNames).indexOf(GameCanvas2.savedCaption);
  }

  /** Moves the main menu's selector to a section; up and down first clear any key sequence. */
  static void goTo(int section)
  {
    press(UP, DOWN);
    // Right always moves one section, so this ends once the caption names the section; goTo never
    // returns while no section name matches the caption.
    while (section() != section)
      press(RIGHT);
  }

  /** Whether the game thread is inside the method, "class.method". */
  static boolean inside(String method)
  {
    return threadInside(method) != null;
  }

  /** The thread that is inside the method, "class.method", or null. */
  static Thread threadInside(String method)
  {
    // Searches every thread's whole stack, so nested calls count as being inside.
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
      for (StackTraceElement frame : entry.getValue())
        if (method.equals(frame.getClassName() + "." + frame.getMethodName()))
          return entry.getKey();
    return null;
  }

  /** Waits until the game thread is inside the method, then for its screen to slide in. */
  static void await(String method)
  {
    waitFor(() -> inside(method), method);
    sleep(500);
  }

  static void waitFor(BooleanSupplier condition, String what)
  {
    // Gives up after 10 s.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
      {
        // where the program is, for the report
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
          if (entry.getKey().getName().startsWith("Thread-"))
            System.err.println(entry.getKey() + " " + Arrays.toString(entry.getValue()));
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(20);
    }
  }

  /** The pixels of a part of the screen, once they stop changing. */
  static int[] pixels(int x, int y, int width, int height) throws ReflectiveOperationException
  {
    // The screen is read from the emulator's private offscreen buffer.
    Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
    buffer.setAccessible(true);
    int[] pixels = new int[width * height], last;
    // Samples every 200 ms until two reads agree, so sliding or animating areas have settled.
    do
    {
      last = pixels.clone();
      sleep(200);
      ((Image) buffer.get(SB.main)).getRGB(pixels, 0, width, x, y, width, height);
    }
    while (!Arrays.equals(last, pixels));
    return pixels;
  }

  /** A private field of a class (static) or of an object, read as the program holds it. */
  public static Object field(Object owner, String name)
  {
    try
    {
      Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      // A null owner reads a static field.
      return field.get(owner instanceof Class ? null : owner);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  static void set(Class<?> type, String name, Object value)
  {
    try
    {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
