package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas
{
  // Pause state
  public boolean paused = false; // Application is paused
  private int      pauseDepth; // Depth of pause. Normal is 0, paused = 1..*
  
  // Canvas
  public Graphics graphics;

  // Key flags:
  private boolean starPressed;
  private boolean hashPressed;
  private boolean softLeftPressed;
  private boolean softRightPressed;
  private boolean firePressed;
  private boolean hashKeyPressed;
  private boolean leftPressed;
  private boolean rightPressed;
  
  
  // Key states.
  private int     keyStates    = 0;
  private boolean unusedFlag    = false;
  
  // Pointer press waiting to be consumed
  private boolean pointerPending = false;
  
  // Where screen is being touched
  public int pointerX;
  public int pointerY;
  
  // Whether a touchscreen is supported or not
  public boolean pointerSupported = false;
  
  // Randomizer helpers:
  private Random random;
  
  // Game Pacing:

  private int frameRate;
  private int frameDelayMs;
  private long frameStartTime;
  private int sleepBudgetMs;
  
  
  private boolean frameTimerActive = false;

    
  public void keyPressed(int keyCode)
  {
    // Each press resets these flags, so only the latest key's soft, star, hash and fire flags stay
    // set.
    starPressed = (keyCode == KEY_STAR);
    hashPressed = (keyCode == KEY_POUND);
    softLeftPressed = (keyCode == -6);
    softRightPressed = (keyCode == -7);
    firePressed = (keyCode == -8);
    hashKeyPressed = (keyCode == KEY_POUND);
    leftPressed = softLeftPressed;
    rightPressed = softRightPressed;
    
    // Default button
    try
    {
      if (keyCode == -3)
            keyStates |= LEFT_PRESSED;
      if (keyCode == -4)
            keyStates |= RIGHT_PRESSED;
      if (keyCode == -1)
            keyStates |= UP_PRESSED;
      if (keyCode == -2)
            keyStates |= DOWN_PRESSED;
      // Key code -5 is the centre select key and maps to the fire bit.
      if (keyCode == -5)
        keyStates |= FIRE_PRESSED;
    }
    catch (Exception e)
    {
    }
    
    
    // Resolve dial-pad
    if (keyCode == KEY_NUM4)
          keyStates |= LEFT_PRESSED;
    if (keyCode == KEY_NUM6)
          keyStates |= RIGHT_PRESSED;
    if (keyCode == KEY_NUM2)
          keyStates |= UP_PRESSED;
    if (keyCode == KEY_NUM8)
          keyStates |= DOWN_PRESSED;
    // Dial-pad 2, 4, 6, 8 and 5 mirror the arrow keys and fire.
    if (keyCode == KEY_NUM5)
          keyStates |= FIRE_PRESSED;
    if (starPressed)
          keyStates |= 0x10000;
    if (hashPressed)
          keyStates |= 0x20000;
    if (leftPressed)
          keyStates |= 0x2000;
    if (rightPressed)
          keyStates |= 0x4000;
  }
  
  public void keyReleased(int keyCode)
  {
    // Any key release clears all keys, so releasing one of two held keys drops both.
    clearKeys();
  }
  
  public void pointerPressed(int x, int y)
  {
    pointerPending = true;
    
    pointerX = x;
    pointerY = y;
  }
  
  public void pointerReleased(int x, int y)
  {
  }
  
  /**
   * Returns true once per press, so a tap is handled only one time.
   */
  public final boolean consumePointer()
  {
    boolean result = pointerPending;
    pointerPending = false;
    
    return result;
  }
  
  public GameScreen()
  {
    super(false);
    random = new Random(System.currentTimeMillis());
    
    // Set default:
    setFrameRate(20);
  }
  
  public final void initScreen()
  {
    setFullScreenMode(true);
    
    try
    {
          Thread.sleep(500);
    }
    catch (Throwable t)
    {
    }
    
    // Initialize the graphics
    graphics = getGraphics();
    
    repaint();
    
    // Drawing is clipped to the fixed 128 by 128 area that getWidth and getHeight report.
    graphics.setClip(0, 0, 128, 128);
    repaint();
    
    // Set Pause value
    pauseDepth = 0;
    
    // Load flag for pointer
    pointerSupported = hasPointerEvents();
  }
  
  // Return the key status
  public int getKeyStates()
  {
    return keyStates;
  }
  
  public final void clearKeys()
  {
    keyStates = 0;
    
    // Clear the states as well
    starPressed = false;
    hashPressed = false;
    softLeftPressed = false;
    softRightPressed = false;
    firePressed = false;
    hashKeyPressed = false;
    leftPressed = false;
    rightPressed = false;
  }
  
  public int getWidth()
  {
    return 128;
  }
  
  public int getHeight()
  {
    return 128;
  }
  
  public void showNotify()
  {
    paused = false;
    // showNotify and hideNotify move pauseDepth in step, so it returns to 0 after a matching hide
    // and show.
    -- pauseDepth;
  }
  
  public void hideNotify()
  {
    paused = true;
    ++ pauseDepth;
  }
  
  // Wait for keys to be released
  public final void waitKeysReleased(boolean space)
  {
    int keys;
    
    do
    {
      // Check for key-presses
      keys = getKeyStates();
      
      // Soft keys, key -8 and hash also count as held
      if (softLeftPressed || softRightPressed || firePressed || hashKeyPressed)
      {
        keys = 1;
      }
      
      // Pause
      try
      {
        Thread.sleep(10);
      }
      catch (Throwable t)
      {
      }
    }
    while (keys != 0);// Check if the keys have been released
  }
  
  // Generate a random integer.
  public final int randomInt(int bound)
  {
    int result;
    
    // Get a random number
    result = (bound == 0 ? 0 : random.nextInt()%bound);
    
    // Return absolute value
    if (result < 0)
          return -(result);
    
    return result;
  }
  
  // Reset the timer. (Call before your game-loop)
  public final void startFrameTimer()
  {
    // Store current time
    frameStartTime = System.currentTimeMillis();
    sleepBudgetMs = 0;
    frameTimerActive = false;
  }
  
  // Set frame-rate for timer.
  public final void setFrameRate(int rate)
  {
    // Rate is fixed at 20 frames per second
    frameRate = 20;
    frameDelayMs = (1000/frameRate);
    sleepBudgetMs = 0;
    frameTimerActive = false;
  }
  
  // Add one frame's delay to the sleep budget.
  public final void endFrame()
  {
    // Store current time
    frameStartTime = System.currentTimeMillis();
    
    sleepBudgetMs += frameDelayMs;
    frameTimerActive = true;
  }
  
  // Check if current frame is due.
  public final boolean isFrameDue()
  {
    return (sleepBudgetMs > 0);
  }
  
  // Freeze thread until it's time for next frame.
  public final void waitFrame()
  {
    long start;
    
    if (!frameTimerActive)
          return;
    
    frameTimerActive = false;
    
    // Update budget
    sleepBudgetMs -= (System.currentTimeMillis() - frameStartTime);
    
    try
    {
      // Wait the remaining time
      if (sleepBudgetMs > 0)
      {
        start = System.currentTimeMillis();
        Thread.sleep(sleepBudgetMs);
        
        // Update budget
        sleepBudgetMs -= (System.currentTimeMillis() - start);
      }
      else
      {
        Thread.yield();
        // An overrun is dropped rather than carried forward, so slow frames do not make later
        // frames shorter.
        sleepBudgetMs = 0;
      }
    }
    catch (Exception err)
    {
    }
  }
  
  public final static String replaceAll(String str, String pattern, String replace)
  {
    int e, from = 0;
    boolean result = (str != null && str.length() > 0 && pattern.length() > 0);
    final boolean hasText = result;
    
    // Replace all occurrences
    while (result)
    {
      // Reset flag
      result = false;
        
      // Searching goes on after the last replacement, so a replacement that contains the
      // pattern is kept as it is; an empty pattern replaces nothing.
      if ((e = str.indexOf(pattern, from)) > -1)
      {
        // Flag result
        result = true;
        
        // Construct string
        str = (str.substring(0,e).concat(replace)).concat(str.substring(e + pattern.length()));
        from = e + replace.length();
      }
    }
    
    // Free some memory
    if (hasText)
          System.gc();
    
    return str;
  }
}
