package unnamed;

public final class TextItem2 extends MenuItem
{
  private String value;
  private int        maxLength;
  private int        minLength;

  public TextItem2( String key, String caption, int rows, String value, int maxLength, int minLength, boolean isEditable )
  {
    super( key, caption );
    type    = 0; // Text field
    this.value     = value;
    this.maxLength = maxLength;
    this.minLength = minLength;
    span      = rows;

    setEnabled( isEditable );
  }

  
  // Is item editable
  public final boolean isEditable()
  {
    // Always editable regardless of setEnabled, so layout reserves value rows even for disabled
    // fields.
    return true;
  }
  

  // Get value/options
  public final String getValue()
  {
    // Never returns null, so callers can measure and wrap the value directly.
    return ( value == null ? "" : value );
  }
  
  
  // Set value
  public final void setValue( String value )
  {
    this.value = value == null ? "" : value;
    System.err.println( "value = " + value );
  }
   

  // Text field
  public final int activate( int dir )
  {
    // A disabled field ignores activation and reports no change.
    if ( !enabled )
      return 0;

    // Let user enter a new value
    final String newValue = Localizer.requestInput( label, value, minLength, maxLength );

    // Was a value modified ?
    if ( newValue == null )
      return 0;

    // Apply change
    value = newValue;
    // 1 tells MenuList to run layoutItems again for the new text.
    return 1;
  }
}
