package unnamed;

import app.GameCanvas2;
import app.SB;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuList
{
  private MenuItem[] items;
  private int itemCount;
  private Image highlightImage;
  private Image topImage;
  private Image bottomImage;

  private BitmapFont textRenderer; // Text renderer
  private GameCanvas2 canvas;        // Canvas
  private Graphics graphics;       // Graphics
  private String title;

  private int top;
  private int width;
  private int height;
  private int rowHeight;
  private int contentRows;

  private int left;
  private int titleX; // Position of title text

  private int visibleRows;
  private int scrollOffset;

  private int selectedIndex;    // Selected index in list
  private boolean dirty;           // Should we refresh the canvas?
  private int result;          // Result of current menu.
  public String message; // Result message of menu.

  private int imageWidth; // Image width
  private int imageX; // Image x-position

  public MenuList( BitmapFont textRenderer, final Image highlightImage, Image topImage, Image bottomImage, int maxItems, String title, int optionCaption, int optionHeight, int y, int menuHeight, int rowHeight )
  {
    // Initialize variables
    canvas = SB.main;
    graphics = canvas.graphics;
    dirty = true;
    itemCount = 0;
    left = 5;
    top = 5;
    width = 118;
    height = menuHeight;
    this.rowHeight = rowHeight;
    // Initialize components
    this.textRenderer = textRenderer;
    this.highlightImage = highlightImage;
    this.topImage = topImage;
    this.bottomImage = bottomImage;
    imageWidth = topImage.getWidth();
    // Center title option
    this.title = title;
    // Centres the title in the fixed 118-pixel width starting at x 5; a title wider than 118 gives
    // a negative offset and starts left of the menu.
    titleX = 5 + ( 118 - textRenderer.measureWidth( title, -1, -1 ) ) / 2;

    // Calc. visible rows in canvas
    int n = 0;

    if ( title != null && title.length() >= 1 )
      n = 2;

    // Rows that fit below the title; with menuHeight 100, rowHeight 10 and a title this gives 10 -
    // 2 = 8.
    visibleRows = menuHeight / rowHeight - n;

    // Initialize other variables
    imageX = 123 - this.topImage.getWidth();

    // Capacity is fixed here; appendItem returns -1 once maxItems items have been added.
    items = new MenuItem[maxItems];
  }


  // Unload menu and destroy
  public final void dispose()
  {
    canvas = null;
    graphics = null;

    // Only the first itemCount slots are disposed, since slots past it were never filled.
    if ( items != null && items.length > 0 )
    {
      for ( int i = 0; i < itemCount; ++i )
      {
        items[i].dispose();
        items[i] = null;
      }

      itemCount = 0;
    }

    System.gc();
    items = null;
    textRenderer = null;
  }


  // Find menu by key
  public final MenuItem findItem( String key )
  {
    // Compares keys with compareTo, so an item with a null key throws here; a null argument throws
    // too.
    if ( items != null && items.length > 0 && itemCount > 0 )
      for ( int i = 0; i < itemCount; ++i )
        if ( items[i].getKey().compareTo( key ) == 0 )
          return items[i];

    return null;
  }


  // Add an item to the menu
  private final int appendItem( MenuItem item )
  {
    // Check capacity
    if ( itemCount >= items.length )
      return -1;

    // Add the item and increment item-count
    items[itemCount] = item;
    ++itemCount;
    // Returns the slot index of the new item, which is the selectedIndex the menu uses for it.
    return itemCount - 1;
  }


  // Add a caption
  public final int addLabel( String caption )
  {
    return appendItem( new MenuItem( caption, caption ) );
  }


  // Add a text field
  public final int addTextField( String key, String caption, int span, String value, int maxChars, int minLength, boolean isEditable )
  {
    return appendItem( new TextItem2( key, caption, span, value, maxChars, minLength, isEditable ) );
  }


  // Add text option
  public final int addOption( String key, String caption, String options, boolean isMultipleTag )
  {
    return appendItem( new TextItem( key, caption, options, isMultipleTag ) );
  }


  // Add an action
  public final int addAction( String key, String caption )
  {
    return appendItem( new ActionItem( key, caption ) );
  }


  // Add a link
  public final int addLink( String key, String caption )
  {
    return appendItem( new Label( key, caption ) );
  }


  // Return the visibility of an item: 2 = a row is inside the view, 1 = a row is outside
  private int visibilityFlags( int contentRows, int count )
  {
    // A count of zero returns 0, marking the item neither visible nor hidden.
    int result = 0;

    // Check each row if is inside canvas
    for ( int i = 0; i < count; ++i )
      result |= ( contentRows + i >= scrollOffset && contentRows + i < scrollOffset + visibleRows ? 2 : 1 );

    return result;
  }


  // Set visibility of all items and contentRows
  private void layoutItems()
  {
    int rowCount = 0;
    int lines;
    int state;
    int type;
    contentRows = 0;

    // Calc. scroll-position
    if ( itemCount > 0 )
    {
      for ( int i = 0; i < itemCount; ++i )
      {
        state = 0;

        if ( ( type = items[i].getType() ) == -1 )
        {
          // Label
          state |= visibilityFlags( contentRows, 1 );
          ++contentRows;
        }
        else if ( type == 12 )
        {
          // Wrapped text
          textRenderer.wrapText( items[i].getValue(), -1, -1, width, false );
          state |= visibilityFlags( contentRows, textRenderer.lineCount );
          contentRows += textRenderer.lineCount;
        }
        else if ( type == 13 )
        {
          // Image item: caption row plus its span
          int n = 1 + items[i].getSpan();
          state |= visibilityFlags( contentRows, n );
          contentRows += n;
        }
        else
        {
          // State
          state |= visibilityFlags( contentRows, 1 );
          ++contentRows;

          // Value(s)
          if ( items[i].isEditable() )
          {
            // Get text
            final String value = items[i].getValue();

            // Calc. visible span
            textRenderer.wrapText( value, -1, -1, width, false );

            // An editable item always takes at least one value row even when its text is empty.
            lines = ( textRenderer.lineCount < 1 ? 1 : textRenderer.lineCount );

            // Shows at most span rows; a value that wraps to 5 lines with span 3 uses 3 rows.
            if ( lines < items[i].getSpan() )
              rowCount = lines;
            else
              rowCount = items[i].getSpan();

            // Calc. visibility of each row
            state |= visibilityFlags( contentRows, rowCount );
            contentRows += rowCount;
          }
        }

        // Set item state
        items[i].setState( state );
      }
    }

    // Refresh screen
    dirty = true;
  }


  // Read keys for menu
  private void handleKeys( int keys )
  {
    final int oldSelectedItem = selectedIndex;
    final int oldScrollOffset = scrollOffset;
    int nextItem;
    int nextState;

    // Up
    if ( ( keys & GameCanvas.UP_PRESSED ) != 0 )
    {
      // Find the previous item that can be selected
      for ( nextItem = selectedIndex; --nextItem >= 0 && ( ( items[nextItem].getType() == -1 || items[nextItem].getType() == 12 ) ); )
        ;

      if ( nextItem < 0 )
        nextItem = selectedIndex;

      // Check the visibility of the item - should we select it
      nextState = ( nextItem == selectedIndex ? 0 : items[nextItem].getState() );

      // Fully visible targets are selected at once without scrolling.
      if ( nextState == 2 )
      {
        selectedIndex = nextItem; // Update the selected item
        dirty = true;
      }
      else
      {
        // Partly visible: select the item
        if ( nextState == 3 )
        {
          selectedIndex = nextItem;
          dirty = true;
        }

        // Scroll up
        if ( scrollOffset > 0 )
        {
          --scrollOffset;
          dirty = true;
        }
      }
    }

    // Down
    if ( ( keys & GameCanvas.DOWN_PRESSED ) != 0 )
    {
      // Find the next item that can be selected
      for ( nextItem = selectedIndex; ++nextItem < itemCount && ( ( items[nextItem].getType() == -1 || items[nextItem].getType() == 12 ) ); )
        ;

      if ( nextItem >= itemCount )
        nextItem = selectedIndex;

      // Check the visibility of the item - should we select it
      nextState = ( nextItem == selectedIndex ? 0 : items[nextItem].getState() );

      if ( nextState == 2 )
      {
        selectedIndex = nextItem; // Update the selected item
        dirty = true;
      }
      else
      {
        // Partly visible: select the item
        if ( nextState == 3 )
        {
          selectedIndex = nextItem;
          dirty = true;
        }

        // Scroll down
        if ( scrollOffset + visibleRows < contentRows )
        {
          ++scrollOffset;
          dirty = true;
        }
      }
    }

    final MenuItem itemSelected;

    // Fire, left soft key or star
    if ( ( keys & ( GameCanvas.FIRE_PRESSED | 0x2000 | 0x10000 ) ) != 0 )
    {
      // items[selectedIndex] is read without a range check, so firing on an empty menu throws.
      if ( ( itemSelected = items[selectedIndex] ) != null )
      {
        // Waiting for release before and after activating keeps one press from firing twice or
        // leaking into the editor.
        canvas.waitKeysReleased( false );

        // Execute item function
        final int what = itemSelected.activate( 0 );

        // 1 means the value changed and rows must be recounted; 2 ends the menu with the item key
        // in message.
        if ( what == 1 )
          layoutItems();    // Value changed ; Update menu
        else if ( what == 2 )
        {
          result = what;      // Action
          message = itemSelected.getKey(); // Key of the chosen item
        }

        canvas.waitKeysReleased( false );
      }
    }

    // Cancel: right soft key or hash
    if ( ( keys & ( 0x4000 | 0x20000 ) ) != 0 )
    {
      // Result 3 ends runMenu as a cancel.
      result = 3;
    }

    // Update screen
    if ( oldSelectedItem != selectedIndex || oldScrollOffset != scrollOffset )
      layoutItems();
  }


  // Run menu
  public final int runMenu()
  {
    int      itemY;
    int      itemBottomY;
    int      itemTopY;
    int      topSpace;

    int type;
    String caption;

    int imageRows;   // Rows of an image item
    int visibleHeight; // Visible height of an image item
    int lineY;         // Visible top of an image item
    int itemX;
    int lineStart;
    int lineLength;
    int rowCount;

    int keys   = 0;
    result = 0;

    // Calc. layout of menu
    layoutItems();

    // Clear keys
    canvas.waitKeysReleased( false );
    int currentKeys = 0;

    // Start loop
    do
    {
      // Check for key actions
      if ( ( keys = canvas.getKeyStates() ) != currentKeys )
      {
        handleKeys( keys );
        currentKeys = keys;
      }

      // Check pointer events
      if ( canvas.consumePointer() )
      {
        final int mx = canvas.pointerX;
        final int my = canvas.pointerY;

        final int arrowHeight = bottomImage.getHeight();

        // Draw option boxes for pointer
        graphics.drawImage( topImage, imageX, top, 0 );
        graphics.drawImage( bottomImage, imageX, top + height - arrowHeight, 0 );

        // Check keys (soft keys, star and hash)
        if ( ( ( keys = GameCanvas2.keyForPointer( mx, my ) ) & ( 0x6000 | 0x10000 | 0x20000 ) ) != 0 )
        {
          handleKeys( keys );
        }
        else if ( mx > imageX && mx < imageX + imageWidth && my > top && my < top + arrowHeight )
        {
          // Simulate the up key has been pressed
          handleKeys( GameCanvas.UP_PRESSED );
        }
        else if ( mx > imageX && mx < imageX + imageWidth && my > top + height - arrowHeight && my < top + height )
        {
          // Simulate the down key has been pressed
          handleKeys( GameCanvas.DOWN_PRESSED );
        }
        else
        {
          // Find the item that was selected by pointer
          itemY = top - scrollOffset * rowHeight;
          topSpace = 0;

          if ( title != null && title.length() > 0 )
          {
            itemY += rowHeight << 1;
            topSpace = rowHeight << 1;
          }

          itemBottomY = top + height;

          itemTopY = top + topSpace;
          int selectedItem = -1;
          for ( int i = 0; i < itemCount; ++i ) // The all the menu items
          {
            if ( ( type = items[i].getType() ) != -1 )
            {
              if ( ( caption = items[i].getCaption() ) != null && type != 12 )
              {
                if ( itemY + rowHeight > itemTopY && itemBottomY > itemY && my > itemY && itemY + rowHeight > my )
                {
                  selectedItem = i;
                  break;
                }

                itemY += rowHeight;
              }

              // Does this item have any children
              if ( selectedItem < 0 )
              {
                if ( type == 13 )
                {
                  imageRows = items[i].getSpan();
                  visibleHeight = imageRows * rowHeight;
                  lineY = itemY;

                  // Clip to the bottom of the menu
                  if ( itemY + visibleHeight >= itemBottomY )
                    visibleHeight = itemBottomY - itemY;

                  // Clip to the top of the item area
                  if ( lineY < itemTopY )
                  {
                    visibleHeight -= itemTopY - lineY;
                    lineY = itemTopY;
                  }

                  if ( visibleHeight > 0 && my > lineY && lineY + visibleHeight > my )
                  {
                    selectedItem = i;
                    break;
                  }

                  itemY += imageRows * rowHeight;
                }
                else
                {
                  // Get the caption
                  String value = items[i].getValue();

                  // Calc. the number of lines
                  if ( items[i].isEditable() && ( value == null || value.length() < 1 ) )
                    value = " "; // add a space character

                  if ( value != null )
                  {
                    // Calc. number of rows for the item
                    textRenderer.wrapText( value, -1, -1, width, true );

                    if ( textRenderer.lineCount > 0 )
                    {
                      if ( textRenderer.lineCount < items[i].getSpan() )
                        rowCount = textRenderer.lineCount;
                      else
                        rowCount = items[i].getSpan();

                      // Iterate the lines of the item
                      for ( int ln = 0; ln < rowCount; ++ln )
                      {
                        // Check if pointer is on line of item
                        if ( itemY + rowHeight > itemTopY && itemBottomY > itemY &&
                             my > itemY && itemY + rowHeight > my )
                        {
                          selectedItem = i;
                          break;
                        }

                        itemY += rowHeight;

                        if ( itemY > itemBottomY || selectedItem > -1 )
                          break;
                      }
                    }
                  }
                }
              }
            }
            else
              itemY += rowHeight;

            if ( itemY > itemBottomY || selectedItem > -1 )
              break;
          }

          // Did we find an item being selected?
          if ( selectedItem > -1 )
          {
            // Tapping the already selected row fires it; tapping another row selects it.
            if ( selectedIndex == selectedItem ) // Fire
              handleKeys( GameCanvas.FIRE_PRESSED );
            else
            {
              selectedIndex = selectedItem;
              dirty = true;
            }
          }
        }
      }

      // Refresh screen if function requested it
      if ( dirty )
      {        
        // Prebuffer graphics
        canvas.beginPaint();

        // Reset position of item
        itemY = top - scrollOffset * rowHeight;
        itemBottomY = top + height;
        // Items above itemTopY are hidden under the title rows even when scrolled.
        itemTopY = top + (title == null || title.length() <= 0?0: (rowHeight << 1));

        if ( title != null && title.length() > 0 )
        {
          // Draw title
          graphics.setClip( left, top, width, rowHeight );

          if ( highlightImage != null )
            graphics.drawImage( highlightImage, left, top, 0 );
          else
          {
            graphics.setColor( 1787928 );
            graphics.fillRect( left, top, width, rowHeight );
          }

          textRenderer.drawWrapped( graphics, titleX, top,
                                    left, top, width, rowHeight, title,
                                    -1, -1, true );

          // Items begin two rows below the top
          itemY += ( rowHeight << 1 );
        }

        // Draw items
        for ( int i = 0; i < itemCount; ++i ) // The all the menu items
        {
          if ( ( type = items[i].getType() ) != -1 )
          {
            if ( ( caption = items[i].getCaption() ) != null && type != 12 )
            {
              // Draw the caption, if there's anything to draw
              if ( itemY + rowHeight > itemTopY && itemBottomY > itemY )
              {
                lineY = itemY;

                graphics.setClip( left, lineY, width, rowHeight );

                // Draw background
                if ( highlightImage != null && selectedIndex == i )
                  graphics.drawImage( highlightImage, left, lineY, 0 );
                else
                {
                  graphics.setColor( 1787928 );
                  graphics.fillRect( left, lineY, width, rowHeight );
                }

                textRenderer.drawWrapped( graphics, left, lineY, left, lineY, width, rowHeight, caption, -1, -1, true );
              }

              itemY += rowHeight;
            }

            // Does this item have any children
            if ( type == 13 ) // Image-select
            {
              imageRows = items[i].getSpan();
              visibleHeight = imageRows * rowHeight;
              lineY = itemY;

              // Clip to the bottom of the menu
              if ( itemY + visibleHeight >= itemBottomY )
                visibleHeight = itemBottomY - itemY;

              // Clip to the top of the item area
              if ( lineY < itemTopY )
              {
                visibleHeight -= itemTopY - lineY;
                lineY = itemTopY;
              }

              if ( visibleHeight > 0 )
              {
                // Set clip
                graphics.setClip( left, lineY, width, visibleHeight );

                if ( selectedIndex == i )
                {
                  graphics.setColor( 1477910 );
                  graphics.fillRect( left, itemY, width, rowHeight * imageRows );
                }

                Image image = null;
                // image is always null here, so image items draw only their selection background.
                if ( image != null )
                {
                  // Draw main image
                  itemX = left + ( width - image.getWidth() ) / 2;

                  graphics.drawImage( image, itemX, itemY + 1, 0 );
                }
              
              }

              itemY += imageRows * rowHeight;
            }
            else
            {
              // Get the caption
              String value = items[i].getValue();

              // Calc. the number of lines
              if ( items[i].isEditable() && ( value == null || value.length() < 1 ) )
                value = " "; // add a space character

              if ( value != null )
              {
                // Calc. number of rows for the item
                textRenderer.wrapText( value, -1, -1, width, true );

                if ( textRenderer.lineCount > 0 )
                {
                  if ( textRenderer.lineCount < items[i].getSpan() )
                    rowCount = textRenderer.lineCount;
                  else
                    rowCount = items[i].getSpan();

                  // Iterate the lines of the item
                  for ( int ln = 0; ln < rowCount; ++ln )
                  {
                    // Check if item will fit on screen
                    if ( itemY + rowHeight > itemTopY && itemBottomY > itemY )
                    {
                      // Get line info
                      lineStart  = textRenderer.getLineStart( ln );
                      lineLength = textRenderer.getLineLength( ln );

                      // Highlight the selected item-row
                      graphics.setClip( left, itemY, width, rowHeight );

                      if ( selectedIndex == i )
                      {
                        graphics.setColor( 1477910 );
                        graphics.fillRect( left, itemY, width, rowHeight );
                      }

                  
                      // Draw the string
                      textRenderer.drawText( graphics, left, itemY, value, lineStart, lineLength );
                  
                    }

                    itemY += rowHeight;

                    // Stops once past the bottom so off-screen rows are not wrapped or drawn.
                    if ( itemY > itemBottomY )
                      break;
                  }
                }
              }
            }
          }
          else
            itemY += rowHeight;

          if ( itemY > itemBottomY )
            break;
        }

        // End paint
        canvas.endPaint();

        // Draw option boxes
        graphics.setClip( left, top, width, height );
        graphics.drawImage( topImage, imageX, top, 0 );
        graphics.drawImage( bottomImage, imageX, top + height - bottomImage.getHeight(), 0 );
        
        // Update screen
        canvas.flushGraphics();

        // Reset refresh flag
        dirty = false;
      }

      // Freeze current thread for a 10ms
      try
      {
        // Polling delay so the loop does not spin the processor between frames.
        Thread.sleep( 10 );
      }
      catch ( Exception err )
      {}
    }
    while ( result == 0 ); // Check if action has taken place

    // Clear keys and return result
    canvas.waitKeysReleased( false );
    return result;
  }
}
