package unnamed;

public class MenuItem
{
  protected boolean enabled;
  protected int     type;
  protected int     span = 1;
  private String  key;
  protected String  label;
  /**
   * Holds the visibility bits from MenuList: 2 inside the view, 1 outside, 3 partly.
   */
  private int       state = 0;

  
  public MenuItem( String key, String caption )
  {
    this.key   = key;
    this.label = caption;
    // -1 marks a plain label that is never selectable and takes one row.
    type = -1; // Label
    span = 1;
  }
  

  // Set item's visibility flags
  public final void setState( int state )
  {
    this.state = state;
  }


  // Get item's visibility flags
  public final int getState()
  {
    return state;
  }


  // Get height
  public final int getSpan()
  {
    return span;
  }


  // Is item editable
  public boolean isEditable()
  {
    return false;
  }
  
  
  // Set if item is active or not
  public void setEnabled( boolean enabled )
  {
    this.enabled = enabled;
  }
  
  
  // Get type
  public final int getType()
  {
    return type;
  }
  
  
  // Activate the item
  public int activate( int dir )
  {
    return 0;
  }
  

  // Get string ID
  public final String getKey()
  {
    return key;
  }
  
  
  // Get the caption
  public String getCaption()
  {
    return label;
  }


  // Get value/options
  public String getValue()
  {
    return null;
  }

  
  // Dispose item
  public void dispose()
  { 
  }
}
