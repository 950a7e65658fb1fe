/*
 * MIDlet that shows the shared GameCanvas2 and runs it on its own thread, keeping its lifecycle
 * state in static fields.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SB extends MIDlet
{
  public static byte sound = 1;
  public static SB midlet;
  public static GameCanvas2 main = null;
  /**
   * 0 before the first start or after destroy, 1 active, 2 paused.
   */
  public static int midletState = 0;
  public static Display display;
  private static Thread gameThread;
  public static boolean canvasHidden;

  public SB()
  {
    midlet = this;
    display = Display.getDisplay(this);
    main = new GameCanvas2();
    gameThread = new Thread(main);
  }

  protected void startApp()
  {
    display.setCurrent(main);
    // The thread is started only on the first startApp, because a Java thread cannot be started
    // twice; later calls just show the canvas again.
    if (midletState == 0)
      gameThread.start();
    midletState = 1;
    canvasHidden = false;
  }

  protected void pauseApp()
  {
    midletState = 2;
    canvasHidden = true;
  }

  protected void destroyApp(boolean unconditional) {
    gameThread = null;
    main = null;
    display = null;
    midletState = 0;
    notifyDestroyed();
  }
}
