package app;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test harness: starts the program once in this JVM on MicroEmulator's headless phone, and sends
 * it keys as the phone would.
 */
final class Phone
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  private static boolean started;

  /** Starts the program, if it is not running, and waits for the main menu. */
  static synchronized void start()
  {
    if (!started || SB.main == null)
    {
      Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "app.SB"});
      started = true;
    }
    waitFor(() -> MenuCarousel.canvas != null && GameCanvas2.savedCaption != null, "the main menu");
  }

  /** Presses and releases a key, then lets the program run a few frames. */
  static void press(int keyCode)
  {
    SB.main.keyPressed(keyCode);
    sleep(150);
    SB.main.keyReleased(keyCode);
    sleep(150);
  }

  static void waitFor(BooleanSupplier condition, String what)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      sleep(20);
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
